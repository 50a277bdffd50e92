/*
 * Shows every MasterOpsiMakan record as a row in a RecyclerView, with its name, active state,
 * markup, online-delivery flag and discount. The fragment asks SettingTypeSellPresenter for the
 * data. The presenter hands the list back through setList, which swaps the adapter's data and
 * redraws it. Row taps and the add button never open an editor; they only show a confirmation
 * alert. When AddTypeSellActivity finishes with RESULT_OK under either request code, the list is
 * loaded again. initInjection must run before initProperties, because the lateinit presenter is
 * used there.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity.RESULT_OK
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
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class SettingTypeSellFragment : BaseFragment(), SettingTypeSellInterface, InterfaceBackHandling{

    inner class AdapterTypeSell : RecyclerView.Adapter<ViewHolderTypeSell> (){

        /**
         * Replaced as a whole by setList. It starts empty, so the list shows no rows until the
         * first load arrives.
         */
        var datas : List<MasterOpsiMakan> = arrayListOf()
        /**
         * Set in initProperties. While it is null, row taps do nothing because of the safe call.
         */
        var adapterInterface: AdapterInterface? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTypeSell {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_type_sell, parent, false)
            return ViewHolderTypeSell(view)
        }

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: ViewHolderTypeSell, position: Int) {
            val data = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvTypeName).text = data.NamaOpsiMakan
            holder.itemView.findViewById<TextView>(R.id.tvNonAktif).text = if (data.IsActive) "Aktif" else "Non Aktif"
            // The "%" sign is added only for a non-zero markup. For example, 10.0 shows the
            // formatted value followed by "%", while 0.0 shows the formatted value with no sign.
            holder.itemView.findViewById<TextView>(R.id.tvMarkup).text = "${util.formatDecimalToPrice(context, data.MarkupPersen)}${if (data.MarkupPersen == 0.0)"" else "%"}"
            holder.itemView.findViewById<TextView>(R.id.tvOjekOnline).text = if (data.OjekOnline) "Ya" else "Tidak"
            holder.itemView.findViewById<TextView>(R.id.tvProcentase).text = data.Discount

            // A new listener is attached on every bind, so it holds this row's record.
            // adapterPosition is read when the tap happens, not when the row is bound.
            holder.itemView.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    adapterInterface?.clickItem(data, holder.adapterPosition)
                }
            })
        }

    }

    inner class ViewHolderTypeSell(itemView: View) : RecyclerView.ViewHolder(itemView)

    lateinit var adapter : AdapterTypeSell
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Tell the two AddTypeSellActivity results apart in onActivityResult. An OK result for either
     * one triggers a reload.
     */
    val REQUEST_CODE_ADD = 1
    val REQUEST_CODE_EDIT = 2

    @Inject
    lateinit var settingTypeSellPresenter: SettingTypeSellPresenter

    /**
     * The presenter is injected and given this fragment as its view. initProperties calls loadData
     * on the lateinit field, so that call would throw if it ran before this.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        settingTypeSellPresenter.attachView(this)
    }

    override fun initProperties(view: View) {

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = AdapterTypeSell()

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The tapped record and position are ignored. Every row tap shows the same notice with
        // "edit" as its type word.
        adapter.adapterInterface = object : AdapterInterface {
            override fun clickItem(masterOpsiMakan: MasterOpsiMakan, position: Int) {
                showEditFromCloudAlertDialog("edit")
            }
        }

        this.view!!.findViewById<View>(R.id.btnAddType).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                showEditFromCloudAlertDialog("tambah")
            }
        })

        // The ?. lets the layout lack this button without a crash.
        this.view!!.findViewById<ImageButton>(R.id.btnBackSellTypes)?.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        // Runs last, after the adapter exists and is attached, because setList writes to the
        // lateinit adapter.
        settingTypeSellPresenter.loadData()
    }

    override fun initLayout(): Int = R.layout.fragment_type_sell

    override fun destroy() {
        
    }

    override fun backPress(): Boolean = true

    private fun performAddSellTypeDialog(){
        val dialog = AddTypeSellActivity::class.java
        startActivityForResult(Intent(context, dialog), REQUEST_CODE_ADD)
    }

    // Adding or editing sell types is not done here; only a confirmation notice is shown
    private fun showEditFromCloudAlertDialog(type: String) {
        // The type word ("edit" or "tambah") is inserted into the formatted confirmation string.
        // The dialog has an "OK" label and an empty second label.
        requireContext().buildAlertDialog(
                getString(R.string.konfirmasi),
                getString(R.string.alert_confirm_tipe_penjualan, type),
                "OK",
                ""
        ).show()
    }

    /**
     * Opens AddTypeSellActivity in EDIT mode with the record's OpsiMakanID. Its result comes back
     * under REQUEST_CODE_EDIT.
     */
    private fun performEditSellTypeDialog(data: MasterOpsiMakan){
        val dialog = AddTypeSellActivity::class.java
        val bundle = Intent(context, dialog)
        bundle.putExtra(AddTypeSellActivity.KEY_MODE, AddTypeSellActivity.MODE.EDIT)
        bundle.putExtra(AddTypeSellActivity.KEY_MASTER_OPSI_ID, data.OpsiMakanID)
        startActivityForResult(bundle,REQUEST_CODE_EDIT)
    }

    /**
     * Lets the adapter pass a tapped record and its position back to the fragment.
     */
    interface AdapterInterface{
        fun clickItem(masterOpsiMakan: MasterOpsiMakan, position: Int)
    }

    /**
     * Replaces the whole list and redraws every row. An empty list clears the screen.
     */
    override fun setList(lists: List<MasterOpsiMakan>) {
        adapter.datas = lists
        adapter.notifyDataSetChanged()
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
        
    }

    override fun successUpdate(position: Int) {
        
    }

    /**
     * Results with other request codes, or without RESULT_OK, cause no reload. They are still
     * passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_CODE_ADD){
            if (resultCode == RESULT_OK){
                settingTypeSellPresenter.loadData()
            }
        } else if (requestCode == REQUEST_CODE_EDIT){
            if (resultCode == RESULT_OK){
                settingTypeSellPresenter.loadData()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
