/*
 * Shows stock-related options from getGoposOptions on five switches, writes each change back into
 * that same options object and saves it. All switches share one listener, which picks the option
 * to change by comparing the switch that fired with views looked up by id. The purchase and stock
 * switches publish EventPurchaseRefresh for SettingNavBar on rxBus. The stock and ingredient
 * switches also show or hide their dependent rows. The listeners are attached only after the
 * initial checked states are set.
 */
package com.brinolia.nuta.feature.setting

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import javax.inject.Inject

class SettingStockFragment : BaseFragment() {
    /**
     * Filled in by initInjection; the listener publishes on it, so it must be set before any
     * switch is toggled.
     */
    @Inject lateinit var rxBus: RxBus
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
    }

    override fun initProperties(view: View) {
        // The listener captures this single instance, so every change mutates it and is saved from
        // it.
        val goposOptions = getGoposOptions()
        // getView()!! throws if the fragment has no view yet, so this code relies on being called
        // once the layout exists.
        getView()!!.findViewById<SwitchCompat>(R.id.swBuyFromSupplier).isChecked = goposOptions.PurchaseModule
        getView()!!.findViewById<SwitchCompat>(R.id.swStock).isChecked = goposOptions.StockModule
        if(goposOptions.StockModule) {
            getView()!!.findViewById<LinearLayout>(R.id.llIngredientReminderStock).visible()
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.llIngredientReminderStock).gone()
        }

        // The modifier-extra row is visible only while MenuRacikan is on, and swStockIngredient
        // changes that visibility later.
        getView()!!.findViewById<LinearLayout>(R.id.llStockModifierExtra).visibleIf(goposOptions.MenuRacikan)
        getView()!!.findViewById<SwitchCompat>(R.id.swStockIngredient).isChecked = goposOptions.MenuRacikan
        // StockMinus 2 means the stock reminder is on, 1 means off
        getView()!!.findViewById<SwitchCompat>(R.id.swStockReminder).isChecked = goposOptions.StockMinus == 2
        getView()!!.findViewById<SwitchCompat>(R.id.swStockModifierExtra).isChecked = goposOptions.StockModifier
        // Views are compared with ==, which for views is identity, and each branch looks up its
        // switch again. After the when, every branch falls through to a single Save(context) call,
        // even for a rejected modifier change.
        val onStockModule : (CompoundButton, Boolean) -> Unit = {switch, isChecked ->
            when(switch) {
                getView()!!.findViewById<SwitchCompat>(R.id.swBuyFromSupplier) -> {
                    goposOptions.PurchaseModule = isChecked
                    rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.SettingNavBar))
                }
                getView()!!.findViewById<SwitchCompat>(R.id.swStock) -> {
                    goposOptions.StockModule = isChecked
                    rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.SettingNavBar))
                    if(isChecked) {
                        getView()!!.findViewById<LinearLayout>(R.id.llIngredientReminderStock).visible()
                    } else {
                        getView()!!.findViewById<LinearLayout>(R.id.llIngredientReminderStock).gone()
                    }
                }
                getView()!!.findViewById<SwitchCompat>(R.id.swStockIngredient) -> {
                    goposOptions.MenuRacikan = isChecked
                    getView()!!.findViewById<LinearLayout>(R.id.llStockModifierExtra).visibleIf(isChecked)
                }
                getView()!!.findViewById<SwitchCompat>(R.id.swStockReminder) -> {
                    // For example, turning the reminder on stores 2 and turning it off stores 1.
                    goposOptions.StockMinus = if (isChecked) 2 else 1
                }
                getView()!!.findViewById<SwitchCompat>(R.id.swStockModifierExtra) -> {
                    // Enabling stock for modifiers needs price variation enabled; otherwise the user is
                    // told where to turn it on and the switch is reset.
                    if(goposOptions.PriceVariation || !isChecked) {
                        goposOptions.StockModifier = isChecked
                    } else {
                        Toast.makeText(context,"Silahkan Aktifkan Fitur Variasi Item & Pilihan Ekstra di Menu Kasir",Toast.LENGTH_SHORT).show()
                        // Resetting the switch fires this listener again with false, which stores
                        // false and saves once more.
                        switch.isChecked = false
                    }
                }
            }

            goposOptions.Save(context)
        }
        // Listeners are attached after the isChecked assignments above, so setting the initial
        // states neither saves nor publishes anything.
        getView()!!.findViewById<SwitchCompat>(R.id.swBuyFromSupplier).setOnCheckedChangeListener { switch, isChecked -> onStockModule(switch, isChecked)}
        getView()!!.findViewById<SwitchCompat>(R.id.swStock).setOnCheckedChangeListener { switch, isChecked -> onStockModule(switch, isChecked)}
        getView()!!.findViewById<SwitchCompat>(R.id.swStockIngredient).setOnCheckedChangeListener { switch, isChecked -> onStockModule(switch, isChecked)}
        getView()!!.findViewById<SwitchCompat>(R.id.swStockReminder).setOnCheckedChangeListener { switch, isChecked -> onStockModule(switch, isChecked)}
        getView()!!.findViewById<SwitchCompat>(R.id.swStockModifierExtra).setOnCheckedChangeListener { switch, isChecked -> onStockModule(switch, isChecked)}

    }

    override fun destroy() {}

    override fun initLayout(): Int {
       return R.layout.fragment_setting_stock
    }
}
