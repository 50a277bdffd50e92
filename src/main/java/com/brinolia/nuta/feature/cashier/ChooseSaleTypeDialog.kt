/*
 * Shows the active dining options (MasterOpsiMakan) for a Sale in a list, lets the cashier pick
 * one and optionally attach a reservation date and time, and writes the choice back onto that same
 * Sale. newInstance seeds the selected option id, the Sale and a listener; initProperties loads
 * the active options, points an AdapterSaleType at the same Sale and list, and wires the Choose
 * button. Row binding draws a markup price preview and reservation controls, phone rows through
 * ReservationDialog and tablet rows through an inline switch with date and time pickers. Row taps
 * change opsiMakanIdSelected and rebind every row. The dialog fields selectedDate, selectedTime
 * and opsiMakanIdSelected, plus the IsReservedSelected flag on each option, carry the state that
 * the Choose button finally copies into the Sale.
 */
package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Dialog whose result is a set of side effects on the Sale passed in, followed by a call to
 * mInterface.afterSaleTypeDismiss; it returns nothing directly to the caller.
 */
class ChooseSaleTypeDialog : BaseDialogFragment() {

    /**
     * Replaced by a fresh adapter in initProperties, so the instance created here never reaches
     * the RecyclerView.
     */
    private var adapterSaleType: AdapterSaleType = AdapterSaleType()
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Active dining options; after initProperties this is the same list object the adapter holds
     * as models, so flag changes made through either name are seen by both.
     */
    var listSaleType: ArrayList<MasterOpsiMakan> = ArrayList()

    /**
     * Notified only from the Choose button, after the Sale has been updated and just before
     * dismiss; closing with btnClose does not call it.
     */
    var mInterface: ChooseSaleTypeInterfaceDialog? = null

    /**
     * OpsiMakanID of the highlighted row: seeded by newInstance, replaced by row taps (read back
     * from the llView tag), and matched against listSaleType by the Choose button.
     */
    var opsiMakanIdSelected = 0
    /**
     * Cached window size in pixels; zero means not yet measured, and onStart fills it only once.
     */
    var height = 0
    var width = 0
    /**
     * Reservation date; when it comes from the Sale it is in the yyyy-MM-dd form parsed during
     * binding, and an empty value makes the Choose button fall back to today.
     */
    var selectedDate: String = ""
    /**
     * Reservation time as HH:mm:ss; an empty value makes the Choose button use the current clock
     * time.
     */
    var selectedTime: String = ""
    var sale: Sale = Sale()

    // tipe penjualan
    var tipePenjualan: String = ""
    /**
     * Date and time of a sale being edited, set only in initProperties; a row tap copies them back
     * into selectedDate/selectedTime and the Sale, so switching options restores the saved values,
     * or clears them for a new sale.
     */
    var editedDate: String = ""
    var editedTime: String = ""

    /**
     * The default empty body lets a caller implement the interface without overriding anything.
     */
    interface ChooseSaleTypeInterfaceDialog {
        fun afterSaleTypeDismiss() {}
    }

    /**
     * Removing the title and making the window background transparent lets the dialog layout draw
     * its own frame.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog)
    }

    /**
     * Size is worked out on the first start from the activity's display, for example a 1280x800
     * tablet display gives 1088x760 (85% and 95%), while phones take the full size minus small
     * margin dimensions.
     */
    override fun onStart() {
        super.onStart()

        // The check keeps an already computed size, so later starts reuse the first measurement.
        if (width == 0 || height == 0) {
            val defaultDisplay = (activity as BaseActivity).windowManager.defaultDisplay
            val size = Point()
            defaultDisplay.getSize(size)
            if (isTablet()) {
                width = (size.x * 85) / 100
                height = (size.y * 95) / 100
            } else {
                width = size.x - resources.getDimension(R.dimen.margin_tiny).toInt()
                height = size.y - resources.getDimension(R.dimen.margin_small).toInt()
            }
        }

        // On phones only the width is fixed and the height fills the screen, so the computed
        // height is unused there.
        if (isTablet()) {
            dialog!!.window!!.setLayout(width, height)
        } else {
            dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Reapplies the same layout, since the window size can be reset after onStart; it depends on
     * onStart having filled width and height.
     */
    override fun onResume() {
        super.onResume()

        if (isTablet()) {
            dialog!!.window!!.setLayout(width, height)
        } else {
            dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Holds only the row view; every child view is looked up again with findViewById on each bind.
     */
    inner class ViewHolderSaleType(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds one row per dining option and owns the row-level interaction: selection highlighting,
     * markup preview, and reservation controls. It reads and writes the dialog's selectedDate,
     * selectedTime, opsiMakanIdSelected, tipePenjualan and listSaleType directly as an inner
     * class.
     */
    inner class AdapterSaleType : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderSaleType>() {

        var models = arrayListOf<MasterOpsiMakan>()
        /**
         * Inside this adapter, the name sale resolves to this field, not the dialog's;
         * initProperties assigns the dialog's Sale object to it so both refer to the same
         * instance.
         */
        var sale: Sale = Sale()

        /**
         * Booking == 1 enables the reservation controls on the selected row; a null value hides
         * them because the comparison is false.
         */
        var goposOptions: GoposOptions? = null

        /**
         * Last answer from ReservationDialog on a phone row; any row tap resets it to false.
         */
        var isReserved = false

        /**
         * Stores the given list by reference, not a copy, then redraws every row.
         */
        fun setDatas(items: ArrayList<MasterOpsiMakan>) {
            models = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSaleType {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_choose_sale_type, parent, false)
            return ViewHolderSaleType(view)
        }

        override fun getItemCount(): Int {
            return models.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: ViewHolderSaleType, position: Int) {
            val itemView = viewHolder.itemView
            val temporaryOpsiMakan = models[position]
            val llBeforeAfterMarkup = itemView.findViewById<LinearLayout>(R.id.llBeforeAfterMarkup)
            // Hidden first; the tablet or selected-phone branches below may show it again.
            llBeforeAfterMarkup.gone()
            val today = Date()
            val cal = Calendar.getInstance()
            cal.time = today
            // Adding zero days leaves today's date, so defaultDate is today in the Indonesian
            // display format.
            cal.add(Calendar.DATE, 0)
            var defaultDate = util.convertDateToString(cal.time)
            defaultDate = util.formatStrDateToIndonesia(defaultDate)
            // Default reservation hour is two hours ahead with zero minutes, for example 7 o'clock
            // gives "09:00" and 14 o'clock gives "16:00".
            val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2
            val hour = if (h < 10) "0$h" else "$h"
            var defaultTime = "$hour:00"
            // An order number containing "P#" is treated as an existing reservation: its saved
            // date and time become the defaults and the selection, with the seconds removed for
            // display, so "10:30:00" shows as "10:30".
            if (sale.SaleOrderNumber.contains("P#")) {
                defaultDate = if(sale.SaleDate.isNotEmpty()) {
                    // SaleDate is parsed as yyyy-MM-dd and the non-null assertion means a
                    // differently formatted date throws here.
                    util.formatStrDateToIndonesia(util.convertDateToString(SimpleDateFormat("yyyy-MM-dd").parse(sale.SaleDate)!!))
                } else {
                    defaultDate
                }
                defaultTime = sale.SaleTime.substringBeforeLast(":")
                selectedDate = sale.SaleDate
                selectedTime = sale.SaleTime
            }
            // Option types 2 and 3 map to their own labels and every other value falls back to the
            // reservation label.
            tipePenjualan = when (temporaryOpsiMakan.TipeOpsiMakan) {
                2 -> {
                    getString(R.string.katering)
                }
                3 -> {
                    getString(R.string.pemesanan)
                }
                else -> {
                    getString(R.string.reservasi)
                }
            }

            // Markup note: a non-zero percentage with non-custom markup says all prices rise by
            // that percentage, a non-zero percentage with custom markup says some prices do, zero
            // with custom markup says prices differ per product, and all other cases give an empty
            // note.
            val bottomNote = if(temporaryOpsiMakan.MarkupPersen != 0.0) {
                if(temporaryOpsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_FALSE) {
                    getString(R.string.semua_harga_akan_di_markup) + util.formatDecimalToPrice(context, temporaryOpsiMakan.MarkupPersen) + getString(R.string._secara_otomatis)
                } else {
                    getString(R.string.sebagian_harga_akan_di_markup) + util.formatDecimalToPrice(context, temporaryOpsiMakan.MarkupPersen) + getString(R.string.secara_otomatis_sebagian_harga_akan_di_markup_berbeda_beda_tiap_produk)
                }
            } else if(temporaryOpsiMakan.MarkupPersen == 0.0 && temporaryOpsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE) {
                getString(R.string.sebagian_harga_akan_di_markup_berbeda_beda_tiap_produk)
            } else {
                ""
            }

            itemView.findViewById<TextView>(R.id.txtSaleTypeName).text = models[position].NamaOpsiMakan
            itemView.findViewById<TextView>(R.id.txtTotalSell)?.gone()

            // Tablets show the reservation container and date/time row only for the selected
            // option when booking is on, and always show the before/after preview for non-custom
            // percentage markup.
            if (isTablet()) {
                itemView.findViewById<LinearLayout>(R.id.containerReservasi)?.run {
                    visibleIf(goposOptions?.Booking == 1 && models[position].OpsiMakanID == opsiMakanIdSelected)
                }
                itemView.findViewById<LinearLayout>(R.id.llDateTimeContainer)?.run {
                    visibleIf(goposOptions?.Booking == 1 && models[position].OpsiMakanID == opsiMakanIdSelected)
                }

                if (temporaryOpsiMakan.MarkupPersen != 0.0 && temporaryOpsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_FALSE) {
                    itemView.findViewById<LinearLayout>(R.id.llBeforeAfterMarkup).visible()
                } else {
                    itemView.findViewById<LinearLayout>(R.id.llBeforeAfterMarkup).gone()
                }
            } else {
                // On phones, the before/after preview appears only on the selected row, and it
                // also needs the radio button to be checked already. That state is carried over
                // from the view's previous bind, because the radio is set to checked only after
                // this test.
                if (models[position].OpsiMakanID == opsiMakanIdSelected) {

                    if (temporaryOpsiMakan.MarkupPersen != 0.0 && temporaryOpsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_FALSE
                        && itemView.findViewById<RadioButton>(R.id.rbSaleType)!!.isChecked) {
                        itemView.findViewById<LinearLayout>(R.id.llBeforeAfterMarkup).visible()
                        itemView.findViewById<TextView>(R.id.txtTotalSell)?.run {
                            visible()
                        }
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.llBeforeAfterMarkup).gone()
                        itemView.findViewById<TextView>(R.id.txtTotalSell)?.run {
                            gone()
                        }
                    }

                    itemView.findViewById<RadioButton>(R.id.rbSaleType)?.run {
                        isChecked = true
                    }
                } else {
                    itemView.findViewById<RadioButton>(R.id.rbSaleType)?.run {
                        isChecked = false
                    }
                }
            }

            /* for non-tablet */
            if (!isTablet()) {
                itemView.findViewById<TextView>(R.id.txtSaleTypeNote).gone()
                itemView.findViewById<TextView>(R.id.txtTotalSell)?.gone()
                itemView.findViewById<View>(R.id.viewDateEnable)?.visible()
            }

            // The selected row gets the selected background state; on phones it also shows the
            // reservation entry when booking is on, while an unselected phone row hides that entry
            // and shows the note in grey.
            if (models[position].OpsiMakanID == opsiMakanIdSelected) {
                itemView.findViewById<View>(R.id.llView).isSelected = true
                context?.let {
                    itemView.findViewById<TextView>(R.id.txtSaleTypeName).setTextColor(ContextCompat.getColor(it, R.color.black))

                    // For non-custom markup, the selected row hides the note here, but the
                    // bottom-note block further down shows it again whenever the note text is not
                    // empty.
                    if (temporaryOpsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_FALSE) {
                        itemView.findViewById<TextView>(R.id.txtSaleTypeNote).gone()
                    }

                    if (!isTablet()) {
                        if (goposOptions?.Booking == 1) {
                            itemView.findViewById<RelativeLayout>(R.id.llReservation)?.run {
                                visibility = View.VISIBLE
                            }
                        }
                        itemView.findViewById<TextView>(R.id.txtSaleTypeName).setTextColor(ContextCompat.getColor(it, R.color.nuta_black))
                    }


                }
            } else {
                itemView.findViewById<View>(R.id.llView).isSelected = false
                context?.let {
                    itemView.findViewById<TextView>(R.id.txtSaleTypeName).setTextColor(ContextCompat.getColor(it, R.color.black))
                    itemView.findViewById<TextView>(R.id.txtSaleTypeNote).visible()

                    if (!isTablet()) {
                        itemView.findViewById<TextView>(R.id.txtSaleTypeNote).setTextColor(ContextCompat.getColor(it, R.color.grey))
                    } else {
                        itemView.findViewById<TextView>(R.id.txtSaleTypeNote).setTextColor(ContextCompat.getColor(it, R.color.black))
                    }

                    if (!isTablet()) {
                        itemView.findViewById<RelativeLayout>(R.id.llReservation)?.run {
                            visibility = View.GONE
                        }
                    }
                }

            }

            /* for non-tablet */
            if (!isTablet()) {
                // Phone rows open ReservationDialog seeded with the current
                // selectedDate/selectedTime, and the callback below writes the answer back into
                // this row and the shared state.
                itemView.findViewById<RelativeLayout>(R.id.llReservation)?.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        val tipeReservasi = when (temporaryOpsiMakan.TipeOpsiMakan) {
                            2 -> {
                                getString(R.string.katering)
                            }
                            3 -> {
                                getString(R.string.pemesanan)
                            }
                            else -> {
                                getString(R.string.reservasi)
                            }
                        }
                        ReservationDialog(tipeReservasi, object : ReservationInterface {
                            override fun setDateTime(dateReservation: String, timeReservation: String, isReservation: Boolean) {
                                // Either value empty means no usable answer: the date label is
                                // hidden and the radio shown again, with the shared selection left
                                // unchanged.
                                if (dateReservation != "" && timeReservation != "") {
                                    isReserved = isReservation

                                    // Expects at least hour and minute separated by ":", so
                                    // "13:45:00" shows as "13:45" after the date.
                                    val splitTime = timeReservation.split(":")

                                    itemView.findViewById<TextView>(R.id.tvDate)?.run {
                                        visibleIf(isReserved)
                                    }

                                    if (isReserved) {
                                        selectedDate = dateReservation
                                        selectedTime = timeReservation

                                        itemView.findViewById<TextView>(R.id.tvReservasi)?.setTextColor(Color.parseColor("#3EAD00"))
                                        itemView.findViewById<TextView>(R.id.tvDate)?.visible()

                                        val str = "${util.formatStrDateToIndonesia(dateReservation)}, ${splitTime[0]}:${splitTime[1]}"
                                        itemView.findViewById<TextView>(R.id.tvDate)?.text = str

                                        if (bottomNote.isNotEmpty()) {
                                            itemView.findViewById<View>(R.id.viewTipePenjualanBawah)?.visible()
                                            itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                                            itemView.findViewById<TextView>(R.id.txtSaleTypeNote).text = "\n\n$bottomNote"
                                        } else {
                                            itemView.findViewById<View>(R.id.viewTipePenjualan)?.gone()
                                            itemView.findViewById<View>(R.id.viewDateEnable)?.visible()
                                        }

                                        // Exactly one option keeps the reserved flag: this one is
                                        // set to 1 and every other option in both lists is
                                        // cleared. first throws if the option is missing from
                                        // listSaleType.
                                        listSaleType.first { it.OpsiMakanID == temporaryOpsiMakan.OpsiMakanID }.IsReservedSelected = 1

                                        models.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                                            it.IsReservedSelected = 0
                                        }

                                        listSaleType.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                                            it.IsReservedSelected = 0
                                        }
                                        itemView.findViewById<TextView>(R.id.tvDate)?.text = str
                                    } else {
                                        // Declining the reservation removes the "P#" marker and
                                        // clears the Sale's date and time, then rebinds every row
                                        // so the switch and labels drop the reserved look.
                                        sale.SaleOrderNumber = sale.SaleOrderNumber.replace("P#", "")
                                        sale.Reserved = 0
                                        selectedTime = ""
                                        selectedDate = ""
                                        sale.SaleTime = ""
                                        sale.SaleDate = ""

                                        listSaleType.first { it.OpsiMakanID == temporaryOpsiMakan.OpsiMakanID }.IsReservedSelected = 0

                                        models.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                                            it.IsReservedSelected = 0
                                        }

                                        listSaleType.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                                            it.IsReservedSelected = 0
                                        }

                                        itemView.findViewById<TextView>(R.id.tvReservasi)?.setTextColor(Color.parseColor("#000000"))
                                        itemView.findViewById<TextView>(R.id.tvDate)?.gone()
                                        notifyDataSetChanged()
                                    }

                                } else {
                                    isReserved = false
                                    itemView.findViewById<TextView>(R.id.tvDate)?.gone()
                                    itemView.findViewById<RadioButton>(R.id.rbSaleType)?.visible()
                                }
                            }

                        }, selectedDate, selectedTime).show(requireActivity().supportFragmentManager, "ReservationDialog")
                    }
                })
            }

            // A non-empty markup note shows under every row using the bottom divider; without a
            // note the plain divider is used and the note is hidden. Both branches of the last-row
            // test currently set the same views.
            if (bottomNote.isNotEmpty()) {
                // Compares the element at this position with the last element of listSaleType,
                // which is the same list as models after initProperties.
                if (listSaleType[position] == listSaleType[listSaleType.size - 1]) {
                    itemView.findViewById<TextView>(R.id.txtSaleTypeNote).visible()
                    itemView.findViewById<View>(R.id.viewTipePenjualan)?.gone()
                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                    itemView.findViewById<View>(R.id.viewTipePenjualanBawah)?.visible()
                    itemView.findViewById<TextView>(R.id.txtSaleTypeNote).text = bottomNote

                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                } else {
                    itemView.findViewById<TextView>(R.id.txtSaleTypeNote).visible()
                    itemView.findViewById<View>(R.id.viewTipePenjualan)?.gone()
                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                    itemView.findViewById<View>(R.id.viewTipePenjualanBawah)?.visible()
                    itemView.findViewById<TextView>(R.id.txtSaleTypeNote).text = bottomNote

                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                }
            } else {
                if (listSaleType[position] == listSaleType[listSaleType.size - 1]) {
                    itemView.findViewById<View>(R.id.viewTipePenjualan)?.visible()

                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()

                    itemView.findViewById<View>(R.id.viewTipePenjualanBawah)?.gone()
                } else {
                    itemView.findViewById<View>(R.id.viewTipePenjualan)?.visible()
                    if (!isTablet()) itemView.findViewById<View>(R.id.viewDateEnable)?.gone()
                    itemView.findViewById<View>(R.id.viewTipePenjualanBawah)?.gone()
                }

                itemView.findViewById<TextView>(R.id.txtSaleTypeNote).gone()
            }

            // Markup preview: for each item, the base price is UnitPrice minus its modifier
            // prices, which then gets the percentage and optional rounding. Each modifier is
            // marked up and rounded on its own, multiplied by its QtyChoice when that is neither 0
            // nor 1, and the line is then multiplied by Quantity. Example at 10% with no rounding:
            // UnitPrice 12000 with one 2000 modifier and Quantity 2 gives before 24000, base 10000
            // to 11000, modifier 2200, and after 2 × 13200 = 26400.
            if (temporaryOpsiMakan.MarkupPersen != 0.0) {
                var totalHargaBeforeMarkup = 0.0
                var totalHargaAfterMarkup = 0.0
                sale.Details_Item.forEach {
                    var hargaBeforeMarkup = it.UnitPrice
                    hargaBeforeMarkup = util.MultiplyRoundTo4Decimal(it.Quantity, hargaBeforeMarkup)
                    totalHargaBeforeMarkup += hargaBeforeMarkup

                    var isiDeleted = it.UnitPrice
                    it.Details_Modifier.forEach { modifications ->
                        val kali = modifications.QtyChoice
                        // A QtyChoice of 0 or 1 subtracts the choice price once; any other value
                        // subtracts QtyChoice times the price, for example 3 × 500 = 1500.
                        if (kali != 1.0 && kali != 0.0) {
                            val result = modifications.QtyChoice * modifications.ChoicePrice
                            isiDeleted -= result
                        } else {
                            isiDeleted -= modifications.ChoicePrice
                        }
                    }

                    val markupPercent = models[position].MarkupPersen
                    val qty = it.Quantity

                    // These lines write MarkupPercent and MarkupRounding into the sale's items
                    // for the selected option only.
                    if (models[position].OpsiMakanID == opsiMakanIdSelected) {
                        it.MarkupPercent = models[position].MarkupPersen
                        it.MarkupRounding = models[position].MarkupRounding
                    }

                    var hargaAfterMarkup = 0.0
                    hargaAfterMarkup = isiDeleted + (isiDeleted * markupPercent / 100)
                    if (models[position].MarkupRounding.isNotEmpty()) {
                        // MarkupRounding holds two parts separated by "#": the first is parsed as
                        // a locale-formatted number for the rounding base and the second as an
                        // integer decimal count, and the returned adjustment is added to the
                        // price. A value without "#" or with a non-integer second part throws.
                        val roundingBase = util.FormattedStringToDouble(context, models[position].MarkupRounding.split("#")[0])
                        val roundingDecimal = models[position].MarkupRounding.split("#")[1].toInt()
                        hargaAfterMarkup += getRoundingValue(hargaAfterMarkup, roundingBase, roundingDecimal)
                    }

                    it.Details_Modifier.forEach { modi ->
                        var modiPrice = modi.ChoicePrice + (modi.ChoicePrice * markupPercent / 100)

                        if (models[position].MarkupRounding.isNotEmpty()) {
                            val rounding = util.FormattedStringToDouble(context, models[position].MarkupRounding.split("#")[0])
                            val roundingDecimal = models[position].MarkupRounding.split("#")[1].toInt()
                            modiPrice += getRoundingValue(modiPrice, rounding, roundingDecimal)
                        }

                        val kali = modi.QtyChoice
                        if (kali != 1.0 && kali != 0.0) {
                            modiPrice *= modi.QtyChoice
                        }

                        hargaAfterMarkup += modiPrice
                    }


                    hargaAfterMarkup = util.MultiplyRoundTo4Decimal(qty, hargaAfterMarkup)

                    totalHargaAfterMarkup += hargaAfterMarkup
                }

                // sample price of 10000 when the sale has no priced items
                if (totalHargaBeforeMarkup == 0.0) {
                    // With 10% markup the sample shows Rp 10000 before and Rp 11000 after.
                    totalHargaBeforeMarkup = 10000.0

                    totalHargaAfterMarkup = 10000.0 + (models[position].MarkupPersen * 10000.0 / 100)
                }

                val beforeMarkup = "Rp ${util.formatDecimalToPrice(context, totalHargaBeforeMarkup)}"
                val afterMarkup = "Rp ${util.formatDecimalToPrice(context, totalHargaAfterMarkup)}"

                itemView.findViewById<TextView>(R.id.txtBeforeMarkup).text = beforeMarkup
                itemView.findViewById<TextView>(R.id.txtAfterMarkup).text = afterMarkup
            }

            // The option id stored in the tag is what a row tap reads back to change the
            // selection.
            itemView.findViewById<View>(R.id.llView).tag = models[position].OpsiMakanID
            itemView.findViewById<TextView>(R.id.btnDate)?.text = defaultDate
            // The date picker opens on tomorrow; the chosen date becomes selectedDate and is shown
            // in the Indonesian format.
            itemView.findViewById<TextView>(R.id.btnDate)?.setOnClickListener {
                val c = Calendar.getInstance()
                c.add(Calendar.DATE, 1)
                val now = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->

                    val calendar = Calendar.getInstance()
                    calendar.set(year, monthOfYear, dayOfMonth)
                    val date = util.convertDateToString(calendar.time)
                    selectedDate = date
                    itemView.findViewById<TextView>(R.id.btnDate)?.text = util.formatStrDateToIndonesia(selectedDate)
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE))

                now.show(childFragmentManager, "Datepickerdialog")
            }

            itemView.findViewById<TextView>(R.id.btnTime)?.text = defaultTime
            // The time picker opens at the hour and minute of the current selectedTime in 24-hour
            // mode and stores its result as zero-padded HH:mm:ss, for example 9:05 with 0 seconds
            // becomes "09:05:00".
            itemView.findViewById<TextView>(R.id.btnTime)?.setOnClickListener {
                val arrSplit = selectedTime.split(":")
                var h = arrSplit[0]
                var m = arrSplit[1]

                val now = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance({ _, hourOfDay, minute, second ->
                    selectedTime = "${if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"}:${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"
                    val time = "${if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"}:${if (minute < 10) "0$minute" else "$minute"}"
                    itemView.findViewById<TextView>(R.id.btnTime)?.text = time

                    h = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                    m = if (minute < 10) "0$minute" else "$minute"
                }, h.toInt(), m.toInt(), true)


                now.show(childFragmentManager, "timePicker")
            }

            itemView.findViewById<TextView>(R.id.tvReservasi)?.run {
                if (!isTablet()) {
                    text = tipePenjualan
                }
            }

            // The tablet switch is given its listener before its checked state is set below, so
            // setting that state programmatically also runs the listener and fills in default date
            // and time.
            if (isTablet()) {
                itemView.findViewById<SwitchCompat>(R.id.switchReserversi)?.text = tipePenjualan
                itemView.findViewById<SwitchCompat>(R.id.switchReserversi)?.setOnCheckedChangeListener { _, isOn ->

                    if (temporaryOpsiMakan.OpsiMakanID != opsiMakanIdSelected) return@setOnCheckedChangeListener
                    listSaleType.first { it.OpsiMakanID == temporaryOpsiMakan.OpsiMakanID }.IsReservedSelected = if (isOn) 1 else 0

                    if (isOn) {
                        models.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                            it.IsReservedSelected = 0
                        }

                        listSaleType.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                            it.IsReservedSelected = 0
                        }

                    } else {
                        // Turning the switch off strips the "P#" marker, marks the Sale as not
                        // reserved and clears both selections.
                        sale.SaleOrderNumber = sale.SaleOrderNumber.replace("P#", "")
                        sale.Reserved = 0
                    }

                    itemView.findViewById<TextView>(R.id.textView64)?.visibleIf(isOn)
                    itemView.findViewById<TextView>(R.id.btnDate)?.visibleIf(isOn)
                    itemView.findViewById<TextView>(R.id.btnTime)?.visibleIf(isOn)
                    itemView.findViewById<View>(R.id.divider34)?.visibleIf(isOn)

                    if (!isOn) {
                        itemView.findViewById<TextView>(R.id.btnDate)?.text = defaultDate
                        selectedDate = ""
                        selectedTime = ""
                    } else {
                        itemView.findViewById<TextView>(R.id.btnDate)?.text = defaultDate
                        itemView.findViewById<TextView>(R.id.btnTime)?.visible()
                        val today = Date()
                        val cal = Calendar.getInstance()
                        cal.time = today
                        // Adding two hours also moves the date when it passes midnight, for
                        // example 23:10 gives "01:00:00" on the next day, and defaults apply only
                        // when neither date nor time is set yet.
                        cal.add(Calendar.HOUR_OF_DAY, 2)
                        val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)
                        val h = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                        val m = "00"
                        val s = "00"

                        if (selectedDate.isEmpty() && selectedTime.isEmpty()) {
                            selectedDate = util.convertDateToString(cal.time)
                            selectedTime = "$h:$m:$s"
                            itemView.findViewById<TextView>(R.id.btnTime)?.text = "$h:$m"
                            itemView.findViewById<TextView>(R.id.btnDate)?.text = util.formatStrDateToIndonesia(selectedDate)
                        }
                    }

                }
                // The switch starts on only for the selected row of an order already marked with
                // "P#".
                itemView.findViewById<SwitchCompat>(R.id.switchReserversi).isChecked = sale.SaleOrderNumber.contains("P#") && models[position].OpsiMakanID == opsiMakanIdSelected
            }

            // A saved transaction whose Sale is reserved forces the switch on for the selected
            // row, even without the "P#" marker.
            if (sale.TransactionID != 0) {
                if (sale.Reserved == 1 && models[position].OpsiMakanID == opsiMakanIdSelected) {
                    itemView.findViewById<SwitchCompat>(R.id.switchReserversi)?.let { switch ->
                        switch.isEnabled = false
                        switch.isChecked = true
                        switch.isEnabled = true
                    }
                }
            }

            // Tapping a row restores the edited sale's date and time, or blanks them for a new
            // sale, then selects this option and redraws all rows. On phones it also clears every
            // reserved flag, so a reservation must be set again after changing options.
            itemView.setOnClickListener {
                selectedTime = editedTime
                selectedDate = editedDate
                sale.SaleTime = editedTime
                sale.SaleDate = editedDate
                isReserved = false

                opsiMakanIdSelected = it.findViewById<View>(R.id.llView).tag as Int

                if (!isTablet()) {
                    listSaleType.first { it.OpsiMakanID == temporaryOpsiMakan.OpsiMakanID }.IsReservedSelected = 0
                    models.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                        it.IsReservedSelected = 0
                    }
                    listSaleType.filter { it.OpsiMakanID != temporaryOpsiMakan.OpsiMakanID }.forEach {
                        it.IsReservedSelected = 0
                    }

                    viewHolder.itemView.findViewById<TextView>(R.id.tvReservasi)?.setTextColor(Color.parseColor("#000000"))
                    viewHolder.itemView.findViewById<TextView>(R.id.tvDate)?.gone()
                    viewHolder.itemView.findViewById<RadioButton>(R.id.rbSaleType)?.isChecked = true

                    Log.d("editedDateTime", "$selectedDate, $selectedTime")
                }

                notifyDataSetChanged()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_choose_sale_type
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    @SuppressLint("SimpleDateFormat")
    override fun initProperties(view: View) {
        // Loads the active options and, for an existing sale, records its date and time as the
        // values a row tap restores.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listSaleType = MasterOpsiMakan.getListOpsiMakanAktif(context)

        if (sale.SaleNumber != "" || sale.SaleOrderNumber != "") {
            editedDate = sale.SaleDate
            editedTime = sale.SaleTime
        }
        Log.d("editedDateTime", "e: $editedDate, $editedTime")

        // The Choose button is disabled when there are no active options.
        requireView().findViewById<Button>(R.id.btnChoose).isEnabled = listSaleType.isNotEmpty()
        requireView().findViewById<Button>(R.id.btnChoose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // If no option matches the selected id, the click does nothing and the dialog
                // stays open.
                val opsiMakan = listSaleType.find { it.OpsiMakanID == opsiMakanIdSelected }

                opsiMakan?.let {
                    // The reserved flag comes from the option, which ReservationDialog or the
                    // tablet switch set.
                    sale.Reserved = it.IsReservedSelected
                    // Missing values default to today's date and the current time with seconds,
                    // for example 9:05:07 becomes "09:05:07".
                    if (selectedDate.isEmpty()) {
                        val today = Date()
                        val cal = Calendar.getInstance()
                        cal.time = today
                        cal.add(Calendar.DATE, 0)

                        selectedDate = util.convertDateToString(cal.time)
                    }
                    sale.SaleDate = selectedDate

                    if (selectedTime.isEmpty()) {
                        val mcurrentTime = Calendar.getInstance()
                        val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                        val minute = mcurrentTime.get(Calendar.MINUTE)
                        val second = mcurrentTime.get(Calendar.SECOND)

                        selectedTime = "${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"
                    }

                    sale.SaleTime = selectedTime

                    // The Sale stores the option's RealOpsiMakanID and DeviceNo, not the list id
                    // used for selection, along with the name and the option object itself.
                    sale.OpsiMakanID = opsiMakan.RealOpsiMakanID
                    sale.OpsiMakanDeviceNo = opsiMakan.DeviceNo
                    sale.NamaOpsiMakan = opsiMakan.NamaOpsiMakan
                    sale.opsiMakan = opsiMakan

                    Log.d("editedDateTime", "s: $selectedDate, $selectedTime")

                    // The listener is called before dismiss, while the dialog is still attached.
                    mInterface?.afterSaleTypeDismiss()

                    dismiss()
                }

            }
        })

        if (!isTablet()) {
            requireView().findViewById<ImageView>(R.id.btnClose)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    dismiss()
                }
            })
        }

        // The list is loaded again, and the adapter and the Choose button both read this newer
        // list through the listSaleType field.
        listSaleType = MasterOpsiMakan.getListOpsiMakanAktif(context)
        adapterSaleType = AdapterSaleType()
        // Passing the same Sale object means adapter edits, such as markup values on items and
        // cleared reservation markers, land on the caller's Sale.
        adapterSaleType.sale = sale
        adapterSaleType.goposOptions = GoposOptions().getOptions(requireContext())
        adapterSaleType.setDatas(listSaleType)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSaleType).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSaleType).adapter = adapterSaleType
    }

    companion object {
        /**
         * Seeds the fragment's fields directly on the new instance: the preselected option id, the
         * Sale to edit in place, and the listener notified when a choice is made.
         */
        fun newInstance(opsimakanid: Int, sale: Sale, listener: ChooseSaleTypeInterfaceDialog): ChooseSaleTypeDialog {
            val chooseSaleTypeDialog = ChooseSaleTypeDialog()

            chooseSaleTypeDialog.opsiMakanIdSelected = opsimakanid
            chooseSaleTypeDialog.sale = sale

            chooseSaleTypeDialog.mInterface = listener
            return chooseSaleTypeDialog
        }
    }

    override fun destroy() {
        //Do nothing
    }
}
