/*
 * Hosts the activation flow and swaps child screens in R.id.frameLayout according to an
 * EventActivationStatus position. On a fresh start at position 0 it asks
 * ActivationNutaposPresenter for the full status. The presenter answers through setAllDataStatus,
 * which opens the landing page, or through setError. Child screens navigate by calling
 * HandlingFragmentTransaction back on this fragment. Each swap is added to the child back stack,
 * and backPress pops that stack.
 */
package com.brinolia.nuta.feature.activation

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import javax.inject.Inject

/**
 * Tag given to every child screen, so the tag alone does not tell the screens apart.
 */
private const val SCREEN_ACTIVATION = "activationScreen"
/**
 * Positions 0 to 6 are the values HandlingFragmentTransaction dispatches on; any other value shows
 * nothing.
 */
private const val POSITION_LANDING_PAGE = 0
private const val POSITION_PRODUCT_OPTION = 1
private const val POSITION_CART_ITEM = 2
private const val POSITION_CART_ADD_ITEM = 3
private const val POSITION_SNAP_MIDTRANS = 4
private const val POSITION_NOTA_SUMMARY = 5
private const val POSITION_HISTORY = 6

class FragmentActivation : BaseFragment(), InterfaceBackHandling, ActivationNutaposInterface,
    ActivationFragmentTransactionInterface {

    @Inject
    lateinit var rxBus: RxBus

    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter

    private var initFragmentPosition: Int = POSITION_LANDING_PAGE
    /**
     * Updated on every HandlingFragmentTransaction call before the screen is chosen.
     */
    private var currentFragmentPosition: Int = POSITION_LANDING_PAGE

    /**
     * Replaced by newInstance before the view exists, so initProperties reads the caller's
     * request.
     */
    private var data = EventActivationStatus()

    private lateinit var emptyLayout: EmptyLayout

    override fun initLayout(): Int {
        return R.layout.fragment_activation
    }


    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun destroy() {}

    override fun initProperties(view: View) {
        // Position 0 means a fresh start, so status is loaded from the server first. Any other
        // position opens its screen straight away with the data it was given.
        if (data.position == 0) {
            activationNutaposPresenter.allDataStatusScreen(
                goposOptions.BillingType == 2,
                goposOptions
            )

            // The error layout is created only on this path.
            emptyLayout = EmptyLayout(activity, view, R.id.layout_notification_error)
            emptyLayout.setTitle("Gagal Terhubung Dengan Server")
            emptyLayout.setSubtitle("Sepertinya Device Anda Gagal Terhubung Dengan Server")
            emptyLayout.hide()

        } else {
            HandlingFragmentTransaction(data)
        }

    }

    /**
     * Each screen is added to the back stack, so a count above 1 means an earlier screen is there
     * to return to. At the first screen, control passes to MainActivity instead.
     */
    override fun backPress(): Boolean {
        if (isTablet()) {
            if (childFragmentManager.backStackEntryCount > 1) {
                childFragmentManager.popBackStack()
            } else {
                (activity as? MainActivity)?.switchingFragment()
            }
        } else {
            if (childFragmentManager.backStackEntryCount > 1) {
                childFragmentManager.popBackStack()
            } else {
                (activity as? MainActivity)?.switchingFragment()
            }
        }

        // Returns false on every path.
        return false
    }

    override fun setMessage(message: String) {
        TODO("Not yet implemented")
    }

    override fun setError(message: String) {
        // Only the exact "ERROR_SERVER" message shows the error layout; other messages are
        // ignored.
        if (message == "ERROR_SERVER")
            emptyLayout.show()
    }

    override fun setAllDataStatus(dataStatus: ActivationNutaposPresenter.AllDataStatus) {
        // Needed because emptyLayout exists only when the fragment started at position 0.
        if (::emptyLayout.isInitialized)
            emptyLayout.hide()

        val listFeature = dataStatus.featureItem
        val nuPosVarian = dataStatus.nutaVarian
        val purchasedFeatures = dataStatus.purchasedFeature

        // Builds a new status at the landing position from the three loaded lists, rather than
        // reusing data.
        HandlingFragmentTransaction(
            EventActivationStatus(
                position = POSITION_LANDING_PAGE,
                purchasedFeature = purchasedFeatures,
                listFeature = listFeature,
                nutaVarian = nuPosVarian
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activationNutaposPresenter.detachView()
    }

    /**
     * Replaces the current child with the screen for data.position and adds the swap to the back
     * stack. For example, position 2 shows CartItemFragment.
     */
    override fun HandlingFragmentTransaction(data: EventActivationStatus) {
        currentFragmentPosition = data.position

        when (data.position) {


            // The landing, option, cart and cart-add screens receive this fragment as well, so
            // they can request the next screen.
            POSITION_LANDING_PAGE -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        BoardingActivationFragment.newInstance(
                            data, this
                        ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            POSITION_PRODUCT_OPTION -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        ProductOptionCard.newInstance(
                            data,
                            this
                        ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            POSITION_CART_ITEM -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        CartItemFragment
                            .newInstance(
                                data,
                                this
                            ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            POSITION_CART_ADD_ITEM -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        CartAddItemFragment
                            .newInstance(
                                data,
                                this
                            ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            // The payment, summary and history screens are built without a navigation callback,
            // except for history, which takes only this fragment.
            POSITION_SNAP_MIDTRANS -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        SnapMidtransFragment.newInstance(
                            data
                        ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            POSITION_NOTA_SUMMARY -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        PreviewNotaFragment.newInstance(
                            data
                        ),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

            POSITION_HISTORY -> {
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frameLayout,
                        InfoPerTransactionFragment.newInstance(this),
                        SCREEN_ACTIVATION
                    )
                    .addToBackStack(null)
                    .commit()
            }

        }
    }


    companion object {

        @JvmStatic
        fun newInstance(data: EventActivationStatus) = FragmentActivation().apply {
            this.data = data
            this.initFragmentPosition = data.position
        }
    }


}
