package com.nordeza.app.util

import java.io.File

/**
 * Size of a file, or of a folder with everything in it, in the unit sizeType names: 1 B, 2 KB,
 * 3 MB, 4 GB.
 */
object FileSizeUtil {

    fun getFileOrFilesSize(filePath: String, sizeType: Int): Double {
        val bytes = File(filePath).walkTopDown().filter { it.isFile }.sumOf { it.length() }
        return when (sizeType) {
            1 -> bytes.toDouble()
            2 -> bytes / 1024.0
            3 -> bytes / 1048576.0
            else -> bytes / 1073741824.0
        }
    }
}
