package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoad
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.ItemTouchHelperViewHolder
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.item_menu_flat_view.view.*
import kotlinx.android.synthetic.main.item_menu_grid_view.view.*
import java.io.File
import java.util.Locale
import kotlin.math.abs

class ListItemFragment : BaseFragment(),
    ListItemInterface,
    OnStartDragListener,
    IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    private var listItemSpan: Int = 2
    private lateinit var rvListItem: RecyclerView
    /**
     * The touch helper is built on the lazily created item adapter, so both are created on first
     * use.
     */
    private val touchHelper by lazy { ItemTouchHelper(SimpleItemTouchHelperCallback(itemAdapter)) }
    private val ingredientsAdapter by lazy { IngredientsAdapter() }

    private val itemAdapter by lazy { ListMenuFragment.AdapterListItem() }

    var list = mutableListOf<MasterItem>()
    var listSameItem = mutableListOf<MasterItem>()
    var listDetailItem = arrayListOf<String>()
    var listSameItemID = mutableListOf<String>()
    var visibleOption = false
    var itemClick = false
    var itemID = ""
    var name = ""
    var varianID = ""
    var varianName = ""
    var type = ""
    var addOn = 0

    class ViewHolderItemFlat(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderItemGrid(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {
        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }

        var adapterInterface: AdapterInterface? = null
    }


    interface AdapterListItemInterface {
        fun onClickItem(masterItem: MasterItem, view: View, position: Int)
        fun onEditItem(masterItem: MasterItem, view: View, position: Int)
        fun onOutsideItem()
        fun onRemoveItem(
            masterItem: MasterItem,
            view: View,
            position: Int?,
            deleteAll: Boolean = false
        )

        fun onMove(list: MutableList<MasterItem>, fromPosition: Int, toPosition: Int)
        fun setDraggable(boolean: Boolean)
        fun getOptionPriceVariation(): Boolean

        fun onUpdateView() {}

        fun onAddItem()
    }

    class AdapterListItem : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter,
        AdapterInterface, Filterable {
        var adapterListItemInterface: AdapterListItemInterface? = null
        var isShake = false
        var onChangePosition = false
        var onParticullarDelete = false
        var allowEdit = false
        private var setListSpan = 0
        private var isTablet = false
        private var isGrid = false

        private var allowDelete = false
        lateinit var context: Context
        private var masterItems: MutableList<MasterItem> = mutableListOf()

        fun filterList(listItem: MutableList<MasterItem>) {
            // Keeps the caller's list itself, not a copy, so later filtering clears and refills
            // that same list.
            this.masterItems = listItem
            notifyDataSetChanged()
        }

        fun setListItem(masterItems: MutableList<MasterItem>) {
            // Unlike filterList, this stores a copy, so edits made here never reach the caller's
            // list.
            this.masterItems = masterItems.toMutableList()
            notifyDataSetChanged()
        }


        override fun onMove(fromPosition: Int, toPosition: Int) {
            println("onSwipe: " + fromPosition + ", " + toPosition)
            // The whole list is handed out with the two positions; reordering and notifying are
            // left to the listener, since this adapter moves nothing itself.
            adapterListItemInterface?.onMove(masterItems, fromPosition, toPosition)
        }

        override fun onDismiss(position: Int) {
            // Only the removal animation is sent; masterItems is not changed here, so the data
            // must already have been updated.
            notifyItemRemoved(position)
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(
                    if (isGrid) R.layout.item_menu_grid_view else R.layout.item_menu_flat_view,
                    viewGroup,
                    false
                )
            // Tablet means smallestScreenWidthDp of at least 600, falling back to a LARGE
            // screen-layout check; before API 13 only the layout-size check is available.
            isTablet =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (view.context.resources.configuration.smallestScreenWidthDp >= 600) {
                        true
                    } else view.context.resources.configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
                } else view.context.resources.configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)

            val viewHolder = if (isGrid) ViewHolderItemGrid(view) else ViewHolderItemFlat(view)

            if (viewHolder is ViewHolderItemGrid) {
                viewHolder.adapterInterface = this

                viewHolder.itemView.ivImageGrid.setOnClickListener {

                    // Taps are ignored while the list is in shake (edit) mode, so the shake-mode
                    // buttons are the only active controls.
                    if (isShake) return@setOnClickListener
                    adapterListItemInterface?.onClickItem(
                        masterItems[viewHolder.adapterPosition],
                        viewHolder.itemView,
                        viewHolder.adapterPosition
                    )
                }

                viewHolder.itemView.btnEdit.setOnClickListener {

                    if (isShake) return@setOnClickListener

                    adapterListItemInterface?.onEditItem(
                        masterItems[viewHolder.getAdapterPosition()],
                        viewHolder.itemView,
                        viewHolder.getAdapterPosition()
                    )
                }

                // Tablets remove with a plain tap, phones need a long press, so a single tap on a
                // phone cannot delete an item.
                if (isTablet) {
                    viewHolder.itemView.btnRemove.setOnClickListener {

                        if (isShake) return@setOnClickListener

                        adapterListItemInterface?.onRemoveItem(
                            masterItems[viewHolder.getAdapterPosition()],
                            viewHolder.itemView,
                            viewHolder.getAdapterPosition(),
                            false
                        )
                    }
                } else {
                    viewHolder.itemView.btnRemove.setOnLongClickListener {

                        if (isShake) return@setOnLongClickListener false

                        adapterListItemInterface?.onRemoveItem(
                            masterItems[viewHolder.getAdapterPosition()],
                            viewHolder.itemView,
                            viewHolder.getAdapterPosition(),
                            false
                        )
                        true
                    }
                }

            } else if (viewHolder is ViewHolderItemFlat) {
                viewHolder.itemView.setOnClickListener {

                    // A click on the trailing "add item" row is ignored here; that row has no
                    // MasterItem to pass.
                    if (masterItems.size == viewHolder.adapterPosition) return@setOnClickListener

                    if (isShake) return@setOnClickListener

                    adapterListItemInterface?.onClickItem(
                        masterItems[viewHolder.getAdapterPosition()],
                        viewHolder.itemView,
                        viewHolder.getAdapterPosition()
                    )
                }

                viewHolder.itemView.btnEditVertical?.setOnClickListener {

                    if (isShake) return@setOnClickListener

                    adapterListItemInterface?.onEditItem(
                        masterItems[viewHolder.getAdapterPosition()],
                        viewHolder.itemView,
                        viewHolder.getAdapterPosition()
                    )
                }

                viewHolder.itemView.btnRemoveVertical?.setOnClickListener {

                    if (isShake) return@setOnClickListener

                    adapterListItemInterface?.onRemoveItem(
                        masterItems[viewHolder.getAdapterPosition()],
                        viewHolder.itemView,
                        viewHolder.getAdapterPosition(),
                        false
                    )
                }

                // While isShake is on, touching the trailing row leaves shake mode via
                // onOutsideItem and consumes the event; performClick runs once, on ACTION_DOWN
                // only, so accessibility click handling still fires.
                viewHolder.itemView.setOnTouchListener { view, motionEvent ->
                    if (masterItems.size == viewHolder.adapterPosition && isShake) {
                        adapterListItemInterface?.onOutsideItem()
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            view.performClick()
                        }
                        return@setOnTouchListener true
                    } else
                        return@setOnTouchListener false
                }
            }

            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            if (masterItems.size != position) {
                // The item is read again by ItemID for every bind, so the cell shows stored data
                // even if the list entry is stale; if the lookup returns null the row is left as
                // last bound.
                val masterItem = MasterItem.getItemByID(context, masterItems[position].ItemID)

                val optionPrice = adapterListItemInterface?.getOptionPriceVariation()

                if (masterItem != null) {
                    if (viewHolder is ViewHolderItemGrid) {
                        viewHolder.itemView.rlPlus.setVisibility(View.GONE)
                        viewHolder.itemView.rlNormal.setVisibility(View.VISIBLE)
                        viewHolder.itemView.tvItemNameGrid.setText(masterItem.ItemName)
                        if (masterItem.OutOfStock) {
                            viewHolder.itemView.tvPriceGrid.setText(context.getString(R.string.stok_habis))
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red
                                )
                            )
                        } else if (masterItem.Details_Varian.size > 1 && optionPrice!!) {
                            // With several variants and option pricing on, the cell shows the
                            // variant count in place of a price, e.g. "3" for three variants.
                            viewHolder.itemView.tvPriceGrid.setText(
                                context.getString(
                                    R.string._harga,
                                    masterItem.Details_Varian.size.toString()
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        } else if (masterItem.Details_Varian.size > 1 && !optionPrice!!) {
                            // With several variants and option pricing off, the first variant's
                            // price stands for the item.
                            viewHolder.itemView.tvPriceGrid.setText(
                                toRp(
                                    masterItem.Details_Varian[0].SellPrice,
                                    viewHolder.itemView.context,
                                    true
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        } else if (masterItem.Details_Varian.size <= 1) {
                            viewHolder.itemView.tvPriceGrid.setText(
                                toRp(
                                    masterItem.SellPrice,
                                    viewHolder.itemView.context,
                                    true
                                )
                            )
                            viewHolder.itemView.tvPriceGrid.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.nuta_black
                                )
                            )
                        }
                        if (masterItem.ImageLink != null && masterItem.ImageLink.isNotEmpty()) {
                            val fileImage = File(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // From Android Q the picture is read from the app-specific
                                    // Pictures folder, before that from the shared public Pictures
                                    // folder; ImageLink is appended directly, so it must begin
                                    // with a path separator.
                                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + masterItem.ImageLink
                                } else {
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + masterItem.ImageLink
                                }
                            )
                            viewHolder.itemView.ivImageGrid.onLoad(
                                context,
                                Uri.fromFile(fileImage).toString()
                            )
                        } else {
                            viewHolder.itemView.ivImageGrid.setImageResource(R.drawable.item_no_pict)
                        }
                        // Tablets show either the drag or the remove button depending on the mode
                        // flag; if both flags are set, onParticullarDelete wins because it is
                        // applied last.
                        if (isShake && isGrid) {
                            if (isTablet) {
                                if (onChangePosition) {
                                    viewHolder.itemView.btnDrag.visible()
                                    viewHolder.itemView.btnRemove.gone()
                                    viewHolder.itemView.btnEdit.gone()
                                }
                                if (onParticullarDelete) {
                                    viewHolder.itemView.btnRemove.visible()
                                    viewHolder.itemView.btnEdit.gone()
                                    viewHolder.itemView.btnDrag.gone()
                                }
                            } else {
                                viewHolder.itemView.btnEdit.visibleIf(allowEdit)
                                viewHolder.itemView.btnRemove.visibleIf(allowDelete)
                                viewHolder.itemView.btnDrag.gone()
                            }
                        } else {
                            viewHolder.itemView.btnEdit.setVisibility(View.GONE)
                            viewHolder.itemView.btnDrag.setVisibility(View.GONE)
                            viewHolder.itemView.btnRemove.setVisibility(View.GONE)
                        }

                        // Only reached for grid view holders while isGrid is false; the image and
                        // cell grow linearly with setListSpan, e.g. span 2 gives twice image_size
                        // wide and twice image_size plus gap high.
                        if (!isGrid) {
                            val imageSize = context.resources.getDimension(R.dimen.image_size).toInt()
                            val gap = context.resources.getDimension(R.dimen.gap).toInt()
                            viewHolder.itemView.ivImageGrid.layoutParams.width = imageSize * setListSpan
                            viewHolder.itemView.relativeLayout.layoutParams.height =
                                (imageSize * setListSpan + gap)
                        }

                    } else if (viewHolder is ViewHolderItemFlat) {
                        if (onChangePosition)
                            viewHolder.itemView.btnDragVertical?.visible()
                        else
                            viewHolder.itemView.btnDragVertical?.gone()

                        viewHolder.itemView.tambahItem.gone()
                        viewHolder.itemView.tvNo.visible()
                        viewHolder.itemView.tvItemNameFlat.visible()
                        viewHolder.itemView.tvPriceFlat.visible()
                        viewHolder.itemView.tvStockFlat?.visibleIf(masterItem.OutOfStock)
                        // Row numbers are one-based, so position 0 shows "1".
                        viewHolder.itemView.tvNo.setText((position + 1).toString())
                        viewHolder.itemView.tvItemNameFlat.setText(masterItem.ItemName)

                        var detailPaket = ""
                        for (ingredient in masterItem.Details_Products) {
                            android.util.Log.d(
                                "Bluetooth",
                                "Cek Variant: ${ingredient.VariantID}, ${ingredient.VariantDeviceNo}"
                            )
                            // An ingredient without a variant name is listed as "qty name",
                            // otherwise as "qty name - variant"; each entry ends with ", ".
                            val varianName =
                                MasterVariant.getVarianByID(
                                    viewHolder.itemView.context,
                                    ingredient.VariantID,
                                    ingredient.VariantDeviceNo
                                ).VarianName

                            // abs is applied to QtyNeed so a negative stored quantity still
                            // displays as a positive amount.
                            detailPaket += if (varianName == "") {
                                "${util.formatDecimalToPrice(
                                    viewHolder.itemView.context,
                                    abs(ingredient.QtyNeed)
                                )} ${ingredient.Ingredients.ItemName}" + ", "
                            } else {
                                "${util.formatDecimalToPrice(
                                    viewHolder.itemView.context,
                                    abs(ingredient.QtyNeed)
                                )} ${ingredient.Ingredients.ItemName} - $varianName" + ", "
                            }
                        }

                        Log.d("TAG", "onBindViewHolder: $detailPaket")

                        // Only items whose Unit contains "#PAKET#" (in any case) show the
                        // ingredient line; dropLast(2) strips the trailing ", ", e.g. "2 Tea, 1
                        // Sugar, " becomes "2 Tea, 1 Sugar".
                        if (masterItem.Unit.uppercase(Locale.ROOT)
                                .contains("#PAKET#")
                        ) {
                            viewHolder.itemView.tvItemDetailNameFlat.visible()
                            viewHolder.itemView.tvItemDetailNameFlat.setText(
                                detailPaket.dropLast(
                                    2
                                )
                            )
                        } else {
                            viewHolder.itemView.tvItemDetailNameFlat.gone()
                            // The text is also cleared so a recycled row never keeps a previous
                            // package's details.
                            viewHolder.itemView.tvItemDetailNameFlat.apply { text = "" }
                        }

                        viewHolder.itemView.tvPriceFlat.setText(toRp(masterItem.SellPrice,viewHolder.itemView.context,true))
                    }
                }
            } else {
                // The position after the last item is the "add item" cell
                if (viewHolder is ViewHolderItemGrid) {
                    viewHolder.itemView.rlPlus.visible()
                    viewHolder.itemView.rlNormal.gone()
                    viewHolder.itemView.btnEdit.gone()
                    viewHolder.itemView.btnDrag.gone()
                    viewHolder.itemView.btnRemove.gone()
                } else if (viewHolder is ViewHolderItemFlat) {
                    viewHolder.itemView.tambahItem.visible()
                    viewHolder.itemView.tvNo.gone()
                    viewHolder.itemView.tvItemNameFlat.gone()
                    viewHolder.itemView.tvItemDetailNameFlat.gone()
                    viewHolder.itemView.tvPriceFlat.gone()
                    viewHolder.itemView.btnDragVertical?.gone()
                }
            }
        }

        /**
         * The adapter always reports one row more than masterItems holds; the extra last position
         * is the "add item" cell, so every handler must treat position == masterItems.size as that
         * cell, never as an index into masterItems.
         */
        override fun getItemCount(): Int {
            return masterItems.size + 1
        }

        override fun onItemDismiss(position: Int) {}
        override fun onItemMove(fromPosition: Int, toPosition: Int) {}
        override fun onItemSelect(viewHolder: RecyclerView.ViewHolder?) {
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Matching is a case-insensitive substring test on ItemName only, so "kopi"
                 * matches "Es Kopi Susu".
                 */
                override fun performFiltering(query: CharSequence?): FilterResults {
                    val filteredList: MutableList<MasterItem> = arrayListOf()
                    if (query != null) {
                        for (e in masterItems) {
                            if (e.ItemName.contains(query.toString(), true)) {
                                filteredList.add(e)
                            }
                        }
                    }
                    val filterResult: FilterResults = FilterResults()
                    filterResult.values = filteredList
                    return filterResult
                }

                override fun publishResults(charSequence: CharSequence?, result: FilterResults?) {
                    // Clearing first is required because result.values may be built from this same
                    // list; with a null query performFiltering returns an empty list and
                    // everything is cleared.
                    this@AdapterListItem.masterItems.clear()
                    // Replaces the contents in place rather than the reference, so the list passed
                    // to filterList is also changed; a later filter only searches what the
                    // previous filter left, and an empty result leaves only the "add item" cell.
                    this@AdapterListItem.masterItems.addAll(result!!.values as MutableList<MasterItem>)
                    notifyDataSetChanged()
                }

            }
        }

    }
}
