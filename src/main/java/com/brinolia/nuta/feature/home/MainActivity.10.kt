package com.brinolia.nuta.feature.home

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener, IUpdateListener, ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface, AdditionalFeatureDialogInterface {

    private var allowEditNamaStand = false
    private var allowKoreksiStok = false
    private var allowPembelian = false
    private var nav_keuangan: MenuItem? = null
    private var nav_laporan: MenuItem? = null
    private var nav_outlet: MenuItem? = null
    private var nav_pengaturan: MenuItem? = null
    private var nav_stok: MenuItem? = null
    private var nav_stok_opname: MenuItem? = null

    override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress:String, isAsync: Boolean) {
        lastBytes = printBytes
        val intent = Intent(this, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        this.startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }


    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        // The Bluetooth socket is reset only when the sticky connection is off and the address is
        // not a LAN one. A null macAddress throws here.
        if (!PrinterBTExecutor().isStickyConnection(this)){
            if (!macAddress!!.contains("LAN")) {
                PrintExecutionUtils.resetBTSocket()
            }
        }
    }

    private fun showPurchase() {
        val viewFlipper: ViewFlipper = findViewById(R.id.viewFlipper)
        viewFlipper.displayedChild = 1
        // Pending transactions are run at once so the stock fragment is attached before its search
        // field is resumed below.
        supportFragmentManager?.beginTransaction()
                ?.replace(R.id.frame1, stokFragment, "frame1")
                ?.commit()
        supportFragmentManager
                ?.executePendingTransactions()

        hideFlayingButton()
        stokFragment.resumeEdtSearch()
    }

    override fun closeOutlet() {
        LoginHelper.getInstance().Logout(this)
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }



    override fun applyRestriction(userS: User?) {
        super.applyRestriction(userS)
        // Paid features need either a tablet on billing type 1 with active days left, or billing
        // type 2 with a top-up balance strictly greater than the service fee. A balance equal to
        // the fee does not count.
        var allowBayar = isTablet() && goposOptions.BillingType == 1 && cekMasaAktif() > 0
        allowBayar = allowBayar || (goposOptions.BillingType == 2 && goposOptions.TopUpBalance > goposOptions.ServiceFee)
        if (userS != null) {
            val navigationView: NavigationView = findViewById(R.id.nav_view)
            val headerView = navigationView.getHeaderView(0)

            val tvUsername: TextView = headerView.findViewById(R.id.tvUsername)
            tvUsername.text = userS.Username

            val tvEmail: TextView = headerView.findViewById(R.id.tvEmail)
            tvEmail.text = "Anda login sebagai ${userS.Username}"


            // The avatar source is chosen in order: the default picture when neither a local path
            // nor a URL exists, the local file while the image is not yet synced, and otherwise
            // the remote URL. An empty URL falls back to the default picture.
            if (userS.LocalPhotoPath == null && userS.PhotoUrl == null){
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                ivAvatarHeader.setImageResource(R.drawable.user_photo)
            }
            else if (!userS.IsImageSync){
                val fullImagePath = "/storage/emulated/0/Android/data/com.brinolia.nuta/files/Pictures/" + userS.LocalPhotoPath
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                onLoadOffline(ivAvatarHeader, this, fullImagePath)
            }
            else if (userS.PhotoUrl != ""){
                if (userS.IsImageSync){
                    Glide.with(this)
                        .load(userS.PhotoUrl)
                        .into(headerView.findViewById<RoundedImageView>(R.id.ivAvatarHeader))
                }else {
                    val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                    ivAvatarHeader.setImageResource(R.drawable.user_photo)
                }
            }
            else {
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                ivAvatarHeader.setImageResource(R.drawable.user_photo)
            }

            allowEditNamaStand = userS.AllowEditNamaStand.toBoolean()
            // Only the phone header is touched here; on tablets the place row keeps whatever
            // enabled state it already had.
            if (!isTablet()) {
                val llPlace:LinearLayout? = headerView.findViewById(R.id.llPlace)
                llPlace?.isEnabled = allowEditNamaStand
            }

            allowPembelian = userS.AllowPembelian.toBoolean()
            allowKoreksiStok = userS.AllowKoreksiStok.toBoolean()

            // Each menu entry needs the user's own permission and the billing check above;
            // nav_stok and nav_stok_opname also need the matching module switched on in the
            // options.
            nav_outlet?.isVisible = (userS.AllowBayar == 1) && allowBayar
            nav_keuangan?.isVisible =
                (userS.AllowEditUangKeluar.toBoolean() || userS.AllowTambahUangKeluar.toBoolean() || userS.AllowHapusUangKeluar.toBoolean()
                        || userS.AllowEditUangMasuk.toBoolean() || userS.AllowTambahUangMasuk.toBoolean() || userS.AllowHapusUangMasuk.toBoolean()) && allowBayar

            //disable stok screen for mobile
            nav_stok?.isVisible = isTablet() &&
                    (((goposOptions.PurchaseModule && allowPembelian) || (goposOptions.StockModule && allowKoreksiStok)) && allowBayar)


            nav_laporan?.isVisible = (userS.AllowLaporanPenjualan.toBoolean() || userS.AllowLaporanRekapPenjualan.toBoolean() || userS.AllowLaporanRekapMutasiStok.toBoolean()
                    || userS.AllowLaporanRekapPembayaran.toBoolean() || userS.AllowLaporanSaldoKasRekening.toBoolean()
                    || userS.AllowLaporanTipePenjualan.toBoolean() || userS.AllowLaporanAwan.toBoolean()
                    || userS.AllowLaporanStok.toBoolean() || userS.AllowLaporanKartuStok.toBoolean() || userS.AllowLaporanMetodePembayaran.toBoolean()
                    || userS.AllowLaporanPembelian.toBoolean()) && allowBayar

            if (isTablet()){
                nav_pengaturan?.isVisible = true
            }else{
                nav_pengaturan?.isVisible = userS.AllowPrinter.toBoolean()
            }
            
            nav_stok_opname?.isVisible = goposOptions.StockModule && userS.AllowKoreksiStok.toBoolean() && allowBayar
        }
    }


    override fun refreshUserAccessPermission(user: User?) {
        if (user != null) {
            applyRestriction(user)
        }
    }

    /**
     * Unlike applyRestriction, this leaves out the billing check, so the stock entry can show
     * again after a refresh even while billing blocks it.
     */
    override fun refreshMenu() {
        nav_stok?.isVisible =
                isTablet() &&
                        ((goposOptions.PurchaseModule && allowPembelian) || (goposOptions.StockModule && allowKoreksiStok))
    }

    override fun refreshLabel() {
        initNavIdAndListener(true)
    }

    fun refreshMenu(purchaseModule:Boolean, stockModule:Boolean) {
        nav_stok?.isVisible = isTablet() &&
                        (
                                (purchaseModule && allowPembelian) || (stockModule && allowKoreksiStok)

                                )
    }

    override fun setMessage(message: String) {
        util.Alert(this, message, false)
    }

    fun blockingAlert(msg:String){
        // Delayed until the activity is resumed, so a dialog is never shown over a stopped
        // activity.
        lifecycleScope.launchWhenResumed {
            // When a blocking alert is already showing, only its text is swapped, so repeated
            // calls never stack dialogs. The dialog cannot be cancelled, so it stays until code
            // dismisses it.
            if (blockingAlert != null && blockingAlert?.isShowing == true) {
                blockingAlert?.setMessage(msg)
            } else {
                blockingAlert =
                    AlertDialog.Builder(ContextThemeWrapper(this@MainActivity, R.style.AppTheme_AlertDialog))
                        .setMessage(msg)
                        .setCancelable(false)
                        .create()
                blockingAlert?.show()
            }
        }
    }

    override fun setError(message: String) {
        util.Alert(this, message, false)
    }

    private var lastBytes : ByteArray? = null

    fun discoverPrinterFor(printBytes: ByteArray, macAddress: String, isAsync: Boolean, needFor: Int){
        val intent = Intent(this, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        // needFor picks the printer slot the found MAC is saved under: 3 is bar, 2 is kitchen, and
        // any other value falls back to the cashier slot.
        var requestTarget = Contants.REQ_BT_MAC_KASIR
        when(needFor){
            3 -> requestTarget = Contants.REQ_BT_MAC_BAR
            2 -> requestTarget = Contants.REQ_BT_MAC_DAPUR
        }
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestTarget)
        this.startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    private var mIsInForegroundMode = true
    private fun executWithStickyPrinter(goption: GoposOptions, printBytes: ByteArray, printDestination:String){
        val executor = PrinterBTExecutor()
        // PrinterMacAddress may carry extra tags after "#". Only the part before the first "#" is
        // used as the address, while the tags AutoCut and AutoDrawer are matched anywhere in the
        // string, ignoring case.
        executor.executeWithStickyPrint(this, goption.PrinterMacAddress.split("#")[0], printBytes, object: PrinterBluetoothCallback{

            override fun onProgress(load: Boolean) {

            }

            override fun onFinishPrint(macAddress: String) {

            }

            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                discoverBluetoothPrinter(printBytes, macAddress, isAsync)
            }

            override fun onPaperRunOut(isPaperRunout: Boolean) {
                super.onPaperRunOut(isPaperRunout)
            }
        }, 0, PrinterInfoDto(printDestination, "Bluetooth Sticky/LAN",
        goption.TMPrinter, goption.PrinterMacAddress.contains("AutoCut", true), goption.PrinterMacAddress.contains("AutoDrawer", true)))

    }

    var blockingAlert: AlertDialog? = null
    override fun onStart() {
        super.onStart()

        // Registered in onStart and unregistered in onStop, so connectivity events only arrive
        // while the activity is visible.
        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this)

        val goption = GoposOptions().getOptions(this)
        checkDiffrentDatesAllowance(goption)
        if (goption.BillingType == GoposOptions.BILLING_TYPE_SUBSCRIPTION){
            checkTanggalExpired(goposOptions.OutletID)
        }else{
            // Once the top-up balance is below the service fee, closing this dialog in any way,
            // through Ok or by cancelling, opens setting page 8.
            if(goption.TopUpBalance < goption.ServiceFee) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Saldo Top Up Anda habis, silakan topup via tokocloud maupun status tokoapp atau hubungi CS support@tokoapp.example")
                    .setPositiveButton("Ok"){ _, _ ->
                    }
                    .setOnDismissListener {
                        onGoToSetting(8)
                    }
                    .setCancelable(true)
                builder.create()
                builder.show()
            }
        }
    }


    override fun onStop() {
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this)
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        mIsInForegroundMode = false
        pushEventScreen(false)
        // Unregistering a fresh receiver instance that was never registered throws, so the
        // exception is caught and ignored.
        try{
            unregisterReceiver(InternetConnectionReceiver())
        }catch (e: Exception){

        }

    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is SettingFragment) {
            Log.e("MainActivity", "SettingFragment Attached")
        }
    }

    override fun afterResetOption(goption: GoposOptions) {
        Log.e("MainActivityResetOption", "AfterResetOption")
        if(isTablet()){
            cashierFragment.afterResetOption(goption)
        }else{
            cashierPhoneFragment.afterResetOption(goption)
        }
    }

    /**
     * Subscription outlets only: per-transaction billing returns before any date is read, so the
     * dining table flag is never changed for them.
     */
    fun setTableFeature(){
        val goption = GoposOptions().getOptions(this)
        if(goption.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) return
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Today is rebuilt from its formatted date so it carries no time of day. Without this,
        // after() would be true on the expiry day itself as soon as midnight passed.
        val Today = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().time))
        val aktivSampaiDate = simpleDateFormat.parse(goposOptions.FiturMejaAktifSampai)
        if(aktivSampaiDate != null && goposOptions.DiningTable) {
            // The table feature stays on through the whole day of FiturMejaAktifSampai and is
            // switched off and saved from the next day on.
            val activ = Today.after(aktivSampaiDate)
            if(activ) {
                goposOptions.DiningTable = false
                goposOptions.Save(this)
            }
        }
    }

    /**
     * Returns true only when today falls within the seven days up to and including the decrypted
     * expiry date. A value that cannot be parsed as a date is logged and gives false.
     */
    fun sevenDaysWarning():Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            val expired = simpleDateFormat.parse(util.decrypt(this, goposOptions.expired))
            val today = Calendar.getInstance()
            // Formatting and re-parsing the current time drops the clock part, leaving today at
            // midnight, which makes the day comparisons below exact.
            val Today = simpleDateFormat.parse(simpleDateFormat.format(today.time))

            // The same Calendar is reused: from here on it holds the expiry date, not today, and
            // Today keeps the midnight value captured above.
            today.time = expired
            today.add(Calendar.DATE, -7)

            val datesInFormatString = today.time

            // Counts as inside the window only when today falls between expiry minus seven days
            // and expiry, both ends included. With expiry 2024-03-10 the window runs 2024-03-03 to
            // 2024-03-10; on 2024-03-11 it returns false. Both sides are parsed from "yyyy-MM-dd"
            // text, so time of day never shifts the comparison.
            if (Today.compareTo(datesInFormatString) >= 0 && Today.compareTo(expired) <= 0) { //within the last 7 days before expiry
                return true
            }
        }catch (e: ParseException){
            e.printStackTrace()
        }
        return false
    }
}
