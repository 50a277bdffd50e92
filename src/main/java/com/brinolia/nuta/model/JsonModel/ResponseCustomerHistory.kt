/*
 * Wraps the CustomerHistory JSON array in one non-null property.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class ResponseCustomerHistory(
    @SerializedName("CustomerHistory")
    var customerHistory: Array<SaleSummaryByCustomer>
)
