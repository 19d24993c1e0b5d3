/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory as well. getTotalCacheSize sums file lengths recursively and
 * formats the total as MB, GB or TB. clearAllCache deletes those directories recursively through
 * deleteDir.
 */
package com.nordeza.app.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 清除缓存
 */
object CleanDataUtils {
    /**
     * 获取应用程序缓存文件夹下的所有文件大小
     *
     * @param context Context
     * @return String 格式化后的缓存
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        // The external cache is counted only when external storage is mounted, matching what
        // clearAllCache deletes.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize)
    }

    /**
     * 获取指定文件夹的大小
     *
     * @param file File
     * @return Long
     */
    private fun getFolderSize(file: File?): Long {
        // A null folder, or one whose listFiles returns null, adds 0 to the total.
        var size: Long = 0
        file?.let { cur ->
            cur.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.forEach { child ->
                        size += if (child.isDirectory) {
                            getFolderSize(child)
                        } else {
                            child.length()
                        }
                    }
                }
            }
        }

        return size
    }

    /**
     * 格式化单位
     *
     * @param size Long
     * @return String 单位是MB GB TB
     */
    private fun getFormatSize(size: Long): String {
        // For example, 3,221,225,472 bytes gives 3072 MB and then 3 GB, so the result is "3.00GB";
        // 5,242,880 bytes stays below 1 GB and gives "5.00MB".
        val megaByte = size / 1024.0 / 1024.0
        val gigaByte = megaByte / 1024.toLong()
        if (gigaByte < 1L) {
            val result1 =
                BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            return result1.toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024.toLong()
        if (teraBytes < 1L) {
            val result2 =
                BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            return result2.toPlainString() + "GB"
        }
        // At 1 TB or more the value is reported in terabytes with two decimals, half-up rounding.
        return BigDecimal.valueOf(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "TB"
    }

    /**
     * 递归删除磁盘中的缓存
     *
     * @param dir File
     * @return Boolean
     */
    private fun deleteDir(dir: File?): Boolean {
        // Children are deleted first, depth-first, because a directory must be empty before it can
        // be deleted; the loop stops at the first child that fails.
        if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list()
            children.forEach { file ->
                val success = deleteDir(File(dir, file))
                if (!success) {
                    return false
                }
            }
        }

        // The directory itself is deleted too, so the cache directory is removed along with its
        // contents.
        return dir?.delete() ?: false
    }

    /**
     * 递归删除磁盘中的缓存文件,包括数据库缓存
     *
     * @param context Context
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            deleteDir(context.externalCacheDir)
            // The two WebView database files are removed only inside the mounted-storage branch.
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        }
    }
}
