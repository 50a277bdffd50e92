/*
 * Declares the contract a phone cashier host implements so that its screens can share one sale in
 * progress. The setFragment methods hand it the list, receipt, payment, discount and history
 * fragment instances. The other members read and change the current Sale, its items, taxes,
 * discounts, customer, tables and payment choices, or start saving, payment, printing and printer
 * discovery. All members but refreshPromo and redeemReward are abstract, so an implementer must
 * supply everything else. Extension properties at the end expose five getters as read-only
 * properties.
 */
package com.brinolia.nuta.feature.cashierphone

import android.view.View
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO

/**
 * Extends BaseInterface, so an implementer must also satisfy every member that BaseInterface
 * declares.
 */
interface CashierPhoneInterface: BaseInterface {
    /**
     * itemView is nullable, so implementations must cope with callers that have no view to pass,
     * such as calls that do not come from a list row.
     */
    abstract fun setItem(masterItem: MasterItem, itemView: View?, position: Int, needAnimasi: Boolean)
    abstract fun getSale(): Sale
    abstract fun simpanOrder()
    abstract fun prepareSimpanOrder()
    abstract fun showMenuCashier(condition: Boolean)
    abstract fun printOrder()
    abstract fun pendingSale()
    abstract fun onSuccessPayment()
    abstract fun pleaseCountTotal()
    /**
     * Takes the follow-up work as a lambda instead of returning a result, so callers put whatever
     * depends on the refreshed sale inside onSuccess rather than after the call.
     */
    abstract fun refreshSale(onSuccess: () -> Unit)
    /**
     * Has an empty default body, so implementers that do not override it turn a call into a no-op.
     */
    open fun refreshPromo() {}
    abstract fun setNewSaleItemDetail(saleItemDetail: SaleItemDetail)
    abstract fun setSale(sale: Sale?)
    abstract fun updateItemToReceipt(saleItemDetail: SaleItemDetail, positionClicked: Int)
    abstract fun setFragmentListPhone(fragmentPhone: ListItemPhoneFragment)
    abstract fun getPendingSale(): ArrayList<Sale>
    abstract fun getPendingReceipt(pendingReceiptList: ArrayList<ByteArray>)
    /**
     * withCountTotal defaults to true, so a call such as setOpsiMakan(opsi) behaves as
     * setOpsiMakan(opsi, true). Callers must pass false explicitly for the other case.
     */
    abstract fun setOpsiMakan(opsiMakan: MasterOpsiMakan, withCountTotal: Boolean = true)
    abstract fun clearOpsiMakanSelected()
    abstract fun showQrOnPaymentFragment(checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO)
    abstract fun failedOpenCashDrawer(byteArray: ByteArray, macAddress: String)
    abstract fun getCheckStokDigipayConfig(): CheckStokBeforeDigiPayDTO
    abstract fun discoverEpsonPrinter(tipeKoneksi: Int, macAddressPrinter: String?)
    /**
     * Both byteArray and macAddressPrinter are nullable, so implementations must handle a
     * discovery request that carries no data to send or no known printer address.
     */
    abstract fun discoverPrinterFor(byteArray: ByteArray?, macAddressPrinter:String?, openCashDrawer: Boolean, needFor: Int)
    abstract fun getListDiscount(): java.util.ArrayList<MasterDiscount>
    abstract fun setListDiscount(list: ArrayList<MasterDiscount>)
    abstract fun addDiscountSelected(discount: MasterDiscount)
    /**
     * Overloads the single-discount form for a whole list, and Kotlin picks the overload from the
     * argument's static type.
     */
    abstract fun addDiscountSelected(listDiscount: List<MasterDiscount>)
    abstract fun setDiscounts(finalDiscounts: ArrayList<FinalDiscount>)
    abstract fun removeDiscountSelected(discount: MasterDiscount)
    abstract fun refreshUserAccess(user: User?)
    abstract fun getListTax(): ArrayList<MasterTax>
    abstract fun setListTax(list: ArrayList<MasterTax>)
    /**
     * Paired with setSaleSplitted, and both allow null, so readers must handle the case where no
     * split sale is held.
     */
    abstract fun getSaleSplitted(): Sale?
    abstract fun setSaleSplitted(sale: Sale?)
    abstract fun abortStrukWa(abort: Boolean)

    /**
     * selectedBankAccount is nullable, so a payment can be saved without any bank account chosen.
     */
    abstract fun savePayment(
        paymentMode: Int,
        cash: Double,
        totalBank: Double,
        bankCharge: Double,
        selectedBankAccount: MasterCashBankAccount?
    )

    abstract fun historyRefreshSale(sale: Sale)
    abstract fun setFragmentReceipt(receiptPhoneFragment: ReceiptPhoneFragment)
    abstract fun setFragmentPayment(paymentPhoneFragment: PaymentPhoneFragment)
    abstract fun setFragmentDiscountPhone(discountPhoneFragment: DiscountPhoneFragment)
    abstract fun getSimpanOrderMode(): PerformSimpanOrderDTO
    abstract fun discoverBluetoothPrinter(bytes: ByteArray?, macAddress: String?, openCash: Boolean)
    abstract fun showDiscountFragment(show: Boolean)
    abstract fun showConfirm(message: String)
    abstract fun showLoaderFragment(onFinish: () -> Unit)
    abstract fun setTaxs(taxes: ArrayList<Tax>)
    abstract fun setIncludeTaxs(taxes: ArrayList<Tax>)
    abstract fun setSaleItemDetail(saleItemDetail: SaleItemDetail)
    abstract fun setCustomerName(customerName: String)
    abstract fun setWaitressName(waitressName: String)
    abstract fun setDriverName(driverName: String)
    abstract fun setSellTypeFirst(sellTypeFirstSelected: MasterOpsiMakan)
    /**
     * Takes the table label, area, table details and jumlahOrang together, so these values arrive
     * in one call rather than being set piecemeal.
     */
    abstract fun setTables(
        tableLabel: String,
        area: MasterArea,
        tables: ArrayList<SaleDiningTableDetail>,
        jumlahOrang: Int
    )

    abstract fun setWaitress(waitress: MasterWaitress?)
    abstract fun getTaxByType(type: String): ArrayList<MasterTax>
    abstract fun historyClickDelete()
    abstract fun historyClickEdit()
    abstract fun historyClickPrint()
    abstract fun setItems(
        items: ArrayList<SaleItemDetail>,
        fromDeleteSaleItemDetail: Boolean
    )
    /**
     * Kotlin interfaces allow default arguments, yet this form is a separate abstract overload of
     * the two-argument setItems, so implementers must write both bodies.
     */
    abstract fun setItems(items: ArrayList<SaleItemDetail>)
    abstract fun setCustomer(customer: MasterCustomer?)

    abstract fun getArea(): MasterArea?
    abstract fun getTables(): ArrayList<SaleDiningTableDetail>
    abstract fun getOpsimakan(): MasterOpsiMakan
    abstract fun getDictTaxByType(): HashMap<String, ArrayList<MasterTax>>

    abstract fun buttonPay()
    abstract fun buttonSave()
    /**
     * Every argument is non-null, so a caller must already hold a sale, the GoposOptions, a
     * digital payment and a cash-bank account before calling it.
     */
    abstract fun checkStok(
        sale: Sale,
        gopos: GoposOptions,
        paymentSelected: MasterDigitalPayment,
        paymentCashBank: MasterCashBankAccount
    )

    abstract fun getCustomer(): MasterCustomer?
    abstract fun setBankAccount(bankAccount: MasterCashBankAccount?)
    abstract fun setDigitalPayment(digitalPayment: MasterDigitalPayment?)
    /** The digital payment chosen on the payment screen, null when none is. */
    abstract fun getDigitalPayment(): MasterDigitalPayment?
    abstract fun setChange(change: Double, message: String, sale: Sale, customer: MasterCustomer?)
    abstract fun setDiscount(message: String, disc: Double)
    abstract fun setFinalDiscount(discount: String, isCheck: Boolean)
    abstract fun setItemScan(item: MasterItem)
    abstract fun setDiscountReward(discount: MasterDiscount?)
    abstract fun setSaleDiscountDetails(discounts: List<SaleDiscountDetail>)
    abstract fun setTotal(total: Double)
    abstract fun checkIsHistory(): Boolean

    abstract fun isFragmentHistory(): Boolean

    abstract fun historyClickBack()

    abstract fun buttonPayCashier()

    abstract fun setFragmentHistoryList(historyListPhoneFragment: HistoryListPhoneFragment)

    /**
     * data is nullable, and the default body ignores it, so only implementations that override it
     * react to the call.
     */
    open fun redeemReward(data: LoyaltyProgramRewards?) {}

    abstract fun afterSetTotal()

    /**
     * Carries both the clicked view, which may be null, and the adapter position, plus oldQty, so
     * an implementation gets the quantity from before the change as well as the row it came from.
     */
    abstract fun deleteItemCashier(item: MasterItem, viewClicked: View?, adapterPosition: Int, oldQty: Double)

    abstract fun deleteItem(item: SaleItemDetail)

    abstract fun refreshSaleDiscountReward()
    /**
     * oldQty gives the implementation the quantity from before the change, since the
     * SaleItemDetail passed in may already hold the new one.
     */
    abstract fun saleItemChange(
        example: SaleItemDetail,
        oldQty: Double
    )

    abstract fun customerInOrder(customer: MasterCustomer?, isInOrder: Boolean)

    abstract fun pleaseCountDeleteTotal()

    /**
     * Like deleteItemCashier and saleItemChange, it receives oldQty, so the earlier quantity does
     * not have to be kept elsewhere.
     */
    abstract fun onMinusItemPendingSale(item: MasterItem, oldQty: Double)

    abstract fun addItemToReceipt(saleItemDetail: SaleItemDetail)
    abstract fun refreshTotalReceiptFragment()

    abstract fun editNoteItemCashier(item: MasterItem, viewClicked: View?, adapterPosition: Int, note: String)

    abstract fun clearSale()

    abstract fun discountChanged(discount: MasterDiscount)

    abstract fun backPress(): Boolean
}

/** The sale and the stock-check settings in the property form the child fragments read. */
val CashierPhoneInterface.sale: Sale get() = getSale()
val CashierPhoneInterface.checkStokDigipayConfig: CheckStokBeforeDigiPayDTO get() = getCheckStokDigipayConfig()
/**
 * These are computed extension properties with no backing field, so each read calls the matching
 * interface getter again and sees whatever the implementation returns at that moment. Nothing is
 * cached.
 */
val CashierPhoneInterface.listTax: ArrayList<MasterTax> get() = getListTax()
val CashierPhoneInterface.listDiscount: ArrayList<MasterDiscount> get() = getListDiscount()
val CashierPhoneInterface.dictTaxByType: HashMap<String, ArrayList<MasterTax>> get() = getDictTaxByType()
