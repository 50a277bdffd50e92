/*
 * Debounces search input. Each text change cancels the previous pending job, which is shared
 * through the Ref holder, and launches a new one that waits 300 ms before filtering the
 * presenter's customer data with the text.
 */
package com.brinolia.nuta.feature.customer

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class CustomerSearchWatcher(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val activity: CustomerActivity
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Cancelling here means only the last edit within a 300 ms window reaches the filter.
        jobRef.element?.cancel()
        // launchWhenResumed keeps the block suspended while the activity is not resumed.
        jobRef.element = activity.lifecycleScope.launchWhenResumed {
            s?.let {
                delay(300)
                activity.customerPresenter.filterCustomerDatas().filter.filter(s)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
