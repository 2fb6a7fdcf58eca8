/*
 * Wraps runtime permission checks and requests for an activity or fragment, and reports outcomes
 * through OnPermissionResponse. A constructor fixes the host and casts it to the callback, so the
 * host must implement that interface or construction throws ClassCastException. requestPermissions
 * answers at once when everything is already granted. Otherwise the host must forward its own
 * onRequestPermissionsResult to this object's method, which runs the grant results through
 * verifyPermissionResults to choose granted or denied.
 */
package com.rennovan.touch.like.iphone.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionUtils {

    var activity: Activity?= null

    var fragment: Fragment?= null

    var onPermissionResponse: OnPermissionResponse ?= null

    constructor(activity: Activity) {
        this.activity = activity
        this.onPermissionResponse = activity as OnPermissionResponse
    }

    constructor(fragment: Fragment) {
        // The fragment must be attached when this runs, since fragment.activity is read only here
        // and checkPermission later dereferences it with !!.
        this.activity = fragment.activity
        this.fragment = fragment
        this.onPermissionResponse = fragment as OnPermissionResponse
    }

    fun checkPermission(permissions: Array<String>): Boolean {
        // Before Android 6.0 permissions are granted at install, so every check counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        // Returns false at the first permission not granted; an empty array passes as true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * The permissions array is not read: only grantResults decides, and the callback gets back the
     * same requestCode.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (verifyPermissionResults(grantResults)) {
            onPermissionResponse?.onPermissionGranted(requestCode)
        } else {
            onPermissionResponse?.onPermissionDenied(requestCode)
        }
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        if (checkPermission(permissions)) {
            onPermissionResponse?.onPermissionGranted(requestCode)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A fragment host asks through the fragment, so the result is delivered to that
                // fragment's own onRequestPermissionsResult.
                if (fragment != null)
                    fragment!!.requestPermissions(permissions, requestCode)
                else
                    activity!!.requestPermissions(permissions, requestCode)
            }
        }
    }

    /**
     * Example: [GRANTED, DENIED] gives false, and so does an empty array, so an interrupted
     * request reads as denied.
     */
    fun verifyPermissionResults(grantResults: IntArray): Boolean {
        // At least one result must be checked.
        if (grantResults.size < 1) {
            return false
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {

        /**
         * Request codes come back unchanged in the callbacks, which lets one host tell its
         * requests apart.
         */
        val REQUEST_CODE_CAMERA_GALLERY_PERMISSION = 101
        val REQUEST_CODE_CAMERA_PERMISSION = 102
        val REQUEST_CODE_GALLERY_PERMISSION = 103
        val REQUEST_CODE_LOCATION_PERMISSION = 104
        val REQUEST_CODE_EXTERNAL_STORAGE = 105
        val REQUEST_CODE_VIDEO = 106
        val REQUEST_CODE_READ_WRITE_CONTACTS = 107

        val REQUEST_CAMERA_GALLERY_PERMISSION = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val REQUEST_LOCATION_PERMISSION = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION)
        val REQUEST_EXTERNAL_STORAGE = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val REQUEST_VIDEO_RECORDING = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK)

        val REQUEST_READ_WRITE_CONTACTS = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS)
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    interface OnPermissionResponse {
        fun onPermissionGranted(requestCode: Int)

        fun onPermissionDenied(requestCode: Int)
    }
}
