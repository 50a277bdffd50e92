/*
 * Shows a list of module on/off switches and a rounding section, reading and writing each value
 * through GoposOptions and saving after every change. initProperties builds the adapter, applies
 * the stored rounding state, and wires the rounding buttons and the rounding mode dialog. It then
 * registers a broadcast receiver for the package's ".modul" action, which destroy unregisters. The
 * inner adapter filters the label and description string arrays into two parallel lists of visible
 * rows. Its switch listener updates one option and inserts or removes the dependent rows that
 * option controls. On a "Modul" update, onDataUpdateWithIntent rebuilds the adapter and reapplies
 * the rounding state from the current options.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.RoundingModeDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_module.*
import javax.inject.Inject

/**
 * Passes itself as the listener both to RoundingModeDialog, which reports the chosen mode, and to
 * the DataUpdateEvent receiver it registers.
 */
class SettingModuleFragment: BaseFragment(),
        RoundingModeDialog.RoundingModeDialogListener, IUpdateListener {
    /**
     * Replaced with a fresh instance on every "Modul" update, so other code should not keep a
     * reference to an older adapter.
     */
    lateinit var adapterModule: AdapterModule
    /**
     * Row to scroll to when the screen opens. It is read from key "position" in the
     * "position_preference" file and falls back to 0, the first row, when the key is absent.
     */
    var position: Int = 0
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Kept so destroy can unregister the same receiver instance that initProperties registered. It
     * stays null until registration has run.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    override fun initLayout(): Int {
        return R.layout.fragment_module
    }

    override fun initProperties(view: View) {
        // Vertical list that is not reversed, so row 0 is at the top.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter computes its visible rows once, in its init block, from the activity's
        // options. The list therefore reflects the options as they were when this adapter was
        // created.
        adapterModule = AdapterModule(activity as BaseActivity)
        val sharedPreferences: SharedPreferences =
            requireContext().getSharedPreferences(
                "position_preference",
                Context.MODE_PRIVATE
            )
        position = sharedPreferences.getInt(
            "position",
            0
        )
        recyclerView.layoutManager = linearLayoutManager
        // Offset 0 puts the saved row at the top edge. The scroll is requested before the adapter
        // is set, and the layout manager applies the pending position on its next layout pass.
        linearLayoutManager.scrollToPositionWithOffset(
            position,
            0
        )
        recyclerView.adapter = adapterModule

        val sessionManager = SessionManager(context)
        // Records the Absensi value from a freshly read GoposOptions under the session key
        // "latest_absensi_mode".
        sessionManager.setInt("latest_absensi_mode", GoposOptions().getOptions(context).Absensi)

        // The rounding group is visible only while RoundingInTransaction is on, so the tab styling
        // below is applied only in that case.
        llPembulatanGroup.visibility = if (goposOptions.RoundingInTransaction) View.VISIBLE else View.GONE
        if (goposOptions.RoundingInTransaction) {
            context?.let { theContext ->
                if (goposOptions.RoundingTo == 100) {
                    btnRoundTo100.setBackgroundResource(R.drawable.tab_left_selected_grey_style)
                    btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                    btnRoundTo500.setBackgroundResource(R.drawable.tab_right_normal_grey_style)
                    btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))
                }else {
                    btnRoundTo100.setBackgroundResource(R.drawable.tab_left_normal_grey_style)
                    btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))
                    btnRoundTo500.setBackgroundResource(R.drawable.tab_right_selected_grey_style)
                    btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                }
            }
        }

        // Fills the rounding mode text from the current RoundingMode so it is correct before any
        // dialog is opened.
        afterRoundingModeDialogDismiss2()

        // Opens RoundingModeDialog seeded with the current RoundingMode. The user's choice comes
        // back through afterRoundingModeDialogDismiss because this fragment is passed as the
        // dialog's listener.
        rlRoundingMode.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val roundingmode = RoundingModeDialog(
                    goposOptions.RoundingMode,
                    0f, 0f,
                    this@SettingModuleFragment
                )
                // The dialog is shown only while the fragment is attached to an activity;
                // otherwise the click does nothing.
                activity?.let {
                    val ft: FragmentManager = it.supportFragmentManager
                    roundingmode.show(ft, "RoundingModeDialog")
                }
            }
        })

        // Restyles both tabs, then writes and saves the new amount. Without a context, both the
        // styling and the save are skipped.
        btnRoundTo100.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                context?.let { theContext ->
                    btnRoundTo100.setBackgroundResource(R.drawable.tab_left_selected_grey_style)
                    btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                    btnRoundTo500.setBackgroundResource(R.drawable.tab_right_normal_grey_style)
                    btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))

                    // RoundingTo stores the amount itself, 100 here and 500 in the other button.
                    goposOptions.RoundingTo = 100
                    goposOptions.Save(theContext)
                }
            }
        })

        btnRoundTo500.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                context?.let { theContext ->
                    btnRoundTo100.setBackgroundResource(R.drawable.tab_left_normal_grey_style)
                    btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))
                    btnRoundTo500.setBackgroundResource(R.drawable.tab_right_selected_grey_style)
                    btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.white))

                    goposOptions.RoundingTo = 500
                    goposOptions.Save(theContext)
                }
            }
        })

        // The receiver is constructed with this fragment as its IUpdateListener.
        dataUpdateEvent = DataUpdateEvent(this)
        // The filter matches a single action: ROOT_PACKAGE followed by ".modul".
        val filter =
            (util.ROOT_PACKAGE + ".modul")
            .let { s -> IntentFilter(s) }
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps broadcasts from other apps
        // from reaching this receiver. Older versions use the two-argument form, which has no such
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(dataUpdateEvent, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            context?.registerReceiver(dataUpdateEvent, filter);
        }
    }

    /**
     * Unregisters the instance created in initProperties. The call is skipped if registration
     * never ran or there is no context.
     */
    override fun destroy() {
        if (dataUpdateEvent != null) context?.unregisterReceiver(dataUpdateEvent)
    }

    /**
     * Stores the chosen mode and saves it with the activity as context, then refreshes the label.
     * Without an activity, the new mode is set in memory but not saved.
     */
    override fun afterRoundingModeDialogDismiss(roundingmode: Int) {
        goposOptions.RoundingMode = roundingmode
        activity?.let { goposOptions.Save(it) }
        afterRoundingModeDialogDismiss2()
    }

    /**
     * Maps RoundingMode 0, 1 and 2 to their display words. Any other value leaves the text blank.
     */
    private fun afterRoundingModeDialogDismiss2() {
        txtRoundingMode.setText(
            when {
                goposOptions.RoundingMode == 0 -> "Terdekat"
                goposOptions.RoundingMode == 1 -> "Kebawah"
                goposOptions.RoundingMode == 2 -> "Keatas"
                else -> ""
            }
        )
    }

    /**
     * The string variant of the update callback does nothing here; only the intent variant below
     * reacts.
     */
    override fun onDataUpdate(id: String?, args: String?) {}

    /**
     * Only the id "Modul" triggers a refresh; every other id is ignored.
     */
    override fun onDataUpdateWithIntent(id: String?, args: Intent?) {
        if (id == "Modul") {
            // Detaching the old adapter and attaching a new one makes the visible rows recomputed
            // from the current options, including dependent rows such as the photo rows.
            recyclerView.adapter = null
            adapterModule = AdapterModule(activity as BaseActivity)
            recyclerView.adapter = adapterModule

            // Repeats the rounding visibility and tab styling from initProperties so they match
            // options that may have changed elsewhere.
            llPembulatanGroup.visibility = if (goposOptions.RoundingInTransaction) View.VISIBLE else View.GONE
            if (goposOptions.RoundingInTransaction) {
                context?.let { theContext ->
                    if (goposOptions.RoundingTo == 100) {
                        btnRoundTo100.setBackgroundResource(R.drawable.tab_left_selected_grey_style)
                        btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                        btnRoundTo500.setBackgroundResource(R.drawable.tab_right_normal_grey_style)
                        btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))
                    }else {
                        btnRoundTo100.setBackgroundResource(R.drawable.tab_left_normal_grey_style)
                        btnRoundTo100.setTextColor(ContextCompat.getColor(theContext, R.color.text_color_gray_dark))
                        btnRoundTo500.setBackgroundResource(R.drawable.tab_right_selected_grey_style)
                        btnRoundTo500.setTextColor(ContextCompat.getColor(theContext, R.color.white))
                    }
                }
            }

            afterRoundingModeDialogDismiss2()
        }
    }

    /**
     * Left empty. The adapter injects its own rxBus through the activity component in its init
     * block.
     */
    override fun initInjection(activity: BaseActivity) {

    }

    /**
     * Owns the visible rows and the switch logic. Rows are identified by their label text, so
     * every decision compares a label against a string resource.
     */
    inner class AdapterModule(activity: BaseActivity?) : RecyclerView.Adapter<ViewHolderModule>() {
        /**
         * Filled by activityComponent injection in init and used to publish refresh events when
         * the purchase, stock or modifier extra options change.
         */
        @Inject
        lateinit var rxBus: RxBus

        var activity: BaseActivity? = null
        /**
         * The activity's goposOptions object. Every switch reads from it and writes to it, and
         * each change ends with Save.
         */
        var option: GoposOptions? = null

        /**
         * Full resource arrays of labels and descriptions. Only the filtered copies below are
         * shown.
         */
        var labels: Array<String>? = null
        var desc: Array<String>? = null

        /**
         * Parallel lists where index i holds the label and description of row i. Every insert and
         * remove below touches both lists at the same index to keep them aligned. getItemCount
         * uses the size of visibleLabels.
         */
        var visibleLabels: ArrayList<String>? = null
        var visibleDescLabels: ArrayList<String>? = null

        init {
            this.activity = activity
            option = activity?.goposOptions
            activity?.apply {
                activityComponent?.inject(this@AdapterModule)
                // The lists are built only when both the activity and its options exist. Otherwise
                // they stay null and the adapter reports zero rows.
                option?.let { option ->
                    this@AdapterModule.labels = resources.getStringArray(R.array.module_labels)
                    this@AdapterModule.desc = resources.getStringArray(R.array.desc_module_labels)

                    visibleLabels = arrayListOf()
                    visibleDescLabels = arrayListOf()

                    // Label filter: most rows are always shown. stock_ingredient and
                    // stock_reminder need StockModule. stock_modifier_extra needs StockModule,
                    // MenuRacikan and PriceVariation together. waitress_required needs
                    // WaitressModule. The two photo rows need Absensi or IsSaleNote to be nonzero.
                    // Labels that match no branch are dropped.
                    labels?.forEach {
                        if(it == resources.getString(R.string.purchase_or_purchasing)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.barcode)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.stock)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.stock_ingredient)) {
                            if (option.StockModule) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.stock_reminder)) {
                            if (option.StockModule) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.modifier_extra)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.stock_modifier_extra)) {
                            if (option.StockModule && option.MenuRacikan && option.PriceVariation) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.send_receipt_to_email)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.multi_device)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.dp)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.waitress_module)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.waitress_required)) {
                            if(option.WaitressModule) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.rounded)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.access_permission)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.absensi_module)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.absensi_photo_module)) {
                            if (option.Absensi != 0) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.editable_sale_note_module)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.editable_sale_note_photo_module)) {
                            if (option.IsSaleNote != 0) visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.module_reservasi)) {
                            visibleLabels?.add(it)
                        }else if(it == resources.getString(R.string.module_customer_deposit)) {
                            visibleLabels?.add(it)
                        }
                    }

                    // Applies the same conditions to the description array. Both lists keep their
                    // array's order, so rows pair correctly only when the two resource arrays list
                    // entries in the same order. For example, labels [stock, stock_ingredient]
                    // with StockModule off both drop their second entry and stay paired.
                    desc?.forEach {
                        if(it == resources.getString(R.string.desc_purchase_or_purchasing)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_barcode)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_stock)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_stock_ingredient)) {
                            if (option.StockModule) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_stock_reminder)) {
                            if (option.StockModule) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_modifier_extra)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_stock_modifier_extra)) {
                            if (option.StockModule && option.MenuRacikan && option.PriceVariation) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_send_receipt_to_email)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_multi_device)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_dp)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_waitress_module)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_waitress_required)) {
                            if(option.WaitressModule) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_access_permission_required)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_absensi)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_editable_sale_note)) {
                            visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_absensi_photo)) {
                            if (option.Absensi != 0) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_editable_sale_note_photo)) {
                            if (option.IsSaleNote != 0) visibleDescLabels?.add(it)
                        }else if(it == resources.getString(R.string.desc_rounded)) {
                            visibleDescLabels?.add(it)
                        }else if (it == resources.getString(R.string.desc_module_reservasi)) {
                            visibleDescLabels?.add(it)
                        }else if (it == resources.getString(R.string.desc_customer_deposit)) {
                            visibleDescLabels?.add(it)
                        }
                    }
                }
            }
        }

        /**
         * One checked-change listener is attached per holder and reused across binds. It works out
         * which row was toggled from the holder's position at the moment of the change.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModule {
            val module = ViewHolderModule(LayoutInflater.from(activity).inflate(R.layout.item_medule, parent, false))
            module.itemView.findViewById<SwitchCompat>(R.id.swModule).setOnCheckedChangeListener { buttonView, isChecked ->
                // the tag is false while onBindViewHolder sets the switch state
                if (buttonView.tag as Boolean) {
                    activity?.apply {
                        // The current adapter position is used, rather than the position at bind
                        // time, because rows above this one may have been inserted or removed
                        // since it was bound.
                        val index = module.adapterPosition
                        val label = visibleLabels?.get(index)

                        // Each branch writes the option behind one label. Branches for parent rows
                        // also add or remove the rows that depend on them.
                        if(label == resources.getString(R.string.purchase_or_purchasing)  ) {
                            option?.PurchaseModule = isChecked
                            // After the purchase module changes, SettingNavBar is told to refresh.
                            rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.SettingNavBar))
                        }else if (label == resources.getString(R.string.absensi_module)) {
                            // Turning the row on inserts the photo row directly below it and sets
                            // Absensi to 1 (on, without photo). For example, with the Absensi row
                            // at index 8, the photo row goes in at 9. Nothing happens if the photo
                            // row is already shown.
                            if (isChecked) {
                                if (visibleLabels?.contains(resources.getString(R.string.absensi_photo_module)) == false) {
                                    val index = (visibleLabels?.indexOf(resources.getString(R.string.absensi_module)) ?: -1) + 1
                                    visibleLabels?.add(index, resources.getString(R.string.absensi_photo_module))
                                    visibleDescLabels?.add(index, resources.getString(R.string.desc_absensi_photo))

                                    notifyItemInserted(index)
                                    option?.Absensi = 1
                                }
                            }else {
                                // Turning the row off removes the photo row and sets Absensi to 0.
                                // Absensi changes only when the photo row was actually present.
                                if (visibleLabels?.contains(resources.getString(R.string.absensi_photo_module)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.absensi_photo_module)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                    option?.Absensi = 0
                                }
                            }
                        }else if (label == resources.getString(R.string.absensi_photo_module)) {
                            // The photo switch moves Absensi between 2 (photo on) and 1 (photo
                            // off). It never sets 0, which would hide the photo row.
                            option?.Absensi = if (isChecked) 2 else 1
                        }else if (label == resources.getString(R.string.stock)) {
                            // StockModule also drives the navigation bar, so SettingNavBar is
                            // refreshed on every change.
                            option?.StockModule = isChecked

                            rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.SettingNavBar))

                            // Ingredient is inserted below stock, then reminder below ingredient,
                            // giving stock, ingredient, reminder in that order. For example, with
                            // stock at 2, ingredient goes to 3 and reminder to 4.
                            if (isChecked) {
                                if (visibleLabels?.contains(resources.getString(R.string.stock_ingredient)) == false) {
                                    val index = (visibleLabels?.indexOf(resources.getString(R.string.stock)) ?: -1) + 1
                                    visibleLabels?.add(index, resources.getString(R.string.stock_ingredient))
                                    visibleDescLabels?.add(index, resources.getString(R.string.desc_stock_ingredient))

                                    notifyItemInserted(index)
                                }
                                if (visibleLabels?.contains(resources.getString(R.string.stock_reminder)) == false) {
                                    val index = (visibleLabels?.indexOf(resources.getString(R.string.stock_ingredient)) ?: -1) + 1
                                    visibleLabels?.add(index, resources.getString(R.string.stock_reminder))
                                    visibleDescLabels?.add(index, resources.getString(R.string.desc_stock_reminder))

                                    notifyItemInserted(index)
                                }
                                // The stock modifier row is placed directly below modifier_extra,
                                // and only when PriceVariation and MenuRacikan are both on as
                                // well.
                                if (option?.PriceVariation == true && option?.MenuRacikan == true) {
                                    if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == false) {
                                        val index = (visibleLabels?.indexOf(resources.getString(R.string.modifier_extra)) ?: -1) + 1
                                        visibleLabels?.add(index, resources.getString(R.string.stock_modifier_extra))
                                        visibleDescLabels?.add(index, resources.getString(R.string.desc_stock_modifier_extra))

                                        notifyItemInserted(index)
                                    }
                                }
                            }else {
                                // Turning stock off also clears the options of the rows being
                                // hidden, so they do not stay active while invisible. StockMinus 1
                                // is the value the reminder switch stores when it is
                                // unchecked.
                                option?.MenuRacikan = false
                                option?.StockMinus = 1
                                option?.StockModifier = false
                                
                                // Each dependent row is looked up by its current index just before
                                // removal, so earlier removals do not shift a later row's index.
                                if (visibleLabels?.contains(resources.getString(R.string.stock_ingredient)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.stock_ingredient)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                                if (visibleLabels?.contains(resources.getString(R.string.stock_reminder)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.stock_reminder)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                                if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.stock_modifier_extra)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                            }
                        }else if(label == resources.getString(R.string.stock_ingredient)) {
                            // MenuRacikan is the second of the three conditions for the stock
                            // modifier row. Turning it on adds that row only if stock and price
                            // variation are also on.
                            option?.MenuRacikan = isChecked

                            if (isChecked) {
                                if (option?.StockModule == true && option?.PriceVariation == true) {
                                    if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == false) {
                                        val index = (visibleLabels?.indexOf(resources.getString(R.string.modifier_extra)) ?: -1) + 1
                                        visibleLabels?.add(index, resources.getString(R.string.stock_modifier_extra))
                                        visibleDescLabels?.add(index, resources.getString(R.string.desc_stock_modifier_extra))

                                        notifyItemInserted(index)
                                    }
                                }
                            }else {
                                if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.stock_modifier_extra)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                            }
                        }else if(label == resources.getString(R.string.stock_reminder)) {
                            // StockMinus 2 means the reminder is on and 1 means it is off; the
                            // bind code reads it the same way.
                            option?.StockMinus = if (isChecked) 2 else 1
                        }else if(label == resources.getString(R.string.modifier_extra)) {
                            // PriceVariation changes publish a ListItemFragment refresh in both
                            // directions. Turning it off also removes the stock modifier row,
                            // which depends on it.
                            option?.PriceVariation = isChecked

                            if (isChecked) {
                                rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemFragment))

                                if (option?.StockModule == true && option?.MenuRacikan == true) {
                                    if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == false) {
                                        val index = (visibleLabels?.indexOf(resources.getString(R.string.modifier_extra)) ?: -1) + 1
                                        visibleLabels?.add(index, resources.getString(R.string.stock_modifier_extra))
                                        visibleDescLabels?.add(index, resources.getString(R.string.desc_stock_modifier_extra))

                                        notifyItemInserted(index)
                                    }
                                }
                            }else {
                                rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemFragment))

                                if (visibleLabels?.contains(resources.getString(R.string.stock_modifier_extra)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.stock_modifier_extra)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                            }
                        }else if(label == resources.getString(R.string.barcode)) {
                            // Each of these rows maps straight to one boolean option and has no
                            // dependent rows.
                            option?.SupportBarcode = isChecked
                        }else if(label == resources.getString(R.string.stock_modifier_extra)) {
                            option?.StockModifier = isChecked
                        }else if (label == resources.getString(R.string.send_receipt_to_email)) {
                            option?.SendReceiptToCustomerViaEmail = isChecked
                        }else if (label == resources.getString(R.string.multi_device)) {
                            option?.MultiDevice = isChecked
                        }else if(label == resources.getString(R.string.dp)) {
                            option?.DownPayment = isChecked
                        }else if(label == resources.getString(R.string.rounded)) {
                            // RoundingInTransaction shows or hides the rounding group directly on
                            // the fragment's view rather than through a data update.
                            option?.RoundingInTransaction = isChecked


                            if (isChecked) {
                                // The scroll to the bottom is posted to the view's message queue,
                                // so it runs after the visibility change and the scroll range
                                // includes the newly shown group.
                                requireView().findViewById<LinearLayout>(R.id.llPembulatanGroup).visibility = View.VISIBLE
                                requireView().findViewById<NestedScrollView>(R.id.nsvSettingModul).apply {
                                    post {
                                        fullScroll(View.FOCUS_DOWN)
                                    }
                                }
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.llPembulatanGroup).visibility = View.GONE
                            }
                        }else if(label == resources.getString(R.string.waitress_module)) {
                            // WaitressModule controls whether the waitress_required row appears
                            // directly below this row.
                            option?.WaitressModule = isChecked

                            if (isChecked) {
                                if (visibleLabels?.contains(resources.getString(R.string.waitress_required)) == false) {
                                    val index = (visibleLabels?.indexOf(resources.getString(R.string.waitress_module)) ?: -1) + 1
                                    visibleLabels?.add(index, resources.getString(R.string.waitress_required))
                                    visibleDescLabels?.add(index, resources.getString(R.string.desc_waitress_required))

                                    notifyItemInserted(index)
                                }
                            }else {
                                if (visibleLabels?.contains(resources.getString(R.string.waitress_required)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.waitress_required)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                }
                            }
                        }else if (label == resources.getString(R.string.waitress_required)) {
                            option?.WaitressRequired = isChecked
                        }else if(label == resources.getString(R.string.editable_sale_note_module)) {
                            // Follows the same pattern as the Absensi row. On inserts the photo
                            // row below and sets IsSaleNote to 1, and off removes it and sets 0,
                            // each only when the row's presence actually changes.
                            if (isChecked) {
                                if (visibleLabels?.contains(resources.getString(R.string.editable_sale_note_photo_module)) == false) {
                                    val index = (visibleLabels?.indexOf(resources.getString(R.string.editable_sale_note_module)) ?: -1) + 1
                                    visibleLabels?.add(index, resources.getString(R.string.editable_sale_note_photo_module))
                                    visibleDescLabels?.add(index, resources.getString(R.string.desc_editable_sale_note_photo))

                                    notifyItemInserted(index)
                                    option?.IsSaleNote = 1
                                }
                            }else {
                                if (visibleLabels?.contains(resources.getString(R.string.editable_sale_note_photo_module)) == true) {
                                    val index = visibleLabels?.indexOf(resources.getString(R.string.editable_sale_note_photo_module)) ?: 0
                                    visibleLabels?.removeAt(index)
                                    visibleDescLabels?.removeAt(index)

                                    notifyItemRemoved(index)
                                    option?.IsSaleNote = 0
                                }
                            }
                        }else if (label == resources.getString(R.string.editable_sale_note_photo_module)) {
                            // The photo switch moves IsSaleNote between 2 and 1, matching how the
                            // bind code reads it.
                            option?.IsSaleNote = if (isChecked) 2 else 1
                        }else if (label == resources.getString(R.string.access_permission)) {
                            // These options are stored as integers: 1 for on, 0 for off.
                            option?.AccessPermission = if (isChecked) 1 else 0
                        }else if (label == resources.getString(R.string.module_reservasi)) {
                            option?.Booking = if (isChecked) 1 else 0
                        }else if (label == resources.getString(R.string.module_customer_deposit)) {
                            option?.DepositPelanggan = if (isChecked) 1 else 0
                        }

                        // Saves once after whichever branch ran, using the activity as context. A
                        // label that matched no branch still causes a save.
                        option?.Save(this)
                        // Absensi changes are also reported to MainActivity as a "Modul" update.
                        // The call is skipped when the host is another activity type.
                        if (label == resources.getString(R.string.absensi_module) || label == resources.getString(R.string.absensi_photo_module)) {
                            (activity as? MainActivity)?.onDataUpdate("Modul", null)
                        }
                    }
                }
            }

            return module
        }

        /**
         * Rows without a label are left unbound. The switch state is set from the option that
         * matches the row's label.
         */
        override fun onBindViewHolder(holder: ViewHolderModule, position: Int) {
            val label = visibleLabels?.get(position) ?: return
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = label
            visibleDescLabels?.get(position)?.let { holder.itemView.findViewById<TextView>(R.id.tvDesc).text = it }
            option?.let {
                // The tag is set false before isChecked is changed, so the listener's guard
                // ignores this programmatic change. The tag is set only when options exist.
                holder.itemView.findViewById<SwitchCompat>(R.id.swModule).tag = false

                activity?.resources?.let { resources ->
                    if(label == resources.getString(R.string.purchase_or_purchasing)  ) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.PurchaseModule
                    }else if(label == resources.getString(R.string.barcode)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.SupportBarcode
                    }else if(label == resources.getString(R.string.stock)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.StockModule
                    }else if (label == resources.getString(R.string.stock_ingredient)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.MenuRacikan
                    }else if (label == resources.getString(R.string.stock_reminder)) {
                        // These reads mirror the encodings written by the listener: StockMinus 2,
                        // AccessPermission 1, Booking 1 and DepositPelanggan 1 each mean on.
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.StockMinus == 2
                    }else if(label == resources.getString(R.string.modifier_extra)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.PriceVariation
                    }else if(label == resources.getString(R.string.stock_modifier_extra)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.StockModifier
                    }else if(label == resources.getString(R.string.send_receipt_to_email)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.SendReceiptToCustomerViaEmail
                    }else if(label == resources.getString(R.string.multi_device)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.MultiDevice
                    }else if(label == resources.getString(R.string.dp)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.DownPayment
                    }else if(label == resources.getString(R.string.rounded)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.RoundingInTransaction
                    }else if(label == resources.getString(R.string.waitress_module)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.WaitressModule
                    }else if(label == resources.getString(R.string.waitress_required)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.WaitressRequired
                    }else if(label == resources.getString(R.string.access_permission)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.AccessPermission == 1
                    }else if(label == resources.getString(R.string.absensi_module)) {
                        // A nonzero Absensi turns the main switch on, while only 2 turns on the
                        // photo switch. The same rule applies to IsSaleNote.
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.Absensi != 0
                    }else if(label == resources.getString(R.string.editable_sale_note_module)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.IsSaleNote != 0
                    }else if(label == resources.getString(R.string.editable_sale_note_photo_module)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.IsSaleNote == 2
                    }else if(label == resources.getString(R.string.absensi_photo_module)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.Absensi == 2
                    }else if (label == resources.getString(R.string.module_reservasi)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.Booking == 1
                    }else if (label == resources.getString(R.string.module_customer_deposit)) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.swModule).isChecked = it.DepositPelanggan == 1
                    }
                }

                // Re-enables the listener, so only later changes made by the user update the
                // options.
                holder.itemView.findViewById<SwitchCompat>(R.id.swModule).tag = true
            }
        }

        /**
         * Reports zero rows when the lists were never built because no activity or options were
         * available.
         */
        override fun getItemCount(): Int {
            return visibleLabels?.size ?: 0
        }
    }

    /**
     * Plain holder; its views are looked up by id on each bind and in the listener.
     */
    inner class ViewHolderModule(itemView: View) : RecyclerView.ViewHolder(itemView)
}
