package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener, BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    var cashierInterface: CashierInterface? = null

    private var isDiscountExpand = false

    private fun switchAddDiscountChangeListener(){
        llDiscount.setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                if(!isDiscountExpand) {
                    // Clearing an already empty field with the watchers switched off keeps the
                    // expand action from sending a discount to the cashier.
                    if (actvDiscount.text.toString().isEmpty()) {
                        actvDiscountRuleOnTextChanged.callOnTextChanged = false
                        actvDiscount.setText("")
                        actvDiscountPercent.setText("")
                        actvDiscountRuleOnTextChanged.callOnTextChanged = true
                    }
                    isDiscountExpand = true
                    linearDiskonFinal.visible()
                    lvChooseDiscount.visible()
                    arrowExpandDiscount.setImageResource(R.drawable.arrow_down_black)
                } else {
                    isDiscountExpand = false
                    arrowExpandDiscount.setImageResource(R.drawable.ic_arrow_right)
                    // Collapsing the section turns every discount off: enabled ones are first
                    // removed from the sale, then each entry is replaced with a fresh copy marked
                    // enabled false and deleted false, keeping its IDs, name and value.
                    for (count in listDiscount.indices){
                        if(listDiscount[count].IsEnabled){
                            cashierInterface?.removeDiscountSelected(listDiscount[count])
                        }

                        // The right-hand side still reads the old entry at this index, because the
                        // new object is only stored after apply finishes.
                        listDiscount[count] =
                            MasterDiscount().apply {
                                RealDiscountID = listDiscount[count].RealDiscountID
                                DeviceNo = listDiscount[count].DeviceNo
                                DiscountName = listDiscount[count].DiscountName
                                Discount = listDiscount[count].Discount
                                DiscountID = listDiscount[count].DiscountID
                                IsDeleted = false
                                IsEnabled = false
                            }
                    }

                    adapterDiscount.notifyDataSetChanged()
                    // Only the rupiah field is cleared with the watchers off; clearing the percent
                    // field afterwards runs its watcher, which sends an empty discount.
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    actvDiscount.setText("")
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true
                    actvDiscountPercent.setText("")
                    linearDiskonFinal.gone()
                    lvChooseDiscount.gone()
                }
            }
        })
    }


    private var discountType = percentDiscount
    private var mIsDiscountPersen = true
    private var callSwDiskonPersenRpClick = true

    private fun initDiscountMoneyButton() {

        swDiskonRp.setBackgroundResource(R.color.transparent)

        swDiskonRp.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                actvDiscount.visible()
                actvDiscountPercent.gone()
                // The percent field is cleared only when watchers are active, so a switch
                // triggered while text is being set from code keeps the percent value.
                if (actvDiscountRuleOnTextChanged.callOnTextChanged)
                    actvDiscountPercent.setText("")
                discountType = moneyDiscount
                mIsDiscountPersen = false

                context?.run {
                    swDiskonPersen.setBackgroundResource(R.color.transparent)
                    swDiskonRp.setBackgroundResource(R.drawable.style_switch_discount_selected)
                }

                // When this flag is false the button only changes the visible field and styling
                // without recomputing the discount.
                if (callSwDiskonPersenRpClick) {
                    if (actvDiscount.text.toString().isEmpty()) {
                        // The second argument is false here, since discountType was just set to
                        // money.
                        cashierInterface?.run {setFinalDiscount("", discountType == percentDiscount)}
                    } else {
                        cashierInterface?.run{setFinalDiscount(util.FormattedStringToRaw(
                                context,
                                actvDiscount.text.toString()
                        ), discountType == percentDiscount)
                        }

                    }
                }
            }
        })
    }

    fun deselectDpTunai() {
        lbl_amountDp.gravity = Gravity.CENTER
        lbl_amountDp.setTextColor(Color.BLACK)
        // On API 16 and above the drawable is fetched through ResourcesCompat with no theme; older
        // versions fall back to the resource ID.
        if (Build.VERSION.SDK_INT > 15) {
            lbl_amountDp.background = ResourcesCompat.getDrawable(
                resources, R.drawable.round_border_grey, null
            )
        } else {
            lbl_amountDp.setBackgroundResource(R.drawable.round_border_grey)
        }
    }

    private fun initDiscountPercentButton() {
        swDiskonPersen.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                discountType = percentDiscount
                actvDiscountPercent.visible()
                actvDiscount.gone()

                // Both buttons set this to false, so it does not tell the percent mode apart from
                // the rupiah mode.
                mIsDiscountPersen = false

                context?.run {
                    swDiskonRp.setBackgroundResource(R.color.transparent)
                    swDiskonPersen.setBackgroundResource(R.drawable.style_switch_discount_selected)
                }

                if (callSwDiskonPersenRpClick) {

                    if (actvDiscountPercent.text.toString().isEmpty()) {
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    } else {
                        cashierInterface?.setFinalDiscount(
                            util.FormattedStringToRaw(
                                context,
                                actvDiscountPercent.text.toString().replace(".", ",")
                            ),
                            discountType == percentDiscount
                        )
                    }
                }
            }
        })
    }

    // Switched off while the discount fields are changed from code, so the watchers skip those changes
    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()

    /**
     * The context defaults to requireContext, so calling this before the fragment is attached
     * throws.
     */
    private fun actvDiscountWatcher(context: Context = requireContext()) {
        actvDiscount.watch(context, object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {

                // The flag is cleared for the whole handler, so the setText calls below and any
                // text the watch helper rewrites do not re-enter this watcher or the percent
                // watcher, which share the same rule.
                if (actvDiscountRuleOnTextChanged.callOnTextChanged) {
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    if (s.toString().isNotEmpty()) {
                        val max = cashierInterface?.sale?.TotalBeforeDiscount
                        // Assumes the sale is already set; a rupiah discount above the
                        // pre-discount total is clamped to that total, e.g. typing 150000 on a
                        // 120000 sale rewrites the field to 120000 and sends 120000.
                        if (util.FormattedStringToDouble(this@PaymentFragment.context, s.toString()) > max!!) {
                            actvDiscountRuleOnTextChanged.callOnTextChanged = false
                            actvDiscount.setText(
                                util.formatDecimalToPrice(
                                    this@PaymentFragment.context,
                                    max
                                )
                            )
                            actvDiscountRuleOnTextChanged.callOnTextChanged = true

                            // The clamped value goes out as the integer part of the total, so any
                            // fraction in the total is dropped here.
                            cashierInterface?.setFinalDiscount(
                                util.FormattedStringToRaw(
                                    this@PaymentFragment.context, max.toInt().toString()
                                ), discountType == percentDiscount
                            )

                        } else {
                            cashierInterface?.setFinalDiscount(
                                util.FormattedStringToRaw(
                                    this@PaymentFragment.context, s.toString()
                                ), discountType == percentDiscount
                            )
                        }

                    } else {
                        // An emptied field still notifies the cashier, with an empty string, so a
                        // previously applied discount is cleared.
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    }
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true

                }
            }
        }, useGroupingSeparator = false, decimalAllowed = false, useDecimalSeparator = true,
            ruleOnTextChanged = actvDiscountRuleOnTextChanged)
    }


    private fun actvDiscountPercentWatcher(context: Context = requireContext()){
        actvDiscountPercent.watch(context, object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (actvDiscountRuleOnTextChanged.callOnTextChanged) {
                    actvDiscountRuleOnTextChanged.callOnTextChanged = false
                    if (s.toString().isNotEmpty()) {
                        val numb = util.FormattedStringToDouble(context, s.toString())

                        // Percent input is capped at 100; the field is rewritten to "100" and the
                        // capped text is what gets sent, since the call below reads the field
                        // rather than s.
                        if (numb > 100) {
                            actvDiscountRuleOnTextChanged.callOnTextChanged = false
                            actvDiscountPercent.setText("100")
                            actvDiscountRuleOnTextChanged.callOnTextChanged = true
                        }

                        // Reads the field again instead of s so that a value just clamped to 100
                        // is the one passed on.
                        cashierInterface?.setFinalDiscount(
                            util.FormattedStringToRaw(
                                this@PaymentFragment.context,
                                actvDiscountPercent.textToString()
                            ), discountType == percentDiscount
                        )

                    } else {
                        Log.d("logd", "paymentFragment: setFinalDiscount 2")
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    }
                    actvDiscountRuleOnTextChanged.callOnTextChanged = true
                }
            }
        }, useGroupingSeparator = false, decimalAllowed = false, useDecimalSeparator = true,
            ruleOnTextChanged = actvDiscountRuleOnTextChanged)
    }
}
