/*
 * Callbacks the category presenter uses to deliver a loaded category, the category list, and
 * successful save, update and delete results.
 */
package com.brinolia.nuta.feature.category

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterCategory

interface InputCategoryInterface : BaseInterface {
    fun setCategory(masterCategory: MasterCategory)
    fun successSave(masterCategory: MasterCategory)
    fun successUpdate(masterCategory: MasterCategory)
    fun setListCategory(categoryList: ArrayList<MasterCategory>)
    fun successDelete(masterCategory: MasterCategory)
}
