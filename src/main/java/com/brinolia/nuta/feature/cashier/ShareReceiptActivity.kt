/*
 * Shows the post-sale screen, where the cashier can send a receipt to the customer by e-mail, by
 * WhatsApp, or both, or hand the transaction back to the caller for printing. Intent extras supply
 * the transaction keys, the change or down payment, the contact details and a pre-built,
 * URL-encoded receipt body. The companion object builds that body from a Sale and a markup map
 * made by getMarkupValueProperties. getDetailReceipt also stores the first item's category name in
 * the "category_pref" preferences, and sendWA reads it back. Three companion LiveData printing
 * flags, shared by every instance, enable or disable the print buttons.
 */
package com.brinolia.nuta.feature.cashier

import android.util.DisplayMetrics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.activity_share_struck.*

import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.regex.Pattern

import javax.inject.Inject

import kotlin.math.abs

/**
 * Takes the e-mail address and phone number, checks both as the user types, and finishes with one
 * of these outcomes: the e-mail is handed to the presenter, a WhatsApp chat intent is started, or
 * RESULT_OK is returned with the transaction keys so the caller can print.
 */
class ShareReceiptActivity : BaseActivity(), ShareReceiptPresenter.Interface {

    /**
     * Set by the injector in initInjection and attached to this view there; detached in destroy.
     */
    @Inject lateinit var shareStruckPresenter: ShareReceiptPresenter

    /**
     * True only while etNo holds more than 8 characters. Both send-by-number click handlers check
     * it before calling sendWA, which relies on the number having at least one character.
     */
    private var btnSendNoEnable = false
    /**
     * True only while etEmail matches the pattern built in initProperties.
     */
    var btnSendEmailEnable = false

    private var selectedemail: String? = null
    private var selectedphone: String? = null
    /**
     * Change amount from the "change" extra; it is 0.0 when the extra is absent.
     */
    private var selectedchange = 0.0
    private var selectedmetode: String? = ""

    /**
     * Together with DeviceNo, identifies the sale. Both are echoed back in the RESULT_OK intent,
     * passed to the presenter with the e-mail, and Base64-encoded into the feedback link built in
     * sendWA.
     */
    private var RealTransactionID:Int = 0
    private var DeviceNo: Int = 0
    /**
     * Used only in the order-style WhatsApp message, formatted as the order total.
     */
    private var TotalPlusRounding: Double = 0.0
    private var UangMuka: Double = 0.0
    /**
     * Copied from isDp in initProperties. When true, the print buttons and the e-mail row are
     * hidden, and the combined button does not set a result.
     */
    var isUangMuka: Boolean = false

    /**
     * Receipt body from the "detailReceipt" extra. sendWA appends it to the chat URL without
     * encoding it again, so it must already be URL-encoded, as getDetailReceipt returns it.
     */
    private var detailReceipt: String = ""
    private var isDp: Boolean = false

    override fun initInjection() {
        getActivityComponent()?.inject(this)

        shareStruckPresenter.attachView(this)
    }

    override fun initLayout() {
        // Landscape devices get the dialog-style theme. The theme and the no-title feature are
        // applied before setContentView, because Android rejects a window feature requested after
        // content is set.
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_share_struck)

        // In landscape the dialog window spans the full screen width, and the container is inset
        // by 20% on each side. For example, 1000 px wide gives a padding of 200 px left and right.
        // The height is the screen height minus 30 px.
        if (isLandscape()) {
            val dm = metrics
            val width = dm.widthPixels

            window.attributes.width = width
            val padding = (width * 0.2).toInt()
            container.setPadding(
                    padding,
                    container.top,
                    padding,
                    container.bottom)

            window.setBackgroundDrawableResource(R.color.white)
            window.decorView.setBackgroundColor(Color.WHITE)
            window.attributes.height = dm.heightPixels - 30
        }
    }

    override fun initProperties() {
        // Buttons sit side by side only on landscape phones; tablets and portrait screens stack
        // them vertically.
        llButton.orientation = if (isLandscape() && !isTablet()) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL

        val EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        val pattern = Pattern.compile(EMAIL_PATTERN)

        // enables sending by e-mail only when the address matches the pattern
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnSendEmailEnable = s != null && pattern.matcher(s).matches()
                btnSendEmail.setTextColor(ContextCompat.getColor(this@ShareReceiptActivity, R.color.nuta_green))
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        etNo.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The only check on the number is its length. "08123456" (8 characters) leaves
                // sending disabled; a ninth character enables it.
                if (s != null && s.length > 8) {
                    btnSendNoEnable = true
                    btnSendNo.setTextColor(ContextCompat.getColor(this@ShareReceiptActivity, R.color.nuta_green))
                } else {
                    btnSendNoEnable = false
                    btnSendNo.setTextColor(ContextCompat.getColor(this@ShareReceiptActivity, R.color.nuta_green))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        btnSendEmail.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // The screen closes only after a valid address has been handed to the presenter;
                // taps with an invalid address do nothing.
                if (btnSendEmailEnable) {
                    shareStruckPresenter.saveDataEmail(etEmail.text.toString(), RealTransactionID, DeviceNo)
                    finish()
                }

            }
        })

        btnSendNo.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (v != null && btnSendNoEnable) {
                    sendWA(v)
                }
            }

        })

        btnPrintStruk.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {

                // The caller receives the two transaction keys and decides what to print; this
                // screen does not print anything itself.
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("RealTransactionID", RealTransactionID)
                        .putExtra("DeviceNo", DeviceNo))
                finish()
            }
        })

        this.selectedchange = getIntent().getDoubleExtra("change", 0.0)
        txtUangKembali.text = selectedchange.toRp(this, true)

        this.selectedmetode = getIntent().extras?.getString("metode")
        // Only the exact method string "Pembayaran Tunai" keeps the change row visible and hides
        // paymentMethod. Any other method, including a null one, hides the change row and
        // textView57 and keeps paymentMethod.
        if (this.selectedmetode != "Pembayaran Tunai") {
            txtUangKembali.visibility = View.GONE
            textView55.visibility = View.GONE
            textView57.gone()
        } else {
            paymentMethod.gone()
        }
        textView57.text = selectedmetode
        paymentMethod.text = selectedmetode

        this.selectedemail = getIntent().extras?.getString("email")
        etEmail.setText(selectedemail)

        this.selectedphone = getIntent().extras?.getString("phone")
        etNo.setText(selectedphone)

        val extras = getIntent().extras

        // Missing keys fall back to 0, 0.0, "" and false. If isDp is true, the change row is shown
        // again with the down-payment amount, whatever the payment method was.
        extras?.let {
            this.RealTransactionID = it.getInt("RealTransactionID")
            this.DeviceNo = it.getInt("DeviceNo")
            this.TotalPlusRounding = it.getDouble("TotalPlusRounding")
            this.UangMuka = it.getDouble("UangMuka")
            this.detailReceipt = it.getString("detailReceipt") ?: ""
            this.isDp = it.getBoolean("isDp", false)

            if (this.isDp) {
                txtUangKembali.visibility = View.VISIBLE
                textView55.visibility = View.VISIBLE
                textView55.text = "Uang Muka"
                txtUangKembali.text = this.UangMuka.toRp(this,true)
                textView57.text = this.selectedmetode
                this.isUangMuka = true
            }

        }

        // Without a Bluetooth printer, the combined button is relabelled for sending only and the
        // print-only button is hidden.
        if (!getGoposOptions().UseBluetoothPrinter) {
            btnPrintDanKirimStruk.text = "Kirim ke Email dan WhatsApp"
            btnPrintDanKirimStruk.setBackgroundResource(R.drawable.button_square_background)
            btnPrintDanKirimStruk.setTextColor(this@ShareReceiptActivity.resources.getColor(R.color.white))
            btnPrintStruk.visibility = View.GONE
        }

        // A down-payment receipt can only be sent by WhatsApp or dismissed, because both print
        // buttons and the e-mail row are hidden.
        if (this.isUangMuka) {

            btnPrintStruk.visibility = View.GONE
            btnPrintDanKirimStruk.visibility = View.GONE
            rlEmail.visibility = View.GONE
            this.textView13.text = "Kirim struk ke Pelanggan?"
            this.textView13.gravity

        }



        // Runs after the visibility rules above; it only changes the enabled state and text colour
        // of the print buttons.
        handleStateBTPrinter()

        btnPrintDanKirimStruk.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // At least one valid channel is required. Each valid channel is used: e-mail
                // first, then the print result, then WhatsApp, which starts the chat intent before
                // the final finish.
                if (btnSendEmailEnable || btnSendNoEnable) {
                    if (btnSendEmailEnable) {
                        shareStruckPresenter.saveDataEmail(etEmail.text.toString(), RealTransactionID, DeviceNo)
                    }

                    // A print result is returned only when a Bluetooth printer is configured and
                    // this is not a down-payment receipt; otherwise the screen finishes with no
                    // result set here.
                    if (getGoposOptions().UseBluetoothPrinter) {
                        if (!isUangMuka) {
                            setResult(Activity.RESULT_OK, Intent()
                                    .putExtra("RealTransactionID", RealTransactionID)
                                    .putExtra("DeviceNo", DeviceNo))
                        }
                    }

                    if (btnSendNoEnable && v != null) {
                        sendWA(v)
                    }
                    finish()
                } else {
                    setError("Silakan isi Nomor HP dan Email dengan Benar.")
                }
            }
        })

        btnTidakTerimakasih.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                finish()
            }

        })
    }

    /**
     * Links the enabled state of both print buttons to the three shared printing flags. If
     * PrinterBTExecutor reports a sticky connection, the method returns before observing, and the
     * buttons keep their current state.
     */
    private fun handleStateBTPrinter() {
        val anyPrinterIsPrinting = PrinterBTExecutor().isStickyConnection(this)
        if (anyPrinterIsPrinting) return

        // Each source pushes its latest value into the mediator. The observer then reads all three
        // flags directly, so the decision never depends on which flag changed.
        val printingState: MediatorLiveData<Boolean> = MediatorLiveData()
        printingState.addSource(bluetoothBarIsPrinting) { printingState.value = it }
        printingState.addSource(bluetoothKitchenIsPrinting) { printingState.value = it }
        printingState.addSource(bluetoothCashierIsPrinting) { printingState.value = it }

        printingState.observe(this) {
            // Any flag true disables printing. The buttons are enabled again only when all three
            // are false; they start false in the companion.
            if (bluetoothBarIsPrinting.value == true ||
                    bluetoothKitchenIsPrinting.value == true ||
                    bluetoothCashierIsPrinting.value == true) {
                btnPrintStruk.isEnabled = false
                btnPrintDanKirimStruk.isEnabled = false
                btnPrintDanKirimStruk.setTextColor(Color.WHITE)
            }

            if (bluetoothBarIsPrinting.value == false &&
                    bluetoothKitchenIsPrinting.value == false &&
                    bluetoothCashierIsPrinting.value == false) {
                btnPrintStruk.isEnabled = true
                btnPrintDanKirimStruk.isEnabled = true
                btnPrintDanKirimStruk.setTextColor(resources.getColor(R.color.nuta_green))
            }
        }
    }

    /**
     * A package counts as installed when getPackageInfo returns without throwing
     * NameNotFoundException.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        var app_installed: Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    /**
     * Builds a WhatsApp chat URL for the typed number, with the store header, receipt body,
     * footnotes and a feedback link as the message text, and opens it with ACTION_VIEW. If neither
     * WhatsApp package is found, it shows an alert and leaves the screen open.
     */
    fun sendWA(v: View) {
        val preferences_printer = getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)
        val prefs_receipt_product_category = getSharedPreferences("category_pref", Context.MODE_PRIVATE)
            var endpoint_struck = ""
            var no_telp = ""

            if (appInstalledOrNot("com.whatsapp") || appInstalledOrNot("com.whatsapp.w4b")) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_VIEW
                no_telp = etNo.text.toString()

                // A leading "0" is replaced by "62": "08123456789" becomes "628123456789". Other
                // numbers are used exactly as typed.
                val firstWord : String = no_telp.substring(0, 1)

                if (firstWord == "0"){
                    no_telp = "62" + no_telp.substring(1)
                }

                // The outlet ID and "RealTransactionID.DeviceNo" are each Base64-encoded without
                // line wraps. The ampersands are written pre-escaped as %26, so the e and s
                // parameters stay inside the feedback link rather than splitting the wa.me query.
                endpoint_struck = v.context.resources.getString(R.string.host_api) + "/receipt/viewnew3?i=" + android.util.Base64.encodeToString(getGoposOptions().OutletID.toString().toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP) + "%26e=%26s=" + android.util.Base64.encodeToString((RealTransactionID.toString() + "." + DeviceNo).toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)

                // When this printer flag is set, the header's first line is the category name that
                // getDetailReceipt stored in "category_pref", not the company name. In the other
                // branch, an empty company name is left out.
                val is_company_name_bold = preferences_printer.getBoolean(Contants.KEY_SHOW_COMPANY_NAME, false)
                val kategori_makanan = prefs_receipt_product_category.getString("category_name", "")

                val companyName = getGoposOptions().CompanyName
                val companyAddress = getGoposOptions().CompanyAddress
                val companyPhone = getGoposOptions().CompanyPhone

                var namaToko = ""
                if (is_company_name_bold) {
                    // A newline follows the first header line only if an address or phone line
                    // comes after it.
                    namaToko += if (companyAddress != "" || companyPhone != "") kategori_makanan + "\n" else kategori_makanan

                    if (companyAddress != "") {
                        namaToko += companyAddress + "\n"
                    }
                    if (companyPhone != "") {
                        namaToko += companyPhone
                    }
                } else {
                    if (companyName != "") {
                        namaToko += if (companyAddress != "" || companyPhone != "") companyName + "\n" else companyName
                    }
                    if (companyAddress != "") {
                        namaToko += companyAddress + "\n"
                    }

                    if (companyPhone != "") {
                        namaToko += companyPhone
                    }
                }

                val footNoteSatu = getGoposOptions().FootNoteSatu
                val footNoteDua = getGoposOptions().FootNoteDua
                val footNoteTiga = getGoposOptions().FootNoteTiga
                val footNoteEmpat = getGoposOptions().FootNoteEmpat
                // Each non-empty footnote is added on its own line, in order from one to four.
                // Empty ones are skipped without leaving a blank line.
                var footNoteText = ""
                if (footNoteSatu != "") {
                    footNoteText = "\n" + footNoteSatu
                }
                if (footNoteDua != "") {
                    footNoteText += "\n" + footNoteDua
                }
                if (footNoteTiga != "") {
                    footNoteText += "\n" + footNoteTiga
                }
                if (footNoteEmpat != "") {
                    footNoteText += "\n" + footNoteEmpat
                }
                // The header and footnotes are URL-encoded here; detailReceipt is appended as it
                // came in the extra.
                val textgabungan = detailReceipt + "\n" + URLEncoder.encode(footNoteText, "UTF-8")
                val textToAdd = "https://wa.me/"  + no_telp + "?text=" + URLEncoder.encode(namaToko, "UTF-8") + textgabungan

                // The feedback sentence and link are appended after the encoded parts, and the
                // combined string is handed to Uri.parse.
                var pesan = textToAdd + "\n\nBeri feedback di " + endpoint_struck + "\n\nBalas pesan ini dengan mengetik OK, agar link di atas bisa diklik sehingga kamu bisa memberikan saran dan kritik atas outlet ini."

                // If the body contains "No. Pesanan", the whole message is replaced by a thank-you
                // line with the company name and TotalPlusRounding, followed by the receipt body
                // without the feedback link.
                if(detailReceipt.contains("No. Pesanan")){

                    val strDetail2 = URLEncoder.encode(getGoposOptions().CompanyName, "UTF-8")

                    pesan = "https://wa.me/" + no_telp + "?text=" +"Terima kasih telah melakukan pemesanan di " + strDetail2 +" dengan total " +
                            util.formatDecimalToPrice(v.context, TotalPlusRounding)+"."+detailReceipt
                }

                sendIntent.data = Uri.parse(pesan)

                startActivity(sendIntent)
                // Finishing here means the combined button's later finish call has no further
                // effect.
                finish()
            } else {
                util.Alert(v.context, "tidak bisa kirim struk karena WhatsApp belum diinstal di perangkat ini")
                return
            }
    }

    /**
     * Detaches the view so the presenter stops holding this activity once it is destroyed.
     */
    override fun destroy() {
        shareStruckPresenter.detachView()
    }

    override fun setError(error: String) {
        util.Alert(this, error)
    }

    override fun setMessage(message: String) {

    }

    /**
     * These values are shared by every instance. The three printing flags are process-wide and
     * start false; the key prefixes separate item and modifier entries within one markup map.
     */
    companion object {
        val bluetoothBarIsPrinting = MutableLiveData<Boolean>(false)
        val bluetoothKitchenIsPrinting = MutableLiveData<Boolean>(false)
        val bluetoothCashierIsPrinting = MutableLiveData<Boolean>(false)

        const val unitKeyPrefix = "unit#"
        const val sidKeyPrefix = "sid#"

        /**
         * Collects only non-zero markups. Item entries use the key "unit#<DetailID>" and modifier
         * entries use "sid#<SaleDetailModifierID>". Each value pairs the amount with a flag for
         * percentage calculation. A detail with DetailID 7 and a markup of 500 yields the key
         * "unit#7".
         */
        fun getMarkupValueProperties(sale: Sale): Map<String, MarkupValue> {
            return mutableMapOf<String, MarkupValue>().apply {
                sale.Details_Item.forEach { i ->
                    if (i.UnitPriceMarkupValue != 0.0) {
                        this[unitKeyPrefix + i.DetailID] = MarkupValue(
                                i.UnitPriceMarkupValue,
                                i.needCalculatePercentageMarkup())
                    }

                    i.Details_Modifier.forEach { m ->
                        if (m.ChoiceMarkupValue != 0.0) {
                            this[sidKeyPrefix + m.SaleDetailModifierID] = MarkupValue(
                                    m.ChoiceMarkupValue,
                                    m.modifierCalculatePercentageMarkup())
                        }
                    }
                }
            }
        }

        /**
         * A detail without an entry gets a default-constructed MarkupValue, so callers never deal
         * with null.
         */
        private fun getUnitMarkup(id: Int, dict: Map<String, MarkupValue>): MarkupValue {
            return dict[unitKeyPrefix + id] ?: MarkupValue()
        }

        private fun getSidMarkup(id: Int, dict: Map<String, MarkupValue>): MarkupValue {
            return dict[sidKeyPrefix + id] ?: MarkupValue()
        }

        /**
         * Returns the customer-facing receipt text, URL-encoded as UTF-8: a header with sale
         * number, customer block, cashier and date; one block per merged item line; an optional
         * item count; and the totals section. It mutates the Sale it is given, by blanking zero
         * discounts, merging item lines and replacing Details_Item. It requires at least one item.
         */
        fun getDetailReceipt(sale: Sale, context: Context, markupValueMap: Map<String, MarkupValue>): String {
            val prefs_custom = context.getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE)
            val prefs_receipt_number = context.getSharedPreferences("ReceiptNumber", Context.MODE_PRIVATE)
            val prefs_receipt_count_product = context.getSharedPreferences("CountProduct", Context.MODE_PRIVATE)
            val prefs_receipt_product_category = context.getSharedPreferences("category_pref", Context.MODE_PRIVATE)
            val preferences_printer = context.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)

            // The category of the first item is looked up and saved as "category_name". sendWA
            // later reads it as the store header when the company name is printed bold.
            val kategori = MasterCategory.getCategoryByIdAndDevice(
                    context,
                    sale.Details_Item[0].Item.CategoryID,
                    sale.Details_Item[0].Item.CategoryDeviceNo)


            prefs_receipt_product_category!!.edit().putString("category_name", kategori.CategoryName).apply()

            val uniqueSaleItems = ArrayList<SaleItemDetail>()

            for (saleItem in sale.Details_Item) {
                var isContains = false
                // Discounts of "0", "0%" or any value starting with "%" become "", so that such
                // lines group with undiscounted ones and print no discount.
                if (saleItem.Discount == "0%" || saleItem.Discount == "0") {
                    saleItem.Discount = ""
                } else {
                    if (saleItem.Discount.startsWith("%")) {
                        saleItem.Discount = ""
                    }
                }
                // Lines are merged when item, device, unit price, discount, variant and note are
                // all equal, and their modifiers either are absent on both lines or match as a
                // set. For example, two plain lines of 1 × 10000 become one line of quantity 2 and
                // subtotal 20000.
                loop@ for (uniqueSaleItem in uniqueSaleItems) {
                    if (uniqueSaleItem.ItemID == saleItem.ItemID &&
                            uniqueSaleItem.ItemDeviceNo == saleItem.ItemDeviceNo &&
                            uniqueSaleItem.UnitPrice == saleItem.UnitPrice &&
                            uniqueSaleItem.Discount == saleItem.Discount &&
                            uniqueSaleItem.VarianID == saleItem.VarianID &&
                            uniqueSaleItem.VarianDeviceNo == saleItem.VarianDeviceNo &&
                            uniqueSaleItem.Note == saleItem.Note) {

                        if (saleItem.Details_Modifier.size == 0 && uniqueSaleItem.Details_Modifier.size == 0) {
                            uniqueSaleItem.Quantity += saleItem.Quantity
                            uniqueSaleItem.QtyCanceler += saleItem.QtyCanceler
                            uniqueSaleItem.QtyCanceled += saleItem.QtyCanceled
                            uniqueSaleItem.SubTotal += saleItem.SubTotal
                            uniqueSaleItem.SubTotalCanceled += saleItem.SubTotalCanceled

                            // The stored fixed discount of the kept line is parsed, doubled,
                            // reformatted as a price, and saved with its dots removed.
                            if (!saleItem.Discount.contains("%") && saleItem.Discount.count() != 0) {
                                val diskon = util.FormattedStringToDouble(context, uniqueSaleItem.Discount)
                                val subtotalFormat = util.formatDecimalToPrice(context, diskon + diskon)
                                uniqueSaleItem.Discount = subtotalFormat.replace(".", "")
                            }
                            isContains = true
                            break@loop
                        } else {
                            if (saleItem.Details_Modifier.size == uniqueSaleItem.Details_Modifier.size) {
                                // The sets count as equal when the sizes are the same and every
                                // incoming modifier has a counterpart with the same detail ID,
                                // device number and QtyChoice.
                                val isSame = saleItem.Details_Modifier.all { i1 ->
                                    uniqueSaleItem.Details_Modifier.any { i2 ->
                                        i2.ModifierDetailID == i1.ModifierDetailID && i2.ModifierDetailDeviceNo == i1.ModifierDetailDeviceNo && i2.QtyChoice == i1.QtyChoice
                                    }
                                }

                                if (isSame) {
                                    uniqueSaleItem.Quantity += saleItem.Quantity
                                    uniqueSaleItem.QtyCanceler += saleItem.QtyCanceler
                                    uniqueSaleItem.QtyCanceled += saleItem.QtyCanceled
                                    uniqueSaleItem.SubTotal += saleItem.SubTotal
                                    uniqueSaleItem.SubTotalCanceled += saleItem.SubTotalCanceled

                                    if (!saleItem.Discount.contains("%") && saleItem.Discount.count() != 0) {
                                        val diskon = util.FormattedStringToDouble(context, uniqueSaleItem.Discount)
                                        val subtotalFormat = util.formatDecimalToPrice(context, diskon + diskon)
                                        uniqueSaleItem.Discount = subtotalFormat.replace(".", "")
                                    }

                                    // Usage counts are added into the first modifier of the kept
                                    // line that matches by detail ID and device number.
                                    for (s in saleItem.Details_Modifier) {
                                        for (u in uniqueSaleItem.Details_Modifier) {
                                            if (u.ModifierDetailID == s.ModifierDetailID && u.ModifierDetailDeviceNo == s.ModifierDetailDeviceNo) {
                                                u.QtyUsed += s.QtyUsed
                                                u.QtyUsedCancel += s.QtyUsedCancel
                                                break
                                            }
                                        }
                                    }

                                    isContains = true
                                }
                            }
                        }
                    }
                }

                // A line that matched no earlier line is kept as-is and becomes a candidate for
                // later merges.
                if (!isContains) {
                    uniqueSaleItems.add(saleItem)
                }
            }

            sale.Details_Item = uniqueSaleItems

            var strDetails = ""
            for (i in sale.Details_Item) {


                // Net quantity is ordered plus canceler minus canceled. Lines that come to zero
                // are left off the receipt entirely.
                val totalQuantity: Double = i.Quantity + i.QtyCanceler - i.QtyCanceled
                if (totalQuantity != 0.0) {

                    val qty = NumberUtil.getStringOfDouble(i.Quantity + i.QtyCanceler - i.QtyCanceled, "in")
                    var unitPrice = i.UnitPrice
                    var subTotal = 0.0
                    // unit price without the modifier prices
                    var basePrice = unitPrice

                    i.Details_Modifier.forEach { j ->
                        val price = if (j.QtyChoice != 1.0 && j.QtyChoice != 0.0) j.ChoicePrice * j.QtyChoice else j.ChoicePrice
                        basePrice -= price
                    }

                    // With a markup, the unit price is rebuilt as follows: base price plus the
                    // stored markup, then MarkupPercent when the markup is a percentage, then
                    // rounding from the "value#mode" MarkupRounding string, then each modifier's
                    // marked-up price times its QtyChoice.
                    if (i.MarkupValue != 0.0) {
                        val unitMarkup = getUnitMarkup(i.DetailID, markupValueMap)
                        unitPrice = basePrice + unitMarkup.markupValue
                        if (unitMarkup.calculatePercentage) {
                            unitPrice += (unitPrice * i.MarkupPercent) / 100
                        }
                        if (i.MarkupRounding.count() != 0) {
                            if (unitMarkup.calculatePercentage) {
                                unitPrice += util.GetRoundingValue(unitPrice,
                                        util.FormattedStringToDouble(context, i.MarkupRounding.split("#")[0]),
                                        i.MarkupRounding.split("#")[1].toInt())
                            }
                        }
                        i.Details_Modifier.forEach { j ->
                            val sidMarkup = getSidMarkup(j.SaleDetailModifierID, markupValueMap)
                            var modifierMarkUpvalue = j.ChoicePrice + sidMarkup.markupValue
                            if (sidMarkup.calculatePercentage) {
                                // For percentage modifier markups, the fixed markup amount is not
                                // added; only ChoiceMarkupPercent of the choice price is.
                                modifierMarkUpvalue = j.ChoicePrice + (j.ChoicePrice * j.ChoiceMarkupPercent) / 100
                            }

                            if (i.MarkupRounding.count() != 0) {
                                if (sidMarkup.calculatePercentage) {
                                    modifierMarkUpvalue += util.GetRoundingValue(modifierMarkUpvalue,
                                            util.FormattedStringToDouble(context, i.MarkupRounding.split("#")[0]),
                                            i.MarkupRounding.split("#")[1].toInt())
                                }
                            }
                            if (j.QtyChoice != 1.0 && j.QtyChoice != 0.0) {
                                modifierMarkUpvalue *= j.QtyChoice
                            }
                            unitPrice += modifierMarkUpvalue
                        }
                    }

                    val qtyPriceRounding = NumberUtil.getStringOfDouble(unitPrice, "in")

                    var itemName = i.ItemName
                    var subTotalDiscount: String
                    // The subtotal is recomputed from the net quantity and the rebuilt unit price
                    // rather than taken from SubTotal. If discount parsing throws, this
                    // undiscounted value stands and no discount text is shown.
                    subTotal = (i.Quantity + i.QtyCanceler - i.QtyCanceled) * unitPrice
                    try {
                        if (i.Discount != "" && i.Discount != "0" && !i.Discount.startsWith("%") && i.Discount != "0%") {
                            itemName += " - " + context.resources.getString(R.string.discount)

                            // For a percentage discount, for example 2 × 10000 at "10%", the
                            // discount is 2000 and the subtotal 18000. A fixed discount is
                            // subtracted once from the whole line.
                            if (i.Discount.contains("%")) {
                                itemName += " " + i.Discount
                                val discount = util.FormattedStringToDouble(context, i.Discount.replace("%", ""))
                                val discountValueDouble = ((i.Quantity + i.QtyCanceler - i.QtyCanceled) * unitPrice) * discount / 100
                                subTotal = ((i.Quantity + i.QtyCanceler - i.QtyCanceled) * unitPrice) - discountValueDouble
                                subTotalDiscount = "- " + NumberUtil.getStringOfDouble(discountValueDouble, "in") + " "

                            } else {
                                val discountValue = util.FormattedStringToDouble(context, i.Discount)
                                subTotal = ((i.Quantity + i.QtyCanceler - i.QtyCanceled) * unitPrice) - discountValue
                                subTotalDiscount = "- " + NumberUtil.getStringOfDouble(discountValue, "in") + " "
                            }
                        } else {
                            subTotal = (i.Quantity + i.QtyCanceler - i.QtyCanceled) * unitPrice
                            subTotalDiscount = ""
                        }
                    } catch (e: Exception) {
                        subTotalDiscount = ""
                    }

                    val subTotalStr = NumberUtil.getStringOfDouble(subTotal, "in")
                    var note = i.Note
                    // The "@" separator appears only when the formatted quantity is not "1".
                    val x = if (qty != "1") " @" else " "

                    var varianModifier = ""
                    var containModifier = false
                    i.Details_Modifier.forEach { j ->
                        if (j.ChoicePrice != 0.0) containModifier = true
                    }

                    // A variant line shows its marked-up price only when some modifier has a
                    // non-zero ChoicePrice; otherwise only the variant name is shown.
                    if (i.VarianID != 0 && i.VarianName.count() != 0) {
                        if (containModifier) {
                            val unitMarkup = getUnitMarkup(i.DetailID, markupValueMap)

                            var varianPrice = i.VarianPrice + unitMarkup.markupValue
                            if (i.MarkupValue != 0.0) {
                                if (unitMarkup.calculatePercentage) {
                                    varianPrice += (varianPrice * i.MarkupPercent) / 100
                                }
                                if (i.MarkupRounding.count() != 0) {
                                    if (unitMarkup.calculatePercentage) {
                                        varianPrice += util.GetRoundingValue(varianPrice,
                                                util.FormattedStringToDouble(context, i.MarkupRounding.split("#")[0]),
                                                i.MarkupRounding.split("#")[1].toInt())
                                    }
                                }
                            }
                            varianModifier = "\n " + i.VarianName + x + util.formatDecimalToPrice(context, varianPrice)
                        } else {
                            varianModifier = "\n " + i.VarianName
                        }
                    }


                    var index = 0
                    // Only the first modifier's name is added to the item title. Every modifier
                    // gets its own line: a price is shown only if the choice price or its markup
                    // is non-zero, and "x" is used in place of the space when QtyChoice is not 0
                    // or 1.
                    for (m in i.Details_Modifier) {
                        if (index == 0) itemName += " + " + m.ModifierName
                        index++
                        val modifierQty = if (m.QtyChoice != 1.0 && m.QtyChoice != 0.0) " " + util.formatDecimalToPrice(context, m.QtyChoice) else ""
                        val sidMarkup = getSidMarkup(m.SaleDetailModifierID, markupValueMap)

                        if (m.ChoicePrice == 0.0 && sidMarkup.markupValue == 0.0) {
                            varianModifier += "\n " + m.ModifierName + " " + m.ChoiceName + modifierQty
                        } else {
                            var modifierPrice = m.ChoicePrice + sidMarkup.markupValue
                            if (i.MarkupValue != 0.0) {
                                if (sidMarkup.calculatePercentage) {
                                    modifierPrice += (modifierPrice * m.ChoiceMarkupPercent) / 100
                                }
                                if (i.MarkupRounding.count() != 0) {
                                    if (sidMarkup.calculatePercentage) {
                                        modifierPrice += util.GetRoundingValue(modifierPrice,
                                                util.FormattedStringToDouble(context, i.MarkupRounding.split("#")[0]),
                                                i.MarkupRounding.split("#")[1].toInt())
                                    }
                                }
                            }
                            varianModifier += "\n " + m.ModifierName + " " + m.ChoiceName + modifierQty + (if (modifierQty.isEmpty()) " " else "x") + util.formatDecimalToPrice(context, modifierPrice)
                        }
                    }

                    // When modifier lines exist but there is no named variant, and some modifier
                    // carries a price, a line with the item name and its marked-up base price goes
                    // before them. This way the base and add-on prices read separately.
                    if (varianModifier.isNotEmpty() && !(i.VarianID != 0 && i.VarianName.isNotEmpty())) {
                        if (containModifier) {
                            val unitMarkup = getUnitMarkup(i.DetailID, markupValueMap)
                            var unitPriceValue = basePrice + unitMarkup.markupValue

                            if (i.MarkupValue != 0.0) {
                                if (unitMarkup.calculatePercentage) {
                                    unitPriceValue += (unitPriceValue * i.MarkupPercent) / 100
                                }

                                if (i.MarkupRounding.count() != 0) {
                                    if (unitMarkup.calculatePercentage) {
                                        unitPriceValue += util.GetRoundingValue(unitPriceValue,
                                                util.FormattedStringToDouble(context, i.MarkupRounding.split("#")[0]),
                                                i.MarkupRounding.split("#")[1].toInt())
                                    }
                                }
                            }
                            varianModifier = "\n " + i.ItemName + x + util.formatDecimalToPrice(context, unitPriceValue) + varianModifier
                        }
                    }

                    if (note.count() > 0) {
                        note += "\n"
                    }

                    val diff = i.paketPriceGapBenefit
                    var diffPrice = ""
                    if (diff != 0.0) {
                        val diffPriceText = NumberUtil.getStringOfDouble(abs(diff), "in")
                        // A negative package gap prints as savings and a positive one as a loss,
                        // using the absolute value. The line is appended only when
                        // SHOW_PAKET_DIFF_PRICE is enabled.
                        diffPrice = if (diff < 0) "Anda Hemat $diffPriceText\n " else "Anda Rugi $diffPriceText\n "
                    }

                    // Kotlin's \$ escape keeps these placeholders as literal text such as
                    // "$ItemName" for the replace calls. The bracketed [$Diskon], [$Paket] and
                    // [$Varian] tokens are replaced whole, so an empty value removes them
                    // completely.
                    val itemStr = "\$ItemName"
                    val detailStr = "\$Quantity x \$UnitPrice [\$Diskon]= \$SubTotal[\$Paket][\$Varian]\n \$Note"
                    val item = itemStr.replace("\$ItemName", itemName)
                    var detail = detailStr
                            .replace("\$Quantity", qty.toString())
                            .replace("\$UnitPrice", qtyPriceRounding.toString())
                            .replace("\$SubTotal", subTotalStr.toString())
                            .replace("\$Note", note)
                            .replace("[\$Diskon]", subTotalDiscount)

                    detail = detail.replace("[\$Paket]", handlePaketItem(i, ""))
                    detail = detail.replace("[\$Varian]", varianModifier)

                    val isshowPaketDiffPrice = preferences_printer.getBoolean(Contants.SHOW_PAKET_DIFF_PRICE, false)

                    strDetails += if (isshowPaketDiffPrice) "\n" + item + "\n" + detail + diffPrice else "\n" + item + "\n" + detail
                }
            }

            // The "visible" preference, which defaults to true, decides whether the sale-number
            // line appears in the header.
            val visibility = prefs_receipt_number.getBoolean("visible", true)
            var customer: String
            if (visibility) {
                customer = "\nNomor Nota : \$SaleNumber\n#Customer\nKasir : \$Cashier\nTanggal : \$SaleDate \$SaleTime\n"
            } else {
                customer = "\n#Customer\nKasir : \$Cashier\nTanggal : \$SaleDate \$SaleTime\n"
            }
            var totalString = "[\$FinalDiscount]\nTotal : \$Total\n[\$Payment]"

            var downPaymentStr = ""

            // A sale with no SaleNumber is treated as an order. The header label and placeholder
            // switch to the order number, and [$Payment] becomes [$DownPayment], so downPaymentStr
            // fills that slot in the final replace.
            if (sale.SaleNumber.isEmpty()) {

                if (visibility) {
                    customer = customer.replace("Nomor Nota", "No. Pesanan")
                            .replace("\$SaleNumber", "\$SaleOrderNumber")
                }

                totalString = totalString.replace("\$Payment", "\$DownPayment")

                val bankDownPaymentVal = NumberUtil.getStringOfDouble(sale.BankDownPayment, "in")
                // The remaining amount is Total plus Rounding minus the down payment for the
                // mode's channel: cash for the cash mode, bank for every other listed mode. Modes
                // that match none of the branches leave the string empty.
                val bankDownPaymentSisaVal = NumberUtil.getStringOfDouble(sale.Total + sale.Rounding - sale.BankDownPayment, "in")
                val cashDownPaymentVal = NumberUtil.getStringOfDouble(sale.CashDownPayment, "in")
                val cashDownPaymentSisaVal = NumberUtil.getStringOfDouble(sale.Total + sale.Rounding - sale.CashDownPayment, "in")

                if (sale.DownPaymentMode == Contants.BAYAR_TUNAI) {
                    downPaymentStr = "Uang Muka Tunai : $cashDownPaymentVal\nKurang Bayar : $cashDownPaymentSisaVal"
                } else if (sale.DownPaymentMode == Contants.BAYAR_NON_TUNAI) {
                    downPaymentStr = "Uang Muka Kartu : $bankDownPaymentVal\nKurang Bayar : $bankDownPaymentSisaVal"
                } else if (sale.DownPaymentMode == Contants.BAYAR_QR_STATIS) {
                    downPaymentStr = "Uang Muka QR Statis : $bankDownPaymentVal\nKurang Bayar : $bankDownPaymentSisaVal"
                } else if (sale.DownPaymentMode == Contants.BAYAR_TRANSFER) {
                    downPaymentStr = "Uang Muka Transfer : $bankDownPaymentVal\nKurang Bayar : $bankDownPaymentSisaVal"
                } else if (sale.DownPaymentMode == Contants.BAYAR_EDC) {
                    downPaymentStr = "Uang Muka EDC : $bankDownPaymentVal\nKurang Bayar : $bankDownPaymentSisaVal"
                } else if (sale.DownPaymentMode.toString().contains("21")) {
                    downPaymentStr = "Uang Muka Dompet Digital : $bankDownPaymentVal\nKurang Bayar : $bankDownPaymentSisaVal"
                }

            }

            // Sums the stored SubTotal of the merged lines, not the recomputed per-line subtotals
            // shown above. This sum is the starting point for discount and tax lines.
            var strSubTotal = 0.0
            for (item in sale.Details_Item) {
                strSubTotal += item.SubTotal
            }
            val totalBeforeDiscount = strSubTotal
            var strDiscounts: String = ""
            try {
                // A sale-level FinalDiscount is used only when there are no Detail_Discount
                // entries. Otherwise each listed discount is subtracted and printed on its own
                // line.
                if (sale.Detail_Discount.size == 0 && sale.FinalDiscount != "" && sale.FinalDiscount != "0" && sale.FinalDiscount != "0%" && !sale.FinalDiscount.startsWith("%")) {
                    strDiscounts = context.resources.getString(R.string.final_discount)
                    if (sale.FinalDiscount.contains("%")) {
                        strDiscounts += " " + sale.FinalDiscount
                        val discount = util.FormattedStringToDouble(context,sale.FinalDiscount.replace("%", ""))
                        val discountValueDouble = strSubTotal * discount / 100
                        strSubTotal -= discountValueDouble
                        val discountValue = util.formatDecimalToPrice(context, discountValueDouble)
                        strDiscounts += " : $discountValue"
                    } else {
                        val discountValueDouble = util.FormattedStringToDouble(context,sale.FinalDiscount)
                        strSubTotal -= discountValueDouble
                        val discountValue = util.formatDecimalToPrice(context, discountValueDouble)
                        strDiscounts += " : $discountValue"
                    }
                } else {
                    if (sale.Detail_Discount.size <= 0) {
                        strDiscounts = ""
                    } else {
                        strDiscounts = ""
                        for (i in sale.Detail_Discount) {
                            val discountValueDouble = i.DiscountValue
                            strSubTotal -= i.DiscountValue
                            val discountValue = util.formatDecimalToPrice(context, discountValueDouble)
                            strDiscounts += if (i.Discount.contains("%")) {
                                "\n" + i.DiscountName + " " + i.Discount + " : " + discountValue
                            } else {
                                "\n" + i.DiscountName + " : " + discountValue
                            }
                        }
                    }
                }

                // For exclusive tax, a pre-tax "Total" line and a tax line are added, and the
                // final line is relabelled "Grand Total".
                if (sale.Tax && !sale.PriceIncludeTax) {
                    if (strDiscounts.count() != 0) strDiscounts += "\n"
                    val totalFormat = util.formatDecimalToPrice(context, strSubTotal)
                    val pajakFormat = util.formatDecimalToPrice(context, sale.TaxValue)
                    totalString = totalString.replace("\nTotal", "\nGrand Total")
                    strDiscounts += "Total : $totalFormat" + "\n"
                    strDiscounts += "Pajak : $pajakFormat"
                }

                if (sale.TaxValueExclude != 0.0) {
                    if (strDiscounts.count() != 0) strDiscounts += "\n"
                    val totalFormat = util.formatDecimalToPrice(context, strSubTotal)
                    totalString = totalString.replace("\nTotal", "\nGrand Total")
                    strDiscounts += "Total : $totalFormat"

                    // The value string loses its first character and is split into entries on "#".
                    // Each entry has the form "name$amount". For example, "#A$10#B$5" yields the
                    // lines "A : 10" and "B : 5", with MasterTax.IS_RUPIAH_KEY removed from the
                    // names.
                    val taxName = if (sale.DetailExcludeTaxValues.contains("#")) sale.DetailExcludeTaxValues.substring(1).split("#").toTypedArray() else sale.DetailExcludeTaxValues.substring(1).split("\\n").toTypedArray()
                    var totalTaxName = ""
                    for (i in taxName.indices) {
                        val data = taxName[i].split("$").toTypedArray()
                        val tax = util.formatDecimalToPrice(context, data[1].toDouble())
                        totalTaxName += "\n" + data[0].replace(MasterTax.IS_RUPIAH_KEY, "") + " : " + tax
                    }

                    strDiscounts += totalTaxName
                }

                // A zero or empty FinalDiscount only adds a leading newline. A real fixed or
                // percentage FinalDiscount also adds a "Total Sebelum Diskon" line before the
                // discount block. Any exception in this section is logged, and the text built so
                // far is used.
                if (sale.FinalDiscount == "" || sale.FinalDiscount == "0" || sale.FinalDiscount == "0%" ) {
                    if (strDiscounts.count() > 0) {
                        strDiscounts = "\n$strDiscounts"
                    }

                } else if (!sale.FinalDiscount.startsWith("%")) {
                    if (strDiscounts.substring(0, 1) != "\n") {
                        strDiscounts = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, totalBeforeDiscount) + "\n" + strDiscounts
                    } else {
                        strDiscounts = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, totalBeforeDiscount) + strDiscounts
                    }

                } else {
                    if (strDiscounts.count() > 0) {
                        strDiscounts = "\n$strDiscounts"
                    }
                }
                if (sale.Rounding != 0.0) {
                    strDiscounts += "\nPembulatan : " + util.formatDecimalToPrice(context, sale.Rounding)
                }
            } catch (e: Exception) {
                Log.e("ShareReceipt", e.toString())
            }

            var uangMuka = ""
            // The down-payment line is added only when the cash and bank down payments together
            // are non-zero, and its label comes from DownPaymentMode.
            if ((sale.CashDownPayment + sale.BankDownPayment) != 0.0) {
                val uangMukaVal = NumberUtil.getStringOfDouble(sale.CashDownPayment + sale.BankDownPayment, "in")

                if (sale.DownPaymentMode == Contants.BAYAR_TUNAI) {
                    uangMuka = "Uang Muka Tunai : $uangMukaVal\n"
                } else if (sale.DownPaymentMode == Contants.BAYAR_NON_TUNAI) {
                    uangMuka = "Uang Muka Kartu : $uangMukaVal\n"
                } else if (sale.DownPaymentMode == Contants.BAYAR_QR_STATIS) {
                    uangMuka = "Uang Muka QR Statis : $uangMukaVal\n"
                } else if (sale.DownPaymentMode == Contants.BAYAR_TRANSFER) {
                    uangMuka = "Uang Muka Transfer : $uangMukaVal\n"
                } else if (sale.DownPaymentMode == Contants.BAYAR_EDC) {
                    uangMuka = "Uang Muka EDC : $uangMukaVal\n"
                } else if (sale.DownPaymentMode.toString().contains("21")) {
                    uangMuka = "Uang Muka Dompet Digital : $uangMukaVal\n"
                }

            }

            var paymentBell = uangMuka
            // The amount still owed after cash and down payments. The bank surcharge percentage is
            // computed against it: for example, 102000 paid on an amount of 100000 gives 2, shown
            // as "2%".
            val grandTotal = sale.Total + sale.Rounding - sale.CashPaymentAmount - sale.CashDownPayment - sale.BankDownPayment
            var bankCharger = 0.0

            if (sale.BankPaymentAmount != 0.0) {
                bankCharger = (sale.BankPaymentAmount - grandTotal) * 100 / grandTotal
            }
            val bankChargerPercent = util.formatDecimalToPrice(context, bankCharger) + "%"
            val bankCgarger = util.formatDecimalToPrice(context, sale.BankPaymentAmount)
            val cash = NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in")
            val change = NumberUtil.getStringOfDouble(sale.Change, "in")


            // Each payment mode gets its own fixed lines. Modes whose string form contains "21" or
            // "31" are matched by substring, after the exact comparisons before them. A mode that
            // matches nothing adds no payment lines.
            if (sale.PaymentMode == Contants.BAYAR_TUNAI) {
                paymentBell += """
                Bayar Tunai : $cash
                Kembali : $change
                """.trimIndent()
            } else if (sale.PaymentMode == Contants.BAYAR_QR_STATIS) {
                paymentBell += """
                Bayar QR Statis : $bankCgarger
                """.trimIndent()
            } else if (sale.PaymentMode == Contants.BAYAR_TRANSFER) {
                paymentBell += """
                Bayar Transfer : $bankCgarger
                """.trimIndent()
            } else if (sale.PaymentMode == Contants.BAYAR_EDC) {
                if (bankCharger == 0.0) {
                    paymentBell += """
                Bayar EDC : $bankCgarger
                """.trimIndent()
                } else {
                    paymentBell += """
                Charge : $bankChargerPercent
                Bayar EDC : $bankCgarger
                """.trimIndent()
                }
            } else if (sale.PaymentMode.toString().contains("21")) {
                paymentBell += """
                Bayar Dompet Digital : $bankCgarger
                """.trimIndent()
            } else if (sale.PaymentMode.toString().contains("31")) {
                paymentBell += """
                Bayar Tunai : $cash
                Bayar Dompet Digital : $bankCgarger
                """.trimIndent()
            } else if (sale.PaymentMode == Contants.BAYAR_TUNAI_TRANSFER) {
                paymentBell += """
                Bayar Tunai : $cash
                Bayar Transfer : $bankCgarger
                """.trimIndent()
            } else if (sale.PaymentMode == Contants.BAYAR_TUNAI_EDC) {
                if (bankCharger == 0.0) {
                    paymentBell += """
                Bayar Tunai : $cash
                Bayar EDC : $bankCgarger
                """.trimIndent()
                } else {
                    paymentBell += """
                Bayar Tunai : $cash
                Charge : $bankChargerPercent
                Bayar EDC : $bankCgarger
                """.trimIndent()
                }
            } else if (sale.PaymentMode == Contants.BAYAR_TUNAI_QR_STATIS) {
                paymentBell += """
                Bayar Tunai : $cash
                Bayar QR Statis : $bankCgarger
                """.trimIndent()
            }

            // The older "already includes tax" line is printed only for tax-inclusive sales
            // created and edited with version codes below 85.
            if (sale.Tax && sale.PriceIncludeTax && sale.CreatedVersionCode < 85 &&sale.EditedVersionCode< 85 ) {
                paymentBell += "\nSudah Termasuk Pajak ${util.formatDecimalToPrice(context, sale.TaxValue)}"
            }

            // Itemised inclusive taxes use the same "#name$amount" parsing as the exclusive taxes
            // above, but the names are printed unchanged.
            if (sale.TaxValueInclude != 0.0) {
                paymentBell += "\nSudah Termasuk :               "
                val taxName = if (sale.DetailIncludeTaxValues.contains("#")) sale.DetailIncludeTaxValues.substring(1).split("#").toTypedArray() else sale.DetailIncludeTaxValues.substring(1).split("\\n").toTypedArray()
                var totalTaxName = ""
                for (i in taxName.indices) {
                    val data = taxName[i].split("$").toTypedArray()
                    val tax = util.formatDecimalToPrice(context, data[1].toDouble())
                    totalTaxName += "\n" + data[0] + " : " + tax
                }

                paymentBell += totalTaxName
            }

            var tableNumberCustomer = ""
            MasterCustomer()
            val customer_point = MasterCustomer.getCustomerByIDAndDeviceStatic(context, sale.CustomerID, sale.CustomerDeviceNo)
            val customerName = if (sale.CustomerName == "") "-" else sale.CustomerName

            if (sale.DiningTable.count() == 0) {
                tableNumberCustomer += "-/$customerName"
            } else {
                tableNumberCustomer += "${sale.DiningTable}/$customerName"
            }


            if (customer_point.CustomerAddress.count() != 0) {
                tableNumberCustomer += "\n${customer_point!!.CustomerAddress}"
            }

            val totalStrPembulatan = util.formatDecimalToPrice(context, sale.Total + sale.Rounding)
            val nomorPesan = sale.SaleOrderNumber.ifEmpty { sale.SaleNumber }

            val changeWaitress = CustomPreference.getString(context, "key_change_waitress")
            val titlePelayan = if (changeWaitress.isNotEmpty()) "$changeWaitress : " else "Pelayan : "

            // The trimIndent template turns a non-empty NamaOpsiMakan into the name followed by
            // one newline, provided ShowNamaOpsiMakan is not turned off.
            var namaOpsiMakan = if (sale.NamaOpsiMakan.count() > 0 && prefs_custom.getBoolean("ShowNamaOpsiMakan", true)) """
                ${sale.NamaOpsiMakan}
                
                """.trimIndent() else ""

            // With DineInOrTakeAway 1 and a table, the block lists the table, customer and
            // waitress. With 3, it lists the driver and the customer. In every other case, it
            // lists only the customer and waitress; waitress lines use the custom title when one
            // is set.
            if (sale.DineInOrTakeAway == 1 && sale.DiningTable.count() != 0) {
                namaOpsiMakan += "Meja : ${sale.DiningTable}"

                if (sale.CustomerName.count() > 0) {
                    namaOpsiMakan += "\n"
                    namaOpsiMakan += """
                    Pelanggan : ${sale.CustomerName}
                    """.trimIndent()
                }

                if (sale.WaitressName.count() > 0) {
                    namaOpsiMakan += """
                    
                    $titlePelayan${sale.WaitressName}
                    """.trimIndent()
                }
            } else if (sale.DineInOrTakeAway == 3) {
                namaOpsiMakan += "Driver : ${sale.DriverName}"
                if (sale.CustomerName.count() > 0) {
                    namaOpsiMakan += """
                                
                                Pemesan : ${sale.CustomerName}
                                """.trimIndent()
                }
            } else {
                if (sale.CustomerName.count() > 0) {
                    namaOpsiMakan += "Pelanggan : ${sale.CustomerName}"
                }

                if (sale.WaitressName.count() > 0) {
                    namaOpsiMakan += """
                    
                                $titlePelayan${sale.WaitressName}
                                """.trimIndent()
                }
            }

            // The editor's name replaces the creator's when present.
            var cashierName = sale.CreatedBy
            if (sale.EditedBy.count() != 0) {
                cashierName = sale.EditedBy
            }
            val st = sale.SaleNumber
            // The device suffix is the third "/"-separated part of SaleNumber. For example,
            // "A/B/3" adds "Perangkat ke-3". A number with fewer parts throws, which is caught and
            // logged, and no device line is added.
            val dataSt: Array<String> = st.split("/").toTypedArray()
            if (prefs_custom!!.getBoolean("ShowCashierDevice", true)) {
                try {
                    cashierName += "\nPerangkat ke-" + dataSt[2]
                } catch (e: IndexOutOfBoundsException) {
                    Log.e("ShareReceipt", e.toString())
                }
            }

            var saleDate = sale.SaleDate
            var saleTime = sale.SaleTime
            // A sale without a date is stamped with the current date and time, so the header never
            // shows an empty date.
            if (saleDate.count() == 0) {
                val date = util.GetTanggalJamNow()
                saleDate = date.Tanggal_yyyy_MM_dd
                saleTime = date.Jam
            }

            val saleDateIndo = util.TanggalToIndo(saleDate)

            var param = ""
            if (visibility) {
                param = customer.replace("\$SaleNumber", sale.SaleNumber)
                        .replace("\$SaleOrderNumber", nomorPesan)
                        .replace("\$SaleDate", saleDateIndo)
                        .replace("\$SaleTime", saleTime)
                        .replace("#Customer", namaOpsiMakan)
                        .replace("\$Cashier", cashierName)
            } else {
                param = customer.replace("\$SaleDate", saleDateIndo)
                        .replace("\$SaleTime", saleTime)
                        .replace("#Customer", namaOpsiMakan)
                        .replace("\$Cashier", cashierName)
            }

            // Placeholders are filled last. In order mode, [$DownPayment] was put in place of
            // [$Payment] earlier, so only the down-payment text appears.
            totalString = totalString.replace("\$Total", totalStrPembulatan)
                    .replace("[\$FinalDiscount]", strDiscounts)
                    .replace("[\$Payment]", paymentBell)
                    .replace("[\$DownPayment]", downPaymentStr)

            val jumlahItmes = "\nJumlah Item : " + getQuantitySale(sale.Details_Item) + "\n"
            val isshowjumlahItmes = prefs_receipt_count_product.getBoolean("iscount", false)
            // The full text is URL-encoded as UTF-8 before it is returned, which is why sendWA
            // appends detailReceipt directly to the chat URL.
            val detailReceipt =  URLEncoder.encode(if (isshowjumlahItmes) "\n" + param + strDetails + jumlahItmes + totalString else "\n" + param + strDetails + totalString, "UTF-8")

            return detailReceipt
        }

        /**
         * Adds up the ordered quantity only, without cancellations. Whole totals print without a
         * decimal: 3.0 becomes "3", while 2.5 stays "2.5".
         */
        private fun getQuantitySale(saleItemDetail: ArrayList<SaleItemDetail>): String {
            var totalQuantity = 0.0
            for (i in saleItemDetail) {
                totalQuantity += i.Quantity
            }

            return if (totalQuantity % 1 == 0.0) totalQuantity.toInt().toString() else totalQuantity.toString()
        }

         /**
          * Lists each package component as "   <qty> <name>[ - variant]", one per line. The
          * quantity is the absolute value of qtyUsed times the line's net quantity: 2 per package
          * with 3 packages gives "6". Non-empty output is placed on a new line after isi.
          */
         private fun handlePaketItem(d : SaleItemDetail, isi : String) : String {
            var paket= ""

            if(d.Details_Product.isNotEmpty()){
                d.Details_Product.forEachIndexed { index, s ->

                    val separatorProduct = if(s.variantName == "") "" else " - " + s.variantName

                    paket += "   " + NumberUtil.getStringOfDouble(Math.abs(s.qtyUsed * (d.Quantity + d.QtyCanceler - d.QtyCanceled)), "in") + " " + s.productName + separatorProduct + (if(index == d.Details_Product.lastIndex) "" else "\n")

                }

            }

             return if(paket!="") isi+"\n"+paket else isi
        }

    }
}
