package com.brinolia.nuta.feature.setting

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.ProgressDialogUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingPrintFragment:BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {

    private var tsplTestPrintJob: Job? = null // Deklarasi job di level kelas
    private lateinit var loader: ProgressDialogUtil
    private suspend fun executeTsplTestPrint(macAddress: String, paperSize: Int, fromType: String) {
        var messageBack = ""
        val deferred = CompletableDeferred<String>()
        // The reset and loader.show are posted to the UI thread because this suspend function may
        // resume off the main thread.
        requireActivity().runOnUiThread {
            tsplMessage = ""
            loader.show()
        }
        // Both earlier jobs are cancelled before new ones are assigned, so a repeated test print
        // leaves no stale timeout or print coroutine writing tsplMessage.
        tsplTestTimeoutJob?.cancel()
        tsplTestPrintJob?.cancel()

        tsplTestTimeoutJob = timeOutJob(macAddress)
        tsplTestPrintJob = CoroutineScope(Dispatchers.IO).launch {
            executeTsplTestPrintJob(macAddress,this@SettingPrintFragment, deferred, paperSize)
        }
        // join comes before await so the dialog is built only after the IO job has ended; await
        // still suspends if that job completed without filling the deferred.
        val jobx = tsplTestPrintJob
        jobx?.join()
        messageBack = deferred.await()
        tsplMessage = messageBack
        requireActivity().runOnUiThread {
            loader.dismiss()
            val dialogConfrimBuilder =
                AlertDialog.Builder(context)
            dialogConfrimBuilder
                .setCancelable(false)
                .setTitle("Konfirmasi")
                .setMessage(if (tsplMessage.contains("Sukses")) "Test Print Berhasil" else tsplMessage)
                .setPositiveButton(
                    "OK"
                ) { dialog, which -> dialog.dismiss() }
            val builder = dialogConfrimBuilder.create()
            builder.setCanceledOnTouchOutside(false)
            builder.show()
        }
        Log.e("tsplMessage",tsplMessage)
        return
    }

    internal var tsplTestTimeoutJob: Job? = null

    var tsplMessage = ""

    private fun executeBluetoohPrinter(macAddress: String, finalBytes: ByteArray, loader: ProgressDialogUtil, fromType: String, printerInfoDto: PrinterInfoDto) {
        loader.show()
        val printExecutionInterfaceBT = object :  PrinterExecution.PrinterExecutionInterface{

            override fun onFinishPrintWithBluetooth(printer: String?) {
                // The loader is dismissed and the coroutine callback run only when the connection
                // is not sticky and the printer string lacks "LAN"; otherwise the loader stays up
                // here. A null printer throws at the !! check.
                if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !printer!!.contains("LAN")) {
                    requireActivity().runOnUiThread {
                        loader.dismiss()
                    }

                    // runBlocking blocks the calling callback thread until
                    // onFinishPrintWithBluetoothCoroutine returns.
                    runBlocking { onFinishPrintWithBluetoothCoroutine() }

                }

            }
            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?){
            }
            override fun discoverBluetoothPrinter(
                printBytes: ByteArray?,
                deviceType: String?,
                isAsync: Boolean
            ) {
                // activity?. skips the failure dialog when the fragment is already detached, where
                // requireActivity would throw.
                activity?.runOnUiThread {
                    val dialogConfrimBuilder =
                        AlertDialog.Builder(context)
                    dialogConfrimBuilder
                        .setCancelable(false)
                        .setTitle("Konfirmasi")
                        .setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                        .setPositiveButton(
                            "OK"
                        ) { dialog, which -> dialog.dismiss() }
                    val builder = dialogConfrimBuilder.create()
                    builder.setCanceledOnTouchOutside(false)
                    builder.show()
                }
            }

            override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {

            }
        }

        // The callback is set before executePrintUsingBT starts, so completion or discovery events
        // from this print reach this object.
        PrintExecutionUtils.setBTInterfaceCallback(printExecutionInterfaceBT)
        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            // Only the part before '#' is the device address
            macAddress.substringBefore('#'),
            finalBytes,
            true,
            fromType,
            printerInfoDto
        )
    }

    override fun onAdded() {

        updateView()

    }

    override fun initLayout(): Int {
        return R.layout.fragment_print_setting
    }

    override fun destroy() {

    }

    private fun onBackCashier() {
        (activity as? MainActivity)?.apply {
            showMenuPengaturan()
            showBottomNavigation(true)
        }
    }

    /**
     * Returns true only on a tablet already showing the first page of vfPrint; every other path
     * handles the step inside the fragment and returns false.
     */
    override fun backPress(): Boolean {
        if (!isTablet()) {
            // On a phone the checks run in order: leave to the settings menu from page 0, then
            // close the bar sub-page, then the kitchen sub-page, else return to page 0 with the
            // phone header shown.
            if (requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild == 0) {
                onBackCashier()
            }else if (requireView().findViewById<ViewFlipper>(R.id.vFBar)?.displayedChild == 1) {
                // Restores the title and switch that are hidden while the bar sub-page is open.
                requireView().findViewById<TextView>(R.id.tvPrinterBar)?.text = "Printer Bar"
                requireView().findViewById<SwitchCompat>(R.id.swPrinterBar).visible()
                requireView().findViewById<ViewFlipper>(R.id.vFBar)?.showPrevious()
            }  else if (requireView().findViewById<ViewFlipper>(R.id.vFKitchen)?.displayedChild == 1) {
                requireView().findViewById<TextView>(R.id.tvPrinterKitchen)?.text = "Printer Dapur"
                requireView().findViewById<SwitchCompat>(R.id.swPrinterKitchen).visible()
                requireView().findViewById<ViewFlipper>(R.id.vFKitchen)?.showPrevious()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlHeaderPhone)?.visibility = View.VISIBLE
                requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
            }
        } else {
            if (requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild == 0) {
                return true
            }
            requireView().findViewById<ViewFlipper>(R.id.vfPrint)?.displayedChild = 0
        }
        return false
    }

    interface WindowCallback {
        fun hideWindow()

        fun showWindow(type: Int)
    }

    class ViewHolderNonSwitch(itemView: View): RecyclerView.ViewHolder(itemView) {

    }

    class ViewHolderSpin(itemView: View): RecyclerView.ViewHolder(itemView){

    }

    class ViewHolderSwitch(itemView: View): RecyclerView.ViewHolder(itemView){

    }

    class ViewHolderIP(itemView: View): RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<Button>(R.id.btnSeeVideo)
                .setOnClickListener(seeVideoClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnContactUs)
                .setOnClickListener(contactUsClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnHardwareRequired)
                .setOnClickListener(hardwareRequiredClickListener(itemView))
        }


    }

    /**
     * Each connection button passes its own type to showWindow: 1 for Bluetooth, 2 for USB cable,
     * 3 for LAN.
     */
    class ViewHolderPrint(itemView: View, windowCallback: WindowCallback): RecyclerView.ViewHolder(itemView){
        init {
            itemView.findViewById<LinearLayout>(R.id.btnBluetooth)
                .setOnClickListener {
                    windowCallback.showWindow(1)
                }

            itemView.findViewById<LinearLayout>(R.id.btnKabelUSB)
                .setOnClickListener{
                    windowCallback.showWindow(2)
                }

            itemView.findViewById<LinearLayout>(R.id.btnLan)
                .setOnClickListener{
                    windowCallback.showWindow(3)
                }


        }

    }

    class AdapterSettingPrinter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        private lateinit var rootView: View
        private lateinit var windowCallback : WindowCallback

        /**
         * All view type constants are 0, so comparing a view type against them cannot tell the
         * item layouts apart.
         */
        private val TYPE_SWITCH = 0
        private val TYPE_SPIN = 0
        private val TYPE_PRINT = 0

        private val TYPE_IP = 0

        private val TYPE_ARROW = 0

        private lateinit var context: Context
        private lateinit var mInterface: AdapterPrinterInterface

        lateinit var map : Map<String, Int>

        private var radioChecked = 0

        private var isCanChecked = false

        private var isTSPL = false

        private lateinit var rxBus: RxBus

        private lateinit var labels: Array<String>
        private lateinit var descs: Array<String>

        private lateinit var goposOptions : GoposOptions

        interface AdapterPrinterInterface {
            /**
             * radioChecked and ontype have defaults, so callers may pass only position.
             */
            fun onShowInputDialog(
                radioChecked: String? = null,
                position: Int,
                ontype: Boolean = false
            )

            fun onUpdateOption()

            fun onSelectEpsonPrinter(position: Int)

            fun onSelectPrinterBluetooth(position: Int)

            fun onTestPrinterBluetooth(position: Int)

            fun onTestEthernetPrinter(position: Int)

        }
    }
}
