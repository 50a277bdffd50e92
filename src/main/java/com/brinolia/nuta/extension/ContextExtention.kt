/*
 * Collects small UI helpers used across screens: visibility switches, alert dialogs and toasts,
 * text parsing, Glide image loading with and without caching, preference writes, tinting and short
 * click lockouts. Most are extensions on View, Context, TextView, EditText, ImageView or
 * LifecycleOwner that act on the receiver at once and hold no fields. The image loaders differ
 * only in source and RequestOptions, and the cache-free ones give each request a fresh time-based
 * signature. The plain top-level functions near the end take the view as an argument and forward
 * to the matching extension.
 */
package com.brinolia.nuta.extension

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.brinolia.nuta.R

import java.io.File

import kotlinx.coroutines.cancel

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.inVisibleIf(condition: Boolean) {
    // The condition here is inverted against visibleIf: true hides the view but keeps its layout
    // space, and false shows it.
    visibility = if (condition) View.INVISIBLE else View.VISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun Context.buildAlertDialog(
    title: String = "",
    message: String = "",
    yesButton: String = "YA",
    noButton: String = "TIDAK",
    cancelable: Boolean = true,
    positiveAction: (DialogInterface) -> Unit = {},
    negativeAction: (DialogInterface) -> Unit = {}
): AlertDialog {
    val builder = AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
    // An empty label leaves the button out, so noButton = "" yields a dialog with only the
    // positive button.
    if (yesButton.isNotEmpty()) {
        // Each button runs the caller's action and then dismisses the dialog, so actions need not
        // dismiss it themselves.
        builder.setPositiveButton(yesButton) { dialogInterface: DialogInterface, i: Int ->
            positiveAction(dialogInterface)
            dialogInterface.dismiss()
        }
    }
    if (noButton.isNotEmpty()) {
        builder.setNegativeButton(noButton) { dialogInterface: DialogInterface, i: Int ->
            negativeAction(dialogInterface)
            dialogInterface.dismiss()
        }
    }
    // create() only builds the dialog; the caller must call show().
    return builder.create()
}

fun Context.shortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun EditText.setMaxLength(length: Int) {
    // Replaces any existing input filters with this single length filter.
    filters = arrayOf(InputFilter.LengthFilter(length))
}

fun EditText.setMaxDiscount(): String {
    // For "150" this returns "100" and for "20.5" the text unchanged; empty or non-numeric text
    // throws NumberFormatException.
    return if (this.textToDouble() > 100) "100" else this.textToString()
}

fun TextView.textToDouble(): Double {
    // Parses the raw text, so formatted text such as a value with an "Rp " prefix throws
    // NumberFormatException.
    return this.text.toString().toDouble()
}

fun TextView.textToString(): String {
    return this.text.toString()
}

fun ImageView.onLoad(context: Context, path: String) {
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.centerCropTransform())
        .into(this)
}

/**
 * The caller supplies the RequestOptions, for example RequestOptions.fitCenterTransform().
 */
fun ImageView.onLoadNoScaleCrop(
    context: Context,
    path: String,
    scaleType: RequestOptions
) {
    Glide.with(context)
        .load(path)
        .apply(scaleType)
        .into(this)
}

fun ImageView.onLoadOffline(context: Context, path: String) {
    // With no disk cache, no memory cache and a signature from the current time, every call reads
    // the file again, so a file rewritten at the same path shows its new content.
    Glide.with(context).load(Uri.fromFile(File(path)))
        .apply(RequestOptions.fitCenterTransform().diskCacheStrategy(DiskCacheStrategy.NONE)
            .signature(ObjectKey(System.currentTimeMillis().toString())).skipMemoryCache(true))
        .into(this)
}

fun ImageView.onLoadWithoutCache(context: Context, path: String) {
    // Same cache bypass as onLoadOffline, but for a path Glide resolves itself and with centre
    // crop.
    Glide.with(context)
        .load(path)
        .apply(RequestOptions
            .centerCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .skipMemoryCache(true))
        .into(this)
}

fun Button.setAvailable(enable: Boolean) {
    isEnabled = enable
    if (isEnabled) {
        this.setTextColor(this.resources.getColor(R.color.nuta_green))
    } else {
        this.setTextColor(this.resources.getColor(R.color.nuta_green))
    }
}

fun Context.setPreference(key: String, value: Any) {
    val prefs: SharedPreferences? = this.getSharedPreferences("TempDatasVariant", Context.MODE_PRIVATE)
    val editor = prefs?.edit()
    // Only String, Boolean and Int are written; a value of any other type leaves the file
    // unchanged, though apply still runs.
    when (value) {
        is String -> editor?.putString(key, value)
        is Boolean -> editor?.putBoolean(key, value)
        is Int -> editor?.putInt(key, value)
    }
    editor?.apply()
}

fun Context.getPref(key: String, value: Any) {
    val prefs: SharedPreferences? = this.getSharedPreferences("TempDatasVariant", Context.MODE_PRIVATE)
    val editor = prefs?.edit()
    when (value) {
        is String -> editor?.putString(key, value)
        is Boolean -> editor?.putBoolean(key, value)
        is Int -> editor?.putInt(key, value)
    }
    editor?.apply()
}

fun ImageView.changeColor( colorId: Int){
    // colorId is a color resource id resolved against the view's context; the one-argument
    // setColorFilter tints in SRC_ATOP mode.
    this.setColorFilter(ContextCompat.getColor(this.context,colorId))
}

fun LifecycleOwner.setButtonDebounce(view: View, timemilis: Long = 1000) {
    // The view is disabled at once and re-enabled only after timemilis has passed and the owner is
    // resumed; if the owner is destroyed first, lifecycleScope is cancelled and the view stays
    // disabled.
    view.isEnabled = false
    this.lifecycleScope.launchWhenResumed {
        kotlinx.coroutines.delay(timemilis)
        view.isEnabled = true
        this.cancel()
    }
}

fun View.singleClick() {
    // Only isClickable is cleared, so the view keeps its enabled look; Handler() binds to the
    // calling thread's looper and needs one, so call this from the main thread.
    this.isClickable = false
    Handler().postDelayed(
        {
            this.isClickable = true
        },
        1000
    )
}
fun setSingleClick(view: View) {
    // Same 1000 ms lockout as singleClick, for a view passed as an argument.
    view.isClickable = false
    Handler().postDelayed(
        {
            view.isClickable = true
        },
        1000
    )
}

// part items: callers that pass null for a button label or an action (category, stock, cashier
// phone, finance lists); a null label is the default one, a null action does nothing
@JvmName("buildAlertDialogNullable")
fun Context.buildAlertDialog(
    title: String?,
    message: String,
    yesButton: String?,
    noButton: String?,
    cancelable: Boolean,
    positiveAction: ((DialogInterface) -> Unit)?,
    negativeAction: ((DialogInterface) -> Unit)? = null
): AlertDialog = buildAlertDialog(title ?: "", message, yesButton ?: "YA", noButton ?: "TIDAK", cancelable,
    positiveAction ?: {}, negativeAction ?: {})
// The same four, called with the view as argument (finance and report screens among others).
@JvmName("visibleOf")
fun visible(view: View?) {
    // The safe call turns a null view into a no-op.
    view?.visible()
}

@JvmName("goneOf")
fun gone(view: View?) {
    view?.gone()
}

@JvmName("invisibleOf")
fun invisible(view: View?) {
    view?.invisible()
}

@JvmName("visibleIfOf")
fun visibleIf(view: View?, condition: Boolean) {
    view?.visibleIf(condition)
}

// onLoadOffline called with the image view as argument (finance screens).
@JvmName("onLoadOfflineOf")
fun onLoadOffline(imageView: ImageView, context: Context, path: String) {
    // Delegates unchanged, so the cache bypass of the extension applies.
    imageView.onLoadOffline(context, path)
}
@JvmName("textToStringOf")
fun textToString(view: TextView): String = view.textToString()
