/*
 * Prints a TSPL label through HPRTPrinterHelper on an IO coroutine, then returns a result message
 * to the caller. It logs the layout before printing and the result message after. The instance
 * keeps one print job, and starting a new call cancels the one before it. The layout arrays come
 * from GenerateSaleBytes through the two generator methods, which make the same call.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.util.Log

import com.brinolia.nuta.dataclass.PrintCommandLog
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.LabelDto

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tspl.HPRTPrinterHelper

class PrinterTSPLExecutor{
    /**
     * This is shared across calls on the instance. Each PrintReceiptTSPL call replaces it.
     */
    var printJob: Job? = null

    /**
     * Returns one of three messages: a paper-size mismatch, "Print Sukses", or notConnected.
     */
    suspend fun PrintReceiptTSPL(paperSize: Int, layout:Array<String>, ctx: Context) : String {
        val completableDeferred = CompletableDeferred<String>()
        val notConnected = "Gagal terhubung dengan printer bluetooth.\nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi."
        // A cancelled earlier job never completes its own deferred. That caller's join then
        // returns, and its fallback complete gives it notConnected.
        printJob?.cancel() // cancel previous

        // Run the printing job and catch any exceptions inside
        printJob = CoroutineScope(Dispatchers.IO).launch {
            // This logs the request with logType 1 before any printer call.
            val idTime = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam
            PrintCommandLog.insert(
                PrintCommandLog(
                    commandDateTime = idTime ?: "",
                    printDestination = "Unknown",
                    printerType = "TPSL",
                    logType = 1,
                    content = layout.toString(),
                    syncMode = 1
                ),
                ctx
            )
            // The onSuccess block runs outside runCatching. Failures in CLS, printText or Print
            // therefore land in this catch, not in onFailure.
            try {
                // Wrap only the risky part
                runCatching {
                    // A paperSize of 40 gives a 40 by 30 area; any other value, such as 58, gives
                    // 78 by 100.
                    HPRTPrinterHelper.printAreaSize(
                        if (paperSize == 40) "40" else "78",
                        if (paperSize == 40) "30" else "100"
                    )
                }.onSuccess { status ->
                    // -1 means the paper size doesn't match the printer
                    if (status == -1) {
                        completableDeferred.complete("Gagal Mencetak.\nPastikan Ukuran Kertas di Printer dan Settingan Print Sesuai")
                    } else {
                        HPRTPrinterHelper.CLS()
                        for(i in layout.indices){
                            // Each line prints at x 10 and y equal to i times 30, so layout[3]
                            // sits at y 90.
                            HPRTPrinterHelper.printText("10", (i * 30).toString(), "2", "0",  1, layout[i])
                        }
                        HPRTPrinterHelper.Print("1", "1")
                        completableDeferred.complete("Print Sukses")
                    }
                }.onFailure {
                    // This only handles exceptions thrown by printAreaSize.
                    completableDeferred.complete(notConnected)
                }
            } catch (e: Throwable) {
                completableDeferred.complete(notConnected)
            }
        }

        // Wait for job to finish
        printJob?.join()
        // A job cancelled by a newer call never sets a result, so report failure here.
        completableDeferred.complete(notConnected)

        val idTime = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam

        // This logs the final message with logType 2.
        PrintCommandLog.insert(
            PrintCommandLog(
                commandDateTime = idTime ?: "",
                printDestination = "Unknown",
                printerType = "TPSL",
                logType = 2,
                content = completableDeferred.await(),
                syncMode = 1
            ),
            ctx
        )

        Log.e("ResultTSPL",completableDeferred.await())

        // Later complete calls are ignored, so the first message set stays in the deferred.
        return completableDeferred.await()
    }

    fun generateTestPrintTSPL(formType: String, paperSize: Int, lbl: LabelDto, createdTime: String): Array<String> {
        return GenerateSaleBytes().getArrayStringTSPL(formType, paperSize, lbl, createdTime)
    }

    fun generatePrintTsplNew(formType: String, paperSize: Int , lbl: LabelDto, createdTime : String): Array<String>{
        return GenerateSaleBytes().getArrayStringTSPL(formType, paperSize,lbl,  createdTime)
    }
}
