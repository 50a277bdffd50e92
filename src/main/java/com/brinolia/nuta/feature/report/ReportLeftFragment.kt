/*
 * Lists the report menu labels in a vertical RecyclerView. The label array is chosen from
 * goposOptions.StockModule. A tapped entry either publishes its index on the RxBus or, for the
 * cloud entry, starts ReportCloudActivity. applyRestriction passes the current user to the menu
 * adapter so the list can be redrawn for that user.
 */
package com.brinolia.nuta.feature.report

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.AdapterMenu
import com.brinolia.nuta.customeview.MenuInterface
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.model.EventModel.EventPosition
import javax.inject.Inject

class ReportLeftFragment : BaseFragment() {
    /**
     * Being in the companion, POSITION_AWAN is shared by every instance and is rewritten on each
     * initProperties call.
     */
    companion object {
        // Menu position that opens the cloud report screen
        var POSITION_AWAN: Int = 9

    }

    /**
     * Set by activityComponent.inject in initInjection, and only when activityComponent is
     * non-null.
     */
    @Inject
    lateinit var rxBus: RxBus

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_left_report
    }

    lateinit var linearLayoutManager: LinearLayoutManager


    lateinit var adapterMenu: AdapterMenu

    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapterMenu = AdapterMenu()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(linearLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapterMenu)
        // The cloud entry's index follows the loaded array: 9 for report_labels_without_stock, 10
        // for report_labels. It is assigned before the click listener below reads it.
        if (!goposOptions.StockModule) {
            POSITION_AWAN = 9
            val menuArrayReportsWithoutSellStocks = resources.getStringArray(R.array.report_labels_without_stock)
            adapterMenu.setDataForFragmentReport(menuArrayReportsWithoutSellStocks)
        } else {
            POSITION_AWAN = 10
            val menuArrayReports = resources.getStringArray(R.array.report_labels)
            adapterMenu.setDataForFragmentReport(menuArrayReports)
        }

        adapterMenu.notifyDataSetChanged()

        adapterMenu.interfaceMenu = (object : MenuInterface {
            override fun OnClickMenu(position: Int, label: String) {
                // Every index except POSITION_AWAN is sent as EventPosition with MENU.REPORT. For
                // example, with the stock module on, tapping index 9 publishes it, and tapping
                // index 10 opens the cloud screen.
                if (position != POSITION_AWAN) {
                    rxBus.publish(EventPosition(EventPosition.MENU.REPORT, position))
                } else {
                    startActivity(Intent(context, ReportCloudActivity::class.java))
                }
            }
        })
    }

    /**
     * A null user leaves the adapter unchanged. Otherwise the adapter gets the user and redraws
     * the list.
     */
    override fun applyRestriction(user: User?) {
        user?.let {
            adapterMenu.user = it
            adapterMenu.notifyDataSetChanged()
        }
    }

    override fun destroy() {

    }
}
