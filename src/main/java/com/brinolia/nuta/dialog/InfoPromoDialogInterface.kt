/*
 * Reports a load status and error text; updateList defaults to a no-op.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BaseInterface

interface InfoPromoDialogInterface  : BaseInterface{
    fun loadSuccess(status : Boolean)
    fun updateList(){

    }
    fun setErrorPrint(message: String)
}
