/*
 * Lets the user pick extra per-transaction features into a cart. It shows the resulting
 * per-transaction top-up fee as an animated text and then passes the cart on. newInstance supplies
 * the previously purchased items and the full feature list. initProperties calls setFeatureItem,
 * which pre-checks those items into listCart and, once resumed, builds the RecyclerView whose
 * adapter callbacks add to or remove from listCart. Every cart change goes through
 * handleListChartChange, which recomputes the fee and shows or hides the next button; the click
 * handlers call the presenter and, if nothing throws, report an EventFragmentStatus to the
 * settings flow.
 */
package com.brinolia.nuta.feature.setting.activation

import android.animation.ValueAnimator
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapter
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapterInterface
import com.brinolia.nuta.feature.activation.dialog.MoreInformationFeatureDialog
import com.brinolia.nuta.feature.setting.SettingStatusTransactionInterface
import com.brinolia.nuta.model.EventModel.EventFragmentStatus
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Also acts as the presenter's view, so presenter results come back through setMessage and
 * setError.
 */
class AdditionalItemFragment: BaseFragment(), ActivationNutaposInterface {
    /**
     * Private and set only in newInstance; a fragment created any other way would throw in the
     * click handlers.
     */
    private lateinit var settingStatusTransactionInterface: SettingStatusTransactionInterface
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    /**
     * Chosen features, shared by the adapter callbacks, the info dialog and both click handlers,
     * and summed on every fee recomputation.
     */
    private val listCart = mutableListOf<FeatureItem>()
    private var total = 0.0
    /**
     * Features bought before; matched by name against featureItem to pre-check them.
     */
    private var prevPurchasedFeature = listOf<FeatureItem>()
    private var featureItem = listOf<FeatureItem>()
    /**
     * Last fee reached when no my nutapos item is in the cart; start value of the next such
     * animation.
     */
    private var prevTotal = 0.0
    /**
     * Start value of the animation used while a my nutapos item is in the cart.
     */
    private var prevTotalWithMyNutapos = 0.0
    private var selectedRecyclerView: RecyclerView? = null
    private lateinit var fiturTambahanAdapter: FiturTambahanAdapter
    override fun initLayout(): Int = R.layout.fragment_additional_item

    /**
     * Injection must run before attachView, because the presenter field is lateinit and would
     * throw if read first.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Runs first so that previously purchased items are already in listCart when
        // handleListChartChange below sets the button visibility.
        setFeatureItem(featureItem)
        requireView().findViewById<TextView>(R.id.tvLewati).setOnClickListener {
            // An exception from the presenter call skips the onSuccess navigation instead of
            // crashing.
            runCatching {
                // With one item or none the presenter is not called, but the fragment still moves
                // on.
                if(listCart.size > 1)
                    activationNutaposPresenter.selectFeaturePerTransaction(listCart,total, goposOptions.OutletID, goposOptions.TopUpBalance)
            }.onSuccess {
                settingStatusTransactionInterface.HandlingFragmentTransaction(EventFragmentStatus(1, listCart, featureItem, 1))
            }
        }
        requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
            runCatching {
                activationNutaposPresenter.selectFeaturePerTransaction(listCart,total, goposOptions.OutletID, goposOptions.TopUpBalance)
            }.onSuccess {
                settingStatusTransactionInterface.HandlingFragmentTransaction(EventFragmentStatus(1, listCart, featureItem, 1))
            }
        }
        handleListChartChange()
    }
    /**
     * Replaces the adapter on every call, and data is the full feature list rather than the cart;
     * the dialog path calls it again after marking an item checked.
     */
    private fun setupRVFiturTambahan(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, isTransaction: Boolean, isBgBlue: Boolean = false, data: List<FeatureItem>) {
        selectedRecyclerView = recyclerView
        val ftai : FiturTambahanAdapterInterface = object : FiturTambahanAdapterInterface {
            override fun addData(data: FeatureItem) {
                // No duplicate check here, unlike the name check in the dialog's onAddCart.
                listCart.add(data)
                handleListChartChange()
                Log.d("isiDataCart", "List ${listCart.joinToString(",")}")
            }

            override fun removeData(data: FeatureItem) {
                // Resets the start value, so a later my nutapos animation begins from the last fee
                // shown without that feature.
                if(data.name.contains("my nutapos", true)) {
                    prevTotalWithMyNutapos = prevTotal
                }
                listCart.remove(data)
                handleListChartChange()
                Log.d("isiDataCart", "List ${listCart.joinToString(",")}")
            }

            override fun onClickFitur(data: FeatureItem) {
                initLebihTahuFitur(data)
            }

        }
        fiturTambahanAdapter = FiturTambahanAdapter(isTransaction, requireContext(), ftai, isBgBlue,true, data)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = fiturTambahanAdapter
    }

    // Animates the per-transaction fee text from the previous total to the new cart total
    private fun handleListChartChange() {
        // Local sum used only for the text; the field named total is not changed here.
        var total = 0.0
        var myNutaposPerTransactionFee = 0.0
        listCart.forEach {
            // Absensi and Daily Report are skipped by a case-sensitive match, my nutapos by a
            // case-insensitive one; its fee is added separately below.
            if(!it.name.contains("Absensi") && !it.name.contains("Daily Report") && !it.name.contains("my nutapos",true)) {
                total += it.price_per_transaction.toDouble()
            }
        }
        // The next button shows only when the cart holds at least two items.
        if(listCart.size > 1) visible(requireView().findViewById<Button>(R.id.buttonNext))
        else gone(requireView().findViewById<Button>(R.id.buttonNext))
        val newDataAnimator = listCart.firstOrNull{ it.name.contains("my nutapos", true)}
        var animator: ValueAnimator? = null
        if(newDataAnimator != null) {
            myNutaposPerTransactionFee = newDataAnimator.price_per_transaction.toDouble()
            // Example: other fees 500, my nutapos fee 200, start 0: the text shows the formatted
            // 500 followed by a raw value counting from 0 to 700 over 500 ms.
            ValueAnimator.ofInt(prevTotalWithMyNutapos.toInt(), (myNutaposPerTransactionFee + total).toInt()).apply {
                duration = 500
                addUpdateListener {
                    val animatedValue = it.animatedValue as Int
                    val str = "Saldo Top Up akan berkurang <b>${toRp(total, requireContext(), true)} ${if(myNutaposPerTransactionFee != 0.0) "- $animatedValue" else ""}</b> setiap kali input transaksi Penjualan"
                    requireView().findViewById<TextView>(R.id.tvTotalBiayaPerTransaksi).text = Html.fromHtml(str)
                    // Written on every frame, so the next animation starts from this target.
                    prevTotalWithMyNutapos = (myNutaposPerTransactionFee + total)
                }
                start()
            }
        } else {
            // Example: prevTotal 0 and items of 500 and 300 give a formatted count from 0 to 800.
            animator = ValueAnimator.ofInt(prevTotal.toInt() , total.toInt()).apply {
                duration = 500
                addUpdateListener {
                    val animatedValue = it.animatedValue as Int
                    val str = "Saldo Top Up akan berkurang <b>${toRp(animatedValue.toDouble(), requireContext(), true)}</b> setiap kali input transaksi Penjualan"
                    requireView().findViewById<TextView>(R.id.tvTotalBiayaPerTransaksi).text = Html.fromHtml(str)
                    prevTotal = total
                }
                start()
            }
        }
        animator?.start()
    }
    fun initLebihTahuFitur(data: FeatureItem) {
        val moreInformationFeatureDialog =
            MoreInformationFeatureDialog(data, object : MoreInformationFeatureDialog.MoreInformationInterface {
                override fun onAddCart(data: FeatureItem) {
                    // Duplicates are found by name, so an item already pre-checked from an earlier
                    // purchase is not added twice.
                    if(!listCart.any { it.name == data.name }) {
                        data.isChecked = true
                        listCart.add(data)
                        // The adapter is rebuilt over the whole featureItem list after the item is
                        // marked checked and added.
                        setupRVFiturTambahan(requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan),
                            if(isTablet()) GridLayoutManager(this@AdditionalItemFragment.context, 2)
                            else LinearLayoutManager(requireContext()),
                            goposOptions.BillingType == 2, true, featureItem)
                        handleListChartChange()
                        Toast.makeText(requireContext(), "${data.name} ditambahkan ke dalam keranjang", Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(requireContext(), "${data.name} sudah ada di dalam keranjang", Toast.LENGTH_SHORT).show()
                }
            })
        moreInformationFeatureDialog.show(childFragmentManager, "LebihTahuDialog")
    }

    override fun setError(message: String) {

    }

    /**
     * Two presenter codes map to a success toast and an insufficient top-up balance alert; any
     * other message is shown as is.
     */
    override fun setMessage(message: String) {
        if(message == "SelectedFeatureActivationActivated") Toast.makeText(requireContext(), "Fitur Tambahan Berhasil Diaktifkan", Toast.LENGTH_SHORT).show()
        else if(message == "SelectedFeatureActivationBalanceInsufficient") util.Alert(requireContext(), "Saldo Top Up Tidak Mencukupi,\nSilahkan Melakukan Top Up Terlebih Dahulu.")
        else util.Alert(requireContext(), message)
    }
    fun setFeatureItem(featureItem: List<FeatureItem>) {
        // The matching featureItem object, not the purchased one, is checked and added, so cart
        // entries are the same objects the adapter shows.
        prevPurchasedFeature.forEach {
            val item = featureItem.firstOrNull { item -> item.name == it.name }
            if(item != null) {
                if(!listCart.contains(item)) {
                    item.isChecked = true
                    listCart.add(item)
                }
            }
        }
        // Deferred until the fragment is resumed, since requireView inside needs the view to
        // exist.
        lifecycleScope.launchWhenResumed {
            handleListChartChange()
            setupRVFiturTambahan(requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan),
                if(isTablet()) GridLayoutManager(this@AdditionalItemFragment.context, 2)
                else LinearLayoutManager(requireContext()),
                goposOptions.BillingType == 2, true, featureItem)
            requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan).setItemViewCacheSize(featureItem.size - 1)
        }

    }
    override fun destroy() {

    }

    companion object {
        @JvmStatic
        fun newInstance(data: EventFragmentStatus, settingStatusTransactionInterface: SettingStatusTransactionInterface): AdditionalItemFragment {
            // Fields are set directly on the new instance rather than through arguments, and
            // initProperties reads them later.
            val instance = AdditionalItemFragment()
            instance.prevPurchasedFeature = data.listCart
            instance.featureItem = data.listFeature
            instance.settingStatusTransactionInterface = settingStatusTransactionInterface
            return instance
        }
    }
}
