/*
 * Passes the load flag to the fragment's progress dialog, when one exists.
 */
package com.brinolia.nuta.feature.order

fun PageOrderFragment.onProgress(load: Boolean) {
    myProgressDialog?.showIf(load)
}
