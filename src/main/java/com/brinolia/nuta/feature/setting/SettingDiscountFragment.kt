/*
 * Lists discounts and opens AddDiscountActivity to add or edit one. The injected
 * SettingDiscountPresenter loads the list and hands it back through setList. The fragment attaches
 * itself during injection and detaches in destroy. An OK result from the add screen calls loadData
 * again, so the list picks up the change.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.feature.discount.AddDiscountActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import javax.inject.Inject

class SettingDiscountFragment : BaseFragment(), SettingDiscountInterface, InterfaceBackHandling {

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: AdapterDiscount
    private val REQUEST_CODE_ADD = 1
    /**
     * Has the same value as REQUEST_CODE_ADD, so an OK result from the edit screen also passes the
     * check in onActivityResult and reloads the list.
     */
    internal val REQUEST_CODE_EDIT = 1
    @Inject lateinit var settingDiscountPresenter: SettingDiscountPresenter

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        settingDiscountPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_discount
    }

    /**
     * Any other request code, or a result other than RESULT_OK, leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            settingDiscountPresenter.loadData()
        }
    }

    override fun initProperties(view: View) {
        // The adapter is created and attached before loadData, so it exists when the loaded list
        // reaches setList.
        linearLayoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        adapter = AdapterDiscount()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        settingDiscountPresenter.loadData()
        // With the ?. call, a layout without btnBackCashierDiscount simply gets no back listener.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierDiscount)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        requireView().findViewById<View>(R.id.btnAddDiscount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                startActivityForResult(Intent(context, AddDiscountActivity::class.java), REQUEST_CODE_ADD)
            }
        })
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row, because no per-item
     * change information is passed in.
     */
    override fun setList(lists: ArrayList<MasterDiscount>) {
        adapter.datas = lists
        adapter.notifyDataSetChanged()
    }

    override fun setMessage(message: String) { }
    override fun setError(message: String) { }
    override fun backPress(): Boolean {
        return true
    }

    /**
     * Pairs with the attachView call in initInjection.
     */
    override fun destroy() {
        settingDiscountPresenter.detachView()
    }

    inner class AdapterDiscount : RecyclerView.Adapter<ViewHolderDiscount>() {

        var datas = ArrayList<MasterDiscount>()
        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDiscount {
            return ViewHolderDiscount((LayoutInflater.from(parent.context).inflate(R.layout.item_cashier_discount, parent, false)))
        }

        /**
         * A new listener is set on every bind and captures that row's discount. Tapping the second
         * row, for example, sends datas[1].DiscountID with MODE.EDIT.
         */
        override fun onBindViewHolder(holder: ViewHolderDiscount, position: Int) {
            val discount = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvDiscountName).text = discount.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvProcentase).text = discount.getFormattedDiscount(context)
            holder.itemView.setOnClickListener (object :  NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    val intent = Intent(context,AddDiscountActivity::class.java)
                    intent.putExtra(AddDiscountActivity.KEY_MASTER_DISCOUNT_ID, discount.DiscountID)
                    intent.putExtra(AddDiscountActivity.KEY_MODE, AddDiscountActivity.MODE.EDIT)
                    startActivityForResult(intent, REQUEST_CODE_EDIT)
                }
            })
        }

    }

    inner class ViewHolderDiscount(itemView: View) : RecyclerView.ViewHolder(itemView)

}
