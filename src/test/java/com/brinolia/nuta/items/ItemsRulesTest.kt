/*
 * Drives the stock, item and sale-type presenters directly and checks what they report to their
 * views and what they leave in the database. Each view is a reflection proxy that logs every
 * method call as its name and first argument, so a test can assert the order and content of those
 * calls. Every assertion reads the log right after the presenter call, so the calls must be
 * reported before that call returns. Data goes in through the data classes' own add and update
 * methods, the way the app saves it.
 */
package com.brinolia.nuta.items

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.feature.stock.StokInterface
import com.brinolia.nuta.feature.stock.StokPresenter
import com.brinolia.nuta.feature.stock.input.InputMainStockPresenter
import com.brinolia.nuta.feature.typesell.AddTypeSellInterface
import com.brinolia.nuta.feature.typesell.AddTypeSellPresenter
import com.brinolia.nuta.model.EventModel.EventRefreshSellType
import com.brinolia.nuta.network.InterfaceWS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.brinolia.nuta.utils.LoginHelper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The rules the stock and item jobs rest on: purchase totals, deleting a stock item, deleting a sale type. */
@RunWith(RobolectricTestRunner::class)
class ItemsRulesTest : ItemsAppBase() {

    /**
     * Runs before every test, so each presenter works on an installed outlet with Admin logged in.
     */
    @Before
    fun admin() {
        installedOutlet()
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "Admin", "12345"))
    }

    /** A view that records which of its methods the presenter called, with the first argument. */
    private inline fun <reified T> recorder(calls: MutableList<Pair<String, Any?>>): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
                calls.add(m.name to args?.firstOrNull())
                // A method returning a primitive boolean gets false, because the proxy cannot
                // unbox a null into a primitive return type. Every other method gets null.
                if (m.returnType == Boolean::class.javaPrimitiveType) false else null
            } as T

    @Test
    fun purchaseTotalAppliesEachLinesDiscountAndSkipsEmptyLines() {
        // The web-service proxy logs into a list that nothing reads; only the view's calls are
        // checked.
        val ws = recorder<InterfaceWS>(ArrayList())
        val calls = ArrayList<Pair<String, Any?>>()
        val presenter = StokPresenter(ctx, RxBus, ws).apply { attachView(recorder<StokInterface>(calls)) }
        // The item id defaults to 7, so every line counts except the one given id 0.
        fun line(qty: Double, price: Double, discount: String, id: Int = 7) = PurchaseItemDetail().apply {
            ItemID = id; Quantity = qty; UnitPrice = price; Discount = discount
        }
        val purchase = Purchase().apply {
            Details_Item.add(line(3.0, 1000.0, "10%"))     // 3000 less 10%
            Details_Item.add(line(2.0, 500.0, "100"))      // 1000 less 100
            Details_Item.add(line(-1.0, 2000.0, "500"))    // a return: -2000 moves toward zero
            Details_Item.add(line(5.0, 9999.0, "", id = 0)) // no item
        }
        presenter.updateTotal(purchase, options())
        // 3000 less 10% is 2700, 1000 less 100 is 900, and -2000 less 500 is -1500. The fourth
        // line has no item and gets no subtotal that is checked here.
        assertEquals(listOf(2700.0, 900.0, -1500.0), purchase.Details_Item.take(3).map { it.SubTotal })
        // 2700 + 900 - 1500 = 2100. The 5 × 9999 of the item-less line adds nothing.
        assertEquals(2100.0, purchase.Total, 0.0)
        // The total must be the last thing the view hears, after every subtotal is computed.
        assertEquals("setTotal" to 2100.0, calls.last())
    }

    @Test
    fun deletingAStockItemReportsEitherRemovalOrTheReason() {
        val calls = ArrayList<Pair<String, Any?>>()
        val presenter = InputMainStockPresenter(ctx, RxBus).apply { attachView(recorder<InputMainStockPresenter.Interface>(calls)) }
        val sugar = stockItem("Gula")
        val syrup = stockItem("Sirup")
        // Sirup is made from Gula, so Gula cannot go
        MasterItem.getItemByName(ctx, "Sirup").apply {
            // Sirup becomes a product with ingredients, and its one ingredient points at Gula by
            // RealItemID and DeviceNo. That link is what blocks Gula's delete.
            IsProduct = true; IsProductHasIngredients = true
            Details_Ingredients = arrayListOf(MasterItemDetailIngredients().apply {
                IngredientsID = sugar.RealItemID; IngredientsDeviceNo = sugar.DeviceNo; QtyNeed = 1.0; Ingredients = sugar
            })
            assertEquals("", updateItem(ctx))
        }
        val answers = ArrayList<Boolean>()
        // The callback receives each attempt's result. Gula's attempt must give false and report
        // only setError to the view.
        presenter.deleteItem(sugar, 0) { answers.add(it) }
        assertEquals(listOf("setError"), calls.map { it.first })
        calls.clear()
        // Sirup is read again by name, so the delete works on the stored row with its ingredient
        // link, not on the object made before the update.
        presenter.deleteItem(MasterItem.getItemByName(ctx, "Sirup"), 3) { answers.add(it) }
        assertEquals(listOf("onSuccessRemove"), calls.map { it.first })
        assertEquals(listOf(false, true), answers)
        // After the delete, a lookup by the same name finds nothing.
        assertEquals(null, MasterItem.getItemByName(ctx, syrup.ItemName))
    }

    @Test
    fun aChoiceWhoseNameIsClearedLeavesItsExtra() {
        MasterModifier().apply {
            ModifierName = "Saus"
            Detail_Modifier = arrayListOf(MasterModifierDetail().apply { ChoiceName = "Sambal" },
                MasterModifierDetail().apply { ChoiceName = "Tomat" })
            assertEquals("", addItem(ctx))
        }
        fun saus() = MasterModifier.getModifierListWithDetail(ctx).single { it.ModifierName == "Saus" }
        saus().apply {
            // Only Tomat's name is cleared; the update must drop that choice and keep Sambal.
            Detail_Modifier.single { it.ChoiceName == "Tomat" }.ChoiceName = ""
            assertEquals("", updateItem(ctx))
        }
        assertEquals(listOf("Sambal"), saus().Detail_Modifier.map { it.ChoiceName })
    }

    @Test
    fun anExtrasChoiceOfAnItemHasThePriceSetForASaleType() {
        val saus = MasterModifier().apply {
            ModifierName = "Saus"
            Detail_Modifier = arrayListOf(MasterModifierDetail().apply { ChoiceName = "Sambal"; ChoicePrice = 1000.0 })
            assertEquals("", addItem(ctx))
        }
        // The choice is read back from the database so that its RealDetailID is the one assigned
        // on save.
        val sambal = MasterModifier.getModifierListWithDetail(ctx).single { it.ModifierName == "Saus" }.Detail_Modifier.single()
        val bakso = MasterItem(ctx, options()).apply {
            ItemName = "Bakso"; Unit = "PCS"; SellPrice = 15000.0
            Details_Modifier = listOf(MasterItemDetailModifier().apply { ModifierID = saus.RealModifierID; ModifierDeviceNo = saus.DeviceNo })
            assertEquals("", addItem(ctx))
        }
        val takeAway = MasterOpsiMakan.getListOpsiMakanAll(ctx).single { it.NamaOpsiMakan == "Bungkus" }
        // The price row ties together the modifier, its Sambal choice and the Bungkus sale type,
        // each by id and device number.
        DBAdapter.getInstance(ctx).daortMasterModifierPriceByType.create(MasterModifierPriceByType().apply {
            RealID = 1; ModifierID = saus.RealModifierID; ModifierDeviceNo = saus.DeviceNo; Price = 1500.0
            OpsiMakanID = takeAway.RealOpsiMakanID; OpsiMakanDeviceNo = takeAway.DeviceNo
            ModifierDetailID = sambal.RealDetailID; ModifierDetailDeviceNo = sambal.DeviceNo
        })
        // The lookup goes by item, sale type and choice. It must return the type's 1500, not the
        // 1000 the choice itself carries.
        val price = MasterModifierPriceByType.getTopingMarkupPrice(ctx, bakso.RealItemID, bakso.DeviceNo, takeAway.RealOpsiMakanID, sambal.RealDetailID)
        assertEquals(1500.0, price.Price, 0.0)
    }

    @Test
    fun aDefaultSaleTypeCannotBeDeletedAndNoOneIsToldItWas() {
        val events = ArrayList<EventRefreshSellType>()
        // Every EventRefreshSellType posted on the bus is collected, so the test can count the
        // notifications each delete sends.
        val listening = RxBus.listen(EventRefreshSellType::class.java).subscribe { events.add(it) }
        val calls = ArrayList<Pair<String, Any?>>()
        val presenter = AddTypeSellPresenter(ctx, RxBus).apply { attachView(recorder<AddTypeSellInterface>(calls)) }
        // The first type whose TipeOpsiMakan is 1 or 2 stands as the default type that must refuse
        // deletion.
        val dineIn = MasterOpsiMakan.getListOpsiMakanAll(ctx).first { it.TipeOpsiMakan == 1 || it.TipeOpsiMakan == 2 }
        presenter.deleteData(dineIn)
        // The refused delete makes exactly one view call, and it is setError.
        assertEquals("setError", calls.single().first)
        assertEquals(0, events.size)

        // A type created here is not a default one. Deleting it must post one SellTypeDeleted
        // event and end with successDelete.
        val delivery = MasterOpsiMakan().apply { NamaOpsiMakan = "Antar"; assertEquals("", create(ctx)) }
        presenter.deleteData(delivery)
        assertEquals(EventRefreshSellType.SellTypeDeleted, events.single().actionType)
        assertEquals("successDelete", calls.last().first)
        listening.dispose()
    }
}
