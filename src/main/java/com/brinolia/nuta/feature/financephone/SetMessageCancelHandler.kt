/*
 * Stateless cancel callback that does nothing when invoked, shared as a singleton.
 */
package com.brinolia.nuta.feature.financephone

import android.content.DialogInterface

object SetMessageCancelHandler : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}
