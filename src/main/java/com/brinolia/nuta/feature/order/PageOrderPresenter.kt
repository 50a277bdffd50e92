/*
 * Handles a sale on the order page: it talks to the web service to delete the sale or check its
 * cloud status, and it builds per-printer copies of a sale for order tickets. Both network methods
 * build a device key from the device number, a dot and the logged-in username. They serialize the
 * sale with the outlet ID, observe on the Android main thread and branch on the "status" field of
 * the JSON reply. Results go to the attached view through `mvpView`, which may be null, so every
 * callback is skipped when no view is attached. The filter methods copy the sale header into a
 * fresh `Sale` and keep only the detail items routed to one printer for the current repeat order.
 * The remaining methods hand off to the repository or to `Sale` itself.
 */
package com.brinolia.nuta.feature.order

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NumberUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

/**
 * The injected context is the activity context; the filter methods and `getSaleById` use it for
 * database lookups.
 */
class PageOrderPresenter @Inject constructor(@param:ActivityContext val context: Context,
                                             val ws: InterfaceWS, val dbAdapter: DBAdapter) : BasePresenter<PageOrderView>()
{
    /**
     * Field-injected, so `reCalculateMarkupSale` throws `UninitializedPropertyAccessException` if
     * it is called before injection has run.
     */
    @Inject
    lateinit var repository: CustomPriceRepository
    /**
     * Asks the server to delete the sale and maps the reply status to exactly one of
     * `onDeleteSuccess` or `onErrorDelete`; transport failures go to `setError` instead.
     */
    fun deleteOrder(goposOptions: GoposOptions, sale: Sale)
    {
        val outletId = goposOptions.OutletID
        // For example, DeviceNo 3 with username "kasir" gives "3.kasir", the same format the
        // server returns in `EditingBy`.
        val deviceNo = goposOptions.DeviceNo.toString() + "." + LoginHelper.getInstance().user.Username
        val saleJson = sale.convertToJson(sale, outletId)
        // The subscription is added only when `disposables` is non-null; otherwise the request
        // still runs but nothing keeps a handle to it.
        disposables?.add(ws.delEntitySale2(outletId,deviceNo,saleJson).observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe ({
                    responseBodyResponse ->
                    try{
                       // `string()` consumes the response body, so it is read once into `body` and
                       // every later parse works from that string.
                       val body = responseBodyResponse.string()
                       val jso = JSONObject(body)
                       val status = jso.getString("status").toString()
                        // A status other than these four matches no branch, so the view gets no
                        // callback at all.
                        when (status) {
                           "OK" -> {
                               mvpView?.onDeleteSuccess()
                           }
                           "Error" -> {
                               val errorMessage = JSONObject(body).getString("pesan")
                               mvpView?.onErrorDelete(errorMessage)
                           }
                           "Used" -> {
                               val d = jso.getJSONObject("data")
                               // `EditingBy` is split at the first dot. For "2.budi", the username
                               // part is "budi" and the device part is "2". Without a dot,
                               // `indexOf` returns -1, and the next line's `substring(0, -1)`
                               // throws; the generic catch below reports that exception.
                               val u = d.getString("EditingBy").substring(d.getString("EditingBy").indexOf(".") + 1)
                               // This local `deviceNo` shadows the request's device key only
                               // inside this branch.
                               val deviceNo = d.getString("EditingBy").substring(0, d.getString("EditingBy").indexOf("."))
                               val msg = "Sedang diedit oleh  $u (Perangkat ke-$deviceNo)"
                               mvpView?.onErrorDelete(msg)
                           }
                           "Empty" -> {
                               mvpView?.onErrorDelete("Data tidak ditemukan")
                           }
                       }

                    }catch (e: JSONException){
                        e.printStackTrace()
                        mvpView?.onErrorDelete(e.localizedMessage)
                    }catch (e: Exception){
                        e.printStackTrace()
                        mvpView?.onErrorDelete(e.localizedMessage)
                    }

                },{
                    // The failure lambda shows the throwable's message, falling back to
                    // `toString()` when the message is null.
                    mvpView?.setError(if (it.message != null) it.message!! else it.toString())
                })
        )
    }

    /**
     * Checks with the server whether the sale can be loaded. `isForPrintBill` is not used in the
     * request and is only passed back through `onSuccessGetSaleStatus` so the view knows which
     * action started the check.
     */
    fun getSaleStatus(goposOptions: GoposOptions, sale: Sale, isForPrintBill : Boolean)
    {
        val otlt = goposOptions.OutletID
        val deviceNo = goposOptions.DeviceNo.toString() + "." + LoginHelper.getInstance().user.Username
        val saleJson = sale.convertToJson(sale, otlt)
        // The type sent is the lowercase "sale", and the first argument is an empty string.
        val type = "Sale".toLowerCase()
        disposables?.add(ws.loadSaleCloud2("",type,otlt,deviceNo,saleJson).observeOn(AndroidSchedulers.mainThread())
            .uiSubscribe ({
                responseBodyResponse ->
                try{
                    val body = responseBodyResponse.string()
                    val jso = JSONObject(body)
                    val status = jso.getString("status").toString()
                    when (status) {
                        "OK" -> {
                            // On "OK", a local `SaleNotDownloaded` row keyed by
                            // `RealTransactionID` and `DeviceNo` with `SynMode` 3 is written
                            // before the view is told. If `create` throws, the generic catch
                            // reports it through `onErrorGetSaleStatus`.
                            val saleNotDonwloaded = SaleNotDownloaded()
                            saleNotDonwloaded.TransactionID =   sale.RealTransactionID
                            saleNotDonwloaded.DeviceNo = sale.DeviceNo
                            saleNotDonwloaded.SynMode = 3
                            dbAdapter.daortSaleNotDownloaded.create(saleNotDonwloaded)
                            mvpView?.onSuccessGetSaleStatus(isForPrintBill)
                        }
                        "Error" -> {
                            val errorMessage = JSONObject(body).getString("pesan")
                            mvpView?.onErrorGetSaleStatus(errorMessage)
                        }
                        "Used" -> {
                            val d = jso.getJSONObject("data")
                            val u = d.getString("EditingBy").substring(d.getString("EditingBy").indexOf(".") + 1)
                            val deviceNo = d.getString("EditingBy").substring(0, d.getString("EditingBy").indexOf("."))
                            val msg = "Sedang diedit oleh $u (Perangkat ke-$deviceNo)"
                            mvpView?.onErrorGetSaleStatus(msg)
                        }
                        "Empty" -> {
                            mvpView?.onErrorGetSaleStatus("Data tidak ditemukan")
                        }
                    }

                }catch (e: JSONException){
                    e.printStackTrace()
                    // JSON failures here go to `setError` rather than `onErrorGetSaleStatus`,
                    // while other exceptions use `onErrorGetSaleStatus`.
                    mvpView?.setError(e.localizedMessage ?: e.toString())
                }catch (e: Exception){
                    e.printStackTrace()
                    mvpView?.onErrorGetSaleStatus(e.localizedMessage)
                }
            },{
                mvpView?.setError(if (it.message != null) it.message!! else it.toString())
            })
        )
    }

    /**
     * Returns a new `Sale` with the same header fields, whose items are those whose category
     * printer equals `printer` and whose `RepeatOrderNumber` equals the sale's. The kept
     * `SaleItemDetail` objects are the original instances, not copies.
     */
    fun filterItemSaleByPrinter(saledata: Sale, printer: String) : Sale {
        val newItemSale = ArrayList<SaleItemDetail>()
        val newSale = Sale()
        newSale.TransactionID = saledata.TransactionID
        newSale.SaleNumber = saledata.SaleNumber
        newSale.SaleDate = saledata.SaleDate
        newSale.SaleTime = saledata.SaleTime
        newSale.CustomerName = saledata.CustomerName
        newSale.Total = saledata.Total
        newSale.FinalDiscount = saledata.FinalDiscount
        newSale.Rounding = saledata.Rounding
        newSale.Donation = saledata.Donation
        newSale.PaymentMode = saledata.PaymentMode
        newSale.CashAccountID = saledata.CashAccountID
        newSale.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        newSale.CashAccount = saledata.CashAccount
        newSale.BankAccountID = saledata.BankAccountID
        newSale.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        newSale.BankAccount = saledata.BankAccount
        newSale.CashPaymentAmount = saledata.CashPaymentAmount
        newSale.BankPaymentAmount = saledata.BankPaymentAmount
        newSale.TotalPayment = saledata.TotalPayment
        newSale.Change = saledata.Change
        newSale.ClearingDate = saledata.ClearingDate
        newSale.CardType = saledata.CardType
        newSale.CardName = saledata.CardName
        newSale.CardNumber = saledata.CardNumber
        newSale.AutoClearing = saledata.AutoClearing
        newSale.BatchNumber_EDC = saledata.BatchNumber_EDC
        newSale.Pending = saledata.Pending
        newSale.CashBankAccountName = saledata.CashBankAccountName
        newSale.IsDetailsSaved = saledata.IsDetailsSaved
        newSale.SynMode = saledata.SynMode
        newSale.CreatedDate = saledata.CreatedDate
        newSale.CreatedTime = saledata.CreatedTime
        newSale.CreatedBy = saledata.CreatedBy
        newSale.EditedDate = saledata.EditedDate
        newSale.EditedTime = saledata.EditedTime
        newSale.EditedBy = saledata.EditedBy
        newSale.SaleOrderNumber = saledata.SaleOrderNumber
        newSale.PerusahaanID = saledata.PerusahaanID
        newSale.RowVersion = saledata.RowVersion
        newSale.CreatedVersionCode = saledata.CreatedVersionCode
        newSale.EditedVersionCode = saledata.EditedVersionCode
        newSale.OpenID = saledata.OpenID
        newSale.Tax = saledata.Tax
        newSale.PriceIncludeTax = saledata.PriceIncludeTax
        newSale.TaxPercent = saledata.TaxPercent
        newSale.TaxValue = saledata.TaxValue
        newSale.CustomerID = saledata.CustomerID
        newSale.CustomerDeviceNo = saledata.CustomerDeviceNo
        newSale.RepeatOrderNumber = saledata.RepeatOrderNumber
        newSale.DiningTable = saledata.DiningTable
        newSale.DineInOrTakeAway = saledata.DineInOrTakeAway
        newSale.Details_Item = saledata.Details_Item
        newSale.Detail_DiningTable = saledata.Detail_DiningTable
        newSale.NamaOpsiMakan = saledata.NamaOpsiMakan
        newSale.DriverName = saledata.DriverName
        newSale.OpsiMakanID = saledata.OpsiMakanID
        newSale.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        for (i in newSale.Details_Item) {
            // One category lookup per item, keyed by category ID and category device number.
            val cat = MasterCategory.getCategoryByIdAndDevice(context, i.Item.CategoryID, i.Item.CategoryDeviceNo)
            // For example, with a sale `RepeatOrderNumber` of 2 and two items on printer "P" with
            // repeat numbers 1 and 2, only the second is kept, so only the latest round is
            // printed.
            if (cat.IPPrinter == printer && i.RepeatOrderNumber == newSale.RepeatOrderNumber) {
                newItemSale.add(i)
            }
        }
        newSale.Details_Item = newItemSale
        return newSale
    }

    /**
     * Works like `filterItemSaleByPrinter`, with three differences: it also copies `WaitressName`,
     * it filters package items product by product, and it also keeps anything whose category
     * printer is "dapurbar" in any letter case, whatever `printer` is.
     */
    fun filterItemSaleByPrinterV2(saledata: Sale, printer: String) : Sale {
        val newItemSale = ArrayList<SaleItemDetail>()
        val newSale = Sale()
        newSale.TransactionID = saledata.TransactionID
        newSale.SaleNumber = saledata.SaleNumber
        newSale.SaleDate = saledata.SaleDate
        newSale.SaleTime = saledata.SaleTime
        newSale.CustomerName = saledata.CustomerName
        newSale.Total = saledata.Total
        newSale.FinalDiscount = saledata.FinalDiscount
        newSale.Rounding = saledata.Rounding
        newSale.Donation = saledata.Donation
        newSale.PaymentMode = saledata.PaymentMode
        newSale.CashAccountID = saledata.CashAccountID
        newSale.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        newSale.CashAccount = saledata.CashAccount
        newSale.BankAccountID = saledata.BankAccountID
        newSale.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        newSale.BankAccount = saledata.BankAccount
        newSale.CashPaymentAmount = saledata.CashPaymentAmount
        newSale.BankPaymentAmount = saledata.BankPaymentAmount
        newSale.TotalPayment = saledata.TotalPayment
        newSale.Change = saledata.Change
        newSale.ClearingDate = saledata.ClearingDate
        newSale.CardType = saledata.CardType
        newSale.CardName = saledata.CardName
        newSale.CardNumber = saledata.CardNumber
        newSale.AutoClearing = saledata.AutoClearing
        newSale.BatchNumber_EDC = saledata.BatchNumber_EDC
        newSale.Pending = saledata.Pending
        newSale.CashBankAccountName = saledata.CashBankAccountName
        newSale.IsDetailsSaved = saledata.IsDetailsSaved
        newSale.SynMode = saledata.SynMode
        newSale.CreatedDate = saledata.CreatedDate
        newSale.CreatedTime = saledata.CreatedTime
        newSale.CreatedBy = saledata.CreatedBy
        newSale.EditedDate = saledata.EditedDate
        newSale.EditedTime = saledata.EditedTime
        newSale.EditedBy = saledata.EditedBy
        newSale.SaleOrderNumber = saledata.SaleOrderNumber
        newSale.PerusahaanID = saledata.PerusahaanID
        newSale.RowVersion = saledata.RowVersion
        newSale.CreatedVersionCode = saledata.CreatedVersionCode
        newSale.EditedVersionCode = saledata.EditedVersionCode
        newSale.OpenID = saledata.OpenID
        newSale.Tax = saledata.Tax
        newSale.PriceIncludeTax = saledata.PriceIncludeTax
        newSale.TaxPercent = saledata.TaxPercent
        newSale.TaxValue = saledata.TaxValue
        newSale.CustomerID = saledata.CustomerID
        newSale.CustomerDeviceNo = saledata.CustomerDeviceNo
        newSale.RepeatOrderNumber = saledata.RepeatOrderNumber
        newSale.DiningTable = saledata.DiningTable
        newSale.DineInOrTakeAway = saledata.DineInOrTakeAway
        newSale.Details_Item = saledata.Details_Item
        newSale.Detail_DiningTable = saledata.Detail_DiningTable
        newSale.NamaOpsiMakan = saledata.NamaOpsiMakan
        newSale.DriverName = saledata.DriverName
        newSale.OpsiMakanID = saledata.OpsiMakanID
        newSale.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        newSale.WaitressName = saledata.WaitressName

        // Each item takes one of two paths: items with `Details_Product` are filtered product by
        // product, and the rest are judged by the item's own category.
        for (i in newSale.Details_Item) {
            val listItemPaket = ArrayList<SaleItemDetailProduct>()
            var isiPaket = ""
            // For a package item, every product is checked against its own category's printer, so
            // one package can be split across several printers.
            if(i.Details_Product.isNotEmpty()) {
                for(x in i.Details_Product) {
                    val cat = MasterCategory.getCategoryByIdAndDevice(context, x.categoryID, x.categoryDeviceNo)
                    // The match against `printer` is case-sensitive; only the "dapurbar" check
                    // below lowercases the category value.
                    if (cat.IPPrinter == printer && i.RepeatOrderNumber == newSale.RepeatOrderNumber) {
                        listItemPaket.add(x)
                    }else{
                        //Jika ditujukan ke dapur bar dan kategori nya SO Dapur dan BAR
                        if(cat.IPPrinter.toLowerCase() == "dapurbar" && i.RepeatOrderNumber == newSale.RepeatOrderNumber) {
                            listItemPaket.add(x)
                        }
                    }
                }

                // Builds one text line per kept product, each starting with two spaces and ">>".
                // `Math.abs` makes a negative `qtyUsed` print as a positive quantity, and a
                // non-empty variant is appended after " - ".
                listItemPaket.forEach{
                    val variant = if(it.variantName == "") "" else " - ${it.variantName}"
                    isiPaket = "$isiPaket  >> ${NumberUtil.getStringOfDouble(Math.abs(it.qtyUsed),"in")} ${it.productName}$variant\n"
                }

                // The package item is kept only if at least one of its products matched.
                // `isiPaket` is written onto the original item object, so the caller's source sale
                // sees it too. When nothing matches, any earlier `isiPaket` value on that item is
                // left unchanged.
                if(isiPaket != ""){
                    i.isiPaket = isiPaket
                    newItemSale.add(i)
                }
            }else {
                // Items that are not packages follow the same rule as `filterItemSaleByPrinter`,
                // plus the "dapurbar" case.
                val cat = MasterCategory.getCategoryByIdAndDevice(context, i.Item.CategoryID, i.Item.CategoryDeviceNo)
                if (cat.IPPrinter == printer && i.RepeatOrderNumber == newSale.RepeatOrderNumber) {
                    newItemSale.add(i)
                }else{
                    //Jika ditujukan ke dapur bar dan kategori nya SO Dapur dan BAR
                    if(cat.IPPrinter.toLowerCase() == "dapurbar" && i.RepeatOrderNumber == newSale.RepeatOrderNumber) {
                        newItemSale.add(i)
                    }
                }
            }

        }
        // An empty list results when no item matches; the header is still returned.
        newSale.Details_Item = newItemSale
        return newSale
    }

    fun reCalculateMarkupSale(sale: Sale) {
        // Delegates to the repository, which works on the passed sale in place since nothing is
        // returned.
        repository.reCalculateMarkupSale(sale)
    }


    /**
     * Uses the supplied `context`, not the injected one.
     */
    fun update(sale: Sale, context: Context) {
        sale.updateSale(context)
    }

    fun getSaleById(sale: Sale) : Sale {
        // Reloads the sale from the local database by `RealTransactionID` and `DeviceNo`,
        // returning a separate object from the one passed in.
        return Sale().getSaleByIdAndDevno(context, sale.RealTransactionID, sale.DeviceNo, true)
    }
}
