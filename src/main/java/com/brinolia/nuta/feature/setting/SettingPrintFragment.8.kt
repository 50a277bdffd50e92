package com.brinolia.nuta.feature.setting

import android.app.AlertDialog
import android.util.Log
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.ProgressDialogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tspl.HPRTPrinterHelper

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {

    private lateinit var loader: ProgressDialogUtil

    var tsplMessage = ""


    /**
     * Runs a test print for the printer chosen by testFor. If the address is empty or is not a
     * Bluetooth entry, it starts printer selection and prints nothing.
     */
    private fun testPrintBluetooth(testFor: Int) {
        var store_macaddress = ""
        var values = ""
        var printerName = ""
        var printerNameSlice  = ""
        var status = true
        var isAutoCut = false
        var isAutoDrawer = false

        val listOptions = GoposOptions().getOptions(requireContext())

        val mTestPrintBytes = when (testFor) {
            2 -> {
                store_macaddress = listOptions.PrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.PrinterMacAddress
                printerName = "Kasir"
                values = "Sedang test Print di $printerName"
                if(store_macaddress==""){
                    status = false
                    // Printer selection opens only when enabling Bluetooth throws nothing. A
                    // failed enable leaves the user on this screen with no prompt.
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                generatePrintTestBytes("TestPrintBluetooth", listOptions.TMPrinter)

            }

            9 -> {
                var widthPrinter = 58
                store_macaddress = listOptions.KitchenPrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.KitchenPrinterMacAddress
                printerName = "Dapur"
                values = "Sedang test Print di $printerName"

                try{
                    // The two characters after "Size-" give the paper width, so "Size-80" gives
                    // 80. Any parse failure leaves the default of 58.
                    widthPrinter = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                }catch (e: java.lang.Exception){
                }

                // If the stored entry does not mention "Bluetooth", it is treated as unset. The
                // user is then sent to select a Bluetooth printer instead.
                if(store_macaddress=="" || !listOptions.KitchenPrinterMacAddress.contains("Bluetooth")){
                    status = false
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                // Any width other than 58 selects layout type 5, so widths 80 and 76 both map to
                // 5.
                generatePrintTestBytes("TestPrintBluetoothDapur", if(widthPrinter==58) 3 else 5)
            }

            11 -> {
                var widthPrinter = 58
                store_macaddress = listOptions.BarPrinterMacAddress.split("#")[0]
                printerNameSlice = listOptions.BarPrinterMacAddress
                printerName = "Bar"
                values = "Sedang test Print di $printerName"

                try{
                    widthPrinter = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                }catch (e: java.lang.Exception){
                }

                if(store_macaddress=="" || !listOptions.BarPrinterMacAddress.contains("Bluetooth")){
                    status = false
                    adapter.mInterface?.let { mInterface ->
                        runCatching {
                            PrinterBTExecutor().enableBluetooth()
                        }.onSuccess {
                            mInterface.onSelectPrinterBluetooth(testFor)
                        }
                    }
                }
                generatePrintTestBytes("TestPrintBluetoothBar", if(widthPrinter==58) 3 else 5)
            }

            else -> {
                // Any other testFor yields null bytes. The empty address check below then returns
                // early, before the non-null assertions further down are reached.
                null
            }
        }

        if (store_macaddress == "") {
           return
        }

        // The address may be present but the entry may have failed the Bluetooth check above. In
        // that case selection was already started, so printing must not go ahead as well.
        if (!status) return

        // The loader is created before either print path, because both the non-sticky executor and
        // onProgress use it.
        loader = ProgressDialogUtil(
            requireContext(),
            values,
            300L
        )

        var paperSizeResult = 80
        // The flags are matched without regard to case, so "autocut" counts the same as "AutoCut".
        if(printerNameSlice.contains("AutoCut", true)){
            isAutoCut = true
        }else{
            isAutoCut = false
        }

        if(printerNameSlice.contains("AutoDrawer", true)){
            isAutoDrawer = true
        }else{
            isAutoDrawer = false
        }

        //Print Bluetooth TSPL
        if(printerNameSlice.contains("TSPL")){
            // Default to 58mm if parsing fails
            paperSizeResult = try {
                // Here a parse failure falls back to 58, unlike the default of 80 declared above.
                printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
            } catch (e: Exception) {
                58
            }

            // Only key 11 uses the Bar form. Both 9 and any TSPL entry under key 2 print the Dapur
            // form.
            var printForm = "TestPrintDapur"
            if(testFor == 11){
                printForm = "TestPrintBar"
            }

            // The TSPL print runs on the IO dispatcher so that the blocking port I/O stays off the
            // main thread.
            CoroutineScope(Dispatchers.IO).launch{
                executeTsplTestPrint(store_macaddress, paperSizeResult, printForm)
            }

        }
        //Print Bluetooth Print Biasa dan Sticky Manager (selain dari Printer TSPL)
        else {
            //Bluetooth biasa, bukan sticky dan bukan LAN
            if (!PrinterBTExecutor().isStickyConnection(requireContext()) && !printerNameSlice.contains("LAN")) {
                // The value cannot be null here, because testFor was one of the handled keys for
                // the address to be non-empty.
                val finalBytes = mTestPrintBytes!!

                    var selectedType = goposOptions.TMPrinter

                    if(testFor == 1 || testFor == 4){
                    }
                    else if(printerNameSlice.contains("Size")){
                        // If the text after "Size-" is not two digits, this throws. Unlike the
                        // parses above, it is not wrapped in a try block.
                        selectedType = printerNameSlice.substringAfter("Size-").substring(0, 2).toInt()
                    }else{
                        selectedType = 80
                    }


                //Execute Print Non sticky
                executeBluetoohPrinter(store_macaddress, finalBytes, loader, printerName, PrinterInfoDto(name = printerName, txtConnect = "Bluetooth", txtTypePrinter = selectedType, txtisAutoCut = isAutoCut, txtisAutoDrawer = isAutoDrawer))
            }
            //Sticky connection atau LAN
            else {
                // The progress message is set statically before the sticky print, so that the
                // shared executor shows which printer is being tested.
                PrinterBTExecutor.setMsgforTestPrint(values)

                PrinterBTExecutor().executeWithStickyPrint(
                    requireContext(),
                    store_macaddress,
                    mTestPrintBytes!!,
                    object : PrinterBluetoothCallback {

                        override fun rediscoverPrinter(
                            printBytes: ByteArray,
                            macAddress: String,
                            isAsync: Boolean
                        ) {
                            // The callbacks may arrive on a worker thread, so dialogs are posted
                            // to the UI thread. Using activity?. skips the dialog if the fragment
                            // has already detached.
                            activity?.runOnUiThread {
                                val alert = AlertDialog.Builder(context)
                                alert.setCancelable(false)
                                alert.setTitle("Konfirmasi")
                                alert.setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                                alert.setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                val alertController = alert.create()
                                alertController.setCanceledOnTouchOutside(false)
                                alertController.show()
                            }
                        }

                        override fun onPaperRunOut(isRequest: Boolean) {
                            super.onPaperRunOut(isRequest)
                        }

                        override fun onFinishPrint(macAddress: String) {
                            activity?.runOnUiThread {
                                val alert = AlertDialog.Builder(context)
                                alert.setCancelable(false)
                                alert.setTitle("Konfirmasi")
                                alert.setMessage("Test Print Berhasil")
                                alert.setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                val alertController = alert.create()
                                alertController.setCanceledOnTouchOutside(false)
                                alertController.show()

                            }
                        }

                        override fun onProgress(load: Boolean) {
                            // Unlike the dialogs above, this uses requireActivity, which throws if
                            // progress is reported after the fragment has detached.
                            requireActivity().runOnUiThread {
                                loader.showIf(load)
                            }
                        }
                    },
                    0,
                    PrinterInfoDto(
                        name = printerName,
                        txtConnect = "Bluetooth Sticky/LAN",
                        txtTypePrinter = listOptions.TMPrinter,
                        txtisAutoCut = listOptions.PrinterMacAddress.contains("AutoCut", true),
                        txtisAutoDrawer = listOptions.PrinterMacAddress.contains("AutoDrawer", true)
                    )
                )
            }

        }

    }

    private var tsplTestPrintJob: Job? = null

    // Closes the port and cancels the TSPL test print once TIMEOUT has passed
    private fun timeOutJob(macAddress: String): Job {
        // The timer gets its own Job, so cancelling tsplTestPrintJob does not cancel the timer.
        // The caller has to cancel the returned job once printing finishes in time.
        return CoroutineScope(Job() + Dispatchers.IO).launch {
            delay(TIMEOUT)
            Log.d("TSPLPrint", "runPrint: print timeout triggered on $macAddress")
            // The port is closed before the print job is cancelled, so that any blocking write in
            // that job is released. The failure message is set before cancelling so it is already
            // stored when the job ends.
            HPRTPrinterHelper.PortClose()
            tsplMessage =
                "Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai"
            tsplTestPrintJob?.cancel()
        }
    }
}
