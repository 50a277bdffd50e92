package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.util

/**
 * Background WorkManager job that also listens for DownloadJSON interaction callbacks. The
 * WorkerParameters argument is nullable in the signature, but it is forced non-null on the way to
 * Worker, so passing null throws at construction.
 */
class UploadWorker(
    private val context: Context,
    workParams: WorkerParameters?
) : Worker(context, workParams!!), DownloadJSON.OnDownloadInteractionListener {
    /**
     * Stays false unless changed elsewhere in this class; convertToJson reads it to decide whether
     * Varian may be rewritten.
     */
    private var calledFromMainActivity = false
    /**
     * Sent as the DeviceID value in the options JSON, so an empty value here produces "DeviceID" :
     * "".
     */
    private var username = ""
    /**
     * Builds the option payload by hand as one JSON object in which every value, numeric and
     * boolean included, is written as a quoted string. Text fields get their double quotes
     * prefixed with a backslash, while numeric and flag fields are inserted as they stand. Keys
     * keep the spellings the receiving side expects, such as "EDCModule" for EDC_Module and
     * lowercase "booking".
     */
    private fun convertToJson(option: GoposOptions): String {
        // The key order here is the order of the output. Each append after the first begins with a
        // comma, so adding a key means starting it with ", " to keep the object valid.
        val jsonOption = StringBuilder("{")
            .append(" \"OptionID\" : \"" + option.OptionID + "\"")
            .append(",  \"Language\" : \"" + option.Language + "\"")
            .append(",  \"StockModule\" : \"" + option.StockModule + "\"")
            .append(",  \"FinanceModule\" : \"" + option.FinanceModule + "\"")
            .append(",  \"PurchaseModule\" : \"" + option.PurchaseModule + "\"")
            .append(",  \"EDCModule\" : \"" + option.EDC_Module + "\"")
            .append(",  \"StockMinus\" : \"" + option.StockMinus + "\"")
            .append(",  \"MoneyMinus\" : \"" + option.MoneyMinus + "\"")
            .append(",  \"Tax\" : \"" + option.Tax + "\"")
            .append(",  \"SaleLayoutMode\" : \"" + option.SaleLayoutMode + "\"")
            .append(",  \"ShowSearchTextField\" : \"" + option.ShowSearchTextField + "\"")
            .append(",  \"SupportBarcode\" : \"" + option.SupportBarcode + "\"")
            .append(",  \"MultiAccount\" : \"" + option.MultiAccount + "\"")
            .append(",  \"CompanyName\" : \"" + option.CompanyName.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyAddress\" : \"" + option.CompanyAddress.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyLogoLink\" : \"" + option.CompanyLogoLink.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyPhone\" : \"" + option.CompanyPhone.replace("\"", "\\\"") + "\"")
            .append(",  \"CompanyEmail\" : \"" + option.CompanyEmail.replace("\"", "\\\"") + "\"")
            .append(",  \"MobilePhone\" : \"" + option.MobilePhone.replace("\"", "\\\"") + "\"")
            .append(",  \"PrintOnce\" : \"" + option.PrintOnce + "\"")
            .append(",  \"PrinterMacAddress\" : \"" + option.PrinterMacAddress + "\"")
            .append(",  \"ShowTips\" : \"" + option.ShowTips + "\"")
            .append(",  \"PrinterBarTSPLPaperSize\" : \"" + option.PrinterBarTSPLPaperSize + "\"")
            .append(",  \"UseBluetoothPrinter\" : \"" + option.UseBluetoothPrinter + "\"")
            .append(",  \"UseWifiPrinter\" : \"" + option.UseWifiPrinter + "\"")
            .append(",  \"TglExpired\" : \"" + util.decrypt(context, option.expired) + "\"")
            .append(",  \"TglInstall\" : \"" + util.decrypt(context, option.tglInstall) + "\"")
            .append(",  \"KodeBooking\" : \"" + option.kodeBooking.replace("\"", "\\\"") + "\"")
            .append(",  \"KodeKupon\" : \"" + option.kodeKupon.replace("\"", "\\\"") + "\"")
            .append(",  \"IsTrial\" : \"" + option.isTrial + "\"")
            .append(",  \"JudulPromo\" : \"" + option.JudulPromo.replace("\"", "\\\"") + "\"")
            .append(",  \"DeskripsiPromo\" : \"" + option.DeskripsiPromo.replace("\"", "\\\"")
                .replace("\n", "<br/>") + "\"")
            .append(",  \"Website\" : \"" + option.Website.replace("\"", "\\\"") + "\"")
            .append(",  \"ImgPromoLink\" : \"" + option.ImgPromoLink.replace("\"", "\\\"") + "\"")
            .append(",  \"GridSize\" : \"" + option.GridSize + "\"")
            .append(",  \"MenuRacikan\" : \"" + option.MenuRacikan + "\"")
            .append(",  \"TMPrinter\" : \"" + option.TMPrinter + "\"")
            .append(",  \"Absensi\" : \"" + option.Absensi + "\"")
            .append(",  \"AccessPermission\" : \"" + option.AccessPermission + "\"")
            .append(",  \"booking\" : \"" + option.Booking + "\"")
            .append(",  \"DepositPelanggan\" : \"" + option.DepositPelanggan + "\"")
            .append(",  \"UsernameRegistrasi\" : \"" + escapedString(option.UsernameRegistrasi)  + "\"")
            .append(",  \"CetakPesanan\" : \"" + (if(option.CetakPesanan) 1 else 0) + "\"")
            .append(",  \"FootNoteSatu\" : \"" + option.FootNoteSatu.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteDua\" : \"" + option.FootNoteDua.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteTiga\" : \"" + option.FootNoteTiga.replace("\"", "\\\"") + "\"")
            .append(",  \"FootNoteEmpat\" : \"" + option.FootNoteEmpat.replace("\"", "\\\"") + "\"")
            .append(",  \"PriceIncludeTax\" : \"" + (if (option.PriceIncludeTax) 1 else 0) + "\"")
            .append(",  \"TaxPercent\" : \"" + option.TaxPercent + "\"")
            .append(",  \"PrintToKitchen\" : \"" + (if (option.PrintToKitchen) 1 else 0) + "\"")
            .append(",  \"KitchenPrinterMacAddress\" : \"" + option.KitchenPrinterMacAddress.replace("\"", "\\\"") + "\"")
            .append(",  \"SendReceiptToCustomerViaEmail\" : \"" + (if (option.SendReceiptToCustomerViaEmail) 1 else 0) + "\"")
            .append(",  \"MultiDevice\" : \"" + (if (option.MultiDevice) 1 else 0) + "\"")
            .append(",  \"RoundingMode\" : \"" + option.RoundingMode + "\"")
            .append(",  \"PriceVariation\" : \"" + (if (option.PriceVariation) 1 else 0) + "\"")
            .append(",  \"DiningTable\" : \"" + (if (option.DiningTable) 1 else 0) + "\"")
            .append(",  \"NumColumnDiningTable\" : \"" + option.NumColumnDiningTable + "\"")
            .append(",  \"LoggedinUsername\" : \"" + option.LoggedinUsername.replace("\"", "\\\"") + "\"")
            .append(",  \"FiturMejaAktifSampai\" : \"" + option.FiturMejaAktifSampai + "\"")
            .append(",  \"PrintToBar\" : \"" + (if (option.PrintToBar) 1 else 0) + "\"")
            .append(",  \"BarPrinterMacAddress\" : \"" + option.BarPrinterMacAddress + "\"")
            .append(",  \"StockModifier\" : \"" + (if (option.StockModifier) 1 else 0) + "\"")
            .append(",  \"RoundingInTransaction\" : \"" + (if (option.RoundingInTransaction) 1 else 0) + "\"")
            .append(",  \"RoundingTo\" : \"" + option.RoundingTo + "\"")
            .append(",  \"DownPayment\" : \"" + (if (option.DownPayment) 1 else 0) + "\"")
            .append(",  \"PrintSaleSummaryInCloseOutlet\" : \"" + (if (option.PrintSaleSummaryInCloseOutlet) 1 else 0) + "\"")
            .append(",  \"QtyPrintReceipt\" : \"" + option.QtyPrintReceipt + "\"")
            .append(",  \"QtyPrintOrder\" : \"" + option.QtyPrintOrder + "\"")
            .append(",  \"TipePembayaranTunai\" : \"" + (if (option.TipePembayaranTunai) 1 else 0) + "\"")
            .append(",  \"TipePembayaranNonTunai\" : \"" + (if (option.TipePembayaranNonTunai) 1 else 0) + "\"")
            .append(",  \"TipePembayaranCampuran\" : \"" + (if (option.TipePembayaranCampuran) 1 else 0) + "\"")
            .append(",  \"TipePembayaranDompetDigital\" : \"" + (if (option.TipePembayaranDompetDigital) 1 else 0) + "\"")
            .append(",  \"TipePembayaranEDC\" : \"" + (if (option.TipePembayaranEDC) 1 else 0) + "\"")
            .append(",  \"TipePembayaranTransfer\" : \"" + (if (option.TipePembayaranTransfer) 1 else 0) + "\"")
            .append(",  \"TipePembayaranQRStatis\" : \"" + (if (option.TipePembayaranQRStatis) 1 else 0) + "\"")
            .append(",  \"WaitressModule\" : \"" + (if (option.WaitressModule) 1 else 0) + "\"")
            .append(",  \"WaitressRequired\" : \"" + (if (option.WaitressRequired) 1 else 0) + "\"")
            .append(",  \"IsSaleNote\" : \"" + option.IsSaleNote + "\"")

            .append(", \"OutletID\" : \"" + option.OutletID + "\"")
            .append(", \"RowVersion\" : \"" + option.RowVersion + "\"")
            .append(", \"CreatedVersionCode\" : \"" + option.CreatedVersionCode + "\"")
            .append(", \"EditedVersionCode\" : \"" + option.EditedVersionCode + "\"")

        // Varian is the only value here that depends on worker state: unless
        // calledFromMainActivity is true, it may be overridden before it is appended.
        var varian = option.Varian
        // The override applies only when calledFromMainActivity is false, so a call flagged as
        // coming from the main activity always sends option.Varian unchanged.
        if (calledFromMainActivity.not()) {
            // Options carried over from a database older than version 25 are reported as the resto variant
            if (option.PreviousDatabaseVersion in (1..24)) {
                varian = "Nuta Resto"
            }
        }

        // DeviceID carries the worker's username field, not a value from the option, so it is an
        // empty string unless username has been set before this runs.
        jsonOption.append(",  \"Varian\" : \"" + varian + "\"")
            .append(",  \"DeviceID\" : \"" + username + "\"")
            .append(", \"PerusahaanID\" : \"" + escapedString(option.PerusahaanID) + "\"")
            .append(", \"CetakIsiPaketDiKasir\" : \"" + option.CetakIsiPaketDiKasir + "\"")
            .append(", \"Kasir58Autocut\" : \"" + option.Kasir58Autocut + "\"")

            .append("}")
        // The result is a single line with no trailing newline, and every field shown above
        // appears exactly once, whatever its value.
        return jsonOption.toString()
    }

}
