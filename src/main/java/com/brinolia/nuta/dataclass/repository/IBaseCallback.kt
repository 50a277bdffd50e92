/*
 * Callback contract in which only onLoading must be implemented, since success and error default
 * to doing nothing.
 */
package com.brinolia.nuta.dataclass.repository

interface IBaseCallback {
    fun onSuccess(data: Any) {}
    fun onError(e: Exception) {}
    fun onLoading(isLoad: Boolean)
}
