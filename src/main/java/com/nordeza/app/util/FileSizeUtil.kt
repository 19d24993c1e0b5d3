package com.nordeza.app.util

import java.io.File

object FileSizeUtil {
    /** Size of a file, or of a folder's files, in B (1), KB (2), MB (3) or GB (4). */
    fun getFileOrFilesSize(filePath: String, sizeType: Int): Double {
        fun size(f: File): Long = if (f.isDirectory) f.listFiles()?.sumOf { size(it) } ?: 0 else f.length()
        return size(File(filePath)) / Math.pow(1024.0, (sizeType - 1).toDouble())
    }
}
