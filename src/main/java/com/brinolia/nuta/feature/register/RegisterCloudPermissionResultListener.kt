/*
 * Permission result listener whose grant and deny callbacks both do nothing, so every result is
 * ignored.
 */
package com.brinolia.nuta.feature.register

import com.brinolia.nuta.utils.PermissionUtils

class RegisterCloudPermissionResultListener : PermissionUtils.OnRequestPermissionsResult {
    override fun onDenied(permission: String, requestCode: Int) {
    }

    override fun onGranted(permission: String, requestCode: Int) {
    }
}
