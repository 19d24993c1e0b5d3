package com.nordeza.app.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 权限检查
 */
class PermissionUtil {

    // The permissions sharing needs: reading and writing the shared images.
    fun getPERMISSION_TYPE_IMPORTANT(): Array<String> {
        return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // True only when every permission is already granted; nothing is requested here.
    fun checkPermissions(activity: Activity, permissions: Array<String>): Boolean {
        return permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }
}
