/*
 * Runs the settings screen for the dining-table feature: a switch turns the DiningTable option on
 * or off, and a list shows areas that open AddAreaActivity for adding or editing. Area rows come
 * from SettingTablePresenter through setList, and the list reloads when an add or edit screen
 * returns RESULT_OK. On start a loader is shown while ActivationNutaposPresenter fetches feature
 * data, which setAllDataStatus caches and deactiveTable later turns into a feature selection for
 * per-transaction billing. The isCan flag keeps the switch listener from acting on changes the
 * code makes itself.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.feature.table.AddAreaActivity
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_table.*
import kotlinx.android.synthetic.main.item_area_parent.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class SettingTableFragment : BaseFragment(), SettingTableInterface,
    ActivationNutaposInterface {
    @Inject
    lateinit var settingTablePresenter: SettingTablePresenter

    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter

    lateinit var adapterTable: AdapterTable
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Gate for the switch listener: onResume and updatedModulConfiguration set it false before
     * setting the switch themselves and true afterwards, so restoring the stored state does not
     * save it again.
     */
    var isCan = false
    private val REQUEST_CODE_ADD = 1;
    private val REQUEST_CODE_EDIT = 2;

    private lateinit var loader: ProgressDialogUtil
    /**
     * These three stay empty until setAllDataStatus receives the presenter's response;
     * deactiveTable reads them to build its selection.
     */
    private var featureItem: List<FeatureItem> = arrayListOf()
    private var nutaVarian: String = ""
    private var purchasedFeature: List<FeatureItem> = ArrayList()

    override fun initLayout(): Int {
        return R.layout.fragment_table
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        settingTablePresenter.attachView(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun setMessage(message: String) {
        // This exact string marks a successful feature selection: visibility follows the stored
        // DiningTable option and the feature data is fetched again. Any other message is shown as
        // an alert.
        if (message == "SelectedFeatureActivationActivated") {
            if (getGoposOptions().DiningTable) {
                showView()
            } else {
                hideView()
            }
            activationNutaposPresenter.allDataStatusScreen(
                getGoposOptions().BillingType == 2,
                getGoposOptions()
            )
        } else {
            util.Alert(requireContext(), message)
        }
    }

    override fun initProperties(view: View) {
        // Stays on screen until setAllDataStatus dismisses it.
        loader = ProgressDialogUtil(requireContext(), "Mohon Tunggu Sebentar", 0L);
        loader.show()
        activationNutaposPresenter.allDataStatusScreen(
            getGoposOptions().BillingType == 2,
            getGoposOptions()
        )
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapterTable = AdapterTable()
        recyclerView.adapter = adapterTable
        recyclerView.layoutManager = linearLayoutManager
        settingTablePresenter.loadData()
        btnAdd.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                super.onClick(view)
                startActivityForResult(Intent(context, AddAreaActivity::class.java), REQUEST_CODE_ADD)
            }
        })
        // The switch is set before its listener is attached, so showing the initial state never
        // triggers a save.
        swTable.isChecked = getGoposOptions().DiningTable
        initSwTableListener()
    }

    // Builds the per-transaction feature selection with the table feature set to the switch state
    private fun deactiveTable(isChecked: Boolean) {
        var gopos = getGoposOptions()
        // Starts the selection from features whose name contains "Nutapos Basic" and whose varian
        // contains the cached variant.
        var deactivationTable = featureItem.filter {
            (it.name.contains("Nutapos Basic") && it.varian.contains(nutaVarian))
        }.toMutableList()

        try {
            loader.show()

            // Each purchased feature not already listed and without "basic" in its name (any case)
            // is added: one with "meja" in its name takes the switch state, and all others stay
            // checked. For example, with purchases "Meja" and "Dapur" and the switch turned off,
            // "Meja" is sent unchecked and "Dapur" checked. The flags are set on the cached
            // FeatureItem objects themselves.
            purchasedFeature.forEach { purchased ->
                if (!deactivationTable.contains(purchased)) {

                    if (!purchased.name.contains("basic", true)) {
                        if (purchased.name.contains("meja", true)) {
                            purchased.isChecked = isChecked
                        } else {
                            purchased.isChecked = true
                        }
                        deactivationTable.add(purchased)
                    }
                }
            }

            // If nothing named "meja" ended up in the selection, the first such item from
            // featureItem is added and marked checked whatever the switch state.
            if (deactivationTable.none { it.name.contains("meja", true) }) {
                val defaultFeature = featureItem.firstOrNull {
                    it.name.contains("meja", true)
                }
                if (defaultFeature != null) {
                    defaultFeature.isChecked = true
                    deactivationTable.add(defaultFeature)
                }
            }

        } catch (e: Throwable) {
            // On any failure the loader closes and no selection is sent; the switch keeps its new
            // position.
            loader.dismiss()
            return
        }

        // ServiceFee, OutletID and TopUpBalance come from the options read at the start of this
        // method.
        activationNutaposPresenter.selectFeaturePerTransaction(
            deactivationTable,
            gopos.ServiceFee, gopos.OutletID, gopos.TopUpBalance
        )
    }

    private fun initSwTableListener(){
        // This snapshot is taken once, when the listener is installed, so the billing-type check
        // below sees a later change only after this method runs again.
        val gopos = GoposOptions().getOptions(requireContext())


        // Changes made while isCan is false are ignored.
        swTable.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isCan) return@setOnCheckedChangeListener

            if(gopos.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
                val gopos = GoposOptions().getOptions(context)
                // Options are read again here so the current SynMode is checked; a non-zero value
                // turns the switch back and shows an alert.
                if (gopos.SynMode != 0) {
                    swTable.isChecked = !isChecked
                    util.Alert(
                        requireContext(), "Sinkronasi Belum Selesai, Silahkan Tunggu"
                    )
                } else {

                    try {
                        deactiveTable(isChecked)
                    } catch (e: Throwable) {
                        swTable.isChecked = !isChecked
                        return@setOnCheckedChangeListener
                    }
                    // The per-transaction path only saves here; it shows or hides the table views
                    // later, when setMessage receives the success message.
                    val gopos = GoposOptions().getOptions(requireContext())

                    settingTablePresenter.saveTable(gopos, isChecked)
                }

            } else {
                // Today is formatted and parsed back to drop the time of day, so the comparison
                // below is by date only.
                val date = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).format(Calendar.getInstance().time)
                val todayDate =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)!!
                // Parsed with the same pattern; a value not in yyyy-MM-dd form makes parse throw.
                val fiturMejaAktifSampai =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(
                        getGoposOptions().FiturMejaAktifSampai
                    )!!


                // after() is strict, so an expiry date equal to today still allows switching on;
                // blocking starts the day after. Switching off is never blocked.
                if (todayDate.after(fiturMejaAktifSampai) && isChecked) {
                    // Setting the switch back fires the listener again with false, which takes the
                    // else branch below and saves false and hides the table views.
                    swTable.isChecked = false

                    val alertDialog =
                        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))

                    alertDialog.setMessage("Masa aktif fitur meja telah habis.\nSilakan lakukan aktivasi fitur meja melalui website posportal.example")
                        .setPositiveButton("OK") { _, _ -> }
                        .create().show()

                } else {
                    val gopos = GoposOptions().getOptions(requireContext())

                    settingTablePresenter.saveTable(gopos, isChecked)
                    if (isChecked) {
                        showView()
                    } else {
                        hideView()
                    }

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Stops the listener from saving the stored value that is being restored just below.
        isCan = false
        var gopos = GoposOptions().getOptions(requireContext())
        swTable.isChecked = gopos.DiningTable
        if (gopos.DiningTable) {
            showView()
        } else {
            hideView()
        }
        isCan = true
    }

    private fun hideView() {
        invisible(llLayoutMeja)
        invisible(tvDesc)
        invisible(llRecycle)
    }

    private fun showView() {
        visible(llLayoutMeja)
        visible(tvDesc)
        visible(llRecycle)
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    override fun setList(it: ArrayList<MasterArea>) {
        adapterTable.datas = it
        adapterTable.notifyDataSetChanged()
    }

    override fun destroy() {
        settingTablePresenter.detachView()
        activationNutaposPresenter.detachView()
    }

    class ViewHolderTable(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Declared inner so rows can call the fragment's startActivityForResult and read its activity.
     */
    inner class AdapterTable : RecyclerView.Adapter<ViewHolderTable>() {
        var datas: ArrayList<MasterArea> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTable {
            return ViewHolderTable(
                LayoutInflater.from(parent.context).inflate(R.layout.item_area_parent, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderTable, position: Int) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvLabel).text = datas[position].AreaName
            // The first row has no divider above it.
            holder.itemView.lineDivider.visibleIf(position != 0)
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(view: View?) {
                    super.onClick(view)
                    val intent = Intent(activity, AddAreaActivity::class.java)
                    // The position is captured at bind time and used to pick the area ID when the
                    // row is clicked.
                    intent.putExtra(AddAreaActivity.KEY_MASTER_AREA_ID, datas[position].AreaID)
                    intent.putExtra(AddAreaActivity.KEY_MODE, AddAreaActivity.MODE.EDIT)
                    startActivityForResult(intent, REQUEST_CODE_EDIT)
                }
            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes reload the area list on RESULT_OK; cancelled results and other codes
        // change nothing.
        when (requestCode) {
            REQUEST_CODE_ADD -> {
                if (resultCode == Activity.RESULT_OK) {
                    settingTablePresenter.loadData()
                }
            }
            REQUEST_CODE_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    settingTablePresenter.loadData()
                }
            }
        }
    }

    override fun setAllDataStatus(dataStatus: ActivationNutaposPresenter.AllDataStatus) {
        // Closes the loader opened in initProperties or deactiveTable and caches the feature lists
        // for the next switch change.
        loader.dismiss()
        featureItem = dataStatus.featureItem
        nutaVarian = dataStatus.nutaVarian
        purchasedFeature = dataStatus.purchasedFeature
    }

    override fun setError(message: String) {

    }


    fun updatedModulConfiguration() {
        // Waits until the view is resumed before touching the switch.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            val gopos = GoposOptions().getOptions(requireContext())

            // The listener is removed while the switch is set, then installed again so its
            // captured options snapshot, and with it the billing type, is refreshed.
            swTable.setOnCheckedChangeListener(null)
            swTable.isChecked = gopos.DiningTable
            initSwTableListener()

            isCan = false
            if (gopos.DiningTable) {
                showView()
            } else {
                hideView()
            }
            isCan = true
        }
    }

}
