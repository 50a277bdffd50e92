package com.brinolia.nuta.customeview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.feature.report.ReportLeftFragment
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * Flat list of menu labels; each row is shown or hidden per the current user's permission flags
 * and the option flags, and one row is tracked as selected.
 */
class AdapterMenu : RecyclerView.Adapter<MenuViewHolder>(){

    var selectedPos = 0
    var menus:Array<String>? = null
    var interfaceMenu:MenuInterface?=null
    var user: User? = null

    private lateinit var context: Context
    private lateinit var view: View
    private lateinit var goposOptions: GoposOptions

    companion object{
        /**
         * Shared across all instances: the key is the label's index and the value is the raw
         * string passed to setDataForFragmentReport, so only the most recently set array is kept.
         */
        var listOfReportFragment: HashMap<Int, String>? = null

        /**
         * Returns the text after the first "#" of the lowest-index entry that contains "shown",
         * e.g. ["a#x", "shown#y"] gives "y". With no data, no match, or a match holding no "#",
         * the result is "".
         */
        fun getDefaultReportToBeShow(): String {
            var str = ""
            try{
                // Ordering by the Int key turns the HashMap into index order, so "first" means
                // first in the array.
                val _list_of_report_fragment = listOfReportFragment?.toSortedMap(compareBy {
                    it
                })
                val _filtered = _list_of_report_fragment?.filter {
                    it.value.contains("shown")
                }
                _filtered?.also { listOfReportItem ->
                    var i = 0
                    // The loop always stops at its first entry, so only the lowest-index match is
                    // used.
                    for ((key, value) in listOfReportItem){
                        if(i == 0){
                            // A value without "#" makes index 1 throw, which the catch turns into
                            // the empty result.
                            str = value.split("#")[1]
                            break
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return str
        }
    }

    /**
     * Replaces the shared map with a fresh one every time, so entries from a previous array never
     * linger.
     */
    fun setDataForFragmentReport(datas: Array<String>){
        listOfReportFragment = HashMap()
        menus = datas

        var i = 0
        datas.forEach {
            listOfReportFragment?.put(i, it)
            i++
        }
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // The context and options are captured here and read later in onBindViewHolder, so no row
        // can be bound before one holder has been created.
        context = parent.context
        // Options are read again each time a holder is created; binding uses whichever set was
        // read last.
        goposOptions = GoposOptions().getOptions(context)
        view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false)
        return MenuViewHolder(view)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return menus?.size ?: 0
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        // With no menus set, there is nothing to bind, matching the zero count from getItemCount.
        menus?.also { menus ->
            val menu = menus[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = menu
            holder.itemView.setOnClickListener(object: NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    holder.itemView.context.run {
                        // The cloud report entry at its fixed position is passed to the listener
                        // without changing the selection, so the highlight stays on the previous
                        // row.
                        if(holder.adapterPosition == ReportLeftFragment.POSITION_AWAN && menu == getString(R.string.see_report_cloud)){
                            interfaceMenu?.OnClickMenu(holder.adapterPosition, menu)
                        }else{
                            // The old position is saved before overwriting, so that row can be
                            // redrawn without its highlight.
                            val oldPost = selectedPos
                            selectedPos = holder.adapterPosition
                            interfaceMenu?.OnClickMenu(holder.adapterPosition, menu)
                            // Only the old row is redrawn; the clicked row is highlighted directly
                            // below rather than through a rebind.
                            notifyItemChanged(oldPost)
                            holder.itemView.findViewById<TextView>(R.id.tvLabel).isSelected = true
                        }


                    }
                }
            })
            // Runs on every bind because holders are reused, and a recycled view could otherwise
            // keep a stale highlight.
            holder.itemView.findViewById<TextView>(R.id.tvLabel).isSelected = selectedPos == position
            // Without a user, every row keeps whatever visibility its holder last had; nothing
            // here shows or hides it.
            user?.also { _user ->
                holder.itemView.context.run {
                    // Labels are compared with localized resource strings, so the branches only
                    // match labels built from the same string resources in the current locale.
                    when (menu) {
                        getString(R.string.sell) -> {
                            if (_user.AllowLaporanPenjualan.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.sell_category) -> {
                            if (_user.AllowLaporanRekapPenjualan.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.stock) -> {
                            if (_user.AllowLaporanStok.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.stock_card) -> {
                            if (_user.AllowLaporanKartuStok.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.rekap_mutasi_stok) -> {
                            if (_user.AllowLaporanRekapMutasiStok.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.recap_payment) -> {
                            if (_user.AllowLaporanRekapPembayaran.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.payment_method) -> {
                            if (_user.AllowLaporanMetodePembayaran.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.saldo_cash_or_account) -> {
                            if (_user.AllowLaporanSaldoKasRekening.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.type_sell) -> {
                            if (_user.AllowLaporanTipePenjualan.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.see_report_cloud) -> {
                            if (_user.AllowLaporanAwan.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.see_report_close_outlet) -> {
                            if (_user.AllowLaporanTutupOutlet.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.report_purchase) -> {
                            // Purchase report rows need both the purchase module option and the
                            // user permission.
                            if (goposOptions.PurchaseModule && _user.AllowLaporanPembelian.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.money_in) -> {
                            // The row is visible if the user may add, edit or delete incoming
                            // money; any one of these is enough.
                            if (_user.AllowHapusUangMasuk.toBoolean() || _user.AllowTambahUangMasuk.toBoolean()
                                || _user.AllowEditUangMasuk.toBoolean()
                            ) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.money_out) -> {
                            // The same rule applies to outgoing money: any one of edit, delete or
                            // add shows the row.
                            if (_user.AllowEditUangKeluar.toBoolean() || _user.AllowHapusUangKeluar.toBoolean()
                                || _user.AllowTambahUangKeluar.toBoolean()
                            ) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.pembelian) -> {
                            if (goposOptions.PurchaseModule && _user.AllowPembelian.toBoolean()) {
                                holder.showView()
                                // This forces the purchase row to look selected whenever it is
                                // shown, overriding the selectedPos check above.
                                holder.itemView.findViewById<TextView>(R.id.tvLabel).isSelected = true
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.riwayat_pembelian) -> {
                            // Purchase history depends only on edit permissions; unlike the
                            // purchase row, it does not check the purchase module option.
                            if (_user.AllowEditItemPembelian.toBoolean() || _user.AllowEditPembelian.toBoolean()) {
                                holder.showView()
                            } else {
                                holder.hideView()
                            }
                        }
                        getString(R.string.penyesuaian_stok) -> {
                            if(goposOptions.StockModule){
                                holder.showView()
                                // The stock adjustment row never looks selected when shown, even
                                // when selectedPos points at it. Its visibility depends only on
                                // the stock module option, not on any user permission.
                                holder.itemView.findViewById<TextView>(R.id.tvLabel).isSelected = false
                            }else{
                                holder.hideView()
                            }
                        }
                        else -> holder.showView()
                    }
                }
            }
        }
    }
}
