/*
 * Wraps a non-cancelable ProgressDialog showing either a custom message or the default printing
 * message. Calling show can start a 15-second timer that dismisses the dialog. Calling dismiss
 * closes it on the main thread after minTimeDelay milliseconds.
 */
package com.brinolia.nuta.utils

import android.app.ProgressDialog
import android.content.Context

import com.brinolia.nuta.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ProgressDialogUtil(context: Context, msgCust : String = "",
                         val minTimeDelay : Long = 800,
                         val withTimeOut : Boolean = true
) {
    var job: Job? = null
    private val dialog: ProgressDialog
    var to = "Kasir"
    /**
     * The text is built once, so changing `to` later updates neither defaultMsg nor the dialog.
     */
    var defaultMsg = "Sedang mencetak ke $to"
    var msgCustom = ""
    var msg = defaultMsg
    init {
        msgCustom = msgCust
        // An empty msgCust keeps the default message.
        if(msgCust != ""){
            msg = msgCustom
        }
        dialog = ProgressDialog(context)
        dialog.setMessage(msg)
        dialog.setProgressStyle(R.style.AppTheme_DialogFragment)
        dialog.setCancelable(false)
    }
    fun show(){
        if(!this.isShown()) {
            // Cancelling first leaves only one auto-dismiss timer running.
            job?.cancel()
            if(withTimeOut) job = jobListener()
            dialog.show()
        }
    }

    private fun jobListener(): Job {
        return CoroutineScope(Job() + Dispatchers.Main).launch {
            delay(1000 * 15)
            // This stops the dismiss call if the timer was cancelled during the delay.
            ensureActive()
            if(isShown()) {
                dismiss()
            }
        }
    }

    fun dismiss(){
        CoroutineScope(Dispatchers.Main).launch {
            if(isShown()) {
                // Cancelling stops the timer from dismissing a second time. With the default 800,
                // the dialog stays at least 800 ms after this call.
                job?.cancel()
                delay(minTimeDelay)  // Minimum delay before closing
                dialog.dismiss()
            }
        }
    }
    fun isShown() : Boolean{
        return dialog.isShowing
    }
    fun showIf(show : Boolean){
        if(show){
            this.show()
        }else{
            this.dismiss()
        }
    }
}
