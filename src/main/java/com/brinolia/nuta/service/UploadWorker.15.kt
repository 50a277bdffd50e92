package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterSatuan
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients
import com.brinolia.nuta.download.DownloadJSON

// Helpers that turn outlet, master data and sale modifier records into JSON text for upload.
class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams),
    DownloadJSON.OnDownloadInteractionListener {

    /**
     * Both fields are copied into every record produced here; they stay null until something sets
     * them.
     */
    private var varian: String? = null
    private var username: String? = null

    /**
     * Every value is written as a JSON string, numbers and flags included, so the receiver must
     * parse types itself. The outgoing ID keys take the Real* fields, such as RealOpenID, not the
     * local ones.
     */
    private fun convertToJson(it: OpenCloseOutlet): String {
        var isi = "{"
        isi += " \"OpenID\" : \"${it.RealOpenID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"OpenDate\" : \"${it.OpenDate}\""
        isi += ", \"OpenTime\" : \"${it.OpenTime}\""
        // OpenedBy is defaulted to "-" before escaping, and the default is written back onto the
        // record itself, so the caller's object is changed too. ClosedBy gets no such default.
        if (it.OpenedBy == null) {
            it.OpenedBy = "-"
        }
        // Only double quotes are escaped; a backslash or newline in the name is written raw and
        // yields invalid JSON, so every free-text field here depends on the stored text holding
        // neither.
        isi += ", \"OpenedBy\" : \"${it.OpenedBy.replace("\"", "\\\"")}\""
        isi += ", \"CloseDate\" : \"${it.CloseDate}\""
        isi += ", \"CloseTime\" : \"${it.CloseTime}\""
        isi += ", \"ClosedBy\" : \"${it.ClosedBy.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        // DeviceID and Varian come from the worker's username and varian fields, not from the
        // record. If those are still null they are written as the text "null" in quotes.
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += ", \"StartingCash\" : \"${it.StartingCash}\""
        isi += ", \"StartingCashOri\" : \"${it.StartingCashOri}\""
        isi += ", \"TotalSales\" : \"${it.TotalSales}\""
        isi += ", \"TotalCashSales\" : \"${it.TotalCashSales}\""
        isi += ", \"OtherIncome\" : \"${it.OtherIncome}\""
        isi += ", \"Expense\" : \"${it.Expense}\""
        isi += ", \"Withdrawal\" : \"${it.Withdrawal}\""
        isi += ", \"ExpectedBalance\" : \"${it.ExpectedBalance}\""
        isi += ", \"ActualBalance\" : \"${it.ActualBalance}\""
        isi += ", \"Difference\" : \"${it.Difference}\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterCategory): String {
        var isi = "{"
        isi += " \"CategoryID\" : \"${it.RealCategoryID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"CategoryName\" : \"${it.CategoryName.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"IPPrinter\" : \"${it.IPPrinter}\""
        isi += ", \"TabNumberInSale\" : \"${it.TabNumberInSale}\""
        isi += ", \"TabNumberNonSale\" : \"${it.TabNumberNonSale}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterSatuan): String {
        var isi = "{"
        isi += " \"SatuanID\" : \"${it.RealSatuanID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"Satuan\" : \"${it.Satuan.replace("\"", "\\\"")}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterVariant): String {
        var isi = "{"
        isi += " \"VarianID\" : \"${it.RealVarianID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"VarianName\" : \"${it.VarianName.replace("\"", "\\\"")}\""
        isi += ", \"SellPrice\" : \"${it.SellPrice}\""
        isi += ", \"ItemID\" : \"${it.ItemID}\""
        isi += ", \"ItemDeviceNo\" : \"${it.ItemDeviceNo}\""
        // Booleans are sent as "1" or "0" strings, not as JSON true or false.
        isi += ", \"IsReguler\" : \"${if (it.IsReguler) 1 else 0}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifier): String {
        var isi = "{"
        isi += " \"ModifierID\" : \"${it.RealModifierID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierName\" : \"${it.ModifierName.replace("\"", "\\\"")}\""
        isi += ", \"ChooseOneOnly\" : \"${if (it.ChooseOneOnly) 1 else 0}\""
        isi += ", \"CanAddQuantity\" : \"${if (it.CanAddQuantity) 1 else 0}\""
        isi += ", \"IsDetailsSaved\" : \"${if (it.IsDetailsSaved) 1 else 0}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifierDetail): String {
        var isi = "{"
        isi += " \"DetailID\" : \"${it.RealDetailID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ChoiceName\" : \"${it.ChoiceName.replace("\"", "\\\"")}\""
        isi += ", \"ChoicePrice\" : \"${it.ChoicePrice}\""
        isi += ", \"IngredientsID\" : \"${it.IngredientsID}\""
        isi += ", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\""
        isi += ", \"QtyNeed\" : \"${it.QtyNeed}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterModifierDetailIngredients): String {
        var isi = "{"
        isi += " \"DetailIngredientsID\" : \"${it.RealDetailIngredientsID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"DetailID\" : \"${it.DetailID}\""
        isi += ", \"DetailDeviceNo\" : \"${it.DetailDeviceNo}\""
        isi += ", \"IngredientsID\" : \"${it.IngredientsID}\""
        isi += ", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\""
        isi += ", \"QtyNeed\" : \"${it.QtyNeed}\""
        isi += ", \"DetailNumber\" : \"${it.DetailNumber}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    /**
     * Unlike the other overloads, this one writes no Varian key, and RowVersion comes after the
     * version codes.
     */
    private fun convertToJson(it: MasterModifierPriceByType): String {
        var isi = "{"
        isi += " \"ID\" : \"${it.RealID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDetailID\" : \"${it.ModifierDetailID}\""
        isi += ", \"ModifierDetailDeviceNo\" : \"${it.ModifierDetailDeviceNo}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"OpsiMakanID\" : \"${it.OpsiMakanID}\""
        isi += ", \"OpsiMakanDeviceNo\" : \"${it.OpsiMakanDeviceNo}\""
        isi += ", \"Price\" : \"${it.Price}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"DeviceID\" : \"${username}\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: MasterItemDetailModifier): String {
        var isi = "{"
        isi += " \"DetailID\" : \"${it.RealDetailID}\""
        isi += ", \"DeviceNo\" : \"${it.DeviceNo}\""
        isi += ", \"ItemID\" : \"${it.ItemID}\""
        isi += ", \"ItemDeviceNo\" : \"${it.ItemDeviceNo}\""
        isi += ", \"ModifierID\" : \"${it.ModifierID}\""
        isi += ", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\""
        isi += ", \"RowVersion\" : \"${it.RowVersion}\""
        isi += ", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\""
        isi += ", \"EditedVersionCode\" : \"${it.EditedVersionCode}\""
        isi += ", \"DeviceID\" : \"$username\""
        isi += ", \"Varian\" : \"$varian\""
        isi += "}"
        return isi
    }

    private fun convertToJson(it: SaleItemDetailModifier): String {
        // This overload uses a StringBuilder because the appended ingredient list can be long; the
        // others build their short fixed strings with repeated concatenation.
        val isi = StringBuilder()
        isi.append("{")
        isi.append(" \"SaleDetailModifierID\" : \"${it.RealSaleDetailModifierID}\"")
        isi.append(", \"DeviceNo\" : \"${it.DeviceNo}\"")
        isi.append(", \"DetailID\" : \"${it.DetailID}\"")
        isi.append(", \"DetailDeviceNo\" : \"${it.DetailDeviceNo}\"")
        isi.append(", \"DetailNumber\" : \"${it.DetailNumber}\"")
        isi.append(", \"TransactionID\" : \"${it.TransactionID}\"")
        isi.append(", \"TransactionDeviceNo\" : \"${it.TransactionDeviceNo}\"")
        isi.append(", \"ModifierName\" : \"${it.ModifierName.replace("\"", "\\\"")}\"")
        isi.append(", \"ModifierID\" : \"${it.ModifierID}\"")
        isi.append(", \"ModifierDeviceNo\" : \"${it.ModifierDeviceNo}\"")
        isi.append(", \"ModifierDetailID\" : \"${it.ModifierDetailID}\"")
        isi.append(", \"ModifierDetailDeviceNo\" : \"${it.ModifierDetailDeviceNo}\"")
        isi.append(", \"ChoiceName\" : \"${it.ChoiceName.replace("\"", "\\\"")}\"")
        isi.append(", \"ChoicePrice\" : \"${it.ChoicePrice}\"")
        isi.append(", \"QtyChoice\" : \"${it.QtyChoice}\"")
        isi.append(", \"IngredientsID\" : \"${it.IngredientsID}\"")
        isi.append(", \"IngredientsDeviceNo\" : \"${it.IngredientsDeviceNo}\"")
        isi.append(", \"QtyUsed\" : \"${it.QtyUsed}\"")
        isi.append(", \"QtyUsedCancel\" : \"${it.QtyUsedCancel}\"")
        isi.append(", \"QtyUsedCanceler\" : \"${it.QtyUsedCanceler}\"")
        isi.append(", \"IngredientsPrice\" : \"${it.IngredientsPrice}\"")
        isi.append(", \"ChoiceMarkupValue\" : \"${it.ChoiceMarkupValue}\"")
        isi.append(", \"ChoiceMarkupPercent\" : \"${it.ChoiceMarkupPercent}\"")
        isi.append(", \"RowVersion\" : \"${it.RowVersion}\"")
        isi.append(", \"CreatedVersionCode\" : \"${it.CreatedVersionCode}\"")
        isi.append(", \"EditedVersionCode\" : \"${it.EditedVersionCode}\"")
        isi.append(", \"DeviceID\" : \"$username\"")
        isi.append(", \"Varian\" : \"$varian\"")
        isi.append(", \"Detail_Ingredients\" : [")
        var i = 1
        // Entries are joined with commas by counting: i starts at 1 and no comma follows the entry
        // whose count equals the list size. With three ingredients the output is a,b,c; an empty
        // list gives "Detail_Ingredients" : [].
        for (detailIngredient in it.Detail_Ingredients) {
            // convertToJson resolves by parameter type, so this calls the
            // SaleModifierDetailIngredients overload, whose output is a complete object nested
            // inside this one.
            isi.append(convertToJson(detailIngredient))
            if (i != it.Detail_Ingredients.size) {
                isi.append(",")
            }
            i = i.inc()
        }
        isi.append("]")
        isi.append("}")
        return isi.toString()
    }

}
