/*
 * Pairs a status with a list of ReportPaymentMethod rows, both given default values.
 */
package com.brinolia.nuta.model.JsonModel

data class ResponseReportPaymentMethod(
    val status: String = "",
    val data: List<ReportPaymentMethod> = emptyList()
)
