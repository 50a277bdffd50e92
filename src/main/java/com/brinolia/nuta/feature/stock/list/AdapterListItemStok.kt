/*
 * Backs a RecyclerView of stock items, shown either as grid cards or as numbered flat rows, with
 * an optional trailing cell for adding an item. Two lists are kept: masterItems is what is
 * displayed, and allmasterItems is the full set that the search filter reads from. New contents
 * arrive through setData or the filter's results, which diff small lists with DiffUtil and fully
 * refresh larger ones. Each click resolves the holder's current adapter position against
 * masterItems and forwards the item to AdapterListitemStokInterface. Drag moves save new row
 * numbers and reorder the list in place, and shake mode reveals edit and remove buttons on grid
 * cards.
 */
package com.brinolia.nuta.feature.stock.list

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoad
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment.Companion.viewMode
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment.ViewHolderItemStokFlat
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment.ViewHolderItemStokGrid
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.OnStartDragListener
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import java.io.File
import java.util.Collections

/**
 * Implements ItemTouchHelperAdapter for drag moves, AdapterInterface for shake mode and Filterable
 * for search; the single diffCallback instance is reused for every diff.
 */
class AdapterListItemStok(private val diffCallback: DiffCallback, dragStartListener: OnStartDragListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() , ItemTouchHelperAdapter,
    AdapterInterface, Filterable {

    /**
     * Every callback goes through a safe call, so nothing is reported until a listener is assigned
     * here or through setInterface.
     */
    var adapterListitemStokInterface: AdapterListitemStokInterface? = null
    /**
     * Captured in onCreateViewHolder; onBindViewHolder and onItemMove read it, so at least one
     * holder must be created before a drag move is handled.
     */
    private lateinit var context : Context
    /**
     * While true, grid cards show their permitted edit and remove buttons, and the next tap on a
     * card body turns shake mode off instead of opening the item.
     */
    private var isShake = false
    /**
     * Selects view type 1 (grid card) when true and 2 (flat row) when false.
     */
    private var isGrid = true
    // 1 when an extra "add item" cell is shown after the items, else 0
    private var canAdd = 1
    private var allowEdit = true
    private var allowDelete = true
    /**
     * Multiplier for image width and row height when a grid holder is bound in list mode;
     * decreaseListSpan keeps it at 1 or more.
     */
    private var setListSpan = 1
    /**
     * The no-picture drawable stands in while loading, for an empty URI and on failure; images are
     * cached on disk only and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    var mDisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.item_no_pict)
        .showImageForEmptyUri(R.drawable.item_no_pict)
        .showImageOnFail(R.drawable.item_no_pict)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .considerExifParams(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build()
    /**
     * Items currently displayed; adapter positions index into this list, and position
     * masterItems.size is the add cell when canAdd is 1.
     */
    var masterItems : MutableList<MasterItem> = ArrayList()
    /**
     * Unfiltered source for getFilter; setData and addAll do not touch it, so it changes only
     * through setAllItem, addData and removeData.
     */
    var allmasterItems : MutableList<MasterItem> = ArrayList()

    /**
     * Changing canAdd changes getItemCount, but nothing is notified here, so the caller must
     * refresh the list afterwards.
     */
    fun setUserAccess(allowAdd : Boolean, allowEdit : Boolean, allowDelete : Boolean){
        this.canAdd = if(allowAdd) 1 else 0
        this.allowEdit = allowEdit
        this.allowDelete = allowDelete
    }

    /**
     * Notifying the new last index inserts the item ahead of the add cell, which moves down one
     * position.
     */
    fun addData(masterItem: MasterItem){
        masterItems.add(masterItem)
        notifyItemInserted(masterItems.lastIndex)
        allmasterItems.add(masterItem)
    }

    /**
     * Removes the first element equal to masterItem from both lists, while the removal animation
     * uses the caller's pos rather than a looked-up index.
     */
    fun removeData(masterItem: MasterItem,pos : Int){
        masterItems.remove(masterItem)
        notifyItemRemoved(pos)
        allmasterItems.remove(masterItem)
    }

    /**
     * Diffs only when both the old and new lists are under 100 items; for example, 40 old and 120
     * new items take the full refresh path.
     */
    fun setData(datas: List<MasterItem>){
        if(datas.size < 100 && masterItems.size < 100){
            calculateDiff(datas)
        }else{
            masterItems = datas.toMutableList()
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces only the filter source; nothing is redrawn until a filter or setData call runs.
     */
    fun setAllItem(datas: List<MasterItem>){
        allmasterItems = datas.toMutableList()
    }

    /**
     * The diff is computed while masterItems still holds the old contents; the same list object is
     * then refilled and the updates dispatched, so the animations match the new data.
     */
    private fun calculateDiff(newDatas: List<MasterItem>){
        diffCallback.setList(masterItems, newDatas)
        val result = DiffUtil.calculateDiff(diffCallback)
        masterItems.apply {
            clear()
            addAll(newDatas)
        }
        result.dispatchUpdatesTo(this)
    }

    fun setGrid(value : Boolean){
        isGrid = value
        notifyDataSetChanged()
    }

    fun setInterface(adapterInterface: AdapterListitemStokInterface){
        this.adapterListitemStokInterface = adapterInterface
    }

    /**
     * No upper bound; the value only takes effect on the next bind.
     */
    fun increaseListSpan(){
        setListSpan += 1
    }

    fun decreaseListSpan(){
        if (setListSpan > 1){
            setListSpan -= 1
        }
    }

    /**
     * Every position, the add cell included, gets the same type, so switching layouts with setGrid
     * recreates all holders.
     */
    override fun getItemViewType(position: Int): Int {
        return if(isGrid) 1 else 2
    }

    /**
     * Replaces the displayed list without diffing and leaves allmasterItems as it was.
     */
    fun addAll(_masterItems: List<MasterItem>) {
        masterItems.clear()
        masterItems.addAll(_masterItems)
        notifyDataSetChanged()
    }

    /**
     * Listeners are attached once per holder and read adapterPosition at click time, so they stay
     * correct after moves, inserts and removals.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        if(viewType == 1){
            val grid = ViewHolderItemStokGrid(LayoutInflater.from(parent.context).inflate(R.layout.item_item, parent, false))
            grid.itemView.setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    if(viewMode == StokFragment.MODE.WRITE){
                        val position = grid.adapterPosition
                        // Position -1 means the holder has no position and is ignored; a position
                        // equal to masterItems.size is the add cell and triggers onAddItem.
                        if (position >= 0) {
                            if (position < masterItems.size) {
                                val item = masterItems[position]
                                // A tap during shake mode only leaves shake mode and does not open
                                // the item.
                                if (!isShake) {
                                    adapterListitemStokInterface?.onClickItem(item, grid.itemView,position)
                                } else {
                                    setShake(false)
                                }
                            }else{
                                adapterListitemStokInterface?.onAddItem()
                            }
                        }
                    }
                }
            })
            // The edit and remove buttons do not check viewMode; the range check keeps them from
            // acting on the add cell.
            grid.itemView.findViewById<ImageView>(R.id.btnEdit).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    v?.let {
                        val position = grid.adapterPosition
                        if (position in 0 until masterItems.size) {
                            val item = masterItems[position]
                            adapterListitemStokInterface?.onEditItem(item, it,position)
                        }
                    }
                }
            })
            grid.itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    v?.let {
                        val position = grid.adapterPosition
                        if (position in 0 until masterItems.size) {
                            val item = masterItems[position]
                            adapterListitemStokInterface?.onRemoveItem(item,it,position)
                        }
                    }
                }
            })
            return grid
        }else{
            val flat = ViewHolderItemStokFlat(LayoutInflater.from(parent.context).inflate(R.layout.item_flat_list, parent, false))
            flat.itemView.setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    if(viewMode == StokFragment.MODE.WRITE){
                        // A holder without a position (-1) ignores the tap, as in grid mode.
                        val position = flat.adapterPosition
                        if (position in 0 until masterItems.size) {
                            val item = masterItems[position]
                            adapterListitemStokInterface?.onClickItem(item, flat.itemView, position)
                        } else if (position >= 0) {
                            adapterListitemStokInterface?.onAddItem()
                        }
                    }
                }
            })
            // Returning true consumes the long press even outside WRITE mode or on the add cell,
            // so no click follows it.
            flat.itemView.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    if(viewMode == StokFragment.MODE.WRITE){
                        v?.let {
                            val position = flat.adapterPosition
                            if (position in 0 until masterItems.size) {
                                val item = masterItems[position]
                                adapterListitemStokInterface?.onEditItem(item, it, position)
                            }
                        }
                    }
                    return true
                }
            })
            return flat
        }
    }

    /**
     * With 5 items and canAdd 1 the count is 6, and position 5 is the add cell; with canAdd 0 no
     * add cell exists.
     */
    override fun getItemCount(): Int {
        return masterItems.size + canAdd
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Only the add cell's position equals masterItems.size, so this branch binds real items
        // and the else branch binds the add cell.
        if (masterItems.size != position) {
            val item = masterItems[position]
            adapterListitemStokInterface?.getOptionPriceVariation()
            item?.apply {
                if(viewHolder is ViewHolderItemStokGrid){
                    viewHolder.itemView.apply {
                        // The add-cell layout is hidden explicitly because recycled holders may
                        // have last shown the add cell.
                        findViewById<View>(R.id.rlPlus).gone()
                        findViewById<View>(R.id.rlNormal).visible()
                        findViewById<TextView>(R.id.tvItemNameGrid).text = ItemName
                        findViewById<TextView>(R.id.tvPriceGrid).text = PurchasePrice.toRp(context, true)
                        if(ImageLink != null){
                            if (ImageLink.isNotEmpty()) {
                                // ImageLink is appended as is to the app-specific pictures folder
                                // on Android 10 and later, or to the shared pictures folder on
                                // older versions.
                                val imagePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    "${context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}${ImageLink}"
                                } else {
                                    "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path}${ImageLink}"
                                }

                                val file = File(imagePath)
                                findViewById<RoundedImageView>(R.id.ivImageGrid).onLoad(context, Uri.fromFile(file).toString())
                            }else{
                                findViewById<RoundedImageView>(R.id.ivImageGrid).setImageResource(R.drawable.item_no_pict)
                            }
                        }else{
                            findViewById<RoundedImageView>(R.id.ivImageGrid).setImageResource(R.drawable.item_no_pict)
                        }

                        // Buttons appear only in shake mode, in grid mode and when the matching
                        // permission is granted; any other combination hides both.
                        if (isShake && isGrid) {
                            findViewById<ImageView>(R.id.btnEdit).visibleIf(allowEdit)
                            findViewById<ImageView>(R.id.btnRemove).visibleIf(allowDelete)
                        } else {
                            findViewById<ImageView>(R.id.btnEdit).gone()
                            findViewById<ImageView>(R.id.btnRemove).gone()
                        }

                        if (!isGrid){
                            // For example, with image_size 60px, gap 8px and span 2, the image
                            // becomes 120px wide and the row 128px tall.
                            val imageSize = context.resources.getDimension(R.dimen.image_size).toInt()
                            val gap = context.resources.getDimension(R.dimen.gap).toInt()
                            findViewById<RoundedImageView>(R.id.ivImageGrid).layoutParams.width = imageSize * setListSpan
                            findViewById<View>(R.id.relativeLayout).layoutParams.height = (imageSize * setListSpan) + gap
                        }
                    }
                    // Gives the holder this adapter as its AdapterInterface.
                    viewHolder.adapterInterface = this@AdapterListItemStok
                }else if(viewHolder is ViewHolderItemStokFlat){
                    viewHolder.itemView.apply {
                        // Every text view's visibility is reset because a recycled row may have
                        // been the add cell.
                        findViewById<TextView>(R.id.tambahItem).gone()
                        findViewById<TextView>(R.id.tvNo).visible()
                        findViewById<AppCompatTextView>(R.id.tvItemNameFlat).visible()
                        findViewById<TextView>(R.id.tvPriceFlat).visible()

                        // Row numbers are 1-based, so position 0 shows 1.
                        findViewById<TextView>(R.id.tvNo).text = "${position + 1}"
                        findViewById<AppCompatTextView>(R.id.tvItemNameFlat).text = ItemName
                        findViewById<TextView>(R.id.tvPriceFlat).text =  PurchasePrice.toRp(context, true)
                    }
                }
            }
        } else {
            // The add cell shows its plus layout and hides the item content, and both buttons stay
            // hidden so shake mode never shows them on it.
            if(viewHolder is ViewHolderItemStokGrid){
                viewHolder.itemView.apply {
                    findViewById<View>(R.id.rlPlus).visible()
                    findViewById<View>(R.id.rlNormal).gone()
                    findViewById<ImageView>(R.id.btnEdit).gone()
                    findViewById<ImageView>(R.id.btnRemove).gone()
                }
            }else if(viewHolder is ViewHolderItemStokFlat){
                viewHolder.itemView.apply {
                    findViewById<TextView>(R.id.tambahItem).visible()
                    findViewById<TextView>(R.id.tvNo).gone()
                    findViewById<AppCompatTextView>(R.id.tvItemNameFlat).gone()
                    findViewById<TextView>(R.id.tvPriceFlat).gone()
                }
            }
        }
    }

    /**
     * Moving down from 1 to 3 gives the moved item row 3 and items 2 and 3 rows 1 and 2; moving up
     * from 3 to 1 gives the moved item row 1 and items 1 and 2 rows 2 and 3. Each row number is
     * saved through MasterItem.UpdateRowNumber before the list itself changes.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) : Boolean{
        if (fromPosition != toPosition) {
            return if (toPosition > fromPosition) {
                if (toPosition < masterItems.size) {
                    if (fromPosition <= toPosition) {
                        for (i in fromPosition..toPosition) {
                            val item = masterItems[i]
                            if (i == fromPosition) {
                                MasterItem.UpdateRowNumber(toPosition, item.ItemID, context)
                            } else {
                                MasterItem.UpdateRowNumber(i-1, item.ItemID, context)
                            }
                        }
                    }
                    // The listener receives masterItems in its order from before the move, because
                    // the rotation comes after this call.
                    adapterListitemStokInterface?.onMove(masterItems,fromPosition,toPosition)
                    // Rotating the sub-list from 1 to 3 by -1 turns A,B,C into B,C,A, which
                    // carries the dragged item to the target index.
                    Collections.rotate(masterItems.subList(fromPosition, toPosition + 1), -1)
                    notifyItemMoved(fromPosition, toPosition)
                    true
                }else{
                    // Returning false refuses a drop onto the add cell or beyond it, and the list
                    // is left unchanged.
                    false
                }
            }else {
                if (fromPosition < masterItems.size) {
                    if (toPosition <= fromPosition) {
                        for (i in toPosition..fromPosition) {
                            val item = masterItems[i]
                            if (i == fromPosition) {
                                MasterItem.UpdateRowNumber(toPosition, item.ItemID, context)
                            } else {
                                MasterItem.UpdateRowNumber(i+1, item.ItemID, context)
                            }
                        }
                    }
                    adapterListitemStokInterface?.onMove(masterItems,fromPosition,toPosition)
                    // Rotating the sub-list from 1 to 3 by 1 turns A,B,C into C,A,B, which carries
                    // the dragged item up to the target index.
                    Collections.rotate(masterItems.subList(toPosition, fromPosition + 1), 1)
                    notifyItemMoved(fromPosition, toPosition)
                    true
                }else{
                    false
                }
            }
        }
        // Reached only when fromPosition equals toPosition; every other case returns above.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Only animates the removal; neither masterItems nor allmasterItems changes here.
     */
    override fun onItemDismiss(position: Int) {
        notifyItemRemoved(position)
    }

    /**
     * Shake mode cannot be turned on when the user may neither edit nor delete, and the full
     * refresh runs only when the value actually changes.
     */
    override fun setShake(value: Boolean) {
        if(!allowEdit && !allowDelete){
            return
        }
        if(isShake != value){
            isShake = value
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this on a worker thread, and it reads only allmasterItems, so
             * the displayed list is not touched until publishResults.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val results = FilterResults()
                val tgl = ArrayList<MasterItem>()
                if (constraint != null) {
                    var data : MasterItem
                    for (i in 0 until allmasterItems.size){
                        data = allmasterItems[i]
                        // Case-insensitive substring match on either the item name or the barcode.
                        // A null constraint matches no item.
                        if(data.ItemName.toLowerCase().contains(constraint.toString().toLowerCase())
                            || data.Barcode.toLowerCase().contains(constraint.toString().toLowerCase())){
                            tgl.add(data)
                        }
                    }
                }
                results.values = tgl
                results.count = tgl.size
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if(results != null){
                    if(results.count < 100 && masterItems.size < 100){
                        // Runs on the main thread and uses the same under-100 rule as setData; the
                        // results replace masterItems while allmasterItems is kept for the next
                        // search.
                        calculateDiff(results.values as ArrayList<MasterItem>)
                    }else{
                        masterItems = results.values as ArrayList<MasterItem>
                        notifyDataSetChanged()
                    }
                }else{
                    // Null results leave the list empty.
                    masterItems = ArrayList()
                    notifyDataSetChanged()
                }
            }
        }
    }
}
