/*
 * Handles Firebase Cloud Messaging pushes for the point-of-sale app. Each data message is logged
 * to shared preferences by message ID. Its "firebasetitle" field then chooses an action: signal a
 * change to or deletion of the logged-in user, or show an order notification. The payload is then
 * passed to ImportHandler, and an FCMReceived row is stored with either the message ID or the
 * marker "FullSync", depending on the result. The title and jsonObject fields are overwritten by
 * each message. After every message, the periodic upload worker is enqueued again. The companion
 * object creates the notification channel and builds the order notifications that use it.
 */
package com.brinolia.nuta.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.network.InterfaceBackend
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Service to listen for the messages from firebase cloud messaging.
 */
class CustomFirebaseMessagingService : FirebaseMessagingService() {
    private var sessionManager: SessionManager? = null
    private val TAG = "CustomFirebaseMessagingService"

    @Inject
    lateinit var backendService: InterfaceBackend
    private var title: String? = null
    /**
     * Assigned only when a message carries data. If a service instance has not yet seen such a
     * message, reading it throws UninitializedPropertyAccessException, and the catch in
     * onMessageReceived records that error. Otherwise a data-less message reuses the previous
     * message's object.
     */
    lateinit var jsonObject: JSONObject

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        (application as BaseApplication).getApplicationComponent()?.inject(this)
        // Runs each time the service is created. Re-creating a channel that already exists with
        // the same ID does not add a second one.
        createNotificationChannel(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "onmsgReceived: ${remoteMessage.data}")

        val sharedPref = getSharedPreferences(
            "FcmOnMessageReceived",
            MODE_MULTI_PROCESS
        )
        val editor = sharedPref.edit()
        // Records the message's send time under its message ID. The same editor is reused below to
        // store errors under "Error" plus the message ID.
        editor.putString(remoteMessage.messageId, remoteMessage.sentTime.toString())
        editor.apply()

        try {
            val dbAdapter = DBAdapter.getInstance(this)
            val goposOptions = GoposOptions().getOptions(this)
            val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCrashlyticsCollectionEnabled(true)

            // An OutletID of 0 means NutaEnvironment is not yet filled in. In that case the stored
            // options provide the IDs, and their DeviceNo is copied across. For example, outlet 17
            // and device 2 give the user ID "Outlet17.2".
            if (NutaEnvironment.OutletID == 0) {
                FirebaseCrashlytics.getInstance()
                    .setUserId("Outlet" + goposOptions.OutletID + "." + goposOptions.DeviceNo)
                NutaEnvironment.DeviceNo = goposOptions.DeviceNo
            } else {
                FirebaseCrashlytics.getInstance()
                    .setUserId("Outlet" + NutaEnvironment.OutletID + "." + NutaEnvironment.DeviceNo)
            }
            // Cleared for each message, so a message without "firebasetitle" is handled with no
            // title.
            title = null
            val data = remoteMessage.data
            if (data.isNotEmpty()) {
                // FCM data values are strings. org.json's getInt converts a numeric string, so
                // "42" is read as 42 in the UserID checks below.
                jsonObject = JSONObject(remoteMessage.data.toMap())
                Log.d(TAG, "Notification Message Data json: $jsonObject")
                try {
                    // title is cleared for each message, so a message without "firebasetitle"
                    // is handled with no title.
                    title = jsonObject.getString("firebasetitle")
                } catch (e: JSONException) {
                    firebaseCrashlytics.recordException(e)
                    Log.e(TAG, e.toString())
                }
            }
            if (remoteMessage.messageType != null) {
                Log.d(TAG, "Message Type: " + remoteMessage.messageType)
                Log.d(TAG, "Remote Message: $remoteMessage")
            }
            //Jika UserTablet nya berubah
            if (title == "usertablet"){
                Log.d(TAG, "onMessageReceived: Masuk Change")
                // Finds the local user row for the logged-in username, with single quotes doubled.
                // Taking [0] throws if no row matches. The outer catch then handles it, so
                // ImportHandler does not run for this message.
                val changeUser = dbAdapter.daortUser.queryBuilder().where().like("Username", goposOptions.LoggedinUsername.replace("'", "''")).prepare()
                // A broadcast is sent only when the changed user is the one logged in on this
                // device.
                if(dbAdapter.daortUser.query(changeUser)[0].RealUserID == jsonObject.getInt("UserID")){
                    val localIntent = Intent("change_user")
                    Log.d(TAG, "onMessageReceived: Masuk change 2")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
                }

            }
            //Jika UserTablet nya di delete
            if (title == "deleteusertablet"){
                Log.d(TAG, "onMessageReceived: Masuk delete")
                val deleteUser = dbAdapter.daortUser.queryBuilder().where().like("Username", goposOptions.LoggedinUsername.replace("'", "''")).prepare()
                val user = dbAdapter.daortUser.query(deleteUser)[0]
                if(user.RealUserID == jsonObject.getInt("UserID")){
                    // The local row is removed before "delete_user" is broadcast, so receivers
                    // already see it gone.
                    dbAdapter.daortUser.delete(user)
                    Log.d(TAG, "onMessageReceived: Masuk delete2")
                    val localIntent = Intent("delete_user")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
                }
            }

            //Get order data
            if (title == "externalsale") {
                // These title checks are separate ifs, not else branches, so every message,
                // including the ones handled above, still goes on to ImportHandler.
                updateNotifMyNutapos(this, jsonObject)
            }
            val importHandler = ImportHandler()
            // The boolean result decides which FCMReceived row is written below.
            val result = importHandler.getImportResult(title, jsonObject, this, dbAdapter, TAG)
            val fcm = FCMReceived()
            if (result) {
                // Success is also logged to Crashlytics as a non-fatal exception.
                firebaseCrashlytics.recordException(Exception("Firebase Messaging Service sukses"))
                fcm.MessageID = remoteMessage.messageId
                dbAdapter.daortFCMReceived.create(fcm)
            } else {
                //jika result false, full sync
                firebaseCrashlytics.recordException(Exception("Firebase Messaging Service require Full Sync"))
                // In place of the real message ID, the row is stored with the marker "FullSync".
                fcm.MessageID = "FullSync"
                dbAdapter.daortFCMReceived.create(fcm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure text is saved in the same preferences file as the send times.
            editor.putString("Error" + remoteMessage.messageId, e.toString())
            editor.apply()
        }
        // Outside the try, so the worker is enqueued again even when handling failed.
        InstanceWorker.startWorker(this)
    }


    override fun onNewToken(s: String) {
        val preference = MySharedPreference(this)
        Log.e("New Token", s)
        // The new token is only saved locally here.
        preference.token = s
    }

    /**
     * FCM calls this when pending messages were dropped, so their payloads are lost. Only a
     * "FullSync" marker row is written, plus a non-fatal Crashlytics entry.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        val dbAdapter = DBAdapter.getInstance(this)
        val fcm = FCMReceived()
        fcm.MessageID = "FullSync"
        dbAdapter.daortFCMReceived.create(fcm)
        FirebaseCrashlytics.getInstance()
            .recordException(Exception("Firebase Messaging Service on Deleted Messages"))
        Log.e(
            TAG,
            "Kemungkinan :\n" +
                    "1. Too many messages stored on the FCM server. This can occur when an app's servers send a bunch of non-collapsible messages to FCM servers while the device is offline.\n" +
                    "2. The device hasn't connected in a long time and the app server has recently (within the last 4 weeks) sent a message to the app on that device."
        )
    }

    /**
     * Gson model that serializes to a JSON object with a single "token" field.
     */
    class TokenObject(@field:SerializedName("token") var token: String?)

    companion object {
        /**
         * The channel created below and both notification builders use this same ID, so the order
         * notifications take this channel's sound and importance.
         */
        val CHANNEL_ID = "99281"

        /**
         * Method to create the notification channel for the mynutapos notification.
         *  @param ctx the context to be passed
         */
        fun createNotificationChannel(ctx: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Sound from the app's raw resource "notifsound". On API 26 and above, the
                // channel's sound is the one that plays, not the one set on the builder.
                val uri: Uri =
                    Uri.parse("android.resource://" + ctx.packageName + "/raw/notifsound")
                val attributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "MyNutapos",
                    NotificationManager.IMPORTANCE_HIGH
                )
                // The description shown for the channel in the system notification settings.
                channel.description = "Ada pesanan"
                channel.setSound(uri, attributes)

                val notificationManager = ctx.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * Method to display the notification when the new order from mynutapos customer received.
         * Logic :
         *
         * 1. Mapping the received message to the ExternalSale
         * 2. Check if the ExternalSale is pending
         *      2.1. If the order is pending, open the floating ball
         *      2.2. Otherwise, open the history
         * 3. Build the notification to display with the notification channel created before.
         * 4. Put the intent to send to Mainactivity
         * 5. Display the notification if the app is on background
         * 6. Append the order to ExternalSale in local storage
         *
         *  @param ctx the context to be passed,
         *  @param json the message received from the firebase message
         */
        fun updateNotifMyNutapos(ctx: Context, json: JSONObject) {
            // If parsing fails, an empty ExternalSale is used, so a notification is still shown
            // and the empty sale is still appended.
            val externalSale = try {
                Gson().fromJson(json.toString(), ExternalSale::class.java)
            } catch (e: Exception) {
                ExternalSale()
            }
            // oldest holds customerName and total holds saleNote. The title line is "customerName,
            // saleNote".
            val oldest = externalSale.customerName
            val total = externalSale.saleNote

            val appIntent = Intent(ctx, MainActivity::class.java)
            appIntent.putExtra("json", json.toString())
            // Only the exact string "true" opens the floating ball. Any other value, including
            // null, opens history.
            appIntent.action = if (externalSale.pending == "true") "openFloatingBall" else "openHistory"
            appIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            val uri = Uri.parse(
                "android.resource://" + ctx.packageName + "/raw/notifsound"
            )
            val time = System.currentTimeMillis()

            // time.toInt() truncates the millisecond clock to an Int. It serves as both the
            // request code and, below, the notification ID, so each order gets its own
            // PendingIntent and its own notification instead of replacing the last one.
            var appPendingIntent: PendingIntent?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                appPendingIntent = PendingIntent.getActivity(
                    ctx, time.toInt(), appIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                appPendingIntent = PendingIntent.getActivity(
                    ctx, time.toInt(), appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            val remoteViews = RemoteViews(ctx.packageName, R.layout.layout_custom_notif)
            val contentText = "$oldest, $total"
            remoteViews.setImageViewResource(R.id.imageView, R.drawable.ic_my_nutapos)
            remoteViews.setTextViewText(R.id.tvHeaderNotif, "Pesanan dari My nutapos")
            remoteViews.setTextViewText(R.id.tvTitleNotif, contentText)
            remoteViews.setTextViewText(R.id.tvSubTitleNotif, externalSale.items)
            remoteViews.setTextViewText(R.id.tvSubTitleNotif2, externalSale.total)

            // Group summary. It is posted with the fixed ID 322, so later orders replace it
            // instead of stacking, while the orders themselves are grouped under "mynutposGroup".
            val notificationSummary = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_status1)
                .setContentTitle("My Nutapos")
                .setContentText("Ada Pesanan Masuk!")
                .setStyle(NotificationCompat.InboxStyle().setSummaryText("Ada Pesanan Masuk!"))
                .setGroup("mynutposGroup")
                .setAutoCancel(true)
                .setGroupSummary(true)
                .build()

            val notificationBuilder = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_status1)
                .setContentTitle("My Nutapos")
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(uri, AudioManager.STREAM_NOTIFICATION)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
            // Grouping, and the summary below, are applied only on API 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setGroup("mynutposGroup")
            }
            notificationBuilder.setContentIntent(appPendingIntent)
            val notification = notificationBuilder.build()
            // Notifications are posted only when the flag is exactly false. A null value, meaning
            // not yet set, also skips posting.
            if (BaseApplication.isAppOnForeground.value == false) {
                val notificationManager = NotificationManagerCompat.from(ctx)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationManager.notify(322, notificationSummary)
                }
                notificationManager.notify(time.toInt(), notification)
            }
            // The sale is stored whether or not a notification was shown.
            ExternalSales.appendExternalSaleToPref(ctx, externalSale)
        }
    }

}
