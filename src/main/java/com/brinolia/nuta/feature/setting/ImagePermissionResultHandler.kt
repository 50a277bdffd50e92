/*
 * Handles the result of an image permission request for SettingLayoutNotaFragment: a grant opens
 * the fragment's gallery, and a refusal asks again through the fragment's imagePermissionManager.
 */
package com.brinolia.nuta.feature.setting

import android.util.Log

internal class ImagePermissionResultHandler(
    private val fragment: SettingLayoutNotaFragment
) : (Boolean) -> Unit {

    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
            Log.d("TAG", "checkPermissionAndshowGalery: grandted")
            fragment.showGallery()
        } else {
            Log.d("TAG", "checkPermissionAndshowGalery: not granted")
            fragment.imagePermissionManager.requestImagePermission()
        }
    }
}
