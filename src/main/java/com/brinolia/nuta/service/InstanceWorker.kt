/*
 * Schedules UploadWorker through WorkManager under the unique name "sync_work". Scheduling happens
 * only when the first GoposOptions row has an OutletID above zero. startWorker enqueues periodic
 * work and startOneTimeWorker enqueues a single run delayed by 60 seconds. Both use the REPLACE
 * policy, no network requirement and linear backoff. Any failure, including an empty options
 * table, is printed and nothing is scheduled.
 */
package com.brinolia.nuta.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.brinolia.nuta.base.DBAdapter
import java.util.concurrent.TimeUnit

object InstanceWorker {
    fun startWorker(context: Context) {
        try {
            val dbAdapter = DBAdapter.getInstance(context)
            // Throws when the table is empty. The catch below then skips scheduling.
            val goposOptions = dbAdapter.daortGoposOptions.queryForAll()[0]
            if (goposOptions.OutletID > 0) {
                // WorkManager raises any periodic interval below its 15-minute minimum to that
                // minimum, so the 1-second request runs about every 15 minutes. With linear
                // 10-second backoff, a retried run waits 10, then 20, then 30 seconds.
                val uploadWorkRequest: PeriodicWorkRequest =
                        PeriodicWorkRequest.Builder(UploadWorker::class.java, 1, TimeUnit.SECONDS)
                                .setConstraints(
                                        Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                                .build()
                                )
                                .setBackoffCriteria(
                                        BackoffPolicy.LINEAR,
                                        10000, TimeUnit.MILLISECONDS
                                )
                                .build()
                // REPLACE cancels any existing "sync_work" periodic chain and enqueues this one,
                // which restarts the period on every call, such as once per FCM message.
                WorkManager.getInstance(context)
                        .enqueueUniquePeriodicWork("sync_work", ExistingPeriodicWorkPolicy.REPLACE, uploadWorkRequest)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun startOneTimeWorker(context: Context) {
        try {
            val dbAdapter = DBAdapter.getInstance(context)
            val goposOptions = dbAdapter.daortGoposOptions.queryForAll()[0]
            if (goposOptions.OutletID > 0) {
                // One run, started no sooner than 60 seconds after enqueueing, with the same
                // linear backoff as the periodic request.
                val uploadWorkRequest: OneTimeWorkRequest =
                        OneTimeWorkRequest.Builder(UploadWorker::class.java)
                                .setConstraints(
                                        Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                                .build()
                                )
                                .setInitialDelay(60, TimeUnit.SECONDS)
                                .setBackoffCriteria(
                                        BackoffPolicy.LINEAR,
                                        10000, TimeUnit.MILLISECONDS
                                )
                                .build()
                // REPLACE cancels a pending or running "sync_work" unique work item and restarts
                // the 60-second delay, so repeated calls keep pushing the single run back.
                WorkManager.getInstance(context)
                        .enqueueUniqueWork("sync_work", ExistingWorkPolicy.REPLACE, uploadWorkRequest)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
