package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import androidx.appcompat.widget.AppCompatEditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.cashier.OnDataUpDateDTO
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import org.json.JSONException
import org.json.JSONObject

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    companion object {
        /**
         * Kept in the companion object, so every instance of this fragment shares one selected
         * category, and it survives the fragment being recreated. Null means no category filter,
         * so all categories count as shown.
         */
        private var selectedCategory: MasterCategory? = null
    }

    private var adapterListItem: AdapterListItem? = null
    var listMasterItem: MutableList<MasterItem> = mutableListOf()
    private var dictQtyMasterItem: HashMap<String, Double> = HashMap()
    private var listCategory: MutableList<MasterCategory> = mutableListOf()
    private var queueOnDataUpDatePostponed: MutableList<OnDataUpDateDTO> = mutableListOf()



    override fun onDataUpdate(dataTag: String, data: String?) {

        // While the search box has any text, updates are only queued and never applied here.
        // Applying them would insert rows into a filtered list.
        if ((rootView.findViewById<AppCompatEditText>(R.id.etSearch)).text.toString().length > 0) {
            // A search filter is active: keep the update for later
            queueOnDataUpDatePostponed.add(OnDataUpDateDTO(dataTag, data))
            Log.d(TAG, "onDataUpdate: pending data update")
            return
        }

        // This stays an empty object when data is null or not JSON. Then the first getInt below
        // throws JSONException, and the catch block handles the "#Edit", "#Delete" and null cases.
        var jsonObject = JSONObject()

        var isProduct = true
        var validforIsProduct = true

        // When data is null, both flags stay true, so the empty object reaches the try block. That
        // leads to a full reload in the catch block.
        if (data != null){
            // data is either a JSON object or an "itemID#deviceNo..." string
             if (data.startsWith("{")){

                 jsonObject = JSONObject(data)
                 // A JSON payload without "IsProduct" makes this false, and the whole update is
                 // ignored.
                 validforIsProduct = jsonObject.has("IsProduct")

                 if (validforIsProduct){

                     isProduct = jsonObject.getBoolean("IsProduct")

                 }

             } else {

                 // For "id#deviceNo..." strings, the stored item is looked up only to decide
                 // whether it is a product. Non-products are skipped. A string without "#" keeps
                 // isProduct true and goes on to the catch block.
                 if (data.contains("#")){
                     val splitDataInput = data.split("#")
                     val CategoryId = splitDataInput[0]
                     val DeviceId = splitDataInput[1]

                     val item = MasterItem.getItemByIDAndDevice(
                         context,
                         CategoryId.toInt(),
                         DeviceId.toInt()
                     )

                     isProduct = item.IsProduct

                 }
                 // A non-JSON payload is always treated as valid, so only the product check above
                 // can filter it out.
                 validforIsProduct = true


             }
        }

        if (validforIsProduct && isProduct){

                        try {

                            // These throw JSONException for non-item payloads. That routes them to
                            // the catch block on purpose.
                            val itmCatId = jsonObject.getInt("CategoryID")
                            val itmCatDevNo = jsonObject.getInt("CategoryDeviceNo")
                            val itemId = jsonObject.getInt("ItemID")
                            val itemDevNo = jsonObject.getInt("DeviceNo")

                            var itemInSelectedCategory = false
                            if (selectedCategory==null) itemInSelectedCategory=true
                            else {

                                // Checks whether the item's category is among the categories
                                // loaded in listCategory.
                                listCategory.forEach {

                                    if (it.RealCategoryID == itmCatId && it.DeviceNo == itmCatDevNo) {

                                        itemInSelectedCategory = true

                                    }

                                }
                            }


                            // The item belongs to a category that is not loaded. Current
                            // quantities are saved under keys "RealItemID.DeviceNo", for example
                            // item 12 on device 3 becomes "12.3", before the categories are
                            // reloaded. Otherwise the quantities would be lost.
                            if (!itemInSelectedCategory) {
                                dictQtyMasterItem = hashMapOf()
                                listMasterItem.forEach {
                                    dictQtyMasterItem.put("${it.RealItemID}.${it.DeviceNo}", it.Quantity)
                                }
                                listItemPresenter.loadCategories(selectedCategory, true, true)
                                return
                            }


                            // Without "ItemName", both this branch and the else-if below are
                            // skipped, so such payloads change nothing.
                            var isSelectedCategoryItem = jsonObject.has("ItemName")
                            if (isSelectedCategoryItem && selectedCategory != null) {
                                isSelectedCategoryItem =
                                    selectedCategory?.RealCategoryID == jsonObject.getInt("CategoryID")
                                            && selectedCategory?.DeviceNo == jsonObject.getInt("CategoryDeviceNo")
                            }

                            if (isSelectedCategoryItem) {

                                // With no adapter yet, there is nothing on screen to patch.
                                val adapter = adapterListItem ?: return

                                // Fresh copy from storage. Its Quantity is overwritten with the
                                // one shown, so a pending quantity is not reset.
                                val itemNew = MasterItem.getItemByIDAndDevice(
                                    context,
                                    jsonObject.getInt("ItemID"),
                                    jsonObject.getInt("DeviceNo")
                                )

                                var isFound = false
                                var isCategoryChanged = false
                                // Starts as true, so any path that does not replace the row in
                                // place ends in the reload below.
                                var isRowNumberChanged = true

                                // look for the updated item among the items shown by the adapter
                                for ((index, listForAdapter) in adapter.getMasterItems().withIndex()) {

                                    if (listForAdapter.RealItemID == itemId && listForAdapter.DeviceNo == itemDevNo) {

                                        itemNew.Quantity = listForAdapter.Quantity

                                        // Flags the old instance so the indexOfFirst below still
                                        // finds it after the new copy has been inserted and
                                        // indices have moved.
                                        listForAdapter.oldMi = true

                                        isCategoryChanged = listForAdapter.CategoryID != itemNew.CategoryID || listForAdapter.CategoryDeviceNo != itemNew.CategoryDeviceNo

                                        if (!isCategoryChanged) {

                                            // The original (unfiltered) list and listMasterItem
                                            // are updated even when the row position changes. The
                                            // reload below then works from current data.
                                            adapterListItem?.getMasterItemsOri()?.indexOf(listForAdapter)?.let {
                                                adapterListItem?.getMasterItemsOri()?.set(it, itemNew)
                                            }

                                            listMasterItem.set(listMasterItem.indexOf(listForAdapter), itemNew)

                                            // The row is replaced in place only if its RowNumber
                                            // is unchanged. Otherwise the presenter reloads so the
                                            // new order shows.
                                            if (listForAdapter.RowNumber == jsonObject.getInt("RowNumber")){

                                                adapter.getMasterItems().set(index, itemNew)
                                                adapter.notifyItemChanged(index)
                                                isRowNumberChanged = false

                                            }
                                        } else {

                                            // category changed: insert the item after the last item of its new category
                                            var index2add = listMasterItem.size - 1

                                            for (idx in 0 until listMasterItem.size){
                                                if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                    && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                    index2add = idx

                                                }
                                            }

                                            listMasterItem.add(index2add+1,itemNew)

                                            var indexAdapter = adapter.getMasterItems().size - 1

                                            for (idx in 0 until adapter.getMasterItems().size){
                                                if(adapter.getMasterItems()[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                    && adapter.getMasterItems()[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                    indexAdapter = idx

                                                }
                                            }

                                            adapter.getMasterItems().add(indexAdapter + 1, itemNew)
                                            adapter.notifyItemInserted(indexAdapter + 1)

                                            // Must run after the insertion above, because
                                            // inserting before the old row shifts its index by
                                            // one.
                                            val indexOld = adapter.getMasterItems().indexOfFirst {
                                                it == listForAdapter && it.oldMi
                                            }

                                            adapter.getMasterItems().removeAt(indexOld)
                                            // The same index is removed from both adapter lists.
                                            // This assumes they are aligned.
                                            adapter.getAllmasterItems().removeAt(indexOld)
                                            adapter.notifyItemRemoved(indexOld)
                                        }

                                        isFound = true
                                        break
                                    }
                                }

                                if (isFound) {

                                    // A moved row or a changed category needs a full reload to put
                                    // everything in the right order.
                                    if (isRowNumberChanged || isCategoryChanged) {
                                        Log.d("logd", "isRowNumberChanged: ${jsonObject.getString("ItemName")}")
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    }

                                } else {

                                    // The item is not in the adapter, so it is treated as newly
                                    // added to the selected category.
                                    val itemToAdd = MasterItem.getItemByIDAndDevice(
                                        context,
                                        jsonObject.getInt("ItemID"),
                                        jsonObject.getInt("DeviceNo")
                                    )

                                    var markFound = false
                                    // Prevents listMasterItem from getting a second copy when it
                                    // already holds this item.
                                    for (idxMasterItemList in 0 until listMasterItem.size){

                                        if (listMasterItem[idxMasterItemList].RealItemID == jsonObject.getInt("ItemID") &&
                                            listMasterItem[idxMasterItemList].DeviceNo == jsonObject.getInt("DeviceNo")
                                        ){
                                            markFound = true
                                        }

                                    }

                                    if (!markFound) {
                                        var index = listMasterItem.size - 1
                                        for (idx in 0 until listMasterItem.size){
                                            if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                                && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                                index = idx

                                            }
                                        }

                                        listMasterItem.add(index+ 1,itemToAdd)
                                    }

                                    if (selectedCategory != null) {
                                        // RowNumber is used as the adapter position. Values past
                                        // the end are clamped to an append.
                                        if (itemToAdd.RowNumber < adapter.getMasterItems().size){
                                            adapter.getMasterItems().add(itemToAdd.RowNumber, itemToAdd)
                                            adapter.notifyItemInserted(adapter.getMasterItems().indexOf(itemToAdd))
                                        } else {
                                            adapter.getMasterItems().add(adapter.getMasterItems().size, itemToAdd)
                                            adapter.notifyItemInserted(adapter.getMasterItems().size -1)
                                        }
                                    } else {
                                        // With no category filter, the whole list is reloaded
                                        // instead of inserting one row.
                                        listItemPresenter.loadData(null, listMasterItem)
                                    }
                                }

                            } else if (jsonObject.has("ItemName")){

                                // the item belongs to a category other than the selected one
                                val itemNew = MasterItem.getItemByIDAndDevice(
                                    context,
                                    jsonObject.getInt("ItemID"),
                                    jsonObject.getInt("DeviceNo")
                                )

                                // The item has moved out of the selected category, so its row is
                                // taken off the screen. Its quantity is kept on the new copy.
                                adapterListItem?.getMasterItems()?.find {
                                    it.RealItemID == itemId && it.DeviceNo == itemDevNo
                                }?.let { listForAdapter ->

                                    itemNew.Quantity = listForAdapter.Quantity

                                    listForAdapter.oldMi = true

                                    val indexOld = adapterListItem?.getMasterItems()?.indexOfFirst {
                                        it == listForAdapter && it.oldMi
                                    }

                                    indexOld?.let {
                                        adapterListItem?.getMasterItems()?.removeAt(it)
                                        adapterListItem?.notifyItemRemoved(it)
                                    }
                                }

                                var markFound = false

                                // Removing inside the for loop is only safe because of the break
                                // right after it. Continuing to iterate would throw
                                // ConcurrentModificationException.
                                for (item in listMasterItem) {
                                    if (item.RealItemID==itemId && item.DeviceNo==itemDevNo){
                                        itemNew.Quantity = item.Quantity
                                        listMasterItem.removeAt(listMasterItem.indexOf(item))
                                        markFound = true
                                        break
                                    }
                                }


                                // An unknown item is appended. A known one is put back after the
                                // last item of its category, or at the end if none exists.
                                if (!markFound) {
                                    listMasterItem.add(itemNew)
                                } else {
                                    var index2add = listMasterItem.size - 1

                                    for (idx in 0 until listMasterItem.size){
                                        if(listMasterItem[idx].CategoryID == jsonObject.getInt("CategoryID")
                                        && listMasterItem[idx].CategoryDeviceNo == jsonObject.getInt("CategoryDeviceNo")){

                                            index2add = idx

                                        }
                                    }

                                    listMasterItem.add(index2add+1,itemNew)
                                }

                            }
                        } catch (e: JSONException) {

                            // not an item JSON: handle "itemID#deviceNo#Edit" and "itemID#deviceNo#Delete"
                            if(data!=null) {
                                // Expected format "itemID#deviceNo#Edit". IDs are compared as
                                // strings against the first two parts.
                                if (data.contains("#Edit")) {

                                    val masterItems = adapterListItem?.getMasterItems()
                                    if (masterItems != null) {
                                        var i = 0
                                        for (item in masterItems) {

                                            if (item.RealItemID.toString() == data.split("#")[0] &&
                                                item.DeviceNo.toString() == data.split("#")[1]
                                            ) {

                                                val itm = MasterItem.getItemByIDAndDevice(
                                                    context,
                                                    item.RealItemID, item.DeviceNo
                                                )

                                                // Only the visible row is replaced. When no adapter
                                                // exists, the presenter reloads instead.
                                                masterItems.set(i, itm)
                                                adapterListItem?.notifyItemChanged(i)

                                                break
                                            }

                                            i++
                                        }
                                    } else {
                                        listItemPresenter.loadData(selectedCategory, listMasterItem)
                                    }

                                } else if(data.contains("#Delete")){
                                    // A non-numeric ID here throws NumberFormatException, which
                                    // this catch block does not handle.
                                    val itemID=data.split("#")[0].toInt()
                                    val devNo=data.split("#")[1].toInt()

                                    // The break after remove is needed to avoid
                                    // ConcurrentModificationException.
                                    for (item in listMasterItem) {
                                        if (item.RealItemID == itemID &&
                                            item.DeviceNo == devNo){
                                            listMasterItem.remove(item)
                                            break
                                        }
                                    }

                                    adapterListItem?.getMasterItems()?.find {
                                        it.RealItemID == itemID && it.DeviceNo == devNo
                                    }?.let { itemDelete ->
                                        val index = adapterListItem?.getMasterItems()?.indexOf(itemDelete)
                                        adapterListItem?.getMasterItems()?.remove(itemDelete)

                                        index?.let {
                                            adapterListItem?.notifyItemRemoved(it)
                                        }
                                    }

                                    // The item is also dropped from the original list, so clearing
                                    // a search filter later does not bring the row back.
                                    adapterListItem?.getMasterItemsOri()?.find {
                                        it.RealItemID == itemID && it.DeviceNo == devNo
                                    }?.let { itemDelete ->
                                        adapterListItem?.getMasterItemsOri()?.remove(itemDelete)
                                    }

                                }

                            } else {
                                // A null payload falls through to a full reload of the current
                                // category.
                                listItemPresenter.loadData(selectedCategory, listMasterItem)
                            }
                        }

        }

    }

}
