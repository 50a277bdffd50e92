/*
 * Stores one price row that links an item, a variant and an OpsiMakan entry, and provides helpers
 * to create, update, delete, query and serialize these rows through DBAdapter's daoPriceByType.
 * After a successful insert or update, the code calls InstanceWorker.startWorker. updatePrice
 * chooses between addItem and an update of a copied row based on whether the given id is 0.
 * addItem and the OpsiMakan-filtered deleteAllDatas return an empty string on success or an error
 * text. updateItem and the other delete helpers only log their failures.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.service.InstanceWorker
import com.brinolia.nuta.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@DatabaseTable
class MasterPriceByType() {
    /**
     * allowGeneratedIdInsert makes ORMLite keep a non-zero id that is set before create, instead
     * of generating a new one.
     */
    @DatabaseField(allowGeneratedIdInsert = true,  generatedId = true, columnName = "ID")
    var id : Int = 0

    @DatabaseField(columnName = "VarianID")
    var varianId : Int = 0

    @DatabaseField(columnName = "VarianDeviceNo")
    var varianDeviceNo : Int = 0

    @DatabaseField(columnName = "OpsiMakanID")
    var opsiMakanId : Int = 0

    @DatabaseField(columnName = "OpsiMakanDeviceNo")
    var opsiMakanDeviceNo : Int = 0

    @DatabaseField(columnName = "CreatedVersionCode")
    var createdVersionCode : Int = 0

    @DatabaseField(columnName = "EditedVersionCode")
    var editedVersionCode : Int = 0

    @DatabaseField(columnName = "ItemID")
    var itemId : Int = 0

    @DatabaseField(columnName = "ItemDeviceNo")
    var itemDeviceNo : Int = 0

    @DatabaseField(columnName = "RealPriceByTypeID")
    var realPriceByTypeId : Int = 0

    @DatabaseField(columnName = "Price")
    var price : Double = 0.0

    @DatabaseField(columnName = "DeviceNo")
    var deviceNo : Int = 0

    /**
     * New objects start with rowVersion and synMode set to 1.
     */
    @DatabaseField(columnName = "RowVersion")
    var rowVersion : Int = 1

    @DatabaseField(columnName = "SynMode")
    var synMode : Int = 1

    // Not persisted; filled in for display only
    var masterVariant: MasterVariant? = null

    /**
     * These three names have no DatabaseField annotation, so ORMLite does not read or write them.
     */
    var itemName = ""

    var opsiMakanName = ""

    var varianName = ""


    fun addItem(context: Context) :String{
        val session = GoposOptions()
        val deviceData = session.getOptions(context)
        this.deviceNo = deviceData.DeviceNo
        // The id is copied before create assigns the generated id. For a new object with id 0,
        // realPriceByTypeId stays 0.
        this.realPriceByTypeId = this.id
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        this.createdVersionCode = version
        // Any exception from create is turned into the returned error text, and in that case the
        // worker is not started.
        return try {
            DBAdapter.getInstance(context).daoPriceByType.create(this)
            InstanceWorker.startWorker(context)
            ""
        }catch (e:Exception){
            "error ${e}"
        }
    }

    fun updateItem(context: Context) {
        // The write runs later on Dispatchers.Default in a scope tied to no lifecycle, so this
        // method returns before the row is saved and callers cannot see whether it failed.
        // createOrUpdate inserts the row when its id is not found and updates it otherwise.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                DBAdapter.getInstance(context).daoPriceByType.createOrUpdate(this@MasterPriceByType)
                InstanceWorker.startWorker(context)
            } catch (e: Exception) {
                Log.d("TAG", "updateItem: ${e}")
            }
        }
    }

    fun updatePrice(data: MasterPriceByType, context: Context){

        // An id of 0 takes the insert path, and it inserts the receiver object rather than data.
        if(data.id == 0){
            this.addItem(context)
        }else{
            // Every row is loaded and scanned in memory for the one whose id matches data.id.
            val mp = DBAdapter.getInstance(context).daoPriceByType.queryForAll()
            for (item2 in mp.iterator()){
                if(item2.id == data.id){
                    val utils = Utils
                    // Work on a detached copy of the stored row
                    var newData = Gson().fromJson(Gson().toJson(item2), MasterPriceByType::class.java)
                    newData.rowVersion = newData.rowVersion + 1
                    newData.price = data.price
                    // This overwrites the increment above, so the saved rowVersion is data's. For
                    // example, a stored 3 and a data value of 5 save 5.
                    newData.rowVersion = data.rowVersion
                    newData.editedVersionCode = data.editedVersionCode
                    newData.updateItem(context = context)
                }
            }
        }
    }

    companion object{
        /**
         * The ID field is taken from realPriceByTypeId, not the local id, and every number is sent
         * as a string. For example, a price of 15000.0 becomes "15000.0".
         */
        fun convertToJson(masterPriceByType: MasterPriceByType, outletId:String): JSONObject {
            val jsonObject = JSONObject().apply {
                put("ID", masterPriceByType.realPriceByTypeId.toString())
                put("VarianID", masterPriceByType.varianId.toString())
                put("VarianDeviceNo", masterPriceByType.varianDeviceNo.toString())
                put("OpsiMakanID", masterPriceByType.opsiMakanId.toString())
                put("OpsiMakanDeviceNo", masterPriceByType.opsiMakanDeviceNo.toString())
                put("ItemID", masterPriceByType.itemId.toString())
                put("ItemDeviceNo", masterPriceByType.itemDeviceNo.toString())
                put("Price", masterPriceByType.price.toString())
                put("DeviceNo", masterPriceByType.deviceNo.toString())
                put("DeviceID", outletId)
            }
            return jsonObject
        }
    }

    /**
     * queryForFieldValues combines all three conditions with AND. The ID column is compared with
     * realMarkupPriceId.
     */
    fun deleteMarkupPriceByVariant(context: Context, realVariantId:Int, varianDevNo: Int, realMarkupPriceId:Int){
        try {
            val conditions = HashMap<String, Any>()
            conditions["VarianID"] = realVariantId
            conditions["VarianDeviceNo"] = varianDevNo
            conditions["ID"] = realMarkupPriceId
            val queryBuilder = DBAdapter.getInstance(context).daoPriceByType


            val query = queryBuilder.queryForFieldValues(conditions)
            for(item in query.iterator()){
                DBAdapter.getInstance(context).daoPriceByType.delete(item)
            }
        }catch (e:Exception){
            Log.d("TAG", "deleteMarkupPriceByVarian: ${e}")
        }
    }

    /**
     * This has no try block, so database exceptions reach the caller. It returns true when at
     * least one row matches both values.
     */
    fun findItem(context: Context, realItemd:Int, itemDN:Int) : Boolean{
        val conditions = HashMap<String, Any>()

        conditions["ItemID"] = realItemd
        conditions["ItemDeviceNo"] = itemDN
        val queryBuilder = DBAdapter.getInstance(context).daoPriceByType


        val query = queryBuilder.queryForFieldValues(conditions)
        return !query.isEmpty()
    }

    fun deletAllDatas(context: Context){
        try {
            // The delete builder has no where clause, so this removes every row in the table.
            DBAdapter.getInstance(context).daoPriceByType.deleteBuilder().delete()
        }catch (e:Exception){
            Log.d("TAG", "deletAllDatas: ${e}")
        }
    }

    fun deleteAllDatas(context: Context, opsiMakan: MasterOpsiMakan): String{
        return try {
            val idField = "OpsiMakanID"
            val positionField = "OpsiMakanDeviceNo"
            val queryBuilder = DBAdapter.getInstance(context).daoPriceByType.queryBuilder();
            // Rows are matched on both the option's RealOpsiMakanID and its DeviceNo.
            val query = queryBuilder.where().eq(idField, opsiMakan.RealOpsiMakanID).and().eq(positionField,opsiMakan.DeviceNo).prepare()

            var afected = DBAdapter.getInstance(context).daoPriceByType.query(query)
            // Deleting an empty result removes nothing, and the method still returns an empty
            // string.
            DBAdapter.getInstance(context).daoPriceByType.delete(afected)
            return ""
        } catch (e:java.lang.Exception){
            Log.e("error", "deleteAllDatas: ${e}", )
            return "error : ${e}"
        }
    }
}
