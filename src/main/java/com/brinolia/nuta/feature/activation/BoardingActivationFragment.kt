/*
 * Shows the outlet's current package status and offers two ways forward. Picking a subscription
 * builds a premium cart and hands it to the host. Picking per-transaction billing asks the
 * presenter to switch; its reply arrives in setMessage, and on success it leads to a transaction
 * cart and a settings refresh. Every screen change goes through interfaceActivation, and the
 * fields it needs are filled in by newInstance before the view exists. For this reason the
 * fragment should be made only through that factory.
 */
package com.brinolia.nuta.feature.activation

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util

import javax.inject.Inject

import kotlinx.coroutines.delay

class BoardingActivationFragment :
    BaseFragment(),
    InterfaceBackHandling,
    ActivationNutaposInterface {

    companion object {
        @JvmStatic
        fun newInstance(
            data: EventActivationStatus,
            activationFragmentTransactionInterface: ActivationFragmentTransactionInterface) =
            BoardingActivationFragment().apply {
                interfaceActivation = activationFragmentTransactionInterface
                listCart = data.listCart
                nutaVarian = data.nutaVarian
                featureItem = data.listFeature
                purchasedFeature  = data.purchasedFeature
            }
    }

    internal lateinit var interfaceActivation: ActivationFragmentTransactionInterface

    private var listCart: MutableList<FeatureItem> = ArrayList()
    /**
     * This is the full feature catalogue. Both cart builders take the basic-package items for
     * nutaVarian from it.
     */
    internal var featureItem: MutableList<FeatureItem> = ArrayList()

    /**
     * These are the features the outlet already has. The first entry feeds the status text, and
     * every entry whose name lacks basic is carried into a new cart.
     */
    internal var purchasedFeature: MutableList<FeatureItem> = ArrayList()
    /**
     * This is matched as a substring of each catalogue item's varian, so the empty default matches
     * every item.
     */
    internal var nutaVarian = ""


    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter

    /**
     * The presenter must be injected and given this view before any button below can call it.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun initLayout(): Int = R.layout.fragment_boarding_activation

    @Inject
    lateinit var rxBus: RxBus

    private lateinit var loader: ProgressDialogUtil

    override fun initProperties(view: View) {
        // The loader needs a context, so it is created here. The per-transaction button shows it,
        // and setMessage dismisses it on any reply.
        loader = ProgressDialogUtil(requireContext(), "Mohon Tunggu Sebentar", 0L)
        // The first status row (the basic package) in the status page's words; an ended trial
        // reads "Habis", as there.
        purchasedFeature.firstOrNull()?.purchasedFeature?.let {
            // If sisaMasaAktif is -3 and the package does not already end in Habis, " Habis" is
            // appended and the remaining days show as 0. Nothing is set when purchasedFeature is
            // empty or its first entry has no purchasedFeature.
            this.view!!.findViewById<TextView>(R.id.tvStatus).text =
                "${it.namaFitur} : ${it.paketLangganan}${if (it.sisaMasaAktif < 0 && !it.paketLangganan.endsWith("Habis")) " Habis" else ""}\n" +
                    "${getString(R.string.caption_masa_aktif_sampai)} : ${it.masaAktifSampai}\n" +
                    "${getString(R.string.caption_sisa_masa_aktif)} : ${maxOf(it.sisaMasaAktif, 0)} Hari"
        }
        // The subscription cart holds the catalogue items whose name has the basic package name
        // (case-sensitive) and whose varian matches. It adds every purchased feature whose name
        // lacks basic in any case, so the owned basic package is swapped for the catalogue ones
        // while add-ons stay. The cart goes to the host as position 1 with PREMIUM billing.
        this.view!!.findViewById<Button>(R.id.btnPilihSkemaBerlangganan).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                val nutaBasic = ArrayList<FeatureItem>()
                featureItem.forEach {
                    if (it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian)){
                        nutaBasic.add(it)
                    }
                }

                val dataUpdate = nutaBasic.toMutableList()

                purchasedFeature.forEach {
                    if (!it.name.contains("basic", ignoreCase = true)){
                        dataUpdate.add(it)
                    }
                }

                interfaceActivation HandlingFragmentTransaction EventActivationStatus(
                    position = 1,
                    listCart = dataUpdate,
                    purchasedFeature = purchasedFeature,
                    listFeature = featureItem,
                    billingType = ProductOptionCard.BillingType.PREMIUM,
                )
            }
        })
        // This starts the switch to per-transaction billing for the current outlet. The loader
        // stays up until setMessage runs.
        this.view!!.findViewById<Button>(R.id.btnPilihRight).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                loader.show()
                activationNutaposPresenter changeToPerTransaction getGoposOptions().OutletID
            }
        })

        this.view!!.findViewById<TextView>(R.id.tvMore).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                // The event asks the host for position 6 and leaves every other field at its
                // default.
                interfaceActivation HandlingFragmentTransaction EventActivationStatus(position = 6)
            }
        })


    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {
        loader.dismiss()
        // Only the exact text SuccesChangePerTransaction counts as success, spelled as shown here.
        // Any other reply is shown as a plain alert.
        if (message == "SuccesChangePerTransaction"){
            // The dialog waits until the fragment is resumed and then another 500 ms. Its action
            // runs only when the user picks it.
            lifecycleScope.launchWhenResumed {
                delay(500)
                CustomAlertDialog.newInstance(
                    context = requireContext(),
                    onActionClick = { _ ->
                        val nutaBasic = ArrayList<FeatureItem>()
                        featureItem.forEach {
                            // Unlike the subscription cart, this one also takes every top-up
                            // balance item whatever its varian. The event also carries nutaVarian
                            // and TRANSACTION billing, and after handing it over a refresh event
                            // for the settings left label is published.
                            if ((it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian)) ||
                                it.name.contains("Top Up Saldo")
                            ){
                                nutaBasic.add(it)
                            }
                        }

                        val dataUpdate = nutaBasic.toMutableList()

                        purchasedFeature.forEach {
                            // Purchased features whose name lacks basic are kept, as in the
                            // subscription cart.
                            if (!it.name.contains("basic", ignoreCase = true)){
                                dataUpdate.add(it)
                            }
                        }

                        interfaceActivation HandlingFragmentTransaction EventActivationStatus(
                            position = 1,
                            listCart = dataUpdate,
                            purchasedFeature = purchasedFeature,
                            listFeature = featureItem,
                            nutaVarian = nutaVarian,
                            billingType = ProductOptionCard.BillingType.TRANSACTION
                        )

                        rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftLabel))

                    },
                    title = "Notifikasi",
                    body = "Selamat,\n\nKamu berhasil beralih ke skema per transaksi.\n\nSelanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan, atur biaya per transaksi dan menambah saldo top up",
                    buttonColor = R.color.biru,
                    useButton = true,
                    useNegativeButton = true,
                    textAlignment = 2
                ).show(childFragmentManager, "Custom Alert Dialog")
            }
        }else {
            util.Alert(requireContext(), message)
        }
    }


    override fun destroy() {

    }

    /**
     * This pops this fragment's child back stack and always returns false.
     */
    override fun backPress(): Boolean {
        childFragmentManager.popBackStack()
        return false
    }
}
