/*
 * Shows one editable row per price entry, with the entry's name as the field hint, and writes each
 * price the user types straight back into the matching list element. The text watcher is attached
 * once per holder when it is created, not on every bind. It finds its item at edit time through
 * the holder's current adapter position. Binding writes the formatted price into the field while
 * the shared rule flag is switched off. Without that, programmatic text would come back through
 * the watcher as a user edit.
 */
package com.brinolia.nuta.feature.item

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.item_price_variant_by_type.view.*

class PriceItemVariantByTypeAdapter(data : List<MasterPriceByType>) : RecyclerView.Adapter<PriceItemVariantByTypeAdapter.MyViewHolder>() {
    // A single instance is shared by every row's watcher, so switching it off during one bind
    // silences all rows until it is switched back on.
    private var textChangedRule = RuleOnTextChanged()


    // Elements are mutated in place by the watchers, so after editing, this list holds the entered
    // prices.
    var data : List<MasterPriceByType> =data

    override fun getItemCount(): Int {
      return  data?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_price_variant_by_type, parent, false
            )



        val holder = MyViewHolder(view)




        holder.itemView.run {
            // Attaching here rather than in onBindViewHolder keeps a recycled row from gaining an
            // extra watcher on each bind.
            edtPriceMarkup.watch(
                holder.itemView.context, object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence, i: Int, i1: Int, i2: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence, i: Int, i1: Int, i2: Int
                    ) {

                    }

                    override fun afterTextChanged(editable: Editable) {
                      // The position is read at each edit, so a recycled holder updates the item
                      // it shows now, not the one it was created for.
                      data[holder.adapterPosition].price =  util.FormattedStringToDouble(context, editable.toString())
                    }
                }, withRp = true, allowDecimal = true, ruleOnTextChanged = textChangedRule
            )
        }

        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.run {
            textField.hint = data[position].opsiMakanName
            // Suppress the watcher while the bound price is written into the field
            textChangedRule.callOnTextChanged = false
            edtPriceMarkup.setText(
               data[position].price.toRp(context, true)
               )
            // It is turned back on only after setText, so later user typing is again parsed and
            // stored as the price.
            textChangedRule.callOnTextChanged = true
        }

    }


    inner class MyViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
