package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.RetrieveUploadBackupTask
import com.brinolia.nuta.utils.OnStartDragListener
import kotlinx.coroutines.Job

class ListItemFragment : BaseFragment(),
        ListItemInterface, OnStartDragListener, IUpdateListener
        , PrinterExecution.PrinterExecutionInterface {

    var listMasterItem: List<MasterItem> = ArrayList()

    var selectedCategory: MasterCategory = MasterCategory()

    private var jobPosponedUpdate: Job? = null
    private var lokasiFileBackup = ""

    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = ArrayList()

    // The dialog and index parameters are unused; restores everything from lokasiFileBackup on a
    // background task.
    private fun bindingEtSearchRestoreAll(it: ListItemFragment, d: DialogInterface, i: Int) {
        val backuptask = RetrieveUploadBackupTask()
        backuptask.context = it.context
        backuptask.contentResolver = it.context?.contentResolver
        backuptask.lokasiFileBackup = it.lokasiFileBackup
        backuptask.execute("")
    }

    // Like the restore-all variant, but limits the restore to fileName.
    private fun bindingEtSearchRestoreFile(it: ListItemFragment, fileName: String, d: DialogInterface, i: Int) {
        val backuptask = RetrieveUploadBackupTask()
        backuptask.context = it.context
        backuptask.contentResolver = it.context?.contentResolver
        backuptask.lokasiFileBackup = it.lokasiFileBackup
        backuptask.fileName = fileName
        backuptask.execute("")
    }


    // Reloads the items once the postponed update job is done and nothing is left in the queue
    private fun bindingEtSearchCheckPostponed(it: ListItemFragment) {
        // Both !! assume jobPosponedUpdate was assigned before this runs; if it is still null this
        // throws NullPointerException.
        if (it.jobPosponedUpdate!!.isCompleted || it.jobPosponedUpdate!!.isCancelled) {
            // A reload happens only when the job has finished and the queue is drained, so pending
            // postponed updates are never overwritten by a fresh load.
            if (it.queueOnDataUpDatePostponed.isEmpty()) {
                it.listItemPresenter.loadData(it.selectedCategory, it.listMasterItem)
            }

        }

    }


    // Writes to the CustomConfigPreference file, separate from PrinterPreference; silently does
    // nothing if detached.
    private fun setCustomConfigPreference(value: Boolean,  key: String = "useBarcodeDevice") {
        val sharedPreferences = context?.getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    // Missing keys read as false, so barcode-device use is off until explicitly saved.
    private fun getCustomConfigPreference(key: String): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key, false)
    }

    private fun setBtnConfigPref(b: Boolean) {
        val sharedPreferences = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean("configView", b)
        editor?.apply()
        Toast.makeText(requireContext(), "viewPrinterCOnfig "+b, Toast.LENGTH_SHORT).show()
    }

    private fun setLabelToBarKitchen() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, true)
        setPrinterPreference(Contants.LABEL_BAR_KEY, true)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_dapur_dan_bar), Toast.LENGTH_SHORT).show()

    }

    // Clears all three label targets plus PAPER_PERMISSION; the toast shows only when none of
    // these writes throws, so a failed write (e.g. fragment detached) is silently swallowed.
    private fun resetLabelConfig(){
        runCatching {
            setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
            setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
            setPrinterPreference(Contants.LABEL_BAR_KEY, false)
            setPrinterPreference(Contants.PAPER_PERMISSION, false)

        }.onSuccess {
            Toast.makeText(requireContext(), getString(R.string.label_printer_disabled), Toast.LENGTH_SHORT).show()
        }

    }
    private fun setLabelToBar() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
        setPrinterPreference(Contants.LABEL_BAR_KEY, true)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_bar), Toast.LENGTH_SHORT).show()


    }

    private fun setLabelToCashier() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, true)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, false)
        setPrinterPreference(Contants.LABEL_BAR_KEY, false)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_kasir), Toast.LENGTH_SHORT).show()

        
    }

    private fun setLableToKitchen() {
        setPrinterPreference(Contants.LABEL_CASHIER_KEY, false)
        setPrinterPreference(Contants.LABEL_KITCHEN_KEY, true)
        setPrinterPreference(Contants.LABEL_BAR_KEY, false)
        Toast.makeText(requireContext(), getString(R.string.printer_label_diatur_ke_dapur), Toast.LENGTH_SHORT).show()

    }
    // Only String, Boolean and Int values are written; any other type, including null, leaves the
    // key unchanged but still calls apply.
    private fun setPrinterPreference(key: String, value: Any?) {
        val sharedPreferences = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        when (value) {
            is String -> editor?.putString(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Int -> editor?.putInt(key, value)
        }
        editor?.apply()
    }

    // Label targets also default to false; a fresh install has no label printer enabled.
    private fun getPrinterLabelPreference(key: String): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key, false)
    }

    private fun getPrinterConfig(key: String): String {
        val sharedPreferences = requireContext().getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        // Never returns null; an absent config comes back as an empty string.
        return sharedPreferences.getString(key, "") ?: ""
    }


    private fun generatePrintTestBytes(formName: String): ByteArray? {
        val layout: String = ReceiptLayout.getLayout(context, formName, "TestPrintBluetooth", getGoposOptions())
        val generateBytes = GenerateSaleBytes()
        // Empty item and dining-table lists let the layout render a test receipt with no sale
        // data.
        val testSale = Sale().apply { this.Details_Item = ArrayList(); this.Detail_DiningTable = ArrayList()  }
        val testPrintBytes = generateBytes.getBytesPrint(testSale, layout, getGoposOptions(), context, 3, false)
        return testPrintBytes
    }

    // An empty MAC is passed so the discovery screen asks the user for a printer; the outcome
    // returns to onActivityResult under setKeyReqResult.
    private fun requestMacForTestPrint(printBytes: ByteArray, requestFor: String, setKeyReqResult: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("isTestPrint", true)
        intent.putExtra("PrinterMacAddress", "")
        intent.putExtra("isAsync", true)
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestFor)
        startActivityForResult(intent, setKeyReqResult)
    }
    
    // Skipped when detached, since the event needs a non-null context.
    private fun pushEventSingleClick(clickFrom: String) {
        if (context != null) {
            pushEvent(
                context!!, "single_click", bundleOnclick(
                    outletId = getGoposOptions().OutletID,
                    deviceNo = getGoposOptions().DeviceNo,
                    onClickName = "$clickFrom-ListItemFragment"
                )
            )
        }
    }
    override fun onResume() {
        super.onResume()
        // Options are re-read on every resume so changes made on other screens show up in the save
        // button.
        val tmpOption = GoposOptions().getOptions(context)
        afterResetOption(tmpOption)
        refreshScreen()

        // Assumes the root view contains progressBar; findViewById returning null would throw
        // here.
        val progressBar = getRootView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.invisible()
    }

    internal fun setNotificationCounter(
        counter: Int, listpromo: Int, listtip: Int, listchangelog: Int
    ) {
        Log.e("ABCSDF", "$counter + $listpromo + $listtip + $listchangelog")

        // The bell and red dot show whenever the four counts sum to non-zero; e.g. 0 + 2 + 0 + 1 =
        // 3 shows them, while 0 + 0 + 0 + 0 hides them and stops the shake.
        view?.findViewById<ConstraintLayout>(R.id.bells_container)?.visibleIf(counter + listpromo + listtip + listchangelog != 0)
        view?.findViewById<View>(R.id.incl_red_notif)?.visibleIf(counter + listpromo + listtip + listchangelog != 0)
        if (counter + listpromo + listtip + listchangelog == 0) view?.findViewById<ConstraintLayout>(R.id.bells_container)?.clearAnimation()
        else {
            view?.findViewById<ConstraintLayout>(R.id.bells_container)?.animation = AnimationUtils.loadAnimation(
                requireContext(), R.anim.shake_animation
            )
            // The count text is blanked rather than set to the sum, so only the dot and shake
            // signal new notifications.
            view?.findViewById<TextView>(R.id.tvCount)?.text = ""
        }
    }
    // Focus is only claimed when barcode support is on, so a scanner's keystrokes land in the
    // search field.
    fun focuseSearch() {
        //Focuse in the Edit text
        if (getGoposOptions().SupportBarcode) {
            val focuseEditText: EditText = getRootView().findViewById(R.id.etSearch)
            focuseEditText.requestFocus()
            focuseEditText.isFocusable = true
            focuseEditText.isFocusableInTouchMode = true
        }
    }
    override fun afterResetOption(goposOptions: GoposOptions) {
        Log.d(getTAG(), "afterResetOption: ggggg")
 // The same fabSave view is fetched twice; the down-payment branch relabels and restyles it, the
 // other branch restores the normal save-order look.
 if (goposOptions.DownPayment) {
            // Only the down-payment branch checks for a context; the other branch runs without
            // that guard.
            context?.let {
                val fabSaveDP: TextView? = getRootView().findViewById(R.id.fabSave)
                fabSaveDP?.setText(R.string.downpayment)
                val fabSave2DP: TextView? = getRootView().findViewById(R.id.fabSave)
                fabSave2DP?.setBackgroundResource(R.drawable.button_flat_uang_muka)
            }
        }else {
            val fabSaveNotDP: TextView? = getRootView().findViewById(R.id.fabSave)
            fabSaveNotDP?.setText(R.string.simpan_order)
            val fabSave2NotDP: TextView? = getRootView().findViewById(R.id.fabSave)
            fabSave2NotDP?.setBackgroundResource(R.drawable.button_flat_simpan_order)
        }
    }
}
