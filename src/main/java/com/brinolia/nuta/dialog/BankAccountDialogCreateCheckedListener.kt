package com.brinolia.nuta.dialog

import android.widget.CompoundButton

import kotlin.jvm.internal.Ref

/**
 * Forwards every checked change on the create form to handleCreateCheckedChanged with the shared Ref
 * flags, so the dialog's field-changed and channel flags stay in one place.
 */
class BankAccountDialogCreateCheckedListener(private val isBankName: Ref.BooleanRef,
                                         private val dialog: BankAccountDialog,
                                         private val isAccName: Ref.BooleanRef,
                                         private val isAccNumb: Ref.BooleanRef,
                                         private val isChangeCheckedEdc: Ref.BooleanRef,
                                         private val isChangeCheckedQr: Ref.BooleanRef,
                                         private val isChangeCheckedTf: Ref.BooleanRef
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // The dialog is passed both as receiver and as an argument; the handler gets no other
    // reference to it from this listener.
    dialog.handleCreateCheckedChanged(isBankName,dialog, isAccName, isAccNumb, isChangeCheckedEdc,
        isChangeCheckedQr, isChangeCheckedTf, buttonView, isChecked)
  }
}
