package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

/**
 * Payment screen of the phone cashier. The discount can be entered as money or as a percentage,
 * and each change is pushed to cashierInterface through setFinalDiscount.
 */
class PaymentPhoneFragment : BaseFragment(), PaymentInterface,
    IUpdateListener, BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    var cashierInterface: CashierPhoneInterface? = null

    /**
     * lateinit, so it must be assigned before switchTambahDiskon is toggled; both branches of that
     * listener read it.
     */
    private lateinit var listDiscount: ArrayList<MasterDiscount>

    /**
     * One rule object is shared by both discount watchers. While either watcher holds it at false,
     * the other watcher's callback is suppressed too, so one edit never sends the discount twice.
     */
    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()

    private var discountType: String = percentDiscount
    private var mIsDiscountPersen = true
    /**
     * When false, the Rp and percent switches only change the UI and do not push a new discount to
     * cashierInterface.
     */
    private var callSwDiskonPersenRpClick = true

    private fun swDiskonRpListener() {

        rootView.findViewById<TextView>(R.id.swDiskonRp).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)


                //swDiskonRp_Click
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).visible()
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).gone()

                // Switching to money clears the percentage, so a percentage cannot come back
                // later. Switching to percent does not clear actvDiscount.
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")

                discountType = moneyDiscount


                mIsDiscountPersen = false


                // The colour changes are skipped when the fragment has no context. The visibility
                // and discountType changes above still happen.
                context?.let {

                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.text_color_gray_verydark
                        )
                    )


                    rootView.findViewById<TextView>(R.id.swDiskonRp).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.nuta_green
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonRp).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                }

                // An empty field sends "" instead of a raw number; the existing note says that
                // counts as a discount of 0.0.
                if (callSwDiskonPersenRpClick) {
                    //kalau actvDiscount null/blank maka discount = 0.0
                    cashierInterface?.setFinalDiscount(
                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString().isEmpty()) "" else
                            util.FormattedStringToRaw(
                                context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString()
                            ),
                        discountType == percentDiscount
                    )

                }


            }
        })


    }

    private fun swDiskonPersenListener() {
        rootView.findViewById<TextView>(R.id.swDiskonPersen).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)


                //swDiskonPersen_Click
                discountType = percentDiscount
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).visible()
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).gone()

                mIsDiscountPersen = false

                context?.let {

                    rootView.findViewById<TextView>(R.id.swDiskonRp).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonRp).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.text_color_gray_verydark
                        )
                    )


                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setBackgroundColor(
                        ContextCompat.getColor(
                            it, R.color.nuta_green
                        )
                    )
                    rootView.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    )
                }

                if (callSwDiskonPersenRpClick) {

                    // dots are turned into commas before the value is parsed
                    cashierInterface?.setFinalDiscount(
                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString().isEmpty()) "" else
                            util.FormattedStringToRaw(
                                context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString().replace(".", ",")
                            ),
                        discountType == percentDiscount
                    )
                }

            }
        })
    }


    /**
     * The default argument calls requireContext() at call time, so calling this while the fragment
     * is detached throws.
     */
    private fun actvDiscountWatcher(
        context: Context = requireContext()
    ) {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).watch(
            context,
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    if (actvDiscountRuleOnTextChanged.getCallOnTextChanged()) {

                        // setFinalDiscount or the watch helper can change the text again. The flag
                        // stays false until line 188 so that re-entry does not recurse or send the
                        // value twice.
                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)

                        //kalau actvDiscount null/blank maka discount = 0.0
                        //actvDiscount_AfterTextChanged
                        cashierInterface?.setFinalDiscount(
                            if (s.toString().isEmpty()) "" else
                                util.FormattedStringToRaw(this@PaymentPhoneFragment.context, s.toString()),
                            discountType == percentDiscount
                        )


                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            },
            makeDefaultValueNull = false,
            dotToComma = false,
            maxCurrency = true,
            rule = actvDiscountRuleOnTextChanged
        )
    }

    private fun actvDiscountPercentWatcher(
        context: Context = requireContext()
    ) {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).watch(
            context,
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    // Same guard as the money watcher. It is turned off for the whole block, so
                    // the capping setText below does not run this callback again.
                    if (actvDiscountRuleOnTextChanged.getCallOnTextChanged()) {

                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)


                        // cap the percentage at 100
                        if (s.toString().isNotEmpty()) {

                            // Parsed with util.FormattedStringToDouble, so the comparison uses the
                            // formatted input as a number.
                            val discount = util.FormattedStringToDouble(context, s.toString())

                            if (discount > 100) {
                                // setText fires afterTextChanged synchronously, so the flag must
                                // be false around it. It is set back to true right after the call.
                                actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("100")
                                actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                            }
                        }

                        // The value is read back from the view, not from s, so a capped entry is
                        // sent as the capped text. For example, typing 150 sends the raw form of
                        // "100".
                        cashierInterface?.setFinalDiscount(
                            if (s.toString().isEmpty()) "" else
                                util.FormattedStringToRaw(
                                    this@PaymentPhoneFragment.context,
                                    rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).textToString()
                                ),
                            discountType == percentDiscount
                        )


                        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            },
            makeDefaultValueNull = false,
            dotToComma = false,
            maxCurrency = true,
            rule = actvDiscountRuleOnTextChanged
        )
    }

    /**
     * Turning the switch on shows the discount section. Turning it off removes every enabled
     * discount from the cashier and resets each entry to disabled.
     */
    private fun switchTambahDiskonListener() {

        rootView.findViewById<SwitchCompat>(R.id.switchTambahDiskon).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {


                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString().isEmpty()) {
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
                }

                rootView.findViewById<LinearLayout>(R.id.linearDiskonFinal).visible()
                // The divider is shown only when there is at least one master discount to choose
                // from.
                rootView.findViewById<View>(R.id.viewDiskonFinal).visibleIf(listDiscount.isNotEmpty())
                rootView.findViewById<RecyclerView>(R.id.lvChooseDiscount).visible()
            } else {

                for (i in 0 until listDiscount.size) {

                    // This must run before the entry is replaced below, because the replacement
                    // always has IsEnabled = false.
                    if (listDiscount[i].IsEnabled) {
                        cashierInterface?.removeDiscountSelected(listDiscount[i])
                    }

                    // The element is replaced by a new object, not changed in place. Only the ID,
                    // device, name and amount fields are carried over; IsDeleted and IsEnabled are
                    // reset to false.
                    listDiscount[i] = MasterDiscount().apply {
                        RealDiscountID = listDiscount[i].RealDiscountID
                        DeviceNo = listDiscount[i].DeviceNo
                        DiscountName = listDiscount[i].DiscountName
                        Discount = listDiscount[i].Discount
                        DiscountID = listDiscount[i].DiscountID
                        IsDeleted = false
                        IsEnabled = false
                    }
                }

                rootView.findViewById<SwitchCompat>(R.id.switchTambahDiskon).isChecked = false
                // Clearing the money field sends "" through the money watcher when its rule flag
                // allows it.
                rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")

                rootView.findViewById<LinearLayout>(R.id.linearDiskonFinal).gone()
                rootView.findViewById<View>(R.id.viewDiskonFinal).gone()
                rootView.findViewById<RecyclerView>(R.id.lvChooseDiscount).gone()

            }

        }

    }

    /**
     * Keeps the soft keyboard hidden for this window, whatever input field has focus.
     */
    private fun removeRequestInputView() {
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }


}
