/*
 * Builds and prices a shopping cart for activating or extending a point-of-sale subscription, then
 * sends the charge to the presenter and passes the payment token on to the activation host. Shared
 * state comes in through setData or newInstance from the pager's FragmentData: listCart,
 * featureItem, the duration and topUpBalance LiveData, and the voucher fields. Changes to duration
 * or topUpBalance trigger fetchKeranjangBelanja, which recomputes each item's quantity and
 * subtotal, adds up total and totalNota, reapplies any voucher and rebuilds the cart list and the
 * total labels. The billing type (subscription, per-transaction, trial or top-up) decides which
 * items count toward total and which are charged.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.activation.ActivationFragmentTransactionInterface
import com.brinolia.nuta.feature.activation.ProductOptionCard.BillingType
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapter
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapterInterface
import com.brinolia.nuta.feature.activation.adapter.pembayaran.ItemDurationData
import com.brinolia.nuta.feature.activation.adapter.pembayaran.KeranjangBelanjaAdapter
import com.brinolia.nuta.feature.activation.dialog.MoreInformationFeatureDialog
import com.brinolia.nuta.feature.activation.dialog.TopUpChooserDialog
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.network.ChargeFeatureItem
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

class PembayaranPlaceHolderFragment : BaseFragment(), ActivationNutaposInterface,
    InterfaceBackHandling, PembayaranPagerAdapter.InterfacePembayaranPagerAdapter {

    /**
     * Injected in initInjection, which also attaches this fragment as the presenter's view, so it
     * must run before initMidtrans or setMessage are used.
     */
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    /**
     * Holds the same lists and LiveData objects that the fields below point to, so changes to
     * listCart or the voucher fields here are visible to the pager that owns it.
     */
    lateinit var fragmentData: PembayaranPagerAdapter.FragmentData
    /**
     * Receives the status-4 event with the payment token and order id once postCharge calls back.
     */
    lateinit var interfaceActivation: ActivationFragmentTransactionInterface
    private var mPageNumber = 0 //Akan ada 3 yaitu 0,1,2
    private var isContainNutapos = false //Ini untuk pengecekan apakah nutapos ada di list cart
    private var prevTotal = 0.0 //Total nota sebelumnya, untuk animasi
    private var total = 0.0 //Total pembayaran keranjang belanja
    private var totalNota = 0.0 //Ini untuk  digunakan pada animasi Total Nota
    private var promo = 0.0 //Nilai potongan dari voucher
    private var prevTotalWithMyNutapos = 0.0 //Total nota sebelumnya termasuk biaya my nutapos, untuk animasi
    var useVoucher = false //Status apakah voucher sedang dipakai
    @set:JvmName("setVoucherDataField") var voucherData = VoucherValidity() //Data voucher yang sedang dipakai
    var isTrial = false //Status apakah aktivasi masih trial
    private var isTopUp = false //Status apakah ini transaksi top up
    private var goposOptions =
        getGoposOptions() //Diperbarui lagi di initProperties
    var listCart = mutableListOf<FeatureItem>() //listCart ini sudah menjadi single source of truth karna list FeatureItem ada ChargeFeatureItem
    private var featureItem =
        mutableListOf<FeatureItem>() //Untuk adapter fitur tambahan
    private var purchasedFeature =
        mutableListOf<FeatureItem>()
    var duration = MutableLiveData(0) //Jumlah bulan langganan pada layout_skema_pembayaran_keranjang_belanja item paket langganan
    var topUpBalance =
        MutableLiveData(0.0) //Jumlah saldo top up yang dipilih
    var currentBillingType = BillingType.PREMIUM //Jenis billing yang dipilih
    /**
     * Injection must come before attachView, because activationNutaposPresenter is lateinit and is
     * only set by inject.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    /**
     * Expects setData or newInstance to have filled listCart, featureItem and the LiveData fields
     * already, because the observers and the checkbox sync read them straight away.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initProperties(view: View) {
        observeTopUpDuration()

        // Cart and catalogue items are matched by name, so a catalogue item shows as checked only
        // if an item with the same name is in the cart.
        val mapOfListCart = listCart.associateBy { it.name }

        featureItem.forEach {
            it.isChecked = mapOfListCart.containsKey(it.name)
        }

        // With no Basic item in the cart, the duration defaults to the months left until the
        // current expiry, so added features run out together with the main subscription; otherwise
        // the current duration is posted again.
        duration.postValue(if (!isContainNutapos) checkRemainingSubscription() else duration.value)

        // Reloads the stored options here, because the field initializer ran when the fragment was
        // built, before a context was attached.
        goposOptions = GoposOptions().getOptions(requireContext())

        reFreshView()

        setRVFiturTambahan()

        // The same button removes an active voucher or opens the voucher dialog, depending on
        // useVoucher.
        requireView().findViewById<LinearLayout>(R.id.btnTambahKodeVoucher)
            .setOnClickListener {
                if (useVoucher) {

                    val tvTotalNota = requireView().findViewById<TextView>(R.id.tvTotalNota)
                    tvTotalNota.text = toRp(total, requireContext(), true)

                    // Removes only the first item whose variant is exactly "Voucher", which is the
                    // single voucher entry countVoucher keeps.
                    listCart.remove(listCart.firstOrNull {
                        it.chargeFeatureItem.feature_item_varian == "Voucher"
                    })

                    val tvJumlahVoucher = requireView().findViewById<TextView>(R.id.tvJumlahVoucher)
                    tvJumlahVoucher.text = "+ Tambah"
                    tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))

                    val tvKodeVoucher = requireView().findViewById<TextView>(R.id.tvKodeVoucher)
                    tvKodeVoucher.text = "Kode Voucher (Opsional)"
                    tvKodeVoucher.setTextColor(Color.parseColor("#000000"))

                    // Resets the local voucher state and the shared FragmentData, so that setData,
                    // which copies these fields back, does not bring the voucher back before
                    // recomputing the cart.
                    promo = 0.0
                    useVoucher = !useVoucher
                    voucherData = VoucherValidity()
                    fragmentData.useVoucher = useVoucher
                    fragmentData.voucherData = VoucherValidity()

                    setData(fragmentData)
                } else {
                    val voucherDialog = VoucherDialog.newInstance(
                        VoucherDialogListener(this),
                        requireView().findViewById<View>(R.id.layout_fragment_skema_pembayaran_keranjang_belanja)

                    )

                    voucherDialog.show(childFragmentManager, "VoucherDialog")
                }
            }

        val button = requireView().findViewById<Button>(R.id.btnBayar)
        button?.setOnClickListener { initMidtrans() }
        // The ViewFlipper has three children, and the page number chosen by the pager selects
        // which one is shown; any other number leaves the flipper as it is.
        when (mPageNumber) {
            0 -> requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 0
            1 -> requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 1
            2 -> requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 2
        }
    }

    /**
     * LiveData sends its current value when the observer becomes active, so both observers also
     * run once on the first render; because the fragment itself is the owner, they stop when it is
     * destroyed.
     */
    private fun observeTopUpDuration() {
        duration.observe(this) {
            fetchKeranjangBelanja()
            UpdatePaketLangganan()
        }
        // setBalance runs before the recompute so the Top Up Saldo cart item already carries the
        // new amount when its subtotal is calculated.
        topUpBalance.observe(this) {
            setBalance()
            fetchKeranjangBelanja()
            UpdatePaketLangganan()
        }
    }

    /**
     * Builds the list of add-on features; any check or uncheck there changes listCart directly and
     * then rebuilds the cart.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun setRVFiturTambahan() {
        val adapter = FiturTambahanAdapter(
            if (isTrial) null else currentBillingType == BillingType.TRANSACTION,
            requireContext(),
            object : FiturTambahanAdapterInterface {
                override fun addData(data: FeatureItem) {

                    // Adding is ignored when an item with the same name is already in the cart, so
                    // repeated checks do not create duplicates.
                    if (!listCart.any { it.name == data.name }) {
                        // Quantity is "0" when the feature's own expiry falls in the same month
                        // and year as the main expiry and no Basic item is in the cart; otherwise
                        // it starts at "1".
                        data.chargeFeatureItem.quantity =
                            if (cekBulan(data.purchasedFeature.masaAktifSampai)) {
                                if (listCart.none { it.name.contains("basic", true) }) "0" else "1"
                            } else "1"
                        listCart.add(data)
                    }

                    // singelUpdateQty keeps the quantity just set instead of letting
                    // handleOtherItems recompute it from duration.
                    fetchKeranjangBelanja(singelUpdateQty = true)
                    (requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter)?.notifyDataSetChanged()

                    Log.d("isiDataCart", listCart.joinToString(","))
                }

                override fun removeData(data: FeatureItem) {
                    // Saving the current note total before the my nutapos item is removed gives
                    // the note animation in setTotalNotaText its starting value.
                    if (data.name.contains("my nutapos", true)) prevTotalWithMyNutapos = prevTotal

                    listCart.firstOrNull { it.name == data.name }?.let {
                        listCart.remove(it)
                    }
    
                    fetchKeranjangBelanja(singelUpdateQty = true)
                    (requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter)?.notifyDataSetChanged()
    
                    Log.d("isiDataCart", listCart.joinToString(","))
                }

                // The details dialog gets a listener tied to this fragment, so adding from the
                // dialog goes through the fragment's own cart handling.
                override fun onClickFitur(data: FeatureItem) {
                    val moreInformationFeatureDialog =
                        MoreInformationFeatureDialog(
                            data,
                            FeatureAddToCartListener(this@PembayaranPlaceHolderFragment)
                        )
                    moreInformationFeatureDialog.show(
                        requireFragmentManager(),
                        "MoreInformationDialog"
                    )
                }
            }, false, false, featureItem
        )
        requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvFiturTambahan)
            .setItemViewCacheSize(featureItem.size - 1)
    }

    /**
     * Decides which items are charged and whether the order is free, then starts the charge
     * through the presenter.
     */
    private fun initMidtrans() {
        val listFiturTambahan = ArrayList<ChargeFeatureItem>()
        // For per-transaction, top-up or trial orders only the Top Up Saldo item is charged;
        // subscription orders send every cart item, the voucher line included.
        if (currentBillingType != BillingType.PREMIUM || isTrial) {
            listCart.firstOrNull { it.name.contains("Top Up Saldo") }?.chargeFeatureItem?.let {
                listFiturTambahan.add(it)
            }
        } else {
            listCart.forEach {
                listFiturTambahan.add(it.chargeFeatureItem)
            }
        }

        // The two top-up terms cancel, so this checks whether total minus promo is zero or less;
        // for example total 300000 with promo 300000 takes the free path.
        if (Math.max(0.0, total - topUpBalance.value!! - promo + topUpBalance.value!!) == 0.0) {
            val progressDialogUtil =
                ProgressDialogUtil(
                    requireContext(),
                    "Mohon Tunggu Sebentar",
                    0L
                )

            progressDialogUtil.show()

            // The free path sends the charge without a payment token, and MidtransCallback
            // receives the progress dialog so that it can close it when the call ends.
            activationNutaposPresenter.postChargeFree(
                getGoposOptions().OutletID,
                listFiturTambahan, MidtransCallback(
                    progressDialogUtil,
                    this
                )
            )
        } else {
            // The lambda gets the payment token and order id from the presenter and hands them on
            // in a status-4 event.
            activationNutaposPresenter.postCharge(
                getGoposOptions().OutletID,
                listFiturTambahan
            ) { keyTransaction, idPesanan ->
                if (currentBillingType == BillingType.PREMIUM && !isTrial) {
                    // Subscription orders send only the token and order id, while the other
                    // branches also pass the cart and the trial flag.
                    interfaceActivation.HandlingFragmentTransaction(
                        EventActivationStatus(
                            4,
                            snapToken = keyTransaction,
                            orderId = idPesanan
                        )
                    )
                } else {
                    if (isTrial) {
                        interfaceActivation.HandlingFragmentTransaction(
                            EventActivationStatus(
                                4,
                                listCart = listCart,
                                snapToken = keyTransaction,
                                orderId = idPesanan,
                                isTrial = true
                            )
                        )
                    } else {
                        interfaceActivation.HandlingFragmentTransaction(
                            EventActivationStatus(
                                4,
                                listCart = listCart,
                                snapToken = keyTransaction,
                                orderId = idPesanan,
                                isTrial = false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Works out the voucher discount on the amount without the top-up, puts it in the cart as one
     * voucher line and stores it in promo.
     */
    internal fun countVoucher(voucherData: VoucherValidity) {

        // A percent voucher takes the whole-number percent of the net amount; for example total
        // 600000, top-up 100000 and 10 percent give 500000 * 10 / 100 = 50000. A rupiah voucher is
        // capped at the net amount, so 80000 off a net 50000 gives 50000.
        val discount =
            if (voucherData.percentDiscount.toDouble() > 0.0)
                (
                        ((total - topUpBalance.value!!) * voucherData.percentDiscount.toDouble().toInt()) / 100
                        ).toString()
            else
                min(total - topUpBalance.value!!, voucherData.rupiahDiscount.toDouble()).toString()

        // The item name starts with "-" plus the code, its variant is "Voucher" and its price is
        // the discount; the variant is what handleVoucher and the removals look for.
        val voucher = ChargeFeatureItem(
            "-" + voucherData.voucherCode,
            "Voucher ${voucherData.voucherCode}",
            "Voucher",
            "1",
            discount,
            "",
            "",
            "$total"
        )

        // Replaces the existing voucher line instead of adding one, so the cart keeps at most one
        // voucher.
        if (listCart.any { it.chargeFeatureItem.feature_item_varian == "Voucher" }) {
            listCart.firstOrNull { it.chargeFeatureItem.feature_item_varian == "Voucher" }?.chargeFeatureItem =
                voucher
        } else {
            listCart.add(FeatureItem().copy(chargeFeatureItem = voucher))
        }

        if (useVoucher) {
            // A positive difference means the discount is larger than the net amount, so the label
            // shows the net amount instead.
            val difference = voucher.price.toDouble() - (total - topUpBalance.value!!)

            val tvJumlahVoucher = requireView().findViewById<TextView>(R.id.tvJumlahVoucher)
            tvJumlahVoucher.text = "- ${
                toRp(
                    if (difference > 0.0) (total - topUpBalance.value!!) else voucher.price.toDouble(),
                    requireContext(),
                    true
                )
            }"
            tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))

            val tvKodeVoucher = requireView().findViewById<TextView>(R.id.tvKodeVoucher)
            tvKodeVoucher.text = voucherData.voucherCode
            tvKodeVoucher.setTextColor(Color.parseColor("#0fb2f9"))
        }

        // promo is set even when useVoucher is false, and setTotalPembayaranText subtracts it from
        // the amount to pay.
        promo = voucher.price.toDouble()
    }

    @SuppressLint("SetTextI18n")
    fun reFreshView() {
        // Status is chosen from the stored trial flag, the stored billing type (2 is the
        // per-transaction scheme in the checks below) and whether days to expiry minus the
        // install-day value is zero, which marks the plan as ended.
        val status = when {
            goposOptions.isTrial && cekMasaAktif() - cekAktif(goposOptions) == 0 && goposOptions.BillingType != 2 -> "Trial 14 Hari Berakhir"
            goposOptions.isTrial && cekMasaAktif() - cekAktif(goposOptions) != 0 && goposOptions.BillingType != 2 -> "Trial 14 Hari"
            !goposOptions.isTrial && goposOptions.BillingType == 1 && cekMasaAktif() - cekAktif(
                goposOptions
            ) != 0 -> "Premium Langganan"
            goposOptions.BillingType == 2 && goposOptions.TopUpBalance > 0.0 -> "Premium Per Transaksi"
            !goposOptions.isTrial && goposOptions.BillingType == 1 && cekMasaAktif() - cekAktif(
                goposOptions
            ) == 0 -> "Premium Langganan Berakhir"
            goposOptions.BillingType == 2 && goposOptions.TopUpBalance == 0.0 -> "Premium Per Transaksi Berakhir"
            else -> ""
        }

        val view = requireView().findViewById<View>(R.id.layoutInfo)
        view.findViewById<TextView>(R.id.tvCompanyName).text = goposOptions.CompanyName
        view.findViewById<TextView>(R.id.tvOutletName).text = goposOptions.OutletName
        view.findViewById<TextView>(R.id.tvOutletAddress).text = goposOptions.CompanyAddress

        view.findViewById<TextView>(R.id.tvStatus).text = status
        // when(true) picks the first branch whose condition is true, so trial wins over
        // per-transaction billing.
        view.findViewById<TextView>(R.id.tvSkema).text = when (true) {
            isTrial -> "Trial 14 Hari"
            (currentBillingType == BillingType.TRANSACTION) -> "Premium Per Transkasi"
            else -> "Premium Langganan"
        }

        UpdatePaketLangganan()
    }

    @SuppressLint("SetTextI18n")
    fun UpdatePaketLangganan() {
        // Per-transaction billing outside trial, and every top-up order, hide the voucher row and
        // let the duration button open the top-up amount chooser.
        if ((currentBillingType == BillingType.TRANSACTION && !isTrial) || isTopUp) {
            requireView().findViewById<LinearLayout>(R.id.llTambahKodeVoucher).gone()
            requireView().findViewById<TextView>(R.id.tvLangganan).text =
                toRp(topUpBalance.value!!, requireContext(), true)
            requireView().findViewById<TextView>(R.id.tvLanggananType).text = "Paket Top Up"
            requireView().findViewById<LinearLayout>(R.id.btnDuration).setOnClickListener {
                TopUpChooserDialog(
                    requireView().findViewById<View>(R.id.rlContainer),
                    TopUpChooserListener(this)
                ).show(requireFragmentManager(), "TopUpChooserDialog")
            }
        } else {
            // Option 0 is 12 months when Basic is in the cart, otherwise the months left to
            // expiry; option 1 is always one month. The spaces are part of the text and the check
            // below compares against them.
            val hashHargaAktif = hashMapOf(
                0 to if (isContainNutapos) "    12 Bulan    " else "    ${
                    checkRemainingSubscription()
                } Bulan    ",
                1 to "    1 Bulan    "
            )

            requireView().findViewById<TextView>(R.id.tvProduct).text =
                if (isContainNutapos) "Nutapos Basic" else "Fitur Tambahan"
            requireView().findViewById<TextView>(R.id.tvLangganan).text = "${duration.value} Bulan"
            requireView().findViewById<TextView>(R.id.tvLanggananType).text = "Paket Langganan"

            // The chooser is only offered when option 0 is neither one nor zero months; for
            // example with 1 month left only the plain label shows and the arrow is hidden.
            if (hashHargaAktif[0] != "    1 Bulan    " && hashHargaAktif[0] != "    0 Bulan    ") {
                requireView().findViewById<ImageView>(R.id.ivArrowDuration).visible()
                requireView().findViewById<LinearLayout>(R.id.btnDuration).setOnClickListener(
                    DurationClickListener(hashHargaAktif, this)
                )
            } else requireView().findViewById<ImageView>(R.id.ivArrowDuration).gone()
        }
    }

    /**
     * Copies the selected top-up amount into every price field of the first Top Up Saldo cart
     * item, with quantity 1, so its subtotal equals the balance.
     */
    internal fun setBalance() {
        listCart.firstOrNull { it.name.contains("Top Up Saldo") }?.also { fiturTambahan ->
            fiturTambahan.chargeFeatureItem.apply {
                price = "${topUpBalance.value}"
                sub_total = "${topUpBalance.value}"
                quantity = "1"
                sub_total_before_discount = "${topUpBalance.value}"
            }
            fiturTambahan.price = "${topUpBalance.value}"
        }
    }

    @SuppressLint("SetTextI18n")
    fun fetchKeranjangBelanja(singelUpdateQty: Boolean = false) {
        // Both sums start again from zero because handleTotalCalculation only adds to them.
        totalNota = 0.0
        total = 0.0
        requireView().findViewById<LinearLayout>(R.id.llTotal).gone()

        // A voucher item only updates the voucher labels and promo, and every other item gets its
        // quantity and subtotal recomputed.
        listCart.forEach {
            if (!handleVoucher(it)) handleOtherItems(it, singelUpdateQty)
        }

        handleTotalCalculation()

        // The list shown is a copy without the voucher line, sorted by FeatureIdComparator, so the
        // sorting leaves listCart in its own order.
        val copyItem: ArrayList<FeatureItem> = ArrayList<FeatureItem>()

        copyItem.addAll(listCart)

        copyItem.firstOrNull { it.chargeFeatureItem.feature_item_varian.contains("Voucher", true) }?.let {
            copyItem.remove(it)
        }

        if (copyItem.size > 1) {
            copyItem.sortWith(FeatureIdComparator())
        }

        // A new adapter is built on each recompute with the current duration and the same
        // three-way billing flag used by the feature list.
        val adapter = KeranjangBelanjaAdapter(
            copyItem,
            requireContext(),
            duration.value!!,
            if (isTrial) null else currentBillingType == BillingType.TRANSACTION,
            false
        ) { data -> handleAdapterItemClick(data) }

        requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter =
            adapter

        requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).layoutManager =
            LinearLayoutManager(requireContext())
        adapter.notifyDataSetChanged()

        // Labels are written last, after handleTotalCalculation has filled total and totalNota.
        setTotalNotaText(totalNota)
        setTotalPembayaranText()
    }

    @SuppressLint("SetTextI18n")
    private fun handleVoucher(item: FeatureItem): Boolean {
        return if (item.chargeFeatureItem.feature_item_varian.contains("Voucher",true)) {
            requireView().findViewById<TextView>(R.id.tvJumlahVoucher).apply {
                text = "- " + toRp(item.chargeFeatureItem.price.toDouble(), requireContext(), true)
                setTextColor(Color.parseColor("#0fb2f9"))
            }.also {
                promo = item.chargeFeatureItem.price.toDouble()
            }

            requireView().findViewById<TextView>(R.id.tvKodeVoucher).apply {
                text = item.chargeFeatureItem.feature_item_name
                setTextColor(Color.parseColor("#0fb2f9"))
            }.also {
                promo = item.chargeFeatureItem.price.toDouble()
            }
            true
        } else {
            false
        }
    }

    /**
     * Sets quantity, discount and subtotals on one cart item; items with a note are left as they
     * are.
     */
    private fun handleOtherItems(
        item: FeatureItem,
        singelUpdateQty: Boolean
    ) {
        val chargeFeatureItem = item.chargeFeatureItem

        // Only items without a note and other than the top-up are priced by months here.
        if (item.note.isEmpty() && !item.name.contains("Top Up Saldo")) {
            // Quantities are recomputed only for non-transaction billing and only when no single
            // item was just edited.
            if (currentBillingType != BillingType.TRANSACTION && !singelUpdateQty) {
                chargeFeatureItem.quantity = when {
                    // Basic takes the chosen duration; with Basic in the cart, other features
                    // cover the months left plus the new duration minus their own months left; a
                    // feature ending in the same month as the main plan gets 0; otherwise the
                    // months left minus their own, capped at duration.
                    chargeFeatureItem.feature_item_name.contains("Basic") -> "${duration.value!!}"
                    isContainNutapos -> ((checkRemainingSubscription() + duration.value!!) - item.purchasedFeature.sisaMasaAktif).toString()
                    cekBulan(item.purchasedFeature.masaAktifSampai) -> "0"
                    else -> minOf(
                        checkRemainingSubscription() - item.purchasedFeature.sisaMasaAktif,
                        duration.value!!
                    ).toString()
                }
            }

            // Exactly 12 months gets the annual discount; for example price 50000, quantity 12 and
            // annual discount 100000 give 600000 before discount and a 500000 subtotal.
            if (chargeFeatureItem.quantity.toString() == "12") {
                chargeFeatureItem.discount = item.annual_discount
                chargeFeatureItem.sub_total_before_discount =
                    (chargeFeatureItem.price.toDouble() * chargeFeatureItem.quantity.toDouble()).toString()
                chargeFeatureItem.sub_total =
                    (chargeFeatureItem.sub_total_before_discount.toDouble() - chargeFeatureItem.discount.toDouble()).toString()
            } else {
                chargeFeatureItem.discount = "0.00"
                chargeFeatureItem.sub_total_before_discount =
                    (chargeFeatureItem.price.toDouble() * chargeFeatureItem.quantity.toDouble()).toString()
                chargeFeatureItem.sub_total =
                    (chargeFeatureItem.sub_total_before_discount.toDouble() - chargeFeatureItem.discount.toDouble()).toString()
            }
        } else if (item.name.contains("Top Up Saldo")) {
            chargeFeatureItem.sub_total_before_discount =
                (chargeFeatureItem.price.toDouble() * chargeFeatureItem.quantity.toDouble()).toString()
            chargeFeatureItem.sub_total =
                (chargeFeatureItem.sub_total_before_discount.toDouble() - chargeFeatureItem.discount.toDouble()).toString()
        }
    }

    /**
     * Adds the cart lines to total and the per-transaction fees to totalNota, and adds or removes
     * the top-up line on the way.
     */
    private fun handleTotalCalculation() {
        if (currentBillingType != BillingType.TRANSACTION || isTrial) {
            // Item Top Up Saldo ikut ditambahkan bila ada item ber-note dan saldo di bawah batas peringatan
            val itemBalance = featureItem.firstOrNull { it.name.contains("Top Up Saldo") }
            // When any item has a note, the catalogue top-up item is priced from the chosen
            // balance, or 500000 when none is chosen.
            if (listCart.any { it.note.isNotEmpty() } && itemBalance != null) {
                itemBalance.price = if (topUpBalance.value!! == 0.0) "500000" else "${topUpBalance.value}"
                itemBalance.chargeFeatureItem.price = if (topUpBalance.value!! == 0.0) "500000" else "${topUpBalance.value}"
                itemBalance.chargeFeatureItem.sub_total = if (topUpBalance.value!! == 0.0) "500000" else "${topUpBalance.value}"
                itemBalance.chargeFeatureItem.quantity = "1"
                itemBalance.chargeFeatureItem.sub_total_before_discount = if (topUpBalance.value!! == 0.0) "500000" else "${topUpBalance.value}"
                // The item goes to the front of the cart only when it is not there yet and the
                // stored balance is below the warning level; posting the amount makes the observer
                // run this recompute again.
                if (!listCart.any { it.name.contains("Top Up Saldo") } && goposOptions.TopUpBalance < goposOptions.WarningBalance) {
                    listCart.add(0, itemBalance)
                    topUpBalance.postValue(itemBalance.chargeFeatureItem.price.toDouble())
                }
            } else if (listCart.any { it.name.contains("Top Up Saldo")} && !isTopUp) {
                listCart.remove(itemBalance)
                topUpBalance.postValue(0.0)
            }

            listCart.forEach {
                if (!it.chargeFeatureItem.feature_item_varian.contains("Voucher", true) && it.note.isEmpty()) {
                    // The my nutapos line counts toward the per-transaction note amount, not the
                    // payment total.
                    if (it.chargeFeatureItem.feature_item_name.contains("my nutapos", true)) {
                        totalNota += it.price_per_transaction.toDouble()
                    } else {
                        val chargeFeatureItem = it.chargeFeatureItem
                        // In trial only the top-up amount is charged, so other lines are skipped.
                        if (isTrial && !chargeFeatureItem.feature_item_name.contains("Top Up Saldo")) return@forEach
                        total += chargeFeatureItem.sub_total.toDouble()
                    }
                }
            }
        } else {
            // Per-transaction billing shows the note panel, charges only the top-up balance and
            // adds each item's per-transaction fee to totalNota, except for Absensi, Daily Report,
            // my nutapos and the voucher.
            requireView().findViewById<LinearLayout>(R.id.llTotal).visible()

            total += topUpBalance.value!!

            listCart.forEach {
                if (!it.name.contains("Absensi") && !it.name.contains("Daily Report") && !it.name.contains(
                        "my nutapos",
                        true
                    ) && !it.chargeFeatureItem.feature_item_varian.contains("Voucher",true)
                ) {
                    totalNota += it.price_per_transaction.toDouble()
                }
            }
        }

        // Any voucher other than the empty default is applied again so its discount follows the
        // new total.
        if (voucherData != VoucherValidity()) {
            countVoucher(voucherData)
        }
    }

    /**
     * Opens a length chooser for a month-based item, or the top-up amount chooser for the top-up
     * row.
     */
    private fun handleAdapterItemClick(data: ItemDurationData) {
        val showItems = listCart.firstOrNull { it.name.contains("Basic", true) }
        // For non-Basic items option 0 extends to the main plan's end: months left, plus 12 or 1
        // when Basic is in the cart with that quantity, minus the item's own months left; for
        // example 5 left, Basic at 12 and 2 own months give 15 Bulan.
        val dropDownTypeNutapos = when {
            showItems == null -> hashMapOf(
                0 to "${
                    checkRemainingSubscription() - data.sisaMasaAktif
                } Bulan",
                1 to "1 Bulan"
            )
            showItems.chargeFeatureItem.quantity == "12" -> hashMapOf(
                0 to "${
                    checkRemainingSubscription() + 12 - data.sisaMasaAktif
                } Bulan",
                1 to "1 Bulan"
            )
            else -> hashMapOf(
                0 to "${
                    checkRemainingSubscription() + 1 - data.sisaMasaAktif
                } Bulan",
                1 to "1 Bulan"
            )
        }

        if (data.pickDuration) {
            // A non-Basic item whose only option would be one or zero months opens no chooser.
            if ((true && dropDownTypeNutapos[0] == "1 Bulan" || dropDownTypeNutapos[0] == "0 Bulan") && !data.name.contains("basic", true)) return

            val hashMapDropDown = hashMapOf(
                0 to "12 Bulan",
                1 to "1 Bulan",
            )

            DialogChooserRelative(
                data.view,
                if (data.name.contains("Basic", true)) hashMapDropDown else dropDownTypeNutapos,
                object :
                    DialogChooserRelative.InterfaceDialogChooserRelative {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSelected(position: Int) {
                        listCart.forEach {
                            if (it.id == data.id) {
                                if (it.name.contains("Basic", true)) {
                                    // Choosing a Basic length changes the shared duration, which
                                    // recomputes every quantity; the direct fetch redraws straight
                                    // away, before the posted value arrives.
                                    duration.postValue(if (position == 0) 12 else 1)
                                    fetchKeranjangBelanja()
                                } else {
                                    // The number before the first space of the chosen label
                                    // becomes the quantity, for example "15 Bulan" gives "15", and
                                    // the fetch keeps it.
                                    it.chargeFeatureItem.quantity =
                                        dropDownTypeNutapos[position]!!.substringBefore(" ")
                                    fetchKeranjangBelanja(true)
                                    requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }, true).show(
                requireActivity().supportFragmentManager,
                "DialogChooserRelative"
            )
        } else {
            val topUpDialog = TopUpChooserDialog(
                requireView().findViewById<View>(R.id.layout_fragment_skema_pembayaran_keranjang_belanja),
                object : TopUpChooserDialog.TopUpChooserDialogInterface {
                    override fun onClick(balance: Int) {
                        // setBalance runs before the posted value arrives, so it writes the old
                        // amount; the topUpBalance observer runs setBalance again once the new
                        // value is delivered.
                        topUpBalance.postValue(balance.toDouble())
                        setBalance()
                    }
                }
            )
            topUpDialog.show(requireFragmentManager(), "TopUpChooserDialog")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTotalNotaText(totalNota: Double) {
        var difference = 0.0
        var animator: ValueAnimator? = null

        // The panel's width decides whether the amount moves to a second line, with a limit of 700
        // in the my nutapos case and 600 otherwise.
        val tvWidth = requireView().findViewById<LinearLayout>(R.id.llTotal).width

        if (listCart.any { it.name.contains("my nutapos", true) }) {
            listCart.firstOrNull { it.name.contains("my nutapos", true) }?.apply {
                difference = price_per_transaction.toDouble()
            }?.also {
                // With my nutapos in the cart, the animated number is its fee plus totalNota, and
                // the text shows totalNota followed by "- value".
                val myNutaposAnimator = ValueAnimator.ofInt(prevTotalWithMyNutapos.toInt(), (it.price_per_transaction.toDouble()+ totalNota).toInt())

                myNutaposAnimator.duration = 500

                myNutaposAnimator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Int

                    val text =
                        "Saldo Top Up akan berkurang" + (if (tvWidth < 700) "<br/>" else " ") + "<b>" + toRp(
                            totalNota,
                            requireContext(),
                            true
                        ) + " " + (if (difference != 0.0) "- $value" else "") + "</b> setiap kali input transaksi Penjualan"

                    requireView().findViewById<TextView>(R.id.tvTotalNota).text =
                        Html.fromHtml(text)

                    // Saving the target value lets the next animation start from what is currently
                    // shown.
                    prevTotalWithMyNutapos = difference + totalNota
                }
                myNutaposAnimator.start()
            }
        } else {
            // Without my nutapos, the animation goes from the last shown amount to totalNota and
            // the value is shown in rupiah.
            animator = ValueAnimator.ofInt(prevTotal.toInt(), totalNota.toInt())

            animator!!.duration = 500

            animator!!.addUpdateListener { animation ->
                val value = animation.animatedValue as Int

                val text =
                    "Saldo Top Up akan berkurang" + (if (tvWidth < 600) "<br/>" else " ") + "<b>" + toRp(
                        value.toDouble(),
                        requireContext(),
                        true
                    ) + "</b> setiap kali input transaksi Penjualan"

                requireView().findViewById<TextView>(R.id.tvTotalNota).text =
                    Html.fromHtml(text)

                prevTotal = totalNota
            }
            animator!!.start()
        }
        animator?.start()
    }

    @SuppressLint("SetTextI18n")
    private fun setTotalPembayaranText() {
        if (voucherData != VoucherValidity()) {
            countVoucher(voucherData)
        }

        // The net amount excludes the top-up, so a voucher can only lower the charge for features
        // and never the balance.
        val difference = (total - topUpBalance.value!!)
        // With nothing left to discount, the voucher row is hidden and any voucher line and
        // voucher state are cleared.
        if (difference > 0.0) {
            requireView().findViewById<LinearLayout>(R.id.llTambahKodeVoucher).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llTambahKodeVoucher).gone()
            listCart.remove(listCart.firstOrNull {
                it.chargeFeatureItem.feature_item_varian == "Voucher"
            })

            val tvJumlahVoucher = requireView().findViewById<TextView>(R.id.tvJumlahVoucher)
            tvJumlahVoucher.text = "+ Tambah"
            tvJumlahVoucher.setTextColor(Color.parseColor("#0fb2f9"))

            val tvKodeVoucher = requireView().findViewById<TextView>(R.id.tvKodeVoucher)
            tvKodeVoucher.text = "Kode Voucher (Opsional)"
            tvKodeVoucher.setTextColor(Color.parseColor("#000000"))

            promo = 0.0
            useVoucher = !useVoucher
            voucherData = VoucherValidity()
        }

        // Amount to pay is max(0, net − promo) + top-up; for example total 600000, top-up 100000
        // and promo 50000 give 450000 + 100000 = 550000.
        requireView().findViewById<TextView>(R.id.tvTotalPembayaran).text = toRp(
            max(
                0.0,
                difference - promo
            ) + topUpBalance.value!!, requireContext(), true
        )
    }

    /**
     * Returns the days until the stored expiry date, never below zero.
     */
    private fun cekMasaAktif(): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val expiredDate = sdf.parse(
            util.decrypt(
                requireContext(),
                goposOptions.expired
            )
        )
        val c = Calendar.getInstance()
        val currentDate = c.time

        // A gap of less than one hour either way counts as 0; otherwise whole days + 1, so an
        // expiry 3.5 days away gives 3 + 1 = 4.
        val jam = (expiredDate.time - currentDate.time) / 3600000
        return max(
            0,
            if (jam.toInt() == 0)
                0
            else
                (((expiredDate.time - currentDate.time) / 86400000) + 1).toInt()
        )
    }

    /**
     * Counts whole calendar months between now and the stored expiry, ignoring days; with Calendar
     * months starting at 0, an expiry in March next year seen from October gives (1 × 12) + (2 −
     * 9) = 5.
     */
    private fun checkRemainingSubscription(): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val expiredDate = sdf.parse(
            util.decrypt(
                requireContext(),
                getGoposOptions().expired
            )
        )
        val c = Calendar.getInstance()
        val currentDate = c.time

        val cal1 = Calendar.getInstance()
        cal1.time = expiredDate

        val cal2 = Calendar.getInstance()
        cal2.time = currentDate

        return ((cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR)) * 12) + (cal1.get(Calendar.MONTH) - cal2.get(
            Calendar.MONTH
        ))
    }

    @SuppressLint("SimpleDateFormat")
    private fun cekBulan(featureExpired: String): Boolean {
        val featuresExpired = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID"))
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val nutaExpired = sdf.parse(
            util.decrypt(
                requireContext(),
                goposOptions.expired
            )
        )

        // An empty date, or one already past, is treated as now, so such a feature counts as same
        // month only when the main plan also ends this month.
        val featureExpiredMonth = if (featureExpired == "")
            Calendar.getInstance().time
        else
            featuresExpired.parse(featureExpired)
        val negative = Calendar.getInstance()
        negative.time = featureExpiredMonth // date which you want to set
        val positive = Calendar.getInstance()
        positive.time = nutaExpired

        if (negative.time.before(Calendar.getInstance().time))
            negative.time = Calendar.getInstance().time

        return (negative.get(Calendar.MONTH) == positive.get(Calendar.MONTH) && negative.get(
            Calendar.YEAR
        ) == positive.get(
            Calendar.YEAR
        ))
    }

    @SuppressLint("SimpleDateFormat")
    fun cekAktif(gp: GoposOptions): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val startDate =
            sdf.parse(util.decrypt(activity, gp.tglInstall))
        val c = Calendar.getInstance()
        val currentDate = c.time

        val jam = (startDate.time - currentDate.time) / 3600000
        return if (jam.toInt() == 0)
            0
        else
            (((startDate.time - currentDate.time) / 86400000) + 1).toInt()
    }

    /**
     * Receives the pager's shared state again and recomputes the cart; top-up orders always use
     * PREMIUM billing here.
     */
    override fun setData(fragmentData: PembayaranPagerAdapter.FragmentData) {
        this.fragmentData = fragmentData
        mPageNumber = fragmentData.mPageNumber
        listCart = fragmentData.listCart
        featureItem = fragmentData.featureItem
        purchasedFeature = fragmentData.purchasedFeature
        currentBillingType = if (fragmentData.isTopUp)  BillingType.PREMIUM else fragmentData.currentBillingType
        interfaceActivation = fragmentData.interfaceActivation
        // duration and topUpBalance are replaced by the shared LiveData objects, and
        // observeTopUpDuration observes whichever objects these fields hold when initProperties
        // runs.
        duration = fragmentData.duration
        useVoucher = fragmentData.useVoucher
        voucherData = fragmentData.voucherData
        topUpBalance = fragmentData.topUpBalance
        isTrial = fragmentData.isTrial
        isTopUp = fragmentData.isTopUp

        (activity as? PembayaranPagerAdapter.InterfacePembayaranPagerAdapter)?.setData(fragmentData)

        // Quantities are kept rather than recomputed from duration.
        fetchKeranjangBelanja(true)
    }

    override fun setMessage(message: String) {
        // The presenter's "VoucherNotValid" key shows a voucher alert dialog, and any other
        // message is shown as a plain alert.
        if (message == "VoucherNotValid") {
            CustomAlertDialog.newInstance(
                requireContext(),
                SetMessageCallback,
                null,
                "Notifikasi",
                "Kode Voucher Tidak Valid",
                R.color.biru,
                useButton = true,
                useNegativeButton = false,
                textAlignment = 2
            ).show(childFragmentManager, "CustomAlertDialog")
        } else {
            util.Alert(requireContext(), message)
        }
    }

    override fun setError(message: String) {
        TODO("Not yet implemented")
    }

    override fun initLayout(): Int {
        return R.layout.fragment_pembayaran_place_holder;
    }

    /**
     * Pops this fragment's child back stack and returns false.
     */
    override fun backPress(): Boolean {
        childFragmentManager.popBackStack()
        return false
    }

    override fun destroy() {}

    companion object {
        @JvmStatic
        fun newInstance(fragmentData: PembayaranPagerAdapter.FragmentData): PembayaranPlaceHolderFragment {
            return PembayaranPlaceHolderFragment().apply {
                this.fragmentData = fragmentData
                isContainNutapos =
                    fragmentData.listCart.any { it.name.contains("Basic", true) } //Tool utama untuk check apakah itemnya ada nutpos atau tdk
                mPageNumber = fragmentData.mPageNumber
                listCart = fragmentData.listCart
                featureItem = fragmentData.featureItem
                purchasedFeature = fragmentData.purchasedFeature
                // Top-up orders use PREMIUM billing unless the stored options already use the
                // per-transaction type 2, in which case the billing type from the data is kept.
                currentBillingType = if (fragmentData.isTopUp && this.goposOptions.BillingType != 2)  BillingType.PREMIUM else fragmentData.currentBillingType
                interfaceActivation = fragmentData.interfaceActivation
                duration = fragmentData.duration
                useVoucher = fragmentData.useVoucher
                voucherData = fragmentData.voucherData
                topUpBalance = fragmentData.topUpBalance
                isTrial = fragmentData.isTrial
                isTopUp = fragmentData.isTopUp
            }
        }
    }
}
