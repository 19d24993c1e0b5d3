/*
 * Downloads an install package with the system DownloadManager into the app's external downloads
 * folder, and clears old packages from that folder. showDownloadDialog shows no dialog: it only
 * queues the download, and the download's notification stays visible after it completes.
 */
package com.nordeza.app.util

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * 新版本下载
 */
class AppUpdateUtils {

    companion object {
        /**
         * 删除下载目录里的安装包
         */
        fun removeFile(context: Context?) {
            context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()?.forEach {
                if (it.name.endsWith(".apk")) it.delete()
            }
        }
    }

    /**
     * 用系统下载器把安装包下载到应用的下载目录，文件名为versionCode
     */
    fun showDownloadDialog(context: Context, url: String, title: String, versionCode: String) {
        // Returns without queuing anything when the folder is null, as when external storage is
        // unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
        // Deletes any earlier file with the same name before the new download is queued.
        File(dir, versionCode).delete()
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, versionCode)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
