/*
 * Turns one sale and an XML receipt template into printer output, either as a single concatenated
 * byte array (getBytesPrint) or as an ePOS Builder job (createReceiptData). Both paths first merge
 * matching item lines when the template is not an order slip, build the customer lines, escape
 * ampersands, and then walk the template with an XmlPullParser. Label text outside DetailItem is
 * printed when its end tag is seen, after $-tokens are filled from the sale and the GoposOptions.
 * DetailItem labels are only collected, and are replayed once per sale item when the Footer start
 * tag arrives, so a template must put DetailItem before Footer. Smaller helpers build drawer-open
 * bytes, logo bytes, a QR symbol and a one-bit image encoding, and fillSaleTokens fills the tokens
 * both paths share.
 */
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.graphics.Matrix;
import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Builds raw printer byte sequences: cash drawer open commands, logo image commands and the
 * monochrome/YUV image encoding used for printing.
 *
 * Builds the Epson print job for one sale from a receipt template written as XML. A template that
 * contains "OrderLogo" is treated as an order slip rather than a receipt, and that check runs
 * again at many points below.
 */
public class ReadXmlSale {
    /**
     * Starts true, and each parse loop sets it to false once the loop reaches END_DOCUMENT without
     * throwing. Nothing in this class sets it back to true, so after the first finished parse it
     * stays false for this instance.
     */
    public volatile boolean parsingComplete = true;
    private Context context;
    /**
     * Read only at the end of getBytesPrint. When true, the end-of-receipt feed includes a row of
     * asterisks between blank lines. For TMPrinter 5 the feed is replaced by five plain newlines
     * whatever this flag holds.
     */
    public boolean addDash = false;

    /**
     * Keeps the given Context in the field. getBytesPrint and createReceiptData each take their
     * own context argument, which shadows this field inside those methods, so resources and
     * preferences there come from the argument.
     */
    public ReadXmlSale(Context context) {
        this.context = context;
    }
    /**
     * One Label found inside the DetailItem section. Its FontSize and FontAlign attributes are
     * empty strings when the template leaves them out. Text keeps the raw label text with its
     * $-tokens, because the tokens are replaced separately for each sale item when the footer
     * starts.
     */
    private class DetailItemParsedXml{
        private String AtributFontSize = "";
        private String AtributFontAlign = "";
        /**
         * Raw label text as the parser returned it. createReceiptData strips NUL characters from
         * it in place, so the stored object changes after the first item is printed.
         */
        private String Text = "";
    }
    /**
     * Returns the bytes of every CByte in listCbyte, joined in the order they were added. Anything
     * that throws during parsing ends the loop, and the bytes collected so far are still followed
     * by the printer-specific trailer. The call replaces s.Details_Item with the merged list and
     * may blank item Discount strings, so the caller's Sale is changed.
     */
    public byte[] getBytesPrint(Sale s, String bytesPrint, GoposOptions options, Context context){
        String pelanggan = "";
        // When the sale has an eating-option name, that name goes on its own line above the table,
        // driver or customer lines.
        if (!s.NamaOpsiMakan.isEmpty()) pelanggan = s.NamaOpsiMakan + "\n";
        String sale_pelanggan = "";
        // Order slips use labels padded to the same 12-character width ("Meja        ", "Pelanggan
        // ", "Driver      ", "Pemesan     ") so the colons line up. Receipts use the short forms
        // below.
        if(bytesPrint.contains("OrderLogo")){
            // DineInOrTakeAway 1 shows the table only while the DiningTable option is on. Value 3
            // shows the driver and the person who ordered. Any other value, including 1 with
            // tables off, prints only the customer name.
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
            // Same choice of lines as the order-slip branch, but with unpadded labels. Only
            // receipts reach the merging step below.
            if(s.DineInOrTakeAway == 1 && options.DiningTable){
                sale_pelanggan = pelanggan +"Meja : " + s.DiningTable;
                sale_pelanggan = sale_pelanggan + "\n" + "Pelanggan : " + s.CustomerName;
            }else if(s.DineInOrTakeAway == 3){
                sale_pelanggan = pelanggan + "Driver : " + s.DriverName;
                sale_pelanggan = sale_pelanggan + "\n" + "Pemesan : " + s.CustomerName;}
            else {
                sale_pelanggan = pelanggan + "Pelanggan : " + s.CustomerName;
            }
            // Folds sale lines into one printed line when they share ItemID, ItemDeviceNo,
            // UnitPrice, Discount text, VarianID and VarianDeviceNo, plus matching modifiers. For
            // example, two lines of the same item with quantities 1 and 2, with no modifiers and
            // no discount, become one line with Quantity 3 and SubTotal summed.
            ArrayList<SaleItemDetail> union_item_detail = new ArrayList<>();
            for (SaleItemDetail item : s.Details_Item) {
                boolean merge = false;
                // "0", "0%" and any text that starts with "%" are treated as no discount and
                // cleared first. That way such lines compare equal to lines with an empty
                // Discount, and later steps see "" instead.
                if (item.Discount.equals("0%") || item.Discount.equals("0") || item.Discount.startsWith("%")) {
                    item.Discount = "";
                }
                for (SaleItemDetail union_item : union_item_detail) {
                    // UnitPrice is compared with == on doubles, so two prices match only when they
                    // are exactly the same value.
                    if (union_item.ItemID == item.ItemID && union_item.ItemDeviceNo == item.ItemDeviceNo
                            && union_item.UnitPrice == item.UnitPrice && union_item.Discount.equals(item.Discount)
                            && union_item.VarianID == item.VarianID && union_item.VarianDeviceNo == item.VarianDeviceNo) {
                        // With no modifiers on either line, the quantities, the cancel counters
                        // and both subtotals are added into the line already kept. The inner loop
                        // then stops, so an item joins at most one earlier line.
                        if (item.Details_Modifier.size() == 0 && union_item.Details_Modifier.size() == 0) {
                            union_item.Quantity += item.Quantity;
                            union_item.QtyCanceler += item.QtyCanceler;
                            union_item.QtyCanceled += item.QtyCanceled;
                            union_item.SubTotal += item.SubTotal;
                            union_item.SubTotalCanceled += item.SubTotalCanceled;
                            // Only fixed-amount discounts are rewritten, and percentage texts are
                            // kept as they are. The new value goes through formatDecimalToPrice
                            // and then has every "." removed before it is stored back as the
                            // Discount text.
                            if(!item.Discount.contains("%") && !item.Discount.isEmpty()) {
                                double total_diskon = (util.FormattedStringToDouble(context, union_item.Discount) + util.FormattedStringToDouble(context, union_item.Discount));
                                union_item.Discount = util.formatDecimalToPrice(context, total_diskon).replace(".", "");
                            }
                            merge = true;
                            break;
                        } else {
                            // Lines with modifiers join only when both have the same number of
                            // modifiers and each of the new line's modifiers finds one with the
                            // same ModifierDetailID, ModifierDetailDeviceNo and QtyChoice.
                            if (item.Details_Modifier.size() == union_item.Details_Modifier.size()) {
                                boolean merge_modifier = true;
                                for (SaleItemDetailModifier m : item.Details_Modifier) {
                                    boolean modifier_match = false;
                                    for (SaleItemDetailModifier u_m : union_item.Details_Modifier) {
                                        // QtyChoice is part of the match, so the same choice taken
                                        // a different number of times keeps the lines apart.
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
                                // This branch has no break after merging, so the scan goes on
                                // through the remaining kept lines.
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
                                    // Each modifier's used and cancelled counts are added onto the
                                    // matching modifier by ID and device number, so the kept line
                                    // reports the combined usage.
                                    for (SaleItemDetailModifier m : item.Details_Modifier) {
                                        for (SaleItemDetailModifier u_m : union_item.Details_Modifier) {
                                            if (u_m.ModifierDetailID == m.ModifierDetailID && u_m.ModifierDetailDeviceNo == m.ModifierDetailDeviceNo) {
                                                u_m.QtyUsed += m.QtyUsed;
                                                u_m.QtyUsedCancel += m.QtyUsedCancel;
                                                break;
                                            }
                                        }
                                    }
                                    merge = true;
                                }
                            }
                        }
                    }
                }
                // A line that matched nothing is kept as the same object. Later lines are then
                // added into it, which changes that SaleItemDetail in place.
                if (!merge) union_item_detail.add(item);
            }
            // From here on, every step, including the column widths and the totals summed from
            // SubTotal, works on the merged list.
            s.Details_Item = union_item_detail;
        }
        // The empty MasterCustomer is the fallback. A stored customer is loaded only when the
        // DownPayment option is on.
        MasterCustomer customer = new MasterCustomer();
        if(options.DownPayment){
            customer = MasterCustomer.getCustomerByIDAndDeviceStatic(context, s.CustomerID, s.CustomerDeviceNo);
        }
        // The FooterPowered preference "visible" defaults to true. When it is false, the footer
        // credit line is removed from the template text before parsing, so it never reaches the
        // printer.
        SharedPreferences footerPowered_sharefreferences = context.getSharedPreferences("FooterPowered", Context.MODE_PRIVATE);
        boolean footerPowered_visible = footerPowered_sharefreferences.getBoolean("visible", true);
        // This removes only the exact credit text. The Label element around it stays and then
        // prints as an empty or blank line.
        if(!footerPowered_visible) bytesPrint = bytesPrint.replace("powered by pos-app.example", "");
        //arraylist untuk menyimpan byte
        ArrayList<CByte> listCbyte = new ArrayList<>();
        // Raw ampersands in the template or in substituted values would make the pull parser
        // reject the document, so every "&" is escaped before parsing. This also turns any "&amp;"
        // already present into "&amp;amp;".
        String xmlString = bytesPrint.replace("&", "&amp;");
        // TMPrinter 5 prints 48 columns, so every 32-dash ruler in the template becomes a 48-dash
        // ruler.
        if(options.TMPrinter == 5 || options.TMPrinter == 5) xmlString = xmlString.replace("--------------------------------", "------------------------------------------------");
        // The alignment prefix that is glued in front of each text block for the raw-byte
        // printers. It is reassigned whenever a label sets an alignment, and whatever value it
        // holds last is also put in front of the end-of-receipt feed.
        byte[] commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

        // On order slips with tables on, the customer label heading is renamed to
        // "Meja/Pelanggan:". This works only when the template contains that exact padded text.
        if(options.DiningTable && xmlString.contains("OrderLogo")) xmlString = xmlString.replace("<Label>Pelanggan   :", "<Label>Meja/Pelanggan:");
        // Any exception outside the inner parse loop, such as a missing file directory or an
        // unsupported encoding, is printed and skipped. The trailer below is still added.
        try {
            String sale_tanggal, sale_jam;
            sale_tanggal = s.SaleDate;
            sale_jam = s.SaleTime;
            // An unsaved sale with no date prints the current date and time from
            // util.GetTanggalJamNow.
            if(sale_tanggal.isEmpty()){
                StrTanggalJam tanggalJamNow = util.GetTanggalJamNow();
                sale_tanggal = tanggalJamNow.Tanggal_yyyy_MM_dd;
                sale_jam = tanggalJamNow.Jam;
            }
            // Language 1 turns the yyyy-MM-dd date into its Indonesian form. The time is printed
            // unchanged.
            if(options.Language == 1){
                sale_tanggal = util.TanggalToIndo(sale_tanggal);
            }
            String logo_path = "";
            // Below Android Q the logo is read from the shared Pictures directory, and from Q on
            // from the app's own Pictures directory. CompanyLogoLink is appended directly, so it
            // must begin with its own path separator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                logo_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + options.CompanyLogoLink;
            } else {
                logo_path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + options.CompanyLogoLink;
            }
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            // The Logo end tag then adds nothing.
            Bitmap logo = BitmapFactory.decodeFile(logo_path);
            // The bundled order-slip image is not printed as an image. It is only checked for null
            // to decide whether an OrderLogo tag prints the text "PESANAN".
            Bitmap receipt_logo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pesanan);
            // The template is turned into bytes with the platform default charset. With a null
            // encoding, setInput lets the parser work out the encoding from the stream.
            InputStream in_s = new ByteArrayInputStream( xmlString.getBytes() );
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // The parser reads the escaped copy, xmlString. Every "OrderLogo" check after this
            // line tests that same copy.
            parser.setInput(in_s, null);
            ArrayList<DetailItemParsedXml> detailItemParsedXmlList = new ArrayList<>();

            // TMPrinter 3 output starts with a reset block labelled "normalfont", so font state
            // left over from earlier output does not carry into this receipt.
            if(options.TMPrinter == 3) listCbyte.add(new CByte(new byte[]{0x1B,0x21,0x00}, "normalfont"));
            // For TMPrinter 4, the drawer-open byte is added only for a receipt (not an order
            // slip) that has a cash amount and whose template mentions "Payment". It is placed
            // before any text, so the drawer opens as printing starts.
            if(options.TMPrinter == 4) if(s.CashPaymentAmount != 0 && !xmlString.contains("OrderLogo")) {if(xmlString.contains("Payment")) listCbyte.add(new CByte(new byte[]{0x07}, "drawer"));}
            // Same rule as for TMPrinter 4, with the TMPrinter 5 drawer sequence, which
            // getBytesOpenDrawerBluePrint also uses.
            if(options.TMPrinter == 5) if(s.CashPaymentAmount != 0 && !xmlString.contains("OrderLogo")) {if(xmlString.contains("Payment")) listCbyte.add(new CByte(new byte[]{0x1B, 0x70, 0x00, 0x0A, 0x0A}, "Drawer"));}
            try {
                int eventType = parser.getEventType();
                String printText = null;
                String attributFontSize = "";
                String attributFontAlign = "";
                // Tracks which template section the parser is in: "Root" until a Header start tag,
                // then "Header", "DetailItem" and "Footer". Only labels seen while it is
                // "DetailItem" are collected rather than printed.
                String tagName = "Root";
                // font size and alignment codes for printfont, kept from one label to the next
                int font_size_code = 1;
                // printfont codes used for TMPrinter 3: 48 for Left, 49 for Center and 50 for
                // Right, with size 0 for "32px" and 1 for "24px". They are local to the loop and
                // persist, so a label without attributes keeps the size and alignment of the one
                // before it.
                int font_align_code = 48;
                // One pass over the events. Start tags set state and render items, text events
                // store printText, and end tags print logos, order headers and labels.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName is null for TEXT events. It is only read inside the START_TAG and
                    // END_TAG branches.
                    String tableName=parser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // Section tags are matched without regard to case, while Label, Logo and
                        // OrderLogo must match exactly.
                        if (tableName.toLowerCase().equals("header"))
                            tagName = "Header";
                        if (tableName.toLowerCase().equals("detailitem"))
                            tagName = "DetailItem";
                        // Both attributes are read at the start tag and used when the matching end
                        // tag arrives. A missing attribute becomes "", which matches none of the
                        // size or alignment cases, so the codes from earlier labels stay in force.
                        if (tableName.equals("Label")) {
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
                            // The widest quantity and subtotal strings across all merged items set
                            // the column widths for TMPrinter 5. Both start at 1, so an empty item
                            // list still gives positive widths.
                            int subtotal_length = 1;
                            for (SaleItemDetail sid : s.Details_Item) {
                                int length = NumberUtil.getStringOfDouble(sid.Quantity, "in").length();
                                if (length > qty_length) qty_length = length;
                                int length1 = NumberUtil.getStringOfDouble(sid.SubTotal, "in").length();
                                if (length1 > subtotal_length) subtotal_length = length1;
                            }
                            // Whatever remains of the 48 columns after the two number columns and
                            // two separating spaces goes to the name and price. For example, with
                            // a widest quantity of 2 characters and a widest subtotal of 6, this
                            // leaves 48 − (2 + 6 + 2) = 38.
                            int item_name_width = 48 - (qty_length + subtotal_length + 2);
                            detailLoop:
                            for (SaleItemDetail detail : s.Details_Item) {
                                // An order slip prints only items from the current round, meaning
                                // items whose RepeatOrderNumber equals the sale's.
                                if ((xmlString.contains("OrderLogo")) && detail.RepeatOrderNumber != s.RepeatOrderNumber)
                                    continue;
                                // A receipt skips items whose net quantity, Quantity + QtyCanceler
                                // − QtyCanceled, is zero, so fully cancelled lines vanish.
                                if (!xmlString.contains("OrderLogo") && detail.Quantity + detail.QtyCanceler - detail.QtyCanceled == 0)
                                    continue;
                                // Every collected DetailItem label is rendered for each item, in
                                // template order. All values below are recomputed for each label.
                                for (DetailItemParsedXml itemDetail : detailItemParsedXmlList) {
                                    String quantity = NumberUtil.getStringOfDouble(detail.Quantity, "in");
                                    if (!xmlString.contains("OrderLogo")) {
                                        // A receipt shows the net quantity. An order slip shows
                                        // Quantity as it is, and a negative quantity becomes
                                        // "BATAL" followed by the positive amount, which marks a
                                        // cancellation sent to the kitchen.
                                        quantity = NumberUtil.getStringOfDouble(detail.Quantity + detail.QtyCanceler - detail.QtyCanceled, "in");
                                    } else if (detail.Quantity < 0) {
                                        quantity = "BATAL " + NumberUtil.getStringOfDouble(-detail.Quantity, "in");
                                    }
                                    double unit_price = detail.UnitPrice;
                                    // With a markup, UnitPrice is split into a base price and
                                    // modifier prices. The markup and rounding are applied to each
                                    // part, and the parts are added back. Example without
                                    // rounding: UnitPrice 12,000 with one 2,000 modifier and
                                    // QtyChoice 1, at 10% markup, gives a base of 10,000 raised to
                                    // 11,000, plus 2,200, for 13,200.
                                    if(detail.MarkupPercent != 0) {
                                        // A QtyChoice of 0 or 1 counts as one choice. Any other
                                        // value multiplies the choice price.
                                        for (SaleItemDetailModifier m : detail.Details_Modifier) if(m.QtyChoice != 1 && m.QtyChoice != 0) unit_price -= m.QtyChoice * m.ChoicePrice; else unit_price -= m.ChoicePrice;
                                        unit_price += (detail.MarkupPercent * unit_price / 100);
                                        if (!detail.MarkupRounding.isEmpty()) {
                                            // MarkupRounding holds "amount#type". The amount is
                                            // parsed with FormattedStringToDouble, the type with
                                            // parseInt, and whatever GetRoundingValue returns is
                                            // added to the price.
                                            double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                            int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                            unit_price += CalcUtil.Companion.GetRoundingValue(unit_price, markup_rounding, rounding);
                                        }
                                        // Each modifier price is marked up and rounded on its own
                                        // before it is added back, so the result can differ from
                                        // rounding the total once.
                                        for (SaleItemDetailModifier m : detail.Details_Modifier) {
                                            double price_ = m.ChoicePrice;
                                            price_ += (m.ChoicePrice * detail.MarkupPercent / 100);
                                            if (!detail.MarkupRounding.isEmpty()) {
                                                double markup_rounding = util.FormattedStringToDouble(context, detail.MarkupRounding.split("#")[0]);
                                                int rounding = Integer.parseInt(detail.MarkupRounding.split("#")[1]);
                                                price_ += CalcUtil.Companion.GetRoundingValue(price_, markup_rounding, rounding);
                                            }
                                            if(m.QtyChoice != 1 && m.QtyChoice != 0) unit_price += (m.QtyChoice * price_); else unit_price += price_;
                                        }
                                    }
                                    String txt_unit_price = NumberUtil.getStringOfDouble(unit_price, "in");
                                    String itemName = detail.ItemName;
                                    // The printed subtotal is recomputed from the net quantity and
                                    // the marked-up unit price. It is not taken from
                                    // detail.SubTotal, which only feeds the column widths and the
                                    // totals.
                                    double subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price;
                                    String discount = "";
                                    double discount_value = 0;
                                    // Item discounts are shown only on receipts. Order slips never
                                    // carry prices.
                                    if(!xmlString.contains("OrderLogo")) {
                                        try {
                                            // The same "no discount" texts that merging clears are
                                            // skipped here, so only real discounts produce output.
                                            if (!detail.Discount.equals("") && !detail.Discount.equals("0") && !detail.Discount.startsWith("%") && !detail.Discount.equals("0%")) {
                                                // On TMPrinter 3 and 4 the discount is announced
                                                // inside the item name, using the app's discount
                                                // string, because those printers show the discount
                                                // on the price line.
                                                if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4) {
                                                    itemName += " - " + context.getResources().getString(R.string.discount);
                                                }
                                                // A percentage discount is worked out on the net
                                                // line value. For example, 2 items at 15,000 with
                                                // 10% off give 2 × 15,000 × 10 / 100 = 3,000.
                                                if (detail.Discount.contains("%")) {
                                                    if (options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 3 || options.TMPrinter == 4) {
                                                        itemName += " " + detail.Discount;
                                                    }
                                                    double percent = util.FormattedStringToDouble(context, detail.Discount.replace("%", ""));
                                                    discount_value = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price * percent / 100;
                                                    // Other printers get a separate "Diskon" text and
                                                    // keep the full subtotal. TMPrinter 3 and 4 subtract
                                                    // the discount from the subtotal and show only "-
                                                    // amount".
                                                    if (options.TMPrinter != 3 && options.TMPrinter != 4) {
                                                        discount = "   Diskon " + detail.Discount + " = -" + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    } else {
                                                        subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price - discount_value;
                                                        discount = "- " + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    }
                                                } else {
                                                    // A fixed discount is taken as the whole amount for
                                                    // the line. It is not multiplied by the quantity.
                                                    discount_value = util.FormattedStringToDouble(context, detail.Discount);
                                                    // The repeated conditions reduce to TMPrinter being
                                                    // neither 3 nor 4, the same split as in the
                                                    // percentage case.
                                                    if (options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 4) {
                                                        discount = "   Diskon = -" + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    } else {
                                                        subtotal = (detail.Quantity + detail.QtyCanceler - detail.QtyCanceled) * unit_price - discount_value;
                                                        discount = "- " + NumberUtil.getStringOfDouble(discount_value, "in") + " ";
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // If the discount text cannot be parsed, the discount
                                            // text is cleared. discount_value keeps whatever was
                                            // set before the failure, and the TMPrinter 5 subtotal
                                            // later subtracts it.
                                            discount = "";
                                        }
                                    }
                                    String subTotal = NumberUtil.getStringOfDouble(subtotal, "in");
                                    // A note that is not empty gets a leading space and a newline.
                                    // An empty note stays empty, so "$Note" disappears.
                                    String noteItems = detail.Note;
                                    if (!detail.Note.isEmpty()) {
                                        noteItems = " " + detail.Note + "\n";
                                    }
                                    // For a quantity other than "1", the variant price is written
                                    // with " @", which reads as a price per piece.
                                    String qty = " ";
                                    if (!quantity.equals("1")) {
                                        qty = " @";
                                    }

                                    // True when any modifier has a price. On receipts this decides
                                    // whether variants and the base item are shown with prices.
                                    boolean haveModifierPrice = false;
                                    for (SaleItemDetailModifier modifier_detail : detail.Details_Modifier) {
                                        if (modifier_detail.ChoicePrice != 0) {
                                            haveModifierPrice = true;
                                            break;
                                        }
                                    }
                                    // Sub-lines for the variant and modifiers start on a new line
                                    // indented by one space.
                                    String spacing = "\n ";
                                    // TMPrinter 5 indents sub-lines by the quantity column width
                                    // plus one, so they line up under the item name. With
                                    // qty_length 2 the prefix is a newline and three spaces.
                                    if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        String indent = "\n";
                                        for (int i = 0; i < qty_length; i++) indent += " ";
                                        spacing = indent + " ";
                                    }
                                    String modifier = "";
                                    // A variant is shown only when it has both an ID and a name.
                                    if (detail.VarianID != 0 && !detail.VarianName.isEmpty()) {
                                        // The variant price is added only on receipts where some
                                        // modifier is priced. Otherwise the variant name alone is
                                        // shown.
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
                                            // The variant price gets the same markup and rounding
                                            // as the base price.
                                            modifier = spacing + detail.VarianName + qty + util.formatDecimalToPrice(context, variant_price);
                                        }else{
                                            modifier = spacing + detail.VarianName;
                                        }
                                    }
                                    // The first modifier's name is also appended to the item name,
                                    // for example "Coffee + Size". Each modifier then gets its own
                                    // sub-line.
                                    int modifier_number = 0;
                                    for (SaleItemDetailModifier m : detail.Details_Modifier) {
                                        // Only the first modifier changes the item name. Later
                                        // ones appear only in the sub-lines.
                                        if (modifier_number == 0) itemName += " + " + m.ModifierName;
                                        modifier_number += 1;
                                        String price_modifier = "";
                                        // A QtyChoice other than 0 or 1 is printed after the
                                        // choice name as a formatted number.
                                        if(m.QtyChoice != 1 && m.QtyChoice != 0){
                                            price_modifier = " " + util.formatDecimalToPrice(context, m.QtyChoice);
                                        }
                                        // Priced modifiers on receipts show their marked-up price.
                                        // Unpriced modifiers, and every modifier on an order slip,
                                        // show only the name and choice.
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
                                            // When a multiple was printed, "x" joins it to the
                                            // price, giving "<modifier> <choice> <qty>x<price>".
                                            // Otherwise a space separates the choice from the
                                            // price.
                                            String xspace = "x";
                                            if (price_modifier.isEmpty()) xspace = " ";
                                            modifier += spacing + m.ModifierName + " " + m.ChoiceName + price_modifier + xspace + util.formatDecimalToPrice(context, price_);
                                        } else {
                                            modifier += spacing + m.ModifierName + " " + m.ChoiceName + price_modifier;
                                        }
                                    }
                                    // When there are sub-lines but no variant, and priced
                                    // modifiers on a receipt, a first sub-line with the item name
                                    // and VarianPrice is put in front. The modifier prices then
                                    // read as add-ons to that base.
                                    if (!modifier.isEmpty()) {
                                        if (detail.VarianID == 0 || detail.VarianName.isEmpty()) {
                                            // This base line uses VarianPrice even though no
                                            // variant was named.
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
                                                // The base line goes in front of the existing
                                                // modifier lines, so it prints first.
                                                modifier = spacing + detail.ItemName + qty + util.formatDecimalToPrice(context, variant_price) + modifier;
                                            }
                                        }
                                        modifier += "\n";
                                        // On an order slip the sub-lines, without their first
                                        // newline, are moved in front of the note. They then print
                                        // wherever the template puts $Note.
                                        if (xmlString.contains("OrderLogo")) noteItems = modifier.substring(1) + noteItems;
                                    }
                                    // A note that is not empty ends with a blank line, which keeps
                                    // items apart.
                                    if (noteItems.length() > 0) noteItems += "\n";
                                    // A receipt item with sub-lines but no note gets a closing
                                    // newline. On TMPrinter 5 this happens only when there is no
                                    // discount text, since the discount text takes that place.
                                    if (detail.Note.length() == 0 && modifier.length() > 0 && !xmlString.contains("OrderLogo")) {
                                        if (options.TMPrinter != 5 && options.TMPrinter != 5) modifier += "\n";
                                        else if (discount.isEmpty()) modifier += "\n";
                                    }
                                    // With PriceVariation on TMPrinter 5, a discount line is
                                    // followed by a blank line.
                                    if(!xmlString.contains("OrderLogo")) if(options.PriceVariation && !discount.isEmpty()) if (options.TMPrinter == 5 || options.TMPrinter == 5) discount += "\n\n";
                                    // For labels that carry the subtotal, a sample line " qty x
                                    // price [discount] subtotal" is measured, and the subtotal is
                                    // left-padded up to 32 columns. For example, a 20-character
                                    // sample puts 12 spaces in front of the subtotal.
                                    if(itemDetail.Text.contains("$SubTotal")) {
                                        String txt = " $Quantity x $UnitPrice [$Diskon] $SubTotal";
                                        txt = txt.replace("$Quantity", String.valueOf(quantity)).replace("$UnitPrice", String.valueOf(txt_unit_price)).replace("[$Diskon]", discount).replace("$SubTotal", String.valueOf(subTotal));
                                        // The padding loop runs while i is below 32, so a sample
                                        // already 32 or more characters long adds nothing.
                                        if (txt.length() < 32) {
                                            for (int i = txt.length(); i < 32; i++) subTotal = " " + subTotal;
                                        }
                                    }
                                    // Fills every item token. "[$Varian]" gets the sub-lines and
                                    // "[$Diskon]" gets the discount text built above.
                                    String content = itemDetail.Text.replace("$ItemName", itemName).replace("$Quantity", String.valueOf(quantity)).replace("$UnitPrice", String.valueOf(txt_unit_price)).replace("$SubTotal", String.valueOf(subTotal)).replace("$Note", noteItems).replace("[$Diskon]", discount).replace("[$Varian]", modifier);
                                    // If the label holding $ItemName comes out blank, the rest of
                                    // this item's labels are skipped and the next item starts.
                                    if (itemDetail.Text.contains("$ItemName") && content.trim().isEmpty())
                                        continue detailLoop;
                                    // Any other blank label is skipped alone, and the item's
                                    // remaining labels still print.
                                    if (!itemDetail.Text.contains("$ItemName") && content.trim().isEmpty())
                                        continue;
                                    // On TMPrinter 5 receipts, a label naming the item is replaced
                                    // by fixed columns: quantity on the right, name plus " x "
                                    // plus price padded to the name width, then the subtotal on
                                    // the right, then the sub-lines.
                                    if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        if (itemDetail.Text.contains("ItemName")
                                                && !xmlString.contains("OrderLogo")) {
                                            String txt_qty = String.valueOf(quantity);
                                            // The subtotal column subtracts discount_value, so the
                                            // discount is applied here as well as in the separate
                                            // discount text.
                                            String txt_subtotal = NumberUtil.getStringOfDouble(subtotal - discount_value, "in");
                                            String txt_price = String.valueOf(txt_unit_price);
                                            String name_price;
                                            // A name too long for the column is cut so that " x "
                                            // and the price still fit. For example, with a width
                                            // of 38, a 40-character name and a 6-character price,
                                            // the name keeps 38 − 6 − 3 = 29 characters.
                                            if (itemName.length() + txt_price.length() + 3 > item_name_width) {
                                                name_price = itemName.substring(0, item_name_width - txt_price.length() - 3) + " x " + txt_price;
                                            } else {
                                                name_price = itemName + " x " + txt_price;
                                                // A shorter name-and-price is padded with spaces to
                                                // the full column width, so the subtotal column
                                                // starts at the same place on every line.
                                                for (int i = name_price.length(); i < item_name_width; i++) name_price = name_price + " ";
                                            }
                                            // Quantity and subtotal are padded on the left to
                                            // their column widths, so the digits line up on the
                                            // right.
                                            for (int i = txt_qty.length(); i < qty_length; i++) txt_qty = " " + txt_qty;
                                            for (int i = txt_subtotal.length(); i < subtotal_length; i++) txt_subtotal = " " + txt_subtotal;
                                            content = txt_qty + " " + name_price + " " + txt_subtotal + modifier;
                                            // With PriceVariation, a plain item line (no
                                            // sub-lines, no discount) is followed by a blank line.
                                            if(options.PriceVariation) if(modifier.isEmpty() && discount.isEmpty())content += "\n\n";
                                        }
                                    }

                                    // TMPrinter 3 text goes through PrintUtils.printfont with the
                                    // size and alignment codes. An empty attribute leaves the
                                    // previous code in force.
                                    if (options.TMPrinter == 3) {
                                        if (itemDetail.AtributFontSize.equals("32px")) {
                                            font_size_code = 0;
                                        } else if (itemDetail.AtributFontSize.equals("24px")) {
                                            font_size_code = 1;
                                        }
                                        // Alignment codes: Center 49, Left 48, Right 50, the same
                                        // mapping used for header labels.
                                        if (itemDetail.AtributFontAlign.equals("Center")) {
                                            font_align_code = 49;
                                        } else if (itemDetail.AtributFontAlign.equals("Left")) {
                                            font_align_code = 48;
                                        } else if (itemDetail.AtributFontAlign.equals("Right")) {
                                            font_align_code = 50;
                                        }
                                        // printfont may return null, and then nothing is added for
                                        // this text.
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
                                        // Each block must end with a newline, or the printer would
                                        // keep the next block on the same line.
                                        if (!content.contains("\n")) content += "\n";
                                        // getBytes("GBK") throws UnsupportedEncodingException
                                        // where that charset is missing. That exception ends the
                                        // parse loop.
                                        byte[] contentByte = content.getBytes("GBK");
                                        byte[] content_byte = new byte[commandStr.length + contentByte.length];
                                        System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                                        System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                                        listCbyte.add(new CByte(content_byte, content));
                                    }
                                }
                            }
                            // From here on, labels are printed as footer text and no longer
                            // collected.
                            tagName = "Footer";
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // A Logo end tag adds the company logo in the image format of the selected
                        // printer. Nothing is added when the logo file was not decoded.
                        if (tableName.equals("Logo")) {
                            if(logo != null) {
                                try {
                                    if (options.TMPrinter == 3) {
                                        // The bytes per row are ceil(width / 8), worked out as ((w
                                        // + 7) / 8 × 8) / 8. For example, a 190-pixel-wide logo
                                        // gives 24. The height is cast to a single byte, so only
                                        // heights below 256 are carried whole.
                                        byte[] contentByte = new byte[]{0x1B, 0x58, 0x31, (byte) ((((logo.getWidth() + 7) / 8) * 8) / 8), (byte) (logo.getHeight())};
                                        listCbyte.add(new CByte(contentByte, "bitmap format"));
                                        // ImageUtil.getMonochromeBitmap supplies the pixel data
                                        // that follows this header. It may return null, and then
                                        // only the header is added.
                                        byte[] bitmapArr = ImageUtil.getMonochromeBitmap(logo);
                                        if (bitmapArr != null) listCbyte.add(new CByte(bitmapArr, "logo"));
                                    } else if (options.TMPrinter == 3) {
                                        byte[] contentByte = getBytesImageQS(resizeImage(logo, logo.getWidth(), logo.getHeight()));
                                        if (contentByte != null) listCbyte.add(new CByte(contentByte, "logo"));
                                    } else if (options.TMPrinter == 3) {
                                        // The buffer holds an 11-byte header plus (width / 8) ×
                                        // height data bytes, since the two height terms add back
                                        // up to the height. For example, a 384 × 120 logo needs 11
                                        // + 48 × 120 = 5,771 bytes.
                                        byte[] highlighted_bitmap = new byte[11 + (((logo.getWidth() + 0) / 8) * ((logo.getHeight() % 256) + (logo.getHeight() / 256 * 256)))];
                                        highlighted_bitmap[0] = 0x1B;
                                        highlighted_bitmap[1] = 0x4A;
                                        highlighted_bitmap[2] = 0x02;
                                        highlighted_bitmap[3] = 0x1D;
                                        highlighted_bitmap[4] = 0x76;
                                        highlighted_bitmap[5] = 0x30;
                                        highlighted_bitmap[6] = 0x00;
                                        // Width in bytes per row, truncated, so any pixels past a
                                        // multiple of 8 have no room.
                                        highlighted_bitmap[7] = (byte) ((logo.getWidth() + 0) / 8);
                                        highlighted_bitmap[8] = (byte) (0);
                                        // The height is split into a low byte (height % 256) and a
                                        // high byte (height / 256). For example, 300 becomes 44
                                        // and 1.
                                        highlighted_bitmap[9] = (byte) (logo.getHeight() % 256);
                                        highlighted_bitmap[10] = (byte) (logo.getHeight() / 256);
                                        byte[] temp_bytes = ImageUtil.getMonochromeBitmap(logo);
                                        System.arraycopy(temp_bytes, 0, highlighted_bitmap, 11, temp_bytes.length);
                                        listCbyte.add(new CByte(highlighted_bitmap, "logo"));
                                    } else if (options.TMPrinter == 4) {
                                        // The TMPrinter 4 logo uses a 9-byte header with the same
                                        // width and height fields, and a final zero before the
                                        // data.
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
                                        // The data is copied after the header. The copy assumes
                                        // the monochrome array fits the room worked out from width
                                        // / 8 and the height.
                                        byte[] temp_bytes = ImageUtil.getMonochromeBitmap(logo);
                                        System.arraycopy(temp_bytes, 0, highlighted_bitmap, 9, temp_bytes.length);
                                        listCbyte.add(new CByte(highlighted_bitmap, "logo"));
                                    } else if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                        // TMPrinter 5 uses the same 11-byte layout as the block
                                        // above.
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
                                    // A failing logo conversion is only logged. The receipt goes
                                    // on without the logo.
                                    e.printStackTrace();
                                }
                            }
                        } else if (tableName.equals("OrderLogo")) {
                            // On an OrderLogo end tag, a repeat order prints "TAMBAHAN KE-n"
                            // centred, with n the RepeatOrderNumber. A first order prints
                            // "PESANAN" instead.
                            if (s.RepeatOrderNumber > 0) {
                                String orderText = "TAMBAHAN KE-" + Integer.toString(s.RepeatOrderNumber);
                                if (options.TMPrinter != 3) {
                                    // Every printer other than 3 that is listed here gets the text
                                    // with a centre-alignment prefix. commandStr stays centred for
                                    // later blocks until a label sets another alignment.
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
                                    // TMPrinter 3 prints the header with size code 0 and centre
                                    // code 49 through printfont.
                                    byte[] serialByte = PrintUtils.printfont(orderText, (byte) 0, (byte) 49, (byte) 26, (byte) 0);
                                    if (serialByte != null) listCbyte.add(new CByte(serialByte, orderText));
                                    // The codes are stored as well, so following TMPrinter 3
                                    // labels without attributes also print large and centred.
                                    font_align_code = 49;
                                    font_size_code = 0;
                                }
                            } else if (receipt_logo != null) {
                                // The "PESANAN" header needs the bundled drawable to have decoded.
                                // If it is null, a first order prints no header.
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
                            // printText holds the most recent text event. Labels inside DetailItem
                            // are stored with their attributes and printed later.
                            if (tagName.equals("DetailItem")) {
                                DetailItemParsedXml detailItem = new DetailItemParsedXml();
                                detailItem.AtributFontSize = attributFontSize;
                                detailItem.AtributFontAlign = attributFontAlign;
                                detailItem.Text = printText;
                                detailItemParsedXmlList.add(detailItem);
                            } else {
                                // The summary starts from the sum of the merged items' SubTotal
                                // values, not from s.Total.
                                double total = 0;
                                // SubTotal is the stored figure, so items cancelled in full still
                                // count here if their SubTotal is not zero.
                                for (SaleItemDetail sid : s.Details_Item) total += sid.SubTotal;
                                String FinalDiscount = "";
                                double total_after_discount = total;
                                try {
                                    // A sale-wide discount is printed only when no itemised
                                    // discount list exists and FinalDiscount is not one of the "no
                                    // discount" texts.
                                    if (s.Detail_Discount.size() == 0 && !s.FinalDiscount.equals("") && !s.FinalDiscount.equals("0%")
                                            && !s.FinalDiscount.equals("0") && !s.FinalDiscount.startsWith("%")) {
                                        FinalDiscount = context.getResources().getString(R.string.final_discount);
                                        if (s.FinalDiscount.contains("%")) {
                                            FinalDiscount += " " + s.FinalDiscount;
                                            // A percentage is applied to the item total. For
                                            // example, 10% of 100,000 gives a 10,000 discount and
                                            // 90,000 after the discount.
                                            double total_diskon = util.FormattedStringToDouble(context, s.FinalDiscount.replace("%", "")) * total / 100;
                                            total_after_discount = total - total_diskon;
                                            String nominal_diskon = util.formatDecimalToPrice(context, total_diskon);
                                            // Amounts are left-padded to 9 characters from a
                                            // 9-space string, so the figures line up. For example,
                                            // a 5-character amount gets 4 spaces.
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
                                        // Each discount entry prints its name, adds its percentage
                                        // text when it has one, and shows its DiscountValue. Each
                                        // one is subtracted from the running total.
                                        for (SaleDiscountDetail dd : s.Detail_Discount) {
                                            double total_diskon = dd.DiscountValue;
                                            // The stored DiscountValue is used as it is. Nothing
                                            // is recomputed from the percentage here.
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
                                    // For tax added on top of the price, the summary gains "Total"
                                    // (after discounts) and a tax line named by TaxLabelInReceipt.
                                    // The label's own "\nTotal" becomes "\nGrand Total", so the
                                    // two totals can be told apart.
                                    if (s.Tax && !s.PriceIncludeTax) {
                                        if (!FinalDiscount.isEmpty()) FinalDiscount += "\n";
                                        String total_ = util.formatDecimalToPrice(context, total_after_discount);
                                        if (total_.length() < 9)
                                            total_ = "         ".substring(0, 9 - total_.length()) + total_;
                                        String totalTax = util.formatDecimalToPrice(context, s.TaxValue);
                                        if (totalTax.length() < 9)
                                            totalTax = "         ".substring(0, 9 - totalTax.length()) + totalTax;
                                        // This changes printText itself, so the rewritten heading
                                        // is what the later token replacement uses.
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
                                        // DetailExcludeTaxValues loses its first character and is
                                        // split on "#" if it has one, or on newlines if not. Each
                                        // part is "name$value". For example,
                                        // "#PB1$10000#Service$5000" gives two lines.
                                        if(s.DetailExcludeTaxValues.contains("#")) discountEach = s.DetailExcludeTaxValues.substring(1).split("#");
                                        else discountEach = s.DetailExcludeTaxValues.substring(1).split("\\n");
                                        String excludeTax = "";
                                        for(String ex : discountEach){
                                            // The value after "$" goes through Double.valueOf. A
                                            // part without "$" throws and ends the summary, and
                                            // the catch keeps what was built so far.
                                            String[] ex_text_value = ex.split("\\$");
                                            String tax_value = util.formatDecimalToPrice(context, Double.valueOf(ex_text_value[1]));
                                            if (tax_value.length() < 9)
                                                tax_value = "         ".substring(0, 9 - tax_value.length()) + tax_value;
                                            excludeTax += "\n" + ex_text_value[0] + " : " + tax_value;
                                        }
                                        FinalDiscount += excludeTax;
                                    }
                                    // True when there is no final-discount text at all.
                                    boolean contains = s.FinalDiscount.equals("");
                                    // With a real final discount, "Total Sebelum Diskon" (the item
                                    // total before discounts) is put in front. Otherwise the
                                    // summary only gets a leading newline.
                                    if (!contains && !s.FinalDiscount.equals("0") && !s.FinalDiscount.equals("0%") && !s.FinalDiscount.startsWith("%")) {
                                        // Printers other than 3 and 4 get the line only on
                                        // TMPrinter 5, padded to 9 characters. TMPrinter 3 and 4
                                        // get it unpadded in the else branch.
                                        if (options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 3 && options.TMPrinter != 4) {
                                            if (options.TMPrinter == 5 || options.TMPrinter == 5) {
                                                String txt_total_discount = util.formatDecimalToPrice(context, total);
                                                if (txt_total_discount.length() < 9)
                                                    txt_total_discount = "         ".substring(0, 9 - txt_total_discount.length()) + txt_total_discount;
                                                // When the summary already starts with a newline, no
                                                // second one is added between it and the new line.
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
                                        // Without a final discount, a leading newline separates
                                        // the summary from the text before it in the label.
                                        FinalDiscount = "\n" + FinalDiscount;
                                    }
                                    // A non-zero rounding adjustment gets its own "Pembulatan"
                                    // line.
                                    if(s.Rounding != 0) {
                                        String Rounding = util.formatDecimalToPrice(context, s.Rounding);
                                        if (Rounding.length() < 9)
                                            Rounding = "         ".substring(0, 9 - Rounding.length()) + Rounding;
                                        FinalDiscount += "\nPembulatan : " + Rounding;
                                    }
                                } catch (Exception e) {
                                }
                                // payment collects the payment lines and may begin with a plain
                                // down-payment line. dpayment fills "[$DownPayment]" only when the
                                // template asks for it.
                                String payment = "";
                                String dpayment = "";
                                String down_payment = "";
                                // If the template has no "DownPayment" token, any down payment is
                                // shown as one combined "Uang Muka" line at the top of the payment
                                // text.
                                if (!printText.contains("DownPayment")) {
                                    if ((s.CashDownPayment + s.BankDownPayment) != 0) {
                                        down_payment = NumberUtil.getStringOfDouble(s.CashDownPayment + s.BankDownPayment, "in");
                                        if (down_payment.length() < 9)
                                            down_payment = "         ".substring(0, 9 - down_payment.length()) + down_payment;
                                        payment = "Uang Muka : " + down_payment + "\n";
                                    }
                                }else if(s.DownPaymentMode == 1){
                                    // In mode 1 the cash deposit and the amount still owed are
                                    // shown. The amount owed is Total + Rounding − deposit, for
                                    // example 100,000 + 0 − 40,000 = 60,000.
                                    down_payment = NumberUtil.getStringOfDouble(s.CashDownPayment, "in");
                                    if (down_payment.length() < 9)
                                        down_payment = "         ".substring(0, 9 - down_payment.length()) + down_payment;
                                    // The amount owed can come out negative if the deposit is
                                    // larger than the total. Nothing here clamps it.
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

                                // PaymentMode 1 is cash, shown as the amount tendered and the
                                // change.
                                if (s.PaymentMode == 1) {
                                    String bayarTunai = NumberUtil.getStringOfDouble(s.CashPaymentAmount, "in");
                                    if (bayarTunai.length() < 9)
                                        bayarTunai = "         ".substring(0, 9 - bayarTunai.length()) + bayarTunai;
                                    String Change = NumberUtil.getStringOfDouble(s.Change, "in");
                                    if (Change.length() < 9)
                                        Change = "         ".substring(0, 9 - Change.length()) + Change;
                                    payment += "Bayar Tunai : " + bayarTunai + "\nKembali : " + Change;
                                } else if (s.PaymentMode == 2) {
                                    // PaymentMode 2 is card or transfer. The surcharge percent is
                                    // (paid − due) × 100 / due, where due is Total + Rounding. For
                                    // example, paying 102,000 on 100,000 gives 2%. It stays 0 when
                                    // nothing was paid by bank.
                                    double percent_charge = 0; if(s.BankPaymentAmount != 0) percent_charge = (s.BankPaymentAmount - s.Total - s.Rounding) * 100 / (s.Total + s.Rounding);
                                    String txtPercentageCharge = util.formatDecimalToPrice(context, percent_charge) + "%";
                                    String txtBankPayment = util.formatDecimalToPrice(context, s.BankPaymentAmount);
                                    if(txtPercentageCharge.length() < 9) txtPercentageCharge = "         ".substring(0, 9 - txtPercentageCharge.length()) + txtPercentageCharge;
                                    if(txtBankPayment.length() < 9) txtBankPayment = "         ".substring(0, 9 - txtBankPayment.length()) + txtBankPayment;
                                    // For delivery sales (DineInOrTakeAway 3) the bank line is
                                    // labelled "Transfer" instead of "Bayar Kartu". The "Charge"
                                    // line appears only for a non-zero surcharge.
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
                                    // PaymentMode 3 splits cash and card. The surcharge is
                                    // measured against what the cash left unpaid. For example, a
                                    // total of 100,000 with 60,000 cash leaves 40,000, and a card
                                    // payment of 40,800 is 2%.
                                    double remaining_payment = (s.Total + s.Rounding - s.CashPaymentAmount);
                                    // If the cash covers the total exactly, remaining_payment is 0
                                    // and the double division gives infinity or NaN, which is then
                                    // formatted as text.
                                    double percent_charge = 0; if(s.BankPaymentAmount != 0) percent_charge = (s.BankPaymentAmount - remaining_payment) * 100 / remaining_payment;
                                    String txtPercentageCharge = util.formatDecimalToPrice(context, percent_charge) + "%";
                                    String txtBankPayment = util.formatDecimalToPrice(context, s.BankPaymentAmount);
                                    String txtBayarCash = util.formatDecimalToPrice(context, s.CashPaymentAmount);
                                    if(txtBayarCash.length() < 9) txtBayarCash = "         ".substring(0, 9 - txtBayarCash.length()) + txtBayarCash;
                                    if(txtPercentageCharge.length() < 9) txtPercentageCharge = "         ".substring(0, 9 - txtPercentageCharge.length()) + txtPercentageCharge;
                                    if(txtBankPayment.length() < 9) txtBankPayment = "         ".substring(0, 9 - txtBankPayment.length()) + txtBankPayment;
                                    payment += "Bayar Tunai : " + txtBayarCash + "\nCharge : " + txtPercentageCharge + "\nBayar Kartu : " + txtBankPayment;
                                } else if (s.PaymentMode == 4) {
                                    // The QR payment line uses =, not +=, so it replaces any
                                    // down-payment line already in payment.
                                    String txtQRPayment = util.formatDecimalToPrice(context, s.QRPaymentAmount);
                                    if (txtQRPayment.length() < 9)
                                        txtQRPayment = "         ".substring(0, 9 - txtQRPayment.length()) + txtQRPayment;
                                    payment = "Pay by QR : " + txtQRPayment;
                                }
                                // The single "Sudah Termasuk Pajak" line applies only to sales
                                // both created and edited under version code 85 or lower. Later
                                // sales list their included taxes below instead.
                                if (s.Tax && s.PriceIncludeTax && s.CreatedVersionCode < 85 && s.EditedVersionCode < 85) {
                                    payment += "\nSudah Termasuk Pajak " + util.formatDecimalToPrice(context, s.TaxValue);
                                }
                                // Included taxes use the same "name$value" format as excluded
                                // ones, under a "Sudah Termasuk" heading.
                                if(s.TaxValueInclude != 0) {
                                    payment += "\nSudah Termasuk :               ";
                                    String[] discountEach;
                                    // As for excluded taxes, the first character is dropped before
                                    // splitting on "#" or on newlines.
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
                                // Falls back to "-" when the customer name is empty.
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
                                // The grand total is Total + Rounding, padded to 9 characters, and
                                // it fills "$Total".
                                String grand_total = util.formatDecimalToPrice(context, s.Total + s.Rounding);
                                if (grand_total.length() < 9)
                                    grand_total = "         ".substring(0, 9 - grand_total.length()) + grand_total;
                                // An empty SaleOrderNumber falls back to the sale number.
                                String SaleOrderNumber = s.SaleOrderNumber;
                                if (SaleOrderNumber.isEmpty()) SaleOrderNumber = s.SaleNumber;
                                // The cashier shown is the last editor if there was one, otherwise
                                // the creator.
                                String device_no = s.CreatedBy;
                                if (!s.EditedBy.isEmpty()) device_no = s.EditedBy;
                                // A sale number longer than 9 characters with exactly four
                                // "/"-separated parts gives its third part as the device number
                                // when MultiDevice is on. For example, "S/001/2/0045" adds
                                // "Perangkat ke-2".
                                String[] device_no_ = s.SaleNumber.split("/");
                                if (s.SaleNumber.length() > 9) {
                                    if (device_no_.length == 4 && options.MultiDevice) {
                                        device_no += "\nPerangkat ke-" + device_no_[2];
                                    }
                                }
                                // The header and footer tokens are replaced in this order.
                                // "#Customer" uses a hash sign, not a dollar sign, and gets the
                                // customer lines built at the top of the method.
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
                                // Fills the tokens shared with the ePOS path: product count,
                                // deposit and review QR.
                                content = fillSaleTokens(content, s, context);
                                // The QR block is added before the label's own text, centred. It
                                // is added for every printer type, including TMPrinter 3.
                                if (content.contains("[$QRCodeSessions]")) {
                                    // a QR ordering session's slip: the session's id as the printer's own QR symbol, centred
                                    listCbyte.add(new CByte(ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER), "center"));
                                    // The session ID is turned to text and encoded by qrSymbol as
                                    // a QR symbol the printer draws itself.
                                    listCbyte.add(new CByte(qrSymbol(String.valueOf(s.SessionID)), "QR " + s.SessionID));
                                    // The token is removed, so what is left of the label prints as
                                    // normal text.
                                    content = content.replace("[$QRCodeSessions]", "");
                                }
                                // A label whose text was not blank but comes out blank after the
                                // tokens are filled prints nothing. A label that is blank in the
                                // template still prints its blank line.
                                if (content.trim().isEmpty() && !printText.trim().isEmpty()) {
                                    // a label whose tokens have no value (e.g. [$QRReview]) prints no line
                                } else if (options.TMPrinter != 3) {
                                    // TMPrinter 5 aligns with printer commands and sends the
                                    // filled text as one block.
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
                                        // For TMPrinter 3 and 4, content is rebuilt from printText
                                        // with the same token values, and the QR token is simply
                                        // dropped. These printers are aligned with spaces rather
                                        // than alignment commands.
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
                                        // fillSaleTokens runs again because the rebuild starts
                                        // from the raw template text.
                                        content = fillSaleTokens(content, s, context).replace("[$QRCodeSessions]", "");
                                        // Only "Left" resets the prefix. Centre and right
                                        // alignment are done with spaces on a 32-column line, so
                                        // commandStr keeps whatever earlier blocks set.
                                        if (attributFontAlign.equals("Left")) {
                                            commandStr = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        }
                                        // Text with several lines is aligned and sent one line at
                                        // a time.
                                        if (content.contains("\n")) {
                                            String[] contentByte = content.split("\n");
                                            for (int x = 0; x < contentByte.length; x++) {
                                                if (attributFontAlign.equals("Right")) {
                                                    int highestCharacters = 32;
                                                    int substractor = contentByte[x].length();
                                                    // Right alignment pads lines shorter than 32
                                                    // characters up to 31 columns. For example, a
                                                    // 20-character line gets 32 − 1 − 20 = 11 spaces.
                                                    if(substractor < highestCharacters) for(int i = 0; i<highestCharacters -1 - substractor; i++) contentByte[x] = " " + contentByte[x];
                                                } else if (attributFontAlign.equals("Center")) {
                                                    if (contentByte[x].substring(0).length() < 32) {
                                                        String str = contentByte[x];
                                                        int n = str.length();
                                                        int w = 32;
                                                        // Centring puts (32 − n) / 2 spaces in front. For
                                                        // example, a 20-character line gets 6. Lines of 32
                                                        // or more characters are left as they are.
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
                                    // TMPrinter 3 labels set the stored size and alignment codes,
                                    // which then stay in force for later labels without
                                    // attributes.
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
                                    // printfont handles a single line, so multi-line text is split
                                    // on "\n" and each line is sent with the same codes.
                                    if (!content.contains("\n")) {
                                        byte[] serialByte = PrintUtils.printfont(content, (byte) font_size_code, (byte) font_align_code, (byte) 26, (byte) 0);
                                        if (serialByte != null) listCbyte.add(new CByte(serialByte, content));
                                    } else {
                                        // split drops trailing empty strings, so closing newlines
                                        // in the label produce no blank printfont calls.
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
                        // Whitespace between tags also arrives as TEXT, so printText can hold a
                        // previous value or only whitespace when a Label closes.
                        printText = parser.getText();
                    }
                    // Any exception from next(), such as malformed markup after the escaping,
                    // falls to the catch below and ends parsing.
                    eventType = parser.next();
                }
                // Reached only when the loop ends normally.
                parsingComplete = false;
            } catch (Exception e) {
                // On a parse error the items and labels gathered so far are kept, and the trailer
                // is still added.
                e.printStackTrace();
            }
            // The stream is closed only when nothing before it threw. Otherwise the outer catch
            // takes over.
            in_s.close();
        } catch (Exception e) { e.printStackTrace();
        }
        // TMPrinter 3 ends the receipt with four one-space lines in the normal size, left-aligned,
        // as the paper feed.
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

            // The closing feed is two blank lines, or a row of asterisks when addDash is set.
            String EOB = addDash ? "\n\n" + "********************************\n" : "\n\n" + "\n";
            // TMPrinter 5 always ends with five newlines.
            if(options.TMPrinter == 3 || options.TMPrinter == 5) EOB = "\n\n\n\n\n";
            try {
                // The feed is sent with the last alignment prefix that was set.
                byte[] contentByte = (EOB).getBytes("GBK");
                byte[] content_byte = new byte[commandStr.length + contentByte.length];
                System.arraycopy(commandStr, 0, content_byte, 0, commandStr.length);
                System.arraycopy(contentByte, 0, content_byte, commandStr.length, contentByte.length);
                listCbyte.add(new CByte(content_byte, (EOB)));
            } catch (Exception e){}
            // TMPrinter 4 and 5 end with their own "cutter" command after the feed.
            if (options.TMPrinter == 4){
                byte[] command_cutter = new byte[]{0x1B,0x64, 0x32};
                listCbyte.add(new CByte(command_cutter, "cutter"));
            }else if(options.TMPrinter == 5) {
                byte[] command_cutter = new byte[]{0x1D,0x56, 0x01};
                listCbyte.add(new CByte(command_cutter, "cutter"));
            }
        }
        // The total size is worked out first, so one array can be filled by copying every block in
        // order.
        int size = 0;
        for (CByte cb : listCbyte){
            size += cb.aBytes.length;
        }
        // An empty listCbyte gives a zero-length array, not null.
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
     * Fills the receipt's sale tokens that the footers share: $CountProduct, the sum of the items'
     * quantities while the CountProduct preference's "iscount" is on; [$DepositUsed], the customer
     * deposit the sale used, on a line of its own (the Total label before it ends without one);
     * [$QRReview], which nothing in the app makes. A token with no value is left empty.
     */
    private String fillSaleTokens(String text, Sale s, Context context) {
        double count = 0;
        // This sums the plain Quantity of the merged items, not the net after cancellations.
        for (SaleItemDetail d : s.Details_Item) count += d.Quantity;
        // The CountProduct preference "iscount" defaults to false, so the item count is hidden
        // unless it was turned on.
        boolean showCount = context.getSharedPreferences("CountProduct", Context.MODE_PRIVATE).getBoolean("iscount", false);
        // a QR payment keeps its amount in the same field as the deposit
        double deposit = s.PaymentMode == 4 ? 0 : s.getCustomerDeposit();
        // Padded to 9 characters like the other amounts. A zero deposit removes the token
        // entirely.
        String txtDeposit = util.formatDecimalToPrice(context, deposit);
        if (txtDeposit.length() < 9) txtDeposit = "         ".substring(0, 9 - txtDeposit.length()) + txtDeposit;
        // Each token is replaced by "" when it has no value. That is what makes a label holding
        // only one of them come out blank and get skipped.
        return text.replace("$CountProduct", showCount ? "Jumlah Item : " + NumberUtil.getStringOfDouble(count, "in") : "")
                .replace("[$DepositUsed]", deposit != 0 ? "\nDeposit : " + txtDeposit : "")
                .replace("[$QRReview]", "");
    }

    /** ESC/POS GS ( k: a QR symbol (model 2, module 6, correction M) of data, stored then printed. */
    private static byte[] qrSymbol(String data) {
        // Encoded as US-ASCII. Java replaces characters outside that range with "?".
        byte[] d = data.getBytes(StandardCharsets.US_ASCII);
        // The data length field counts the data plus 3 and is stored as a low byte and a high
        // byte. For example, a 5-character session ID stores 8 and 0.
        byte[] head = {0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31, 0x1D, 0x28, 0x6B, (byte) ((d.length + 3) % 256), (byte) ((d.length + 3) / 256), 0x31, 0x50, 0x30};
        byte[] print = {0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30};
        // The output is the setup commands, then the data, then the print command, with no space
        // left between them.
        byte[] out = new byte[head.length + d.length + print.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(d, 0, out, head.length, d.length);
        System.arraycopy(print, 0, out, head.length + d.length, print.length);
        return out;
    }

    /**
     * One block of printer bytes with a short text saying what it holds. Only aBytes is read when
     * the blocks are joined.
     */
    private class CByte{
        private byte[] aBytes;
        /**
         * The printed text, or a tag such as "logo", "drawer" or "cutter", kept next to its bytes.
         */
        private String isi;

        private CByte(byte[] aBytes, String isi) {
            this.aBytes = aBytes;
            this.isi = isi;
        }
    }

	/**
	 * Returns the one-byte drawer signal for TMPrinter 4, and an empty array for any other
	 * printer. It is the same byte getBytesPrint puts at the start of a TMPrinter 4 cash receipt.
	 */
	public byte[] getBytesOpenDrawer(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();

	    // Only TMPrinter 4 gets a command. The list otherwise stays empty.
	    if (gOpt.TMPrinter == 4) {
	        byte[] bTxt = {7};
	        CByte itm = new CByte(bTxt,"drawer");
	        aBytes.add(itm);
	    }


	    // Joins the blocks the same way as getBytesPrint, so an empty list gives a zero-length
	    // array.
	    int count = 0;
	    for (CByte itm : aBytes) {
	        count = count + itm.aBytes.length;
	    }

	    resultBytes = new byte[count];

	    int idx = 0;
	    for (CByte itm : aBytes) {
	        byte[] itmBytes = itm.aBytes;
	        for (byte abyt : itmBytes) {
	            resultBytes[idx] = abyt;
	            idx=idx+1;
	        }
	    }

	    return resultBytes;
	}

	/**
	 * Returns the five-byte drawer sequence for TMPrinter 5, the same one getBytesPrint adds to
	 * TMPrinter 5 cash receipts, and an empty array otherwise.
	 */
	public byte[] getBytesOpenDrawerBluePrint(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();

	    // Only TMPrinter 5 is served. Any other printer gets a zero-length result.
	    if (gOpt.TMPrinter == 5) {
	        byte[] bTxt = {27,112,0,10,10};
	        CByte itm = new CByte(bTxt,"Drawer");
	        aBytes.add(itm);
	    }


	    int count = 0;
	    for (CByte itm : aBytes) {
	        count = count + itm.aBytes.length;
	    }

	    resultBytes = new byte[count];

	    int idx = 0;
	    for (CByte itm : aBytes) {
	        byte[] itmBytes = itm.aBytes;
	        for (byte abyt : itmBytes) {
	            resultBytes[idx] = abyt;
	            idx=idx+1;
	        }
	    }

	    return resultBytes;
	}

	/**
	 * Builds a stored-logo upload for TMPrinter 5: a 7-byte header followed by the logo's
	 * monochrome bitmap. It returns an empty array when the printer is not TMPrinter 5 or the logo
	 * file cannot be decoded.
	 */
	public byte[] getBytesUploadNvImage(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();
	    String logoLink;
	    // The same storage choice as the logo lookup in getBytesPrint: the app's own Pictures
	    // directory from Android Q on, and the shared Pictures directory before that.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
	        logoLink = pContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + gOpt.CompanyLogoLink;
	    }else{
	        logoLink = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + gOpt.CompanyLogoLink;
	    }
	    // A missing or unreadable file gives null, and the result is then empty.
	    Bitmap companyLogo = BitmapFactory.decodeFile(logoLink);
	    if (gOpt.TMPrinter == 5) {
	        if(companyLogo !=null){
	            // The row width is width / 8, truncated. A 384-pixel-wide logo uses 48 bytes per
	            // row.
	            int xSize = companyLogo.getWidth() / 8;
	            int ySize = companyLogo.getHeight() % 256;
	            int ySize2 = companyLogo.getHeight() / 256;
	            // The data size is the bytes per row times the full height. For example, a 384 ×
	            // 300 logo gives 48 × (256 × 1 + 44) = 14,400 bytes, and a 14,407-byte buffer with
	            // its header.
	            int dataSize = xSize * (256 * ySize2 + ySize);

	            // The header fields after the three command bytes hold the row width as two bytes
	            // and the height as its low and high parts.
	            byte[] bTxt = new byte[7 + dataSize];
	            bTxt[0] = 28;
	            bTxt[1] = 113;
	            bTxt[2] = 1;
	            bTxt[3] = (byte) xSize;
	            bTxt[4] = 0;
	            bTxt[5] = (byte) ySize;
	            bTxt[6] = (byte) ySize2;
	            // The bitmap data is copied in after the header, assuming getMonochromeBitmap
	            // returns no more than dataSize bytes.
	            byte[] bLogo = ImageUtil.getMonochromeBitmap(companyLogo);
	            System.arraycopy(bLogo,0, bTxt, 7, bLogo.length);

	            CByte itm = new CByte(bTxt,"logo");
	            aBytes.add(itm);
	        }
	    }


	    int count = 0;
	    for (CByte itm : aBytes) {
	        count = count + itm.aBytes.length;
	    }

	    resultBytes = new byte[count];

	    int idx = 0;
	    for (CByte itm : aBytes) {
	        byte[] itmBytes = itm.aBytes;
	        for (byte abyt : itmBytes) {
	            resultBytes[idx] = abyt;
	            idx=idx+1;
	        }
	    }

	    return resultBytes;
	}

	/**
	 * Builds the logo as an 11-byte image command followed by its monochrome bitmap, whatever
	 * TMPrinter is set. It returns an empty array when the logo cannot be decoded.
	 */
	public byte[] getBytesPrintNvImage(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();
	    String logoLink;
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
	        logoLink = pContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + gOpt.CompanyLogoLink;
	    }else{
	        logoLink = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + gOpt.CompanyLogoLink;
	    }
	    Bitmap companyLogo = BitmapFactory.decodeFile(logoLink);
	    // A missing logo gives a zero-length array, so callers can send the result without
	    // checking for null.
	    if (companyLogo == null) return new byte[0];
	    // Width and height are split the same way as in getBytesUploadNvImage. For example, a 384
	    // × 120 logo gives 48, 120 and 0.
	    int xSize = companyLogo.getWidth() / 8;
	    final int ySize = companyLogo.getHeight() % 256;
	    final int ySize2 = companyLogo.getHeight() / 256;
	    final int dataSize = xSize * (256 * ySize2 + ySize);

	    // The buffer is the 11 header bytes plus the data size. For 384 × 120 that is 11 + 5,760 =
	    // 5,771 bytes.
	    byte[] bTxt = new byte[11 + dataSize];
	    bTxt[0] = 27;
	    bTxt[1] = 74;
	    bTxt[2] = 24;
	    bTxt[3] = 29;
	    bTxt[4] = 118;
	    bTxt[5] = 48;
	    bTxt[6] = 0;
	    bTxt[7] = (byte) xSize;
	    bTxt[8] = 0;
	    bTxt[9] = (byte) ySize;
	    bTxt[10] = (byte) ySize2;
	    // The image data starts at offset 11, right after the header.
	    byte[] bLogo = ImageUtil.getMonochromeBitmap(companyLogo);
	    System.arraycopy(bLogo,0, bTxt, 11, bLogo.length);

	    CByte itm = new CByte(bTxt,"logo");
	    aBytes.add(itm);


	    int count = 0;
	    for (CByte thisItm : aBytes) {
	        count = count + thisItm.aBytes.length;
	    }

	    resultBytes = new byte[count];

	    int idx = 0;
	    for (CByte thisItm : aBytes) {
	        byte[] itmBytes = thisItm.aBytes;
	        for (byte abyt : itmBytes) {
	            resultBytes[idx] = abyt;
	            idx=idx+1;
	        }
	    }

	    return resultBytes;
	}

	/**
	 * Turns a bitmap into one bit per pixel and packs eight pixels per byte, with the first pixel
	 * in the most significant bit. It pads the height to a multiple of 24 rows and puts a 4-byte
	 * prefix in front of every row of width / 8 bytes. A null bitmap returns null.
	 */
	private byte[] getBytesImageQS(Bitmap bitmap){
		// Without this check, a null from resizeImage or from decoding would fail on getWidth.
		if(null == bitmap) return null;

		final int[] pixels;
		byte[] yuv;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One luma flag is stored per pixel, so yuv needs width × height entries.
		int numPixels = width * height;

		pixels = new int[numPixels];
		yuv = new byte[numPixels];
		// getPixels fills pixels row by row, and encodeYUV420SP walks them in the same order.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// After this call each yuv entry is 1 for a dark pixel and 0 for a light one, as worked
		// out in encodeYUV420SP.
		encodeYUV420SP (yuv, pixels, width, height);

		// Eight pixels per byte. The packing runs straight through the pixel list, so rows fall on
		// byte boundaries only when the width is a multiple of 8.
		byte[] bitmapData = new byte[numPixels / 8];
		int index = 0;

		// mask is a byte, and each flag is added at bit position 7 − (i % 8). Pixels 0 to 7 of a
		// group fill bits 7 down to 0.
		byte mask = 0;
		for (int i = 0; i < yuv.length; i++) {
			// The flags are only 0 or 1 and each one lands on its own bit, so adding works the
			// same as setting the bit.
			mask += yuv[i] << (7 - (i % 8));
			if ((i % 8) == 7) {
				bitmapData[index++] = mask;
				mask = 0;
			}
		}
		if ((yuv.length % 8) != 0) {
			bitmapData[index] = mask;
		}

		// pad is always between 1 and 24. For example, a height of 50 gives 22 extra rows (72 in
		// all), and a height of 48 gives a full extra 24 rows (also 72).
		int pad = 24 - height % 24;
		// Padding rows are sized at width / 8 bytes each, matching the row width used below, and
		// are left zero so they print blank.
		byte[] bbitmapData = new byte[(width / 8) * pad];
		// The bitmap and the padding rows are joined into one buffer that is height + pad rows
		// long.
		byte[] bitmapData2 = new byte[bitmapData.length + bbitmapData.length];
		System.arraycopy(bitmapData, 0, bitmapData2, 0, bitmapData.length);
		System.arraycopy(bbitmapData, 0, bitmapData2, bitmapData.length, bbitmapData.length);

		// add header: each row of nWidth bytes gets a 4-byte prefix
		int nWidth = width / 8;
		// The new height is the padded row count, so the loop below copies every real row and
		// every padding row.
		int nHeight = height + pad;
		// For example, a 384-pixel-wide, 50-row image has nWidth 48 and nHeight 72, giving 52 × 72
		// = 3,744 bytes.
		byte[] bNewData = new byte[(nWidth + 4) * nHeight];

		byte[] byteTextH = new byte[4];
		// The prefix is two fixed bytes, then the row width in bytes, then a zero, repeated
		// unchanged for every row.
		byteTextH[0] = 31;
		byteTextH[1] = 16;
		byteTextH[2] = (byte) nWidth;
		byteTextH[3] = 0;

		// Each row takes nWidth + 4 bytes: the 4-byte prefix plus nWidth data bytes.
		for (int i = 0; i < nHeight; i++) {
			// Row i begins at i × (nWidth + 4), and its prefix fills the first four bytes.
			System.arraycopy(byteTextH, 0, bNewData, i * (nWidth + 4), 4);
			// The row data comes from bitmapData2 starting at i × nWidth.
			System.arraycopy(bitmapData2, i * nWidth, bNewData, i * (nWidth + 4) + 4, nWidth);
		}
		return bNewData;
	}

	/**
	 * Despite its name, this writes only a brightness flag for each pixel into yuv420sp: 1 where
	 * the luma byte is between 1 and 127, 0 otherwise. Alpha is ignored. The array must hold at
	 * least width × height entries.
	 */
	public void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
		// frameSize fixes how many entries U and V get when they are allocated.
		final int frameSize = width * height;

		int[] U, V;
		U = new int[frameSize];
		V = new int[frameSize];

		final int uvWidth = width / 2;

		int yIndex = 0;

		int R, G, B, Y;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {

				// The red, green and blue channels are taken from each packed ARGB int by shifting
				// and masking with 0xff.
				R = (argb[yIndex] >> 16) & 0xff;
				G = (argb[yIndex] >> 8) & 0xff;
				B = argb[yIndex] & 0xff;

				// luma from the RGB to YUV formula, fed with the red, green and blue channels
				Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;

				// Clamped to 0–255. With non-negative channels the formula already gives 16 for
				// black and 235 for white.
				Y = Y < 0 ? 0 : (Y > 255 ? 255 : Y);

				// Casting to a signed byte makes luma values from 128 up negative, so only 16 to
				// 127 (the darker half) become 1. Those are the dots that print.
				yuv420sp[yIndex++] = ((byte) Y) > 0 ? (byte) 1 : (byte) 0;

			}
		}

	}

	/**
	 * Scales the bitmap by newWidth / width on both axes, so the aspect ratio stays and the height
	 * follows from the width. Called with the bitmap's own width, the scale is 1 and the result is
	 * a filtered copy of the same size.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Both values are turned to float before dividing, so a width ratio below 1 does not
		// truncate to 0.
		float scale = (float) newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// createBitmap applies the matrix with filtering on, which smooths the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}


    /**
     * Builds an ePOS Builder job for the same template format that getBytesPrint reads. It returns
     * null when result is null, and otherwise the builder, which is still null if its constructor
     * threw. Like getBytesPrint, it replaces sale.Details_Item with merged lines on receipts and
     * clears zero discount texts.
     */
    public Builder createReceiptData(Sale sale, String Xml_String, GoposOptions opt, final Context context, Result result, String jns_printer){
        // The line width is 48 columns, and every 32-dash ruler in the template is widened to
        // match.
        int width = 48;
        String tables = "------------------------------------------------";
        // Printer names containing "220", or the generic "TM Printer", get 40 columns and a
        // 40-dash ruler.
        if(jns_printer.contains("220") || jns_printer.equals("TM Printer")) {
            width = 40;
            tables = "----------------------------------------";
        }
        // The merging here uses the same keys as getBytesPrint. The modifier comparison goes
        // through every candidate without stopping early.
        if(!Xml_String.contains("OrderLogo")){
            // identical items (same price, discount, variant and modifiers) are merged into one line
            ArrayList<SaleItemDetail>detailItems = new ArrayList<>();
            // Each incoming line is compared against every line kept so far.
            for(SaleItemDetail detailItem : sale.Details_Item){
                // "0", "0%" and texts that start with "%" are cleared to "", so they compare as no
                // discount.
                if(detailItem.Discount.equals("0%") || detailItem.Discount.equals("0") || detailItem.Discount.startsWith("%")){
                    detailItem.Discount = "";
                }
                boolean ada_sama = false;
                for(SaleItemDetail s_item : detailItems){
                    boolean semua_sama = true;
                    // This is the same key as in getBytesPrint: item, device, exact unit price,
                    // discount text and variant.
                    if(s_item.ItemID == detailItem.ItemID
                            && s_item.ItemDeviceNo == detailItem.ItemDeviceNo
                            && s_item.UnitPrice == detailItem.UnitPrice
                            && s_item.Discount.equals(detailItem.Discount)
                            && s_item.VarianID == detailItem.VarianID
                            && s_item.VarianDeviceNo == detailItem.VarianDeviceNo
                    ){
                        // Lines without modifiers merge at once and stop the scan. The break keeps
                        // the next check from adding the same line a second time.
                        if(detailItem.Details_Modifier.size() == 0 && s_item.Details_Modifier.size() == 0){
                            s_item.Quantity += detailItem.Quantity;
                            s_item.QtyCanceler += detailItem.QtyCanceler;
                            s_item.QtyCanceled += detailItem.QtyCanceled;
                            s_item.SubTotal += detailItem.SubTotal;
                            s_item.SubTotalCanceled += detailItem.SubTotalCanceled;
                            // Fixed-amount discounts are rewritten. The parsed value is doubled,
                            // and the formatted result loses its "." characters.
                            if(!detailItem.Discount.contains("%") && !detailItem.Discount.isEmpty()){
                                double dis = util.FormattedStringToDouble(context, s_item.Discount);
                                dis += dis;
                                s_item.Discount = util.formatDecimalToPrice(context, dis).replace(".","");
                            }
                            ada_sama = true;
                            break;
                        }
                        // Lines with the same number of modifiers merge when every incoming
                        // modifier finds a partner with the same ID, device number and QtyChoice.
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
                            // semua_sama is reset for each kept line, so a failed match on one
                            // kept line does not block a match on the next.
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
                                // The usage counts of matching modifiers are added into the kept
                                // line's modifiers.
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
                // A line with no match is added as a new kept line.
                if(!ada_sama){
                    detailItems.add(detailItem);
                }
            }
            // The merged list replaces the sale's items, so later steps and the caller see it.
            sale.Details_Item = detailItems;
        }
        // Both branches make the same replacement. When the template contains exactly this header
        // block, the order number and the customer become separate 32px labels and the date a 24px
        // label. Any other template is left as it is.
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
        // The eating-option name, when present, goes on its own line above the customer lines.
        String nm_opsi_makan = "";
        if (!sale.NamaOpsiMakan.isEmpty()) {
            nm_opsi_makan = sale.NamaOpsiMakan + "\n";
        }
        // Receipts use the short labels. Order slips use labels padded to 12 characters so the
        // colons line up, with the same table, driver or customer choice as getBytesPrint.
        String customer = "";
        // Xml_String has not been escaped yet, but the escaping cannot add or remove the text
        // "OrderLogo", so this check gives the same answer either way.
        if(!Xml_String.contains("OrderLogo")) {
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
        // The status fields are cleared before printing starts. If anything fails later, only the
        // EposException field is set again.
        if(result == null){
            return null;
        }else{
            // Printer status, battery status and both exception slots are reset, so values from an
            // earlier job do not carry over.
            result.setPrinterStatus(0);
            result.setBatteryStatus(0);
            result.setEposException(null);
            result.setEpsonIoException(null);
        }
        // Stays null if the Builder constructor throws, and the method then returns null.
        Builder mBuilder = null;
        try {
            String dat = jns_printer;
            // The generic "TM Printer" choice is passed to the Builder as "TM-U220". All later
            // "220" checks read dat, so it takes the 40-column font handling.
            if(dat.equals("TM Printer")){
                dat = "TM-U220";
            }
            // The Builder takes the model name in dat. Errors from it are caught as EposException
            // below.
            mBuilder = new Builder(dat, 6);

            // The same date fallback and Indonesian date conversion as in getBytesPrint.
            String tgl_transaksi = sale.SaleDate;
            String jam_transaksi = sale.SaleTime;
            if (sale.SaleDate.isEmpty()) {
                final StrTanggalJam tgl_jam = util.GetTanggalJamNow();
                tgl_transaksi = tgl_jam.Tanggal_yyyy_MM_dd;
                jam_transaksi = tgl_jam.Jam;
            }
            // Language 1 converts only the date. The time is printed as it is.
            if (opt.Language == 1) {
                tgl_transaksi = util.TanggalToIndo(tgl_transaksi);
            }
            // Order slips print the bundled order image. Receipts print the company logo scaled to
            // 192 × 50, or no image if it cannot be decoded.
            Bitmap bitmap_logo = null;
            // The bundled image is decoded without a null check. If decoding fails, getWidth
            // throws and the outer catch shows a "Gagal cetak" alert.
            if(Xml_String.contains("OrderLogo")){
                bitmap_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.pesananepson);
                // The image size is sent to Crashlytics as a recorded non-fatal exception carrying
                // the width and height.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Panjang Logo pesanan : " + Integer.toString(bitmap_logo.getWidth()) + ", Tinggi : " + Integer.toString(bitmap_logo.getHeight())));
            }else if(!opt.CompanyLogoLink.isEmpty()){
                String imagePath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                }else{
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "";
                }
                imagePath += opt.CompanyLogoLink;
                // A missing file gives null, and the logo is then skipped.
                final Bitmap decodedByte = BitmapFactory.decodeFile(imagePath);
                if(decodedByte != null){
                    // The logo is scaled to exactly 192 × 50 with filtering, whatever its own
                    // aspect ratio.
                    bitmap_logo = Bitmap.createScaledBitmap(decodedByte, 192, 50, true);
                }
            }
            try {
                // Sales that are not pending add a drawer pulse before the receipt. A failed pulse
                // is ignored.
                if(!sale.Pending){
                    mBuilder.addPulse(0, 1);
                }
            }catch (EposException e){
                // a failed drawer pulse does not stop the receipt
            }
            // The escaped template is parsed from its bytes in the default charset, and a null
            // encoding lets the parser detect it.
            InputStream is = new ByteArrayInputStream(Xml_String.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // From here on, the same section logic as getBytesPrint applies: DetailItem labels are
            // collected and rendered at the Footer start tag.
            xmlPullParser.setInput(is, null);
            ArrayList<DetailItemParsedXml> detailItemParsedXmls = new ArrayList<>();
            try {
                int eventType = xmlPullParser.getEventType();
                String currentTag;
                // These are the attributes of the most recent Label, the latest text event and the
                // current section name. They start empty, null and "Root".
                String currentTextAtribute = "", currentAlignAtribute = "", currentText = null, currentTagDetail = "Root";
                // The last text sent through the header or footer path. When it ends with a
                // newline and the next text starts with one, that first newline is dropped, so
                // there are no doubled blank lines.
                String last_text = "";
                // Each pass handles one parser event and moves on with next().
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    currentTag = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Header, DetailItem and Footer are matched without regard to case.
                            // Label, Logo and OrderLogo must match exactly.
                            if (currentTag.toLowerCase().equals("header")) {
                                currentTagDetail = "Header";
                            }
                            if (currentTag.toLowerCase().equals("detailitem")) {
                                currentTagDetail = "DetailItem";
                            }
                            // A missing attribute is stored as "", which matches none of the font
                            // or alignment cases and leaves the builder's previous setting in
                            // place.
                            if (currentTag.equals("Label")) {
                                currentTextAtribute = xmlPullParser.getAttributeValue(null, "FontSize");
                                currentAlignAtribute = xmlPullParser.getAttributeValue(null, "FontAlign");
                                if (currentTextAtribute == null) {
                                    currentTextAtribute = "";
                                }
                                if (currentAlignAtribute == null) {
                                    currentAlignAtribute = "";
                                }
                            }
                            // The item lines are printed once the footer begins, using column
                            // widths measured over all merged items.
                            if (currentTag.toLowerCase().equals("footer")) {
                                // the collected detail labels are printed once per item before the footer
                                int lebar_qty = 1;
                                // The subtotal width starts at 1, like the quantity width, so the
                                // name width is defined even with no items.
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
                                // For example, 40 columns with a widest quantity of 1 and a widest
                                // subtotal of 7 leave 40 − (1 + 7 + 2) = 30 columns for the name.
                                int lebar_nama = width - (lebar_qty + lebar_subtotal + 2);
                                detailLoop:
                                for (SaleItemDetail detailItem : sale.Details_Item) {
                                    // An order slip prints only this round's items. A receipt
                                    // skips items whose net quantity is exactly 0.0.
                                    if (Xml_String.contains("OrderLogo") && detailItem.RepeatOrderNumber != sale.RepeatOrderNumber) {
                                        continue;
                                    }
                                    // The net quantity is Quantity plus QtyCanceler minus
                                    // QtyCanceled, the same figure getBytesPrint uses.
                                    if (!Xml_String.contains("OrderLogo")
                                            && detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled == 0.0) {
                                        continue;
                                    }
                                    // Every collected DetailItem label is printed for each item
                                    // that passes the filters.
                                    for (DetailItemParsedXml detailXml : detailItemParsedXmls) {
                                        // Printers whose name lacks "220" get a fixed text style.
                                        // On 220 printers, "32px" selects font 0 and "24px" font
                                        // 1.
                                        if (!dat.contains("220")) {
                                            mBuilder.addTextStyle(0, 0, 1, 1);
                                        } else if (detailXml.AtributFontSize.equals("32px")) {
                                            mBuilder.addTextFont(0);
                                        } else if (detailXml.AtributFontSize.equals("24px")) {
                                            mBuilder.addTextFont(1);
                                        }
                                        // Center maps to 1 and Left to 0.
                                        if (detailXml.AtributFontAlign.equals("Center")) {
                                            mBuilder.addTextAlign(1);
                                        } else if (detailXml.AtributFontAlign.equals("Left")) {
                                            mBuilder.addTextAlign(0);
                                        } else if (detailXml.AtributFontAlign.equals("Right")) {
                                            // In item lines "Right" is sent as 0, the same value
                                            // as Left. Header labels send 2.
                                            mBuilder.addTextAlign(0);
                                        }
                                        // A receipt shows the net quantity. An order slip shows a
                                        // negative quantity as "BATAL" followed by the positive
                                        // amount.
                                        String qty = NumberUtil.getStringOfDouble(detailItem.Quantity, "in");
                                        if (!Xml_String.contains("OrderLogo")) {
                                            qty = NumberUtil.getStringOfDouble(detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled, "in");
                                        } else if (detailItem.Quantity < 0.0) {
                                            qty = "BATAL " + NumberUtil.getStringOfDouble(-detailItem.Quantity, "in");
                                        }
                                        // harga starts from the stored unit price.
                                        double harga = detailItem.UnitPrice;
                                        // With a markup, the modifier prices are taken out of the
                                        // unit price, the base is marked up and rounded, and each
                                        // modifier price is marked up, rounded and added back. For
                                        // example, 12,000 with a 2,000 modifier at 10% becomes
                                        // 11,000 + 2,200 = 13,200.
                                        if (detailItem.MarkupPercent != 0.0) {
                                            // the markup applies to the base price and to every modifier price separately
                                            for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                                if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                                                    harga -= modifier.QtyChoice * modifier.ChoicePrice;
                                                } else {
                                                    harga -= modifier.ChoicePrice;
                                                }
                                            }
                                            // The markup is worked out as a percentage of the base
                                            // price after the modifier prices are removed.
                                            harga += detailItem.MarkupPercent * harga / 100.0;
                                            if (!detailItem.MarkupRounding.isEmpty()) {
                                                double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
                                                int jenis_pembulatan = Integer.parseInt(detailItem.MarkupRounding.split("#")[1]);
                                                harga += CalcUtil.Companion.GetRoundingValue(harga, pembulatan, jenis_pembulatan);
                                            }
                                            for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                                // Each choice price carries its own markup and
                                                // rounding before it is multiplied by a QtyChoice
                                                // other than 0 or 1.
                                                double harga_pilihan = modifier.ChoicePrice + modifier.ChoicePrice * detailItem.MarkupPercent / 100.0;
                                                if (!detailItem.MarkupRounding.isEmpty()) {
                                                    double pembulatan = util.FormattedStringToDouble(context, detailItem.MarkupRounding.split("#")[0]);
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
                                        // The line subtotal is the net quantity times the
                                        // marked-up price. Discounts are shown as text but are not
                                        // subtracted from it here.
                                        double sub_total = (detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled) * harga;
                                        String diskon_item = "";
                                        // Discount text is built only for receipts. A discount
                                        // that cannot be parsed leaves it empty.
                                        if (!Xml_String.contains("OrderLogo")) {
                                            try {
                                                if (!detailItem.Discount.equals("") && !detailItem.Discount.equals("0")
                                                        && !detailItem.Discount.startsWith("%") && !detailItem.Discount.equals("0%")) {
                                                    // A percentage discount shows only the computed
                                                    // amount. For example, 2 × 15,000 at 10% shows
                                                    // "-3,000" with no percentage in the text.
                                                    if (detailItem.Discount.contains("%")) {
                                                        // The percentage text loses its "%" and is parsed
                                                        // with FormattedStringToDouble.
                                                        double persen = util.FormattedStringToDouble(context, detailItem.Discount.replace("%", ""));
                                                        double nilai_diskon = (detailItem.Quantity + detailItem.QtyCanceler - detailItem.QtyCanceled) * harga * persen / 100.0;
                                                        diskon_item = "   Diskon = -" + NumberUtil.getStringOfDouble(Double.valueOf(nilai_diskon), "in") + " ";
                                                    } else {
                                                        // A fixed discount shows its own text next to the
                                                        // parsed amount.
                                                        double nilai_diskon = util.FormattedStringToDouble(context, detailItem.Discount);
                                                        diskon_item = "   Diskon " + detailItem.Discount + " = -" + NumberUtil.getStringOfDouble(nilai_diskon, "in") + " ";
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                // an unreadable item discount prints no discount line
                                            }
                                        }
                                        String sub_total_str = NumberUtil.getStringOfDouble(sub_total, "in");
                                        // A note that is not empty becomes " note" followed by a
                                        // newline. An empty one stays empty.
                                        String catatan = detailItem.Note;
                                        if (!detailItem.Note.isEmpty()) {
                                            catatan = " " + catatan + "\n";
                                        }
                                        // " @" marks per-piece prices when the quantity text is
                                        // not "1".
                                        String tanda_harga;
                                        if (!qty.equals("1")) {
                                            tanda_harga = " @";
                                        } else {
                                            tanda_harga = " ";
                                        }
                                        // The variant line here always carries its marked-up price
                                        // on receipts, whether or not any modifier is priced.
                                        String varian = "";
                                        if (detailItem.VarianID != 0) {
                                            if (!detailItem.VarianName.isEmpty()) {
                                                // On order slips only the variant name is shown,
                                                // with no price.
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
                                                    // The variant gets the same markup and rounding as
                                                    // the base price.
                                                    varian = "\n " + detailItem.VarianName + tanda_harga + util.formatDecimalToPrice(context, harga_varian);
                                                } else {
                                                    varian = "\n " + detailItem.VarianName;
                                                }
                                            }
                                        }
                                        // The first modifier's name is added to the item name, and
                                        // every modifier gets its own sub-line.
                                        int jumlah_modifier = 0;
                                        for (SaleItemDetailModifier modifier : detailItem.Details_Modifier) {
                                            if (jumlah_modifier == 0) {
                                                nama_item = nama_item + " + " + modifier.ModifierName;
                                            }
                                            jumlah_modifier++;
                                            String qty_pilihan;
                                            // A QtyChoice of 0 or 1 prints no multiple. Any other
                                            // value prints as a formatted number after the choice
                                            // name.
                                            if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0) {
                                                qty_pilihan = " " + util.formatDecimalToPrice(context, modifier.QtyChoice);
                                            } else {
                                                qty_pilihan = "";
                                            }
                                            // Receipt modifier lines end with tanda_harga and the
                                            // marked-up choice price, for example "Size Large
                                            // @<price>" when the quantity is not 1.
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
                                                // Every modifier on a receipt shows a price here,
                                                // even one whose ChoicePrice is 0.
                                                varian = varian + "\n " + modifier.ModifierName + " " + modifier.ChoiceName + qty_pilihan + tanda_harga
                                                        + util.formatDecimalToPrice(context, harga_pilihan);
                                            } else {
                                                varian = varian + "\n " + modifier.ModifierName + " " + modifier.ChoiceName + qty_pilihan;
                                            }
                                        }
                                        // Runs when the item has any sub-lines at all.
                                        if (!varian.isEmpty()) {
                                            if (detailItem.VarianID == 0 || detailItem.VarianName.isEmpty()) {
                                                // A receipt without a variant puts a priced base
                                                // line with the item name in front of the modifier
                                                // lines.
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
                                                    // The base line uses VarianPrice with markup and
                                                    // rounding applied.
                                                    varian = "\n " + detailItem.ItemName + tanda_harga + util.formatDecimalToPrice(context, harga_varian) + varian;
                                                } else {
                                                    // On order slips without a variant, an extra newline
                                                    // and a space go in front of the sub-lines.
                                                    varian = "\n " + varian;
                                                }
                                            }
                                            varian = varian + "\n";
                                            // Order slips move the sub-lines, without their first
                                            // newline, into the note, so they print where $Note
                                            // sits.
                                            if (Xml_String.contains("OrderLogo")) {
                                                catatan = varian.substring(1) + catatan;
                                            }
                                        }
                                        // A note that is not empty gets a blank line after it,
                                        // which keeps items apart.
                                        if (catatan.length() > 0) {
                                            catatan = catatan + "\n";
                                        }
                                        // A receipt item with sub-lines, no note and no discount
                                        // gets one more closing newline.
                                        if (detailItem.Note.length() == 0) {
                                            if (varian.length() > 0 && !Xml_String.contains("OrderLogo") && diskon_item.isEmpty()) {
                                                varian = varian + "\n";
                                            }
                                        }
                                        // NUL characters are stripped from the stored label text.
                                        // The change stays on the stored object for the following
                                        // items.
                                        detailXml.Text = detailXml.Text.replaceAll("\0", "");
                                        // The item tokens are filled. "[$Diskon]" and "[$Varian]"
                                        // take the discount and sub-line text, or vanish when
                                        // those are empty.
                                        String baris = detailXml.Text.replace("$ItemName", nama_item)
                                                .replace("$Quantity", String.valueOf(qty))
                                                .replace("$UnitPrice", String.valueOf(harga_satuan))
                                                .replace("$SubTotal", String.valueOf(sub_total_str))
                                                .replace("$Note", catatan)
                                                .replace("[$Diskon]", diskon_item)
                                                .replace("[$Varian]", varian);
                                        // If the $ItemName label comes out blank, the rest of this
                                        // item's labels are skipped. Any other blank label is
                                        // skipped alone.
                                        if (detailXml.Text.contains("$ItemName") && baris.trim().isEmpty()) {
                                            continue detailLoop;
                                        }
                                        if (!detailXml.Text.contains("$ItemName") && baris.trim().isEmpty()) {
                                            continue;
                                        }
                                        // The check looks for "ItemName" without the "$", so any
                                        // label mentioning it qualifies.
                                        if (detailXml.Text.contains("ItemName")) {
                                            // On receipts, the item label is replaced by fixed
                                            // columns: quantity on the right, name padded or cut
                                            // to lebar_nama, subtotal on the right, then the
                                            // sub-lines.
                                            if (!Xml_String.contains("OrderLogo")) {
                                                // quantity, name and subtotal in fixed columns
                                                String qty_kolom = String.valueOf(qty);
                                                String sub_total_kolom = String.valueOf(sub_total_str);
                                                // Unlike the TMPrinter 5 layout in getBytesPrint,
                                                // the unit price is not part of this column. A long
                                                // name is simply cut to the width.
                                                if (nama_item.length() > lebar_nama) {
                                                    nama_item = nama_item.substring(0, lebar_nama);
                                                } else {
                                                    for (int j = nama_item.length(); j < lebar_nama; j++) {
                                                        nama_item = nama_item + " ";
                                                    }
                                                }
                                                // Quantity and subtotal are left-padded to the
                                                // widest values, so the digits line up on the right.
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
                                                // The discount text and the note are not part of the
                                                // rebuilt line on receipts, so they print only where
                                                // other labels hold their tokens.
                                                baris = qty_kolom + " " + nama_item + " " + sub_total_kolom + varian;
                                            }
                                        }
                                        // An empty line is skipped, which also protects the
                                        // last-character check below.
                                        if (baris.length() <= 0) {
                                            continue;
                                        }
                                        // Every item line ends with a newline before it goes to
                                        // the builder.
                                        if (!baris.substring(baris.length() - 1).equals("\n")) {
                                            baris = baris + "\n";
                                        }
                                        // Item lines do not update last_text, so the newline check
                                        // only covers header and footer text.
                                        mBuilder.addText(baris);
                                    }
                                }
                                // Later labels print as footer text.
                                currentTagDetail = "Footer";
                            }
                            break;
                        case XmlPullParser.TEXT:
                            currentText = xmlPullParser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            // Logo and OrderLogo end tags share this branch. A repeat order prints
                            // its round number, and otherwise the prepared bitmap prints if there
                            // is one.
                            if(currentTag.equals("Logo") || currentTag.equals("OrderLogo")) {
                                // a repeat order prints its sequence number instead of the logo
                                if(currentTag.equals("OrderLogo") && sale.RepeatOrderNumber > 0){
                                    // The round text is "TAMBAHAN KE-n", with n the
                                    // RepeatOrderNumber.
                                    String pesan = "TAMBAHAN KE-" + Integer.toString(sale.RepeatOrderNumber);
                                    // The round text uses its own style and is centred.
                                    mBuilder.addTextStyle(0, 1, 1, -1);
                                    // On 220 printers font 0 is chosen, the same font "32px"
                                    // labels use.
                                    if(dat.contains("220")){
                                        mBuilder.addTextFont(0);
                                    }
                                    mBuilder.addTextAlign(1);
                                    if (pesan.length() > 0) {
                                        if (!pesan.substring(pesan.length() - 1).equals("\n")) {
                                            pesan += "\n";
                                        }

                                        // If the previous text ended with a newline, a leading
                                        // newline here is dropped so no blank line is doubled.
                                        if (last_text.length() > 0 && last_text.substring(last_text.length() - 1).equals("\n") && pesan.substring(0, 1).equals("\n")) {
                                            pesan = pesan.substring(1);
                                        }
                                        mBuilder.addText(pesan);
                                        last_text = pesan;
                                    }
                                }else if(bitmap_logo != null){
                                    try{
                                        // The logo is placed at 0,0 at its full size.
                                        // getCompress(2) returns 0, since only 0 and 1 have their
                                        // own cases.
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
                                        // A failed image shows an alert with the error, and the
                                        // receipt goes on without it.
                                        util.Alert(context, "Gagal cetak logo : " + ex.toString());
                                    }
                                }

                            }else if(currentTag.equals("Label")){
                                // currentText is the latest text event, so a Label with no text of
                                // its own uses whatever text came last.
                                if(!currentText.equals("")) {
                                    // Labels outside DetailItem are filled and printed at once.
                                    // DetailItem labels are stored for the footer.
                                    if (!currentTagDetail.equals("DetailItem")) {
                                        // An empty SaleOrderNumber falls back to the sale number.
                                        String show_label = sale.SaleOrderNumber;
                                        if(sale.SaleOrderNumber.isEmpty()){
                                            show_label = sale.SaleNumber;
                                        }
                                        // The summary starts from the merged items' stored
                                        // SubTotal values.
                                        double subTotal = 0;
                                        for(SaleItemDetail item : sale.Details_Item){
                                            subTotal += item.SubTotal;
                                        }
                                        String diskon = "";
                                        try {
                                            double total_setelah_diskon = subTotal;
                                            // The discount summary follows getBytesPrint, but
                                            // amounts are not padded to 9 characters.
                                            if (sale.Detail_Discount.size() == 0) {
                                                if (!sale.FinalDiscount.equals("") && (!sale.FinalDiscount.equals("0")
                                                        && !sale.FinalDiscount.equals("0%")
                                                        && !sale.FinalDiscount.startsWith("%"))) {
                                                    diskon = context.getResources().getString(R.string.final_discount);
                                                    if (sale.FinalDiscount.contains("%")) {
                                                        diskon = diskon + " " + sale.FinalDiscount;
                                                        // For example, 10% on a 100,000 subtotal takes off
                                                        // 10,000 and leaves 90,000 after the discount.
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
                                                // Each discount entry is listed and subtracted with
                                                // its stored DiscountValue.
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
                                            // Tax added on top prints the post-discount Total and
                                            // the tax line, and relabels "\nTotal" in the label as
                                            // "\nGrand Total".
                                            if(sale.Tax){
                                                if(!sale.PriceIncludeTax){
                                                    if(!diskon.isEmpty()){
                                                        diskon += "\n";
                                                    }
                                                    String grand = util.formatDecimalToPrice(context, total_setelah_diskon);
                                                    String tax = util.formatDecimalToPrice(context, sale.TaxValue);
                                                    // currentText itself is changed, so the relabelled
                                                    // heading is what the replacements below use.
                                                    currentText = currentText.replace("\nTotal","\nGrand Total");
                                                    diskon += "Total : " + grand + "\n";
                                                    diskon += opt.TaxLabelInReceipt + " : " + tax;
                                                }
                                            }
                                            // Excluded taxes add Total and one line for each
                                            // "name$value" part, read the same way as in
                                            // getBytesPrint.
                                            if(sale.TaxValueExclude != 0){
                                                if(!diskon.isEmpty()){
                                                    diskon += "\n";
                                                }
                                                String grand = util.formatDecimalToPrice(context, total_setelah_diskon);
                                                currentText = currentText.replace("\nTotal","\nGrand Total");
                                                diskon += "Total : " + grand;
                                                String[] dDetail;
                                                // The first character is dropped, then the text is
                                                // split on "#" if it has one, or on newlines if not.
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
                                            // With a real final discount, "Total Sebelum Diskon"
                                            // with the item total goes in front of the summary.
                                            if(!sale.FinalDiscount.equals("") && (!sale.FinalDiscount.equals("0")
                                                    && !sale.FinalDiscount.equals("0%")
                                                    && !sale.FinalDiscount.startsWith("%"))){
                                                // For sales created or edited from version code 85
                                                // on, a summary that already starts with a newline
                                                // gets no second one.
                                                if ((sale.CreatedVersionCode >= 85 || sale.EditedVersionCode >= 85) && diskon.startsWith("\n")) {
                                                    diskon = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, subTotal) + diskon;
                                                } else {
                                                    diskon = "\nTotal Sebelum Diskon : " + util.formatDecimalToPrice(context, subTotal) + "\n" + diskon;
                                                }
                                            }else{
                                                // Without a final discount, a single leading newline
                                                // separates the summary from the label text before
                                                // it.
                                                diskon = "\n" + diskon;
                                            }
                                            // A non-zero rounding adjustment gets a "Pembulatan"
                                            // line.
                                            if(sale.Rounding != 0){
                                                diskon += "\nPembulatan : " + util.formatDecimalToPrice(context, sale.Rounding);
                                            }
                                        } catch (Exception ex) {
                                            // a malformed discount or tax value leaves the summary as far as it was built
                                        }

                                        // diskon_payment fills "[$Payment]" and down_payment fills
                                        // "[$DownPayment]".
                                        String diskon_payment = "";
                                        String down_payment="";
                                        // When the template asks for it, mode 1 (cash) or mode 2
                                        // (card) deposits print with the amount still owed, which
                                        // is Total + Rounding − deposit.
                                        if(currentText.contains("DownPayment")){
                                            if(sale.DownPaymentMode == 1){
                                                String str_tunai = NumberUtil.getStringOfDouble(sale.CashDownPayment, "in");
                                                int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashDownPayment, "in").length();
                                                // The amount owed is left-padded to the length of
                                                // the deposit text so the two figures line up.
                                                String str_kurang = NumberUtil.getStringOfDouble(sale.Total + sale.Rounding - sale.CashDownPayment, "in");
                                                // For example, a 6-character deposit and a
                                                // 5-character amount owed put one space in front of
                                                // the amount owed.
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
                                            // Without the token, the combined deposit prints as
                                            // one "Uang Muka" line at the top of the payment text.
                                            String str_uang_muka = NumberUtil.getStringOfDouble(sale.CashDownPayment + sale.BankDownPayment, "in");
                                            // This one is padded to the length of the cash payment
                                            // amount.
                                            int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in").length();
                                            if(str_uang_muka.length() < jummm_spasi){
                                                for(int j = str_uang_muka.length(); j < jummm_spasi; j++){
                                                    str_uang_muka = " " + str_uang_muka;
                                                }
                                            }
                                            diskon_payment = "Uang Muka : " + str_uang_muka + "\n";
                                        }
                                        // Cash payments show the amount tendered and the change,
                                        // with the change padded to the tendered amount's length.
                                        if (sale.PaymentMode == 1) {
                                            String str_kembali = NumberUtil.getStringOfDouble(sale.Change, "in");
                                            // For example, a 7-character amount tendered and a
                                            // 5-character change put two spaces in front of the
                                            // change.
                                            int jummm_spasi = NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in").length();
                                            if (str_kembali.length() < jummm_spasi) {
                                                for (int j = str_kembali.length(); j < jummm_spasi; j++) {
                                                    str_kembali = " " + str_kembali;
                                                }
                                            }
                                            diskon_payment += "Bayar Tunai : " + NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in");
                                            diskon_payment += "\nKembali : " + str_kembali;
                                        } else if (sale.PaymentMode == 2) {
                                            // The surcharge percent is (paid − due) × 100 / due,
                                            // where due is Total + Rounding. For example, 102,000
                                            // on 100,000 gives 2.
                                            double per = (sale.BankPaymentAmount - sale.Total - sale.Rounding) * 100 / (sale.Total + sale.Rounding);
                                            // With no bank amount, the division above gives −100
                                            // (for any non-zero due), so it is set back to 0.
                                            if (sale.BankPaymentAmount == 0) {
                                                per = 0;
                                            }
                                            String transferbayar = util.formatDecimalToPrice(context, sale.BankPaymentAmount);
                                            String str_per = util.formatDecimalToPrice(context, per) + "%";
                                            // Delivery sales label the bank line "Transfer". The
                                            // "Charge" line appears only for a non-zero surcharge.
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
                                            // In a split payment the surcharge is measured against
                                            // what the cash left unpaid. For example, 40,800 paid
                                            // on 40,000 gives 2.
                                            double kembali = sale.Total + sale.Rounding - sale.CashPaymentAmount;
                                            double per = (sale.BankPaymentAmount - kembali) * 100 / kembali;
                                            if (sale.BankPaymentAmount == 0) {
                                                per = 0;
                                            }
                                            // Here the percent is printed by joining the raw
                                            // double into the text, not through
                                            // formatDecimalToPrice. The text starts with a
                                            // newline.
                                            diskon_payment += "\nBayar Tunai : " + NumberUtil.getStringOfDouble(sale.CashPaymentAmount, "in") + "\nCharge : " + per + "%";
                                            diskon_payment += "\nBayar Kartu : " + NumberUtil.getStringOfDouble(sale.BankPaymentAmount, "in");
                                        } else if (sale.PaymentMode == 4) {
                                            // QR payments use =, so the line replaces any deposit
                                            // text already in diskon_payment.
                                            diskon_payment = "Pay by QR : " + util.formatDecimalToPrice(context, sale.QRPaymentAmount);
                                        }
                                        // The single included-tax line is printed for every
                                        // tax-inclusive sale, with no version check as in
                                        // getBytesPrint.
                                        if(sale.Tax) {
                                            if (sale.PriceIncludeTax) {
                                                diskon_payment += "\nSudah Termasuk Pajak " + util.formatDecimalToPrice(context, sale.TaxValue);
                                            }
                                        }
                                        // Included taxes are listed under "Sudah Termasuk" after a
                                        // blank line, one "name : value" per part.
                                        if (sale.TaxValueInclude != 0) {
                                            diskon_payment += "\n\nSudah Termasuk :               ";
                                            String[] dDetail;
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
                                        // The cashier shown is the last editor if there was one,
                                        // otherwise the creator.
                                        String kasir = sale.CreatedBy;
                                        if (!sale.EditedBy.isEmpty()) {
                                            kasir = sale.EditedBy;
                                        }
                                        if (opt.DiningTable && !sale.DiningTable.isEmpty()) {
                                        }
                                        // The grand total is Total + Rounding, formatted with no
                                        // padding.
                                        String grand_total = util.formatDecimalToPrice(context, sale.Total + sale.Rounding);
                                        // A sale number longer than 9 characters with four "/"
                                        // parts adds "Perangkat ke-" and its third part when
                                        // MultiDevice is on.
                                        String[] spl_number_kasir = sale.SaleNumber.split("/");
                                        int panjang_kasir = sale.SaleNumber.length();
                                        if (panjang_kasir > 9) {
                                            if (spl_number_kasir.length == 4 && opt.MultiDevice) {
                                                kasir += "\nPerangkat ke-" + spl_number_kasir[2];
                                            }
                                        }
                                        // The tokens are replaced in the same order and with the
                                        // same values as getBytesPrint, apart from the 9-character
                                        // padding.
                                        String print_text = currentText.replace("$SaleNumber", sale.SaleNumber);
                                        print_text = print_text.replace("$SaleOrderNumber", show_label);
                                        print_text = print_text.replace("$SaleDate", tgl_transaksi).replace("$SaleTime", jam_transaksi);
                                        print_text = print_text.replace("$CompanyName", opt.CompanyName);
                                        print_text = print_text.replace("$CompanyAddress", opt.CompanyAddress);
                                        print_text = print_text.replace("$CompanyPhone", opt.CompanyPhone);
                                        // "#Customer" gets the customer lines built before
                                        // parsing.
                                        print_text = print_text.replace("#Customer", customer);
                                        print_text = print_text.replace("$Cashier", kasir);
                                        print_text = print_text.replace("$Total", grand_total);
                                        print_text = print_text.replace("[$FinalDiscount]", diskon).replace("[$Payment]", diskon_payment);
                                        print_text = print_text.replace("[$DownPayment]", down_payment);
                                        // The shared tokens are filled by fillSaleTokens. The QR
                                        // session token is not handled on this path.
                                        print_text = fillSaleTokens(print_text, sale, context);
                                        // The ruler is widened last, so rulers coming from token
                                        // values are widened as well.
                                        print_text = print_text.replace("--------------------------------",tables);
                                        // The style is reset before each label. 220 printers then
                                        // pick the font from FontSize, and other printers get the
                                        // fixed style that item lines use.
                                        mBuilder.addTextStyle(0, 0, 0, -1);
                                        // FontSize matters only on 220 printers. Other printers
                                        // ignore it.
                                        if(dat.contains("220")){
                                            if(currentTextAtribute.equals("32px")){
                                                mBuilder.addTextFont(0);
                                            }else if(currentTextAtribute.equals("24px")){
                                                mBuilder.addTextFont(1);
                                            }
                                        }else{
                                            mBuilder.addTextStyle(0, 0, 1, 1);
                                        }
                                        // Header labels map Center to 1, Left to 0 and Right to 2.
                                        if(currentAlignAtribute.equals("Center")){
                                            mBuilder.addTextAlign(1);
                                        }else if(currentAlignAtribute.equals("Left")){
                                            mBuilder.addTextAlign(0);
                                        }else if(currentAlignAtribute.equals("Right")){
                                            // A label without FontAlign keeps the alignment last
                                            // sent to the builder.
                                            mBuilder.addTextAlign(2);
                                        }
                                        // A label is skipped when it is empty, or when it had text
                                        // but every token in it came out empty.
                                        if (print_text.length() > 0 && !(print_text.trim().isEmpty() && !currentText.trim().isEmpty())) {
                                            if(!print_text.substring(print_text.length() - 1).equals("\n")){
                                                print_text += "\n";
                                            }

                                            // When the previous text ended with a newline, a
                                            // leading newline is dropped so no blank line is
                                            // doubled.
                                            if(last_text.length() > 0 ){
                                                if(last_text.substring(last_text.length() - 1).equals("\n") && print_text.substring(0, 1).equals("\n")){
                                                    print_text = print_text.substring(1);
                                                }
                                            }
                                            // last_text is updated only after text has been sent,
                                            // so skipped labels do not affect the newline check.
                                            mBuilder.addText(print_text);
                                            last_text = print_text;
                                        }
                                    } else {
                                        // DetailItem labels are stored with their attributes, to
                                        // be printed per item when the Footer start tag is
                                        // reached.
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
                    // A malformed template ends the loop in the catch below. The parser does not
                    // move past the error.
                    eventType = xmlPullParser.next();
                }
                // Set only after a clean pass through the whole template.
                parsingComplete = false;
            } catch (Exception ex) {
                // A parse failure shows an alert with the error. The builder keeps everything
                // added so far and still gets the feed and cut below.
                ex.printStackTrace();
                util.Alert(context, ex.toString());
            }
            // The stream is closed even after a parse error, because the inner catch does not
            // rethrow.
            is.close();
            // Six newlines feed the paper past the cutter before the cut.
            mBuilder.addText("\n\n\n\n\n\n");
            // The cut is the last command, so partial receipts are cut as well.
            mBuilder.addCut(0);
        } catch (EposException e) {
            // The library error is stored on result so the caller can inspect it, and an alert
            // shows it.
            result.setEposException(e);
            util.Alert(context, "Gagal cetak epos : " + e.toString());
        } catch (Exception e) {
            // Any other failure only shows an alert. Whatever the builder holds is still returned.
            util.Alert(context, "Gagal cetak : " + e.toString());
        }
        // This may be null when the Builder could not be created. Otherwise it is the job built so
        // far.
        return mBuilder;
    }

    /**
     * Maps 0 to 0 and 1 to 1. Any other value, including the 2 passed for the logo, gives 0.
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
}
