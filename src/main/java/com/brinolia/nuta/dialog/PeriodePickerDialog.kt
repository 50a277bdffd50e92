/*
 * Lets the user choose a date range, held in date_awal and date_akhir, inside a dialog fragment,
 * and hands the result to the PeriodePickerDialogInterface given to the constructor. A caller can
 * seed the dates with initDate before the dialog is shown. onViewCreated then fills the two date
 * labels and wires each row to a DatePickerDialog. Each picker writes its date into the shared
 * field and calls setEnableButton to recompute the apply button. Apply passes both dates to
 * OnApplyDate and dismisses. pickDialogDate is a separate single-date path that reports the chosen
 * day as both the start and the end.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.utils.NutaOnClickListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PeriodePickerDialog constructor(
    val title: String,
    val interfacePeriodePickerDialog: PeriodePickerDialogInterface,
    val isTablet: Boolean
) : DialogFragment() {
    /**
     * Starts at the moment of construction, so the start picker and the end picker's minimum
     * always have a date to open on.
     */
    var date_awal: Date? = Calendar.getInstance().time
    /**
     * Stays null until the caller or the end picker sets it, and while it is null the apply button
     * stays disabled.
     */
    var date_akhir: Date? = null
    var height: Int = 0
    var width: Int = 0
    /**
     * Formats dates as full weekday, day, month name and year, using Indonesian month and day
     * names.
     */
    val simpleFormatDate = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("id"))

    open interface PeriodePickerDialogInterface {
        fun OnApplyDate(date_awal: Date, date_akhir: Date)
    }

    /**
     * Returns this so it can be chained after the constructor. A null start keeps the existing
     * default, while a null end clears date_akhir.
     */
    fun initDate(date_awal: Date?, date_akhir: Date?): PeriodePickerDialog {
        this.date_akhir = date_akhir
        if (date_awal != null) this.date_awal = date_awal
        return this;
    }

    /**
     * Opens one picker on date_awal and reports the chosen day for both ends without using the
     * range layout.
     */
    fun pickDialogDate() {
        val cal = Calendar.getInstance()
        cal.time = date_awal
        val dpd = DatePickerDialog.newInstance(
            { view, year, month, dayOfMonth ->
                val temp = Calendar.getInstance()
                // set(year, month, day) on a fresh Calendar keeps the current time of day, so the
                // stored Date carries the time of selection. The month is zero-based, the same as
                // the value read from cal.
                temp.set(year, month, dayOfMonth)
                val selectedDate = temp.time
                date_awal = selectedDate
                if (selectedDate != null) {
                    interfacePeriodePickerDialog.OnApplyDate(selectedDate, selectedDate)
                    dismiss()
                }
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        )
        dpd.show(requireFragmentManager(), "Datepickerdialog")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_periode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title label is filled only on tablets, and on other devices the layout's own text
        // stays.
        if (isTablet) {
            view.findViewById<TextView>(R.id.tvTitle).setText(title)
        }

        // Both dates must be known before the labels are filled and the apply button is enabled.
        // Otherwise the button is only disabled, without the grey styling that setEnableButton
        // applies.
        if(date_akhir != null && date_awal != null){
            view.findViewById<AppCompatTextView>(R.id.tvOpsiAwal).text = simpleFormatDate.format(date_awal)
            if(date_akhir != null) view.findViewById<AppCompatTextView>(R.id.tvOpsiAkhir).text = simpleFormatDate.format(date_akhir)
            setEnableButton(date_akhir != null && date_awal != null)
        }
        else{
            view.findViewById<Button>(R.id.btnApply).isEnabled = false
        }
        view.findViewById<LinearLayout>(R.id.llAwal).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val cal = Calendar.getInstance()
                cal.time = date_awal
                val dpd = DatePickerDialog.newInstance(
                    { view, year, month, dayOfMonth ->
                        val temp = Calendar.getInstance()
                        temp.set(year, month, dayOfMonth)
                        date_awal = temp.time
                        // requireView is used because the lambda runs later, after the picker
                        // closes, and the view captured here is shadowed by the picker's own
                        // parameter.
                        requireView().findViewById<AppCompatTextView>(R.id.tvOpsiAwal).text =
                            simpleFormatDate.format(date_awal)

                        //change button attribute
                        val enable = !(date_akhir == null || date_awal == null)
                        setEnableButton(enable)
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                dpd.show(fragmentManager!!, "Datepickerdialog")
            }
        })

        view.findViewById<LinearLayout>(R.id.llAkhir).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val cal = Calendar.getInstance()
                // Opens on the current end date if there is one, and otherwise on the start date.
                if (date_akhir != null) {
                    cal.time = date_akhir
                } else {
                    cal.time = date_awal
                }
                val dpd = DatePickerDialog.newInstance(
                    { view, year, month, dayOfMonth ->
                        val temp = Calendar.getInstance()
                        temp.set(year, month, dayOfMonth)
                        date_akhir = temp.time
                        requireView().findViewById<AppCompatTextView>(R.id.tvOpsiAkhir).text =
                            simpleFormatDate.format(date_akhir)

                        //change button attribute
                        val enable = !(date_akhir == null || date_awal == null)
                        setEnableButton(enable)
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                // Stops the end picker from offering days before the current date_awal. For
                // example, if the start is the 10th, the 9th cannot be chosen.
                val minDate: Calendar = Calendar.getInstance()
                minDate.setTime(date_awal)
                dpd.setMinDate(minDate)
                dpd.show(fragmentManager!!, "Datepickerdialog")
            }
        })

        view.findViewById<Button>(R.id.btnApply).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // The null check keeps the callback from receiving a half-filled range.
                if (date_awal != null && date_akhir != null) {
                    interfacePeriodePickerDialog.OnApplyDate(date_awal!!, date_akhir!!)
                    dismiss()
                }
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the window title and makes the frame transparent so that only the layout's own
        // background shows.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Computed once and then cached in the fields. For a 1080-pixel-wide screen, width = 1080
        // * 70 / 100 = 756.
        if (width == 0 || height == 0) {
            val size = Point()
            val window = requireActivity().windowManager
            val d = window.defaultDisplay
            d.getSize(size)
            width = (size.x * 70 / 100)
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        // Height is always wrap-content, whatever value the height field holds.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Does nothing if the fragment has no context. Both states use the same background drawable
     * and differ only in the enabled flag, text colour and background colour.
     */
    fun setEnableButton(bool: Boolean) {
        if (bool) {
            context?.let {
                requireView().findViewById<Button>(R.id.btnApply).apply {
                    isEnabled = bool
                    setTextColor(ContextCompat.getColor(it, R.color.white))
                    setBackgroundColor(ContextCompat.getColor(it, R.color.nuta_green))
                    setBackground(resources.getDrawable(R.drawable.button_background_phone))
                }
            }
        } else {
            context?.let {
                requireView().findViewById<Button>(R.id.btnApply).apply {
                    isEnabled = bool
                    setTextColor(ContextCompat.getColor(it, R.color.gray_dark))
                    setBackgroundColor(ContextCompat.getColor(it, R.color.gray))
                    setBackground(resources.getDrawable(R.drawable.button_background_phone))
                }
            }
        }

    }
}
