/*
 * Drives the feature activation and billing screens for one outlet. It loads the add-on feature
 * catalogue from the crm service, prices each item for the chosen billing mode and builds charge
 * requests. It also activates selected features against a top-up balance, either paid or as a
 * trial, switches billing mode, updates fee settings, validates vouchers and caches activation
 * history in the local database. Every request is added to the inherited disposables, and its
 * result reaches the attached view as a fixed message key, a server message or a caller-supplied
 * callback. attachView registers a broadcast receiver and detachView removes it, so the two must
 * be called in pairs; broadcasts then come back through onDataUpdateWithIntent.
 */
package com.brinolia.nuta.feature.setting.activation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.HistoryActivation
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.ChargeFeatureItem
import com.brinolia.nuta.network.ChargeRequestBody
import com.brinolia.nuta.network.DetailHistoryActivation
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.network.NetworkError
import com.brinolia.nuta.network.SelectFeaturePerTransaction
import com.brinolia.nuta.network.UpdateFeeDTO
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.util
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Needs an Activity context: onDataUpdateWithIntent casts it to Activity and may finish it, and
 * attachView registers the receiver on it. crm serves the activation, charge, fee, voucher and
 * history calls; ws serves only the outlet options read in allDataStatusScreen and
 * onDataUpdateWithIntent.
 */
class ActivationNutaposPresenter @Inject constructor(@ActivityContext val context: Context, val crm: InterfaceCRM, val ws: InterfaceWS, val dbAdapter:DBAdapter): BasePresenter<ActivationNutaposInterface>() , IUpdateListener {

    /**
     * Seven distinct integer positions, numbered 0 through 6 with no gaps, grouped under one
     * object so they are referenced by name.
     */
    object ActivationPosition{
        const val BOARDING = 0
        const val PRODUCT_OPTION = 1
        const val CART_ITEM = 2
        const val CART_ADD_ITEM = 3
        const val SNAP_MIDTRANS = 4
        const val PREVIEW_NOTA_SCREEN = 5
        const val INFO_PER_TRANSACTION = 6
    }

    /**
     * Fixed keys passed to mvpView.setMessage in place of readable text, so the view can branch on
     * an outcome; the same setMessage also receives raw server messages and error text.
     */
    companion object {
        const val PERPANJANG_LANGGANAN = "PerpanjangLangganan"
        const val SUCCESS_CHANGE_TO_SUBSCRIPTION = "SuccesChangeToSubscription"
        const val SUCCESS_UPDATE_FEE_PER_TRANSACTION = "SuccesUpdateFeePerTransaction"
        const val SUCCESS_CHANGE_PER_TRANSACTION = "SuccesChangePerTransaction"
        const val SELECTED_FEATURE_PER_TRANSACTION_ACTIVATED = "SelectedFeatureActivationActivated"
        const val SELECTED_FEATURE_PER_TRANSACTION_BALANCE_INSUFFICIENT = "SelectedFeatureActivationBalanceInsufficient"
        const val TOP_UP_SALDO = "TopUpSaldo"

        const val TRIAL_FEATURE_ACTIVATED = "TrialFeatureActivated"
        const val SELECTED_FEATURE_TRIAL_BALANCE_INSUFFICIENT = "SelectedFeatureActivationTrialBalanceInsufficient"
        const val VOUCHER_NOT_VALID = "VoucherNotValid"
    }

    /**
     * Holder for a feature list, a purchased subset and a variant name; every field has an empty
     * default, so it can be built with no arguments.
     */
    data class AllDataStatus(
        val featureItem:MutableList<FeatureItem> = mutableListOf(),
        val purchasedFeature:MutableList<FeatureItem> = mutableListOf(),
        val nutaVarian:String = ""
    )

    /**
     * Fields are var so checkPembebanan can fill one instance in place from the response before
     * passing it to its callback; the defaults are empty text and zeros.
     */
    data class FeePerTransactionDetail(
        var tax_name:String = "",
        var normal_fee:Double = 0.0,
        var charged_to_customer:Int = 0,
        var service_fee:Double = 0.0
    )

    /**
     * Receiver created anew on each attachView and unregistered in detachView; it stays null until
     * the first attach.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    /**
     * Field-injected after construction; reading it before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var rxBus:RxBus

    /**
     * Callbacks for the three actions a status screen offers; only perpanjangLangganan carries
     * data, the billing type and the chosen feature item.
     */
    interface StatusNutaposInterface {
        fun perpanjangLangganan(billingType:String,featureItem: FeatureItem)
        fun beralihLangganan()
        fun pengaturanPerTransaksi()
    }

    /**
     * Calls super first so the view is attached before any broadcast can reach the listener
     * methods at the end of this class.
     */
    override fun attachView(baseInterface: ActivationNutaposInterface) {
        super.attachView(baseInterface)

        // DataUpdateEvent is given this presenter, which is the IUpdateListener whose methods
        // appear at the end of this class.
        dataUpdateEvent = DataUpdateEvent(this)
        val intentFilter = IntentFilter()
        // All three actions share the util.ROOT_PACKAGE prefix, so only broadcasts carrying these
        // exact action strings reach the receiver.
        intentFilter.addAction(util.ROOT_PACKAGE+".modul")
        intentFilter.addAction(util.ROOT_PACKAGE+".modulWs")
        intentFilter.addAction(util.ROOT_PACKAGE+".aktivasiPayment")
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 onward; passing it stops broadcasts
        // from other apps reaching the receiver, while older versions fall back to the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= 33){
            context.registerReceiver(dataUpdateEvent, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        }else{
            context.registerReceiver(dataUpdateEvent, intentFilter)
        }
    }

    /**
     * Unregisters the very instance created in attachView, so every detach must follow a matching
     * attach.
     */
    override fun detachView() {
        super.detachView()
        context.unregisterReceiver(dataUpdateEvent)
    }

    /**
     * Asks crm to open a paid charge for the given feature items. On an "OK" status it hands the
     * response's token and id_pesanan to the callback; on any other status it shows the server's
     * message instead and never calls the callback.
     */
    fun postCharge(outletID:Int,featureItems:MutableList<ChargeFeatureItem>,callback: (token:String,orderID:String) -> Unit){
        val chargeRequest = ChargeRequestBody(outletID,featureItems)

        // With a safe call, Kotlin skips evaluating the argument when disposables is null, so in
        // that state the request is never built or subscribed at all.
        disposables?.add(
            crm
                .PostRequestCharge(chargeRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()
                    // getJsonStatus returns an empty string when the body is not JSON or has no
                    // status, and that empty value falls into the else branch below.
                    val status = getJsonStatus(responseBody)
                    val jsonResult = JSONObject(responseBody)

                    // The status is compared ignoring case, so "ok" and "OK" both count as
                    // success.
                    if (status.equals("OK", true)){
                        val token = jsonResult.getString("token")
                        val order_id = jsonResult.getString("id_pesanan")
                        callback(token,order_id)

                    }else{
                        mvpView?.setMessage(jsonResult.getString("message"))
                    }

                }){ //Error Part
                        // A failure is shown and logged only when NetworkError yields a non-null
                        // message; otherwise it passes silently and the callback is not called.
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        Log.e("postCharge","status $networkError")
                        mvpView?.setMessage("Gagal Memproses Pembayaran\nError $networkError")

                    }

                }
        )
    }


    /**
     * Same flow and response keys as postCharge, but sent to the PostRequestChargeFree endpoint
     * and logged under its own tag.
     */
    fun postChargeFree(outletID:Int,featureItems:MutableList<ChargeFeatureItem>,callback: (token:String,orderID:String) -> Unit){
        val chargeRequest = ChargeRequestBody(outletID,featureItems)

        disposables?.add(
            crm
                .PostRequestChargeFree(chargeRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()
                    val status = getJsonStatus(responseBody)
                    val jsonResult = JSONObject(responseBody)

                    if (status.equals("OK", true)){
                        val token = jsonResult.getString("token")
                        val order_id = jsonResult.getString("id_pesanan")
                        callback(token,order_id)

                    }else{
                        mvpView?.setMessage(jsonResult.getString("message"))
                    }

                }){ //Error Part
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        Log.e("postChargeFree","status $networkError")
                        mvpView?.setMessage("Gagal Memproses Pembayaran\nError $networkError")

                    }

                }
        )
    }

    /**
     * Turns a cart into a SelectFeaturePerTransaction: one 0/1 flag per add-on, plus an integer
     * total fee. Example: basic 1000 unchecked, Meja 500 checked, Absensi 300 checked gives
     * fiturMeja=1 and fiturAbsensi=1, with a fee of 1000+500=1500, because Absensi never adds to
     * the fee.
     */
    private fun checkCartPerTransaction(listCart:MutableList<FeatureItem>,serviceFee:Double,outletID: Int):SelectFeaturePerTransaction{
        // Each flag is 1 when any item's name contains its keyword, ignoring case, and that item
        // is checked; further matches do not change it.
        val fiturMeja = if (listCart.any { it.name.contains("Meja",true) && it.isChecked }) 1 else 0
        val fiturKDS = if (listCart.any { it.name.contains("Kitchen",true) && it.isChecked }) 1 else 0
        val fiturLoyalty = if (listCart.any { it.name.contains("Loyalty",true) && it.isChecked }) 1 else 0
        val fiturAccurate = if (listCart.any { it.name.contains("Akuntansi",true) && it.isChecked }) 1 else 0
        val fiturAbsensi = if (listCart.any { it.name.contains("Absensi",true) && it.isChecked }) 1 else 0
        val fiturMyNutapos = if (listCart.any { it.name.contains("My Nutapos",true) && it.isChecked }) 1 else 0
        val fiturReport = if (listCart.any { it.name.contains("Daily Report",true) && it.isChecked }) 1 else 0
        var sumTotalFee = 0.0

        // Absensi and Daily Report are skipped by a case-sensitive match, while the third
        // exclusion ignores case, so a lower-case "absensi" item would still be summed.
        for (i in listCart.indices){
            if (!listCart[i].name.contains("Absensi") && !listCart[i].name.contains("Daily Report") && !listCart[i].name.contains("my nutapos",true)){
                // Items whose name contains "basic", in any case, are always charged even when
                // unchecked; other items count only when checked.
                if (listCart[i].name.contains("basic",true) || listCart[i].isChecked)
                    sumTotalFee += listCart[i].price_per_transaction.toDouble()
            }

        }

        // Both branches yield the same integer, and toInt truncates, so a sum of 1500.9 becomes a
        // fee of 1500.
        val totalFee = if (serviceFee == sumTotalFee) serviceFee.toInt() else sumTotalFee.toInt()


        // Arguments are positional: outlet, then the seven flags in the order computed above, then
        // the fee.
        return SelectFeaturePerTransaction(outletID, fiturMeja, fiturKDS, fiturLoyalty, fiturAccurate, fiturAbsensi, fiturMyNutapos, fiturReport, totalFee)
    }

    /**
     * Fetches the outlet's fee settings and answers only through the callback. When the status is
     * 200, it passes the default detail; for any other status, it first copies tax_name,
     * normal_fee, charged_to_customer and service_fee from the body.
     */
    fun checkPembebanan(outletId:Int,callback: (detail:FeePerTransactionDetail) -> Unit){
        var detailFee = FeePerTransactionDetail()

        disposables?.add(
            crm
                .getFeeDetail(outletId)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()
                    val jsonResult = JSONObject(responseBody)

                    if (jsonResult.getInt("status") == 200){
                        callback(detailFee)
                    }else {
                        detailFee.tax_name = jsonResult.getString("tax_name")
                        detailFee.normal_fee = jsonResult.getDouble("normal_fee")
                        detailFee.charged_to_customer = jsonResult.getInt("charged_to_customer")
                        detailFee.service_fee = jsonResult.getDouble("service_fee")
                        callback(detailFee)
                    }

                }){ //Error Part
                        // On a network failure the callback is never invoked; only a message with
                        // the error text is shown.
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        mvpView?.setMessage("Gagal Terhubung ke Server\nError $networkError")
                    }

                }
        )
    }


    /**
     * Sends the DTO's five fields as separate arguments, in the order the crm method takes them.
     * It reports SUCCESS_UPDATE_FEE_PER_TRANSACTION on status 200 and the server's message
     * otherwise.
     */
    fun updateFeePerTransaction(feeDTO:UpdateFeeDTO){

        disposables?.add(
            crm
                .PostRequestUpdateFee(
                    feeDTO.outletid,
                    feeDTO.fee,
                    feeDTO.fee_name,
                    feeDTO.warning_balance,
                    feeDTO.DibebankanPelanggan)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()
                    val jsonResult = JSONObject(responseBody)

                    // Here status is read as an integer, unlike the string comparison used by the
                    // charge calls; getInt throws JSONException if the value is not numeric.
                    if (jsonResult.getInt("status") == 200){
                        mvpView?.setMessage(SUCCESS_UPDATE_FEE_PER_TRANSACTION)
                    }

                    else
                        mvpView?.setMessage(jsonResult.getString("message"))

                }){ //Error Part
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        mvpView?.setMessage("Gagal Mengubah Fee Transaksi\nError $networkError")
                    }

                }
        )
    }

    /**
     * Removes the top-up line from the cart, computes the flags and fee, and sends the selection
     * only when the balance covers the fee. The outcome is reported as a message key or as the
     * server's message.
     */
    fun selectFeaturePerTransaction(listCart:MutableList<FeatureItem>,serviceFee: Double,outletID: Int,topUpBalance:Double){
        var selectedCart = SelectFeaturePerTransaction()
        // Works on a copy so that removing the top-up item leaves the caller's list unchanged; the
        // FeatureItem objects themselves are still shared.
        val filteredCart = listCart.toMutableList()
        // Failures while preparing the cart are ignored and nothing is sent
        runCatching {
            runCatching {
                // find returns the first match only, so a second "Top Up Saldo" line would remain
                // and be passed to checkCartPerTransaction.
                val balanceItem = filteredCart.find {  it.name.contains("Top Up Saldo", true)}
                if (balanceItem != null) filteredCart.remove(balanceItem)
                balanceItem
            }.onSuccess {
                selectedCart = checkCartPerTransaction(filteredCart,serviceFee,outletID)
            }
        }.onSuccess {
            // The check is strict: with a totalFee of 1500, a balance of 1500 proceeds, while
            // 1499.5 gets the insufficient-balance key and no request is sent.
            if (topUpBalance < selectedCart.totalFee)
                mvpView?.setMessage(SELECTED_FEATURE_PER_TRANSACTION_BALANCE_INSUFFICIENT)

            else{
                disposables?.add(
                    crm
                        .PostSelectFeaturePerTransaction(
                            selectedCart.outletId,
                            selectedCart.fiturMeja,
                            selectedCart.fiturKDS,
                            selectedCart.fiturLoyalty,
                            selectedCart.fiturAccurate,
                            selectedCart.fiturAbsensi,
                            selectedCart.fiturMyNutapos,
                            selectedCart.fiturReport,
                            selectedCart.totalFee)
                        .observeOn(AndroidSchedulers.mainThread())
                        .uiSubscribe({ response ->
                            val responseBody = response.string()
                            val status = getJsonStatus(responseBody)

                            // The success key is used only for an "OK" status; any other status
                            // re-parses the body and shows its message field.
                            if (status.equals("OK", true))
                                mvpView?.setMessage(SELECTED_FEATURE_PER_TRANSACTION_ACTIVATED)

                            else{
                                val json = JSONObject(responseBody)
                                mvpView?.setMessage(json.getString("message"))

                            }

                        }){ //Error Part
                                error -> var networkError = NetworkError(error).message
                            if (networkError != null) {
                                mvpView?.setMessage("Gagal Menambahkan Fitur Tambahan\nError $networkError")
                            }

                        }
                )
            }
        }

    }

    /**
     * Prepares the cart and checks the balance just as selectFeaturePerTransaction does, but posts
     * to the trial endpoint. It reports TRIAL_FEATURE_ACTIVATED or
     * SELECTED_FEATURE_TRIAL_BALANCE_INSUFFICIENT.
     */
    fun activateFeatureTrial(listCart:MutableList<FeatureItem>,serviceFee: Double,outletID: Int,topUpBalance:Double){
        val filteredCart = listCart.toMutableList()
        var selectedCart = SelectFeaturePerTransaction()
        // Failures while preparing the cart are ignored and nothing is sent
        runCatching {
            runCatching {
                val balanceItem = filteredCart.find {  it.name.contains("Top Up Saldo", true)}
                if (balanceItem != null) filteredCart.remove(balanceItem)
                balanceItem
            }.onSuccess {
                selectedCart = checkCartPerTransaction(filteredCart,serviceFee,outletID)
            }
        }.onSuccess {
            if (topUpBalance < selectedCart.totalFee)
                mvpView?.setMessage(SELECTED_FEATURE_TRIAL_BALANCE_INSUFFICIENT)

            else{
                disposables?.add(
                    crm
                        .PostSelectFeatureTrial(
                            selectedCart.outletId,
                            selectedCart.fiturMeja,
                            selectedCart.fiturKDS,
                            selectedCart.fiturLoyalty,
                            selectedCart.fiturAccurate,
                            selectedCart.fiturAbsensi,
                            selectedCart.fiturMyNutapos,
                            selectedCart.fiturReport,
                            selectedCart.totalFee)
                        .observeOn(AndroidSchedulers.mainThread())
                        .uiSubscribe({ response ->
                            val responseBody = response.string()
                            val status = getJsonStatus(responseBody)

                            if (status.equals("OK", true))
                                mvpView?.setMessage(TRIAL_FEATURE_ACTIVATED)

                            else{
                                val json = JSONObject(responseBody)
                                mvpView?.setMessage(json.getString("message"))

                            }

                        }){ //Error Part
                                // Unlike the other handlers, the error text is appended after a
                                // space rather than on a new line, and it is also logged.
                                error -> var networkError = NetworkError(error).message
                            if (networkError != null) {
                                mvpView?.setMessage("Gagal Menambah Fitur Tambahan $networkError")
                                Log.e("selectFeature","status $networkError")
                            }

                        }
                )
            }
        }

    }

    /**
     * Requests a switch to subscription billing, reporting SUCCESS_CHANGE_TO_SUBSCRIPTION on
     * status 200 and the server's message otherwise.
     */
    fun changeToSubscription(outletId: Int){

        disposables?.add(
            crm
                .PostChangeToSubscription(outletId)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()
                    val jsonResult = JSONObject(responseBody)

                    if (jsonResult.getInt("status") == 200)
                        mvpView?.setMessage(SUCCESS_CHANGE_TO_SUBSCRIPTION)
                    else
                        mvpView?.setMessage(jsonResult.getString("message"))

                }){ //Error Part
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        mvpView?.setMessage("Gagal Berpindah Langganan\nError $networkError")
                    }

                }
        )

    }



    /**
     * Declared infix, so it can be called as presenter changeToPerTransaction outletId; status 200
     * gives SUCCESS_CHANGE_PER_TRANSACTION.
     */
    infix fun changeToPerTransaction(outletId: Int){
            disposables?.add(
                crm
                    .PostChangeToPerTransaction(outletId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .uiSubscribe({ response ->
                        val responseBody = response.string()
                        val jsonResult = JSONObject(responseBody)

                        if (jsonResult.getInt("status") == 200)
                            mvpView?.setMessage(SUCCESS_CHANGE_PER_TRANSACTION)
                        else
                            mvpView?.setMessage(jsonResult.getString("message"))

                    }){ //Error Part
                            error -> var networkError = NetworkError(error).message
                        if (networkError != null) {
                            mvpView?.setMessage("Gagal Berpindah Langganan\nError $networkError")
                        }

                    }
            )
    }




    /**
     * Chooses the price by case-sensitive name match, checked in order: Daily Report and the
     * second named add-on always use perTransPrice, and Absensi always uses fixPrice. Any other
     * item follows the mode, so fix 50000 and per-transaction 200 give 200 when isPerTransaction
     * is true and 50000 when it is false.
     */
    internal fun setPriceItem(name:String, isPerTransaction:Boolean, fixPrice:Double, perTransPrice:Double):Double
    = if (name.contains("Daily Report")) perTransPrice else if (name.contains("My Nutapos")) perTransPrice else if (name.contains("Absensi")) fixPrice else if (isPerTransaction) perTransPrice else fixPrice

    /**
     * Loads the feature catalogue, normalises names, prices each item for the billing mode,
     * attaches a one-unit charge line and descriptive copy, and then passes the whole list to the
     * callback.
     */
    fun getFeatureItems(isPerTransaction: Boolean,callback: (featureItem:MutableList<FeatureItem>) -> Unit){

        val featureItems = mutableListOf<FeatureItem>()

        disposables?.add(
            crm
                .GetActivationFeatureItems()
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    if (response.status.equals("OK", true)) {
                        for (i in response.feature_items) {
                            // Any name containing "Daily Report" is rewritten to one full name,
                            // and allDataStatusScreen and the description branch below rely on
                            // that exact string.
                            i.name = if (i.name.contains("Daily Report")) "Daily Report Whatsapp" else i.name
                            // An empty variant falls back to a fixed default, so the charge line
                            // always carries a variant.
                            val varian = if (i.varian.isNotEmpty()) i.varian else "Nuta Resto"
                            // The price is stored as the text of a Double, so a price of 25000
                            // becomes "25000.0".
                            val price = setPriceItem(i.name,isPerTransaction,i.price.toDouble(), i.price_per_transaction.toDouble()).toString()

                            // Each charge line is one unit with no discount, so the pre-discount
                            // subtotal and the subtotal both equal the price.
                            val chargeFeatureItem = ChargeFeatureItem(feature_item_id = i.id.toString(), feature_item_name = i.name, feature_item_varian = varian, quantity = "1", price = price, sub_total_before_discount = price, discount = "0", sub_total = price)

                            i.chargeFeatureItem = chargeFeatureItem

                            // Copy is chosen by case-insensitive substring, and the first matching
                            // branch wins; an item matching none keeps whatever description fields
                            // it arrived with.
                            if (i.name.contains("Kitchen Display System",true)){
                                i.fiturDescription = "Kirim Pesanan ke Dapur Lebih Cepat"
                                i.listDescription = mutableListOf("Kirim Pesanan ke Bar dan Dapur tanpa kertas tanpa repot","Kamu hanya butuh tablet/ komputer yang terhubung ke internet di dapur dan bar","Device display bisa diberi nama sesuai tempat/fungsi, bisa dipilih mau menampilkan kategori apa saja.")
                                i.listManfaat = mutableListOf("Gak perlu pake printer, gak perlu teriak ke dapur, gak perlu lari-lari ke bar","Pengiriman pesanan ke dapur atau bar lebih cepat dan stabil","Bisa tahu durasi waktu yang dibutuhkan dalam membuat makanan/minuman")
                                i.listImage = mutableListOf(R.drawable.image_kds_1)
                                i.linkVideo = "https://www.youtube.com/watch?v=GsklIdAO1ls&ab_channel=Nutapos"
                                i.keuntungan = "Produktifitas operasional meningkat, pelanggan senang karena terlayani dengan cepat, omset pun meningkat"

                            }else if (i.name.contains("Loyalty Pelanggan",true)){
                                i.fiturDescription = "Buat Pelanggan Beli Lagi dan Lagi"
                                i.listDescription = mutableListOf("Ajak Pelanggan kamu menjadi member dengan benefit mendapatkan poin setiap kali belanja","Redeem poin dengan rewards menarik dari outlet kamu","Setiap outlet bisa diatur program loyalty pelanggan yang sama atau berbeda")
                                i.listManfaat = mutableListOf("Pelanggan jadi beli dan beli lagi ke outlet kamu","Pencatatan keanggotaan member jadi lebih mudah")
                                i.listImage = mutableListOf(R.drawable.image_loyalti_pelanggan_1)
                                i.linkVideo = "https://www.youtube.com/watch?v=sRjrdlkuLGQ&ab_channel=Nutapos"
                                i.keuntungan = "Omset dan profit jadi meningkat"

                            }else if (i.name.contains("Manajemen Meja",true)){
                                i.fiturDescription = "Ketahui Jumlah Pengunjung Outlet"
                                i.listDescription = mutableListOf("Buat Meja sekaligus dengan cepat, atur nomor meja, jumlah meja bahkan bentuk meja","Pindah Meja, Gabung meja, ubah jumlah pengunjung","Tambahkan lantai dan meja sesuai kebutuhan")
                                i.listManfaat = mutableListOf("Bisa tahu jumlah pengunjung outlet setiap harinya","Bisa tahu mana meja yang masih kosong atau sudah terisi","Mencegah kesalahpahaman dalam reservasi meja")
                                i.listImage = mutableListOf(R.drawable.image_manajemen_meja_1,R.drawable.image_manajemen_meja_2,R.drawable.image_manajemen_meja_3)
                                i.linkVideo = "https://www.youtube.com/watch?v=6ou6oe9yBNU&ab_channel=Nutapos"
                                i.keuntungan = "Bisnis jadi lebih berkembang karena pemanfaatan data pengunjung outlet"

                            }else if (i.name.contains("Absensi Karyawan dengan Foto",true)){
                                i.fiturDescription = "Hitung Kehadiran Karyawan"
                                i.listDescription = mutableListOf()
                                i.listManfaat = mutableListOf("Menghitung absensi karyawan jadi mudah","Mengetahui durasi bekerja karyawan")
                                i.listImage = mutableListOf(R.drawable.image_absensi_1)
                                i.linkVideo = "https://www.youtube.com/watch?v=HhrOfNh4j6Q&ab_channel=Nutapos"
                                i.keuntungan = "Karyawan lebih disiplin sehingga bisnis lebih mudah dijalankan"

                            }else if (i.name.contains("Akuntansi",true)){
                                i.fiturDescription = "Ketahui Kekayaan Bisnis Kamu"
                                i.listDescription = mutableListOf("Lihat kesehatan bisnis lebih dalam dengan laporan keuangan yang komprehensif")
                                i.listManfaat = mutableListOf(
                                    "Menyajikan laporan keuangan dengan cepat",
                                    "Mempermudah divisi keuangan dalam membuat laporan pajak",
                                    "Mempercepat penghitungan harta dan kewajiban dalam bisnis")
                                i.keuntungan = "Bisnis lebih terarah dan bertumbuh karena pengambilan keputusan lebih tepat berdasarkan data valid"
                                i.listImage = mutableListOf(R.drawable.image_akuntansi)
                                i.linkVideo = "https://www.youtube.com/watch?v=q3ChzFQUxPk&ab_channel=Nutapos"

                            }else if (i.name.contains("My Nutapos",true)){
                                i.fiturDescription = "Pesan Menu dengan Scan QR Code"
                                i.listDescription = mutableListOf("Pecah antrian di kasir dengan My Nutapos","Pesan makan dan minum tanpa capek antri di kasir, cukup pesan langsung dari meja","Tanpa instal dan registrasi aplikasi - Poin Belanja Berlimpah - Bayar dengan E-wallet")
                                i.listManfaat = mutableListOf("Menghemat jumlah karyawan","Mengurangi pekerjaan kasir di meja kasir","Mempercepat penyajian menu pada pelanggan")
                                i.listImage = mutableListOf(R.drawable.image_my_nutapos_1,R.drawable.image_my_nutapos_2,R.drawable.image_my_nutapos_3,R.drawable.image_my_nutapos_4)
                                i.linkVideo = "https://www.youtube.com/watch?v=_b9SS4SnQVQ&ab_channel=Nutapos"
                                i.keuntungan = "Meningkatkan pelayanan pada pelanggan sehingga bisnis jadi lebih untung"

                            }else if (i.name.contains("Daily Report Whatsapp",true)){
                                i.fiturDescription = "Kirim rekap transaksi kemarin ke WA setiap pagi"
                                i.listDescription = mutableListOf("Kirim Daily Report otomatis setiap hari langsung ke Whatsapp kamu")
                                i.listManfaat = mutableListOf("Menghemat waktu dalam melihat daily report, tidak perlu membuka email")
                                i.keuntungan = "Lebih cepat dalam mengambil keputusan bisnis"
                                i.linkVideo = "https://www.youtube.com/watch?v=9wvcsy1_53I&ab_channel=Nutapos"
                                i.listImage = mutableListOf(R.drawable.image_drvw_1)

                            }



                            // Every catalogue item is added, whether or not it received
                            // descriptive copy.
                            featureItems.add(i)
                        }

                        callback(featureItems)
                    }

                }){ //Error Part
                        // Failures are only logged, so the caller's callback never runs and the
                        // view gets no message.
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        Log.e("getFeatureItems","status $networkError")
                    }
                }
        )
    }

    /**
     * Reads the outlet's options, then marks each catalogue item as checked when its matching
     * option flag equals 1, and hands the list to AllDataStatusHandler.
     */
    fun allDataStatusScreen(isPerTransaction: Boolean,gp: GoposOptions){

        val featureItems = mutableListOf<FeatureItem>()

        disposables?.add(
            ws.getoptions(gp.OutletID,"Nuta")
                .uiSubscribe({ option ->

                    val data = option.data[0]
                    getFeatureItems(isPerTransaction){ item->
                        for (i in item){
                            // "Text Message" is always marked checked, whatever the options say.
                            if (i.name == "Text Message"){
                                    i.isChecked = true
                            }else i.isChecked = when(i.name){
                                        "Absensi Karyawan dengan Foto" -> data.Absensi == 1
                                        "Daily Report Whatsapp" -> data.dailyreport == 1
                                        "Loyalty Pelanggan" -> data.Loyalty == 1
                                        "My Nutapos" -> data.My_Nutapos == 1
                                        "Kitchen Display System" -> data.KDS == 1
                                        "Manajemen Meja" -> data.MejaToko == 1
                                        "Akuntansi" -> data.Accounting == 1
                                        else -> false

                                    }
                            featureItems.add(i)
                        }
                        // The status rows (the basic package's trial or subscription, then the
                        // add-ons) are built from the outlet's options.
                        AllDataStatusHandler(data, this, mutableListOf())(featureItems)
                    }
                }){ error-> mvpView?.setError("ERROR_SERVER") }
        )


    }

    /**
     * Replaces the local activation history with the server's copy. The callback gets false at
     * once and then true only after the local table has been rewritten, so a failed request leaves
     * the caller with false alone.
     */
    fun getHistoryActivation(outletId: Int,callback: (Boolean) -> Unit){
        callback(false)
        disposables?.add(
            crm.postHistoryActivation(outletId)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                   if (response.status.equals("OK",true)){
                       mvpView?.setMessage(response.message)
                       val activationHistoryItems = response.data
                       // Each server record maps to a HistoryActivation whose first argument is 0;
                       // the remaining fields are copied in the constructor's order.
                       val historyActivations = activationHistoryItems.map {
                           HistoryActivation(0, it.OutletID, it.PerusahaanNo, it.activated_by, it.charge_amount, it.created_at, it.created_by, it.created_version_code, it.data_status, it.id, it.note, it.order_date, it.order_id, it.order_time, it.order_type, it.payment_amount, it.payment_date, it.payment_method, it.payment_time, it.token, it.total, it.updated_at, it.updated_version_code, it.voucher_code)
                       }

                       // The delete runs first, so the local table ends up holding exactly the
                       // rows from this response.
                       HistoryActivation.deleteAllData(context)
                       HistoryActivation.insertDatas(historyActivations as ArrayList<HistoryActivation>,context)

                       callback(true)

                   }else mvpView?.setMessage(response.message)
                }){ error->
                    var networkError = NetworkError(error).message
                    // Network errors are only logged; the caller has already received false.
                    if (networkError != null) {
                        Log.e("History","status $networkError")
                    }
                }
        )
    }


    /**
     * Fetches one history entry's detail; on "OK" it shows the server message and then passes the
     * data to the callback, otherwise it shows the message alone.
     */
    fun getDetailHistoryActivation(id:Int,callback: (DetailHistoryActivation) -> Unit){
        disposables?.add(
            crm.postDetailHistoryActivation(id)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    if (response.status.equals("OK",true)){
                        mvpView?.setMessage(response.message)
                        callback(response.data)

                    }else mvpView?.setMessage(response.message)
                }){ error->
                    var networkError = NetworkError(error).message
                    if (networkError != null) {
                        Log.e("DetailHistory","status $networkError")
                    }
                }
        )

    }

    /**
     * Returns the time left until dateExpired, in calendar months or in days, and 0 for an empty
     * string. An unparseable date throws from parse.
     */
    internal fun cekMasaAktif(isMonth:Boolean,dateExpired: String): Int {
        if (dateExpired.isNotEmpty()){
            // Parsing yields midnight at the start of that day in the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val expiredDate = sdf.parse(dateExpired)!!
            val dateNow = Calendar.getInstance().time

            val diff = expiredDate.time - dateNow.time

            val expiredCal = Calendar.getInstance()
            expiredCal.time = expiredDate
            val nowCal = Calendar.getInstance()
            nowCal.time = dateNow
            var sum = if (isMonth){
                // Days of the month are ignored: with expiry in month 2 of next year and now in
                // month 10, the result is 12*1+(2-10)=4.
                val monthDiff =  12 * (expiredCal.get(Calendar.YEAR) - nowCal.get(Calendar.YEAR)) + (expiredCal.get(Calendar.MONTH) - nowCal.get(Calendar.MONTH))
                monthDiff
            }else{
                // Whole days are truncated toward zero and then bumped by one: an expiry 36 hours
                // ahead gives 1+1=2, and one 36 hours past gives -2.
                var daysDiff = Math.abs(diff / (1000 * 60 * 60 * 24)).toInt()
                daysDiff += 1
                if (diff < 0){
                    daysDiff = -daysDiff
                }
                daysDiff
            }


            return sum
        }else return 0
    }

    /**
     * Returns the JSON "status" value as text, or an empty string when the body is not JSON or has
     * no status field.
     */
    private fun getJsonStatus(ex:String): String {
        var status: String =""
        try {
            val json = JSONObject(ex)
            val message = json.getString("status")
            status= message
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return status
    }

    /**
     * Converts yyyy-MM-dd text into day, full month name and four-digit year, with the day not
     * zero-padded; empty input returns an empty string, and unparseable input throws.
     */
    internal fun formatDate(date:String):String{
        var formattedDate = ""
        if (date.isNotEmpty()){
            val inputFormat = "yyyy-MM-dd"
            val outputFormat = "d MMMM yyyy"

            // The output locale is fixed to Indonesian, so month names are written in Indonesian
            // whatever the device's locale.
            val sdfOutput = SimpleDateFormat(outputFormat, Locale("id"))
            val sdfInput = SimpleDateFormat(inputFormat, Locale.getDefault())

            val d = sdfInput.parse(date)!!
            formattedDate = sdfOutput.format(d)

        }



        return formattedDate
    }


    /**
     * Looks up a voucher for the outlet and passes it to setVoucherData while it still has uses
     * left; otherwise the view gets VOUCHER_NOT_VALID.
     */
    fun checkVoucherVailidity(outletId: Int,voucherCode:String){
        disposables?.add(
             crm
                .CheckVoucherValidity(outletId,voucherCode)
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ response ->
                    val responseBody = response.string()

                    val jsonResponse = JSONObject(responseBody)
                    // getJSONArray throws if the data field is missing or is not an array.
                    val jsonArray = jsonResponse.getJSONArray("data")

                    if (jsonArray.length() > 0){
                        // Only the first entry is read; any further entries are ignored.
                        val jsonObject = jsonArray.getJSONObject(0)
                        val voucherID = jsonObject.getInt("VoucherID")
                        val voucherCode = jsonObject.getString("VoucherCode")
                        val rupiahDiscount = jsonObject.getString("RupiahDiscount")
                        val persentDiscount = jsonObject.getString("PercentDiscount")
                        val deviceID = jsonObject.getInt("device_id")
                        val voucherType = jsonObject.getInt("VoucherType")
                        val voucherCount = jsonObject.getInt("VoucherCount")
                        val modifyPriceTo = jsonObject.getString("ModifyPriceTo")
                        val voucherUsed = jsonObject.getInt("used")

                        val voucherValidity = VoucherValidity(voucherID,voucherCode,rupiahDiscount,persentDiscount,deviceID,voucherType,voucherCount,modifyPriceTo,voucherUsed)

                        // Valid only when used is below count: count 5 with used 4 passes, while
                        // used 5 fails, and a count of 0 never passes.
                        if (voucherValidity.used < voucherValidity.voucherCount){
                            mvpView?.setVoucherData(voucherValidity)
                        }else{
                            mvpView?.setMessage(VOUCHER_NOT_VALID)

                        }

                    }else mvpView?.setMessage(VOUCHER_NOT_VALID)


                }){ //Error Part
                        // The view gets a generic failure text, and the network detail goes only
                        // to the log.
                        error -> var networkError = NetworkError(error).message
                    if (networkError != null) {
                        mvpView?.setMessage("Gagal Menggunakan Voucher")
                        Log.e("Voucher","status $networkError")

                    }

                }
        )
    }


    /**
     * Key/value updates have no effect here; only intent updates, handled below, reach the view.
     */
    override fun onDataUpdate(key: String?, value: String?) {

    }
    /**
     * A "ModulWs" action, ignoring case, triggers a fresh options request before the event is
     * forwarded; every other action is forwarded at once.
     */
    override fun onDataUpdateWithIntent(action: String?, intent: Intent?) {

        if (action.equals("ModulWs", true)) {

            // The cast requires the injected context to be an Activity.
            val activity = context as Activity
            // A smallest width of 600dp or more is treated as a tablet.
            val isTablet = context.resources.configuration.smallestScreenWidthDp >= 600


            // The outlet id comes from locally stored options.
            val gp = GoposOptions().getOptions(context)
            disposables?.add(
                ws.getoptions(gp.OutletID,"Nuta")
                    .uiSubscribe({
                        if (!isTablet){
                            mvpView?.setDataUpdateEvent(action,intent)
                            activity.finish()
                        }else{
                            mvpView?.setDataUpdateEvent(action,intent)
                            mvpView?.setBackAuto()
                        }
                    })
            )
        }
        else{
            // Actions other than "ModulWs" go straight to the view without a network call.
            mvpView?.setDataUpdateEvent(action,intent)
        }

    }


}
