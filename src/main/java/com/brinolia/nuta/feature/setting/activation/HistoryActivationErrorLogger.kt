/*
 * Logs a failed history request under the tag "HistoryActivation" by wrapping the throwable in
 * NetworkError, and skips logging when the message is null.
 */
package com.brinolia.nuta.feature.setting.activation

import android.util.Log
import com.brinolia.nuta.network.NetworkError

internal object HistoryActivationErrorLogger : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        NetworkError(throwable).message?.let { error ->
            Log.e("HistoryActivation", "status: $error")
        }
    }
}
