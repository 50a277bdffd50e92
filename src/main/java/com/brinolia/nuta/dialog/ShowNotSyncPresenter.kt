/*
 * Checks the server by fetching options for the outlet ID in the given GoposOptions, then reports
 * the outcome through a status and flag callback that ShowNotSyncDialog handles.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.network.NetworkError
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class ShowNotSyncPresenter @Inject constructor(val rxBus: RxBus, val ws: InterfaceWS): BasePresenter<ShowNotSyncInterface>() {
    fun hitGetOptions(gp: GoposOptions, callback: (status: String, isSuccess: Boolean) -> Unit) {
        callback.invoke("", true)
        // The reply is handled on the main thread. An error with no message invokes the
        // callback with an empty status.
        ws.getoptions(gp.OutletID, "Nuta").observeOn(AndroidSchedulers.mainThread()).uiSubscribe({ result ->
            mvpView?.setLoading(false)
            // Any reply, whatever its content, is reported with isSuccess false and a fixed
            // status, which sends it into the dialog's alert branch.
            callback.invoke("Server Nutacloud Aktif", false)
        }, { error ->
            mvpView?.setLoading(false)
            callback.invoke(NetworkError(error).message ?: "", false)
        })
    }
}
