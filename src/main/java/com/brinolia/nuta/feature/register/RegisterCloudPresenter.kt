/*
 * Presenter for the cloud registration and sign-in screens. Each public method sends one request
 * through uiSubscribe, reads the JSON reply's "status" field, and then calls the attached view's
 * success, error and dismiss callbacks. Calls only run when disposables is non-null, because the
 * safe call skips evaluating its argument. A GoposOptions object passed in by the caller carries
 * state between steps: doRegister fills OutletID and PerusahaanID, which confirmRegister and
 * cancelRegister then send. confirmRegister copies those values into NutaEnvironment, and
 * createDummyAfterAddOutlet and registerFcmToNutacloud read them from there. The FCM methods chain
 * into each other to finish the flow.
 */
package com.brinolia.nuta.feature.register

import android.content.Context
import android.provider.Settings
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Outlet
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.network.InterfaceAPI
import com.brinolia.nuta.network.InterfaceBackend
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.network.NetworkError
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.RestClient

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

/**
 * The context is the activity context and is used for saving GoposOptions, shared preferences,
 * package info and the URL lookup in setAllFcmHaveBeenReceived.
 */
class RegisterCloudPresenter @Inject constructor(
        @param:ActivityContext val context: Context
        , val interfaceAPI: InterfaceAPI
        , interfaceBackend: InterfaceBackend
        , val dbAdapter: DBAdapter
        , val interfaceWS: InterfaceWS) : BasePresenter<RegisterCloudInterface>() {

    /**
     * Only sendTokenToServer reads this. Because it is a var, the backend it posts to can be
     * swapped after construction.
     */
    var backendService: InterfaceBackend = interfaceBackend

    override fun attachView(baseInterface: RegisterCloudInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    /**
     * Sends the company, outlet, contact and business-type fields from goposOptions, together with
     * the password, referral code and device details. An OK reply puts the server-issued outlet
     * and company ids into goposOptions and saves them. Any other status, including the empty
     * string returned for a non-JSON body, shows the joined message lines instead.
     */
    fun doRegister(androidid: String, password: String, referalCode: String
                   , goposOptions: GoposOptions, deviceType: String
                   , deviceName: String, versionCode: String) {
        disposables?.add(
                uiSubscribe(interfaceAPI.PostRegisterNew(androidid, goposOptions.CompanyName
                        , goposOptions.OutletName, goposOptions.CompanyAddress
                        , goposOptions.UsernameRegistrasi, password
                        , goposOptions.CompanyEmail, goposOptions.MobilePhone, goposOptions.JenisBisnis
                        , deviceType, deviceName, versionCode, referalCode)
                        , { responseBody ->
                    val responsebody = responseBody.string()

                    // The comparison ignores case, so "ok", "OK" and "Ok" all count as success.
                    if (getJsonStatus(responsebody).equals("OK", ignoreCase = true)) {
                        val obj = JSONObject(responsebody)
                        // outletid arrives as a string inside the "message" object and is parsed
                        // to Int. A non-numeric value throws at this point, before anything is
                        // saved.
                        goposOptions.OutletID = Integer.parseInt(obj.getJSONObject("message").getString("outletid"))
                        goposOptions.PerusahaanID = obj.getJSONObject("message").getString("idperusahaan")
                        var nomordefaultcs = ""
                        // If "nomorcs" is missing or the checker fails, nomordefaultcs stays ""
                        // and registration still succeeds. On success the number is stored in slot
                        // 1 and read back from the same slot.
                        try {
                            BluetoothStatusChecker.getInstance(context).createNomorCS(1, obj.getJSONObject("message").getString("nomorcs"))
                            nomordefaultcs = BluetoothStatusChecker.getInstance(context).getNomorCS(1)
                        } catch (e: Exception) {
                        }

                        // Saving before notifying the view means the new ids are persisted before
                        // the next step, confirmRegister, reads them.
                        goposOptions.Save(context)
                        mvpView?.setSuccessRegister(goposOptions, nomordefaultcs)
                    } else {
                        val errorMesaage = getJsonMessage(responsebody)
                        mvpView?.setError(errorMesaage)
                    }
                    // Runs after both the success and the error branch, so the progress indicator
                    // closes either way.
                    mvpView?.dismiss()
                }
                ) { throwable ->
                    mvpView?.dismiss()

                    // Transport failures are mapped through NetworkError. When its message is
                    // null, the view is only dismissed and no error is shown.
                    val errorMessage = NetworkError(throwable).message
                    if (errorMessage != null) {
                        mvpView?.setError(errorMessage)
                    }
                }
        )
    }

    /**
     * Posts the personal data. On an "ok" status it echoes the same three values back to the view,
     * so the view receives exactly what was sent rather than anything from the server.
     */
    fun saveRegister(name: String, email: String, numberPhone: String, referalCode: String) {
        disposables?.add(
                uiSubscribe(interfaceAPI.SaveRegisterPersonalData(name, email, numberPhone, referalCode)
                        , { responseBody ->
                    val responsebody = responseBody.string()
                    if (getJsonStatus(responsebody).equals("ok", ignoreCase = true)) {
                        mvpView?.setSuccessRegisterPersonalData(name, email, numberPhone)
                    } else {
                        val message = getJsonMessage(responsebody)
                        mvpView?.setError(message)
                    }
                    mvpView?.dismiss()
                }
                ) { throwable ->
                    mvpView?.dismiss()
                    val errorMessage = NetworkError(throwable).message
                    if (errorMessage != null) {
                        mvpView?.setError(errorMessage)
                    }
                }
        )
    }

    /**
     * Confirms registration with the verification code, using the ids that doRegister stored. For
     * the user argument: with PreviousDatabaseVersion 25 and UserName "kasir", "kasir" is sent.
     * With version 24, or with an empty UserName, androidid is sent.
     */
    fun confirmRegister(androidid: String, emailSignIn: String
                        , goposOptions: GoposOptions, kode: String) {

        disposables?.add(uiSubscribe(interfaceAPI.PostRegisterConfirm(goposOptions.PerusahaanID
                , goposOptions.UsernameRegistrasi
                , goposOptions.OutletID
                , if (goposOptions.PreviousDatabaseVersion > 24 && !TextUtils.isEmpty(goposOptions.UserName))
                    goposOptions.UserName else androidid
                , kode)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()

            val jsonStatus = getJsonStatus(str)
            // On "ok" the options become verified and logged in as "Admin" and are saved. The
            // identity fields are then copied into NutaEnvironment so later calls that read the
            // environment see this outlet. A status that is neither ok nor fail produces no
            // message at all.
            if (jsonStatus.equals("ok", ignoreCase = true)) {
                goposOptions.Verified = true
                goposOptions.LoggedinUsername = "Admin"
                goposOptions.Save(context)
                NutaEnvironment.OutletID = goposOptions.OutletID
                NutaEnvironment.UsernameRegistrasi = goposOptions.UsernameRegistrasi
                NutaEnvironment.PerusahaanID = goposOptions.PerusahaanID
                NutaEnvironment.PerusahaanName = goposOptions.CompanyName
                NutaEnvironment.OutletName =goposOptions.OutletName
                mvpView?.setSuccessConfirmRegister(goposOptions)
            } else if (jsonStatus.equals("fail", ignoreCase = true)) {
                mvpView?.dismiss()
                // A "fail" status always shows this fixed wrong-code text, ignoring whatever
                // message the server sent.
                mvpView?.setError("Kode verifikasi yang anda masukkan salah, silahkan periksa ulang atau tekan tombol \"kembali\" lalu tekan ulang tombol \"daftar\"")
            }

        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * Asks the web service to create starter data for the company. Only a numeric status of 200
     * continues, into registerFcmToNutacloud(false), which ends with setSuccessFcmReceived rather
     * than the received-sync call. Any other code, including the 0 returned for a non-JSON body,
     * shows the raw body.
     */
    fun createDummyAfterRegister(goposOptions: GoposOptions) {
        disposables?.add(uiSubscribe(interfaceWS.PostRegistrationCreateDummy(goposOptions.PerusahaanID)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val status = getJsonStatusInt(str)
            if (Integer.valueOf(status).equals(200)) {
                registerFcmToNutacloud(false)
            } else {
                mvpView?.setError(str)
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * Reads the company and outlet ids from NutaEnvironment rather than from the goposOptions
     * argument. Success is silent and only a non-200 status reaches the view.
     */
    fun createDummyAfterAddOutlet(goposOptions: GoposOptions) {
        disposables?.add(uiSubscribe(interfaceWS.PostAddCoutletCreateDummy(NutaEnvironment.PerusahaanID, NutaEnvironment.OutletID)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val status = getJsonStatusInt(str)
            if (!Integer.valueOf(status).equals(200)) {
                mvpView?.setError(str)
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * Cancels a pending registration using the ids saved by doRegister.
     */
    fun cancelRegister(androidid: String, goposOptions: GoposOptions) {

        disposables?.add(uiSubscribe(interfaceAPI.PostRegisterCancel(
                goposOptions.UsernameRegistrasi,
                goposOptions.OutletID,
                goposOptions.PerusahaanID,
                androidid
        )
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val jsonStatus = getJsonStatus(str)
            // The view is notified before the fields are cleared, so it still receives the
            // filled-in options. Only email, phone, registration username and outlet name are
            // blanked. OutletID and PerusahaanID are kept in the saved options.
            if (jsonStatus.equals("OK", ignoreCase = true)) {
                mvpView?.setSuccessCancelRegister(goposOptions)
                goposOptions.CompanyEmail = ""
                goposOptions.MobilePhone = ""
                goposOptions.UsernameRegistrasi = ""
                goposOptions.OutletName = ""
                goposOptions.Save(context)
            } else if (jsonStatus.equals("fail", ignoreCase = true)) {
                mvpView?.setError(getJsonMessage(str))
            }

        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * On "ok" the reply's message object must contain idperusahaan, which is passed on as a
     * string. On "fail" the server's message lines are shown.
     */
    fun checkCompany(perusahaanSignIn: String) {
        disposables?.add(uiSubscribe(interfaceAPI.PostCheckCompany(perusahaanSignIn)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val jsonStatus = getJsonStatus(str)
            if (jsonStatus.equals("ok", ignoreCase = true)) {
                val obj = JSONObject(str)
                val idPerusahaanStr = obj.getJSONObject("message").getString("idperusahaan")
                mvpView?.setSuccessCheckCompany(idPerusahaanStr)
            } else if (jsonStatus.equals("fail", ignoreCase = true)) {
                mvpView?.setError(getJsonMessage(str))
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * On "ok" the user passed to the view is the message array joined with newlines. If "message"
     * is an object rather than an array, getJsonMessage returns "" and the view gets an empty
     * string.
     */
    fun authLogin(u: String, p: String, c: String) {
        disposables?.add(uiSubscribe(interfaceAPI.PostLogin(u,p,c)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val jsonStatus = getJsonStatus(str)
            if (jsonStatus.equals("ok", ignoreCase = true)) {
                val user = getJsonMessage(str)
                mvpView?.setSuccessAuthLogin(user)
            } else if (jsonStatus.equals("fail", ignoreCase = true)) {
                mvpView?.setError(getJsonMessage(str))
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * Activates an outlet for this device; the fourth request argument is always 1. On OK it makes
     * sure a local Admin row carries emailSignIn, sets the logged-in user to Admin, and passes the
     * reply's message to the view as an Int. The message must therefore be a one-element array
     * holding digits, e.g. ["12"] gives 12.
     */
    fun setActiveOutlet(username: String, outlet: Int
                        , androidid: String, emailSignIn: String, goposOptions: GoposOptions, deviceType: String, deviceName: String) {

        disposables?.add(uiSubscribe(interfaceAPI.PostSetActiveOutlet(username,outlet,androidid,1,deviceType,deviceName)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val jsonStatus = getJsonStatus(str)
            if (jsonStatus.equals("OK", ignoreCase = true)) {

                //UPDATE EMAIL TO DATABASE
                val user = dbAdapter.daortUser.queryForEq("Username", "Admin")
                // queryForEq can return several rows, but only the first one is updated.
                if (user.size > 0) {
                    //UPDATE EXISTING ADMIN
                    val userAdmin = user[0]
                    userAdmin.Email = emailSignIn
                    dbAdapter.daortUser.update(userAdmin)

                    goposOptions.LoggedinUsername = "Admin"
                    goposOptions.Save(context)

                    mvpView?.setSuccessActiveOutlet(Integer.parseInt(getJsonMessage(str)))

                } else {
                    //CREATE ADMIN
                    val userAdmin = User("Admin", "12345", User.ADMIN, context)
                    // A new Admin row is marked for creation sync and tied to device 1 and real
                    // user id 1.
                    userAdmin.SynMode = SynModeConstant.SYN_CREATE
                    userAdmin.DeviceNo = 1
                    userAdmin.RealUserID = 1
                    // If the version code cannot be read, the exception goes to Crashlytics and
                    // CreatedVersionCode keeps whatever value the User constructor set.
                    try {
                        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        userAdmin.CreatedVersionCode = pInfo.versionCode
                    } catch (e: Exception) {
                        //firebase crastics log
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    userAdmin.Email = emailSignIn
                    dbAdapter.daortUser.create(userAdmin)
                    goposOptions.LoggedinUsername = "Admin"
                    goposOptions.Save(context)

                    mvpView?.setSuccessActiveOutlet(Integer.parseInt(getJsonMessage(str)))
                }
            } else if (jsonStatus.equals("Fail", ignoreCase = true)) {
                // On Fail the whole raw reply is shown rather than the extracted message lines.
                mvpView?.setError(str)
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * The business-type list reply is not parsed here. When the numeric status is 200, the whole
     * JSON string is handed to the view.
     */
    fun getListJenisBisnis() {
        disposables?.add(uiSubscribe(interfaceWS.GetListJenisBisnis()
                ,{ responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val code = getJsonStatusInt(str)
            if(code == 200) {
                mvpView?.setListJenisBisnis(str)
            }else{
                mvpView?.setError(str)
            }
        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }

    /**
     * Loads the outlets the signed-in user can pick from.
     */
    fun getListOutlet(perusahaanId: String, userSignIn: String) {

        disposables?.add(uiSubscribe(interfaceAPI.GetOutlets(perusahaanId, userSignIn)
                , { responseBody ->
            mvpView?.dismiss()
            val str = responseBody.string()
            val jsonStatus = getJsonStatus(str)
            if (jsonStatus.equals("OK", ignoreCase = true)) {
                val obj = JSONObject(str)
                val objArr = obj.getJSONArray("message")

                val outletResultList = ArrayList<Outlet>()
                // Each element must have outletid (numeric text), outletname and outletaddress. An
                // empty array gives an empty list, which is still delivered to the view.
                for (i in 0 until objArr.length()) {
                    //Creating a json object of the current index
                    val outlet = Outlet()
                    val obj1 = objArr.getJSONObject(i)
                    outlet.OutletID = Integer.parseInt(obj1.getString("outletid"))
                    outlet.OutletName = obj1.getString("outletname")
                    outlet.OutletAddress = obj1.getString("outletaddress")
                    outletResultList.add(outlet)
                }
                mvpView?.setListOutlets(outletResultList)
            } else if (jsonStatus.equals("Fail", ignoreCase = true)) {
                mvpView?.setError(getJsonMessage(str))
            }

        }
        ) { throwable ->
            mvpView?.dismiss()
            val errorMessage = NetworkError(throwable).message
            if (errorMessage != null) {
                mvpView?.setError(errorMessage)
            }
        }
        )
    }


    /**
     * Returns "" when the body is not JSON or has no "status" key. Callers compare with ok or fail
     * and treat "" as neither.
     */
    fun getJsonStatus(ex: String): String {
        var status = ""
        try {
            val jObject = JSONObject(ex)
            status = jObject.getString("status")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return status
    }

    /**
     * Returns 0 on any parse failure. getInt also accepts a numeric string, so a status of "200"
     * reads as 200.
     */
    fun getJsonStatusInt(ex: String): Int {
        var status = 0
        try {
            val jObject = JSONObject(ex)
            status = jObject.getInt("status")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return status
    }

    /**
     * Joins every entry of the "message" array with newlines and then drops the leading one. For
     * example, ["a","b"] builds "\na\nb" and returns "a\nb", and an empty array returns "". A
     * non-array message throws before the loop and gives "".
     */
    fun getJsonMessage(ex: String): String {
        var msg = ""

        try {
            val jObject = JSONObject(ex)
            val obj1 = jObject.getJSONArray("message")
            for (i in 0 until obj1.length()) {
                msg += "\n" + obj1.getString(i)
            }
            if (msg.length > 0)
                msg = msg.substring(1)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return msg
    }

    /**
     * Skips the server registration when no token is stored in preferences. needSetReceived
     * chooses the follow-up: true syncs the received flags, while false only reports success.
     */
    fun registerFcmToNutacloud(needSetReceived: Boolean = true) {
        val preference = MySharedPreference(context)
        if (preference.getToken().length != 0) {
            val refreshedToken = preference.getToken()
            // The outlet id and device number are taken from NutaEnvironment, so confirmRegister
            // or sign-in must have set them first.
            val selectedOutletId = Integer.toString(NutaEnvironment.OutletID)
            val selectedDeviceNo = Integer.toString(NutaEnvironment.DeviceNo)
            sendTokenToServer(refreshedToken, selectedOutletId, selectedDeviceNo, needSetReceived)
        } else {
            if (needSetReceived)
                setAllFcmHaveBeenReceived()
            else
                mvpView?.setSuccessFcmReceived()
        }
    }

    /**
     * Tells the web service that every notification for this device has been received.
     */
    fun setAllFcmHaveBeenReceived() {

        //kirim ke nutacloud bahwa semua notif untuk device ini sudah diterima
        val WS_URL = NutaEnvironment.get(context).varString("ws-url") + "synfcmreceived"
        val client = RestClient(WS_URL)
        // The outlet id is sent both as username and as DeviceID, and the device number both as
        // devicesender and as DeviceNo.
        client.AddParam("username", NutaEnvironment.OutletID.toString())
        client.AddParam("devid", Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID))
        client.AddParam("devicesender", NutaEnvironment.DeviceNo.toString())

        client.AddParam("ReceivedID", "0")
        client.AddParam("MessageID", "All")
        client.AddParam("DeviceNo", NutaEnvironment.DeviceNo.toString())
        client.AddParam("DeviceID", NutaEnvironment.OutletID.toString())
        client.AddParam("Varian", "Nuta")
        client.SetRequestMethod(RestClient.RequestMethod.POST)

        try {
            // The reply is awaited with get() and cast to String. Any exception, including a
            // failed cast, ends in the catch below.
            val result = client.execute("").get() as String
            val statusApi = getJsonStatus(result)
            // Unlike the other status checks, this one is case-sensitive, so only exactly "OK"
            // counts as success. Statuses other than OK or fail are ignored.
            if (statusApi == "OK") {
                mvpView?.setSuccessFcmReceived()
            } else {
                if (statusApi.toLowerCase() == "fail") {
                    mvpView?.setError("Gagal terhubung ke nutacloud : " + result)
                }
            }
        } catch (e: Exception) {
            mvpView?.setError("Gagal terhubung ke nutacloud : $e")
            e.printStackTrace()
        }

    }

    /**
     * Registers the FCM token with the backend. The returned subscription is not added to
     * disposables, unlike the other requests.
     */
    fun sendTokenToServer(token: String, outletID: String, deviceNo: String, needSetReceived: Boolean = true) {
        uiSubscribe(backendService.PostRegisterFirebase(token, outletID, deviceNo)
                , { responseBody ->
            val str = responseBody.source().toString()
            try {
                // This equality check is case-sensitive, so only "ok" passes. A non-JSON body or a
                // missing key throws and lands in the catch.
                if (JSONObject(responseBody.string()).getString("status").equals("ok")) {
                    val saveToken = MySharedPreference(context)
                    // The subscription flag is saved before either follow-up, so it stays set even
                    // if the received-sync call later fails.
                    saveToken.saveNotificationSubscription(true)
                    if (needSetReceived) {
                        setAllFcmHaveBeenReceived()
                    } else {
                        mvpView?.setSuccessFcmReceived()
                    }
                } else {
                    mvpView?.setError("Gagal registrasi Firebase Cloud Messaging ke Nutacloud : $str")
                }
            } catch (e: Exception) {
                mvpView?.setError("Gagal registrasi Firebase Cloud Messaging ke Nutacloud : $str")
            }
        }
        ) { error -> mvpView?.setError("Gagal registrasi Firebase Cloud Messaging ke Nutacloud : $error") }
    }



}
