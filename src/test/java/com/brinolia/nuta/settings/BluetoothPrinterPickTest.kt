/*
 * Picks two paired Bluetooth devices on the printer settings page, the first for the cashier and
 * the second for the kitchen. It checks the stored addresses and that each printer is sent a test
 * print. The shadow adapter is enabled and given both bonded devices before the page opens, and
 * the starting printer options are set through before. Each pick goes through the discovery
 * activity that the settings start. The sent helper reads the print buffer kept under a key made
 * of the connection type and the device address.
 */
package com.brinolia.nuta.settings

import android.bluetooth.BluetoothAdapter
import android.widget.ListView
import com.brinolia.nuta.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A paired Bluetooth printer picked on the printer settings page, for the cashier and for the kitchen. */
@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterPickTest : SettingsTestBase() {
    private fun sent(mac: String) = print.Print.getSent("Bluetooth,$mac")

    /** The discovery screen the settings opened: the paired printer at [position] is picked. */
    private fun pick(position: Int) {
        val list = follow(shadowOf(home).nextStartedActivity).findViewById<ListView>(R.id.listView_btprinter)
        // The row's view is built from the adapter, so performItemClick gets the same view,
        // position and id that a tap would give.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    @Test
    fun eachPickIsKeptForItsPrinterAndTheNextTestPrintReachesIt() {
        val bt = BluetoothAdapter.getDefaultAdapter()
        shadowOf(bt).setEnabled(true)
        shadowOf(bt).setBondedDevices(setOf(bt.getRemoteDevice("00:11:22:33:44:55"), bt.getRemoteDevice("66:77:88:99:AA:BB")))
        // Both addresses are taken from the bonded set in the order the adapter returns it. The
        // test expects the discovery list's rows 0 and 1 in that same order.
        val cashierMac = bt.bondedDevices.first().address
        val kitchenMac = bt.bondedDevices.last().address
        // stickyConnection is turned off in the Bluetooth preferences before the page opens.
        ctx.getSharedPreferences("Bluetooth", 0).edit().putBoolean("stickyConnection", false).commit()
        before = { options().apply { PrinterMacAddress = "127.0.0.1#LAN"; TMPrinter = 3; PrintToKitchen = true }.Save(ctx, false) }
        print.Print.clearSent()
        val p = page("Printer")

        p.click(R.id.btnSelectPrinterKasirBluetooth)
        pick(0)
        waitUntil("the cashier's test print") { sent(cashierMac).isNotEmpty() }
        assertEquals(cashierMac, options().PrinterMacAddress)

        p.click(R.id.rbPrinterThermal58mmKitchen)
        p.click(R.id.btnSelectPrinterKitchen)
        pick(1)
        waitUntil("the kitchen's test print") { sent(kitchenMac).isNotEmpty() }
        // The cashier keeps the bare address. The kitchen's value adds the connection type and,
        // after the 58 mm radio button, Size-58.
        assertEquals(listOf(cashierMac, "$kitchenMac#Bluetooth#Size-58"), listOf(options().PrinterMacAddress, options().KitchenPrinterMacAddress))

        // The buffer is cleared so the test prints below are told apart from the prints set off by
        // the picks.
        print.Print.clearSent()
        p.click(R.id.tvTestPrintKasirBluetooth)
        waitUntil("the next cashier test print") { sent(cashierMac).isNotEmpty() }
        p.click(R.id.tvTestPrintKitchen)
        waitUntil("the next kitchen test print") { sent(kitchenMac).isNotEmpty() }
    }
}
