/*
 * Holds a failed print's origin code, sale number, optional bytes, device address, labels and
 * time; the last three stay mutable.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.feature.printer.LabelDto

data class EventPrintFailed(
    val printFrom: Int,
    val saleNo: String,
    val byteArray: ByteArray? = null,
    val macAddres: String,
    var isNota: Boolean? = false,
    var dtoLables: List<LabelDto>? = null,
    var createdTime: String? = null
)
