/*
 * Receives the presence type text chosen in the selection dialog.
 */
package com.brinolia.nuta.feature.presence

interface PresenceTypeDialogInterface {

    fun onSelected(type: String)

}
