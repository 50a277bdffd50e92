/*
 * Shows the cash-out transactions for a date range and hosts a form to add or edit one, inside the
 * ViewFlipper vfCashBankOut, where child 0 is the list and child 1 is the form. setPeriode stores
 * the range and asks FinanceOutPresenter for data, which comes back through
 * onListCashBankOutLoaded or onRefreshListCashBankOut into AdapterListCashBankOut. Tapping a row
 * goes to the presenter and then to loadSelectedCashBankOut, which opens a context menu whose Edit
 * entry fills the form through loadCashBankOut. Save calls saveCashBankOut or updateCashBankOut
 * depending on isEdit, and the presenter's answer returns through setMessage or setError. The
 * form's state lives in shared fields (spendingType, account_id, imageFile, imageString,
 * isDeleteClicked, cashBankAccountSelected), which clearCashBankOut and refreshAfterAction reset.
 */
package com.brinolia.nuta.feature.finance

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.FinanceTypeDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOut
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the presenter's view (FinanceOutInterface), the period target (InterfacePeriodeFragment)
 * and the listener for the bank-account and spending-type dialogs. Many lateinit fields are
 * declared near the end of the class; most are first set in initProperties, so lifecycle callbacks
 * that run earlier must not read them.
 */
class FinanceOutFragment : BaseFragment(), FinanceOutInterface, InterfacePeriodeFragment,
    BankAccountDialog.BankAccountDialogListener, FinanceTypeDialog.FinanceTypeDialogListener {

    /**
     * Set by activityComponent in initInjection. initProperties' listeners, setPeriode and the
     * broadcast receiver all call it, so injection must happen before any of them runs.
     */
    @Inject
    lateinit var financeOutPresenter: FinanceOutPresenter

    @Inject
    lateinit var gson: Gson

    /**
     * Created in initProperties. setPeriode reads it, so calling setPeriode before initProperties
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var session: SessionManager
    lateinit var supportFragmentManager: FragmentManager

    /**
     * The image picked for the form that has not been saved yet; null means no new image. It is
     * passed to both saveCashBankOut and updateCashBankOut, and cleared by clearCashBankOut,
     * refreshAfterAction and the clear-image button.
     */
    var imageFile: File? = null

    /**
     * Account permissions copied from the user in applyRestriction. showBankAccountDialog passes
     * them to each new BankAccountDialog.
     */
    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    private var mAllowHapusRekening = false

    /**
     * Row permissions from applyRestriction. They decide whether onCreateContextMenu adds item 1
     * (Edit) and item 2 (Hapus); with both false the menu is empty.
     */
    private var mAllowHapusItem = false
    private var mAllowEditItem = false

    /**
     * Saves the range in the session, keeps both Date and string forms, updates the optional
     * tvDate label with the dd MMM yyyy format, and then asks the presenter for the list of that
     * range.
     */
    override fun setPeriode(date1: Date, date2: Date) {
        session.setDate(SessionManager.FINANCE_IN, date1, date2)
        this.date1 = date1
        this.date2 = date2
        strDate1 = util.convertDateToString(date1)
        strDate2 = util.convertDateToString(date2)
        // tvDate is looked up as nullable because the layout may not contain it; the label is
        // skipped when it is missing.
        requireView().findViewById<TextView?>(R.id.tvDate)?.text =
            getString(R.string.datefrom_dateto, simpleDateFormat.format(date1), simpleDateFormat.format(date2))
        financeOutPresenter.getListCashBankOut(date1, date2, goposOptions)
    }

    /**
     * attachView has to run after inject, because the presenter property only exists once the
     * component has filled it.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        financeOutPresenter.attachView(this)
    }

     /**
      * Placeholder shown over R.id.main_content when the list is empty. initProperties ties it to
      * the adapter through listen.
      */
     lateinit var emptyLayout: EmptyLayout
     /**
      * Wires every view of the list and the form, creates the adapter, and picks the first period
      * to load. It runs after injection, because almost every handler here calls
      * financeOutPresenter or reads goposOptions.
      */
     override fun initProperties(view: View) {
        session = SessionManager(context)
        supportFragmentManager = requireActivity().supportFragmentManager
        imageFile = null
        emptyLayout = EmptyLayout(activity, view, R.id.main_content)
        emptyLayout.setTitle(getString(R.string.tidak_ada_data_transaksi_uang_keluar))
        emptyLayout.setSubtitle(getString(R.string.silahkan_ubah_filter_tanggal_di_pojok_kanan_atas_atau_buat_transaksi_uang_keluar))

        // The header, the list and the footer stay hidden until onListCashBankOutLoaded or a later
        // refresh decides whether there are rows.
        rootView.findViewById<LinearLayout>(R.id.rlHeaderList).gone()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).gone()
        rootView.findViewById<LinearLayout>(R.id.llFooterFinanceOut).gone()

        //Button hanya fitur uang keluar
        if (isTablet()){
            rootView.findViewById<Button?>(R.id.btnAddCashBankOut)?.visible()
            rootView.findViewById<Button?>(R.id.btnAddCashBankIn)?.invisible()
            rootView.findViewById<Button?>(R.id.btnPurchase)?.invisible()
        }

        // A tap anywhere on the root closes the jenis dropdown card that actvJenisSpinnerOut
        // opened.
        rootView.setOnClickListener {
            rootView.findViewById<CardView>(R.id.dropdownJenisOut).gone()
        }
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut).setOnClickListener {
            rootView.findViewById<CardView>(R.id.dropdownJenisOut).visible()
        }

        // First jenis option. When the accounting feature is on and account settings exist, it
        // preselects the account stored in getDisplayBiaya. In every case it closes the dropdown
        // and sets spendingType to 1.
        rootView.findViewById<TextView>(R.id.tvJenisSatuOut).setOnClickListener {
            if (goposOptions.isAccountingFeatureActive()) {
                if (AccountSetting.getAllAccountSetting(requireContext()).size > 0) {
                    val riwayat = AccountSetting.getDisplayBiaya(requireContext())
                    var mIDtoCheck = ""
                    if (riwayat != "") {
                        // The stored text is split on spaces, and its last token holds the account
                        // id wrapped in double quotes. For example, a last token of "\"12\"" is
                        // stripped to 12. toInt throws if what remains is not an integer.
                        val listRiwayat =
                            AccountSetting.getDisplayBiaya(requireContext())
                                .split(" ")
                        val getID = listRiwayat[listRiwayat.size - 1]
                        for (i in getID.indices) {
                            if (getID[i] != '"') {
                                mIDtoCheck += getID[i]
                            }
                        }
                        // Looks up the account by the parsed id. A null result leaves actvAkunOut
                        // with a null text, but account_id is still set to the parsed id.
                        val mAkunBiaya =
                            MasterAccount.getAccountByID(requireContext(), mIDtoCheck.toInt())
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkunOut)
                            .setText(
                                mAkunBiaya?.getDisplayName(isTablet())
                            )
                        rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).visible()
                        this.account_id = mIDtoCheck.toInt()
                    } else {
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkunOut)
                            .setText("")
                        rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).gone()
                        this.account_id = 0
                    }
                }
            }
            // Runs whether or not the accounting branch above ran, so the type is always applied
            // even without account settings.
            rootView.findViewById<CardView>(R.id.dropdownJenisOut).gone()
            this.spendingType = 1
            rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut)
                .setText(getString(R.string.biaya))
        }

        // Second jenis option. It mirrors the first one but reads getDisplayNonBiaya and sets
        // spendingType to 2.
        rootView.findViewById<TextView>(R.id.tvJenisDuaOut).setOnClickListener {
            if (goposOptions.isAccountingFeatureActive()) {
                if (AccountSetting.getAllAccountSetting(requireContext()).size > 0) {
                    val riwayat = AccountSetting.getDisplayNonBiaya(requireContext())
                    var mIDtoCheck = ""
                    if (riwayat != "") {
                        val listRiwayat =
                            AccountSetting.getDisplayNonBiaya(requireContext())
                                .split(" ")
                        val getID = listRiwayat[listRiwayat.size - 1]
                        for (i in getID.indices) {
                            if (getID[i] != '"') {
                                mIDtoCheck += getID[i]
                            }
                        }
                        val mAkunBiaya =
                            MasterAccount.getAccountByID(requireContext(), mIDtoCheck.toInt())
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkunOut)
                            .setText(
                                mAkunBiaya?.getDisplayName(isTablet())
                            )
                        rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).visible()
                        this.account_id = mIDtoCheck.toInt()
                    } else {
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvAkunOut)
                            .setText("")
                        rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).gone()
                        this.account_id = 0
                    }
                }
            }
            rootView.findViewById<CardView>(R.id.dropdownJenisOut).gone()
            this.spendingType = 2
            rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut)
                .setText(getString(R.string.non_biaya))
        }

        // The form starts on the default cash account, shown through its toString.
        // clearCashBankOut repeats this each time a new entry is started.
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount)
            .setText(cashBankAccountSelected.toString())

        //button untuk apabila pada tablet
        if(isTablet()) {
            // Tablet add button. It resets the form before switching to child 1, so no values from
            // an earlier edit remain, then hides the calendar and shows the upload hint.
            rootView.findViewById<Button?>(R.id.btnAddCashBankOut)?.setOnClickListener(object:
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    clearCashBankOut()
                    rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 1
                    financeInterface.hideCalendar()
                    requireView().findViewById<TextView>(R.id.tvImageUploadCashOut).visible()
                }

            })
        }

        // Phone add button. It does the same steps as the tablet button, in a slightly different
        // order.
        rootView.findViewById<Button>(R.id.btnFinanceOut).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                clearCashBankOut()
                requireView().findViewById<TextView>(R.id.tvImageUploadCashOut).visible()
                rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 1
                financeInterface.hideCalendar()
            }

        })

        // btnKembali exists only in some layouts. It leaves edit mode first, so the next Save
        // creates a new record, then returns to the list and clears the form.
        if (requireView().findViewById<Button?>(R.id.btnKembali) != null) {
            requireView().findViewById<Button>(R.id.btnKembali).setOnClickListener(object:
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    isEdit = false;
                    rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 0
                    financeInterface.showCalendar()
                    clearCashBankOut()
                }

            })
        }

        // The pencil icon and the account field both open the bank-account picker. Its choice
        // comes back through UpdateBankAccountSelected.
        requireView().findViewById<ImageView>(R.id.btnEditRekening).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showBankAccountDialog()
            }

        })

        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showBankAccountDialog()
            }

        })

        // Opens FinanceTypeDialog seeded with the current spendingType.
        requireView().findViewById<TextView>(R.id.actvJenis).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showSpendingTypeDialog()
            }
        })

        // Replaces the current image through ImageSelectorDialog. ChangeImageSelectorCallback
        // decides whether camera or gallery is used.
        rootView.findViewById<TextView>(R.id.btnImageChangeCashin).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val dialog =
                    ImageSelectorDialog(ChangeImageSelectorCallback(this@FinanceOutFragment))
                dialog.show(supportFragmentManager, "ImageSelectorDialog")
            }

        })

        // Both branches reset the preview, imageString and imageFile in the same way; the second
        // covers a drawable that was loaded from the saved record rather than picked now.
        // isDeleteClicked is set in every case, so updateCashBankOut is told that the image was
        // removed.
        requireView().findViewById<TextView>(R.id.btnImageClearCashin).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (imageFile != null) {
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).setImageDrawable(
                        null
                    )
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).visible()
                    imageString = ""
                    imageFile = null
                } else if ((rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut)).drawable != null) {
                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).setImageDrawable(
                        null
                    )
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).visible()
                    imageString = ""
                    imageFile = null
                }

                isDeleteClicked = true
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).gone()
                // After clearing, the image area opens the picker again through
                // ReplaceImageClickListener instead of the viewer.
                rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(
                    ReplaceImageClickListener(this@FinanceOutFragment)
                )

            }

        })

        // imageFile was set to null earlier in this method, so this always installs the first-pick
        // handler when the view is built.
        if (imageFile == null) {
            rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(object:
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val dialog =
                        ImageSelectorDialog(PickImageSelectorCallback(this@FinanceOutFragment))
                    dialog.show(supportFragmentManager, "ImageSelectorDialog")
                }

            })
        }

        // Save handler. It reads the form fields at click time and sends them to the presenter.
        // The presenter answers through setMessage, whose InProgress case hides this button until
        // a result arrives.
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(object:
            NutaOnClickListener() {

            // A property initializer of the listener object, so the user is read once when
            // initProperties builds the listener, not on each click.
            val user = LoginHelper.getInstance().user

            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // "-" is the jenis text that refreshAfterAction sets when no type is chosen, so
                // the record is saved with spendingType 0.
                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut).text.toString() == "-") {
                    spendingType = 0
                }
                // isEdit is true only after loadCashBankOut. In that case the update path also
                // receives cashBankOutSelected and isDeleteClicked, so the presenter can tell a
                // replaced or removed image from an unchanged one.
                if (!isEdit) {
                    financeOutPresenter.saveCashBankOut(user, requireContext(), goposOptions,
                        cashBankAccountSelected, requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).text.toString(),
                        util.FormattedStringToDouble(context,requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).text.toString()),
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).text.toString(),
                        spendingType,
                        imageFile,
                        imageString,
                        account_id)
                } else{
                    financeOutPresenter.updateCashBankOut(user, goposOptions,
                        cashBankOutSelected, cashBankAccountSelected,
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).text.toString(),
                        util.FormattedStringToDouble(context,requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).text.toString()),
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).text.toString(),
                        spendingType,
                        imageFile,
                        isDeleteClicked,
                        imageString,
                        account_id)
                }
            }

        })

        // The adapter gets the presenter so that its receipt dialog can download missing images
        // without going through the fragment.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapterListCashBankOut = AdapterListCashBankOut(financeOutPresenter)
        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).apply {
            adapter = adapterListCashBankOut
            layoutManager = linearLayoutManager
        }
        // Lets emptyLayout follow the adapter's data. The !! cannot fail, because the adapter was
        // assigned just above.
        emptyLayout.listen(adapterListCashBankOut!!)
        // Registering the RecyclerView makes long presses and showContextMenu calls on its rows
        // reach onCreateContextMenu with v.id equal to recyclerViewCashBankOut.
        registerForContextMenu(rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut))

        adapterListCashBankOut?.setInterface(object :
            AdapterListCashBankOutInterface {

            // A row tap does not open the form directly; it asks the presenter for the record.
            // loadSelectedCashBankOut, which receives a row view, then opens the context menu on
            // that view.
            override fun onClickItem(cashBankOut: CashBankOut, view: View, position: Int) {

                financeOutPresenter.editCashBankOut(
                    cashBankOut.RealTransactionID,
                    goposOptions, cashBankOut.DeviceNo, view
                )
            }

            override fun onEditItem(
                cashBankOut: CashBankOut?,
                view: View,
                position: Int
            ) {

            }

            override fun onRemoveItem(
                cashBankOut: CashBankOut?,
                view: View,
                position: Int
            ) {

            }
        })

        // Default range is today to today, in both Date and yyyy-MM-dd string form, so the
        // receiver and the save paths have values before any period is chosen.
        date1 = Calendar.getInstance().time
        date2 = date1

        strDate1 = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        strDate2 = strDate1

        // spendingType is still 0 here, so rbNonExpense is the radio that gets checked.
        refreshSpendingType()

        // Attaches ValueTextWatcher to the amount field; the field is skipped if the fragment is
        // not attached to a context.
        context?.let {
            requireView().findViewById<AutoCompleteTextView>(R.id.actvValue)
                .watch(it, ValueTextWatcher(), true, false, true)
        }

        //periode calendar
        val isNeedChange = if (response != null) {
            val dfrom = session.getDateFrom(SessionManager.FINANCE_IN)
            // The to date is read only when a from date exists.
            val dto = dfrom?.let { session.getDateTo(SessionManager.FINANCE_IN) }
            if (dfrom != null && dto != null) {
                setPeriode(dfrom, dto)
                null
            } else {
                Unit
            }
        } else {
            Unit
        }
        // Fallback: sets the period to today, then loads the local rows for today directly, using
        // the yyyy-MM-dd strings that getCashBankOutLocal takes.
        isNeedChange?.let {
            val cal = Calendar.getInstance()
            val dateFrom = cal.time
            val dateTo = cal.time
            setPeriode(dateFrom, dateTo)
            val dt1 = sdf.format(cal.time)
            val dt2 = sdf.format(cal.time)
            onListCashBankOutLoaded(dt1, dt2)
        }

        val goption = goposOptions
        // The account selector section appears only when the accounting feature is active,
        // matching the checks in the jenis handlers.
        requireView().findViewById<ConstraintLayout>(R.id.llFromAkunOut).visibleIf(goption.isAccountingFeatureActive())

        // inputType 0 and no focus stop the keyboard from opening, so the field acts only as a
        // button.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkunOut).inputType = 0
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkunOut).isFocusable = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkunOut)
            .setOnClickListener {
                // If the flag show_notif in finance_preference is true, the alert is skipped and
                // the choose-account action runs at once. Otherwise FinanceAlertDialog is shown
                // first and FinanceAlertCallback decides what follows.
                val sharedPreference = context?.getSharedPreferences("finance_preference", Context.MODE_PRIVATE)
                if(sharedPreference!!.getBoolean("show_notif", false)) {
                    requireView().findViewById<TextView>(R.id.btnChooseAccountOut).callOnClick()
                } else {
                    val dialog = FinanceAlertDialog(FinanceAlertCallback(this))
                    dialog.show(supportFragmentManager, "FinanceAlertDialog")
                }
            }

        requireView().findViewById<TextView>(R.id.btnChooseAccountOut)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // launchWhenResumed runs ChooseAccountAction only while the fragment is at
                    // least resumed; it suspends if the lifecycle drops below that and is
                    // cancelled on destroy.
                    lifecycleScope.launchWhenResumed(
                        ChooseAccountAction(this@FinanceOutFragment))
                }
            })
    }

    /**
     * Hides the period label whenever the form (any child other than 0) is showing, and shows it
     * on the list.
     */
    private fun visibilityDate() {
        if (rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild != 0) {
            val tvDate = rootView.findViewById<TextView?>(R.id.tvDate)
            tvDate?.invisible()
        } else {
            val tvDate = rootView.findViewById<TextView?>(R.id.tvDate)
            tvDate?.visible()
        }
    }

    /**
     * Sets cashBankOutSelected from local storage. When Status lacks "OK", it uses the ids passed
     * in. When Status contains "OK", it uses the ids in the server response, which must then be
     * non-null. It opens the context menu only if the row view is still attached.
     */
    override fun loadSelectedCashBankOut(response: ResponseFinanceOutItem?, view: View, devno: Int, TrxId: Int, Status: String) {
        if(!Status.contains("OK")){
            cashBankOutSelected = CashBankOut.getItemByIDAndDevno(context, TrxId, devno)
        }else {
            val mtransaksiID:Int = response!!.datas.TransactionID
            cashBankOutSelected = CashBankOut.getItemByIDAndDevno(context, mtransaksiID, response.datas.DeviceNo)
        }
        if (view.parent != null) {
            view.showContextMenu()
        }
    }

    /**
     * Builds the row menu only for the registered RecyclerView. Item ids 1 and 2 are the values
     * onContextItemSelected checks.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.id == R.id.recyclerViewCashBankOut) {
            if (mAllowEditItem) {
                menu.add(Menu.NONE, 1, Menu.NONE, "Edit")
            }
            if (mAllowHapusItem) {
                menu.add(Menu.NONE, 2, Menu.NONE, "Hapus")
            }
        }
    }

    /**
     * Item 1 switches to the form and fills it from cashBankOutSelected. Item 2 asks for
     * confirmation and deletes only on the positive answer. It returns true for any item, so the
     * selection is always treated as handled here.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            val view = rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut)
            view.displayedChild = 1
            // Needs cashBankOutSelected, which loadSelectedCashBankOut set before the menu opened.
            loadCashBankOut()
            rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 1
            visibilityDate()
            financeInterface.hideCalendar()
        } else if (item.itemId == 2) {

            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.konfirmasi_hapus),
                    getString(R.string.apakah_anda_yakin_menghapus_uang_keluar_ini),
                    positiveAction = {
                        deleteCashBankOut()
                    }
                )
                dialog?.show()
            }
        }
        return true
    }

    /**
     * The presenter may never have been injected if the fragment is torn down early, so detachView
     * runs only when the property is set.
     */
    override fun destroy() {
        if (this::financeOutPresenter.isInitialized) {
            financeOutPresenter.detachView()
        }
    }

    /**
     * Loads rows for the yyyy-MM-dd range from local storage with freshly read options. It sorts
     * them when there are two or more, then shows either the list or the empty layout.
     */
    override fun onListCashBankOutLoaded(dt1: String, dt2: String) {

        goption = GoposOptions().getOptions(context)
        var listCashBanks: ArrayList<CashBankOut> =
            CashBankOut().getCashBankOutLocal(context, dt1, dt2, goption)

        if (listCashBanks.size > 1) {
            // The adapter marks the first row of each date, so the sort order decides which row
            // carries each date label.
            listCashBanks.sortWith(SortCashBankOutByDescending())
        }

        if (listCashBanks.isNotEmpty()) {
            emptyLayout.hide()
            rootView.findViewById<LinearLayout>(R.id.rlHeaderList).visible()
            rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).visible()
            rootView.findViewById<LinearLayout>(R.id.llFooterFinanceOut).visible()

            // addAll replaces the adapter contents and rebuilds its first-row-per-date map.
            adapterListCashBankOut!!.addAll(listCashBanks)
        } else {
            emptyLayout.show()
            rootView.findViewById<LinearLayout>(R.id.rlHeaderList).invisible()
            rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).invisible()
            rootView.findViewById<LinearLayout>(R.id.llFooterFinanceOut).invisible()
        }
    }

    /**
     * Replaces the list with the presenter's rows and always shows the list, even for an empty
     * list. Unlike onListCashBankOutLoaded, it leaves the footer visibility unchanged.
     */
    override fun onRefreshListCashBankOut(listCashBankOut: List<CashBankOut>) {
        emptyLayout.hide()
        rootView.findViewById<LinearLayout>(R.id.rlHeaderList).visible()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).visible()
        adapterListCashBankOut!!.addAll(listCashBankOut)
    }

    /**
     * Puts a newly saved record at the top of the list without reloading the range.
     */
    override fun onCashBankItemAdded(cashBankOut: CashBankOut) {
        emptyLayout.hide()
        rootView.findViewById<LinearLayout>(R.id.rlHeaderList).visible()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).visible()
        adapterListCashBankOut?.addData(cashBankOut)
    }

    /**
     * Connection and lenient-JSON parse messages are matched by substring and not shown to the
     * user. Every path makes Save visible again, undoing the GONE set by the InProgress case of
     * setMessage; a shown message restores it only when its OK button is pressed.
     */
    override fun setError(message: String) {

        if (!message.contains("Failed to connect") && !message.contains("Unable to resolve") && !message.contains(
                "Use JsonReader.setLenient(true)"
            )
        ) {
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    message,
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    }
                )
                dialog?.show()
            }
        } else {
            requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
        }

    }

    /**
     * Same filtering and Save-button handling as setError.
     */
    override fun setErrorPopUp(message: String) {
        if (!message.contains("Failed to connect") && !message.contains("Unable to resolve") && !message.contains(
                "Use JsonReader.setLenient(true)"
            )
        ) {
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    message,
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    }
                )
                dialog?.show()
            }
        } else {
            requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
        }

    }

    /**
     * Picks the case by substrings, first match wins: "Sukses" (any case), then "hapus" (any
     * case), then "InProgress", "Failed" and "UnknownError". For example, a message containing
     * both "Sukses" and "hapus" gets the saved dialog. Any other message does nothing.
     */
    override fun setMessage(message: String) {
        if (message.contains("Sukses", ignoreCase = true)) {
            // The dialog is shown but not awaited: the flipper returns to the list at once, and
            // refreshAfterAction runs only when OK is pressed.
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.uang_keluar_berhasil_disimpan),
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        refreshAfterAction()
                    }
                )

                dialog?.show()
            }

            financeInterface.showCalendar()
            // The financeInterface.bukaLaci call depends only on "Buka" appearing in the success
            // message.
            if(message.contains("Buka")){
                financeInterface.bukaLaci()
            }
            rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 0
            financeInterface.showCalendar()
        } else if (message.contains("hapus", ignoreCase = true)) {
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.uang_keluar_berhasil_dihapus),
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        refreshAfterAction()
                    }
                )
                dialog?.show()
            }

            rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 0
            financeInterface.showCalendar()
        } else if (message.contains("InProgress")) {
            // Hides Save while the presenter is working, which blocks a second submit. Every other
            // case here and in setError makes it visible again.
            requireView().findViewById<Button>(R.id.btnSave).visibility = View.GONE
        } else if (message.contains("Failed")) {
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.upload_foto_gagal),
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    }
                )
                dialog?.show()
            }
        } else if(message.contains("UnknownError")){
            context?.let {
                val dialog = it.buildAlertDialog(
                    getString(R.string.informasi),
                    getString(R.string.oops_ada_masalah),
                    getString(R.string.ok),
                    "",
                    false,
                    positiveAction = {
                        refreshAfterAction()
                        requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                    }
                )
                dialog?.show()
            }

        }
    }

    /**
     * Reloads the current range, leaves edit mode and resets the form after a save or delete. It
     * sets the jenis text to "-" and spendingType to 0, whereas clearCashBankOut sets 1. It also
     * clears the account field's text without changing cashBankAccountSelected.
     */
    private fun refreshAfterAction() {
        financeOutPresenter.getListCashBankOut(date1, date2, goposOptions)
        isEdit = false
        emptyLayout.hide()
        rootView.findViewById<LinearLayout>(R.id.rlHeaderList).visible()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewCashBankOut).visible()
        rootView.findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 0
        account_id = 0
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setText("")
        requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
        imageFile = null
        isDeleteClicked = false
        rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).setImageDrawable(
            null
        )
        rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).visible()
        rootView.findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut).setText("-")
        spendingType = 0
        rootView.findViewById<LinearLayout>(R.id.llUpdateImage).gone()
        // The image area goes back to opening the picker, through RefreshImageSelectorCallback.
        rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(object:
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val dialog =
                    ImageSelectorDialog(RefreshImageSelectorCallback(this@FinanceOutFragment))
                dialog.show(supportFragmentManager, "ImageSelectorDialog")
            }

        })
    }

    /**
     * Called by BankAccountDialog and by loadCashBankOut. A null account throws at the !!.
     * needCloseDialog is false when the call comes from loading a record, because no dialog is
     * open then.
     */
    override fun UpdateBankAccountSelected(mi: MasterCashBankAccount?, needCloseDialog: Boolean) {
        cashBankAccountSelected = mi!!
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount)
            .setText(cashBankAccountSelected.toString())
        if (needCloseDialog) closeBankAccountDialog()
    }

    override fun cekdeleteBankAccount(accountid: Int) {
    }

    /**
     * Builds a new list-mode dialog each time, seeded with the current account and the permission
     * flags. It is kept in bankAccountDialog so closeBankAccountDialog can dismiss it.
     */
    private fun showBankAccountDialog() {
        bankAccountDialog = BankAccountDialog(
            cashBankAccountSelected,
            BankAccountDialog.mode_save.ADD,
            0.0f,
            0.0f,
            this,
            false,
            false
        )
        bankAccountDialog.setModeList(true)
        val fm = requireActivity().supportFragmentManager
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.mIsAllowEdit = mAllowEditRekening
        bankAccountDialog.mIsAllowDelete = mAllowHapusRekening
        bankAccountDialog.show(fm, "EDIT")
    }

    /**
     * The dialog is created with the current spendingType and this fragment as its listener.
     */
    private fun showSpendingTypeDialog() {
        spendingTypeDialog = FinanceTypeDialog(
            FinanceTypeDialog.FinanceMode.CashBankOut,
            spendingType,
            0.0f,
            0.0f,
            this
        )
        val fm = requireActivity().supportFragmentManager
        spendingTypeDialog.show(fm, "EDIT")
    }

    override fun onFinanceTypeDialogDismiss(chosenType: Int) {
    }

    override fun setSingleDate(date1: Date) {
    }

    /**
     * Resets the form for a new entry: default cash account, empty texts, no account id, no image,
     * and spendingType 1. It re-enables every field that loadCashBankOut may have locked for a
     * "dp#" record.
     */
    fun clearCashBankOut() {
        cashBankAccountSelected = MasterCashBankAccount.getDefaultCashAccount(context)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).setText(cashBankAccountSelected.toString())
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAkunOut).setText("")
        rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).gone()
        account_id = 0

        imageString = ""
        requireView().findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).setImageDrawable(
            null
        )
        imageFile = null
        isDeleteClicked = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).isFocusable = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).isFocusableInTouchMode = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).isEnabled = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).isFocusable = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).isFocusableInTouchMode = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).isEnabled = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).isFocusable = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).isFocusableInTouchMode = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).isEnabled = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).isEnabled = true
        requireView().findViewById<ImageView>(R.id.btnEditRekening).isClickable = true
        requireView().findViewById<ImageView>(R.id.btnEditRekening).isEnabled = true
        requireView().findViewById<TextView>(R.id.actvJenis).isEnabled = true
        spendingType = 1
        // Syncs the radio group with spendingType 1 and reinstalls its listener.
        refreshSpendingType()
    }

    /**
     * True from loadCashBankOut until Back or refreshAfterAction. It decides whether Save updates
     * cashBankOutSelected or creates a new record.
     */
    var isEdit = false
    /**
     * Fills the form from cashBankOutSelected and sets edit mode. It needs cashBankOutSelected to
     * be set and its account to exist, because UpdateBankAccountSelected rejects null.
     */
    private fun loadCashBankOut() {
        isEdit = true
        val cbc = MasterCashBankAccount.getAccountByIDAndDevice(
            context,
            cashBankOutSelected.AccountID,
            cashBankOutSelected.AccountDeviceNo
        )
        // Shows an image only when nothing new has been picked and the record has an ImageLink,
        // and either an ImageURL or IsImageSync false. The same rule decides whether a list row
        // shows its receipt link.
        if ((imageFile == null && cashBankOutSelected.ImageLink.length > 0 && cashBankOutSelected.ImageURL.length > 0) || (imageFile == null && cashBankOutSelected.ImageLink.length > 0 && !cashBankOutSelected.IsImageSync)) {
            context?.let {
                // A link without the #NotAutomaticallyDownloaded marker is loaded from the device.
                // Otherwise the presenter downloads it, the record is re-read so its new ImageLink
                // is used, and RefreshCashBankOutAction runs on Dispatchers.Main before touching
                // views.
                if(cashBankOutSelected.ImageLink.length > 0
                    && !cashBankOutSelected.ImageLink.contains("#NotAutomaticallyDownloaded")){
                    loadImage(this, it, cashBankOutSelected.ImageLink)
                }else{
                    financeOutPresenter.downloadImageCashBankOut(
                        cashBankOutSelected.RealTransactionID,
                        cashBankOutSelected.DeviceNo
                    ) { bolIsFromServer ->
                        cashBankOutSelected = CashBankOut.getItemByIDAndDevno(it,
                            cashBankOutSelected.RealTransactionID,
                            cashBankOutSelected.DeviceNo)
                        val main = CoroutineScope(Dispatchers.Main)
                        main.launch(block = RefreshCashBankOutAction(bolIsFromServer, this@FinanceOutFragment, it))
                    }
                }

                // Once the record has an image, tapping the image area opens the viewer instead of
                // the picker.
                rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(
                    ViewCashBankImageClickListener(it, this@FinanceOutFragment)
                )
            }
            rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).gone()
        }
        UpdateBankAccountSelected(cbc, false)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).setText(cashBankOutSelected.PaidTo)

        requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).setText(
                util.formatDecimalToPrice(context, cashBankOutSelected.Amount))
        // account_id is taken from the record even when no MasterAccount matches; in that case the
        // account row stays hidden.
        account_id = cashBankOutSelected.Account_ID
        val masterAccount = financeOutPresenter.getMasterAccountById(cashBankOutSelected.Account_ID)
        if (masterAccount != null){
            requireView().findViewById<AutoCompleteTextView>(R.id.actvAkunOut).setText(masterAccount.getDisplayName(isTablet()))
            rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).visible()
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).setText(cashBankOutSelected.Note)

        // Any stored value other than 1 is labelled non_biaya, including 0.
        spendingType = cashBankOutSelected.SpendingType
        requireView().findViewById<AutoCompleteTextView>(R.id.actvJenisSpinnerOut).setText(if (spendingType == 1)
            getString(R.string.biaya) else getString(R.string.non_biaya))
        refreshSpendingType()

        // Records whose PaidTo contains "dp#" open read-only: payee, amount, note, cash account
        // and type selector are disabled. clearCashBankOut turns them back on.
        if (cashBankOutSelected.PaidTo.contains("dp#")) {
            requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvPaidTo).isEnabled = false

            requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvValue).isEnabled = false

            requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvNote).isEnabled = false

            requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).isFocusable = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvAccount).isEnabled = false

            requireView().findViewById<ImageView>(R.id.btnEditRekening).isClickable = false
            requireView().findViewById<ImageView>(R.id.btnEditRekening).isEnabled = false

            requireView().findViewById<TextView>(R.id.actvJenis).isFocusable = false
            requireView().findViewById<TextView>(R.id.actvJenis).isEnabled = false
        }
        financeInterface.hideCalendar()

    }

    /**
     * Resolves a stored relative image path. On Android 10 and above it uses the app's own
     * Pictures directory, below that the shared Pictures directory. foto is appended as is, with
     * no separator, so "/nuta/a.jpg" becomes ".../Pictures/nuta/a.jpg".
     */
    private fun getImagePath(context: Context, foto: String): String {
        var path = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                .absolutePath + foto)
        } else {
            path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + foto)
        }
        return path
    }

    /**
     * Looks at the first six characters of the selected record's ImageLink. When they contain
     * "nuta", foto is resolved with getImagePath; otherwise foto is loaded as given. The two
     * conditions are complements, so exactly one branch runs. substring throws if ImageLink is
     * shorter than six characters.
     */
    internal fun loadImage(frag: FinanceOutFragment, context:Context, foto: String){
        if (!frag.cashBankOutSelected.ImageLink.substring(0, 6).contains("nuta")) {
            frag.requireView().findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).onLoadOffline(
                context,
                foto
            )
            frag.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
        } else if (frag.cashBankOutSelected.ImageLink.substring(0, 6).contains("nuta")) {
            frag.requireView().findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).onLoadOffline(
                context,
                getImagePath(context, foto)
            )
            frag.requireView().findViewById<LinearLayout>(R.id.llUpdateImage).visible()
        }
    }

    private fun deleteCashBankOut() {
        // Deletes the record chosen through the context menu. The result comes back through
        // setMessage.
        financeOutPresenter.deleteCashBankOut(cashBankOutSelected)
    }

    /**
     * Any exception from dismiss is caught and printed, including the one thrown when
     * bankAccountDialog was never assigned.
     */
    private fun closeBankAccountDialog() {
        try {
            bankAccountDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reinstalls the radio listener (rbExpense gives 1, anything else 2) and then checks the radio
     * for the current type. Checking a radio that was not already checked fires that listener, so
     * spendingType 0 becomes 2 when rbNonExpense changes to checked. If it was already checked, no
     * event fires and the value stays 0.
     */
    private fun refreshSpendingType() {
        requireView().findViewById<RadioGroup>(R.id.rgPaymentType).setOnCheckedChangeListener { group, id ->
            spendingType = if (id == R.id.rbExpense) 1 else 2
        }

        if (spendingType == 1) {
            requireView().findViewById<RadioButton>(R.id.rbExpense).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.rbNonExpense).isChecked = true
        }
    }

    /**
     * A null user leaves every flag and button as it is. btnAddCashBankOut exists only on some
     * layouts, hence the null check; btnFinanceOut is read without one.
     */
    override fun applyRestriction(user: User?) {
        user?.let {
            mAllowHapusItem = it.AllowHapusUangKeluar.toBoolean()
            mAllowEditItem = it.AllowEditUangKeluar.toBoolean()
            val btnTambahUangKeluar = rootView.findViewById<Button>(R.id.btnAddCashBankOut)
            if (btnTambahUangKeluar != null){
                btnTambahUangKeluar.visibleIf(it.AllowTambahUangKeluar.toBoolean())
            }
            val btnTambahUangKeluarSmartPhone = rootView.findViewById<Button>(R.id.btnFinanceOut)
            btnTambahUangKeluarSmartPhone.visibleIf(it.AllowTambahUangKeluar.toBoolean())

            mAllowEditRekening = it.AllowEditDataRekening.toBoolean()
            mAllowHapusRekening = it.AllowHapusDataRekening.toBoolean()
            mAllowTambahRekening = it.AllowTambahDataRekening.toBoolean()
        }

    }

    override fun initLayout(): Int {
        return R.layout.fragment_finance_out
    }

    /**
     * Path of the image currently shown in the form; empty when there is none. The viewer
     * listeners read it at click time, not when they are installed.
     */
    var imageString: String = ""
    /**
     * Request code of the camera permission prompt. onRequestPermissionsResult calls showCamera
     * again when it is granted.
     */
    val REQUEST_CODE_CAMERA = 1
    /**
     * Without the camera permission it only requests it; the capture starts on the second call. On
     * Android 10 and above it sends the standard capture action, with the output extra pointing at
     * setImageUri and result code 303. Earlier versions use ImagePicker's camera mode, whose
     * result ImagePicker.shouldHandle recognises.
     */
    fun showCamera(){
        if(ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val camera = Intent("android.media.action.IMAGE_CAPTURE")
                camera.putExtra("output", setImageUri())
                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(camera, 303)
            } else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }

    /**
     * Indonesian-locale format for the period label written by setPeriode.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    /**
     * On Android 10 and above it opens the system picker with request code 23, handled by the last
     * branch of onActivityResult. Earlier versions use ImagePicker in single-image gallery mode
     * without camera or video.
     */
    fun showGallery(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, 23)
        }else{
            context?.let {
                ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY)
                    .folderMode(true)
                    .toolbarFolderTitle("Folder")
                    .toolbarImageTitle("Tap to select")
                    .toolbarArrowColor(ContextCompat.getColor(it, R.color.white))
                    .includeVideo(false)
                    .single()
                    .enableLog(true)
                    .showCamera(false)
                    .theme(R.style.ImagePickerTheme)
                    .start()
            }
        }
    }

    /**
     * Handles three kinds of result: ImagePicker results, the camera result 303, and any other
     * request that returned RESULT_OK. Every success path previews the image, hides the upload
     * hint, shows llUpdateImage and makes the image area open a viewer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(ImagePicker.shouldHandle(requestCode, resultCode, data)){
            val picked = ImagePicker.getFirstImageOrNull(data)
            // Only names ending in jpg, png or jpeg update imageString and imageFile. For other
            // names the alert is shown, and the preview below still runs with whatever imageString
            // held before.
            if (picked.name.endsWith("jpg")) {
                imageString = picked.path
                imageFile = File(imageString)
            } else if (picked.name.endsWith("png")) {
                imageString = picked.path
                imageFile = File(imageString)
            } else if (picked.name.endsWith("jpeg")) {
                imageString = picked.path
                imageFile = File(imageString)
            } else {
                util.Alert(context, getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg))
            }

            context?.let {
                rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).onLoadOffline(it, imageString)
                rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).gone()
                rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(
                    ViewImageClickListener(it, this@FinanceOutFragment)
                )
            }
        } else if(requestCode == 303 && resultCode == Activity.RESULT_OK){
            context?.let { ctx ->
                val uri = imageUri
                if (uri != null) {
                    val inputStream = ctx.contentResolver.openInputStream(uri)
                    // The extension is cut from the last dot of the URI path onward, so it
                    // includes the dot.
                    val ext = uri.path?.substring(uri.path!!.lastIndexOf("."))
                    val finalDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .toString() + "/nuta/"
                    imageString = finalDir + UUID.randomUUID()
                        .toString() + "." + ext

                    val fileData = File(imageString)
                    // Removes any file already at the target path before writing to it.
                    if (fileData.exists()) fileData.delete()
                    val outputStream = FileOutputStream(imageString)
                    val buf = ByteArray(4096)
                    var len: Int
                    // Copies in 4096-byte chunks until read returns -1.
                    while (inputStream?.read(buf).also { len = it!! } != -1) {
                        outputStream.write(buf, 0, len)
                    }
                    imageFile = File(imageString)

                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).onLoadOffline(ctx, imageString)
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).gone()
                    rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                    rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(object:
                        NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            val dialog = ImageViewDialog(requireContext(), imageString)
                            dialog.show(supportFragmentManager, "ImageViewDialog")
                        }

                    })

                    return
                }

            }
        } else {
            // Reached for the gallery request 23, and for any other request code that returns
            // RESULT_OK. A result that is not OK does nothing.
            if (resultCode == Activity.RESULT_OK) {
                val selectedImage = data!!.data

                val filePath = arrayOf(MediaStore.Images.Media.DATA)
                // Asks the media provider for the DATA column only to find the original file
                // name's extension. The cursor is closed by use, and the result is null when there
                // is no row or no such column.
                val picturePath: String? = requireActivity().contentResolver.query(selectedImage!!, filePath, null, null, null)?.use { c: Cursor ->
                    if (c.moveToFirst()) {
                        val columnIndex: Int = c.getColumnIndex(filePath[0])
                        if (columnIndex >= 0) c.getString(columnIndex) else null
                    } else null
                }

                context?.let {
                    val inputStream = it.contentResolver.openInputStream(selectedImage)
                    // Prefers the extension from the file path, which includes the dot. Otherwise
                    // it uses the MIME type mapped by MimeTypeMap, which has no dot, and otherwise
                    // an empty string.
                    val ext = picturePath?.let { p -> p.substring(p.lastIndexOf(".")) }
                        ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(it.contentResolver.getType(selectedImage)) ?: "")
                    val finalDir = it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .toString() + "/nuta/"
                    imageString = finalDir + UUID.randomUUID()
                        .toString() + "." + ext

                    val fileData = File(imageString)
                    if (fileData.exists()) fileData.delete()
                    val outputStream = FileOutputStream(imageString)
                    val buf = ByteArray(4096)
                    var len: Int
                    // Same 4096-byte copy loop as the camera path, writing into a new UUID-named
                    // file in Pictures/nuta.
                    while (inputStream?.read(buf).also { read -> len = read!! } != -1) {
                        outputStream.write(buf, 0, len)
                    }
                    imageFile = File(imageString)

                    rootView.findViewById<RoundedImageView>(R.id.ivImageUploadCashOut).onLoadOffline(it, imageString)
                    rootView.findViewById<TextView>(R.id.tvImageUploadCashOut).gone()
                    rootView.findViewById<LinearLayout>(R.id.llUpdateImage).visible()
                    rootView.findViewById<RelativeLayout>(R.id.btnImage).setOnClickListener(object:
                        NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            val dialog = ImageViewDialog(requireContext(), imageString)
                            dialog.show(supportFragmentManager, "ImageViewDialog")
                        }

                    })
                    return
                }
            }
        }
    }

    /**
     * Only the camera request code is handled here. A grant calls showCamera again, which now
     * passes its permission check, and a denial shows a short toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (isAllPermissionsGranted(grantResults)) {
                showCamera()
            } else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Plain holder; the adapter finds the row's views by id on every bind.
     */
    class ViewHolderCashBankOut(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    /**
     * Holds the rows shown in the list, plus dictFirstTransactionDate, which maps each
     * TransactionDate to "RealTransactionID.DeviceNo" of its first row in list order. A row shows
     * its date label only when it is that first row. For example, rows (5, device 1, date d) then
     * (4, device 1, date d) give d to "5.1", so only the first shows the date.
     */
    class AdapterListCashBankOut(private val financeOutPresenter: FinanceOutPresenter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter,
        AdapterInterface {
        private var listCashBankOut: ArrayList<CashBankOut>?
        private var isGrid = false

        /**
         * Set by the fragment through setInterface. It stays null until then, so row taps do
         * nothing before that.
         */
        private var adapterListCashBankOutInterface: AdapterListCashBankOutInterface? =
            null
        /**
         * Taken from the parent in onCreateViewHolder. loadImage, getImagePath and the receipt
         * dialog need it, so they must not run before the first view holder exists.
         */
        lateinit var context: Context
        /**
         * Chooses between view types 1 and 2, but onCreateViewHolder inflates the same row layout
         * for both.
         */
        fun setGrid(value: Boolean) {
            isGrid = value
            notifyDataSetChanged()
        }

        fun setInterface(adapterInterface: AdapterListCashBankOutInterface) {
            adapterListCashBankOutInterface = adapterInterface
        }

        override fun getItemViewType(position: Int): Int {
            return if (isGrid) 1 else 2
        }

        /**
         * Replaces the rows and rebuilds the date map from the new list in its given order, so the
         * first row seen for each date keeps the label.
         */
        fun addAll(dataListCashBankOut: List<CashBankOut>) {
            listCashBankOut?.let {
                it.clear()
                it.addAll(dataListCashBankOut)
                notifyDataSetChanged()
            }
            dictFirstTransactionDate = HashMap<String, String>()
            for (day in dataListCashBankOut){
                if(dictFirstTransactionDate.containsKey(day.TransactionDate) == false){
                    dictFirstTransactionDate.put(day.TransactionDate, day.RealTransactionID.toString() + "." + day.DeviceNo)
                }
            }
        }

        /**
         * Puts the row at index 0. The date map changes only for a date not yet present, so on an
         * existing date the earlier row keeps the label.
         */
        fun addData(cb: CashBankOut){
            listCashBankOut?.let {
                it.add(0, cb)
                notifyDataSetChanged()
            }

            if(dictFirstTransactionDate.containsKey(cb.TransactionDate) == false){
                dictFirstTransactionDate.put(cb.TransactionDate, cb.RealTransactionID.toString() + "." + cb.DeviceNo)
            }
        }

        /**
         * Inflates the row and sets up the receipt link once per holder. The clicked row is found
         * through adapterPosition at click time, not at bind time, so it stays right after items
         * move.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            this.context = parent.context
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cashbankout, parent, false)
            val viewHolder =  ViewHolderCashBankOut(view)
            val txtStruk = viewHolder.itemView.findViewById<TextView?>(R.id.txtStruk)

            txtStruk?.setOnClickListener{
                val _viewHolderPosition: Int = viewHolder.adapterPosition
                // Re-reads the record from storage so the dialog uses the current ImageLink rather
                // than the copy held in the list.
                listCashBankOut?.get(_viewHolderPosition)?.let { _cashbankout ->
                    val cbo = CashBankOut.getItemByIDAndDevno(
                        this.context,
                        _cashbankout.RealTransactionID,
                        _cashbankout.DeviceNo
                    )
                    val dialog = Dialog(this.context)
                    dialog.setContentView(R.layout.dialog_image_struk)
                    dialog.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    val imageStruk = dialog.findViewById<ImageView>(R.id.ivStruk)

                    val btnCloseDialogStruk = dialog.findViewById<Button>(R.id.btnCloseDialogStruk)
                    // A link without the #NotAutomaticallyDownloaded marker is shown from the
                    // device. Otherwise the presenter downloads it, and DownloadedImageCallback
                    // fills imageStruk later.
                    if(cbo.ImageLink.length > 0
                        && !cbo.ImageLink.contains("#NotAutomaticallyDownloaded")){
                        loadImage(imageStruk, this, cbo.ImageLink)
                    } else {
                        financeOutPresenter.downloadImageCashBankOut(
                            cbo.RealTransactionID,
                            cbo.DeviceNo,DownloadedImageCallback(cbo, this,_cashbankout,imageStruk)
                            )
                        }

                    btnCloseDialogStruk.setOnClickListener{
                        dialog.dismiss()
                    }

                    dialog.show()
                }


            }

            return viewHolder
        }

        /**
         * Same path rule as the fragment's loadImage, but tested on foto itself: if its first six
         * characters contain "nuta" it is resolved through getImagePath. Otherwise it is used
         * directly. substring throws for strings shorter than six characters.
         */
        internal fun loadImage(imageStruk: ImageView, frag: AdapterListCashBankOut, foto: String) {
            if (!foto.substring(0, 6).contains("nuta")) {
                imageStruk.onLoadOffline(
                    frag.context,
                    foto
                )
            } else if (foto.substring(0, 6).contains("nuta")) {
                imageStruk.onLoadOffline(
                    frag.context,
                    getImagePath(frag, foto)
                )
            }
        }

        /**
         * Same directory choice as the fragment's getImagePath, with foto appended without a
         * separator, using the context taken in onCreateViewHolder.
         */
        private fun getImagePath(frag : AdapterListCashBankOut,foto: String): String {
            var path = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path =
                    frag.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + foto
            } else {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() + foto
            }
            return path
        }

        private var setListSpan = 1
        private var dictFirstTransactionDate: HashMap<String, String>
        /**
         * Toggled through setShake, which rebinds all rows only when the value changes.
         */
        private var isShake = false

        override fun getItemCount(): Int {
            return if (listCashBankOut != null) listCashBankOut!!.size else 0
        }

        /**
         * Fills one row. The date label or top line follows the first-row-per-date map. The
         * receipt link uses the same image rule as loadCashBankOut. The amount is formatted with
         * toRp.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val item = if (listCashBankOut!= null) {
                listCashBankOut!![position];
            } else {
                null;
            };

            if (item != null) {
                viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).text = util.formatStrDateToIndonesia(
                    item.TransactionDate
                )
                // equals on a nullable String returns false when the date is missing from the map,
                // so such a row shows the top line.
                if (dictFirstTransactionDate.get(item.TransactionDate).equals(item.RealTransactionID.toString()
                            + "." + item.DeviceNo)) {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).visible()
                    viewHolder.itemView.findViewById<View>(R.id.vTopLine).gone()
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtTransactionDate).gone()
                    viewHolder.itemView.findViewById<View>(R.id.vTopLine).visible()
                }

                if (item.ImageLink.length > 0
                    && item.ImageURL.length > 0){
                    viewHolder.itemView.findViewById<TextView?>(R.id.txtStruk)?.visible()
                }else if(item.ImageLink.length > 0
                    && !item.IsImageSync){
                    viewHolder.itemView.findViewById<TextView?>(R.id.txtStruk)?.visible()
                }else{
                    viewHolder.itemView.findViewById<TextView?>(R.id.txtStruk)?.gone()
                }

                viewHolder.itemView.findViewById<TextView>(R.id.txtHour).text =item.TransactionTime
                viewHolder.itemView.findViewById<TextView>(R.id.txtTo).text = item.PaidTo
                viewHolder.itemView.findViewById<TextView>(R.id.txtFrom).text = item.CashBankAccountName
                viewHolder.itemView.findViewById<TextView>(R.id.txtAmount).text = item.Amount.toRp(viewHolder.itemView.context, false)
                viewHolder.itemView.findViewById<TextView>(R.id.txtNote).text = item.Note
                // The listener captures the item and the position at bind time and passes them to
                // the fragment's onClickItem.
                viewHolder.itemView.setOnClickListener(object:
                    NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        adapterListCashBankOutInterface?.onClickItem(item, viewHolder.itemView, position)
                    }

                })

            }
        }

        override fun setShake(value: Boolean) {
            if (isShake != value) {
                isShake = value
                notifyDataSetChanged()
            }
        }

        /**
         * Only notifies the move; listCashBankOut keeps its order.
         */
        override fun onItemMove(
            fromPosition: Int,
            toPosition: Int
        ): Boolean {
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            notifyItemRemoved(position)
        }

        /**
         * Both collections must exist before addAll or addData runs, since addAll mutates the list
         * and addData reads the map.
         */
        init {
            listCashBankOut = ArrayList()
            dictFirstTransactionDate = HashMap()
        }
    }

    /**
     * Row callbacks the fragment passes to setInterface; the adapter itself calls only
     * onClickItem.
     */
    interface AdapterListCashBankOutInterface {
        fun onClickItem(cashBankOut: CashBankOut, view: View, position: Int)
        fun onEditItem(cashBankOut: CashBankOut?, view: View, position: Int)
        fun onRemoveItem(cashBankOut: CashBankOut?, view: View, position: Int)
    }

    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Restores the last presenter response from its JSON under the key "data". gson is created
     * here when injection has not yet run. A non-null response makes initProperties try the period
     * stored in the session.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val data = savedInstanceState.getString("data")
            if (!this::gson.isInitialized) {
                gson = Gson()
            }
            response = gson.fromJson(data, ResponseFinanceOut::class.java)
        }
    }

    /**
     * Same restore as onCreate, but relies on the injected gson being set.
     */
    override fun applyState(savedInstanceState: Bundle) {
        super.applyState(savedInstanceState)
        val data = savedInstanceState.getString("data")
        response = gson.fromJson(data, ResponseFinanceOut::class.java)
    }


    /**
     * Writes the response only when one exists, so a fresh fragment restores nothing and
     * initProperties falls back to today.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(this.response != null)
            outState.putString("data", gson.toJson(response))
    }
    /**
     * The current period, set in initProperties and setPeriode, and read by refreshAfterAction and
     * the broadcast receiver.
     */
    lateinit var date1: Date
    lateinit var date2: Date
    private lateinit var spendingTypeDialog: FinanceTypeDialog
    /**
     * 0 while the jenis text is "-" or nothing has been chosen, 1 for the first option or
     * rbExpense, 2 for the second option or any other radio.
     */
    var spendingType = 0

    /**
     * Accounting account attached to the entry; 0 means none. The jenis options set it, as do
     * loadCashBankOut and the account chooser, and the resets clear it.
     */
    var account_id = 0

    /**
     * Set by the clear-image button and passed to updateCashBankOut; the resets clear it.
     */
    private var isDeleteClicked = false


    lateinit var bankAccountDialog: BankAccountDialog

    private var adapterListCashBankOut: AdapterListCashBankOut? = null
    /**
     * Last presenter response kept across recreation through the saved-state bundle.
     */
    private var response: ResponseFinanceOut? = null

    /**
     * Account shown in actvAccount; starts as the default cash account and changes through
     * UpdateBankAccountSelected.
     */
    lateinit var  cashBankAccountSelected: MasterCashBankAccount
    /**
     * Record the context menu and the form act on. loadSelectedCashBankOut sets it, the download
     * callback in loadCashBankOut replaces it, and the form, update and delete read it.
     */
    lateinit var cashBankOutSelected: CashBankOut
    /**
     * Set only in newInstance. A fragment built any other way has no value here, and the first
     * call to showCalendar, hideCalendar or bukaLaci throws.
     */
    lateinit var financeInterface: FinanceInterface
    /**
     * Any matching broadcast reloads the current period through the presenter. It is active only
     * between onResume and onPause.
     */
    private val dataRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            financeOutPresenter.getListCashBankOut(date1, date2, goposOptions)
        }
    }
    /**
     * Formats the yyyy-MM-dd strings passed to onListCashBankOutLoaded.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))

    companion object {
        // Builds the fragment and sets financeInterface before it is attached.
        fun newInstance(financeInterface: FinanceInterface) =
            FinanceOutFragment()
                .apply {
                    this.financeInterface = financeInterface
                }

    }

    /**
     * String forms of the period, written alongside date1 and date2.
     */
    private lateinit var strDate1:String
    private lateinit var strDate2:String

    /**
     * Listens for ROOT_PACKAGE + ".cashbankout". On Android 13 and above an export flag is
     * required, and RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(dataRefreshReceiver,
                IntentFilter(util.ROOT_PACKAGE + ".cashbankout"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(
                dataRefreshReceiver,
                IntentFilter(util.ROOT_PACKAGE + ".cashbankout")
            )
        }
    }

    /**
     * Unregisters the receiver registered in onResume, keeping each register matched by one
     * unregister.
     */
    override fun onPause() {
        context?.unregisterReceiver(dataRefreshReceiver)
        super.onPause()
    }
}
