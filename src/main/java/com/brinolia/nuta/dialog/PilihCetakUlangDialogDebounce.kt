package com.brinolia.nuta.dialog

import android.widget.Button
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Re-enables the button after one second and cancels the pending job.
 */

internal suspend fun PilihCetakUlangDialog.debounceButton(
    button: Button,
    jobRef: Ref.ObjectRef<Job?>
) {
    // The button stays disabled for one second before it is enabled again.
    delay(1000)
    button.isEnabled = true
    // The job is cancelled only after the button is re-enabled.
    jobRef.element?.cancel()
}
