package com.nordeza.app.util

import android.net.Uri
import java.io.File

object UriUtil {
    /** A web address stays as it is; a local path becomes a file Uri. */
    fun getMediaUriFromPath(path: String): Uri =
        if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path))
}
