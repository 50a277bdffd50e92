/*
 * An ORMLite table row of account settings, with static helpers that read, clear and bulk-insert
 * rows through the DBAdapter DAO. The four display helpers read only the first row's details
 * string as comma-separated key:value pairs and return the value that follows a matching key.
 * Read, clear and insert swallow every exception, so a failure gives an empty list or leaves the
 * table as it was.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

@DatabaseTable
data class AccountSetting(
    @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true) var id:Int=0,
    @DatabaseField(columnName = "RealID") var realId:Int=0,
    @DatabaseField(columnName = "Details") var details:String="",
){
    companion object{
        fun getAllAccountSetting(ctx:Context):ArrayList<AccountSetting>{
            var queryDao= DBAdapter.getInstance(ctx).daoAccountSetting
            var listUser= arrayListOf<AccountSetting>()
            try{
                // The DAO's raw row mapper turns each result row back into an AccountSetting; if
                // the query or the cast fails, the empty list made above is returned.
                var values=queryDao.queryRaw("SELECT * FROM AccountSetting", queryDao.rawRowMapper)
                listUser= values.results as java.util.ArrayList<AccountSetting>

            }catch (e:Exception){
            }
            Log.d("TAG", "getAllAccounts: "+listUser.size)
            return listUser
        }

        fun deleteAllData(ctx:Context){
            try{
                DBAdapter.getInstance(ctx).daoAccountSetting.deleteBuilder().delete()
            }catch (e:Exception){

            }
        }
        /**
         * Rows are created one at a time; an exception ends the loop, so rows before the failing
         * item stay inserted.
         */
        fun insertDatas(accountSettings:ArrayList<AccountSetting>,ctx:Context){
            try{
                val daoAccountSetting=DBAdapter.getInstance(ctx).daoAccountSetting
                for (items in  accountSettings)
                    daoAccountSetting.create(items)
            }catch (e:Exception){

            }
        }

        fun getDisplayPendapatan(ctx:Context):String{
            //uang_masuk_pendapatan
            var cache=getAllAccountSetting(ctx)[0].details
            var valCache=cache.split(",")
            var valCache2=arrayListOf<String>()
            for (items in valCache){
                // Each pair needs a colon or subCode[1] throws; keys and values are flattened in
                // turn, so "uang_masuk_pendapatan:Sales,uang_keluar_biaya:Cost" becomes
                // [uang_masuk_pendapatan, Sales, uang_keluar_biaya, Cost].
                var subCode=items.split(":")
                valCache2.add(subCode[0])
                valCache2.add(subCode[1])
            }
            var displayName=""
            for (i in 0..valCache2.size-1){
                // The test uses contains on keys and values alike, and a later match overwrites an
                // earlier one, so the last match wins; with the list above, i = 0 matches and
                // displayName becomes "Sales".
                if(valCache2[i].contains("uang_masuk_pendapatan")) {
                    displayName= valCache2[i+1]
                }
            }
            // Stays an empty string when no entry matches.
            return displayName
        }
        /**
         * Same parsing as getDisplayPendapatan, looking for a key that contains
         * uang_masuk_non_pendapatan.
         */
        fun getDisplayNonPendapatan(ctx:Context):String{
            var cache=getAllAccountSetting(ctx)[0].details
            var valCache=cache.split(",")
            var valCache2=arrayListOf<String>()
            for (items in valCache){
                var subCode=items.split(":")
                valCache2.add(subCode[0])
                valCache2.add(subCode[1])
            }
            var displayName=""
            for (i in 0..valCache2.size-1){
                if(valCache2[i].contains("uang_masuk_non_pendapatan")) {
                    displayName= valCache2[i+1]
                }
            }
            return displayName
        }

        /**
         * Same parsing as getDisplayPendapatan, looking for a key that contains uang_keluar_biaya.
         */
        fun getDisplayBiaya(ctx:Context):String{
            var cache=getAllAccountSetting(ctx)[0].details
            var valCache=cache.split(",")
            var valCache2=arrayListOf<String>()
            for (items in valCache){
                var subCode=items.split(":")
                valCache2.add(subCode[0])
                valCache2.add(subCode[1])
            }
            var displayName=""
            for (i in 0..valCache2.size-1){
                if(valCache2[i].contains("uang_keluar_biaya")) {
                    displayName= valCache2[i+1]
                }
            }
            return displayName
        }
        /**
         * Same parsing as getDisplayPendapatan, looking for a key that contains
         * uang_keluar_non_biaya.
         */
        fun getDisplayNonBiaya(ctx:Context):String{
            var cache=getAllAccountSetting(ctx)[0].details
            var valCache=cache.split(",")
            var valCache2=arrayListOf<String>()
            for (items in valCache){
                var subCode=items.split(":")
                valCache2.add(subCode[0])
                valCache2.add(subCode[1])
            }
            var displayName=""
            for (i in 0..valCache2.size-1){
                if(valCache2[i].contains("uang_keluar_non_biaya")) {
                    displayName= valCache2[i+1]
                }
            }
            return displayName
        }


    }
}
