/*
 * Shows a bottom-anchored dialog of extra features whose links report back to the hosting
 * activity. onAttach keeps the activity as the AdditionalFeatureDialogInterface listener. Most
 * links dismiss the dialog and call onGoToSetting with 2 or 3, while any cancel (close button,
 * back press, outside touch) reaches onDialogDismissed through onCancel. onCreateDialog styles the
 * window, onStart works out and applies the size, and onResume applies it again.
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
import android.widget.ImageView
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.utils.NutaOnClickListener
import javax.inject.Inject

class AdditionalFeatureNotificationDialog : BaseDialogFragment() {

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Stays null when the host does not implement AdditionalFeatureDialogInterface, so every
     * callback below is skipped through ?. rather than failing.
     */
    private var dismissedListener: AdditionalFeatureDialogInterface? = null

    /**
     * Zero means not yet measured; both values can be set before showing to keep a custom size,
     * but if either is left at 0 onStart recomputes and overwrites both.
     */
    var width = 0
    var height = 0

    override fun destroy() {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_additional_feature_notification_dialog
    }

    override fun initInjection(activity: BaseActivity) {
        // Fills rxBus from the activity component; if the component is null the lateinit field
        // stays unset and reading it throws UninitializedPropertyAccessException.
        getActivityComponent()?.inject(this)
    }

    override fun initProperties(view: View) {
        val btnClose = requireView().findViewById<ImageView>(R.id.btnClose)
        // The close button cancels the dialog, which triggers onCancel, so the host gets
        // onDialogDismissed from this button.
        btnClose.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                dialog?.cancel()
            }
        })

        val tvAktifkanFiturVariasiProduk = requireView().findViewById<TextView>(R.id.tvAktifkanFiturVariasiProduk)
        // dismiss() does not run onCancel, so these links report only onGoToSetting and never
        // onDialogDismissed.
        tvAktifkanFiturVariasiProduk.setOnClickListener {
            dialog?.dismiss()
            dismissedListener?.onGoToSetting(2)
        }

        val tvAktifkanFiturPilihanEkstra = requireView().findViewById<TextView>(R.id.tvAktifkanFiturPilihanEkstra)
        tvAktifkanFiturPilihanEkstra.setOnClickListener {
            dialog?.dismiss()
            dismissedListener?.onGoToSetting(2)
        }

        val tvAktifkanFiturStokBahan = requireView().findViewById<TextView>(R.id.tvAktifkanFiturStokBahan)
        tvAktifkanFiturStokBahan.setOnClickListener {
            dialog?.dismiss()
            dismissedListener?.onGoToSetting(3)
        }

        val tvAktifkanFiturStokBahan2 = requireView().findViewById<TextView>(R.id.tvAktifkanFiturStokBahan2)
        tvAktifkanFiturStokBahan2.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Opens the backend host in a browser through ACTION_VIEW; unlike the other links
                // it leaves the dialog open and calls no listener method.
                val url = getString(R.string.host_backend)
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            }
        })

        val tvAktifkanFiturStokBarang = requireView().findViewById<TextView>(R.id.tvAktifkanFiturStokBarang)
        tvAktifkanFiturStokBarang.setOnClickListener {
            dialog?.dismiss()
            dismissedListener?.onGoToSetting(3)
        }
    }

    override fun onStart() {
        // Lets back press and outside touches cancel the dialog, which routes through onCancel.
        isCancelable = true
        super.onStart()
        // Example: on a 1080x1920 screen width becomes 756 (70% truncated by toInt) and height
        // 1870, leaving a 50-pixel gap above the bottom-aligned window.
        if (width == 0 || height == 0) {
            val orientationDisplay = requireActivity().windowManager.defaultDisplay
            val screenSize = Point()
            orientationDisplay.getSize(screenSize)
            width = (screenSize.x * 0.7).toInt()
            height = screenSize.y - 50
        }
        dialog!!.window!!.setLayout(width,height)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog gets its content, which is why it happens
        // while the dialog is created rather than in onStart.
        mDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window!!.attributes.windowAnimations = R.style.AdditionalFeatureDialogAnimation
        return mDialog
    }

    override fun onResume() {
        // Reapplies the size stored in onStart after super.onResume on either branch of
        // isTablet().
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
