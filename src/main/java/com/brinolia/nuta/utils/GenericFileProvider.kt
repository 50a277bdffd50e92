/*
 * Subclasses FileProvider and leaves all of its behaviour unchanged.
 */
package com.brinolia.nuta.utils

import androidx.core.content.FileProvider

class GenericFileProvider: FileProvider() {
}
