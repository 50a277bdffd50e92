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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Dining tables of a tablet sale, picked from the cashier's table button. */
@RunWith(RobolectricTestRunner::class)
class TableJobsTest : CashierTestBase() {
    /** The outlet uses dining tables, with area Teras holding tables 1, 2 and 3 (saved as the area screen saves them). */
    private fun tables() {
        options().apply { DiningTable = true }.Save(ctx, false)
        val area = MasterArea().apply { AreaName = "Teras"; assertEquals("", addItem(ctx)) }
        for (n in listOf("1", "2", "3")) MasterDiningTable().apply {
            NumberOrName = n; AreaID = area.RealAreaID; AreaDeviceNo = area.DeviceNo; assertEquals("", addItem(ctx))
        }
    }

    private fun PickerTableActivity.page(): PageTableFragment = supportFragmentManager.fragments.filterIsInstance<PageTableFragment>().first()

    private fun PickerTableActivity.table(name: String): View = row(page().requireView().findViewById<RecyclerView>(R.id.recyclerView), name)

    private fun PageTableFragment.paxDialog(): PaxDialog = childFragmentManager.findFragmentByTag("PaxDialog") as PaxDialog

    /** Types the guests in the pax dialog the tapped table opened, then closes it. */
    private fun PickerTableActivity.count(pax: String) = page().paxDialog().run {
        val field = requireView().findViewById<EditText>(R.id.actvPax)
        assertTrue(field.isShown)
        field.setText(pax); dialog!!.cancel(); idle()
    }

    /** Taps the picked table [from], then the dialog's [option] (move or combine), then table [to]. */
    private fun PickerTableActivity.moveOrCombine(from: String, option: Int, to: String) {
        table(from).performClick(); idle()
        page().paxDialog().requireView().findViewById<View>(option).performClick(); idle()
        table(to).performClick(); idle()
    }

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
        picker.count("3")
        picker.click(R.id.btnSave)
        assertEquals(listOf("Teras Meja 2", 3), cashier.getSale().let { listOf(it.DiningTable, it.Pax) })

        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabSave).performClick(); idle()
        val order = lastSale()
        assertEquals(listOf(true, "Teras Meja 2", 3, listOf("2")), listOf(order.Pending, order.DiningTable, order.Pax, order.Detail_DiningTable.map { it.NumberOrName }))
    }

    @Test
    fun combinesThenMovesTheTablesOfAnOrder() {
        item("Kopi", 8000.0)
        tables()
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        // saving a dine-in sale without a table opens the table picker
        val save = cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabSave)
        save.performClick(); idle()
        var picker = follow(shadowOf(home).nextStartedActivity) as PickerTableActivity
        picker.table("1").performClick(); idle()
        picker.count("4")
        picker.moveOrCombine("1", R.id.llCombine, "2")
        picker.click(R.id.btnSave)
        assertEquals("Teras Meja 1, 2", cashier.getSale().DiningTable)

        // the picker opens again on the sale's tables: table 2's guests move to table 3
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnTable).performClick(); idle()
        picker = follow(shadowOf(home).nextStartedActivity) as PickerTableActivity
        picker.moveOrCombine("2", R.id.llMove, "3")
        picker.click(R.id.btnSave)
        save.performClick(); idle()
        val order = lastSale()
        assertEquals(listOf("Teras Meja 1, 3", 4, listOf("1", "3")), listOf(order.DiningTable, order.Pax, order.Detail_DiningTable.map { it.NumberOrName }))
    }
}
