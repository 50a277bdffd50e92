/*
 * Shows the activation add-on cart, totals its charge lines, lets the user apply or remove one
 * voucher, and sends the lines to the presenter for payment. newInstance supplies the item list
 * and the callback. initProperties then runs fetchKeranjangBelanja, which zeroes quantities for
 * features ending in the subscription's last month, recomputes subtotals and the total, and
 * rebuilds the list adapter. countVoucher adds a voucher line and stores its amount in promo.
 * Every displayed total, and initMidtrans's choice between free and paid charge, subtracts promo
 * from total. When either charge call returns, the flow moves on through interfaceActivation with
 * position 4 and the returned token and order id.
 */
package com.brinolia.nuta.feature.activation

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.activation.adapter.pembayaran.KeranjangBelanjaAdapter
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.network.ChargeFeatureItem
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlin.math.max

class CartItemFragment : BaseFragment(), ActivationNutaposInterface, InterfaceBackHandling {
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    /**
     * Set only in newInstance, so a fragment built any other way throws when a charge callback
     * reaches it.
     */
    lateinit var interfaceActivation: ActivationFragmentTransactionInterface
    /**
     * Derived from goposOptions.BillingType in newInstance and only passed on to the adapter.
     */
    private var isPerTransaction = false
    /**
     * Rupiah amount of the applied voucher, zero when none; subtracted from total wherever the
     * payable amount is shown or tested.
     */
    private var promo = 0.0
    /**
     * Sum of price times quantity over non-voucher lines, rebuilt from zero on each
     * fetchKeranjangBelanja call.
     */
    private var total = 0.0
    /**
     * Flipped rather than set by both the add and remove paths, so the voucher button alternates
     * between adding and removing.
     */
    private var useVoucher = false
    /**
     * newInstance assigns the event's own list here, so quantity edits and the voucher line show
     * in that list as well.
     */
    var listCart = mutableListOf<FeatureItem>()
    private var duration: Int = 12
    override fun initInjection(activity: BaseActivity) {
        // Injection has to run before attachView, because the presenter is a lateinit field that
        // only injection fills.
        activityComponent?.inject(this)
        activationNutaposPresenter.attachView(this as ActivationNutaposInterface)
    }

    override fun destroy() {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_cart_item
    }

    override fun initProperties(view: View) {
        fetchKeranjangBelanja()
        requireView().findViewById<Button>(R.id.btnBayarTambahanLangganan).setOnClickListener {
            initMidtrans()
        }
        requireView().findViewById<LinearLayout>(R.id.ivBackCartItem).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.btnTambahKodeVoucher).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Removing: the label goes back to the undiscounted total, the first voucher line
                // is dropped, both labels are restored, promo is cleared, and the cart is
                // recomputed.
                if (useVoucher) {
                    requireView().findViewById<TextView>(R.id.tvTotalChartTambahanLangganan).text = total.toRp(requireContext(), true)
                    if (listCart.any { it.chargeFeatureItem.feature_item_varian == "Voucher" }) {
                        listCart.firstOrNull { it.chargeFeatureItem.feature_item_varian == "Voucher" }?.let {
                            listCart.remove(it)
                        }
                    }
                    requireView().findViewById<TextView>(R.id.btnTambahKodeVoucher).apply {
                        text = "+ Tambah"
                        setTextColor(Color.parseColor("#0fb2f9"))
                    }
                    requireView().findViewById<TextView>(R.id.tvKodeVoucher).apply {
                        text = "Kode Voucher (Opsional)"
                        setTextColor(Color.parseColor("#000000"))
                    }
                    promo = 0.0
                    useVoucher = !useVoucher
                    fetchKeranjangBelanja(true)
                } else {
                    // Adding: the dialog reports the chosen voucher through this callback, which
                    // hands it to countVoucher.
                    VoucherDialog.newInstance(
                        voucherDialogInterface = (object : VoucherDialog.VoucherDialogInterface {
                            override fun onClick(
                                voucherData: VoucherValidity,
                            ) {
                                countVoucher(voucherData)
                            }
                        })
                    ).show(childFragmentManager, "VoucherDialog")
                }
            }
        })
    }

    fun countVoucher(voucherData : VoucherValidity) {
        Toast.makeText(
            requireContext(),
            "Voucher ${voucherData.voucherCode} Berhasil Dipasang",
            Toast.LENGTH_SHORT
        ).show()
        // The fifth argument becomes the line price. It is rupiahDiscount when percentDiscount is
        // below 1; otherwise it is total times the percent truncated to an integer, over 100. A
        // 200000 total with a 12.5 percent voucher gives 200000 * 12 / 100 = "24000.0".
        val voucherItem = FeatureItem().apply {
            chargeFeatureItem = ChargeFeatureItem(
                "-${voucherData.voucherCode}",
                "Voucher ${voucherData.voucherCode}",
                "Voucher",
                "1",
                if (voucherData.percentDiscount.toDouble() < 1) voucherData.rupiahDiscount else ((total * voucherData.percentDiscount.toDouble().toInt()) / 100).toString(),
                "",
                "",
                total.toString()
            )
        }
        // Only one voucher line is kept; a repeat call leaves the old line but still overwrites
        // promo and the labels.
        if (!listCart.any { it.chargeFeatureItem.feature_item_varian == "Voucher" }){
            listCart.add(voucherItem)
        }
        // diff above zero means the voucher exceeds the total. With a 150000 voucher on a 100000
        // cart, the payable label shows 0 and the discount label shows 100000.
        val diff = voucherItem.chargeFeatureItem.price.toDouble() - total
        requireView().findViewById<TextView>(R.id.tvTotalChartTambahanLangganan).text =
            max(0.0, total -voucherItem.chargeFeatureItem.price.toDouble()).toRp(requireContext(), true)
        requireView().findViewById<TextView>(R.id.btnTambahKodeVoucher).apply {
            text = "- ${if (diff > 0) total.toRp(requireContext(), true) else voucherItem.chargeFeatureItem.price.toDouble().toRp(requireContext(), true)}"
            setTextColor(Color.parseColor("#0fb2f9"))
        }
        requireView().findViewById<TextView>(R.id.tvKodeVoucher).apply {
            text = voucherData.voucherCode
            setTextColor(Color.parseColor("#0fb2f9"))
        }
        promo = voucherItem.chargeFeatureItem.price.toDouble()
        useVoucher = !useVoucher
    }

    private fun initMidtrans() {
        // Every cart line, including a voucher line if present, goes into the charge list.
        val listFiture = mutableListOf<ChargeFeatureItem>()
        listCart.forEach {
            listFiture.add(it.chargeFeatureItem)
        }
        // If the voucher covers the whole total, for example total 50000 and promo 60000, the free
        // endpoint runs behind a progress dialog that its callback dismisses. Otherwise postCharge
        // runs with no progress dialog.
        if (max(0.0, total-promo) == 0.0){
            val progress = ProgressDialogUtil(requireContext(), "Mohon Tunggu Sebentar", 0)
            progress.show()
            activationNutaposPresenter.postChargeFree(goposOptions.OutletID, listFiture) { token: String, idPesanan: String ->
                progress.dismiss()
                interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        position = 4,
                        snapToken = token,
                        orderId = idPesanan
                    )
                )
            }
        } else {
            activationNutaposPresenter.postCharge(goposOptions.OutletID, listFiture) { token: String, idPesanan: String ->
                interfaceActivation.HandlingFragmentTransaction(
                    EventActivationStatus(
                        position = 4,
                        snapToken = token,
                        orderId = idPesanan
                    )
                )
            }
        }
    }

    fun fetchKeranjangBelanja(onSingelUpdate: Boolean = false) {
        // Reset first, because the loop below only adds to it.
        total = 0.0
        Log.d("isiDataCart", listCart.joinToString(","))
        listCart.forEachIndexed { index, it ->
            val tmpBarang = it.chargeFeatureItem
            // fitur yang berakhir di bulan yang sama dengan masa aktif langganan tidak ditagih
            if (cekMasaAktif() - it.purchasedFeature.sisaMasaAktif < 30 && it.purchasedFeature.masaAktifSampai != "" && cekBulan(
                    it.purchasedFeature.masaAktifSampai
                )
            ) {
                tmpBarang.quantity = "0.00"
            }
            // The discount is always reset, so sub_total equals price times quantity: price 50000
            // and quantity "3" give "150000.0".
            tmpBarang.discount = "0.00"
            tmpBarang.sub_total_before_discount =
                (tmpBarang.price.toDouble() * tmpBarang.quantity.toDouble()).toString()
            tmpBarang.sub_total =
                (tmpBarang.sub_total_before_discount.toDouble() - tmpBarang.discount.toDouble()).toString()
        }
        listCart.forEach {
            if (!it.chargeFeatureItem.feature_item_varian.contains("Voucher", ignoreCase = true)) {
                // Uses the FeatureItem's own price, not chargeFeatureItem.price. Lines whose
                // variant contains "Voucher" in any case are left out of the sum.
                total += it.price.toDouble() * it.chargeFeatureItem.quantity.toDouble()
            }
        }
        // Only the first voucher line is removed. promo is not reset here, so the displayed total
        // still subtracts it.
        if (listCart.any { it.chargeFeatureItem.feature_item_varian.contains("Voucher", ignoreCase = true) }) {
            listCart.remove(listCart.first { it.chargeFeatureItem.feature_item_varian.contains("Voucher", ignoreCase = true) })
        }
        // The lambda runs when a line is tapped; the tapped item supplies view, id and
        // sisaMasaAktif.
        val keranjangBelanjaAdapter = KeranjangBelanjaAdapter(listCart, requireContext(), duration, isPerTransaction, true, {
            // Option 0 runs to the subscription's end: with 5 months left and sisaMasaAktif 2, it
            // reads "3 Bulan". Option 1 is always a single month.
            val map = hashMapOf<Int, String>().apply {
                put(0, (checkRemainingSubscription() - it.sisaMasaAktif).toString() + " Bulan")
                put(1, "1 Bulan")
            }
            // When extending to the end would mean one month or fewer, there is nothing to
            // choose, so no dialog opens.
            if (checkRemainingSubscription() - it.sisaMasaAktif <= 1) return@KeranjangBelanjaAdapter
            DialogChooserRelative(it.view, map , object : DialogChooserRelative.InterfaceDialogChooserRelative {
                override fun onSelected(position: Int) {
                    runCatching {
                        // Each line with the tapped id gets the number before the space as its
                        // quantity. A position missing from the map throws inside runCatching, so
                        // no recompute follows.
                        listCart.forEach { barang ->
                            if (barang.id == it.id) {
                                barang.chargeFeatureItem.quantity = map[position]!!.substringBefore(" ")
                            }
                        }
                    }.onSuccess {
                        // Recomputing builds and sets a new adapter, so the quantity change and
                        // the new total both show.
                        fetchKeranjangBelanja(true)
                        requireView().findViewById<RecyclerView>(R.id.rvTambahanLangganan).adapter?.notifyDataSetChanged()
                    }
                }
            } , true).show(requireActivity().supportFragmentManager, "DialogChooserRelative")
        })
        keranjangBelanjaAdapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rvTambahanLangganan)?.let {
            it.adapter = keranjangBelanjaAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvTambahanLangganan)?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tvTotalChartTambahanLangganan)?.let {
            // The payable amount is floored at zero.
            it.text = max(0.0, total-promo).toRp(requireContext(), true).toString()
        }
    }

    /**
     * Returns whole days until the decrypted expiry, counting a part day as a full one: 60 hours
     * ahead gives 60 / 24 + 1 = 3. Within one hour either side of expiry it returns 0, and past
     * dates are floored at 0.
     */
    private fun cekMasaAktif(): Int {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateEnd = simpleDateFormat.parse(util.decrypt(activity as Context, goposOptions.expired))
        val diff = dateEnd!!.time - Calendar.getInstance().time.time
        val diffHours = diff / (60 * 60 * 1000)
        return max(0, if (diffHours.toInt() == 0) diffHours.toInt() else (diff / (24 * 60 * 60 * 1000) + 1).toInt())
    }

    // selisih bulan antara akhir masa aktif langganan dan bulan sekarang
    private fun checkRemainingSubscription() : Int {
        // Uses only the year and month fields, ignoring the day. Going from November to the next
        // year's February gives 12 + (1 - 10) = 3.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateEnd = simpleDateFormat.parse(util.decrypt(requireContext(), goposOptions.expired))
        val dateStart = Calendar.getInstance().time
        val calEnd = Calendar.getInstance().also { it.time = dateEnd!! }
        val calStart = Calendar.getInstance().also { it.time = dateStart }
        return (calEnd.get(Calendar.YEAR) - calStart.get(Calendar.YEAR)) * 12 + (calEnd.get(Calendar.MONTH) - calStart.get(Calendar.MONTH))
    }

    /**
     * Returns true when the feature's end date, moved up to now if already past, falls in the same
     * month and year as the subscription expiry. It reads fresh options through
     * GoposOptions().getOptions instead of the goposOptions field.
     */
    private fun cekBulan(featureExpired: String): Boolean {
        val gopos = GoposOptions().getOptions(requireContext())
        // Feature end dates use full Indonesian month names, while the subscription expiry uses
        // yyyy-MM-dd.
        val format1 = SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID"))
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateEnd =
            simpleDateFormat.parse(util.decrypt(requireContext(), gopos.expired))
        val dateStart =
            if (featureExpired != "") format1.parse(featureExpired) else Calendar.getInstance().time

        val calStart = Calendar.getInstance().also { it.time = dateStart!! }
        val calEnd = Calendar.getInstance().also { it.time = dateEnd!! }
        if (calStart.time.before(Calendar.getInstance().time)) {
            calStart.time = Calendar.getInstance().time
        }

        return calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH) && calStart.get(Calendar.YEAR) == calEnd.get(
            Calendar.YEAR
        )
    }

    override fun setMessage(message: String) {
        // Presenter messages are shown as an alert dialog.
        util.Alert(requireContext(), message)
    }

    override fun setError(message: String) {
        TODO("Not yet implemented")
    }

    /**
     * Pops MainActivity's back stack when it has entries and does nothing under another activity.
     * It always returns false.
     */
    override fun backPress(): Boolean {
        (activity as? MainActivity)?.supportFragmentManager?.let {
            if (it.backStackEntryCount > 0) {
                it.popBackStack()
            } else {
                Log.e(TAG, "THIS IS THE LAST FRAGMENT IN CONTAINER FRAME 2")
            }
        }
        return false
    }

    companion object {

        @JvmStatic
        fun newInstance(
            data: EventActivationStatus,
            interfaceActivation: ActivationFragmentTransactionInterface
        ): CartItemFragment {
            val fr = CartItemFragment()
            fr.listCart = data.listCart
            // Evaluated on the new fragment right after construction, before it is attached.
            fr.isPerTransaction = fr.goposOptions.BillingType == 2
            fr.interfaceActivation = interfaceActivation
            return fr
        }
    }
}
