/*
 * Holds the DaftarPembelian JSON array, which Gson reads into Pembelian objects.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName

data class DaftarPembelianResponse (
    @SerializedName("DaftarPembelian")
    var DaftarPembelian: Array<Pembelian>
)
