package com.brinolia.nuta.feature.notifikasi

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.dialog.TimerData
import com.brinolia.nuta.extension.visible

/*
 * What the notification page does when the special-price offer of NutaposLiteOfferDialogFragment
 * changes: the count-down, its start, its end and a reset.
 */

/** Shows the time left of the offer as hh:mm:ss. */
fun TimerData?.updateSpecialPriceTimer(fragment: NotificationFragment) {
    val data = this ?: return
    fragment.view?.findViewById<TextView>(R.id.tvDueTime)?.text =
        String.format("%02d:%02d:%02d", data.hour, data.minutes, data.second)
}

/** A started offer shows the special price. */
fun Boolean?.updateSpecialPriceState(fragment: NotificationFragment) {
    if (this == true && fragment.view != null) fragment.refereshComponentSpecialPriceView(false)
}

/** A finished offer shows the regular price. */
fun Boolean?.updateSpecialPriceFinish(fragment: NotificationFragment) {
    if (this == true && fragment.view != null) fragment.refereshComponentSpecialPriceView(true)
}

/** "refresh" shows the section again as the timer now stands. */
fun String?.updateSpecialPriceReset(fragment: NotificationFragment) {
    if (this == "refresh" && fragment.view != null) {
        fragment.refereshComponentSpecialPriceView(NutaposLiteOfferDialogFragment.IsTimerFinish.value)
    }
}

/** The update button of a change-log entry opens the app's store page. */
class ChangeLogUpdateListener(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = itemView.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}

/** The change-log row, bound and hidden by onBindViewHolder, is shown once its content is set. */
fun bindChangeLogHolder(holder: NotificationFragment.AdapterChangeLog.ViewHolder) {
    holder.itemView.visible()
}
