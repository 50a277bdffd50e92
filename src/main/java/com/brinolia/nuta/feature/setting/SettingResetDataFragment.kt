/*
 * Lets the user pick a cutoff date and, after a confirmation dialog, asks
 * SettingResetDataPresenter to delete transactions up to that date. The chosen date lives in
 * selectedDate, starts as the current moment, and is shown in three fields for day, month name and
 * year; tapping any of them opens a date picker that updates both. The presenter is injected and
 * attached in initInjection, detached in destroy, and reports success back through setMessage,
 * which shows a dialog.
 */
package com.brinolia.nuta.feature.setting

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class SettingResetDataFragment : BaseFragment(), SettingResetDataPresenter.Interface {
    @Inject
    lateinit var settingResetDataPresenter: SettingResetDataPresenter
    private var selectedDate: Date? = null
    public override fun initLayout(): Int {
        return R.layout.fragment_reset_data
    }

    public override fun initInjection(activity: BaseActivity) {
        // Injection must come first, because attachView uses the lateinit presenter, which is
        // unset until inject returns.
        getActivityComponent()?.inject(this)
        settingResetDataPresenter.attachView(this)
    }

    public override fun initProperties(view: View) {
        selectedDate = Date()
        populateDate(selectedDate!!)
        // One listener is shared by the three date fields, so tapping the day, month or year opens
        // the same picker.
        val onClickListener: NutaOnClickListener = object : NutaOnClickListener() {
            public override fun onSingleClick(v: View?) {
                popUpDate()
            }
        }
        requireView().findViewById<View>(R.id.tglSelesai).setOnClickListener(onClickListener)
        requireView().findViewById<View>(R.id.bulanSelesai).setOnClickListener(onClickListener)
        requireView().findViewById<View>(R.id.tahunSelesai).setOnClickListener(onClickListener)
        requireView().findViewById<View>(R.id.btnHapusTransaksi).setOnClickListener(object : NutaOnClickListener() {
            public override fun onSingleClick(v: View?) {
                if (selectedDate != null) {
                    val alertDialog: AlertDialog.Builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                    alertDialog.setTitle(getString(R.string.konfirmasi))
                    alertDialog.setMessage(
                            getString(R.string.hapus_transaksi_konfirmasi_tanya) + " " + (requireView().findViewById<View>(R.id.tglSelesai) as EditText).text + " " + (requireView().findViewById<View>(R.id.bulanSelesai) as EditText).text + " " + (requireView().findViewById<View>(R.id.tahunSelesai) as EditText).text)
                    alertDialog.setNegativeButton(getString(R.string.tidak)) { dialog, which -> dialog.dismiss() }
                    // Only Yes triggers the delete, and deleteAll runs synchronously inside this
                    // click callback on the UI thread.
                    alertDialog.setPositiveButton(getString(R.string.ya)) { dialog, which -> settingResetDataPresenter.deleteAll(selectedDate!!) }
                    alertDialog.show()
                } else Toast.makeText(context, "Pilih Tanggal terlebih dahulu", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun popUpDate() {
        // The picker opens on the selected date, or on today when none is set; Calendar months are
        // zero-based, which is what DatePickerDialog expects.
        val calendar = Calendar.getInstance()
        if (selectedDate != null) {
            calendar.time = selectedDate
        }
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dialog = DatePickerDialog(android.view.ContextThemeWrapper(context, R.style.AppTheme_AlertDialog), DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            val pickedCalendar = Calendar.getInstance()
            // Kotlin's indexed set maps to Calendar.set(year, month, dayOfMonth), so hour, minute
            // and second stay those of the moment the date was confirmed.
            pickedCalendar[year, month] = dayOfMonth
            selectedDate = pickedCalendar.time
            if (selectedDate != null) {
                populateDate(selectedDate!!)
            }
        }, year, month, day)
        if (Build.VERSION.SDK_INT >= 11) {
            // Turns off the picker's calendar view.
            dialog.datePicker.calendarViewShown = false
        }
        dialog.show()
    }

    private fun populateDate(dateTime: Date) {
        // The month name comes out in full in a fixed locale, alongside a zero-padded day and a
        // four-digit year.
        val locale = Locale("id")
        val yearFormat = SimpleDateFormat("yyyy", locale)
        val monthFormat = SimpleDateFormat("MMMM", locale)
        val dateFormat = SimpleDateFormat("dd", locale)
        (requireView().findViewById<View>(R.id.tglSelesai) as EditText).setText(dateFormat.format(selectedDate))
        (requireView().findViewById<View>(R.id.bulanSelesai) as EditText).setText(monthFormat.format(selectedDate))
        (requireView().findViewById<View>(R.id.tahunSelesai) as EditText).setText(yearFormat.format(selectedDate))
    }

    public override fun destroy() {
        // Pairs with the attachView in initInjection.
        settingResetDataPresenter.detachView()
    }

    override fun setError(message: String) {}

    fun showDialog(title: String, message: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
        alertDialog.setCancelable(true)
        alertDialog.create().show()
    }

    override fun setMessage(message: String) {
        // The presenter calls this once the delete transaction ends without an exception, and the
        // message carries the formatted cutoff date.
        showDialog(getString(R.string.hapus_transaksi_berhasil), message)
    }
}
