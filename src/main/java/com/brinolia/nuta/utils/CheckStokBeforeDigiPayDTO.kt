/*
 * Mutable holder saying whether stock must be checked, together with a digital payment and a cash
 * or bank account, each defaulting to a new empty object.
 */
package com.brinolia.nuta.utils

import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment

class CheckStokBeforeDigiPayDTO(needCheck:Boolean = false, digitalPayment: MasterDigitalPayment = MasterDigitalPayment(), masterCashBankAccount: MasterCashBankAccount= MasterCashBankAccount()) {
    var needCheck:Boolean = needCheck
    var digitalPayment:MasterDigitalPayment = digitalPayment
    var masterCashBankAccount:MasterCashBankAccount = masterCashBankAccount
}
