package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The field's text after each change. */
internal fun EditText.textListener(): Observable<String> = RxTextView.textChanges(this).map { it.toString() }

/** A list without its own search field is searched from the outlet's (activity's) search field. */
internal val View.isSearchOutletView: Boolean
    get() = findViewById<View>(R.id.etSearch) == null

/** The activity's search field: the text field that has the focus. */
internal val MainActivity.activeSearchEditText: EditText?
    get() = currentFocus as? EditText

/** Whether the device is online, the check made before a request goes to the server. */
internal suspend fun BaseActivity.cekKoneksiDanRefreshToken(): Boolean = withContext(Dispatchers.IO) {
    Utils.isNetworkAvailable(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
}

/** Asks support to check this outlet's sync against the backup just written (sent with the crash reports). */
internal fun BaseActivity.sendSyncBackupRequestMessage(message: String) {
    FirebaseCrashlytics.getInstance().recordException(Exception(message))
}
