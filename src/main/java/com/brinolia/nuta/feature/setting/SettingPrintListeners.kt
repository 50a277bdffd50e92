package com.brinolia.nuta.feature.setting

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.printer.LabelDto
import com.brinolia.nuta.feature.web.WebViewActivity
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import com.brinolia.nuta.utils.PrinterTSPLExecutor
import com.brinolia.nuta.utils.ProgressDialogUtil
import kotlinx.coroutines.CompletableDeferred
import tspl.HPRTPrinterHelper

// The listeners and print steps the printer settings screen (SettingPrintFragment) hands out.

/** Opens the support page (the guide to setting up the printer) in the app's web view. */
class SeeVideoClickListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemView.context.startActivity(
            Intent(itemView.context, WebViewActivity::class.java).putExtra("url", "https://www.kasirku.example/dukungan")
        )
    }
}

/** Starts a WhatsApp chat with customer service, as the support screen does. */
class ContactUsClickListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemView.context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("http://api.whatsapp.com/send?phone=+62${81200000000}&text=Hai, mbak sari")
        })
    }
}

/** Opens the support page that lists the printers the app works with. */
class HardwareRequiredClickListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemView.context.startActivity(
            Intent(itemView.context, WebViewActivity::class.java).putExtra("url", "https://www.kasirku.example/dukungan")
        )
    }
}

/**
 * The address controls of the kitchen (tag 9) and bar (tag 11) rows: the LAN address fields ask
 * for an IP address, the Bluetooth ones scan for a printer once Bluetooth is on.
 */
class InputMacPrintClickListener(
    private val printer: SettingPrintFragment.AdapterSettingPrinter,
    private val holder: SettingPrintFragment.ViewHolderIP
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val position = v?.tag as? Int ?: holder.adapterPosition
        val listener = printer.mInterface ?: return
        if (v?.id == R.id.tvIPAddressWifi80 || v?.id == R.id.btnSelectPrinterWifi80) {
            listener.onShowInputDialog(null, position, true)
        } else if (runCatching { PrinterBTExecutor().enableBluetooth() }.isSuccess) {
            listener.onSelectPrinterBluetooth(position)
        }
    }
}

/** Rows 8 and 10 open the kitchen (window 4) and bar (window 5) printer settings. */
class NonSwitchClickListener(
    private val position: Int,
    private val printer: SettingPrintFragment.AdapterSettingPrinter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (position) {
            8 -> printer.getWindowCallback().showWindow(4)
            10 -> printer.getWindowCallback().showWindow(5)
        }
    }
}

/** Reports a LAN test print: the loader follows the job and the end is told in a dialog. */
class TestPrintLanCallback(
    private val fragment: SettingPrintFragment,
    private val loader: ProgressDialogUtil
) : PrinterLanExecuteCallback {
    override fun onSuccess() {
        if (fragment.isAdded) fragment.showDialogAlert("Test Print Berhasil")
    }

    override fun onError(bytePrint: ByteArray) {
        if (fragment.isAdded) fragment.showDialogAlert("Gagal mencetak.\nPastikan printer menyala dan IP address printer sesuai.")
    }

    override fun onLoading(load: Boolean) {
        loader.showIf(load)
    }
}

/**
 * Prints a test label on the TSPL printer at [macAddress] and completes [result] with the
 * printer's message. Opens the Bluetooth port when none is open; the fragment's timeout job is
 * cancelled once the port has answered.
 */
internal suspend fun executeTsplTestPrintJob(
    macAddress: String,
    fragment: SettingPrintFragment,
    result: CompletableDeferred<String>,
    paperSize: Int
) {
    val failed = "Gagal terhubung dengan printer bluetooth.\n" +
        "Pastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi."
    val port = try {
        if (HPRTPrinterHelper.getPrinterStatus() == -1) {
            HPRTPrinterHelper.PortOpen("Bluetooth," + macAddress.split("#")[0])
        } else {
            0
        }
    } catch (e: Throwable) {
        -1
    }
    fragment.tsplTestTimeoutJob?.cancel()
    if (port == -1) {
        result.complete(failed)
        return
    }
    val context = fragment.context ?: return run { result.complete(failed) }
    val executor = PrinterTSPLExecutor()
    val layout = executor.generateTestPrintTSPL("TestPrintLabel", paperSize, LabelDto(productName = "Test Print"), "")
    result.complete(executor.PrintReceiptTSPL(paperSize, layout, context))
}

/** Tells the user that the Bluetooth test print went out. */
@Suppress("RedundantSuspendModifier")
internal suspend fun SettingPrintFragment.onFinishPrintWithBluetoothCoroutine() {
    // runOnUiThread, not a switch of dispatcher: the caller blocks its thread, which may be the
    // main one.
    val host = activity ?: return
    host.runOnUiThread {
        AlertDialog.Builder(host)
            .setCancelable(false)
            .setTitle("Konfirmasi")
            .setMessage("Test Print Berhasil")
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
