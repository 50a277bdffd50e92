package com.brinolia.nuta.feature.cashier

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinolia.nuta.service.UploadWorker

/** App-wide actions the cashier triggers by hand. */
class App {
    /** Sends the rows not yet synced now, with a one-off run of the upload worker. */
    fun forceSentLocal(context: Context?) {
        val ctx = context ?: return
        WorkManager.getInstance(ctx.applicationContext).enqueue(OneTimeWorkRequest.from(UploadWorker::class.java))
    }
}
