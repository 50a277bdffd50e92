/*
 * newInstance sets the line, the callback, the options and the title flag. initProperties then
 * fills the labels and asks the presenter for past notes, which come back through onNoteDataLoaded
 * into the autocomplete adapter. It also keeps the real-stock label in step with the quantity
 * field. Save builds a new Stock from the original line plus the parsed quantity and note, hands
 * it to setData, asks for showFlayingButton and closes. Cancel closes without any callback.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.util.ArrayList
import javax.inject.Inject

/**
 * Edits one stock opname line: the quantity added to (or, negative, taken from) the stock the app
 * counts, and the note that explains it. The line handed back is a copy, so the caller's list row
 * keeps its values until the opname is saved.
 */
class EditStockOpnameDialog : BaseDialogFragment(), EditStockOpnameInterface {

    interface EditStockOpnameDialogInterface {
        fun setData(stock: Stock)
        fun showFlayingButton()
    }

    @Inject
    lateinit var editStockOpnamePresenter: EditStockOpnamePresenter

    lateinit var stock: Stock
    var dialogInterface: EditStockOpnameDialogInterface? = null
    var options: GoposOptions? = null
    /**
     * Only chooses which title string is shown.
     */
    var isOnPrintSetting = false
    /**
     * Created in initProperties before setNoteData runs; onNoteDataLoaded relies on that order,
     * since touching this field earlier throws.
     */
    lateinit var adapterNote: ArrayAdapter<String>

    companion object {
        fun newInstance(context: Context, stock: Stock, dialogInterface: EditStockOpnameDialogInterface,
                        goposOptions: GoposOptions, isOnPrintSetting: Boolean): EditStockOpnameDialog {
            val dialog = EditStockOpnameDialog()
            dialog.stock = stock
            dialog.dialogInterface = dialogInterface
            dialog.options = goposOptions
            dialog.isOnPrintSetting = isOnPrintSetting
            return dialog
        }
    }

    override fun initLayout(): Int = R.layout.dialog_edit_stock_opname

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        editStockOpnamePresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        val etQty = view.findViewById<EditText>(R.id.etQty)
        val actvNote = view.findViewById<AutoCompleteTextView>(R.id.actvNote)
        view.findViewById<TextView>(R.id.tvTitle).text =
                getString(if (isOnPrintSetting) R.string.edit_stock_opname else R.string.stock_opname)
        // Prefers the linked master item's name and falls back to the line's own ItemName when
        // there is none.
        view.findViewById<TextView>(R.id.tvItemName).text = stock.masterItem?.ItemName ?: stock.ItemName
        // Balance is the stock the app counts; it is shown as is and never edited here.
        view.findViewById<TextView>(R.id.tvStockApp).text = util.formatDecimalToPrice(context, stock.Balance)
        // A zero change leaves the field empty instead of showing a formatted zero.
        if (stock.Quantity != 0.0) etQty.setText(util.formatDecimalToPrice(context, stock.Quantity))
        actvNote.setText(stock.Note)
        adapterNote = ArrayAdapter(requireContext(), R.layout.spinner_item, R.id.textview)
        actvNote.setAdapter(adapterNote)
        // Suggestions start after one typed character, and focusing the field opens the dropdown
        // at once.
        actvNote.threshold = 1
        actvNote.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) actvNote.showDropDown() }
        editStockOpnamePresenter.setNoteData()

        etQty.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The real stock is the app's stock plus the entered change, as StockOpnameDetail
                // stores it.
                view.findViewById<TextView>(R.id.tvRealStock).text =
                        util.formatDecimalToPrice(context, stock.Balance + getQty(view))
            }
        })
        // The initial real stock uses the stored change: a Balance of 10 with a Quantity of -3
        // shows 7.
        view.findViewById<TextView>(R.id.tvRealStock).text = util.formatDecimalToPrice(context, stock.Balance + stock.Quantity)

        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // A fresh Stock leaves the caller's row untouched; fields not copied below keep
                // Stock's defaults.
                val result = Stock()
                result.ItemID = stock.ItemID
                result.ItemDeviceNo = stock.ItemDeviceNo
                result.ItemName = stock.ItemName
                result.Unit = stock.Unit
                result.Balance = stock.Balance
                result.masterItem = stock.masterItem
                // Parsed again from the text at save time, so the saved value matches what the
                // label last showed.
                result.Quantity = getQty(view)
                result.Note = actvNote.text.toString()
                dialogInterface?.setData(result)
                dialogInterface?.showFlayingButton()
                dismiss()
            }
        })
    }

    /**
     * Empty text or a lone minus sign gives 0.0, so a change still being typed never fails to
     * parse. The sign is split off here and only the rest goes to FormattedStringToDouble: "-2"
     * parses as 2 and returns -2.0.
     */
    private fun getQty(view: View): Double {
        val text = view.findViewById<EditText>(R.id.etQty).text.toString().trim()
        if (text.isEmpty() || text == "-") return 0.0
        // a leading minus takes stock away
        val value = util.FormattedStringToDouble(context, text.removePrefix("-"))
        return if (text.startsWith("-")) -value else value
    }

    override fun onNoteDataLoaded(data: ArrayList<String>) {
        adapterNote.clear()
        adapterNote.addAll(data)
        adapterNote.notifyDataSetChanged()
    }

    override fun onDataChanged() {
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        editStockOpnamePresenter.detachView()
    }
}
