/*
 * Contract through which a view receives a single master item or the full item list.
 */
package com.brinolia.nuta.feature.report.itemstok

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterItem

import java.util.ArrayList

interface ItemStokInterface : BaseInterface {
    fun setData(masterWaitress: MasterItem)
    fun setList(data: ArrayList<MasterItem>)
}
