/*
 * Turns app-wide bus events, a local broadcast and web-service data into calls on the home
 * screen's view. attachView registers a receiver whose updates come back through onDataUpdate,
 * which republishes EventPendingSale on the RxBus. listen() subscribes to that event and to others
 * on the bus, and each one becomes a single view call. The three loyalty loaders replace their
 * local tables and each set one flag in the shared LoadLoyaltyDataSucceded state. Other methods
 * sync server options and clock, and request an activation whose token comes back through a
 * callback; detachView unregisters the receiver.
 */
package com.brinolia.nuta.feature.home

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LoyaltyProgram
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.MemberActivity
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventCheckStockLoader
import com.brinolia.nuta.model.EventModel.EventCloseOutlet
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintHasNoPaper
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.EventModel.EventUserAccess
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.network.NetworkError
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.util

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.abs

import org.json.JSONException
import org.json.JSONObject

/**
 * Is also the IUpdateListener passed to DataUpdateEvent, so broadcast updates come back into
 * onDataUpdate. Subscriptions go into disposables, and every view call is made through mvpView?,
 * so an event that arrives with no view attached is dropped.
 */
class MainPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val rxBus: RxBus,
    val ws: InterfaceWS,
) : BasePresenter<MainInterface>(), IUpdateListener {

    /**
     * Holds the receiver made in attachView so that detachView unregisters that same object.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    companion object {
        /**
         * Lives in the companion, so every presenter instance and its observers share one state.
         * The flags are set by loadMemberActivities (first), loadLoyaltyProgramReward (sec) and
         * loadLoyaltyPrograms (third). The initial value already passes true as its first
         * constructor argument.
         */
        val LoadLoyaltyDataSucceded: MutableLiveData<Event<FlagLoadLoyaltyData>> =
            MutableLiveData(Event(FlagLoadLoyaltyData(true, false, false)))
    }

    override fun attachView(baseInterface: MainInterface) {
        super.attachView(baseInterface)
        // Only broadcasts whose action is ROOT_PACKAGE followed by ".sale" reach the receiver.
        val userAccessFilter = IntentFilter(util.ROOT_PACKAGE + ".sale")
        dataUpdateEvent = DataUpdateEvent(this)
        // From API 33, registering a receiver for non-system broadcasts needs an export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(dataUpdateEvent, userAccessFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(dataUpdateEvent, userAccessFilter)
        }
    }

    fun listen() {
        // Shows the current pending sale at once, so the view is correct before any
        // EventPendingSale arrives.
        mvpView?.pendingSale(Sale().getPendingSale(context))

        disposables?.add(
            rxBus.listen(EventCloseOutlet::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The event's withPrint flag picks which close routine the view runs.
                    if(it.withPrint) mvpView?.closeOutletPrint() else mvpView?.closeOutlet()
                }
        )

        disposables?.add(
            rxBus.listen(EventUserAccess::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.refreshUserAccessPermission(it.user)
                }
        )


        disposables?.add(
            rxBus.listen(EventPendingSale::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.pendingSale(Sale().getPendingSale(context))
                }
        )

        disposables?.add(
            rxBus.listen(EventPurchaseRefresh::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only the SettingNavBar class refreshes the menu; any other class is ignored.
                    when(it.isClass){
                        EventPurchaseRefresh.CLASS.SettingNavBar -> {
                            mvpView?.refreshMenu()
                        }
                        else -> {}
                    }
                }
        )

        disposables?.add(
            rxBus.listen(EventPrintFailed::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.showPrintFailedAlert(it)
                }
        )

        // The three printer loaders and the stock loader go through subscribeEvent rather than the
        // explicit main-thread observeOn used above.
        disposables?.add(
            rxBus.listen(EventPrintBarBTLoader::class.java).subscribeEvent{
                mvpView?.loaderPrintBtBar(it)
            }
        )

        disposables?.add(
            rxBus.listen(EventPrintKitchenBTLoader::class.java).subscribeEvent{
                mvpView?.loaderPrintBtKithen(it)
            }
        )

        disposables?.add(
            rxBus.listen(EventPrintCashierBTLoader::class.java).subscribeEvent{
                mvpView?.loaderPrintBtCashier(it)
            }
        )

        disposables?.add(
            rxBus.listen(EventPrintHasNoPaper::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setError(it.msgString)
                }
        )

        disposables?.add(
            rxBus.listen(EventCheckStockLoader::class.java).subscribeEvent{
                // The event's boolean is handed straight to the view to switch the stock-check
                // loader.
                mvpView?.loaderStockCheck(it.boolean)
            }
        )

        disposables?.add(
            rxBus.listen(EventRefresh::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when(it.isClass){
                        EventRefresh.CLASS.SettingLeftLabel -> {
                            mvpView?.refreshLabel()
                        }
                        else -> {}
                    }
                }
        )
    }


    fun checkCopySelfOutlet(){
        // The view is asked to copy only when a non-null result comes back.
        MasterItemNotDownloaded.getCopySelftOutlet(context)?.let {
            mvpView?.pleaseCopySelfOutlet(it)
        }
    }

    /**
     * Both name and value are ignored: every broadcast update becomes EventPendingSale(true),
     * which the subscription in listen turns into a fresh pending-sale query.
     */
    override fun onDataUpdate(name: String?, value: String?) {
        rxBus.publish(EventPendingSale(true))
    }

    override fun onDataUpdateWithIntent(name: String?, intent: Intent?) {
    }

    fun loadMemberActivities() {
        // The outlet id comes from the stored options each time the method is called.
        val outletid = GoposOptions().getOptions(context).OutletID

        disposables?.add(
            uiSubscribe(
                ws.GetMemberActivities(outletid),
                {
                    // An empty response leaves the local table as it was. A non-empty one deletes
                    // every row first and then inserts the new ones, so an exception partway
                    // through leaves only the rows inserted before it.
                    if (it.data.isNotEmpty()) {
                        try {
                            MemberActivity.deleteAll(context)
                            for (m in it.data) {

                                val ma = MemberActivity()
                                // Any missing numeric field is stored as 0, and any missing text
                                // field as an empty string.
                                ma.id = m.id?.toInt() ?: 0
                                ma.memberID = m.member_id?.toInt() ?: 0
                                ma.programID = m.program_id?.toInt() ?: 0
                                ma.pointQty = m.point_qty?.toInt() ?: 0
                                ma.activityDate = m.activity_date ?: ""
                                ma.note = m.note ?: ""
                                ma.rewardID = m.reward_id?.toInt() ?: 0

                                ma.insert(context)
                            }
                        } catch (e: Exception) {
                            Log.e("TAG", "loadMemberActivities: ${e.message}")
                        }
                    }
                    // Runs after the table step whatever its outcome, even for an empty response.
                    // The error callback does nothing, so a failed request leaves the flag
                    // unchanged.
                    val currentState = LoadLoyaltyDataSucceded.value?.peekContent()!!

                    // copy changes only first and keeps sec and third. Wrapping the result in a
                    // new Event gives observers fresh, unhandled content.
                    LoadLoyaltyDataSucceded.value = Event(
                        currentState.copy(
                            first = true,
                        )
                    )
                },
                {
                }
            )
        )
    }

    fun loadLoyaltyProgramReward() {
        val outletid = GoposOptions().getOptions(context).OutletID

        disposables?.add(
            uiSubscribe(
                ws.GetProgramRewards(outletid),
                {
                    // As with member activities, the old rewards are cleared only when the server
                    // returns at least one reward.
                    if (it.data.isNotEmpty()) {
                        try {
                            LoyaltyProgramRewards.deleteAll(context)
                            for (m in it.data) {
                                val pl = LoyaltyProgramRewards()
                                pl.id = m.id?.toInt() ?: 0
                                pl.programID = m.program_id?.toInt() ?: 0
                                pl.rewardType = m.reward_type?.toInt() ?: 0
                                pl.redeemPoint = m.redeem_point?.toInt() ?: 0
                                // discount is the only field converted to a Double; the other
                                // numbers are stored as Ints.
                                pl.discount = m.discount?.toDouble() ?: 0.0
                                pl.quantity = m.quantity?.toInt() ?: 0
                                pl.itemName = m.item_name ?: ""

                                pl.insert(context)
                            }
                        } catch (e: Exception) {
                            Log.e("TAG", "loadProgReward: ${e.message}")
                        }
                    }
                    // Marks the rewards step done by setting sec, keeping the other two flags.
                    val currentState = LoadLoyaltyDataSucceded.value?.peekContent()!!

                    LoadLoyaltyDataSucceded.value = Event(
                        currentState.copy(
                            sec = true,
                        )
                    )
                },
                {
                }
            )
        )
    }

    /**
     * Fetches the server's options and time. It copies three server settings into the local
     * options, then decides whether the device clock may differ from the server.
     */
    fun checkDiffrentDatesAllowance(options: GoposOptions,showAlert:((String)->Unit)?=null,dismissAlert:(()->Unit)?=null){
        disposables?.add(uiSubscribe(
            ws.getoptions(options.OutletID, "Nuta"),
            {
                try {
                    it.data.let { data ->
                        val getDate = data[0].tanggalJam
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // The server time is parsed in the device's default time zone with the
                        // same pattern used for logging below.
                        val serverDate = sdf.parse(getDate)!!
                        val nowDate = Date()

                        // abs makes a device that runs fast or slow count the same. For example, a
                        // gap of 7 minutes either way exceeds the 5-minute limit checked below.
                        val differeceMinut = abs(util.getDateDiff(nowDate,serverDate, TimeUnit.MINUTES))
                        Log.d(TAG, "checkDiffrentDatesAllowance minute diff: $differeceMinut")

                        // An empty server value keeps the local setting. Save runs only when the
                        // value actually changed.
                        if (data[0].allowDifferentDate.isNotEmpty()){
                            if(data[0].allowDifferentDate.toInt() != options.AllowDifferentDate){
                                options.AllowDifferentDate = data[0].allowDifferentDate.toInt()
                                options.Save(context)
                            }
                        }

                        if (data[0].isAccounting.isNotEmpty()){
                            if(data[0].isAccounting.toInt() != options.IsAccounting){
                                options.IsAccounting = data[0].isAccounting.toInt()
                                options.Save(context)
                            }
                        }

                        // The expiry is compared and stored as text, with no parsing.
                        if (data[0].accountingAktifSampai.isNotEmpty()){
                            if(data[0].accountingAktifSampai != options.AccountingAktifSampai){
                                options.AccountingAktifSampai = data[0].accountingAktifSampai
                                options.Save(context)
                            }
                        }

                        // Device clock more than 5 minutes off the server and not allowed
                        if (differeceMinut > 5 && options.AllowDifferentDate == 0) {
                            // The check reads AllowDifferentDate after the sync above, so a new
                            // server value applies on this same run. The message is the string
                            // resource followed by the server time and a period.
                            showAlert?.invoke(context.getString(R.string.tgl_jam_tidak_sesuai) + "${data[0].tanggalJam}.")
                        } else{
                            dismissAlert?.invoke()
                        }

                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        Log.d(TAG, "checkDiffrentDatesAllowance: ${getDate}\t${serverDate}")
                        Log.d(TAG, "checkDiffrentDatesAllowance current date: ${dateFormat.format(nowDate)}")

                    }
                } catch (e: Exception) {
                }
            },
            {

            }
        ))
    }

    fun loadLoyaltyPrograms() {
        val outletid = GoposOptions().getOptions(context).OutletID

        disposables?.add(
            uiSubscribe(
                ws.GetLoyaltyPrograms(outletid),
                {
                    // Unlike the other two loaders there is no emptiness check, so an empty
                    // response clears every stored program.
                    try {
                        LoyaltyProgram.deleteAll(context)
                        for (m in it.data) {
                            val pl = LoyaltyProgram()
                            pl.id = m.id?.toInt() ?: 0
                            pl.name = m.name ?: ""
                            pl.fromDate = m.from_date ?: ""
                            pl.toDate = m.to_date ?: ""
                            pl.newMemberPoint = m.new_member_point?.toInt() ?: 0
                            pl.minimumTransaction = m.minimum_transaction?.toInt() ?: 0
                            pl.getPoint = m.get_point?.toInt() ?: 0
                            pl.applyMultiple = m.apply_multiple?.toInt() ?: 0
                            pl.insert(context)
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "loadLoadProgram: ${e.message}")
                    }
                    // Sets third, keeping the other flags, once the table step has finished.
                    val currentState =
                        LoadLoyaltyDataSucceded.value?.peekContent()!!
                    LoadLoyaltyDataSucceded.value = Event(
                        currentState.copy(
                            third = true,
                        )
                    )
                },
                {
                }
            )
        )
    }

    override fun detachView() {
        super.detachView()
        // Removes the receiver registered by the matching attachView.
        context.unregisterReceiver(dataUpdateEvent)
    }

    fun postRequestActivation(
        interfaceCRM: InterfaceCRM,
        goption: GoposOptions,
        total: Int,
        activation_origin: String,
        kupon: String,
        callback: (String, String) -> Unit
    ) {
        // Company fields and the outlet id come from the options, and the stored expiry is
        // decrypted before sending. The literal arguments are passed unchanged.
        disposables?.add(uiSubscribe(
            interfaceCRM.PostRequestActivation(
                goption.CompanyName,
                goption.CompanyEmail,
                goption.CompanyAddress,
                "12 Bulan",
                "00001",
                goption.OutletID,
                total,
                activation_origin,
                "nutaposlite",
                util.decrypt(context, goption.expired),
                1,
                kupon
            ),
            {
                // The body is read once into a string, which is then used both for the status
                // check and for the full parse.
                val stringResponse = it.string()
                val status = getJsonStatus(stringResponse)
                // The status is matched ignoring case, and the code must equal the string "200".
                if (status.equals("OK",true)) {
                    val json = JSONObject(stringResponse)
                    val code = json.getString("code")
                    if (code == "200") {
                        val token = json.getString("token")
                        val id_pesanan= json.getString("id_pesanan")
                        // The callback runs only on full success; every failure path only logs,
                        // and the caller is never told.
                        callback(token, id_pesanan)
                    } else{ // if failure
                        Log.e("openMidtrans", "code " + code)

                    }
                }
                else { // if failure
                    Log.e("openMidtrans", "status " + status)


                }
            },
            {
                // Transport errors are wrapped in NetworkError and logged only when it gives a
                // non-null message.
                NetworkError(it).message?.let {
                    Log.e("openMidtrans", "status " + it)

                }
            }
        ))
    }

    /**
     * Returns the "status" field, or an empty string when the text is not JSON or has no such
     * field, so such a response fails the "OK" check.
     */
    public fun getJsonStatus(ex: String): String {
        var statusfinal = ""
        try {
            val js = JSONObject(ex)
            val status = js.getString("status")
            statusfinal = status
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return statusfinal
    }


}
