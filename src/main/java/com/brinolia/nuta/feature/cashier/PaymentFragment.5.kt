package com.brinolia.nuta.feature.cashier

import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.deleteComaInEndOfText
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.feature.cashierphone.MoneyLess
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {


  var cashierInterface: CashierInterface? = null

  private var isDpPaymentMethodChoosed = false

  private var totalMustBePaid: Double = 0.0

  private var cashPaymentAmount: Double = 0.0

  private var bankPaymentAmount: Double = 0.0
  private val cashDownPaymentAmount = MutableLiveData<Double>(0.0)
  private var listCashPayment = ArrayList<CashPaymentRecommend>()
  private var selectedIndexCashPayment = -1
  private var dpTunaiRuleTextChanged = RuleOnTextChanged()

  private var callOnTextChanged = true
  private val moneyLessLiveData =
    MutableLiveData(MoneyLess(COMMON_STATE._INIT, 0.0))
  private val isTunaiSelected = MutableLiveData(COMMON_STATE._INIT)
  val paymentModeState = MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)

  private fun actvUangMukaWatcher() {
    context?.also { ctx ->
      val actvUangMuka = requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka)
      actvUangMuka.watch(
          ctx,
          object : TextWatcher {
            override fun beforeTextChanged(
              s: CharSequence?,
              start: Int,
              count: Int,
              after: Int
            ) {
            }

            override fun onTextChanged(
              s: CharSequence?,
              start: Int,
              before: Int,
              count: Int
            ) {
              // Skipped while the watch helper rewrites the field itself, so programmatic text
              // changes do not recompute the down payment.
              if (dpTunaiRuleTextChanged.callOnTextChanged) {
                // tvPrice is parsed as the displayed total; the remainder shown to the user is
                // derived from it, while the limit check below uses totalMustBePaid.
                val dlg_tp = util.FormattedStringToDouble(ctx, requireView().findViewById<TextView>(R.id.tvPrice).textToString())
                if (s != null) {
                  // A trailing comma is stripped before parsing so a half-typed decimal such as
                  // "50.000," still parses as 50000.
                  val firstDp = util.FormattedStringToDouble(ctx, s.toString().deleteComaInEndOfText())

                  val kurangBayar = dlg_tp - firstDp

                  // A zero down payment clears the remainder field and both sale amounts, keeps DP
                  // cash selected, and returns early so the range checks below never run for zero.
                  if (firstDp == 0.0) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
                    setSaleDownPaymentAmount(0.0, 0.0)
                    cashDownPaymentAmount.value = 0.0
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = firstDp.toRp(ctx, true)
                    selectDpTunai()
                    isDpPaymentMethodChoosed = true
                    cashierInterface?.sale?.Rounding = 0.0
                    cashierInterface?.refreshTotalReceiptFragment()
                    return
                  }

                  // Only amounts up to the total are accepted; the amount is stored as both the
                  // cash down payment and bankPaymentAmount, while the sale gets it as cash with
                  // zero bank part.
                  if (firstDp <= totalMustBePaid) {
                    cashDownPaymentAmount.value = firstDp
                    bankPaymentAmount = firstDp

                    setSaleDownPaymentAmount(firstDp, 0.0)

                    requireView().findViewById<TextInputLayout>(R.id.TilKurangBayarDp).apply {
                      // Paying the full total leaves nothing owed, so the remaining-balance field
                      // is hidden.
                      if (firstDp == totalMustBePaid) {
                        this.invisible()
                      } else {
                        this.visible()
                      }
                    }

                    requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText(
                        when {
                          // Negative remainders are shown as zero; for example a price of 100,000
                          // with 120,000 typed would otherwise read -20,000.
                          kurangBayar > 0 -> kurangBayar.toRp(ctx, true)
                          else -> 0.0.toRp(ctx, true)
                        }
                    )

                  } else if (firstDp > totalMustBePaid) {
                    // An amount over the total is rejected: the alert is shown, the field is
                    // cleared and the payment mode goes back to its initial reset state.
                    isDpPaymentMethodChoosed = false
                    util.Alert(context, "Uang muka tidak boleh lebih dari total transaksi! ", false)
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = 0.0.toRp(requireContext(), true)
                    deselectDpTunai()
                    // Clearing the field runs this watcher again with empty text, which takes the
                    // zero branch above.
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
                    paymentModeState.value = Contants.BAYAR_INITIAL_RESET
                    resetViewStatePayment()
                    cashDownPaymentAmount.value = 0.0
                  }

                  // seleksi dp tunai
                  if (firstDp > 0 && firstDp <= totalMustBePaid) {
                    paymentModeState.value = Contants.BAYAR_TUNAI
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).text = firstDp.toRp(ctx, true)
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).gravity = Gravity.CENTER
                    selectDpTunai()
                  } else {
                    // Any amount outside (0, total] shows the DP label in the unselected look, a
                    // black text on a grey border.
                    requireView().findViewById<TextView>(R.id.lbl_amountDp).setTextColor(Color.BLACK)
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                      requireView().findViewById<TextView>(R.id.lbl_amountDp)
                          .background = ResourcesCompat.getDrawable(resources, R.drawable.round_border_grey, null)
                    } else {
                      requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.round_border_grey)
                    }
                  }
                  // Rounding is cleared after every accepted change so the receipt total is
                  // refreshed without a stale rounding amount.
                  cashierInterface?.sale?.Rounding = 0.0
                  cashierInterface?.refreshTotalReceiptFragment()
                }
              }
            }


            override fun afterTextChanged(s: Editable?) {
            }

          },
          true, false,
          true, dpTunaiRuleTextChanged
      )
    }
  }

  /**
   * Marks DP cash as chosen and paints its label white on green; deselectDpTunai is the matching
   * reverse.
   */
  private fun selectDpTunai() {
    isDpPaymentMethodChoosed = true
    requireView().findViewById<TextView>(R.id.lbl_amountDp).setTextColor(
        ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context, R.color.white)
    )
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      requireView().findViewById<TextView>(R.id.lbl_amountDp).background =
          ResourcesCompat.getDrawable(resources, R.drawable.rounded_full_green, null)
    } else {
      requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.rounded_full_green)
    }
  }

  /**
   * Writes to the sale only in down payment mode, and always zeroes Rounding along with the two
   * amounts.
   */
  private fun setSaleDownPaymentAmount(cashDownPayment: Double, bankDownPayment: Double) {
    if (isDownPaymentMode()) {
      cashierInterface?.sale?.also {
        it.CashDownPayment = cashDownPayment
        it.BankDownPayment = bankDownPayment
        it.Rounding = 0.0
      }
    }
  }

  //region payment
  private fun initCashPaymentLayout() {
    btnCashOptionAmount()
    actvBayarTunaiWatcher()

    // In down payment mode the DP cash option starts out unselected.
    if (isDownPaymentMode()) {
      deselectDpTunai()
    }

  }


  /**
   * Quick cash buttons: amount1 pays the exact total, amount2 to amount4 take the first three
   * recommended amounts, so listCashPayment must hold at least three entries before they are
   * clicked.
   */
  private fun btnCashOptionAmount() {

    requireView().findViewById<LinearLayout>(R.id.amount1).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View) {
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 0
        cashPaymentAmount = totalMustBePaid
        clearActvBayarTunai()
        clearCustomViewFocus()
        // With a zero total there is nothing to recalculate, so the cash state and colours are set
        // directly instead of through refreshPayment.
        if (totalMustBePaid != 0.0) {
          refreshPayment()
        } else {
          isTunaiSelected.value = COMMON_STATE._TRUE
          setPaymentToCash()
          setLblAmountColor()
          changeOptionButtonColor()
          refreshEdcFollowingData()
        }
      }
    })

    requireView().findViewById<LinearLayout>(R.id.amount2).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 1
        cashPaymentAmount = listCashPayment[0].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

    requireView().findViewById<LinearLayout>(R.id.amount3).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 2
        cashPaymentAmount = listCashPayment[1].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

    requireView().findViewById<LinearLayout>(R.id.amount4).setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View) {
        super.onClick(v)
        isTunaiSelected.value = COMMON_STATE._TRUE
        updateSaleCashPaymentMode()
        selectedIndexCashPayment = 3
        cashPaymentAmount = listCashPayment[2].payment
        clearCustomViewFocus()
        clearActvBayarTunai()
        refreshPayment()
      }
    })

  }

  /**
   * The flag stops the bayar tunai watcher from reacting to this programmatic clear, which would
   * otherwise reset cashPaymentAmount that the button just set.
   */
  private fun clearActvBayarTunai() {
    callOnTextChanged = false
    requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
    callOnTextChanged = true
  }

  private fun actvBayarTunaiWatcher() {
    requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).addTextChangedListener(
        object : TextWatcher {
          override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
          ) {
          }

          override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
          ) {
            if (callOnTextChanged) {
              val simbol = resources.getString(R.string.simbol_uang)
              // Empty input leaves state untouched while the customer has a usable deposit;
              // otherwise the cash amount is zeroed and the change field is hidden.
              if (s.toString().isEmpty()) {
                if (cashierInterface?.sale?.totalUseableCustomerDeposit != 0.0) {
                  return
                }
                cashPaymentAmount = 0.0
                Log.d(TAG, "onTextChanged: hideKemabli")
                requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")
                requireView().findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
              } else {
                // Text holding only the currency symbol counts as zero cash.
                if (s.toString().replace(simbol, "").isEmpty()) {
                  callOnTextChanged = false
                  cashPaymentAmount = 0.0
                  callOnTextChanged = true
                } else {
                  // Index 5 marks a typed amount, distinct from the button indexes 0 to 3.
                  selectedIndexCashPayment = 5
                  // The flag is held false while the text is reformatted, so the setText call does
                  // not re-enter this watcher.
                  callOnTextChanged = false
                  requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText(
                      util.formatStringOnTextChanged(
                          requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                          s.toString().replace(simbol, "")
                      )
                  )

                  // The amount is read back from the reformatted text, not from the raw input.
                  cashPaymentAmount = util.FormattedStringToDouble(
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString()
                  )

                  // The cursor is moved to the end because reformatting replaces the whole text.
                  requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setSelection(
                      requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString().length
                  )
                  callOnTextChanged = true
                  refreshPayment()
                  cashierInterface?.refreshSale()
                  // The sale switches to cash mode only once the typed amount covers what is owed.
                  if (getSafeValue(moneyLessLiveData).isLess == COMMON_STATE._FALSE) {
                    updateSaleCashPaymentMode()
                  }
                }
              }
            }
          }

          override fun afterTextChanged(s: Editable?) {
          }

        }
    )
  }

  private fun clearCustomViewFocus() {
    val focusedView = (context as BaseActivity).currentFocus
    // Only when some view has focus:
    if (focusedView != null) {
      focusedView.clearFocus()
      // Hiding the keyboard is posted to run after clearFocus has been processed.
      val handler = Handler()
      handler.post {
        util.hideKeyboardFrom(focusedView.context, focusedView)
      }
    }
  }

//endregion
}
