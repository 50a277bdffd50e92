/*
 * A phone-layout screen for recording money that leaves a cash or bank account. A ViewFlipper
 * switches between page 0, the list of outflows for a date range, and page 1, an entry form used
 * both to create and to edit an outflow. The presenter loads and saves records and reports back
 * through the FinanceOutInterface callbacks: onListCashBankOutLoaded redraws the list, and
 * setMessage and setError react to save results. Form state lives in shared fields (mode, cbo,
 * accountID, spendingType, imageString, imageFilePhone, isDeleteClicked); the form handlers fill
 * them, addFinanceOut reads them and refreshText clears them. Photos arrive from the camera or the
 * gallery through onActivityResult, and a successful save opens the cash drawer through Bluetooth,
 * sticky/LAN or Epson printer paths.
 */
package com.brinolia.nuta.feature.financephone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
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
import com.jakewharton.rxbinding2.widget.RxTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.DescDialogFinance
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.FinanceDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.setAvailable
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.activation.dialog.DateChooserDialog
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.finance.ChooseJenisDialog
import com.brinolia.nuta.feature.finance.FinanceOutInterface
import com.brinolia.nuta.feature.finance.FinanceOutPresenter
import com.brinolia.nuta.feature.finance.FinancePresenter
import com.brinolia.nuta.feature.financephone.adapter.FinanceOutPhoneAdapter
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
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
import io.reactivex.functions.Function4
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import javax.inject.Inject

/**
 * The fragment serves as the presenter's view, handles back presses and acts as a printer
 * callback. Its own printer callback methods are empty, so drawer results reported back to this
 * object are not acted on.
 */
class FinanceOutPhoneFragment : BaseFragment(), FinanceOutInterface, InterfaceBackHandling, PrinterExecution.PrinterExecutionInterface {

    /**
     * Field-injected in initInjection, which must happen before attachView is called on it there.
     */
    @Inject
    lateinit var financeOutPresenter: FinanceOutPresenter
    @Inject
    lateinit var gson: Gson
    /**
     * Set by fieldValidation to true only when all four watched text fields are non-empty.
     */
    private var isValidation: Boolean = false
    /**
     * The account the outflow is drawn from. initAddFinanceOut sets it to the default cash
     * account, and both the save and the update calls pass it to the presenter. Because it is
     * lateinit, it must be assigned before the save button can be pressed.
     */
    lateinit var cashBankAccountSelected: MasterCashBankAccount
    /**
     * SAVE when the form creates a record and EDIT when it changes cbo. addFinanceOut
     * force-unwraps it, so the add button, initEditFinanceOut or refreshText must set it before a
     * save.
     */
    var mode: MODE? = null
    enum class MODE {
        SAVE, EDIT
    }
    /**
     * The record being edited. initEditFinanceOut sets it and refreshText clears it to null.
     */
    private var cbo: CashBankOut? = null
    /**
     * Path of the photo picked or taken for the form; an empty string means no new photo. The
     * image handlers and refreshText set or clear it together with imageFilePhone.
     */
    var imageString: String = ""
    var imageFilePhone: File? = null
    private lateinit var session: SessionManager
    @Inject
    lateinit var financePresenter: FinancePresenter
    private var printerLoader: MyProgressDialog? = null
    /**
     * Records that the user cleared the image. Only the EDIT path passes it to the presenter, and
     * refreshText resets it to false.
     */
    private var isDeleteClicked: Boolean = false
    /**
     * initEditFinanceOut shows the value 1 as the cost kind and any other value as the non-cost
     * kind.
     */
    var spendingType: Int = 0
    /**
     * 0 means no ledger account has been chosen. While the accounting feature is on, the save
     * handler will not submit with this value at 0.
     */
    var accountID: Int = 0
    /**
     * Assigned in initProperties after initAddFinanceOut has run. The dialogs that use it are
     * opened only from click handlers, which run later, so it is set by the time they need it.
     */
    lateinit var supportFragmentManager: FragmentManager
    /**
     * Left empty, so pop-up errors from the presenter show nothing on this screen.
     */
    override fun setErrorPopUp(message: String) {
    }

    /**
     * Injection has to come first, because financeOutPresenter is a lateinit field until
     * activityComponent fills it.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        financeOutPresenter.attachView(this)
    }

    /**
     * Builds the form first and then starts loading the list. The header shows the same formatted
     * day on both sides of " - ", which matches the single-day range that initListFinanceOut
     * requests.
     */
    override fun initProperties(view: View) {
        setHasOptionsMenu(true)
        initAddFinanceOut()
        initListFinanceOut()
        val c = Calendar.getInstance()
        val tglMasukFormat = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
        val strDate = util.formatStrDateToIndonesia(tglMasukFormat.format(c.time))
        val dateRange = "$strDate - $strDate"
        supportFragmentManager =  requireActivity().supportFragmentManager
        requireView().findViewById<TextView>(R.id.tvDateRange).text = dateRange
        // Tapping the header opens a date picker, and DateChooserListener receives this fragment
        // so it can act on the chosen range.
        requireView().findViewById<RelativeLayout>(R.id.rlHeader).setOnClickListener {
            DateChooserDialog(DateChooserListener(this)).show(
                    supportFragmentManager,
                    "DateChooserDialog"
            )
        }
        // The add button is shown only when the user's add permission flag equals 1; any other
        // value hides it.
        if (LoginHelper.getInstance().user.AllowTambahUangKeluar == 1) {
            requireView().findViewById<LinearLayout>(R.id.btnAddFinance).visible()
        }else {
            requireView().findViewById<LinearLayout>(R.id.btnAddFinance).gone()
        }
    }
    /**
     * Puts the screen in list mode and asks the presenter for outflows with start and end both set
     * to the current moment; the rows come back through onListCashBankOutLoaded. refreshText also
     * calls it, so every reset reloads the list and rebinds the add button.
     */
    fun initListFinanceOut() {
        requireView().findViewById<Button>(R.id.btn_simpan).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvAddFinance).text= getString(R.string.buat_transaksi_uang_keluar)
        val cal = Calendar.getInstance()
        val options = getOptions()
        financeOutPresenter.getListCashBankOut(cal.time,cal.time,options)
        // The add button flips to the form page and puts the form in SAVE mode. The save button
        // hidden above becomes visible only here or through refreshText.
        requireView().findViewById<LinearLayout>(R.id.btnAddFinance).setOnClickListener {
            requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 1
            mode = MODE.SAVE
            requireView().findViewById<Button>(R.id.btn_simpan).visible()
        }

    }
    /**
     * Wires every form control once: the amount watcher, the validation stream, the image pickers,
     * the save handler, the ledger account chooser and the kind chooser. Account settings are
     * requested from the presenter only when the local store holds none.
     */
    private fun initAddFinanceOut() {

        if (AccountSetting.getAllAccountSetting(requireContext()).size==0)financePresenter.getDataAccountSetting()
        session = SessionManager(context)
        imageFilePhone = null
        // The "more" link opens a dialog that explains the two outflow kinds, using the cost and
        // non-cost title, description and example strings.
        rootView.findViewById<TextView>(R.id.btnMore).setOnClickListener {
            val financeDialog = KindDescDialog(
                DescDialogFinance(
                    getString(R.string.biaya),
                    getString(R.string.text_desc_biaya),
                    getString(R.string.text_contoh_biaya),
                    getString(R.string.non_biaya),
                    getString(R.string.desc_non_biaya),
                    getString(R.string.contoh_non_biaya),
                )
            )
            financeDialog.show(supportFragmentManager,
                "KindDescDialog")
        }
        context?.let {
            rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).watch(it,ValueTextWatcher(),true,false,true)

        }
        printerLoader = MyProgressDialog(requireContext())
        fieldValidation()
        // Closing the form clears the three field errors before onBackCashier resets the fields,
        // so old errors do not show on the next entry.
        rootView.findViewById<ImageView>(R.id.ic_cloese).setOnClickListener {
            requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = false
            onBackCashier()
        }

        requireView().findViewById<ImageButton>(R.id.btnImageCashoutPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showGallery()
            }
        })
        requireView().findViewById<ImageButton>(R.id.btnCameraCashoutPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showCamera()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val imageSelector =
                    ImageSelectorDialog(GallerySelectorListener(this@FinanceOutPhoneFragment))
                imageSelector.show(supportFragmentManager, "ImageSelectorDialog")
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llUpdateImage).gone()
        // This second listener on relativeLayout11 replaces the one set just above. After setup
        // the image area therefore opens the selector with CameraSelectorListener, until
        // initEditFinanceOut, refreshText or onActivityResult swaps it again.
        requireView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                val imageSelector = ImageSelectorDialog(CameraSelectorListener(this@FinanceOutPhoneFragment))
                imageSelector.show(supportFragmentManager, "ImageSelectorDialog")
            }
        })

        // Each of the four checks sets or clears its own error, so all problems show at once.
        // addFinanceOut runs only when every TextInputLayout error is null and the account error
        // label is not visible.
        rootView.findViewById<Button>(R.id.btn_simpan).setOnClickListener {
            val value = util.FormattedStringToDouble(context, rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).textToString())

            val newValue = requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).textToString().trim()

            if ( rootView.findViewById<AutoCompleteTextView>(R.id.actvPaidTo).length() == 0) {
                requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.llFrom).error = getString(
                    R.string.tidak_boleh_kosong
                )
            } else {
                requireView().findViewById<TextInputLayout>(R.id.llFrom).error = null
                requireView().findViewById<TextInputLayout>(R.id.llFrom).isErrorEnabled = false
            }
            // Example: the text "0" has length 1 and parses to 0.0, so it gets the zero-amount
            // message. An empty field, or the bare text "rp" in any case, gets the cannot-be-empty
            // message instead.
            if (( rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).length() == 0) || value==0.0 || newValue.equals("rp",true)){
                requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.llValue).error = if (rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).length() != 0 && !newValue.equals("rp",true)) {
                    getString(R.string._jumlah_tidak_boleh_0)
                }else {
                    getString(R.string.tidak_boleh_kosong)
                }

            } else {
                requireView().findViewById<TextInputLayout>(R.id.llValue).error = null
                requireView().findViewById<TextInputLayout>(R.id.llValue).isErrorEnabled = false

            }
            if (rootView.findViewById<AutoCompleteTextView>(R.id.actvNote).length() == 0) {
                 requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = true
                 requireView().findViewById<TextInputLayout>(R.id.llNote).error = getString(
                    R.string.tidak_boleh_kosong
                )
            } else {
                 requireView().findViewById<TextInputLayout>(R.id.llNote).error = null
                 requireView().findViewById<TextInputLayout>(R.id.llNote).isErrorEnabled = false
            }
            // When the accounting feature is active, a ledger account must be chosen; accountID 0
            // shows the error label, and that label then blocks the submit check below.
            if(getOptions().isAccountingFeatureActive && accountID == 0 ){
                requireView().findViewById<TextView>(R.id.tvErrAcc).visible()
            }else {
                requireView().findViewById<TextView>(R.id.tvErrAcc).gone()
            }
            if (requireView().findViewById<TextInputLayout>(R.id.llFrom).error == null &&
                requireView().findViewById<TextInputLayout>(R.id.llValue).error == null &&
                requireView().findViewById<TextInputLayout>(R.id.llNote).error == null &&
                requireView().findViewById<TextView>(R.id.tvErrAcc).visibility != View.VISIBLE) {
                addFinanceOut()
            }
        }
        // Every form starts on the default cash account, and its toString text is what the account
        // field displays.
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())
        rootView.let { rootLayout ->
            requireView().findViewById<ConstraintLayout>(R.id.llFromAkun2).visibleIf(goposOptions.isAccountingFeatureActive)
            // The second account field cannot be typed into: inputType 0 and no focus keep the
            // keyboard away. A tap first shows FinanceAlertDialog, and its confirm button clicks
            // btnChooseAccount2 to open the real chooser.
            rootLayout.findViewById<AutoCompleteTextView>(R.id.actvAkun2).apply {
                inputType = 0
                isFocusable = false

                setOnClickListener {
                    val actionDialog = FinanceAlertDialog(object : FinanceAlertDialog.FinanceAlertInterface{
                        override fun onClick() {
                            rootLayout.findViewById<TextView>(R.id.btnChooseAccount2).callOnClick()
                        }
                    })
                    actionDialog.show(supportFragmentManager, "FinanceAlertDialog")

                }
            }
        }
        rootView.findViewById<TextView>(R.id.btnImageChangeCashout).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                val imageSelector = ImageSelectorDialog(ChangeImageSelectorListener(this@FinanceOutPhoneFragment))
                imageSelector.show(supportFragmentManager, "ImageSelectorDialog")
            }
        })
        // Clearing the image empties the preview and both image fields and sets isDeleteClicked,
        // so a following EDIT save reports the removal.
        requireView().findViewById<TextView>(R.id.btnImageClearCashoutPhone).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                isDeleteClicked = true
                rootView.findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).setImageDrawable(null)
                rootView.findViewById<TextView>(R.id.tvUploadImageCashout).visible()
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).gone()
                imageString = ""
                imageFilePhone = null
            }
        })

        // ChooseJenisDialog reports the chosen kind to JenisSelectListener, which works on this
        // fragment.
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisOut).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                ChooseJenisDialog(JenisSelectListener(this@FinanceOutPhoneFragment),false).show(requireActivity().supportFragmentManager,"ChooseJenisDialog")
            }
        })
        // The chooser routine runs through launchWhenResumed, so if the fragment is not resumed
        // when tapped, it waits until it is.
        rootView.findViewById<TextView>(R.id.btnChooseAccount2).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                lifecycleScope.launchWhenResumed(AccountChooserRoutine(this@FinanceOutPhoneFragment))
            }
        })
    }

    /**
     * Reads the outflows for the given date strings from the local store, sorts them newest first
     * with CashBankOutDescendingComparator and binds them. An empty result hides the list and
     * shows the empty-state layout with its title and hint.
     */
    fun loadListByDate(dt1: String, dt2: String) {
        val options = GoposOptions().getOptions(requireContext())
        val listFinanceOut = CashBankOut().getCashBankOutLocal(context, dt1, dt2,options)
        // With zero or one item there is nothing to order, so sorting is skipped.
        if(listFinanceOut.size > 1){
            listFinanceOut.sortWith(CashBankOutDescendingComparator())
        }
        if (listFinanceOut.isNotEmpty()) {
            val financeOutPhoneAdapter = FinanceOutPhoneAdapter(listFinanceOut, {
                ImageViewDialog(requireContext(),"",it).show(supportFragmentManager,"ImageViewDialog")
            }, {
                // The item dialog opens only when the user may edit or delete outflows; if neither
                // flag equals 1, the tap does nothing.
                if (LoginHelper.getInstance().user.AllowEditUangKeluar == 1 || LoginHelper.getInstance().user.AllowHapusUangKeluar == 1) {

                    FinanceDialog(null,it,FinanceDialogListener(this@FinanceOutPhoneFragment)).show(supportFragmentManager,"FinanceDialog")
                }
            })
            requireView().findViewById<View>(R.id.layoutEmptylist).gone()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).visible()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).adapter = financeOutPhoneAdapter

            requireView().findViewById<RecyclerView>(R.id.rvListFinance).layoutManager =
                LinearLayoutManager(requireContext())
        } else {
            requireView().findViewById<View>(R.id.layoutEmptylist).visible()
            requireView().findViewById<RecyclerView>(R.id.rvListFinance).gone()
            requireView().findViewById<View>(R.id.layoutEmptylist).findViewById<TextView>(R.id.tvTitle).text =
                getString(R.string.tidak_ada_data_trasaksi_uang_keluar)
            requireView().findViewById<View>(R.id.layoutEmptylist).findViewById<TextView>(R.id.tvSubTitle).text =
                getString(R.string.silahkan_ubah_tanggal_di_pojok_kanan_atas_atau_buat_transaksi_uang_keluar)
        }

    }

    /**
     * Loads an existing record into the form and flips to it in EDIT mode; a null argument throws
     * at the force-unwrap. The record's SpendingType and Account_ID seed the shared fields, so
     * saving without changes keeps them.
     */
    fun initEditFinanceOut(cashBankOut: CashBankOut?) {
        val it = cashBankOut!!
        cbo = it
        requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild = 1
        spendingType = it.SpendingType
        accountID = it.Account_ID
        mode = MODE.EDIT
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(
            it.CashBankAccountName
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).setText(it.PaidTo)
        // The amount is cut to a whole number for display. For example, 15000.75 shows as "15000",
        // and that cut text is what a later save parses.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).setText(
            it.Amount.toInt().toString()
        )
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).setText(it.Note)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvJenisOut).setText(
            if (it.SpendingType == 1) getString(
                R.string.biaya
            ) else getString(R.string.non_biaya)
        )
        // The ledger account name and the change-account row appear only when the presenter finds
        // an account for the id; otherwise the field keeps its earlier text.
        val masterAccount = financeOutPresenter.getMasterAccountById(it.Account_ID)
        masterAccount?.let {
            requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun2).setText(it.getDisplayName())
            requireView().findViewById<LinearLayout>(R.id.llChangeAccount).visible()
        }
        // only show a stored image when no new photo has been picked yet
        if ((imageFilePhone == null && it.ImageLink.isNotEmpty() && it.ImageURL.isNotEmpty()) || (imageFilePhone == null && it.ImageLink.isNotEmpty() && !it.IsImageSync)) {
            // A link without the download marker is treated as a file already on the device and
            // loaded by loadImage. A marked link makes the presenter download the image first, and
            // ImageDownloadCallback takes over once it arrives.
            context?.let { it1 ->
                 if (it.ImageLink.isNotEmpty() && !it.ImageLink.contains("#NotAutomaticallyDownloaded")){
                     loadImage(it, this@FinanceOutPhoneFragment, it1,
                         it.ImageLink
                     )
                 }else {
                     financeOutPresenter.downloadImageCashBankOut(
                         it.RealTransactionID,
                         it.DeviceNo,
                         ImageDownloadCallback(it,it1,this@FinanceOutPhoneFragment)
                     )
                 }
                // From here on, tapping the image area goes to ImageClickListener for this record
                // instead of opening a fresh selector.
                rootView.findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(ImageClickListener(it1,it,this))
                }
            // This runs only when a stored image exists, so the upload hint is hidden.
            rootView.findViewById<TextView>(R.id.tvUploadImageCashout).gone()
        }
    }

    /**
     * On Android 10 and later the path lies in the app's own external pictures directory; on older
     * versions it lies in the shared public pictures directory. The filename is appended with no
     * separator, so it must start with one. A null app directory throws at the force-unwrap.
     */
    private fun getImagePath(context: Context, filename: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            directory!!.absolutePath + filename
        }else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + filename
        }
    }
    /**
     * Chooses the image source from the first six characters of the record's ImageLink. Without
     * the fixed marker, ImageLink is loaded as it is; with the marker, the imageLink argument is
     * resolved through getImagePath. Both branches show the change and clear image row.
     */
    internal fun loadImage(
        it: CashBankOut,
        financeOutPhoneFragment: FinanceOutPhoneFragment,
        context: Context,
        imageLink: String
    ) {
        val ext = it.ImageLink.substring(0, 6)
        if (!ext.contains("nuta")) {
            financeOutPhoneFragment.requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).onLoadOffline(context, it.ImageLink)
            financeOutPhoneFragment.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
        } else {
            val dt: String = it.ImageLink.substring(0, 6)
            if(dt.contains("nuta")){
                financeOutPhoneFragment.requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).onLoadOffline(context, getImagePath(context,imageLink))
                financeOutPhoneFragment.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
            }
        }

    }

    /**
     * Builds a new GoposOptions and fills it through getOptions with the fragment's context;
     * requireContext throws if the fragment is detached.
     */
    fun getOptions(): GoposOptions{
        return GoposOptions().getOptions(requireContext())
    }

    /**
     * refreshText runs first in both branches, so the form is cleared and the list reloaded before
     * the page changes. From the form, it returns to the list and hides save. From the list, it
     * asks MainActivity to switch its bottom navigation to index 3 and show it.
     */
    private fun onBackCashier() {
        refreshText()
        if (requireView().findViewById<ViewFlipper>(R.id.vFlipper)!!.displayedChild == 1) {

            requireView().findViewById<ViewFlipper>(R.id.vFlipper)!!.displayedChild = 0
            requireView().findViewById<Button>(R.id.btn_simpan)!!.visibility = View.INVISIBLE
        } else {
            val activity = (activity as? MainActivity)
            activity?.switchBottomNavigation(3)
            activity?.showBottomNavigation(true)
        }
    }

    /**
     * Returns the form to a fresh SAVE state: it clears the text, the ledger account, the kind,
     * the image and the delete flag, and hides the progress bar. For the save button the order
     * matters: initListFinanceOut hides it, this method then shows it, and onBackCashier hides it
     * again when it leaves the form.
     */
    private fun refreshText()
    {
        initListFinanceOut()
        cbo = null
        mode = MODE.SAVE
        rootView.findViewById<AutoCompleteTextView>(R.id.actvPaidTo).setText(null) 
        rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).setText(null)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvNote).setText(null)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun2).setText(null)
        rootView.findViewById<LinearLayout>(R.id.llUpdateImage).gone()
        rootView.findViewById<Button>(R.id.btn_simpan).visible()
        accountID = 0
        imageString = ""
        imageFilePhone = null
        isDeleteClicked = false
        requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).setImageDrawable(null)
        rootView.findViewById<TextView>(R.id.tvUploadImageCashout).visible()
        rootView.findViewById<ProgressBar>(R.id.btn_progress_bar_cashout).visibility = View.GONE
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisOut).setText("")
        requireView().findViewById<LinearLayout>(R.id.llChangeAccount).gone()
        // Puts a plain image selector back on the image area, replacing any record or photo
        // listener set while editing or picking.
        requireView().findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val imageSelector =
                    ImageSelectorDialog(RefreshSelectorListener(this@FinanceOutPhoneFragment))
                imageSelector.show(supportFragmentManager, "ImageSelectorDialog")
            }
        })

    }

    /**
     * Reads the three text fields and sends them to the presenter together with the shared form
     * state; the outcome arrives later through setMessage. SAVE sends the image path and file for
     * a new record. EDIT also sends the record being changed and isDeleteClicked.
     */
    private fun addFinanceOut() {
        val user = LoginHelper.getInstance().user
        val paidTo = rootView.findViewById<AutoCompleteTextView>(R.id.actvPaidTo).textToString()
        val value = util.FormattedStringToDouble(context,
            rootView.findViewById<AutoCompleteTextView>(R.id.actvValue).text.toString())
        val note = rootView.findViewById<AutoCompleteTextView>(R.id.actvNote).textToString()
        when (mode!!) {
            MODE.SAVE -> {
                val options = goposOptions
                financeOutPresenter.saveCashBankOut(
                    user,
                    requireContext(),
                    options,
                    cashBankAccountSelected,
                    paidTo,
                    value,
                    note,
                    spendingType,
                    imageFilePhone,
                    imageString,
                    accountID
                )
            }
            MODE.EDIT -> {
                val options = getOptions()
                // In EDIT mode with cbo null, a blank CashBankOut is sent in its place.
                val data = cbo ?: CashBankOut()
                financeOutPresenter.updateCashBankOut(
                    user,
                    options,
                    data,
                    cashBankAccountSelected,
                    paidTo,
                    value,
                    note,
                    spendingType,
                    imageFilePhone,
                    isDeleteClicked,
                    imageString,
                    accountID
                )
            }
        }
    }

    /**
     * combineLatest emits only after all four text streams have emitted, and
     * RxTextView.textChanges emits the current text when subscribed. So a first result arrives at
     * once and a new one on every edit. The subscription is handed to track; each emission enables
     * the save button and stores the combined non-empty flag.
     */
    private fun fieldValidation() {
        track(
            Observable.combineLatest(
                RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvAccount)).map { text ->
                    return@map text.isNotEmpty()
                },
                RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvPaidTo)).map { text ->
                    return@map text.isNotEmpty()
                },
                RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvValue)).map { text ->
                    return@map text.isNotEmpty()
                },
                RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvNote)).map { text ->
                    return@map text.isNotEmpty()
                },
                Function4 { a: Boolean, b: Boolean, c: Boolean, d: Boolean ->
                    return@Function4 a && b && c && d
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    rootView.findViewById<Button>(R.id.btn_simpan).setAvailable(true)
                    isValidation = result
                }
        )
    }

    /**
     * Detaches the view so the presenter holds no reference to this fragment after destroy.
     */
    override fun destroy() {
        financeOutPresenter.detachView()
    }




    /**
     * The presenter calls this after getListCashBankOut; the list is then read locally for the
     * same date strings.
     */
    override fun onListCashBankOutLoaded(dt1: String,dt2: String) {
        loadListByDate(dt1,dt2)
    }

    /**
     * Left empty, so added items show up only when the list is reloaded.
     */
    override fun onCashBankItemAdded(cashBankOut:  CashBankOut) {

    }

    override fun onRefreshListCashBankOut(listCashBankOut: List<CashBankOut>) {
    }

    /**
     * Reacts to the presenter's save status by substring, checked in this order: "Sukses" in any
     * case, then "InProgress", "Failed" and "NotConnected", which must match case exactly. A
     * message that matches none of them changes nothing.
     */
    override fun setMessage(message: String) {
        if (message.contains("Sukses", true)) {
            context?.let {
                it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.uang_keluar_berhasil_disimpan),
                    getString(R.string.ok),
                    "",
                    positiveAction = {
                        refreshText()
                    }
                ).show()
                // These run right after the dialog is shown, so the progress bar hides, save
                // returns and the drawer opens before the user taps OK. The dialog's OK only
                // clears the form.
                rootView.findViewById<ProgressBar>(R.id.btn_progress_bar_cashout).visibility = View.GONE
                rootView.findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE
                bukaLaci()
            }
        }
        else if (message.contains("InProgress")){
            // While the save is running, the progress bar takes the save button's place, so the
            // button cannot be pressed again.
            rootView.findViewById<ProgressBar>(R.id.btn_progress_bar_cashout).visibility = View.VISIBLE
            rootView.findViewById<Button>(R.id.btn_simpan).visibility = View.INVISIBLE

        } else if (message.contains("Failed")){
            // Reports a failed photo upload in a dialog the user must confirm;
            // SetMessageConfirmHandler handles the OK.
            context?.let {
                it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.upload_foto_gagal),
                    getString(R.string.ok),
                    "",
                    cancelable = false,
                    positiveAction = SetMessageConfirmHandler
                )?.show()
            }
            rootView.findViewById<ProgressBar>(R.id.btn_progress_bar_cashout).visibility = View.GONE
            rootView.findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE

        }else if (message.contains("NotConnected")){
            // The no-connection dialog cannot be cancelled and hands OK to
            // SetMessageCancelHandler. This branch leaves the progress bar and the save button as
            // they are.
            context?.let {
                it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.tidak_ada_koneksi),
                    getString(R.string.ok),
                    "",
                    cancelable = false,
                    positiveAction = SetMessageCancelHandler
                )?.show()
            }
        }
    }
    // opens the cash drawer through the configured printer
    fun bukaLaci(){
        // Nothing happens unless UseBluetoothPrinter is set. The three checks are separate ifs,
        // not else branches, so one setup can take more than one path. For example, TMPrinter 4
        // with "TM" in the address runs both the first and the third block.
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter == 4) {
            val printBytes: ByteArray =
                GenerateSaleBytes().getBytesOpenDrawer(goposOptions, context)
            executePrintBT(printBytes)
        }
        // For other printer types, an address without "TM" gets the second drawer byte sequence
        // over the same Bluetooth dispatch.
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter != 4) {
            if (!goposOptions.PrinterMacAddress.contains("TM")) {
                val printBytes: ByteArray =
                    GenerateSaleBytes().getBytesOpenDrawerBluePrint(goposOptions, context)
                executePrintBT(printBytes)
            }
        }
        // The Epson route is taken for an address containing "TM" or for printer types 2 or 7.
        if (goposOptions.UseBluetoothPrinter && (goposOptions.PrinterMacAddress.contains("TM") || goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7)) {
            val deviceInfo = EpsonResult()
            val target: String
            // The connection type passed to printWithEpson is 0 when UseWifiPrinter is set and 2
            // otherwise.
            val tipeKoneksi: Int = if (goposOptions.UseWifiPrinter) {
                0
            } else {
                2
            }
            // The model is the first "#"-separated part that starts with "TM". A fixed default
            // model is used when no part matches or the address has no "TM". For "P1#TM-X#AutoCut"
            // the model is "TM-X".
            val printerType =
                if (goposOptions.PrinterMacAddress.contains("TM")) goposOptions.PrinterMacAddress.split(
                    "#"
                )
                    .firstOrNull { it.startsWith("TM") } ?: "TM-U220" else "TM-U220"

            // Two model patterns are mapped to fixed target names; any other model is used as it
            // is, so "TM-X" stays "TM-X".
            if (printerType.contains("TM-T82X")) {
                target = "TM-T82"
            } else if (printerType.contains("TM Printer")) {
                target = "TM-U220"
            } else {
                target = printerType
            }

            val builder = Builder(target, 6)

            // The command holds only a drawer pulse; nothing is printed.
            builder.addPulse(0, 1)

            // The fragment is passed as the callback, and its Epson callbacks are empty, so the
            // result of the pulse is not acted on.
            val printExecution = PrinterExecution(requireContext(), this)
            printExecution.printWithEpson(
                builder,
                deviceInfo,
                requireContext(),
                tipeKoneksi,
                goposOptions.PrinterMacAddress,
                null,
                4
            )
        }

    }
    override fun onFinishPrintWithBluetooth(macAddress: String) {
    }

    /**
     * A sticky connection, or an address containing "LAN", uses the persistent executor with
     * destination "Kasir". Every other case opens a one-off Bluetooth connection.
     */
    private fun executePrintBT(printBytes: ByteArray) {
        val printerBTExecutor = PrinterBTExecutor()

        if(printerBTExecutor.isStickyConnection(requireContext()) || goposOptions.PrinterMacAddress.contains("LAN")) {
            executeWithStickyPrint(printBytes, "Kasir")
        } else {
            executeWithNonStickyConn(printBytes)
        }
    }

    /**
     * A callback is registered with PrintExecutionUtils before the print starts, so discovery or
     * completion reported during the print reaches this anonymous handler rather than the
     * fragment's empty ones.
     */
    private fun executeWithNonStickyConn(printBytes: ByteArray) {
        PrintExecutionUtils.setBTInterfaceCallback(object : PrinterExecution.PrinterExecutionInterface {
            // When the printer must be found again, the bytes and the address go to the discovery
            // activity; its result returns under CashierFragment's request code.
            override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {


                val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
                intent.putExtra("printBytes", printBytes)
                intent.putExtra("PrinterMacAddress", macAddress)
                intent.putExtra("isAsync", true)
                startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
            }

            override fun onFinishPrintWithBluetooth(macAddress: String) {
                // After a one-off print, the shared Bluetooth socket is reset so the next print
                // opens its own connection.
                PrintExecutionUtils.resetBTSocket()
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {

            }

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String) {

            }
        })

        // The device part is the address before the first "#". The auto-cut and auto-drawer flags
        // come from matches in the full string, ignoring case. "P1#AutoCut" gives device "P1",
        // auto-cut true and auto-drawer false.
        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            getOptions().PrinterMacAddress.substringBefore('#'),
            printBytes,
            true,
            printerInfoDto = PrinterInfoDto("Kasir", "Bluetooth", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true))
        )
    }

    /**
     * launchWhenResumed holds the failed-print routine until the fragment is resumed, so the
     * dialog is not shown over a paused screen.
     */
    fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String){
        lifecycleScope.launchWhenResumed (FailedPrintRoutine(printBytes, macAddress, this)  )
    }

    /**
     * Uses the stored address up to the first "#". The sticky executor sends failures to
     * showFailedPrintDialog and toggles printerLoader while it works.
     */
    private fun executeWithStickyPrint(printBytes: ByteArray, printDestination: String) {
        val stickyExecutor = PrinterBTExecutor()
        stickyExecutor.executeWithStickyPrint(
            requireContext(),
            GoposOptions().getOptions(requireContext()).PrinterMacAddress.split("#")[0],
            printBytes,
            callback = object : PrinterBluetoothCallback{
                override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                    showFailedPrintDialog(printBytes, macAddress)
                }

                override fun onProgress(load: Boolean) {
                    // runOnUiThread makes the loader change on the main thread, whichever thread
                    // reports progress.
                    requireActivity().runOnUiThread { printerLoader?.showIf(load) }
                }

                override fun onFinishPrint(macAddress: String) {

                }
            },
            printerInfoDto = PrinterInfoDto(printDestination, "Bluetooth Sticky/LAN", getOptions().TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true))
        )
    }


    /**
     * Reloads the preview without the image cache, so a new file saved to a path is shown rather
     * than an older cached image.
     */
    fun setImage(context: Context, imageLink: String) {
        requireView().findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout)
            .onLoadWithoutCache(context, imageLink)

    }

    /**
     * Network failures, including the lenient-parsing hint that Gson gives for malformed JSON,
     * show a generic check-your-connection alert. Any other message is shown as it is.
     */
    override fun setError(message: String) {
        when {
            message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)") -> {
                util.Alert(context, getString(R.string.silahkan_cek_koneksi_internet_anda_lalu_coba_lagi))
            }
            else -> {
                util.Alert(context, message)
            }
        }
    }
    companion object {
        /**
         * Request code for the camera permission prompt; onRequestPermissionsResult matches it.
         */
        const val REQUEST_CODE_CAMERA = 1
    }
    /**
     * Without camera permission, it requests the permission and returns; a grant calls this method
     * again from onRequestPermissionsResult. On Android 10 and later it uses the system capture
     * intent with request code 303; older versions use the ImagePicker camera.
     */
    fun showCamera() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CODE_CAMERA
                )
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The capture app writes the full photo to the URI from setImageUri, and the
                    // 303 branch of onActivityResult reads it back through imageUri.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri())
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(takePictureIntent, 303)
                } else {
                    ImagePicker.cameraOnly().start(this)
                }
            }
        }
    /**
     * Android 10 and later use the system picker with request code 23; older versions use
     * ImagePicker limited to the gallery, in single-selection mode.
     */
    fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 23)
        } else {
            context?.let {
                ImagePicker.create(this) // Activity or Fragment
                        .returnMode(ReturnMode.GALLERY_ONLY)
                        .folderMode(true)
                        .toolbarFolderTitle("Folder") // folder selection title
                        .toolbarImageTitle("Tap to select") // image selection title
                        .toolbarArrowColor(ContextCompat.getColor(it, R.color.white)) // Toolbar 'up' arrow color
                        .includeVideo(true) // Show video on image picker
                        .single() // single mode
                        .enableLog(true)
                        .showCamera(false)
                        .theme(R.style.ImagePickerTheme)
                        .start()
            }
        }
    }
   

    /**
     * Three sources feed the form image: the ImagePicker library, the camera capture with code 303
     * and the system picker with code 23. Each success sets imageString and imageFilePhone, shows
     * the preview and rebinds the image area to a listener for that photo. The ImagePicker branch
     * keeps the original file path, while the other two copy into app storage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)){
            val image = ImagePicker.getFirstImageOrNull(data)
            when {
                // Accepted names end in jpg, png or jpeg, matched with case. Any other name shows
                // an alert and leaves imageString unchanged, and the preview below then shows that
                // earlier value.
                image.getName().endsWith("jpg") -> {
                    imageString = image.getPath()
                    imageFilePhone = File(imageString)
                }
                image.getName().endsWith("png") -> {
                    imageString = image.getPath()
                    imageFilePhone = File(imageString)
                }
                image.getName().endsWith("jpeg") -> {
                    imageString = image.getPath()
                    imageFilePhone = File(imageString)
                }
                else -> {
                    util.Alert(context, getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg))
                }
            }
            context?.let {
                rootView.findViewById<TextView>(R.id.tvUploadImageCashout).gone()
                rootView.findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).onLoadWithoutCache(it, imageString)
                setImage(
                        it,
                    imageString
                )
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                rootView.findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(GalleryPhotoClickListener(it,this))
            }

        return

        } else if (requestCode === 303 && resultCode === Activity.RESULT_OK) {

            context?.let {
                // Without an imageUri the method returns and nothing changes.
                val dt: Uri = imageUri ?: return
                val input = it.contentResolver.openInputStream(dt)
                val ext = if (dt.path != null) dt.path?.substring(dt.path!!.lastIndexOf(".")) else null
                // The photo is copied to a new random name in a subfolder of the app's external
                // pictures directory, so each capture gets its own file in storage the app owns.
                imageString = "${it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/nuta/" + UUID.randomUUID() + "." + ext
                val targetFile = File(imageString)
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                val output: OutputStream = FileOutputStream(imageString)
                val buffer = ByteArray(4 * 1024)
                var read: Int
                // Copies in 4 KB chunks until read returns -1.
                while (input?.read(buffer).also { read = it!! } != -1) {
                    output.write(buffer, 0, read)
                }
                rootView.findViewById<TextView>(R.id.tvUploadImageCashout).gone()
                imageFilePhone = File(imageString)
                rootView.findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).onLoadWithoutCache(it, imageString)
                setImage(it, imageString)
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                rootView.findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(CameraPhotoClickListener(it,this))
                return

            }
        }
        else if (requestCode === 23 && resultCode === Activity.RESULT_OK) {

                    // The file path comes from the media store's DATA column. The extension is
                    // taken from that path, or from the content's MIME type when the path is null;
                    // for example, image/png gives "png".
                    val selectedImage: Uri?  = data?.data
                    val filePath = arrayOf(MediaStore.Images.Media.DATA)
                    val c: Cursor? = requireActivity().contentResolver.query(
                            selectedImage!!, filePath, null, null, null
                    )
                    c?.moveToFirst()
                    val columnIndex: Int = c!!.getColumnIndex(filePath[0])
                    val picturePath: String? = c.getString(columnIndex)
                    c.close()
                    context?.let {
                        val imageStream= it.contentResolver.openInputStream(selectedImage)
                        val ext = picturePath?.let { p -> p.substring(p.lastIndexOf(".")) }
                            ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(it.contentResolver.getType(selectedImage)) ?: "")
                        // Like the camera branch, the picked image is copied under a random name
                        // so the form works with its own file, not the shared media item.
                        imageString = "${it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/nuta/" + UUID.randomUUID() + "." + ext
                        val targetFile = File(imageString)
                        if (targetFile.exists()) {
                            targetFile.delete()
                        }
                        val output: OutputStream = FileOutputStream(imageString)
                        val buffer = ByteArray(4 * 1024)
                        var read: Int
                        while (imageStream?.read(buffer).also { read = it!! } != -1) {
                            output.write(buffer, 0, read)
                        }
                        rootView.findViewById<TextView>(R.id.tvUploadImageCashout).gone()
                        imageFilePhone = File(imageString)
                        rootView.findViewById<RoundedImageView>(R.id.ivImageViewPhoneCashout).onLoadWithoutCache(it, imageString)
                        setImage(it, imageString)
                        rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                        rootView.findViewById<RelativeLayout>(R.id.relativeLayout11).setOnClickListener(PickedPhotoClickListener(it,this))
                        return

                    }

                }
            }



    /**
     * Only the camera request is handled here; a grant retries showCamera, and a denial shows a
     * short toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode === REQUEST_CODE_CAMERA) {
            if (isAllPermissionsGranted(grantResults)) {
                showCamera()
            } else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The layout that holds the ViewFlipper with its list and form pages.
     */
    override fun initLayout() = R.layout.fragment_finance_out_phone

    /**
     * onBackCashier runs before the check, so the returned comparison reads the flipper after it
     * has been moved.
     */
    override fun backPress(): Boolean {

        onBackCashier()
        return requireView().findViewById<ViewFlipper>(R.id.vFlipper).displayedChild==1
    }

    /**
     * Left empty, as are the other printer callbacks below, so results the Epson path reports to
     * this fragment are not acted on.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String) {
    }

}
