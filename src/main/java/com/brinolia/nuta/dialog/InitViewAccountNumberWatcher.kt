/*
 * Marks the account number field of the create form as filled whenever its text is non-empty, then
 * has checkButtonCreate re-evaluate using six shared flags.
 */
package com.brinolia.nuta.dialog

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

class InitViewAccountNumberWatcher (
  private val isAccNumb: Ref.BooleanRef,
  private val dialog: BankAccountDialog,
  private val isAccName: Ref.BooleanRef,
  private val isBankName: Ref.BooleanRef,
  private val isChangeCheckedEdc: Ref.BooleanRef,
  private val isChangeCheckedQr: Ref.BooleanRef,
  private val isChangeCheckedTf: Ref.BooleanRef
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Typing "1" sets true and clearing back to "" sets false; spaces alone count as filled.
        isAccNumb.element = s.toString() != ""
        dialog.checkButtonCreate(isAccName.element, isAccNumb.element, isBankName.element,
            isChangeCheckedEdc.element,
            isChangeCheckedQr.element, isChangeCheckedTf.element)
    }
}
