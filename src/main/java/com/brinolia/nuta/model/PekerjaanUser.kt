/*
 * Holder that pairs a job name with an allow flag, and @JvmField exposes both as plain Java
 * fields.
 */
package com.brinolia.nuta.model

class PekerjaanUser{
    @JvmField
    var NamaPekerjaan : String? = null
    @JvmField
    var AllowBekerja: Boolean = false

    /**
     * The no-argument constructor leaves the name null and the flag false.
     */
    constructor(){}

    constructor(nama:String,bol : Boolean){
        NamaPekerjaan = nama
        AllowBekerja = bol
    }


}
