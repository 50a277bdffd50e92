package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.AdapterInterface
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import com.brinolia.nuta.utils.ItemTouchHelperViewHolder
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ListItemFragment : BaseFragment(),
    ListItemInterface,
    OnStartDragListener,
    IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    var kategoriSelected:String?=""
    var subkategoriSelected: String?=""
    private var isShake = false

    private lateinit var mAdapterListItem: AdapterListItem


    interface AdapterListItemInterface {
        fun onUpdateView() {}

        fun getOptionPriceVariation(): Boolean
        fun setDraggable(isDraggable: Boolean)

        fun onMove(
            datas: List<MasterItem>,
            fromPosition: Int,
            toPosition: Int)
        fun onAddItem()
        fun onRemoveItem(item: MasterItem, view: View?, position: Int?, removeAll: Boolean = false)
        fun onEditItem(item: MasterItem, view: View?, position: Int)
        fun onClickItem(item: MasterItem, view: View, position: Int)
        fun onOutsideItem()

    }

    companion object{
        /**
         * Passing today as both bounds leaves today's cached sales and removes the others, as the
         * toast message says.
         */
        fun clearAllSaleButToday(ctx:Context){
            val today = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            Sale().deleteCachedSale(ctx,today,today)
            Toast.makeText(ctx,ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini),Toast.LENGTH_SHORT).show()
        }
    }
    override fun initLayout(): Int {
        return R.layout.fragment_list_item

    }

    class ViewHolderItemFlat constructor(view: View) :
        RecyclerView.ViewHolder(view) {

    }

    class ViewHolderItemGrid constructor(view: View) :
        RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
        override fun onItemSelected() {
        }

        override fun onItemClear() {

        }

        var adapterInterface: AdapterInterface? = null
    }

    override fun onDataUpdateWithIntent(intent: String?, data: Intent?) {

    }

    override fun setCustomer(data: List<MasterCustomer>) {
    }
    class AdapterListItem(private val diffCallback: DiffCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter ,
        AdapterInterface,
        Filterable {


        lateinit var context: Context
        private var isTablet: Boolean = false
        var onChangePosition: Boolean = false
        var onParticullarDelete: Boolean = false
        private var activity: FragmentActivity? = null
        var allmasterItems: MutableList<MasterItem>
        private var masterItemsOri: MutableList<MasterItem>
        var masterItems: MutableList<MasterItem>
        private var mDisplayImageOptions: DisplayImageOptions
        var adapterListItemInterface: AdapterListItemInterface? = null

        private var setListSpan = 1
        var allItemsSize = 0
        private var canAdd = 1
        var allowEdit = true
        private var allowDelete = true
        private var isShake = false
        private var isGrid = true
        override fun setShake(isShake: Boolean) {
            // Turning shake off always resets reordering and delete mode and disables dragging,
            // even if shake was already off.
            if (!isShake){
                this.onParticullarDelete = false
                this.onChangePosition = false
                adapterListItemInterface?.setDraggable(false)
            }
            // The view is only rebound when the shake state actually changes, which avoids a full
            // refresh on repeated calls.
            if (this.isShake != isShake) {
                this.isShake = isShake
                notifyDataSetChanged()
            }
        }

        fun canAdd(canAdd: Boolean) {
            this.canAdd = if (canAdd) 1 else 0
        }

        fun isTablet(isTablet: Boolean) {
            this.isTablet = isTablet
        }

        fun setUserAccess(
            canAdd: Boolean,
            canEdit: Boolean,
            canDelete: Boolean
        ) {
            this.canAdd = if (canAdd) 1 else 0
            this.allowEdit = canEdit
            this.allowDelete = canDelete

        }

        init {
            // Images are cached on disk but not in memory, and RGB_565 halves the bytes per pixel
            // compared with ARGB_8888, which keeps memory use down for long item lists.
            mDisplayImageOptions =
                DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.item_no_pict)
                    .showImageForEmptyUri(R.drawable.item_no_pict)
                    .showImageOnFail(R.drawable.item_no_pict)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build()
            masterItems = mutableListOf()
            allmasterItems = mutableListOf()
            masterItemsOri = mutableListOf()
        }

        fun addData(
            data: MasterItem
        ) {
            this.adapterListItemInterface?.onUpdateView()

            this.masterItems.add(data)
            // The new row is reported as changed rather than inserted at its index. With the add
            // slot counted after it, the row count grows by one without an insert notification.
            notifyItemChanged(masterItems.size - 1)
            // allmasterItems is updated after masterItems so the full list keeps the same
            // additions as the shown list.
            this.allmasterItems.add(data)

        }

        fun removeData(
            data: MasterItem, pos: Int
        ) {
            this.adapterListItemInterface?.onUpdateView()

            // Items are removed by value from both lists, but only pos is reported to the
            // RecyclerView, so pos must be the item's index in masterItems.
            this.masterItems.remove(data)
            this.allmasterItems.remove(data)

            notifyItemRemoved(pos)
        }

        // Small lists are replaced outright; larger ones are updated through DiffUtil.
        fun setData(dataList: List<MasterItem>) {
            this.adapterListItemInterface?.onUpdateView()
            // Both the incoming list and the current one must be under 100 for a full rebind; if
            // either reaches 100, DiffUtil computes the changes so only the affected rows are
            // redrawn.
            if (dataList.size < 100 && masterItems.size < 100 ) {
                masterItems = dataList.toMutableList()
                notifyDataSetChanged()
            } else {
                // masterItemsOri is only refreshed on the DiffUtil path; the small-list path above
                // leaves it untouched.
                this.masterItemsOri = dataList.toMutableList()
                this.calculateDiff(dataList)
            }
        }

        /**
         * Only the full list is replaced here; the shown rows in masterItems stay as they are
         * until setData or addAll is called.
         */
        fun setAllItem(dataList: List<MasterItem>) {
            this.adapterListItemInterface?.onUpdateView()
            this.allmasterItems = dataList.toMutableList()
            notifyDataSetChanged()
        }

        private fun calculateDiff(dataList: List<MasterItem>) {

            // The callback must see the old contents before masterItems is cleared, because the
            // same list object is reused and refilled below.
            diffCallback.setList(masterItems, dataList)

            val result = DiffUtil.calculateDiff(diffCallback)
            // The list is refilled in place rather than replaced, so the diff result is applied to
            // data that already matches dataList when the updates are dispatched.
            masterItems.clear()
            masterItems.addAll(dataList)
            result.dispatchUpdatesTo(this)
        }

        fun setGrid(isGrid: Boolean) {

            this.isGrid = isGrid
            notifyDataSetChanged()
        }

        fun setInterface(adapterListItemInterface: AdapterListItemInterface) {
            this.adapterListItemInterface = adapterListItemInterface

        }

        fun setActivity(activity: FragmentActivity) {
            this.activity = activity
        }

        fun increaseListSpan() {
            setListSpan++
        }

        fun decreaseListSpan() {
            // The span count never drops below 1.
            if (setListSpan > 1)
                setListSpan--
        }

        /**
         * Every row uses the same layout, chosen by the grid flag: 1 inflates the grid cell and 2
         * the flat row. The add slot is given that same type too.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isGrid) {
                1
            } else {
                2
            }
        }

        fun addAll(items: List<MasterItem>) {
            this.masterItems.clear()
            this.masterItems.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val context = parent.context
            // The context is captured from the first created holder, so the lateinit property
            // cannot be read before a view holder has been made.
            this.context = context
            if (viewType == 1) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_item,
                        parent,
                        false
                    )
                val holder = ViewHolderItemGrid(
                    view
                )

                holder.itemView.setOnClickListener(
                    GridClickListener(
                        holder,
                        this
                    )
                )


                holder.itemView.setOnLongClickListener { view ->
                    if (view != null && (holder.adapterPosition in 0..(this.masterItems.size - 1)) && !onChangePosition && !onParticullarDelete
                    ) {
                        val dialogListItemOption = DialogListItemOption(
                            GridOptionListener(
                                holder,
                                this,
                                view
                            ),
                            listtype = DialogListItemOption.LISTTYPE.GRID,
                            jumlahAllItems = allItemsSize
                        )
                        // The adapter must have been given an activity through setActivity before
                        // a long press, or the non-null assertion throws.
                        dialogListItemOption.show(activity?.supportFragmentManager!!, "DialogListItemOption")
                    }
                    true
                }


                holder.adapterInterface = this

                holder.itemView.findViewById<ImageView>(R.id.btnEdit).setOnClickListener(
                    EditClickListener(
                        holder,
                        this
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.btnRemove).setOnClickListener(
                    RemoveClickListener(
                        holder,
                        this
                    )
                )
                return holder
            } else {
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_flat_list,
                        parent,
                        false
                    )

                val holder =
                    ViewHolderItemFlat(
                        view
                    )


                holder.itemView.setOnClickListener(
                    FlatClickListener(
                        holder,
                        this
                    )
                )

                holder.itemView.setOnLongClickListener { view ->
                    if (view != null && (holder.adapterPosition in 0..(this.masterItems.size - 1))
                    ) {
                        // The item is reloaded by ID from storage so the dialog shows the stored
                        // record rather than the copy held in the list.
                        val item = MasterItem.getItemByID(
                            this.context,
                            masterItems[holder.adapterPosition].ItemID
                        )
                        if (!onChangePosition){
                            val dialogListItemOption = DialogListItemOption(
                                FlatOptionListener(
                                    item,
                                    this,
                                    holder.adapterPosition,
                                    view,
                                    view
                                ),
                                listtype = DialogListItemOption.LISTTYPE.VERTICAL,
                                namaitem = item.ItemName,jumlahAllItems = this.allItemsSize
                            )
                            dialogListItemOption.show(activity?.supportFragmentManager!!, "DialogListItemOption")
                        }

                    }
                    true
                }
                return holder
            }
        }
        override fun getItemCount(): Int {
            // The count includes one extra slot when adding is allowed (canAdd is 1), so positions
            // run from 0 to masterItems.size; the last one has no MasterItem behind it.
            return masterItems.size + canAdd
        }


    }



    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {

    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
    }

    override fun discoverBluetoothPrinter(data: ByteArray?, macAddress: String?, isAsync: Boolean) {
        val i = Intent(
            context,
            BluetoothPrinterDiscoveryActivity::class.java
        )
        i.putExtra("printBytes", data)
        i.putExtra(
            Contants.KEY_REQ_BT_MAC,
            Contants.REQ_BT_MAC_KASIR
        )
        i.putExtra("PrinterMacAddress", macAddress)
        i.putExtra("isAsync", isAsync)

        // The result comes back with CashierFragment's Bluetooth request code, so it must be
        // handled under that code.
        startActivityForResult(i, CashierFragment.requestBluetoothPrinter)
    }

    override fun onUpdateItemNote(item: MasterItem, pos: Int, note: String) {
    }
}
