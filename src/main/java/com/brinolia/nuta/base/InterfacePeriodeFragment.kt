/*
 * Contract for components that accept either a start and end date range or a single date.
 */
package com.brinolia.nuta.base

import java.util.Date

public interface InterfacePeriodeFragment {
    fun setPeriode(startDate: Date, endDate: Date)
    fun setSingleDate(date: Date)
}
