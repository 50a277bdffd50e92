package com.brinolia.nuta.dataclass

import android.content.Context

import com.j256.ormlite.field.DatabaseField
import com.brinolia.nuta.base.DBAdapter

import org.json.JSONException
import org.json.JSONObject

/**
 * One product row consumed by a sale detail line, stored through ORMLite.
 */
class SaleItemDetailProduct {
    // the screens use the bean names (productName, qtyUsed...): those columns are fields read under both names
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    @JvmField var DetailProductID: Int = 0
    var detailProductID: Int get() = DetailProductID; set(value) { DetailProductID = value }
    /**
     * RealDetailProductID and DeviceNo form a unique pair, so the same ID may repeat across
     * devices.
     */
    @DatabaseField(uniqueCombo = true)
    var RealDetailProductID: Int = 0
    @DatabaseField( uniqueCombo = true)
    var DeviceNo: Int = 1
    @DatabaseField(indexName = "idx_saleitemdetailproduct")
    var TransactionID: Int = 0
    @DatabaseField(indexName = "idx_saleitemdetailproduct")
    var TransactionDeviceNo: Int = 1
    @DatabaseField
    var DetailID: Int = 0
    @DatabaseField
    var DetailDeviceNo: Int = 1
    @DatabaseField
    var DetailNumber: Int = 0
    @DatabaseField(indexName = "idx_saleitemdetailproduct2")
    @JvmField var ProductID: Int = 0
    var productID: Int get() = ProductID; set(value) { ProductID = value }
    @DatabaseField(indexName = "idx_saleitemdetailproduct2")
    @JvmField var ProductDeviceNo: Int = 1
    var productDeviceNo: Int get() = ProductDeviceNo; set(value) { ProductDeviceNo = value }
    @DatabaseField(indexName = "idx_saleitemdetailproduct3")
    @JvmField var VariantID: Int = 0
    var variantID: Int get() = VariantID; set(value) { VariantID = value }
    @DatabaseField(indexName = "idx_saleitemdetailproduct3")
    @JvmField var VariantDeviceNo: Int = 1
    var variantDeviceNo: Int get() = VariantDeviceNo; set(value) { VariantDeviceNo = value }
    @DatabaseField
    @JvmField var ProductName: String = ""
    var productName: String get() = ProductName; set(value) { ProductName = value }
    @DatabaseField
    @JvmField var VariantName: String = ""
    var variantName: String get() = VariantName; set(value) { VariantName = value }
    @DatabaseField
    @JvmField var QtyUsed: Double = 0.0
    var qtyUsed: Double get() = QtyUsed; set(value) { QtyUsed = value }
    @DatabaseField
    @JvmField var ProductPrice: Double = 0.0
    var productPrice: Double get() = ProductPrice; set(value) { ProductPrice = value }
    /**
     * Not a database column, so it is lost on reload from the table.
     */
    var RealProductPrice: Double = 0.0
    @DatabaseField
    @JvmField var RowVersion: Int = 1
    var rowVersion: Int get() = RowVersion; set(value) { RowVersion = value }
    @DatabaseField
    @JvmField var CreatedVersionCode: Int = 0
    var createdVersionCode: Int get() = CreatedVersionCode; set(value) { CreatedVersionCode = value }
    @DatabaseField
    @JvmField var EditedVersionCode: Int = 0
    var editedVersionCode: Int get() = EditedVersionCode; set(value) { EditedVersionCode = value }
    @DatabaseField
    @JvmField var QtyUsedCancel: Double = 0.0
    var qtyUsedCancel: Double get() = QtyUsedCancel; set(value) { QtyUsedCancel = value }
    @DatabaseField
    @JvmField var CategoryID: Int = 0
    var categoryID: Int get() = CategoryID; set(value) { CategoryID = value }
    @DatabaseField
    @JvmField var CategoryDeviceNo: Int = 0
    var categoryDeviceNo: Int get() = CategoryDeviceNo; set(value) { CategoryDeviceNo = value }
    @DatabaseField
    var SynMode: Int = 1
    /**
     * Not persisted; stays null unless assigned in memory.
     */
    @JvmField var Product: MasterItem? = null
    var product: MasterItem? get() = Product; set(value) { Product = value }

    /**
     * Key "RealDetailProductID.DeviceNo", e.g. 12 on device 3 gives "12.3", matching the unique
     * pair.
     */
    val dictKey: String
        get() = RealDetailProductID.toString() + "." + DeviceNo.toString()
    companion object {
        @Throws(JSONException::class)
        fun convertToJson(detailProduct: SaleItemDetailProduct, outletID: String): JSONObject {
            val o = JSONObject()
            // The exported DetailProductID is the real ID, not the generated local key.
            o.put("DetailProductID", detailProduct.RealDetailProductID.toString())
            o.put("DeviceNo", detailProduct.DeviceNo.toString())
            o.put("TransactionID", detailProduct.TransactionID.toString())
            o.put("TransactionDeviceNo", detailProduct.TransactionDeviceNo.toString())
            o.put("DetailID", detailProduct.DetailID.toString())
            o.put("DetailDeviceNo", detailProduct.DetailDeviceNo.toString())
            o.put("DetailNumber", detailProduct.DetailNumber.toString())
            o.put("ProductID", detailProduct.ProductID.toString())
            o.put("ProductDeviceNo", detailProduct.ProductDeviceNo.toString())
            o.put("VariantID", detailProduct.VariantID.toString())
            o.put("VariantDeviceNo", detailProduct.VariantDeviceNo.toString())
            // Quotes are prefixed with a backslash before JSONObject does its own escaping.
            o.put("ProductName", detailProduct.ProductName.replace("\"", "\\\""))
            o.put("VariantName", detailProduct.VariantName.replace("\"", "\\\""))
            o.put("QtyUsed", detailProduct.QtyUsed.toString())
            o.put("ProductPrice", detailProduct.ProductPrice.toString())
            o.put("RowVersion", detailProduct.RowVersion.toString())
            o.put("CreatedVersionCode", detailProduct.CreatedVersionCode.toString())
            o.put("EditedVersionCode", detailProduct.EditedVersionCode.toString())
            o.put("QtyUsedCancel", detailProduct.QtyUsedCancel.toString())
            o.put("CategoryID", detailProduct.CategoryID.toString())
            o.put("CategoryDeviceNo", detailProduct.CategoryDeviceNo.toString())
            // The outletID argument is sent under the "DeviceID" name.
            o.put("DeviceID", outletID)
            o.put("Varian", "Nuta")
            return o
        }

        // Loads the whole table; a later row with the same key replaces an earlier one.
        fun getDictSaleItemDetailProduct(ctx: Context): HashMap<String, SaleItemDetailProduct> {
            val dict = HashMap<String, SaleItemDetailProduct>()
            val list = DBAdapter.getInstance(ctx).daortSaleItemDetailProduct.queryForAll()
            for (d in list) {
                dict[d.dictKey] = d
            }
            return dict
        }
    }

    /**
     * Copies only ProductPrice from the matching dict entry; with no match the price is left
     * unchanged.
     */
    fun refreshPrices(dict: HashMap<String, SaleItemDetailProduct>) {
        val key = dictKey
        if (dict.containsKey(key)) {
            dict[key]?.let { ProductPrice = it.ProductPrice }
        }
    }
}
