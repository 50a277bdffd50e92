/*
 * Tracks whether the account name field in the edit form differs from the stored AccountName of
 * dialog.mi. After each change it has cekButton re-evaluate using all seven shared flags.
 */
package com.brinolia.nuta.dialog

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

class EditBankAccountAccountNameWatcher(private val isAccName: Ref.BooleanRef,
                                        private val dialog: BankAccountDialog,
                                        private val isAccNumb: Ref.BooleanRef,
                                        private val isBankName: Ref.BooleanRef,
                                        private val isChangeCheckedEdc: Ref.BooleanRef,
                                        private val isChangeCheckedQr: Ref.BooleanRef,
                                        private val isChangeCheckedTf: Ref.BooleanRef,
                                        private val isRounding: Ref.BooleanRef
) :TextWatcher {
  /**
   * Left empty; the check runs in onTextChanged instead.
   */
  override fun afterTextChanged(s: Editable?) {
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    // Exact string comparison, so typing the original text back resets the flag to false; mi must
    // be non-null here or !! throws.
    isAccName.element = s?.toString() != dialog.mi!!.AccountName
    dialog.cekButton(isAccName.element, isAccNumb.element, isBankName.element,
        isChangeCheckedEdc.element, isChangeCheckedQr.element, isChangeCheckedTf.element, isRounding.element)
  }
}
