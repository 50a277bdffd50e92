/*
 * Callbacks a session QR list view receives: a new list of order sessions and loading state
 * changes.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.network.InterfaceMyNutapos

interface SessionQRListInterface : BaseInterface {

    fun updateList(data: List<InterfaceMyNutapos.OrderSessions>)

    fun printLoading(isLoading: Boolean)
}
