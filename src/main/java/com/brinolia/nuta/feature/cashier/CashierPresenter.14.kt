package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import com.brinolia.nuta.feature.printer.PrinterExecution
import kotlin.math.ceil

class CashierPresenter(private val context: Context) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    private fun getSaleByStatusPending(saleData: Sale):Sale {
        return saleData
    }


    override fun onFinishPrintWithBluetooth(macAddress: String?) {
    }
    companion object {
        // Perbaikan selisih pajak pada bill
        fun fixSaleItemDetailTaxDiff(saleData: Sale) {
            if (saleData.Details_Item.isEmpty())
                return

            val allTaxes = ArrayList<SaleItemDetailTax>()
            val summaryGroupPajak = HashMap<String, String>()
            val fixToAddTax = ArrayList<SaleItemDetailTax>()

            // Gabung
            for (itm in saleData.Details_Item)
            {
                // Entries with a negative TaxValue are left out, so correction lines added by an
                // earlier run are not summed again.
                val meTaxes = itm.Details_Tax.filter { it.TaxValue >= 0.0 }
                allTaxes.addAll(meTaxes)
            }

            allTaxes.forEach {
                // Taxes are grouped by TaxID and TaxDeviceNo together, and the first TaxName seen
                // names the group.
                val key = "${it.TaxID}.${it.TaxDeviceNo}"
                if (!summaryGroupPajak.containsKey(key))
                {
                    summaryGroupPajak.put(key, it.TaxName)
                }
            }

            for (groupPajak in summaryGroupPajak.entries)
            {
                val taxName = groupPajak.value
                // The key is rebuilt from its two integer parts split at the dot.
                val taxID = groupPajak.key.split(".")[0].toInt()
                val taxDeviceNo = groupPajak.key.split(".")[1].toInt()

                val meTaxes = allTaxes.filter{ it.TaxID == taxID && it.TaxDeviceNo == taxDeviceNo }
                var realTaxValue = 0.0

                var totalTaxValue = 0.0
                for (tax in meTaxes)
                {
                    totalTaxValue += tax.TaxValue;

                    val taxValue = tax.SubTotalAfterDiscount * tax.TaxPercent / 100.0
                    realTaxValue += taxValue
                }
                // The combined tax is rounded up to a whole unit once per group, not per item.
                // Example: two items each taxed 10% on 1,005 give 100.5 + 100.5 = 201.0, so the
                // ceiling stays 201.
                realTaxValue = ceil(realTaxValue)

                var diffTax = realTaxValue - totalTaxValue
                // Only an overcharge is corrected. When the summed item taxes exceed the
                // recomputed total, a negative line is added; a shortfall is left as it is.
                if (diffTax < 0.0)
                {
                    val fixTaxData = SaleItemDetailTax()
                    with(fixTaxData)
                    {
                        TaxID = taxID
                        TaxDeviceNo = taxDeviceNo
                        TaxName = taxName
                        TaxValue = diffTax
                        // Setting the base equal to the difference with a rate of 100 keeps
                        // SubTotalAfterDiscount * TaxPercent / 100 equal to TaxValue for the added
                        // line.
                        SubTotalAfterDiscount = diffTax
                        TaxPercent = 100.0
                        // Every correction line is attached to the first item, which exists
                        // because an empty item list returned early.
                        DetailID = saleData.Details_Item[0].RealDetailID
                        DetailDeviceNo = saleData.Details_Item[0].DeviceNo
                    }
                    fixToAddTax.add(fixTaxData)
                }
            }

            if (fixToAddTax.isNotEmpty())
            {
                saleData.Details_Item[0].Details_Tax.addAll(fixToAddTax)
            }
        }
    }

    fun getCustomerDeposit(sale: Sale, gp : GoposOptions ): Double {
        if (gp.DepositPelanggan == 0)
            return 0.0

        val customerDeposit = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
        if (customerDeposit.isEmpty())
            return 0.0

        // Jika edit sale
        var calculateCustomerDeposit: Double
        var totalDepositUsed = 0.0
        // When a sale is edited for the same customer, the deposit it already used is first
        // returned to the records before the balance is summed.
        if (sale.IsEdit && !sale.isCustomerChanged()) {
            val cashBankInsNewRev = customerDeposit.reversed()
            if (sale.customerDepositUsedBeforeEdited != 0.0) {
                FinanceInPresenter.returnDepositUsedtoCashBankIns(cashBankInsNewRev, sale)
            }

            // Dapatkan deposit saat ini
            calculateCustomerDeposit = 0.0
            for (cashBankIn in cashBankInsNewRev) {
                calculateCustomerDeposit += cashBankIn.Amount
            }
            for (cashBankIn in customerDeposit) {
                totalDepositUsed += cashBankIn.DepositUsed!!
            }
        } else {
            calculateCustomerDeposit = 0.0
            for (cashBankIn in customerDeposit) {
                calculateCustomerDeposit += cashBankIn.Amount
            }
            for (cashBankIn in customerDeposit) {
                totalDepositUsed += cashBankIn.DepositUsed!!
            }
        }

        // Hitung deposit sisa terkini
        calculateCustomerDeposit -= totalDepositUsed
        return calculateCustomerDeposit
    }

}
