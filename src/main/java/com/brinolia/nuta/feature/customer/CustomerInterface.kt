/*
 * View-side callbacks, extending BaseInterface, for customer work. They cover pushing history rows
 * or a single customer, refreshing or paging the list, and reporting add, save, update, delete and
 * loyalty-reward results. Deletion identifies a customer by real ID plus device number.
 */
package com.brinolia.nuta.feature.customer

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.RptPeriodSales

interface CustomerInterface : BaseInterface {
    fun setCustomerHistory(customerHistoryList: ArrayList<RptPeriodSales>)
    fun setList()
    fun setData(masterCustomer: MasterCustomer)
    fun updatePage(page: String)
    fun addCustomerToList(masterCustomer: MasterCustomer?)
    fun successSave()
    fun successUpdate()
    fun deleteCustomerFromList(realID: Int, devNo: Int)
    fun refreshCustomerAdapter()
    fun showLoyaltyReward(masterCustomer: MasterCustomer)
}
