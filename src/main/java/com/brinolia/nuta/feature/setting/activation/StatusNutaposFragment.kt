/*
 * Shows the outlet's feature status screen: a vertical list of purchased features, a horizontal
 * row of features not yet bought that can be put in a cart, and buttons that open the activation
 * menu for activation, top-up, renewal or checkout. Data moves in one loop: initProperties asks
 * ActivationNutaposPresenter for status data, setAllDataStatus stores the feature lists and calls
 * initView, and initView rereads the saved GoposOptions into gp and rebuilds both lists and their
 * adapters. The billing type and trial flag in gp decide how each status row is drawn and which
 * presenter call or EventActivationStatus a button produces. Presenter outcomes come back as
 * message keys to setMessage, which dismisses the loader and shows a delayed dialog or a follow-up
 * menu. The presenter is attached in initInjection and detached in onDestroyView.
 */
package com.brinolia.nuta.feature.setting.activation

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapter
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapterInterface
import com.brinolia.nuta.feature.activation.dialog.MoreInformationFeatureDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.SettingStatusTransactionInterface
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.model.EventModel.EventFragmentStatus
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_status_nutapos.*
import kotlinx.android.synthetic.main.item_status.view.*
import kotlinx.coroutines.delay

/**
 * Implements ActivationNutaposInterface so the presenter can push data (setAllDataStatus), outcome
 * keys (setMessage) and errors (setError) back here. Create it through newInstance so
 * settingStatusTransactionInterface is set before the per-transaction settings button is tapped.
 */
class StatusNutaposFragment : BaseFragment(), ActivationNutaposInterface {

    /**
     * Replaced on every initView through setupRVFiturStatus; the RecyclerView holds its own
     * reference to the adapter, so this field only keeps the latest instance.
     */
    private var statusAdapter: StatusAdapter? = null

    override fun setVoucherData(validity: VoucherValidity) {
        super.setVoucherData(validity)
    }

    override fun destroy() {

    }

    override fun initLayout(): Int = R.layout.fragment_status_nutapos

    override fun initInjection(activity: BaseActivity) {
        // Injection has to come first, because activationNutaposPresenter is a lateinit field
        // filled by inject; attachView here pairs with detachView in onDestroyView.
        getActivityComponent()?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Starts the data loop, and the answer arrives in setAllDataStatus. BillingType == 2 is
        // passed as the per-transaction flag, using gp as read when the fragment was constructed.
        activationNutaposPresenter.allDataStatusScreen((gp.BillingType == 2), gp)
        // Shown by the switch-scheme and cart checkout clicks, and dismissed when the outcome
        // arrives in setMessage or when a checkout step fails.
        loader = ProgressDialogUtil(requireContext(), "Mohon Tunggu Sebentar", 0L)
        // Covers the cl_status area. It stays hidden until setError receives the server error key,
        // and each rebuild in initView hides it again.
        emptyLayout = EmptyLayout(activity, view, R.id.cl_status)
        emptyLayout.setTitle("Gagal Terhubung Dengan Server")
        emptyLayout.setSubtitle("Sepertinya Device Anda Gagal Terhubung Dengan Server")
        emptyLayout.hide()
    }

    /**
     * Rebuilds the whole screen from featureItem, purchasedFeature and freshly read options. It
     * runs after every data load, so each view state set here must come from those inputs and not
     * from the previous rebuild.
     */
    fun initView() {
        // The presenter request in initProperties is made before emptyLayout is assigned, so this
        // check keeps an early answer from touching the lateinit field and throwing
        // UninitializedPropertyAccessException.
        if (this::emptyLayout.isInitialized) emptyLayout.hide()

        // Rereads the stored options so billing type, trial flag and balances reflect what was
        // saved last; the adapters and click handlers below read gp at bind or click time.
        gp = GoposOptions().getOptions(requireContext())

        // The status list container is hidden when nothing has been purchased.
        clContainerStatus.visibleIf(purchasedFeature.isNotEmpty())
        // The "add feature" section only shows when an unpurchased add-on exists
        if (gp.BillingType == 2) {
            llContainerTambahFitur.visibleIf(featureItem.find { !purchasedFeature.contains(it) && !it.name.contains("Basic") && !it.name.contains("Saldo") } != null)
        } else {
            // Example: with one unpurchased add-on and cekMasaAktif() returning 0, this billing
            // type hides the add-feature row, while billing type 2 would show it.
            llContainerTambahFitur.visibleIf(featureItem.find { !purchasedFeature.contains(it) && !it.name.contains("Basic") && !it.name.contains("Saldo") } != null && cekMasaAktif() > 0)
        }
        // Trial info only appears for trial outlets that are not on per-transaction billing.
        clTrialInfo.visibleIf(
                getGoposOptions().isTrial &&
                        gp.BillingType != GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION
        )

        // Keeps the arrow buttons in step with scrolling. Example: with 5 items, first visible 1
        // and last visible 2, both arrows show; at first visible 0 only Next shows, and once item
        // 4 is visible Next hides.
        rvFiturTambahanHorizontal?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if ((layoutManager?.findFirstVisibleItemPosition() ?: 0) > 0) {
                    cvButtonPrev?.visibleIf(true)
                } else {
                    cvButtonPrev?.visibleIf(false)
                }

                if ((layoutManager?.findLastVisibleItemPosition() ?: 0) < (recyclerView.adapter?.itemCount
                        ?: 0) - 1) {
                    cvButtonNext?.visibleIf(true)
                } else {
                    cvButtonNext?.visibleIf(false)
                }
            }
        })

        cvButtonPrev?.setOnClickListener {
            val layoutManager = rvFiturTambahanHorizontal?.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()

            // Going back is only possible while the first visible item is past index 0.
            if (position > 0) {
                rvFiturTambahanHorizontal?.smoothScrollToPosition(position - 1)
            }
        }

        cvButtonNext.setOnClickListener {
            val layoutManager = rvFiturTambahanHorizontal?.layoutManager as LinearLayoutManager
            val position = layoutManager.findLastVisibleItemPosition()

            // Scrolls one item beyond the last visible one, which may be only partly on screen.
            rvFiturTambahanHorizontal?.smoothScrollToPosition(position + 1)
        }

        // Opens the activation menu with an empty selection and the full purchased and available
        // lists, plus nutaVarian for the basic package filter in the menu.
        btnActivation.setOnClickListener {
            (activity as? MainActivity)?.showMenuActivation(
                EventActivationStatus(
                    0,
                    mutableListOf(),
                    purchasedFeature,
                    featureItem,
                    nutaVarian = nutaVarian
                )
            )
        }

        btnTopUp.setOnClickListener {
            // Starts from the available items whose name contains "Top Up Saldo".
            val listTopUpBalance = featureItem.filter { it.name.contains("Top Up Saldo") }
                .toMutableList()

            // A trial outlet on billing type 1 also carries every purchased non-basic feature into
            // the top-up menu; the comparison ignores case, so "Basic" and "basic" are both left
            // out.
            if (gp.isTrial && gp.BillingType == 1) {
                purchasedFeature.forEach {
                    if (!it.name.contains("basic", true)) {
                        listTopUpBalance.add(it)
                    }
                }
            }

            (activity as? MainActivity)?.showMenuActivation(
                EventActivationStatus(
                    1,
                    listTopUpBalance,
                    purchasedFeature = purchasedFeature,
                    listFeature = featureItem,
                    billingType = ProductOptionCard.BillingType.TRANSACTION,
                    isTrial = gp.isTrial && gp.BillingType != 2
                )
            )
        }

        // Must run before the add-on row is set up, since it configures the top-up button, fee
        // labels and status list that the rest of the screen sits beside.
        initStatusRV()

        // The horizontal row only offers features that are not in purchasedFeature; membership
        // follows FeatureItem equality.
        setupRVFiturTambahan(
            rvFiturTambahan = rvFiturTambahanHorizontal,
            layoutManagerFiturTambahan = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            ),
            isTransaction = gp.BillingType == 2,
            isBgBlue = true,
            featureItem.filter { !purchasedFeature.contains(it) }.toMutableList()
        )

        // Returns the scroll container to the top after the rebuild.
        containerStatus.smoothScrollTo(0, 0)
    }

    /**
     * Fills the summary labels above the status list and builds the status adapter. The labels
     * show either remaining subscription days or the top-up balance, never both.
     */
    private fun initStatusRV() {
        // Takes the price of the first purchased feature whose name matches this check, ignoring
        // case, or 0.0 when none matches or it has no purchase data.
        val serviceFee = purchasedFeature.filter { feature -> feature.name.contains("My Nutapos", ignoreCase = true) }.firstOrNull()?.purchasedFeature?.harga ?: 0.0
        // Remaining days are shown only for billing type 2 outlets that are not on trial and still
        // have at least one day left.
        val showSisaMasaAktif = gp.BillingType == 2 && !gp.isTrial && cekMasaAktif() > 0

        // Top-up is offered on every billing type except 2, and the per-note total only on billing
        // type 2.
        btnTopUp.visibleIf(gp.BillingType != 2)
        tvLabelTotalBiayaPerNota.visibleIf(gp.BillingType == 2)
        tvTotalBiayaPerNota.visibleIf(gp.BillingType == 2)
        // With a matching feature the total shows a range from the base fee to base plus feature
        // price. Example: ServiceFee 200 and price 100 give the two amounts 200 and 300; with no
        // match only the base fee shows.
        tvTotalBiayaPerNota.text = if (serviceFee > 0.0) "${(gp.ServiceFee).toRp(requireContext(), withRp = true)} - ${(serviceFee + gp.ServiceFee).toRp(requireContext(), withRp = true)}" else (gp.ServiceFee).toRp(requireContext(), withRp = true)
        dividerTotalPerNota.visibleIf(gp.BillingType == 2)
        if (showSisaMasaAktif) {
            tvBonusSaldoLabel.text = "Sisa Masa Aktif dari Langganan Terakhir"
            tvBonusSaldo.text = "${cekMasaAktif()} hari"
        } else {
            // The label switches to the plain balance wording only above 10000; a balance of
            // exactly 10000 still counts as bonus.
            tvBonusSaldoLabel.text =
                (if (gp.TopUpBalance > 10000) "Saldo Top Up" else "Bonus Saldo Top Up") + " : "
            tvBonusSaldo.text = (gp.TopUpBalance).toRp(requireContext(), withRp = true)
        }
        // The adapter gets its own fresh read of the options, and its switch-scheme callback uses
        // that snapshot's BillingType and OutletID.
        setupRVFiturStatus(
            rvFiturStatus = rvStatus,
            layoutManagerFiturStatus = LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
            ),
            goposOptions = GoposOptions().getOptions(requireContext())
        )
    }

    /**
     * Builds a new FiturTambahanAdapter over data and installs it with the given layout manager.
     * Cart changes flow back through the interface callbacks into listCart and
     * handleListChartChange.
     */
    private fun setupRVFiturTambahan(
        rvFiturTambahan: RecyclerView,
        layoutManagerFiturTambahan: LinearLayoutManager,
        isTransaction: Boolean,
        isBgBlue: Boolean = false,
        data: MutableList<FeatureItem>
    ) {
        // A trial outlet that is not on billing type 2 passes null instead of a flag, so the
        // adapter receives neither pricing mode.
        fiturTambahanAdapter = FiturTambahanAdapter(
            isTransaction = if (gp.isTrial && gp.BillingType != 2) null else isTransaction,
            mContext = requireContext(),
            mInterface = object : FiturTambahanAdapterInterface {
                // Each add or remove updates listCart and then refreshes the checkout button's
                // visibility, text and click action.
                override fun addData(data: FeatureItem) {
                    listCart.add(data)
                    handleListChartChange()
                }

                override fun removeData(data: FeatureItem) {
                    // Removal relies on FeatureItem equality, so it drops the first element equal
                    // to data.
                    listCart.remove(data)
                    handleListChartChange()
                }

                // Tapping an item opens its detail dialog, which can also add the item to the
                // cart.
                override fun onClickFitur(data: FeatureItem) {
                    initLebihTahuFitur(data)
                }
            },
            isBgItemBlue = isBgBlue,
            isGrid = false,
            datas = data
        )

        rvFiturTambahan.apply {
            layoutManager = layoutManagerFiturTambahan
            adapter = fiturTambahanAdapter
        }
    }

    /**
     * Set at construction from the base class options and replaced in initView; every branch on
     * billing type, trial flag or balance reads this field.
     */
    var gp: GoposOptions = getGoposOptions()

    /**
     * Features chosen in the add-on row or the detail dialog. Each data load clears it, and the
     * trial checkout adds purchased features to it before sending.
     */
    val listCart = mutableListOf<FeatureItem>()
    /**
     * Builds the status adapter over purchasedFeature with callbacks that turn row buttons into
     * activation menus, presenter calls or a host fragment switch.
     */
    private fun setupRVFiturStatus(
        rvFiturStatus: RecyclerView,
        layoutManagerFiturStatus: LinearLayoutManager,
        goposOptions: GoposOptions
    ) {
        statusAdapter = StatusAdapter(object : ActivationNutaposPresenter.StatusNutaposInterface {
            // Routes by billingType: "TopUpSaldo" and "PerpanjangLangganan" are fixed keys from
            // the row buttons; any other value is a feature name from a non-first subscription row
            // and is treated as an add-on renewal.
            override fun perpanjangLangganan(billingType: String, featureItem: FeatureItem) {
                if (billingType == "TopUpSaldo") {
                    val featureNameList = mutableListOf<FeatureItem>()
                    // For top-up, the list holds the basic items of the current nutaVarian plus
                    // every item whose name contains "Top Up Saldo".
                    featureNameList.addAll(
                        this@StatusNutaposFragment.featureItem.filter {
                            (it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian)) || it.name.contains(
                                "Top Up Saldo"
                            )
                        }.toMutableList()
                    )

                    // Purchased non-basic features are appended as well, so the menu can offer
                    // them together with the selected items.
                    purchasedFeature.forEach {
                        if (!it.name.contains("basic", true)) {
                            featureNameList.add(it)
                        }
                    }
                    (activity as? MainActivity)?.showMenuActivation(
                        EventActivationStatus(
                            1,
                            featureNameList,
                            purchasedFeature,
                            this@StatusNutaposFragment.featureItem,
                            billingType = ProductOptionCard.BillingType.TRANSACTION
                        )
                    )
                } else if (billingType == "PerpanjangLangganan") {
                    val featureNameList = mutableListOf<FeatureItem>()

                    // Renewal starts from the basic items of the current nutaVarian only, and the
                    // menu is opened in PREMIUM mode with that variant.
                    featureNameList.addAll(
                        this@StatusNutaposFragment.featureItem.filter {
                            it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian)
                        }.toMutableList()
                    )

                    purchasedFeature.forEach {
                        if (!it.name.contains("basic", true)) {
                            featureNameList.add(it)
                        }
                    }

                    (activity as? MainActivity)?.showMenuActivation(
                        EventActivationStatus(
                            1,
                            featureNameList,
                            purchasedFeature,
                            this@StatusNutaposFragment.featureItem,
                            billingType = ProductOptionCard.BillingType.PREMIUM,
                            nutaVarian = nutaVarian
                        )
                    )
                } else {
                    // An add-on cannot outlast the basic package it depends on
                    if (cekMasaAktif() <= featureItem.purchasedFeature.sisaMasaAktif) {
                        // Shown when the basic package has no more days left than the add-on;
                        // cekMasaAktif() reads the stored expiry and sisaMasaAktif comes from the
                        // add-on's purchase data. Example: package 10 days and add-on 10 days
                        // blocks renewal, while package 30 and add-on 5 opens the menu.
                        CustomAlertDialog.newInstance(
                            context = requireContext(),
                            onActionClick = { },
                            buttonColor = R.color.biru,
                            useButton = true,
                            textAlignment = View.TEXT_ALIGNMENT_CENTER,
                            title = "Notifikasi",
                            body = "Perpanjangan Fitur ${featureItem.purchasedFeature.namaFitur} Tidak Bisa Dilakukan\n\nMasa Aktif Fitur ${featureItem.purchasedFeature.namaFitur} Melebihi Masa Aktif Paket Nutapos Basic\n\nSilahkan Melakukan Perpanjang Paket Nutapos Basic Terlebih Dahulu"
                        )
                            .show(childFragmentManager, "CustomAlertDialog")
                    } else {
                        (activity as? MainActivity)?.showMenuActivation(
                            EventActivationStatus(
                                2,
                                mutableListOf(featureItem)
                            )
                        )
                    }
                }
            }

            // Any billing type other than 1 is switched to subscription, and type 1 to
            // per-transaction; the result returns through setMessage.
            override fun beralihLangganan() {
                if (goposOptions.BillingType != 1) {
                    activationNutaposPresenter.changeToSubscription(goposOptions.OutletID)
                } else {
                    activationNutaposPresenter.changeToPerTransaction(goposOptions.OutletID)
                }
            }

            // Asks the host through settingStatusTransactionInterface to show its per-transaction
            // settings with viewflipper 0; this throws if the fragment was not built through
            // newInstance.
            override fun pengaturanPerTransaksi() {
                settingStatusTransactionInterface.HandlingFragmentTransaction(
                    EventFragmentStatus(
                        1,
                        viewflipper = 0
                    )
                )
            }
        }, purchasedFeature).apply {
            // The adapter is attached inside apply, before the layout manager is set below.
            rvFiturStatus.adapter = this
        }


        rvFiturStatus.layoutManager = layoutManagerFiturStatus

    }

    /**
     * Field injected in initInjection; initProperties, the adapters' callbacks, setDataUpdateEvent
     * and onDestroyView all need it assigned.
     */
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter

    /**
     * Replaced as a whole in setAllDataStatus. The status and add-on adapters are built from the
     * list held at rebuild time, so later replacements only reach them through initView.
     */
    var featureItem = mutableListOf<FeatureItem>()
    var purchasedFeature = mutableListOf<FeatureItem>()
    private lateinit var emptyLayout: EmptyLayout

    /**
     * Assigned in setupRVFiturTambahan; the detail dialog's add action replaces it with a new
     * adapter so the item's checked state is drawn.
     */
    private lateinit var fiturTambahanAdapter: FiturTambahanAdapter

    /**
     * Assigned in initProperties; click handlers that call show() assume that step has already
     * run.
     */
    private lateinit var loader: ProgressDialogUtil

    // Days left until the stored expiry date, never negative
    private fun cekMasaAktif(): Int {
        // The stored expiry is decrypted and parsed as yyyy-MM-dd, that is midnight at the start
        // of the date; a string that does not fit the pattern makes parse throw ParseException.
        val mObject = GoposOptions().getOptions(requireContext())
        val dateTo = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .parse(util.decrypt(activity, mObject.expired))
        val diff = dateTo.time.minus(Calendar.getInstance().time.time)
        val hours = diff / (1000 * 60 * 60)
        // A difference under one hour either way gives 0; otherwise whole days plus one. Example:
        // at 10:00 with expiry three dates ahead, diff is 62 hours, 62 / 24 = 2, so the result is
        // 3.
        var count = if (hours.toInt() == 0) 0 else (diff / (1000 * 60 * 60 * 24)).toInt() + 1
        if (count < 0) count = 0

        return count
    }

    private var nutaVarian: String = ""

    /**
     * Works the same way as cekMasaAktif but measures against the decrypted install date and does
     * not clamp, so a date in the past gives a negative count. Example: 72 hours ago gives -3 + 1
     * = -2.
     */
    @Throws(ParseException::class)
    fun cekAktif(): Int {
        val mObject = GoposOptions().getOptions(requireContext())
        val dateTo = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .parse(util.decrypt(activity, mObject.tglInstall))
        val diff = dateTo.time.minus(Calendar.getInstance().time.time)
        val hours = diff / (1000 * 60 * 60)
        val count = if (hours.toInt() == 0) 0 else (diff / (1000 * 60 * 60 * 24)).toInt() + 1

        return count
    }

    /**
     * Draws one row per purchased feature in one of three styles chosen per bind; the inner class
     * reads the fragment's gp, loader and lists directly, and button clicks go through
     * statusNutaposInterface.
     */
    inner class StatusAdapter(
        val statusNutaposInterface: ActivationNutaposPresenter.StatusNutaposInterface,
        private val datas: MutableList<FeatureItem>
    ) :
        RecyclerView.Adapter<StatusAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_status, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = datas[position]
            // The per-transaction check comes first, so a trial outlet on that billing type is
            // still drawn in per-transaction style; trial style only applies to the other billing
            // types.
            if (gp.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
                handlePerTransaksi(data, holder, position)
            } else if (gp.isTrial) {
                handleTrial(data, holder, position)
            } else {
                handleLangganan(data, holder, position)
            }
        }

        /**
         * Trial style: status text and day count come from the feature's sisaMasaAktif, and only
         * the first row offers activation.
         */
        private fun handleTrial(
            datas: FeatureItem,
            holder: ViewHolder,
            position: Int
        ) {
            val data = datas.purchasedFeature
            val ivIconPremium = holder.itemView.ivIconPremium
            val rlPaketLangganan = holder.itemView.rlPaketLangganan
            val tvStatus = holder.itemView.tvStatus
            val tvExpiredCount = holder.itemView.tvExpiredCount
            val btnPerpanjang = holder.itemView.btnPerpanjang
            val btnBeralih = holder.itemView.btnBeralih
            val tvBasic = holder.itemView.tvBasic
            val tvExpired = holder.itemView.tvExpired

            // Phones get a trailing " : " after the feature name because label and value sit in
            // one line there; tablets lay them out without it.
            tvBasic.text = "${data.namaFitur}${if (!isTablet()) " : " else ""}"

            tvStatus?.apply {
                // A remaining day count of 0 still reads as an active trial; only negative values
                // switch to the expired text in red.
                this.text =
                    if (data.sisaMasaAktif >= 0) {
                        "Trial 14 Hari"
                    } else {
                        "Trial 14 Hari Habis"
                    }
                this.setTextColor(
                    if (data.sisaMasaAktif >= 0) Color.BLACK else Color.RED
                )
            }
            // Negative remaining days are shown as 0, while the colour below still uses the raw
            // value, so 7 days or fewer, including expired, appear in red.
            tvExpiredCount.text =
                "${if (data.sisaMasaAktif >= 0) data.sisaMasaAktif else 0} Hari"

            tvExpiredCount.setTextColor(if (data.sisaMasaAktif <= 7) Color.RED else Color.BLACK)

            // Only the first row gets the activation button, which opens the same menu as
            // btnActivation.
            if (position == 0) {
                btnPerpanjang.visibility = View.VISIBLE
                btnPerpanjang.text = "Aktivasi Nutapos"
                btnPerpanjang.setOnClickListener {
                    (activity as? MainActivity)?.showMenuActivation(
                        EventActivationStatus(
                            0,
                            mutableListOf(),
                            purchasedFeature,
                            featureItem,
                            nutaVarian = nutaVarian
                        )
                    )
                }
            } else {
                btnPerpanjang.gone()
            }
            // Trial rows never show the package length, premium icon or scheme switch.
            rlPaketLangganan?.gone()
            ivIconPremium?.gone()
            btnBeralih.gone()
            tvExpired.text = data.masaAktifSampai

            // Three fee-based feature kinds replace the expiry with a price and unit and hide the
            // buttons and remaining-days row; names are matched with case-sensitive contains, and
            // the first match wins.
            if (data.namaFitur.contains("My Nutapos")) {
                tvStatus?.text = data.paketLangganan
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya Per Nota${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Nota"
            } else if (data.namaFitur.contains("Absensi")) {
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                tvStatus?.text = data.paketLangganan
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Karyawan / Bulan"
            } else if (data.namaFitur.contains("Daily Report")) {
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya Per Kirim${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                tvStatus?.text = data.paketLangganan
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Kirim"
            } else {
                // Other features keep the expiry date already set above.
                holder.itemView.tvExpired.text = data.masaAktifSampai
            }

            // On phones, long texts wrap by stacking the rows vertically
            if (!this@StatusNutaposFragment.isTablet()) {
                // Example: a 20-character status plus a 15-character name totals 35, more than 33,
                // so that row stacks; the other rows stack when their single text is longer than
                // 17 characters.
                if (holder.itemView.tvStatus.text.length + holder.itemView.tvBasic.text.length > 33) (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.VERTICAL
                else (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.HORIZONTAL
                if (holder.itemView.tvPaket.text.length > 17) (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpired.text.length > 17) (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpiredCount.text.length > 17) (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
            }
        }

        /**
         * Subscription style: status, day count and renewal button come from sisaMasaAktif, and
         * the first row also carries the scheme switch.
         */
        private fun handleLangganan(
            datas: FeatureItem,
            holder: ViewHolder,
            position: Int
        ) {
            val data = datas.purchasedFeature
            val tvPaket = holder.itemView.tvPaket
            val ivIconPremium = holder.itemView.ivIconPremium
            val rlPaketLangganan = holder.itemView.rlPaketLangganan
            val tvStatus = holder.itemView.tvStatus
            val tvExpiredCount = holder.itemView.tvExpiredCount
            val btnPerpanjang = holder.itemView.btnPerpanjang
            val btnBeralih = holder.itemView.btnBeralih
            val tvBasic = holder.itemView.tvBasic
            val tvExpired = holder.itemView.tvExpired

            // The icon is tinted blue for the first row and yellow for the others.
            ivIconPremium?.setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    if (position == 0) R.color.biru else R.color.nuta_yellow
                ), PorterDuff.Mode.SRC_ATOP
            )

            tvStatus?.apply {
                this.text = if (data.sisaMasaAktif >= 0) {
                    "Premium Langganan"
                } else {
                    "Premium Langganan Habis"
                }
                this.setTextColor(
                    if (data.sisaMasaAktif >= 0) Color.BLACK else Color.RED
                )
            }
            tvExpiredCount.text =
                "${if (data.sisaMasaAktif >= 0) data.sisaMasaAktif else 0} Hari"

            tvExpiredCount.setTextColor(if (data.sisaMasaAktif <= 7) Color.RED else Color.BLACK)
            tvBasic.text = "${data.namaFitur}${if (!isTablet()) " : " else ""}"
            // The switch button shows on the first row when the balance exceeds the per-note fee
            // or package days remain. Example: balance 5000 and fee 200 show it even with 0 days;
            // balance 100 and 0 days hide it.
            val show =
                position == 0 && (gp.TopUpBalance > gp.ServiceFee || cekMasaAktif() > 0)
            btnBeralih.apply {
                if (show) visible() else gone()
                setOnClickListener {
                    // The loader stays up until setMessage receives the presenter's answer.
                    loader.show()
                    statusNutaposInterface.beralihLangganan()
                }
            }



            btnPerpanjang.apply {
                setOnClickListener {
                    // The first row always renews the package; other rows pass their feature name,
                    // which takes the add-on path in perpanjangLangganan.
                    statusNutaposInterface.perpanjangLangganan(
                        if (position == 0) "PerpanjangLangganan" else data.namaFitur,
                        datas
                    )
                }
                // Renewal is offered only at 7 days or fewer remaining, including expired rows.
                visibility = if (data.sisaMasaAktif <= 7) View.VISIBLE else View.GONE
            }

            // Fewer than 1 remaining day shows "-" instead of the package length in months.
            tvPaket.text =
                if (data.sisaMasaAktif < 1) "-" else "${data.paketLangganan} Bulan"

            // Fee-based features also hide the package length here, unlike in trial style.
            if (data.namaFitur.contains("My Nutapos")) {
                rlPaketLangganan?.gone()
                holder.itemView.tvStatus?.text = data.paketLangganan
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya Per Nota${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Nota"
            } else if (data.namaFitur.contains("Absensi")) {
                rlPaketLangganan?.gone()
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.tvStatus?.text = data.paketLangganan
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Karyawan / Bulan"
            } else if (data.namaFitur.contains("Daily Report")) {
                rlPaketLangganan?.gone()
                holder.itemView.tvExpiredLabel?.text =
                    "Biaya${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.tvStatus?.text = data.paketLangganan
                holder.itemView.rlButton?.gone()
                holder.itemView.rlSisaMasaAktif?.gone()
                tvExpired.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Kirim"
            } else {
                holder.itemView.tvExpired.text = data.masaAktifSampai
            }

            // Same stacking rules and thresholds as in trial style.
            if (!this@StatusNutaposFragment.isTablet()) {
                if (holder.itemView.tvStatus.text.length + holder.itemView.tvBasic.text.length > 33) (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.VERTICAL
                else (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.HORIZONTAL
                if (holder.itemView.tvPaket.text.length > 17) (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpired.text.length > 17) (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpiredCount.text.length > 17) (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
            }
        }

        /**
         * Per-transaction style: status depends on the shared top-up balance rather than on the
         * feature's own days, and the first row carries balance, scheme switch, settings and
         * top-up.
         */
        private fun handlePerTransaksi(
            datas: FeatureItem,
            holder: ViewHolder,
            position: Int
        ) {
            val data = datas.purchasedFeature
            val tvPaket = holder.itemView.tvPaket
            val ivIconPremium = holder.itemView.ivIconPremium
            val tvStatus = holder.itemView.tvStatus
            val tvExpiredCount = holder.itemView.tvExpiredCount
            val btnPerpanjang = holder.itemView.btnPerpanjang
            val btnBeralih = holder.itemView.btnBeralih
            val tvBasic = holder.itemView.tvBasic

            ivIconPremium?.setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    if (position == 0) R.color.biru else R.color.nuta_yellow
                ), PorterDuff.Mode.SRC_ATOP
            )

            // The count field holds a price in this style, so it is always black.
            tvExpiredCount.setTextColor(Color.BLACK)
            tvStatus?.apply {
                this.setTextColor(
                    if (gp.TopUpBalance > 0.0) Color.BLACK else Color.RED
                )
                this.text =
                    if (gp.TopUpBalance > 0.0)
                        "Premium Per Transaksi"
                    else
                        "Premium Per Transaksi Habis"
            }

            tvBasic.text = "${data.namaFitur}${if (!isTablet()) " : " else ""}"

            // Only the first row shows the balance and its label.
            tvPaket.apply {
                if (position == 0) visible() else gone()
                text = (gp.TopUpBalance).toRp(requireContext(), withRp = true)
            }

            holder.itemView.tvPaketLabel?.apply {
                if (position == 0) visible() else gone()
                text =
                    "Saldo Top Up${if (!this@StatusNutaposFragment.isTablet()) " : " else ""}"
            }

            // Same visibility rule as the subscription switch, with the text set for moving to
            // subscription.
            btnBeralih.apply {
                val show =
                    position == 0 && (gp.TopUpBalance > gp.ServiceFee || cekMasaAktif() > 0)
                if (show) visible() else gone()
                text = "Beralih ke Skema Langganan"
                setOnClickListener {
                    loader.show()
                    statusNutaposInterface.beralihLangganan()
                }
            }

            holder.itemView.btnPengaturan?.apply {
                // These buttons are made visible on the first row but are not hidden here for
                // other rows.
                if (position == 0) visible()
                setOnClickListener {
                    statusNutaposInterface.pengaturanPerTransaksi()
                }
            }

            btnPerpanjang.apply {
                if (position == 0) visible()
                text = "Tambah Saldo Top Up"
                setOnClickListener {
                    // The top-up key builds a menu with basic and top-up items plus purchased
                    // non-basic features.
                    statusNutaposInterface.perpanjangLangganan("TopUpSaldo", datas)
                }
            }

            // In this style prices go into the count field and its label, because the expiry label
            // row is hidden at the end.
            if (data.namaFitur.contains("My Nutapos")) {
                holder.itemView.tvStatus?.text = data.paketLangganan
                holder.itemView.tvExpiredCountLabel?.text =
                    "Biaya Per Nota${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.rlButton?.gone()
                tvExpiredCount.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Nota"
            } else if (data.namaFitur.contains("Absensi")) {
                holder.itemView.tvExpiredCountLabel?.text =
                    "Biaya${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.tvStatus?.text = data.paketLangganan
                holder.itemView.rlButton?.gone()
                tvExpiredCount.text = (data.harga).toRp(
                    requireContext(),
                    withRp = true
                ) + " / Karyawan / Bulan"
            } else if (data.namaFitur.contains("Daily Report")) {
                holder.itemView.tvExpiredCountLabel?.text =
                    "Biaya${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
                holder.itemView.rlButton?.gone()
                tvExpiredCount.text =
                    (data.harga).toRp(requireContext(), withRp = true) + " / Kirim"
            } else {
                // Features outside the three kinds show their price as a per-note fee.
                tvExpiredCount.text = data.harga.toRp(requireContext(), withRp = true)
                holder.itemView.tvExpiredCountLabel?.text =
                    "Biaya Per Nota${if (this@StatusNutaposFragment.isTablet()) "" else " : "}"
            }

            if (!this@StatusNutaposFragment.isTablet()) {
                if (holder.itemView.tvStatus.text.length + holder.itemView.tvBasic.text.length > 33) (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.VERTICAL
                else (holder.itemView.rlStatus as LinearLayout).orientation = LinearLayout.HORIZONTAL
                if (holder.itemView.tvPaket.text.length > 17) (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlPaketLangganan as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpired.text.length > 17) (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlExpiredLabel as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
                if (holder.itemView.tvExpiredCount.text.length > 17) (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.VERTICAL else (holder.itemView.rlSisaMasaAktif as LinearLayout).orientation =
                    LinearLayout.HORIZONTAL
            }

            // Hidden after the stacking check, so the orientation set just above has no visible
            // effect in this style.
            holder.itemView.rlExpiredLabel?.gone()
        }

        /**
         * Holds only the root view; rows are reached through synthetic view lookups on itemView.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Refreshes the checkout button after any cart change. Its click action depends on billing
     * type and trial flag at click time, not when the listener was set.
     */
    private fun handleListChartChange() {
        if (listCart.size > 0) {
            // An empty cart hides the checkout button.
            btnNextRVHorizontal.visible()
        } else {
            btnNextRVHorizontal.gone()
        }

        btnNextRVHorizontal?.apply {
            text = if (gp.isTrial) "Tambahkan" else "Selanjutnya"
            setOnClickListener {
                // A trial outlet that is not on billing type 2 activates the cart at once as a
                // trial; billing type 2 sends a per-transaction selection; anything else opens the
                // menu in mode 3, where billingType is always PREMIUM because billing type 2 was
                // handled earlier.
                if (gp.isTrial && gp.BillingType != 2) {
                    // runCatching only covers the loader and list building; an exception there
                    // dismisses the loader, while one thrown by the presenter call inside
                    // onSuccess is not caught here.
                    runCatching {
                        loader.show()
                        purchasedFeature.forEach {
                            if (!listCart.contains(it) && !it.name.contains(
                                    "basic",
                                    true
                                )
                            ) {
                                // Purchased non-basic features are marked checked and added to
                                // listCart itself, so they stay in the cart until the next data
                                // load clears it.
                                it.isChecked = true
                                listCart.add(it)
                            }
                        }
                    }.onSuccess {
                        activationNutaposPresenter.activateFeatureTrial(
                            listCart,
                            gp.ServiceFee,
                            gp.OutletID,
                            gp.TopUpBalance
                        )
                    }.onFailure {
                        loader.dismiss()
                    }
                } else if (gp.BillingType == 2) {
                    // The per-transaction selection starts from the basic items of the current
                    // nutaVarian.
                    val listTotal = featureItem.filter {
                        it.name.contains(
                            "Nutapos Basic"
                        ) && it.varian.contains(nutaVarian)
                    }.toMutableList()

                    runCatching {
                        loader.show()
                        purchasedFeature.forEach {
                            if (!listTotal.contains(it) && !it.name.contains("basic", true)) {
                                it.isChecked = true
                                listTotal.add(it)
                            }
                        }

                        // Cart items are appended last, and anything already in the list is
                        // skipped, so each feature is sent once.
                        listCart.forEach {
                            if (!listTotal.contains(it)) {
                                listTotal.add(it)
                            }
                        }
                    }.onSuccess {
                        // The outcome returns to setMessage as a message key.
                        activationNutaposPresenter.selectFeaturePerTransaction(
                            listTotal,
                            gp.ServiceFee,
                            gp.OutletID,
                            gp.TopUpBalance
                        )
                    }.onFailure {
                        loader.dismiss()
                    }
                } else {
                    (activity as? MainActivity)?.showMenuActivation(
                        EventActivationStatus(
                            3,
                            listCart,
                            purchasedFeature,
                            featureItem,
                            billingType = if (gp.BillingType == 2) ProductOptionCard.BillingType.TRANSACTION else ProductOptionCard.BillingType.PREMIUM
                        )
                    )
                }
            }
        }
    }

    /**
     * Maps presenter outcome keys to UI. Dialogs are shown in launchWhenResumed after a 500 ms
     * delay, so they wait until the fragment is resumed; any unknown key is shown as plain alert
     * text.
     */
    override fun setMessage(message: String) {
        when (message) {
            "SelectedFeatureActivationActivated" -> {
                loader.dismiss()
                // Reporting success closes the loader before the delayed dialog.
                this@StatusNutaposFragment.lifecycleScope.launchWhenResumed {
                    delay(500)
                    CustomAlertDialog.newInstance(
                        context = this@StatusNutaposFragment.requireContext(),
                        onActionClick = { },
                        buttonColor = R.color.biru,
                        useButton = true,
                        textAlignment = View.TEXT_ALIGNMENT_CENTER,
                        title = "Notifikasi",
                        body = "Selamat,\n\nFitur Yang Kamu Pilih Telah Aktif\n\n"
                    )
                        .show(
                            this@StatusNutaposFragment.childFragmentManager,
                            "Custom Alert Dialog"
                        )
                }
            }

            "SelectedFeatureActivationTrialBalanceInsufficient" -> {
                // Both balance-shortage keys show the same top-up prompt.
                this@StatusNutaposFragment.lifecycleScope.launchWhenResumed {
                    delay(500)
                    CustomAlertDialog.newInstance(
                        context = this@StatusNutaposFragment.requireContext(),
                        onActionClick = { },
                        buttonColor = R.color.biru,
                        useButton = true,
                        textAlignment = View.TEXT_ALIGNMENT_CENTER,
                        title = "Notifikasi",
                        body = "Saldp Top Up Tidak Mencukupi\n\nSilahkan Melakukan Top Up Terlebih Dahulu"
                    )
                        .show(
                            this@StatusNutaposFragment.childFragmentManager,
                            "Custom Alert Dialog"
                        )
                }
            }

            "SelectedFeatureActivationBalanceInsufficient" -> {
                this@StatusNutaposFragment.lifecycleScope.launchWhenResumed {
                    delay(500)
                    CustomAlertDialog.newInstance(
                        context = this@StatusNutaposFragment.requireContext(),
                        onActionClick = { },
                        buttonColor = R.color.biru,
                        useButton = true,
                        textAlignment = View.TEXT_ALIGNMENT_CENTER,
                        title = "Notifikasi",
                        body = "Saldp Top Up Tidak Mencukupi\n\nSilahkan Melakukan Top Up Terlebih Dahulu"
                    )
                        .show(
                            this@StatusNutaposFragment.childFragmentManager,
                            "Custom Alert Dialog"
                        )
                }
            }

            "TrialFeatureActivated" -> {
                loader.dismiss()
                this@StatusNutaposFragment.lifecycleScope.launchWhenResumed {
                    delay(500)
                    CustomAlertDialog.newInstance(
                        context = this@StatusNutaposFragment.requireContext(),
                        onActionClick = { },
                        buttonColor = R.color.biru,
                        useButton = true,
                        textAlignment = View.TEXT_ALIGNMENT_CENTER,
                        title = "Notifikasi",
                        body = "Selamat,\n\nFitur Yang Kamu Pilih Telah Aktif\n\nKamu Bisa Mencobanya Gratis"
                    )
                        .show(
                            this@StatusNutaposFragment.childFragmentManager,
                            "Custom Alert Dialog"
                        )
                }
            }
            "SuccesChangeToSubscription" -> {
                loader.dismiss()
                this@StatusNutaposFragment.lifecycleScope.launchWhenResumed {
                    delay(500)
                    // After switching to subscription with no package days left, the user goes
                    // straight to the renewal menu with basic items and purchased non-basic
                    // features; otherwise a success dialog is shown.
                    if (cekMasaAktif() <= 0) {
                        val listTopUpBalance = featureItem.filter {
                            it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian)
                        }.toMutableList()

                        purchasedFeature.forEach {
                            if (!it.name.contains("basic", true)) {
                                listTopUpBalance.add(it)
                            }
                        }


                        (activity as? MainActivity)?.showMenuActivation(
                            EventActivationStatus(
                                1,
                                listTopUpBalance,
                                purchasedFeature,
                                listFeature = featureItem,
                                billingType = ProductOptionCard.BillingType.PREMIUM,
                                nutaVarian = nutaVarian
                            )
                        )
                    } else {
                        CustomAlertDialog.newInstance(
                            context = requireContext(),
                            onActionClick = { },
                            buttonColor = R.color.biru,
                            useButton = true,
                            textAlignment = View.TEXT_ALIGNMENT_CENTER,
                            title = "Notifikasi",
                            body = "Selamat,\n\nKamu berhasil beralih ke skema berlangganan.\n\nSelanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan"
                        ).show(
                            childFragmentManager,
                            "Custom Alert Dialog"
                        )
                    }
                }
            }

            "SuccesChangePerTransaction" -> {
                loader.dismiss()
                lifecycleScope.launchWhenResumed {
                    delay(500)

                    // A balance below WarningBalance after switching to per-transaction opens the
                    // top-up menu first; both values are read fresh from the options.
                    if (getGoposOptions().TopUpBalance < getGoposOptions().WarningBalance) {
                        val listTopUpBalance = featureItem.filter {
                            it.name.contains("Top Up Saldo")
                        }.toMutableList()

                        val listActivatedFeature = featureItem.filter {
                            purchasedFeature.contains(it)
                        }.toMutableList()

                        listActivatedFeature.forEach {
                            // Purchased features are added only when no item with the same name is
                            // already in the list, so duplicates are judged by name here.
                            if (listTopUpBalance.find { topUpBalance -> topUpBalance.name == it.name } == null) listTopUpBalance.add(
                                it
                            )
                        }

                        (activity as? MainActivity)?.showMenuActivation(
                            EventActivationStatus(
                                1,
                                listTopUpBalance,
                                purchasedFeature,
                                this@StatusNutaposFragment.featureItem,
                                billingType = ProductOptionCard.BillingType.TRANSACTION
                            )
                        )
                        // Publishes a refresh so the SettingLeftLabel listener redraws after the
                        // scheme change.
                        rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftLabel))
                    } else {
                        // The message adds a note that remaining subscription days are kept when
                        // days are still left.
                        CustomAlertDialog.newInstance(
                            context = this@StatusNutaposFragment.requireContext(),
                            onActionClick = { },
                            buttonColor = R.color.biru,
                            useButton = true,
                            textAlignment = View.TEXT_ALIGNMENT_CENTER,
                            title = "Notifikasi",
                            body = if (cekMasaAktif() <= 0) "Selamat,\n\nKamu berhasil beralih ke skema per transaksi.\n\nSelanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan, atur biaya per transaksi dan menambah saldo top up" else
                                "Selamat,\n\nKamu berhasil beralih ke skema per transaksi.\n\nSelanjutnya kamu bisa menyalakan fitur tambahan yang dibutuhkan, atur biaya per transaksi dan menambah saldo top up\n\nTenang saja,\nSisa langganan tidak akan hangus.\nSisa langganan akan tersimpan di sistem dan bisa kamu pakai lagi ketika kamu beralih ke skema langganan"
                        ).show(
                            childFragmentManager,
                            "Custom Alert Dialog"
                        )
                    }
                }
            }
            else -> {
                // Any other key is shown as an alert after the loader is dismissed.
                loader.dismiss()
                util.Alert(requireContext(), message)
            }
        }
    }

    /**
     * Opens the feature detail dialog; its add action feeds the same cart as the add-on row.
     */
    private fun initLebihTahuFitur(data: FeatureItem) {
        MoreInformationFeatureDialog(
            data = data,
            mInterface = object : MoreInformationFeatureDialog.MoreInformationInterface {
                override fun onAddCart(data: FeatureItem) {
                    // Duplicates are judged by name, so an equal-named item already in the cart is
                    // not added again.
                    if (listCart.find { it.name == data.name } == null) {
                        listCart.add(data)
                        data.isChecked = true
                        // The add-on row is rebuilt with a new adapter so the item's checked state
                        // is drawn; the list again excludes purchased features.
                        setupRVFiturTambahan(
                            rvFiturTambahan = rvFiturTambahanHorizontal,
                            layoutManagerFiturTambahan = LinearLayoutManager(
                                requireContext(),
                                LinearLayoutManager.HORIZONTAL,
                                false
                            ),
                            isTransaction = gp.BillingType == 2,
                            isBgBlue = true,
                            featureItem.filter { !purchasedFeature.contains(it) }.toMutableList()
                        )
                        handleListChartChange()
                        Toast.makeText(
                            requireContext(),
                            data.name + " ditambahkan ke dalam keranjang",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            requireContext(),
                            data.name + " sudah ada di dalam keranjang",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            }
        )
            .show(childFragmentManager, "MoreInformationFeatureDialog")
    }

    /**
     * Injected event bus used to publish the refresh after switching to per-transaction.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Entry point for every data load: the cart is emptied before the lists are replaced, so no
     * selection survives a reload, and initView then redraws everything.
     */
    override fun setAllDataStatus(dataStatus: ActivationNutaposPresenter.AllDataStatus) {
        listCart.clear()
        featureItem = dataStatus.featureItem
        nutaVarian = dataStatus.nutaVarian
        purchasedFeature = dataStatus.purchasedFeature
        initView()
    }

    /**
     * Pairs with attachView in initInjection so the presenter drops its reference to this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activationNutaposPresenter.detachView()
    }

    /**
     * Only the server error key shows the empty layout; any other error message is ignored here.
     */
    override fun setError(message: String) {
        if (message == "ERROR_SERVER") {
            emptyLayout.show()
        }
    }

    override fun setDataUpdateEvent(
        dataTag: String?,
        intent: Intent?
    ) {
        Log.e("UpdateEvent" , "Status UpdateEvent : $dataTag")
        // "Modul" and "AktivasiPayment" events reload the status data, using gp as last read;
        // other tags are only logged.
        when (dataTag) {
            "Modul", "AktivasiPayment" ->
                activationNutaposPresenter.allDataStatusScreen((gp.BillingType == 2), gp)
        }
    }

    /**
     * Host callback for the per-transaction settings button; it is assigned only in newInstance.
     */
    lateinit var settingStatusTransactionInterface: SettingStatusTransactionInterface

    companion object {

        /**
         * Builds the fragment and sets the host interface before it is attached.
         */
        @JvmStatic
        fun newInstance(settingStatusTransactionInterface: SettingStatusTransactionInterface) =
            StatusNutaposFragment().apply {
                this.settingStatusTransactionInterface = settingStatusTransactionInterface
            }

    }
}
