/*
 * Marks the account name field of the create form as filled whenever its text is non-empty. After
 * each change it has checkButtonCreate re-evaluate with six shared flags, with no rounding flag.
 */
package com.brinolia.nuta.dialog

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

class InitViewAccountNameWatcher(private val isAccName: Ref.BooleanRef,
                                 private val dialog: BankAccountDialog,
                                 private val isAccNumb: Ref.BooleanRef,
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
    // A null s becomes the text "null" and counts as filled; whitespace-only text also counts,
    // since only "" is rejected.
    isAccName.element = s.toString() != ""
    // Reads the other flags' current elements, so they reflect the latest writes by sibling
    // watchers.
    dialog.checkButtonCreate(isAccName.element, isAccNumb.element, isBankName.element,
        isChangeCheckedEdc.element,
        isChangeCheckedQr.element, isChangeCheckedTf.element)
  }
}
