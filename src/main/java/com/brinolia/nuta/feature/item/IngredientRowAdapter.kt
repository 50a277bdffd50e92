/*
 * Keeps the editable ingredient rows in rows and mirrors them in a list of row views. Each holder
 * gets its text watchers once, in onCreateViewHolder. Those watchers write typed text into the row
 * at the holder's current position. onBindViewHolder fills the fields from a row with binding
 * raised, so the watchers ignore it. The dialogs add rows and swap names and units themselves,
 * then notify; filledRows is what they save.
 */
package com.brinolia.nuta.feature.item

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.utils.util

/**
 * Rows of the ingredient editors (IngredientItemDialog, IngredientModifierDialog): ingredient
 * name, quantity needed, unit and purchase price. Edits are written into the rows as they are
 * typed; source keeps the stored ingredient a row was built from.
 */
class IngredientRowAdapter : RecyclerView.Adapter<IngredientRowAdapter.ViewHolder>() {

    /**
     * A quantity or price of 0 stands for an empty field; source is null for a row added in the
     * editor.
     */
    class Row(var name: String = "", var qtyNeed: Double = 0.0, var unit: String = "",
              var purchasePrice: Double = 0.0, var source: Any? = null)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var rows = ArrayList<Row>()
    /**
     * Suggestions for the name field and, below, the unit field; a fresh ArrayAdapter over them is
     * set on each bind.
     */
    var names = ArrayList<String>()
    var units = ArrayList<String>()
    /**
     * Raised while onBindViewHolder calls setText, which fires the watchers synchronously. Without
     * it, a bound quantity would be parsed back from its formatted text into the row.
     */
    private var binding = false

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ingredient, parent, false))
        val view = holder.itemView
        fun watch(field: EditText, write: (Row, String) -> Unit) {
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Holders are reused for other rows, so the row is looked up at edit time;
                    // NO_POSITION skips the write.
                    val pos = holder.adapterPosition
                    if (!binding && pos != RecyclerView.NO_POSITION) write(rows[pos], s.toString())
                }
            })
        }
        watch(view.findViewById(R.id.actvIngredientName)) { row, s -> row.name = s }
        watch(view.findViewById(R.id.etQtyNeed)) { row, s -> row.qtyNeed = toDouble(view, s) }
        watch(view.findViewById(R.id.actvUnit)) { row, s -> row.unit = s }
        watch(view.findViewById(R.id.etPurchasePrice)) { row, s -> row.purchasePrice = toDouble(view, s) }
        view.findViewById<View>(R.id.btnDeleteIngredient).setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // Deleting the last row leaves the list empty; no blank row is put back.
                rows.removeAt(pos)
                notifyItemRemoved(pos)
            }
        }
        return holder
    }

    /**
     * A cleared field stores 0.0; any other text goes through FormattedStringToDouble.
     */
    private fun toDouble(view: View, s: String): Double =
            if (s.isBlank()) 0.0 else util.FormattedStringToDouble(view.context, s)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        val context = view.context
        binding = true
        view.findViewById<AutoCompleteTextView>(R.id.actvIngredientName).apply {
            setAdapter(ArrayAdapter(context, R.layout.spinner_item, R.id.textview, names))
            setText(row.name)
        }
        view.findViewById<AutoCompleteTextView>(R.id.actvUnit).apply {
            setAdapter(ArrayAdapter(context, R.layout.spinner_item, R.id.textview, units))
            setText(row.unit)
        }
        view.findViewById<EditText>(R.id.etQtyNeed).setText(if (row.qtyNeed == 0.0) "" else util.formatDecimalToPrice(context, row.qtyNeed))
        view.findViewById<EditText>(R.id.etPurchasePrice).setText(if (row.purchasePrice == 0.0) "" else util.formatDecimalToPrice(context, row.purchasePrice))
        binding = false
    }

    /** rows with a name, in list order */
    fun filledRows(): List<Row> = rows.filter { it.name.isNotBlank() }
}
