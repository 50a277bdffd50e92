/*
 * Shows the stock side menu as a vertical list and turns taps into navigation. The adjustment
 * entry calls the host's showStockOpname, and any other entry is published on the RxBus as a stock
 * menu position event. Injection must fill rxBus, and initProperties must build adapterMenu,
 * before refresh or applyRestriction run, since both of them touch these fields. applyRestriction
 * stores the user that refresh later checks.
 */
package com.brinolia.nuta.feature.stock

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.AdapterMenu
import com.brinolia.nuta.customeview.MenuInterface
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.model.EventModel.EventPosition
import javax.inject.Inject

class StokLeftFragment : BaseFragment() {

    lateinit var adapterMenu: AdapterMenu
    /**
     * Set only by newInstance; when it is null, a tap on the adjustment entry does nothing.
     */
    var stokInterface: StokInterface? = null
    private var userData: User? = null
    private var listMenu: MutableList<String> = mutableListOf()

    companion object {
        // Menu position that opens the stock opname screen instead of publishing a menu event
        val POSITION_PENYESUAIAN = 1

        fun newInstance(itf: StokInterface): StokLeftFragment {
            val fragment = StokLeftFragment()
            fragment.stokInterface = itf
            return fragment
        }
    }

    @Inject
    lateinit var rxBus: RxBus

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_stok_left
    }

    override fun initProperties(view: View) {
        adapterMenu = AdapterMenu()
        listMenu = resources.getStringArray(R.array.stock_menu_labels).toMutableList()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = adapterMenu
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        adapterMenu.menus = resources.getStringArray(R.array.stock_menu_labels)
        adapterMenu.notifyDataSetChanged()
        adapterMenu.interfaceMenu = (object : MenuInterface {
            override fun OnClickMenu(position: Int, label: String) {
                // Position 1 opens stock opname; any other position, for example 0, publishes
                // EventPosition(MENU.STOK, 0) instead.
                if (position == POSITION_PENYESUAIAN)
                    stokInterface?.showStockOpname()
                else
                    rxBus.publish(EventPosition(EventPosition.MENU.STOK, position))
            }
        })
    }

    override fun destroy() {
    }

    fun refresh() {
        // Does nothing until applyRestriction has stored a user.
        if (userData == null) return
        if (goposOptions.StockModule)
        {
            adapterMenu.menus = resources.getStringArray(R.array.stock_menu_labels)
            adapterMenu.notifyDataSetChanged()
        }
        else
        {
            // With the stock module off the menu shrinks to a single entry, so its only tap
            // arrives as position 0.
            adapterMenu.menus = arrayOf("Pembelian")
            adapterMenu.notifyDataSetChanged()
        }

    }

    override fun applyRestriction(user: User?) {
        // A null user leaves the earlier userData and the menu unchanged.
        if (user == null) return
        userData = user
        adapterMenu.user = userData
        adapterMenu.notifyDataSetChanged()

        // The event for position 1 is published straight to the bus, so the showStockOpname branch
        // of the click handler is not run here.
        if (!userData!!.AllowPembelian.toBoolean() || !goposOptions.PurchaseModule)
            rxBus.publish(EventPosition(EventPosition.MENU.STOK, 1))
    }
}
