/*
 * Callbacks to toggle a loading indicator and report presence submission results.
 */
package com.brinolia.nuta.feature.presence

import com.brinolia.nuta.base.BaseInterface

interface PresenceInterface : BaseInterface {

    fun onLoading(show: Boolean)
    fun setStatus(isSuccess: Boolean)

}
