package com.brinolia.nuta.items

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.supplier.SupplierActivity
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity
import com.brinolia.nuta.model.EventModel.EventSupplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.feature.item.IngredientItemDialog

/** The jobs of the item, category, sale type and supplier screens, with typed input. */
@RunWith(RobolectricTestRunner::class)
class ItemsScreensTest : ItemsTestBase() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun addsAnItemWithItsCategoryAndPriceThenEditsIt() {
        val drinks = MasterCategory().apply { CategoryName = "Minuman"; assertEquals("", addItem(ctx)) }
        val add = open(InputItemActivity::class.java, Intent(ctx, InputItemActivity::class.java)
                .putExtra(InputItemActivity.KEY_MASTER_CATEGORY_ID, drinks.RealCategoryID)
                .putExtra(InputItemActivity.KEY_MASTER_CATEGORY_DEVNO, drinks.DeviceNo))
        add.type(R.id.etItemName, "Es Teh")
        add.type(R.id.actvSatuan, "GLS")
        add.type(R.id.actvSellPrice, "5000")
        add.click(R.id.btn_simpan)
        val item = MasterItem.getItemByName(ctx, "Es Teh")
        assertEquals(listOf("GLS", 5000.0, drinks.RealCategoryID), listOf(item.Unit, item.SellPrice, item.CategoryID))
        assertTrue(add.isFinishing)

        val edit = open(InputItemActivity::class.java, Intent(ctx, InputItemActivity::class.java)
                .putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, item.ItemID))
        assertEquals("Es Teh", edit.findViewById<EditText>(R.id.etItemName).text.toString())
        edit.type(R.id.etItemName, "Es Teh Manis")
        edit.click(R.id.btn_simpan)
        assertEquals("Es Teh Manis", MasterItem.getItemByID(ctx, item.ItemID).ItemName)
    }

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun addsAnItemWithVariantsAnExtraAndIngredientsOnATablet() {
        options { PriceVariation = true; MenuRacikan = true }
        val screen = open(InputItemActivity::class.java)
        screen.type(R.id.etItemName, "Kopi Susu")
        screen.type(R.id.actvSellPrice, "15000")

        // variants: the regular one at the main price, and a large one
        screen.click(R.id.rlBtnTambahVarian)
        val large = screen.findViewById<RecyclerView>(R.id.lvDetailVarian).row(1)
        large.findViewById<EditText>(R.id.actvVarianName).setText("Besar")
        large.findViewById<EditText>(R.id.actvVarianSellPrice).setText("20000")
        screen.click(R.id.btnSaveItem)

        // a new extra with two choices, then ticked for this item
        screen.click(R.id.llTambahPilihanEkstra)
        screen.type(R.id.etModifierName, "Level Gula")
        val choices = screen.findViewById<RecyclerView>(R.id.lvDetailModifier)
        choices.row(0).findViewById<EditText>(R.id.etChoiceName).setText("Normal")
        choices.row(1).findViewById<EditText>(R.id.etChoiceName).setText("Extra")
        choices.row(1).findViewById<EditText>(R.id.etChoicePrice).setText("2000")
        screen.click(R.id.btnSaveItem)
        val extra = MasterModifier.getModifierList(ctx).single { it.ModifierName == "Level Gula" }
        val extras = screen.findViewById<RecyclerView>(R.id.lvModifier)
        val index = (0 until extras.adapter!!.itemCount).single {
            extras.row(it).findViewById<TextView>(R.id.txtNamaModifier).text == "Level Gula"
        }
        extras.row(index).findViewById<CheckBox>(R.id.cbModifier).isChecked = true

        // made from milk: the ingredient editor opens with the switch
        screen.findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan).isChecked = true
        idle()
        val recipe = screen.supportFragmentManager.findFragmentByTag("IngredientItemDialog") as IngredientItemDialog
        val milk = recipe.requireView().findViewById<RecyclerView>(R.id.lvIngredients).row(0)
        milk.findViewById<EditText>(R.id.actvIngredientName).setText("Susu")
        milk.findViewById<EditText>(R.id.etQtyNeed).setText("150")
        milk.findViewById<EditText>(R.id.actvUnit).setText("ML")
        recipe.requireView().findViewById<View>(R.id.btnSave).performClick()
        idle()
        screen.click(R.id.btnSaveItem)

        val item = MasterItem.getItemByName(ctx, "Kopi Susu")
        val db = DBAdapter.getInstance(ctx)
        assertEquals(listOf("Reguler" to 15000.0, "Besar" to 20000.0),
                MasterVariant.getVarianList(db, ctx, item.RealItemID, item.DeviceNo).map { it.VarianName to it.SellPrice })
        assertEquals(listOf(extra.RealModifierID), MasterItemDetailModifier.getModifier(ctx, item.RealItemID, item.DeviceNo).map { it.ModifierID })
        val ingredient = MasterItemDetailIngredients.getIngredients(db, ctx, item.RealItemID, item.DeviceNo).single()
        val susu = MasterItem.getItemByName(ctx, "Susu")
        assertEquals(listOf(susu.RealItemID, 150.0), listOf(ingredient.IngredientsID, ingredient.QtyNeed))
        assertEquals(listOf("ML", false, true), listOf(susu.Unit, susu.IsProduct, item.IsProductHasIngredients))
    }

    @Test
    fun addsACategory() {
        val screen = open(InputCategoryActivity::class.java)
        screen.click(R.id.llAddCategory)
        screen.type(R.id.actvNamaKategori, "Bahan Baku")
        screen.click(R.id.btnSaveCategory)
        val saved = MasterCategory.getCategoryList(ctx).single { it.CategoryName == "Bahan Baku" }
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(saved.RealCategoryID, result.getIntExtra("id", -1))
    }

    @Test
    fun addsASaleTypeWithItsMarkup() {
        val screen = open(AddTypeSellActivity::class.java)
        screen.type(R.id.etNamaOpsiMakan, "Ojek Online")
        screen.type(R.id.etMarkupPersen, "20")
        screen.findViewById<CheckBox>(R.id.cbCustomMarkup).isChecked = true
        screen.click(R.id.btnSave)
        val saved = MasterOpsiMakan.getListOpsiMakanAll(ctx).single { it.NamaOpsiMakan == "Ojek Online" }
        assertEquals(20.0, saved.MarkupPersen, 0.0)
        assertTrue(saved.isMarkCustom)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun addsASupplierAndPicksIt() {
        val picked = ArrayList<MasterSupplier?>()
        val listening = RxBus.listen(EventSupplier::class.java).subscribe { picked.add(it.data) }
        val screen = open(SupplierActivity::class.java)
        screen.click(R.id.btnAdd)
        screen.type(R.id.etName, "CV Sumber Air")
        screen.type(R.id.etPhone, "0812345")
        screen.type(R.id.etAddress, "Jl. Mawar 1")
        screen.click(R.id.btnBayar)
        val saved = MasterSupplier().getListSupplier(ctx).single()
        assertEquals(listOf("CV Sumber Air", "0812345", "Jl. Mawar 1"), listOf(saved.SupplierName, saved.SupplierPhone, saved.SupplierAddress))
        assertEquals("CV Sumber Air", picked.single()?.SupplierName)

        // the list page picks it: row 0 is "no supplier", row 1 the supplier
        val list = open(SupplierActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView).apply { scrollToPosition(1) }
        idle()
        val row = rows.findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<View>(R.id.llContainer).performClick()
        idle()
        assertEquals(saved.RealSupplierID, picked.last()?.RealSupplierID)
        assertTrue(list.isFinishing)
        listening.dispose()
    }
}
