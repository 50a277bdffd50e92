/*
 * Shows a single photo in a dialog, loaded from a local file path or a URL. The two sources come
 * from the constructor and are saved in onSaveInstanceState and read back in onCreate, so a
 * recreated dialog shows the same photo. After BaseDialogFragment inflates the layout named by
 * initLayout, initProperties chooses the source and loads it into the image view with the
 * project's image-loading extensions. onStart sizes the window from the screen size and whether
 * the device is a tablet, and onResume applies that size again.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.extension.onLoadNoScaleCrop
import com.brinolia.nuta.extension.onLoadOffline
import java.io.File

/**
 * Both sources default to empty strings, so a dialog restored without saved state still has
 * non-null values.
 */
class PhotoPreviewDialog (var imgPath: String = "", var url: String = ""): BaseDialogFragment(){
    var height: Int = 0
    var width: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // getString with a default keeps the constructor value when a key is absent from the
            // bundle.
            imgPath = it.getString("imgPath", imgPath)
            url = it.getString("url", url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imgPath", imgPath)
        outState.putString("url", url)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }

    override fun initLayout(): Int {
        return R.layout.dialog_photo_preview
    }

    override fun initInjection(activity: BaseActivity) {}

    override fun initProperties(view: View) {
        try {
            // The source is chosen in order: a remote URL when both fields hold the same http
            // address, then the local file if it exists, otherwise url. For example, imgPath
            // "/x.jpg" with no such file falls through to loading url.
            if(imgPath == url && imgPath.contains("http")){
                requireView().findViewById<ImageView>(R.id.imgView).onLoadNoScaleCrop(requireContext(), url, RequestOptions.fitCenterTransform())

            }
            else if(File(imgPath).exists()) {
                requireView().findViewById<ImageView>(R.id.imgView)?.let{
                    it.onLoadOffline(
                        requireContext(),
                        imgPath
                    )
                }
            }
            else{
                requireView().findViewById<ImageView>(R.id.imgView).onLoadNoScaleCrop(requireContext(), url, RequestOptions.fitCenterTransform())
            }

        }
        catch (e: Exception){}

    }

    override fun destroy() {}

    private fun getPathDirectory(path: String): String{
        var filePath: String? = null
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val storageDir: File? = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            filePath = storageDir!!.absolutePath + "/nuta/" + path
        }
        else{
            filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                .toString() + "/nuta/" + path
        }
        return filePath
    }

    override fun onStart() {
        super.onStart()
        // Computed once per instance. For a 1080 × 1920 phone this gives 864 × 1152, and a tablet
        // gets half the width instead of 80 percent.
        if (width == 0 || height == 0) {
            val size = Point()
            val window = (activity as BaseActivity).windowManager
            val d = window.defaultDisplay
            d.getSize(size)

            if(isTablet()) {
                width = (size.x * 50 / 100)
                height = (size.y * 60 / 100)
            }else{
                width = (size.x * 80 / 100)
                height = (size.y * 60 / 100)
            }
        }

        if(isTablet()) {
            dialog!!.window!!.setLayout(width, height)
        }else{
            dialog!!.window!!.setLayout(width, height)
        }
    }

    /**
     * Applies the cached size again each time the dialog resumes, so it keeps the same dimensions
     * after returning to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if(isTablet()) {
            dialog!!.window!!.setLayout(width,height)
        }else{
            dialog!!.window!!.setLayout(width, height)
        }
    }
}
