/*
 * View contract for the edit presenter: a data-changed callback added to BaseInterface.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.base.BaseInterface

public interface EditTransactionInterface : BaseInterface {
    fun onDataChanged()
}
