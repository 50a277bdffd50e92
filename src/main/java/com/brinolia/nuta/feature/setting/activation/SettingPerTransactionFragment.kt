/*
 * Lets an outlet view and change its per-transaction service fee: the amount, its label, and
 * whether the customer or the outlet bears it. initProperties picks a ViewFlipper page from
 * selectedVP, then waits for the presenter's checkPembebanan callback. That callback fills the
 * shared fields, either from the server setting (page 0) or by summing cart prices (any other
 * page). Text watchers and the chooser dialog update totalFee, feeName and selectedPembebanan, and
 * each then calls handlingPembebananChange, which compares them with the prev* snapshot to show
 * whether anything is unsaved. Saving goes through dialogConfirmation to updateFeePerTransaction,
 * and the outcome comes back through setMessage.
 */
package com.brinolia.nuta.feature.setting.activation

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.activation.PreviewNotaFragment
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.SettingStatusTransactionInterface
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.model.EventModel.EventFragmentStatus
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.UpdateFeeDTO
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class SettingPerTransactionFragment : BaseFragment(), ActivationNutaposInterface, InterfaceBackHandling {
    /**
     * Index of the ViewFlipper child to show. Page 0 is the per-note page, and any other value
     * selects the add-item page in initProperties.
     */
    private var selectedVP = 0
    /**
     * Cart items whose per-transaction prices are summed on the add-item page; they are also
     * passed on when the user tops up.
     */
    private var listCart: List<FeatureItem> = mutableListOf()
    private var featureItem: List<FeatureItem> = mutableListOf()
    private lateinit var settingStatusTransactionInterface: SettingStatusTransactionInterface
    /**
     * On page 0 this is the server normal_fee; on the add-item page it is the sum of the counted
     * cart prices.
     */
    private var baseFee = 0.0
    /**
     * Fee being edited. It is sent as totalFee.toInt(), so any fraction is dropped, e.g. 1500.75
     * is sent as 1500.
     */
    private var totalFee = 0.0
    /**
     * Key into pembebanan: 0 means the customer bears the fee, 1 means the outlet does.
     */
    private var selectedPembebanan = 0
    private var feeDetail = ActivationNutaposPresenter.FeePerTransactionDetail()
    /**
     * prevFeeName, prevFee and prevSelectedPembebanan are a snapshot taken when the setting loads.
     * They are not updated afterwards, and every "unsaved changes" check compares the current
     * values against them.
     */
    private var prevFeeName = ""
    private var feeName = ""
    private var prevFee = 0.0
    private var prevSelectedPembebanan = 0
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    /**
     * Save sets DibebankanPelanggan by comparing the selected label to "Pelanggan", so the text of
     * entry 0 decides what is sent.
     */
    private val pembebanan = hashMapOf(
        0 to "Pelanggan",
        1 to "Outlet"
    )
    private lateinit var loader: ProgressDialogUtil
    /**
     * Server copy of the fee setting, replaced in the checkPembebanan callback. Its normal_fee
     * feeds the preview and the confirmation text.
     */
    private var feePerTransactionDetail = ActivationNutaposPresenter.FeePerTransactionDetail()

    companion object {
        @JvmStatic
        fun newInstance(data: EventFragmentStatus, settingStatusTransactionInterface: SettingStatusTransactionInterface) = SettingPerTransactionFragment().apply {
            this.selectedVP = data.viewflipper
            this.listCart = data.listCart
            this.featureItem = data.listFeature
            this.settingStatusTransactionInterface = settingStatusTransactionInterface
        }
    }
    override fun initInjection(activity: BaseActivity) {
        // The view is attached only after injection, because activationNutaposPresenter is null
        // until inject runs.
        activityComponent?.inject(this)
        activationNutaposPresenter.attachView(this)
    }
    override fun setError(message: String) {

    }
    override fun initProperties(view: View) {
        loader = ProgressDialogUtil(requireContext(),"Mohon Tunggu Sebentar", 0L)
        // The page is chosen before the fee data arrives. Everything else on screen waits for the
        // callback below.
        requireView().findViewById<ViewFlipper>(R.id.vfSettingPerTransaction).displayedChild = selectedVP
        activationNutaposPresenter.checkPembebanan(goposOptions.OutletID){
            runCatching{
                feePerTransactionDetail = it
            }.onSuccess {
                // Both names start from the same trimmed tax_name, so a fresh load counts as
                // having no changes.
                prevFeeName = feePerTransactionDetail.tax_name.trim()
                feeName = feePerTransactionDetail.tax_name.trim()
                // Per-note page: totalFee and prevFee both take service_fee, so the save button
                // starts disabled-looking until the user edits something.
                if(selectedVP == 0){ //Per Nota
                    baseFee = feePerTransactionDetail.normal_fee
                    totalFee = feePerTransactionDetail.service_fee
                    prevFee = feePerTransactionDetail.service_fee
                    selectedPembebanan = feePerTransactionDetail.charged_to_customer
                    prevSelectedPembebanan = feePerTransactionDetail.charged_to_customer
                    settingFromStatus()
                }else { //Add Item
                    // Add-item page: sums price_per_transaction of cart items, skipping names that
                    // contain "Absensi", "Daily Report" or "My Nutapos". Example: items at 500 and
                    // 300 plus a "Daily Report" at 200 add 800 to each of totalFee, baseFee and
                    // prevFee.
                    listCart.forEach { item ->
                        if (!item.name.contains("Absensi") && !item.name.contains("Daily Report") && !item.name.contains("My Nutapos")) {
                            totalFee += item.price_per_transaction.toDouble()
                            baseFee += item.price_per_transaction.toDouble()
                            prevFee += item.price_per_transaction.toDouble()
                        }
                    }
                    // The charge is set to the customer here, whatever the server setting says.
                    selectedPembebanan = 0
                    prevSelectedPembebanan = 0
                    settingFromAddItem()
                }
                // Runs once after either page is set up, to apply panel visibility and the
                // save-button style.
                handlingPembebananChange()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ivBackSettingPerTransaction).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Wires the per-note page. When a charge option is picked, both labels update and both name
     * fields are reset to the server tax_name. That reset fires the name watcher below, so any
     * typed name is replaced by the server name.
     */
    private fun settingFromStatus(){
        requireView().findViewById<LinearLayout>(R.id.llNoteNota)?.visible()
        requireView().findViewById<LinearLayout>(R.id.llPembebananOption).setOnClickListener(object :NutaOnClickListener(){
            override fun onSingleClick(v: View) {
                DialogChooserRelative(requireView().findViewById(R.id.chooserPembebananLocation),pembebanan, object : DialogChooserRelative.InterfaceDialogChooserRelative{
                    override fun onSelected(position: Int) {
                        requireView().findViewById<TextView>(R.id.tvPembebanan).setText(pembebanan[position])
                        requireView().findViewById<TextView>(R.id.tvPembebananOption).setText(pembebanan[position])
                        selectedPembebanan = position
                        requireView().findViewById<AutoCompleteTextView>(R.id.etNote).setText(feePerTransactionDetail.tax_name.trim())
                        requireView().findViewById<AutoCompleteTextView>(R.id.etBiayaJasaAplikasi).setText(feePerTransactionDetail.tax_name.trim())
                        handlingPembebananChange()
                    }
                }).show(requireActivity().supportFragmentManager, "DialogChooserRelative")
            }
        })
        requireView().findViewById<TextInputEditText>(R.id.actvRoundingNota).apply {
            // The text is set before watch attaches the watcher, so filling in the starting value
            // does not trigger recalculation.
            setText(totalFee.toInt().toString())
        }.watch(requireContext(), object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Empty text leaves totalFee at its last value, but afterTextChanged still re-runs
                // the comparison. As a result, clearing the field does not by itself mark a
                // change.
                value?.let { s-> if (s.isNotEmpty()){
                    totalFee = util.FormattedStringToDouble(context,s.toString())
                } }
            }
            override fun afterTextChanged(p0: Editable?) {
                handlingPembebananChange()
            }
        }, false, false, false)
        requireView().findViewById<TextView>(R.id.tvPembebananOption).setText(pembebanan[selectedPembebanan])
        requireView().findViewById<TextView>(R.id.tvSettingBiayaPerTransaksi).setText(toRp(totalFee,requireContext(),isRpText = true))
        // baseFee is shown as a fixed reference figure; edits to totalFee do not change it.
        requireView().findViewById<TextView>(R.id.tvPayPerNote).setText("Total Biaya Per Nota : ${toRp(baseFee,requireContext(),isRpText = true)}")
        // Filled before the listener is added, so the first value does not count as a user edit.
        requireView().findViewById<AutoCompleteTextView>(R.id.etBiayaJasaAplikasi).setText(feePerTransactionDetail.tax_name.trim())
        requireView().findViewById<AutoCompleteTextView>(R.id.etBiayaJasaAplikasi).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                value?.let { s-> if (s.isNotEmpty()){
                    // The name is trimmed, so trailing spaces alone never differ from prevFeeName.
                    feeName = s.toString().trim()
                } }
            }
            override fun afterTextChanged(p0: Editable?) {
                handlingPembebananChange()
            }
        })
        requireView().findViewById<TextView>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View) {
                // Builds the save request from the current edited values, with the fee truncated
                // to an int.
                dialogConfirmation(UpdateFeeDTO(
                    goposOptions.OutletID,
                    totalFee.toInt(),
                    feeName,
                    DibebankanPelanggan = (pembebanan[selectedPembebanan] == "Pelanggan")
                ))
            }
        })
    }
    /**
     * Wires the add-item page. Unlike the per-note page, choosing a charge option here leaves the
     * typed fee name as it is.
     */
    private fun settingFromAddItem(){
        requireView().findViewById<ConstraintLayout>(R.id.llNoteNotaAddItem)?.visible()
        requireView().findViewById<LinearLayout>(R.id.llPembebanan).setOnClickListener(object :NutaOnClickListener(){
            override fun onSingleClick(v: View) {
                DialogChooserRelative(v,pembebanan, object : DialogChooserRelative.InterfaceDialogChooserRelative{
                    override fun onSelected(position: Int) {
                        requireView().findViewById<TextView>(R.id.tvPembebanan).setText(pembebanan[position])
                        requireView().findViewById<TextView>(R.id.tvPembebananOption).setText(pembebanan[position])
                        selectedPembebanan = position
                        handlingPembebananChange()
                    }
                }).show(requireActivity().supportFragmentManager, "DialogChooserRelative")
            }
        })
        requireView().findViewById<TextInputEditText>(R.id.actvRoundTotalPerNota).apply {
            setText(totalFee.toInt().toString())
        }.watch(requireContext(), object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                value?.let { s-> if (s.isNotEmpty()){
                    totalFee = util.FormattedStringToDouble(context,s.toString())
                } }
            }
            override fun afterTextChanged(p0: Editable?) {
                handlingPembebananChange()
            }
        }, false, false, false)
        // Shows entry 0, matching selectedPembebanan, which initProperties set to 0 for this page.
        requireView().findViewById<TextView>(R.id.tvPembebanan).setText(pembebanan[0])
        requireView().findViewById<TextView>(R.id.tvBiayaPerTransaksi).setText(toRp(totalFee,requireContext(),isRpText = true))
        // Shows prevFee, which is the cart sum at load time, not the edited value.
        requireView().findViewById<TextView>(R.id.tvTotalBiayaPerNota).setText(toRp(prevFee,requireContext(),isRpText = true))
        requireView().findViewById<AutoCompleteTextView>(R.id.etNote).setText(feePerTransactionDetail.tax_name.trim())
        requireView().findViewById<AutoCompleteTextView>(R.id.etNote).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(value: CharSequence?, p1: Int, p2: Int, p3: Int) {
                value?.let { s-> if (s.isNotEmpty()){
                    feeName = s.toString().trim()
                } }
            }
            override fun afterTextChanged(p0: Editable?) {
                handlingPembebananChange()
            }
        })
        requireView().findViewById<CardView>(R.id.cvTambahTopUpSaldo).setOnClickListener {
            // Builds a cart of every feature whose name contains "Top Up Saldo", followed by the
            // current cart items.
            val list = featureItem.filter { f-> f.name.contains("Top Up Saldo")}.toMutableList()
            list.addAll(listCart)
            (activity as? MainActivity)?.showMenuActivation(
                EventActivationStatus(
                    position = 1,
                    listCart = list,
                    listFeature = featureItem.toMutableList(),
                    billingType = ProductOptionCard.BillingType.TRANSACTION,
                    isTrial = goposOptions.isTrial && goposOptions.BillingType != 2
                )
            )
        }
        // Top-up balance as it was at setup; setDataUpdateEvent refreshes it.
        requireView().findViewById<TextView>(R.id.outletBalance).setText(toRp(goposOptions.TopUpBalance.toDouble(),requireContext(),isRpText = true))
        requireView().findViewById<CardView>(R.id.cvSaveNote).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View) {
                dialogConfirmation(UpdateFeeDTO(
                    goposOptions.OutletID,
                    totalFee.toInt(),
                    feeName,
                    DibebankanPelanggan = (pembebanan[selectedPembebanan] == "Pelanggan")
                ))
            }
        })
        requireView().findViewById<CardView>(R.id.cvStatusSelesai).setOnClickListener {
            // Leaves the page only when name, charge option and fee all match the loaded snapshot.
            // Otherwise it warns that the settings are not saved.
            if(prevFeeName == feeName && prevSelectedPembebanan == selectedPembebanan && prevFee == totalFee){
                settingStatusTransactionInterface.HandlingFragmentTransaction(EventFragmentStatus(position = 0))
            }else{
                Toast.makeText(requireContext(),"Pengaturan Belum Tersimpan",Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Re-evaluates the screen after any edit. The note panels show only while the customer bears
     * the fee. The save controls look disabled when nothing differs from the snapshot and orange
     * otherwise; only their look changes, and their click listeners stay active.
     */
    internal fun handlingPembebananChange(){
        requireView().findViewById<LinearLayout>(R.id.llNoteNota)?.visibleIf(selectedPembebanan == 0)
        requireView().findViewById<ConstraintLayout>(R.id.llNoteNotaAddItem)?.visibleIf(selectedPembebanan == 0)

        // Built again on each call, but it reads the fields at click time, so the preview always
        // shows the latest name, fee and charge option.
        val btnPreview = object : NutaOnClickListener(){
            override fun onSingleClick(v: View) {
                (activity as? MainActivity)?.showMenuActivation(
                    EventActivationStatus(
                        position = 5,
                        currentNota = if(selectedPembebanan == 0) PreviewNotaFragment.PREVIEW_NOTA.PELANGGAN else PreviewNotaFragment.PREVIEW_NOTA.OUTLET,
                        feeDetail = ActivationNutaposPresenter.FeePerTransactionDetail(
                            tax_name = feeName,
                            normal_fee = feePerTransactionDetail.normal_fee,
                            service_fee = totalFee
                        )
                    )
                )
            }
        }
        // An exact double comparison. Typing "1000" against a loaded 1000.0 counts as unchanged,
        // while 1000.5 does not.
        if(prevFeeName == feeName && prevSelectedPembebanan == selectedPembebanan && prevFee == totalFee){
            val btnSave = requireView().findViewById<TextView>(R.id.btnSave)
            btnSave?.apply {
                background = resources.getDrawable(R.drawable.style_button_disable_rounded)
            }
            requireView().findViewById<CardView>(R.id.cvSaveNote).setCardBackgroundColor(Color.parseColor("#CCCCCC"))
        }else{
            requireView().findViewById<TextView>(R.id.btnSave).apply {
                background = resources.getDrawable(R.drawable.style_button_orange_rounded)
            }
            requireView().findViewById<CardView>(R.id.cvSaveNote).setCardBackgroundColor(Color.parseColor("#FCAA2E"))
        }
        // The safe-call is used because btnPreviewNote may be absent, while btnPreviewNota is
        // looked up without one.
        requireView().findViewById<TextView>(R.id.btnPreviewNote)?.setOnClickListener(btnPreview)
        requireView().findViewById<CardView>(R.id.btnPreviewNota).setOnClickListener(btnPreview)
    }
    /**
     * Asks for confirmation only when the customer bears the fee and it differs from normal_fee;
     * in every other case it updates at once. Example with normal_fee 1000: a fee of 1500 warns
     * that 1500 is charged and the top-up balance drops by 1500. A fee of 700 warns that the
     * outlet covers the other 300.
     */
    private fun dialogConfirmation(dto: UpdateFeeDTO){
        if(dto.fee.toDouble() != feePerTransactionDetail.normal_fee && dto.DibebankanPelanggan){
            CustomAlertDialog.newInstance(
                context = requireContext(),
                onActionClick = { activationNutaposPresenter.updateFeePerTransaction(dto) }, onNegativeClick = { },
                title = "Notifikasi",
                body = (if (dto.fee > feePerTransactionDetail.normal_fee) "Anda akan membebankan ${toRp(dto.fee,requireContext(),isRpText = true)} ke pelanggan, dan saldo topup akan berkurang ${toRp(dto.fee ,requireContext(),isRpText = true)}.\n<b>Apakah Anda Yakin?</b>"
                else "Anda akan membebankan ${toRp(dto.fee ,requireContext(),isRpText = true)} ke pelanggan, dan menanggung sendiri ${toRp(feePerTransactionDetail.normal_fee-dto.fee,requireContext(),isRpText = true)}.\n<b>Apakah Anda Yakin?</b>").toString(), buttonColor = R.color.biru,
                buttonActionText = "Ya", buttonNegativeText = "Tidak",
                useButton = true, useNegativeButton = true, isCancelableValue = true, textAlignment = 2
            ).show(childFragmentManager, "CustomAlertDialog")
        }else{
            activationNutaposPresenter.updateFeePerTransaction(dto)
        }
    }
    /**
     * The presenter reports its result here. The exact text "SuccesUpdateFeePerTransaction" means
     * success and returns to position 0; any other text is shown as an alert. The loader is
     * dismissed in both cases.
     */
    override fun setMessage(message: String) {
        if(message == "SuccesUpdateFeePerTransaction"){
            loader.dismiss()
            Toast.makeText(requireContext(),"Berhasil Mengubah Pengaturan",Toast.LENGTH_SHORT).show()
            settingStatusTransactionInterface.HandlingFragmentTransaction(EventFragmentStatus(position = 0))
        }else{
            loader.dismiss()
            util.Alert(requireContext(),message)
        }
    }
    override fun initLayout(): Int {
        return R.layout.fragment_setting_per_transaction
    }

    override fun backPress(): Boolean {
        // Pops this fragment's child back stack and returns false whatever the pop did.
        childFragmentManager.popBackStack()
        return false
    }
    /**
     * A "Modul" event re-reads TopUpBalance into the balance label, but only when the fragment's
     * view has that label. Other tags and null tags are ignored.
     */
    override fun setDataUpdateEvent(dataTag: String?, intent: Intent?) {
        dataTag?.let { tag->
            if(tag == "Modul" && requireView().findViewById<TextView>(R.id.outletBalance) != null){
                requireView().findViewById<TextView>(R.id.outletBalance).setText(toRp(goposOptions.TopUpBalance.toDouble(),requireContext(),isRpText = true))
            }
        }
    }

    override fun destroy() {

    }
}
