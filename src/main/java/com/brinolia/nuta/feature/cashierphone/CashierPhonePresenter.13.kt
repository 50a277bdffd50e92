package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.util
import kotlin.math.ceil

open class CashierPhonePresenter(
    private val context: Context,
) : BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {



    fun setDictFromSale(
        dict: HashMap<String, ArrayList<MasterTax>>,
        opsiMakanSelected: MasterOpsiMakan,
        masterTaxs: ArrayList<MasterTax>
    ): HashMap<String, ArrayList<MasterTax>> {
        val opsiMakanSelectedKey = opsiMakanSelected.OpsiMakanKey()
        val listOpsiMakanAktif = MasterOpsiMakan.getListOpsiMakanAktif(context)
        val listOpsiMakanAktifExceptSelected = listOpsiMakanAktif
            .filter { opsiMakanKey ->
                opsiMakanKey.OpsiMakanKey() != opsiMakanSelectedKey
            }
        // These are taxes that are deleted but still enabled. They must stay visible on the sale,
        // so copies are added to every active eating option that lacks them.
        val deletedButShouldshowTax = masterTaxs.filter {
            it.IsDeleted && it.IsEnabled
        }

        if (deletedButShouldshowTax.isNotEmpty()) {
            if (dict.containsKey(opsiMakanSelectedKey)) {
                deletedButShouldshowTax.forEachIndexed { _, it ->
                    val mt = dict[opsiMakanSelectedKey]
                        ?.firstOrNull { mt ->
                            it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                        }
                    if (mt == null) {
                        val newMt = MasterTax().apply {
                            RealTaxID = it.RealTaxID
                            DeviceNo = it.DeviceNo
                            TaxName = it.TaxName
                            TaxPercent = it.TaxPercent
                            PriceIncludeTax = it.PriceIncludeTax
                            ApplyToAllItems = false
                            ApplicableItems = it.ApplicableItems
                            ListApplicableItemID.add(ApplicableItems)
                            // Only the selected eating option gets the copy enabled. The other
                            // options below get it disabled.
                            IsEnabled = true
                        }
                        // The copy is added only if the selected key already has a list. The
                        // no-key case is handled further down.
                        dict[opsiMakanSelectedKey]?.add(newMt)
                    }
                }
            }

            listOpsiMakanAktifExceptSelected.forEach {
                val opsiKey = it.OpsiMakanKey()
                deletedButShouldshowTax.forEach {
                    val mt = dict[opsiKey]
                        ?.firstOrNull { mt ->
                            it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                        }
                    if (mt == null) {
                        val newMt = MasterTax().apply {
                            RealTaxID = it.RealTaxID
                            DeviceNo = it.DeviceNo
                            TaxName = it.TaxName
                            TaxPercent = it.TaxPercent
                            PriceIncludeTax = it.PriceIncludeTax
                            ApplyToAllItems = false
                            ApplicableItems = it.ApplicableItems
                            ListApplicableItemID.add(ApplicableItems)
                            IsEnabled = false
                        }
                        dict[opsiKey]?.add(newMt)
                    }
                }
            }
        }

        if (dict.containsKey(opsiMakanSelectedKey).not()) {
            // Shares the masterTaxs list itself, not a copy. Later changes to the dict list also
            // change masterTaxs.
            dict[opsiMakanSelectedKey] = masterTaxs
        }

        // The enabled flags of the selected option are synced with masterTaxs, matched on
        // RealTaxID plus DeviceNo. Taxes with no match keep their current flag.
        dict[opsiMakanSelectedKey]?.let { listSelected ->
            listSelected.forEachIndexed { _, mt ->
                val taxOpsiMakan = masterTaxs.firstOrNull {
                    it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo
                }
                if (taxOpsiMakan != null) {
                    mt.IsEnabled = taxOpsiMakan.IsEnabled
                }
            }
        }

        return dict
    }

    // Returns (currencies, names, values) of the rupiah taxes added to the sale
    private fun hitungPajakRupiah(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale,
        excludetaxNames: String,
        excludetaxCurrency: String,
        excludetaxValues: String,
        excludetaxTmp: String,
        listTaxExclude: ArrayList<Tax>,
    ): Triple<String, String, String> {
        var excludetaxNames = excludetaxNames
        var excludetaxCurrency = excludetaxCurrency
        var excludetaxValues = excludetaxValues
        var excludetaxTmp = excludetaxTmp

        // Normalises older labels first so that the "#Name$" keys built below match the names
        // already stored, whatever case "(rp)" was written in.
        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
            .replace(" (rp)", "", ignoreCase = true)
            .replace("(rp)", "", ignoreCase = true)

        listTax.orEmpty()
            .filter { taxPercentage ->
                taxPercentage.isTaxRupiah() && taxPercentage.IsEnabled
            }
            .forEach { tax ->
                if (saleData.Total != 0.0) {
                    if (tax.TaxPercent > 0.0) {
                        if (tax.PriceIncludeTax == false) {
                            saleData.TaxValueExclude += tax.TaxPercent
                            // The name is stripped of "(rp)" the same way as the stored string, so
                            // both sides of the indexOf lookup use one form.
                            val key = "#${tax.TaxName.replace(" (rp)", "", true)
                                .replace("(rp)", "", true)}$"
                            val findIndex = saleData.DetailExcludeTaxValues.indexOf(key)
                            var indexTax_simplePajak_detailUntukTax = -1
                            if (findIndex != -1) {
                                // The entry runs from this key to the next "#" or, for the last
                                // entry, to the end of the string, so the entry stays whole even
                                // when it is the final one.
                                indexTax_simplePajak_detailUntukTax = saleData.DetailExcludeTaxValues
                                    .indexOf("#", findIndex + 1)
                                if (indexTax_simplePajak_detailUntukTax == -1) indexTax_simplePajak_detailUntukTax =
                                    saleData.DetailExcludeTaxValues.length
                            }

                            if (findIndex != -1) {
                                val simplePajak_detailUntukTax =
                                    saleData.DetailExcludeTaxValues
                                        .substring(findIndex, indexTax_simplePajak_detailUntukTax)

                                val persennText = simplePajak_detailUntukTax.substring(
                                    simplePajak_detailUntukTax.indexOf("$") + 1
                                )
                                // Adds to the amount already recorded. With an existing
                                // "#Parkir$2000.0" and a 500 rupiah tax, the entry becomes
                                // "#Parkir$2500.0".
                                val nilai: Double = persennText.toDouble() + tax.TaxPercent

                                val detail_simplePajak_edittedNilai =
                                    simplePajak_detailUntukTax.replace(
                                        "$$persennText",
                                        "$${nilai}"
                                    )

                                // The replace matches on the entry text itself, so every identical
                                // entry elsewhere in the string changes too.
                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(
                                        simplePajak_detailUntukTax,
                                        detail_simplePajak_edittedNilai
                                    )


                            } else {
                                saleData.DetailExcludeTaxValues += "$key${tax.TaxPercent}"
                            }
                            excludetaxNames += "\n${tax.TaxName}"
                            excludetaxCurrency += "\nRp"
                            excludetaxValues += "\n${util.formatDecimalToPrice(context, tax.TaxPercent)}"
                            excludetaxTmp += "\n999.999.999"

                            // For rupiah taxes TaxPercent holds an amount, not a percent, so it is
                            // added straight onto the total.
                            saleData.Total += tax.TaxPercent
                            val taxExclude = Tax()
                            taxExclude.apply {
                                TaxName = tax.TaxName + " "
                                TaxCurrency = "Rp"
                                TaxValue = util.formatDecimalToPrice(context, tax.TaxPercent)
                            }
                            listTaxExclude.add(taxExclude)
                        }
                    }
                }
            }
        // The order is (currency, names, values). Callers must unpack in this order, not the order
        // of the parameters. excludetaxTmp is built but never returned.
        return Triple(excludetaxCurrency, excludetaxNames, excludetaxValues)
    }

    fun refreshRewardItemApplied(sale: Sale) {
        val rewardSaleItemDetails: List<SaleItemDetail> = sale.Details_Item
            .filter {
                // Reward items are marked by a negative FreePromoID. Removing them lets the
                // rewards be applied again from scratch.
                it.FreePromoID < 0
            }

        sale.Details_Item.removeAll(rewardSaleItemDetails)
    }
    fun getCustomerDeposit(
        sale: Sale,
        gp: GoposOptions,
    ): Double {
        if (gp.DepositPelanggan != 0) {
            val depositFromNewTransaction: Double
            val depositUsed: Double

            val cashBankIns = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
            // When editing without a change of customer, the deposit this sale used before the
            // edit is handed back first, so it is not counted as spent twice.
            if (sale.IsEdit && sale.isCustomerChanged()
                    .not()
            ) {
                val reversedCashBankIns = cashBankIns.reversed()
                if (sale.customerDepositUsedBeforeEdited != 0.0) {
                    FinanceInPresenter.returnDepositUsedtoCashBankIns(
                        reversedCashBankIns,
                        sale
                    )
                }
                depositFromNewTransaction = reversedCashBankIns
                    .sumOf { it.Amount }
                depositUsed = cashBankIns.sumOf { it.DepositUsed }
            } else {
                depositFromNewTransaction = cashBankIns
                    .sumOf { it.Amount }
                depositUsed = cashBankIns.sumOf { it.DepositUsed }
            }
            // Gives the available balance: total deposited minus total used. Returns 0 when the
            // deposit option is off.
            return depositFromNewTransaction - depositUsed
        } else {
            return 0.0
        }
    }
    private fun getTaxRoundingDiff(
        saleData: Sale,
        mt: MasterTax,
        taxvalue: Double,
    ): Double {
        var tax = 0.0
        saleData.Details_Item.forEach {
            Log.d(TAG, "getTaxRoundingDiff: ${it.Details_Tax.size}")
            val filtered = it
                .Details_Tax
                .filter { tax ->
                    if (saleData.IsReadOnly) tax.TransactionID != 0
                    else tax.TransactionID >= 0
                }
                .filter { tax ->
                    tax.TaxID == mt.RealTaxID &&
                            tax.TaxDeviceNo == mt.DeviceNo &&
                            tax.TaxValue >= 0
                }
            tax += filtered
                .sumOf {
                    (it.SubTotalAfterDiscount * it.TaxPercent) / 100
                }
        }
        // Rounds the summed item tax up. For example, 1234.2 becomes 1235.
        val taxRounded = ceil(tax)
        Log.d(TAG, "updateTotal ${mt.TaxName}: $taxRounded")
        val diff = taxRounded - taxvalue
        Log.d(TAG, "updateTotal ${mt.TaxName} tax value: ${taxvalue}")
        Log.d(TAG, "updateTotal ${mt.TaxName} tax diff: $diff")
        // Returns only a negative difference, meaning the given taxvalue is above the rounded-up
        // sum. For example, taxvalue 1236 against a rounded sum of 1235 gives -1. It returns 0
        // when taxvalue is not above the sum, or when the sum is zero.
        return if (diff >= 0.0 || taxRounded == 0.0) 0.0
        else diff
    }
    override fun onFinishPrintWithBluetooth(macAddress: String) {

    }
}
