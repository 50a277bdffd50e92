/*
 * Records a staff attendance entry after checking the user, optionally with a photo. doPresence
 * validates the name, password, photo requirement, permission and start date, then asks checkSaldo
 * whether the top-up balance allows the attempt. In photo mode the photo is compressed, uploaded
 * and then submitted through submitPresence; otherwise submitPresence runs at once with an empty
 * image URL. Each step continues in a callback from the previous one, and results and errors go to
 * mvpView. presenceTime is shared state copied into every EventPresence, so callers set it before
 * doPresence.
 */
package com.brinolia.nuta.feature.presence

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.provider.Settings
import android.util.Log

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.gson.Gson
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Presence
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventPresence
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.network.NutaSpacesFileRepository
import com.brinolia.nuta.utils.DateUtils
import com.brinolia.nuta.utils.LoginHelper

import id.zelory.compressor.Compressor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import org.json.JSONObject

class PresencePresenter @Inject
constructor(
    @param:ActivityContext var context: Context,
    var dbAdapter: DBAdapter,
    val ws: InterfaceWS
) : BasePresenter<PresenceInterface>() {

    private val spacesFileRepository: NutaSpacesFileRepository
    // Copied unchanged into each EventPresence built in uploadPhoto and doPresence; while it stays
    // empty, submissions carry an empty time.
    var presenceTime = ""

    init {
        spacesFileRepository = NutaSpacesFileRepository(context)
    }

    override fun attachView(baseInterface: PresenceInterface) {
        super.attachView(baseInterface)

    }

    override fun detachView() {
        super.detachView()

    }

    // Reads the options again on each access, and is true only when Absensi equals
    // ABSENSI_WITH_PHOTOS.
    private val isPrecenceWithPhoto: Boolean
        get() {
            val opts = GoposOptions().getOptions(context)
            return opts.Absensi == GoposOptions.ABSENSI_WITH_PHOTOS
        }

    @SuppressLint("CheckResult")
    private fun uploadPhoto(user: User, goposOptions: GoposOptions, file: File, attendanceType: String) {
        // The composed path is both the upload key and the source of the image URL stored in the
        // presence, so the record points at the uploaded object.
        val fileNameComposed = composeDirFileString(goposOptions, user)
        val imageUrl =  NutaSpacesFileRepository.getImageUrl(fileNameComposed)
        val presence = EventPresence(imageUrl, DateUtils.getCurrentDate(), presenceTime, getAttendanceType(attendanceType), user)

        compressImage(fileNameComposed, presence, file, goposOptions)


    }

    @SuppressLint("CheckResult")
    private fun compressImage(
        fileNameComposed: String,
        presence: EventPresence,
        imageFileOld: File,
        goposOptions: GoposOptions
    ) {
        val compressor = Compressor(context)

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // allocate the bitmap.
        BitmapFactory.decodeFile(imageFileOld.absolutePath, options)

        // Scale the target dimensions to fit within 768x1024, keeping the aspect ratio
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        val maxHeight = 1024f
        val maxWidth = 768f
        // Worked numbers: a 4000x3000 landscape has ratio 1.33 > 0.75, so height becomes
        // 768/4000*3000 = 576 and width 768. A 1000x3000 portrait has ratio 0.33 < 0.75, so width
        // becomes 1024/3000*1000 = 341 and height 1024. A 3000x4000 photo matches 0.75 and becomes
        // 768x1024.
        val imgRatio = width.toFloat() / height.toFloat()
        val maxRatio = maxWidth / maxHeight
        // When either dimension is 0, the whole compress, upload and submit chain is skipped.
        if (height!=0 && width!= 0){
            var actualHeight = height
            var actualWidth = width
            // An image already within 768x1024 keeps its size, so it is never scaled up.
            if (height > maxHeight || width > maxWidth) {
                if (imgRatio < maxRatio) {
                    actualWidth = (maxHeight / actualHeight * actualWidth).toInt()
                    actualHeight = maxHeight.toInt()
                } else if (imgRatio > maxRatio) {
                    actualHeight = (maxWidth / actualWidth * actualHeight).toInt()
                    actualWidth = maxWidth.toInt()
                } else {
                    actualHeight = maxHeight.toInt()
                    actualWidth = maxWidth.toInt()

                }
            }

            compressor.setMaxWidth(actualWidth)
            compressor.setMaxHeight(actualHeight)
            // Compression runs on the IO scheduler and results arrive on the main thread. There,
            // the upload starts, and a successful upload triggers the submit.
            compressor.compressToFileAsFlowable(imageFileOld)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file: File? ->
                    uploadFile(fileNameComposed, goposOptions, file!!) {
                        if (it) {
                            submitPresence(goposOptions, presence) {
                                success ->
                                if (success) {
                                    // Both the compressed copy and the original photo are deleted
                                    // only after the server answers OK and the local update
                                    // succeeds.
                                    file.delete()
                                    imageFileOld.delete()
                                }

                            }
                        }
                    }
                }
                ) { throwable: Throwable ->
                    throwable.printStackTrace()
                    mvpView?.setError(throwable.message ?: throwable.toString())
                }
        }
    }

    // Example: outlet 12, user 5, device 3, time 14:30:05 give
    // "prod/12/<yyyy>/<MM>/<dd>/5.3-143005".
    private fun composeDirFileString(goposOptions: GoposOptions, user: User): String {
        val dateNow = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date())
        val timeNow = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
        val outletDir = "prod/" + goposOptions.OutletID + "/"
        val fileName = user.RealUserID.toString() + "." + user.DeviceNo + "-" + timeNow

        return outletDir + dateNow + "/" + fileName

    }

    @SuppressLint("CheckResult")
    fun submitPresence(goposOptions: GoposOptions, presence: EventPresence, callback: (success: Boolean) -> Unit = {}) {

        // The constructor arguments are positional: app versionCode, outlet and device from the
        // options, then the event's image, date, time and type, then the user's device number, id
        // and name.
        val presenceObj = Presence(
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString(),
            goposOptions.OutletID.toString(),
            goposOptions.DeviceNo.toString(),
            "0",
            presence.imageUrl,
            presence.presenceDate,
            presence.presenceTime,
            presence.presenceType,
            "1",
            presence.user.DeviceNo.toString(),
            presence.user.RealUserID.toString(),
            presence.user.Username.toString()
        )

        // The trace covers the request. It stops on OK only after the local update inside
        // runCatching, and on failure after an error attribute is added.
        val sync_absensi = Firebase.performance.newTrace("sync_absensi")
        sync_absensi.putAttribute("outlet_id", "${goposOptions.OutletID}" + "." + goposOptions.DeviceNo)
        sync_absensi.start()

        // The device's ANDROID_ID is sent with the outlet and device number in the sync call.
        val andId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        getDisposables()?.add(
            ws.syncUserPresence(
                "CREATE",
                "0xUP",
                goposOptions.OutletID.toString(),
                andId,
                goposOptions.DeviceNo,
                Gson().toJson(presenceObj)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe(
                    {
                        // The body is parsed as JSON and setStatus receives whether status equals
                        // "OK". The callback fires only on OK with no exception in the runCatching
                        // block; otherwise it is never called, not even with false.
                        val response = JSONObject(it.string())
                        val status = response.getString("status")
                        mvpView?.setStatus(status == "OK")
                        if (status == "OK") {
                            runCatching {
                                updateUserAbsensiData(response, presence.user)
                                sync_absensi.stop()
                            }.onSuccess {
                                callback(true)
                            }
                        }
                    },
                    { throwable ->
                        throwable.localizedMessage?.let { mvpView?.setError(it) }
                        sync_absensi.putAttribute("error_sync", "${goposOptions.OutletID}" + "." + goposOptions.DeviceNo + "." + throwable.message)
                        sync_absensi.stop()
                    }
                )

        )

    }

    // Stores the attendance feature expiry date from the server response on the local user
    private fun updateUserAbsensiData(jsonObject: JSONObject, user: User) {
        try {

            // getString throws when the key is absent; the catch below then leaves the user
            // unchanged. An empty value also skips the update.
            val FiturAbsensiAktifSampai = jsonObject.getString("FiturAbsensiAktifSampai")
            if (FiturAbsensiAktifSampai.isNotEmpty()) {
                val userDb = DBAdapter.getInstance(context).daortUser

                user.FiturAbsensiAktifSampai = FiturAbsensiAktifSampai
                // SynMode is set to SYN_UPDATE together with the new expiry before the row is
                // written through the user DAO.
                user.SynMode = SynModeConstant.SYN_UPDATE
                userDb.update(user)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uploadFile(
        fileName: String,
        goposOptions: GoposOptions,
        fileNameNew: File,
        onFinish: (success: Boolean) -> Unit
    ) {

        // This trace is stopped only when the transfer reaches COMPLETED.
        val upload_image_absensi = Firebase.performance.newTrace("upload_image_absensi")
        upload_image_absensi.putAttribute("outlet_id", "${goposOptions.OutletID}" + "." + goposOptions.DeviceNo)
        upload_image_absensi.start()

        spacesFileRepository.uploadFile(
            fileName = fileName,
            uploadFile = fileNameNew,
            object : TransferListener {
                // Callback from the transfer utility on each progress report for this upload.
                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    // bytesTotal can be zero before the size is known, so progress is logged
                    // only once it is set.
                    if (bytesTotal > 0) Log.i("S3 Upload", "Progress ${bytesCurrent * 100 / bytesTotal}")
                }

                override fun onStateChanged(id: Int, state: TransferState) {
                    // Only COMPLETED reports success. The loading flag is true only while
                    // IN_PROGRESS, so any other state, COMPLETED included, clears it.
                    if (state == TransferState.COMPLETED) {
                        onFinish(true)
                        upload_image_absensi.stop()
                    }
                    mvpView?.onLoading(state == TransferState.IN_PROGRESS)
                }

                override fun onError(id: Int, ex: Exception?) {
                    // Reports failure first. A message containing "timeout" is replaced by a
                    // connection hint; a null exception yields the text "null" because toString is
                    // applied to a null message.
                    onFinish(false)
                    var message = ""
                    if ((ex?.message).toString().contains("timeout")) {
                        message =
                            "Absensi gagal, silahkan cek koneksi internet anda lalu coba lagi"
                    } else {
                        message = (ex?.message).toString()
                    }
                    mvpView?.setError(message)
                    ex?.printStackTrace()
                }

            },
            "image/jpg")
    }

    @SuppressLint("CheckResult")
    fun doPresence(
        goposOptions: GoposOptions,
        userName: String,
        password: String,
        attendanceType: String,
        fileImg: File?
    ) {
        // The checks run in order, and the first that fails sends setError and returns. An empty
        // result from isUserAlreadyExist means the user is unknown. Exceptions are only printed.
        try {
            val isUserExist = User().isUserAlreadyExist(context, userName)
            if (isUserExist == "") {
                mvpView?.setError("Nama User yang anda masukan salah")
                return
            }

            if (!LoginHelper.getInstance().findByUserAndPassword(context, userName, password)) {
                mvpView?.setError("password salah")
                return
            } else if (fileImg == null && isPrecenceWithPhoto) {
                mvpView?.setError("silahkan ambil foto terlebih dahulu")
                return
            }

            val user = User.checkUser(userName, password, context)
            val userNotAllowToAbsensi = user.AllowAbsensi == 0
            // The username "admin" is rejected in any letter case, as is any user whose
            // AllowAbsensi is 0.
            if (userNotAllowToAbsensi || userName.toLowerCase(Locale.getDefault()) == "admin") {
                mvpView?.setError("tidak boleh absen, hubungi atasan")
                return
            } else if (SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) < user.StartWorkDate) {
                mvpView?.setError("Belum boleh absen sebelum " + user.StartWorkDate)
                return

            }

            checkSaldo(
                user,
                {
                    // In photo mode fileImg was already checked for null above, which the !!
                    // relies on.
                    if (it) {
                        if (isPrecenceWithPhoto) {
                            uploadPhoto(user, goposOptions, fileImg!!, attendanceType)
                        } else {
                            val presence = EventPresence(
                                "",
                                DateUtils.getCurrentDate(),
                                presenceTime,
                                getAttendanceType(attendanceType),
                                user
                            )
                            // Without a photo, the image URL is empty and no completion callback
                            // is passed.
                            submitPresence(goposOptions, presence)
                        }
                    } else {
                        mvpView?.setError("Saldo top up tidak cukup. Hubungi finance anda / support@vendor.example")
                    }
                }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getAttendanceType(attendanceType: String): String {
        // Any type containing "masuk", in any case, maps to "1"; everything else maps to "2".
        return if (attendanceType.contains("masuk", ignoreCase = true)) "1" else "2"
    }

    @SuppressLint("CheckResult")
    private fun checkSaldo(user: User, onFinish: (minBalance: Boolean) -> Unit) {
        val opts = GoposOptions().getOptions(context)

        val currentDate =
            SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        // This is a text comparison of yyyy-MM-dd strings. An empty FiturAbsensiAktifSampai sorts
        // below any date, so it counts as expired.
        val isExpired = currentDate > user.FiturAbsensiAktifSampai
        val minBalance = 2500.0

        // The balance is fetched only when the feature has expired and photos are required. A
        // balance of 2500 passes and 2499.5 fails, and a parse error or network error also gives
        // false.
        if (isExpired && isPrecenceWithPhoto) {
            getDisposables()?.add(
                ws.GetOutlet(opts.OutletID)
                    .uiSubscribe(
                        {
                            try {
                                val currentBalance = it.data.topup_balance.toDouble()
                                if (currentBalance >= minBalance) {
                                    onFinish(true)
                                } else {
                                    onFinish(false)
                                }
                            } catch (e: Exception) {
                                onFinish(false)
                            }
                        },
                        {
                            onFinish(false)
                        }
                    )
            )
        } else {
            // When the feature has not expired or no photo is required, the attempt proceeds
            // without any network call.
            onFinish(true)
        }


    }

}
