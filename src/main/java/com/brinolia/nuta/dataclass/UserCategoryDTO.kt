package com.brinolia.nuta.dataclass

/**
 * Carries a link's id and category pair, all held as strings.
 */
data class UserCategoryDTO(
    var id: String,
    var CategoryID: String,
    var CategoryDeviceNo: String
)
