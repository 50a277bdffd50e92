package com.brinolia.nuta.feature.home

import android.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadContainer
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.feature.activation.HistoryActivationFragment
import com.brinolia.nuta.feature.akun.ApplicationAccountFragment
import com.brinolia.nuta.feature.akun.CompanyAccountFragment
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone
import com.brinolia.nuta.feature.closeoutlet.SplashCloseOutletDialog
import com.brinolia.nuta.feature.finance.FinanceFragment
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.report.ReportFragment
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
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceBackend
import com.brinolia.nuta.network.InterfaceWS
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import javax.inject.Inject

class MainActivity : BaseActivity(), MainInterface,
        NavigationView.OnNavigationItemSelectedListener,
        IUpdateListener, ConnectivityChangeListener,
        PrinterExecution.PrinterExecutionInterface,
        AdditionalFeatureDialogInterface {

    @Inject
    lateinit var backendService: InterfaceBackend

    @Inject
    lateinit var mainPresenter: MainPresenter

    @Inject
    lateinit var ws: InterfaceWS

    /**
     * The fragment fields are lateinit and never assigned where they are declared, so each must be
     * assigned before its first read.
     */
    lateinit var applicationAccountFragment: ApplicationAccountFragment

    lateinit var companyAccountFragment: CompanyAccountFragment

    lateinit var financeFragment: FinanceFragment

    lateinit var financeOutPhoneFragment: FinanceOutPhoneFragment

    lateinit var menuFragment: MenuFragment

    lateinit var reportFragment: ReportFragment

    lateinit var settingFragment: SettingFragment

    lateinit var settingLayoutNotaFragment: SettingLayoutNotaFragment

    lateinit var settingPrintFragment: SettingPrintFragment

    lateinit var settingSupportFragment: SettingSupportFragment

    lateinit var settingPhoneFragment: SettingPhoneFragment

    lateinit var settingMenuPhoneFragment: SettingMenuPhoneFragment

    lateinit var layoutNotaFragment: LayoutNotaFragment

    lateinit var historyActivationFragment: HistoryActivationFragment

    lateinit var stockOpnameFragment: StockOpnameFragment

    lateinit var stokFragment: StokFragment

    lateinit var tesFragment: TesFragment

    lateinit var blankFragment: BlankFragment

    lateinit var closeOutletPhone: CloseOutletPhone
    lateinit var adapter: AdapterPage
    /**
     * Nullable rather than lateinit, so callers must handle the case where no container has been
     * attached.
     */
    var cContainer: ChatHeadContainer<String>? = null
    /**
     * Called by BaseActivity to inflate activity_main; views in that layout cannot be looked up
     * before this runs.
     */
    override fun initLayout() {
        setContentView(R.layout.activity_main)
    }

    /**
     * Starts false, so the outlet counts as closed until something sets it.
     */
    var _isOutletOpen = false
    var activatedOnline = false


    /**
     * Built on first access and then reused, so every later show or dismiss acts on the same
     * dialog instance.
     */
    private val splashCloseOutletDialog by lazy {
        SplashCloseOutletDialog()
    }


    /**
     * Held as a field so a dialog already on screen can be checked or dismissed instead of opening
     * a second one; null while none has been created.
     */
    var nutaExpiredDialog: AlertDialog? = null


}
