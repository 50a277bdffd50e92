/*
 * Contract with one callback, invoked when the user configuration changes.
 */
package com.brinolia.nuta.model

interface IUserStateTracker {
    fun UserConfigurationChanged()
}
