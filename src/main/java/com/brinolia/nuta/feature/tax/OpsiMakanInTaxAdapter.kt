/*
 * Shows a checkable row for each entry in opsiMakans and keeps selectedOpsiMakan in step with the
 * user's ticks, matching entries by RealOpsiMakanID rather than by object identity. Each bind sets
 * the checkbox from the selection list or from selectedAll. It then attaches a listener that adds
 * or removes the row's entry and calls refreshSaveButton.refreshButton(). Tapping anywhere on the
 * row clicks its checkbox.
 */
package com.brinolia.nuta.feature.tax

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.extension.visibleIf

class OpsiMakanInTaxAdapter(
    private var opsiMakans: ArrayList<MasterOpsiMakan>,
    private var selectedOpsiMakan: ArrayList<MasterOpsiMakan>,
    val refreshSaveButton: AddTaxFragment.refreshSaveButton
) : RecyclerView.Adapter<OpsiMakanInTaxAdapter.MyViewHolder>() {

    /**
     * When true, every row is drawn checked, but selectedOpsiMakan itself is left unchanged.
     */
    var selectedAll = false

    /**
     * Returns the same list that the checkbox listeners edit in place.
     */
    fun getSelectedOpsiMakan() = selectedOpsiMakan
    /**
     * Replaces the list reference without notifying, so rows keep their old check state until they
     * are rebound.
     */
    fun setSelectedOpsiMakan(list: ArrayList<MasterOpsiMakan>) { selectedOpsiMakan = list }
    fun setOpsiMakans(list: ArrayList<MasterOpsiMakan>) { opsiMakans = list }

    override fun getItemCount(): Int {
        return opsiMakans.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_opsimakan_in_tax, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val opsiMakan = opsiMakans[position]

        holder.itemView.findViewById<TextView>(R.id.tvLabel).text = opsiMakan.NamaOpsiMakan
        // Hides the divider on the last row only: with 5 entries, position 4 has none.
        holder.itemView.findViewById<View>(R.id.vDividerOpsiMakan).visibleIf(position != itemCount - 1)

        holder.itemView.findViewById<CheckBox>(R.id.rbOpsiMakan).apply {
            // Disabled while the initial state is set so the listener ignores it
            isEnabled = false
            var selected = false
            if(!selectedAll){
                selected = selectedOpsiMakan.any{
                    it.RealOpsiMakanID == opsiMakan.RealOpsiMakanID
                }
            }else{
                selected = true
            }
            isChecked = selected
            isEnabled = true
            // Replaces the listener left by any earlier binding of this recycled row, so edits go
            // to this position's entry.
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (isEnabled) {
                    if (!isChecked) {
                        // Finds the first entry with the same ID, so an equal entry from another
                        // list instance still matches; nothing is removed if none matches.
                        selectedOpsiMakan.find { it.RealOpsiMakanID == opsiMakan.RealOpsiMakanID }?.let {
                            selectedOpsiMakan.remove(it)
                        }
                    } else {
                        selectedOpsiMakan.add(opsiMakan)
                    }
                    refreshSaveButton.refreshButton()
                }
            }
        }

        holder.itemView.setOnClickListener {
            holder.itemView.findViewById<CheckBox>(R.id.rbOpsiMakan).performClick()
        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
