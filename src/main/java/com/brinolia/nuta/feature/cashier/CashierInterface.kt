/*
 * Declares the contract between the cashier screen and the fragments, presenters and dialogs
 * around it. It covers item and receipt updates, discounts and taxes, payment, order saving,
 * history editing and printer discovery. State sits behind getter and setter pairs for the current
 * Sale, the split sale, the customer, taxes and discounts, and the extension properties at the end
 * expose some of these as properties. All members are abstract except refreshSale(Double) and
 * redeemReward, and several methods declare default arguments that every override inherits.
 */
package com.brinolia.nuta.feature.cashier

import android.view.View

import androidx.lifecycle.MutableLiveData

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
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.Event

import java.util.ArrayList
import java.util.HashMap

interface CashierInterface : BaseInterface {

    fun setCustomerName(customerName: String)
    fun setDriverName(driverName: String)
    fun setWaitress(data: MasterWaitress?)
    /**
     * These four setters take concrete fragment classes rather than interfaces, so the contract is
     * bound to PaymentFragment, ListItemFragment, HistoryListFragment and ReceiptFragment.
     */
    fun setFragmentPayment(fragment: PaymentFragment)
    fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>)
    /**
     * Kotlin picks this overload only when the isTambahan Boolean is passed; a one-argument call
     * goes to the overload above.
     */
    fun setItems(saleItemDetails: ArrayList<SaleItemDetail?>, isTambahan: Boolean)
    fun setItemScan(masterItem: MasterItem)
    fun setFragmentList(fragment: ListItemFragment)
    fun setFragmentHistoryList(fragment: HistoryListFragment)
    fun setFragmentReceipt(fragment: ReceiptFragment)
    fun getPresenterRxBus(): RxBus
    fun getEskalasiPresenter(): EskalasiUserPresenter
    fun getPresenterCashier(): CashierPresenter
    fun onAccessPermissionLoaded(result: AccessPermission?)
    fun onDataUpdate_and_NeedRefresh(event: DataUpdateEvent)
    fun setSaleItemDetail(saleItemDetail: SaleItemDetail)
    fun setNewSaleItemDetail(saleItemDetail: SaleItemDetail)
    /**
     * Receives the change amount and its display text together with the Sale and a customer that
     * may be null.
     */
    fun setChange(change: Double, text: String, payments: Sale, customer: MasterCustomer?)
    fun setSaleDiscountDetails(discountDetails: List<SaleDiscountDetail>)
    fun addItemToReceipt(saleItemDetail: SaleItemDetail)
    fun deleteItem(saleItemDetail: SaleItemDetail)
    fun updateItemToReceipt(saleItemDetail: SaleItemDetail, changePosition: Int)
    /**
     * The view may be null, so an implementation cannot assume the tapped item is on screen.
     */
    fun setItem(itemDetail: MasterItem, item: View?, position: Int, needAnimasi: Boolean)
    fun setTotal(f: Double)
    /**
     * Takes non-null bytes and address, while discoverPrinterFor below allows both to be null and
     * adds a printOption.
     */
    fun discoverBluetoothPrinter(
        printBytes: ByteArray,
        macAddress: String,
        responseFromWa: Boolean
    )

    fun discoverEpsonPrinter(printOption: Int, macAddress: String)
    /**
     * Both printBytes and macAddress may be null, so an implementation must cope with a call that
     * carries only the flags and printOption.
     */
    fun discoverPrinterFor(
        printBytes: ByteArray?,
        macAddress: String?,
        responseFromWa: Boolean,
        printOption: Int
    )

    fun getBytesCashier(data: ArrayList<ByteArray>)
    fun showQrOnPaymentFragment(c: CheckStokBeforeDigiPayDTO)
    /**
     * This is the method the drawer failure dialog's lambda calls, passing the same bytes and
     * address it was shown with.
     */
    fun failedOpenCashDrawer(printBytes: ByteArray, macAddress: String)
    fun clearOpsiMakanSelected()

    /**
     * Overrides inherit default values and cannot redeclare them, so every call through this
     * interface that omits callPleaseCountTotal passes true.
     */
    fun setOpsiMakan(
        opsiMakanSelected: MasterOpsiMakan,
        callPleaseCountTotal: Boolean = true
    )

    fun refreshTotalReceiptFragment()
    fun setTaxs(taxes: ArrayList<Tax>)
    fun setIncludeTaxs(taxes: ArrayList<Tax>)
    fun customerInOrder(data: MasterCustomer?, datang: Boolean)
    fun backPress(): Boolean
    fun isSaleEditedFromHistory(): Boolean
    fun callBtnClearSale()

    /**
     * All seven arguments default to null, so doDeleteSale() compiles with no arguments, and an
     * implementation has to handle any mix of missing identifiers.
     */
    fun doDeleteSale(
        dataId: String? = null,
        dataLocalId: String? = null,
        dataType: String? = null,
        dataLongId: String? = null,
        uuid: String? = null,
        position: Int? = null,
        type: Int? = null
    )

    fun setDiscount(discountName: String, discount: Double)
    fun setTaxFromSale(payments: Sale, taxs: ArrayList<MasterTax>)
    fun afterSetTotal()
    /**
     * Because onSuccess defaults to null, a bare refreshSale() call resolves to this overload.
     */
    fun refreshSale(onSuccess: (() -> Unit)? = null)

    /** Recounts the sale with the down payment typed on the payment screen. */
    fun refreshSale(cashDownPayment: Double) {
        // The amount goes into the Sale from getSale before the recount so the recount sees it;
        // swapping these two lines would recount with the old down payment.
        getSale().CashDownPayment = cashDownPayment
        // This resolves to the onSuccess overload with null rather than to this Double overload,
        // so there is no recursion and no callback.
        refreshSale()
    }
    fun refreshSaleDiscountReward()
    fun addDiscountSelected(individualDiscount: MasterDiscount)
    fun removeDiscountSelected(individualDiscount: MasterDiscount)
    fun discountChanged(individualDiscount: MasterDiscount)
    fun abortStrukWa(abort: Boolean)
    fun setDiscountReward(masterDiscount: MasterDiscount?)

    /**
     * All four arguments are non-null, so a caller needs the sale, options, digital payment and
     * bank account in hand before asking for the stock check.
     */
    fun checkStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment,
        bankAccount: MasterCashBankAccount
    )

    fun prepareSimpanOrder()
    fun simpanOrder()
    fun buttonSave()
    fun setDigitalPayment(digitalPayment: MasterDigitalPayment?)
    fun buttonPay()
    fun buttonPayCashier()
    fun setBankAccount(bankAccount: MasterCashBankAccount?)
    fun clearSale()
    fun checkIsHistory(): Boolean
    fun isFragmentHistory(): Boolean
    fun historyRefreshSale(sale: Sale)
    fun historyClickEdit()
    /**
     * Takes the same seven nullable identifiers, with the same null defaults, as doDeleteSale.
     */
    fun historyClickDelete(
        dataId: String? = null, dataLocalId: String? = null, dataType: String? = null,
        dataLongId: String? = null, uuid: String? = null, position: Int? = null, type: Int? = null
    )

    fun historyClickBack()
    fun setDiscounts(finalDiscount: ArrayList<FinalDiscount>)
    fun setFinalDiscount(discount: String, fix: Boolean)
    fun setTables(sectionLabel: String, mArea: MasterArea, tables: ArrayList<SaleDiningTableDetail>, numberOfGuest: Int)

    /**
     * updateUI is true for every caller that leaves it out.
     */
    fun pleaseCountTotal(
        updateUI: Boolean = true,
    )

    fun printOrder()
    /**
     * The default body is empty, so an implementation that does not override this ignores every
     * reward, including a null one.
     */
    fun redeemReward(loyaltyProgramRewards: LoyaltyProgramRewards?) {}
    fun historyClickPrint()

    /**
     * The mutable LiveData itself is returned, so any holder can post to it as well as observe it.
     */
    fun getEventButtonClear(): MutableLiveData<Event<Boolean>>
    fun getDictTaxByType(): HashMap<String, ArrayList<MasterTax>>
    fun getPendingSale(): ArrayList<Sale>?
    fun getCheckStokDigipayConfig(): CheckStokBeforeDigiPayDTO
    fun getSimpanOrderMode(): PerformSimpanOrderDTO?
    fun getOpsiMakan(): MasterOpsiMakan
    fun getTables(): ArrayList<SaleDiningTableDetail>?
    fun getArea(): MasterArea?

    fun getSale(): Sale
    /**
     * setSale accepts null while getSale returns a non-null Sale, so an implementation must still
     * produce a Sale after setSale(null).
     */
    fun setSale(sale: Sale?)
    /**
     * Unlike the main sale, the split sale may be null on both read and write.
     */
    fun getSaleSplitted(): Sale?
    fun setSaleSplitted(sale: Sale?)
    fun getCustomer(): MasterCustomer?
    fun setCustomer(data: MasterCustomer?)
    fun getListTax(): ArrayList<MasterTax>?
    fun setListTax(listtax: ArrayList<MasterTax>)
    /**
     * Unlike getListTax, this list is non-null by type, though it may be empty.
     */
    fun getListDiscount(): ArrayList<MasterDiscount>
    fun setListDiscount(listDiscount: ArrayList<MasterDiscount>)

    fun refreshUserAccess(user: User?)

    /**
     * paymentMethod selects the method as an Int, the cash, debit and credit amounts arrive
     * separately, and the bank account may be null.
     */
    fun savePayment(
        paymentMethod: Int,
        moneyNominal: Double,
        debitNominal: Double,
        creditNominal: Double,
        bankAccount: MasterCashBankAccount?
    )

    fun setSellTypeFirst(opsiMakanSelected: MasterOpsiMakan)

    /**
     * Takes a single String key, whereas getDictTaxByType returns a whole map from String keys to
     * tax lists.
     */
    fun getTaxByType(opsiMakanKey: String): ArrayList<MasterTax>
    fun showConfirm(msg: String)
    /**
     * continueAfter has three states (true, false and the null default), and the result reaches
     * the caller through onSave rather than a return value.
     */
    fun saveOrderValidation(continueAfter: Boolean? = null, onSave: (isTerusiDisimpan: Boolean) -> Unit)
}

// Property-style reads of the cashier's state, as some screens write them.
var CashierInterface.sale: Sale
    get() = getSale()
    set(value) = setSale(value)
/**
 * These read-only extensions have no backing field and call their getter on every read, so nothing
 * is cached between reads.
 */
val CashierInterface.listTax: ArrayList<MasterTax>? get() = getListTax()
val CashierInterface.listDiscount: ArrayList<MasterDiscount> get() = getListDiscount()
val CashierInterface.eventButtonClear: MutableLiveData<Event<Boolean>> get() = getEventButtonClear()
val CashierInterface.opsiMakan: MasterOpsiMakan get() = getOpsiMakan()
val CashierInterface.checkStokDigipayConfig: CheckStokBeforeDigiPayDTO get() = getCheckStokDigipayConfig()
