/*
 * Holds one row of a per-customer sales summary parsed by Gson, with every field kept as a String.
 * Two computed properties derive a note photo location from the card fields and a note text from
 * SaleNote or CardName.
 */
package com.brinolia.nuta.model.JsonModel

import com.google.gson.annotations.SerializedName
import java.io.File

data class SaleSummaryByCustomer(
    @SerializedName("NamaOutlet")
    val namaOutlet : String,
    @SerializedName("Nomor")
    val nomor : String,
    @SerializedName("OpsiMakan")
    val opsiMakan : String,
    @SerializedName("Tanggal")
    val tanggal : String,
    @SerializedName("Pelanggan")
    val pelanggan : String,
    @SerializedName("Pax")
    val Pax : String,
    @SerializedName("Item")
    val item : String,
    @SerializedName("Kategori")
    val Kategori : String,
    @SerializedName("Varian")
    val varian : String,
    @SerializedName("PilihanExtra")
    val pilihanExtra : String,
    @SerializedName("Qty")
    val qty : String,
    @SerializedName("HargaSatuan")
    val hargaSatuan : String,
    @SerializedName("Diskon")
    val diskon : String,
    @SerializedName("SubTotal")
    val subTotal : String,
    @SerializedName("Total")
    val total : String,
    @SerializedName("DibuatOleh")
    val DibuatOleh :String,
    @SerializedName("TglBuat")
    val TglBuat : String,
    @SerializedName("DiubahOleh")
    val DiubahOleh : String,
    @SerializedName("TglUbah")
    val TglUbah : String,
    @SerializedName("SaleNote")
    val SaleNote : String,
    @SerializedName("CardType")
    val CardType : String,
    @SerializedName("CardName")
    val CardName : String,
    @SerializedName("CardNumber")
    val CardNumber : String,
){
    val notesPhotoPathOrUrl : String get() {
        var photo = ""
        try {
            // CardType is read as "prefix#path", and the part after the '#' is taken as the photo
            // path. For example, "x#/sdcard/a.jpg" gives "/sdcard/a.jpg". Without a '#', the
            // property returns "" and CardNumber is not consulted.
            if(!CardType.isEmpty() && CardType.contains("#")){
                // dropLastWhile strips trailing empty pieces, so "x#" yields a one-element array.
                // Index [1] then throws, and the catch below falls back to CardNumber.
                photo = CardType.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

                val file = File(photo)
                // When no local file exists at that path, CardNumber replaces it. If CardNumber is
                // empty, the missing path is still returned.
                if(!file.exists()){
                    if(!CardNumber.isEmpty()){
                        photo = CardNumber
                    }
                }
            }
        }catch (e : Exception) {
            if(!CardNumber.isEmpty()){
                photo = CardNumber
            }
        }
        return photo
    }

    val saleNotes : String get() {
        // SaleNote wins whenever it is non-empty. CardName is used only for an empty SaleNote.
        return if(SaleNote.isEmpty()){
            CardName
        }else{
            SaleNote
        }
    }
}
