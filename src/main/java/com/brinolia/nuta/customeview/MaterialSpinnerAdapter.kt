/*
 * Renders each dining option as a spinner row and, for options with a nonzero markup percent,
 * previews the current sale's total before and after that markup. getView recomputes these totals
 * from every line item and modifier of the sale on each call, so the preview reflects the sale as
 * it is at display time. The adapter's filter hands back the full option array untouched.
 */
package com.brinolia.nuta.customeview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.util

class MaterialSpinnerAdapter(
    context: Context, private val layout: Int, private val sale: Sale,
    private val masterOpsiMakan: Array<MasterOpsiMakan>
) :
    ArrayAdapter<MasterOpsiMakan>(context, layout, masterOpsiMakan) {

    /**
     * Same array given to the superclass; getView and the filter index into it directly rather
     * than through the adapter's own item list.
     */
    private val values: Array<MasterOpsiMakan>

    init {
        this.values = masterOpsiMakan
    }

    /**
     * Returns every option for any constraint, including null, so the shown list never shrinks.
     */
    private val filterThatDoesNothing: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            results.values = values
            results.count = values.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(layout, null)
        }
        val tvName = view!!.findViewById<TextView>(R.id.tvName)
        val txtSaleTypeNote = view.findViewById<TextView>(R.id.txtSaleTypeNote)
        val rlBeforeAfterMarkup = view.findViewById<LinearLayout>(R.id.containerMarkup)
        val tvTotalPrice = view.findViewById<TextView>(R.id.tvTotalPrice)
        val tvTotalMarkupPrice = view.findViewById<TextView>(R.id.tvTotalMarkupPrice)
        val opsiMakan = values[position]
        tvName.text = opsiMakan.NamaOpsiMakan

        // Hidden first because a recycled row may still show the markup views from an earlier
        // option.
        gone(rlBeforeAfterMarkup)
        gone(txtSaleTypeNote)

        if (opsiMakan.MarkupPersen != 0.0) {
            visible(rlBeforeAfterMarkup)
            visible(txtSaleTypeNote)
            txtSaleTypeNote.text = "Semua harga akan di-markup " +
                    util.formatDecimalToPrice(context,
                        opsiMakan.MarkupPersen
                    ) + "% secara otomatis"
            var totalPriceBeforeMarkup = 0.0
            var totalPrice = 0.0
            // Example at 10% markup: unit price 20000 with one modifier at 2000 gives 22000, minus
            // the marked-up modifier 2200 is 19800; the modifier re-added at the item's own 10%
            // adds 2200, so 22000, and quantity 2 gives 44000 against 40000 before markup.
            for (detailItem in sale.Details_Item) {
                val unitPrice = detailItem.UnitPrice
                val itemPriceBeforeMarkup = util.MultiplyRoundTo4Decimal(
                    detailItem.Quantity,
                    unitPrice
                )
                totalPriceBeforeMarkup += itemPriceBeforeMarkup.toDouble()

                var itemMarkedPrice = unitPrice + (((unitPrice * opsiMakan.MarkupPersen) / 100))
                for (modifier in detailItem.Details_Modifier) {
                    // A choice quantity of 0 or 1 counts the modifier once; any other quantity
                    // multiplies it.
                    if (modifier.QtyChoice == 1.0 || modifier.QtyChoice == 0.0) {
                        itemMarkedPrice -= modifier.ChoicePrice + ((modifier.ChoicePrice * opsiMakan.MarkupPersen) / 100) //Take marked-up modifer total price (if has)
                    } else {
                        itemMarkedPrice -= (modifier.ChoicePrice + ((modifier.ChoicePrice * opsiMakan.MarkupPersen) / 100)) * modifier.QtyChoice //Take marked-up modifer total price (if has)
                    }
                }
                // The rounding rule is text of the form span#round: the part before # is parsed as
                // a number, the part after as an integer, and the amount from getRoundingValue is
                // added to the price.
                if (opsiMakan.MarkupRounding.isNotEmpty()) {
                    val span = util.FormattedStringToDouble(
                        context, opsiMakan.MarkupRounding.split(
                            "#"
                        )[0]
                    )
                    val round = opsiMakan.MarkupRounding.split("#")[1].toInt()
                    itemMarkedPrice += getRoundingValue(itemMarkedPrice, span, round)
                }

                // Modifiers are added back using the line item's own markup percent and rounding
                // rule, not the selected option's.
                for (modifier in detailItem.Details_Modifier) {
                    var modifierMarkedPrice = modifier.ChoicePrice
                    modifierMarkedPrice += modifier.ChoicePrice * detailItem.MarkupPercent / 100
                    if (detailItem.MarkupRounding.isNotEmpty()) {
                        val a = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0])
                        val b = detailItem.MarkupRounding.split("#")[1].toInt()
                        modifierMarkedPrice += getRoundingValue(modifierMarkedPrice, a, b)
                    }
                    if (modifier.QtyChoice == 1.0 || modifier.QtyChoice == 0.0) {
                        itemMarkedPrice += modifierMarkedPrice
                    } else {
                        itemMarkedPrice += modifierMarkedPrice * modifier.QtyChoice
                    }
                }
                val itemPriceAfterMarkup = util.MultiplyRoundTo4Decimal(
                    detailItem.Quantity,
                    itemMarkedPrice
                )
                totalPrice += itemPriceAfterMarkup.toDouble()
            }
            
            // With no priced items, a fixed base of 10000 is previewed instead, so at 10% markup
            // the row shows 10000 and 11000.
            if(totalPriceBeforeMarkup == 0.0) {
                //value harga yang tampil di spinner harga before markup
                totalPriceBeforeMarkup = 10000.0
                totalPrice = 10000.0 + (10000.0 * opsiMakan.MarkupPersen / 100)
            }
            tvTotalPrice.text = "Total Rp " + util.formatDecimalToPrice(context, totalPriceBeforeMarkup)
            tvTotalMarkupPrice.text = "Total Rp " + util.formatDecimalToPrice(context, totalPrice)
        } else {
            // Only the note text changes here; the note stays hidden because the markup branch was
            // skipped.
            txtSaleTypeNote.text = "ABC"
        }

        return view
    }

    /**
     * Gives the spinner the filter above, so a filtering widget keeps every option listed.
     */
    override fun getFilter(): Filter {
        return filterThatDoesNothing
    }
}
