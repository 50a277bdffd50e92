package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    private var cashierInterface: CashierPhoneInterface? = null
    private var saleItemDetail = SaleItemDetail()

    private var exTax = ArrayList<Tax>() // Exclude Tax
    private var inTax = ArrayList<Tax>() // Include Tax



    fun setTotal(total: Double) {
        val activity = context ?: return
        val sale = cashierInterface?.getSale() ?: return

        // The time keeps only hours and minutes, so "14:30:00" becomes "14:30". It is built only
        // when a sale date exists.
        val saleTemp = if(sale.SaleDate != "") {
            val time = sale.SaleTime.split(":")
            "${time[0]}:${time[1]}"
        } else ""
        Log.d(TAG, "cash dp ${sale.CashDownPayment}, bank Dp : ${sale.BankDownPayment}, paymentDp : ")
        // The displayed total includes rounding.
        rootView.findViewById<TextView>(R.id.tvTotal).text = getString(R.string.harga, (total + sale.Rounding).toRp(activity, false))
        // remaining amount after down payments and usable customer deposit
        val sisa = sale.Total + sale.Rounding - sale.CashDownPayment - sale.BankDownPayment -  sale.totalUseableCustomerDeposit

        // A negative remainder is shown as "Rp 0". For example, Total 100000, cash down payment
        // 80000 and usable deposit 50000 give -30000, and the button reads "Rp 0".
        rootView.findViewById<Button>(R.id.btnBayar).text = if (sisa >= 0) util.formatDecimalToPriceWithRp(activity, sisa) else "Rp 0"

        if (sale.NamaOpsiMakan != "") rootView.findViewById<TextView>(R.id.tvTipePenjualan).text =
            sale.NamaOpsiMakan
        else {
            rootView.findViewById<TextView>(R.id.tvTipePenjualan).text = "-"
        }

        if (sale.SaleDate != "") {
            // Modes other than 2 and 3 fall back to the reservation label.
            val reservation: String = when (sale.DineInOrTakeAway){
                1 -> "${getString(R.string.reservasi)} :"
                2 -> "${getString(R.string.katering)} :"
                3 ->  "${getString(R.string.pemesanan)} :"
                else -> {
                   "${getString(R.string.reservasi)} :"
                }
            }
            val time = util.formatStrDateToIndonesia(sale.SaleDate) + ", $saleTemp"
            // Even with a date set, the reservation row appears only when Reserved is 1.
            rootView.findViewById<RelativeLayout>(R.id.rlReservasi).visibleIf(sale.Reserved == 1)
            rootView.findViewById<TextView>(R.id.tvTipeReservasi).text = reservation
            rootView.findViewById<TextView>(R.id.tvWaktuReservasi).text = time
        } else rootView.findViewById<RelativeLayout>(R.id.rlReservasi).gone()

        // The rounding footer is hidden only when rounding is exactly zero. Negative rounding is
        // shown.
        if (cashierInterface?.getSale()?.Rounding != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.llFooterPembulatan).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.txtPembulatan).text =
                util.formatDecimalToPrice(activity, cashierInterface?.getSale()?.Rounding)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.llFooterPembulatan).visibility = View.GONE
        }

        // Cash down payment takes precedence: when both cash and bank amounts are non-zero, only
        // the cash row is shown.
        if (sale.CashDownPayment != 0.0){
            rootView.findViewById<TextView>(R.id.txtCashDownPaymentValue).text = util.formatDecimalToPrice(activity, sale.CashDownPayment)
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visible()
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).gone()

            if (!sale.IsReadOnly){
                // This outstanding amount subtracts only the cash down payment. The deposit block
                // further down replaces it when a usable deposit exists.
                rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPrice(activity, (sale.Total + sale.Rounding) - sale.CashDownPayment)
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
            }else{
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
            }
        }else if(sale.BankDownPayment != 0.0){
            rootView.findViewById<TextView>(R.id.txtBankDownPaymentValue).text = util.formatDecimalToPrice(activity, sale.BankDownPayment).toString()
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).visibility = View.VISIBLE

            if (!sale.IsReadOnly){
                // This outstanding amount subtracts only the bank down payment. The label names
                // the payment mode used for the down payment.
                rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPrice(activity, (sale.Total + sale.Rounding) -  sale.BankDownPayment).toString()
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.txtBankDownPayment).text = getString(R.string.uang_muka_, Utils.getPaymentModeName(sale.DownPaymentMode))
            }else{
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
            }
        }else{
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
        }

        // Mode 3 shows the input row and hides the customer and waitress buttons and their
        // divider. Other modes show the waitress button only when the waitress module is enabled.
        if (sale.DineInOrTakeAway == 3){
            rootView.findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.btnCustomer).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).gone()
            rootView.findViewById<View>(R.id.view14).visibility = View.GONE
        }else{
            rootView.findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.btnCustomer).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).visibleIf(goposOptions.WaitressModule)
            rootView.findViewById<View>(R.id.view14).visibility = View.VISIBLE
        }
        // When there are no tax lines, no deposits and no cash down payment, the sale type divider
        // replaces view336. view336 becomes invisible rather than gone, so it keeps its space.
        if (exTax.size == 0 && inTax.size == 0 && sale.customerDeposit == 0.0 && sale.totalUseableCustomerDeposit == 0.0 && sale.CashDownPayment == 0.0) {
            rootView.findViewById<View>(R.id.view336).invisible()
            rootView.findViewById<View>(R.id.vTipePenjualan).visible()
        } else {
            rootView.findViewById<View>(R.id.vTipePenjualan).gone()
            rootView.findViewById<View>(R.id.view336).visible()
        }

        // This divider appears only when exclusive tax lines exist together with at least one
        // other summary row below them.
        rootView.findViewById<View>(R.id.viewKurangBayar).visibleIf(exTax.size > 0 && (inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0))

        rootView.findViewById<View>(R.id.view16).visibleIf(
            exTax.size > 0
                    || inTax.size > 0
                    || sale.customerDeposit != 0.0
                    || sale.totalUseableCustomerDeposit != 0.0
                    || sale.CashDownPayment != 0.0
        )

        // Read-only sales show the stored customer deposit. Editable sales show the calculated
        // deposit, and only when the usable deposit is non-zero.
        if (sale.IsReadOnly) {
            view!!.findViewById<RelativeLayout>(R.id.llCustomerDeposit2)?.visibleIf(
                sale.customerDeposit != 0.0
            )
            view!!.findViewById<TextView>(R.id.txtCustDepositValue2).text = sale.customerDeposit.toRp(requireContext(), true)
        }else{
            view!!.findViewById<RelativeLayout>(R.id.llCustomerDeposit2)?.visibleIf(
                sale.totalUseableCustomerDeposit != 0.0
            )

            // This block runs last on purpose: it overwrites the outstanding amount and the pay
            // button text set earlier, which ignored the deposit. For example, Total 100000,
            // Rounding 500, cash down payment 20000 and usable deposit 30000 give 50500.
            if (sale.totalUseableCustomerDeposit != 0.0){
                view!!.findViewById<TextView>(R.id.txtCustDepositValue2).text = sale.calculatedCustomerDeposit.toRp(requireContext(), true)
                val sisa = sale.Total + sale.Rounding - sale.CashDownPayment - sale.BankDownPayment -  sale.totalUseableCustomerDeposit
                // A negative remainder means the down payments and deposit cover the bill, so the
                // outstanding row is hidden instead of showing a negative value.
                if (!sale.IsReadOnly && !(sisa < 0)) {
                    rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPriceWithRp(activity, sisa)
                    rootView.findViewById<Button>(R.id.btnBayar).text = util.formatDecimalToPriceWithRp(activity, sisa)
                } else {
                    rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
                }
            }
        }
    }
}
