package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ListItemPhoneFragment :
    BaseFragment(),
    ListItemInterface,
    IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    companion object {
        /**
         * This is shared by every instance and outlives the fragment until it is reset.
         */
        var selectedCategory: MasterCategory? = null
    }

    private fun setCustomConfigPreference(
        value: Boolean,
        key: String = "useBarcodeDevice",
    ) {
        // Mode 0 is MODE_PRIVATE. apply() writes asynchronously, and nothing is saved when the
        // fragment has no context.
        val sharedPreferences: SharedPreferences? =
            this.context?.getSharedPreferences("CustomConfigPreference", 0)
        val editor: SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    private fun setLocaleNew() {
        val appLocale: LocaleListCompat =
            LocaleListCompat.forLanguageTags("id")
        // This switches the locale for the whole app to Indonesian, not just this screen.
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_list_item
    }

    override fun onDataUpdateWithIntent(data: String?, intent: Intent?) {
    }

    override fun onEventCategory(masterCategory: MasterCategory, event: String) {
    }

    override fun setCustomer(masterCustomer: List<MasterCustomer>) {
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
    }

    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean,
    ) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", isAsync)
        // The result is delivered under CashierFragment's request code, so onActivityResult must
        // match that value.
        startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {
    }

    override fun setMessage(message: String) {
    }

    // -- class ViewHolderItemGrid
    class ViewHolderItemGrid(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface AdapterListItemInterface {
        fun onClickItem(masterItem: MasterItem, view: View, Pos: Int)
        fun onLongClickItem(masterItem: MasterItem, view: View?, Pos: Int)
        fun getOptionPriceVariation(): Boolean
        fun getData(): MutableList<MasterItem>
        fun onEditItem(masterItem: MasterItem, view: View?, Pos: Int)
        fun onMinusItem(masterItem: MasterItem, view: View?, Pos: Int)
        fun onAddItem()
    }

    class AdapterListItem(private val diffCallback: DiffCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        Filterable {

        private lateinit var context: Context
        var adapterListItemInterface: AdapterListItemInterface? = null
        private var isGrid: Boolean = true
        private var setListSpan: Int = 1
        /**
         * Images are cached on disk only and decoded as RGB_565, trading colour depth for half the
         * memory per pixel.
         */
        private var mDisplayImageOptions: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.item_no_pict)
            .showImageForEmptyUri(R.drawable.item_no_pict)
            .showImageOnFail(R.drawable.item_no_pict)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
        var masterItems: MutableList<MasterItem> = mutableListOf()
        var allmasterItems = mutableListOf<MasterItem>()
        var masterItemsOri = mutableListOf<MasterItem>()

        fun addData(masterItem: MasterItem) {
            // This works on a copy so that calculateDiff still sees the old contents of
            // masterItems as the old side of the diff.
            val list = masterItems.toMutableList()
            list.add(masterItem)
            calculateDiff(list)
        }

        /**
         * pos must be the holder's current position in masterItems. Both lists drop the first
         * element equal to masterItem, and only one removal is announced.
         */
        fun removeData(masterItem: MasterItem, pos: Int) {
            masterItems.remove(masterItem)
            allmasterItems.remove(masterItem)
            notifyItemRemoved(pos)
        }

        /**
         * masterItemsOri keeps its own copy of the full list passed in, so later changes to
         * masterItems do not change it.
         */
        fun setData(datas: List<MasterItem>) {
            masterItemsOri = datas.toMutableList()
            calculateDiff(datas)
        }

        /**
         * This keeps a reference to the caller's list, not a copy, so later edits by the caller
         * show up here.
         */
        fun setAllItem(datas: MutableList<MasterItem>) {
            allmasterItems = datas
            notifyDataSetChanged()
        }

        /**
         * DiffUtil compares the old masterItems with newDatas before the list is cleared and
         * refilled, so setList must run first. If the clear ran first, the callback would see an
         * empty old list, or newDatas itself when both are the same object.
         */
        private fun calculateDiff(newDatas: List<MasterItem>) {
            diffCallback.setList(masterItems, newDatas)
            val result = DiffUtil.calculateDiff(diffCallback)
            masterItems.clear()
            masterItems.addAll(newDatas)
            notifyDataSetChanged()
            result.dispatchUpdatesTo(this)
        }

        fun setGrid(isGrid: Boolean) {
            this.isGrid = isGrid
            notifyDataSetChanged()
        }

        fun setInterface(adapterInterface: AdapterListItemInterface) {
            this.adapterListItemInterface = adapterInterface
        }

        override fun getItemViewType(position: Int): Int {
            // The distinct view types 1 and 2 keep grid and list holders from being recycled into
            // each other after setGrid.
            return if (isGrid) {
                1
            } else {
                2
            }
        }

        fun addAll(masterItems: List<MasterItem>) {
            // This aliases the adapter's own list rather than the parameter, so the clear empties
            // the list that getItemCount reads. A caller passing this.masterItems itself would end
            // up with an empty list.
            val mutableListMasterItem: MutableList<MasterItem> = this.masterItems
            mutableListMasterItem.clear()
            mutableListMasterItem.addAll(masterItems)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            // The context is captured on the first holder creation; it is lateinit and unset until
            // then.
            context = parent.context
            val mView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_item, parent, false)
            val holder = ViewHolderItemGrid(mView)
            // -- set layout visibility
            holder.itemView.findViewById<LinearLayout>(R.id.rlPlus).gone()
            holder.itemView.findViewById<RelativeLayout>(R.id.rlNormal).gone()
            holder.itemView.findViewById<ImageView>(R.id.btnEdit).gone()
            holder.itemView.findViewById<ImageView>(R.id.btnRemove).gone()
            // -- on item click, ignored when the item is out of stock
            holder.itemView.setOnClickListener { v ->
                val pos = holder.adapterPosition
                try {
                    val masterItem: MasterItem = masterItems[pos]
                    if (masterItem.OutOfStock) {
                        return@setOnClickListener
                    }
                    adapterListItemInterface?.onClickItem(masterItem, v, pos)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(Exception("Exception: $e"))
                }
            }
            holder.itemView.setOnLongClickListener { v ->
                v?.let {
                    // Unlike the click handler there is no try here, so a -1 or stale position
                    // throws out of the listener.
                    val pos = holder.adapterPosition
                    val masterItem: MasterItem = masterItems[pos]
                    adapterListItemInterface?.onLongClickItem(masterItem, v, pos)
                }
                // Returning true consumes the long press, so no normal click fires after it.
                return@setOnLongClickListener true
            }
            return holder
        }

        override fun getItemCount(): Int {
            return masterItems.size
        }
    }
}
