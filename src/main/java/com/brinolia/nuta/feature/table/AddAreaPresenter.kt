/*
 * Drives an area editing screen. It loads an area, then that area's dining tables, onto the main
 * thread, and listens on the bus for table events that patch the view's list. It also saves,
 * updates or deletes the area together with its tables. Save and update write the area first and
 * only then the tables flagged new, because each table is stamped with the area's RealAreaID and
 * DeviceNo. Every outcome goes back through the attached view, with errors passed as non-empty
 * strings.
 */
package com.brinolia.nuta.feature.table

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventModelTable

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class AddAreaPresenter @Inject constructor(@ActivityContext private val context: Context,
                                                private val rxBus: RxBus)
                                                : BasePresenter<AddAreaInterface>() {

    /**
     * An empty string from addItem means success, and any other string is the error text. If the
     * area fails, no table is written.
     */
    fun saveData(getOptions: GoposOptions,masterArea: MasterArea, masterDiningTables: ArrayList<MasterDiningTable>){
        var errors = masterArea.addItem(context)
        if(errors.isEmpty()){
            masterDiningTables.forEach { item ->
                if(item.IsNew){
                    item.AreaID = masterArea.RealAreaID
                    item.DeviceNo = getOptions.DeviceNo
                    item.AreaDeviceNo  = masterArea.DeviceNo
                    val tableError = item.addItem(context)
                    if (tableError.isNotEmpty()) {
                        mvpView?.setError(tableError)
                        // Each failing table shows its own error. Keeping the last error here
                        // stops successSaveData from firing even when later tables succeed.
                        errors = tableError
                    }
                }
            }

            if(errors.isEmpty()){
                mvpView?.successSaveData()
            }
        } else {
            mvpView?.setError(errors)
        }

    }
    /**
     * Same flow as saveData, but the area is updated rather than inserted. Tables added while
     * editing are still inserted here.
     */
    fun updateData(getOptions: GoposOptions,masterArea: MasterArea, masterDiningTables: ArrayList<MasterDiningTable>){
        var errors = masterArea.updateItem(context)
        if(errors.isEmpty()){
            masterDiningTables.forEach { item ->
                if(item.IsNew){
                    item.AreaID = masterArea.RealAreaID
                    item.DeviceNo = getOptions.DeviceNo
                    item.AreaDeviceNo  = masterArea.DeviceNo
                    val tableError = item.addItem(context)
                    if (tableError.isNotEmpty()) {
                        mvpView?.setError(tableError)
                        errors = tableError
                    }

                }
            }

            if(errors.isEmpty()){
                mvpView?.successUpdateData()
            }
        } else {
            mvpView?.setError(errors)
        }

    }
    /**
     * When no area has this id the observable is empty, so neither setArea nor the table load
     * runs.
     */
    fun loadArea(id: Int) {
        disposables?.add(getArea(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ modifier ->
                    mvpView?.setArea(modifier)
                    // Tables are loaded only after the area arrives because their query needs its
                    // RealAreaID and DeviceNo.
                    loadTables(modifier)

                }
        )
    }
    /**
     * For a table event, isAdd appends the table, position -1 asks the view to refresh everything,
     * and any other position replaces that row. A non-null tables list replaces the whole list.
     */
    fun listen(){
        this.disposables?.add(
                rxBus.listen(EventModelTable::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            var table = it.table
                            if(table!=null){
                                if(it.isAdd){
                                    mvpView?.setTable(table)
                                } else {
                                    if(it.position==-1){
                                        mvpView?.refreshData()
                                    }else {
                                        mvpView?.replaceTable(table, it.position)
                                    }
                                }
                            }
                            val tables = it.tables
                            if(tables!=null){
                                mvpView?.setTables(tables)
                            }
                        }
        )
    }
    fun loadTables(area: MasterArea){
        disposables?.add(getTables(area)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ modifier ->
                    mvpView?.setTables(modifier)
                }
        )
    }
    private fun getArea(id:Int): Observable<MasterArea> {
        // The database read runs at call time, not on subscription. The observable only wraps the
        // result, and it is empty if nothing is found.
        val tax = MasterArea.get(context,id)
        return if(tax!=null) Observable.just(tax) else Observable.empty()
    }
    private fun getTables(area:MasterArea): Observable<ArrayList<MasterDiningTable>> {
        val tables = MasterDiningTable.getDiningTableList(context,area.RealAreaID,area.DeviceNo,false)
        return Observable.just(tables)
    }

    /**
     * Only tables flagged IsEdit are deleted here, and each failure is shown on its own before the
     * area itself is deleted.
     */
    fun deleteData(masterArea: MasterArea, masterDiningTables: ArrayList<MasterDiningTable>){
        var errors = ""
        masterDiningTables.forEach { item ->
            var check = true
            if(item.IsEdit){
                errors = item.deleteItem(context)
                if (errors.isNotEmpty()) {
                    check = false
                }
                if (!check) {
                    mvpView?.setError(errors)
                }
            }
        }
        errors = masterArea.deleteItem(context)
        if(errors.isNotEmpty()){
            mvpView?.setError(errors)
        }
        if(errors.isEmpty()){
            mvpView?.successDelete()
        }
    }
    /**
     * Deletes a single table and tells the view either success or the error text.
     */
    fun deleteDataTable( data: MasterDiningTable) {
        val errors = data.deleteItem(context)
        if (errors.isEmpty()) {
            mvpView?.successDeleteTable()
        } else{
            mvpView?.setError(errors)
        }
    }
}
