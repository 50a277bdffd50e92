/*
 * Presenter for the customer screen. It loads customers from the local store, shows them 100 per
 * page and narrows them with a text filter. It also applies single-customer changes that arrive by
 * broadcast or bus event, fetches a customer's sales history and member activities from the web
 * service, and saves, updates or deletes customers. Both the full list and the search results
 * share one page cursor and one page list, which the view reads through getPaginatedDatas.
 * attachView must come before detachView, and initPaginatedData must run before paging.
 */
package com.brinolia.nuta.feature.customer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import com.google.gson.Gson
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LoyaltyProgram
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MemberActivity
import com.brinolia.nuta.dataclass.RptPeriodSales
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventRefreshCustomer
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CustomerPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val ws: InterfaceWS,
    val rxBus: RxBus
) : BasePresenter<CustomerInterface>(), IUpdateListener {

    /**
     * Holds the list passed to initPaginatedData itself, not a copy, so that caller's list and
     * this field are the same object.
     */
    private var allCustomerDatas = arrayListOf<MasterCustomer>()
    /**
     * The only page list handed out; it is cleared and refilled in place on each page change.
     */
    private var paginatedCustomerDatas = arrayListOf<MasterCustomer>()
    /**
     * Filter matches; it is refilled only when a search finds something.
     */
    val allCustomerFromSearch = arrayListOf<MasterCustomer>()
    private var totalPage: Int = 0
    private val perPage: Int = 100
    private var currentPage: Int = 1
    var alldataSize: Int = 0
    private var dataUpdateEvent: DataUpdateEvent?=null
    var isSearchingViewNeedPaginate = allCustomerDatas.size > perPage

    /**
     * With fromSearch, the last page comes from the match count, for example 250 matches gives
     * ceil(2.5) = 3 pages. Otherwise totalPage from initPaginatedData is used. On the last page
     * the call does nothing.
     */
    fun getNextPage(fromSearch: Boolean = false){
        val lastPage = if (fromSearch) ceil(allCustomerFromSearch.size.toDouble() / perPage).toInt() else totalPage
        if (currentPage == lastPage) return
        currentPage++
        getCustomerDatas(currentPage, fromSearch)
    }

    /**
     * Page 1 is the floor; going back from it does nothing.
     */
    fun getPrevPage(fromSearch: Boolean = false){
        if (currentPage == 1) return
        currentPage--
        getCustomerDatas(currentPage, fromSearch)
    }

    fun getCustomerDatas(page: Int, fromSearch: Boolean = false){
        CoroutineScope(Dispatchers.Main).launch {
            // currentPage is set inside the main-thread coroutine, so getNextPage and getPrevPage
            // compare against a value that may not be updated yet.
            currentPage = page
            // Paging bounds come from the search list or the full list, matching the list sliced
            // below.
            val allDataSize = if(fromSearch) allCustomerFromSearch.size else alldataSize

            // The zero-based first index of the page: page 3 gives 300 - 100 = 200.
            val start = (currentPage * perPage) - perPage
            // A page past the data, or any page of an empty list, returns without changing the
            // page list or telling the view.
            if (start > allDataSize - 1) return@launch

            val totalPageNeededBySearching = if(fromSearch) ceil(allDataSize.toDouble() / perPage).toInt() else totalPage
            val listDatasFromSearch = if(!fromSearch) allCustomerDatas else allCustomerFromSearch
            // Slices to the end and keeps at most perPage items, so the last page may be short.
            // For example, 250 items on page 3 gives indices 200 to 249.
            val tempValue = listDatasFromSearch.slice(start until allDataSize).take(perPage)
            paginatedCustomerDatas.clear()
            paginatedCustomerDatas.addAll(tempValue)
            mvpView?.refreshCustomerAdapter()
            mvpView?.updatePage("$currentPage dari $totalPageNeededBySearching")
        }
    }

    /**
     * Must run before paging, since it sets alldataSize and totalPage. With zero customers
     * totalPage is 0, and page 1 returns early at the bounds check.
     */
    fun initPaginatedData(datas: ArrayList<MasterCustomer>){
        paginatedCustomerDatas.clear()
        allCustomerDatas = datas
        alldataSize = allCustomerDatas.size
        totalPage = ceil(alldataSize.toDouble() / perPage).toInt()
        getCustomerDatas(1)
    }

    fun getPaginatedDatas(): ArrayList<MasterCustomer> {
        return paginatedCustomerDatas
    }

    /**
     * Each call builds a new Filterable. Android runs performFiltering off the main thread and
     * publishResults on it.
     */
    fun filterCustomerDatas(): Filterable = object : Filterable {
        override fun getFilter(): Filter = object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults? {
                val searchValue = charSequence.toString()
                val results = FilterResults()
                val temp = arrayListOf<MasterCustomer>()
                try {
                    // Empty search text yields no matches, and publishResults then goes back to
                    // the full list.
                    if (searchValue.isEmpty()) {
                        temp.clear()
                    } else {
                        // A new search always starts again from page 1.
                        currentPage = 1
                        for (item in allCustomerDatas) {
                            // Name, address and email match case-insensitively using Locale.ROOT.
                            // Phone must contain the text exactly as typed.
                            if (item.CustomerName.lowercase(Locale.ROOT).contains(searchValue.lowercase(
                                    Locale.ROOT)) ||
                                item.CustomerAddress.lowercase(Locale.ROOT).contains(searchValue.lowercase(
                                    Locale.ROOT)) ||
                                item.CustomerEmail.lowercase(Locale.ROOT).contains(searchValue.lowercase(
                                    Locale.ROOT)) ||
                                item.CustomerPhone.contains(searchValue)) {
                                temp.add(item)
                            }
                        }

                        // When nothing matches, a toast names the text and the empty result
                        // restores the full list.
                        if(temp.isEmpty()) Toast.makeText(context, "$searchValue tidak ditemukan", Toast.LENGTH_SHORT).show()
                    }
                    results.values = temp
                } catch (e: Exception) {
                    // If matching throws, the matches found so far are still returned.
                    results.values = temp
                }
                return results
            }

            override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
                val filteredList = results?.values as ArrayList<MasterCustomer>
                // Search results are paged with fromSearch = true. An empty result resets paging
                // over allCustomerDatas.
                if(filteredList.isNotEmpty()) {
                    allCustomerFromSearch.clear()
                    allCustomerFromSearch.addAll(filteredList)
                    getCustomerDatas(1, true)
                }else{
                    initPaginatedData(allCustomerDatas)
                }
            }
        }
    }

    override fun attachView(baseInterface: CustomerInterface) {
        super.attachView(baseInterface)
        // The receiver is built with this presenter as its IUpdateListener.
        dataUpdateEvent = DataUpdateEvent(this)
        // On Android 13 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from
        // this app.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercustomer"), Context.RECEIVER_NOT_EXPORTED)
        }else{
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercustomer"))
        }
    }

    override fun detachView() {
        super.detachView()
        // Unregisters the instance made in attachView. Android throws if a receiver that was never
        // registered is unregistered, so attachView must come first.
        context.unregisterReceiver(dataUpdateEvent)
    }

    /**
     * Every EventRefreshCustomer on the bus reloads the whole list on the main thread. The
     * subscription goes into disposables with the others.
     */
    fun listen(){
        disposables?.add(rxBus.listen(EventRefreshCustomer::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                Log.e("refersh", "true")
                loadData()
            })
    }

    fun loadData(){
        // The result is handled on the main thread. It rebuilds paging from page 1 and then asks
        // the view to show the list.
        disposables?.add(getMasterCustomer().observeOn(AndroidSchedulers.mainThread()).subscribe{
            initPaginatedData(it)
            mvpView?.setList()
        })
    }

    fun loadData(id: Int, goposOptions: GoposOptions){
        // Reads one customer by id at once, on the calling thread.
        mvpView?.setData(MasterCustomer().getCustomerByID(context, id))
    }

    fun needShowMemberFeature(): Boolean {
        val goposOptions = GoposOptions().getOptions(context)
        // With per-transaction billing, the member feature needs IsLoyalty == 1 and an active
        // program. With any other billing type, an active program is enough.
        return if (goposOptions.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
            return (goposOptions.IsLoyalty == 1) && hasActiveProgramLoyalti()
        } else {
            hasActiveProgramLoyalti()
        }
    }

    private fun hasActiveProgramLoyalti() = LoyaltyProgram.isAnyActivePrograms(context)

    fun loadCustomerHistory(goptions: GoposOptions, realCustomerID : Int, deviceNo: Int){
        disposables?.add(ws.getCustomerHistory2(goptions.OutletID, realCustomerID, deviceNo).observeOn(AndroidSchedulers.mainThread()).uiSubscribe({
            val temp = arrayListOf<RptPeriodSales>()
            val listName = arrayListOf<String>()
            // Serialises the response only to log it.
            Gson().toJson(it).also { valueDatas ->
                Log.d(TAG, "loadCustomerHistory: $valueDatas")
            }
            it.customerHistory.forEach { datas ->
                val rptPeriodSales = RptPeriodSales()
                rptPeriodSales.SaleNumber = datas.nomor
                rptPeriodSales.OpsiMakan = datas.opsiMakan
                // Expects tanggal to contain a comma. The date is the text before the first comma,
                // and the time is the text after it with its first character removed.
                rptPeriodSales.SaleDate = datas.tanggal.split(",")[0]
                rptPeriodSales.SaleTime = datas.tanggal.split(",")[1].substring(1)
                rptPeriodSales.SaleDateTime = util.formatStrDateToIndonesia(rptPeriodSales.SaleDate) + ", " + rptPeriodSales.SaleTime
                rptPeriodSales.CustomerName = datas.pelanggan
                rptPeriodSales.ItemName = datas.item
                // A variant is appended after a space, and extras after a "#n" marker.
                if(datas.varian.isNotEmpty()) rptPeriodSales.ItemName += " ${datas.varian}"
                if(datas.pilihanExtra.isNotEmpty()) rptPeriodSales.ItemName += "#n${datas.pilihanExtra}"
                rptPeriodSales.UnitPrice = datas.hargaSatuan.toDouble()
                rptPeriodSales.Quantity = datas.qty.toDouble()
                rptPeriodSales.SubTotal = datas.subTotal.toDouble()
                rptPeriodSales.Discount = datas.diskon
                rptPeriodSales.NamaOutlet = datas.namaOutlet
                rptPeriodSales.Total = datas.total.toDouble()
                rptPeriodSales.SaleNote = datas.saleNotes
                rptPeriodSales.PhotoPath = datas.notesPhotoPathOrUrl
                // A row is a group header only if it is the first row seen for its
                // SaleNumber#NamaOutlet key.
                if(!listName.contains("${rptPeriodSales.SaleNumber}#${rptPeriodSales.NamaOutlet}")){
                    rptPeriodSales.IsGroupHeader = true
                    listName.add("${rptPeriodSales.SaleNumber}#${rptPeriodSales.NamaOutlet}")
                }else{
                    rptPeriodSales.IsGroupHeader = false
                }

                temp.add(rptPeriodSales)
            }
            // Regroups the rows by key, with keys in first-seen order and rows in their original
            // order within each key. Rows A1, B1, A2 become A1, A2, B1, so each header stays first
            // in its group.
            val listNameWithoutDupes = removeArrayDuplicates(temp.map { "${it.SaleNumber}#${it.NamaOutlet}" }.toTypedArray())
            val sortedlist = arrayListOf<RptPeriodSales>()
            listNameWithoutDupes.forEach { name ->
                temp.filter { "${it.SaleNumber}#${it.NamaOutlet}" == name }.apply {
                    sortedlist.addAll(this)
                }
            }
            mvpView?.setCustomerHistory(ArrayList(sortedlist))
        }, {
            mvpView?.setError(
                it.message ?: "Unable to connect"
            )
        }, {}))
    }

    fun removeArrayDuplicates(duplicates: Array<String>) : Array<String> {
        // distinct keeps the first occurrence of each string, in its original order.
        return duplicates.distinct().toTypedArray()
    }

    fun saveData(goposOptions: GoposOptions, masterCustomer: MasterCustomer) {
        // The customer is stamped with this device's number before it is stored.
        masterCustomer.DeviceNo = goposOptions.DeviceNo
        val errorMsg = masterCustomer.addCustomer(context)
        // An empty error string means the store accepted the customer.
        if (errorMsg.isEmpty()) {
            mvpView?.successSave()
        }else{
            mvpView?.setError(errorMsg)
        }
    }

    fun deleteData(masterCustomer: MasterCustomer) {
        val errorMsg = masterCustomer.deleteCustomer(context)
        if (errorMsg.isEmpty()) {
            // After a delete, the whole list is reloaded and paging restarts at page 1.
            loadData()
        }else{
            mvpView?.setError(errorMsg)
        }
    }

    fun updateData(masterCustomer: MasterCustomer) {
        val errorMsg = masterCustomer.updateCustomer(context)
        if(errorMsg.isEmpty()){
            mvpView?.successSave()
        }else {
            mvpView?.setError(errorMsg)
        }
    }

    fun getMasterCustomer(): Observable<ArrayList<MasterCustomer>>{
        // Observable.just takes a value that already exists, so the customer list is read on the
        // calling thread when this is called, not when it is subscribed to.
        return Observable.just(MasterCustomer().getListCustomer(context))
    }

    override fun onDataUpdate(tableName: String?, Id: String?) {
        //id = "CustomerID#DeviceNo"
        if (Id != null && Id.contains('#')){
            // The length lost by removing every '#' is the count of '#'. For example, "12#3" has
            // one, so customer 12 of device 3 is read and added. "12#3#" has two, so customer 12
            // of device 3 is removed from the view's list.
            val maxCountingParsing = Id.length
            val countingParsingWithoutInvalidChar = Id.replace("#","").length
            if(maxCountingParsing - countingParsingWithoutInvalidChar == 1){
                val fragmentNote = (Id).split("#")
                val customer = MasterCustomer().getCustomerByIDAndDevice(context, fragmentNote[0].toInt(), fragmentNote[1].toInt())
                mvpView?.addCustomerToList(customer)
            }else{
                val fragmentate = (Id).split("#")
                mvpView?.deleteCustomerFromList(fragmentate[0].toInt(), fragmentate[1].toInt())
            }
        }
    }

    /**
     * Intent-based updates are ignored.
     */
    override fun onDataUpdateWithIntent(tableName: String?, intent: Intent?) {

    }

    fun loadMemberActivities(masterCustomer: MasterCustomer) {
        val goposOptions = GoposOptions().getOptions(context)
        disposables?.add(
            ws.GetMemberActivities(goposOptions.OutletID, masterCustomer.MemberID).uiSubscribe(
            onSuccess = { response ->

            if (response.data.isNotEmpty()){
                // Each record's row is deleted by id before the insert, inside one transaction, so
                // fetching again replaces rows instead of duplicating them. Missing fields become
                // 0 or an empty string.
                Utils.dbTransaction(context) {
                    response.data.forEach { data ->
                        MemberActivity.deleteById(context, (data.id ?: "0").toInt())
                        val memberActivity = MemberActivity()
                        memberActivity.id = (data.id ?: "0").toInt()
                        memberActivity.memberID = (data.member_id ?: "0").toInt()
                        memberActivity.programID = (data.program_id ?: "0").toInt()
                        memberActivity.pointQty = (data.point_qty ?: "0").toInt()
                        memberActivity.activityDate = data.activity_date ?: ""
                        memberActivity.note = data.note ?: ""
                        memberActivity.rewardID = (data.reward_id ?: "0").toInt()
                        memberActivity.insert(context)
                    }
                }
            }

            mvpView?.showLoyaltyReward(MasterCustomer.getCustomerByIDAndDeviceStatic(context, masterCustomer.RealCustomerID, masterCustomer.DeviceNo))

        }, onFailure = {

        }))
    }

    /**
     * Inserts sample rows for member activities, loyalty rewards and loyalty programs, in that
     * order, using the given context rather than the injected one.
     */
    fun createDummy(context: Context) {

        MemberActivity.dummyData().forEach { data ->
            data.insert(context)
        }

        LoyaltyProgramRewards.dummyData().forEach { data ->
            data.insert(context)
        }

        LoyaltyProgram.dummyDatas().forEach { data ->
            data.insert(context)
        }

    }

}
