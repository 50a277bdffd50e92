package com.brinolia.nuta.feature.home

import android.app.ProgressDialog
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.customeview.chatheads.ui.ChatCounter
import com.brinolia.nuta.customeview.chatheads.ui.ChatHead
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadArrangement
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadContainer
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadLabel
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadListener
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadViewAdapter
import com.brinolia.nuta.customeview.chatheads.ui.MinimizedArrangement
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.feature.activation.HistoryActivationFragment
import com.brinolia.nuta.feature.akun.ApplicationAccountFragment
import com.brinolia.nuta.feature.akun.CompanyAccountFragment
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone
import com.brinolia.nuta.feature.finance.FinanceFragment
import com.brinolia.nuta.feature.financephone.FinanceInPhoneFragment
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment
import com.brinolia.nuta.feature.history.HistoryFragment
import com.brinolia.nuta.feature.history.HistoryPhoneFragment
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.report.ReportFragment
import com.brinolia.nuta.feature.reportphone.ReportAccountPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportCategoryPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportSellPhoneFragment
import com.brinolia.nuta.feature.setting.BlankFragment
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.feature.setting.SettingLayoutNotaFragment
import com.brinolia.nuta.feature.setting.SettingPrintFragment
import com.brinolia.nuta.feature.setting.SettingSupportFragment
import com.brinolia.nuta.feature.settingphone.LayoutNotaFragment
import com.brinolia.nuta.feature.settingphone.SettingMenuPhoneFragment
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import com.brinolia.nuta.feature.tes.TesFragment
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import java.io.Serializable

class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener, IUpdateListener, ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface, AdditionalFeatureDialogInterface {

    private lateinit var dataUpdateEvent: DataUpdateEvent

    var progressDialogBar: ProgressDialog? = null
    var progressDialogDapur: ProgressDialog? = null
    var progressDialogKasir: ProgressDialog? = null

    private fun initDrawerToggle() {
        val toggle = object : ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {}
        // On phones the drawer is locked closed, so it cannot be swiped open.
        if(!isTablet()){
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // Called after the listener is attached so the toolbar indicator matches the drawer's
        // current state.
        toggle.syncState()
    }

    /**
     * Every action is prefixed with util.ROOT_PACKAGE. A sender must use the same prefix for
     * DataUpdateEvent to receive it.
     */
    private fun initBroadcastReceiver() {
        this.dataUpdateEvent = DataUpdateEvent(this)
        val i = IntentFilter()
        i.addAction(util.ROOT_PACKAGE + ".aktivasi")
        i.addAction(util.ROOT_PACKAGE + ".aktivasiPayment")
        i.addAction(util.ROOT_PACKAGE + ".modul")
        i.addAction(util.ROOT_PACKAGE + ".user")
        i.addAction(util.ROOT_PACKAGE + ".please_start_or_stop_service")
        i.addAction(util.ROOT_PACKAGE + ".masterpromo")
        i.addAction(util.ROOT_PACKAGE + ".NewVersion")
        i.addAction(util.ROOT_PACKAGE + ".importitemhistorydetail")
        // RECEIVER_NOT_EXPORTED exists only from API 33. There it limits delivery to broadcasts
        // from this app or the system. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.dataUpdateEvent, i, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(this.dataUpdateEvent, i)
        }
    }

    private fun initPrintBTProgressDIalog() {
        progressDialogKasir = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Kasir")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            // Print progress dialogs cannot be dismissed by the user. The code must dismiss them
            // when printing ends.
            setCancelable(false)
        }
        progressDialogDapur = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Dapur")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
        progressDialogBar = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Bar")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
    }

    /**
     * The order dialog opens on the cashier's current sale, identified by RealTransactionID and
     * DeviceNo. Passing true opens the "mynutaposCash" tab; otherwise no tab is forced.
     */
    private fun createOrderFragment(isMyNutapos: Boolean): OrderActivity {
        return OrderActivity().apply {
           currentTransactionID = cashierFragment.sale.RealTransactionID
           currentTransactionDeviceNo = cashierFragment.sale.DeviceNo
            openSpesificTab = if (isMyNutapos) "mynutaposCash" else ""
        }
    }

    private var mIsInForegroundMode = false
    var pleaseShowInfoPromo = false
    private fun showPromo() {
        val listPromo = MasterPromo.getListPromoToday(this)

        listPromo.apply {
            if (isNotEmpty()) {
                // In the background the promo is not shown. pleaseShowInfoPromo is set instead so
                // it can be shown later.
                if (mIsInForegroundMode) {
                    val dialog = MagicWindowDialog(listPromo, 0f, 0f)
                    // Any earlier "Info Promo" dialog is dismissed first, so only one promo dialog
                    // with that tag stays open.
                    hidePrevPromoDialog()
                    dialog.show(supportFragmentManager, "Info Promo")
                } else {
                    pleaseShowInfoPromo = true
                }
            } else {
                // HIDE LAYOUT PROMO
                if (isTablet()) {
                    cashierFragment.listItemFragment?.hideLayoutPromo()
                }
            }
        }
    }

    // Dismisses a promo dialog that is still shown before a new one opens
    private fun hidePrevPromoDialog() {
        val fragment = supportFragmentManager?.findFragmentByTag("Info Promo")
        if (fragment != null) {
            (fragment as MagicWindowDialog).dismiss()
        }
    }

    lateinit var cashierFragment: CashierFragment
    lateinit var cashierPhoneFragment: CashierPhoneFragment

    /**
     * Must run before any use of cashierFragment or the other lateinit fragments. Reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private fun setupFragment() {
        cashierFragment = CashierFragment()
        cashierPhoneFragment = CashierPhoneFragment()
        historyFragment = HistoryFragment()
        historyPhoneFragment  = HistoryPhoneFragment()
        reportSellPhoneFragment  = ReportSellPhoneFragment()
        reportCategoryPhoneFragment  = ReportCategoryPhoneFragment()
        reportAccountPhoneFragment  = ReportAccountPhoneFragment()
        financeInPhoneFragment  = FinanceInPhoneFragment()
        financeOutPhoneFragment  = FinanceOutPhoneFragment()
        reportFragment = ReportFragment()
        settingFragment = SettingFragment()
        blankFragment = BlankFragment()
        menuFragment = MenuFragment()
        financeFragment = FinanceFragment()
        tesFragment = TesFragment()
        stokFragment = StokFragment()
        stockOpnameFragment = StockOpnameFragment()
        closeOutletPhone = CloseOutletPhone()
        settingPhoneFragment = SettingPhoneFragment()
        settingMenuPhoneFragment = SettingMenuPhoneFragment()
        settingPrintFragment = SettingPrintFragment()
        companyAccountFragment = CompanyAccountFragment()
        layoutNotaFragment = LayoutNotaFragment()
        settingLayoutNotaFragment = SettingLayoutNotaFragment()
        settingSupportFragment = SettingSupportFragment()
        applicationAccountFragment = ApplicationAccountFragment()
        historyActivationFragment = HistoryActivationFragment()
    }

    private var cContainer: ChatHeadContainer<String>? = null
    private fun initChatHead() {
        cContainer = findViewById(R.id.chatContainer)
        // Phones never use the chat head, so it is hidden straight away.
        if (!isTablet()) {
            hideFlayingButton()
        } else {
            // add adapter
            cContainer?.setViewAdapter(
                object : ChatHeadViewAdapter<String>() {

                    override fun getFragmentManager(): FragmentManager {
                        return supportFragmentManager
                    }

                    override fun instantiateFragment(
                        key: String,
                        chatHead: ChatHead<out Serializable>
                    ): Fragment {
                        // Every key yields the same cashierFragment instance rather than a new
                        // fragment.
                        return cashierFragment
                    }

                    override fun getChatHeadDrawable(key: String): Drawable? {
                        return ContextCompat.getDrawable(this@MainActivity, R.drawable.chat_head)
                    }

                    override fun getPointerDrawable(): Drawable? {
                        return null
                    }

                    override fun getTitleView(
                        key: String,
                        chatHead: ChatHead<*>
                    ): View? {
                        return null
                    }
                }
            )

            // register listener
            cContainer?.setOnItemSelectedListener(object :
                ChatHeadContainer.OnItemSelectedListener<String> {
                // Tapping the chat head opens the order dialog. Returning true marks the selection
                // as handled.
                override fun onChatHeadSelected(key: String, chatHead: ChatHead<*>): Boolean {
                    showPageOrderFragment()
                    return true
                }

                override fun onChatHeadRollOver(key: String, chatHead: ChatHead<*>) {}
                override fun onChatHeadRollOut(key: String, chatHead: ChatHead<*>) {}
            })
            cContainer?.setListener(object : ChatHeadListener<String> {
                override fun onChatHeadArrangementChanged(
                    oldArrangement: ChatHeadArrangement,
                    newArrangement: ChatHeadArrangement
                ) {
                    title = "OK"
                }

                override fun onChatHeadAdded(key: String) {}
                override fun <T : Serializable> onChatHeadAnimateStart(chatHead: ChatHead<T>) {}
                override fun <T : Serializable> onChatHeadAnimateEnd(chatHead: ChatHead<T>) {}
                override fun onChatHeadRemoved(key: String, userTriggered: Boolean) {}
            })
            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).setTextAlignmentCenter()
            // A single chat head is added under the key "". It is bound to the shared label and
            // counter views that pendingSale updates.
            cContainer?.addChatHead(
                "",
                true,
                true,
                findViewById<ChatHeadLabel>(R.id.chatHeadLabel),
                findViewById<ChatCounter>(R.id.chatCounter)
            )

            // Starts minimized, then hidden until pendingSale finds pending orders to show.
            cContainer?.setArrangement(MinimizedArrangement::class.java, null)
            hideFlayingButton()
        }
    }

    private fun showPageOrderFragment(isMyNutapos: Boolean = false) {
        createOrderFragment(isMyNutapos).show(supportFragmentManager, "LoadOrderDialog")
    }

    private var listPendingSale: ArrayList<Sale>? = null
    /**
     * The list is kept in listPendingSale before the UI is updated. Tablets update the chat head;
     * phones pass the list to cashierPhoneFragment.
     */
    override fun pendingSale(list: ArrayList<Sale>) {
        listPendingSale = list
        if (isTablet()) {
            checkPendingOrderDeleteButEdited(cashierFragment.saleData, list) {
                cashierFragment.pendingSaleOnDelete()
            }
            // The floating chat head appears only when there are pending sales and the flipper
            // shows its first child. Otherwise it is hidden.
            if (list.size != 0 && findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                // With exactly one pending sale the label names that sale. With several, only the
                // count is shown and the label is hidden.
                if (list.size == 1) {
                    val cSale = list[0]
                    findViewById<ChatCounter>(R.id.chatCounter).visibility = View.VISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility =
                        View.VISIBLE
                    findViewById<ChatCounter>(R.id.chatCounter).text = "1"
                    // Dine-in (1) with a table gives a label like " Table 5 / Name ". The customer
                    // part is added only when a name exists.
                    if (cSale.DineInOrTakeAway == 1 && cSale.DiningTable.isNotEmpty()) {
                        var cLabel = " ${getString(R.string.table)} ${cSale.DiningTable} "
                        if (cSale.CustomerName.isNotEmpty()) {
                            cLabel += "/ ${cSale.CustomerName}"
                        }
                        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = cLabel
                    } else if(cSale.DineInOrTakeAway == 3){
                        if(cSale.CustomerName.isEmpty()){
                            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = " ${cSale.DriverName} "
                        }else{
                            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text =
                                " ${cSale.DriverName} / ${cSale.CustomerName} "
                        }
                    } else{
                        // Every other type, and dine-in without a table, falls back to the
                        // customer name alone, which may be blank.
                        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = " ${cSale.CustomerName} "
                    }
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).animatedBounceHero()
                } else {
                    findViewById<ChatCounter>(R.id.chatCounter).visibility = View.VISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility =
                        View.VISIBLE
                    findViewById<ChatCounter>(R.id.chatCounter).text =
                        list.size.toString()
                    findViewById<ChatHeadLabel>(R.id.chatHeadLabel).visibility = View.INVISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).animatedBounceHero()
                }
            } else {
                hideFlayingButton()
            }
        } else {
            // check for pending Sale -> checking if on edit, but has been deleted
            cashierPhoneFragment?.apply {
                setPendingSale(list)
                checkPendingOrderDeleteButEdited(saleData, list) {
                    pendingSalePhoneOnDelete()
                }
            }
        }

    }

    /**
     * Shared by the tablet and phone paths so both detect an edited sale that has disappeared from
     * the pending list.
     */
    private fun checkPendingOrderDeleteButEdited(
        saleData: Sale,
        listSale: ArrayList<Sale>,
        action: () -> Unit
    ) {
        // Written as "== true", so a false or null IsEdit skips the whole check and the callback
        // never runs.
        if (saleData.IsEdit == true) {
            var isEditedSaleStillExist = false
            listSale.forEach {
                // A pending sale counts as the one being edited only when both RealTransactionID
                // and DeviceNo match, because the same transaction ID can come from different
                // devices.
                if (it.RealTransactionID == saleData.RealTransactionID && it.DeviceNo == saleData.DeviceNo) {
                    isEditedSaleStillExist = true
                    return@forEach
                }
            }
            // The callback runs only when the edited sale is missing from the list and its
            // TransactionID is not 0. An empty list therefore triggers it for any edited sale with
            // a nonzero TransactionID.
            if (!isEditedSaleStillExist && saleData.TransactionID != 0) {
                action()
            }
        }
    }

    /**
     * Container, counter and label are all set to GONE. pendingSale sets the container and counter
     * visible again when needed.
     */
    fun hideFlayingButton() {
        findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility = View.GONE
        findViewById<ChatCounter>(R.id.chatCounter).visibility = View.GONE
        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).visibility = View.GONE
    }
}
