/*
 * Connects the category input view to MasterCategory's own add, update, delete and lookup calls,
 * and reports each outcome through mvpView. mvpView may be null, and any result produced then is
 * dropped. For save, update and delete, an empty returned string means success and any other
 * string is the error text. getItemsCount also counts sellable items for a category. When no
 * category is chosen, it applies the logged-in user's category restrictions.
 */
package com.brinolia.nuta.feature.category

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.UserCategory
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.utils.LoginHelper
import javax.inject.Inject

class InputCategoryPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter
) : BasePresenter<InputCategoryInterface>() {
    override fun attachView(baseInterface: InputCategoryInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun loadData(id: Int) {
        mvpView?.setCategory(MasterCategory.getCategoryById(context, id))
    }

    fun refreshListCategory() {
        mvpView?.setListCategory(MasterCategory.getCategoryList(context))
    }

    fun saveCategory(masterCategory: MasterCategory) {
        var error = masterCategory.addItem(context)
        if (error.isEmpty()) {
            mvpView?.successSave(masterCategory)
        } else {
            mvpView?.setError(error)
        }
    }

    fun updateCategory(masterCategory: MasterCategory) {
        var error = masterCategory.updateItem(context)
        if (error.isEmpty()) {
            mvpView?.successUpdate(masterCategory)
        } else {
            mvpView?.setError(error)
        }
    }

    /**
     * The list is refreshed before the result is reported, whether or not the delete failed, so
     * the view shows current data in both cases.
     */
    fun deleteCategory(masterCategory: MasterCategory) {
        var error = masterCategory.deleteItem(context)
        refreshListCategory()
        if (error.isEmpty()) {
            mvpView?.successDelete(masterCategory)
        } else {
            // A failed delete goes to setMessage, while failed saves and updates go to setError.
            mvpView?.setMessage(error)
        }
    }

    /**
     * Counts items from getAllmasterItemPenjualanLiteWeight that fall in the given category; null
     * means every item the current user may see.
     */
    fun getItemsCount(categorySelected: MasterCategory?) : Int {
        val items = MasterItem.getAllmasterItemPenjualanLiteWeight(context)
        val list = mutableListOf<MasterItem>()
        if (categorySelected == null) {
            val maker = LoginHelper.getInstance().user
            // With AllowAllCategory 0, only items in the user's UserCategory entries count, plus
            // uncategorised items with CategoryID 0. For example, a user limited to category 5 on
            // device 1 counts items in 5/1 and items with CategoryID 0.
            if (maker != null && maker.AllowAllCategory == 0) {
                for (masterItem in items) {
                    val listCategory = UserCategory.filterCategoryByUser(maker,context)
                    val categoryExists = listCategory
                        .any { it.CategoryID == masterItem.CategoryID && it.CategoryDeviceNo == masterItem.CategoryDeviceNo }
                    if (!categoryExists && masterItem.CategoryID != 0) {
                        continue
                    }
                    list.add(masterItem)
                }
            } else {
                // With no logged-in user, or a user allowed every category, all items count.
                return items.size
            }
        } else {
            val list = mutableListOf<MasterItem>()
            // Keys take the form RealCategoryID.DeviceNo, for example "7.2", matching the key
            // built from each item below.
            val cats = MasterCategory
                .getCategoryListPenjualanWithoutLainnya(context)
                .associateBy { "${it.RealCategoryID}.${it.DeviceNo}" }

            for (masterItem in items) {
                // An item counts only when both its CategoryID and its CategoryDeviceNo match the
                // selected category.
                if (categorySelected.CategoryID != 0) {
                    if (masterItem.CategoryID == categorySelected.RealCategoryID && masterItem.CategoryDeviceNo == categorySelected.DeviceNo) {
                        list.add(masterItem)
                    }
                } else {
                    // CategoryID 0 collects items whose category is not in the sales category list
                    val isCat =
                        cats.containsKey("${masterItem.CategoryID}.${masterItem.CategoryDeviceNo}")
                    if (!isCat) {
                        list.add(masterItem)
                    }
                }
            }
            return list.size
        }
        // Reached only from the restricted-user branch.
        return list.size
    }
}
