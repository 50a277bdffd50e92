/*
 * Stateless confirm callback that does nothing when invoked, shared as a singleton.
 */
package com.brinolia.nuta.feature.financephone

import android.content.DialogInterface

object SetMessageConfirmHandler: (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}
