package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.CalcUtil
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Presenter for the cashier screen. It recalculates a sale's item subtotals, promo and final
 * discounts, taxes and rounding, and reports the results to the view.
 */
open class CashierPresenter(
    private val context: Context
) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    @Inject
    lateinit var repo: CustomPriceRepository
    private lateinit var _listPromo: ArrayList<MasterPromo>
    /**
     * Recomputes every total on saleData in place. The steps run in a fixed order: item subtotals,
     * cancelled items, promo discounts, final discount, taxes, then rounding. Each step reads
     * values the previous step wrote, so the order cannot be changed.
     */
    fun updateTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        goposOptions: GoposOptions,
        withUpdateUI: Boolean,
        bankAccount: MasterCashBankAccount?,
        onSuccess: (() -> Unit)?
    ) {

        System.nanoTime()

        //Kalkulasi Subtotal
        saleData.Total = 0.0
        // The sale-level share revenue fields are reset here because they are accumulated again
        // from each item further down.
        saleData.ShareRevenuePercent = opsiMakanSelected?.ShareRevenue ?: 0.0
        saleData.ShareRevenueValue = 0.0
        saleData.totalUseableCustomerDeposit = getCustomerDeposit(
            saleData,
            goposOptions
        )

        Log.d(TAG, "updateTotal: update")

        for (sd in saleData.Details_Item) {
            //Kosongkan detail tax terlebih dahulu jika ada
            if (!saleData.IsReadOnly) {
                // Item taxes are rebuilt from scratch in the tax step. Clearing them first stops
                // them from being appended twice on each recalculation. Read-only sales keep their
                // stored tax lines.
                sd.Details_Tax.clear()
            }
            //lewati item yang kosong
            if (sd.ItemID == 0) continue

            var t_Price = 0.0
            var i2_Price = 0.0

            // A TransactionID of zero marks an item that has not been saved yet, as opposed to one
            // loaded from transaction history.
            val isNewItem: Boolean = ( sd.TransactionID == 0 ) //item baru atau dari riwayat

            //dapatkan kalkulasi subtotal, markup, sharerevenue khusus jika opsimakan tidak null sebab tidak bisa dipakai untuk kalkulasi
            //Harga satuan sudah termasuk di dalamnya modifier dan custommarkup
            if (opsiMakanSelected != null) {

                // Markup and share revenue are only recalculated for sales that are being edited
                // or are not read-only. Otherwise the stored item values stay as they are.
                if (saleData.IsEdit || !saleData.IsReadOnly) {

                    var beforeEdit = sd.DetailItemBeforeEdited

                    // rekalkulasi memperhitungkan Custom Markup
                    if (saleData.isSplittedSale ||
                        isNewItem ||
                        saleData.OpsimakanDiffer != opsiMakanSelected.OpsiMakanID ||
                        beforeEdit.isPriceEditedDirectly ||
                        beforeEdit.isDiscountEditedDirectly ||
                        saleData.needRecalculateDetailItems
                    ) {

                        val hasCustomMarkup = opsiMakanSelected.isMarkCustom

                        // An item that carries a discount is flagged as discount-edited. This lets
                        // the discount step further down apply it to the freshly recalculated
                        // subtotal.
                        if (sd.Discount.length > 0) beforeEdit.isDiscountEditedDirectly = true

                        val rawUP = sd.UnitPrice
                        val ignoreUnitMarkup = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.0
                        t_Price = 0.0
                        //dapatkan harga unit modifier juga dari daftar choice
                        val UP = separateChoicePriceFromUnitPrice(sd, rawUP)
                        t_Price = UP
                        if (hasCustomMarkup) {
                            val CustomMarkupUnit =
                                repo.getItemMarkupPriceThenMarkIt(
                                    opsiMakanSelected,
                                    sd
                                )
                            t_Price += CustomMarkupUnit
                        }
                        //Kalkulasi Subtotal dengan markup jika ada dengan Rp atau Persen

                        //dapatkan markup percent
                        sd.MarkupPercent =
                            repo
                                .getUnitMarkupPercent(
                                    opsiMakanSelected,
                                    sd
                                )
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding

                        //jika model harga markup persen rupiah
                        if (sd.needCalculatePercentageMarkup()) {
                            // Percentage markup on the unit price. For example, a price of 10000
                            // with MarkupPercent 10 becomes 11000, and the rounding rule may then
                            // adjust it further.
                            t_Price += sd.MarkupPercent * t_Price / 100 //dengan markup

                            if (sd.MarkupRounding.length > 0) {
                                val roundingPrice = getRoundingPriceUnit(
                                    markupRoundingRule = sd.MarkupRounding,
                                    unitPrice = t_Price
                                );
                                t_Price += roundingPrice;
                            }

                        }
                        //Tambahkan modifier untuk unit price di riwayat transaksi
                        //tambah dengan modifier
                        var TotalModifier = 0.0
                        for (smodifier in sd.Details_Modifier) {
                            var choicePriceQty = smodifier.ChoicePrice
                            smodifier.ChoiceMarkupPercent =
                                repo.getModifierMarkupPercent(
                                    opsiMakanSelected,
                                    smodifier,
                                    ignoreUnitMarkup
                                )

                            //dapatkan modifier price dan tambah dengan custom markup
                            if (hasCustomMarkup) {
                                val CustomMarkupModifier =
                                    repo.getChoicePriceMarkupAndMarkIt(
                                        smodifier,
                                        opsiMakanSelected,
                                        ignoreUnitMarkup
                                    )
                                choicePriceQty += CustomMarkupModifier
                            }


                            //jika modifier ini di kalkulasi dengan harga markup persen nilai rupiah
                            if (smodifier.modifierCalculatePercentageMarkup()) {
                                // This restarts from the plain ChoicePrice. Any custom markup
                                // added just above is replaced, not stacked, when percentage
                                // markup applies.
                                choicePriceQty =
                                    smodifier.ChoicePrice + ((smodifier.ChoicePrice * smodifier.ChoiceMarkupPercent) / 100)

                                if (sd.MarkupRounding.length > 0) {
                                    val roundingPrice = getRoundingModifierPrice(sd, choicePriceQty)
                                    choicePriceQty += roundingPrice;
                                }

                            }
                            //jika ada jumlah
                            if (smodifier.QtyChoice != 1.toDouble() && smodifier.QtyChoice != 0.toDouble()) {
                                choicePriceQty *= smodifier.QtyChoice
                            }
                            TotalModifier += (choicePriceQty)
                        }
                        //kalkulasi sudah termasuk modifier dan markup
                        i2_Price =
                            t_Price + TotalModifier

                        //set share tax value ke nol, ini diperlukan karena share tax value di kalkulasi juga nantinya
                        sd.ShareTaxValue = 0.0

                        //dapatkan qty x selisih dan jadikan unit markup
                        sd.MarkupValue = util.MultiplyRoundTo4Decimal(
                            sd.Quantity,
                            (i2_Price - sd.UnitPrice)
                        )
                        //dapatkan share revenue percent
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue

                        //subtotal
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, i2_Price)

                        //dapatkan share revenue value dari subtotal
                        sd.ShareRevenueValue = util.MultiplyRoundTo4Decimal(
                            sd.SubTotal,
                            sd.ShareRevenuePercent / 100.0
                        )

                    } else {
                        // Items that need no recalculation get back their values from before the
                        // edit, so the markup is not applied twice.
                        recoverBeforeEditedDetailItemData(sd)
                    }

                    //muat share revenue value semua subtotal itemdetail untuk dapat muat total pendapatan kemudian hari (untuk laporan laba rugi)
                    saleData.ShareRevenueValue += sd.ShareRevenueValue
                }
            } else {
                //subtotal sudah termasuk modifier, tanpa markup
                sd.SubTotal = util.MultiplyRoundTo4Decimal(
                    sd.Quantity,
                    sd.UnitPrice
                )
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""
                sd.MarkupValue = 0.0
                sd.ShareRevenuePercent = 0.0
                sd.ShareRevenueValue = 0.0
            }
            val opsiMakanKeyBeforeEdited = saleData.opsiMakanBeforeEdited

            val opsiMakanBeforeEdited = opsiMakanKeyBeforeEdited?.OpsiMakanID
            val opsiMakanInKey = opsiMakanSelected?.OpsiMakanID
            // This is only true when both the previous and the selected option IDs are known and
            // they differ.
            val differOpsimakan =
                (opsiMakanBeforeEdited != null && opsiMakanInKey != null && (opsiMakanBeforeEdited != opsiMakanInKey))

            val discountEdited = sd.DetailItemBeforeEdited.isDiscountEditedDirectly

            //kalkulasi subtotal dikurangi diskon jika sd.Discount ada
            if (sd.Discount.length != 0 &&
                (!saleData.isSaleFromRiwayat || opsiMakanSelected == null) &&
                (differOpsimakan || isNewItem || discountEdited || opsiMakanSelected == null)
            ) {
                try {
                    val str_DiscValue = sd.Discount
                    var DiscValue: Double
                    // Percent discount: a subtotal of 20000 with "10%" becomes 18000. A fixed
                    // amount is subtracted from a positive subtotal and added to a negative one,
                    // so it always moves the value toward zero.
                    if (str_DiscValue.contains("%")) {
                        DiscValue = util.FormattedStringToDoubleUS(context, str_DiscValue.replace("%", ""))
                        DiscValue = ((sd.SubTotal) * DiscValue) / 100;
                        sd.SubTotal -= DiscValue;
                    } else {
                        DiscValue = util.FormattedStringToDoubleUS(context, str_DiscValue)
                        if(sd.SubTotal >= 0) {
                            sd.SubTotal -= DiscValue;
                        }else{
                            sd.SubTotal += DiscValue;
                        }
                    }
                } catch (e: Exception) { };
            }
            // Starts out equal to the subtotal. It is reduced further only if a final discount is
            // spread over the items below.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal

            //Total
            saleData.Total += sd.SubTotal
        }

        if(!saleData.isSaleFromRiwayat) reCalculateSubtotalCancelled(saleData);

        //Tumpuk sharerevenue
        val hasOpsimakan = if (opsiMakanSelected != null) {

            // The flat option share revenue is added once per sale, not once per item.
            if(!saleData.isSaleFromRiwayat) saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp

            opsiMakanSelected.OpsiMakanID != 0
        } else {
            false
        }

        System.nanoTime()

        //beres proses diskon promo dan set ulang total------------------------------------------

        //Hanya diskon promo terlebih dahulu yang dilakukan karena sebelum pajak
        val listPromoApplicable = if(opsiMakanSelected != null && !saleData.isSaleFromRiwayat) {
            //pilih promo yang sesuai jenis opsimakan
            val listPromoApplicable = MasterPromo.filterPromoBySellType(
                saleData.getOpsiMakanInKey(),
                _listPromo,
                hasOpsimakan
            )

            // Every promo's discount entry is refreshed before any are applied, so promos that no
            // longer qualify are brought up to date.
            for (p in _listPromo) {
                refreshPromoFinalDiscount( saleData = saleData, promo = p )
            }

            listPromoApplicable;
        }else{
            _listPromo
        }

        var hasDiscoun_Promo = false;
        for (p in listPromoApplicable) {
            //pastikan jenis promo total miniumum
            if (p.PromoType != MasterPromo.PROMO_TOTAL_MINIMUM) continue
            //jangan proses promo padahal idnya ketemu saat rekalkulasi di riwayat
            if (saleData.isSaleFromRiwayat) continue
            //pastikan promo masih berlaku
            if (p.PromoFromTime.compareTo(saleData.CreatedTime) > 0) continue
            if (p.PromoToTime.compareTo(saleData.CreatedTime) < 0) continue
            //jangan diskon reward
            if (saleData.RewardDiscount != null) continue
            //pastikan total sudah memenuhi syarat minimun untuk promo
            if (saleData.Total < p.TermTotal) {
                refreshPromoFinalDiscount(saleData, p)
                continue
            }

            //untuk promo diskon yang dipakai berupa negatif promoID
            val promoDiskon = saleData.Detail_Discount.firstOrNull { d -> d.DiscountID == -p.PromoID }
                ?: SaleDiscountDetail().also {
                    it.DiscountID = -p.PromoID
                    saleData.Detail_Discount.add(it)
                }

            val discount = MasterDiscount();
            discount.IsEnabled = true;
            var discountvalue_promo = 0.0

            if (p.GetDiscountType == 2) { //Rupiah
                if(p.ApplyMultiply){
                    // With ApplyMultiply the discount repeats for each full threshold reached. For
                    // example, a total of 250000 with a threshold of 100000 and a value of 10000
                    // gives floor(2.5) × 10000 = 20000.
                    discountvalue_promo = ( Math.floor(saleData.Total / p.TermTotal) * p.GetDiscountValue )
                }else{
                    discountvalue_promo = p.GetDiscountValue;
                }
                discount.Discount = util.FormattedStringToRaw(context, util.formatDecimalToPrice(context,discountvalue_promo));
                promoDiskon.Discount = discount.Discount;
            }
            else { //Persen
                discount.Discount = util.FormattedStringToRaw(context, util.formatDecimalToPrice(context,p.GetDiscountValue));
                discount.Discount += "%";
                promoDiskon.Discount = discount.Discount;
                // A percent promo is taken from the total before any other discount. For example,
                // 5 percent of 200000 gives 10000.
                discountvalue_promo = ( (saleData.Total) * p.GetDiscountValue ) / 100;
            }
            promoDiskon.DiscountValue = discountvalue_promo
            discount.RealDiscountID = -p.PromoID;
            discount.DiscountID = -p.PromoID;
            discount.DiscountName = "Diskon " + p.PromoTitle;
            promoDiskon.DiscountMaster = discount;
            promoDiskon.DiscountName = "Diskon " + p.PromoTitle;

            hasDiscoun_Promo = true

        }

        //Set ulang total dikarenakan diskon promo
        if(hasDiscoun_Promo){
            // Discounts cascade, each one taken from what remains after the previous ones. For
            // example, 100000 with "10%" then "5%" gives 10000 and then 4500. This pass drops
            // fractions through toInt.
            var tot = saleData.Total
            var FinalDisc: String = ""
            for (detdisc in saleData.Detail_Discount){
                detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                tot -= detdisc.DiscountValue.toInt()
                FinalDisc += "+" + detdisc.Discount
            }
            // This removes the leading "+" from the combined discount text, such as "10%+5%".
            if(FinalDisc.length > 0) FinalDisc = FinalDisc.substring(1)

            saleData.FinalDiscount = FinalDisc
        }else{
            if(!saleData.isSaleFromRiwayat){
                for (p in _listPromo) {
                    refreshPromoFinalDiscount(saleData = saleData, promo = p )
                }
            }
        }

        //kalkulasi tanpa final discount terlebih dahulu dan kurangi subtotal per item dengan final discount
        //kemudian hari mempermudah tampilan laporan
        System.nanoTime()

        // This second pass recomputes each discount with full fractional precision and overwrites
        // the values from the pass above.
        if (saleData.Detail_Discount.size > 0) { //diskon setiap item dengan diskon final
            var tot = saleData.Total
            var FinalDisc: String = ""
            for (detdisc in saleData.Detail_Discount){
                detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                tot -= detdisc.DiscountValue
                FinalDisc += "+" + detdisc.Discount
            }
            if(FinalDisc.length != 0) FinalDisc = FinalDisc.substring(1)

            saleData.FinalDiscount = FinalDisc
        }

        //Total sebelum diskon
        var tot = saleData.Total
        saleData.TotalBeforeDiscount = tot;

        //diskon final pada akhir transaksi
        if (saleData.FinalDiscount.length != 0 && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            try {
                // This is the combined value of the whole FinalDiscount string, worked out against
                // the total before discount.
                var final_discvalue = util.HitungNilaiDiskon(context, saleData.Total, saleData.FinalDiscount)

                val discValueBefore = tot
                val listdiscountdipilih = ArrayList<FinalDiscount>()

                //tampilkan nilai diskon terpisah-pisah per diskon satuan
                var discTxt: String = ""
                var currTxt: String = ""
                var valTxt: String = ""
                var maskTxt = ""
                for (detdisc in saleData.Detail_Discount){
                    val disc = FinalDiscount();
                    detdisc.DiscountValue = util.HitungNilaiDiskon(context, tot ,detdisc.Discount)
                    tot -= detdisc.DiscountValue
                    if(detdisc.Discount.contains("%")) {
                        disc.DiscountName = detdisc.DiscountName + " "+detdisc.getFormattedDiscount(context)
                        discTxt += "\n" + detdisc.DiscountName + " " + detdisc.Discount;
                        currTxt += "\n Rp";
                        disc.DiscountCurrency = " Rp"
                        valTxt += "\n" + util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        disc.DiscountValue = util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        maskTxt += "\n999.999.999"
                    } else {
                        disc.DiscountName = detdisc.DiscountName + " "
                        discTxt += "\n" + detdisc.DiscountName + " ";
                        disc.DiscountCurrency = " Rp"
                        currTxt += "\n Rp";
                        disc.DiscountValue = util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        valTxt += "\n" + util.formatDecimalToPrice(context,detdisc.DiscountValue)
                        maskTxt += "\n999.999.999"
                    }
                    listdiscountdipilih.add(disc);
                }

                if(discTxt.length > 0) discTxt.substring(1);
                if(currTxt.length > 0) currTxt.substring(1);
                if(valTxt.length > 0) valTxt = valTxt.substring(1);
                if(maskTxt.length > 0) valTxt.substring(1)

                if(withUpdateUI){
                    if(listdiscountdipilih.size > 0){
                        //Diskon individual barang
                        mvpView?.setDiscounts(listdiscountdipilih)
                    }else{
                        //Diskon per total tagihan
                        mvpView?.setDiscount(saleData.FinalDiscount, final_discvalue)//Tampil diskon
                    }
                }

                // A negative total, such as a return, is moved toward zero by the discount instead
                // of further away from it.
                if(saleData.Total >= 0) {
                    saleData.Total -= final_discvalue  //kurang dengan nilai diskon final
                }else{
                    saleData.Total += final_discvalue  //kurang dengan nilai diskon final
                }

                //kurangi subtotal dengan diskon final
                for (sd2 in saleData.Details_Item) {
                    // The final discount is spread in proportion to each item's share of the
                    // total. For example, a subtotal of 40000 out of 100000 with a discount of
                    // 10000 takes 4000.
                    val discPerBarang = (sd2.SubTotal * final_discvalue) / discValueBefore
                    sd2.SubTotalAfterFinalDiscount = sd2.SubTotal - discPerBarang
                }

            } catch (e: Exception) {
            }

        }

        System.nanoTime()

        // Total is captured after discounts but before excluded taxes. It is used as the tax base
        // and is saved at the end as TotalBeforeTax.
        val Total = saleData.Total; //Diambil dari Total dengan diskon sudah diproses
        val TaxKeys = ArrayList<Tax>()

        //Total sebelum dikurangi PPN jika ada

        val td = mvpView?.listTax

        //filter pajak menjadi tersedia dan tidak tersedia sesuai opsi makan agar kalkulasi ppn benar dan hanya opsimakan yang dipilih saja dihitung
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat && !saleData.isSplittedSale) filterTaxByType(opsiMakanSelected, td, saleData)

        // New transactions build the full display text here. Saved transactions use the shorter
        // branch below.
        if(saleData.TransactionID == 0){
            saleData.DetailIncludeTaxValues = "";
            saleData.DetailExcludeTaxValues = "";
            saleData.TaxValueInclude = 0.0;
            saleData.TaxValueExclude = 0.0;

            var discTxt: String = "";
            var currTxtBef: String = "";
            var currTxtInc: String = "";
            var valTxtInc: String = "";
            var currTxt: String = "";
            var valTxt: String = "";
            var maskTxt: String = "";

            //hitung untuk bagian yang include Pajak dan tampilkan juga
            for (t in td ?: ArrayList<MasterTax>()) {
                // Rupiah-amount taxes are skipped here and handled by hitungPajakRupiah.
                if(!t.IsEnabled) continue; //Jangan lanjutkan jika tidak aktif
                if(t.isTaxRupiah) continue;

                var applyforall_price = 0.0

                //dapatkan pajak terapkan juga (seluruh item) pada semua
                applyforall_price = if(t.ApplyToAllItems) util.HitungPPN(Total, t.TaxPercent, t.PriceIncludeTax) else 0.0
                for (sd2 in saleData.Details_Item) {
                    // Item and category keys take the form "deviceNo.id" and must match the
                    // entries in the tax's applicable lists.
                    val PPN_Key =  sd2.ItemDeviceNo.toString() + "." + sd2.ItemID.toString();
                    val CAT_PPN_Key = sd2.Item.CategoryDeviceNo.toString() + "." + sd2.Item.CategoryID.toString();
                    val detailT = SaleItemDetailTax();

                    if(sd2.ItemID != 0) {
                        //lewati item yang kosong
                        if ((t.ApplyToAllItems || t.ListApplicableItemID.contains(PPN_Key) || t.ListApplicableCategoryID.contains(CAT_PPN_Key))) {
                            //final price dengan PPN dan Include
                            val finalPrice = util.HitungPPN(sd2.SubTotalAfterFinalDiscount, t.TaxPercent, t.PriceIncludeTax)

                            //Jika tidak apply to all, tambah dengan applyforall_price,
                            if(!t.ApplyToAllItems) {
                                applyforall_price += finalPrice //Tambahkan satu per satu jika bukan apply to all
                            }

                            detailT.TaxID = t.RealTaxID;
                            detailT.TaxDeviceNo = t.DeviceNo;
                            detailT.TaxName = t.TaxName;
                            detailT.TaxPercent = t.TaxPercent
                            detailT.PriceIncludeTax = t.PriceIncludeTax
                            detailT.TaxValue = finalPrice;
                            if(detailT.PriceIncludeTax) {
                                // Share tax is only taken from included tax. Excluded tax is added
                                // on top of the price and is not shared.
                                detailT.ShareTaxValue = util.MultiplyRoundTo4Decimal(detailT.TaxValue, ( sd2.ShareRevenuePercent / 100 )); //set nilai share tax
                            } else { detailT.ShareTaxValue = 0.0 } //jika excluded pajak, tidak perlu kalkulasi share revenue dari pajak karena tidak perlu dibagi 2, ini akan mempermudah
                            sd2.ShareTaxValue += detailT.ShareTaxValue

                            detailT.SubTotalAfterDiscount = sd2.SubTotalAfterFinalDiscount
                            sd2.Details_Tax.add(detailT)
                        }
                    }
                }

                // A tax that comes to zero or less is not recorded or shown.
                if((applyforall_price) > 0.0){
                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                        .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                        .replace(" (rp)", "", true)
                        .replace("(rp)", "", true)
                    Log.d(TAG, "updateTotal x: " + applyforall_price)
                    // The rounding difference for this tax is added before the tax is stored and
                    // displayed.
                    val r = applyforall_price + getTaxRoundingDiff(
                        saleData,
                        t,
                        applyforall_price,
                    )
                    Log.d(TAG, "updateTotal xx: " + r)
                    // Included tax is already inside Total, so it is only recorded. Excluded tax
                    // is added to Total further down.
                    if(t.PriceIncludeTax) {
                        saleData.TaxValueInclude += r;
                        // Tax details are stored as "#name$value" entries.
                        saleData.DetailIncludeTaxValues += "#" + t.TaxName + "$" + r;
                        currTxtBef += "\nSudah Termasuk "+t.TaxName+" "
                        currTxtInc += "\nRp"
                        valTxtInc += "\n" + util.formatDecimalToPrice(context,r);
                    } else {
                        saleData.TaxValueExclude += r;
                        // An existing entry with the same tax name is merged. For example,
                        // "#PPN$1000" plus 500 becomes "#PPN$1500".
                        val searchStr = "#" + t.TaxName + "$"
                        val fromIndex = saleData.DetailExcludeTaxValues.indexOf(searchStr)
                        val nextHashIndex: Int = if(fromIndex != -1) saleData.DetailExcludeTaxValues.indexOf("#", ( fromIndex + 1)) else -1
                        val endIndex: Int = if(nextHashIndex != -1) nextHashIndex else saleData.DetailExcludeTaxValues.length
                        if(fromIndex != -1) {
                            var beforetax = saleData.DetailExcludeTaxValues.substring(fromIndex, endIndex);
                            val searchNilai = "$"
                            var valueval = beforetax.substring(beforetax.indexOf(searchNilai) + 1).toString().toDouble()
                            valueval += r
                            val newobj = beforetax.replace("$" + beforetax.substring(beforetax.indexOf(searchNilai) + 1), "$" + valueval);
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(beforetax, newobj);
                        } else {
                            saleData.DetailExcludeTaxValues += searchStr + r;
                        }
                        discTxt += "\n" + t.TaxName;

                        currTxt += "\nRp";
                        valTxt += "\n" + util.formatDecimalToPrice(context,r)

                        maskTxt += "\n999.999.999"

                        saleData.Total += (r);

                        val tax = Tax();
                        tax.TaxName = t.TaxName + " "
                        tax.TaxCurrency = "Rp"
                        tax.TaxValue = util.formatDecimalToPrice(context,r);
                        TaxKeys.add(tax);
                    }
                }
            }
            val triple = hitungPajakRupiah(
                td,
                saleData,
                discTxt,
                currTxt,
                valTxt,
                maskTxt,
                TaxKeys,
            )
            discTxt = triple.first
            currTxt = triple.second
            valTxt = triple.third

            if(currTxt.length != 0){
                util.formatDecimalToPrice(context,Total)
                    .let {
                        val tax = Tax();
                        tax.TaxName = "Total Sebelum Pajak "
                        tax.TaxCurrency = "Rp"
                        tax.TaxValue = util.formatDecimalToPrice(context,Total)

                        // The "Total Sebelum Pajak" row goes at index 0 so it appears above the
                        // tax rows.
                        TaxKeys.add(0, tax);
                        if(withUpdateUI){
                            mvpView?.setTaxs(TaxKeys)
                        }
                    }
            }
        } else {
            saleData.DetailIncludeTaxValues = "";
            saleData.DetailExcludeTaxValues = "";
            saleData.TaxValueInclude = 0.0;
            saleData.TaxValueExclude = 0.0;
            // Read-only sales keep their stored TaxValue.
            if(!saleData.IsReadOnly) saleData.TaxValue = 0.0;

            if(saleData.isSplittedSale) setTaxEnabledForSplittedSale(td, saleData)

            //hitung untuk bagian yang include Pajak dan tampilkan juga
            var valTxt: String = "";
            var valTxtExc: String = "";
            var currTxt: String = "";
            var discTxt: String = "";
            for (t in td ?: ArrayList<MasterTax>()) {
                if(!t.IsEnabled) continue; //Jangan lanjutkan jika tidak aktif
                if(t.isTaxRupiah) continue;

                var applyforall_price = 0.0

                //dapatkan pajak terapkan juga (seluruh item) pada semua
                applyforall_price = if(t.ApplyToAllItems) util.HitungPPN(Total, t.TaxPercent, t.PriceIncludeTax) else 0.0
                for (sd2 in saleData.Details_Item) {
                    val PPN_Key =  sd2.ItemDeviceNo.toString() + "." + sd2.ItemID.toString();
                    val CAT_PPN_Key = sd2.Item.CategoryDeviceNo.toString() + "." + sd2.Item.CategoryID.toString();
                    val detailT = SaleItemDetailTax();
                    if(sd2.ItemID != 0) {
                        //lewati item yang kosong
                        if ((t.ApplyToAllItems || t.ListApplicableItemID.contains(PPN_Key) || t.ListApplicableCategoryID.contains(CAT_PPN_Key))) {

                            val finalPrice = util.HitungPPN(sd2.SubTotalAfterFinalDiscount, t.TaxPercent, t.PriceIncludeTax)

                            //Jika tidak apply to all, tambah dengan applyforall_price,
                            if(!t.ApplyToAllItems) {
                                applyforall_price += finalPrice //Tambahkan satu per satu jika bukan apply to all
                            }

                            detailT.TaxID = t.RealTaxID;
                            detailT.TaxDeviceNo = t.DeviceNo;
                            detailT.TaxName = t.TaxName;
                            detailT.TaxPercent = t.TaxPercent
                            detailT.PriceIncludeTax = t.PriceIncludeTax
                            detailT.TaxValue = finalPrice
                            if(detailT.PriceIncludeTax) {
                                detailT.ShareTaxValue = util.MultiplyRoundTo4Decimal(detailT.TaxValue, ( sd2.ShareRevenuePercent / 100 )); //set nilai share tax
                            } else { detailT.ShareTaxValue = 0.0 } //jika excluded pajak, tidak perlu kalkulasi share revenue dari pajak karena tidak perlu dibagi 2, ini akan mempermudah
                            sd2.ShareTaxValue += detailT.ShareTaxValue

                            detailT.SubTotalAfterDiscount = sd2.SubTotalAfterFinalDiscount;
                            sd2.Details_Tax.add(detailT)
                        }
                    }
                }

                if( ( applyforall_price ) > 0.0 ){
                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                        .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                        .replace(" (rp)", "", true)
                        .replace("(rp)", "", true)
                    // Same tax and merge rules as in the branch for new transactions.
                    val r = applyforall_price + getTaxRoundingDiff(
                        saleData,
                        t,
                        applyforall_price,
                    );
                    if(t.PriceIncludeTax) {

                        saleData.TaxValueInclude += r;
                        saleData.DetailIncludeTaxValues += "#" + t.TaxName + "$" + r;

                        if(saleData.IsReadOnly){
                            discTxt += "\nSudah Termasuk " + t.TaxName + " :";
                        }else{
                            discTxt += "\nSudah Termasuk " + t.TaxName;
                            currTxt += "\nRp";
                        }
                        valTxt += "\n" + util.formatDecimalToPrice(context,r);
                    } else {
                        saleData.TaxValueExclude += r;

                        val searchStr = "#" + t.TaxName + "$"
                        val fromIndex = saleData.DetailExcludeTaxValues.indexOf(searchStr)
                        val nextHashIndex: Int = if(fromIndex != -1) saleData.DetailExcludeTaxValues.indexOf("#", ( fromIndex + 1)) else -1
                        val endIndex: Int = if(nextHashIndex != -1) nextHashIndex else saleData.DetailExcludeTaxValues.length
                        if(fromIndex != -1) {
                            val beforetax = saleData.DetailExcludeTaxValues.substring(fromIndex, endIndex);
                            val searchNilai = "$"
                            val valueval = beforetax.substring(beforetax.indexOf(searchNilai) + 1).toString().toDouble()
                            val newobj = beforetax.replace("$" + beforetax.substring(beforetax.indexOf(searchNilai) + 1), "$" + ( valueval + r ).toString() );
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(beforetax, newobj);
                        } else {
                            saleData.DetailExcludeTaxValues += searchStr + r;
                        }

                        valTxtExc += "\n" + util.formatDecimalToPrice(context,r)
                        val tax = Tax();
                        tax.TaxName = t.TaxName + " "
                        tax.TaxValue = util.formatDecimalToPrice(context,r)
                        TaxKeys.add(tax);
                        saleData.Total += (r);
                    }
                }
            }

            val triple = hitungPajakRupiah(
                td,
                saleData,
                "",
                "",
                valTxtExc,
                "",
                TaxKeys,
            )

            if(triple.second.length != 0){
                val tax = Tax();
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxValue = util.formatDecimalToPrice(context,Total)


                TaxKeys.add(0,tax);
                util.formatDecimalToPrice(context,Total)
            }

            discTxt.length
            if(saleData.PaymentMode != 1){
                if(saleData.PaymentMode == Contants.BAYAR_EDC){
                    if(saleData.BankPaymentAmount != 0.0)(saleData.BankPaymentAmount)-(saleData.Total + saleData.Rounding)
                }else if(saleData.PaymentMode == 3){ //Mix
                    saleData.Total - saleData.CashPaymentAmount
                    if(saleData.BankPaymentAmount != 0.0) saleData.BankPaymentAmount
                }
            }
        }

        //terapkan persentase share tax untuk sharerevenuevalue dari saleData.TaxValueInclude didapatkan dari tax include
        saleData.ShareTaxValue = util.MultiplyRoundTo4Decimal(saleData.TaxValueInclude, ( saleData.ShareRevenuePercent / 100 )); //set share tax value dari TaxValueInclude

        //rounding, bulatkan Total
        //rounding hanya jika bukan read only
        if(!saleData.IsReadOnly) {

            //cegah floating point
            if(saleData.Total % 1 != 0.0) saleData.Total = (saleData.Total.toInt() + 1).toDouble()

            //rounding masuk transaksi
            if(goposOptions.RoundingInTransaction) {

                // Rounding is applied to the amount still owed after down payments. A bank account
                // with a nonzero ID and rounding turned off gets no rounding. No account, or
                // account ID 0, always rounds.
                if(bankAccount != null) {
                    if (bankAccount.IsRounding && bankAccount.AccountID != 0) {
                        Log.d("CashierPresenter", "rounding1")
                        saleData.Rounding = CalcUtil.GetRoundingValue(
                            (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment)),
                            goposOptions.RoundingTo,
                            goposOptions.RoundingMode
                        )
                    } else if (bankAccount.AccountID == 0) {
                        Log.d("CashierPresenter", "rounding2")
                        saleData.Rounding = CalcUtil.GetRoundingValue(
                            (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment)),
                            goposOptions.RoundingTo,
                            goposOptions.RoundingMode
                        )
                    } else { // tidak ada rounding
                        saleData.Rounding = 0.0
                    }
                }else{
                    saleData.Rounding = CalcUtil.GetRoundingValue(
                        (saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment) ),
                        goposOptions.RoundingTo,
                        goposOptions.RoundingMode
                    )
                }
            } else {
                saleData.Rounding = 0.0
            }
        }

        // Item tax details are finalized before the total is shown to the view.
        saleData.fixSaleItemDetailTax();
        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
            onSuccess?.invoke()
        }

        // This is the discounted total before excluded taxes were added, captured at the start of
        // the tax step.
        saleData.TotalBeforeTax = Total;

    }

}
