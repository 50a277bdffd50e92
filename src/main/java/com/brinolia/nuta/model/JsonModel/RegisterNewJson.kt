/*
 * Extends ResponseJson with a nullable Message holding identifiers and flags.
 */
package com.brinolia.nuta.model.JsonModel

class RegisterNewJson : ResponseJson() {
    var message: Message? = null

    class Message {
        /**
         * Reading any lateinit field before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var idperusahaan: String
        var outletid: Int = 0
        lateinit var nomorcs: String
        var belumAdaKode = false
        var diff = false
        lateinit var r: String
    }
}
