/*
 * Wraps a response whose only field, data, holds a list of Datax entries.
 */
package com.brinolia.nuta.model.JsonModel

data class ResponseMemberActivities(
    val data: List<Datax>
)
