package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.util

class UploadWorker(context: Context, params: WorkerParameters) : Worker(context, params), DownloadJSON.OnDownloadInteractionListener{
    private fun convertToJson(ingredients: SaleItemDetailIngredients): String {
        var json = ""

        //values
        val DetailIngredientsID = " \"DetailIngredientsID\" : \""+ingredients.RealDetailIngredientsID+"\""
        val DeviceNo = ", \"DeviceNo\" : \""+ingredients.DeviceNo+"\""
        val TransactionID = ", \"TransactionID\" : \""+ingredients.TransactionID+"\""
        val DetailID = ", \"DetailID\" : \""+ingredients.DetailID+"\""
        val TransactionDeviceNo = ", \"TransactionDeviceNo\" : \""+ingredients.TransactionDeviceNo+"\""
        val DetailDeviceNo = ", \"DetailDeviceNo\" : \""+ingredients.DetailDeviceNo+"\""
        val DetailNumber = ", \"DetailNumber\" : \""+ingredients.DetailNumber+"\""
        val IngredientsID = ", \"IngredientsID\" : \""+ingredients.IngredientsID+"\""
        val IngredientsDeviceNo = ", \"IngredientsDeviceNo\" : \""+ingredients.IngredientsDeviceNo+"\""
        val valIngredientsName = ingredients.IngredientsName.replace( "\"","\\\"")
        val IngredientsName = ", \"IngredientsName\" : \""+valIngredientsName+"\""
        val QtyUsed = ", \"QtyUsed\" : \""+ingredients.QtyUsed+"\""
        val QtyUsedCancel = ", \"QtyUsedCancel\" : \""+ingredients.QtyUsedCancel+"\""
        val IngredientsPrice = ", \"IngredientsPrice\" : \""+ingredients.IngredientsPrice+"\""
        val RowVersion = ", \"RowVersion\" : \""+ingredients.RowVersion+"\""
        val CreatedVersionCode = ", \"CreatedVersionCode\" : \""+ingredients.CreatedVersionCode+"\""
        val EditedVersionCode = ", \"EditedVersionCode\" : \""+ingredients.EditedVersionCode+"\""
        val DeviceID = ", \"DeviceID\" : \""+username+"\""
        val Varian = ", \"Varian\" : \""+varian+"\""

        //concate all the values
        json = "{"+DetailIngredientsID+DeviceNo+TransactionID+DetailID+
                TransactionDeviceNo+DetailDeviceNo+DetailNumber+IngredientsID+
                IngredientsDeviceNo+IngredientsName+QtyUsed+
                QtyUsedCancel+IngredientsPrice+RowVersion+CreatedVersionCode+
                EditedVersionCode+DeviceID+Varian+"}"

        return json
    }

    private fun convertToJson(detailProduct: SaleItemDetailProduct): String {
        var json = ""


        //values
        val DetailProductID = " \"DetailProductID\" : \""+detailProduct.realDetailProductID+"\""
        val DeviceNo = ", \"DeviceNo\" : \""+detailProduct.deviceNo+"\""
        val TransactionID = ", \"TransactionID\" : \""+detailProduct.transactionID+"\""
        val TransactionDeviceNo = ", \"TransactionDeviceNo\" : \""+detailProduct.transactionDeviceNo+"\""
        val DetailID = ", \"DetailID\" : \""+detailProduct.detailID+"\""
        val DetailDeviceNo = ", \"DetailDeviceNo\" : \""+detailProduct.detailDeviceNo+"\""
        val DetailNumber = ", \"DetailNumber\" : \""+detailProduct.detailNumber+"\""
        val ProductID = ", \"ProductID\" : \""+detailProduct.productID+"\""
        val ProductDeviceNo = ", \"ProductDeviceNo\" : \""+detailProduct.productDeviceNo+"\""
        val VariantID = ", \"VariantID\" : \""+detailProduct.variantID+"\""
        val VariantDeviceNo = ", \"VariantDeviceNo\" : \""+detailProduct.variantDeviceNo+"\""
        val productName = detailProduct.productName
        val ProductName = ", \"ProductName\" : \""+productName.replace("\"","\\\"")+"\""
        val variantName = detailProduct.variantName
        val VariantName = ", \"VariantName\" : \""+variantName.replace("\"","\\\"")+"\""
        val QtyUsed = ", \"QtyUsed\" : \""+detailProduct.qtyUsed+"\""
        val ProductPrice = ", \"ProductPrice\" : \""+detailProduct.productPrice+"\""
        val RowVersion = ", \"RowVersion\" : \""+detailProduct.rowVersion+"\""
        val CreatedVersionCode = ", \"CreatedVersionCode\" : \""+detailProduct.createdVersionCode+"\""
        val EditedVersionCode = ", \"EditedVersionCode\" : \""+detailProduct.editedVersionCode+"\""
        val QtyUsedCancel = ", \"QtyUsedCancel\" : \""+detailProduct.qtyUsedCancel+"\""
        val CategoryID = ", \"CategoryID\" : \""+detailProduct.categoryID+"\""
        val CategoryDeviceNo = ", \"CategoryDeviceNo\" : \""+detailProduct.categoryDeviceNo+"\""
        val DeviceID = ", \"DeviceID\" : \""+username+"\""
        val Varian = ", \"Varian\" : \""+varian+"\""

        json = "{" + DetailProductID + DeviceNo + TransactionID + TransactionDeviceNo+
                DetailID + DetailDeviceNo + DetailNumber + ProductID+
                ProductDeviceNo + VariantID + VariantDeviceNo + ProductName+
                VariantName + QtyUsed + ProductPrice + RowVersion+
                CreatedVersionCode + EditedVersionCode + QtyUsedCancel + CategoryID+
                CategoryDeviceNo + DeviceID + Varian + "}"
        return json
    }

    private fun convertToJson(item: MasterItem) : String{
        var json = ""

        json+="{"


        //item data
        var ItemID = " \"ItemID\" : \""+item.RealItemID+"\""
        var DeviceNo = ", \"DeviceNo\" : \""+item.DeviceNo+"\""

        // a trailing slash or backslash would escape the closing quote
        var itemName = item.ItemName
        if(itemName.length>0){
            if(itemName[itemName.length-1] == '/' || itemName[itemName.length-1] == '\\'){
                itemName = itemName+"-"
            }
        }
        var ItemName = ", \"ItemName\" : \""+itemName.replace( "\"","\\\"")+"\""

        var Barcode = item.Barcode
        Barcode = ", \"Barcode\" : \""+Barcode.replace( "\"","\\\"")+"\""
        var Unit = item.Unit
        Unit = ", \"Unit\" : \""+Unit.replace( "\"","\\\"")+"\""
        var Stock = ", \"Stock\" : \""+item.Stock+"\""
        var OutOfStock = ", \"OutOfStock\" : \""+util.BooleanToInt(item.OutOfStock)+"\""
        var BeginningStock = ", \"BeginningStock\" : \""+item.BeginningStock+"\""
        var BeginningCogs = ", \"BeginningCogs\" : \""+item.BeginningCOGS+"\""
        var SellPrice = ", \"SellPrice\" : \""+item.SellPrice+"\""
        var ImageLink = item.ImageLink
        ImageLink = ", \"ImageLink\" : \""+ImageLink.replace( "\"","\\\"")+"\""
        var TaxPercent = ", \"TaxPercent\" : \""+item.TaxPercent+"\""
        var SellPriceIncludeTax = ", \"SellPriceIncludeTax\" : \""+item.SellPriceIncludeTax+"\""
        var SplitPosition = ", \"SplitPosition\" : \""+item.SplitPosition+"\""
        var PurchasePrice = ", \"PurchasePrice\" : \""+item.PurchasePrice+"\""
        var IsDetailsSaved = ", \"IsDetailsSaved\" : \""+item.IsDetailsSaved+"\""
        var IsProduct = ", \"IsProduct\" : \""+item.IsProduct+"\""
        var IsProductHasIngredients = ", \"IsProductHasIngredients\" : \""+item.IsProductHasIngredients+"\""
        var CategoryID = ", \"CategoryID\" : \""+item.CategoryID+"\""
        var CategoryDeviceNo = ", \"CategoryDeviceNo\" : \""+item.CategoryDeviceNo+"\""
        var SatuanID = ", \"SatuanID\" : \""+item.SatuanID+"\""
        var SatuanDeviceNo = ", \"SatuanDeviceNo\" : \""+item.SatuanDeviceNo+"\""
        var RowVersion = ", \"RowVersion\" : \""+item.RowVersion+"\""
        var RowNumber = ", \"RowNumber\" : \""+item.RowNumber+"\""
        var CreatedVersionCode = ", \"CreatedVersionCode\" : \""+item.CreatedVersionCode+"\""
        var EditedVersionCode = ", \"EditedVersionCode\" : \""+item.EditedVersionCode+"\""
        var Varian = ", \"Varian\" : \""+varian+"\""
        var DeviceID = ", \"DeviceID\" : \""+username+"\""

        json = json+ItemID+DeviceNo+ItemName+Barcode+Unit+Stock+OutOfStock+BeginningStock+
                BeginningCogs+SellPrice+ImageLink+TaxPercent+SellPriceIncludeTax+SplitPosition+
                PurchasePrice+IsDetailsSaved+IsProduct+IsProductHasIngredients+CategoryID+CategoryDeviceNo+
                SatuanID+SatuanDeviceNo+RowVersion+RowNumber+CreatedVersionCode+EditedVersionCode+Varian+DeviceID

        //ingredients
        json+=", \"Details_Ingredients\" : ["
        var index = 1
        for(ingredient in item.Details_Ingredients){
            json+= convertToJson(ingredient)

            if(index!=item.Details_Ingredients.size){
                json+=","
            }
            index++
        }
        json+="]"

        //varian
        json+=", \"Details_Varian\" : ["
        index = 1
        for(variant in item.Details_Varian){
            json+=convertToJson(variant)

            if(index!=item.Details_Varian.size){
                json+=","
            }
            index++
        }
        json+="]"

        //modifier
        json+=", \"Details_Modifier\" : ["
        index = 1
        for(modifier in item.Details_Modifier){
            json+= convertToJson(modifier)

            if(index!=item.Details_Modifier.size){
                json+=","
            }
            index++
        }
        json+="]"

        json+="}"

        return json
    }

    private fun convertToJson(user: User): String {
        var json = ""
        json+="{"

        //values
        var UserID = " \"UserID\" : \""+user.RealUserID+"\""
        var DeviceNo = ", \"DeviceNo\" : \""+user.DeviceNo+"\""
        var Level = ", \"Level\" : \""+user.Level+"\""
        var Username = user.Username
        Username = ", \"Username\" : \""+Username.replace("\"","\\\"")+"\""
        var Password = user.Password
        Password = ", \"Password\" : \""+Password.replace("\"","\\\"")+"\""
        var Email = user.Email
        Email = ", \"Email\" : \""+Email.replace("\"","\\\"")+"\""
        var AllowKasir = ", \"AllowKasir\" : \""+user.AllowKasir+"\""
        var AllowSimpanOrder = ", \"AllowSimpanOrder\" : \""+user.AllowSimpanOrder+"\""
        var AllowBayar = ", \"AllowBayar\" : \""+user.AllowBayar+"\""
        var AllowEditNamaStand = ", \"AllowEditNamaStand\" : \""+user.AllowEditNamaStand+"\""
        var AllowTambahMenu = ", \"AllowTambahMenu\" : \""+user.AllowTambahMenu+"\""
        var AllowEditMenu = ", \"AllowEditMenu\" : \""+user.AllowEditMenu+"\""
        var AllowHapusMenu = ", \"AllowHapusMenu\" : \""+user.AllowHapusMenu+"\""
        var AllowEditPenjualan = ", \"AllowEditPenjualan\" : \""+user.AllowEditPenjualan+"\""
        var AllowHapusPenjualan = ", \"AllowHapusPenjualan\" : \""+user.AllowHapusPenjualan+"\""
        var AllowHapusOrder = ", \"AllowHapusOrder\" : \""+user.AllowHapusOrder+"\""
        var AllowEditCustomer = ", \"AllowEditCustomer\" : \""+user.AllowEditCustomer+"\""
        var AllowHapusCustomer = ", \"AllowHapusCustomer\" : \""+user.AllowHapusCustomer+"\""
        var AllowCetakUlangStruk = ", \"AllowCetakUlangStruk\" : \""+user.AllowCetakUlangStruk+"\""
        var AllowKetikDiskon = ", \"AllowKetikDiskon\" : \""+user.AllowKetikDiskon+"\""
        var AllowItemDiskon = ", \"AllowItemDiskon\" : \""+user.AllowItemDiskon+"\""
        var AllowZoomIn = ", \"AllowZoomIn\" : \""+user.AllowZoomIn+"\""
        var AllowZoomOut = ", \"AllowZoomOut\" : \""+user.AllowZoomOut+"\""
        var AllowDaftarPenjualan = ", \"AllowDaftarPenjualan\" : \""+user.AllowDaftarPenjualan+"\""
        var AllowPrintDaftarPenjualan = ", \"AllowPrintDaftarPenjualan\" : \""+user.AllowPrintDaftarPenjualan+"\""
        var AllowTambahDataRekening = ", \"AllowTambahDataRekening\" : \""+user.AllowTambahDataRekening+"\""
        var AllowEditDataRekening = ", \"AllowEditDataRekening\" : \""+user.AllowEditDataRekening+"\""
        var AllowHapusDataRekening = ", \"AllowHapusDataRekening\" : \""+user.AllowHapusDataRekening+"\""
        var AllowTambahUangMasuk = ", \"AllowTambahUangMasuk\" : \""+user.AllowTambahUangMasuk+"\""
        var AllowEditUangMasuk = ", \"AllowEditUangMasuk\" : \""+user.AllowEditUangMasuk+"\""
        var AllowHapusUangMasuk = ", \"AllowHapusUangMasuk\" : \""+user.AllowHapusUangMasuk+"\""
        var AllowTambahUangKeluar = ", \"AllowTambahUangKeluar\" : \""+user.AllowTambahUangKeluar+"\""
        var AllowEditUangKeluar = ", \"AllowEditUangKeluar\" : \""+user.AllowEditUangKeluar+"\""
        var AllowHapusUangKeluar = ", \"AllowHapusUangKeluar\" : \""+user.AllowHapusUangKeluar+"\""
        var AllowLaporanPenjualan = ", \"AllowLaporanPenjualan\" : \""+user.AllowLaporanPenjualan+"\""
        var AllowLaporanRekapPenjualan = ", \"AllowLaporanRekapPenjualan\" : \""+user.AllowLaporanRekapPenjualan+"\""
        var AllowLaporanRekapPembayaran = ", \"AllowLaporanRekapPembayaran\" : \""+user.AllowLaporanRekapPembayaran+"\""
        var AllowLaporanMetodePembayaran = ", \"AllowLaporanMetodePembayaran\" : \""+user.AllowLaporanMetodePembayaran+"\""
        var AllowLaporanSaldoKasRekening = ", \"AllowLaporanSaldoKasRekening\" : \""+user.AllowLaporanSaldoKasRekening+"\""
        var AllowLaporanTipePenjualan = ", \"AllowLaporanTipePenjualan\" : \""+user.AllowLaporanTipePenjualan+"\""
        var AllowTipePenjualan = ", \"AllowTipePenjualan\" : \""+user.AllowTipePenjualan+"\""
        var AllowLaporanLaba = ", \"AllowLaporanLaba\" : \""+user.AllowLaporanLaba+"\""
        var AllowLaporanPembelian = ", \"AllowLaporanPembelian\" : \""+user.AllowLaporanPembelian+"\""
        var AllowLaporanRekapPembelian = ", \"AllowLaporanRekapPembelian\" : \""+user.AllowLaporanRekapPembelian+"\""
        var AllowLaporanStok = ", \"AllowLaporanStok\" : \""+user.AllowLaporanStok+"\""
        var AllowLaporanKartuStok = ", \"AllowLaporanKartuStok\" : \""+user.AllowLaporanKartuStok+"\""
        var AllowLaporanRekapMutasiStok = ", \"AllowLaporanRekapMutasiStok\" : \""+user.AllowLaporanRekapMutasiStok+"\""
        var AllowLaporanAwan = ", \"AllowLaporanAwan\" : \""+user.AllowLaporanAwan+"\""
        var AllowLaporanTutupOutlet = ", \"AllowLaporanTutupOutlet\" : \""+user.AllowLaporanTutupOutlet+"\""
        var AllowPromo = ", \"AllowPromo\" : \""+user.AllowPromo+"\""
        var AllowPengaturan = ", \"AllowPengaturan\" : \""+user.AllowPengaturan+"\""
        var AllowPrinter = ", \"AllowPrinter\" : \""+user.AllowPrinter+"\""
        var AllowModul = ", \"AllowModul\" : \""+user.AllowModul+"\""
        var AllowPajak = ", \"AllowPajak\" : \""+user.AllowPajak+"\""
        var AllowDiskon = ", \"AllowDiskon\" : \""+user.AllowDiskon+"\""
        var AllowMeja = ", \"AllowMeja\" : \""+user.AllowMeja+"\""
        var AllowTipePembayaran = ", \"AllowTipePembayaran\" : \""+user.AllowTipePembayaran+"\""
        var AllowUserDanHakAkses = ", \"AllowUserDanHakAkses\" : \""+user.AllowUserDanHakAkses+"\""
        var AllowCopyDariOutletLain = ", \"AllowCopyDariOutletLain\" : \""+user.AllowCopyDariOutletLain+"\""
        var AllowAktivasi = ", \"AllowAktivasi\" : \""+user.AllowAktivasi+"\""
        var AllowHapusDataTransaksi = ", \"AllowHapusDataTransaksi\" : \""+user.AllowHapusDataTransaksi+"\""
        var AllowPembelian = ", \"AllowPembelian\" : \""+user.AllowPembelian+"\""
        var AllowTambahItemPembelian = ", \"AllowTambahItemPembelian\" : \""+user.AllowTambahItemPembelian+"\""
        var AllowEditItemPembelian = ", \"AllowEditItemPembelian\" : \""+user.AllowEditItemPembelian+"\""
        var AllowHapusItemPembelian = ", \"AllowHapusItemPembelian\" : \""+user.AllowHapusItemPembelian+"\""
        var AllowEditPembelian = ", \"AllowEditPembelian\" : \""+user.AllowEditPembelian+"\""
        var AllowHapusPembelian = ", \"AllowHapusPembelian\" : \""+user.AllowHapusPembelian+"\""
        var AllowTambahSupplier = ", \"AllowTambahSupplier\" : \""+user.AllowTambahSupplier+"\""
        var AllowEditSupplier = ", \"AllowEditSupplier\" : \""+user.AllowEditSupplier+"\""
        var AllowHapusSupplier = ", \"AllowHapusSupplier\" : \""+user.AllowHapusSupplier+"\""
        var AllowKoreksiStok = ", \"AllowKoreksiStok\" : \""+user.AllowKoreksiStok+"\""
        var AllowTambahItemStok = ", \"AllowTambahItemStok\" : \""+user.AllowTambahItemStok+"\""
        var AllowEditItemStok = ", \"AllowEditItemStok\" : \""+user.AllowEditItemStok+"\""
        var AllowHapusItemStok = ", \"AllowHapusItemStok\" : \""+user.AllowHapusItemStok+"\""
        var AllowEditKoreksiStok = ", \"AllowEditKoreksiStok\" : \""+user.AllowEditKoreksiStok+"\""
        var AllowHapusKoreksiStok = ", \"AllowHapusKoreksiStok\" : \""+user.AllowHapusKoreksiStok+"\""
        var AllowDownloadDataAwan = ", \"AllowDownloadDataAwan\" : \""+user.AllowDownloadDataAwan+"\""
        var RowVersion = ", \"RowVersion\" : \""+user.RowVersion+"\""
        var CreatedVersionCode = ", \"CreatedVersionCode\" : \""+user.CreatedVersionCode+"\""
        var AllowCetakBill = ", \"AllowCetakBill\" : \""+user.AllowCetakBill+"\""
        var AllowAbsensi = ", \"AllowAbsensi\" : \""+user.AllowAbsensi+"\""
        var AllowAllCategory = ", \"AllowAllCategory\" : \""+user.AllowAllCategory+"\""
        var AllowRiwayatPenjualan = ", \"AllowRiwayatPenjualan\" : \""+user.AllowRiwayatPenjualan+"\""
        var StartWorkDate = ", \"StartWorkDate\" : \""+user.StartWorkDate+"\""
        var FiturAbsensiAktifSampai = ", \"FiturAbsensiAktifSampai\" : \""+user.FiturAbsensiAktifSampai+"\""
        var EditedVersionCode = ", \"EditedVersionCode\" : \""+user.EditedVersionCode+"\""
        var LocalPhotoPath = ", \"LocalPhotoPath\" : \""+user.LocalPhotoPath+"\""
        var ProfilePhotoURL = ", \"ProfilePhotoURL\" : \""+user.PhotoUrl+"\""//bukan photourl tapi profile photo url
        var DeviceID = ", \"DeviceID\" : \""+username+"\""
        var Varian = ", \"Varian\" : \""+varian+"\""

        json+=UserID+DeviceNo+Level+Username+Password+Email+AllowKasir+AllowSimpanOrder+
                AllowBayar+AllowEditNamaStand+AllowTambahMenu+AllowEditMenu+AllowHapusMenu+
                AllowEditPenjualan+AllowHapusPenjualan+AllowHapusOrder+AllowEditCustomer+AllowHapusCustomer+
                AllowCetakUlangStruk+AllowKetikDiskon+AllowItemDiskon+AllowZoomIn+AllowZoomOut+
                AllowDaftarPenjualan+AllowPrintDaftarPenjualan+AllowTambahDataRekening+AllowEditDataRekening+AllowHapusDataRekening+
                AllowTambahUangMasuk+AllowEditUangMasuk+AllowHapusUangMasuk+AllowTambahUangKeluar+AllowEditUangKeluar+
                AllowHapusUangKeluar+AllowLaporanPenjualan+AllowLaporanRekapPenjualan+AllowLaporanRekapPembayaran+AllowLaporanMetodePembayaran+
                AllowLaporanSaldoKasRekening+AllowLaporanTipePenjualan+AllowTipePenjualan+AllowLaporanLaba+AllowLaporanPembelian+
                AllowLaporanRekapPembelian+AllowLaporanStok+AllowLaporanKartuStok+AllowLaporanRekapMutasiStok+AllowLaporanAwan+
                AllowLaporanTutupOutlet+AllowPromo+AllowPengaturan+AllowPrinter+AllowModul+
                AllowPajak+AllowDiskon+AllowMeja+AllowTipePembayaran+AllowTipePenjualan+
                AllowUserDanHakAkses+AllowCopyDariOutletLain+AllowAktivasi+AllowHapusDataTransaksi+AllowPembelian+
                AllowTambahItemPembelian+AllowEditItemPembelian+AllowHapusItemPembelian+AllowEditPembelian+
                AllowHapusPembelian+AllowTambahSupplier+AllowEditSupplier+AllowHapusSupplier+
                AllowKoreksiStok+AllowTambahItemStok+AllowEditItemStok+AllowHapusItemStok+
                AllowEditKoreksiStok+AllowHapusKoreksiStok+AllowDownloadDataAwan+RowVersion+
                CreatedVersionCode+AllowCetakBill+AllowAbsensi+AllowAllCategory+
                AllowRiwayatPenjualan+StartWorkDate+FiturAbsensiAktifSampai+EditedVersionCode+LocalPhotoPath+
                ProfilePhotoURL+DeviceID+Varian

        json+="}"

        return json
    }

    private var username: String?=null
    val varian: String
}
