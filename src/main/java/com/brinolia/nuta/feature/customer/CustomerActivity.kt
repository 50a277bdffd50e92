/*
 * Lets the user pick, add, edit, delete and review customers. initProperties wires the adapters
 * and buttons, shows the list page and starts the presenter with listen, then loadData. The
 * presenter answers through the CustomerInterface callbacks, which redraw the list, fill the form
 * or switch flipper pages. The form feeds masterCustomer, and mode decides whether btnBayar
 * updates or saves it. successSave, successUpdate, reedem and close all end in returnCustomer,
 * which publishes the bus events, sets the result and finishes.
 */
package com.brinolia.nuta.feature.customer

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.RptPeriodSales
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberFragment
import com.brinolia.nuta.model.EventModel.EventCustomer
import com.brinolia.nuta.model.EventModel.EventFinanceAddCustomer
import com.brinolia.nuta.model.EventModel.EventMemberRewards
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.activity_customer.*
import kotlinx.coroutines.Job
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Customer list, chosen from the cashier (result: the customer, also published as EventCustomer),
 * from finance ("fromFinance": published as EventFinanceAddCustomer) or from the menu. Pages of
 * the flipper: 0 = customer form (tablet), 1 = list, 2 = sales history of one customer, 3 = loyalty
 * rewards of a member. On a phone new and edited customers go through InputCustomerActivity
 * (request codes 1 and 2).
 */
class CustomerActivity : BaseActivity(), CustomerInterface, LoyaltyMemberFragment.LoyaltyCallback {
    @Inject
    lateinit var customerPresenter: CustomerPresenter
    @Inject
    lateinit var rxBus: RxBus

    enum class MODE {
        EDIT, NEW
    }

    /**
     * btnAdd sets NEW, setData sets EDIT, and btnBayar reads it to choose between updateData and
     * saveData.
     */
    var mode = MODE.NEW
    /**
     * This is the customer the form edits and the one returnCustomer sends back. It is replaced by
     * btnAdd, setData and showLoyaltyReward.
     */
    var masterCustomer = MasterCustomer()
    /** CustomerID of the customer already chosen in the open order, 0 when none. */
    var custId = 0
    /**
     * Appended to the history info text in setCustomerHistory.
     */
    var customerName = ""
    lateinit var adapterCustomer: AdapterCustomer
    private val historyAdapter = HistoryAdapter()
    /**
     * A mutable holder handed to CustomerSearchWatcher, so the watcher can keep and overwrite the
     * Job between text changes.
     */
    private val searchJob = Ref.ObjectRef<Job?>()

    override fun initInjection() {
        activityComponent?.inject(this)
        customerPresenter.attachView(this)
    }

    override fun initLayout() {
        // The theme is set before setContentView so it applies to the inflated layout: a rounded
        // dialog on a tablet and the plain app theme otherwise.
        setTheme(if (isTablet()) R.style.AppTheme_ActivityDialog_rounded else R.style.AppTheme)
        // This is false on API level 26 only and true on every other level.
        needSetOrientation = Build.VERSION.SDK_INT != 26
        setContentView(R.layout.activity_customer)
        if (isLandscape()) {
            // In landscape the window is sized to the screen, for example a 1280 by 800 screen
            // gives a 1024 by 720 window.
            window.attributes.width = (getMetrics().widthPixels * 0.80).toInt()
            window.attributes.height = (getMetrics().heightPixels * 0.90).toInt()
        }
        setSupportActionBar(toolbar)
        // The toolbar shows only in portrait; in landscape the title sits in txtJudul.
        toolbar.visibleIf(!isLandscape())
    }

    override fun initProperties() {
        // If the caller passes no extra, custId defaults to 0.
        custId = intent.getIntExtra("custId", 0)
        adapterCustomer = AdapterCustomer()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapterCustomer
        recyclerViewCustomerHistory.layoutManager = LinearLayoutManager(this)
        recyclerViewCustomerHistory.adapter = historyAdapter
        // refreshButtons runs on every layout pass of the flipper, so the title and buttons follow
        // displayedChild without each page switch calling it.
        viewFlipper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> refreshButtons() }
        btnAdd.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                mode = MODE.NEW
                masterCustomer = MasterCustomer()
                if (isTablet()) {
                    viewFlipper.displayedChild = 0
                    // Whatever was typed in the search box becomes the new customer's name.
                    etName.setText(etSearch.textToString())
                    etEmail.setText("")
                    etPhone.setText("")
                    etAddress.setText("")
                    etName.requestFocus()
                } else {
                    // Only the presence of the extra on this intent is checked. The phone form's
                    // result comes back in onActivityResult with request code 1.
                    startActivityForResult(Intent(this@CustomerActivity, InputCustomerActivity::class.java)
                        .putExtra("fromFinance", intent.hasExtra("fromFinance")), 1)
                }
            }
        })
        btnShowList.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                viewFlipper.displayedChild = 1
            }
        })
        btnBayar.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                masterCustomer.CustomerName = etName.textToString()
                masterCustomer.CustomerEmail = etEmail.textToString()
                masterCustomer.CustomerPhone = etPhone.textToString()
                masterCustomer.CustomerAddress = etAddress.textToString()
                // Both calls answer through successSave or successUpdate, which return this same
                // masterCustomer.
                if (mode == MODE.EDIT) customerPresenter.updateData(masterCustomer)
                else customerPresenter.saveData(goposOptions, masterCustomer)
            }
        })
        // Both paging buttons tell the presenter whether a search text is active.
        btnPrev.setOnClickListener { customerPresenter.getPrevPage(etSearch.textToString().isNotEmpty()) }
        btnNext.setOnClickListener { customerPresenter.getNextPage(etSearch.textToString().isNotEmpty()) }
        etSearch.addTextChangedListener(CustomerSearchWatcher(searchJob, this))
        // The list page is shown before the first load.
        viewFlipper.displayedChild = 1
        customerPresenter.listen()
        customerPresenter.loadData()
    }

    private fun refreshButtons() {
        when (viewFlipper.displayedChild) {
            0 -> {
                // txtJudul changes only on pages 0 and 1. On page 3 screenState sets it, and the
                // else branch leaves it as it was.
                txtJudul.text = getString(if (mode == MODE.EDIT) R.string.edit_pelanggan else R.string.tambah_pelanggan_baru)
                btnAdd.gone()
                btnShowList.text = getString(R.string.lihat_daftar)
                btnShowList.visible()
                btnBayar.visible()
            }
            1 -> {
                txtJudul.text = getString(R.string.pilih_pelanggan)
                btnAdd.visible()
                btnShowList.gone()
                btnBayar.gone()
            }
            else -> {
                btnAdd.gone()
                btnShowList.text = getString(R.string.kembali)
                btnShowList.visible()
                btnBayar.gone()
            }
        }
    }

    fun publishCustomerEvent(customer: MasterCustomer?) {
        // Only the presence of fromFinance matters, not its value.
        rxBus.publish(if (intent.hasExtra("fromFinance")) EventFinanceAddCustomer(customer) else EventCustomer(customer))
    }

    /** Chosen customer back to the caller: published on the bus and returned as the result. */
    private fun returnCustomer(customer: MasterCustomer, reward: LoyaltyProgramRewards?) {
        // A non-empty result from the check becomes the boolean "inOrder" extra.
        val inOrder = MasterCustomer().checkIsCustomerInOrder(this, customer.RealCustomerID, customer.CustomerName, customer.DeviceNo)
        publishCustomerEvent(customer)
        // The extras are written into this activity's own intent, which is then returned as the
        // result. EventMemberRewards goes out with a null reward unless reedem chose one.
        intent.putExtra("inOrder", inOrder.isNotEmpty())
        intent.putExtra("name", customer.CustomerName)
        intent.putExtra("email", customer.CustomerEmail)
        setResult(Activity.RESULT_OK, intent)
        rxBus.publish(EventMemberRewards(customer, reward))
        finish()
    }

    fun closeOutlet() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the phone form with code 1 or 2 resets the mode and reloads; a
        // cancel changes nothing.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            mode = MODE.NEW
            customerPresenter.loadData()
        }
    }

    override fun setCustomerHistory(customerHistoryList: ArrayList<RptPeriodSales>) {
        // The history page's progress bar is hidden only once the data or an error arrives.
        tvInfo.text = "${getString(R.string.history_customer_info)} $customerName"
        historyAdapter.datas = customerHistoryList
        historyAdapter.notifyDataSetChanged()
        progressBar.gone()
    }

    override fun setList() {
        adapterCustomer.notifyDataSetChanged()
    }

    override fun setData(masterCustomer: MasterCustomer) {
        this.masterCustomer = masterCustomer
        mode = MODE.EDIT
        viewFlipper.displayedChild = 0
        etName.setText(masterCustomer.CustomerName)
        etEmail.setText(masterCustomer.CustomerEmail)
        etPhone.setText(masterCustomer.CustomerPhone)
        etAddress.setText(masterCustomer.CustomerAddress)
        refreshButtons()
    }

    override fun updatePage(page: String) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // presenter may call these from a background thread.
        runOnUiThread { tvPage.text = page }
    }

    override fun addCustomerToList(masterCustomer: MasterCustomer?) {
        // The customer passed in is not used; the whole page is reloaded instead.
        runOnUiThread { customerPresenter.loadData() }
    }

    override fun successSave() {
        returnCustomer(masterCustomer, null)
    }

    override fun successUpdate() {
        returnCustomer(masterCustomer, null)
    }

    override fun deleteCustomerFromList(realID: Int, devNo: Int) {
        // The IDs are ignored, and the list is reloaded from the presenter.
        runOnUiThread { customerPresenter.loadData() }
    }

    override fun refreshCustomerAdapter() {
        runOnUiThread { adapterCustomer.notifyDataSetChanged() }
    }

    override fun showLoyaltyReward(masterCustomer: MasterCustomer) {
        this.masterCustomer = masterCustomer
        viewFlipper.displayedChild = 3
        // commitAllowingStateLoss keeps the commit from throwing if the activity state was already
        // saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flLoyalty, LoyaltyMemberFragment.newInstance(this, masterCustomer))
            .commitAllowingStateLoss()
    }

    override fun reedem(loyaltyMemberDomain: LoyaltyProgramRewards) {
        // reedem sends the customer back with the chosen reward, while close sends it back without
        // one.
        returnCustomer(masterCustomer, loyaltyMemberDomain)
    }

    override fun close() {
        returnCustomer(masterCustomer, null)
    }

    override fun back() {
        viewFlipper.displayedChild = 1
    }

    override fun screenState(page: Int) {
        // LoyaltyMemberFragment reports page 0 for claiming a reward; any other page shows the
        // points history title.
        txtJudul.text = getString(if (page == 0) R.string.klaim_reward else R.string.riwayat_poin)
    }

    /**
     * Info messages from the presenter are ignored.
     */
    override fun setMessage(message: String) {}

    override fun setError(message: String) {
        progressBar.gone()
        util.Confirm(this, message)
    }

    override fun destroy() {
        customerPresenter.detachView()
    }

    class ViewHolderCustomer(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** Row 0 is "no customer" (clears the order's customer), then one page of customers (CustomerPresenter pages by 100). */
    inner class AdapterCustomer : RecyclerView.Adapter<ViewHolderCustomer>() {
        /**
         * The count is one higher than the page for the "no customer" row, so an empty page still
         * shows one row.
         */
        override fun getItemCount(): Int = customerPresenter.getPaginatedDatas().size + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolderCustomer(LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false))

        override fun onBindViewHolder(holder: ViewHolderCustomer, position: Int) {
            val activity = this@CustomerActivity
            val v = holder.itemView
            v.findViewById<View>(R.id.llContainer).visibleIf(position != 0)
            v.findViewById<View>(R.id.tvNoCustomer).visibleIf(position == 0)
            if (position == 0) {
                v.findViewById<View>(R.id.container).setOnClickListener(
                    if (isTablet()) ExitCustomerClickListener(activity) else FinishCustomerClickListener(activity)
                )
                // Row 0 binds no customer data, so it returns early.
                return
            }
            // The list index is one less than the row, so row 1 shows the first customer of the
            // page.
            val data = customerPresenter.getPaginatedDatas()[position - 1]
            val user = com.brinolia.nuta.utils.LoginHelper.getInstance().user
            v.findViewById<TextView>(R.id.tvName).text = data.CustomerName
            v.findViewById<TextView>(R.id.tvEmail).text = data.CustomerEmail
            v.findViewById<TextView>(R.id.tvPhone).text = data.CustomerPhone
            v.findViewById<View>(R.id.ivMember).visibleIf(data.IsMember == 1)
            // Edit and delete show only when the logged-in user's flag equals 1.
            v.findViewById<View>(R.id.btnEdit).visibleIf(user.AllowEditCustomer == 1)
            v.findViewById<View>(R.id.btnDelete).visibleIf(user.AllowHapusCustomer == 1)
            // Tablets and phones get separate listener sets, and only phones also handle a long
            // press on a row.
            if (isTablet()) {
                v.findViewById<View>(R.id.llContainer).setOnClickListener(SelectCustomerTabletClickListener(data, activity))
                v.findViewById<View>(R.id.btnEdit).setOnClickListener(SetCustomerDataTabletClickListener(activity, data))
                v.findViewById<View>(R.id.btnDelete).setOnClickListener(DeleteCustomerTabletClickListener(data, activity, holder))
                v.findViewById<View>(R.id.btnHistory).setOnClickListener(ShowCustomerHistoryClickListener(activity, data))
            } else {
                v.findViewById<View>(R.id.llContainer).setOnClickListener(SelectCustomerPhoneClickListener(data, activity))
                v.findViewById<View>(R.id.btnEdit).setOnClickListener(SetCustomerDataPhoneClickListener(activity, data))
                v.findViewById<View>(R.id.btnDelete).setOnClickListener(DeleteCustomerPhoneClickListener(data, activity, holder))
                v.findViewById<View>(R.id.btnHistory).setOnClickListener(CustomerHistoryClickListener(activity, data))
                v.findViewById<View>(R.id.llContainer).setOnLongClickListener(CustomerLongClickListener(data, activity))
            }
        }
    }

    /** Sales of one customer; the first row of each sale carries its header. */
    class HistoryAdapter : RecyclerView.Adapter<ViewHolderCustomer>() {
        var datas = ArrayList<RptPeriodSales>()
        override fun getItemCount(): Int = datas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolderCustomer(LayoutInflater.from(parent.context).inflate(R.layout.item_history_customer, parent, false))

        override fun onBindViewHolder(holder: ViewHolderCustomer, position: Int) {
            val it = datas[position]
            val v = holder.itemView
            // Only the header views are hidden on rows that are not group headers; their texts are
            // still bound on every row.
            v.findViewById<View>(R.id.rlGroupHeader).visibleIf(it.IsGroupHeader)
            v.findViewById<View>(R.id.garis2).visibleIf(it.IsGroupHeader)
            v.findViewById<TextView>(R.id.txtGroupSaleDate).text = it.SaleDateTime
            v.findViewById<TextView>(R.id.txtGroupSaleNumber).text = it.SaleNumber
            v.findViewById<TextView>(R.id.txtOpsiMakanCustomer).text = it.OpsiMakan
            v.findViewById<TextView>(R.id.txtItemDetails).text = it.ItemName
            v.findViewById<TextView>(R.id.txtQty).text = util.formatDecimalToPrice(v.context, it.Quantity)
            v.findViewById<TextView>(R.id.txtSaleSubTotal).text =
                v.context.getString(R.string.simbol_uang) + util.formatDecimalToPrice(v.context, it.SubTotal)
        }
    }
}
