/*
 * Holds one outlet record as an immutable value of forty-two String properties, with no behaviour
 * beyond what a Kotlin data class generates: equality, hashing, toString, copy and componentN
 * functions.
 */
package com.brinolia.nuta.model.JsonModel

/**
 * Every property is a non-null val with no default, so callers must supply all forty-two values
 * and none can be null; even those named like flags, fees and balances stay text, leaving parsing
 * and validation to the code that reads them. The generated componentN functions and the
 * positional constructor follow declaration order, so reordering these parameters silently changes
 * destructuring results and positional calls.
 */
data class DataOutlet(val AlamatOutlet: String,
                      val CogsMethod: String,
                      val DataMasterBisaDiambil: String,
                      val DeviceIDAktif: String,
                      val EmailOutlet: String,
                      val FirstDeviceType: String,
                      val FiturKdsAktifSampai: String,
                      val FiturLoyaltyAktifSampai: String,
                      val FiturMejaAktifSampai: String,
                      val IsKDS: String,
                      val IsLoyalty: String,
                      val IsTrial: String,
                      val Keterangan: String,
                      val KodeAktivasi: String,
                      val Kota: String,
                      val NamaOutlet: String,
                      val NomorHPOutlet: String,
                      val OutletID: String,
                      val PIC: String,
                      val PemilikOutlet: String,
                      val PerusahaanID: String,
                      val PerusahaanNo: String,
                      val Propinsi: String,
                      val SnapTokenAktivasi: String,
                      val StatusAktivasi: String,
                      val StatusGopay: String,
                      val StatusLokasi: String,
                      val SudahKonfirmasi: String,
                      val TglExpired: String,
                      val TglJamUpdate: String,
                      val TotalHargaAktivasi: String,
                      val billing_type: String,
                      val order_warning_sound: String,
                      val order_warning_time_1: String,
                      val order_warning_time_2: String,
                      val service_fee: String,
                      val topup_balance: String,
                      val warning_balance: String,
                      val mynutapos_fee: String,
                      val topup_minimal: String,
                      val IsIntegrasiAccurate: String,
                      val IntegrasiAccurateAktifSampai: String)
