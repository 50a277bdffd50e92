package com.brinolia.nuta

import android.annotation.SuppressLint
import androidx.core.content.FileProvider

/**
 * Subclass gives the manifest its own provider class name; the authority used by setImageUri is
 * "com.brinolia.nuta.provider".
 */
@SuppressLint("Registered")
class GenericFileProvider : FileProvider()
