/*
 * Maps one row of the HistoryActivation table through ORMLite and offers companion helpers that
 * all work through the DAO from the DBAdapter singleton: read every row, read rows whose
 * payment_date lies in a range, delete every row, and insert a list. Every constructor parameter
 * has a default, so Kotlin also generates a no-argument constructor that ORMLite can instantiate
 * before filling the fields. Read helpers log a failure and return whatever list they hold, while
 * the delete and insert helpers drop exceptions without logging.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class HistoryActivation(
        @DatabaseField(columnName = "ID",generatedId = true,allowGeneratedIdInsert = true)
        val id : Int = 0,

        @DatabaseField(columnName = "OutletID")
        val OutletID : Int? = 0,

        @DatabaseField(columnName = "PerusahaanNo")
        val PerusahaanNo : Int? = 0,

        @DatabaseField(columnName = "activated_by")
        val activated_by : String? = "",

        @DatabaseField(columnName = "charge_amount")
        val charge_amount : String? = "",

        @DatabaseField(columnName = "created_at")
        val created_at : String? = "",

        @DatabaseField(columnName = "created_by")
        val created_by : String? = "",

        @DatabaseField(columnName = "created_version_code")
        val created_version_code : Int? = 0,

        @DatabaseField(columnName = "data_status")
        val data_status : Int? = 0,

        @DatabaseField(columnName = "RealID")
        val RealID : Int = 0,

        @DatabaseField(columnName = "note")
        val note : String? = "",

        @DatabaseField(columnName = "order_date")
        val order_date : String? = "",

        @DatabaseField(columnName = "order_id")
        val order_id : String? = "",

        @DatabaseField(columnName = "order_time")
        val order_time : String? = "",

        @DatabaseField(columnName = "order_type")
        val order_type : Int? = 0,

        @DatabaseField(columnName = "payment_amount")
        val payment_amount : String? = "",

        @DatabaseField(columnName = "payment_date")
        val payment_date : String? = "",

        @DatabaseField(columnName = "payment_method")
        val payment_method : String? = "",

        @DatabaseField(columnName = "payment_time")
        val payment_time : String? = "",

        @DatabaseField(columnName = "token")
        val token : String? = "",

        @DatabaseField(columnName = "total")
        val total : String? = "",

        @DatabaseField(columnName = "updated_at")
        val updated_at : String? = "",

        @DatabaseField(columnName = "updated_version_code")
        val updated_version_code : Int? = 0,

        @DatabaseField(columnName = "voucher_code")
        val voucher_code : String? = ""
){

    companion object {
        // TARIK SEMUA LIST DATA DARI TABLE HISTORY ACTIVATION
        fun getAllHistoryActivation(ctx: Context): List<HistoryActivation> {
            // On failure nothing is thrown to the caller, so an empty result can mean either an
            // empty table or a failed query.
            val daoHistoryActivation = DBAdapter.getInstance(ctx).daoHistoryActivation
            var historyActivationList = mutableListOf<HistoryActivation>()

            try {
                // The raw row mapper turns each result row into a HistoryActivation by column
                // name, and the results are cast to a mutable list.
                historyActivationList = daoHistoryActivation.queryRaw("SELECT * FROM HistoryActivation",daoHistoryActivation.rawRowMapper).results as MutableList<HistoryActivation>
            } catch (e: Exception) {
                Log.e("GetAllHistoryE",e.toString())
            }

            return historyActivationList
        }

        fun getHistoryByDate(ctx : Context,dateFrom : String,dateTo : String) : List<HistoryActivation>{
            val dao = DBAdapter.getInstance(ctx).daoHistoryActivation
            val queryBuilder= dao.queryBuilder()
            // Both bounds are inclusive, and the values are compared as strings, so the range only
            // follows date order when the stored and given dates share a fixed-width, year-first
            // format. This builder and prepare call sit outside the try, so an error here reaches
            // the caller instead of being logged.
            val preparedQuery= queryBuilder.where().ge("payment_date",dateFrom).and().le("payment_date", dateTo).prepare()
            val list: MutableList<HistoryActivation> = ArrayList<HistoryActivation>()
            try {
                // This fetches the DAO again from the singleton; it is used the same way as dao
                // above.
                for (place in DBAdapter.getInstance(ctx).daoHistoryActivation.query(preparedQuery)){
                    list.add(place)
                }
            }catch (e : Exception){
                Log.e("GetHistoryByDate",e.toString())
            }

            return list
        }

        // HAPUS SEMUA DATA
        fun deleteAllData(ctx: Context) {
            try {
                // A delete builder with no where clause removes every row in the table.
                DBAdapter.getInstance(ctx).daoHistoryActivation.deleteBuilder().delete()
            } catch (e: Exception) {
            }
        }

        // INSERT DATA
        fun insertDatas(listHistoryActivation: ArrayList<HistoryActivation>,ctx: Context) {
            try {
                val daoHistoryActivation = DBAdapter.getInstance(ctx).daoHistoryActivation
                // Rows are created one at a time inside a single try, so if one create throws, the
                // rows before it stay stored and the rest of the list is skipped.
                for(orderActivation in listHistoryActivation) {
                    daoHistoryActivation.create(orderActivation)
                }

            } catch (e: Exception) {
            }
        }
    }

}
