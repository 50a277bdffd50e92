/*
 * View contract for the supplier screen: the presenter pushes supplier lists, single supplier
 * details, history rows and save or update outcomes through these callbacks.
 */
package com.brinolia.nuta.feature.supplier

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.RptPeriodPurchase
import java.util.ArrayList

interface SupplierInterface : BaseInterface {
    fun setList(data: ArrayList<MasterSupplier>)
    fun setData(suplierDetail: MasterSupplier)
    fun deleteSupplierFromList(deletedRealID: Int, deletedDeviceNo: Int)
    fun addSupplierToList(masterSupplier: MasterSupplier)
    fun setSupplierHistory(data: ArrayList<RptPeriodPurchase>)
    fun successSave()
    fun successUpdate()
}
