/*
 * Binds a list of promotions to RecyclerView rows, turning each MasterPromo into Indonesian
 * summary text with the item and category name maps passed in. onBindViewHolder picks a colour
 * badge and builds a subtitle and a rule sentence from PromoType, then fills the date, time,
 * weekday and order-option lines. Expansion state lives in each item's IsShowDetail flag. Header
 * and expand taps flip that flag for the promo whose ID is stored in the view tag, and
 * notifyDataSetChanged then rebinds every row so the detail panel and arrow follow the flag.
 */
package com.brinolia.nuta.dialog

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.row_infopromo.view.*

class AdapterInfoPromo(private val items : ArrayList<MasterPromo>, private val listItem:HashMap<String, String>, private val listCategory: HashMap<String, String>) : RecyclerView.Adapter<AdapterInfoPromo.ViewHolder>(){

    // Inflates row_infopromo without attaching it, so RecyclerView adds it to the parent.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val promoView = inflater.inflate(R.layout.row_infopromo, parent, false)

        return ViewHolder(promoView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.txtJudulPromo.text = item.PromoTitle
        // The divider is hidden only under the last row: with three promos, rows 0 and 1 show it
        // and row 2 does not.
        holder.itemView.divider26.visibleIf(position != items.size-1)
        // subJudul and detailJudul stay empty when PromoType is not 1, 2 or 3, so such rows show
        // blank subtitle and rule text.
        var subJudul = ""
        var detailJudul = ""
        var varianPromo = false
        val sdk = Build.VERSION.SDK_INT// to assign background drawable depend on sdk version
        when(item.PromoType) {
            1 -> {
                varianPromo = true
                holder.itemView.apply {
                    holder.itemView.context?.let {
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            ivCirclePromo.setImageDrawable(it.resources.getDrawable(R.drawable.circle_faac04))
                        } else {
                            ivCirclePromo.setImageDrawable(it.resources.getDrawable(R.drawable.circle_faac04))
                        }
                    }
                    txtJudulPromo.text = item.PromoTitle
                    var dv = util.formatDecimalToPrice(context,item.GetDiscountValue)
                    // Discount type 1 appends a percent sign; any other type puts Rp in front of
                    // the amount.
                    if(item.GetDiscountType==1) dv+="%" else dv="Rp "+dv

                    // The ... placeholder is filled below only if exactly one term category or
                    // item matches; with none or several matches it stays in the subtitle as
                    // written.
                    subJudul = "Beli ... diskon " + dv
                    detailJudul = "Jika konsumen membeli " + util.formatDecimalToPrice(context,item.TermQty)

                    var cntItemCategory = ""
                    var cntCategoryItem = 0
                    // TermCategories is a comma-separated ID list, and IDs missing from
                    // listCategory are skipped, so the !! runs only after a containsKey check.
                    // Each match adds a ' / kategori Name' segment and raises the match count
                    // shared with the item loop below.
                    if(item.TermCategories.isNotEmpty()) {
                        for(str in  item.TermCategories.split(",")) {
                            if(listCategory.containsKey(str)) {
                                cntCategoryItem = cntCategoryItem + 1
                                cntItemCategory += " / kategori "+listCategory[str]!!
                            }
                        }
                    }

                    // Term item names go into the same string and counter, so one category plus
                    // one item counts as two matches and leaves the placeholder in place.
                    if(item.TermItems.isNotEmpty()) {
                        for(str in  item.TermItems.split(",")) {
                            if(listItem.containsKey(str)) {
                                cntCategoryItem = cntCategoryItem + 1
                                cntItemCategory += " / "+listItem[str]!!
                            }
                        }
                    }

                    if(cntItemCategory.isNotEmpty()) {
                        if(cntCategoryItem == 1) {
                            // substring(3) drops the leading ' / '. With TermQty 1 and only
                            // category Minuman, the subtitle becomes 'Beli kategori Minuman diskon
                            // 10%'; with TermQty 2 it reads 'Beli 2 kategori Minuman diskon 10%',
                            // provided the quantity formats as 2.
                            if(item.TermQty == 1.0) {
                                subJudul = subJudul.replace("...", cntItemCategory.substring(3))
                            } else {
                                subJudul = subJudul.replace("...", util.formatDecimalToPrice(context,item.TermQty)+" "+cntItemCategory.substring(3))
                            }
                        }
                        // substring(2) keeps the space before the first name, so the rule reads
                        // 'Jika konsumen membeli 2 kategori Minuman / Teh' when two terms match.
                        detailJudul += cntItemCategory.substring(2)
                    }


                    detailJudul += ", akan mendapatkan diskon "+dv
                }
            }
            2 -> {
                varianPromo = true
                holder.itemView.apply {
                    holder.itemView.context?.let {
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            ivCirclePromo?.setImageDrawable(it.resources.getDrawable(R.drawable.circle_02ccfe))
                        } else {
                            ivCirclePromo?.setImageDrawable(it.resources.getDrawable(R.drawable.circle_02ccfe))
                        }
                    }
                    txtJudulPromo.text = item.PromoTitle
                    var dv = util.formatDecimalToPrice(context,item.GetDiscountValue)
                    if(item.GetDiscountType==1) dv+="%" else dv="Rp "+dv

                    // The condition here is the formatted minimum purchase TermTotal rather than
                    // named items, so no name lookup happens for type 2.
                    subJudul = "Diskon " + dv + " untuk pembelian minimal "+util.formatDecimalToPrice(context,item.TermTotal)
                    detailJudul = "Jika konsumen membeli " + util.formatDecimalToPrice(context,item.TermTotal) + ", akan mendapatkan diskon "+dv
                    // ApplyMultiply adds a second line saying the discount applies per multiple.
                    if(item.ApplyMultiply) detailJudul += ",\nberlaku kelipatan"

                }
            }
            3 -> { //buy-get
                varianPromo = true
                holder.itemView.apply {
                    holder.itemView.context?.let {
                        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                            ivCirclePromo.setImageDrawable(it.resources.getDrawable(R.drawable.circle_ff4996))
                        } else {
                            ivCirclePromo.setImageDrawable(it.resources.getDrawable(R.drawable.circle_ff4996))
                        }
                    }
                    txtJudulPromo.text = item.PromoTitle
                    var giftItems = ""
                    // Gift IDs in GetItemID are resolved against listItem; unknown IDs are dropped
                    // and the found names are joined with ' / '.
                    if(item.GetItemID.isNotEmpty()) {
                        for (str in item.GetItemID.split(",")) {
                            if (listItem.containsKey(str))  giftItems += " / " + listItem[str]!!

                        }
                    }

                    subJudul = "Beli ... gratis " + util.formatDecimalToPrice(context,item.GetItemQty)
                    // substring(2) leaves a leading space, giving 'Beli ... gratis 1 Teh' for one
                    // gift; when no gift resolves, the subtitle ends at the quantity.
                    if(giftItems.isNotEmpty()) {
                        subJudul += giftItems.substring(2)
                    }
                    detailJudul = "Jika konsumen membeli " + util.formatDecimalToPrice(context,item.TermQty)

                    // Term names are collected as in type 1, with the same one-match rule for
                    // filling the placeholder and the same substring offsets.
                    var cntItemCategory = ""
                    var cntCategoryItem = 0
                    if(item.TermCategories.isNotEmpty()) {
                        for(str in  item.TermCategories.split(",")) {
                            if(listCategory.containsKey(str)) {
                                cntCategoryItem = cntCategoryItem + 1
                                cntItemCategory += " / kategori "+listCategory[str]!!
                            }
                        }
                    }

                    if(item.TermItems.isNotEmpty()) {
                        for(str in  item.TermItems.split(",")) {
                            if(listItem.containsKey(str)) {
                                cntCategoryItem = cntCategoryItem + 1
                                cntItemCategory += " / "+listItem[str]!!
                            }
                        }
                    }

                    if(cntItemCategory.isNotEmpty()) {
                        if(cntCategoryItem == 1) {
                            if(item.TermQty == 1.0) {
                                subJudul = subJudul.replace("...", cntItemCategory.substring(3))
                            } else {
                                subJudul = subJudul.replace("...", util.formatDecimalToPrice(context,item.TermQty)+" "+cntItemCategory.substring(3))
                            }
                        }
                        detailJudul += cntItemCategory.substring(2)
                    }

                    detailJudul += ", dapat gratis "+util.formatDecimalToPrice(context,item.GetItemQty)
                    // "berlaku kelipatan" follows the gift item names, if any were shown.
                    if(giftItems.isNotEmpty()) {
                        detailJudul += giftItems.substring(2)
                    }
                    if(item.ApplyMultiply) {
                        detailJudul += ",\nberlaku kelipatan"
                    }


                }
            }
            else -> {
                varianPromo = true
            }
        }

        holder.itemView.apply {
            txtSubJudulPromo.text = subJudul

            // TanggalToIndo formats each date, while the start and end times are shown as stored
            // on the promo.
            val d1 = util.TanggalToIndo(item.PromoFromDate)
            val d2 = util.TanggalToIndo(item.PromoToDate)
            val detilBerlaku = "Berlaku mulai $d1 - $d2,\njam ${item.PromoFromTime} sampai ${item.PromoToTime}"
            txtTglJamBerlakuPromo?.text = detilBerlaku

            // Each enabled weekday adds ', Day', and substring(2) removes the first separator, so
            // Monday plus Wednesday gives 'Berlaku di hari Senin, Rabu'. When no day is set, the
            // line ends after 'hari'.
            var detilHari = ""
            if(item.ApplyMonday) detilHari += ", Senin"
            if(item.ApplyTuesday) detilHari += ", Selasa"
            if(item.ApplyWednesday) detilHari += ", Rabu"
            if(item.ApplyThursday) detilHari += ", Kamis"
            if(item.ApplyFriday) detilHari += ", Jumat"
            if(item.ApplySaturday) detilHari += ", Sabtu"
            if(item.ApplySunday) detilHari += ", Minggu"

            if(detilHari.isNotEmpty()) detilHari = detilHari.substring(2)
            detilHari = "Berlaku di hari "+detilHari
            txtHariBerlakuPromo?.text = detilHari

            // When getPromoTypesString returns null, the order-option view is left as it was.
            // Every when branch sets varianPromo to true, so visibility here turns on the label
            // being non-empty.
            val lblOpsiMakan = MasterPromo.getPromoTypesString(context, item)
            if(lblOpsiMakan != null) {
                txtBerlakuOpsiMakan?.apply {
                    visibleIf(lblOpsiMakan.isNotEmpty() && varianPromo)
                    text = lblOpsiMakan
                }
            }

            txtAturanPromo?.text = detailJudul

            // The tag is set on every bind, so the listener reads the PromoID of the promo the row
            // currently shows. The Int cast requires PromoID to be an Int.
            rlExpandPromo?.tag = item.PromoID
            rlExpandPromo?.setOnClickListener { v ->
                val cPos = v.tag as Int
                // Only the first promo with a matching ID is toggled. notifyDataSetChanged then
                // rebinds all rows, which applies the new flag below.
                for(m in items) {
                    if(m.PromoID == cPos) {
                        m.IsShowDetail = !m.IsShowDetail
                        break
                    }
                }
                notifyDataSetChanged()
            }
            // The header toggles the same flag in the same way, so tapping either area expands or
            // collapses the row.
            rlHeaderPromo?.tag = item.PromoID
            rlHeaderPromo?.setOnClickListener { v ->

                val cPos = v.tag as Int
                for(m in items) {
                    if(m.PromoID == cPos) {
                        m.IsShowDetail = !m.IsShowDetail
                        break
                    }
                }
                notifyDataSetChanged()
            }
            // IsShowDetail drives both the detail panel and the arrow: expanded rows show an up
            // arrow and collapsed rows a right arrow.
            if(item.IsShowDetail) {
                llDetailPromo.visibility = View.VISIBLE
                holder.itemView.context?.let {
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        ivExpandPromo.setImageDrawable(it.resources.getDrawable(R.drawable.arrow_up_black))
                    } else {
                        ivExpandPromo.setImageDrawable(it.resources.getDrawable(R.drawable.arrow_up_black))
                    }
                }

            } else {
                llDetailPromo.visibility = View.GONE
                holder.itemView.context?.let {
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        ivExpandPromo.setImageDrawable(it.resources.getDrawable(R.drawable.ic_arrow_right))
                    } else {
                        ivExpandPromo.setImageDrawable(it.resources.getDrawable(R.drawable.ic_arrow_right))
                    }
                }
            }
        }
    }

    // Holds only the row view; child views are reached through the synthetic accessors on
    // itemView.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
