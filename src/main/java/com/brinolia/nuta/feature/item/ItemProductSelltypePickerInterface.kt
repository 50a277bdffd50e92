/*
 * View contract extending BaseInterface, through which callers supply MarkupCustomItemDTO lists
 * for display and switch a loading indicator.
 */
package com.brinolia.nuta.feature.item

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.repository.MarkupCustomItemDTO

interface ItemProductSelltypePickerInterface: BaseInterface {
    fun setLists(list: List<MarkupCustomItemDTO>)
    fun showLoader(show: Boolean)
}
