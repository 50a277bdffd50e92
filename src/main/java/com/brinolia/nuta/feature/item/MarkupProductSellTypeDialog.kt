/*
 * Shows a dialog where the user sets a markup price for every product row tied to one
 * MasterOpsiMakan, with a search box that narrows the list. onCreateView injects the presenter and
 * attaches this dialog as its view. onViewCreated asks the presenter to checkDatas, and its
 * callback defers initProperties until the fragment is resumed. initProperties builds the adapter,
 * requests the rows and wires the save and search controls. Rows come back through setLists into
 * the adapter's shared list, and saving passes that whole list to updateData before calling
 * onClick and dismissing.
 */
package com.brinolia.nuta.feature.item

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.solver.LinearSystem
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.dataclass.repository.MarkupCustomItemDTO
import com.brinolia.nuta.extension.clearRp
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.typesell.MarkupProductSellTypePresenter
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.utils.Utils

import javax.inject.Inject

class MarkupProductSellTypeDialog(
    val masterOpsiMakan: MasterOpsiMakan,
    val onClick: () -> Unit
) : DialogFragment(), ItemProductSelltypePickerInterface {


    /**
     * Set by getActivityComponent()?.inject(this) in onCreateView, so the host activity must be a
     * BaseActivity for this to be initialized before attachView runs.
     */
    @Inject
    lateinit var setupMarkupPaketPresenter: MarkupProductSellTypePresenter

    /**
     * Assigned only inside initProperties, so setLists and the save button depend on
     * initProperties having run first.
     */
    lateinit var adapterList: ListItemAdapter

    private val listMasterPriceByType = ArrayList<MasterPriceByType>()

    /**
     * Tablet dialog size in pixels; zero until onStart computes it, and the zero check there makes
     * the computation happen once per instance.
     */
    internal var width = 0
    internal var height = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // launchWhenResumed holds initProperties until the lifecycle reaches RESUMED, so the view
        // lookups run only while the fragment is active.
        setupMarkupPaketPresenter.checkDatas(masterOpsiMakan) {
            lifecycleScope.launchWhenResumed {
                initProperties()
            }
        }
    }

    private fun initProperties() {
        // The adapter must exist before getAllDataNeeded asks for rows, because setLists appends
        // straight into adapterList.listItem.
        adapterList = ListItemAdapter(arrayListOf())
        setupMarkupPaketPresenter.getAllDataNeeded(masterOpsiMakan)

        requireView().findViewById<TextView>(R.id.tvTitleCustomSelltype).text =
            "Atur Markup Product - ${masterOpsiMakan.NamaOpsiMakan}"
        val listItem = requireView().findViewById<RecyclerView>(R.id.rvItemProduct).apply {
            this.adapter = adapterList
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<Button>(R.id.btnSimpanCustom).setOnClickListener {
            // Saves listItem, the full list, rather than filteredData; filtered rows are the same
            // objects, so prices typed while a search is active are saved too.
            setupMarkupPaketPresenter.updateData(adapterList.listItem)
            onClick()
            this@MarkupProductSellTypeDialog.dismiss()
        }

        this.requireView().findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Every keystroke refilters; an empty query restores the full list (see
            // performFiltering).
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                p0?.let {
                    adapterList.filter.filter(p0.toString())
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
    }

    override fun showLoader(isShow: Boolean) {
        // Posted to the UI thread so the presenter may call it from any thread; if the fragment is
        // detached, activity is null and nothing happens.
        this.activity?.runOnUiThread {
            requireView().findViewById<ProgressBar>(R.id.pbLoader).visibleIf(isShow)
        }
    }

    override fun setError(message: String) {
    }

    override fun setMessage(message: String) {
    }

    /**
     * Appends into listItem, which the adapter's init aliased as filteredData, so new rows show at
     * once. If a search is active, filteredData is a separate list and the new rows appear only
     * after the next filter.
     */
    override fun setLists(list: List<MarkupCustomItemDTO>) {
        this.requireActivity().runOnUiThread {
            (adapterList.listItem as MutableList<MarkupCustomItemDTO>).addAll(list)
            adapterList.notifyDataSetChanged()
        }
    }

    /**
     * Returns null when the host is not a BaseActivity, in which case no injection happens.
     */
    fun getActivityComponent(): ActivityComponent? {
        return if (activity is BaseActivity)
            (activity as BaseActivity).activityComponent
        else
            null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection has to come before attachView, which touches the injected presenter.
        getActivityComponent()?.inject(this)
        setupMarkupPaketPresenter.attachView(this)
        return inflater.inflate(R.layout.fragment_dialog_item_selltype_picker, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before any content is set on the window; the transparent
        // background means only the layout's own background is drawn.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Divides by the density ratio, e.g. 300 px at 480 dpi gives 480 / 160 = 3, so 100 dp.
     */
    fun convertPixelsToDp(px: Float): Float {
        val resources = resources
        val metrics = resources.displayMetrics
        val dp = px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return dp
    }


    /**
     * onStart runs before onResume, so width and height are already computed when this re-applies
     * the same sizing.
     */
    override fun onResume() {
        super.onResume()

        if (isTablet()) //here you can check device is tablet or not
            dialog!!.window!!.setLayout(width, height)
        else
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        dialog!!.setCancelable(true)
    }

    /**
     * Devices whose smallest width is at least 600 dp count as tablets and get the fixed-size
     * dialog.
     */
    fun isTablet(): Boolean {
        LinearSystem.getMetrics()

        return resources.configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Example: density 2.0 gives width 720 * 2.0 + 0.5 = 1440 px; a screen height of 2000 px gives
     * height 1900 px.
     */
    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = activity!!.windowManager.getDefaultDisplay()
            val size = Point()
            display.getSize(size)
            val density = activity!!.resources.displayMetrics.density
            // dialog width for tablets: 720dp converted to pixels
            width = (720 * density + 0.5f).toInt()

            // dialog height: 95% of the screen height
            height = size.y * 95 / 100
            Log.e("LebarLayarDP", Utils.convertPixelsToDp(requireContext(), size.x).toString())
            Log.e("TinggiLayarDP", Utils.convertPixelsToDp(requireContext(), size.y).toString())
        }

        if (isTablet()) //here you can check device is tablet or not
            dialog!!.window!!.setLayout(width, height)
        else
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )

    }


    /**
     * listItem holds every row and filteredData holds the rows currently shown; item count and
     * binding read only filteredData.
     */
    inner class ListItemAdapter(var listItem: List<MarkupCustomItemDTO>) :
        RecyclerView.Adapter<ListItemAdapter.MyViewHolder>(), Filterable {


        override fun getItemCount(): Int {
            return filteredData.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_seltype_picker,
                parent, false
            )
            val holder = MyViewHolder(view)
            holder.itemView.findViewById<EditText>(R.id.tvActvMarkupCustom).watch(
                holder.itemView.context,
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {

                        // Strips the currency formatting with clearRp and stores the number on the
                        // row at this holder's position in filteredData; since rows are shared
                        // objects, the change is visible in listItem as well.
                        filteredData[holder.adapterPosition].markupPrice = s.toString().clearRp(holder.itemView.context).toDouble()

                    }

                },
                true,
                true,
                true
            )
            return holder
        }

        var filteredData: ArrayList<MarkupCustomItemDTO> = arrayListOf()

        /**
         * Aliases filteredData to the same ArrayList as listItem rather than copying it, so a cast
         * failure here would mean the list was not created as an ArrayList.
         */
        init {
            filteredData = this.listItem as ArrayList<MarkupCustomItemDTO>
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            var actv = holder.itemView.findViewById<AutoCompleteTextView>(R.id.tvActvMarkupCustom)
            // The price field is disabled while its text is set from the model and enabled again
            // right after binding.
            actv.isEnabled = false
            actv.setText(filteredData[position].markupPrice.toRp(holder.itemView.context, true))
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.tvActvMarkupCustom).isEnabled =
                true
            var tv = ""
            // A variant name of a single space means no variant, so only the item name is shown;
            // otherwise, for example, item "Nasi" with variant "Pedas" shows "Nasi - Pedas".
            if (filteredData[position].varianName != " ") {
                tv =
                    "${filteredData[position].itemName} - ${filteredData[position].varianName}"
            } else {
                tv = "${filteredData[position].itemName}"
            }
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.tvProductName).setText(
                tv
            )

            holder.itemView.findViewById<AutoCompleteTextView>(R.id.tvPriceProduct).setText(
                filteredData[position].basePrice.toRp(holder.itemView.context, true)
            )


        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(p0: CharSequence): FilterResults {
                    // This runs on a worker thread and builds only a local result;
                    // publishResults assigns filteredData on the main thread from the result.
                    val data: ArrayList<MarkupCustomItemDTO>
                    if (p0.toString().isEmpty()) {
                        // An empty query points the result back at the full list itself, not a
                        // copy, so later edits and additions land in both.
                        data = listItem as ArrayList<MarkupCustomItemDTO>
                    } else {
                        val filteringList = arrayListOf<MarkupCustomItemDTO>()
                        for (mapItem in listItem) {

                            // Case-insensitive substring match on item or variant name, so the
                            // query "ayam" keeps a row named "Ayam Bakar".
                            if (mapItem.itemName.contains(
                                    p0.toString(),
                                    true
                                ) || mapItem.varianName.contains(p0.toString(), true)
                            ) {
                                filteringList.add(mapItem)
                            }
                        }
                        data = filteringList
                    }
                    val result = FilterResults()
                    result.values = data

                    return result
                }

                override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                    // Replaces filteredData with the result list and redraws every row, because
                    // the new list can differ from the old one in any position.
                    filteredData = p1?.values as ArrayList<MarkupCustomItemDTO>
                    notifyDataSetChanged()
                }

            }
        }
    }
}
