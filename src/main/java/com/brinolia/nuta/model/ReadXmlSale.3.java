package com.brinolia.nuta.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;
import com.brinolia.nuta.utils.CalcUtil;
import com.brinolia.nuta.utils.NumberUtil;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds the Epson print job for one sale from a receipt template written as XML. A template that
 * contains "OrderLogo" is treated as an order slip rather than a receipt, and that check runs
 * again at many points below.
 */
public class ReadXmlSale {
    public volatile boolean parsingComplete = true;

    /**
     * Returns null when result is null, and the sale's lines are rewritten by the merge step
     * before that check runs. If an EposException or another exception is thrown while the job is
     * being built, the partly built Builder is still returned and result carries the
     * EposException.
     */
    public Builder createReceiptData(Sale sale, String Xml_String, GoposOptions opt, final Context context, Result result, String jns_printer){
        // The default width is 48 characters per line. A printer name containing "220", or the
        // name "TM Printer", gets 40 characters instead, and the dash rule is kept the same length
        // as the line.
        int width = 48;
        String tables = "------------------------------------------------";
        if(jns_printer.contains("220") || jns_printer.equals("TM Printer")) {
            width = 40;
            tables = "----------------------------------------";
        }
        // The merge runs only for receipts, and it replaces sale.Details_Item. The caller's sale
        // therefore keeps the merged list after this call, and the quantities and subtotals of the
        // first matching line are changed in place.
        if(!Xml_String.contains("OrderLogo")){
            // identical items (same price, discount, variant and modifiers) are merged into one line
            ArrayList<SaleItemDetail>detailItems = new ArrayList<>();
            for(SaleItemDetail detailItem : sale.Details_Item){
                // Values such as "0", "0%" or a bare leading "%" all mean no discount. They are
                // blanked so that two lines with no discount compare as equal when matching.
                if(detailItem.Discount.equals("0%") || detailItem.Discount.equals("0") || detailItem.Discount.startsWith("%")){
                    detailItem.Discount = "";
                }
                boolean ada_sama = false;
                for(SaleItemDetail s_item : detailItems){
                    boolean semua_sama = true;
                    // Two lines match only when the item, the device number, the unit price, the
                    // discount text, the variant and the variant device number are all the same.
                    // The primitive fields are compared with ==.
                    if(s_item.ItemID == detailItem.ItemID
                            && s_item.ItemDeviceNo == detailItem.ItemDeviceNo
                            && s_item.UnitPrice == detailItem.UnitPrice
                            && s_item.Discount.equals(detailItem.Discount)
                            && s_item.VarianID == detailItem.VarianID
                            && s_item.VarianDeviceNo == detailItem.VarianDeviceNo
                    ){
                        // When neither line has modifiers, the quantities and totals are added to
                        // the earlier line and the search stops.
                        if(detailItem.Details_Modifier.size() == 0 && s_item.Details_Modifier.size() == 0){
                            s_item.Quantity += detailItem.Quantity;
                            s_item.QtyCanceler += detailItem.QtyCanceler;
                            s_item.QtyCanceled += detailItem.QtyCanceled;
                            s_item.SubTotal += detailItem.SubTotal;
                            s_item.SubTotalCanceled += detailItem.SubTotalCanceled;
                            // A fixed-amount discount is doubled from the earlier line's own value
                            // instead of the incoming line's, so it is right only when both lines
                            // hold the same amount. The dots are removed so the stored text stays
                            // in the plain number form that FormattedStringToDouble reads back.
                            if(!detailItem.Discount.contains("%") && !detailItem.Discount.isEmpty()){
                                double dis = util.FormattedStringToDouble(context, s_item.Discount);
                                dis += dis;
                                s_item.Discount = util.formatDecimalToPrice(context, dis).replace(".","");
                            }
                            ada_sama = true;
                            break;
                        }
                        // Lines with modifiers match only when the counts are equal and every
                        // incoming modifier (detail ID, device number and choice quantity) appears
                        // in the earlier line. A duplicate modifier in one line can therefore
                        // match a different set of the same size.
                        if(detailItem.Details_Modifier.size() == s_item.Details_Modifier.size()) {
                            for (SaleItemDetailModifier mo_item : detailItem.Details_Modifier) {
                                boolean fouxnd = false;
                                for (SaleItemDetailModifier d_item : s_item.Details_Modifier) {
                                    if (d_item.ModifierDetailID == mo_item.ModifierDetailID
                                            && d_item.ModifierDetailDeviceNo == mo_item.ModifierDetailDeviceNo
                                            && d_item.QtyChoice == mo_item.QtyChoice) {
                                        fouxnd = true;
                                    }
                                }
                                if (!fouxnd) {
                                    semua_sama = false;
                                    break;
                                }
                            }
                            if (semua_sama) {
                                ada_sama = true;
                                s_item.Quantity += detailItem.Quantity;
                                s_item.QtyCanceler += detailItem.QtyCanceler;
                                s_item.QtyCanceled += detailItem.QtyCanceled;
                                s_item.SubTotal += detailItem.SubTotal;
                                s_item.SubTotalCanceled += detailItem.SubTotalCanceled;
                                if(!detailItem.Discount.contains("%") && !detailItem.Discount.isEmpty()){
                                    double dis = util.FormattedStringToDouble(context, s_item.Discount);
                                    dis += dis;
                                    s_item.Discount = util.formatDecimalToPrice(context, dis).replace(".","");
                                }
                                // Each incoming modifier's used and cancelled quantities are added
                                // to the first modifier in the earlier line with the same ID and
                                // device number.
                                for(SaleItemDetailModifier s_mod : detailItem.Details_Modifier){
                                    for(SaleItemDetailModifier d_mod : s_item.Details_Modifier){
                                        if(d_mod.ModifierDetailID == s_mod.ModifierDetailID && d_mod.ModifierDetailDeviceNo == s_mod.ModifierDetailDeviceNo){
                                            d_mod.QtyUsed += s_mod.QtyUsed;
                                            d_mod.QtyUsedCancel += s_mod.QtyUsedCancel;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(!ada_sama){
                    detailItems.add(detailItem);
                }
            }
            sale.Details_Item = detailItems;
        }
        // Both branches perform the same replacement. They split the combined order-number,
        // customer and date label into separate labels so the order number and customer print at
        // 32px.
        if(opt.DiningTable && !Xml_String.contains("OrderLogo")) {
            Xml_String = Xml_String.replace("<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
                    "No. Pesanan : $SaleOrderNumber</Label>\n" +
                    "<Label>#Customer\n" +
                    "</Label>\n" +
                    "<Label>Tanggal: $SaleDate $SaleTime\n",
                    "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------</Label>\n" +
                            "<Label  FontSize=\"32px\">No. Pesanan : $SaleOrderNumber</Label>\n" +
                            "<Label  FontSize=\"32px\">#Customer</Label>\n" +
                            "<Label FontSize=\"24px\">Tanggal: $SaleDate $SaleTime\n"
                    );
        }else{
            Xml_String = Xml_String.replace("<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
                    "No. Pesanan : $SaleOrderNumber</Label>\n" +
                    "<Label>#Customer\n" +
                    "</Label>\n" +
                    "<Label>Tanggal: $SaleDate $SaleTime\n",
                    "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------</Label>\n" +
                            "<Label  FontSize=\"32px\">No. Pesanan : $SaleOrderNumber</Label>\n" +
                            "<Label  FontSize=\"32px\">#Customer</Label>\n" +
                            "<Label FontSize=\"24px\">Tanggal: $SaleDate $SaleTime\n"
            );
        }
        String nm_opsi_makan = "";
        if (!sale.NamaOpsiMakan.isEmpty()) {
            nm_opsi_makan = sale.NamaOpsiMakan + "\n";
        }
        String customer = "";
        // Order slips pad the field names to a fixed width so the colons line up in one column.
        if(!Xml_String.contains("OrderLogo")) {
            // DineInOrTakeAway 1 together with the table option prints the table. Value 3 prints
            // the driver and the person who placed the order. Every other value prints only the
            // customer.
            if (sale.DineInOrTakeAway == 1 && opt.DiningTable) {
                customer = nm_opsi_makan + "Meja : " + sale.DiningTable;
                customer += "\nPelanggan : " + sale.CustomerName;
            } else if (sale.DineInOrTakeAway == 3) {
                customer = nm_opsi_makan + "Driver : " + sale.DriverName;
                customer += "\nPemesan : " + sale.CustomerName;
            } else {
                customer = nm_opsi_makan + "Pelanggan : " + sale.CustomerName;
            }
        }else{
            if (sale.DineInOrTakeAway == 1 && opt.DiningTable) {
                customer = nm_opsi_makan + "Meja        : " + sale.DiningTable;
                customer += "\nPelanggan   : " + sale.CustomerName;
            } else if (sale.DineInOrTakeAway == 3) {
                customer = nm_opsi_makan + "Driver      : " + sale.DriverName;
                customer += "\nPemesan     : " + sale.CustomerName;
            } else {
                customer = nm_opsi_makan + "Pelanggan   : " + sale.CustomerName;
            }
        }
        // A bare "&" would make the XML parser fail, so it is escaped before parsing. This also
        // escapes any "&amp;" already in the template a second time.
        Xml_String = Xml_String.replace("&", "&amp;");
        if(result == null){
            return null;
        }else{
            // Clears the status left by a previous print so stale errors are not reported.
            result.setPrinterStatus(0);
            result.setBatteryStatus(0);
            result.setEposException(null);
            result.setEpsonIoException(null);
        }
        Builder mBuilder = null;
        try {
            String dat = jns_printer;
            // "TM Printer" is passed to the Epson Builder as the TM-U220 model. Later checks for
            // "220" use this mapped name.
            if(dat.equals("TM Printer")){
                dat = "TM-U220";
            }
            mBuilder = new Builder(dat, 6);

            String tgl_transaksi = sale.SaleDate;
            String jam_transaksi = sale.SaleTime;
            // An unsaved sale with no date prints the current date and time.
            if (sale.SaleDate.isEmpty()) {
                final StrTanggalJam tgl_jam = util.GetTanggalJamNow();
                tgl_transaksi = tgl_jam.Tanggal_yyyy_MM_dd;
                jam_transaksi = tgl_jam.Jam;
            }
            if (opt.Language == 1) {
                tgl_transaksi = util.TanggalToIndo(tgl_transaksi);
            }
            Bitmap bitmap_logo = null;
            if(Xml_String.contains("OrderLogo")){
                // Crashlytics receives the logo size as a non-fatal exception on every order slip.
                // This happens before any null check, so a failed decode throws here and is caught
                // as a general print failure.
                bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.pesananepson);
                FirebaseCrashlytics.getInstance().recordException(new Exception("Panjang Logo pesanan : " + Integer.toString(bitmap_logo.getWidth()) + ", Tinggi : " + Integer.toString(bitmap_logo.getHeight())));
            }else if(!opt.CompanyLogoLink.isEmpty()){
                String imagePath = "";
                // From Android Q the logo is read from the app's own Pictures directory, and on
                // older versions from the public Pictures directory. CompanyLogoLink is appended
                // as it is, so it has to begin with a path separator.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                }else{
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "";
                }
                imagePath += opt.CompanyLogoLink;
                final Bitmap decodedByte = BitmapFactory.decodeFile(imagePath);
                if(decodedByte != null){
                    // The logo is always scaled to 192 by 50 pixels, whatever its aspect ratio.
                    bitmap_logo = Bitmap.createScaledBitmap(decodedByte, 192, 50, true);
                }
            }
            try {
                // A pending sale does not open the cash drawer. Only a sale that has been settled
                // sends the drawer pulse.
                if(!sale.Pending){
                    mBuilder.addPulse(0, 1);
                }
            }catch (EposException e){
                // a failed drawer pulse does not stop the receipt
            }
            // getBytes() uses the platform charset, and setInput(is, null) leaves the parser to
            // detect the encoding.
            InputStream is = new ByteArrayInputStream(Xml_String.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, null);
            ArrayList<DetailItemParsedXml> detailItemParsedXmls = new ArrayList<>();
            try {
                int eventType = xmlPullParser.getEventType();
                String currentTag;
                String currentTextAtribute = "", currentAlignAtribute = "", currentText = null, currentTagDetail = "Root";
                String last_text = "";
                // Labels outside DetailItem are printed when their end tag is reached. DetailItem
                // labels are only collected, then printed once for each sale line when the Footer
                // start tag is reached. A template with no Footer prints no items.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    currentTag = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (currentTag.toLowerCase().equals("header")) {
                                currentTagDetail = "Header";
                            }
                            if (currentTag.toLowerCase().equals("detailitem")) {
                                currentTagDetail = "DetailItem";
                            }
                            if (currentTag.equals("Label")) {
                                // Missing attributes become "" so the equals checks below never
                                // see null.
                                currentTextAtribute = xmlPullParser.getAttributeValue(null, "FontSize");
                                currentAlignAtribute = xmlPullParser.getAttributeValue(null, "FontAlign");
                                if (currentTextAtribute == null) {
                                    currentTextAtribute = "";
                                }
                                if (currentAlignAtribute == null) {
                                    currentAlignAtribute = "";
                                }
                            }
                            if (currentTag.toLowerCase().equals("footer")) {
                                // the collected detail labels are printed once per item before the footer
                                int lebar_qty = 1;
                                int lebar_subtotal = 1;
                                for (SaleItemDetail item : sale.Details_Item) {
                                    int panjang_qty = NumberUtil.getStringOfDouble(item.Quantity, "in").length();
                                    if (panjang_qty > lebar_qty) {
                                        lebar_qty = panjang_qty;
                                    }
                                    int panjang_subtotal = NumberUtil.getStringOfDouble(item.SubTotal, "in").length();
                                    if (panjang_subtotal > lebar_subtotal) {
                                        lebar_subtotal = panjang_subtotal;
                                    }
                                }
                                // Very long numbers can make this width zero or negative. In that
                                // case substring(0, lebar_nama) throws and the parse loop stops.
                                int lebar_nama = width - (lebar_qty + lebar_subtotal + 2);
                                detailLoop:
                                for (SaleItemDetail detailItem : sale.Details_Item) {
                                    // An order slip lists only the lines that belong to the
                                    // current repeat order. A receipt skips lines whose net
                                    // quantity is zero after cancellations.
                                    if (Xml_String.contains("OrderLogo") && detailItem.RepeatOrderNumber != sale.RepeatOrderNumber) {
                                        continue;
                                    }
                                    if (!Xml_String.contains("OrderLogo")
                                            && detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled == 0.0) {
                                        continue;
                                    }
                                    for (DetailItemParsedXml detailXml : detailItemParsedXmls) {
                                        // Only printers whose name contains "220" use font
                                        // switching. All other printers get a fixed text style.
                                        if (!dat.contains("220")) {
                                            mBuilder.addTextStyle(0, 0, 1, 1);
                                        } else if (detailXml.AtributFontSize.equals("32px")) {
                                            mBuilder.addTextFont(0);
                                        } else if (detailXml.AtributFontSize.equals("24px")) {
                                            mBuilder.addTextFont(1);
                                        }
                                        if (detailXml.AtributFontAlign.equals("Center")) {
                                            mBuilder.addTextAlign(1);
                                        } else if (detailXml.AtributFontAlign.equals("Left")) {
                                            mBuilder.addTextAlign(0);
                                        } else if (detailXml.AtributFontAlign.equals("Right")) {
                                            mBuilder.addTextAlign(0);
                                        }
                                        String qty = NumberUtil.getStringOfDouble(detailItem.Quantity, "in");
                                        if (!Xml_String.contains("OrderLogo")) {
                                            qty = NumberUtil.getStringOfDouble(detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled, "in");
                                        } else if (detailItem.Quantity < 0.0) {
                                            qty = "BATAL " + NumberUtil.getStringOfDouble(-detailItem.Quantity, "in");
                                        }
                                        double harga = detailItem.UnitPrice;
                                        // UnitPrice includes the modifier prices. Those are taken
                                        // out first so the markup and its rounding apply to the
                                        // base price alone. Each modifier is then marked up and
                                        // rounded on its own and added back. A choice quantity of
                                        // 0 or 1 counts as a single choice.
                                        if (detailItem.MarkupPercent != 0.0) {
                                            // the markup applies to the base price and to every modifier price separately
                                            for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                                if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                                                    harga -= modifier.QtyChoice * modifier.ChoicePrice;
                                                } else {
                                                    harga -= modifier.ChoicePrice;
                                                }
                                            }
                                            // For example, a base of 10.000 with a 10% markup
                                            // gives 11.000 before rounding.
                                            harga += detailItem.MarkupPercent * harga / 100.0;
                                            if (!detailItem.MarkupRounding.isEmpty()) {
                                                // MarkupRounding has the form "amount#type". The
                                                // amount comes before the "#" and the rounding type
                                                // after it, and both are required once the string is
                                                // not empty.
                                                double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
                                                int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                harga += CalcUtil.Companion.GetRoundingValue(harga, pembulatan, jenis_pembulatan);
                                            }
                                            for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                                double harga_pilihan = modifier.ChoicePrice + modifier.ChoicePrice * detailItem.MarkupPercent / 100.0;
                                                if (!detailItem.MarkupRounding.isEmpty()) {
                                                    // This is the only place that reads the rounding
                                                    // amount with Double.parseDouble instead of
                                                    // FormattedStringToDouble, so a locale-formatted
                                                    // amount can parse differently here or throw.
                                                    double pembulatan = Double.parseDouble(detailItem.MarkupRounding.split("#")[0]);
                                                    int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                    harga_pilihan += CalcUtil.Companion.GetRoundingValue(harga_pilihan, pembulatan, jenis_pembulatan);
                                                }
                                                if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                                                    harga += modifier.QtyChoice * harga_pilihan;
                                                } else {
                                                    harga += harga_pilihan;
                                                }
                                            }
                                        }
                                        String harga_satuan = NumberUtil.getStringOfDouble(harga, "in");
                                        String nama_item = detailItem.ItemName;
                                        // The subtotal is recomputed from the net quantity and the
                                        // marked-up unit price. It does not use the stored
                                        // SubTotal.
                                        double sub_total = (detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled) * harga;
                                        String diskon_item = "";
                                        if (!Xml_String.contains("OrderLogo")) {
                                            // Only receipts show item discounts. A percentage
                                            // discount is applied to the recomputed subtotal. A
                                            // fixed discount prints its stored value as it is.
                                            try {
                                                if (!detailItem.Discount.equals("") && !detailItem.Discount.equals("0")
                                                        && !detailItem.Discount.startsWith("%") && !detailItem.Discount.equals("0%")) {
                                                    if (detailItem.Discount.contains("%")) {
                                                        double persen = util.FormattedStringToDouble(context, detailItem.Discount.replace("%", ""));
                                                        double nilai_diskon = (detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled) * harga * persen / 100.0;
                                                        diskon_item = "   Diskon = -" + NumberUtil.getStringOfDouble(Double.valueOf(nilai_diskon), "in") + " ";
                                                    } else {
                                                        double nilai_diskon = util.FormattedStringToDouble(context, detailItem.Discount);
                                                        diskon_item = "   Diskon " + detailItem.Discount + " = -" + NumberUtil.getStringOfDouble(nilai_diskon, "in") + " ";
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                // an unreadable item discount prints no discount line
                                            }
                                        }
                                        String sub_total_str = NumberUtil.getStringOfDouble(sub_total, "in");
                                        String catatan = detailItem.Note;
                                        if (!detailItem.Note.isEmpty()) {
                                            catatan = " " + catatan + "\n";
                                        }
                                        String tanda_harga;
                                        // The "@" sign goes before the unit price only when more
                                        // than one unit is printed. The compared text is the
                                        // formatted quantity, so "BATAL 1" also gets the sign.
                                        if (!qty.equals("1")) {
                                            tanda_harga = " @";
                                        } else {
                                            tanda_harga = " ";
                                        }
                                        String varian = "";
                                        if (detailItem.VarianID != 0) {
                                            if (!detailItem.VarianName.isEmpty()) {
                                                if (!Xml_String.contains("OrderLogo")) {
                                                    double harga_varian = detailItem.VarianPrice;
                                                    if (detailItem.MarkupPercent != 0.0) {
                                                        harga_varian += detailItem.MarkupPercent * harga_varian / 100.0;
                                                        if (!detailItem.MarkupRounding.isEmpty()) {
                                                            double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
                                                            int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                            harga_varian += CalcUtil.Companion.GetRoundingValue(harga_varian, pembulatan, jenis_pembulatan);
                                                        }
                                                    }
                                                    varian = "\n " + detailItem.VarianName + tanda_harga + util.formatDecimalToPrice(context, harga_varian);
                                                } else {
                                                    varian = "\n " + detailItem.VarianName;
                                                }
                                            }
                                        }
                                        int jumlah_modifier = 0;
                                        for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                            // Only the first modifier's name is added to the item
                                            // name. Every modifier still gets its own line under
                                            // the item.
                                            if (jumlah_modifier == 0) {
                                                nama_item = nama_item + " + " + modifier.ModifierName;
                                            }
                                            jumlah_modifier++;
                                            String qty_pilihan;
                                            if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                                                qty_pilihan = " " + util.formatDecimalToPrice(context, modifier.QtyChoice);
                                            } else {
                                                qty_pilihan = "";
                                            }
                                            if (!Xml_String.contains("OrderLogo")) {
                                                double harga_pilihan = modifier.ChoicePrice;
                                                if (detailItem.MarkupPercent != 0.0) {
                                                    harga_pilihan += detailItem.MarkupPercent * harga_pilihan / 100.0;
                                                    if (!detailItem.MarkupRounding.isEmpty()) {
                                                        double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
                                                        int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                        harga_pilihan += CalcUtil.Companion.GetRoundingValue(harga_pilihan, pembulatan, jenis_pembulatan);
                                                    }
                                                }
                                                varian = varian + "\n " + modifier.ModifierName + " " + modifier.ChoiceName + qty_pilihan + tanda_harga
                                                        + util.formatDecimalToPrice(context, harga_pilihan);
                                            } else {
                                                varian = varian + "\n " + modifier.ModifierName + " " + modifier.ChoiceName + qty_pilihan;
                                            }
                                        }
                                        // When there are modifiers but no named variant, the item
                                        // itself is listed first with the variant price, so the
                                        // modifier lines have a parent line.
                                        if (!varian.isEmpty()) {
                                            if (detailItem.VarianID == 0 || detailItem.VarianName.isEmpty()) {
                                                if (!Xml_String.contains("OrderLogo")) {
                                                    double harga_varian = detailItem.VarianPrice;
                                                    if (detailItem.MarkupPercent != 0.0) {
                                                        harga_varian += detailItem.MarkupPercent * harga_varian / 100.0;
                                                        if (!detailItem.MarkupRounding.isEmpty()) {
                                                            double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
                                                            int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                            harga_varian += CalcUtil.Companion.GetRoundingValue(harga_varian, pembulatan, jenis_pembulatan);
                                                        }
                                                    }
                                                    varian = "\n " + detailItem.ItemName + tanda_harga + util.formatDecimalToPrice(context, harga_varian) + varian;
                                                } else {
                                                    varian = "\n " + varian;
                                                }
                                            }
                                            varian = varian + "\n";
                                            // On an order slip the variant and modifier lines are
                                            // moved into the note, with the leading newline
                                            // removed, because the slip has no columns.
                                            if (Xml_String.contains("OrderLogo")) {
                                                catatan = varian.substring(1) + catatan;
                                            }
                                        }
                                        if (catatan.length() > 0) {
                                            catatan = catatan + "\n";
                                        }
                                        if (detailItem.Note.length() == 0) {
                                            if (varian.length() > 0 && !Xml_String.contains("OrderLogo") && diskon_item.isEmpty()) {
                                                varian = varian + "\n";
                                            }
                                        }
                                        // NUL characters would go to the printer as data, so they
                                        // are removed from the template text. The cleaned text is
                                        // written back into the shared template entry.
                                        detailXml.Text = detailXml.Text.replaceAll("\0", "");
                                        String baris = detailXml.Text.replace("$ItemName", nama_item)
                                                .replace("$Quantity", String.valueOf(qty))
                                                .replace("$UnitPrice", String.valueOf(harga_satuan))
                                                .replace("$SubTotal", String.valueOf(sub_total_str))
                                                .replace("$Note", catatan)
                                                .replace("[$Diskon]", diskon_item)
                                                .replace("[$Varian]", varian);
                                        // An item line that comes out blank skips the rest of the
                                        // labels for that sale line, so its other labels are not
                                        // printed either. A blank label of any other kind is
                                        // dropped on its own.
                                        if (detailXml.Text.contains("$ItemName") && baris.trim().isEmpty()) {
                                            continue detailLoop;
                                        }
                                        if (!detailXml.Text.contains("$ItemName") && baris.trim().isEmpty()) {
                                            continue;
                                        }
                                        // The check is for "ItemName" without the "$", so any
                                        // label that mentions it is rebuilt into columns. Receipts
                                        // replace the template's own text with quantity, name
                                        // padded or cut to width, subtotal and the variant lines.
                                        if (detailXml.Text.contains("ItemName")) {
                                            if (!Xml_String.contains("OrderLogo")) {
                                                // quantity, name and subtotal in fixed columns
                                                String qty_kolom = String.valueOf(qty);
                                                String sub_total_kolom = String.valueOf(sub_total_str);
                                                if (nama_item.length() > lebar_nama) {
                                                    nama_item = nama_item.substring(0, lebar_nama);
                                                } else {
                                                    for (int j = nama_item.length(); j < lebar_nama; j++) {
                                                        nama_item = nama_item + " ";
                                                    }
                                                }
                                                if (qty_kolom.length() < lebar_qty) {
                                                    for (int j = qty_kolom.length(); j < lebar_qty; j++) {
                                                        qty_kolom = " " + qty_kolom;
                                                    }
                                                }
                                                if (sub_total_kolom.length() < lebar_subtotal) {
                                                    for (int j = sub_total_kolom.length(); j < lebar_subtotal; j++) {
                                                        sub_total_kolom = " " + sub_total_kolom;
                                                    }
                                                }
                                                baris = qty_kolom + " " + nama_item + " " + sub_total_kolom + varian;
                                            }
                                        }
                                        if (baris.length() <= 0) {
                                            continue;
                                        }
                                        // Every added text ends with a newline so that the next
                                        // style change starts on a new line.
                                        if (!baris.substring(baris.length() - 1).equals("\n")) {
                                            baris = baris + "\n";
                                        }
                                        mBuilder.addText(baris);
                                    }
                                }
                                // Switches the section after the items are printed, so the labels
                                // after this point go straight to the printer.
                                currentTagDetail = "Footer";
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Holds the last text event. A Label with no text of its own keeps the
                            // previous label's text and can print it again.
                            currentText = xmlPullParser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if(currentTag.equals("Logo") || currentTag.equals("OrderLogo")) {
                                // a repeat order prints its sequence number instead of the logo
                                if(currentTag.equals("OrderLogo") && sale.RepeatOrderNumber > 0){
                                    String pesan = "TAMBAHAN KE-" + Integer.toString(sale.RepeatOrderNumber);
                                    mBuilder.addTextStyle(0, 1, 1, -1);
                                    if(dat.contains("220")){
                                        mBuilder.addTextFont(0);
                                    }
                                    mBuilder.addTextAlign(1);
                                    if (pesan.length() > 0) {
                                        if (!pesan.substring(pesan.length() - 1).equals("\n")) {
                                            pesan += "\n";
                                        }

                                        // A leading newline is dropped when the previous text
                                        // already ended with one, so no blank lines are doubled.
                                        if (last_text.length() > 0 && last_text.substring(last_text.length() - 1).equals("\n") && pesan.substring(0, 1).equals("\n")) {
                                            pesan = pesan.substring(1);
                                        }
                                        mBuilder.addText(pesan);
                                        last_text = pesan;
                                    }
                                }else if(bitmap_logo != null){
                                    try{
                                        // The logo is printed at its full size, with the color and
                                        // mode values passed as Builder constants. A failure only
                                        // shows an alert and printing continues.
                                        mBuilder.addImage(
                                                bitmap_logo, 0, 0,
                                                bitmap_logo.getWidth(),
                                                bitmap_logo.getHeight(),
                                                1,
                                                0,
                                                0,
                                                -2.0,
                                                getCompress(2));
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                        util.Alert(context, "Gagal cetak logo : " + ex.toString());
                                    }
                                }

                            }else if(currentTag.equals("Label")){
                                // The text is null when no text event has come before this label.
                                // In that case the check throws and parsing stops.
                                if(!currentText.equals("")) {
                                    if (!currentTagDetail.equals("DetailItem")) {
                                        // The order number is shown when there is one, and
                                        // otherwise the sale number is shown.
                                        String show_label = sale.SaleOrderNumber;
                                        if(sale.SaleOrderNumber.isEmpty()){
                                            show_label = sale.SaleNumber;
                                        }
                                        // The discount and tax summary is rebuilt for every
                                        // non-item label, even when the label contains none of the
                                        // placeholders.
                                        double subTotal = 0;
                                        for(SaleItemDetail item : sale.Details_Item){
                                            subTotal += item.SubTotal;
                                        }
                                        String diskon = "";
                                        try {
                                            double total_setelah_diskon = subTotal;
                                            // A single final discount, given as a percentage of
                                            // the item subtotal or as a fixed amount, is used only
                                            // when the sale has no detailed discount list. The
                                            // detailed list prints each stored DiscountValue.
                                            if (sale.Detail_Discount.size() == 0) {
                                                if (!sale.FinalDiscount.equals("") && (!sale.FinalDiscount.equals("0")
                                                        && !sale.FinalDiscount.equals("0%")
                                                        && !sale.FinalDiscount.startsWith("%"))) {
                                                    diskon = context.getResources().getString(R.string.final_discount);
                                                    if (sale.FinalDiscount.contains("%")) {
                                                        diskon = diskon + " " + sale.FinalDiscount;
                                                        double jumlah_disc = subTotal * util.FormattedStringToDouble(context, sale.FinalDiscount.replace("%","")) / 100;
                                                        total_setelah_diskon -= jumlah_disc;
                                                        String disc_str = util.formatDecimalToPrice(context, jumlah_disc);
                                                        diskon += " : " + disc_str;
                                                    } else {
                                                        double dis = util.FormattedStringToDouble(context, sale.FinalDiscount);
                                                        diskon += " : " + util.formatDecimalToPrice(context, dis);
                                                        total_setelah_diskon -= dis;
                                                    }
                                                }
                                            } else{
                                                if(sale.Detail_Discount.size() > 0){
                                                    for(SaleDiscountDetail disc_detail : sale.Detail_Discount){
                                                        double dis = disc_detail.DiscountValue;
                                                        total_setelah_diskon -= disc_detail.DiscountValue;
                                                        String fDisc = util.formatDecimalToPrice(context, dis);
                                                        if(disc_detail.Discount.contains("%")){
                                                            diskon += "\n" + disc_detail.DiscountName + " " + disc_detail.Discount + " : " + fDisc;
                                                        }else {
                                                            diskon += "\n" + disc_detail.DiscountName + " : " + fDisc;
                                                        }
                                                    }
                                                }

                                            }
                                            // When tax is charged on top of the price, the label's
                                            // "Total" becomes "Grand Total", and the total before
                                            // tax and the tax amount are added to the summary.
                                            if(sale.Tax){
                                                if(!sale.PriceIncludeTax){
                                                    if(!diskon.isEmpty()){
                                                        diskon += "\n";
                                                    }
                                                    String grand = util.formatDecimalToPrice(context, total_setelah_diskon);
                                                    String tax = util.formatDecimalToPrice(context, sale.TaxValue);
                                                    currentText = currentText.replace("\nTotal","\nGrand Total");
                                                    diskon += "Total : " + grand + "\n";
                                                    diskon += opt.TaxLabelInReceipt + " : " + tax;
                                                }
                                            }
                                            if(sale.TaxValueExclude != 0){
                                                if(!diskon.isEmpty()){
                                                    diskon += "\n";
                                                }
                                                String grand = util.formatDecimalToPrice(context, total_setelah_diskon);
                                                currentText = currentText.replace("\nTotal","\nGrand Total");
                                                diskon += "Total : " + grand;
                                                String[] dDetail;
                                                // DetailExcludeTaxValues begins with one separator
                                                // character, which is skipped. Entries are separated
                                                // by "#" or by newlines, and each has the form
                                                // "name$amount". An entry with no "$" throws, and
                                                // the summary stays as far as it was built.
                                                if(sale.DetailExcludeTaxValues.contains("#")){
                                                    dDetail = sale.DetailExcludeTaxValues.substring(1).split("#");
                                                }else{
                                                    dDetail = sale.DetailExcludeTaxValues.substring(1).split("\\n");
                                                }
                                                String addition = "";
                                                for(String dD : dDetail){
                                                    String[] divD;
                                                    divD = dD.split("\\$");
                                                    String tax = util.formatDecimalToPrice(context, Double.valueOf(divD[1]));
                                                    addition += "\n" + divD[0] + " : " + tax;
                                                }
                                                diskon += addition;
                                            }
                                            if(!sale.FinalDiscount.equals("") && (!sale.FinalDiscount.equals("0")
                                                    && !sale.FinalDiscount.equals("0%")
                                                    && !sale.FinalDiscount.startsWith("%"))){
                                                // The total before the discount always goes first.
                                                // From version code 85 the discount text already
                                                // starts with a newline, so no second newline is
                                                // added.
                                                if ((sale.CreatedVersionCode >= 85 || sale.EditedVersionCode >= 85) && diskon.startsWith("\n")) {
                                                    diskon = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, subTotal) + diskon;
                                                } else {
                                                    diskon = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, subTotal) + "\n" + diskon;
                                                }
                                            }else{
                                                diskon = "\n" + diskon;
                                            }
                                            if(sale.Rounding != 0){
                                                diskon += "\nPembulatan : " + util.formatDecimalToPrice(context, sale.Rounding);
                                            }
                                        } catch (Exception ex) {
                                            // a malformed discount or tax value leaves the summary as far as it was built
                                        }

                                        String diskon_payment = "";
                                        String down_payment="";
                                        // The down-payment placeholder shows the amount paid in
                                        // advance, cash for mode 1 and card for mode 2, and the
                                        // balance still owed. The balance is right-aligned to the
                                        // width of the advance amount.
                                        if(currentText.contains("DownPayment")){
                                            if(sale.DownPaymentMode == 1){
                                                String str_tunai = NumberUtil.getStringOfDouble(sale.CashDownPayment, "in");
                                                int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashDownPayment, "in").length();
                                                String str_kurang = NumberUtil.getStringOfDouble(sale.Total + sale.Rounding - sale.CashDownPayment, "in");
                                                if(str_kurang.length() < jummm_spasi){
                                                    for(int j = str_kurang.length(); j < jummm_spasi; j++){
                                                        str_kurang = " " + str_kurang;
                                                    }
                                                }
                                                down_payment = "Uang Muka Tunai : " + str_tunai + "\nKurang Bayar : " + str_kurang;
                                            }else if(sale.DownPaymentMode == 2){
                                                String str_tunai = NumberUtil.getStringOfDouble(sale.BankDownPayment, "in");
                                                int jummm_spasi = NumberUtil.getStringOfDouble(sale.BankDownPayment, "in").length();
                                                String str_kurang = NumberUtil.getStringOfDouble(sale.Total + sale.Rounding - sale.BankDownPayment, "in");
                                                if(str_kurang.length() < jummm_spasi){
                                                    for(int j = str_kurang.length(); j < jummm_spasi; j++){
                                                        str_kurang = " " + str_kurang;
                                                    }
                                                }
                                                down_payment = "Uang Muka Kartu : " + str_tunai + "\nKurang Bayar : " + str_kurang;
                                            }
                                        }else if(sale.CashDownPayment + sale.BankDownPayment != 0){
                                            String str_uang_muka = NumberUtil.getStringOfDouble(sale.CashDownPayment + sale.BankDownPayment, "in");
                                            int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in").length();
                                            if(str_uang_muka.length() < jummm_spasi){
                                                for(int j = str_uang_muka.length(); j < jummm_spasi; j++){
                                                    str_uang_muka = " " + str_uang_muka;
                                                }
                                            }
                                            diskon_payment = "Uang Muka : " + str_uang_muka + "\n";
                                        }
                                        if (sale.PaymentMode == 1) {
                                            String str_kembali = NumberUtil.getStringOfDouble(sale.Change, "in");
                                            int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in").length();
                                            if (str_kembali.length() < jummm_spasi) {
                                                for (int j = str_kembali.length(); j < jummm_spasi; j++) {
                                                    str_kembali = " " + str_kembali;
                                                }
                                            }
                                            diskon_payment += "Bayar Tunai : " + NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in");
                                            diskon_payment += "\nKembali : " + str_kembali;
                                        } else if (sale.PaymentMode == 2) {
                                            // The card charge is the percentage paid above the
                                            // rounded total. For example, a total of 100.000 with
                                            // 103.000 paid by card gives a 3% charge. A total of
                                            // zero with a non-zero card amount divides by zero,
                                            // which gives an infinite value and not an exception.
                                            double per = (sale.BankPaymentAmount - sale.Total - sale.Rounding) * 100 / (sale.Total + sale.Rounding);
                                            if (sale.BankPaymentAmount == 0) {
                                                per = 0;
                                            }
                                            String transferbayar = util.formatDecimalToPrice(context, sale.BankPaymentAmount);
                                            String str_per = util.formatDecimalToPrice(context, per) + "%";
                                            // Delivery orders (mode 3) call the card payment
                                            // "Transfer".
                                            if (sale.DineInOrTakeAway == 3) {
                                                if (per == 0) {
                                                    diskon_payment += "Transfer : " + transferbayar;
                                                } else {
                                                    diskon_payment += "Charge : " + str_per + "\nTransfer : " + transferbayar;
                                                }
                                            } else {
                                                if (per == 0) {
                                                    diskon_payment += "Bayar Kartu : " + transferbayar;
                                                } else {
                                                    diskon_payment += "Charge : " + str_per + "\nBayar Kartu : " + transferbayar;
                                                }
                                            }
                                        } else if (sale.PaymentMode == 3) {
                                            // In a split payment, the card charge is worked out on
                                            // the part not paid in cash. The percentage is printed
                                            // as an unformatted double.
                                            double kembali = sale.Total + sale.Rounding - sale.CashPaymentAmount;
                                            double per = (sale.BankPaymentAmount - kembali) * 100 / kembali;
                                            if (sale.BankPaymentAmount == 0) {
                                                per = 0;
                                            }
                                            diskon_payment += "\nBayar Tunai : " + NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in") + "\nCharge : " + per + "%";
                                            diskon_payment += "\nBayar Kartu : " + NumberUtil.getStringOfDouble(sale.BankPaymentAmount, "in");
                                        } else if (sale.PaymentMode == 4) {
                                            // QR payment replaces the text built before it, so a
                                            // down-payment line is not shown.
                                            diskon_payment = "Pay by QR : " + util.formatDecimalToPrice(context, sale.QRPaymentAmount);
                                        }
                                        if(sale.Tax) {
                                            if (sale.PriceIncludeTax) {
                                                diskon_payment += "\nSudah Termasuk Pajak " + util.formatDecimalToPrice(context, sale.TaxValue);
                                            }
                                        }
                                        if (sale.TaxValueInclude != 0) {
                                            diskon_payment += "\n\nSudah Termasuk :               ";
                                            String[] dDetail;
                                            // DetailIncludeTaxValues uses the same "name$amount"
                                            // format with a leading separator as the excluded-tax
                                            // list. A malformed entry here is not caught locally
                                            // and stops the parse.
                                            if(sale.DetailIncludeTaxValues.contains("#")){
                                                dDetail = sale.DetailIncludeTaxValues.substring(1).split("#");
                                            }else{
                                                dDetail = sale.DetailIncludeTaxValues.substring(1).split("\\n");
                                            }
                                            String addition = "";
                                            for(String dD : dDetail){
                                                String[] divD;
                                                divD = dD.split("\\$");
                                                String tax = util.formatDecimalToPrice(context, Double.valueOf(divD[1]));
                                                addition += "\n" + divD[0] + " : " + tax;
                                            }
                                            diskon_payment += addition;
                                        }

                                        sale.CustomerName.equals("");
                                        String kasir = sale.CreatedBy;
                                        if (!sale.EditedBy.isEmpty()) {
                                            kasir = sale.EditedBy;
                                        }
                                        if (opt.DiningTable && !sale.DiningTable.isEmpty()) {
                                        }
                                        String grand_total = util.formatDecimalToPrice(context, sale.Total + sale.Rounding);
                                        // A sale number longer than 9 characters, in four parts
                                        // separated by "/", has its third part printed as the
                                        // device number when multi-device is on.
                                        String[] spl_number_kasir = sale.SaleNumber.split("/");
                                        int panjang_kasir = sale.SaleNumber.length();
                                        if (panjang_kasir > 9) {
                                            if (spl_number_kasir.length == 4 && opt.MultiDevice) {
                                                kasir += "\nPerangkat ke-" + spl_number_kasir[2];
                                            }
                                        }
                                        String print_text = currentText.replace("$SaleNumber", sale.SaleNumber);
                                        print_text = print_text.replace("$SaleOrderNumber", show_label);
                                        print_text = print_text.replace("$SaleDate", tgl_transaksi).replace("$SaleTime", jam_transaksi);
                                        print_text = print_text.replace("$CompanyName", opt.CompanyName);
                                        print_text = print_text.replace("$CompanyAddress", opt.CompanyAddress);
                                        print_text = print_text.replace("$CompanyPhone", opt.CompanyPhone);
                                        print_text = print_text.replace("#Customer", customer);
                                        print_text = print_text.replace("$Cashier", kasir);
                                        print_text = print_text.replace("$Total", grand_total);
                                        print_text = print_text.replace("[$FinalDiscount]", diskon).replace("[$Payment]", diskon_payment);
                                        print_text = print_text.replace("[$DownPayment]", down_payment);
                                        // Every 32-dash rule in the template is widened to the
                                        // printer's line width.
                                        print_text = print_text.replace("--------------------------------",tables);
                                        // The style is reset before each label so that the bold or
                                        // double-size text from the repeat-order banner does not
                                        // carry over.
                                        mBuilder.addTextStyle(0, 0, 0, -1);
                                        if(dat.contains("220")){
                                            if(currentTextAtribute.equals("32px")){
                                                mBuilder.addTextFont(0);
                                            }else if(currentTextAtribute.equals("24px")){
                                                mBuilder.addTextFont(1);
                                            }
                                        }else{
                                            mBuilder.addTextStyle(0, 0, 1, 1);
                                        }
                                        if(currentAlignAtribute.equals("Center")){
                                            mBuilder.addTextAlign(1);
                                        }else if(currentAlignAtribute.equals("Left")){
                                            mBuilder.addTextAlign(0);
                                        }else if(currentAlignAtribute.equals("Right")){
                                            mBuilder.addTextAlign(2);
                                        }
                                        if (print_text.length() > 0) {
                                            if(!print_text.substring(print_text.length() - 1).equals("\n")){
                                                print_text += "\n";
                                            }

                                            if(last_text.length() > 0 ){
                                                if(last_text.substring(last_text.length() - 1).equals("\n") && print_text.substring(0, 1).equals("\n")){
                                                    print_text = print_text.substring(1);
                                                }
                                            }
                                            mBuilder.addText(print_text);
                                            last_text = print_text;
                                        }
                                    } else {
                                        DetailItemParsedXml detailItemParsedXml = new DetailItemParsedXml();
                                        detailItemParsedXml.AtributFontSize = currentTextAtribute;
                                        detailItemParsedXml.AtributFontAlign = currentAlignAtribute;
                                        detailItemParsedXml.Text = currentText;
                                        detailItemParsedXmls.add(detailItemParsedXml);
                                    }
                                }
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
                // This is set to false only when the whole document parsed. A parse error shows an
                // alert, and the text built so far is still fed and cut.
                parsingComplete = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                util.Alert(context, ex.toString());
            }
            is.close();
            // Feeds the paper past the cutter before the cut so the last lines are not lost.
            mBuilder.addText("\n\n\n\n\n\n");
            mBuilder.addCut(0);
        } catch (EposException e) {
            result.setEposException(e);
            util.Alert(context, "Gagal cetak epos : " + e.toString());
        } catch (Exception e) {
            util.Alert(context, "Gagal cetak : " + e.toString());
        }
        return mBuilder;
    }

    /**
     * Only 0 and 1 are mapped, and any other value gives 0. The logo call passes 2, so it always
     * gets 0.
     */
    private int getCompress(int compress) {
        int ret = 0;
        switch (compress) {
            case 0:
                ret = 0;
                break;
            case 1:
                ret = 1;
                break;
        }
        return ret;
    }
    private class CByte {
        private byte[] aBytes;
        private String isi;

        private CByte(byte[] aBytes, String isi) {
            this.aBytes = aBytes;
            this.isi = isi;
        }
    }
    /**
     * Holds one label from the DetailItem section, with its font size, alignment and raw template
     * text. The labels are kept until the Footer tag, when they are filled in for each sale line.
     */
    private class DetailItemParsedXml {
        private String AtributFontSize = "";
        private String AtributFontAlign = "";
        private String Text = "";
    }
}
