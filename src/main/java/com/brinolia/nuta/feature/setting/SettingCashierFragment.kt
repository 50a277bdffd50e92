/*
 * Shows the cashier settings screen as a list of groups, each hosting a nested list of entries
 * whose visibility depends on the current user's permission flags. Tapping an arrow entry sends
 * its id through SetFragmentCallback, which puts the matching detail fragment into frameCashier
 * and flips the ViewFlipper to page 1. Tapping a switch entry changes a GoposOptions field and
 * saves it. backPress hands the press to the detail fragment that is showing and flips back to
 * page 0 when that fragment reports it is done. initProperties must run before applyRestriction,
 * because the adapter is a lateinit that initProperties assigns.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.setting.cashier.CashierAddTransactionNotesFragment
import com.brinolia.nuta.feature.setting.cashier.CashierCustomerDepositFragment
import com.brinolia.nuta.feature.setting.cashier.CashierDownPaymentFragment
import com.brinolia.nuta.feature.setting.cashier.CashierMultiDeviceFragment
import com.brinolia.nuta.feature.setting.cashier.CashierReservationsAndCateringFragment
import com.brinolia.nuta.feature.setting.cashier.CashierRoundPriceFragment
import com.brinolia.nuta.feature.setting.cashier.CashierSalesDepositFragment
import com.brinolia.nuta.feature.setting.cashier.CashierSalesTypeFragment
import com.brinolia.nuta.feature.setting.cashier.CashierScanBarcodeFragment
import com.brinolia.nuta.feature.setting.cashier.CashierSendReceiptToCustomerFragment
import com.brinolia.nuta.feature.setting.cashier.CashierWaitersFragment
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.utils.NutaOnClickListener
import javax.inject.Inject

/**
 * Hosts both the settings list and the detail container and keeps the two in step. Page 0 of
 * vfSettingCashier is the list, and page 1 means a detail fragment is open.
 */
class SettingCashierFragment : BaseFragment(), InterfaceBackHandling {

    /**
     * Every detail fragment is created once in initProperties and kept here. showFragment puts
     * these exact instances into frameCashier, and backPress identifies the visible fragment by
     * comparing it against these same fields. Replacing an instance in only one of those places
     * would stop backPress from recognizing it.
     */
    lateinit var cashierAddTransactionNotesFragment: CashierAddTransactionNotesFragment
    lateinit var cashierCustomerDepositFragment: CashierCustomerDepositFragment
    lateinit var cashierDownPaymentFragment: CashierDownPaymentFragment
    lateinit var cashierMultiDeviceFragment: CashierMultiDeviceFragment
    lateinit var cashierReservationsAndCateringFragment: CashierReservationsAndCateringFragment
    lateinit var cashierRoundPriceFragment: CashierRoundPriceFragment
    lateinit var cashierSalesDepositFragment: CashierSalesDepositFragment
    lateinit var cashierSalesTypeFragment: CashierSalesTypeFragment
    lateinit var cashierScanBarcodeFragment: CashierScanBarcodeFragment
    lateinit var cashierSendReceiptToCustomerFragment: CashierSendReceiptToCustomerFragment
    lateinit var cashierWaitersFragment: CashierWaitersFragment
    lateinit var settingDiscountFragment: SettingDiscountFragment
    lateinit var settingTypeSellFragment: SettingTypeSellFragment
    lateinit var settingTypePaymentFragment: SettingTypePaymentFragment
    lateinit var settingTaxFragment: SettingTaxFragment

    /**
     * Assigned only in initProperties. Touching it earlier, for example from applyRestriction,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MenuAdapter
    /**
     * Group index read from the "position_preference" file in initProperties and used as the
     * smooth-scroll target. It is an outer-list index, not a ChildItem id, so 3 means the fourth
     * group.
     */
    var position: Int = 0
    /**
     * The same instance is given to rvSettingCashier and to the posted smooth scroll. The scroll
     * only takes effect because it drives the manager the RecyclerView actually uses.
     */
    lateinit var linearLayoutManager:LinearLayoutManager

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Lives in the companion, so every instance of this fragment shares the same mutable list.
     */
    companion object {
        /**
         * Each ChildItem id is a key in two places: ItemCashierMenu picks the permission flag by
         * id, and showFragment picks the fragment by id. Ids 1 and 4 are the only switch rows, and
         * their handling matches on the exact name strings, so renaming them here also changes the
         * switch code paths.
         */
        val menuItem: MutableList<ListMenu> = mutableListOf(
            ListMenu(
                groupName = "Group 1",
                listChild = mutableListOf(
                    ChildItem(id = 0, name = "Diskon", desc = "Nyalakan pengaturan ini jika ingin memberikan diskon pada pelanggan", false),
                    ChildItem(id = 1, name = "Variasi Item dan Pilihan Ekstra", desc = "Nyalakan pengaturan ini bila ingin mengelola variasi produk (ukuran, warna) dan tambahan toping", true),
                    ChildItem(id = 2, name = "Tipe Penjualan", desc = "Nyalakan pengaturan ini jika bisnis kamu melayani dine in, take away dan ojek online", false),
                    ChildItem(id = 3, name = "Metode Pembayaran", desc = "Nyalakan pengaturan ini jika bisnis kamu melayani lebih dari satu cara pembayaran (Tunai, Transfer, Gopay dll)", false),
                    ChildItem(id = 4, name = "Kirim Struk Belanja ke Pelanggan Via Email dan Whatsapp", desc = "Nyalakan pengaturan ini bila ingin mengirim struk belanja ke palanggan via email maupun WhatsApp", true)
                )
            ),
            ListMenu(
                groupName = "Group 2",
                listChild = mutableListOf(
                    ChildItem(id = 5, name = "Catatan Tambahan Transaksi Penjualan", desc = "Nyalakan pengaturan ini jika ingin memberikan catatan tambahan saat transaksi penjualan", false)
                )
            ),
            ListMenu(
                groupName = "Group 3",
                listChild = mutableListOf(
                    ChildItem(id = 6, name = "Uang Muka Penjualan", desc = "Nyalakan pengaturan ini jika kamu menerima uang muka setelah pelanggan melakukan order/Pemesanan.\nCocok untuk bisnis katering, termasuk toko roti/kue yang menerima pesanan untuk dikirim/diambil tanggal tertentu", false),
                    ChildItem(id = 7, name = "Deposit Pelanggan", desc = "Nyalakan pengaturan ini jika bisnis kamu menerima uang muka/deposit dari pelanggan dan belum ditentukan produk apa saja yang dipesan", false),
                    ChildItem(id = 8, name = "Pembulatan Harga", desc = "Nyalakan pengaturan ini untuk mencetak struk belanja di kasir", false)
                )
            ),
            ListMenu(
                groupName = "Group 4",
                listChild = mutableListOf(
                    ChildItem(id = 9, name = "Pelayan", desc = "Nyalakan pengaturan ini jika ingin ada nama pelayan di nota pesanan", false)
                )
            ),
            ListMenu(
                groupName = "Group 5",
                listChild = mutableListOf(
                    ChildItem(id = 10, name = "Reservasi dan Katering", desc = "Nyalakan pengaturan ini jika ada pemesanan untuk tanggal tertentu dan jam tertentu", false),
                    ChildItem(id = 11, name = "Multidevice", desc = "Nyalakan pengaturan ini jika memiliki dua tablet atau lebih dalam satu outlet. Multidevice berguna untuk memecah antrian di kasir", false),
                    ChildItem(id = 12, name = "Pajak", desc = "Nyalakan pengaturan ini jika kamu mengenakan pajak pada pelanggan", false),
                    ChildItem(id = 13, name = "Barcode", desc = "Nyalakan pengaturan ini jika ingin men scan barcode pada produk saat penjualan", false),
                )
            )
        )
    }

    /**
     * Sets the user and rebinds every group. Each outer rebind creates new inner adapters, so
     * every child row re-checks its permission. Until this runs, user is null and child rows are
     * bound with no text or listeners.
     */
    override fun applyRestriction(user: User?) {
        adapter.user = user
        adapter.notifyDataSetChanged()
    }

    /**
     * One outer row per ListMenu. groupName is not read by the adapter code shown.
     */
    data class ListMenu(val groupName: String, val listChild: MutableList<ChildItem>)
    /**
     * When usingSwitch is false, the row shows an arrow and navigates via showFragment(id). When
     * it is true, the row shows a switch bound to a GoposOptions field chosen by name.
     */
    data class ChildItem(val id: Int, val name: String, val desc: String, val usingSwitch: Boolean)

    /**
     * Key passed to refreshData so a switch can ask the fragment to notify other screens.
     */
    enum class Modul {
        PriceVariation
    }

    /**
     * Outer adapter with one row per group. Each row inflates item_group_rv and fills its
     * childRecyclerView with an ItemCashierMenu built from that group's children.
     */
    class MenuAdapter(private val items: List<ListMenu>, private val setFragmentCallback: SetFragmentCallback, val context: Context?, val waitressDisplay:String) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null until applyRestriction. Every child binding is skipped while it is null.
         */
        var user: User? = null
        /**
         * Replaced in initProperties with the options returned by getGoposOptions. Switch rows
         * read this object for their initial state and write their changes back into it.
         */
        var goposOptions: GoposOptions = GoposOptions()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_rv, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Builds a fresh child adapter and LinearLayoutManager on every bind. The lambda holds
         * this bind's position and runs whenever a child row is allowed: the group at index 0
         * hides viewPromoLabel, and any other group shows it. For example, with AllowModul true,
         * group index 2 shows the label. If no child in a group is allowed, the label is not
         * touched and keeps its current visibility.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val viewPromoLabel:View = holder.itemView.findViewById(R.id.viewPromoLabel)
            val childRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.childRecyclerView)
            childRecyclerView.adapter = ItemCashierMenu(item.listChild) {
                if (position == 0) {
                    viewPromoLabel.gone()
                } else {
                    viewPromoLabel.visible()
                }
            }
            childRecyclerView.layoutManager = LinearLayoutManager(childRecyclerView.context)
        }

        /**
         * An inner class, so it reads the outer adapter's user, goposOptions, context,
         * setFragmentCallback and waitressDisplay. The lambda is its only link back to the group
         * row.
         */
        inner class ItemCashierMenu(private val datas: List<ChildItem>,private val onGroupHaveItem: () -> Unit) :
            RecyclerView.Adapter<ItemCashierMenu.ItemCashierHolder>() {
            inner class ItemCashierHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                /**
                 * Records the height from the inflated layout params when the holder is created.
                 * hide sets the height to 0, so a recycled holder that was hidden gets its real
                 * height back through show.
                 */
                private var height:Int = 0
                init {
                    height = itemView.layoutParams.height
                }
                /**
                 * Collapses the row fully. Setting only gone would be enough here, but show relies
                 * on the stored height to undo the zero.
                 */
                fun hide() {
                    itemView.gone()
                    itemView.layoutParams.height = 0
                }
                fun show() {
                    itemView.visible()
                    itemView.layoutParams.height = height
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCashierHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_child_rv, parent, false)
                return ItemCashierHolder(view)
            }

            override fun getItemCount(): Int = datas.size

            /**
             * Picks one permission flag per id: 0 uses AllowDiskon, 2 uses AllowTipePenjualan, 3
             * uses AllowTipePembayaran and 12 uses AllowPajak. Every other id falls under
             * AllowModul. For example, id 9 appears only when AllowModul is true. An allowed row
             * also triggers the group's label callback. Labels and listeners are then bound even
             * when the row is hidden.
             */
            override fun onBindViewHolder(holder: ItemCashierHolder, position: Int) {
                val item = datas[position]
                user?.let {user ->
                    when (item.id) {
                        0 -> {
                            if (user.AllowDiskon.toBoolean()) {
                                onGroupHaveItem.invoke()
                                holder.show()
                            } else {
                                holder.hide()
                            }
                        }
                        2 -> {
                            if (user.AllowTipePenjualan.toBoolean()) {
                                onGroupHaveItem.invoke()
                                holder.show()
                            } else {
                                holder.hide()
                            }
                        }
                        3 -> {
                            if (user.AllowTipePembayaran.toBoolean()) {
                                onGroupHaveItem.invoke()
                                holder.show()
                            } else {
                                holder.hide()
                            }
                        }
                        12 -> {
                            if (user.AllowPajak.toBoolean()) {
                                onGroupHaveItem.invoke()
                                holder.show()
                            } else {
                                holder.hide()
                            }
                        }
                        else -> {
                            if (user.AllowModul.toBoolean()) {
                                onGroupHaveItem.invoke()
                                holder.show()
                            } else {
                                holder.hide()
                            }
                        }
                    }

                    holder.itemView.apply {
                        // Only text containing the word gets the substitution. With the
                        // "key_change_waitress" preference set to Waiter, the label "Pelayan"
                        // becomes "Pelayan (Waiter)". The description is handled in lowercase, so
                        // "pelayan" becomes "pelayan (waiter)".
                        findViewById<TextView>(R.id.tvLabel).text = item.name.replace("Pelayan",waitressDisplay)
                        findViewById<TextView>(R.id.tvDesc).text = item.desc.replace("pelayan",waitressDisplay.lowercase())

                        if (item.usingSwitch.not()) {
                            findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
                            findViewById<SwitchCompat>(R.id.swValue).visibility = View.GONE
                            RxView.clickable(findViewById<LinearLayout>(R.id.llItemChildContainer))
                            // The click forwards the ChildItem id, not the adapter position.
                            // showFragment therefore has to handle every id that has usingSwitch
                            // set to false.
                            findViewById<LinearLayout>(R.id.llItemChildContainer).setOnClickListener(object : NutaOnClickListener() {
                                override fun onSingleClick(v: View?) {
                                    setFragmentCallback.showFragment(item.id)
                                }
                            })
                        } else {
                            findViewById<ImageView>(R.id.ivArrow).visibility = View.GONE
                            findViewById<SwitchCompat>(R.id.swValue).visibility = View.VISIBLE
                            // The initial checked state is looked up by exact name. A switch row
                            // whose name matches neither branch keeps whatever checked state the
                            // recycled view had.
                            when (item.name) {
                                "Variasi Item dan Pilihan Ekstra" -> {
                                    findViewById<SwitchCompat>(R.id.swValue).isChecked = goposOptions.PriceVariation
                                }
                                "Kirim Struk Belanja ke Pelanggan Via Email dan Whatsapp" -> {
                                    findViewById<SwitchCompat>(R.id.swValue).isChecked = goposOptions.SendReceiptToCustomerViaEmail
                                }
                            }
                            // Each toggle updates the matching GoposOptions field and then saves
                            // the whole object using the adapter's context. Only the
                            // price-variation toggle also calls refreshData, so other screens
                            // rebuild their item lists.
                            findViewById<SwitchCompat>(R.id.swValue).setOnCheckedChangeListener { _, isChecked ->
                                when (item.name) {
                                    "Variasi Item dan Pilihan Ekstra" -> {
                                        goposOptions.PriceVariation = isChecked
                                        setFragmentCallback.refreshData(Modul.PriceVariation)
                                    }
                                    "Kirim Struk Belanja ke Pelanggan Via Email dan Whatsapp" -> {
                                        goposOptions.SendReceiptToCustomerViaEmail = isChecked
                                    }
                                }
                                goposOptions.Save(context)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Fills rxBus. refreshData publishes through it, so injection has to happen before any
     * price-variation toggle.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    /**
     * Always starts on page 0, the list. It then creates the detail fragments, reads the saved
     * scroll target, builds the callback and adapter, and queues the scroll before attaching the
     * layout manager and adapter.
     */
    override fun initProperties(view: View) {
        // The slide-in animation plays each time the flipper changes page.
        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier)
            .setInAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_to_lefts))
        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0

        cashierAddTransactionNotesFragment = CashierAddTransactionNotesFragment()
        cashierCustomerDepositFragment = CashierCustomerDepositFragment()
        cashierDownPaymentFragment = CashierDownPaymentFragment()
        cashierMultiDeviceFragment = CashierMultiDeviceFragment()
        cashierReservationsAndCateringFragment = CashierReservationsAndCateringFragment()
        cashierRoundPriceFragment = CashierRoundPriceFragment()
        cashierSalesDepositFragment = CashierSalesDepositFragment()
        cashierSalesTypeFragment = CashierSalesTypeFragment()
        cashierScanBarcodeFragment = CashierScanBarcodeFragment()
        cashierSendReceiptToCustomerFragment = CashierSendReceiptToCustomerFragment()
        cashierWaitersFragment = CashierWaitersFragment()
        settingDiscountFragment = SettingDiscountFragment()
        settingTypeSellFragment = SettingTypeSellFragment()
        settingTypePaymentFragment = SettingTypePaymentFragment()
        settingTaxFragment = SettingTaxFragment()

        // "position" is written elsewhere and read once here. The posted block below resets it to
        // 0, so only the first open after it is set scrolls anywhere.
        val positionPref = requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE)
        position = positionPref.getInt("position",0)

        // The single implementation of SetFragmentCallback. It closes over this fragment's fields
        // and view.
        val callback = object : SetFragmentCallback {
            override fun showFragment(position: Int) {
                // Getting childFragmentManager throws IllegalStateException when the fragment is
                // not attached. Inside runCatching, that failure, an unknown id, or an exception
                // from commit all lead to onFailure, which keeps the list page. For example,
                // showFragment(4) reaches the else branch and leaves page 0 displayed.
                runCatching {
                    childFragmentManager
                }.mapCatching {childFragmentManager ->
                    when(position) {
                        // Each case replaces frameCashier with one stored instance and adds the
                        // transaction to the back stack. The fragment shown is always the same
                        // object that backPress compares against.
                        0 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, settingDiscountFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        2 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, settingTypeSellFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        3 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, settingTypePaymentFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        5 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierAddTransactionNotesFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        6 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierDownPaymentFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        7 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierCustomerDepositFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        8 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierRoundPriceFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        9 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierWaitersFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        10 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierReservationsAndCateringFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        11 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierMultiDeviceFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        12 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, settingTaxFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        13 -> {
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frameCashier, cashierScanBarcodeFragment)
                                .addToBackStack(null)
                                .commit()
                        }
                        else -> {
                            // Reached for ids 1 and 4 and any id above 13. onFailure handles it,
                            // so nothing is thrown to the caller.
                            throw RuntimeException("Fragment Position Not Found")
                        }
                    }
                }.onSuccess {
                    // Page 1 is the state backPress treats as "detail open".
                    requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 1
                }.onFailure {
                    requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                }
            }

            // The when is exhaustive over Modul. A new enum constant would have to be handled here
            // before this compiles.
            override fun refreshData(modul: Modul) {
                when(modul) {
                    Modul.PriceVariation -> {
                        // Tells subscribers of ListItemFragment refresh events to reload, since
                        // price variation changes how items are listed.
                        rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemFragment))
                    }
                }
            }

        }

        linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // An empty preference gives the plain word. A value such as Waiter gives "Pelayan
        // (Waiter)", which the child rows use to replace their text.
        val waitressDisplay = CustomPreference.getString(requireContext(), "key_change_waitress").let {
            if (it != "") {
                "Pelayan ($it)"
            } else {
                "Pelayan"
            }
        }

        adapter = MenuAdapter(menuItem, callback, requireContext(),waitressDisplay)
        // Must be set before the RecyclerView binds, because switch rows read their initial state
        // from this object.
        adapter.goposOptions = getGoposOptions()
        // post defers the scroll until after the view is attached and the adapter set below is in
        // place. context?.let skips the scroll if the fragment has detached by then.
        requireView().findViewById<RecyclerView>(R.id.rvSettingCashier).post {
            context?.let {
                val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(it) {
                    // SNAP_TO_START aligns the target group's top with the list's top instead of
                    // scrolling only until it becomes visible.
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                // Tentukan posisi target Anda
                val targetPosition = position

                // Mulai scrolling dengan animasi
                smoothScroller.targetPosition = targetPosition
                // The position is an outer-list index. Saved values beyond the group count (0 to 4
                // here) give a target with no matching row.
                linearLayoutManager.startSmoothScroll(smoothScroller)

                // Clears the saved target after use, so reopening the screen starts at the first
                // group.
                positionPref.edit().putInt("position",0).apply()
            }
        }

        // Runs before the posted block, since post executes later on the main thread. The smooth
        // scroll therefore finds this layout manager already attached.
        requireView().findViewById<RecyclerView>(R.id.rvSettingCashier).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvSettingCashier).adapter = adapter

    }

    /**
     * Nothing is released here. The detail fragments and adapter are dropped along with the
     * fragment.
     */
    override fun destroy() {

    }

    /**
     * Returns true when this screen has nothing of its own to close, meaning the list page is
     * showing or the visible fragment is not one of the stored ones. Otherwise it passes the press
     * to the visible detail fragment, returns false to consume it, and flips to page 0 only when
     * that fragment's backPress returns true.
     */
    override fun backPress(): Boolean {
        if (requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild == 0) {
            return true
        } else {
            // May be null if no transaction has committed yet. null matches no branch and ends in
            // the else, returning true.
            val fragment = childFragmentManager.findFragmentById(R.id.frameCashier)
            // Fragment.equals is identity, so each branch matches only the exact instance created
            // in initProperties.
            when (fragment) {
                cashierAddTransactionNotesFragment -> {
                    if (cashierAddTransactionNotesFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierCustomerDepositFragment -> {
                    if (cashierCustomerDepositFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierDownPaymentFragment -> {
                    if (cashierDownPaymentFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierMultiDeviceFragment -> {
                    if (cashierMultiDeviceFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierReservationsAndCateringFragment -> {
                    if (cashierReservationsAndCateringFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierRoundPriceFragment -> {
                    if (cashierRoundPriceFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierSalesDepositFragment -> {
                    if (cashierSalesDepositFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierSalesTypeFragment -> {
                    if (cashierSalesTypeFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierScanBarcodeFragment -> {
                    if (cashierScanBarcodeFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierSendReceiptToCustomerFragment -> {
                    if (cashierSendReceiptToCustomerFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                cashierWaitersFragment -> {
                    if (cashierWaitersFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                settingDiscountFragment -> {
                    if (settingDiscountFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                settingTypeSellFragment -> {
                    if (settingTypeSellFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                settingTypePaymentFragment -> {
                    if (settingTypePaymentFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                settingTaxFragment -> {
                    if (settingTaxFragment.backPress()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfSettingCashier).displayedChild = 0
                    }
                }
                else -> {
                    return true
                }
            }

            return false
        }

    }

    /**
     * The layout must contain vfSettingCashier, rvSettingCashier and frameCashier, which this
     * class looks up by id.
     */
    override fun initLayout(): Int = R.layout.fragment_setting_cashier

    /**
     * showFragment takes a ChildItem id despite its parameter name. refreshData takes a Modul
     * value chosen by the switch that changed.
     */
    interface SetFragmentCallback {
        fun showFragment(position:Int)
        fun refreshData(modul:Modul)
    }
}
