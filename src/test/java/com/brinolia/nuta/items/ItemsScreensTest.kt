/*
 * Drives the item editor, the category picker and the sale type form through their own buttons and
 * fields, then reads what they stored back through the data classes. Each test starts from home(),
 * sometimes with a block that sets flags such as PriceVariation, and the addItem extension reaches
 * the editor through the item list's add button. A screen started by another screen is taken from
 * the starter's next started intent and opened with follow. A result screen's answer is handed
 * back with receiveResult before the caller goes on. Loads that finish later are waited for with
 * waitUntil rather than read after one idle().
 */
package com.brinolia.nuta.items

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.item.IngredientItemDialog
import com.brinolia.nuta.feature.item.IngredientModifierDialog
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The item, category and sale type jobs, from the cashier's item list on the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ItemsScreensTest : ItemsAppBase() {

    /** The item editor, as the item list's add button opens it. */
    private fun MainActivity.addItem(): InputItemActivity = cashierFragment.listItemFragment!!.open(R.id.btnAddItem) as InputItemActivity

    @Test
    fun addsAnItemWithItsPriceThenEditsIt() {
        val home = home()
        val add = home.addItem()
        add.type(R.id.etItemName, "Es Teh")
        add.type(R.id.actvSatuan, "GLS")
        add.type(R.id.actvSellPrice, "5000")
        // Saving a new item with a name, a unit and a price closes the editor, as the isFinishing
        // check confirms; the item is then looked up by its name.
        add.click(R.id.btnSaveItem)
        val item = MasterItem.getItemByName(ctx, "Es Teh")
        // Unit and price are compared as one list so a failure shows both values; the typed "5000"
        // comes back as the double 5000.0.
        assertEquals(listOf("GLS", 5000.0), listOf(item.Unit, item.SellPrice))
        assertTrue(add.isFinishing)

        // the tile's edit button opens the editor on the item
        val list = home.cashierFragment.listItemFragment!!
        // Row 0 is the only tile, the item just saved. Its edit button starts the editor as a new
        // activity, and idle() lets the home screen launch it.
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.btnEdit).performClick()
        idle()
        // The editor opened from the tile must show the saved name before the rename is typed.
        val edit = follow(shadowOf(home).nextStartedActivity)
        assertEquals("Es Teh", edit.findViewById<EditText>(R.id.etItemName).text.toString())
        edit.type(R.id.etItemName, "Es Teh Manis")
        edit.click(R.id.btnSaveItem)
        // The rename is checked by ItemID, so it proves the same record was changed rather than a
        // second item added.
        assertEquals("Es Teh Manis", MasterItem.getItemByID(ctx, item.ItemID).ItemName)
    }

    @Test
    fun addsACategoryFromTheItemEditorAndFilesTheItemUnderIt() {
        val screen = home().addItem()
        screen.type(R.id.etItemName, "Air Mineral")
        screen.type(R.id.actvSellPrice, "3000")
        // Tapping the category field starts the picker for a result; the request intent is kept so
        // the same request can be answered below.
        screen.click(R.id.actvCategory)
        val started = shadowOf(screen).nextStartedActivityForResult
        val categories = follow(started.intent)
        // the picker opens on its list; "Buat baru" shows the form
        categories.click(R.id.btnShowListCategory)
        categories.type(R.id.actvNamaKategori, "Minuman")
        categories.click(R.id.btnSaveCategory)
        val saved = MasterCategory.getCategoryList(ctx).single { it.CategoryName == "Minuman" }
        // The picker reports RESULT_OK itself, but Robolectric does not route that result back on
        // its own. receiveResult hands the editor the original request intent and the picker's
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(categories).resultIntent)
        idle()
        screen.click(R.id.btnSaveItem)
        val item = MasterItem.getItemByName(ctx, "Air Mineral")
        // The item stores its category as the pair of RealCategoryID and DeviceNo, and both are
        // compared here.
        assertEquals(listOf(saved.RealCategoryID, saved.DeviceNo), listOf(item.CategoryID, item.CategoryDeviceNo))
    }

    @Test
    fun aCategorySavedAfterASaveWithoutANameKeepsItsPrinter() {
        val screen = home().addItem()
        screen.click(R.id.actvCategory)
        val categories = follow(shadowOf(screen).nextStartedActivityForResult.intent)
        categories.click(R.id.btnShowListCategory)
        // saved once before the name is typed: nothing is saved
        categories.click(R.id.btnSaveCategory)
        categories.type(R.id.actvNamaKategori, "Makanan")
        // The radio button picks the category's printer, and the assertion reads it back as the
        // IPPrinter "Bar" after the earlier save with no name.
        categories.click(R.id.rbBar)
        categories.click(R.id.btnSaveCategory)
        assertEquals("Bar", MasterCategory.getCategoryList(ctx).single { it.CategoryName == "Makanan" }.IPPrinter)
    }

    @Test
    fun addsAnItemWithVariantsAnExtraAndIngredients() {
        // PriceVariation and MenuRacikan are switched on in home's block; the variant, extra and
        // ingredient steps below use the controls the editor then shows.
        val screen = home { PriceVariation = true; MenuRacikan = true }.addItem()
        screen.type(R.id.etItemName, "Kopi Susu")
        screen.type(R.id.actvSellPrice, "15000")

        // variants: the regular one at the main price, and a large one
        screen.click(R.id.rlBtnTambahVarian)
        // After one tap the variant list holds two rows. Row 0 is the regular variant, stored
        // below as "Reguler" at the main 15000, and row 1 is the new one filled in here.
        val large = screen.findViewById<RecyclerView>(R.id.lvDetailVarian).row(1)
        large.findViewById<EditText>(R.id.actvVarianName).setText("Besar")
        large.findViewById<EditText>(R.id.actvVarianSellPrice).setText("20000")
        // The editor's save button is pressed after each step. The test keeps working in the same
        // editor afterwards and reads the database only after the last press.
        screen.click(R.id.btnSaveItem)

        // a new extra with two choices, then ticked for this item
        screen.click(R.id.llTambahPilihanEkstra)
        screen.type(R.id.etModifierName, "Level Gula")
        // The new extra's form already has two choice rows; only row 1 is given a price.
        val choices = screen.findViewById<RecyclerView>(R.id.lvDetailModifier)
        choices.row(0).findViewById<EditText>(R.id.etChoiceName).setText("Normal")
        choices.row(1).findViewById<EditText>(R.id.etChoiceName).setText("Extra")
        choices.row(1).findViewById<EditText>(R.id.etChoicePrice).setText("2000")
        screen.click(R.id.btnSaveItem)
        // The extra is found by name among all saved extras; its RealModifierID is what the item's
        // link must hold.
        val extra = MasterModifier.getModifierList(ctx).single { it.ModifierName == "Level Gula" }
        val extras = screen.findViewById<RecyclerView>(R.id.lvModifier)
        // The extras list may hold other rows, so the row is located by its label instead of its
        // position; single() fails if the name is missing or shown twice.
        val index = (0 until extras.adapter!!.itemCount).single {
            extras.row(it).findViewById<TextView>(R.id.txtNamaModifier).text == "Level Gula"
        }
        // Ticking the box links the extra to this item; the link is read back below by the item's
        // RealItemID and DeviceNo.
        extras.row(index).findViewById<CheckBox>(R.id.cbModifier).isChecked = true

        // made from milk: the ingredient editor opens with the switch
        screen.findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan).isChecked = true
        idle()
        // Turning the switch on shows the ingredient dialog. It is found by its fragment tag once
        // idle() has let the transaction run.
        val recipe = screen.supportFragmentManager.findFragmentByTag("IngredientItemDialog") as IngredientItemDialog
        val milk = recipe.requireView().findViewById<RecyclerView>(R.id.lvIngredients).row(0)
        // The ingredient name is new, so saving the recipe creates a "Susu" item. The assertions
        // check that it is stored with the unit ML and IsProduct false.
        milk.findViewById<EditText>(R.id.actvIngredientName).setText("Susu")
        milk.findViewById<EditText>(R.id.etQtyNeed).setText("150")
        milk.findViewById<EditText>(R.id.actvUnit).setText("ML")
        recipe.click(R.id.btnSave)
        screen.click(R.id.btnSaveItem)

        val item = MasterItem.getItemByName(ctx, "Kopi Susu")
        val db = DBAdapter.getInstance(ctx)
        // Variants come back in order: the regular one at the item's 15000 first, then "Besar" at
        // 20000.
        assertEquals(listOf("Reguler" to 15000.0, "Besar" to 20000.0),
                MasterVariant.getVarianList(db, ctx, item.RealItemID, item.DeviceNo).map { it.VarianName to it.SellPrice })
        assertEquals(listOf(extra.RealModifierID), MasterItemDetailModifier.getModifier(ctx, item.RealItemID, item.DeviceNo).map { it.ModifierID })
        val ingredient = MasterItemDetailIngredients.getIngredients(db, ctx, item.RealItemID, item.DeviceNo).single()
        val susu = MasterItem.getItemByName(ctx, "Susu")
        // The ingredient row points at the new Susu item by RealItemID, with the typed 150 as
        // QtyNeed, and the parent item is marked IsProductHasIngredients.
        assertEquals(listOf(susu.RealItemID, 150.0), listOf(ingredient.IngredientsID, ingredient.QtyNeed))
        assertEquals(listOf("ML", false, true), listOf(susu.Unit, susu.IsProduct, item.IsProductHasIngredients))
    }

    @Test
    fun anExtrasChoiceTakesItsIngredientsFromTheStockedItems() {
        val home = home()
        // A product saved with Stock false next to a stocked "Gula" gives the dialog one item to
        // offer and one to leave out.
        MasterItem(ctx, options()).apply { ItemName = "Es Teh"; Unit = "GLS"; SellPrice = 5000.0; Stock = false; assertEquals("", addItem(ctx)) }
        stockItem("Gula")
        // The dialog is built straight from a choice with newInstance and shown on the home
        // screen's fragment manager. Its callback is empty because the test only reads the
        // adapter.
        val recipe = IngredientModifierDialog.newInstance(MasterModifierDetail().apply { ChoiceName = "Manis" }) {}
        recipe.show(home.supportFragmentManager, "IngredientModifierDialog"); idle()
        // Only Gula is offered; the non-stock Es Teh is not among the ingredient names.
        assertEquals(listOf("Gula"), recipe.adapterIngredient.names)
    }

    @Test
    fun addsASaleTypeThenPricesAnItemForIt() {
        home()
        // Es Teh is the only item, so the per-item markup dialog below lists exactly one row.
        MasterItem(ctx, options()).apply { ItemName = "Es Teh"; Unit = "GLS"; SellPrice = 5000.0; assertEquals("", addItem(ctx)) }
        // the settings' sale type list sends its changes to the cloud; its add and edit forms open as it would open them
        val add = follow(Intent(ctx, AddTypeSellActivity::class.java))
        add.type(R.id.etNamaOpsiMakan, "Ojek Online")
        // A 20 percent markup with the custom box ticked is stored as MarkupPersen 20.0 and
        // isMarkCustom true.
        add.type(R.id.etMarkupPersen, "20")
        add.findViewById<CheckBox>(R.id.cbCustomMarkup).isChecked = true
        add.click(R.id.btnSave)
        val saved = MasterOpsiMakan.getListOpsiMakanAll(ctx).single { it.NamaOpsiMakan == "Ojek Online" }
        assertEquals(listOf(20.0, true), listOf(saved.MarkupPersen, saved.isMarkCustom))
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // a custom markup type prices each item itself
        val edit = follow(Intent(ctx, AddTypeSellActivity::class.java).putExtra(AddTypeSellActivity.KEY_MODE, AddTypeSellActivity.MODE.EDIT)
                .putExtra(AddTypeSellActivity.KEY_MASTER_OPSI_ID, saved.OpsiMakanID))
        // The form opened with KEY_MODE EDIT and the saved OpsiMakanID offers the per-item markup
        // button. Its dialog is found by tag on the activity's fragment manager.
        edit.click(R.id.btnMarkupProduct)
        val dialog = (edit as AddTypeSellActivity).supportFragmentManager.findFragmentByTag("MarkupProductSellTypeDialog")!!
        // The dialog fills its list after it opens, so the test waits for the one row instead of
        // reading the list at once.
        waitUntil("the items to price") { dialog.view?.findViewById<RecyclerView>(R.id.rvItemProduct)?.adapter?.itemCount == 1 }
        // The typed 7000 is what the price table must hold for this item under this sale type.
        dialog.requireView().findViewById<RecyclerView>(R.id.rvItemProduct).row(0).findViewById<EditText>(R.id.tvActvMarkupCustom).setText("7000")
        dialog.click(R.id.btnSimpanCustom)
        val prices = DBAdapter.getInstance(ctx).daoPriceByType
        // The saved price is not visible right after the click, so the table is polled until it
        // holds one row at 7000. That row's opsiMakanId must equal the sale type's
        // RealOpsiMakanID.
        waitUntil("the price saved") { prices.queryForAll().singleOrNull()?.price == 7000.0 }
        assertEquals(saved.RealOpsiMakanID, prices.queryForAll().single().opsiMakanId)
    }
}
