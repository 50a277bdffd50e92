/*
 * Edits one extra held in selectedModifier. The name field, the two checkboxes and the choice rows
 * write straight into that object, and showModifier copies it back into the views with binding
 * raised so their listeners ignore the copy. Choices come from the database for a saved extra and
 * start as two blanks for a new one. The presenter's loadItems answers through setIngredientsData,
 * which decides whether choices show an ingredient button. openIngredients, called by the
 * presenter, opens IngredientModifierDialog, whose result returns through the presenter's
 * updateDetail to updateDetail here.
 */
package com.brinolia.nuta.feature.item

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

/**
 * The extras page of the item screen: the name of an extra (MasterModifier), whether one or more
 * choices may be taken and with a quantity, and its choices with their prices. The activity's save
 * and delete buttons call clickSave and clickDelete; each success goes back to the main page.
 */
class InputModifierFragment : BaseFragment(), InputModifierPresenter.Interface {

    @Inject
    lateinit var inputModifierPresenter: InputModifierPresenter

    /**
     * Null until setItemInterface; the success callbacks then do nothing.
     */
    private var inputItemInterface: InputItemInterface? = null
    /**
     * Edited in place; clickSave and clickDelete pass this same object to the presenter.
     */
    var selectedModifier = MasterModifier()
    /**
     * Only its emptiness is used: with no names, the ingredient button is hidden on every choice.
     */
    private var ingredientNames: List<String> = ArrayList()
    val adapterDetail = AdapterDetail()
    /**
     * Raised by showModifier while it sets the name and checkboxes.
     */
    private var binding = false

    /**
     * The extra to edit; a new MasterModifier adds one. The page shows it at once when its view
     * exists, else when the view is created.
     */
    var masterModifier: MasterModifier
        get() = selectedModifier
        set(value) {
            selectedModifier = value
            // Before the view exists, initProperties shows it instead.
            if (view != null) showModifier()
        }

    /**
     * Returns this so it can be chained after construction.
     */
    fun setItemInterface(inputItemInterface: InputItemInterface): InputModifierFragment {
        this.inputItemInterface = inputItemInterface
        return this
    }

    override fun initLayout(): Int = R.layout.fragment_input_modifier

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        inputModifierPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        view.findViewById<RecyclerView>(R.id.lvDetailModifier).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterDetail
        }
        view.findViewById<EditText>(R.id.etModifierName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!binding) selectedModifier.ModifierName = s.toString()
            }
        })
        view.findViewById<CheckBox>(R.id.cbChooseOneOnly).setOnCheckedChangeListener { _, checked ->
            if (!binding) selectedModifier.ChooseOneOnly = checked
        }
        view.findViewById<CheckBox>(R.id.cbCanAddQuantity).setOnCheckedChangeListener { _, checked ->
            if (!binding) selectedModifier.CanAddQuantity = checked
        }
        view.findViewById<View>(R.id.btnTambahPilihan).setOnClickListener {
            // choices cannot be added while prices by sale type refer to this extra
            if (selectedModifier.ModifierID > 0 && !inputModifierPresenter.checkAddTopingREstriction(selectedModifier)) {
                // Reached only for a saved extra (ModifierID above 0) whose check returns false; a
                // new extra can always take more choices. Example: ModifierID 5 with a false check
                // alerts and adds nothing.
                util.Alert(context, getString(R.string.alert_cannot_add_choice, selectedModifier.ModifierName))
            } else {
                // The blank choice goes at the end, so the insert is notified at size - 1.
                selectedModifier.Detail_Modifier.add(MasterModifierDetail())
                adapterDetail.notifyItemInserted(selectedModifier.Detail_Modifier.size - 1)
            }
        }
        // Its answer arrives through setIngredientsData; setItems is ignored here.
        inputModifierPresenter.loadItems()
        showModifier()
    }

    /**
     * Returns without effect until the view exists. Loads the choice list once, when it is null: a
     * saved extra reads its choices by RealModifierID and DeviceNo, and a new one gets an empty
     * list.
     */
    fun showModifier() {
        val view = view ?: return
        if (selectedModifier.Detail_Modifier == null) {
            selectedModifier.Detail_Modifier = if (selectedModifier.ModifierID > 0)
                MasterModifierDetail.getModifierDetailList(context, selectedModifier.RealModifierID, selectedModifier.DeviceNo)
            else ArrayList()
        }
        // a new extra starts with two empty choices
        while (selectedModifier.ModifierID == 0 && selectedModifier.Detail_Modifier.size < 2) {
            // For a new extra, 0 choices become 2 and 1 becomes 2; a saved extra is never padded,
            // even when it has none.
            selectedModifier.Detail_Modifier.add(MasterModifierDetail())
        }
        // CheckBox and EditText setters fire their listeners at once; the flag keeps them from
        // writing into selectedModifier while it is the source.
        binding = true
        view.findViewById<EditText>(R.id.etModifierName).setText(selectedModifier.ModifierName)
        view.findViewById<CheckBox>(R.id.cbChooseOneOnly).isChecked = selectedModifier.ChooseOneOnly
        view.findViewById<CheckBox>(R.id.cbCanAddQuantity).isChecked = selectedModifier.CanAddQuantity
        binding = false
        // A full refresh, since the choice list may be a different object than before.
        adapterDetail.notifyDataSetChanged()
    }

    fun clickSave() {
        // The presenter answers through successSave, successUpdate or setError.
        inputModifierPresenter.saveData(selectedModifier)
    }

    fun clickDelete() {
        inputModifierPresenter.deleteData(selectedModifier)
    }

    override fun setItems(items: List<MasterItem>) {
    }

    /**
     * A new list rebinds every choice so the ingredient buttons show or hide.
     */
    override fun setIngredientsData(items: List<String>) {
        ingredientNames = items
        adapterDetail.notifyDataSetChanged()
    }

    override fun successSave() {
        inputItemInterface?.showMain()
    }

    override fun successUpdate() {
        inputItemInterface?.showMain()
    }

    override fun successDelete() {
        inputItemInterface?.showMain()
    }

    /**
     * position is carried through the dialog so its result replaces the same choice in
     * updateDetail.
     */
    override fun openIngredients(selectedModifierDetail: MasterModifierDetail, position: Int) {
        IngredientModifierDialog.newInstance(selectedModifierDetail) {
            inputModifierPresenter.updateDetail(it, position)
        }.show(childFragmentManager, "IngredientModifierDialog")
    }

    /**
     * Replaces the choice object at position; for example, position 1 replaces the second choice.
     * position must be inside the list.
     */
    override fun updateDetail(item: MasterModifierDetail, position: Int) {
        selectedModifier.Detail_Modifier[position] = item
        adapterDetail.notifyItemChanged(position)
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        inputModifierPresenter.detachView()
    }

    class ViewHolderDetail(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterDetail : RecyclerView.Adapter<ViewHolderDetail>() {
        /**
         * Same role as binding, for a choice row being filled in onBindViewHolder.
         */
        private var bindingRow = false

        /**
         * 0 while Detail_Modifier is still null, before showModifier has loaded it.
         */
        override fun getItemCount(): Int = selectedModifier.Detail_Modifier?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDetail {
            val holder = ViewHolderDetail(LayoutInflater.from(parent.context).inflate(R.layout.item_modifier_choice, parent, false))
            val view = holder.itemView
            view.findViewById<EditText>(R.id.etChoiceName).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The row is looked up at edit time because holders are reused; NO_POSITION
                    // skips the write.
                    val pos = holder.adapterPosition
                    if (!bindingRow && pos != RecyclerView.NO_POSITION) selectedModifier.Detail_Modifier[pos].ChoiceName = s.toString()
                }
            })
            view.findViewById<EditText>(R.id.etChoicePrice).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val pos = holder.adapterPosition
                    if (!bindingRow && pos != RecyclerView.NO_POSITION) {
                        // A blank price stores 0.0, which onBindViewHolder shows as an empty
                        // field.
                        selectedModifier.Detail_Modifier[pos].ChoicePrice =
                                if (s.isNullOrBlank()) 0.0 else util.FormattedStringToDouble(context, s.toString())
                    }
                }
            })
            view.findViewById<View>(R.id.btnIngredient).setOnClickListener {
                val pos = holder.adapterPosition
                // the extra is saved first, so the choice has an id its ingredients can refer to
                if (pos != RecyclerView.NO_POSITION) inputModifierPresenter.saveData(selectedModifier, pos)
            }
            // Removes the choice from selectedModifier at once, without the restriction checked
            // when adding.
            view.findViewById<View>(R.id.btnDeleteChoice).setOnClickListener {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    selectedModifier.Detail_Modifier.removeAt(pos)
                    notifyItemRemoved(pos)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolderDetail, position: Int) {
            val detail = selectedModifier.Detail_Modifier[position]
            val view = holder.itemView
            bindingRow = true
            view.findViewById<EditText>(R.id.etChoiceName).setText(detail.ChoiceName)
            // 0.0 shows as empty. Below, the field is enabled for a choice not yet stored
            // (DetailID 0), or when the presenter allows editing its price.
            view.findViewById<EditText>(R.id.etChoicePrice).setText(
                    if (detail.ChoicePrice == 0.0) "" else util.formatDecimalToPrice(view.context, detail.ChoicePrice))
            // a price set by sale type is edited there, not here
            view.findViewById<EditText>(R.id.etChoicePrice).isEnabled =
                    detail.DetailID == 0 || inputModifierPresenter.checkTopingEditablePrice(detail)
            bindingRow = false
            view.findViewById<View>(R.id.btnIngredient).visibility =
                    if (ingredientNames.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
