package com.brinolia.nuta.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCustomer;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dataclass.SaleDiscountDetail;
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.dataclass.SaleItemDetailModifier;
import com.brinolia.nuta.utils.CalcUtil;
import com.brinolia.nuta.utils.ESC_POS_Command;
import com.brinolia.nuta.utils.ImageUtil;
import com.brinolia.nuta.utils.NumberUtil;
import com.brinolia.nuta.utils.PrintUtils;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReadXmlSale {
    public volatile boolean parsingComplete = true;
    private Context context;
    public boolean addDash = false;

    public ReadXmlSale(Context context) {
        this.context = context;
    }
    /**
     * One row template from the DetailItem section, kept with its font attributes until the footer
     * renders the items.
     */
    private class DetailItemParsedXml{
        private String AtributFontSize = "";
        private String AtributFontAlign = "";
        private String Text = "";
    }
    /**
     * Builds the full printer byte stream for a sale from an XML receipt or order template. It may
     * rewrite s.Details_Item and item discounts. Most failures are logged and give partial output,
     * not an exception.
     */
    public byte[] getBytesPrint(Sale s, String bytesPrint, GoposOptions options, Context context){
        String pelanggan = "";
        // The dining option name, when set, is printed on its own line above the table, driver or
        // customer line.
        if (!s.NamaOpsiMakan.isEmpty()) pelanggan = s.NamaOpsiMakan + "\n";
        String sale_pelanggan = "";
        // Order tickets (templates containing "OrderLogo") use wider, column-aligned labels.
        // Receipts use the short "Label : value" form.
        if(bytesPrint.contains("OrderLogo")){
            // DineInOrTakeAway 1 prints the table only when dining tables are enabled. Value 3
            // prints the driver and the person who ordered. Any other value prints only the
            // customer.
            if(s.DineInOrTakeAway == 1 && options.DiningTable){
                sale_pelanggan = pelanggan +"Meja        : " + s.DiningTable;
                sale_pelanggan = sale_pelanggan + "\n" + "Pelanggan   : " + s.CustomerName;
            }else if(s.DineInOrTakeAway == 3){
                sale_pelanggan = pelanggan + "Driver      : " + s.DriverName;
                sale_pelanggan = sale_pelanggan + "\n" + "Pemesan     : " + s.CustomerName;}
            else {
                sale_pelanggan = pelanggan + "Pelanggan   : " + s.CustomerName;
            }
        }else {
            if(s.DineInOrTakeAway == 1 && options.DiningTable){
                sale_pelanggan = pelanggan +"Meja : " + s.DiningTable;
                sale_pelanggan = sale_pelanggan + "\n" + "Pelanggan : " + s.CustomerName;
            }else if(s.DineInOrTakeAway == 3){
                sale_pelanggan = pelanggan + "Driver : " + s.DriverName;
                sale_pelanggan = sale_pelanggan + "\n" + "Pemesan : " + s.CustomerName;}
            else {
                sale_pelanggan = pelanggan + "Pelanggan : " + s.CustomerName;
            }
            // Receipt-only path: lines of the same item, unit price, discount text and variant are
            // folded into one printed line. Order tickets skip this so each repeat-order round
            // keeps its own lines.
            ArrayList<SaleItemDetail> union_item_detail = new ArrayList<>();
            for (SaleItemDetail item : s.Details_Item) {
                boolean merge = false;
                // Discount strings that mean "no discount" ("0", "0%", or a bare leading "%") are
                // blanked first. Without this, "0" and "" would count as different discounts and
                // block merging.
                if (item.Discount.equals("0%") || item.Discount.equals("0") || item.Discount.startsWith("%")) {
                    item.Discount = "";
                }
                for (SaleItemDetail union_item : union_item_detail) {
                    // All six keys must match exactly. Unit price is compared with ==, so two
                    // prices differing only by floating-point noise stay as separate lines.
                    if (union_item.ItemID == item.ItemID && union_item.ItemDeviceNo == item.ItemDeviceNo
                            && union_item.UnitPrice == item.UnitPrice && union_item.Discount.equals(item.Discount)
                            && union_item.VarianID == item.VarianID && union_item.VarianDeviceNo == item.VarianDeviceNo) {
                        // Lines with no modifiers on either side merge at once. If only one side
                        // has modifiers, control falls to the modifier comparison, which fails on
                        // the size check.
                        if (item.Details_Modifier.size() == 0 && union_item.Details_Modifier.size() == 0) {
                            union_item.Quantity += item.Quantity;
                            union_item.QtyCanceler += item.QtyCanceler;
                            union_item.QtyCanceled += item.QtyCanceled;
                            union_item.SubTotal += item.SubTotal;
                            union_item.SubTotalCanceled += item.SubTotalCanceled;
                            if(!item.Discount.contains("%") && !item.Discount.isEmpty()) {
                                // A fixed-amount discount is reformatted as a price and has its
                                // dots stripped. This keeps the stored text parseable by
                                // FormattedStringToDouble on the next merge.
                                double total_diskon = (util.FormattedStringToDouble(context, union_item.Discount) + util.FormattedStringToDouble(context, union_item.Discount));
                                union_item.Discount = util.formatDecimalToPrice(context, total_diskon).replace(".", "");
                            }
                            merge = true;
                            break;
                        } else {
                            // Modifier sets are compared as unordered sets keyed on detail ID,
                            // device number and choice quantity. Equal size plus every item
                            // modifier being found is the whole test, so duplicate entries inside
                            // one list are not counted separately.
                            if (item.Details_Modifier.size() == union_item.Details_Modifier.size()) {
                                boolean merge_modifier = true;
                                for (SaleItemDetailModifier m : item.Details_Modifier) {
                                    boolean modifier_match = false;
                                    for (SaleItemDetailModifier u_m : union_item.Details_Modifier) {
                                        if (u_m.ModifierDetailID == m.ModifierDetailID && u_m.ModifierDetailDeviceNo == m.ModifierDetailDeviceNo
                                                && u_m.QtyChoice == m.QtyChoice) {
                                            modifier_match = true;
                                            break;
                                        }
                                    }
                                    if (!modifier_match) {
                                        merge_modifier = false;
                                        break;
                                    }
                                }
                                if (merge_modifier) {
                                    union_item.Quantity += item.Quantity;
                                    union_item.QtyCanceler += item.QtyCanceler;
                                    union_item.QtyCanceled += item.QtyCanceled;
                                    union_item.SubTotal += item.SubTotal;
                                    union_item.SubTotalCanceled += item.SubTotalCanceled;
                                    if(!item.Discount.contains("%") && !item.Discount.isEmpty()) {
                                        double total_diskon = (util.FormattedStringToDouble(context, union_item.Discount) + util.FormattedStringToDouble(context, union_item.Discount));
                                        union_item.Discount = util.formatDecimalToPrice(context, total_diskon).replace(".", "");
                                    }
                                    // After a merge, the usage quantities of matching modifiers
                                    // are summed into the kept line. The first match by ID and
                                    // device wins, so the choice quantity is not part of this
                                    // lookup.
                                    for (SaleItemDetailModifier m : item.Details_Modifier) {
                                        for (SaleItemDetailModifier u_m : union_item.Details_Modifier) {
                                            if (u_m.ModifierDetailID == m.ModifierDetailID && u_m.ModifierDetailDeviceNo == m.ModifierDetailDeviceNo) {
                                                u_m.QtyUsed += m.QtyUsed;
                                                u_m.QtyUsedCancel += m.QtyUsedCancel;
                                                break;
                                            }
                                        }
                                    }
                                    // There is no break here, unlike the modifier-free branch, so
                                    // later entries in union_item_detail are still compared. A
                                    // second match would add the same item into another line as
                                    // well.
                                    merge = true;
                                }
                            }
                        }
                    }
                }
                // An unmatched line is kept as the same object. This means the earlier blanking of
                // its Discount field also changes the caller's Sale.
                if (!merge) union_item_detail.add(item);
            }
            // Replaces the sale's item list in place, so the caller sees the merged list after
            // printing.
            s.Details_Item = union_item_detail;
        }
        // With down payment off, an empty customer is used, so the address lookup further down
        // still has an object to read from.
        MasterCustomer customer = new MasterCustomer();
        if(options.DownPayment){
            customer = MasterCustomer.getCustomerByIDAndDeviceStatic(context, s.CustomerID, s.CustomerDeviceNo);
        }
        SharedPreferences footerPowered_sharefreferences = context.getSharedPreferences("FooterPowered", Context.MODE_PRIVATE);
        boolean footerPowered_visible = footerPowered_sharefreferences.getBoolean("visible", true);
        // When the footer preference is off, that exact footer text is removed from the template
        // before parsing. Any other wording of it would still print.
        if(!footerPowered_visible) bytesPrint = bytesPrint.replace("powered by pos-app.example", "");
        //arraylist untuk menyimpan byte
        ArrayList<CByte> listCbyte = new ArrayList<>();
        // Raw ampersands in the template or in substituted values would make the pull parser
        // reject the document, so every "&" is escaped before parsing. This also turns any "&amp;"
        // already present into "&amp;amp;".
        String xmlString = bytesPrint.replace("&", "&amp;");
        // Printer type 5 has a wider line, so the 32-character separator is widened to 48
        // characters. Only separators of exactly 32 dashes are matched.
        if(options.TMPrinter == 5 || options.TMPrinter == 5) xmlString = xmlString.replace("--------------------------------", "------------------------------------------------");
        // Default alignment prefix. It is replaced by each aligned label and reused by later
        // labels and by the end-of-bill feed, so alignment carries over until changed.
        byte[] commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

        // On order tickets with tables enabled, the customer label is renamed. The match needs the
        // exact spacing used in the template.
        if(options.DiningTable && xmlString.contains("OrderLogo")) xmlString = xmlString.replace("<Label>Pelanggan   :", "<Label>Meja/Pelanggan:");
        try {
            String sale_tanggal, sale_jam;
            sale_tanggal = s.SaleDate;
            sale_jam = s.SaleTime;
            // A sale with no stored date prints the current date and time instead. The time is
            // replaced only in this case.
            if(sale_tanggal.isEmpty()){
                StrTanggalJam tanggalJamNow = util.GetTanggalJamNow();
                sale_tanggal = tanggalJamNow.Tanggal_yyyy_MM_dd;
                sale_jam = tanggalJamNow.Jam;
            }
            if(options.Language == 1){
                sale_tanggal = util.TanggalToIndo(sale_tanggal);
            }
            String logo_path = "";
            // Before Android Q the logo path is under the shared Pictures folder. From Q on it is
            // under the app-specific Pictures folder. CompanyLogoLink is appended as is, so it
            // must start with a separator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                logo_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + options.CompanyLogoLink;
            } else {
                logo_path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + options.CompanyLogoLink;
            }
            // decodeFile returns null for a missing or unreadable file. Logo printing is then
            // skipped further down.
            Bitmap logo = BitmapFactory.decodeFile(logo_path);
            Bitmap receipt_logo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pesanan);
            // getBytes uses the platform default charset, and setInput is given null encoding, so
            // the parser detects the encoding itself.
            InputStream in_s = new ByteArrayInputStream( xmlString.getBytes() );
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(in_s, null);
            ArrayList<DetailItemParsedXml> detailItemParsedXmlList = new ArrayList<>();

            // Type 3 starts with a font reset. Types 4 and 5 pulse the cash drawer, but only for
            // receipts with a cash amount whose template contains "Payment".
            if(options.TMPrinter == 3) listCbyte.add(new CByte(new byte[]{0x1B,0x21,0x00}, "normalfont"));
            if(options.TMPrinter == 4) if(s.CashPaymentAmount != 0 && !xmlString.contains("OrderLogo")) {if(xmlString.contains("Payment")) listCbyte.add(new CByte(new byte[]{0x07}, "drawer"));}
            if(options.TMPrinter == 5) if(s.CashPaymentAmount != 0 && !xmlString.contains("OrderLogo")) {if(xmlString.contains("Payment")) listCbyte.add(new CByte(new byte[]{0x1B, 0x70, 0x00, 0x0A, 0x0A}, "Drawer"));}
            try {
                int eventType = parser.getEventType();
                String printText = null;
                String attributFontSize = "";
                String attributFontAlign = "";
                String tagName = "Root";
                // font size and alignment codes for printfont, kept from one label to the next
                int font_size_code = 1;
                int font_align_code = 48;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tableName=parser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // The section name is tracked so that labels inside DetailItem are
                        // collected as row templates instead of being printed at once.
                        if (tableName.toLowerCase().equals("header"))
                            tagName = "Header";
                        if (tableName.toLowerCase().equals("detailitem"))
                            tagName = "DetailItem";
                        if (tableName.equals("Label")) {
                            // Font attributes are read on the Label start tag and stay in place
                            // until the next Label. Missing attributes become "" so the equals
                            // checks below never see null.
                            attributFontSize = parser.getAttributeValue(null, "FontSize");
                            attributFontAlign = parser.getAttributeValue(null, "FontAlign");
                            if (attributFontSize == null)
                                attributFontSize = "";
                            if (attributFontAlign == null)
                                attributFontAlign = "";
                        }
                        // the item lines are rendered when the footer starts, from the collected detail labels
                        if (tableName.toLowerCase().equals("footer")){
                            //informasi perhitungan karakter
                            int qty_length = 1;
                            int subtotal_length = 1;
                            for (SaleItemDetail sid : s.Details_Item) {
                                int length = NumberUtil.getStringOfDouble(sid.Quantity, "in").length();
                                if (length > qty_length) qty_length = length;
                                int length1 = NumberUtil.getStringOfDouble(sid.SubTotal, "in").length();
                                if (length1 > subtotal_length) subtotal_length = length1;
                            }
                            int item_name_width = 48 - (qty_length + subtotal_length + 2);
                            detailLoop:
                            for (SaleItemDetail detail : s.Details_Item) {
                                // An order ticket prints only lines from the current repeat-order
                                // round. A receipt skips lines whose net quantity (ordered +
                                // canceler - canceled) is zero.
                                if ((xmlString.contains("OrderLogo")) && detail.RepeatOrderNumber != s.RepeatOrderNumber)
                                    continue;
                                if (!xmlString.contains("OrderLogo") && detail.Quantity + detail.QtyCanceler - detail.QtyCanceled == 0)
                                    continue;
                                // Every collected detail template is rendered once per item, in
                                // template order.
                                for (DetailItemParsedXml itemDetail : detailItemParsedXmlList) {
                                    String quantity = NumberUtil.getStringOfDouble(detail.Quantity, "in");
                                    if (!xmlString.contains("OrderLogo")) {
                                        // Receipts show net quantity. Order tickets show the raw
                                        // quantity, and a negative quantity prints as "BATAL" with
                                        // its absolute value.
                                        quantity = NumberUtil.getStringOfDouble(detail.Quantity + detail.QtyCanceler - detail.QtyCanceled, "in");
                                    } else if (detail.Quantity < 0) {
                                        quantity = "BATAL " + NumberUtil.getStringOfDouble(-detail.Quantity, "in");
                                    }
                                    double unit_price = detail.UnitPrice;
                                    // With a markup, modifier prices are first removed from the
                                    // stored unit price. The remaining base is marked up and
                                    // rounded, and then each modifier price is marked up, rounded
                                    // and added back. A choice quantity of 0 or 1 counts the
                                    // modifier once. Example: a price of 12000 with one 2000
                                    // modifier and a 10% markup gives a base of 10000, which
                                    // becomes 11000, plus 2200, for 13200 before rounding.
                                    if(detail.MarkupPercent != 0) {
                                        for (SaleItemDetailModifier m : detail.Details_Modifier) if(m.QtyChoice != 1 && m.QtyChoice != 0) unit_price -= m.QtyChoice * m.ChoicePrice; else unit_price -= m.ChoicePrice;
                                        unit_price += (detail.MarkupPercent * unit_price / 100);
                                        if (!detail.MarkupRounding.isEmpty()) {
                                            // MarkupRounding has the form "value#mode". Both parts
                                            // must be present, or split()[1] throws and the whole
                                            // print is aborted by the outer catch.
                                            double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                            int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                            unit_price += CalcUtil.Companion.GetRoundingValue(unit_price, markup_rounding, rounding);
                                        }
                                        for (SaleItemDetailModifier m : detail.Details_Modifier) {
                                            double price_ = m.ChoicePrice;
                                            price_ += (m.ChoicePrice * detail.MarkupPercent / 100);
                                            if (!detail.MarkupRounding.isEmpty()) {
                                                double markup_rounding = Double.parseDouble(detail.MarkupRounding.split("#")[0]);
                                                int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                                price_ += CalcUtil.Companion.GetRoundingValue(price_, markup_rounding, rounding);
                                            }
                                            if(m.QtyChoice != 1 && m.QtyChoice != 0) unit_price += (m.QtyChoice * price_); else unit_price += price_;
                                        }
                                    }
                                    String txt_unit_price = NumberUtil.getStringOfDouble(unit_price, "in");
                                    String itemName = detail.ItemName;
                                    // The line subtotal is recomputed from net quantity times the
                                    // marked-up unit price, not taken from the stored SubTotal.
                                    double subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price;
                                    String discount = "";
                                    double discount_value = 0;
                                    // Discounts are shown only on receipts. Any parse failure in
                                    // the discount text leaves the discount blank and the line
                                    // still prints.
                                    if(!xmlString.contains("OrderLogo")) {
                                        try {
                                            if (!detail.Discount.equals("") && !detail.Discount.equals("0") && !detail.Discount.startsWith("%") && !detail.Discount.equals("0%")) {
                                                // Types 3 and 4 append the discount label to the
                                                // item name and show "- amount" next to the
                                                // subtotal, which is then reduced. Other types print
                                                // a separate "Diskon" line and leave the subtotal
                                                // gross.
                                                if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4) {
                                                    itemName += " - " + context.getResources().getString(R.string.discount);
                                                }
                                                if (detail.Discount.contains("%")) {
                                                    if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4) {
                                                        itemName += " " + detail.Discount;
                                                    }
                                                    double percent = util.FormattedStringToDouble(context, detail.Discount.replace("%", ""));
                                                    // A percent discount applies to the net quantity
                                                    // times the unit price. For example, 2 x 15000 at
                                                    // "10%" gives 3000.
                                                    discount_value = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price * percent / 100;
                                                    if (options.TMPrinter != 3 && options.TMPrinter != 4) {
                                                        discount = "   Diskon " + detail.Discount + " = -" + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    } else {
                                                        subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price - discount_value;
                                                        discount = "- " + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    }
                                                } else {
                                                    // A discount without "%" is a fixed amount for the
                                                    // whole line and is not multiplied by quantity.
                                                    discount_value = util.FormattedStringToDouble(context, detail.Discount);
                                                    if (options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 4) {
                                                        discount = "   Diskon = -" + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    } else {
                                                        subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price - discount_value;
                                                        discount = "- " + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            discount = "";
                                        }
                                    }
                                    String subTotal = NumberUtil.getStringOfDouble(subtotal, "in");
                                    String noteItems = detail.Note;
                                    if (!detail.Note.isEmpty()) {
                                        noteItems = " " + detail.Note + "\n";
                                    }
                                    String qty = " ";
                                    // " @" marks a per-unit price in variant lines when quantity
                                    // is not exactly "1". With a single unit only a space is used.
                                    if (!quantity.equals("1")) {
                                        qty = " @";
                                    }

                                    // Variant prices are spelled out only when at least one
                                    // modifier carries a price. Otherwise the variant shows by
                                    // name only.
                                    boolean haveModifierPrice = false;
                                    for (SaleItemDetailModifier modifier_detail : detail.Details_Modifier) {
                                        if (modifier_detail.ChoicePrice != 0) {
                                            haveModifierPrice = true;
                                            break;
                                        }
                                    }
                                    // Type 5 indents continuation lines past the quantity column.
                                    // Other types indent by one space.
                                    String spacing = "\n ";
                                    if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        String indent = "\n";
                                        for (int i = 0; i < qty_length; i++) indent += " ";
                                        spacing = indent + " ";
                                    }
                                    String modifier = "";
                                    if (detail.VarianID != 0 && !detail.VarianName.isEmpty()) {
                                        if (!xmlString.contains("OrderLogo") && haveModifierPrice) {
                                            double variant_price = detail.VarianPrice;
                                            if(detail.MarkupPercent != 0) {
                                                variant_price += (detail.MarkupPercent * variant_price / 100);
                                                if (!detail.MarkupRounding.isEmpty()) {
                                                    double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                                    int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                                    variant_price += CalcUtil.Companion.GetRoundingValue(variant_price, markup_rounding, rounding);
                                                }
                                            }
                                            modifier = spacing + detail.VarianName + qty + util.formatDecimalToPrice(context, variant_price);
                                        }else{
                                            modifier = spacing + detail.VarianName;
                                        }
                                    }
                                    int modifier_number = 0;
                                    for (SaleItemDetailModifier m : detail.Details_Modifier) {
                                        // Only the first modifier's name is added to the item
                                        // name. Every modifier, including the first, also gets its
                                        // own continuation line.
                                        if (modifier_number == 0) itemName += " + " + m.ModifierName;
                                        modifier_number += 1;
                                        String price_modifier = "";
                                        // A choice quantity other than 0 or 1 is printed after the
                                        // choice, and then "x" joins it to the price. Otherwise
                                        // the price follows after a space.
                                        if(m.QtyChoice != 1 && m.QtyChoice != 0){
                                            price_modifier = " " + util.formatDecimalToPrice(context, m.QtyChoice);
                                        }
                                        if (!xmlString.contains("OrderLogo") && m.ChoicePrice != 0) {
                                            double price_ = m.ChoicePrice;
                                            if(detail.MarkupPercent != 0) {
                                                price_ += (detail.MarkupPercent * price_ / 100);
                                                if (!detail.MarkupRounding.isEmpty()) {
                                                    double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                                    int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                                    price_ += CalcUtil.Companion.GetRoundingValue(price_, markup_rounding, rounding);
                                                }
                                            }
                                            String xspace = "x";
                                            if (price_modifier.isEmpty()) xspace = " ";
                                            modifier += spacing + m.ModifierName + " " + m.ChoiceName + price_modifier + xspace + util.formatDecimalToPrice(context, price_);
                                        } else {
                                            modifier += spacing + m.ModifierName + " " + m.ChoiceName + price_modifier;
                                        }
                                    }
                                    // An item with modifier prices but no variant gets a leading
                                    // line with the item name and its own price, so the modifier
                                    // prices have a base to sit under.
                                    if (!modifier.isEmpty()) {
                                        if (detail.VarianID == 0 || detail.VarianName.isEmpty()) {
                                            if (!xmlString.contains("OrderLogo") && haveModifierPrice) {
                                                double variant_price = detail.VarianPrice;
                                                if(detail.MarkupPercent != 0) {
                                                    variant_price += (detail.MarkupPercent * variant_price / 100);
                                                    if (!detail.MarkupRounding.isEmpty()) {
                                                        double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                                        int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                                        variant_price += CalcUtil.Companion.GetRoundingValue(variant_price, markup_rounding, rounding);
                                                    }
                                                }
                                                modifier = spacing + detail.ItemName + qty + util.formatDecimalToPrice(context, variant_price) + modifier;
                                            }
                                        }
                                        modifier += "\n";
                                        // On order tickets the modifier block goes in front of the
                                        // note, minus its leading newline, so the kitchen sees
                                        // modifiers where the note is printed.
                                        if (xmlString.contains("OrderLogo")) noteItems = modifier.substring(1) + noteItems;
                                    }
                                    if (noteItems.length() > 0) noteItems += "\n";
                                    if (detail.Note.length() == 0 && modifier.length() > 0 && !xmlString.contains("OrderLogo")) {
                                        if (options.TMPrinter != 5 && options.TMPrinter != 5) modifier += "\n";
                                        else if (discount.isEmpty()) modifier += "\n";
                                    }
                                    if(!xmlString.contains("OrderLogo")) if(options.PriceVariation && !discount.isEmpty()) if (options.TMPrinter == 5 || options.TMPrinter == 5) discount += "\n\n";
                                    // The padding is measured against 32 characters but is only
                                    // ever added to subTotal, pushing the amount right for short
                                    // lines.
                                    if(itemDetail.Text.contains("$SubTotal")) {
                                        String txt = " $Quantity x $UnitPrice [$Diskon] $SubTotal";
                                        txt = txt.replace("$Quantity", String.valueOf(quantity)).replace("$UnitPrice", String.valueOf(txt_unit_price)).replace("[$Diskon]", discount).replace("$SubTotal", String.valueOf(subTotal));
                                        if (txt.length() < 32) {
                                            for (int i = txt.length(); i < 32; i++) subTotal = " " + subTotal;
                                        }
                                    }
                                    // Placeholders are replaced in this order. A "$Quantity" or
                                    // "$UnitPrice" that appears inside an item name would also be
                                    // replaced, because the name is substituted first.
                                    String content = itemDetail.Text.replace("$ItemName", itemName).replace("$Quantity", String.valueOf(quantity)).replace("$UnitPrice", String.valueOf(txt_unit_price)).replace("$SubTotal", String.valueOf(subTotal)).replace("$Note", noteItems).replace("[$Diskon]", discount).replace("[$Varian]", modifier);
                                    // If a template with the item name renders blank, the rest of
                                    // that item's templates are skipped. Any other template that
                                    // renders blank is skipped alone.
                                    if (itemDetail.Text.contains("$ItemName") && content.trim().isEmpty())
                                        continue detailLoop;
                                    if (!itemDetail.Text.contains("$ItemName") && content.trim().isEmpty())
                                        continue;
                                    // On type 5 receipts the main row is rebuilt as fixed columns:
                                    // quantity on the right, name plus " x price" padded or cut to
                                    // the name column, and the net-of-discount subtotal on the
                                    // right. The cut assumes the price text is shorter than the
                                    // name column.
                                    if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        if (itemDetail.Text.contains("ItemName")
                                                && !xmlString.contains("OrderLogo")) {
                                            String txt_qty = String.valueOf(quantity);
                                            String txt_subtotal = NumberUtil.getStringOfDouble(subtotal - discount_value, "in");
                                            String txt_price = String.valueOf(txt_unit_price);
                                            String name_price;
                                            if (itemName.length() + txt_price.length() + 3 > item_name_width) {
                                                name_price = itemName.substring(0, item_name_width - txt_price.length() - 3) + " x " + txt_price;
                                            } else {
                                                name_price = itemName + " x " + txt_price;
                                                for (int i = name_price.length(); i < item_name_width; i++) name_price = name_price + " ";
                                            }
                                            for (int i = txt_qty.length(); i < qty_length; i++) txt_qty = " " + txt_qty;
                                            for (int i = txt_subtotal.length(); i < subtotal_length; i++) txt_subtotal = " " + txt_subtotal;
                                            content = txt_qty + " " + name_price + " " + txt_subtotal + modifier;
                                            if(options.PriceVariation) if(modifier.isEmpty() && discount.isEmpty())content += "\n\n";
                                        }
                                    }

                                    // Type 3 goes through printfont with the size and alignment
                                    // codes. These carry over from earlier labels when a row
                                    // template leaves them unset.
                                    if (options.TMPrinter == 3) {
                                        if (itemDetail.AtributFontSize.equals("32px")) {
                                            font_size_code = 0;
                                        } else if (itemDetail.AtributFontSize.equals("24px")) {
                                            font_size_code = 1;
                                        }
                                        if (itemDetail.AtributFontAlign.equals("Center")) {
                                            font_align_code = 49;
                                        } else if (itemDetail.AtributFontAlign.equals("Left")) {
                                            font_align_code = 48;
                                        } else if (itemDetail.AtributFontAlign.equals("Right")) {
                                            font_align_code = 50;
                                        }
                                        byte[] startStr = PrintUtils.printfont(content, (byte) font_size_code, (byte) font_align_code, (byte) 26, (byte) 0);
                                        if(startStr != null) listCbyte.add(new CByte(startStr, content));
                                    } else if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4 || options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        if (itemDetail.AtributFontAlign.equals("Center")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                        } else if (itemDetail.AtributFontAlign.equals("Left")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        } else if (itemDetail.AtributFontAlign.equals("Right")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
                                        }
                                        // Each chunk gets a trailing newline if it has none, and
                                        // is sent in GBK behind the current alignment prefix.
                                        // Characters that GBK cannot encode are replaced by the
                                        // encoder.
                                        if (!content.contains("\n")) content += "\n";
                                        byte[] contentByte = content.getBytes("GBK");
                                        byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                        System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                        System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                        listCbyte.add(new CByte(content_byte, content));
                                    }
                                }
                            }
                            // Items are rendered exactly once, when the footer start tag is
                            // reached. A template without a footer tag prints no item lines.
                            tagName = "Footer";
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (tableName.equals("Logo")) {
                            if(logo != null) {
                                try {
                                    if (options.TMPrinter == 3) {
                                        // The width byte works out to ceil(width / 8), for example
                                        // 8 for a 60-pixel-wide logo. The height is cast to a
                                        // single byte, so heights over 255 wrap.
                                        byte[] contentByte = new byte[]{0x1B, 0x58, 0x31, (byte) ((((logo.getWidth() + 7) / 8) * 8) / 8), (byte) (logo.getHeight())};
                                        listCbyte.add(new CByte(contentByte, "bitmap format"));
                                        byte[] bitmapArr = ImageUtil.getMonochromeBitmap(logo);
                                        if (bitmapArr != null) listCbyte.add(new CByte(bitmapArr, "logo"));
                                    } else if (options.TMPrinter == 3) {
                                        byte[] contentByte = getBytesImageQS(resizeImage(logo, logo.getWidth(), logo.getHeight()));
                                        if (contentByte != null) listCbyte.add(new CByte(contentByte, "logo"));
                                    } else if (options.TMPrinter == 3) {
                                        // The raster header stores the width in bytes as width /
                                        // 8, rounding down, and the height as low and high bytes.
                                        // For example, a height of 300 is stored as 44 and 1. The
                                        // buffer size uses the same rounded-down width, so the
                                        // monochrome data must fit that length.
                                        byte[] highlighted_bitmap = new byte[11 + (((logo.getWidth() + 0) / 8) * ((logo.getHeight() % 256) + (logo.getHeight() / 256 * 256)))];
                                        highlighted_bitmap[0] = 0x1B;
                                        highlighted_bitmap[1] = 0x4A;
                                        highlighted_bitmap[2] = 0x02;
                                        highlighted_bitmap[3] = 0x1D;
                                        highlighted_bitmap[4] = 0x76;
                                        highlighted_bitmap[5] = 0x30;
                                        highlighted_bitmap[6] = 0x00;
                                        highlighted_bitmap[7] = (byte) ((logo.getWidth() + 0) / 8);
                                        highlighted_bitmap[8] = (byte) (0);
                                        highlighted_bitmap[9] = (byte) (logo.getHeight() % 256);
                                        highlighted_bitmap[10] = (byte) (logo.getHeight() / 256);
                                        byte[] temp_bytes = ImageUtil.getMonochromeBitmap(logo);
                                        System.arraycopy(temp_bytes, 0, highlighted_bitmap, 11, temp_bytes.length);
                                        listCbyte.add(new CByte(highlighted_bitmap, "logo"));
                                    } else if (options.TMPrinter == 4) {
                                        byte[] highlighted_bitmap = new byte[9 + (((logo.getWidth() + 0) / 8) * ((logo.getHeight() % 256) + (logo.getHeight() / 256 * 256)))];
                                        highlighted_bitmap[0] = 0x1B;
                                        highlighted_bitmap[1] = 0x1D;
                                        highlighted_bitmap[2] = 0x53;
                                        highlighted_bitmap[3] = 0x01;
                                        highlighted_bitmap[4] = (byte) ((logo.getWidth() + 0) / 8);
                                        highlighted_bitmap[5] = (byte) (0);
                                        highlighted_bitmap[6] = (byte) (logo.getHeight() % 256);
                                        highlighted_bitmap[7] = (byte) (logo.getHeight() / 256);
                                        highlighted_bitmap[8] = 0x00;
                                        byte[] temp_bytes = ImageUtil.getMonochromeBitmap(logo);
                                        System.arraycopy(temp_bytes, 0, highlighted_bitmap, 8, temp_bytes.length);
                                        listCbyte.add(new CByte(highlighted_bitmap, "logo"));
                                    } else if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        byte[] highlighted_bitmap = new byte[11 + (((logo.getWidth() + 0) / 8) * ((logo.getHeight() % 256) + (logo.getHeight() / 256 * 256)))];
                                        highlighted_bitmap[0] = 0x1B;
                                        highlighted_bitmap[1] = 0x4A;
                                        highlighted_bitmap[2] = 0x02;
                                        highlighted_bitmap[3] = 0x1D;
                                        highlighted_bitmap[4] = 0x76;
                                        highlighted_bitmap[5] = 0x30;
                                        highlighted_bitmap[6] = 0x00;
                                        highlighted_bitmap[7] = (byte) ((logo.getWidth() + 0) / 8);
                                        highlighted_bitmap[8] = (byte) (0);
                                        highlighted_bitmap[9] = (byte) (logo.getHeight() % 256);
                                        highlighted_bitmap[10] = (byte) (logo.getHeight() / 256);
                                        byte[] temp_bytes = ImageUtil.getMonochromeBitmap(logo);
                                        System.arraycopy(temp_bytes, 0, highlighted_bitmap, 11, temp_bytes.length);
                                        listCbyte.add(new CByte(highlighted_bitmap, "logo"));
                                    }
                                } catch (Exception e) {
                                    // Any logo failure is logged and the logo is skipped. The rest
                                    // of the document still prints.
                                    e.printStackTrace();
                                }
                            }
                        } else if (tableName.equals("OrderLogo")) {
                            // A repeat order replaces the order title with "TAMBAHAN KE-n". A
                            // first order prints "PESANAN", but only when that drawable decoded.
                            if (s.RepeatOrderNumber > 0) {
                                String orderText = "TAMBAHAN KE-" + Integer.toString(s.RepeatOrderNumber);
                                if (options.TMPrinter != 3) {
                                    if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4 || options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                        if (!orderText.contains("\n")) orderText += "\n";
                                        byte[] contentByte = orderText.getBytes("GBK");
                                        byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                        System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                        System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                        listCbyte.add(new CByte(content_byte, orderText));
                                    }
                                } else {
                                    byte[] serialByte = PrintUtils.printfont(orderText, (byte) 0, (byte) 49, (byte) 26, (byte) 0);
                                    if (serialByte != null) listCbyte.add(new CByte(serialByte, orderText));
                                    // On type 3 the title leaves the font at large and centered,
                                    // so the labels that follow inherit this until their
                                    // attributes change it.
                                    font_align_code = 49;
                                    font_size_code = 0;
                                }
                            } else if (receipt_logo != null) {
                                if (options.TMPrinter == 3) {
                                    byte[] serialByte = PrintUtils.printfont("PESANAN", (byte)0, (byte)49, (byte)26, (byte)0);
                                    if(serialByte != null) listCbyte.add(new CByte(serialByte, "PESANAN"));
                                    font_align_code = 49;
                                    font_size_code = 0;
                                } else if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4 || options.TMPrinter == 5 || options.TMPrinter == 5) {
                                    commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                    String content = "PESANAN" + "\n";
                                    byte[] contentByte = content.getBytes("GBK");
                                    byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                    System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                    System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                    listCbyte.add(new CByte(content_byte, content));
                                }
                            }
                        } else if (tableName.equals("Label") && !printText.equals("")) {
                            if (tagName.equals("DetailItem")) {
                                DetailItemParsedXml detailItem = new DetailItemParsedXml();
                                detailItem.AtributFontSize = attributFontSize;
                                detailItem.AtributFontAlign = attributFontAlign;
                                detailItem.Text = printText;
                                detailItemParsedXmlList.add(detailItem);
                            } else {
                                double total = 0;
                                // The pre-discount total is the sum of the stored item subtotals.
                                // It is recomputed for every non-detail label.
                                for (SaleItemDetail sid : s.Details_Item) total += sid.SubTotal;
                                String FinalDiscount = "";
                                double total_after_discount = total;
                                try {
                                    // A single final discount is used only when there are no
                                    // itemised discount entries. Those entries, when present, are
                                    // listed one per line and each is subtracted.
                                    if (s.Detail_Discount.size() == 0 && !s.FinalDiscount.equals("") && !s.FinalDiscount.equals("0%")
                                            && !s.FinalDiscount.equals("0") && !s.FinalDiscount.startsWith("%")) {
                                        FinalDiscount = context.getResources().getString(R.string.final_discount);
                                        if (s.FinalDiscount.contains("%")) {
                                            FinalDiscount += " " + s.FinalDiscount;
                                            // A percent final discount is taken from the total.
                                            // For example, "5%" of 200000 gives 10000 and leaves
                                            // 190000.
                                            double total_diskon = util.FormattedStringToDouble(context, s.FinalDiscount.replace("%", "")) * total / 100;
                                            total_after_discount = total - total_diskon;
                                            String nominal_diskon = util.formatDecimalToPrice(context, total_diskon);
                                            // Amounts are left-padded to 9 characters so the
                                            // values line up. Longer values are printed unpadded.
                                            if (nominal_diskon.length() < 9) {
                                                nominal_diskon = "         ".substring(0, 9 - nominal_diskon.length()) + nominal_diskon;
                                            }
                                            FinalDiscount += " : " + nominal_diskon;
                                        } else {
                                            double total_diskon = util.FormattedStringToDouble(context, s.FinalDiscount);
                                            total_after_discount = total - total_diskon;
                                            String nominal_diskon = util.formatDecimalToPrice(context, total_diskon);
                                            if (nominal_diskon.length() < 9) {
                                                nominal_diskon = "         ".substring(0, 9 - nominal_diskon.length()) + nominal_diskon;
                                            }
                                            FinalDiscount += " : " + nominal_diskon;
                                        }
                                    } else if (s.Detail_Discount.size() > 0) {
                                        for (SaleDiscountDetail dd : s.Detail_Discount) {
                                            double total_diskon = dd.DiscountValue;
                                            total_after_discount -= dd.DiscountValue;
                                            String nominal_diskon = util.formatDecimalToPrice(context, total_diskon);
                                            if (nominal_diskon.length() < 9) {
                                                nominal_diskon = "         ".substring(0, 9 - nominal_diskon.length()) + nominal_diskon;
                                            }
                                            if (dd.Discount.contains("%")) {
                                                FinalDiscount += "\n" + dd.DiscountName + " " + dd.Discount + " : " + nominal_diskon;
                                            } else {
                                                FinalDiscount += "\n" + dd.DiscountName + " : " + nominal_diskon;
                                            }
                                        }
                                    }
                                    // With exclusive tax, the pre-tax total and tax line are
                                    // added, and a template "\nTotal" line is relabelled "Grand
                                    // Total".
                                    if (s.Tax && !s.PriceIncludeTax) {
                                        if (!FinalDiscount.isEmpty()) FinalDiscount += "\n";
                                        String total_ = util.formatDecimalToPrice(context, total_after_discount);
                                        if (total_.length() < 9)
                                            total_ = "         ".substring(0, 9 - total_.length()) + total_;
                                        String totalTax = util.formatDecimalToPrice(context, s.TaxValue);
                                        if (totalTax.length() < 9)
                                            totalTax = "         ".substring(0, 9 - totalTax.length()) + totalTax;
                                        printText = printText.replace("\nTotal", "\nGrand Total");
                                        FinalDiscount += "Total : " + total_ + "\n";
                                        FinalDiscount += options.TaxLabelInReceipt + " : " + totalTax;
                                    } if(s.TaxValueExclude != 0){
                                        if (!FinalDiscount.isEmpty()) FinalDiscount += "\n";
                                        String total_ = util.formatDecimalToPrice(context, total_after_discount);
                                        if (total_.length() < 9)
                                            total_ = "         ".substring(0, 9 - total_.length()) + total_;
                                        printText = printText.replace("\nTotal", "\nGrand Total");
                                        FinalDiscount += "Total : " + total_;
                                        String[] discountEach;
                                        // DetailExcludeTaxValues drops its first character. It is
                                        // then split on "#" when present, otherwise on newlines.
                                        // Each entry is "name$value", and a missing "$" throws
                                        // into the catch, so the summary stops there.
                                        if(s.DetailExcludeTaxValues.contains("#")) discountEach = s.DetailExcludeTaxValues.substring(1).split("#");
                                        else discountEach = s.DetailExcludeTaxValues.substring(1).split("\\n");
                                        String excludeTax = "";
                                        for(String ex : discountEach){
                                            String[] ex_text_value = ex.split("\\$");
                                            String tax_value = util.formatDecimalToPrice(context, Double.valueOf(ex_text_value[1]));
                                            if (tax_value.length() < 9)
                                                tax_value = "         ".substring(0, 9 - tax_value.length()) + tax_value;
                                            excludeTax += "\n" + ex_text_value[0] + " : " + tax_value;
                                        }
                                        FinalDiscount += excludeTax;
                                    }
                                    // When a final discount is set, types 3 and 4 prefix the
                                    // pre-discount total, and type 5 does the same with padding.
                                    // Other types add no prefix. Without a final discount only a
                                    // leading newline is added.
                                    boolean contains = s.FinalDiscount.equals("");
                                    if (!contains && !s.FinalDiscount.equals("0") && !s.FinalDiscount.equals("0%") && !s.FinalDiscount.startsWith("%")) {
                                        if (options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 4) {
                                            if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                                String txt_total_discount = util.formatDecimalToPrice(context, total);
                                                if (txt_total_discount.length() < 9)
                                                    txt_total_discount = "         ".substring(0, 9 - txt_total_discount.length()) + txt_total_discount;
                                                // substring(0, 1) throws on an empty FinalDiscount.
                                                // The empty catch then drops the rest of the
                                                // summary, including rounding.
                                                FinalDiscount = FinalDiscount.substring(0, 1).equals("\n") ?
                                                        "\nTotal Sebelum Diskon : " + txt_total_discount + FinalDiscount :
                                                        "\nTotal Sebelum Diskon : " + txt_total_discount + "\n" + FinalDiscount;
                                            }
                                        } else {
                                            FinalDiscount = FinalDiscount.substring(0, 1).equals("\n") ?
                                                    "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, Double.valueOf(total)) + FinalDiscount :
                                                    "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, Double.valueOf(total)) + "\n" + FinalDiscount;
                                        }
                                    } else {
                                        FinalDiscount = "\n" + FinalDiscount;
                                    }
                                    if(s.Rounding != 0) {
                                        String Rounding = util.formatDecimalToPrice(context, s.Rounding);
                                        if (Rounding.length() < 9)
                                            Rounding = "         ".substring(0, 9 - Rounding.length()) + Rounding;
                                        FinalDiscount += "\nPembulatan : " + Rounding;
                                    }
                                } catch (Exception e) {
                                }
                                String payment = "";
                                String dpayment = "";
                                String down_payment = "";
                                if (!printText.contains("DownPayment")) {
                                    if ((s.CashDownPayment + s.BankDownPayment) != 0) {
                                        down_payment = NumberUtil.getStringOfDouble(s.CashDownPayment + s.BankDownPayment, "in");
                                        if (down_payment.length() < 9)
                                            down_payment = "         ".substring(0, 9 - down_payment.length()) + down_payment;
                                        payment = "Uang Muka : " + down_payment + "\n";
                                    }
                                }else if(s.DownPaymentMode == 1){
                                    down_payment = NumberUtil.getStringOfDouble(s.CashDownPayment, "in");
                                    if (down_payment.length() < 9)
                                        down_payment = "         ".substring(0, 9 - down_payment.length()) + down_payment;
                                    String kurang_bayar = NumberUtil.getStringOfDouble(s.Total + s.Rounding - s.CashDownPayment, "in");
                                    if (kurang_bayar.length() < 9) kurang_bayar = "         ".substring(0, 9 - kurang_bayar.length()) + kurang_bayar;
                                    dpayment += "Uang Muka Tunai : " + down_payment + "\n";
                                    dpayment += "Kurang Bayar : " + kurang_bayar;
                                }else if(s.DownPaymentMode == 2){
                                    down_payment = NumberUtil.getStringOfDouble(s.BankDownPayment, "in");
                                    if (down_payment.length() < 9)
                                        down_payment = "         ".substring(0, 9 - down_payment.length()) + down_payment;
                                    String kurang_bayar = NumberUtil.getStringOfDouble(s.Total + s.Rounding - s.BankDownPayment, "in");
                                    if (kurang_bayar.length() < 9) kurang_bayar = "         ".substring(0, 9 - kurang_bayar.length()) + kurang_bayar;
                                    dpayment += "Uang Muka Kartu : " + down_payment + "\n";
                                    dpayment += "Kurang Bayar : " + kurang_bayar;
                                }

                                if (s.PaymentMode == 1) {
                                    String bayarTunai = NumberUtil.getStringOfDouble(s.CashPaymentAmount, "in");
                                    if (bayarTunai.length() < 9)
                                        bayarTunai = "         ".substring(0, 9 - bayarTunai.length()) + bayarTunai;
                                    String Change = NumberUtil.getStringOfDouble(s.Change, "in");
                                    if (Change.length() < 9)
                                        Change = "         ".substring(0, 9 - Change.length()) + Change;
                                    payment += "Bayar Tunai : " + bayarTunai + "\nKembali : " + Change;
                                } else if (s.PaymentMode == 2) {
                                    // The card surcharge percent is measured against the total
                                    // after rounding. For example, paying 102000 on a total of
                                    // 100000 shows 2%.
                                    double percent_charge = 0; if(s.BankPaymentAmount != 0) percent_charge = (s.BankPaymentAmount - s.Total - s.Rounding) * 100 / (s.Total + s.Rounding);
                                    String txtPercentageCharge = util.formatDecimalToPrice(context, percent_charge) + "%";
                                    String txtBankPayment = util.formatDecimalToPrice(context, s.BankPaymentAmount);
                                    if(txtPercentageCharge.length() < 9) txtPercentageCharge = "         ".substring(0, 9 - txtPercentageCharge.length()) + txtPercentageCharge;
                                    if(txtBankPayment.length() < 9) txtBankPayment = "         ".substring(0, 9 - txtBankPayment.length()) + txtBankPayment;
                                    if (s.DineInOrTakeAway == 3) {
                                        if (percent_charge != 0) {
                                            payment += "Charge : " + txtPercentageCharge + "\nTransfer : " + txtBankPayment;
                                        } else {
                                            payment += "Transfer : " + txtBankPayment;
                                        }
                                    } else {
                                        if (percent_charge != 0) {
                                            payment += "Charge : " + txtPercentageCharge + "\nBayar Kartu : " + txtBankPayment;
                                        } else {
                                            payment += "Bayar Kartu : " + txtBankPayment;
                                        }
                                    }
                                } else if (s.PaymentMode == 3) {
                                    double remaining_payment = (s.Total + s.Rounding - s.CashPaymentAmount);
                                    // In a split payment, the charge is measured against the
                                    // amount left after the cash part.
                                    double percent_charge = 0; if(s.BankPaymentAmount != 0) percent_charge = (s.BankPaymentAmount - remaining_payment) * 100 / remaining_payment;
                                    String txtPercentageCharge = util.formatDecimalToPrice(context, percent_charge) + "%";
                                    String txtBankPayment = util.formatDecimalToPrice(context, s.BankPaymentAmount);
                                    String txtBayarCash = util.formatDecimalToPrice(context, s.CashPaymentAmount);
                                    if(txtBayarCash.length() < 9) txtBayarCash = "         ".substring(0, 9 - txtBayarCash.length()) + txtBayarCash;
                                    if(txtPercentageCharge.length() < 9) txtPercentageCharge = "         ".substring(0, 9 - txtPercentageCharge.length()) + txtPercentageCharge;
                                    if(txtBankPayment.length() < 9) txtBankPayment = "         ".substring(0, 9 - txtBankPayment.length()) + txtBankPayment;
                                    payment += "Bayar Tunai : " + txtBayarCash + "\nCharge : " + txtPercentageCharge + "\nBayar Kartu : " + txtBankPayment;
                                } else if (s.PaymentMode == 4) {
                                    String txtQRPayment = util.formatDecimalToPrice(context, s.QRPaymentAmount);
                                    if (txtQRPayment.length() < 9)
                                        txtQRPayment = "         ".substring(0, 9 - txtQRPayment.length()) + txtQRPayment;
                                    payment = "Pay by QR : " + txtQRPayment;
                                }
                                // The inclusive tax line is shown only for sales both created and
                                // edited before version code 85. Newer sales use the itemised
                                // inclusive list below.
                                if (s.Tax && s.PriceIncludeTax && s.CreatedVersionCode < 85 && s.EditedVersionCode < 85) {
                                    payment += "\nSudah Termasuk Pajak " + util.formatDecimalToPrice(context, s.TaxValue);
                                }
                                if(s.TaxValueInclude != 0) {
                                    payment += "\nSudah Termasuk :               ";
                                    String[] discountEach;
                                    if(s.DetailIncludeTaxValues.contains("#")) discountEach = s.DetailIncludeTaxValues.substring(1).split("#");
                                    else discountEach = s.DetailIncludeTaxValues.substring(1).split("\\n");
                                    String includeTax = "";
                                    for(String ex : discountEach){
                                        String[] ex_text_value = ex.split("\\$");
                                        String total_ = util.formatDecimalToPrice(context, Double.valueOf(ex_text_value[1]));
                                        if (total_.length() < 9)
                                            total_ = "         ".substring(0, 9 - total_.length()) + total_;
                                        includeTax += "\n" + ex_text_value[0] + " : " + total_;
                                    }
                                    payment += includeTax;
                                }
                                String nama_pelanggan = s.CustomerName;
                                if (nama_pelanggan.equals(""))
                                    nama_pelanggan = "-";
                                String meja_pelanggan = "";
                                if (options.DiningTable) {
                                    if(s.DiningTable.isEmpty()){
                                        meja_pelanggan += "-" + "/" + nama_pelanggan;
                                    }else {
                                        meja_pelanggan += s.DiningTable + "/" + nama_pelanggan;
                                    }
                                }
                                String customerAddress = "";
                                if (!customer.CustomerAddress.isEmpty()) customerAddress += customer.CustomerAddress;
                                String grand_total = util.formatDecimalToPrice(context, s.Total + s.Rounding);
                                if (grand_total.length() < 9)
                                    grand_total = "         ".substring(0, 9 - grand_total.length()) + grand_total;
                                String SaleOrderNumber = s.SaleOrderNumber;
                                if (SaleOrderNumber.isEmpty()) SaleOrderNumber = s.SaleNumber;
                                String device_no = s.CreatedBy;
                                if (!s.EditedBy.isEmpty()) device_no = s.EditedBy;
                                // The device number is shown only for sale numbers longer than 9
                                // characters that split into exactly four "/" parts, and only when
                                // multi-device mode is on. The third part is printed.
                                String[] device_no_ = s.SaleNumber.split("/");
                                if (s.SaleNumber.length() > 9) {
                                    if (device_no_.length == 4 && options.MultiDevice) {
                                        device_no += "\nPerangkat ke-" + device_no_[2];
                                    }
                                }
                                // "#Customer" uses "#", not "$", unlike the other placeholders.
                                // The template must match it exactly.
                                String content = printText.replace("$SaleNumber", s.SaleNumber)
                                        .replace("$SaleOrderNumber", SaleOrderNumber)
                                        .replace("$SaleDate", sale_tanggal)
                                        .replace("$SaleTime", sale_jam)
                                        .replace("$CompanyName", options.CompanyName)
                                        .replace("$CompanyAddress", options.CompanyAddress)
                                        .replace("$CompanyPhone", options.CompanyPhone)
                                        .replace("#Customer", sale_pelanggan)
                                        .replace("$Cashier", device_no)
                                        .replace("$Total", grand_total)
                                        .replace("[$FinalDiscount]", FinalDiscount)
                                        .replace("[$Payment]", payment)
                                        .replace("[$DownPayment]", dpayment);
                                if (options.TMPrinter != 3) {
                                    if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        if (attributFontAlign.equals("Center")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                        } else if (attributFontAlign.equals("Left")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        } else if (attributFontAlign.equals("Right")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
                                        }
                                        if (!content.contains("\n")) content += "\n";
                                        byte[] contentByte = content.getBytes("GBK");
                                        byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                        System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                        System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                        listCbyte.add(new CByte(content_byte, content));
                                    } else if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4) {
                                        content = printText.replace("$SaleNumber", s.SaleNumber)
                                                .replace("$SaleOrderNumber", SaleOrderNumber)
                                                .replace("$SaleDate", sale_tanggal)
                                                .replace("$SaleTime", sale_jam)
                                                .replace("$CompanyName", options.CompanyName)
                                                .replace("$CompanyAddress", options.CompanyAddress)
                                                .replace("$CompanyPhone", options.CompanyPhone)
                                                .replace("#Customer", sale_pelanggan)
                                                .replace("$Cashier", device_no)
                                                .replace("$Total", grand_total)
                                                .replace("[$FinalDiscount]", FinalDiscount)
                                                .replace("[$Payment]", payment)
                                                .replace("[$DownPayment]", dpayment);
                                        if (attributFontAlign.equals("Left")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        }
                                        // Types 3 and 4 align by padding each line to a
                                        // 32-character width in software. Right alignment pads to
                                        // 31, so a 20-character line gets 11 spaces. Center adds
                                        // (32 - length) / 2 spaces.
                                        if (content.contains("\n")) {
                                            String[] contentByte = content.split("\n");
                                            for (int x = 0; x < contentByte.length; x++) {
                                                if (attributFontAlign.equals("Right")) {
                                                    int highestCharacters = 32;
                                                    int substractor = contentByte[x].length();
                                                    if(substractor < highestCharacters) for(int i = 0; i<highestCharacters -1 - substractor; i++) contentByte[x] = " " + contentByte[x];
                                                } else if (attributFontAlign.equals("Center")) {
                                                    if (contentByte[x].substring(0).length() < 32) {
                                                        String str = contentByte[x];
                                                        int n = str.length();
                                                        int w = 32;
                                                        int x2 = (w - n) / 2;
                                                        String spaceStr = "";
                                                        for (int z = 0; z < x2; z++) {
                                                            spaceStr = " " + spaceStr;
                                                        }
                                                        contentByte[x] = spaceStr + contentByte[x];
                                                    }
                                                }
                                                byte[] contentByte2 = (contentByte[x]+ "\n").getBytes("GBK");
                                                byte[] content_byte = new byte[commandStr.length + contentByte2.length];
                                                System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                                System.arraycopy(contentByte2, 0, content_byte, commandStr.length, contentByte2.length);
                                                listCbyte.add(new CByte(content_byte, (contentByte[x]+ "\n")));
                                            }
                                        } else {
                                            if (attributFontAlign.equals("Right")) {
                                                int highestCharacters = 32;
                                                int substractor = content.length();
                                                if(substractor < highestCharacters) for(int i = 0; i<highestCharacters -1 - substractor; i++) content = " " + content;
                                            } else if (attributFontAlign.equals("Center")) {
                                                if (content.substring(0).length() < 32) {
                                                    String str = content;
                                                    int n = str.length();
                                                    int w = 32;
                                                    int x = (w - n) / 2;
                                                    String spaceStr = "";
                                                    for (int z = 0; z < x; z++) {
                                                        spaceStr = " " + spaceStr;
                                                    }
                                                    content = spaceStr + content;
                                                }
                                            }
                                            byte[] contentByte = (content + "\n").getBytes("GBK");
                                            byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                            System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                            System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                            listCbyte.add(new CByte(content_byte, (content + "\n")));
                                        }
                                    }
                                } else {
                                    if (attributFontSize.equals("32px")) {
                                        font_size_code = 0;
                                    } else if (attributFontSize.equals("24px")) {
                                        font_size_code = 1;
                                    }
                                    if (attributFontAlign.equals("Center")) {
                                        font_align_code = 49;
                                    } else if (attributFontAlign.equals("Left")) {
                                        font_align_code = 48;
                                    } else if (attributFontAlign.equals("Right")) {
                                        font_align_code = 50;
                                    }
                                    // printfont is called per line, because a multi-line label is
                                    // split on newlines first.
                                    if (!content.contains("\n")) {
                                        byte[] serialByte = PrintUtils.printfont(content, (byte) font_size_code, (byte) font_align_code, (byte) 26, (byte) 0);
                                        if (serialByte != null) listCbyte.add(new CByte(serialByte, content));
                                    } else {
                                        String[] lines = content.split("\n");
                                        for (int i = 0; i < lines.length; i++) {
                                            byte[] serialByte = PrintUtils.printfont(lines[i], (byte) font_size_code, (byte) font_align_code, (byte) 26, (byte) 0);
                                            if (serialByte != null) listCbyte.add(new CByte(serialByte, lines[i]));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        printText = parser.getText();
                    }
                    eventType = parser.next();
                }
                // The flag is cleared only after the whole document parsed. On an exception it
                // stays as it was.
                parsingComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The parser's own exceptions are caught inside, so this close still runs. An
            // exception while preparing the parser skips straight to the outer catch.
            in_s.close();
        } catch (Exception e) { e.printStackTrace();
        }
        // Type 3 feeds with four blank printfont lines. The other types send an end-of-bill feed,
        // optionally with a star rule, followed by a cut command for types 4 and 5.
        if(options.TMPrinter == 3) {
            for(int i=0;i<4;i++){
                byte[] serialByte = PrintUtils.printfont(" ", (byte)1, (byte)48, (byte)26, (byte)0);
                if(serialByte != null) listCbyte.add(new CByte(serialByte, " "));
            }
        }
        else if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4 || options.TMPrinter == 5 || options.TMPrinter == 5){
            if(options.TMPrinter == 3 && options.PaymentDimo && !s.QRinvoiceID.isEmpty() && xmlString.contains("Bill")){
                try {
                    String base_url = "http://www.dimo.co.id/en/infos/";
                    String url_ = base_url + s.QRinvoiceID;
                    byte[] urlBytes = url_.getBytes("GBK");
                    // The buffer holds the fixed prefix and suffix plus the text. The length byte
                    // is text length + 3, so text over 252 bytes wraps that byte.
                    byte[] content_byte = new byte[24 + 19 + urlBytes.length];

                    byte[] qr_byte_before = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x0C, 0x1D,0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30, 0x1D, 0x28, 0x6B, (byte) (urlBytes.length + 3), 0x00, 0x31, 0x50,0x30};
                    byte[] qr_byte_after = new byte[]{0x1B, 0x61, 0x01,0x1D,0x28, 0x6B, 0x03, 0x00, 0x31, 0x52, 0x30, 0x1D,0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};

                    System.arraycopy(qr_byte_before, 0, content_byte, 0, qr_byte_before.length);
                    System.arraycopy(urlBytes, 0, content_byte, qr_byte_before.length, urlBytes.length);
                    System.arraycopy(qr_byte_after, 0, content_byte, qr_byte_before.length + urlBytes.length, qr_byte_after.length);
                    listCbyte.add(new CByte(content_byte, "qrcode"));
                } catch (Exception e) {
                }
            }

            // addDash adds a star rule after the bill. Types 3 and 5 always use five newlines
            // instead.
            String EOB = addDash ? "\n\n" + "********************************\n" : "\n\n" + "\n";
            if(options.TMPrinter == 3 || options.TMPrinter == 5) EOB = "\n\n\n\n\n";
            try {
                byte[] contentByte = (EOB).getBytes("GBK");
                byte[] content_byte = new byte[commandStr.length + contentByte.length];
                System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                listCbyte.add(new CByte(content_byte, (EOB)));
            } catch (Exception e){}
            if (options.TMPrinter == 4){
                byte[] command_cutter = new byte[]{0x1B,0x64, 0x32};
                listCbyte.add(new CByte(command_cutter, "cutter"));
            }else if(options.TMPrinter == 5) {
                byte[] command_cutter = new byte[]{0x1D,0x56, 0x01};
                listCbyte.add(new CByte(command_cutter, "cutter"));
            }
        }
        // All chunks are joined in the order they were added. An empty list gives an empty array.
        int size = 0;
        for (CByte cb : listCbyte){
            size += cb.aBytes.length;
        }
        byte[] printContent = new byte[size];
        int index = 0;
        for(CByte cb : listCbyte) {
            for (byte b : cb.aBytes) {
                printContent[index] = b;
                index++;
            }
        }
        return printContent;
    }

    /**
     * One command chunk for the printer. isi keeps the text or a tag naming what the bytes are.
     */
    private class CByte{
        private byte[] aBytes;
        private String isi;

        private CByte(byte[] aBytes, String isi) {
            this.aBytes = aBytes;
            this.isi = isi;
        }
    }
}
