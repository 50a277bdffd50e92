/*
 * Shows a dialog where the cashier picks a reservation date and time and switches reservation on
 * or off, then reports the choice through ReservationInterface. initProperties sets the defaults
 * from the current time plus two hours, or from the preset strings, and wires the switch, the two
 * picker buttons and OK. The pickers write into the shared fields selectedDate and selectedTime,
 * and the switch writes isReservation. OK hands those three fields to mInterface.setDateTime and
 * dismisses. onStart and onResume size the window to 95% of the screen width with wrapped height.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * An empty dateSelected or timeSelected means no preset. A non-empty timeSelected must contain at
 * least one colon, because it is split and its first two parts are read.
 */
class ReservationDialog(
        val tipePenjualan: String,
        private val mInterface: ReservationInterface,
        val dateSelected: String = "",
        val timeSelected: String = ""
) : BaseDialogFragment() {

    override fun destroy() {
    }

    override fun initInjection(activity: BaseActivity) {
        // When getActivityComponent returns null, no injection happens.
        getActivityComponent()?.inject(this)
    }

    override fun initProperties(view: View) {
        requireView().findViewById<TextView>(R.id.tvTipePenjualan).setText(tipePenjualan)

        val today = Date()
        val calendar = Calendar.getInstance()
        calendar.setTime(today)
        // Adding to HOUR_OF_DAY also rolls the date, so after 22:00 the default date becomes
        // tomorrow.
        calendar.add(Calendar.HOUR_OF_DAY, 2)

        val convertedDate = util.formatStrDateToIndonesia(util.convertDateToString(calendar.time))
        // selectedDate keeps the unformatted string, and only the button label gets the Indonesian
        // format.
        selectedDate = util.convertDateToString(calendar.time)
        // Default reservation time is the full hour two hours from now
        val hours = calendar.get(Calendar.HOUR_OF_DAY)

        // Pads single digits, e.g. 9 becomes "09"; at 22:30 the default becomes "00:30" of the
        // next day, rounded down to "00:00:00".
        val hour = if (hours < 10) "0" + hours else hours
        selectedTime = hour.toString() + ":00:00"
        // An empty dateSelected means no preset, so the default date is shown.
        requireView().findViewById<TextView>(R.id.btnDate)?.setText(if (dateSelected != "") util.formatStrDateToIndonesia(dateSelected) else convertedDate)
        // Only hours and minutes are shown, e.g. a preset of "14:30:00" displays as 14:30.
        if (timeSelected != "") {
            val split = timeSelected.split(":")
            requireView().findViewById<TextView>(R.id.btnTime)?.setText(
                    split[0] + ":" + split[1]
            )
        } else {
            requireView().findViewById<TextView>(R.id.btnTime)?.setText(
                    hour.toString() + ":00"
            )
        }
        // A preset date is applied only when a preset time is also given; a date alone is
        // displayed but the default date is still returned.
        if (timeSelected != "") {
            selectedTime = timeSelected
            selectedDate = dateSelected
        }
        // Switching off only disables and greys the buttons, and the chosen values are kept, so OK
        // still returns them with isReservation false. isReservation keeps its field default until
        // the switch is first toggled.
        requireView().findViewById<SwitchCompat>(R.id.swReservation).setOnCheckedChangeListener { buttonView, isChecked ->
            isReservation = isChecked
            if (isChecked) {
                requireView().findViewById<TextView>(R.id.btnTime).setClickable(true)
                requireView().findViewById<TextView>(R.id.btnTime).setFocusable(true)

                requireView().findViewById<TextView>(R.id.btnDate).setClickable(true)
                requireView().findViewById<TextView>(R.id.btnDate).setFocusable(true)

                requireView().findViewById<TextView>(R.id.btnDate).setTextColor(Color.parseColor("#000000"))
                requireView().findViewById<TextView>(R.id.btnTime).setTextColor(Color.parseColor("#000000"))
            } else {
                requireView().findViewById<TextView>(R.id.btnTime).setClickable(false)
                requireView().findViewById<TextView>(R.id.btnTime).setFocusable(false)

                requireView().findViewById<TextView>(R.id.btnDate).setClickable(false)
                requireView().findViewById<TextView>(R.id.btnDate).setFocusable(false)

                requireView().findViewById<TextView>(R.id.btnDate).setTextColor(Color.parseColor("#959595"))
                requireView().findViewById<TextView>(R.id.btnTime).setTextColor(Color.parseColor("#959595"))
            }
        }

        requireView().findViewById<TextView>(R.id.btnTime)?.setOnClickListener {
            // The time picker opens on the current selectedTime, so that string needs an hour and
            // a minute part separated by a colon, or split[1] fails.
            val split = selectedTime.split(":")
            var hour = split[0]
            var min = split[1]

            val timepickerdialog = TimePickerDialog.newInstance(
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                        hour = if (hourOfDay < 10) "0$hourOfDay" else if (hourOfDay == 0) "00" else hourOfDay.toString()
                        min = if (minute < 10) "0$minute" else if (minute == 0) "00" else minute.toString()
                        val seconds = if (second < 10) "0$second" else if (second == 0) "00" else second.toString()
                        // Each part is zero-padded and the seconds are stored, while the button
                        // shows only hours and minutes, e.g. 9:05:00 becomes "09:05:00" and
                        // "09:05".
                        selectedTime = "${hour}:${min}:${seconds}"
                        requireView().findViewById<TextView>(R.id.btnTime)?.setText("${hour}:${min}")

                    },
                    hour.toInt(),
                    min.toInt(),
                    true
            )
            timepickerdialog.show(childFragmentManager, "timePicker")
        }

        requireView().findViewById<TextView>(R.id.btnDate)?.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The picker opens on tomorrow, although the default selection is usually today.
            calendar.add(Calendar.DATE, 1)
            val datepickerdialog = DatePickerDialog.newInstance(
                    DatePickerDialog.OnDateSetListener() { dialog, year, month, day ->
                        val calendar = Calendar.getInstance()
                        // Calendar.set keeps the current time of day. The month goes in unchanged,
                        // and the picker's start month also came from Calendar.get, so both use
                        // the same numbering.
                        calendar.set(year, month, day)
                        selectedDate = util.convertDateToString(calendar.time)
                        requireView().findViewById<TextView>(R.id.btnDate).setText(util.formatStrDateToIndonesia(selectedDate))
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE)
            )
            datepickerdialog.show(childFragmentManager, "Datepickerdialog")
        }

        requireView().findViewById<Button>(R.id.btnOk)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        // Reports whatever the three fields hold at tap time, including untouched
                        // defaults, and then closes the dialog.
                        mInterface.setDateTime(selectedDate, selectedTime, isReservation)
                        dismiss()
                    }
                })

    }

    override fun initLayout(): Int {
        return R.layout.dialog_reservation
    }

    /**
     * Zero means not yet measured. onStart fills these from the display once and reuses them after
     * that.
     */
    var width: Int = 0
    var height: Int = 0
    var selectedTime = ""
    var selectedDate = ""
    var isReservation = true

    override fun onStart() {
        super.onStart()

        if (width == 0 || height == 0) {
            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            val size = Point()
            defaultDisplay.getSize(size)
            // Integer math gives 95% of the display width, e.g. 1080 px becomes 1026.
            width = size.x * 95 / 100
            height = size.y
        }

        val dialog = getDialog()!!
        val window = dialog.getWindow()!!
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog content is set, so it is called here while
        // the dialog is being created.
        dialog.getWindow()!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.getWindow()!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    override fun onResume() {
        super.onResume()

        val dialog = getDialog()!!
        val window = dialog.getWindow()!!
        // Applies the stored width again every time the dialog resumes.
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

}
