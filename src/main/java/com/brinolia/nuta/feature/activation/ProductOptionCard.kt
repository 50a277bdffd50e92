/*
 * Fragment that shows one of two activation offers, a subscription plan or a per-transaction
 * top-up, and hands the resulting cart onward. newInstance copies the billing type, cart, feature
 * lists and flags from an EventActivationStatus onto the fragment. initProperties then picks the
 * panel from currentBillingType. The subscription panel reprices the "Nutapos Basic" cart item
 * through setTextCard for 12 or 1 months. The transaction panel writes the chosen balance into the
 * "Top Up Saldo" item. Both cart buttons send listCart back through interfaceActivation, so
 * newInstance has to run before the view is built.
 */
package com.brinolia.nuta.feature.activation

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.constraintlayout.widget.ConstraintLayout

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.activation.dialog.TopUpChooserDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.NutaOnClickListener

import javax.inject.Inject

class ProductOptionCard : BaseFragment(), InterfaceBackHandling {

    @Inject
    lateinit var rxBus: RxBus

    /**
     * When activityComponent is null the inject call is skipped through the safe call, and rxBus
     * stays uninitialized.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(data: EventActivationStatus, interfaceActivation: ActivationFragmentTransactionInterface) = ProductOptionCard().apply {
            this.interfaceActivation = interfaceActivation
            this.currentBillingType = data.billingType
            this.listCart = data.listCart
            this.purchasedFeature = data.purchasedFeature
            this.featureItem = data.listFeature
            this.isTrial = data.isTrial
            this.isTopUp = data.isTopUp
            this.nutaVarian = data.nutaVarian
        }
    }

    /**
     * Decides which panel initProperties sets up; PREMIUM is also the field default when nothing
     * else is given.
     */
    enum class BillingType {
        PREMIUM, TRANSACTION
    }

    /**
     * Set only in newInstance; pressing either cart button on an instance built another way throws
     * because the lateinit is unset.
     */
    private lateinit var interfaceActivation: ActivationFragmentTransactionInterface
    private var isTopUp = false
    private var isTrial = false
    private var currentBillingType: BillingType = BillingType.PREMIUM
    /**
     * Top-up amount written into the "Top Up Saldo" cart item; it keeps this default until
     * setBalance is called from the top-up dialog.
     */
    private var topUpBalance = 1000000
    /**
     * Subscription length in months, set to 12 or 1 by setTextCard; the default 12 is what the
     * card shows on first setup.
     */
    private var duration = 12
    private var listCart: MutableList<FeatureItem> = ArrayList()
    private var purchasedFeature: MutableList<FeatureItem> = ArrayList()
    private var featureItem: MutableList<FeatureItem> = ArrayList()
    private var nutaVarian = ""

    override fun initLayout(): Int {
        return R.layout.fragment_product_option_card
    }

    override fun initProperties(view: View) {

        this.requireView().findViewById<LinearLayout>(R.id.btnArrowBackBerlangganan).setOnClickListener {
            activity?.onBackPressed()
        }

        // Any billing type other than TRANSACTION falls to the subscription panel, and exactly one
        // of the two layouts stays visible.
        if(currentBillingType == BillingType.TRANSACTION){
            initSkemaTransaksi()
            visible(requireView().findViewById<LinearLayout>(R.id.llTransaction))
            gone(requireView().findViewById<LinearLayout>(R.id.llPremium))
        }else {
            initSkemaBerlangganan()
            visible(requireView().findViewById<LinearLayout>(R.id.llPremium))
            gone(requireView().findViewById<LinearLayout>(R.id.llTransaction))

        }
    }

    private fun initSkemaBerlangganan() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Bangun Kerajaan Bisnis Kuliner Dengan Nutapos"
        requireView().findViewById<TextView>(R.id.tvDescription).text = "Berhenti kapan saja, tidak ada komitmen"

        // On first display this calls setTextCard("12"), pricing the card for the yearly plan.
        setTextCard("" + duration)

        requireView().findViewById<RelativeLayout>(R.id.btnDuration).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(p0: View) {
                // Map keys are dialog positions: position 0 maps to "12", and every other position
                // maps to "1".
                val hashMap: HashMap<Int, String> = hashMapOf()
                hashMap[0] = "12 Bulan"
                hashMap[1] = "1 Bulan"
                val durationDialog = DialogChooserRelative(requireView().findViewById<LinearLayout>(R.id.llDialogContainer),
                        hashMap, object : DialogChooserRelative.InterfaceDialogChooserRelative {
                    override fun onSelected(position: Int) {
                        setTextCard(if (position == 0) "12" else "1")
                    }
                }, true)
                durationDialog.show(requireActivity().supportFragmentManager, "DialogChooserRelative")
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btnCart).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(p0: View) {
                // Code 3 moves the flow to the next step, and the cart carries the current
                // duration.
                interfaceActivation.HandlingFragmentTransaction(
                        EventActivationStatus(3,
                            listCart,
                            purchasedFeature,
                            featureItem,
                            currentBillingType,
                            duration = duration))
            }
        })
    }

    /**
     * Keeps the amount for the transaction cart button and shows it formatted with toRp on the
     * balance label.
     */
    fun setBalance(topUpBalance: Int) {
        this.topUpBalance = topUpBalance
        requireView().findViewById<TextView>(R.id.tvBalanceTransaction).text = toRp(topUpBalance.toDouble(), requireContext(),true)
    }

    @SuppressLint("SetTextI18n")
    private fun initSkemaTransaksi() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Pertama Di Indonesia"
        requireView().findViewById<TextView>(R.id.tvDescription).text = "Tidak ada biaya langganan bulanan/tahunan.\n" +
                "Gratis aplikasi Nutapos dan kertas thermal selamanya."

        // The remaining-subscription note is built only on tablets outside top-up mode, so the
        // visibleIf condition here is always true.
        if (!isTopUp && isTablet()) {
            requireView().findViewById<TextView>(R.id.tvNoteTransaction).text = "Sisa Masa Aktif Langganan ${(activity as? MainActivity)?.cekMasaAktif()} Hari "
            visibleIf(requireView().findViewById<LinearLayout>(R.id.tvLLNoteTransaction), !isTopUp)

            requireView().findViewById<TextView>(R.id.tvNoteTransaction).setOnClickListener {
                CustomAlertDialog.newInstance(
                        requireContext(),
                        {},
                        null,
                        "Notifikasi",
                    if (((activity as? MainActivity)?.cekMasaAktif() ?: 0) < 0)"Selamat,\n" +
                            "\n" +
                            "Kamu berhasil beralih ke skema per transaksi.\n" +
                            "\n" +
                            "Selanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan, atur biaya per transaksi dan menambah saldo top up"
                    else "Selamat,\n" +
                            "\n" +
                            "Kamu berhasil beralih ke skema per transaksi.\n" +
                            "\n" +
                            "Selanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan, atur biaya per transaksi dan menambah saldo top up" +
                            "\n" +
                            "\n" +
                            "Tenang saja,\n" +
                            "Sisa langganan tidak akan hangus.\n" +
                            "Sisa langganan akan tersimpan di sistem dan bisa kamu pakai lagi ketika kamu beralih ke skema langganan",
                        R.color.biru,
                        useButton = true,
                        useNegativeButton = false,
                        textAlignment = 2
                ).show(childFragmentManager, "Custom Alert Dialog")
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.btnBalance).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(p0: View) {
                // The chosen amount goes through setBalance, so both the field and the balance
                // label change together.
                val dialog = TopUpChooserDialog(null,  object : TopUpChooserDialog.TopUpChooserDialogInterface{
                    override fun onClick(balance: Int) {
                        setBalance(balance)
                    }
                })
                dialog.show(requireFragmentManager(), "TopUpChooserDialog")
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btnCartTransaction).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(p0: View) {
                // Only the first cart item whose name contains "Top Up Saldo" is changed. With a
                // balance of 500000, price, sub_total and sub_total_before_discount all become
                // "500000" and quantity "1", so the subtotal equals the balance. When no such item
                // exists, the cart is sent unchanged.
                listCart.find { it.name.contains("Top Up Saldo") }?.let {
                    it.chargeFeatureItem.price = "$topUpBalance"
                    it.chargeFeatureItem.sub_total = "$topUpBalance"
                    it.chargeFeatureItem.quantity = "1"
                    it.chargeFeatureItem.sub_total_before_discount = "$topUpBalance"
                    it.price = "$topUpBalance"
                }
                // Unlike the subscription button, this event carries the trial and top-up flags
                // instead of a duration.
                interfaceActivation.HandlingFragmentTransaction(
                        EventActivationStatus(3,
                            listCart,
                            purchasedFeature,
                            featureItem,
                            currentBillingType,
                            isTrial = isTrial,
                            isTopUp = isTopUp))
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setTextCard(duration: String) {
        this.duration = duration.toInt()
        // If no item matches both the name and the varian, only the duration field changes and
        // every label keeps its previous text.
        listCart.find { it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian) }?.let {
                it.chargeFeatureItem.price = it.price
                it.chargeFeatureItem.quantity = duration
                // The annual discount applies only for exactly "12"; every other duration stores
                // "0.00".
                it.chargeFeatureItem.discount = if (duration == "12") it.annual_discount else "0.00"
                requireView().findViewById<TextView>(R.id.tvBubble2).text = "Hemat ${toRp(it.annual_discount.toDouble(),requireContext(),true)} hari ini"
                it.isChecked = true
                // Example: price "100000" with quantity "12" gives "1200000.0". An annual_discount
                // of "200000" then leaves sub_total "1000000.0". With quantity "1", the values are
                // "100000.0" both before and after discount. The results are stored as Double text
                // and parsed again below.
                it.chargeFeatureItem.sub_total_before_discount = "${it.chargeFeatureItem.price.toDouble() * it.chargeFeatureItem.quantity.toDouble()}"
                it.chargeFeatureItem.sub_total = "${it.chargeFeatureItem.sub_total_before_discount.toDouble() - it.chargeFeatureItem.discount.toDouble()}"

                // tvHargaDiscount shows the pre-discount total and tvHarga the amount due, so for
                // one month both labels read the same.
                requireView().findViewById<TextView>(R.id.tvHargaDiscount).text = toRp(it.chargeFeatureItem.sub_total_before_discount.toDouble(),requireContext(),true)
                requireView().findViewById<TextView>(R.id.tvHarga).text = toRp(it.chargeFeatureItem.sub_total.toDouble(),requireContext(),true)
                requireView().findViewById<TextView>(R.id.tvDuration).text = "$duration Bulan"

                // Bubble and struck-through price visibility change only when the item has a
                // positive annual discount; otherwise they keep whatever state they had.
                if (it.annual_discount.toDouble() > 0){
                    // clBubble is a ConstraintLayout in the tablet layout and a LinearLayout otherwise
                    if (isTablet()) {
                        // The bubble shows only for the 12-month subscription; the view type is
                        // chosen per layout because clBubble's class differs between tablet and
                        // phone.
                        visibleIf(requireView().findViewById<ConstraintLayout>(R.id.clBubble), duration == "12" && currentBillingType == BillingType.PREMIUM)
                    } else {
                        visibleIf(requireView().findViewById<LinearLayout>(R.id.clBubble), duration == "12" && currentBillingType == BillingType.PREMIUM)
                    }
                    this.duration = duration.toInt()
                    if (duration == "12"){
                        requireView().findViewById<TextView>(R.id.tvHargaDiscount).visibility = View.VISIBLE
                    }else {
                        requireView().findViewById<TextView>(R.id.tvHargaDiscount).visibility = View.GONE
                    }

                }

            }
    }

    override fun destroy() {}

    override fun backPress(): Boolean {
        // If the flipper shows its second child, back returns it to the first. Otherwise the child
        // back stack is popped. Both branches return false.
        if (this.requireView().findViewById<ViewFlipper>(R.id.containerProductOption)?.displayedChild == 1){
            this.requireView().findViewById<ViewFlipper>(R.id.containerProductOption)?.displayedChild = 0
        }else {
            childFragmentManager.popBackStack()
        }
        return false
    }
}
