/*
 * Tests the database DBAdapter builds and the DAOs over it, hosted by a plain Application. Before
 * each test the singleton field sInstance is cleared by reflection, so getInstance makes a new
 * helper that opens the database again. The upgrade test relies on that to reopen a database it
 * has rewritten to version 188. The sale tests log in first, store items through
 * MasterItem.addItem, then save Sale objects with their item, modifier and tax lines and read them
 * back with getSaleByID.
 */
package com.brinolia.nuta.base

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.utils.LoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The database as the app builds it (DBAdapter.onCreate/onUpgrade), and a sale through its DAOs. */
@RunWith(RobolectricTestRunner::class)
// BaseApplication needs the Dagger component (injector/), not yet in the build: a plain Application hosts these tests
@Config(application = Application::class)
class DBAdapterTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun newHelper() {
        // DBAdapter keeps one helper per process; each test opens the database anew
        DBAdapter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Stores a master item with the given name and price. addItem returns an empty string on
     * success, and that is asserted so a failure shows here and not later.
     */
    private fun item(name: String, price: Double) = MasterItem(ctx, GoposOptions().getOptions(ctx)).apply {
        ItemName = name
        SellPrice = price
        assertEquals("", addItem(ctx))
    }

    private fun columns(table: String) = DBAdapter.getInstance(ctx).readableDatabase
        .rawQuery("PRAGMA table_info($table)", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }

    @Test
    fun paidSaleWithItsItemsModifierAndTaxRoundTrips() {
        val db = DBAdapter.getInstance(ctx)
        db.daortUser.create(User("Admin", "12345", User.ADMIN, ctx))
        // The login makes Admin the user recorded as CreatedBy, checked below.
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "Admin", "12345"))
        val kopi = item("Kopi Susu", 15000.0)
        val roti = item("Roti Bakar", 8000.0)
        // the "Topping / Keju" choice that onCreate seeds
        val keju = db.daortMasterModifierDetail.queryForAll().first { it.ChoiceName == "Keju" }

        // Builds a new Sale on each call, so the two saves below are separate objects with ids of
        // their own.
        fun sale() = Sale().apply {
            Details_Item.add(SaleItemDetail(kopi, ctx, 2.0).apply {
                Details_Modifier.add(SaleItemDetailModifier().apply {
                    ModifierID = keju.ModifierID; ModifierDetailID = keju.RealDetailID
                    ChoiceName = keju.ChoiceName; ChoicePrice = keju.ChoicePrice
                })
                Details_Tax.add(SaleItemDetailTax().apply { TaxName = "PB1"; TaxPercent = 10.0; TaxValue = 3500.0 })
            })
            Details_Item.add(SaleItemDetail(roti, ctx, 1.0))
            // Total is set by hand: 2 × 15000 for Kopi Susu, plus 8000 for Roti Bakar, plus 5000
            // for the cheese choice, gives 43000.
            Total = 43000.0
            PaymentMode = 1
            CashPaymentAmount = 50000.0
        }

        val first = sale()
        assertEquals("", first.addSale(ctx))
        val second = sale()
        assertEquals("", second.addSale(ctx))

        val loaded = Sale().getSaleByID(ctx, first.TransactionID)
        // The number has the form S/, six digits, then /1/1; the second sale's number ends /1/2,
        // so the last part counts the sales.
        assertTrue(loaded.SaleNumber, loaded.SaleNumber.matches(Regex("S/\\d{6}/1/1")))
        assertTrue(Sale().getSaleByID(ctx, second.TransactionID).SaleNumber.endsWith("/1/2"))
        assertEquals(43000.0, loaded.Total, 0.0)
        assertEquals("Admin", loaded.CreatedBy)
        assertEquals(listOf("Kopi Susu" to 2.0, "Roti Bakar" to 1.0), loaded.Details_Item.map { it.ItemName to it.Quantity })
        // Detail numbers are given in the order the lines were added, starting at 1.
        assertEquals(listOf(1, 2), loaded.Details_Item.map { it.DetailNumber })
        val kopiLine = loaded.Details_Item[0]
        // SubTotal is quantity 2 × price 15000 = 30000; the modifier's price is not in it.
        assertEquals(30000.0, kopiLine.SubTotal, 0.0)
        assertEquals(listOf("Keju" to 5000.0), kopiLine.Details_Modifier.map { it.ChoiceName to it.ChoicePrice })
        assertEquals(listOf("PB1" to 3500.0), kopiLine.Details_Tax.map { it.TaxName to it.TaxValue })
        // Tax lines point to the sale by its RealTransactionID, not by the local TransactionID.
        assertEquals(loaded.RealTransactionID, kopiLine.Details_Tax[0].TransactionID)
        assertTrue(loaded.Details_Item[1].Details_Modifier.isEmpty())
    }

    @Test
    fun aSaleWhoseRowCannotBeStoredIsReportedAndLeavesNoLines() {
        val db = DBAdapter.getInstance(ctx)
        db.daortUser.create(User("Admin", "12345", User.ADMIN, ctx))
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "Admin", "12345"))
        val kopi = item("Kopi Susu", 15000.0)
        fun sale() = Sale().apply {
            Details_Item.add(SaleItemDetail(kopi, ctx, 1.0))
            Total = 15000.0
            PaymentMode = 1
            CashPaymentAmount = 15000.0
        }
        val first = sale()
        assertEquals("", first.addSale(ctx))
        // a second sale under the real id the first one holds: its row is refused by the unique key
        val second = sale().apply { RealTransactionID = first.RealTransactionID }
        // addSale reports the refused row as a non-empty message.
        assertTrue(second.addSale(ctx).isNotEmpty())
        // Only the first sale and its one line remain, so the refused sale's item line was not
        // stored either.
        assertEquals(1L, db.daortSale.countOf())
        assertEquals(1L, db.daortSaleItemDetail.countOf())
    }

    // SQLite here has no DROP COLUMN: the table is built again from its CREATE statement without the column
    private fun dropColumn(db: SQLiteDatabase, table: String, column: String) {
        // Reads the table's own CREATE statement from sqlite_master, matching the name whatever
        // its case.
        val create = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE", arrayOf(table))
            .use { it.moveToFirst(); it.getString(0) }
        // The remaining columns in table order, used on both sides of the copy.
        val kept = (columns(table) - column).joinToString()
        db.execSQL("ALTER TABLE $table RENAME TO old_$table")
        // Removes the backquoted column's definition, with a comma before it, up to the next comma
        // or closing parenthesis.
        db.execSQL(create.replace(Regex(",?\\s*`$column`[^,)]*"), ""))
        // Copies the rows across under the kept column names; the renamed old table is then
        // dropped.
        db.execSQL("INSERT INTO $table ($kept) SELECT $kept FROM old_$table")
        db.execSQL("DROP TABLE old_$table")
    }

    @Test
    fun upgradeFrom188AddsWhatSalesAndOptionsNowStore() {
        val db = DBAdapter.getInstance(ctx).writableDatabase
        // a version-188 database: today's schema less what step 189 adds
        dropColumn(db, "Sale", "SessionID")
        dropColumn(db, "GoposOptions", "MyNutaposSession")
        db.execSQL("DROP TABLE DeleteSessionsData")
        // Setting version 188 makes the next open run onUpgrade from 188.
        db.version = 188
        // The helper is closed and the singleton cleared, so the next getInstance opens the file
        // again and sees the lowered version.
        DBAdapter.getInstance(ctx).close()
        newHelper()

        val sales = DBAdapter.getInstance(ctx).daortSale
        val sale = Sale().apply { SessionID = 7 }
        sales.create(sale)
        // SessionID 7 round-trips, so the upgrade put the column back.
        assertEquals(7, sales.queryForId(sale.TransactionID).SessionID)
        // The options row reads MyNutaposSession as 0 after the upgrade.
        assertEquals(0, GoposOptions().getOptions(ctx).MyNutaposSession)
        assertTrue(columns("DeleteSessionsData").isNotEmpty())
        // After opening, the database stands at version 189.
        assertEquals(189, DBAdapter.getInstance(ctx).readableDatabase.version)
    }
}
