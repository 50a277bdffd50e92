/*
 * Shows the store's tax list in a RecyclerView and opens a form to add or edit a tax. The injected
 * presenter reads the taxes and hands them back through setList, which fills the adapter. On
 * tablets the form is a child AddTaxFragment on the second page of a ViewFlipper. On phones it is
 * AddTaxActivity, and the list reloads when that activity returns RESULT_OK. backPress moves the
 * flipper from the form back to the list, and relies on the addTaxFragment field that the tablet
 * paths set.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.feature.tax.AddTaxActivity
import com.brinolia.nuta.feature.tax.AddTaxFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

class SettingTaxFragment : BaseFragment(), SettingTaxInterface, InterfaceBackHandling {

    @Inject lateinit var settingTaxPresenter: SettingTaxPresenter
    lateinit var adapterSettingTax: AdapterSettingTax
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var addTaxFragment: AddTaxFragment
    /**
     * Request codes let onActivityResult tell an add result (1) from an edit result (2); both
     * reload the list on RESULT_OK.
     */
    val REQUEST_CODE_ADD = 1
    val REQUEST_CODE_EDIT = 2

    /**
     * Attaches this fragment to the presenter before the first load so the loaded list can reach
     * setList.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        settingTaxPresenter.attachView(this)
        settingTaxPresenter.loadData(this.goposOptions)
    }

    override fun initProperties(view: View) {

        // Page 0 of vfCashierTax holds the tax list and page 1 holds the frame for the tablet
        // form; the screen always opens on the list.
        requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_to_lefts)
        requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 0

        // Made once here and reused by every loadData call.
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        loadData()

        requireView().findViewById<View>(R.id.btnAddTax).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // On tablets the form replaces whatever is in frameLayout and goes on the child
                // back stack; the flipper moves to page 1 only if the commit call does not throw,
                // otherwise it stays on the list.
                if (isTablet()) {
                    addTaxFragment = AddTaxFragment()
                    runCatching {
                        childFragmentManager.beginTransaction().replace(R.id.frameLayout, addTaxFragment).addToBackStack(null).commit()
                    }.onSuccess {
                        requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 1
                    }.onFailure {
                        requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 0
                    }
                } else {
                    // Phones open the form as its own activity with no extras, and its result
                    // comes back to onActivityResult under REQUEST_CODE_ADD.
                    startActivityForResult(Intent(context, AddTaxActivity::class.java), REQUEST_CODE_ADD)
                }
            }
        })

        // Hands back to the host activity's onBackPressed instead of changing pages here.
        requireView().findViewById<ImageButton>(R.id.btnBackCashierDiscount)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

    }

    /**
     * Builds a fresh, empty adapter on each call, so the list shows nothing until the presenter
     * delivers and setList fills it; the click handler is read only when a row is clicked, so
     * setting it after the load request still covers every row.
     */
    fun loadData() {
        adapterSettingTax = AdapterSettingTax(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterSettingTax
        adapterSettingTax.notifyDataSetChanged()

        settingTaxPresenter.loadData(this.goposOptions)

        adapterSettingTax.adapterSettingTaxInterface = object : AdapterSettingTaxInterface {
            override fun onClick(masterTax: MasterTax, position: Int) {

                // Billing and MyNutapos taxes are read-only
                if (masterTax.IsBilling > 0 || masterTax.IsMyNutapos > 0) {
                    setError("Biaya jasa aplikasi \"${masterTax.TaxName}\" tidak bisa diedit.")
                } else {
                    if (isTablet()) {
                        requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 1
                        addTaxFragment = AddTaxFragment()
                        // The edit form gets its mode and the tax ID through fragment arguments;
                        // page 1 is shown before the commit and the flipper falls back to page 0
                        // if the commit throws.
                        var bundle = Bundle()
                        bundle.putSerializable(AddTaxFragment.KEY_MODE, AddTaxFragment.MODE.EDIT)
                        bundle.putInt(AddTaxFragment.KEY_MASTER_TAX_ID, masterTax.TaxID)
                        addTaxFragment.arguments = bundle
                        runCatching {
                            childFragmentManager.beginTransaction().replace(R.id.frameLayout, addTaxFragment).addToBackStack(null).commit()
                        }.onSuccess {
                            requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 1
                        }.onFailure {
                            requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 0
                        }
                    } else {
                        // Phones pass the same mode and tax ID as intent extras and tag the
                        // request with REQUEST_CODE_EDIT.
                        var intent = Intent(context, AddTaxActivity::class.java)
                        intent.putExtra(AddTaxActivity.KEY_MODE, AddTaxActivity.MODE.EDIT)
                        intent.putExtra(AddTaxActivity.KEY_MASTER_TAX_ID, masterTax.TaxID)
                        startActivityForResult(intent, REQUEST_CODE_EDIT)
                    }
                }
            }
        }
    }

    /**
     * Any other request code, or a result other than RESULT_OK, leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                settingTaxPresenter.loadData(this.goposOptions)
            }
        } else if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                settingTaxPresenter.loadData(this.goposOptions)
            }
        }
    }

    /**
     * Stores the caller's ArrayList reference without copying it and redraws every row.
     */
    override fun setList(datas: ArrayList<MasterTax>) {
        adapterSettingTax.datas = datas
        adapterSettingTax.notifyDataSetChanged()
    }

    override fun setMessage(message: String) {

    }

    /**
     * requireContext throws if the fragment is no longer attached when the message arrives.
     */
    override fun setError(message: String) {
        util.Alert(requireContext(), message)
    }

    /**
     * Ends the presenter's link to this view.
     */
    override fun destroy() {
        settingTaxPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        Log.d("SettingTax", "onResume")

    }

    override fun initLayout(): Int {
        return R.layout.fragment_tax
    }

    /**
     * Returns true only while the list page shows. On the form page it asks the child
     * AddTaxFragment to handle back and flips to the list if that returns true, yet still returns
     * false; a missing flipper also gives false.
     */
    override fun backPress(): Boolean {
        var currentState = requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild
        if (currentState == 0) {
            return true
        } else if (currentState == 1) {
            // Forwards back only when the fragment in frameLayout is the one this screen last
            // created.
            if (childFragmentManager.findFragmentById(R.id.frameLayout) == addTaxFragment) {
                if (addTaxFragment.backPress()) {
                    requireView().findViewById<ViewFlipper>(R.id.vfCashierTax)?.displayedChild = 0
                }
            }
        }
        return false
    }

    class ViewHolderTax(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    interface AdapterSettingTaxInterface {
        fun onClick(masterTax: MasterTax, position: Int)
    }

    class AdapterSettingTax(private val context: Context?) : RecyclerView.Adapter<ViewHolderTax>() {

        /**
         * Null until setList runs; getItemCount then reports 0 so no row is bound.
         */
        var datas: ArrayList<MasterTax>? = null
        var adapterSettingTaxInterface: AdapterSettingTaxInterface? = null

        override fun onBindViewHolder(holder: ViewHolderTax, position: Int) {
            datas?.let { it ->
                val data = it.get(position)
                holder.itemView.findViewById<TextView>(R.id.tvTaxName).text = data.taxNameView
                // The percentage text comes from MasterTax using the adapter's context, and the
                // third label is chosen by PriceIncludeTax; a null context leaves that label
                // empty.
                holder.itemView.findViewById<TextView>(R.id.tvTaxProcentase).text = data.getTaxValueView(context)
                holder.itemView.findViewById<TextView>(R.id.tvWithPajak).text =
                        if (data.PriceIncludeTax)
                            context?.getString(R.string.sudah_termasuk_pajak)
                        else
                            context?.getString(R.string.belum_termasuk_pajak)
                // Each bind replaces the row listener; the tax is captured at bind time, while the
                // position is read from adapterPosition when the click happens.
                holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        adapterSettingTaxInterface?.let {
                            it.onClick(data, holder.adapterPosition)
                        }
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            return datas?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTax {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_setting_tax, parent, false)
            return ViewHolderTax(itemView)
        }
    }

}
