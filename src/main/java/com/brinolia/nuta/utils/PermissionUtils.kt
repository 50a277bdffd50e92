/*
 * Checks and requests runtime permissions for one AppCompatActivity and routes results to an
 * OnRequestPermissionsResult callback. Every constructor calls init first, setting the lateinit
 * activity that each check needs; two constructors also start a request at once. The system
 * answers a request through the activity's own result callback, which has to forward it to
 * onRequestPermissionsResult here for the callback to hear about it. Below API 23 every check
 * reports granted without asking.
 */
package com.brinolia.nuta.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class PermissionUtils {
    private lateinit var activity: AppCompatActivity
    private var TAG = "PermissionUtils"
    /**
     * Placeholder callback that ignores results until init replaces it.
     */
    private var onRequestPermissionsResult: OnRequestPermissionsResult =
        object : OnRequestPermissionsResult {
            override fun onGranted(permission: String, requestCode: Int) {
            }

            override fun onDenied(permission: String, requestCode: Int) {

            }
        }

    constructor(activity: AppCompatActivity) {
        init(activity, object : OnRequestPermissionsResult {
            override fun onGranted(permission: String, requestCode: Int) {

            }

            override fun onDenied(permission: String, requestCode: Int) {

            }
        })
    }

    /**
     * Uses a callback that ignores every result, so the request is made but its outcome only shows
     * in later checks.
     */
    constructor(activity: AppCompatActivity, requestCode: Int, permissions: Array<String>) {
        init(activity, object : OnRequestPermissionsResult {
            override fun onGranted(permission: String, requestCode: Int) {

            }

            override fun onDenied(permission: String, requestCode: Int) {

            }
        })
        isPerssionGranted(requestCode, permissions)
    }

    constructor(activity: AppCompatActivity, requestCode: Int, permissions: Array<String>,
                result: OnRequestPermissionsResult) {
        init(activity, result)
        isPerssionGranted(requestCode, permissions)
    }

    constructor(activity: AppCompatActivity, result: OnRequestPermissionsResult) {
        init(activity, result)
    }

    /**
     * Only permissions not yet granted are requested, all under one requestCode; false means a
     * system request was started, not that the user refused. Example: with CAMERA granted and
     * RECORD_AUDIO not, only RECORD_AUDIO is requested and false is returned.
     */
    fun isPerssionGranted(requestCode: Int, permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionsRequest = ArrayList<String>()
            for (permission in permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsRequest.add(permission)
                }
            }
            if (permissionsRequest.isNotEmpty()) {
                ActivityCompat.requestPermissions((activity as Activity?)!!,
                    permissionsRequest.toTypedArray(), requestCode)
                return false
            }
        }

        return true
    }

    /**
     * Pairs permissions[i] with grantResults[i], so grantResults needs at least as many entries;
     * each entry fires exactly one callback.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        for (i in permissions.indices) {
            val permission = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onRequestPermissionsResult.onGranted(permission, requestCode)
            } else {
                onRequestPermissionsResult.onDenied(permission, requestCode)
            }
        }
    }

    private fun init(activity: AppCompatActivity, result: OnRequestPermissionsResult) {
        this.activity = activity
        // The activity's class name is appended to the log tag on each call.
        TAG += "_" + activity.localClassName
        onRequestPermissionsResult = result
    }

    /**
     * Same flow as isPerssionGranted for WRITE_EXTERNAL_STORAGE alone, logging which branch was
     * taken.
     */
    fun isStoragePermissionGranted(requestCode: Int): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted")
                true
            } else {

                Log.v(TAG, "Permission is revoked")
                ActivityCompat.requestPermissions((activity as Activity?)!!,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
                false
            }
        } else {
            Log.v(TAG, "Permission is granted")
            true
        }
    }

    interface OnRequestPermissionsResult {
        fun onGranted(permission: String, requestCode: Int)
        fun onDenied(permission: String, requestCode: Int)
    }
}
