package com.brinolia.nuta.home

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.cashier.CashierTestBase
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dialog.PaxDialog
import com.brinolia.nuta.feature.table.PageTableFragment
import com.brinolia.nuta.feature.table.PickerTableActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Dining tables of a tablet sale, picked from the cashier's table button. */
@RunWith(RobolectricTestRunner::class)
class TableJobsTest : CashierTestBase() {
    /** The outlet uses dining tables, with area Teras holding tables 1 and 2 (saved as the area screen saves them). */
    private fun tables() {
        options().apply { DiningTable = true }.Save(ctx, false)
        val area = MasterArea().apply { AreaName = "Teras"; assertEquals("", addItem(ctx)) }
        for (n in listOf("1", "2")) MasterDiningTable().apply {
            NumberOrName = n; AreaID = area.RealAreaID; AreaDeviceNo = area.DeviceNo; assertEquals("", addItem(ctx))
        }
    }

    private fun PickerTableActivity.page(): PageTableFragment = supportFragmentManager.fragments.filterIsInstance<PageTableFragment>().first()

    private fun PickerTableActivity.table(name: String): View = row(page().requireView().findViewById<RecyclerView>(R.id.recyclerView), name)

    private fun PageTableFragment.paxDialog(): PaxDialog = childFragmentManager.findFragmentByTag("PaxDialog") as PaxDialog

    @Test
    fun setsATableAndPaxThenSavesTheOrder() {
        item("Kopi", 8000.0)
        tables()
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnTable).performClick(); idle()
        val picker = follow(shadowOf(home).nextStartedActivity) as PickerTableActivity
        picker.table("2").performClick(); idle()
        // the guests are counted, then the dialog is closed
        picker.page().paxDialog().apply { requireView().findViewById<EditText>(R.id.actvPax).setText("3"); dialog!!.cancel() }; idle()
        picker.click(R.id.btnSave)
        assertEquals(listOf("Teras Meja 2", 3), cashier.getSale().let { listOf(it.DiningTable, it.Pax) })

        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabSave).performClick(); idle()
        val order = lastSale()
        assertEquals(listOf(true, "Teras Meja 2", 3, listOf("2")), listOf(order.Pending, order.DiningTable, order.Pax, order.Detail_DiningTable.map { it.NumberOrName }))
    }
}
