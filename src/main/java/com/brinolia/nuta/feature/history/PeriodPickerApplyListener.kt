/*
 * Applies a range picked in the period dialog to the history list: the fragment keeps both dates,
 * tablets show them as text, the session stores them, and the presenter reloads sales with the
 * loading indicator on.
 */
package com.brinolia.nuta.feature.history

import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dialog.PeriodePickerDialog
import java.util.Calendar
import java.util.Date

class PeriodPickerApplyListener (private val fragment: HistoryListFragment): PeriodePickerDialog.PeriodePickerDialogInterface {
	override fun OnApplyDate(startDate: Date, endDate: Date) {
		val calStart = Calendar.getInstance()
		val calEnd = Calendar.getInstance()
		calStart.time = startDate
		calEnd.time = endDate
		fragment.firstDate = startDate
		fragment.secondDate = endDate
		if (fragment.isTablet) {
			// In the same calendar year the start date uses halfSimpleDateFormat, otherwise both
			// use fullSimpleDateFormat, and the two are joined with " - ".
			if(calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)){
				val startDateStr = fragment.halfSimpleDateFormat.format(startDate)
				var endDateStr = fragment.fullSimpleDateFormat.format(endDate)
				endDateStr = "$startDateStr - $endDateStr"
				fragment.requireView().findViewById<TextView>(R.id.tvDate)?.text = endDateStr
			}else{
				val startDateStr = fragment.fullSimpleDateFormat.format(startDate)
				var endDateStr = fragment.fullSimpleDateFormat.format(endDate)
				endDateStr = "$startDateStr - $endDateStr"
				fragment.requireView().findViewById<TextView>(R.id.tvDate)?.text = endDateStr
			}

		}

		// Saved under the HISTORY_TRANSACTION key before the reload is requested.
		fragment.session.setDate(
			SessionManager.HISTORY_TRANSACTION, startDate, endDate)

		// reload
		fragment.setLoading(true)
		fragment.historyListPresenter.loadSalesList(
			fragment.goposOptions, startDate, endDate)

	}
}
