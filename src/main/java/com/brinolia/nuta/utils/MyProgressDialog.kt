/*
 * Wraps a non-cancelable, untitled Dialog that shows the progress_dialog layout on a transparent
 * background, and pairs it with a coroutine job that dismisses it after 30 seconds. show starts a
 * new timeout job and dismiss cancels it, so the timeout only runs while the dialog is up.
 * Exceptions from showing or dismissing are swallowed.
 */
package com.brinolia.nuta.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

import com.brinolia.nuta.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyProgressDialog(val context: Context) {
    var job: Job? = null
    private var dialog = Dialog(context)

    /**
     * The no-title feature must be requested before the content view is set, which Android
     * enforces, so this order cannot be swapped.
     */
    init {
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window?.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(){
        try {
            if (!dialog.isShowing){
                dialog.show()
                // Cancelling any earlier job keeps a single timeout running, so a stale timer
                // cannot close this newer showing early.
                job?.cancel()
                job = jobListener()
            }
        }catch (e:Exception){

        }

    }

    // Dismisses the dialog automatically if it is still showing after 30 seconds
    private fun jobListener() = CoroutineScope(Dispatchers.Main).launch {
        delay(30000)
        if(isShowing()){
            dismiss()
        }
    }

    fun dismiss(){
        try {
            if (dialog.isShowing){
                job?.cancel()
                dialog.dismiss()
            }

        }catch (e:Exception){

        }
    }

    fun setCancelable(flag: Boolean){
        dialog.setCancelable(flag)
    }

    fun setCanceledOnTouchOutside(flag: Boolean){
        dialog.setCanceledOnTouchOutside(flag)
    }

    fun isShowing(): Boolean {
        return try {
            dialog.isShowing
        }catch (e:Exception){
            false
        }
    }

    /**
     * Only calls show or dismiss when the state must change, so a repeated true does not restart
     * the 30-second timeout.
     */
    fun showIf(bool: Boolean){
        if(bool){
            if(!isShowing()){
                show()
            }
        }else{
            if(isShowing()){
                dismiss()
            }
        }
    }
}
