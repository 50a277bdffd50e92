/*
 * Turns a permission result into a popup action: when granted it opens the gallery, otherwise it
 * requests image permission again.
 */
package com.brinolia.nuta.dialog

import android.util.Log

private class GalleryPermissionCallback(private val popup: EditProfilePopup) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            Log.d("TAG", "checkPermissionAndshowGalery: grandted")
            popup.showGallery()
        } else {
            Log.d("TAG", "checkPermissionAndshowGalery: not granted")
            popup.imagePermissionManager.requestImagePermission()
        }


    }
}
