/*
 * Turns a list of MasterPromo records into expandable promo rows. Each row shows a title, a
 * generated subtitle and rules text, the valid dates and hours, the valid weekdays and the order
 * types. onCreateViewHolder inflates row_infopromo, and onBindViewHolder looks up the row's views
 * and builds the text from the record's PromoType. Item and category IDs are resolved to names
 * through the two lookup maps. Whether a row is expanded is stored in each record's IsShowDetail.
 * The click listeners toggle it and call notifyDataSetChanged, so the change appears when the rows
 * are bound again.
 */
package com.brinolia.nuta.dialog

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.util

/**
 * listItem and listCategory map ID strings, exactly as they appear in the comma-separated ID
 * fields, to display names. An ID missing from its map is silently skipped. _values is read on
 * every count and every bind.
 */
class NotificationAdapter(
    private val _context: Context,
    private val _layoutID: Int,
    var _values: ArrayList<MasterPromo>,
    private val listItem: HashMap<String, String>,
    private val listCategory: HashMap<String, String>
) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

    /**
     * These view references belong to the adapter, not to a holder. Every onBindViewHolder call
     * overwrites them with the views of the row being bound, so they only refer to that row while
     * its bind is running.
     */
    var vMarginTop: View? = null
    var rlExpandPromo: RelativeLayout? = null
    var llDetailPromo: LinearLayout? = null
    var txtJudulPromo: TextView? = null
    var txtSubJudulPromo: TextView? = null
    var txtTglJamBerlakuPromo: TextView? = null
    var txtHariBerlakuPromo: TextView? = null
    var txtBerlakuOpsiMakan: TextView? = null
    var txtAturanPromo: TextView? = null
    var txtExpandCollapsePromo: TextView? = null
    var ivExpandPromo: ImageView? = null
    var ivCirclePromo: ImageView? = null
    var rlHeaderPromo: View? = null

    /**
     * If _values is replaced or changed, notify the adapter so the row count and contents are read
     * again.
     */
    override fun getItemCount(): Int {
        return _values.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_infopromo, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * The row text is rebuilt from dataItem on every bind. Nothing is cached between binds, so any
     * change to a MasterPromo shows up on its next bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        rlExpandPromo = holder.itemView.findViewById(R.id.rl_expand_promo) as RelativeLayout

        llDetailPromo = holder.itemView.findViewById(R.id.ll_detail_promo) as LinearLayout

        txtJudulPromo = holder.itemView.findViewById(R.id.txt_judul_promo) as TextView

        txtSubJudulPromo = holder.itemView.findViewById(R.id.txt_subjudul_promo) as TextView

        txtTglJamBerlakuPromo = holder.itemView.findViewById(R.id.txt_tgljam_berlaku_promo) as TextView

        txtHariBerlakuPromo = holder.itemView.findViewById(R.id.txt_hari_berlaku_promo) as TextView

        txtBerlakuOpsiMakan = holder.itemView.findViewById(R.id.txt_berlaku_opsi_makan_promo) as TextView

        txtAturanPromo = holder.itemView.findViewById(R.id.txt_aturan_promo) as TextView

        ivExpandPromo = holder.itemView.findViewById(R.id.iv_expand_promo) as ImageView

        ivCirclePromo = holder.itemView.findViewById(R.id.iv_circle_promo) as ImageView

        vMarginTop = holder.itemView.findViewById(R.id.v_margin_top)

        rlHeaderPromo = holder.itemView.findViewById(R.id.rl_header_promo)

        // The top spacer is shown only above the first row.
        vMarginTop?.visibleIf(position == 0)

        val dataItem = _values[position]

        val sdk = Build.VERSION.SDK_INT

        //set Judul Promo
        txtJudulPromo!!.text = dataItem.PromoTitle

        // judul_1 becomes the subtitle and detail becomes the rules text. If PromoType is not 1, 2
        // or 3, both stay empty.
        var judul_1 = ""
        var detail = ""

        //set detail Promo
        if (dataItem.PromoType == 2) {

            //budget promo
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivCirclePromo?.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_02ccfe))
            } else {
                ivCirclePromo?.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_02ccfe))
            }

            val disc_value = util.formatDecimalToPrice(_context, dataItem.GetDiscountValue)

            var disc_format = ""

            // GetDiscountType 1 means a percentage; any other value is shown as a Rupiah amount.
            // If the formatted value is "10", this gives "10%" in one case and "Rp 10" in the
            // other.
            if (dataItem.GetDiscountType == 1) {
                disc_format = disc_value + "%"

            } else {
                disc_format = "Rp " + disc_value
            }

            // Budget promo: the subtitle names the discount and the minimum spend TermTotal.
            judul_1 = "Diskon $disc_format untuk pembelian minimal " + util.formatDecimalToPrice(_context,
                dataItem.TermTotal)

            detail = "Jika konsumen membeli " + util.formatDecimalToPrice(_context,
                dataItem.TermTotal)+", akan mendapatkan diskon "+disc_format
            // With ApplyMultiply set, the rules text gains a second line saying the promo applies
            // in multiples.
            if (dataItem.ApplyMultiply) {
                detail +=  ",\nberlaku kelipatan"
            }
        } else if (dataItem.PromoType == 3) {

            //item promo
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivCirclePromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_ff4996))
            } else {
                ivCirclePromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_ff4996))
            }

            var getItems = ""
            // Builds getItems as " / A / B" from the free-item IDs that have a known name. The
            // length check skips the split when the field is empty.
            if (dataItem.GetItemID.length > 0) {

                for (getItem in dataItem.GetItemID.split(",")) {
                    if (listItem.containsKey(getItem)) {
                        getItems += " / " + listItem[getItem]!!
                    }
                }
            }

            judul_1 = "Beli ... gratis ${util.formatDecimalToPrice(_context,
                dataItem.GetItemQty)}"
            if (getItems.isNotEmpty()) {
                // substring(2) drops the leading " /" but keeps a space. For example, " / A"
                // becomes " A", which gives "Beli ... gratis 2 A".
                judul_1 += getItems.substring(2)
            }


            detail = "Jika konsumen membeli " + util.formatDecimalToPrice(_context,
                dataItem.TermQty)

            var categories = ""
            var totalFiltered = 0
            // Each resolved category adds " / kategori X", and each resolved item adds " / X".
            // totalFiltered counts how many names resolved in total across both lists.
            if (dataItem.TermCategories.isNotEmpty()) {
                for (getCategory in dataItem.TermCategories.split(",")) {

                    if (listCategory.containsKey(getCategory)) {
                        totalFiltered += 1
                        categories += ""+" / kategori " + listCategory[getCategory]!!
                    }
                }
            }


            if (dataItem.TermItems.isNotEmpty()) {
                for (getItem in dataItem.TermItems.split(",")) {

                    if (listItem.containsKey(getItem)) {
                        totalFiltered += 1
                        categories += ""+" / " + listItem[getItem]!!
                    }
                }
            }

            if (categories.isNotEmpty()) {
                // The "..." placeholder in the title is replaced only when exactly one category or
                // item resolved. With none or several, the title keeps "...".
                if (totalFiltered == 1) {
                    var newString = categories.substring(3)
                    var judul_2 = judul_1
                    // This is an exact Double comparison. A quantity of 1.0 puts just the name in
                    // place of "...", while any other quantity also puts the number. For example,
                    // TermQty 2 with item "Kopi" gives "Beli 2 Kopi gratis ...".
                    if(dataItem.TermQty == 1.0){
                        judul_2 = judul_1.replace("...", newString)
                    }else{
                        var newNumber = util.formatDecimalToPrice(_context,
                            dataItem.TermQty)
                        judul_2 = judul_1.replace("...", newNumber+" "+ newString)
                    }

                    judul_1 = judul_2
                }

                // substring(2) keeps a leading space, so " / kategori X" appended to "Jika
                // konsumen membeli 3" gives "Jika konsumen membeli 3 kategori X". When there are
                // several names, they stay joined by " / ".
                detail += categories.substring(2)
            }

            // The free quantity is followed by the resolved free-item names, and then by the
            // multiples note if that applies.
            detail += ", dapat gratis ${util.formatDecimalToPrice(_context,
                dataItem.GetItemQty)}"

            // "berlaku kelipatan" follows the free item names, if any resolved.
            if (getItems.isNotEmpty()) {
                detail += getItems.substring(2)
            }
            if (dataItem.ApplyMultiply) {
                detail +=  ",\nberlaku kelipatan"
            }

        } else if (dataItem.PromoType == 1) {
            //promo default
            //set icon
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivCirclePromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_faac04))
            } else {
                ivCirclePromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.circle_faac04))
            }

            val disc_value = util.formatDecimalToPrice(_context, dataItem.GetDiscountValue)

            var disc_format = ""

            if (dataItem.GetDiscountType == 1) {
                disc_format = disc_value + "%"

            } else {
                disc_format = "Rp " + disc_value
            }

            // Default promo: the title template uses the same "..." placeholder and the same
            // single-match rule as the item promo.
            judul_1 = "Beli ... diskon $disc_format"


            detail = "Jika konsumen membeli " + util.formatDecimalToPrice(_context,
                dataItem.TermQty)


            var categories = ""
            var totalFiltered = 0
            if (dataItem.TermCategories.isNotEmpty()) {
                for (getCategory in dataItem.TermCategories.split(",")) {

                    if (listCategory.containsKey(getCategory)) {
                        totalFiltered += 1
                        categories += ""+" / kategori " + listCategory[getCategory]!!
                    }
                }
            }


            if (dataItem.TermItems.isNotEmpty()) {
                for (getItem in dataItem.TermItems.split(",")) {

                    if (listItem.containsKey(getItem)) {
                        totalFiltered += 1
                        categories += ""+" / " + listItem[getItem]!!
                    }
                }
            }

            if (categories.isNotEmpty()) {
                if (totalFiltered == 1) {
                    var newString = categories.substring(3)
                    var judul_2 = judul_1

                    if(dataItem.TermQty == 1.0){
                        judul_2 = judul_1.replace("...", newString)
                    }else{
                        var newNumber = util.formatDecimalToPrice(_context,
                            dataItem.TermQty)
                        judul_2 = judul_1.replace("...", newNumber+" "+ newString)
                    }

                    judul_1 = judul_2
                }

                detail += categories.substring(2)
            }

            // Unlike the other two types, the default promo never adds the multiples note.
            detail += ", akan mendapatkan diskon "+disc_format
        }
        //set sub judul promo
        txtSubJudulPromo!!.text = judul_1

        //user-friendly
        var friendlyDate =
            "Berlaku mulai " + util.TanggalToIndo(dataItem.PromoFromDate) + " - " + util.TanggalToIndo(
                dataItem.PromoToDate
            ) + ",\njam " + dataItem.PromoFromTime + " sampai " + dataItem.PromoToTime

        // The dates go through util.TanggalToIndo, while the times are shown exactly as stored.
        txtTglJamBerlakuPromo?.text=friendlyDate

        // hari berlaku
        // list hari berlaku di promo
        var hariBerlakuPromo = ""
        // The days are always listed Monday to Sunday, whatever order they are set in. Each day
        // adds ", Name".
        if (dataItem.ApplyMonday) {
            hariBerlakuPromo += ", Senin"
        }
        if (dataItem.ApplyTuesday) {
            hariBerlakuPromo += ", Selasa"
        }
        if (dataItem.ApplyWednesday) {
            hariBerlakuPromo += ", Rabu"
        }
        if (dataItem.ApplyThursday) {
            hariBerlakuPromo += ", Kamis"
        }
        if (dataItem.ApplyFriday) {
            hariBerlakuPromo += ", Jumat"
        }
        if (dataItem.ApplySaturday) {
            hariBerlakuPromo += ", Sabtu"
        }
        if (dataItem.ApplySunday) {
            hariBerlakuPromo += ", Minggu"
        }
        if (hariBerlakuPromo.length > 0) {
            // Removes the first ", ", so ", Senin, Rabu" becomes "Senin, Rabu". If no day is set,
            // the label ends after "Berlaku di hari ".
            hariBerlakuPromo = hariBerlakuPromo.substring(2)
        }
        var berlakuHari = "Berlaku di hari " + hariBerlakuPromo

        //set df ui
        txtHariBerlakuPromo?.text=berlakuHari

        //cek hari berlaku tipe pesanan
        val berlakuOpsiMakan =
            MasterPromo.getPromoTypesString(_context, dataItem)
        // When getPromoTypesString returns null, this text view's text and visibility are left as
        // they were. An empty string hides the view.
        if (berlakuOpsiMakan != null) {
            txtBerlakuOpsiMakan?.let {
                it.visibleIf(berlakuOpsiMakan.isNotEmpty())
                it.text=berlakuOpsiMakan
            }
        }

        val aturanPakai = detail

        //set df ui
        txtAturanPromo?.text=aturanPakai


        // The PromoID is stored as a view tag so a click listener can find its record in _values.
        // The listeners cast the tag straight to Int.
        rlExpandPromo?.tag = dataItem.PromoID
        rlHeaderPromo?.tag = dataItem.PromoID

        //set on click on parent
        holder.itemView.findViewById<View?>(R.id.rl_header_promo)?.setOnClickListener { view->
            val id = view.tag as Int
            // Only the first promo with a matching PromoID is toggled, because the loop breaks
            // after it. Other records with the same ID keep their state.
            for (promo in _values) {
                if (promo.PromoID == id) {
                    promo.IsShowDetail = !promo.IsShowDetail
                    break
                }
            }
            // Rebinding every row applies the toggled IsShowDetail through the visibility branch
            // below.
            notifyDataSetChanged()
        }

        //set on click on child detail
        rlExpandPromo?.setOnClickListener { view->
            val id = view.tag as Int

            //change data
            for (promo in _values) {
                if (promo.PromoID == id) {
                    promo.IsShowDetail = !promo.IsShowDetail
                    break
                }
            }

            notifyDataSetChanged()
        }

        //check show detail
        if (dataItem.IsShowDetail) {
            // An expanded row shows the detail panel with an up arrow. A collapsed row hides the
            // panel with GONE, so it takes no space, and shows a right arrow.
            llDetailPromo!!.visibility = View.VISIBLE

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivExpandPromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.arrow_up_black))
            } else {
                ivExpandPromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.arrow_up_black))
            }
        } else {
            llDetailPromo!!.visibility = View.GONE

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                ivExpandPromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.ic_arrow_right))
            } else {
                ivExpandPromo!!.setImageDrawable(_context.resources.getDrawable(R.drawable.ic_arrow_right))
            }
        }

    }


    /**
     * The holder only wraps the inflated row. All view lookups happen in onBindViewHolder.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
