/*
 * Holds one presence record as twelve nullable String fields, each defaulting to an empty string,
 * so a record can be built with no arguments and its fields set later.
 */
package com.brinolia.nuta.dataclass

data class Presence(

    var CreatedVersionCode: String? = "",
    var DeviceID: String? = "",
    var DeviceNo: String? = "",
    var EditedVersionCode: String? = "",
    var ImageURL: String? = "",
    var PresenceDate: String? = "",
    var PresenceTime: String? = "",
    var PresenceType: String? = "",
    var RowVersion: String? = "",
    var UserDeviceNo: String? = "",
    var UserID: String? = "",
    var Username: String? = ""
)
