/*
 * Records incoming cash on a phone layout, with a ViewFlipper whose child 0 lists entries for a
 * date range and child 1 holds the entry form. Setup wires the form in initAddFinanceIn, then asks
 * the presenter for today's list in initListFinanceIn; loadListByDate draws the list from records
 * stored on the device. Saving is two steps: the save button validates the fields, then
 * addFinanceIn calls the presenter's save or update depending on mode. The presenter reports back
 * through setMessage; a success resets the form through refreshText and may pulse the cash drawer
 * through bukaLaci. Form state lives in shared fields (mode, cbi, receiveType, accountID,
 * isPelanggan, imageFilePhone, imageString, isDeleteClicked), which every path that leaves the
 * form must reset. Photos come from ImagePicker below API 29 and from system camera or gallery
 * intents from API 29 on, and onActivityResult copies each picked image into app storage.
 */
package com.brinolia.nuta.feature.financephone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.epson.eposprint.Builder
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.jakewharton.rxbinding2.widget.RxTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.DescDialogFinance
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.FinanceDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.setAvailable
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.activation.dialog.DateChooserDialog
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.finance.ChooseJenisDialog
import com.brinolia.nuta.feature.finance.FinanceInInterface
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import com.brinolia.nuta.feature.finance.FinancePresenter
import com.brinolia.nuta.feature.financephone.adapter.FinanceInPhoneAdapter
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem
import com.brinolia.nuta.utils.GenerateCustomerDepositBytes
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function5
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements FinanceInInterface so the presenter can push list loads, status messages and errors
 * back to this fragment. It implements PrinterExecution.PrinterExecutionInterface so it can be
 * passed as the callback to PrinterExecution in doPrint and bukaLaci. InterfaceBackHandling routes
 * back presses into onBackCashier. Several of the interface callbacks are empty here.
 */
class FinanceInPhoneFragment : BaseFragment(), FinanceInInterface, PrinterExecution.PrinterExecutionInterface, InterfaceBackHandling {

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var financeInPresenter: FinanceInPresenter

    @Inject
    lateinit var financePresenter: FinancePresenter

    lateinit var supportFM: FragmentManager
    /**
     * Registered in initAddFinanceIn. Its result callback reads the chosen customer back from the
     * presenter rather than from the returned Intent.
     */
    private var customerForResult: ActivityResultLauncher<Intent>? = null

    /**
     * Income type sent to save and update: 0 while none is chosen, 1 for radioPendapatanLain, and
     * 2 for any other radio choice or whenever a customer is picked. It is copied from IncomeType
     * when editing and reset to 0 when the customer is removed.
     */
    var receiveType: Int = 0
    /**
     * The record being edited, set by initEditFinanceIn and cleared by refreshText. If it is null
     * in EDIT mode, addFinanceIn passes a blank CashBankIn to the update.
     */
    var cbi: CashBankIn? = null
    /**
     * Assigned to the default cash account in initAddFinanceIn. Reading it earlier throws
     * UninitializedPropertyAccessException, because it is lateinit.
     */
    lateinit var cashBankAccountSelected: MasterCashBankAccount
    /**
     * Set to true when a customer is chosen. It suppresses the missing-account error, because
     * picking a customer also hides the account chooser and clears accountID.
     */
    private var isPelanggan: Boolean = false
    /**
     * Holds the latest combined result of the four text checks in fieldValidation.
     */
    private var isValidation: Boolean = false
    /**
     * Decides what btnChooseCustomer2 does. SELECT opens CustomerActivity. DELETE clears the
     * chosen customer and restores free text entry.
     */
    var modeCustomer: ModeCustomer? = null

    /**
     * Created in initAddFinanceIn. The sticky Bluetooth print path shows and hides it through its
     * progress callback.
     */
    private var printerLoader: MyProgressDialog? = null

    /**
     * The photo attached to the entry, passed to the presenter on save and update. It is null when
     * no photo is picked or when the photo was cleared.
     */
    var imageFilePhone: File? = null
    /**
     * Path of the picked or copied photo. An empty string means no photo is selected, and a
     * rejected pick falls back to this value.
     */
    var imageString : String = ""

    /**
     * Set to true when the user clears the photo, and passed to updateCashBankIn so an edit can
     * drop the stored image. refreshText resets it to false.
     */
    private var isDeleteClicked = false

    /**
     * SAVE is set by the add button and EDIT by initEditFinanceIn. addFinanceIn unwraps it with
     * !!, so it must be set before the save button is pressed.
     */
    var mode: MODE? = null
    /**
     * The chosen account id, where 0 means none. It is cleared whenever the income type radio
     * changes or a customer is picked, and copied from Account_ID when editing.
     */
    var accountID: Int = 0

    override fun initLayout(): Int = R.layout.fragment_finance_in_phone

    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        //do nothing
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        //do nothing
    }

    override fun initInjection(activity: BaseActivity) {
        // The injected presenter is lateinit, so injection has to happen before attachView uses
        // financeInPresenter. detachView in destroy undoes the attach.
        activityComponent?.inject(this)
        financeInPresenter.attachView(this)
    }

    /**
     * The form listeners are wired before the list request is made. modeCustomer is set
     * afterwards; the customer button reads it at click time, so it starts in SELECT.
     */
    override fun initProperties(view: View) {
        setHasOptionsMenu(true)
        initAddFinanceIn()
        initListFinanceIn()
        modeCustomer = ModeCustomer.SELECT

        supportFM = requireActivity().supportFragmentManager
        val dateNow = Calendar.getInstance()
        // Today's date is formatted as yyyy-MM-dd with an Indonesian locale, then converted for
        // display. The header shows the same day on both sides of " - ", which matches the list
        // request made in initListFinanceIn.
        val dt = util.formatStrDateToIndonesia(SimpleDateFormat("yyyy-MM-dd", Locale("id")).format(dateNow.time))

        val dateFilter = "$dt - $dt"
        requireView().findViewById<TextView>(R.id.tvDateRange).text = dateFilter
        requireView().findViewById<RelativeLayout>(R.id.rlHeader).setOnClickListener {
            val dateDialog = DateChooserDialog(DateRangeChooserListener(this))
            dateDialog.show(supportFM, "DateChooserDialog")
        }

        // The add button is shown only when the user's AllowTambahUangMasuk flag is exactly 1. Any
        // other value hides it.
        if (LoginHelper.getInstance().getUser().AllowTambahUangMasuk == 1) {
            requireView().findViewById<LinearLayout>(R.id.btnAddFinance).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.btnAddFinance).gone()
        }

    }

    /**
     * Returns the screen to list mode: it hides the save button, resets the add-button title and
     * requests entries for today only. It runs again from refreshText, so each exit from the form
     * reloads the list and replaces the add-button listener with an identical one.
     */
    fun initListFinanceIn() {
        requireView().findViewById<Button>(R.id.btn_simpan).gone()
        requireView().findViewById<TextView>(R.id.tvAddFinance).text = getString(R.string.buat_transaksi_uang_masuk)

        val dateNow = Calendar.getInstance()
        financeInPresenter.getListCashBankIn(
            dateNow.time,
            dateNow.time,
            GoposOptions().getOptions(requireContext())
        )

        // Flips to the form page (child 1) and puts the form in SAVE mode. Without this
        // assignment, addFinanceIn would hit a null mode.
        requireView().findViewById<LinearLayout>(R.id.btnAddFinance).setOnClickListener {
            requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 1
            mode = MODE.SAVE
            requireView().findViewById<Button>(R.id.btn_simpan).visible()
        }
    }


    private fun initAddFinanceIn() {
        imageFilePhone = null

        // Account settings are fetched only when none are stored locally, so a device that already
        // has them does not make this request again.
        if (AccountSetting.getAllAccountSetting(requireContext()).size == 0) {
            financePresenter.getDataAccountSetting()
        }



        // If the presenter holds no customer after the picker returns, nothing changes. Otherwise
        // the received-from text becomes the label plus the customer name, and TYPE_NULL stops
        // typing into it. The button switches to remove mode, the type is forced to non-income,
        // and the account chooser is hidden with accountID cleared.
        customerForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (financeInPresenter.getMasterCustomer() == null) return@registerForActivityResult
                val pelanggan = getString(R.string.pelanggan_) + " ${financeInPresenter.getMasterCustomer()?.CustomerName}"

                requireView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
                    setText(pelanggan)
                    inputType = InputType.TYPE_NULL
                }
                requireView().findViewById<TextView>(R.id.btnChooseCustomer2).text = getString(R.string.hapus_pelanggan)
                modeCustomer = ModeCustomer.DELETE
                // Checking the radio fires the rgJenis listener only if the checked button
                // actually changes. The explicit receiveType assignment below keeps the value at 2
                // when radioNonPendapatan was already checked.
                requireView().findViewById<RadioButton>(R.id.radioNonPendapatan).isChecked = true

                /* Jenis */
                requireView().findViewById<TextView>(R.id.actvJenis).text = getString(R.string.non_pendapatan)
                receiveType = 2

                isPelanggan = true
                requireView().findViewById<ConstraintLayout>(R.id.llFromAkun).gone()
                accountID = 0
            }
        }
        // Opens KindDescDialog with a title, a description and an example for each of the two
        // income kinds, as six strings.
        getRootView().findViewById<TextView>(R.id.btnMore).setOnClickListener {
            val kindDescDialog = KindDescDialog(
                DescDialogFinance(
                    getString(R.string.pendapatan_lain),
                    getString(R.string.text_desc_pendapatan),
                    getString(R.string.menjual_kemasan_kardus_ke_loak),
                    getString(R.string.non_pendapatan),
                    getString(R.string.text_desc_non_pendapatan),
                    getString(R.string.text_example_non_pendapatan)
                )
            )
            kindDescDialog.show(supportFM, "KindDescDialog")
        }
        /* Akun */
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        requireView().findViewById<ImageButton>(R.id.btnImageCashinPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showGallery()
            }
        })

        requireView().findViewById<ImageButton>(R.id.btnCameraCashinPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showCamera()
            }
        })

        // Tapping the image area opens ImageSelectorDialog to choose between the camera and the
        // gallery. After a photo is loaded, this listener is replaced with a viewer listener;
        // refreshText and the clear button put a picker listener back.
        requireView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val imageSelectorDialog = ImageSelectorDialog(RefreshTextSelectorListener(this@FinanceInPhoneFragment))
                imageSelectorDialog.show(supportFM, "ImageSelectorDialog")
            }
        })

        getRootView().findViewById<TextView>(R.id.btnImageChangeCashin).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val imageSelectorDialog = ImageSelectorDialog(RefreshTextSelectorListener(this@FinanceInPhoneFragment))
                imageSelectorDialog.show(supportFM, "ImageSelectorDialog")
            }
        })

        // Clears the preview and both image fields, and sets isDeleteClicked so an edit removes
        // the stored image. The image area is then rebound to ImageUploadClickListener, because
        // any listener that opened the old image would now show nothing.
        requireView().findViewById<TextView>(R.id.btnImageClearCashinPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                getRootView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin).setImageDrawable(null)
                getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).visible()
                imageString = ""
                imageFilePhone = null
                isDeleteClicked = true
                requireView().findViewById<LinearLayout>(R.id.llUpdateImage).gone()
                requireView().findViewById<RelativeLayout>(R.id.relativeLayout11)
                    .setOnClickListener(ImageUploadClickListener(this@FinanceInPhoneFragment))
            }
        })


        getRootView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())

        // The streams in fieldValidation subscribe to the form views, so it must run after those
        // views exist, which holds here.
        fieldValidation()

        printerLoader = MyProgressDialog(requireContext())

        context?.let {
            // The amount field is formatted as the user types. The save handler and addFinanceIn
            // read it back with util.FormattedStringToDouble rather than parsing the raw text.
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).watch(it, AmountTextWatcher(), true, false, true)
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvJenis).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val chooseJenisDialog = ChooseJenisDialog(ChooseJenisListener(this@FinanceInPhoneFragment), true)
                    chooseJenisDialog.show(requireActivity().supportFragmentManager, "ChooseJenisDialog")
                }
            })

            // checkedId is -1 when the group is cleared, and that also yields type 2, because only
            // radioPendapatanLain maps to 1. Any previously chosen account is cleared on every
            // type change.
            getRootView().findViewById<RadioGroup>(R.id.rgJenis).setOnCheckedChangeListener { _, checkedId ->
                receiveType = if (checkedId == R.id.radioPendapatanLain) {
                    1
                } else {
                    2
                }
                if (accountID != 0) {
                    accountID = 0
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun).apply {
                        setText("")
                    }
                }
            }
        }

        // The three field errors are cleared before leaving, so they are not still showing the
        // next time the form opens.
        getRootView().findViewById<ImageView>(R.id.ic_cloese).setOnClickListener {
            requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = false

            onBackCashier()
        }

        // All fields are checked on every click so that every error shows at once. Only the three
        // TextInputLayout error flags decide whether the save goes ahead; tvErrAcc is shown or
        // hidden but is not part of that final check.
        getRootView().findViewById<Button>(R.id.btn_simpan).setOnClickListener {
            /* Set Error jika data tidak valid */
            val actvValue = util.FormattedStringToDouble(
                context,
                getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).textToString()
            )
            /* Menampung value actvValue untuk di validate */
            val validateValue = requireView()
                .findViewById<AutoCompleteTextView>(R.id.actvValue)
                .textToString()
                .trim()

            /* Set Error jika ReceivedFrom tidak diisi */
            if (getRootView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).text.isEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.llFrom).error = getString(R.string.tidak_boleh_kosong)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.llFrom).error = null
                requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = false
            }
            /* Set Error jika JumlahMasuk tidak diisi atau value = 0 */
            if (getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).text.isEmpty()
                || actvValue == 0.0 || validateValue.equals("rp", ignoreCase = true)
            ) {
                requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.llValue).error = if (getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).text.isNotEmpty() &&
                    !validateValue.equals("rp", ignoreCase = true)
                ) {
                    getString(R.string._jumlah_tidak_boleh_0)
                } else {
                    getString(R.string.tidak_boleh_kosong)
                }
            } else {
                requireView().findViewById<TextInputLayout>(R.id.llValue).error = null
                requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = false
            }
            /* Set Error jika note tidak diisi */
            if (getRootView().findViewById<AutoCompleteTextView>(R.id.actvNote).text.isEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.llNote).error = getString(R.string.tidak_boleh_kosong)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.llNote).error = null
                requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = false
            }

            /* Set Error jika isAccountingFeatureActive aktif dan akun belum dipilih */
            if (options.isAccountingFeatureActive() && accountID == 0 && !isPelanggan) {
                requireView().findViewById<TextView>(R.id.tvErrAcc).visible()
            } else {
                requireView().findViewById<TextView>(R.id.tvErrAcc).gone()
            }
            if (requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled
                || requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled
                || requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled
            ) {
                return@setOnClickListener
            }
            addFinanceIn()
        }

        financeInPresenter.listen()

        // One button both picks and removes a customer, depending on modeCustomer. The customer
        // picker is opened with the "fromFinance" extra set to true.
        requireView().findViewById<TextView>(R.id.btnChooseCustomer2)?.setOnClickListener {
            if (modeCustomer == ModeCustomer.SELECT) {
                val intent = Intent(requireContext(), CustomerActivity::class.java)
                intent.putExtra("fromFinance", true)
                customerForResult?.launch(intent)
            } else {
                // Removing the customer makes the received-from field editable again, clears the
                // type text and receiveType, and clears the presenter's customer. The account
                // chooser reappears only when the accounting feature is on.
                requireView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).apply {
                    setText("")
                    inputType = InputType.TYPE_CLASS_TEXT
                }
                modeCustomer = ModeCustomer.SELECT
                requireView().findViewById<TextView>(R.id.actvJenis).text = ""
                receiveType = 0
                financeInPresenter.setMasterCustomer(null)

                requireView().findViewById<ConstraintLayout>(R.id.llFromAkun).visibleIf(getGoposOptions().isAccountingFeatureActive())
                requireView().findViewById<TextView>(R.id.btnChooseCustomer2).text = getString(R.string.pilih_pelanggan)
            }

        }

        // The customer button shows only when DepositPelanggan is 1. When it is 0, any customer
        // held by the presenter is cleared, so a customer left over from earlier cannot reach a
        // save.
        val options = GoposOptions().getOptions(requireContext())
        options?.let {
            requireView().findViewById<TextView>(R.id.btnChooseCustomer2).visibleIf(it.DepositPelanggan == 1)
            if (it.DepositPelanggan == 0) {
                financeInPresenter.setMasterCustomer(null)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.llFromAkun).visibleIf(this.options.isAccountingFeatureActive())
        // actvAkun cannot be typed into or focused; a tap on it is forwarded to btnChooseAccount,
        // so both views share one flow.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun).apply {
            this.inputType = InputType.TYPE_NULL
            isFocusable = false
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btnChooseAccount).callOnClick()
        }
        requireView().findViewById<TextView>(R.id.btnChooseAccount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)

                // sharedPref is unwrapped with !!, which throws if the fragment has no context.
                // While "show_notif" in "finance_preference" is false, FinanceAlertDialog is shown
                // first. Once it is true, financeNoticeTask runs directly, and launchWhenResumed
                // delays it until the fragment is resumed.
                val sharedPref: SharedPreferences? = context?.getSharedPreferences(
                    "finance_preference", Context.MODE_PRIVATE
                )

                if (!sharedPref!!.getBoolean("show_notif", false)) {
                    val financeAlertDialog = FinanceAlertDialog(FinanceAlertListener(this@FinanceInPhoneFragment))
                    financeAlertDialog.show(supportFM, "FinanceAlertDialog")
                } else {
                    lifecycleScope.launchWhenResumed {
                        financeNoticeTask(this@FinanceInPhoneFragment)
                    }
                }

            }
        })
    }


    /**
     * Always resets the form first, and that reset also reloads the list. If the form page is
     * showing, the flipper goes back to the list and the save button is hidden again. Otherwise
     * the main activity switches its bottom navigation to index 3 and shows it.
     */
    private fun onBackCashier() {
        refreshText()

        Log.d("isi vFlipper", requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild.toString())
        if (requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild == 1) {
            requireView().findViewById<ViewFlipper>(R.id.vFlipper).showPrevious()
            requireView().findViewById<Button>(R.id.btn_simpan).gone()
        } else {
            (activity as? MainActivity)?.apply {
                switchBottomNavigation(3)
                showBottomNavigation(true)
            }
        }
    }

    override fun destroy() {
        financeInPresenter.detachView()
    }

    /**
     * combineLatest emits only after every source has emitted once. RxTextView and RxRadioGroup
     * emit the current value on subscribe, so a first result arrives straight away. The result is
     * true only when all four text fields are non-empty; the radio group's flag does not change
     * it.
     */
    private fun fieldValidation() {
        track(
            Observable.combineLatest(
                RxTextView.textChanges(getRootView().findViewById<AutoCompleteTextView>(R.id.actvAccount))
                    .map { text -> text.isNotEmpty() },
                RxTextView.textChanges(getRootView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom))
                    .map { text -> text.isNotEmpty() },
                RxTextView.textChanges(getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue))
                    .map { text -> text.isNotEmpty() },
                RxTextView.textChanges(getRootView().findViewById<AutoCompleteTextView>(R.id.actvNote))
                    .map { text -> text.isNotEmpty() },
                RxRadioGroup.checkedChanges(getRootView().findViewById<RadioGroup>(R.id.rgJenis)).map { id -> id != -1 },
                Function5 { isAccountSelected: Boolean, isReceivedFromFilled: Boolean, isValueFilled: Boolean, isNoteFilled: Boolean, isJenis: Boolean ->
                    isAccountSelected && isReceivedFromFilled && isValueFilled && isNoteFilled
                }
            )
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The save button is made available on every emission, whatever the result.
                    // Field errors are enforced only in the save click handler.
                    getRootView().findViewById<Button>(R.id.btn_simpan).setAvailable(true)
                    isValidation = it
                }
        )
    }

    /**
     * Reads the three text fields at click time, converting the formatted amount to a Double, and
     * sends them with the form state to the presenter. Only the EDIT call also passes the record
     * being edited and isDeleteClicked.
     */
    private fun addFinanceIn() {
        val user = LoginHelper.getInstance().getUser()
        val actvReceivedFrom = getRootView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).textToString()
        val actvValue = util.FormattedStringToDouble(context, getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).textToString())
        val actvNote = getRootView().findViewById<AutoCompleteTextView>(R.id.actvNote).textToString()
        when (mode!!) {
            MODE.SAVE -> {
                financeInPresenter.saveCashBankIn(
                    user,
                    requireContext(),
                    GoposOptions().getOptions(requireContext()),
                    cashBankAccountSelected,
                    actvReceivedFrom,
                    actvValue,
                    actvNote,
                    receiveType,
                    imageFilePhone,
                    imageString,
                    accountID
                )
            }
            MODE.EDIT -> {
                financeInPresenter.updateCashBankIn(
                    user,
                    GoposOptions().getOptions(requireContext()),
                    cbi ?: CashBankIn(),
                    cashBankAccountSelected,
                    actvReceivedFrom,
                    actvValue,
                    actvNote,
                    receiveType,
                    imageFilePhone,
                    isDeleteClicked,
                    imageString,
                    accountID
                )
            }
        }
    }

    /**
     * Resets every form field and all shared form state so that the next add or edit starts clean.
     * initListFinanceIn hides the save button at the start, the reset shows it again, and
     * onBackCashier hides it once the flipper returns to the list.
     */
    private fun refreshText() {
        initListFinanceIn()
        imageFilePhone = null
        cbi = null
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).setText(null)
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvValue).setText(null)
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvNote).setText(null)
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(null)
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvAkun).visible()
        getRootView().findViewById<LinearLayout>(R.id.llUpdateImage).gone()
        getRootView().findViewById<Button>(R.id.btn_simpan).visible()
        accountID = 0
        isDeleteClicked = false
        imageString = ""
        imageFilePhone = null
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvJenis).setText("")
        if (options.isAccountingFeatureActive()) {
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvAkun).visible()
        }

        requireView().findViewById<LinearLayout>(R.id.llChangeAccount).gone()
        // Puts the picker listener back on the image area, replacing the viewer listener left by
        // an edit or a pick. The preview, placeholder and spinner are reset to match an empty
        // form.
        requireView().findViewById<RelativeLayout>(R.id.relativeLayout11)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val imageSelectorDialog = ImageSelectorDialog(RefreshTextSelectorListener(this@FinanceInPhoneFragment))
                    imageSelectorDialog.show(supportFM, "ImageSelectorDialog")
                }
            })
        requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin).setImageDrawable(null)
        getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).visible()
        getRootView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility = View.GONE
    }

    override fun onRefreshListCashBankIn(listCashBankIn: List<CashBankIn>) {

    }

    override fun onListCashBankInLoaded(dt1: String, dt2: String) {
        loadListByDate(dt1, dt2)
    }

    /**
     * Reads the entries for the given date strings from local storage and binds a new adapter on
     * every call. Entries are sorted newest first by transaction id when there are two or more.
     * Tapping an image opens ImageViewDialog; tapping an entry opens FinanceDialog only if the
     * user may edit or delete.
     */
    fun loadListByDate(dt1: String, dt2: String) {
        val bankInLocals = CashBankIn().getCashBankInLocal(context, dt1, dt2, GoposOptions().getOptions(requireContext()))

        if (bankInLocals.size > 1) {
            bankInLocals.sortWith(DescendingTransactionIdComparator<CashBankIn>())
        }

        if (bankInLocals.isNotEmpty()) {
            requireView().findViewById<View>(R.id.layoutEmptylist)?.visible()
            val financeInPhoneAdapter = FinanceInPhoneAdapter(bankInLocals, { imageUrl ->
                ImageViewDialog(requireContext(), "", imageUrl, false)
                    .show(supportFM, "ImageViewDialog")
            }, { cb ->
                if (LoginHelper.getInstance().getUser().AllowEditUangMasuk == 1 || LoginHelper.getInstance().getUser().AllowHapusUangMasuk == 1) {
                    // FinanceInPhoneAdapterListener receives this fragment, so FinanceDialog's
                    // choices can come back to this fragment, for example through
                    // initEditFinanceIn.
                    FinanceDialog(cb, null, FinanceInPhoneAdapterListener(this))
                        .show(supportFM, "FinanceDialog")
                }
            })
            requireView().findViewById<View>(R.id.layoutEmptylist)?.gone()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).visible()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).adapter = financeInPhoneAdapter
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).layoutManager = LinearLayoutManager(requireContext())
        } else {
            // With no entries, the list is hidden and the empty layout's title and subtitle are
            // set to the no-data texts.
            requireView().findViewById<View>(R.id.layoutEmptylist)?.visible()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).gone()

            requireView().findViewById<View>(R.id.layoutEmptylist)?.findViewById<TextView>(R.id.tvTitle)?.text =
                getString(R.string.tidak_ada_data_transaksi_uang_masuk)
            requireView().findViewById<View>(R.id.layoutEmptylist)?.findViewById<TextView>(R.id.tvSubTitle)?.text =
                getString(R.string.silahkan_ubah_tanggal_di_pojok_kanan_atas_atau_buat_transaksi_uang_masuk)
        }
    }

    /**
     * A null argument throws through !!. Flips to the form in EDIT mode and fills it from the
     * record. The amount is shown as toInt, so a fractional part is dropped: 15000.75 appears as
     * "15000".
     */
    fun initEditFinanceIn(cbi: CashBankIn?) {
        cbi!!.let { cashBankIn ->
            this.cbi = cashBankIn
            requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 1
            receiveType = cashBankIn.IncomeType
            accountID = cashBankIn.Account_ID
            mode = MODE.EDIT
            requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankIn.CashBankAccountName)
            requireView().findViewById<AutoCompleteTextView>(R.id.actvReceivedFrom).setText(cashBankIn.ReceivedFrom)
            requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).setText(cashBankIn.Amount.toInt().toString())
            requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).setText(cashBankIn.Note)
            /* Jenis */
            requireView().findViewById<TextView>(R.id.actvJenis).text =
                getString(if (cashBankIn.IncomeType == 1) R.string.pendapatan_lain else R.string.non_pendapatan)

            // The account name and the change-account row appear only when Account_ID resolves to
            // an account; otherwise actvAkun keeps its earlier text.
            val account = financeInPresenter.getMasterAccountById(cashBankIn.Account_ID)
            account?.let {
                requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(it.getDisplayName())
                requireView().findViewById<LinearLayout>(R.id.llChangeAccount).visible()
            }

            // Only load when no local file is picked and there is an image link with a URL or not yet synced
            if ((imageFilePhone == null && cashBankIn.ImageLink.isNotEmpty() && cashBankIn.ImageURL.isNotEmpty()
                        ).not() && !(imageFilePhone == null && cashBankIn.ImageLink.isNotEmpty() && !cashBankIn.IsImageSync)
            ) {
                // For example, a record with an empty ImageLink returns here, so the upload
                // placeholder stays visible and the image area keeps its picker listener.
                return
            }
            context?.let {
                // The early return above ensures ImageLink is non-empty here, so the download
                // branch runs only for links marked "#NotAutomaticallyDownloaded". A plain link
                // loads from the device.
                if (cashBankIn.ImageLink.isNotEmpty() && !cashBankIn.ImageLink.contains("#NotAutomaticallyDownloaded")) {
                    loadImage(cashBankIn, this, it, cashBankIn.ImageLink)
                } else {
                    financeInPresenter.downloadImageCashBankIn(
                        cashBankIn.RealTransactionID,
                        cashBankIn.DeviceNo,
                        DownloadImageListener(cashBankIn, it, this)
                    )
                }

                getRootView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(
                    ImageOpenListener(it, cashBankIn, this)
                )
            }
            getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).gone()
        }
    }

    /**
     * Builds a new GoposOptions on each read, so it always reflects the stored options. It needs
     * an attached fragment and throws through !! when getOptions returns null.
     */
    val options: GoposOptions
        get() = GoposOptions().getOptions(requireContext())!!

    /**
     * fName is appended with no separator, so it must begin with "/". From API 29 the app-specific
     * pictures directory is used; earlier versions use the public pictures directory.
     */
    private fun getImagePath(ctx: Context, fName: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + fName
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + fName
        }
    }

    /**
     * Looks for "nuta" in the first six characters of ImageLink. If it is absent, `image` is
     * loaded as given; if present, `image` is resolved under the pictures directory through
     * getImagePath. ImageLink must be at least six characters long, or substring throws.
     */
    internal fun loadImage(
        cashBankIn: CashBankIn, fragment: FinanceInPhoneFragment, context: Context,
        image: String
    ) {
        if (!cashBankIn.ImageLink.substring(0, 6)
                .contains("nuta")
        ) {
            val ivImageFromPhone = fragment.requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)
            ivImageFromPhone.onLoadOffline(context, image)
            fragment.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
        } else if (cashBankIn.ImageLink.substring(0, 6)
                .contains("nuta")
        ) {
            val ivImageFromPhone = fragment.requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)
            ivImageFromPhone.onLoadOffline(context, getImagePath(context, image))
            fragment.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
        }
    }

    /**
     * Uses the Epson path when Bluetooth printing is on and either TMPrinter is 7 or 2, or the
     * printer address contains "TM"; otherwise it prints receipt bytes built from
     * "CustomerDepositLayout". In the raw-bytes path, the bytes are unwrapped with !!.
     */
    override fun doPrint(bytes: CashBankIn) {
        val options = GoposOptions().getOptions(requireContext())
        if (options.UseBluetoothPrinter && (options.TMPrinter == 7 || options.TMPrinter == 2 || options.PrinterMacAddress.contains(
                "TM"
            ))
        ) {
            val result = EpsonResult()
            // 0: Wi-Fi, 2: Bluetooth
            val connectionType = if (options.UseWifiPrinter) {
                0
            } else {
                2
            }

            var printerType = "TM-U220"
            // The model is the first "#"-separated segment that starts with "TM":
            // "X#TM-T82#AutoCut" gives "TM-T82". Without such a segment it stays "TM-U220".
            if (options.PrinterMacAddress.contains("TM")) {
                val tmPrinter = getGoposOptions().PrinterMacAddress
                tmPrinter.split("#").firstOrNull { it.startsWith("TM") }?.let { printerType = it }
            }

            val pr = GenerateCustomerDepositBytes.generateBuilderCustomerDeposit(bytes, result, printerType, requireContext(), options)
            val printerExecution = PrinterExecution(requireContext(), this)
            printerExecution.printWithEpson(pr, result, requireContext(), connectionType, options.PrinterMacAddress, null, 0)
        } else {
            val layout = ReceiptLayout.getLayout(context, "CustomerDepositLayout", "", options)

            val bytesToPrint = GenerateCustomerDepositBytes.getBytesFinancePrint(
                bytes, layout,
                options, false, options.TMPrinter, requireContext()
            )
            executePrintBT(bytesToPrint!!)
        }
    }

    fun setImage(context: Context, path: String) {
        val ivImage = requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)
        ivImage.onLoadWithoutCache(context, path)
    }

    /**
     * Each block is a separate if checked against the current options. Raw drawer bytes are sent
     * over Bluetooth for TMPrinter 4 and for other non-"TM" printers, and an Epson pulse is sent
     * when the address contains "TM" or TMPrinter is 2 or 7.
     */
    fun bukaLaci ()  {
        if (getGoposOptions().UseBluetoothPrinter && getGoposOptions().TMPrinter == 4) {
            val bytesToPrint = GenerateSaleBytes().getBytesOpenDrawer(getGoposOptions(), context)
            executePrintBT(bytesToPrint)
        }

        if (getGoposOptions().UseBluetoothPrinter
            && getGoposOptions().TMPrinter != 4
            && !getGoposOptions().PrinterMacAddress.contains("TM")
        ) {
            val bytesToPrint = GenerateSaleBytes().getBytesOpenDrawerBluePrint(getGoposOptions(), context)
            executePrintBT(bytesToPrint)
        }

        if (getGoposOptions().UseBluetoothPrinter &&
            (getGoposOptions().PrinterMacAddress.contains("TM") || getGoposOptions().TMPrinter == 2 || getGoposOptions().TMPrinter == 7)
        ) {
            val result = EpsonResult()
            // 0: Wi-Fi, 2: Bluetooth
            val connectionType = if (getGoposOptions().UseWifiPrinter) {
                0
            } else {
                2
            }

            var printerType = "TM-U220"
            if (getGoposOptions().PrinterMacAddress.contains("TM")) {
                val tmPrinter = getGoposOptions().PrinterMacAddress
                tmPrinter.split("#").firstOrNull { it.startsWith("TM") }?.let { printerType = it }
            }

            // Model names are normalised before building: any name containing "TM-T82X" becomes
            // "TM-T82", and any containing "TM Printer" becomes "TM-U220".
            if (printerType.contains("TM-T82X")) {
                printerType = "TM-T82"
            }

            if (printerType.contains("TM Printer")) {
                printerType = "TM-U220"
            }

            val builder = Builder(printerType, 6)
            // addPulse on the Epson Builder adds a drawer-kick pulse command, and this builder
            // holds nothing else.
            builder.addPulse(0, 1)

            val printerExecution = PrinterExecution(requireContext(), this)
            printerExecution.printWithEpson(builder, result, requireContext(), connectionType, getGoposOptions().PrinterMacAddress, null, 4)
        }
    }

    /**
     * Prints over a kept-open connection when the executor reports a sticky connection or the
     * address contains "LAN". Otherwise it opens a connection for this one job.
     */
    private fun executePrintBT(printBytes: ByteArray) {
        val printerExecutor = PrinterBTExecutor()
        val destination = "Kasir"

        if (printerExecutor.isStickyConnection(requireContext()) || getGoposOptions().PrinterMacAddress.contains("LAN")) {
            executeWithStickyPrint(printBytes, destination)
        } else {
            executeWithNonStickyConn(printBytes)
        }

    }


    private fun executeWithNonStickyConn(printBytes: ByteArray) {
        // The callback is stored in PrintExecutionUtils before the print starts, so a discovery or
        // finish event during this job reaches it. Discovery opens
        // BluetoothPrinterDiscoveryActivity with the bytes so that it can retry the print;
        // finishing resets the shared Bluetooth socket.
        PrintExecutionUtils.setBTInterfaceCallback(object : PrinterExecution.PrinterExecutionInterface {
            override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
                val i = Intent(this@FinanceInPhoneFragment.context, BluetoothPrinterDiscoveryActivity::class.java)
                i.putExtra("printBytes", printBytes)
                i.putExtra("PrinterMacAddress", macAddress)
                i.putExtra("isAsync", true)
                this@FinanceInPhoneFragment.startActivityForResult(i, CashierFragment.requestBluetoothPrinter)
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
                //do nothing
            }

            override fun onFinishPrintWithBluetooth(macAddress: String) {
                PrintExecutionUtils.resetBTSocket()
            }

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
                //do nothing
            }
        })

        // Only the part before the first '#' is the device address: "X#TM-T82" gives "X". The
        // AutoCut and AutoDrawer flags are matched case-insensitively in the full string.
        val macAddress = getGoposOptions().PrinterMacAddress.substringBefore('#')

        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            macAddress,
            printBytes,
            true,
            printerInfoDto = PrinterInfoDto("Kasir", "Bluetooth", getGoposOptions().TMPrinter, getGoposOptions().PrinterMacAddress.contains("AutoCut", true), getGoposOptions().PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }

    private fun executeWithStickyPrint(printBytes: ByteArray, printDestination: String) {
        PrinterBTExecutor().executeWithStickyPrint(
            context = requireContext(),
            macAddress = options.PrinterMacAddress.substringBefore("#"),
            byteArray = printBytes,
            callback = object : PrinterBluetoothCallback{
                // Progress is posted to the UI thread so that the progress dialog is touched only
                // on the main thread.
                override fun onProgress(load: Boolean) {
                    requireActivity().runOnUiThread {
                        printerLoader?.showIf(load)
                    }
                }

                override fun onFinishPrint(macAddress: String) {
                    // do nothing
                }

                // When the printer cannot be reached, the bytes and address go to a retry dialog
                // instead of rediscovery.
                override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                    showFailedPrintDialog(printBytes, macAddress)
                }

            },
            printerInfoDto = PrinterInfoDto(printDestination, "Bluetooth Sticky/LAN", options.TMPrinter, getGoposOptions().PrinterMacAddress.contains("AutoCut", true), getGoposOptions().PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }




    /**
     * Messages are matched by substring in order, so a message containing both "Sukses" and
     * "Failed" takes the success branch. Only "Sukses" ignores case. Messages that match nothing
     * are ignored.
     */
    override fun setMessage(message: String) {
        when {
            message.contains("Sukses", ignoreCase = true) -> {
                context?.let {
                    it.buildAlertDialog(
                        getString(R.string.informasi),
                        getString(R.string.uang_masuk_berhasil_disimpan),
                        getString(R.string.ok),
                        "",
                        positiveAction = {
                            refreshText()
                        }
                    )?.show()
                }

                getRootView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility = View.GONE
                getRootView().findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE

                // The drawer is pulsed as soon as the save succeeds, without waiting for the
                // success dialog; the form reset runs only when OK is tapped.
                bukaLaci()

            }
            message.contains("InProgress") -> {
                getRootView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility = View.VISIBLE
                // INVISIBLE keeps the button's space in the layout, so the spinner can take its
                // place without shifting the form.
                getRootView().findViewById<Button>(R.id.btn_simpan).visibility = View.INVISIBLE
            }
            message.contains("Failed") -> {
                context?.let {
                    it.buildAlertDialog(
                        getString(R.string.informasi),
                        getString(R.string.upload_foto_gagal),
                        getString(R.string.ok),
                        "",
                        false,
                        SetMessageConfirmHandler
                    )?.show()
                }

                getRootView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility = View.GONE
                getRootView().findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE
            }
            // This branch does not hide the spinner or restore the save button.
            message.contains("NotConnected") -> {
                context?.let {
                    it.buildAlertDialog(
                        getString(R.string.informasi),
                        getString(R.string.tidak_ada_koneksi),
                        getString(R.string.ok),
                        "",
                        false,
                        SetMessageCancelHandler
                    )?.show()
                }
            }
        }
    }


    /**
     * Three network or parse error texts are replaced by a generic check-your-connection message;
     * any other message is shown unchanged.
     */
    override fun setError(message: String) {
        when {
            message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)") ->
                util.Alert(
                    context,
                    getString(R.string.silahkan_cek_koneksi_internet_anda_lalu_coba_lagi)
                )
            else -> util.Alert(context, message)
        }
    }



    override fun setErrorPopUp(message: String) {
        //do nothing
    }


    /**
     * launchWhenResumed holds the dialog until the fragment is resumed, because print callbacks
     * can arrive while it is paused.
     */
    internal fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            this@FinanceInPhoneFragment.showFailedPrintDialogNow(printBytes, macAddress)
        }
    }

    enum class MODE {
        SAVE, EDIT
    }

    enum class ModeCustomer {
        SELECT, DELETE
    }


    /**
     * Without camera permission it only asks for it; onRequestPermissionsResult calls it again
     * when permission is granted. From API 29 the system camera writes to the Uri from setImageUri
     * and returns with code 303. Earlier versions use ImagePicker's camera.
     */
    fun showCamera() {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE_CAMERA
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            } else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }

    /**
     * From API 29 the system gallery is opened with code 23. Earlier versions use ImagePicker in
     * single-image, gallery-only mode with folders shown.
     */
    fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, 23)
        } else {
            context?.let {
                ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY)
                    .folderMode(true)
                    .toolbarFolderTitle("Folder")
                    .toolbarImageTitle("Tap to select")
                    .toolbarArrowColor(ContextCompat.getColor(it, R.color.white))
                    .includeVideo(true)
                    .single()
                    .enableLog(true)
                    .showCamera(false)
                    .theme(R.style.ImagePickerTheme)
                    .start()
            }
        }

    }


    /**
     * ImagePicker results come from API levels below 29. Code 303 is the system camera from API
     * 29, and code 23 is the system gallery pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val selectedImage = ImagePicker.getFirstImageOrNull(data)
            // imageFilePhone is set before the extension check, and a rejected extension restores
            // the previous selection.
            imageFilePhone = File(selectedImage.path)

            // The extension checks are case-sensitive suffix matches, so "photo.JPG" is rejected
            // while "photo.jpeg" is accepted.
            if (selectedImage.name.endsWith("jpg")) {
                imageString = selectedImage.path
                imageFilePhone = File(imageString)
            } else if (selectedImage.name.endsWith("png")) {
                imageString = selectedImage.path
                imageFilePhone = File(imageString)
            } else if (selectedImage.name.endsWith("jpeg")) {
                imageString = selectedImage.path
                imageFilePhone = File(imageString)
            } else {
                util.Alert(
                    context,
                    getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg)
                )
                imageFilePhone = if (imageString.isEmpty()) null else File(imageString)
                return
            }
            // After an accepted pick the preview is shown, the placeholder is hidden, and the
            // image area is rebound to open the picked image.
            context?.let { ctx ->
                getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).gone()
                val ivImageFromPhone = getRootView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)
                ivImageFromPhone.onLoadWithoutCache(ctx, imageString)
                setImage(ctx, imageString)
                getRootView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                getRootView().findViewById<RelativeLayout>(R.id.relativeLayout11)
                    .setOnClickListener(ActivityResultImageClickListener(ctx, this@FinanceInPhoneFragment))
            }
        } else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
            // Photo taken with the system camera on API 29+
            val ctx = context
            val selectedImageUri = if (ctx != null) imageUri else null
            if (ctx != null && selectedImageUri != null) {
                // The photo is copied into the app's pictures directory under "nuta" with a random
                // UUID name, so every capture gets a new file. Any file already at that path is
                // deleted first.
                val inputStream = ctx.contentResolver.openInputStream(selectedImageUri)
                val extension = selectedImageUri.path?.substring(selectedImageUri.path!!.lastIndexOf("."))

                imageString = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/" + UUID.randomUUID() + "." + extension

                val file = File(imageString)

                if (file.exists()) {
                    file.delete()
                }

                // The copy loop reads 4096-byte chunks until read returns -1, writing only the
                // `len` bytes actually read each time.
                val out = FileOutputStream(imageString)
                val buf = ByteArray(4096)
                var len: Int
                while (run { len = inputStream?.read(buf)!!
                        len } != -1) {
                    out.write(buf, 0, len)
                }

                getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).gone()

                imageFilePhone = File(imageString)
                val ivImageFromPhone = getRootView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)
                ivImageFromPhone.onLoadWithoutCache(ctx, imageString)

                setImage(ctx, imageString)

                getRootView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                // From here a tap on the image area opens the new photo in ImageViewDialog instead
                // of the picker.
                getRootView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        ImageViewDialog(requireContext(), imageString)
                            .show(supportFM, "ImageViewDialog")
                    }
                })
            }
        } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // Without a path in the DATA column the extension comes from the MIME type. A path
            // without an extension makes lastIndexOf return -1, and substring throws.
            val selectedImageUri = data!!.data
            // Asks the content resolver for the DATA column of the picked Uri. The cursor is
            // unwrapped with !!, and the column value can be null.
            val filePath = arrayOf(MediaStore.Images.Media.DATA)
            val c: Cursor = requireActivity().contentResolver
                .query(selectedImageUri!!, filePath, null, null, null)!!
            c.moveToFirst()
            val columnIndex: Int = c.getColumnIndex(filePath[0])
            val picturePath: String? = c.getString(columnIndex)
            c.close()
            context?.let { ctx ->
                val inputStream = ctx.contentResolver.openInputStream(selectedImageUri)
                val extension = picturePath?.let { p -> p.substring(p.lastIndexOf(".")) }
                    ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.contentResolver.getType(selectedImageUri)) ?: "")

                // Like the camera branch, this copies the picked image under a new UUID name in
                // the app's "nuta" pictures folder and stores that path in imageString.
                imageString = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/" + UUID.randomUUID() + "." + extension

                val file = File(imageString)

                if (file.exists()) {
                    file.delete()
                }
                val out = FileOutputStream(imageString)
                val buf = ByteArray(4096)
                var len: Int
                while (run { len = inputStream?.read(buf)!!
                        len } != -1) {
                    out.write(buf, 0, len)
                }

                getRootView().findViewById<TextView>(R.id.tvUploadImageCashin).gone()

                imageFilePhone = File(imageString)
                val ivImageFromPhone = getRootView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashin)

                ivImageFromPhone.onLoadWithoutCache(ctx, imageString)

                setImage(ctx, imageString)

                getRootView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                getRootView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        ImageViewDialog(requireContext(), imageString)
                            .show(supportFM, "ImageViewDialog")
                    }
                })
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the camera request is handled: a grant retries showCamera, and a denial shows a
            // short toast.
            REQUEST_CODE_CAMERA -> if (isAllPermissionsGranted(grantResults)) {
                showCamera()
            } else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }
    }

    /**
     * Runs the same back flow as the close icon and returns false in every case.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
        //do nothing
    }

    override fun onFinishPrintWithBluetooth(macAddress: String) {
        //do nothing
    }

    override fun onCashBankItemAdded(cashBankIn: CashBankIn) {
        //do nothing
    }

    override fun loadSelectedCashBankIn(
        response: ResponseFinanceInItem?,
        view: View,
        devno: Int,
        sleepCount: Int,
        Status: String
    ) {
        //do nothing
    }

    companion object {
        /**
         * Request code for the camera permission, matched in onRequestPermissionsResult.
         */
        const val REQUEST_CODE_CAMERA = 1
    }



}
