/*
 * Lists the finance labels from a string array in a vertical RecyclerView and turns each tap into
 * an EventPosition(FINANCE, position) published on the injected RxBus, which
 * FinancePresenter.listenMenu consumes. applyRestriction passes the user to the adapter. If that
 * user has none of AllowEditUangMasuk, AllowTambahUangMasuk or AllowHapusUangMasuk, it forces the
 * selection to position 1 and publishes the matching event so the shown content follows. Because
 * it reads the lateinit adapterMenu, it depends on initProperties having run first.
 */
package com.brinolia.nuta.feature.finance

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

class FinanceLeftFragment : BaseFragment() {

    @Inject
    lateinit var rxBus: RxBus

    lateinit var adapterMenu: AdapterMenu
    lateinit var linearLayoutManager: LinearLayoutManager

    override fun initInjection(activity: BaseActivity) {
        // If getActivityComponent() returns null, injection is skipped, and the first publish on
        // the lateinit rxBus throws UninitializedPropertyAccessException.
        getActivityComponent()?.inject(this)
    }

    override fun destroy() {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_finance_left
    }

    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapterMenu = AdapterMenu()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterMenu

        adapterMenu.menus = resources.getStringArray(R.array.finace_labels)
        adapterMenu.notifyDataSetChanged()

        adapterMenu.interfaceMenu = (object : MenuInterface {
            override fun OnClickMenu(position: Int, label: String) {
                rxBus.publish(
                    EventPosition(
                        EventPosition.MENU.FINANCE,
                        position
                    )
                )
            }
        })


    }

    override fun applyRestriction(user: User?) {
        // A null user leaves the adapter and the selection unchanged.
        user?.apply {

            adapterMenu.user = this

            // Position 1 is forced only when all three flags are false. If any one flag is true,
            // the current selection is kept.
            if (!AllowEditUangMasuk.toBoolean() &&
                !AllowTambahUangMasuk.toBoolean() &&
                !AllowHapusUangMasuk.toBoolean()
            ) {
                rxBus.publish(
                    EventPosition(
                        EventPosition.MENU.FINANCE,
                        1
                    )
                )
                adapterMenu.selectedPos = 1
            }

            adapterMenu.notifyDataSetChanged()
        }

    }

}
