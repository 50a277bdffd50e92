/*
 * Requests and checks the single read-images permission used on the running Android version, tied
 * to one Activity. requestImagePermission shows an explanatory dialog before the system request
 * when a rationale is due, and otherwise asks directly. Both paths use
 * IMAGE_REQUEST_PERMISSION_CODE, so the activity's result handler must match on it.
 * isReadImagePermissionGranted and OnImagePermissionCallback report the current grant state, and
 * openSetting leads the user to the app's system settings page.
 */
package com.brinolia.nuta.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brinolia.nuta.utils.alertDialogWithCallback

class PermissionManager(var activity: Activity) {

    /**
     * The permission request and the settings launch share this request code, so results from both
     * arrive under the same number.
     */
    val IMAGE_REQUEST_PERMISSION_CODE = 1223


    fun requestImagePermission() {
        // A rationale is due after an earlier denial without never-ask-again. On a first request
        // it is false, so the system prompt appears immediately.
        val shouldShowRationale = getReadImagePermission().any {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
        if (shouldShowRationale) {
            alertDialogWithCallback(activity, "konfirmasi", "Membutuhkan Izin Notifikasi!, harap berikan izin notifikasi", {
                ActivityCompat.requestPermissions(
                    activity,
                    getReadImagePermission(),
                    IMAGE_REQUEST_PERMISSION_CODE
                )
            },null, false, "Buka Pengaturan")
        } else {
            ActivityCompat.requestPermissions(
                activity,
                getReadImagePermission(),
                IMAGE_REQUEST_PERMISSION_CODE
            )
        }
    }

    fun isReadImagePermissionGranted(): Boolean {
        // The array holds one permission, so this is true only when that permission is granted.
        return getReadImagePermission().all { permission ->
            ContextCompat.checkSelfPermission(
                activity,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun getReadImagePermission(): Array<String> {
        // From API 33 (TIRAMISU) image access uses the media-images permission; earlier versions
        // use external-storage read.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    fun OnImagePermissionCallback(onResult: ((Boolean) -> Unit)) {
        // The listener is created and invoked immediately with an empty result array. onResult
        // therefore fires synchronously with the present grant state, and the passed requestCode
        // and grantResults are ignored.
        ActivityCompat.OnRequestPermissionsResultCallback { requestCode, permissions, grantResults ->
            if (isReadImagePermissionGranted()) {
                onResult(true)
            } else {
                onResult(false)
            }
        }.onRequestPermissionsResult(IMAGE_REQUEST_PERMISSION_CODE, getReadImagePermission(), IntArray(0))
    }


    fun openSetting() {
        alertDialogWithCallback(activity, "konfirmasi", "Membutuhkan akses media, aktifkan melalui pengaturan", {
            val intent: Intent = Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.packageName, null))
            // Because it is launched for a result with the permission code, returning from
            // settings reaches the activity's onActivityResult under that same code.
            activity.startActivityForResult(intent, IMAGE_REQUEST_PERMISSION_CODE)

        }, null, false, "Buka Pengaturan")

    }



}
