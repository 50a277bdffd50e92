/*
 * A dialog fragment that lets the user pick a start and an end date, each through its own date
 * picker, and hands both back as yyyy-MM-dd strings when saved. initProperties seeds both dates to
 * today, or the start to January 1 of the current year when isHistory is set. It also shows the
 * dates formatted and wires the two pickers and the save button. Each picker callback rewrites one
 * date string and then calls setDateRange, which reparses both strings into the Date fields. Those
 * Date fields bound the next picker opened and drive the order check on save.
 */
package com.brinolia.nuta.feature.activation.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * mInterface receives the chosen range only after a save passes the order check; isHistory changes
 * only the default start date.
 */
class DateChooserDialog(val mInterface: DateChooserDialogInterface, val isHistory: Boolean = false) : BaseDialogFragment() {

    /**
     * Zero means not yet computed; onStart fills these in once and reuses them afterwards.
     */
    var width = 0
    var height = 0

    /**
     * Both strings use the yyyy-MM-dd form, because the picker handlers split them on "-" to get
     * the picker's initial year, month and day.
     */
    var dateFirst = ""
    var dateSecond = ""

    /**
     * Parsed copies of dateFirst and dateSecond, assigned in initProperties before any click can
     * happen and refreshed by setDateRange after each pick.
     */
    private lateinit var first : Date
    private lateinit var second : Date


    override fun initInjection(activity: BaseActivity) {

    }

    override fun initLayout(): Int {
        return R.layout.dialog_date_chooser
    }

    override fun initProperties(view: View) {
        val ft = Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = ft
        calendar.add(Calendar.DATE, 0)

        val dayIn = getView()!!.findViewById<TextView>(R.id.tvDateFirst)
        val dayOut = getView()!!.findViewById<TextView>(R.id.tvDateSecond)

        val dateStr = calendar.time.let { util.convertDateToString(it) }
        // For example, with isHistory set in 2024 the start label shows the formatted 2024-01-01,
        // while the end label always starts at today.
        dayIn.text = if (isHistory) util.formatStrDateToIndonesia(Calendar.getInstance().get(Calendar.YEAR).toString() + "-01-01") else util.formatStrDateToIndonesia(dateStr)
        dayOut.text = util.formatStrDateToIndonesia(dateStr)

        dateFirst = if(!isHistory) calendar.time.let { util.convertDateToString(it) } else calendar.get(Calendar.YEAR).toString() + "-01-01"
        dateSecond = calendar.time.let { util.convertDateToString(it) }

        // Parsed before the branch because both start-picker handlers use second as their maximum
        // date.
        second = simpleDateFormat.parse(dateSecond)!!

        if(!isHistory) {
            first = simpleDateFormat.parse(dateFirst)!!

            getView()!!.findViewById<LinearLayout>(R.id.btnDateFirst).setOnClickListener{

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -1)

                // The initial picker date comes from the current start string: 2024-03-05 gives
                // year 2024, month 2 (the picker counts months from zero) and day 5.
                val mPicker = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // Indexed set is Calendar.set(year, month, day); the month is already
                    // zero-based here, matching the picker.
                    calendar[year, monthOfYear] = dayOfMonth
                    val d = calendar.time
                    dateFirst = util.convertDateToString(d)
                    val checkInTime = getView()!!.findViewById<TextView>(R.id.tvDateFirst)
                    val dateStr = util.formatStrDateToIndonesia(dateFirst)
                    checkInTime.text = dateStr
                    setDateRange()
                }, Integer.parseInt(dateFirst.split("-")[0]), Integer.parseInt(dateFirst.split("-")[1]) - 1, Integer.parseInt(dateFirst.split("-")[2]))

                val max = Calendar.getInstance()
                max.time = second
                // The start cannot be picked later than the end date as it stood when the picker
                // opened.
                mPicker.maxDate = max
                mPicker.show(childFragmentManager, "Datepickerdialog")
            }
        } else {
            // In history mode the default start is January 1 of the current year, matching
            // dateFirst.
            first = simpleDateFormat.parse(Calendar.getInstance().get(Calendar.YEAR).toString() + "-01-01")!!

            getView()!!.findViewById<LinearLayout>(R.id.btnDateFirst).setOnClickListener{

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -1)

                val mPicker = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar[year, monthOfYear] = dayOfMonth
                    val d = calendar.time
                    dateFirst = util.convertDateToString(d)
                    val checkInTime = getView()!!.findViewById<TextView>(R.id.tvDateFirst)
                    val dateStr = util.formatStrDateToIndonesia(dateFirst)
                    checkInTime.text = dateStr
                    setDateRange()
                }, Integer.parseInt(dateFirst.split("-")[0]), Integer.parseInt(dateFirst.split("-")[1]) - 1, Integer.parseInt(dateFirst.split("-")[2]))

                val max = Calendar.getInstance()
                max.time = second
                mPicker.maxDate = max
                mPicker.show(childFragmentManager, "Datepickerdialog")
            }

        }

        getView()!!.findViewById<LinearLayout>(R.id.btnDateSecond).setOnClickListener{

            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, 0)

            val mPicker = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(year, monthOfYear, dayOfMonth)
                val d = calendar.time
                dateSecond = util.convertDateToString(d)
                val checkInTime = getView()!!.findViewById<TextView>(R.id.tvDateSecond)
                val dateStr = util.formatStrDateToIndonesia(dateSecond)
                checkInTime.text = dateStr
                setDateRange()
            }, Integer.parseInt(dateSecond.split("-")[0]), Integer.parseInt(dateSecond.split("-")[1]) - 1, Integer.parseInt(dateSecond.split("-")[2]))

            val max = Calendar.getInstance()
            val min = Calendar.getInstance()
            // The end picker allows dates from the current start up to today, because calendar
            // here has zero days added.
            min.time = first
            max.time = calendar.time
            mPicker.maxDate = max
            mPicker.minDate = min
            mPicker.show(childFragmentManager, "Datepickerdialog")
        }

        getView()!!.findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {  override fun onSingleClick(v: View?) {
            // Bounds are set only when a picker opens, so this check still guards the order: a
            // start after the end shows a toast and keeps the dialog open.
            if(first.compareTo(second) > 0) {
                Toast.makeText(requireContext(), "Tanggal awal tidak boleh melebihi tanggal akhir!", Toast.LENGTH_LONG).show()
            } else {
                // Only the strings are handed out; dismissing here closes the dialog after a valid
                // save.
                mInterface.onSaveDate(dateFirst, dateSecond)
                dismiss()
            }

        } } )
    }

    /**
     * Must run after every string change so that picker bounds and the save check see the new
     * dates.
     */
    private fun setDateRange() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        first = simpleDateFormat.parse(dateFirst)!!
        second = simpleDateFormat.parse(dateSecond)!!
    }

    interface DateChooserDialogInterface {
        fun onSaveDate(dateFirst: String, dateSecond: String)
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            // On a 1080-pixel-wide screen this gives 993 pixels on phones and 432 on tablets.
            width = (point.x * 92) / 100
            if (isTablet()) {
                width = (point.x * 40) / 100
            }
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        // The height always wraps the content; only the width comes from the computed value.
        dialog!!.window!!.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removing the title must happen before content is set, so it is done here on creation;
        // the transparent background lets the layout draw its own shape.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun destroy() {

    }
}
