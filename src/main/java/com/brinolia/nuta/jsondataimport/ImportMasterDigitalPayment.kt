/*
 * Imports master digital payment records from JSON into the local table and deletes them by their
 * DigitalPaymentID. In check mode singleImport updates the first existing row. Otherwise it fills
 * a new object with the server key and a zero id, copies five text fields and saves it.
 * singleDelete removes every matching row. Failures are recorded to Crashlytics and yield 0.
 */
package com.brinolia.nuta.jsondataimport

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterDigitalPayment

import java.sql.SQLException

import org.json.JSONException
import org.json.JSONObject

/**
 * DigitalPaymentID serves as both the key read from JSON and the column matched locally; the
 * adapter parameter is declared nullable.
 */
class ImportMasterDigitalPayment(db: DBAdapter?) : JsonDataHandler(db, "MasterDigitalPayment", "DigitalPaymentID", "DigitalPaymentID") {
    /**
     * A null object throws NullPointerException at the first !!, which neither catch handles, so
     * it propagates to the caller.
     */
    override fun singleImport(`object`: JSONObject?, mode: Int): Int {
        try {
            var digipay = MasterDigitalPayment()
            val daoMasterDigitalPayment: RuntimeExceptionDao<MasterDigitalPayment, Int> = mDBAdapter.daoMasterDigitalPayment

            var isExist = false
            if (mode == JsonDataHandler.CHECK_IS_EXIST) {
                val list: MutableList<MasterDigitalPayment> = daoMasterDigitalPayment.query(
                    daoMasterDigitalPayment.queryBuilder().where().eq(
                        columnRealID, `object`!!.getInt(
                            columnPK
                        )
                    ).prepare()
                )
                if (list.size > 0) {
                    isExist = true
                    digipay = list[0]
                } else {
                    // New rows keep the server key in digitalPaymentId and start with id 0.
                    digipay.digitalPaymentId = (`object`.getInt(columnPK))
                    digipay.id = 0
                }
            } else {
                digipay.digitalPaymentId = (`object`!!.getInt(columnPK))
                digipay.id = 0
            }

            // getString also accepts JSON numbers and booleans and stores their text, so IsActive
            // ends up as a string either way.
            digipay.qrName = `object`.getString("QRName")
            digipay.qrNumber = `object`.getString("QRNumber")
            digipay.linkLogoEnable = `object`.getString("LinkLogoEnable")
            digipay.linkLogoDisable = `object`.getString("LinkLogoDisable")
            digipay.isActive = `object`.getString("IsActive")

            if (isExist) {
                daoMasterDigitalPayment.update(digipay)
                Log.d(TAG, "$tableName updated!")
            } else {
                daoMasterDigitalPayment.create(digipay)
                Log.d(TAG, "$tableName inserted!")
            }
            // Returns the server key, whereas singleDelete returns the local id; for the same row
            // the two values may differ.
            return digipay.digitalPaymentId
        } catch (ex: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        } catch (ex: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return 0
    }

    override fun singleDelete(realId: Int, deviceNo: Int): Int {
        var id = 0
        try {
            val daoMasterDigitalPayment = mDBAdapter.daoMasterDigitalPayment

            val list: MutableList<MasterDigitalPayment> = daoMasterDigitalPayment.query(
                daoMasterDigitalPayment.queryBuilder().where().eq(columnRealID, realId).prepare()
            )
            if (list.size > 0) {
                // Deletes every match and reports the first row's local id, or 0 when none match
                // or the query throws SQLException.
                id = list[0].id
                daoMasterDigitalPayment.delete(list)
            }
        } catch (ex: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return id
    }
}
