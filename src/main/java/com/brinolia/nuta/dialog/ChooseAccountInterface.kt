/*
 * View contract the account presenter calls to deliver account lists and loading state.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterAccount

interface ChooseAccountInterface : BaseInterface {
    fun setDatas(datas: ArrayList<MasterAccount>)
    fun loading(isLoading: Boolean)
}
