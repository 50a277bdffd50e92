/*
 * Runs the tablet cashier's everyday jobs from the home screen the app opens. These are searching
 * and tapping item tiles, picking variants and extras, and editing lines and sale types. They also
 * cover cash, transfer and discounted payments, saving and reopening orders, e-mailing receipts
 * and QR ordering sessions. Items, modifiers, customers and bank accounts are stored first through
 * addItem or addCustomer, each asserted to return an empty string. openCashier and the base class
 * helpers tapItem, pay, row and lastSale then drive the screens and read back what was stored.
 * Tests that need the cloud call startServer before opening the cashier, read its rows through
 * server, and await uploads and prints with waitUntil.
 */
package com.brinolia.nuta.cashier

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadContainer
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.DialogListItemOption
import com.brinolia.nuta.feature.cashier.ListItemFragment
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.base.DBAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import com.google.android.material.navigation.NavigationView

/** The jobs of the tablet cashier, from the home screen the app opens. */
@RunWith(RobolectricTestRunner::class)
class CashierJobsTest : CashierTestBase() {
    @Test
    fun searchesAnItemPaysCashWithChangeAndPrintsTheReceipt() {
        item("Es Teh", 5000.0); item("Kopi", 8000.0)
        useBluetoothPrinter()
        // Clears what print.Print has recorded as sent, so printedOnBluetooth() holds only this
        // sale's receipt.
        print.Print.clearSent()
        val cashier = openCashier()
        // the cashier's code for the receipt's item count typed and cleared, then the item searched, in the field the list shows
        val search = cashier.listItemFragment!!.requireView().findViewById<EditText>(R.id.etSearch).also { assertTrue(it.isShown) }
        for (text in listOf("*567*7#", "", "Teh")) { search.setText(text); idle() }
        waitUntil("the list filtered") { cashier.items().adapter!!.itemCount == 2 } // the item and the add cell
        cashier.tapItem("Es Teh")
        // Pays 20000 in cash for a 5000 item, so the change is 20000 − 5000 = 15000.
        cashier.pay { type(R.id.actvBayarTunai, "20000") }

        val sale = lastSale()
        assertEquals(listOf("Es Teh"), sale.Details_Item.map { it.ItemName })
        assertEquals(listOf(5000.0, 20000.0, 15000.0), listOf(sale.Total, sale.CashPaymentAmount, sale.Change))
        waitUntil("the receipt printed") { printedOnBluetooth().isNotEmpty() }
        val receipt = printedOnBluetooth()
        // The receipt must show the item, the sale number, the change written as "15.000" and an
        // item count of 1. The message argument prints the receipt when the check fails.
        assertTrue(receipt, receipt.contains("Es Teh") && receipt.contains(sale.SaleNumber) && receipt.contains("15.000") && receipt.contains("Jumlah Item : 1"))
    }

    @Test
    fun picksAVariantAndAnExtraThenPaysByTransfer() {
        options().apply { PriceVariation = true }.Save(ctx, false)
        val sugar = MasterModifier().apply {
            ModifierName = "Gula"
            Detail_Modifier = arrayListOf(MasterModifierDetail().apply { ChoiceName = "Normal" },
                MasterModifierDetail().apply { ChoiceName = "Extra"; ChoicePrice = 2000.0 })
            // addItem gives the modifier the RealModifierID and DeviceNo that the item links to
            // below.
            assertEquals("", addItem(ctx))
        }
        val kopi = com.brinolia.nuta.dataclass.MasterItem(ctx, options()).apply {
            ItemName = "Kopi Susu"; Unit = "GLS"
            Details_Varian = arrayListOf(MasterVariant().apply { VarianName = "Reguler"; SellPrice = 15000.0; IsReguler = true },
                MasterVariant().apply { VarianName = "Besar"; SellPrice = 20000.0 })
            // The item names its modifier by the pair of real id and device number.
            Details_Modifier = arrayListOf(MasterItemDetailModifier().apply { ModifierID = sugar.RealModifierID; ModifierDeviceNo = sugar.DeviceNo })
            assertEquals("", addItem(ctx))
        }
        val bank = MasterCashBankAccount().apply {
            AccountType = 2; BankName = "BCA"; AccountNumber = "123"; AccountName = "Toko"; IsTransfer = true
            assertEquals("", addItem(ctx))
        }
        // The cashier is opened only after every record it must list has been stored.
        val cashier = openCashier()
        cashier.tapItem(kopi.ItemName)
        // Tapping an item with variants shows ChooseVariantDialog on the home activity's fragment
        // manager.
        val dialog = home.supportFragmentManager.findFragmentByTag("ChooseVariantDialog") as ChooseVariantDialog
        val v = dialog.requireView()
        // Picks Besar by clicking its name-and-price area, the part of the row that takes the
        // click.
        row(v.findViewById(R.id.recyclerViewVariant), "Besar").findViewById<View>(R.id.llNameAndPrice).performClick(); idle()
        val choices = row(v.findViewById(R.id.recyclerViewTopping), "Gula").findViewById<RecyclerView>(R.id.recyclerViewDetail)
        // Choices sit in a nested list inside the Gula row; Extra adds 2000.
        row(choices, "Extra").performClick(); idle()
        v.findViewById<View>(R.id.btnSaveItem).performClick(); idle()

        cashier.pay {
            // Opens the bank picker, shown under the tag "EDIT"; onSelectClicked is called
            // directly to choose the account.
            requireView().findViewById<View>(R.id.btnChooseBankAccountTransfer).performClick(); idle()
            (home.supportFragmentManager.findFragmentByTag("EDIT") as BankAccountDialog).onSelectClicked(bank)
        }
        val sale = lastSale()
        val line = sale.Details_Item.single()
        // 22000 is Besar's price of 20000 plus 2000 for Extra.
        assertEquals(listOf("Besar", 22000.0), listOf(line.VarianName, sale.Total))
        assertEquals(listOf("Extra"), line.Details_Modifier.map { it.ChoiceName })
        // Paid entirely by transfer: BankPaymentAmount equals the total, and the sale points to
        // the chosen account.
        assertEquals(listOf(com.brinolia.nuta.base.Contants.BAYAR_TRANSFER, 22000.0, bank.RealAccountID),
            listOf(sale.PaymentMode, sale.BankPaymentAmount, sale.BankAccountID))
    }

    @Test
    fun anExtrasIngredientIsCostedAtItsOwnPurchasePrice() {
        options().apply { PriceVariation = true }.Save(ctx, false)
        // Gula Pasir's PurchasePrice 300 is the price the ingredient use must carry.
        val gulaPasir = MasterItem(ctx, options()).apply { ItemName = "Gula Pasir"; Unit = "GR"; PurchasePrice = 300.0; assertEquals("", addItem(ctx)) }
        val extra = MasterModifierDetail().apply { ChoiceName = "Extra"; ChoicePrice = 2000.0 }
        val sugar = MasterModifier().apply {
            ModifierName = "Gula"; Detail_Modifier = arrayListOf(MasterModifierDetail().apply { ChoiceName = "Normal" }, extra)
            assertEquals("", addItem(ctx))
        }
        // The ingredient row is created straight through the DAO, tying the Extra choice to 10
        // units of Gula Pasir by the real ids and device numbers of the modifier, the choice and
        // the ingredient.
        DBAdapter.getInstance(ctx).daortMasterModifierDetailIngredients.create(MasterModifierDetailIngredients().apply {
            RealDetailIngredientsID = 1; DetailNumber = 1; ModifierID = sugar.RealModifierID; ModifierDeviceNo = sugar.DeviceNo
            DetailID = extra.RealDetailID; DetailDeviceNo = extra.DeviceNo; IngredientsID = gulaPasir.RealItemID; IngredientsDeviceNo = gulaPasir.DeviceNo; QtyNeed = 10.0
        })
        MasterItem(ctx, options()).apply {
            ItemName = "Kopi"; Unit = "GLS"; SellPrice = 8000.0
            Details_Modifier = arrayListOf(MasterItemDetailModifier().apply { ModifierID = sugar.RealModifierID; ModifierDeviceNo = sugar.DeviceNo })
            assertEquals("", addItem(ctx))
        }
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        val v = (home.supportFragmentManager.findFragmentByTag("ChooseVariantDialog") as ChooseVariantDialog).requireView()
        row(row(v.findViewById(R.id.recyclerViewTopping), "Gula").findViewById(R.id.recyclerViewDetail), "Extra").performClick(); idle()
        v.findViewById<View>(R.id.btnSaveItem).performClick(); idle()
        // 10000 in cash covers Kopi's 8000 plus 2000 for Extra.
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        // the extra's sugar is costed at the sugar's purchase price, not at the coffee's price
        val used = DBAdapter.getInstance(ctx).daortSaleModifierDetailIngredients.queryForAll().single()
        assertEquals(listOf(10.0, 300.0), listOf(used.QtyUsed, used.IngredientsPrice))
    }

    @Test
    fun moreCupsOfAReopenedOrdersLineUseTheirExtrasIngredientToo() {
        options().apply { PriceVariation = true }.Save(ctx, false)
        val gulaPasir = MasterItem(ctx, options()).apply { ItemName = "Gula Pasir"; Unit = "GR"; PurchasePrice = 300.0; assertEquals("", addItem(ctx)) }
        val sugar = MasterModifier().apply {
            ModifierName = "Gula"
            // Here the ingredient and its QtyNeed are set on the choice itself, with no separate
            // ingredient row.
            Detail_Modifier = arrayListOf(MasterModifierDetail().apply {
                ChoiceName = "Extra"; ChoicePrice = 2000.0; IngredientsID = gulaPasir.RealItemID; IngredientsDeviceNo = gulaPasir.DeviceNo; QtyNeed = 10.0
            })
            assertEquals("", addItem(ctx))
        }
        MasterItem(ctx, options()).apply {
            ItemName = "Kopi"; Unit = "GLS"; SellPrice = 8000.0
            Details_Modifier = arrayListOf(MasterItemDetailModifier().apply { ModifierID = sugar.RealModifierID; ModifierDeviceNo = sugar.DeviceNo })
            assertEquals("", addItem(ctx))
        }
        MasterCustomer().apply { CustomerName = "Budi"; assertEquals("", addCustomer(ctx)) }
        // The server must run, since the order is uploaded and taken back from the cloud.
        startServer()
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        val v = (home.supportFragmentManager.findFragmentByTag("ChooseVariantDialog") as ChooseVariantDialog).requireView()
        row(row(v.findViewById(R.id.recyclerViewTopping), "Gula").findViewById(R.id.recyclerViewDetail), "Extra").performClick(); idle()
        v.findViewById<View>(R.id.btnSaveItem).performClick(); idle()
        cashier.saveForBudiAndReopen()

        // one cup more of the ordered line goes on a line of its own, whose extra uses its sugar
        val receipt = cashier.receiptFragment!!
        row(receipt.requireView().findViewById(R.id.rvReceipt), "Kopi").performClick(); idle()
        val edit = (receipt.childFragmentManager.findFragmentByTag("EditTransactionDialog") as EditTransactionDialog).requireView()
        // One press of plus on the reopened line, then save.
        edit.findViewById<View>(R.id.btnPlus).performClick()
        edit.findViewById<View>(R.id.btnSimpan).performClick(); idle()
        val lines = cashier.getSale().Details_Item
        // The reopened line keeps quantity 1 and the extra cup gets a line of its own, also 1.
        assertEquals(listOf(1.0, 1.0), lines.map { it.Quantity })
        // The net use, QtyUsed − QtyUsedCancel + QtyUsedCanceler, must be 10 on each line: one
        // cup's need of sugar.
        assertEquals(listOf(10.0, 10.0), lines.map { it.Details_Modifier.single().run { QtyUsed - QtyUsedCancel + QtyUsedCanceler } })
    }

    @Test
    fun twoSalesInARowAreStoredApartEachEndingOnANewEmptySale() {
        item("Es Teh", 5000.0); item("Kopi", 8000.0); item("Roti", 12000.0)
        val bank = MasterCashBankAccount().apply {
            AccountType = 2; BankName = "BCA"; AccountNumber = "123"; AccountName = "Toko"; IsTransfer = true
            assertEquals("", addItem(ctx))
        }
        val cashier = openCashier()
        // Index 0 of the flipper is the item list, the page the cashier returns to after each
        // payment.
        val pages = cashier.view(R.id.viewFlipper) as ViewFlipper
        // 5000 + 8000 makes the first sale's total 13000.
        cashier.tapItem("Es Teh"); cashier.tapItem("Kopi")
        cashier.pay {
            // the payment page settles: nothing asks for another layout while it is laid out (one more each frame)
            assertEquals(listOf<String>(), ShadowLog.getLogsForTag("View").map { it.msg }.filter { it.contains("improperly") })
            type(R.id.actvBayarTunai, "20000")
        }
        // the item list with a new empty sale
        assertEquals(listOf(0, 0, 0.0), listOf(pages.displayedChild, cashier.getSale().Details_Item.size, cashier.getSale().Total))
        cashier.tapItem("Roti")
        cashier.pay {
            requireView().findViewById<View>(R.id.btnChooseBankAccountTransfer).performClick(); idle()
            (home.supportFragmentManager.findFragmentByTag("EDIT") as BankAccountDialog).onSelectClicked(bank)
        }
        assertEquals(listOf(0, 0), listOf(pages.displayedChild, cashier.getSale().Details_Item.size))
        // Each stored sale is reloaded with getSaleByID, which fills its item lines for the checks
        // below.
        val sales = DBAdapter.getInstance(ctx).daortSale.queryForAll().map { Sale().getSaleByID(ctx, it.TransactionID) }
        // The first sale is 13000 paid with 20000 in cash; the second is 12000 with no cash.
        assertEquals(listOf(Triple(listOf("Es Teh", "Kopi"), 13000.0, 20000.0), Triple(listOf("Roti"), 12000.0, 0.0)),
            sales.map { s -> Triple(s.Details_Item.map { it.ItemName }, s.Total, s.CashPaymentAmount) })
        // The second sale's whole 12000 goes by transfer, and the first has no bank amount.
        assertEquals(listOf(0.0, 12000.0), sales.map { it.BankPaymentAmount })
    }

    @Test
    fun aSaleAfterTheHistoryAndTheActivationScreensIsUploadedWhileTheCashierGoesOn() {
        item("Kopi", 8000.0)
        MasterCustomer().apply { CustomerName = "Budi"; assertEquals("", addCustomer(ctx)) }
        startServer()
        val cashier = openCashier()
        // an error no subscriber handles ends the app on a device: here it fails the test
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> throw e }
        // Opens a drawer entry through its menu and runs idle() after it.
        fun menu(id: Int) = home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0).also { idle() }
        // an earlier sale's upload reported as the history opens, before its panes are laid in
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_penjualan, 0)
        // The broadcast carries the DataTag "refreshsale" on the app's sale action, sent straight
        // after the history is asked to open.
        home.sendBroadcast(android.content.Intent("${com.brinolia.nuta.utils.util.ROOT_PACKAGE}.sale").putExtra("DataTag", "refreshsale")); idle()
        home.click(R.id.btnActivation)
        // the activation screen stands in the frame the screen shows
        assertEquals(home.findViewById<ViewFlipper>(R.id.viewFlipper).currentView, home.supportFragmentManager.findFragmentByTag("fragment_activation")!!.requireView().parent)
        // its back leaves for the cashier, not the blank frame the history leaves beside it
        (home.supportFragmentManager.findFragmentByTag("fragment_activation") as com.brinolia.nuta.base.InterfaceBackHandling).backPress(); idle()
        assertEquals(0, home.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        // the history, kept without its view, no longer takes the settings' and the cashier's events
        menu(R.id.nav_pengaturan)
        menu(R.id.nav_kasir)
        cashier.tapItem("Kopi")
        // The customer button starts the customer list as an activity; follow builds it from the
        // recorded intent and Budi's row is clicked.
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        row(follow(shadowOf(home).nextStartedActivity).findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        // the upload worker reports the sale to every screen listening, the history left without its view too
        waitUntil("the sale's upload reported") { saleUploadReports() > 1 }
        idle()
        // The server holds exactly one sale, this one, with total 8000.
        assertEquals(listOf(8000.0), server!!.rows("1", "sale").map { it["Total"].toString().toDouble() })
        assertEquals(listOf(0, 0), listOf((cashier.view(R.id.viewFlipper) as ViewFlipper).displayedChild, cashier.getSale().Details_Item.size))
        // the next run asks the server for the push messages the device missed; none wait, so no "no connection" banner
        waitUntil("the full sync's messages asked") { DBAdapter.getInstance(ctx).daortFCMReceived.queryForAll().any { it.MessageID == "FullSync" && it.SynMode == 0 } }
        assertFalse(home.findViewById<View>(R.id.lblNoConnection).isShown)
        // Removes the handler set above so it does not stay on this thread.
        Thread.currentThread().uncaughtExceptionHandler = null
    }

    @Test
    fun changesQuantityNoteAndDiscountOfALine() {
        item("Kopi", 8000.0)
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        val receipt = cashier.receiptFragment!!
        row(receipt.requireView().findViewById(R.id.rvReceipt), "Kopi").performClick(); idle()
        val edit = receipt.childFragmentManager.findFragmentByTag("EditTransactionDialog") as EditTransactionDialog
        val v = edit.requireView()
        // Two presses of plus take the quantity from 1 to 3.
        v.findViewById<View>(R.id.btnPlus).performClick(); v.findViewById<View>(R.id.btnPlus).performClick()
        v.findViewById<EditText>(R.id.etNote).setText("tanpa gula")
        // The discount is typed with a percent sign and kept on the line as the text "10%".
        v.findViewById<EditText>(R.id.editDiscount).setText("10%")
        v.findViewById<View>(R.id.btnSimpan).performClick(); idle()

        val line = cashier.getSale().Details_Item.single()
        assertEquals(listOf(3.0, "tanpa gula", "10%"), listOf(line.Quantity, line.Note, line.Discount))
        // 3 × 8000 = 24000, less 10% (2400), gives 21600.
        assertEquals(21600.0, cashier.getSale().Total, 0.0)
    }

    @Test
    fun paysThenSendsTheReceiptByEmail() {
        item("Es Teh", 5000.0)
        // With SendReceiptToCustomerViaEmail set, paying opens the share screen.
        options().apply { SendReceiptToCustomerViaEmail = true }.Save(ctx, false)
        val cashier = openCashier()
        cashier.tapItem("Es Teh")
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        val share = follow(shadowOf(home).nextStartedActivity)
        assertTrue(share is ShareReceiptActivity)
        share.type(R.id.etEmail, "budi@contoh.id")
        share.click(R.id.btnSendEmail)
        val sale = lastSale()
        // Sending stores one ReceiptEmail row tied to the sale by its RealTransactionID and with
        // the typed address; the share screen then finishes.
        val sent = DBAdapter.getInstance(ctx).daortReceiptEmail.queryForAll().single()
        assertEquals(listOf(sale.RealTransactionID, "budi@contoh.id"), listOf(sent.SaleTransactionID, sent.Email))
        assertTrue(share.isFinishing)
        assertTrue(cashier.getSale().Details_Item.isEmpty())
    }

    @Test
    fun savesAnOrderForACustomer() {
        item("Kopi", 8000.0)
        MasterCustomer().apply { CustomerName = "Budi"; assertEquals("", addCustomer(ctx)) }
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        val save = cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabSave)
        // With no customer set, the first save opens the customer list instead of saving.
        save.performClick(); idle()
        // no customer yet: the customer list opens, and Budi is picked
        val customers = follow(shadowOf(home).nextStartedActivity)
        row(customers.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        assertEquals("Budi", cashier.getSale().CustomerName)
        // The second save, with Budi now set, stores the sale as pending and empties the cashier.
        save.performClick(); idle()

        val order = lastSale()
        assertEquals(listOf(true, "Budi", 8000.0), listOf(order.Pending, order.CustomerName, order.Total))
        assertEquals(listOf("Kopi"), order.Details_Item.map { it.ItemName })
        assertTrue(cashier.getSale().Details_Item.isEmpty())

        // listed in the order list the floating button opens (reopening it asks the cloud to lock the sale)
        home.openOrderFragment(); idle()
        val orders = home.supportFragmentManager.findFragmentByTag("LoadOrderDialog") as OrderActivity
        // Budi's row in the first list shows the order's total as "8.000".
        assertTrue(row(orders.listFragments.first().requireView().findViewById(R.id.recyclerView), "Budi").shows("8.000"))
    }

    @Test
    fun choosesTheSaleType() {
        item("Kopi", 8000.0)
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnOpsiMakan).performClick(); idle()
        val types = shown<ChooseSaleTypeDialog>().requireView()
        // Bungkus is picked in the sale type list and confirmed with btnChoose.
        row(types.findViewById(R.id.recyclerViewSaleType), "Bungkus").performClick(); idle()
        types.findViewById<View>(R.id.btnChoose).performClick(); idle()
        cashier.pay { type(R.id.actvBayarTunai, "8000") }
        // The choice is stored as the sale's NamaOpsiMakan, with the value 2 in DineInOrTakeAway.
        assertEquals(listOf("Bungkus", 2, 8000.0), lastSale().let { listOf(it.NamaOpsiMakan, it.DineInOrTakeAway, it.Total) })
    }

    @Test
    fun givesADiscountOnTheTotalThenPays() {
        item("Kopi", 10000.0)
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.pay {
            // The switch makes the discount field take rupiah, so 2000 is an amount, not a
            // percent.
            requireView().findViewById<View>(R.id.swDiskonRp).performClick(); idle()
            type(R.id.actvDiscount, "2000"); idle()
            type(R.id.actvBayarTunai, "10000")
        }
        val sale = lastSale()
        // FinalDiscount keeps the typed text; 10000 − 2000 = 8000 total, so 10000 paid gives 2000
        // change.
        assertEquals(listOf("2000", 8000.0, 2000.0), listOf(sale.FinalDiscount, sale.Total, sale.Change))
    }

    @Test
    fun theItemTilesFillTheirColumnsBesideTheReceipt() {
        item("Nasi Uduk", 12000.0)
        val cashier = openCashier()
        val list = cashier.items()
        val tile = row(list, "Nasi Uduk")
        // the list runs up to the receipt, each tile as wide as its column, its name and price a line each
        val (l, r) = listOf(list, cashier.view(R.id.lyLeftSide)).map { IntArray(2).also(it::getLocationInWindow)[0] }
        assertEquals(r, l + list.width)
        // Each tile's width is the list width divided by the span count, in integer division.
        assertEquals(list.width / (list.layoutManager as GridLayoutManager).spanCount, tile.width)
        // The name and the price each take one line on the tile.
        assertEquals(listOf(1, 1), listOf(R.id.tvItemNameGrid, R.id.tvPriceGrid).map { tile.findViewById<TextView>(it).lineCount })
    }

    @Test
    fun sortsTheItemsByNameFromTheMoreRow() {
        item("Kopi", 8000.0); item("Bakso", 15000.0)
        val cashier = openCashier()
        // Reading Kopi's row first makes sure the list has been shown before its menu is used.
        row(cashier.items(), "Kopi")
        cashier.listItemFragment!!.requireView().apply { tap("Lainnya"); tap("Urutkan") }
        // The adapter's items are now ordered by name, Bakso before Kopi, though Kopi was stored
        // first.
        assertEquals(listOf("Bakso", "Kopi"), (cashier.items().adapter as ListItemFragment.AdapterListItem).masterItems.map { it.ItemName })
    }

    @Test
    fun deletesOneItemPickedFromTheList() {
        item("Kopi", 8000.0); item("Es Teh", 5000.0)
        val cashier = openCashier()
        // A long press opens the item options dialog; its delete option gives each tile a remove
        // button.
        row(cashier.items(), "Kopi").performLongClick(); idle()
        shown<DialogListItemOption>().requireView().findViewById<View>(R.id.tvDeleteOption).performClick(); idle()
        row(cashier.items(), "Kopi").findViewById<View>(R.id.btnRemove).performClick(); idle()
        // The positive button of the confirming alert deletes the item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(cashier.items().shows("Kopi"))
        // Only Es Teh remains in the item table.
        assertEquals(listOf("Es Teh"), DBAdapter.getInstance(ctx).masterItemRuntimeDao.queryForAll().map { it.ItemName })
    }

    @Test
    fun filtersTheItemsByCategory() {
        // Both categories are stored first, so their RealCategoryID and DeviceNo can be set on the
        // items.
        val (drinks, food) = listOf("Minuman", "Makanan").map {
            MasterCategory().apply { CategoryName = it; assertEquals("", addItem(ctx)) }
        }
        for ((name, c) in listOf("Es Teh" to drinks, "Nasi Goreng" to food)) MasterItem(ctx, options()).apply {
            ItemName = name; SellPrice = 5000.0; CategoryID = c.RealCategoryID; CategoryDeviceNo = c.DeviceNo
            assertEquals("", addItem(ctx))
        }
        val cashier = openCashier()
        val tabs = cashier.listItemFragment!!.requireView().findViewById<RecyclerView>(R.id.hsCategory)
        // Each tab shows only its own item plus the add cell, and not the other category's item.
        for ((tab, shown, hidden) in listOf(Triple("Makanan", "Nasi Goreng", "Es Teh"), Triple("Minuman", "Es Teh", "Nasi Goreng"))) {
            row(tabs, tab).findViewById<View>(R.id.clCategoryTab).performClick(); idle()
            val list = cashier.items()
            assertEquals(2, list.adapter!!.itemCount) // the item and the add cell
            row(list, shown)
            assertFalse(list.shows(hidden))
        }
    }

    /** Saves the sale as an order of Budi, waits for the cloud to have it, then reopens it through the floating head of saved orders. */
    private fun CashierFragment.saveForBudiAndReopen() {
        val save = listItemFragment!!.requireView().findViewById<View>(R.id.fabSave)
        save.performClick(); idle()
        // The first save opens the customer list; Budi is picked there, and the second save stores
        // the order.
        val customers = follow(shadowOf(home).nextStartedActivity)
        row(customers.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        save.performClick(); idle()
        // The order must be in the cloud before the floating head can reopen it.
        waitUntil("the order uploaded") { server!!.rows("1", "sale").isNotEmpty() }

        // the floating head of saved orders opens their list; the order is taken from the cloud into the cashier
        val head = home.findViewById<ChatHeadContainer<String>>(R.id.chatContainer)
        // The head is visible once an order is saved, and it holds exactly one head here.
        assertEquals(View.VISIBLE, head.visibility)
        head.chatHeads.single().performClick(); idle()
        val orders = home.supportFragmentManager.findFragmentByTag("LoadOrderDialog") as OrderActivity
        // Clicking Budi's row loads the order into the cashier; the loading is awaited below.
        row(orders.listFragments.first().requireView().findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.container).performClick()
        waitUntil("the order reopened") { getSale().Details_Item.isNotEmpty() }
    }

    @Test
    fun reopensASavedOrderFromTheFloatingHeadAndPaysIt() {
        item("Kopi", 8000.0)
        MasterCustomer().apply { CustomerName = "Budi"; assertEquals("", addCustomer(ctx)) }
        startServer()
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.saveForBudiAndReopen()
        // The reopened sale keeps its single Kopi line and its customer.
        assertEquals(listOf("Kopi", "Budi"), listOf(cashier.getSale().Details_Item.single().ItemName, cashier.getSale().CustomerName))
        cashier.pay { type(R.id.actvBayarTunai, "10000") }

        // read from the cloud's rows: the upload worker removes the paid sale from the device once it is sent
        waitUntil("the payment sent") { server!!.rows("1", "sale").singleOrNull()?.get("Pending") == "false" }
        val paid = server!!.rows("1", "sale").single()
        // 8000 paid with 10000 leaves 2000 change; the server's values are parsed from their text.
        assertEquals(listOf(8000.0, 10000.0, 2000.0), listOf("Total", "CashPaymentAmount", "Change").map { paid[it].toString().toDouble() })
    }

    @Test
    fun createsAQrOrderingSessionPrintsItListsItAndDeletesIt() {
        startServer()
        useBluetoothPrinter { MyNutaposSession = 1 }
        print.Print.clearSent()
        val menu = openCashier().listItemFragment!!.requireView()
        // Opens the QR sessions menu, then clicks the given choice in it, with idle() after each
        // click.
        fun qr(choice: Int) { menu.findViewById<View>(R.id.btnQRSessions).performClick(); idle(); menu.findViewById<View>(choice).performClick(); idle() }
        // a new session, stored in the cloud, its slip printed at the cashier; then a second one
        qr(R.id.btn_create_qr_session)
        waitUntil("the session's slip printed") { printedOnBluetooth().isNotEmpty() }
        // Creating a session stores exactly one row for outlet "1", made by Admin.
        val session = server!!.rows("1", "ordersessions").single()
        assertEquals("Admin", session["Username"])
        // the slip's QR: the session's id stored in the printer's QR symbol (GS ( k), then printed
        assertTrue(printedOnBluetooth().contains("1P0${session["id"]}\u001D(k"))
        qr(R.id.btn_create_qr_session)
        // A second create adds a second row.
        waitUntil("the second session stored") { server!!.rows("1", "ordersessions").size == 2 }
        // the list of sessions: both, one under the other, each with its user and today's date
        qr(R.id.btn_list_qr_session)
        val list = (home.supportFragmentManager.findFragmentByTag("Info MyNutapos Session") as androidx.fragment.app.DialogFragment).requireView()
        val sessions = list.findViewById<RecyclerView>(R.id.rvMynutaposSession)
        // The first row showing "Dicetak oleh Admin"; it is the one deleted first below.
        val row = row(sessions, "Dicetak oleh Admin")
        val rows = (0 until sessions.childCount).map { sessions.getChildAt(it) }
        assertEquals(2, rows.size)
        // The second row starts at or below the first one's bottom and ends inside the list, so
        // both fit one under the other.
        assertTrue(rows[1].top >= rows[0].bottom && rows[1].bottom <= sessions.height)
        // Today's date as a two-digit day, the Indonesian month name and the year, taken in GMT+7,
        // which each row's print date must start with.
        val today = java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale("id", "ID")).apply { timeZone = java.util.TimeZone.getTimeZone("GMT+7") }.format(java.util.Date())
        rows.forEach { assertTrue(it.shows("Dicetak oleh Admin") && it.findViewById<TextView>(R.id.tvTanggalCetak).text.startsWith(today)) }
        // their delete, behind each row's action: gone from the cloud and the list
        row.tap("Aksi"); row.tap("Hapus")
        // The first delete must leave one session in the cloud and one in the adapter.
        waitUntil("the first session deleted") { server!!.rows("1", "ordersessions").size == 1 && sessions.adapter!!.itemCount == 1 }
        row(sessions, "Dicetak oleh Admin").let { it.tap("Aksi"); it.tap("Hapus") }
        // After the last delete the list shows its no-data text, and the server holds no session.
        waitUntil("the sessions deleted") { list.findViewById<View>(R.id.tvNoData).isShown }
        assertTrue(server!!.rows("1", "ordersessions").isEmpty())
    }
}
