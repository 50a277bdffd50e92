/*
 * Stateless app-wide helpers: Gson JSON loading, conversion and deep copy, payment-mode labels,
 * pixel-to-dp math, coroutine launchers, themed dialogs, an ORMLite transaction wrapper, a network
 * check, a trial check and item filtering. Each Gson call builds its own Gson instance.
 * isNutaposTrial combines two private day counters that parse decrypted dates.
 */
package com.brinolia.nuta.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.widget.Toast

import com.google.gson.Gson
import com.j256.ormlite.misc.TransactionManager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale

import java.io.IOException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Utils {
    /**
     * Reads the whole asset as text, closing the stream through use, and parses it as T; a missing
     * asset throws IOException. Only T::class.java reaches Gson, so the type arguments of a
     * generic T are lost.
     */
    @Throws(IOException::class)
    inline fun <reified T> loadJsonFileFromAssest(context: Context, fileName: String): T {
        return Gson().fromJson(
            context.assets.open(fileName).bufferedReader().use { it.readText() },
            T::class.java
        )
    }

    fun objectToJson(objectClass: Any): String {
        return Gson().toJson(objectClass)
    }

    inline fun <reified T> jsonToObject(json: String): T {
        return Gson().fromJson(json, T::class.java)
    }

    /**
     * Deep copy by JSON round trip: nothing is shared with source, but fields Gson does not
     * serialize, such as transient ones, are not copied.
     */
    inline fun <reified T> cloneObject(source: Any): T {
        return Gson().fromJson(Gson().toJson(source), T::class.java)
    }

    /**
     * Exact codes are tested in order. An unmatched code returns an empty string.
     */
    fun getPaymentModeName(paymentMode: Int): String {
        var paymentTypeName = ""
        if (paymentMode == Contants.BAYAR_TUNAI) {
            paymentTypeName = "Tunai"
        } else if (paymentMode == Contants.BAYAR_EDC) {
            paymentTypeName = "EDC"
        } else if (paymentMode == Contants.BAYAR_TRANSFER) {
            paymentTypeName = "Transfer"
        } else if (paymentMode == Contants.BAYAR_QR_STATIS) {
            paymentTypeName = "QR Statis"
        } else if (paymentMode.toString().length >= 2 && paymentMode.toString()
                .substring(0, 2) == "" + Contants.BAYAR_DIGITAL_PAYMENT
        ) {
            paymentTypeName = "Dompet Digital"
        } else if (paymentMode == Contants.BAYAR_TUNAI_EDC) {
            paymentTypeName = "Tunai + EDC"
        } else if (paymentMode == Contants.BAYAR_TUNAI_TRANSFER) {
            paymentTypeName = "Tunai + Transfer"
        } else if (paymentMode == Contants.BAYAR_TUNAI_QR_STATIS) {
            paymentTypeName = "Tunai + QR Statis"
        } else if (paymentMode.toString().length >= 2) {
            if (paymentMode.toString()
                    .substring(0, 2) == "" + Contants.BAYAR_TUNAI_DIGITAL_PAYMENT
            ) {
                paymentTypeName = "Tunai + Digital Payment"
            }
        }

        return paymentTypeName
    }

    /**
     * Divides by densityDpi/160; e.g. 300 px at 480 dpi gives 300 / 3 = 100 dp.
     */
    fun Context.convertPixelsToDp(px: Float): Float {
        return px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    // part items: the form the dialogs call (MarkupProductSellTypeDialog, PilihCetakUlangDialog)
    fun convertPixelsToDp(context: Context, px: Int): Float = context.convertPixelsToDp(px.toFloat())

    /**
     * Fire-and-forget: each call makes a new IO-dispatcher scope that is tied to no lifecycle and
     * returns no Job to cancel or await.
     */
    fun runOnCoroutineScope(execute: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            execute()
        }
    }

    fun dropLast(dropCount: Int, strin: String): String {
        return strin.dropLast(dropCount)
    }

    /**
     * Buttons get null listeners at build time and real ones after show(), because getButton
     * returns null before the dialog is shown. Listeners set this way don't close the dialog, so
     * each action receives it and must dismiss it.
     */
    fun Confirmation(
        context: Context,
        showNegative: Boolean = true,
        message: String,
        positiveAction: (AlertDialog) -> Unit,
        negativeAction: (AlertDialog) -> Unit,
        neutralAction: (AlertDialog) -> Unit
    ) {
        val alert =
            AlertDialog.Builder(
                ContextThemeWrapper(
                    context,
                    R.style.AppTheme_ActivityDialogNoBgButton
                )
            )
                .setTitle("Konfirmasi")
                .setMessage(message)
                .setPositiveButton("Cetak Ulang", null)
                .setNeutralButton("Tutup", null)

        if (showNegative) {
            alert.setNegativeButton("Pilih Ulang Printer", null)
        }

        val dialog = alert
            .setCancelable(false)
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            positiveAction(dialog)
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            negativeAction(dialog)
        }

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            neutralAction(dialog)
        }
    }

    /**
     * Uses SaleNumber only when there is no cash or bank down payment and the sale is not pending;
     * otherwise SaleOrderNumber.
     */
    fun getLastSaleNumber(saleData: Sale?): String {
        return if (saleData == null) {
            ""
        } else if (saleData.CashDownPayment == 0.0 && saleData.BankDownPayment == 0.0 && !saleData.Pending) saleData.SaleNumber else saleData.SaleOrderNumber
    }

    /**
     * ORMLite commits when callback returns and rolls back when it throws, surfacing the error as
     * SQLException. The callback's result is discarded.
     */
    @Throws(SQLException::class)
    fun <T> dbTransaction(ctx: Context?, callback: Callable<T>?) {
        TransactionManager.callInTransaction(
            DBAdapter.getInstance(ctx).getConnectionSource(),
            callback
        )
    }

    /**
     * On API 23 and up, true only for a Wi-Fi, cellular or Ethernet transport on the active
     * network; other transports give false, and internet reachability is not checked.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(connectivityManager: ConnectivityManager): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network: Network = connectivityManager.activeNetwork ?: return false

            val activeNetwork = connectivityManager.getNetworkCapabilities(network)
                ?: return false

            return if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                true
            else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                true
            else activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo ?: return false
            return activeNetworkInfo != null && activeNetworkInfo.isConnected()
        }
    }

    /**
     * Days until the expiry date, plus one; the decrypted text must parse as yyyy-MM-dd. Long
     * division truncates toward zero: expiry 2.5 days ahead gives 2 + 1 = 3, while anything within
     * one hour either side gives 0.
     */
    private fun isNutaposTrial_cekMasaAktif(
        activity: Activity,
        options: GoposOptions
    ): Int {
        val since_expired = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(util.decrypt(activity,options.expired))
        val today: Calendar = Calendar.getInstance()
        var masaAktifRemaining = since_expired.time - today.time.time
        if (masaAktifRemaining / (1000 * 60 * 60) == 0L) {
            return 0
        }
        return (masaAktifRemaining / (1000 * 60 * 60 * 24)).toInt() + 1
    }

    /**
     * Same count from the install date; for a past date it is negative, e.g. installed 10.5 days
     * ago gives -10 + 1 = -9.
     */
    private fun isNutaposTrial_cekAktif(activity: Activity, options: GoposOptions):Int {
        var since_tglInstall = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(util.decrypt(activity,options.tglInstall))
        val today: Calendar = Calendar.getInstance()
        var aktifMulai = since_tglInstall.time - today.time.time
        if (aktifMulai / (1000 * 60 * 60) == 0L) {
            return 0
        }
        return (aktifMulai / (1000 * 60 * 60 * 24)).toInt() + 1
    }

    /**
     * Continuing the examples, 3 - (-9) = 12 ≤ 14, so true. The +1 terms cancel unless one side
     * hit its one-hour zero case.
     */
    fun isNutaposTrial(activity: Activity, goposOptions: GoposOptions): Boolean {
        return if (isNutaposTrial_cekMasaAktif(activity = activity, options = goposOptions) - isNutaposTrial_cekAktif(activity = activity,options = goposOptions) <= 14) {
            true
        } else {
            false
        }
    }

    /**
     * Builds a new list in input order and leaves the input unchanged; empty input gives an empty
     * list.
     */
    fun filterDummiesItem(masterItems:ArrayList<MasterItem>):List<MasterItem>{
        var dummiesItem = ArrayList<MasterItem>()

        masterItems.forEach { masterItem ->
            if (masterItem.isDummiesItem) {
                dummiesItem.add(masterItem)
            }
        }

        return dummiesItem
    }
}

fun runOnCoroutineIOScope(execute:() -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        execute.invoke()
    }
}

/**
 * Dispatchers.Main posts the block, so even a call from the UI thread runs it later rather than
 * inline.
 */
fun runOnMainCoroutineScope(execute:()-> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        execute.invoke()
    }
}

/**
 * A click dismisses the dialog and then calls positiveAction. dissmissCallback fires for that
 * dismissal too, and for a back press when isCancelAble is true.
 */
fun alertDialogWithCallback(context: Context, title: String, msg: String, positiveAction: () -> Unit, dissmissCallback:((dialog: DialogInterface) -> Unit)? = null, isCancelAble: Boolean = false, btnName: String = "ok") {
    // Tablet-sized screens (sw600dp) use the regular dialog style
    val builder = if (context.resources.configuration.smallestScreenWidthDp >= 600) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
    } else {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogButtonLong))
    }

    builder.setTitle(title)
    builder.setMessage(msg)
    builder.setCancelable(isCancelAble)
    builder.setOnDismissListener { dialog ->
        dissmissCallback?.invoke(dialog)
    }
    builder.setPositiveButton(btnName) { dialog, _ ->
        dialog?.dismiss()
        positiveAction.invoke()
    }
    builder.create().show()
}

/**
 * No buttons are added, and setCancelable(false) blocks back presses and outside taps.
 */
fun alertDialogNoAction(context: Context, title: String, msg: String) {
    // Tablet-sized screens (sw600dp) use the regular dialog style
    val builder = if (context.resources.configuration.smallestScreenWidthDp >= 600) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
    } else {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogButtonLong))
    }

    builder.setTitle(title)
    builder.setMessage(msg)
    builder.setCancelable(false)
    builder.create().show()
}

/**
 * As with any Toast, call this from a thread with a Looper, normally the UI thread.
 */
fun Context.debugToast(msg: String) {
    Toast.makeText(
        this,
        msg,
        Toast.LENGTH_SHORT
    ).show()
}
