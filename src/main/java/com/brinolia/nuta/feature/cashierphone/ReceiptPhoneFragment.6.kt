package com.brinolia.nuta.feature.cashierphone

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_receipt_phone.view.*
import kotlin.math.abs

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {
    private lateinit var adapterTax: AdapterTax
    private var cashierInterface: CashierPhoneInterface? = null
    private var exTax = ArrayList<Tax>()
    private var inTax = ArrayList<Tax>()
    private var s = SaleItemDetail()

    override fun setDiscounts(data: ArrayList<FinalDiscount>) {
        // Only discounts whose formatted value parses above zero are shown; a list with none hides
        // the discount rows but still clears the adapter.
        val discs = data.filter { util.FormattedStringToDouble(context, it.DiscountValue) > 0 } as ArrayList<FinalDiscount>
        when {
            discs.size > 0 -> {
                rootView.llFooterFinalDiscountSingle.visibility = View.GONE
                // Hidden then shown again in the same branch, so it ends up visible.
                rootView.llSubBeforeDisc.gone()
                rootView.recyclerViewDiscount.visible()
                rootView.llSubBeforeDisc.visible()
                context?.let { it1 ->
                    cashierInterface?.getSale()?.let { sale ->
                        rootView.tvTotalBeforeDisc.text = sale.TotalBeforeDiscount.toRp(it1, false)
                    }
                }
                adapterDiscount.setDatas(discs)
            }
            else -> {
                rootView.recyclerViewDiscount.gone()
                rootView.llSubBeforeDisc.gone()
                adapterDiscount.setDatas(discs)
            }
        }
    }

    override fun refreshPromo(saleData: Sale) {
        receiptPresenter.RefreshGetPromo(saleData)
    }

    fun setDiscount(s: String, value: Double) {
        // Negative values are shown too; abs below prints the amount without a sign, while zero
        // hides the single final discount row.
        if (value > 0 || value < 0) {
            rootView.llFooterFinalDiscountSingle.visible()
            rootView.llClearFinal.visible()
            rootView.llSubBeforeDisc.visible()
            rootView.recyclerViewDiscount.gone()
            // A percent string puts the rate into the label; otherwise a plain label is used.
            val totalS = if (s.contains("%")) {
                getString(R.string.diskon_final_, s)
            } else {
                getString(R.string.diskon_final)
            }
            rootView.txtFinalDiscount.text = totalS
            context?.let {
                val valueS = abs(value).toRp(it, true)
                rootView.txtFinalDiscountValue.text = valueS

                rootView.llSubBeforeDisc.visible()
                cashierInterface?.getSale()?.let { sale ->
                    rootView.tvTotalBeforeDisc.text = sale.TotalBeforeDiscount.toRp(it, false)
                }
            }
        } else {
            rootView.txtFinalDiscountValue.text = ""
            rootView.llFooterFinalDiscountSingle.gone()
            rootView.llSubBeforeDisc.gone()
            rootView.recyclerViewDiscount.gone()
        }

    }

    // Merges taxes whose names match before "(" by summing their values
    private fun filteredTax(l: ArrayList<Tax>): ArrayList<Tax> {
        val res = ArrayList<Tax>()
        val temp = ArrayList<String>()
        val changedNameTax = ArrayList<Tax>().apply {
            l.forEach { tax->
                add(Tax().apply {
                    // "Biaya QRIS" in any case or spacing is renamed before grouping, so it merges
                    // under that label.
                    TaxName=if(tax.TaxName.lowercase().replace(" ","")=="biayaqris") "Biaya Jasa Aplikasi (Rp) " else tax.TaxName
                    TaxCurrency=tax.TaxCurrency
                    TaxValue=tax.TaxValue
                })
            }
        }
        for ((i, tax) in changedNameTax.withIndex()) {
            // The last entry is never a merge source; it is kept only when no earlier kept name
            // shares its part before "(", compared without spaces and ignoring case, so a trailing
            // duplicate is not listed twice.
            if (i == l.size - 1) {
                if (!temp.any { name ->
                        name.split("(")[0].replace(" ", "").equals(tax.TaxName.split("(")[0].replace(" ",""), ignoreCase = true)
                    }) {
                    res.add(tax)
                }
                continue
            }
            temp.apply {
                // Names already recorded in temp were consumed by an earlier merge and are skipped
                // so each group appears once.
                if (!contains(tax.TaxName.lowercase()) && !contains(tax.TaxName.lowercase().split("(")[0])) {
                    // Only the first later entry with the same base name is merged; break stops
                    // the scan, so a third matching entry is not added into the total.
                    for (start in (i + 1) until l.size) {
                        if (tax.TaxName.split("(")[0].lowercase().replace(" ","") == changedNameTax[start].TaxName.split("(")[0].lowercase().replace(" ","")) {
                            // "Total Sebelum Pajak" rows are never summed with their match; the
                            // first one is kept as is.
                            if(tax.TaxName.contains("Total Sebelum Pajak")){
                                res.add(tax)
                                temp.add(tax.TaxName.lowercase())
                                break
                            }

                            var total = ""
                            (if (tax.TaxValue.split(".").size > 1) {
                                tax.TaxValue.split(".").forEach { part ->
                                    total += part
                                }
                            } else {
                                total += tax.TaxValue.split(".")[0]
                            })
                            var totalNext = ""
                            // Reads l[start], not changedNameTax[start]; only the name is
                            // rewritten there, so the value is the same.
                            if (l[start].TaxValue.split(".").size > 1) {
                                l[start].TaxValue.split(".").forEach { part ->
                                    totalNext += part
                                }
                            } else {
                                totalNext += l[start].TaxValue.split(".")[0]
                            }
                            // Digits from both values are joined after dropping "." separators and
                            // added as whole numbers, e.g. "1.500" and "2.000" give 1500 + 2000 =
                            // 3500, which is then formatted back with toRp. A value with a decimal
                            // comma or other non-digit text makes toInt throw.
                            total = (total.toInt() + totalNext.toInt()).toDouble().toRp(requireContext(), false)
                            res.add(Tax().apply {
                                TaxName = tax.TaxName
                                TaxValue = total
                                TaxCurrency = tax.TaxCurrency
                            })
                            temp.add(tax.TaxName.lowercase())
                            break
                        }
                        // Reached only when no later entry matched, so the tax is kept unmerged.
                        if (start == l.size - 1) {
                            res.add(tax)
                            temp.add(tax.TaxName.lowercase())
                        }
                    }
                }
            }
        }
        return res
    }

    override fun setTaxs(l: ArrayList<Tax>) {
        // exTax keeps the raw list, so the visibility checks below count unmerged entries.
        exTax = l
        adapterTax.setDatas(filteredTax(l))
        when {
            l.size > 0 -> rootView.recyclerViewTax.visible()
            else -> rootView.recyclerViewTax.gone()
        }
        // The sale-type view shows only when there are no taxes, deposits or down payment;
        // otherwise the divider takes its place.
        cashierInterface?.getSale()?.let { sale ->
            if (exTax.size == 0
                && inTax.size == 0
                && sale.customerDeposit == 0.0
                && sale.totalUseableCustomerDeposit == 0.0
                && sale.CashDownPayment == 0.0
            ) {
                rootView.view336.invisible()
                rootView.vTipePenjualan.visible()
            } else {
                rootView.vTipePenjualan.gone()
                rootView.view336.visible()
            }
            // The underpaid view needs exclusive taxes plus at least one other line item.
            rootView.viewKurangBayar.visibleIf(
                exTax.size > 0 && (inTax.size > 0
                        || sale.customerDeposit != 0.0
                        || sale.totalUseableCustomerDeposit != 0.0
                        || sale.CashDownPayment != 0.0)
            )
            rootView.view16.visibleIf(
                exTax.size > 0 || inTax.size > 0
                        || (sale.customerDeposit != 0.0)
                        || (sale.totalUseableCustomerDeposit != 0.0)
                        || (sale.CashDownPayment != 0.0)
            )

        }

    }

}
