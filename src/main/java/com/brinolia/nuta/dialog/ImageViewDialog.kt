/*
 * Puts one image into ivImageZoomed during initProperties and dismisses the dialog on any tap on
 * llContainer. onCreateDialog strips the title and background, and onStart and onResume both size
 * the window to WRAP_CONTENT. width and height are computed on the first onStart and kept for the
 * rest of the instance's life.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.extension.onLoadOffline
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Shows one image full size; an empty onlineUrl means the image is loaded offline from imageString,
 * otherwise onlineUrl is fetched with Glide.
 */
class ImageViewDialog(val mContext : Context, val imageString : String? = "" , val onlineUrl : String = "" , val skipCache : Boolean = false ) : BaseDialogFragment() {


    var width = 0
    var height = 0

    override fun initLayout(): Int = R.layout.dialog_image_view

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initProperties(view: View) {
        // Only an exactly empty onlineUrl takes the offline path; a null imageString is passed on
        // as an empty string.
        if(onlineUrl == "") {
            onLoadOffline(
                requireView().findViewById(R.id.ivImageZoomed) as RoundedImageView,
                mContext,
                imageString ?: ""
            )
            requireView().findViewById<RelativeLayout>(R.id.llContainer).setOnClickListener {
                dismiss()
            }
        }else{
            // No disk cache, no memory cache and a signature from the current time give each
            // request a new cache key, so the image is fetched again every time the dialog opens.
            if(skipCache){
                Glide.with(requireContext())
                    .load(onlineUrl)
                    .apply(
                        RequestOptions
                            .fitCenterTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .signature(ObjectKey(System.currentTimeMillis().toString()))
                            .skipMemoryCache(true))
                    .into(requireView().findViewById<RoundedImageView>(R.id.ivImageZoomed))
            }else{
                Glide.with(requireContext())
                    .load(onlineUrl).into(requireView().findViewById<RoundedImageView>(R.id.ivImageZoomed))
            }
            requireView().findViewById<RelativeLayout>(R.id.llContainer).setOnClickListener {
                dismiss()

            }

        }
    }

    override fun onStart() {
        super.onStart()
        // The zero checks mean the screen is measured only once; a later onStart keeps the earlier
        // values.
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            // With a 1080x1920 phone screen this gives width 864 and height 768; a 1600x2560
            // tablet gives 800 and 1792.
            width = if (isTablet()) size.x * 50 / 100 else size.x * 80 / 100
            height = if (isTablet()) size.y * 70 / 100 else size.y * 40 / 100

        }
        // WRAP_CONTENT lets the window shrink to the loaded image instead of the default dialog
        // width.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun destroy() {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before any content is set, which is why it sits here rather
        // than in initProperties.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // The layout is set again on resume, so WRAP_CONTENT is back in place after the dialog
        // returns to the foreground.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
