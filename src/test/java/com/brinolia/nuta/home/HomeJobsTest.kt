/*
 * Exercises the phone home screen's bottom tabs, and a tablet home that has a promo, on a freshly
 * installed outlet reached through the launcher. Tabs and list rows are tapped the way a user
 * would. Data is written straight into the database through the app's own model classes, either
 * after startHome or inside its setup block so the home screen already has it when it opens. Each
 * test then reads what the tabs, dialogs and started activities show. Activities the home screen
 * starts are followed from the shadow's next started intent.
 */
package com.brinolia.nuta.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.history.HistoryPhoneFragment
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.setting.SettingSupportFragment
import com.brinolia.nuta.feature.web.WebViewActivity
import android.view.View
import android.widget.EditText
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.jsondataimport.ImportMasterPromo
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import org.json.JSONObject
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeTestBase() {
    @Test
    fun bottomTabsOpenTheirScreens() {
        startHome()
        assertTrue(tab(R.id.menu_pesanan) is OrderActivity)
        // The history tab shows in frame2, and the cashier in frame, rather than the frame3 that
        // tab looks in by default.
        assertTrue(tab(R.id.menu_riwayat, R.id.frame2) is HistoryPhoneFragment)
        // no sale yet: the history says so and offers its period
        val history = home.supportFragmentManager.findFragmentById(R.id.frame2)!!.requireView()
        assertTrue(history.findViewById<View>(R.id.inc_empty).isShown && history.findViewById<View>(R.id.btnCalendar).isShown)
        assertTrue(tab(R.id.menu_menu) is MenuFragment)
        assertTrue(tab(R.id.menu_notifikasi) is NotificationFragment)
        assertTrue(tab(R.id.menu_kasir, R.id.frame) is CashierPhoneFragment)
    }

    @Test
    fun savedOrderIsListedUnderOrders() {
        val sale = Sale().apply { Pending = true; CustomerName = "Meja Budi"; Total = 25000.0 }
        startHome()
        // The sale is saved only once the home screen is up, so the listing checked below comes
        // from opening the orders tab.
        assertEquals("", sale.addSale(ctx))
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        // The orders are spread over several list fragments. All their filtered rows are flattened
        // together, so the check does not depend on which page holds the order.
        val list = orders.listFragments.flatMap { it.adapterPageOrder!!.filteredDatas }
        assertEquals(listOf("Meja Budi"), list.map { it.CustomerName })
    }

    @Test
    fun savedOrdersOfTwoUnnamedSaleTypesAreBothListed() {
        startHome()
        // Two sale type IDs, each with an empty type name. Both orders must still be listed, and
        // the names are sorted so their order across pages does not matter.
        for ((name, type) in listOf("Meja 1" to 91, "Meja 2" to 92))
            assertEquals("", Sale().apply { Pending = true; CustomerName = name; Total = 10000.0; OpsiMakanID = type; NamaOpsiMakan = "" }.addSale(ctx))
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        assertEquals(listOf("Meja 1", "Meja 2"), orders.listFragments.flatMap { it.adapterPageOrder!!.filteredDatas }.map { it.CustomerName }.sorted())
    }

    @Test
    fun notificationsListTodaysPromo() {
        startHome()
        // The promo covers a wide date range, the whole day and every weekday, so it counts as
        // today's whatever the clock says.
        DBAdapter.getInstance(ctx).daortMasterPromo.create(MasterPromo().apply {
            PromoTitle = "Diskon Kopi"; PromoFromDate = "2000-01-01"; PromoToDate = "2999-12-31"
            PromoFromTime = "00:00"; PromoToTime = "23:59"
            ApplyMonday = true; ApplyTuesday = true; ApplyWednesday = true; ApplyThursday = true
            ApplyFriday = true; ApplySaturday = true; ApplySunday = true
        })
        val notif = tab(R.id.menu_notifikasi)!!.requireView()
        // The count badge and the promo list each show the one promo.
        assertEquals("1", notif.findViewById<TextView>(R.id.tvNotifCount2).text.toString())
        assertEquals(1, notif.findViewById<RecyclerView>(R.id.lvPromo).adapter!!.itemCount)
        // the tab bar's words switch the lists: the promos under "Notifikasi", the tips under "Tips"
        assertTrue(notif.findViewById<View>(R.id.lvPromo).isShown)
        notif.tap("Tips")
        assertTrue(notif.findViewById<View>(R.id.nsvTips).isShown && !notif.findViewById<View>(R.id.lvPromo).isShown)
    }

    @Test
    fun aFreeItemPromoThatRepeatsSaysSoAfterItsFreeItem() {
        startHome()
        fun item(name: String) = MasterItem(ctx, options()).apply { ItemName = name; Unit = "PCS"; SellPrice = 5000.0; assertEquals("", addItem(ctx)) }
        val (nasi, teh) = item("Nasi") to item("Teh")
        DBAdapter.getInstance(ctx).daortMasterPromo.create(MasterPromo().apply {
            PromoTitle = "Nasi Gratis Teh"; PromoFromDate = "2000-01-01"; PromoToDate = "2999-12-31"
            PromoFromTime = "00:00"; PromoToTime = "23:59"
            ApplyMonday = true; ApplyTuesday = true; ApplyWednesday = true; ApplyThursday = true
            ApplyFriday = true; ApplySaturday = true; ApplySunday = true
            // One Teh is given free for every two Nasi bought, with the items linked by their
            // dictKey. ApplyMultiply makes the offer repeat, which the rule text ends with.
            PromoType = MasterPromo.PROMO_A_GET_B; TermQty = 2.0; TermItems = nasi.dictKey; TermCategories = ""
            GetItemQty = 1.0; GetItemID = teh.dictKey; ApplyMultiply = true
        })
        val rows = tab(R.id.menu_notifikasi)!!.requireView().findViewById<RecyclerView>(R.id.lvPromo)
        // The row itself is tapped, with View.NO_ID standing in for a child id, before its rule
        // text is read.
        rows.tapRow(0, View.NO_ID)
        // The rule text is compared in full, line break included.
        assertEquals("Jika konsumen membeli 2 Nasi, dapat gratis 1 Teh,\nberlaku kelipatan",
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txt_aturan_promo).text.toString())
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun aPromoOfTodayOpensThePromoWindowOverTheTabletHome() {
        // The promo is imported in startHome's setup, before the launcher runs, so the tablet home
        // already has it when it opens and shows the promo window.
        startHome {
            // a row as the download of the outlet's data stores it
            val promo = JSONObject("""{"PromoID":1,"PromoTitle":"Diskon Belanja","PromoFromDate":"2000-01-01","PromoToDate":"2999-12-31",
                "PromoFromTime":"00:00","PromoToTime":"23:59","PromoType":2,"TermTotal":50000,"GetDiscountType":1,"GetDiscountValue":10,
                "TermQty":0,"TermItems":"","TermCategories":"","ApplyMultiply":0,"GetItemQty":0,"GetItemID":"","RowVersion":1,
                "CreatedVersionCode":1,"EditedVersionCode":1,"CreatedBy":"Admin","CreatedDate":"2000-01-01","CreatedTime":"00:00",
                "EditedBy":"Admin","EditedDate":"2000-01-01","EditedTime":"00:00"}""")
            // Every weekday flag is set to 1, so the promo applies whatever today is.
            for (d in listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")) promo.put("Apply$d", 1)
            // The import must report exactly one row stored.
            assertEquals(1, ImportMasterPromo(DBAdapter.getInstance(ctx)).singleImport(promo, JsonDataHandler.NOTCHECK_IS_EXIST))
        }
        val window = home.supportFragmentManager.findFragmentByTag("Info Promo") as MagicWindowDialog
        // itemData is indexed from 0 while the content constants count from 1, hence the minus
        // one. The promo section holds the one promo.
        assertEquals(1, window.itemData[MagicWindowDialog.CONTENT_PROMO - 1].itemCount)
        // the sections lie on the window's panel (the window itself is transparent over the home screen)
        assertEquals(window.requireView().findViewById<View>(R.id.blurView131), window.requireView().findViewById<View>(R.id.rvMagicWindow).parent)
        // Cancelling the dialog must remove the window's fragment and leave the home activity
        // running.
        window.dialog!!.cancel(); idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("Info Promo") == null && !home.isFinishing)
    }

    @Test
    fun supportMenuOpensTheHelpPage() {
        startHome()
        // The menu tab's support entry puts the support settings into frame1.
        tab(R.id.menu_menu)!!.requireView().findViewById<android.view.View>(R.id.llDukungan).performClick()
        idle()
        val support = home.supportFragmentManager.findFragmentById(R.id.frame1) as SettingSupportFragment
        // The row at position 2 starts the web view activity. The test follows that intent and
        // checks the URL the WebView last loaded.
        support.requireView().findViewById<RecyclerView>(R.id.recyclerView).tapRow(2)
        val web = follow(shadowOf(home).nextStartedActivity) as WebViewActivity
        assertEquals("https://www.kasirku.example/dukungan", shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun aWaitressPickedAtTheCashierIsSavedWithTheSale() {
        // The waitress module is switched on and one item is added in the setup, so the cashier
        // opens with both.
        startHome {
            options().apply { WaitressModule = true }.Save(ctx, false)
            MasterItem(ctx, options()).apply { ItemName = "Teh"; Unit = "PCS"; SellPrice = 5000.0; assertEquals("", addItem(ctx)) }
        }
        val cashier = home.supportFragmentManager.findFragmentByTag("frame") as CashierPhoneFragment
        val items = cashier.listItemPhoneFragment!!.requireView()
        // Tapping the only item's row adds it to the order, and rlTotal opens the receipt.
        items.findViewById<RecyclerView>(R.id.recyclerView).tapRow(0, View.NO_ID)
        items.findViewById<View>(R.id.rlTotal).performClick(); idle()
        // the receipt's waitress button: a new waitress "Sari" added and picked
        val receipt = cashier.receiptFragment!!.requireView()
        receipt.findViewById<View>(R.id.btnWaitressPhone).performClick(); idle()
        // The waitress button starts a separate activity, which is followed from the home screen's
        // next started intent.
        val waitress = follow(shadowOf(home).nextStartedActivity) as WaitressActivity
        waitress.type(R.id.etWaitressName, "Sari")
        waitress.click(R.id.btnAddWaitress)
        // Picking the newly added waitress, the only row, must finish that activity and hand the
        // pick back to the receipt.
        waitress.findViewById<RecyclerView>(R.id.rvWaitress).tapRow(0, View.NO_ID)
        assertTrue(waitress.isFinishing)
        receipt.findViewById<View>(R.id.btnBayar).performClick(); idle()
        cashier.paymentFragment!!.requireView().apply {
            // Paying 5000 in cash exactly covers the single 5000 item.
            findViewById<EditText>(R.id.actvBayarTunai).setText("5000"); idle()
            findViewById<View>(R.id.btnBayar).performClick(); idle()
        }
        val db = DBAdapter.getInstance(ctx)
        val sari = db.daortMasterWaitress.queryForAll().single()
        val sale = db.daortSale.queryForAll().single()
        // The one waitress row and the one sale are read back. The sale must carry the same name,
        // and the waitress's RealWaitressID as its WaitressID.
        assertEquals(listOf("Sari", "Sari", sari.RealWaitressID), listOf(sari.WaitressName, sale.WaitressName, sale.WaitressID))
    }
}
