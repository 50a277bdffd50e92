/*
 * Contract for the waitress screen, which WaitressPresenter drives: setList and setData deliver
 * query results, success callbacks report saves, and add and delete calls patch the shown list in
 * place.
 */
package com.brinolia.nuta.feature.waitress

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.RptPeriodSales

interface WaitressInterface : BaseInterface {

    fun setList(data: ArrayList<MasterWaitress>)

    fun setData(data: MasterWaitress)

    fun successSave()

    fun successUpdate()

    fun addWaitressToList(data: MasterWaitress)

    fun deleteWaitressFromList(realWaitressID: Int, deviceNo: Int)

    fun setWaitressHistory(trxList: ArrayList<RptPeriodSales>)
}
