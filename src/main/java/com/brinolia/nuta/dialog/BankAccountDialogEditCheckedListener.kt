/*
 * Relays each checked change on a compound button to BankAccountDialog.handleEditCheckedChanged,
 * handing over the dialog, seven shared Ref.BooleanRef flags, the button and its new state.
 */
package com.brinolia.nuta.dialog

import android.widget.CompoundButton

import kotlin.jvm.internal.Ref

/**
 * Checked listener for the form that also tracks rounding; unlike the other checked listener it
 * passes isRounding through to handleEditCheckedChanged.
 */
class BankAccountDialogEditCheckedListener(private val isAccName: Ref.BooleanRef,
                                        private val dialog: BankAccountDialog,
                                        private val isAccNumb: Ref.BooleanRef,
                                        private val isBankName: Ref.BooleanRef,
                                        private val isChangeCheckedEdc: Ref.BooleanRef,
                                        private val isChangeCheckedQr: Ref.BooleanRef,
                                        private val isChangeCheckedTf: Ref.BooleanRef,
                                        private val isRounding: Ref.BooleanRef
) : CompoundButton.OnCheckedChangeListener {
  /**
   * Holds no state of its own; the Ref objects are shared by reference, so any write to their
   * element in the handler is seen by every other holder of the same Ref.
   */
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // Argument order must match the handler's parameters exactly: all flags share one type, so a
    // swapped pair would still compile.
    dialog.handleEditCheckedChanged(isAccName, dialog, isAccNumb, isBankName, isChangeCheckedEdc,
        isChangeCheckedQr, isChangeCheckedTf, isRounding, buttonView, isChecked)
  }
}
