/*
 * Declares the view contract through which the presenter signals loading changes.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BaseInterface

interface ShowNotSyncInterface : BaseInterface {
    fun setLoading(isLoading: Boolean)
}
