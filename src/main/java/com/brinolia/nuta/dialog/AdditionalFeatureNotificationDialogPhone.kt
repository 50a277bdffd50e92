/*
 * Shows a full-width, bottom-anchored dialog whose feature entries open web pages instead of
 * calling back into the app. Four entries share one listener that opens the outlet settings page
 * built from host_backend and goposOptions.OutletID, and a fifth opens the bare host_backend
 * address; none of them dismisses the dialog. The host activity, kept in onAttach when it
 * implements AdditionalFeatureDialogInterface, hears only onDialogDismissed, either from the close
 * layout or from onCancel. Sizing follows the same onCreateDialog, onStart, onResume sequence as
 * AdditionalFeatureNotificationDialog, but without the 70% width.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener

class AdditionalFeatureNotificationDialogPhone : BaseDialogFragment() {

    private var dismissedListener: AdditionalFeatureDialogInterface? = null

    /**
     * 0 means not yet measured; onStart fills both from the screen unless both were set
     * beforehand.
     */
    var width = 0
    var height = 0

    override fun destroy() {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_additional_feature_notification_dialog_phone
    }

    override fun initInjection(activity: BaseActivity) {
    }

    override fun initProperties(view: View) {
        // The ?. calls let a layout that lacks one of these ids skip it instead of throwing.
        requireView().findViewById<TextView>(R.id.tvActivatedVariasiProduk)?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        requireView().findViewById<TextView>(R.id.tvActivatedPilihanEkstra)?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        requireView().findViewById<TextView>(R.id.tvActivatedStokBarang)?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        requireView().findViewById<TextView>(R.id.tvActivatedStokBahan)?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        requireView().findViewById<TextView>(R.id.tvActivatedStokBahan2)?.textAlignment = View.TEXT_ALIGNMENT_CENTER

        val tvActivatedVariasiProduk = requireView().findViewById<TextView>(R.id.tvActivatedVariasiProduk)
        val tvActivatedPilihanEkstra = requireView().findViewById<TextView>(R.id.tvActivatedPilihanEkstra)
        val tvActivatedStokBarang = requireView().findViewById<TextView>(R.id.tvActivatedStokBarang)
        val tvActivatedStokBahan = requireView().findViewById<TextView>(R.id.tvActivatedStokBahan)
        val tvActivatedStokBahan2 = requireView().findViewById<TextView>(R.id.tvActivatedStokBahan2)
        val listener = View.OnClickListener {
            // Example: with OutletID 42 the URL is host_backend followed by
            // /perusahaan/outletsetting/42, opened in a browser through ACTION_VIEW.
            val url = "${getString(R.string.host_backend)}/perusahaan/outletsetting/${goposOptions.OutletID}"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }
        tvActivatedVariasiProduk?.setOnClickListener(listener)
        tvActivatedPilihanEkstra?.setOnClickListener(listener)
        tvActivatedStokBarang?.setOnClickListener(listener)
        tvActivatedStokBahan?.setOnClickListener(listener)
        tvActivatedStokBahan2?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val url = getString(R.string.host_backend)
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            }
        })

        val llCloseAdditionalFeatureDialog = requireView().findViewById<LinearLayout>(R.id.llCloseAdditionalFeatureDialog)
        llCloseAdditionalFeatureDialog.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // dismiss() bypasses onCancel, so onDialogDismissed is called here by hand to give
                // the host the same single notification a cancel would.
                dialog?.dismiss()
                dismissedListener?.onDialogDismissed()
            }
        })
    }

    override fun onStart() {
        // Lets back press and outside touches cancel the dialog, which ends in onCancel and
        // onDialogDismissed.
        isCancelable = true
        super.onStart()
        // Example: a 1080x2000 screen gives width 1080 and height 1900, so the bottom-aligned
        // window leaves 100 pixels of screen above it.
        if (width == 0 || height == 0) {
            val orientationDisplay = requireActivity().windowManager.defaultDisplay
            val screenSize = Point()
            orientationDisplay.getSize(screenSize)
            width = screenSize.x
            height = screenSize.y - 100
        }
        dialog!!.window!!.setLayout(width,height)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = super.onCreateDialog(savedInstanceState)
        mDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window!!.attributes.windowAnimations = R.style.AdditionalFeatureDialogAnimation
        return mDialog
    }

    override fun onResume() {
        if (!isTablet()) {
            super.onResume()
            dialog!!.window!!.setLayout(width, height)
        } else {
            super.onResume()
            dialog!!.window!!.setLayout(width, height)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without the interface the listener stays null and both dismiss paths notify no one.
        if (context is AdditionalFeatureDialogInterface) {
            dismissedListener = context
        } else {
            Log.e("dismissedListenerResult", context.toString() + " must implement OnDialogDismissedListener")
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissedListener?.onDialogDismissed()
    }
}
