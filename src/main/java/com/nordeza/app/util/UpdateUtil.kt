/*
 * Runs an app update. It first tries an app market. Otherwise it installs an already downloaded
 * APK that lies in the app's external Downloads directory and carries this app's package name and
 * signatures. Failing that, it starts an in-app download when storage and the system download
 * provider are usable, or else opens the URL in a browser. Downloaded files are stored under that
 * directory with versionCode as the file name.
 */
package com.nordeza.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object UpdateUtil {
    private const val APP_UPDATE_APK = ".apk"

    /**
     * Only an exact string match with "2.0.0" counts as current. "1.9.0", "2.0.1" and "" all
     * return true, because there is no ordering comparison.
     */
    fun isUpdate(version: String): Boolean{
        return "2.0.0" != version
    }

    fun startUpload(mContext: Context, activity: Activity, versionCode: String, downloadURL: String) {
        // When the market can be opened, nothing else happens.
        if (!MarketUtils.getTools().startMarket(mContext)){
            // Both checks must pass before installing; an unsigned or foreign file falls through
            // to downloading.
            if (isDownloaded(mContext, versionCode) && isSignedAsSelf(mContext, getApkPath(mContext, versionCode))){
                installApk(activity, getApkPath(mContext, versionCode))
            }else if (activity.canDownloadState()) {
                AppUpdateUtils().showDownloadDialog(mContext, downloadURL, "新版本下载中...", versionCode)
            }else{
                activity.openBrowser(downloadURL)
            }
        }

    }

    /**
     * 安装新版本应用
     */
    private fun installApk(context: Context, path: String){
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(
                    context, "com.nordeza.app.util.TakePhotoFileProvider", file)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

    private fun Context.openBrowser(downloadUrl: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(downloadUrl)
        startActivity(intent)
    }

    /**
     * 是否已下载
     */
    private fun isDownloaded(context: Context, versionCode: String): Boolean {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return false
        val file = File(getApkPath(context, versionCode))
        // Comparing canonical parents rejects a versionCode that leaves the directory: "../x"
        // resolves outside Downloads and returns false.
        val parent = file.canonicalFile.parentFile ?: return false
        return parent == dir.canonicalFile && file.isFile
    }

    /**
     * 安装包是否与当前应用同包名且签名一致
     */
    @Suppress("DEPRECATION")
    private fun isSignedAsSelf(context: Context, path: String): Boolean {
        return try {
            val pm = context.packageManager
            // A null result means the file isn't a parseable APK.
            val archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != context.packageName) return false
            val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures?.toSet() ?: return false
            val installedSigs = installed.signatures?.toSet() ?: return false
            // Both signature sets must be non-empty and equal; any thrown error counts as not
            // matching.
            archiveSigs.isNotEmpty() && archiveSigs == installedSigs
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * apk路径
     */
    private fun getApkPath(context: Context, versionCode: String): String {
        val apkFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // The name is versionCode with no extension, e.g. ".../Download/2.1.0".
        return "${apkFilePath?.absolutePath}/$versionCode"
    }

    /**
     * 判断状态是否可用
     */
    private fun Context.canDownloadState() : Boolean {
        // Only this failure shows a toast; the download-provider checks below return false
        // silently.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Toast.makeText(this, "SD卡不可用~", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            // A missing provider package throws and is caught below, so startUpload falls back to
            // the browser.
            val state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
                return false
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        }
        return true
    }
}
