/*
 * Lets the user build an item's ingredient list row by row. On save, it turns the filled rows into
 * MasterItemDetailIngredients and closes. The rows live in IngredientRowAdapter, seeded from
 * details. The presenter's loadData answers through setListUnits and setItems, which supply the
 * suggestions and the known items that save matches names against. Save stops at the first row
 * without a positive quantity, showing an alert and publishing nothing.
 */
package com.brinolia.nuta.feature.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.model.EventModel.EventMasterItemDetailIngredients
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

/**
 * Edits the recipe of an item that is made from ingredients: each row is an ingredient with the
 * quantity one unit of the item needs. Saving publishes the list as
 * EventMasterItemDetailIngredients; InputMainFragment puts it on the item, and its clickSave links
 * or creates the ingredient items by name.
 */
class IngredientItemDialog : BaseDialogFragment(), IngredientItemPresenter.Interface {

    /**
     * Filled by initInjection; initProperties calls loadData on it, so injection has to have run
     * by then.
     */
    @Inject
    lateinit var ingredientItemPresenter: IngredientItemPresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Stored ingredients shown as the first rows; null or empty starts the editor with one blank
     * row.
     */
    var details: List<MasterItemDetailIngredients>? = null
    var itemName = ""
    var unit = ""
    val adapterIngredient = IngredientRowAdapter()
    /**
     * Known items from setItems; until they arrive, save treats every typed name as a new
     * ingredient.
     */
    private var items: List<MasterItem> = ArrayList()

    companion object {
        fun newInstance(details: List<MasterItemDetailIngredients>?, itemName: String, unit: String): IngredientItemDialog {
            val dialog = IngredientItemDialog()
            dialog.details = details
            dialog.itemName = itemName
            dialog.unit = unit
            return dialog
        }
    }

    override fun initLayout(): Int = R.layout.dialog_ingredient

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        ingredientItemPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.bahan_untuk, unit.ifEmpty { "Porsi" }, itemName)
        // A stored ingredient without its Ingredients item becomes a row with an empty name, which
        // filledRows drops when saving.
        details?.forEach {
            adapterIngredient.rows.add(IngredientRowAdapter.Row(it.Ingredients?.ItemName ?: "", it.QtyNeed,
                    it.Ingredients?.Unit ?: "", it.Ingredients?.PurchasePrice ?: 0.0, it))
        }
        if (adapterIngredient.rows.isEmpty()) adapterIngredient.rows.add(IngredientRowAdapter.Row())
        view.findViewById<RecyclerView>(R.id.lvIngredients).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterIngredient
        }
        view.findViewById<View>(R.id.btnAddIngredient).setOnClickListener {
            adapterIngredient.rows.add(IngredientRowAdapter.Row())
            adapterIngredient.notifyItemInserted(adapterIngredient.rows.size - 1)
        }
        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                save()
            }
        })
        ingredientItemPresenter.loadData()
    }

    /**
     * Reads the rows as they stand in the adapter, skipping rows with a blank name. Example: rows
     * "Sugar" 2 and "Salt" 0 stop at Salt with an alert; if Sugar came from details, that stored
     * object already holds the new values.
     */
    fun save() {
        val list = ArrayList<MasterItemDetailIngredients>()
        for (row in adapterIngredient.filledRows()) {
            if (row.qtyNeed <= 0.0) {
                util.Alert(context, getString(R.string.masukkan_jumlah_bahan, row.name))
                return
            }
            // A row built from a stored ingredient updates that object, keeping its other fields;
            // a new row gets a fresh one.
            val detail = row.source as? MasterItemDetailIngredients ?: MasterItemDetailIngredients()
            // an ingredient typed by the name of an existing item is that item
            val existing = items.firstOrNull { it.ItemName.equals(row.name.trim(), true) }
            // The match is case-insensitive on the trimmed name: " sugar" matches item "Sugar" and
            // takes its RealItemID, DeviceNo and spelling. No match gives IngredientsID 0 and
            // IngredientsDeviceNo 1 with the trimmed typed name.
            detail.IngredientsID = existing?.RealItemID ?: 0
            detail.IngredientsDeviceNo = existing?.DeviceNo ?: 1
            detail.QtyNeed = row.qtyNeed
            // Ingredients is replaced by a new MasterItem holding only the name, unit and purchase
            // price from the row.
            detail.Ingredients = MasterItem()
            detail.Ingredients.ItemName = existing?.ItemName ?: row.name.trim()
            detail.Ingredients.Unit = row.unit
            detail.Ingredients.PurchasePrice = row.purchasePrice
            list.add(detail)
        }
        // Published even when no row has a name, as an empty list.
        rxBus.publish(EventMasterItemDetailIngredients(list))
        dismiss()
    }

    override fun setListUnits(list: ArrayList<String>) {
        adapterIngredient.units = list
        adapterIngredient.notifyDataSetChanged()
    }

    override fun setItems(list: List<MasterItem>, names: ArrayList<String>) {
        items = list
        adapterIngredient.names = names
        adapterIngredient.notifyDataSetChanged()
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        ingredientItemPresenter.detachView()
    }
}
