/*
 * Builds, prices and submits a cart of feature items for an activation and payment screen.
 * newInstance copies the cart, the feature catalogue, purchased features, duration, billing type
 * and top-up state from an EventActivationStatus. On tablets initPembayaran fills this fragment's
 * own views; on phones the same lists go to a PembayaranPagerAdapter with tabs.
 * fetchKeranjangBelanja is the central recompute: it rewrites item quantities and subtotals, adds
 * or drops the top-up item, sums total and totalNota, reapplies any voucher, rebuilds the cart
 * adapter and refreshes the totals. Dialog and adapter callbacks change the shared fields
 * (listCart, duration, topUpBalance, promo, voucherData) and then call it again; initMidtrans
 * sends the resulting charge items through the presenter.
 */
package com.brinolia.nuta.feature.activation

import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapter
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapterInterface
import com.brinolia.nuta.feature.activation.adapter.pembayaran.KeranjangBelanjaAdapter
import com.brinolia.nuta.feature.activation.dialog.MoreInformationFeatureDialog
import com.brinolia.nuta.feature.activation.dialog.TopUpChooserDialog
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.activation.slide.pembayaran.PembayaranPagerAdapter
import com.brinolia.nuta.feature.activation.slide.pembayaran.PembayaranPlaceHolderFragment
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.network.ChargeFeatureItem
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.fragment_cart_add_item.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlin.jvm.JvmStatic

class CartAddItemFragment : BaseFragment(), ActivationNutaposInterface,InterfaceBackHandling {
    /**
     * Replaced by a new adapter on each setupRVFiturTambahan call.
     */
    private lateinit var adapterFiturTambahan: FiturTambahanAdapter
    /**
     * Start value of the next plain totalNota animation; updated on each animation frame.
     */
    private var prevTotal:Double = 0.0
    /**
     * Start value of the next animation when a "my nutapos" item is in the cart.
     */
    private var prevTotalWithMyNutapos:Double = 0.0
    @Inject
    lateinit var rxBus: RxBus
    /**
     * Set by newInstance when any cart item name contains "Basic"; it switches the duration and
     * quantity rules in initProperties and fetchKeranjangBelanja.
     */
    private var isContainNutapos: Boolean = false
    internal var isTrial:Boolean= false
    private var isTopUp:Boolean = false
    internal lateinit var interfaceActivation: ActivationFragmentTransactionInterface
    internal var useVoucher: Boolean = false
    /**
     * Amount of the "Top Up Saldo" cart item; it is shown on top of the product total and never
     * discounted by a voucher.
     */
    private var topUpBalance:Double = 0.0
    /**
     * Rebuilt by fetchKeranjangBelanja; total - topUpBalance is the product total that the voucher
     * and the voucher row work from.
     */
    private var total:Double = 0.0
    /**
     * Discount from the current voucher item; subtracted in setTotalPembayaranText and
     * initMidtrans.
     */
    private var promo:Double = 0.0
    /**
     * Sum of per-transaction prices, shown by setTotalNotaText rather than added to the payment
     * total.
     */
    private var totalNota:Double = 0.0
    /**
     * Read when the fragment is constructed, so newInstance can already read gp.BillingType inside
     * apply.
     */
    private var gp: GoposOptions = getGoposOptions()
    /**
     * Both null and a value equal to a freshly built VoucherValidity() mean that no voucher is
     * applied; every check compares against both.
     */
    internal var voucherData: VoucherValidity?=null
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    /**
     * newInstance assigns the list from the incoming event itself, not a copy, so edits here also
     * appear in that event's list.
     */
    internal var listCart: MutableList<FeatureItem> = ArrayList()
    private var featureItem: MutableList<FeatureItem> = ArrayList()
    private var purchasedFeature: MutableList<FeatureItem> = ArrayList()
    /**
     * Subscription length in months; 12 unless newInstance or the duration choosers set it.
     */
    internal var duration: Int = 12
    internal var currentBillingType: ProductOptionCard.BillingType = ProductOptionCard.BillingType.PREMIUM

    override fun initLayout(): Int {
        return R.layout.fragment_cart_add_item
    }

    /**
     * Attaches the presenter as soon as it is injected; onDestroyView detaches it.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Without a Basic item the duration becomes the months left on the subscription; for
        // example, expiry in March of the following year seen in January gives 12*1 + (2 - 0) =
        // 14.
        duration = if (isContainNutapos) duration else checkRemainingSubscription()
        // The tablet layout holds the cart views directly; the phone layout places them inside
        // pager tabs.
        if (isTablet())  {
            initPembayaran()
        }else{
            // Lets the first visit to the cart tab re-derive quantities (false) and later visits
            // keep them (true).
            var initData = true
            // duration and topUpBalance are wrapped in new MutableLiveData objects holding their
            // current values, while the three lists are passed as the same instances this fragment
            // edits.
            vpSkemaPembayaran.adapter =  PembayaranPagerAdapter(
                childFragmentManager,
                requireContext(),
                listCart,
                featureItem,
                purchasedFeature,
                currentBillingType,
                MutableLiveData(duration),
                MutableLiveData(topUpBalance),
                interfaceActivation = interfaceActivation,
                isTrial = isTrial,
                isTopUp = isTopUp
            )
            // Stops the pager's own view state from being saved and restored, so pages are rebuilt
            // from the lists passed above.
            vpSkemaPembayaran.setSaveEnabled(false)
            // Keeps two pages on each side of the current one alive, so all three tabs stay
            // attached while switching.
            vpSkemaPembayaran.offscreenPageLimit = 2
            tlSkemaPembayaran.setupWithViewPager(vpSkemaPembayaran)
                tlSkemaPembayaran.setOnTabSelectedListener(object :
                    TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        val adapter =
                            vpSkemaPembayaran.adapter as PembayaranPagerAdapter
                        // Looks up the page fragment at the current position; the cast throws if
                        // that page is not a PembayaranPlaceHolderFragment.
                        val fragment = adapter.instantiateItem(
                            vpSkemaPembayaran,
                            vpSkemaPembayaran.currentItem
                        ) as PembayaranPlaceHolderFragment
                        // Position 2 is the third tab, the one that shows the cart, and it
                        // recomputes the cart each time it is selected.
                        if (tab!!.position == 2) {
                            fragment.fetchKeranjangBelanja(!initData)
                            initData = false
                        }

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                })
        }
        // Routes the header back arrow through the activity's normal back handling.
        btnArrowBackPembayaran.setOnClickListener {
            activity?.onBackPressed()
        }

    }

    /**
     * Tablet-only setup: fills the outlet header and status, wires the duration or top-up chooser,
     * the voucher toggle and the pay button, then builds both lists through initRV.
     */
    private fun initPembayaran(){
        val gp = gp
        // The first matching case wins. The first and last subscription cases treat cekMasaAktif()
        // - cekAktif() == 0 as ended; BillingType 2 is judged only by whether gp.TopUpBalance is
        // above zero; any other mix yields an empty label.
        val s = when {
            ((gp.isTrial && cekMasaAktif() - cekAktif() == 0) && (gp.BillingType != 2)) -> "Trial 14 Hari Berakhir"
            ((gp.isTrial && cekMasaAktif() - cekAktif() != 0) && (gp.BillingType != 2)) -> "Trial 14 Hari"
            ((gp.isTrial != true && gp.BillingType == 1) && cekMasaAktif() - cekAktif() != 0) -> "Premium Langganan"
            (gp.BillingType == 2 && gp.TopUpBalance > 0) -> "Premium Per Transaksi"
            (gp.isTrial != true && gp.BillingType == 1 && cekMasaAktif() - cekAktif() == 0) -> "Premium Langganan Berakhir"
            (gp.BillingType == 2 && gp.TopUpBalance == 0.0) -> "Premium Per Transaksi Berakhir"
            else -> ""
        }
        val layoutInfo  = view!!.findViewById<View>(R.id.layoutInfo)
        tvCompanyName.text = gp.CompanyName
        tvOutletName.text = gp.OutletName
        tvOutletAddress.text = gp.CompanyAddress
        tvStatus.text = s
        // The scheme label comes from this fragment's own flags, while the status label above
        // comes from gp.
        tvSkema.text = if (isTrial)"Trial 14 Hari" else if (currentBillingType == ProductOptionCard.BillingType.TRANSACTION) "Premium Per Transkasi" else "Premium Langganan"
        // The per-transaction scheme (outside trial) and the top-up flow hide the voucher row, and
        // the duration button there picks a top-up amount instead of months.
        if ((currentBillingType == ProductOptionCard.BillingType.TRANSACTION && !isTrial) || isTopUp) {
            llTambahKodeVoucher.gone()
            tvLangganan.text = topUpBalance.toRp(requireContext(), true)
            tvLanggananType.text = "Paket Top Up"
            btnDuration.setOnClickListener {
                val topUpChooserDialog = TopUpChooserDialog(
                    rlContainer,
                    object :
                        TopUpChooserDialog.TopUpChooserDialogInterface {
                        override fun onClick(balance: Int) {
                            // setBalance updates the top-up item and recomputes the cart without
                            // re-deriving quantities.
                            setBalance(balance.toDouble())
                        }
                    }
                )
                topUpChooserDialog.show(
                    requireFragmentManager(),
                    "TopUpChooserDialog"
                )
            }
        }else{
            // Key 0 is the full term (12 months, or the remaining subscription months without
            // Basic); key 1 is always one month.
            val durationData = hashMapOf(
                Pair(0, if (isContainNutapos) "12 Bulan" else "${checkRemainingSubscription()} Bulan"),
                Pair(1, "1 Bulan")
            )
            tvLangganan.text = "$duration Bulan"
            tvProduct.text =  if (isContainNutapos) "Nutapos Basic" else "Fitur Tambahan"
            tvLanggananType.text = "Paket Langganan"
            // When the full-term option is itself 1 or 0 months there is nothing to choose, so the
            // arrow is hidden and no click listener is set.
            if (durationData[0] == "1 Bulan" || durationData[0] == "0 Bulan" ){
                ivArrowDuration.gone()
            } else{
                ivArrowDuration.visible()
                btnDuration.setOnClickListener (object : NutaOnClickListener(){
                    override fun onSingleClick(v: View?) {
                        val chooserRelative = DialogChooserRelative(
                            chooserDurationLocation, durationData,
                            object :
                                DialogChooserRelative.InterfaceDialogChooserRelative {
                                override fun onSelected(position: Int) {
                                    if (position == 0) {
                                        // A remaining term of, for example, 14 months is capped to
                                        // 12 by the next line.
                                        duration = if (isContainNutapos) 12 else checkRemainingSubscription()
                                        if (duration > 12)
                                            duration = 12
                                    }
                                    else {
                                        duration = 1
                                    }
                                    tvLangganan.text = "$duration Bulan"
                                    // false makes the recompute re-derive each item's quantity
                                    // from the new duration.
                                    fetchKeranjangBelanja(false)
                                }

                            })
                        chooserRelative.show(
                            requireActivity().supportFragmentManager,
                            "DialogChooserRelative"
                        )
                    }
                })
            }
        }

        btnBayar.setOnClickListener {
            // Sends the current cart for payment using the totals left by the last recompute.
            initMidtrans()
        }

        btnTambahKodeVoucher.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                // useVoucher decides whether this click removes the applied voucher or opens the
                // voucher dialog.
                if (useVoucher){
                    // Removing the voucher item and resetting promo and voucherData keeps later
                    // recomputes from reapplying the discount.
                    listCart.firstOrNull { it.chargeFeatureItem.feature_item_varian == "Voucher" }
                        ?.let { listCart.remove(it) }
                    tvJumlahVoucher.text = "+ Tambah"
                    tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))
                    tvKodeVoucher.text = "Kode Voucher (Opsional)"
                    tvKodeVoucher.setTextColor(Color.parseColor("#000000"))
                    promo = 0.0
                    useVoucher = !useVoucher
                    voucherData = VoucherValidity()

                    // true keeps the quantities the user has chosen while the totals are
                    // recomputed.
                    fetchKeranjangBelanja(true)
                }
                else {
                    val vdi = object : VoucherDialog.VoucherDialogInterface {
                        override fun onClick(voucherData: VoucherValidity) {
                            // countVoucher adds or replaces the voucher item and sets promo; the
                            // labels are updated there only while useVoucher is true.
                            countVoucher(voucherData!!)
                        }
                    }
                    VoucherDialog.newInstance(
                        vdi,
                        view!!
                            .findViewById(R.id.layout_fragment_skema_pembayaran_keranjang_belanja),
                        vLine12?.height
                    ).show(childFragmentManager, "VoucherDialog")
                }
            }

        })
        // Builds the feature list and runs the first full recompute.
        initRV()
    }

    /**
     * Writes the new amount into every price field of the "Top Up Saldo" item as strings, so the
     * recompute multiplies price by quantity 1.
     */
    internal fun setBalance(b: Double){
        topUpBalance = b
        listCart.firstOrNull { it.name.contains("Top Up Saldo") }?.let {
            it.chargeFeatureItem.price = topUpBalance.toString()
            it.chargeFeatureItem.sub_total = topUpBalance.toString()
            it.chargeFeatureItem.quantity = "1"
            it.chargeFeatureItem.sub_total_before_discount = topUpBalance.toString()
            it.price = topUpBalance.toString()
        }
        // The duration label shows the amount only in the per-transaction or top-up layouts.
        if ((currentBillingType == ProductOptionCard.BillingType.TRANSACTION && !isTrial) || isTopUp) { tvLangganan.text = topUpBalance.toRp( requireContext(), true) }
        fetchKeranjangBelanja(true)
    }

    /**
     * With singelUpdateQty false, subscription items get their quantities re-derived; with true,
     * the current quantities are kept and only the subtotals and totals change.
     */
    internal fun fetchKeranjangBelanja(singelUpdateQty: Boolean = false){
        // Accumulators restart from zero on each call; llTotal is shown again only in the
        // per-transaction branch.
        totalNota = 0.0
        total = 0.0
        llTotal.gone()
        for (i in listCart){
            // The voucher item's price holds the discount amount, so it drives the voucher labels
            // and promo rather than a subtotal.
            if (i.chargeFeatureItem.feature_item_varian.contains("Voucher", true)){
                tvJumlahVoucher.text = "- ${i.chargeFeatureItem.price.toDouble().toRp(requireContext(), true)}"
                tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))
                tvKodeVoucher.text = "${i.chargeFeatureItem.feature_item_name}"
                tvKodeVoucher.setTextColor(Color.parseColor("#0fb2f9"))
                promo = i.chargeFeatureItem.price.toDouble()
            }else{
                val ci = i.chargeFeatureItem
                // Items with a non-empty note get no subtotal here; the "Top Up Saldo" item is
                // priced in the else-if branch below.
                if (i.note.isEmpty() && !i.name.contains("Top Up Saldo") ){
                    if (currentBillingType != ProductOptionCard.BillingType.TRANSACTION && !singelUpdateQty) {
                        // Example with 5 remaining months, duration 12 and sisaMasaAktif 3: Basic
                        // gets "12"; with Basic in the cart others get 5 + 12 - 3 = "14"; a
                        // feature ending in the subscription's expiry month gets "0"; otherwise
                        // min(5 - 3, 12) = "2".
                        ci.quantity = when {
                            i.chargeFeatureItem.feature_item_name.contains("Basic") -> duration.toString()

                            isContainNutapos -> "${checkRemainingSubscription() + duration - i.purchasedFeature.sisaMasaAktif}"

                            cekBulan(i.purchasedFeature.masaAktifSampai) -> "0"

                            else -> Math.min(
                                checkRemainingSubscription() - i.purchasedFeature.sisaMasaAktif,
                                duration
                            ).toString()
                        }
                        if (isTopUp) tvLangganan.text = topUpBalance.toRp( requireContext(), true)
                        else tvLangganan.text = "$duration Bulan"
                    }
                    // Only the exact string "12" earns annual_discount: price 10000 with discount
                    // 20000 gives 120000 before and 100000 after.
                    if (ci.quantity == "12") {
                        ci.discount = i.annual_discount
                        ci.sub_total_before_discount =
                            ((ci.price.toDouble() * ci.quantity.toDouble())).toString()
                        ci.sub_total =
                            (ci.sub_total_before_discount.toDouble() - ci.discount.toDouble()).toString()
                    } else {
                        // Any other quantity, including "0", gets no discount, so its subtotal is
                        // simply price times quantity.
                        ci.discount = "0.00"
                        ci.sub_total_before_discount =
                            (ci.price.toDouble() * ci.quantity.toDouble()).toString()
                        ci.sub_total =
                            (ci.sub_total_before_discount.toDouble() - ci.discount.toDouble()).toString()
                    }
                }else if (i.name.contains("Top Up Saldo")){
                    // The top-up item keeps whatever discount it carries and is priced as price
                    // times quantity.
                    ci.sub_total_before_discount =
                        ((ci.price.toDouble() * ci.quantity.toDouble())).toString()
                    ci.sub_total =
                        (ci.sub_total_before_discount.toDouble() - ci.discount.toDouble()).toString()
                }
            }
        }

        // Subscription and trial branch: the cart may need a top-up item when it holds items with
        // a note.
        if ((currentBillingType != ProductOptionCard.BillingType.TRANSACTION || isTrial)){
            val featureTopUp = featureItem.firstOrNull { it.name.contains("Top Up Saldo") }
            val noTopUp = listCart.none { i -> i.name.contains("Top Up Saldo")}
            // The top-up catalogue entry is priced at topUpBalance, or 500000 when no balance is
            // set, and is put at the front of the cart only if absent and the outlet's
            // gp.TopUpBalance is below gp.WarningBalance.
            if (listCart.any { i -> i.note.isNotEmpty() }&& featureTopUp != null){
                featureTopUp.price = if (topUpBalance == 0.0) "500000" else topUpBalance.toString()
                featureTopUp.chargeFeatureItem.price = if (topUpBalance == 0.0) "500000" else topUpBalance.toString()
                featureTopUp.chargeFeatureItem.sub_total = if (topUpBalance == 0.0) "500000" else topUpBalance.toString()
                featureTopUp.chargeFeatureItem.quantity = "1"
                featureTopUp.chargeFeatureItem.sub_total_before_discount = if (topUpBalance == 0.0) "500000" else topUpBalance.toString()
                if (noTopUp && gp.TopUpBalance < gp.WarningBalance) {
                    listCart.add(0, featureTopUp)
                    topUpBalance = if (topUpBalance == 0.0) 500000.0 else topUpBalance
                }
            } else if (listCart.any { i -> i.name.contains("Top Up Saldo") } && !isTopUp) {
                featureTopUp?.let { listCart.remove(it) }
                topUpBalance = 0.0
            }



            // Only non-voucher items without a note count here; trial counts only the top-up item,
            // and "my nutapos" items add their per-transaction price to totalNota rather than to
            // total.
            for (i in listCart) {
                if (!i.chargeFeatureItem.feature_item_varian.contains("Voucher", true) && i.note.isEmpty()) {
                    if (!i.chargeFeatureItem.feature_item_name.contains("my nutapos", true)) {
                        if (!isTrial || i.chargeFeatureItem.feature_item_name.contains("Top Up Saldo"))
                            total += i.chargeFeatureItem.sub_total.toDouble()
                    } else totalNota += i.price_per_transaction.toDouble()

                }
            }
        }else{
            // Per-transaction branch: total is just the top-up balance, so total - topUpBalance is
            // zero and setTotalPembayaranText hides the voucher row.
            llTotal.visible()
            total += topUpBalance
            for (i in listCart){
                // Every item except the named exclusions and the voucher adds its per-transaction
                // price to totalNota.
                if (!i.name.contains("Absensi") &&
                    !i.name.contains("Daily Report") &&
                    !i.name.contains("my nutapos", true) &&
                    !i.chargeFeatureItem.feature_item_varian.contains("Voucher", true))
                    totalNota += i.price_per_transaction.toDouble()
            }
        }
        // Recomputes the voucher against the new total so a percentage discount follows cart
        // changes.
        if (voucherData!=null && voucherData!=VoucherValidity())
            voucherData?.let { countVoucher(it) }

        // The cart list shows everything except the voucher entry
        val list = listCart.toMutableList()
        list.firstOrNull { it.chargeFeatureItem.feature_item_varian.contains("Voucher", true) }
            ?.let { list.remove(it) }
        // Sorting by id keeps rows in a stable order even though top-up items are inserted at
        // index 0.
        list.sortBy { it.id }
        // A new adapter is built on each recompute; the fourth argument is null in trial and
        // otherwise tells whether the billing type is per-transaction.
        val adapter = KeranjangBelanjaAdapter(
            list,
            requireContext(),
            duration,
            if (isTrial) null else currentBillingType == ProductOptionCard.BillingType.TRANSACTION,
            false,
            onItemClick = { data ->
                val curFiturItemArgs = listCart.firstOrNull { i -> i.name.contains("Basic", true) }
                val durationOption = if (curFiturItemArgs == null)
                hashMapOf(
                    Pair(0, "${checkRemainingSubscription() - data.sisaMasaAktif} Bulan"),
                    Pair(1, "1 Bulan")
                )
                else if (curFiturItemArgs.chargeFeatureItem.quantity == "12")
                    hashMapOf(
                        Pair(0, "${checkRemainingSubscription() + 12 - data.sisaMasaAktif} Bulan"),
                        Pair(1, "1 Bulan")
                    )
                else hashMapOf(
                    Pair(0, "${checkRemainingSubscription() + 1 - data.sisaMasaAktif} Bulan"),
                    Pair(1, "1 Bulan")
                )
                if (
                        data.pickDuration
                    ) {
                    // durationOption key 0 depends on the cart's Basic item: with 4 remaining
                    // months, sisaMasaAktif 3 and Basic at "12" it reads 4 + 12 - 3 = "13 Bulan";
                    // without Basic, 4 - 3 = "1 Bulan". A 1- or 0-month full option leaves nothing
                    // to choose, except on the Basic row.
                    if ((durationOption[0] == "1 Bulan" || durationOption[0] == "0 Bulan") && !data.name.contains("basic", true))
                        return@KeranjangBelanjaAdapter
                    // The Basic row always offers 12 or 1 months; other rows use durationOption.
                    val chooserRelative = DialogChooserRelative(
                        data.view, if (data.name.contains("Basic", true)) hashMapOf(0 to "12 Bulan", 1 to "1 Bulan") else durationOption,
                        object :
                            DialogChooserRelative.InterfaceDialogChooserRelative {
                            override fun onSelected(position: Int) {
                                    // Matching is by id, so only the tapped item's quantity or the
                                    // global duration changes.
                                    listCart.forEach { i ->
                                        if (i.id == data.id) {
                                            if (i.name.contains("Basic", true)) {
                                                // Changing Basic changes the duration for every
                                                // item, so the recompute below re-derives all
                                                // quantities.
                                                duration = if (position == 0) 12 else 1
                                                tvLangganan.text =
                                                    "${if (position == 0) 12 else 1} Bulan"
                                                fetchKeranjangBelanja()
                                            }else{
                                                // The quantity is the label text before the space,
                                                // for example "13 Bulan" gives "13".
                                                i.chargeFeatureItem.quantity = durationOption[position]!!.substringBefore(" ")
                                                // true keeps the chosen quantity from being
                                                // overwritten by the derivation rules.
                                                fetchKeranjangBelanja(true)
                                                rvKeranjangBelanja.adapter?.notifyDataSetChanged()
                                            }

                                        }
                                    }
                            }

                        }, true)
                    chooserRelative.show(
                        requireActivity().supportFragmentManager,
                        "DialogChooserRelative"
                    )
                }else{
                    // Rows without pickDuration open the top-up amount chooser instead.
                    val topUpChooserDialog = TopUpChooserDialog(
                        view!!
                            .findViewById(R.id.layout_fragment_skema_pembayaran_keranjang_belanja),
                        object :
                            TopUpChooserDialog.TopUpChooserDialogInterface {
                            override fun onClick(balance: Int) {
                                setBalance(balance.toDouble())
                            }
                        }
                    )
                    topUpChooserDialog.show(
                        requireFragmentManager(),
                        "TopUpChooserDialog")
                }
            })
        rvKeranjangBelanja.adapter = adapter
        rvKeranjangBelanja.layoutManager =
            LinearLayoutManager(requireContext())

        adapter.notifyDataSetChanged()
        // Both text updates run after the totals are final, because the voucher check in
        // setTotalPembayaranText reads total.
        setTotalNotaText(totalNota)
        setTotalPembayaranText()
    }

    /**
     * Animates the per-transaction deduction text from the last shown value to the new one over
     * 500 ms; the width of llTotal, read once here, decides whether a line break is inserted.
     */
    private fun setTotalNotaText(totalNota: Double){
        var newValueNota = 0.0
        val width = llTotal.width
        var animator: ValueAnimator? = null
        // With a "my nutapos" item the animation runs up to its per-transaction price plus
        // totalNota, and the text shows totalNota with the animated value beside it.
        if (listCart.any { i ->  i.name.contains("my nutapos", true) }){
            val myNutapos = listCart.firstOrNull { it.name.contains("my nutapos", true) }
            if (myNutapos != null) {
                newValueNota = myNutapos.price_per_transaction.toDouble()
                ValueAnimator.ofInt(prevTotalWithMyNutapos.toInt(), (newValueNota + totalNota).toInt()).apply {
                    duration = 500
                    addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        tvTotalNota.text = Html.fromHtml("Saldo Top Up akan berkurang ${if (width < 500) "<br/>" else " "}<b>${totalNota.toRp(requireContext(), true)} ${if (newValueNota != 0.0) "- $value" else ""}</b> setiap kali input transaksi Penjualan")
                        // Saved on each frame so the next call starts from this target.
                        prevTotalWithMyNutapos = newValueNota + totalNota
                    }
                    start()
                }
            }
        }else {
            // Without "my nutapos", the value moves from prevTotal to totalNota, and the animated
            // value itself is what appears in the text.
            animator = ValueAnimator.ofInt(prevTotal.toInt(), totalNota.toInt()).apply {
                duration = 500
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    tvTotalNota.text = Html.fromHtml(
                        "Saldo Top Up akan berkurang ${if (width < 400) "<br/>" else " "}<b>${value.toDouble().toRp(requireContext(), true)}</b>" +
                                " setiap kali input transaksi Penjualan")
                    prevTotal = totalNota
                }
                start()
            }
        }

        animator?.start()
    }

    /**
     * Re-applies the voucher, shows the voucher row only when products (not the top-up) cost
     * something, and otherwise clears all voucher state and its labels.
     */
    private fun setTotalPembayaranText(){
        if (voucherData!=null && voucherData!=VoucherValidity())
            voucherData?.let { countVoucher(it) }
        val prodtotal = total - topUpBalance
        if (prodtotal > 0) {
            llTambahKodeVoucher.visible()
        } else {
            llTambahKodeVoucher.gone()
            listCart.firstOrNull { it.chargeFeatureItem.feature_item_varian == "Voucher" }
                ?.let { listCart.remove(it) }
            tvJumlahVoucher.text = "+ Tambah"
            tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))
            tvKodeVoucher.text = "Kode Voucher (Opsional)"
            tvKodeVoucher.setTextColor(Color.parseColor("#000000"))
            promo = 0.0
            useVoucher = false
            voucherData = VoucherValidity()
        }
        // The discount can only reduce the product part: products 100000, promo 150000 and top-up
        // 500000 show max(0, -50000) + 500000 = 500000.
        val tt = Math.max(0.0, prodtotal - promo)
        tvTotalPembayaran.text = (Math.max(0.0, tt + topUpBalance)).toRp(requireContext(), true)
    }

    /**
     * Opens the feature detail dialog; adding from it refuses a name already in the cart, marks
     * the item checked, rebuilds the feature list and recomputes while keeping quantities.
     */
    fun initLebihTahuFitur(data: FeatureItem) {
        val moreInformationFeatureDialog = MoreInformationFeatureDialog(data,
            object :
                MoreInformationFeatureDialog.MoreInformationInterface {
                override fun onAddCart(data: FeatureItem) {
                    if (listCart.none { i -> i.name == data.name }) {
                        data.checked = true
                        listCart.add(data)
                        setupRVFiturTambahan(
                            if (isTablet() ) rvFiturTambahan else null,
                            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false),
                            if (isTrial) null else currentBillingType == ProductOptionCard.BillingType.TRANSACTION, false,
                            featureItem
                        )
                        fetchKeranjangBelanja(true)
                        Toast.makeText(
                            requireContext(),
                            "${data.name} ditambahkan ke dalam keranjang",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "${data.name} sudah ada di dalam keranjang",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        moreInformationFeatureDialog.show(
            childFragmentManager,
            "MoreInformationFeatureDialog"
        )
    }

    /**
     * Days left until the decrypted subscription expiry, rounded up. 36 hours ahead gives 1 + 1 =
     * 2; under one hour gives 0; 50 hours past gives -2 + 1 = -1, clamped to 0.
     */
    private fun cekMasaAktif(): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val oDate = sdf.parse(util.decrypt(requireContext(), gp.expired))
        val curDate = Calendar.getInstance().time
        val oneDay = 86400000
        val diff = oDate.time - curDate.time
        val hr:Int = (diff / (1000 * 60 * 60)).toInt()
        return Math.max(0, if (hr != 0) (diff / oneDay).toInt() + 1 else 0)
    }

    /**
     * True when the feature's expiry falls in the same month and year as the subscription expiry;
     * an empty or past feature date is treated as today. The feature date uses Indonesian month
     * names ("dd MMMM yyyy") and the subscription date uses "yyyy-MM-dd".
     */
    private fun cekBulan(featureExpired: String): Boolean {
        val sdf = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID"))
        val sdf2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val oDate = sdf2.parse(util.decrypt(requireContext(), gp.expired))
        val expire = if (featureExpired != "") sdf.parse(featureExpired) else Calendar.getInstance().time
        val cal = Calendar.getInstance()
        cal.time = expire
        val expDate = Calendar.getInstance()
        expDate.time = oDate
        if(cal.time < Calendar.getInstance().time){
            cal.apply { cal.time = Calendar.getInstance().time }
        }
        return cal[Calendar.MONTH] == expDate[Calendar.MONTH] && cal[Calendar.YEAR] == expDate[Calendar.YEAR]
    }

    /**
     * The discount is a percentage of the product total when percentDiscount is above zero, with
     * the percentage truncated to an int (200000 at 10.5 gives 20000); otherwise it is the fixed
     * amount capped at the product total (50000 against 30000 gives 30000).
     */
    internal fun countVoucher(voucherData: VoucherValidity) {
        val ci = ChargeFeatureItem(
            "-${voucherData.voucherCode}",
            "Voucher ${voucherData.voucherCode}",
            "Voucher",
            "1",
            if (voucherData.percentDiscount.toDouble() > 0) ((total - topUpBalance) * voucherData.percentDiscount.toDouble().toInt() / 100).toString() else minOf((total-topUpBalance), voucherData.rupiahDiscount.toDouble()).toString(),
            "",
            "",
            "$total"
        )
        // At most one voucher item is kept: an existing one gets the new charge item, otherwise a
        // new FeatureItem carrying it is appended.
        if (listCart.any { i -> i.chargeFeatureItem.feature_item_varian == "Voucher" })
            listCart.firstOrNull { i -> i.chargeFeatureItem.feature_item_varian == "Voucher" }.apply { this?.chargeFeatureItem = ci }
        else listCart.add(FeatureItem().copy(chargeFeatureItem = ci))
        if (useVoucher) {
            // pt above zero means the discount exceeds the product total, so the label shows the
            // product total instead.
            val pt = ci.price.toDouble() - (total - topUpBalance)
            tvJumlahVoucher.text = "- ${(if (!(pt > 0)) ci.price.toDouble() else (total - topUpBalance)).toRp(requireContext(), true)}"
            tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))
            tvKodeVoucher.text = "${voucherData.voucherCode}"
            tvKodeVoucher.setTextColor(Color.parseColor("#0fb2f9"))
        }
        // promo is updated even when useVoucher is false, so it follows the cart's voucher item.
        promo = ci.price.toDouble()
    }

    /**
     * Same day arithmetic as cekMasaAktif, applied to the decrypted install date and without
     * clamping, so a date in the past yields a negative count, roughly minus the days elapsed plus
     * one.
     */
    fun cekAktif(): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val oDate = sdf.parse(util.decrypt(activity, gp.tglInstall))
        val curDate = Calendar.getInstance().time
        val oneDay = 86400000
        val diff = oDate.time - curDate.time
        val hr:Int = (diff / (1000 * 60 * 60)).toInt()
        return if (hr != 0) (diff / oneDay).toInt() + 1 else 0
    }

    /**
     * Premium billing outside trial sends every cart item's charge item, the voucher included; any
     * other case sends only the top-up item if one exists.
     */
    private fun initMidtrans(){
        val listCI = mutableListOf<ChargeFeatureItem>()
        if(currentBillingType == ProductOptionCard.BillingType.PREMIUM && !isTrial)
            listCart.forEach {
                listCI += it.chargeFeatureItem
            }
        else
            listCart.firstOrNull {  i -> i.name.contains("Top Up Saldo")}?.let { listCI.add(it.chargeFeatureItem) }

        val prodtotal = total - topUpBalance
        // This local total shadows the field; it is the amount due after the voucher, plus the
        // top-up.
        val total = Math.max(0.0, prodtotal - promo + topUpBalance)
        // A zero amount uses the free charge call, and the screen closes when it completes.
        if (total == 0.0){
            val progDial = ProgressDialogUtil(
                requireContext(),
                "Mohon Tunggu Sebentar", 0L
            )
            progDial.show()
            activationNutaposPresenter.postChargeFree(getGoposOptions().OutletID, listCI) { _, _ ->
                progDial.dismiss()
                activity?.onBackPressed()
            }
        }else
            activationNutaposPresenter.postCharge(getGoposOptions().OutletID, listCI ) { token, idPesanan ->
            if(currentBillingType == ProductOptionCard.BillingType.PREMIUM && !isTrial)
                interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(4, snapToken = token, orderId = idPesanan)
                )
            else if (isTrial)
                interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(4, listCart, snapToken = token, orderId = idPesanan, isTrial = true)
                )
            else interfaceActivation.HandlingFragmentTransaction(
                EventActivationStatus(4, listCart, snapToken = token, orderId = idPesanan, isTrial = false)
            )
        }

    }

    override fun setMessage(message: String) {
        util.Alert(requireContext(), message)
    }

    override fun setError(message: String) {

    }
    /**
     * Marks each catalogue feature as checked when a cart item has the same name, then builds the
     * feature list and runs a full recompute.
     */
    fun initRV() {
        val selectedItems = this.listCart.associateBy { it.name }
        featureItem.forEach {
            it.checked = selectedItems.containsKey(it.name)
        }

        setupRVFiturTambahan(
            if (isTablet() ) rvFiturTambahan else null,
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false),
            if (isTrial) null else currentBillingType == ProductOptionCard.BillingType.TRANSACTION, false,
            featureItem
        )
        fetchKeranjangBelanja()
        rvKeranjangBelanja.adapter?.notifyDataSetChanged()

    }

    /**
     * On phones recyclerView is null, so the adapter is created but not attached to any view here.
     */
    private fun setupRVFiturTambahan(
        recyclerView: RecyclerView? = null,
        layoutManager: LinearLayoutManager,
        isTransaction: Boolean? = null,
        isBgBlue: Boolean = false,
        data: MutableList<FeatureItem>
    ) {
        adapterFiturTambahan = FiturTambahanAdapter(
            isTransaction,
            requireContext(),
            isGrid = false,
            isBgItemBlue = isBgBlue,
            mInterface = object :
                FiturTambahanAdapterInterface {
                override fun addData(data: FeatureItem) {
                    // Adding ignores names already in the cart, while the recompute still runs.
                    if (listCart.none { i -> i.name == data.name }) {
                        // A feature that ends in the subscription's expiry month starts at
                        // quantity "0" when there is no Basic item and "1" when there is; every
                        // other added feature starts at "1".
                        data.chargeFeatureItem.quantity = if (cekBulan(data.purchasedFeature.masaAktifSampai))listCart.none { i -> i.name.contains("basic", true) }.let { if (it) "0" else "1" }  else "1"
                        listCart.add(data)
                    }
                    fetchKeranjangBelanja(true)
                    rvKeranjangBelanja.adapter?.notifyDataSetChanged()
                    Log.d("isiDataCart", "List ${listCart.joinToString(",")}")
                }

                override fun removeData(data: FeatureItem) {
                    if (data.name.contains("my nutapos", true)){
                        // Removing "my nutapos" resets its animation start so the next animation
                        // begins from the plain total.
                        prevTotalWithMyNutapos = prevTotal
                    }
                    listCart.firstOrNull { i -> i.name == data.name }.let {
                        it?.let { it1 -> listCart.remove(it1) }
                    }
                    fetchKeranjangBelanja(true)
                    rvKeranjangBelanja.adapter?.notifyDataSetChanged()
                    Log.d("isiDataCart", "List ${listCart.joinToString(",")}")
                }

                override fun onClickFitur(data: FeatureItem) {
                    initLebihTahuFitur(data)
                }

            }, datas = data)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapterFiturTambahan


    }

    /**
     * Month difference between the decrypted expiry and now, ignoring the day of the month, so
     * expiry in March of the following year seen in January gives 12 + 2 = 14.
     */
    private fun checkRemainingSubscription(): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val expire = sdf.parse(util.decrypt(requireContext(), getGoposOptions().expired))
        val curent = Calendar.getInstance().time

        val expCal = Calendar.getInstance()
        expCal.time = expire
        val curCal = Calendar.getInstance()
        curCal.time = curent
        return 12 * (expCal[Calendar.YEAR] - curCal[Calendar.YEAR]) +
                (expCal[Calendar.MONTH] - curCal[Calendar.MONTH])
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in initInjection.
        activationNutaposPresenter.detachView()
    }

    override fun backPress(): Boolean {
        // Pops this fragment's child back stack and returns false.
        childFragmentManager.popBackStack()
        return false
    }

    override fun destroy() {
    }

    companion object {
        @JvmStatic
        fun newInstance(data: EventActivationStatus, interfaceActivation: ActivationFragmentTransactionInterface, ) = CartAddItemFragment().apply {
            this.isContainNutapos = data.listCart.any{ it.name.contains("Basic", true) }
            this.listCart = (data.listCart)
            this.interfaceActivation = interfaceActivation
            this.purchasedFeature = data.purchasedFeature
            this.featureItem = data.listFeature
            this.duration = data.duration
            // A top-up request for an outlet whose gp.BillingType is not 2 is handled as premium
            // billing.
            this.currentBillingType = if (data.isTopUp && gp.BillingType != 2) ProductOptionCard.BillingType.PREMIUM else data.billingType
            // Starts from the cart's top-up subtotal when there is one, otherwise keeps the
            // default 0.0.
            this.topUpBalance = data.listCart.firstOrNull { i -> i.name.contains("Top Up Saldo")}?.chargeFeatureItem?.sub_total?.toDouble() ?: topUpBalance
            this.isTrial = data.isTrial
            this.isTopUp = data.isTopUp
        }
    }
}
