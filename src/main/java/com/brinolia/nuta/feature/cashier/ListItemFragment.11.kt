package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.UpdateItemDto
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.OnStartDragListener
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

class ListItemFragment : BaseFragment(), ListItemInterface,
    OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    private var adapterCategory: AdapterCategory? = null
    private var adapterListItem: AdapterListItem? = null

    @Inject
    lateinit var listItemPresenter: ListItemPresenter

    var selectedCategory: MasterCategory? = MasterCategory()
    private val listCategory = mutableListOf<MasterCategory>()
    val listMasterItem = mutableListOf<MasterItem>()

    private val queueOnDataUpDatePostponed = mutableListOf<OnDataUpDateDTO>()
    override fun onDataUpdate(dataTag: String?, data: String?) {
        Log.d("logd", "data ListItemFragment: $data")
        var json = JSONObject()
        // With a barcode device configured, only "masteritem" updates are handled, and only by
        // refreshing the presenter's item dictionary. The method returns here, so the search queue
        // and the list logic below never run in this mode. Any parse or lookup error is logged and
        // dropped.
        if (getCustomConfigPreference("useBarcodeDevice")) {
            try {
                when (dataTag) {
                    "masteritem" -> {
                        val obj = Gson().fromJson(
                            data, UpdateItemDto::class.java
                        )
                        // The DTO carries its IDs as values that need toInt(), so a non-numeric ID
                        // throws and lands in the catch below.
                        val newItem = MasterItem.getItemByIDAndDevice(
                            requireContext(),
                            obj.itemID.toInt(),
                            obj.deviceNo.toInt()
                        )
                        listItemPresenter.insertOrUpdateItemDict(
                            newItem.ItemID,
                            newItem
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // Updates that arrive while a search is active are queued instead of applied
        if (rootView.findViewById<EditText>(R.id.etSearch).text.toString().isNotEmpty()) {
            // Queued in arrival order, so they can later be replayed in the order they came.
            queueOnDataUpDatePostponed.add(OnDataUpDateDTO(dataTag, data))
            Log.d(TAG, "onDataUpdate: pending data update")
            return
        }
        when (dataTag) {
            "masteritem" -> {
                var isProduct = true
                var hasIsProduct = true
                if (data != null) {
                    // A "masteritem" payload comes in one of two shapes: a JSON object with the
                    // item fields, or an "itemID#deviceNo" string. For the string shape, json
                    // stays an empty object.
                    if (data.startsWith("{")) {
                        json = JSONObject(data)
                        hasIsProduct = json.has("IsProduct")

                        val firebaseTitle = if (json.has("firebasetitle")) {
                            val firebaseTitle = json.getString("firebasetitle")
                            firebaseTitle
                        } else ""

                        isProduct = if (hasIsProduct) {
                            json.getBoolean("IsProduct")
                        } else true

                    } else if (data.contains("#")) {
                        val parts = data.split("#")
                        val itemID = parts[0].toInt()
                        val deviceNo = parts[1].toInt()


                        isProduct = MasterItem.getItemByIDAndDevice(
                            context,
                            itemID,
                            deviceNo
                        ).IsProduct
                    }
                }

                // JSON that lacks IsProduct, or any non-product item, leaves the lists untouched.
                // A null payload keeps both flags true and continues.
                if (!hasIsProduct || !isProduct) {
                    return
                }

                // When the payload was not JSON, json is still the empty object, so the first
                // getInt throws JSONException. Every string-shaped payload is therefore handled by
                // the catch block, not by this try.
                try {
                    val categoryID = json.getInt("CategoryID")
                    val categoryDeviceNo = json.getInt("CategoryDeviceNo")
                    val category = MasterCategory.getCategoryByIdAndDevice(
                        context,
                        categoryID, categoryDeviceNo
                    )

                    val itemID = json.getInt("ItemID")
                    val itemDeviceNo = json.getInt("DeviceNo")
                    val itemHasName = json.has("ItemName")
                    val item = MasterItem.getItemByIDAndDevice(context, itemID, itemDeviceNo)

                    var isCategoryExist = false
                    adapterCategory?.let {
                        for ((i, categoryCache) in it.models.withIndex()) {
                            // Categories and items are matched on both the real ID and DeviceNo,
                            // because the same ID can exist on different devices.
                            if (categoryCache.RealCategoryID == categoryID && categoryCache.DeviceNo == categoryDeviceNo) {
                                isCategoryExist = true
                            }
                        }
                    }

                    var isItemExist = false
                    // Holds the index of the last match. It stays 0 when nothing matched, so it is
                    // only meaningful when isItemExist is true.
                    var itemIndex = 0
                    adapterListItem?.let {
                        for ((i, itemCache) in it.allmasterItems.withIndex()) {
                            if (itemCache.RealItemID == itemID && itemCache.DeviceNo == itemDeviceNo) {
                                isItemExist = true
                                itemIndex = i
                            }
                        }
                    }

                    if (!isCategoryExist) {
                        Log.d("logd", "onDataUpdate: 1")
                        adapterCategory?.let { categoryAdapter ->
                            if (listCategory.size > 1) {
                                if (!isItemExist) {
                                    selectedCategory?.let {
                                        listCategory.add(it)
                                    }

                                    categoryAdapter.setData(listCategory)
                                    val selectedCategoryIndex =
                                        categoryAdapter.models.indexOf(selectedCategory)
                                    categoryAdapter.models.get(selectedCategoryIndex).IsSelected =
                                        true

                                    // tambahkan item ke selectedCategory
                                    adapterListItem?.let {
                                        it.addData(item)
                                        listMasterItem.add(item)
                                    }


                                    // The current selectedCategory is pushed to the category list
                                    // before selectedCategory is switched to the incoming category
                                    // below. After that, the presenter reloads from the new
                                    // selection.
                                    setCategories(listCategory)

                                    selectedCategory = category
                                    listItemPresenter.loadCategories(selectedCategory)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)

                                    adapterCategory?.notifyDataSetChanged()
                                } else {
                                    adapterListItem?.let { itemAdapter ->
                                        listMasterItem.set(itemIndex, item)
                                        itemAdapter.allmasterItems.set(itemIndex, item)
                                        itemAdapter.notifyItemChanged(itemIndex)
                                    }

                                    selectedCategory = category
                                    category?.let {
                                        listCategory.add(it)
                                    }
                                    listItemPresenter.loadCategories(selectedCategory)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    adapterCategory?.notifyDataSetChanged()
                                }
                            } else
                                listItemPresenter.loadCategories(
                                    selectedCategory,
                                    true,
                                    true
                                )
                        }
                    } else {
                        Log.d("logd", "onDataUpdate: 2.0")
                        // This path applies only when the category already shows, the payload
                        // carries ItemName, and the update belongs to the category currently on
                        // screen.
                        if (itemHasName &&
                            selectedCategory?.RealCategoryID == categoryID &&
                            selectedCategory?.DeviceNo == categoryDeviceNo
                        ) {
                            Log.d("logd", "onDataUpdate : 2.0.1")
                            adapterListItem?.let {
                                var isRollNumberSame = true
                                it.masterItems.forEachIndexed { index, masterItem ->
                                    if (masterItem.RealItemID == itemID && masterItem.DeviceNo == itemDeviceNo) {
                                        // An unchanged RowNumber means the item keeps its place,
                                        // so it is swapped in place and only that row is redrawn.
                                        // A changed RowNumber sends the code to reload the whole
                                        // selected category so the order is rebuilt.
                                        if (masterItem.RowNumber == json.getInt("RowNumber")) {
                                            Log.d("logd", "onDataUpdate: 2.1")
                                            isRollNumberSame = false

                                            // The adapter's visible masterItems and the full
                                            // listMasterItem are indexed differently. The
                                            // full-list position is looked up by the visible
                                            // object before both are replaced.
                                            val addedItemIndex = listMasterItem.indexOf(
                                                it.masterItems.get(index)
                                            )
                                            if (isProduct) {
                                                listMasterItem.set(
                                                    addedItemIndex,
                                                    item
                                                )

                                                it.masterItems.set(index, item)
                                                it.allmasterItems.set(
                                                    addedItemIndex,
                                                    item
                                                )
                                                it.notifyItemChanged(index)
                                            } else {
                                                listItemPresenter.loadAllItem()
                                            }
                                        } else {
                                            Log.d("logd", "onDataUpdate: 2.2")
                                            isRollNumberSame = true
                                        }
                                        isItemExist = true
                                    }
                                }
                                // Reload only when a matching item's row number differed. An item
                                // not found at all is appended instead, and only if it is a
                                // product.
                                if (isItemExist) {
                                    if (isRollNumberSame) {
                                        Log.d("logd", "onDataUpdate: 2.2.1")
                                        listItemPresenter.loadData(selectedCategory)
                                    }
                                } else {
                                    Log.d("logd", "onDataUpdate: 2.3")
                                    if (isProduct) {
                                        it.addData(item)
                                        listMasterItem.add(item)
                                    }
                                }
                            }

                            // Per-category item presence is re-checked after every change, so
                            // category indicators follow the new contents.
                            adapterCategory?.let {
                                for (category1 in it.models) {
                                    listItemPresenter.checkItemByCategory(category1)
                                }
                            }
                        } else {
                            Log.d("logd", "onDataUpdate: 3")
                            // If the category is not in listCategory, the index is -1, and every
                            // category in the adapter ends up unselected.
                            val categoryIndex = listCategory.indexOf(category)
                            adapterCategory?.let {
                                for ((i, categoryCache) in it.models.withIndex()) {
                                    categoryCache.IsSelected = i == categoryIndex

                                }
                                it.notifyDataSetChanged()
                            }

                            selectedCategory = category
                            adapterListItem?.let { it ->
                                var isItemInList = false
                                // Each match here reloads the selected category. The reload after
                                // the loop runs once more whenever any match was found.
                                listMasterItem.forEachIndexed { index, masterItem ->
                                    if (masterItem.RealItemID == itemID && masterItem.DeviceNo == itemDeviceNo) {
                                        Log.d("logd", "onDataUpdate: 3.2")
                                        listMasterItem.set(index, item)
                                        it.allmasterItems.set(index, item)

                                        adapterCategory?.let {
                                            for (category1 in it.models) {
                                                listItemPresenter.checkItemByCategory(category1)
                                            }
                                        }
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                        isItemInList = true
                                    }
                                }

                                if (isItemInList) {
                                    Log.d("logd", "onDataUpdate: 3.2.1")
                                    listItemPresenter.loadData(
                                        selectedCategory
                                    )
                                } else {
                                    Log.d("logd", "onDataUpdate: 3.3")
                                    it.addData(item)
                                    listMasterItem.add(item)
                                    listItemPresenter.loadData(selectedCategory, listMasterItem)
                                }
                            }


                        }
                    }
                } catch (e: JSONException) {
                    // String payloads reach this point in four forms. "id#device#Edit" refreshes a
                    // single visible row. A category JSON renames the category. "id#device"
                    // removes the item. A bare number deletes the category with that
                    // RealCategoryID.
                    if (data != null) {
                        if (data.contains("#Edit")) {
                            Log.d("logd", "kemungkinan: 0")
                            adapterListItem?.let {
                                var index = 0
                                for (item in it.masterItems) {
                                    // The IDs are compared as strings against the first two "#"
                                    // segments of the payload.
                                    if (item.RealItemID.toString() == data.split("#")[0].toString() && item.DeviceNo.toString() == data.split(
                                            "#"
                                        )[1].toString()
                                    ) {
                                        it.masterItems.set(
                                            index,
                                            MasterItem.getItemByIDAndDevice(
                                                context,
                                                item.RealItemID,
                                                item.DeviceNo
                                            )
                                        )
                                        adapterListItem?.notifyItemChanged(index)
                                        break
                                    }

                                    index++
                                }

                                // Returns only when the item adapter exists. Otherwise the code
                                // falls through to the removal path below.
                                return
                            }
                        } else {
                            Log.d("logd", "kemungkinan: 1")
                            if (data.startsWith("{")) {
                                val json = JSONObject(data)

                                Log.d("logd", "kemungkinan: 1.1")
                                listItemPresenter.loadAllItem()
                                val name = json.getString("CategoryName")
                                val id = json.getInt("CategoryID")

                                val category = MasterCategory.getCategoryById(
                                    context,
                                    id
                                )
                                // The category is looked up by ID alone. Its name is patched in
                                // listCategory, while loadAllItem refreshes the items.
                                val index = listCategory.indexOf(category)

                                listCategory[index].CategoryName = name
                            } else if (data.contains("#")) {
                                Log.d("logd", "kemungkinan: 1.2")
                                val itemID = data.split("#")[0]
                                val deviceNo = data.split("#")[1]
                                // If no cached item matches, this blank MasterItem is what gets
                                // passed to remove.
                                var item = MasterItem()

                                //get master item by deviceid and ItemID from listMasterItem
                                for (item1 in listMasterItem) {
                                    if (item1.RealItemID == itemID.toInt() && item1.DeviceNo == deviceNo.toInt()) {
                                        item = item1
                                    }
                                }

                                listMasterItem.remove(item)
                                adapterListItem?.allmasterItems?.remove(item)
                                listItemPresenter.loadData(selectedCategory, listMasterItem)
                            } else {
                                Log.d("logd", "kemungkinan: 1.3")
                                //get masterCategory whose RealCategoryID equals data
                                var categoryByID: MasterCategory? = null
                                for (listcategory1 in listCategory) {
                                    // The last category with a matching RealCategoryID wins. If
                                    // none match, nothing is deleted.
                                    if (listcategory1.RealCategoryID == data.toInt()) {
                                        categoryByID = listcategory1
                                    }
                                }

                                categoryByID?.let { onEventCategory(it, "delete") }
                            }
                            adapterCategory?.let {
                                for (category in it.models) {
                                    listItemPresenter.checkItemByCategory(category)
                                }
                                // Returns only when the category adapter exists. Without it, the
                                // code continues into the removal step below.
                                return
                            }
                        }
                    }

                    // This is reached for a null payload, and for the branches above that did not
                    // return. It removes every cached item matching both the ID and the device
                    // segment. A payload without "#" has no second segment, so get(1) throws.
                    Log.d("logd", "kemungkinan: 2")
                    val itemID = data?.split("#")?.get(0)
                    val deviceNo = data?.split("#")?.get(1)

                    listMasterItem.removeAll { masterItem ->
                        (itemID != null && masterItem.RealItemID == itemID.toInt()) &&
                            (deviceNo != null && masterItem.DeviceNo == deviceNo.toInt())
                    }
                    listItemPresenter.loadData(selectedCategory, listMasterItem)

                    adapterCategory?.let {
                        for (category in it.models) {
                            listItemPresenter.checkItemByCategory(category)
                        }
                    }
                }
            }
            "userCategory" -> {
                // The category reload is skipped entirely when the fragment is not resumed at the
                // moment the update arrives. It is not deferred until later.
                if (isResumed)
                    lifecycleScope.launchWhenResumed {
                        listItemPresenter.loadCategories(true)
                    }
            }
            else -> {
                // Any other tag is treated as a category JSON payload. A null payload throws here,
                // and a key missing from the JSON also throws, because this branch has no catch.
                val json = JSONObject(data!!)
                val categoryID = json.getInt("CategoryID")
                val deviceNo = json.getInt("DeviceNo")

                var position: Int? = null
                listCategory.forEachIndexed { i, category ->
                    if (category.RealCategoryID == categoryID && category.DeviceNo == deviceNo) {
                        category.CategoryName = json.getString("CategoryName")

                        // IPPrinter is optional. When the payload omits it, the category keeps its
                        // current printer value.
                        if (json.has("IPPrinter")) {
                            category.IPPrinter = json.getString("IPPrinter")
                        }
                        position = i
                    }
                }

                // The category list is redrawn only when a matching category was found and
                // changed.
                position?.let {
                    adapterCategory?.notifyDataSetChanged()
                }
            }
        }
    }

}
