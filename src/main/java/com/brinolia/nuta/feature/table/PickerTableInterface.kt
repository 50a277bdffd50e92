/*
 * View contract for a tabbed table picker with one PageTableFragment per page. It holds the chosen
 * sale table details, their area and the guest count, and it reports activation and feature-table
 * results back to the screen.
 */
package com.brinolia.nuta.feature.table

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.SaleDiningTableDetail

interface PickerTableInterface: BaseInterface{
    fun setFragments(tableList: ArrayList<PageTableFragment>)
    fun setButtonTitle(title:String)
    fun setVisibiltyButton(visibity:Int)
    fun setSelectedTab(index: Int)
    fun removeMasterDining(masterDiningTable: SaleDiningTableDetail)
    fun addMasterDining(salesDining:SaleDiningTableDetail, masterArea: MasterArea, position: Int, tabPosition: Int)
    fun getSalesDiningTables(): ArrayList<SaleDiningTableDetail>
    fun getRemoveMasterDining(): String
    fun getMasterArea(): MasterArea?
    fun setMasterArea(masterArea: MasterArea)
    fun clearMasterDining()
    fun setCountPerson(countPerson:Int)
    fun countPerson():Int
    fun showDialogActivasi(errorCode:String,msg:String)
    fun successFeatureTable()
    fun failedFeatureTable(msg:String,errorCode:String)
}
