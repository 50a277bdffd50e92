package com.brinolia.nuta.dataclass

// mynutapos notif event
data class EventMynutaposNotif (
    var str: String,
    var externalSale: ExternalSale,
)
