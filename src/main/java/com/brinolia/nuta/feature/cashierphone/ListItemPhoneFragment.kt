package com.brinolia.nuta.feature.cashierphone

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.ListItemPresenter
import com.brinolia.nuta.feature.cashier.OnDataUpDateDTO
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

class ListItemPhoneFragment : BaseFragment, ListItemInterface, IUpdateListener
        , PrinterExecution.PrinterExecutionInterface {

    constructor()

    lateinit var linearLayoutManager: LinearLayoutManager

    // Both values must be supplied through this constructor; the no-argument one leaves
    // cashierInterface uninitialised, and reading it then throws.
    constructor(cashierInterface: CashierPhoneInterface, isEdit: Boolean) : this() {
        this.cashierInterface = cashierInterface
        this.isEdit = isEdit
    }

    lateinit var cashierInterface: CashierPhoneInterface

    private var listItemPerCategory = 0

    @Inject
    lateinit var rxBus: RxBus

    var adapterListItem: AdapterListItem? = null

    private var dataUpdateEvent: DataUpdateEvent? = null

    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    var isTambahMenuAllowed: Boolean = false

    private var isEdit: Boolean = false

    var isPendingSale: Boolean = false

    private var bottomSheet: BottomSheetNoteFragment? = null

    private var horizontalLayoutManager: LinearLayoutManager? = null

    private var isSorted: Boolean = false

    private var masterCategories: List<MasterCategory>? = null

    private var sessionManager: SessionManager? = null


    // The presenter is attached only after injection; if activityComponent is null, nothing is
    // injected and attachView fails on the uninitialised lateinit.
    override fun initInjection(activity: BaseActivity) {
        val component: ActivityComponent? = activityComponent
        component?.inject(this)
        listItemPresenter.attachView(this)

    }

    private var listCategory: MutableList<MasterCategory> = ArrayList()
    private var customerId = 0
    private var waitressId = 0

    private var listMasterItem: MutableList<MasterItem> = ArrayList()

    // Keyed by a string identifying a master item, holding its quantity as a Double so fractional
    // amounts are kept.
    private var dictQtyMasterItem = HashMap<String, Double>()

    var countItem = 0.0
    private var lokasiFileBackup = ""
    private var listPendingSale = arrayListOf<Sale>()
    private var mUser = User()
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var diffCallbackItem = DiffCallback()

    var callPemesanTextChanged = true

    // Holds data-update notifications that were put off so they can be handled later in arrival
    // order.
    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = ArrayList()

    companion object {

        const val REQUEST_CODE_ADD = 1
        const val REQUEST_CODE_EDIT = 2
        const val REQUEST_CODE_CHOOSE = 3

        const val FILE_PATH = "/data/data/com.brinolia.nuta/databases/NutaRestoDB"

        // Shared across every instance of this fragment, so a category picked in one instance is
        // seen by all of them until it is reassigned.
        var selectedCategory: MasterCategory?

        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            selectedCategory = MasterCategory()
        }
    }

}
