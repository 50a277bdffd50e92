/*
 * Shows the ingredients of one extra choice as editable rows, loading them from the database the
 * first time. On save, it writes the rows back onto modifierDetail and asks the presenter to store
 * the choice. The presenter answers through successUpdate, which passes the choice to onUpdated
 * and closes, or through setError; setListUnits and setItems answer loadData. Unlike the item
 * dialog, every named row must match a loaded item, and this is checked before its quantity.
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
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

/**
 * Edits the ingredients one choice of an extra (a saved MasterModifierDetail) uses up. The
 * ingredients are existing stock items picked by name; IngredientModifierPresenter stores them
 * with the choice and onUpdated hands the choice back.
 */
class IngredientModifierDialog : BaseDialogFragment(), IngredientModifierPresenter.Interface {

    @Inject
    lateinit var ingredientItemPresenter: IngredientModifierPresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Set by newInstance and read from initProperties onward; the dialog edits this object itself.
     */
    lateinit var modifierDetail: MasterModifierDetail
    /**
     * Called from successUpdate with the choice the presenter returns.
     */
    var onUpdated: ((MasterModifierDetail) -> Unit)? = null
    val adapterIngredient = IngredientRowAdapter()
    private var items: List<MasterItem> = ArrayList()

    companion object {
        fun newInstance(modifierDetail: MasterModifierDetail, onUpdated: (MasterModifierDetail) -> Unit): IngredientModifierDialog {
            val dialog = IngredientModifierDialog()
            dialog.modifierDetail = modifierDetail
            dialog.onUpdated = onUpdated
            return dialog
        }
    }

    override fun initLayout(): Int = R.layout.dialog_ingredient

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        ingredientItemPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // The unit slot of the title is left empty for a choice.
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.bahan_untuk, "", modifierDetail.ChoiceName)
        // Loaded only when the choice carries no list yet, then kept on it, so a later opening
        // shows the list save last put there.
        if (modifierDetail.Detail_Ingredients == null) {
            modifierDetail.Detail_Ingredients = MasterModifierDetailIngredients.getIngredients(context,
                    modifierDetail.RealDetailID, modifierDetail.DeviceNo)
        }
        modifierDetail.Detail_Ingredients.forEach {
            // Falls back to a lookup by IngredientsID and IngredientsDeviceNo. If neither finds an
            // item, the row has an empty name and is left out of the list on the next save.
            val item = it.Ingredients ?: MasterItem.getItemByIDAndDevice(context, it.IngredientsID, it.IngredientsDeviceNo)
            adapterIngredient.rows.add(IngredientRowAdapter.Row(item?.ItemName ?: "", it.QtyNeed, item?.Unit ?: "",
                    item?.PurchasePrice ?: 0.0, it))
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
     * Rows with a blank name are skipped. The first row whose name matches no item in items, or
     * whose quantity is not above 0, stops the save with an alert. Until setItems has run, items
     * is empty, so any named row fails the name check.
     */
    fun save() {
        val list = ArrayList<MasterModifierDetailIngredients>()
        for (row in adapterIngredient.filledRows()) {
            val item = items.firstOrNull { it.ItemName.equals(row.name.trim(), true) }
            if (item == null) {
                util.Alert(context, getString(R.string.bahan_tidak_ditemukan, row.name))
                return
            }
            if (row.qtyNeed <= 0.0) {
                util.Alert(context, getString(R.string.masukkan_jumlah_bahan, row.name))
                return
            }
            val detail = row.source as? MasterModifierDetailIngredients ?: MasterModifierDetailIngredients()
            // Each ingredient is tied to the extra the choice belongs to, by its ModifierID and
            // ModifierDeviceNo.
            detail.ModifierID = modifierDetail.ModifierID
            detail.ModifierDeviceNo = modifierDetail.ModifierDeviceNo
            // The IDs and the attached item come from the matched stock item, so the stored name
            // is that item's spelling.
            detail.IngredientsID = item.RealItemID
            detail.IngredientsDeviceNo = item.DeviceNo
            detail.QtyNeed = row.qtyNeed
            detail.Ingredients = item
            list.add(detail)
        }
        // The choice holds the new list from here on, before the presenter reports the outcome.
        modifierDetail.Detail_Ingredients = list
        ingredientItemPresenter.saveData(modifierDetail)
    }

    /**
     * The dialog closes only here, after the presenter reports success; on setError it stays open.
     */
    override fun successUpdate(m: MasterModifierDetail) {
        onUpdated?.invoke(m)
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
