/*
 * Shows a list of ExternalSale records as rows that can be swiped sideways, and passes every
 * button tap to an AdapterExternalSaleInterface callback. Each row holds a content area as wide as
 * the parent and a clear button beyond it, inside a horizontal scroll view. Tapping a row opens or
 * closes a detail panel, and that panel behaves differently when isTablet is set. The caller
 * should set parentWidth and isTablet before rows are bound, because onBindViewHolder reads them.
 * The scroll view of the row at position 0 is kept so that previewScrollableItem can nudge it.
 */
package com.brinolia.nuta.dialog.adapter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener

class AdapterExternalSale(var datas: MutableList<ExternalSale>, var callback: AdapterExternalSaleInterface): RecyclerView.Adapter<AdapterExternalSale.MyViewHolder>() {
    /**
     * This is reloaded on every bind and is only read inside onBindViewHolder.
     */
    var gp : GoposOptions? = null
    /**
     * This is assigned each time position 0 is bound. While it is still null,
     * previewScrollableItem does nothing.
     */
    private var horizontalScrollView: HorizontalScrollView? = null
    /**
     * This is the width given to each row's content area. It stays 0 until the caller sets it.
     */
    var parentWidth = 0
    var isTablet = true
    /**
     * This is cleared after the first preview that finds a scroll view, so the swipe hint runs
     * only once for each adapter.
     */
    private var isShow = true

    /**
     * The store is cleared and datas is reloaded only when ExternalSales has entries. The full
     * refresh still runs when it has none.
     */
    fun clearNonTunaiSales(ctx: Context) {
        if (ExternalSales.isNotEmpty(ctx)) {
            ExternalSales.clearNonTunaiSales(ctx)
            datas = ExternalSales.getExternalSaleNotif(ctx).list
        }
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_external_sale, parent, false))
    }

    /**
     * The default of -1 means effectively unlimited, which is 50 lines with no ellipsis. Any other
     * value caps the line count and ends the text with an ellipsis.
     */
    private fun setMaximumLine(view: TextView, value: Int = -1) {
        if(value == -1) {
            view.maxLines = 50
            view.ellipsize = null
        }
        else {
            view.maxLines = value
            view.ellipsize = TextUtils.TruncateAt.END
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = datas[position]

        // The content fills the visible width, and llcontainer is widened by the clear button's
        // width so that the button sits off-screen until the row is swiped. For example, a
        // parentWidth of 1080 and a button measuring 200 give 1280.
        holder.itemView.findViewById<View>(R.id.content_container)?.layoutParams?.width = parentWidth
        val btnClearView = holder.itemView.findViewById<TextView>(R.id.btnClear)
        // The button is measured unconstrained so its natural width is known before any layout
        // pass.
        btnClearView.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.UNSPECIFIED, 0, btnClearView.layoutParams.width), View.MeasureSpec.UNSPECIFIED)
        holder.itemView.findViewById<LinearLayout>(R.id.llcontainer)?.layoutParams?.width = parentWidth + btnClearView.measuredWidth

        if(position == 0) {
            this@AdapterExternalSale.horizontalScrollView = holder.itemView.findViewById(R.id.hrvContainer)
        }

        // Initials are built here. Two or more words give the first letter of the first two words,
        // so "Ab Cd" gives "AC", and a single word gives its first two characters. An empty name
        // throws on substring and yields "" in the catch. A one-character name also throws and
        // yields that character.
        val customerName = try {
            val words: List<String> = data.customerName!!.split(" ")
            if(words.size > 1) {
                "" + words[0][0] + words[1][0]
            }
            else {
                data.customerName?.substring(0..1)
            }
        }
        catch (e: Exception) {
            if(data.customerName == "") {
                ""
            }
            else {
                data.customerName?.get(0).toString()
            }
        }

        // On tablets the notes start collapsed to 3 lines.
        if(this@AdapterExternalSale.isTablet) {
            setMaximumLine(holder.itemView.findViewById<TextView>(R.id.tvNotes), 3)
        }


        // When a photo URL exists, the image view is shown and a tap opens the photo through the
        // callback. Otherwise the initials are shown as text.
        if(data.imageURL.isNotEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.imgProfile2).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imgProfile1).apply {
                visibility = View.VISIBLE
                setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        callback.showPhoto(data.imageURL)
                    }
                })
            }
        }
        else {
            holder.itemView.findViewById<ImageView>(R.id.imgProfile1).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.imgProfile2).apply {
                visibility = View.VISIBLE
                text = customerName
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tvName).text = data.customerName
        holder.itemView.findViewById<TextView>(R.id.tvItems).text = data.items
        // Splits the total so that the " Rp" part starts a new line. For example, "12 item Rp
        // 50.000" becomes "12 item" and "Rp 50.000".
        holder.itemView.findViewById<TextView>(R.id.tvItems2)?.text = data.total?.replace(" Rp", "\nRp")
        holder.itemView.findViewById<TextView>(R.id.tvNotes)?.text = data.saleNote
        // The panel always starts hidden on bind, so a recycled row does not keep the expanded
        // state of an earlier item.
        holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView)?.gone()


        // The process button is the tablet's expander. It hides itself, shows the arrow and the
        // panel, and lifts the notes limit.
        holder.itemView.findViewById<TextView>(R.id.btnProcess)?.setOnClickListener {
            holder.itemView.findViewById<TextView>(R.id.btnProcess).gone()
            holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).visible()
            holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visible()
            if(this@AdapterExternalSale.isTablet) {
                setMaximumLine(holder.itemView.findViewById<TextView>(R.id.tvNotes), -1)
            }
        }

        // On phones the arrow starts pointing right and is swapped for arrow_up_black while the
        // panel is open.
        if(!this@AdapterExternalSale.isTablet) {
            holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setImageDrawable(holder.itemView.context.resources.getDrawable(R.drawable.ic_arrow_right))
        }
        // On tablets the arrow only collapses the row and restores the process button. On phones
        // it toggles the panel.
        holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setOnClickListener {
            if(this@AdapterExternalSale.isTablet) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).gone()
                setMaximumLine(holder.itemView.findViewById<TextView>(R.id.tvNotes), 3)
                holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).gone()
                holder.itemView.findViewById<TextView>(R.id.btnProcess).visible()
            }
            else {
                if (holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visibility == View.GONE) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visible()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setImageDrawable(holder.itemView.context.resources.getDrawable(R.drawable.arrow_up_black))
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).gone()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setImageDrawable(holder.itemView.context.resources.getDrawable(R.drawable.ic_arrow_right))
                }
            }
        }

        // Tapping the content toggles the panel, repeating the tablet process-button and arrow
        // steps or the phone arrow steps.
        holder.itemView.findViewById<View>(R.id.content_container).setOnClickListener {
            if(this@AdapterExternalSale.isTablet) {
                if (holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visibility == View.GONE) {
                    holder.itemView.findViewById<TextView>(R.id.btnProcess).gone()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).visible()
                    setMaximumLine(holder.itemView.findViewById<TextView>(R.id.tvNotes), -1)
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visible()
                } else {
                    setMaximumLine(holder.itemView.findViewById<TextView>(R.id.tvNotes), 3)
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).gone()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).gone()
                    holder.itemView.findViewById<TextView>(R.id.btnProcess).visible()
                }
            }
            else {
                if (holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visibility == View.GONE) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).visible()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setImageDrawable(holder.itemView.context.resources.getDrawable(R.drawable.arrow_up_black))
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.expandedView).gone()
                    holder.itemView.findViewById<ImageView>(R.id.btnArrowExpand).setImageDrawable(holder.itemView.context.resources.getDrawable(R.drawable.ic_arrow_right))
                }
            }
        }
        // adapterPosition is used so the callback gets the row's current position even if items
        // have shifted since binding.
        holder.itemView.findViewById<TextView>(R.id.btnClear)?.setOnClickListener {
           callback.deleteItem(holder.adapterPosition, data)
        }
        // pending is compared as the string "true". A pending sale's button is enabled only when
        // the logged-in user's AllowBayar is 1, and it is always enabled for other sales.
        if (data.pending == "true") {
            val lh = LoginHelper.getInstance()
            holder.itemView.findViewById<TextView>(R.id.btnBayar).isEnabled = lh.user.AllowBayar == 1
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.btnBayar).isEnabled = true
        }
        holder.itemView.findViewById<TextView>(R.id.btnBayar).text = if(data.pending == "true") "Bayar" else "Lihat"
        // A pending sale goes to procreed with the current adapterPosition. Other sales go to
        // showSaleHistory with the position captured at bind time.
        holder.itemView.findViewById<TextView>(R.id.btnBayar)?.setOnClickListener {
            if(data.pending == "true") {
                callback.procreed(holder.adapterPosition, data)
            }
            else {
                callback.showSaleHistory(position, data)
            }
        }
        // Printing is enabled only when a Bluetooth printer is in use and at least one of
        // CetakPesanan, PrintToKitchen or PrintToBar is set.
        gp = GoposOptions().getOptions(holder.itemView.context)
        holder.itemView.findViewById<TextView>(R.id.btnPrint)?.isEnabled = (gp!!.UseBluetoothPrinter && (gp!!.CetakPesanan || gp!!.PrintToKitchen || gp!!.PrintToBar))
        holder.itemView.findViewById<TextView>(R.id.btnPrint).setOnClickListener {
            callback.printSale(data)
        }
    }

    // Briefly scrolls the first row sideways and back to hint that it can be swiped.
    fun previewScrollableItem() {
        // Handler() attaches to the calling thread's looper. The first 300 ms delay gives row 0
        // time to be bound. If its scroll view is still null, isShow stays true so that a later
        // call can try again.
        if (isShow) {
            val handler = Handler()
            handler.postDelayed({
                val scrollView = horizontalScrollView
                if (scrollView != null) {
                    val timeDelay = 250L
                    // Measured from when the scroll view is found, the row scrolls 300 px right at
                    // 250 ms and back to 0 at 750 ms.
                    handler.postDelayed({
                        scrollView.smoothScrollTo(300, 0)
                    }, timeDelay)
                    handler.postDelayed({
                        scrollView.smoothScrollTo(0, 0)
                    }, timeDelay * 3)
                    isShow = false
                }
            }, 300)
        }
    }
}
