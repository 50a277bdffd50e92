/*
 * Loads master accounts for the account chooser. loadData reads the local table, filtered by
 * loadIsNonPendapatan. refreshData fetches the outlet's accounts from the web service, replaces
 * the local table with them and then calls loadData. loading(true) comes first, and loading(false)
 * follows on success, on stream error and on a thrown exception.
 */
package com.brinolia.nuta.dialog

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceWS
import javax.inject.Inject

class ChooseAccountPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val ws: InterfaceWS
) : BasePresenter<ChooseAccountInterface>() {

    /**
     * The owner sets this before calling loadData, and refreshData reuses it when it reloads.
     */
    var loadIsNonPendapatan = false

    fun refreshData() {
        try {
            mvpView?.loading(true)
            val RequestModel = GoposOptions().getOptions(context)
            disposables?.add(ws.getMasterAccount(RequestModel.OutletID,"Nuta").uiSubscribe( {
                val listMasterAccount = it.masteraccount.map { account ->
                    MasterAccount(account.id.toInt(), account.parent_id.toInt(), account.code, account.name, account.element.toInt())
                }
                // The table is cleared before inserting, so after a refresh it holds only the
                // server's current accounts.
                MasterAccount.deleteAllData(context)
                MasterAccount.insertDatas(listMasterAccount as ArrayList<MasterAccount>, context)
                // The reload reads back from the local store, so the view sees exactly what was
                // saved, under the current filter flag.
                loadData()
                mvpView?.loading(false)
            }, {
                mvpView?.loading(false)
            })
            )
        }catch (e : Exception) {
            mvpView?.loading(false)
        }
    }

    fun loadData() {
        val datas = MasterAccount.getAllAccounts(context, loadIsNonPendapatan)
        mvpView?.setDatas(datas)
    }
}
