/*
 * Shows today's promo titles in a plain list dialog with an OK button, and keeps one shared wall
 * per activity. getInstance hands back the cached wall only when the activity is the same object;
 * a new activity replaces it, and the old wall is dropped without being closed. Each show builds a
 * fresh dialog, and close dismisses it and forgets it, so isShowing then reads false.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Activity
import android.app.AlertDialog
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterPromo

/** The wall of today's promos, opened from the cashier's promo strip; one per activity. */
class FreedomWall private constructor(private val activity: Activity?) {
    private var dialog: AlertDialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun show() {
        val act = activity ?: return
        val names = MasterPromo.getListPromoToday(act).map { it.PromoTitle }.toTypedArray()
        dialog = AlertDialog.Builder(act)
            .setTitle(R.string.akses_promo)
            .setItems(names, null)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun close() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private var instance: FreedomWall? = null

        fun getInstance(activity: Activity?): FreedomWall {
            val current = instance
            if (current != null && current.activity === activity) return current
            return FreedomWall(activity).also { instance = it }
        }
    }
}
