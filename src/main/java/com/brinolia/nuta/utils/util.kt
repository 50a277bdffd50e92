package com.brinolia.nuta.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.util.Base64
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.brinolia.nuta.BuildConfig
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.getMoneySheet
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * App-wide helpers: number text in the device's locale (grouping and decimal separators of the
 * context's configuration), Indonesian date text, the app's dialogs, and the encoding that keeps
 * the licence dates (tglInstall, expired) unreadable in the database.
 */
object util {

    /** Prefix of every broadcast action the app sends to itself, e.g. ROOT_PACKAGE + ".mastercustomer". */
    const val ROOT_PACKAGE = BuildConfig.APPLICATION_ID

    private val NAMA_HARI = arrayOf("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu")
    private val NAMA_BULAN = arrayOf(
        "Januari", "Februari", "Maret", "April", "Mei", "Juni",
        "Juli", "Agustus", "September", "Oktober", "November", "Desember"
    )

    // ---- numbers ----------------------------------------------------------------------------

    private fun localeOf(context: Context?): Locale =
        context?.resources?.configuration?.locale ?: Locale.getDefault()

    private fun symbolsOf(context: Context?): DecimalFormatSymbols = DecimalFormatSymbols(localeOf(context))

    /** 12500.0 gives "12.500" in Indonesian, "12,500" in English; at most two decimals, e.g. "1,5". */
    @JvmStatic
    fun formatDecimalToPrice(context: Context?, value: Double): String {
        val df = DecimalFormat("#,##0.##", symbolsOf(context))
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(value)
    }

    /** formatDecimalToPrice with the currency symbol in front, e.g. "Rp 12.500"; a minus goes before it. */
    @JvmStatic
    fun formatDecimalToPriceWithRp(context: Context?, value: Double): String {
        val simbol = context?.getString(R.string.simbol_uang) ?: "Rp"
        return if (value < 0) "-$simbol " + formatDecimalToPrice(context, -value)
        else "$simbol " + formatDecimalToPrice(context, value)
    }

    /**
     * Turns formatted text back into plain number text: the currency symbol, spaces and grouping
     * separators go, the locale's decimal separator becomes '.'. "Rp 1.234,5" gives "1234.5" in
     * Indonesian.
     */
    @JvmStatic
    fun FormattedStringToRaw(context: Context?, text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val dfs = symbolsOf(context)
        val simbol = context?.getString(R.string.simbol_uang) ?: "Rp"
        return text.replace(simbol, "")
            .replace(dfs.groupingSeparator.toString(), "")
            .replace(" ", "")
            .replace(dfs.decimalSeparator, '.')
    }

    /** The number in formatted text; 0.0 when the text is empty or no number. */
    @JvmStatic
    fun FormattedStringToDouble(context: Context?, text: String?): Double {
        return FormattedStringToRaw(context, text).toDoubleOrNull() ?: 0.0
    }

    /** As FormattedStringToDouble, but the text is read in US form: ',' groups and '.' is the decimal point. */
    @JvmStatic
    fun FormattedStringToDoubleUS(context: Context?, text: String?): Double {
        if (text.isNullOrEmpty()) return 0.0
        val simbol = context?.getString(R.string.simbol_uang) ?: "Rp"
        return text.replace(simbol, "").replace(",", "").replace(" ", "").toDoubleOrNull() ?: 0.0
    }

    /**
     * Regroups a number while it is typed: "1234" gives "1.234" and "-1234,5" gives "-1.234,5" in
     * Indonesian. The decimal part is kept as typed, a trailing '%' stays, other characters go.
     */
    @JvmStatic
    fun formatStringOnTextChanged(context: Context?, text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val dfs = symbolsOf(context)
        val minus = text.trim().startsWith("-")
        val decAt = text.indexOf(dfs.decimalSeparator)
        val intPart = (if (decAt >= 0) text.substring(0, decAt) else text).filter { it.isDigit() }
        val decPart = if (decAt >= 0) text.substring(decAt + 1).filter { it.isDigit() } else ""
        val digits = intPart.trimStart('0').ifEmpty { if (intPart.isEmpty() && decAt < 0) "" else "0" }
        val grouped = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i > 0 && (digits.length - i) % 3 == 0) grouped.append(dfs.groupingSeparator)
            grouped.append(c)
        }
        val sb = StringBuilder()
        if (minus) sb.append('-')
        sb.append(grouped)
        if (decAt >= 0) sb.append(dfs.decimalSeparator).append(decPart)
        if (text.endsWith("%")) sb.append('%')
        return sb.toString()
    }

    /** a * b rounded half up to four decimals, so 3 * 0.3333 gives 0.9999 and not 0.9998999999999999. */
    @JvmStatic
    fun MultiplyRoundTo4Decimal(a: Double, b: Double): Double {
        return BigDecimal(a * b).setScale(4, RoundingMode.HALF_UP).toDouble()
    }

    /** The amount to add to value to round it to roundNumber: mode 0 nearest, 1 down, 2 up. */
    @JvmStatic
    fun GetRoundingValue(value: Double, roundNumber: Double, roundmode: Int): Double {
        return CalcUtil.GetRoundingValue(value, roundNumber, roundmode)
    }

    /**
     * The discount amount of total for a discount text: a percentage ("10%"), an amount ("5000")
     * or a chain of both joined by '+', each applied to what is left ("10%+5000" on 100000 gives
     * 15000). Amounts are plain number text with '.' as the decimal point.
     */
    @JvmStatic
    fun HitungNilaiDiskon(context: Context?, total: Double, discount: String?): Double {
        if (discount.isNullOrBlank()) return 0.0
        var sisa = total
        for (part in discount.split("+")) {
            val p = part.trim()
            if (p.isEmpty()) continue
            if (p.endsWith("%")) {
                sisa -= sisa * FormattedStringToDoubleUS(context, p.dropLast(1)) / 100.0
            } else {
                sisa -= FormattedStringToDoubleUS(context, p)
            }
        }
        return total - sisa
    }

    /**
     * The tax in total at percent: with the price including tax it is the part already inside
     * (11% of 111000 is 11000), otherwise percent of total.
     */
    @JvmStatic
    fun HitungPPN(total: Double, percent: Double, priceIncludeTax: Boolean): Double {
        return if (priceIncludeTax) total * percent / (100.0 + percent) else total * percent / 100.0
    }

    /** Counts of each note (500 up to 100000, smallest first) that make up total. */
    @JvmStatic
    fun getMoneySheetCount(total: Double): IntArray = total.getMoneySheet()

    @JvmStatic
    fun BooleanToInt(value: Boolean): Int = if (value) 1 else 0

    @JvmStatic
    fun IntToBoolean(value: Int): Boolean = value != 0

    // ---- dates ------------------------------------------------------------------------------

    private fun parseTanggal(tanggal: String?): Date? {
        if (tanggal.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tanggal)
        } catch (e: Exception) {
            null
        }
    }

    /** Now, in every form the app stores and shows: yyyy-MM-dd, HH:mm:ss, yyMMdd, dd MMMM yyyy ... */
    @JvmStatic
    fun GetTanggalJamNow(): StrTanggalJam {
        val now = Date()
        val result = StrTanggalJam()
        result.setTanggal_yyyy_MM_dd(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now))
        result.setJam(SimpleDateFormat("HH:mm:ss", Locale.US).format(now))
        result.setTanggal_yyyy_MM_dd_Jam(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now))
        result.setTanggal_yyMMdd(SimpleDateFormat("yyMMdd", Locale.US).format(now))
        result.setTimeHhMm(SimpleDateFormat("HH:mm", Locale.US).format(now))
        result.setDateddMmmmYyyy(formatStrDateToIndonesia(result.Tanggal_yyyy_MM_dd))
        return result
    }

    /** "yyyy-MM-dd", the form dates are stored in. */
    @JvmStatic
    fun convertDateToString(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    }

    /** "2024-03-02" gives "02 Maret 2024"; text that is no yyyy-MM-dd date comes back as it is. */
    @JvmStatic
    fun formatStrDateToIndonesia(tanggal: String?): String {
        val date = parseTanggal(tanggal) ?: return tanggal ?: ""
        val c = Calendar.getInstance()
        c.time = date
        return String.format(Locale.US, "%02d %s %d", c.get(Calendar.DAY_OF_MONTH), NAMA_BULAN[c.get(Calendar.MONTH)], c.get(Calendar.YEAR))
    }

    /** "2024-03-02" gives "02-03-2024", the Indonesian order; other text comes back as it is. */
    @JvmStatic
    fun TanggalToIndo(tanggal: String?): String {
        val date = parseTanggal(tanggal) ?: return tanggal ?: ""
        return SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date)
    }

    /** "2024-03-02" gives "Sabtu, 02 Maret 2024"; other text comes back as it is. */
    @JvmStatic
    fun getStrLongDate(tanggal: String?): String {
        val date = parseTanggal(tanggal) ?: return tanggal ?: ""
        val c = Calendar.getInstance()
        c.time = date
        return NAMA_HARI[c.get(Calendar.DAY_OF_WEEK) - 1] + ", " + formatStrDateToIndonesia(tanggal)
    }

    /** The Indonesian day name of a yyyy-MM-dd date, "Senin" ... "Minggu"; "" for other text. */
    @JvmStatic
    fun getHari(tanggal: String?): String {
        val date = parseTanggal(tanggal) ?: return ""
        val c = Calendar.getInstance()
        c.time = date
        return NAMA_HARI[c.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** date2 - date1 in timeUnit, whole units towards zero. */
    @JvmStatic
    fun getDateDiff(date1: Date, date2: Date, timeUnit: TimeUnit): Long {
        return timeUnit.convert(date2.time - date1.time, TimeUnit.MILLISECONDS)
    }

    // ---- licence data encoding ----------------------------------------------------------------

    private fun cipher(context: Context?, mode: Int): Cipher {
        val seed = (context?.packageName ?: ROOT_PACKAGE) + "#nuta-options"
        val hash = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(mode, SecretKeySpec(hash.copyOfRange(0, 16), "AES"), IvParameterSpec(hash.copyOfRange(16, 32)))
        return c
    }

    /** Encodes a value (the licence dates) for storage; decrypt gives it back. */
    @JvmStatic
    fun encrypt(context: Context?, plain: String?): String {
        val bytes = cipher(context, Cipher.ENCRYPT_MODE).doFinal((plain ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** The value encrypt stored; "" for text that encrypt did not make. */
    @JvmStatic
    fun decrypt(context: Context?, encoded: String?): String {
        if (encoded.isNullOrEmpty()) return ""
        return try {
            String(cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    // ---- checks -------------------------------------------------------------------------------

    @JvmStatic
    fun isValidMailFormat(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    private var lastClickTime = 0L

    /** True for a call within 1000 ms of the last one let through; only let-through calls restart the wait. */
    @JvmStatic
    fun isDoubleClicked(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < 1000) return true
        lastClickTime = now
        return false
    }

    // ---- views and dialogs ---------------------------------------------------------------------

    @JvmStatic
    fun hideKeyboardFrom(context: Context?, view: View?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    @JvmStatic
    fun toastLong(context: Context?, message: String?) {
        if (context == null) return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** Universal Image Loader set-up for the item pictures: memory and disk cache. */
    @JvmStatic
    fun imageConfig(context: Context?): ImageLoaderConfiguration {
        val options = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
        return ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(options)
            .build()
    }

    private fun builder(context: Context, longButtons: Boolean = false): AlertDialog.Builder =
        AlertDialog.Builder(
            ContextThemeWrapper(context, if (longButtons) R.style.AppTheme_AlertDialogButtonLong else R.style.AppTheme_AlertDialog)
        )

    private fun showMessage(
        context: Context?, title: String?, message: String?, cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        if (context == null) return
        val b = builder(context).setMessage(message).setCancelable(cancelable)
        if (!title.isNullOrEmpty()) b.setTitle(title)
        b.setPositiveButton("OK", listener ?: DialogInterface.OnClickListener { d, _ -> d.dismiss() })
        b.show()
    }

    @JvmStatic
    fun Alert(context: Context?, Description: String?) = showMessage(context, "Informasi", Description, true, null)

    /** cancelable: whether back or a touch outside closes it. */
    @JvmStatic
    fun Alert(context: Context?, message: String?, cancelable: Boolean) =
        showMessage(context, "Informasi", message, cancelable, null)

    @JvmStatic
    fun Alert(context: Context?, message: String?, listener: DialogInterface.OnClickListener?) =
        showMessage(context, "Informasi", message, true, listener)

    @JvmStatic
    fun Alert(context: Context?, message: String?, cancelable: Boolean, listener: DialogInterface.OnClickListener?) =
        showMessage(context, "Informasi", message, cancelable, listener)

    @JvmStatic
    fun AlertWithoutTitle(context: Context?, message: String?) = showMessage(context, null, message, true, null)

    @JvmStatic
    fun AlertWithTitle(context: Context?, title: String?, message: String?) =
        showMessage(context, title, message, true, null)

    @JvmStatic
    fun AlertWithTitleNotCancelAble(context: Context?, title: String?, message: String?) =
        showMessage(context, title, message, false, null)

    @JvmStatic
    fun Confirm(context: Context?, message: String?) = showMessage(context, "Konfirmasi", message, true, null)

    @JvmStatic
    fun Confirm(context: Context?, message: String?, listener: DialogInterface.OnClickListener?) =
        showMessage(context, "Konfirmasi", message, false, listener)

    private fun showChoice(
        context: Context?, title: String?, message: String?, yes: String?, no: String?,
        yesListener: DialogInterface.OnClickListener?, noListener: DialogInterface.OnClickListener?,
        cancelable: Boolean, longButtons: Boolean
    ) {
        if (context == null) return
        val b = builder(context, longButtons).setMessage(message).setCancelable(cancelable)
        if (!title.isNullOrEmpty()) b.setTitle(title)
        val close = DialogInterface.OnClickListener { d, _ -> d.dismiss() }
        b.setPositiveButton(yes, yesListener ?: close)
        b.setNegativeButton(no, noListener ?: close)
        b.show()
    }

    /** Yes/no question; each button runs its listener, or only closes the dialog without one. */
    @JvmStatic
    fun Confirm(
        context: Context?, title: String?, message: String?, yes: String?, no: String?,
        yesListener: DialogInterface.OnClickListener?, noListener: DialogInterface.OnClickListener? = null
    ) = showChoice(context, title, message, yes, no, yesListener, noListener, false, false)

    /** Confirm with buttons laid out for long labels ("Ya, Lanjutkan"). */
    @JvmStatic
    fun Confirm2(
        context: Context?, title: String?, message: String?, yes: String?, no: String?,
        yesListener: DialogInterface.OnClickListener?, noListener: DialogInterface.OnClickListener? = null
    ) = showChoice(context, title, message, yes, no, yesListener, noListener, false, true)

    /** Confirm that back or a touch outside may close. */
    @JvmStatic
    fun ConfirmCancelable(
        context: Context?, title: String?, message: String?, yes: String?, no: String?,
        yesListener: DialogInterface.OnClickListener?, noListener: DialogInterface.OnClickListener? = null
    ) = showChoice(context, title, message, yes, no, yesListener, noListener, true, false)

    /** A message with OK (running listener) and Batal. */
    @JvmStatic
    fun showDialog0(context: Context?, message: String?, listener: DialogInterface.OnClickListener?) =
        showChoice(context, null, message, "OK", "Batal", listener, null, true, false)
}
