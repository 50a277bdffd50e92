/*
 * Edits a product's list of variants, each with a name and a sell price, in a RecyclerView, then
 * filters them and passes the kept ones to an InputItemInterface. listVarianTmp is the working
 * list. refreshData gives the adapter that same ArrayList, so adding rows, deleting rows and
 * typing in a row all change the objects clickSave later reads. Rows are sized only after the
 * list's first global layout, which stores its measured width in the adapter and rebinds.
 * setItemInterface must be called before clickSave, or the saved list goes nowhere.
 */
package com.brinolia.nuta.feature.item

import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

class InputVariantFragment : BaseFragment(), InputVariantPresenter.Interface {
    @Inject
    lateinit var inputVariantPresenter: InputVariantPresenter

    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapterVariant: AdapterVariant
    /**
     * Working list of variants; once refreshData has run, the adapter's models refers to this same
     * list rather than a copy.
     */
    var listVarianTmp = ArrayList<MasterVariant>()
    /**
     * Stays null until setItemInterface is called; clickSave's safe call then drops the result
     * without any error.
     */
    private var inputItemInterface: InputItemInterface? = null

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setItemInterface(inputItemInterface: InputItemInterface): InputVariantFragment {
        this.inputItemInterface = inputItemInterface
        return this
    }


    override fun initLayout(): Int {
        return R.layout.fragment_variant
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        // Attaching must come after inject, because the presenter is a lateinit field that
        // injection fills in.
        inputVariantPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterVariant = AdapterVariant()

        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian).adapter =
            adapterVariant
        // Row width is only known once the list has been laid out
        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself first so it runs only once; otherwise each relayout
                // caused by refreshData would fire it again. The API check picks
                // removeGlobalOnLayoutListener below Jelly Bean, where the newer name does not
                // exist.
                override fun onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        @Suppress("DEPRECATION")
                        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian)
                            .viewTreeObserver
                            .removeGlobalOnLayoutListener(this)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian)
                            .viewTreeObserver
                            .removeOnGlobalLayoutListener(this)
                    }
                    val paramRowWidth =
                        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian).measuredWidth
                    val paramRowHeight =
                        requireView().findViewById<RecyclerView>(R.id.lvDetailVarian).measuredHeight
                    // onBindViewHolder uses this width to make each row's data area exactly as
                    // wide as the visible list.
                    adapterVariant.rowWidth = paramRowWidth
                    refreshData()
                }
            })

        requireView().findViewById<Button>(R.id.btnTambahBarisVarian).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                // Appends a blank variant and reports it at the last index; if the list had 2
                // items, the new one is at index 2.
                listVarianTmp.add(MasterVariant())
                adapterVariant.notifyItemInserted(listVarianTmp.size - 1)
            }
        })
    }

    override fun setMessage(message: String) {

    }

    fun refreshData() {
        adapterVariant.models = listVarianTmp
        adapterVariant.notifyDataSetChanged()
    }

    inner class ViewHolderVariant(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterVariant : RecyclerView.Adapter<ViewHolderVariant>() {
        var sudahAnimasi: Boolean = false
        var models = ArrayList<MasterVariant>()
        var rowWidth = 0
        var callCheckedListener = true
        private val textValues = HashMap<Int, String>()
        private val satuanValues = HashMap<Int, String>()
        private val dictItemName = HashMap<String, MasterItem>()


        internal var listActvRegisteredOnClickListener = ArrayList<AutoCompleteTextView>()
        internal var listActvItemNameRegisteredOnClickListener = ArrayList<AutoCompleteTextView>()
        internal var sellPriceRuleOnTextChanged = RuleOnTextChanged()
        internal var callVarianNameListener = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderVariant {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_mastervariant, parent, false)
            val holder = ViewHolderVariant(view)
            holder.itemView.findViewById<Button>(R.id.btnHapusVarian).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The position is read at click time because earlier deletions shift the rows
                    // that follow.
                    val varianPosition = holder.adapterPosition
                    val model = models[varianPosition]
                    // A regular variant is kept and an alert is shown instead of deleting it.
                    if (model.IsReguler) {
                        util.Alert(context, "Variasi Reguler tidak boleh dihapus, hanya boleh diubah namanya")
                        return
                    }
                    models.removeAt(varianPosition)
                    // The cast assumes the button's grandparent is a HorizontalScrollView and
                    // throws if it is not. Scrolling back to x 0 shows the row's data again once
                    // the delete button's space is gone.
                    val scrollView = v?.parent?.parent as HorizontalScrollView
                    scrollView.scrollTo(0, scrollView.scrollY)
                    if (varianPosition != RecyclerView.NO_POSITION) {
                        notifyItemRemoved(varianPosition)
                    }
                }
            })
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianName)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        // The position is looked up on every change, so a recycled holder writes
                        // into whichever model it is currently bound to.
                        val varianPosition = holder.adapterPosition
                        val varianTmp = models[varianPosition]
                        varianTmp.VarianName = s.toString()
                    }
                })
            // The same RuleOnTextChanged instance is passed here and shared by every row, which
            // lets onBindViewHolder switch off write-backs for all rows at once.
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianSellPrice).watch(holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianSellPrice).context, object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // This is false while onBindViewHolder sets the formatted text, so filling a
                    // row on screen does not parse the text back into the model.
                    if (sellPriceRuleOnTextChanged.callOnTextChanged) {
                        val varianPosition = holder.adapterPosition
                        val varianTmp = models[varianPosition]
                        // Turns the displayed price string back into a Double with
                        // util.FormattedStringToDouble.
                        varianTmp.SellPrice = util.FormattedStringToDouble(context, s.toString())
                    }
                }
            }, withRp = true, allowMinus = false, ruleOnTextChanged = sellPriceRuleOnTextChanged)
            return holder
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderVariant, position: Int) {
            val varianTmp = models[position]
            // The content is the list width plus the margin and the delete button. For example,
            // 600 + 16 + 48 = 664, so the delete button sits past the visible edge until the row's
            // HorizontalScrollView is scrolled.
            holder.itemView.findViewById<LinearLayout>(R.id.llVarianRowContent).layoutParams.width =
                rowWidth + holder.itemView.findViewById<LinearLayout>(R.id.llSecondMarginVarian).layoutParams.width +
                holder.itemView.findViewById<Button>(R.id.btnHapusVarian).layoutParams.width

            holder.itemView.findViewById<LinearLayout>(R.id.llVarianRowData).layoutParams.width = rowWidth

            // The button is reset to visible because holders are recycled and may have been hidden
            // for a regular row.
            holder.itemView.findViewById<Button>(R.id.btnHapusVarian).visibility = View.VISIBLE

            // A regular variant in the first row is trimmed to the list width and has no delete
            // button, so there is nothing to scroll to.
            if (varianTmp.IsReguler && position == 0) {
                holder.itemView.findViewById<LinearLayout>(R.id.llVarianRowContent).layoutParams.width = rowWidth
                holder.itemView.findViewById<Button>(R.id.btnHapusVarian).visibility = View.GONE
            }

            // Example hints appear only on rows 1 and 2 while their name is empty. Every other
            // case clears the hint, so a recycled holder does not keep an old one.
            if (position == 1 && varianTmp.VarianName.isEmpty()) {
                holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianName).hint = "misal : Cup Ukuran Kecil"
            } else if (position == 2 && varianTmp.VarianName.isEmpty()) {
                holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianName).hint = "misal : Cup Ukuran Besar"
            } else {
                holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianName).hint = ""
            }

            callVarianNameListener = false
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianName).setText(varianTmp.VarianName)
            callVarianNameListener = true

            sellPriceRuleOnTextChanged.callOnTextChanged = false
            // The price is shown with an "Rp " prefix and formatted by util.formatDecimalToPrice.
            holder.itemView.findViewById<AutoCompleteTextView>(R.id.actvVarianSellPrice).setText("Rp " + util.formatDecimalToPrice(context, varianTmp.SellPrice))
            sellPriceRuleOnTextChanged.callOnTextChanged = true
        }
    }

    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    fun setTitle(t: String) {
        requireView().findViewById<TextView>(R.id.txtJudulInputVarian).text = t
    }

    /**
     * Because && binds tighter than ||, an item is kept when it has a name and a non-zero price,
     * or when it is regular. A named item with price 0.0, such as "Kecil", goes to the error list.
     * An unnamed, non-regular item, such as "" with 5000, is dropped without any message.
     */
    fun clickSave() {

        var listVariant = ArrayList<MasterVariant>()
        var listVariantStringError = ArrayList<String>()
        for (element in listVarianTmp) {
            if (!TextUtils.isEmpty(element.VarianName) && element.SellPrice != 0.0 || element.IsReguler) {
                listVariant.add(element)
            } else if (!TextUtils.isEmpty(element.VarianName) && element.SellPrice == 0.0) {
                listVariantStringError.add(element.VarianName)
            }
        }

        // A single error blocks the whole save; the dialog gets one line per variant name that has
        // no price.
        if (listVariantStringError.size > 0) {
            var stringError = ""
            for (varianName in listVariantStringError) {
                stringError = "$stringError\n Masukkan harga pada variasi $varianName "
            }
            context?.let {
                it.buildAlertDialog(
                    "Peringatan",
                    stringError,
                    "Ok",
                    ""
                ).show()
            }
        } else {
            // This is reached only when no variant failed the check, and the list passed on may be
            // empty.
            inputItemInterface?.setListVariant(listVariant)
        }
    }

    override fun destroy() {

    }

    override fun setError(message: String) {

    }

}
