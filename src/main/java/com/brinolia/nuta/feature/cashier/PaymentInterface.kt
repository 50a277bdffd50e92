/*
 * Declares the callbacks the payment presenter drives on its view: refreshes triggered by bus
 * events, the remaining amount due, and lists and flags that say which QR, transfer, EDC and
 * digital payment options exist.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment

interface PaymentInterface : BaseInterface {
    fun refreshPaymentVisibility()
    fun refreshDiskon()
    fun cekSettingPrinter()
    fun setTotal(value: Double)
    fun setDigitalPayment(digitalPayments: List<MasterDigitalPayment>)
    fun setQrStaticBankAccount(bankAccounts: List<MasterCashBankAccount>)
    fun setIsExistTransferBankAccount(isExist: Boolean)
    fun setIsSupportDigitalPayment(
        isSupport: Boolean,
        bank: MasterCashBankAccount?
    )
    fun setIsExistEDCBankAccount(isExist: Boolean)
}
