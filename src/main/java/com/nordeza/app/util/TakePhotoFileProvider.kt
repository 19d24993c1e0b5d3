package com.nordeza.app.util

import androidx.core.content.FileProvider

/**
 * Plain FileProvider subclass; its qualified name is used as authority elsewhere.
 */
class TakePhotoFileProvider : FileProvider()
