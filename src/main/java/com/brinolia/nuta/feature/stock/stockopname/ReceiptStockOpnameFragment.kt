/*
 * Shows a stock-opname receipt as a list of Stock rows, with an outlet header above it and a clear
 * button. The nested adapter owns the list, and the fragment's own methods change that same list
 * in place, then refresh the view. Tapping a filled row opens EditStockOpnameDialog, whose result
 * overwrites the entry at the tapped position. Tapping the header opens EditProfilePopup. Its save
 * goes through the presenter, and successSaveOptions then refreshes the header and closes the
 * popup.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.fragment_receipt_stock_opname.*

import javax.inject.Inject

class ReceiptStockOpnameFragment : BaseFragment(), ReceiptStockOpnameInterface {

    /**
     * Fallback width for the profile popup. After the first layout it holds the measured width of
     * controllerViewBackground, but the header click only uses it when no activity is attached.
     */
    var popWidth = 350
    lateinit var adapterReceiptStock: AdapterReceiptStock

    /**
     * Set only by newInstance. When it is null, the clear button only resets the scroll position.
     */
    var stockOpnameInterface: StockOpnameInterface? = null
    companion object {
        fun newInstance(stockOpnameInterface: StockOpnameInterface): ReceiptStockOpnameFragment {
            val fragment = ReceiptStockOpnameFragment()
            fragment.stockOpnameInterface = stockOpnameInterface
            return fragment
        }
    }

    @Inject
    lateinit var receiptStockOpnamePresenter: ReceiptStockOpnamePresenter



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_receipt_stock_opname,container,false)
    }

    /**
     * Injects the presenter, attaches this view and starts listening. initProperties runs these
     * same three steps.
     */
    override fun initInjection(activity: BaseActivity) {

        activityComponent?.inject(this)
        receiptStockOpnamePresenter.attachView(this)
        receiptStockOpnamePresenter.listen()
    }

    /**
     * Detaches the view from the presenter.
     */
    override fun destroy() {
        receiptStockOpnamePresenter.detachView()
    }

    override fun setMessage(message: String) {
        TODO("not implemented")
    }

    override fun setError(message: String) {
        TODO("not implemented")
    }

    override fun initLayout() = R.layout.fragment_receipt_stock_opname

    class ViewHolderReceipt(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows the receipt entries and pads the list with blank rows up to a minimum row count. Taps
     * on filled rows are reported through AdapterReceiptInterface.
     */
    class AdapterReceiptStock : RecyclerView.Adapter<ViewHolderReceipt>() {
        interface AdapterReceiptInterface {
            fun onSelect(stock: Stock, position: Int)
        }

        // default amount elements to display
        private var defaultRowCount = 14

        // data
        lateinit var context: Context
        /**
         * The adapter stores the caller's list itself, not a copy, and getDatas hands out that
         * same list. Code that edits it must call notifyDataSetChanged. It starts empty and is
         * only ever replaced by a non-null list, so getDatas never returns null.
         */
        private var datas: ArrayList<Stock>? = ArrayList()
        private var mInterface: AdapterReceiptInterface? = null

        /**
         * A null list is ignored and the current entries stay.
         */
        fun setDatas(stock: ArrayList<Stock>?) {
            if (stock!=null){
                Log.d("logListUpdated", "recieptItemStockOpnameFragmentAdapter : ${stock}")

                datas = stock
                notifyDataSetChanged()
            }

        }

        fun getDatas(): ArrayList<Stock>? {
            return datas

        }

        fun setInterface(mInterface: AdapterReceiptInterface) {
            this.mInterface = mInterface
        }



        /**
         * Captures the parent context for the touch colours and price formatting. onBindViewHolder
         * depends on it, and RecyclerView always creates a holder before binding it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptStockOpnameFragment.ViewHolderReceipt {
            context = parent.context
            val  view= LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_stock, parent, false);
            val holder =  ViewHolderReceipt(view)


            // highlight a filled row while it is being pressed
            holder.itemView.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val position = holder.adapterPosition
                    // Padding rows have positions at or beyond the data size, so they get no
                    // highlight.
                    if (position < datas?.size ?: 0) {
                        if (event?.action == MotionEvent.ACTION_DOWN) {
                            if (v != null) v.setBackgroundColor(
                                ContextCompat.getColor(context,
                                    R.color.gray
                                )
                            )
                        }
                        // The row turns gray on press and goes back to transparent (colour 0) when
                        // the gesture ends, is cancelled or leaves the row.
                        if (event?.action == MotionEvent.ACTION_CANCEL
                            || event?.action == MotionEvent.ACTION_UP
                            || event?.action == MotionEvent.ACTION_OUTSIDE
                            || event?.action == MotionEvent.ACTION_SCROLL
                            || event?.action == MotionEvent.ACTION_HOVER_EXIT
                        ) {
                            if (v != null) v.setBackgroundColor(0)
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still receives the tap.
                    return false
                }

            })

            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val position = holder.adapterPosition
                    // Only filled rows are reported. The position passed on is the one the
                    // selection handler later uses to overwrite the entry.
                    if (position < datas?.size ?: 0) {
                        val  stock =  datas?.get(position)
                        Log.d("logd", "receipt Stock itemView: "+stock?.Note.toString())
                        if (stock != null) {
                            mInterface?.onSelect(stock, position)
                        }
                    }

                }

            })
            return holder
        }

        /**
         * Never fewer than defaultRowCount rows. With 3 entries it returns 14, so 11 rows are
         * blank; with 20 entries it returns 20.
         */
        override fun getItemCount(): Int {
            val count = datas?.size ?: 0

            return if (count < defaultRowCount) {
                defaultRowCount
            } else count
        }

        override fun onBindViewHolder(holder: ViewHolderReceipt, position: Int) {
            // Blank rows clear both texts, because a recycled holder may still show an earlier
            // item.
            if (position < datas?.size ?: 0) {
                val stock = datas?.get(position)
                if (stock != null) {
                    holder.itemView.findViewById<TextView>(R.id.tvItemName).setText((stock.masterItem.ItemName))
                    // The quantity goes through util.formatDecimalToPrice, then a space and the
                    // item's unit are appended.
                    holder.itemView.findViewById<TextView>(R.id.tvStock).setText((util.formatDecimalToPrice(
                        context,
                        stock.Quantity.toDouble()
                    ) + " " + stock.masterItem.Unit))


                }

            } else {
                holder.itemView.findViewById<TextView>(R.id.tvItemName).setText("")
                holder.itemView.findViewById<TextView>(R.id.tvStock).setText("")

            }
        }
    }

    lateinit var layoutManagerStruk: LinearLayoutManager
    /**
     * Wires the list, the row selection dialog, the header popup, popup width measuring and the
     * clear button. It relies on the views from the inflated layout.
     */
    override fun initProperties(view: View) {
        activityComponent?.inject(this)
        receiptStockOpnamePresenter.attachView(this)
        receiptStockOpnamePresenter.listen()

        layoutManagerStruk = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        adapterReceiptStock = AdapterReceiptStock()
        // On selection, opens the edit dialog for that stock. The dialog's result replaces the
        // list entry at the position captured at click time.
        adapterReceiptStock.setInterface(object :AdapterReceiptStock.AdapterReceiptInterface{
            override fun onSelect(stock: Stock, position:Int) {
                Log.d("logd", "receipt stock atas: "+stock.Note.toString())
                context?.let {
                    EditStockOpnameDialog.newInstance(it,stock,
                        object : EditStockOpnameDialog.EditStockOpnameDialogInterface{
                        override fun setData(stock: Stock) {
                            Log.d("logd", "receipt stock bawah: "+stock.Note.toString())

                            // Overwrites the entry in place, so the list keeps its length and
                            // order.
                            adapterReceiptStock.getDatas()?.set(position,stock)
                            adapterReceiptStock.notifyDataSetChanged()

                        }

                        override fun showFlayingButton() {
                        }
                    },
                        goposOptions,true).show(childFragmentManager,"EditStockOpnameDialog")

                }

            }

        })
        recyclerView.layoutManager = layoutManagerStruk
        recyclerView.adapter = adapterReceiptStock

        setProfile()
        // The header stays gray while the popup is open and turns white again on dismiss. The
        // popup width is half the screen width in pixels, so a 1080 px wide screen gives 540.
        llHeader.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                context?.let {
                    llHeader.setBackgroundColor(ContextCompat.getColor(it, R.color.gray))
                    val displaymetrics = DisplayMetrics()
                    var screenWidth: Int? = null
                    activity?.let { fragmentActivity ->
                        fragmentActivity.windowManager.defaultDisplay.getMetrics(displaymetrics)
                        val screenHeight = displaymetrics.heightPixels
                        screenWidth = displaymetrics.widthPixels / 2
                    }
                    editProfilePopup =
                        EditProfilePopup.newInstance(this@ReceiptStockOpnameFragment,screenWidth ?: popWidth)
                            .setOnSave(object : EditProfilePopup.Interface {
                                override fun onSave(
                                    name: String?,
                                    address: String?,
                                    no_hp: String?,
                                    path: String?
                                ) {
                                    // The save goes through the presenter. successSaveOptions then
                                    // reloads the header text and dismisses this popup.
                                    receiptStockOpnamePresenter.saveOptions(
                                        name, address, no_hp, path,goposOptions)
                                }
                            })
                            .setOnDismiss {
                                llHeader.setBackgroundColor(
                                    ContextCompat.getColor(
                                        it,
                                        R.color.white
                                    )
                                )
                            }

                    editProfilePopup?.show(v, goposOptions)
                }


            }
        })

        val layout = view.findViewById<RelativeLayout>(R.id.controllerViewBackground)

        // post waits until the view is attached. The listener then reads the measured width once
        // and removes itself, using the older removal method below Jelly Bean.
        layout.post {
            layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    popWidth = layout.measuredWidth
                    if (layout.viewTreeObserver.isAlive) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        } else {
                            layout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        }
                    }
                }

            })
        }

        // Clearing is handed to the parent interface, then the receipt scrolls back to the top.
        btnClearSale.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {

                stockOpnameInterface?.callBtnClearSale()
                resetScrollAfterClearClicked()
            }

        })

    }

    /**
     * scrolls the receipt back to the top after the clear button is clicked
     */
    private fun resetScrollAfterClearClicked() {
        // A Handler with no looper argument uses the calling thread's looper, which is the main
        // thread in a click handler. Each scroll runs 200 ms later, and launchWhenResumed holds it
        // until the fragment is resumed.
        val handler = Handler()
        // scroll after a short delay
        nsvReceipt?.let {
            val runnable = Runnable {
                lifecycleScope.launchWhenResumed {
                    it.smoothScrollTo(0, 0)
                }
            }
            handler.postDelayed(runnable, 200)
        }
        recyclerView?.let {
            val runnable = Runnable {
                lifecycleScope.launchWhenResumed {
                    // scroll to item position 0
                    it.scrollToPosition(0)
                }
            }
            handler.postDelayed(runnable, 200)
        }
    }


    private var editProfilePopup: EditProfilePopup? = null

    /**
     * Fills the header from goposOptions. It runs at setup and again after a successful save.
     */
    private fun setProfile() {
        goposOptions.apply {
            tvOutletName.text = this.CompanyName
            tvOutletAdress.text = this.CompanyAddress
            tvOutletPhone.text = this.CompanyPhone
        }
    }

    /**
     * Empties the shared list in place. Afterwards all 14 rows show as blank padding.
     */
    fun deleteData() {
        adapterReceiptStock.getDatas()?.clear()
        adapterReceiptStock.notifyDataSetChanged()
    }

    /**
     * The clear button is shown only when the user's AllowKoreksiStok is true. A null user leaves
     * its visibility unchanged.
     */
    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)

        if (user != null) {
            visibleIf(btnClearSale,user.AllowKoreksiStok.toBoolean())
        }
    }

    /**
     * replaces the entry with the same item or appends it, returning its position
     */
    fun addItem(stock: Stock):Int {
        // x is the returned index. It points at the replaced entry, or it ends equal to the old
        // size, which is the index of the appended entry.
        var x:Int = 0
        // An empty list gets the stock added directly, and x stays 0.
        if (adapterReceiptStock.getDatas()?.size == 0) adapterReceiptStock.getDatas()?.add(stock)
        else {

            adapterReceiptStock.getDatas()?.let { datas ->
                while (x < datas.size) {
                    // Entries match on ItemID only, and only the first match is replaced. With [id
                    // 1, id 2], adding id 2 returns 1; adding id 3 appends it and returns 2.
                    if (datas[x].ItemID == stock.ItemID) {
                        datas[x] = stock
                        adapterReceiptStock.notifyDataSetChanged()
                        return x
                    }
                    x++
                }
                datas.add(stock)
            }

        }
        adapterReceiptStock.notifyDataSetChanged()
        return x
    }
    /**
     * Called after the presenter saves the options. The header shows the new values and the popup
     * closes.
     */
    override fun successSaveOptions() {
        setProfile()
        editProfilePopup?.dismiss()    }

    /**
     * findViewByPosition returns null when that position is not currently laid out, for example
     * when it is scrolled off screen.
     */
    fun getItemByPosition(position: Int): View? {
        val view = recyclerView.layoutManager?.findViewByPosition(position)

        return view
    }

    /**
     * Every result is passed to the popup, if one exists, and shouldHandle decides whether it
     * applies.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        editProfilePopup?.shouldHandle(requestCode, resultCode, data)
    }
}
