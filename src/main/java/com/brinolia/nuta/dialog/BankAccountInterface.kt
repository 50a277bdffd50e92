/*
 * View contract the bank account presenter reports to, with a Boolean-returning error hook and a
 * success callback.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BaseInterface

interface BankAccountInterface : BaseInterface {
    fun setErrorBoolean(message: String): Boolean

    fun onItemAdded()
}
