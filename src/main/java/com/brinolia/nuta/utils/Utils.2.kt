package com.brinolia.nuta.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.widget.Toast
import com.brinolia.nuta.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each call builds a new scope, so the work is not tied to any lifecycle and nothing here ever
 * cancels it.
 */
fun runOnCoroutineIOScope(execute:() -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        execute.invoke()
    }
}

fun runOnMainCoroutineScope(execute:()-> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        execute.invoke()
    }
}

fun alertDialogWithCallback(context: Context, title: String, msg: String, positiveAction: () -> Unit, dissmissCallback:((dialog: DialogInterface) -> Unit)? = null, isCancelAble: Boolean = false, btnName: String = "ok") {
    // Tablet-sized screens (sw600dp) use the regular dialog style
    val builder = if (context.resources.configuration.smallestScreenWidthDp >= 600) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
    } else {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogButtonLong))
    }

    builder.setTitle(title)
    builder.setMessage(msg)
    builder.setCancelable(isCancelAble)
    // Fires on every dismissal, including the one done by the positive button, so the callback
    // also runs after a tap.
    builder.setOnDismissListener { dialog ->
        dissmissCallback?.invoke(dialog)
    }
    // Dismisses before running the action, so the dismiss callback is triggered ahead of
    // positiveAction.
    builder.setPositiveButton(btnName) { dialog, _ ->
        dialog?.dismiss()
        positiveAction.invoke()
    }
    builder.create().show()
}

fun alertDialogNoAction(context: Context, title: String, msg: String) {
    // Tablet-sized screens (sw600dp) use the regular dialog style
    val builder = if (context.resources.configuration.smallestScreenWidthDp >= 600) {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
    } else {
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogButtonLong))
    }

    builder.setTitle(title)
    builder.setMessage(msg)
    // No button and no cancel, so only code holding the dialog can close it.
    builder.setCancelable(false)
    builder.create().show()
}

/**
 * Toast needs a Looper thread; call from the main thread.
 */
fun Context.debugToast(msg: String) {
    Toast.makeText(
        this,
        msg,
        Toast.LENGTH_SHORT
    ).show()
}
