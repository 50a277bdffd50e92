/*
 * Keeps the table choice of a sale in salesDiningTables, masterArea and pax, and lets the area
 * pages change it through the interface methods. readExtras rebuilds any earlier choice. The
 * presenter's loadData then builds one page per area and hands the pages to setFragments. Every
 * change to the choice goes through refreshButton, which rewrites the save label and redraws the
 * table grid of every page so their marks match the shared list. successFeatureTable loads the
 * pages again.
 */
package com.brinolia.nuta.feature.table

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.model.EventModel.EventDining
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Picks the dining tables and the number of guests of a sale: one tab per area, each a
 * PageTableFragment. The caller may pass the current choice as extras: "area_id" and
 * "area_device_no", "pax", and the tables as "table_ids" / "table_device_nos" (int arrays). Save
 * sends the choice as EventDining (which the cashier listens to) and closes the screen.
 */
class PickerTableActivity : BaseActivity(), PickerTableInterface {

    @Inject
    lateinit var pickerTablePresenter: PickerTablePresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * The list the pages read through getSalesDiningTables, which returns this same instance
     * rather than a copy.
     */
    private val salesDiningTables = ArrayList<SaleDiningTableDetail>()
    private var masterArea: MasterArea? = null
    private var pax = 1
    /**
     * Name of the last table removed, read back through getRemoveMasterDining.
     */
    private var removedTable = ""
    private var fragments = ArrayList<PageTableFragment>()
    /**
     * Remembers a tab asked for before the pager has pages; setFragments applies it once they
     * exist.
     */
    private var selectedTab = 0

    override fun initLayout() {
        setContentView(R.layout.activity_picker_table)
    }

    override fun initInjection() {
        activityComponent?.inject(this)
        pickerTablePresenter.attachView(this)
    }

    override fun initProperties() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        readExtras()
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val area = masterArea
                // Without an area or without any table, nothing is published and no result is set,
                // so the caller gets the default RESULT_CANCELED while the screen still closes.
                if (area != null && salesDiningTables.isNotEmpty()) {
                    // A copy of the list goes out, so later changes on this screen do not alter
                    // the published event.
                    rxBus.publish(EventDining(area, ArrayList(salesDiningTables), pax))
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        })
        pickerTablePresenter.listen()
        pickerTablePresenter.loadData(masterArea, getGoposOptions())
        // Runs after readExtras, so the label already shows the choice passed in.
        refreshButton()
    }

    private fun readExtras() {
        val areaId = intent.getIntExtra("area_id", 0)
        // Area id 0 means no area was passed; the area device number defaults to 1.
        if (areaId != 0) {
            masterArea = MasterArea.getByIdAndDevNo(this, areaId, intent.getIntExtra("area_device_no", 1))
        }
        pax = intent.getIntExtra("pax", 1)
        val ids = intent.getIntArrayExtra("table_ids") ?: IntArray(0)
        val devs = intent.getIntArrayExtra("table_device_nos") ?: IntArray(0)
        // A missing device number falls back to 1, so ids [4, 7] with device numbers [2] give
        // tables (4, 2) and (7, 1). A table that is not found still yields a detail, with an empty
        // name.
        ids.forEachIndexed { i, id ->
            val table = MasterDiningTable.getAccountByIDAndDevno(this, id, devs.getOrElse(i) { 1 })
            val detail = SaleDiningTableDetail()
            // The detail carries this device's number, while the table's own device number goes in
            // DiningTableDeviceNo.
            detail.DeviceNo = getGoposOptions().DeviceNo
            detail.DiningTableID = id
            detail.DiningTableDeviceNo = devs.getOrElse(i) { 1 }
            detail.NumberOrName = table?.NumberOrName ?: ""
            detail.DiningTable = table
            salesDiningTables.add(detail)
        }
    }

    private fun refreshButton() {
        val names = salesDiningTables.joinToString(", ") { it.NumberOrName }
        // For tables A1 and A2 with 3 guests, the label reads the save text followed by (A1, A2,
        // 3); with no table it is the save text alone.
        setButtonTitle(if (names.isEmpty()) getString(R.string.simpan) else "${getString(R.string.simpan)} ($names, $pax)")
        fragments.forEach { it.adapterTable?.notifyDataSetChanged() }
    }

    override fun setFragments(tableList: ArrayList<PageTableFragment>) {
        fragments = tableList
        val pager = findViewById<ViewPager>(R.id.viewPager)
        // Only the visible page is resumed; getItem hands back the stored fragments, so each page
        // keeps its adapter for refreshButton.
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getPageTitle(position: Int): CharSequence = fragments[position].masterArea.AreaName
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        if (selectedTab < fragments.size) pager.currentItem = selectedTab
    }

    override fun setButtonTitle(title: String) {
        findViewById<Button>(R.id.btnSave).text = title
    }

    override fun setVisibiltyButton(visibity: Int) {
        findViewById<Button>(R.id.btnSave).visibility = visibity
    }

    override fun setSelectedTab(index: Int) {
        selectedTab = index
        findViewById<ViewPager>(R.id.viewPager).adapter?.let {
            if (index < it.count) findViewById<ViewPager>(R.id.viewPager).currentItem = index
        }
    }

    override fun removeMasterDining(masterDiningTable: SaleDiningTableDetail) {
        removedTable = masterDiningTable.NumberOrName
        // Removes the first entry equal to the given detail, then refreshes the label and the
        // pages.
        salesDiningTables.remove(masterDiningTable)
        refreshButton()
    }

    /**
     * A table of another area replaces the whole choice (the guests move there); a table of the
     * same area is added once.
     */
    override fun addMasterDining(salesDining: SaleDiningTableDetail, masterArea: MasterArea, position: Int, tabPosition: Int) {
        val current = this.masterArea
        // Areas are compared by AreaID only. With tables chosen in area 1, a table from area 2
        // clears them and starts a new list; with no area yet, nothing is cleared.
        if (current != null && current.AreaID != masterArea.AreaID) {
            salesDiningTables.clear()
        }
        this.masterArea = masterArea
        // contains keeps a table that is already chosen from being listed twice.
        if (!salesDiningTables.contains(salesDining)) salesDiningTables.add(salesDining)
        refreshButton()
    }

    override fun getSalesDiningTables(): ArrayList<SaleDiningTableDetail> = salesDiningTables

    override fun getRemoveMasterDining(): String = removedTable

    override fun getMasterArea(): MasterArea? = masterArea

    override fun setMasterArea(masterArea: MasterArea) {
        this.masterArea = masterArea
    }

    override fun clearMasterDining() {
        salesDiningTables.clear()
        refreshButton()
    }

    override fun setCountPerson(countPerson: Int) {
        pax = countPerson
        refreshButton()
    }

    override fun countPerson(): Int = pax

    override fun showDialogActivasi(errorCode: String, msg: String) {
        util.AlertWithTitle(this, getString(R.string.aktivasi), "$msg ($errorCode)")
    }

    override fun successFeatureTable() {
        // Once the table feature succeeds, the pages are built again for the current area.
        pickerTablePresenter.loadData(masterArea, getGoposOptions())
    }

    override fun failedFeatureTable(msg: String, errorCode: String) {
        showDialogActivasi(errorCode, msg)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun destroy() {
        pickerTablePresenter.detachView()
    }

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    override fun setError(message: String) {
        util.Alert(this, message)
    }
}
