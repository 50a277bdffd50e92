package com.brinolia.nuta.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.download.DownloadJSON

/**
 * Runs as a WorkManager Worker, so its work happens off the main thread, and it also receives
 * download callbacks from DownloadJSON.
 */
class UploadWorker(private val context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {

    /**
     * These constants belong to the class rather than an instance, so other components can use
     * them without creating a worker.
     */
    companion object {
        // Notification ID
        const val NOTIFICATION_ID = 260594
        // The name of the broadcast message
        const val BROADCAST_INTENT = "com.brinolia.nutaresto.uploadworker.broadcast"
    }

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: SharedPreferences
    private  lateinit var sessionEditor: SharedPreferences.Editor
    private lateinit var dbAdapter: DBAdapter
    private var channelId = "nutapos_sync"
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var sharedPreferencesFCM: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    private lateinit var editorfcm: SharedPreferences.Editor


    private var deviceId: String = ""
    /**
     * Starts as "1" until another value is assigned.
     */
    var deviceNo: String = "1"
    val varian: String = "Nuta"
    lateinit var wsurl: String
    lateinit var basewsurl: String
    private lateinit var mynutaposurl: String
    var username: String = ""

    var internetconnectionproblem = false

    private var sedangdownloadItem = false

    private var notificationManager: NotificationManager? = null
    private lateinit var notification: Notification
    var listsync : Int = 1
    private var calledFromMainActivity : Boolean = true
    /**
     * One Gson instance is kept and reused for the worker's lifetime.
     */
    private var gson : Gson = Gson()
}
