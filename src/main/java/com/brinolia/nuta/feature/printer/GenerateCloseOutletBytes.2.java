package com.brinolia.nuta.feature.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail;
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan;
import com.brinolia.nuta.utils.ESC_POS_Command;
import com.brinolia.nuta.utils.ImageUtil;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// Builds the printer byte stream for the close-outlet receipt from its XML template.
public class GenerateCloseOutletBytes {

    public volatile boolean parsingComplete = true;

    public byte[] getBytesPrint(OpenCloseOutlet closePos, ArrayList<RingkasanPenjualan> Rekap, double reborn, String str, GoposOptions mPrinter, Context c){
        ArrayList<CByte> ListArbyt =new ArrayList<>();
        int width;
        String garis = "";
        byte[] Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

        // Type 5 prints 48 columns and all others print 32. garis is a separator line of that many
        // "=" characters.
        if(mPrinter.TMPrinter == 5){
            width = 48;
        }else {
            width = 32;
        }

        for (int i = 0; i < width; i++) {
            garis += "=";
        }

        try {

            // Type 4 always opens the drawer. Types 3 and 5 open it only when the printer address
            // carries the "#autodrawer" marker. Other types never do.
            if(mPrinter.TMPrinter == 4)
            {
                byte[] data = new byte[1];
                data[0] = 0x07;
                CByte cByte = new CByte(data,"drawer");
                ListArbyt.add(cByte);
            }else if(mPrinter.TMPrinter == 5) {
                if(mPrinter.PrinterMacAddress.contains("#autodrawer")) {
                    byte[] data = new byte[5];
                    data[0] = 0x1b;
                    data[1] = 0x70;
                    data[2] = 0x00;
                    data[3] = 0x0a;
                    data[4] = 0x0a;

                    CByte cByte = new CByte(data, "Drawer");
                    ListArbyt.add(cByte);
                }
            }else if(mPrinter.TMPrinter == 3) {
                if(mPrinter.PrinterMacAddress.contains("#autodrawer")) {
                    byte[] data = new byte[5];
                    data[0] = 0x1b;
                    data[1] = 0x70;
                    data[2] = 0x00;
                    data[3] = 0x0a;
                    data[4] = 0x0a;

                    CByte cByte = new CByte(data, "Drawer");
                    ListArbyt.add(cByte);
                }
            }

            String openDate = util.getStrLongDate(closePos.OpenDate);
            String closeDate = util.getStrLongDate(closePos.CloseDate) + ", " + closePos.CloseTime;

            String openTime = closePos.OpenTime;

            // With no open date, the current date and time are used for both the date and the time
            // shown after $OpenDate.
            if(openDate.isEmpty()){
                StrTanggalJam strTanggalJam = util.GetTanggalJamNow();
                String Tanggal_yyyy_mm_dd = strTanggalJam.Tanggal_yyyy_MM_dd;
                openDate = Tanggal_yyyy_mm_dd;
                openTime = strTanggalJam.Jam;
            }

            String symbol = c.getResources().getString(R.string.simbol_uang);
            double diff = closePos.StartingCash;

            double setor = closePos.Withdrawal; //Setor
            double TotalPengeluaran = closePos.Expense;
            double PemasukanLain = closePos.OtherIncome;

            // Lines for zero expense or zero other income are left out of the template
            if(TotalPengeluaran==0){
                str = str.replace("<Label>Pengeluaran     : $TotalPengeluaran</Label>\n", "");
            }


            if(PemasukanLain==0){
                str = str.replace("<Label>Pemasukan Lain  : $PemasukanLain</Label>\n", "");
            }

            String ModalAwalChat = symbol+util.formatDecimalToPrice(c, diff);

            String TotalPenjualanChat = symbol+util.formatDecimalToPrice(c, closePos.TotalSales);
            //UANG DI LACI = MODAL AWAL + TOTAL PENJUALAN (KHUSUS TUNAI) + PEMASUKAN LAIN - PENGELUARAN
            String uangDiLaciChat = symbol+util.formatDecimalToPrice(c, closePos.StartingCash+closePos.TotalCashSales+closePos.OtherIncome-closePos.Expense);
            String PenjualanTunaiChat = symbol+util.formatDecimalToPrice(c, closePos.TotalCashSales);

            String listNonTunai = "";
            // Non-cash accounts are listed only when there are two or more. A single account
            // leaves $BayarNonTunai empty.
            if(closePos.DetailCloseOutlet.size() > 1){
                for (OpenCloseOutletDetail newObj: closePos.DetailCloseOutlet) {
                    // The account amounts are printed without the currency symbol, unlike the
                    // other totals.
                    listNonTunai += "\n  - "+newObj.AccountName+" : "+util.formatDecimalToPrice(c, newObj.Amount);
                }
            }

            String setorChat = symbol+util.formatDecimalToPrice(c, setor);
            String TotalPengeluaranChat = symbol+util.formatDecimalToPrice(c, TotalPengeluaran);
            String PemasukanLainChat = symbol+util.formatDecimalToPrice(c, PemasukanLain);

            String SisaAktual = symbol+util.formatDecimalToPrice(c, closePos.ExpectedBalance);
            String SisaBalance = symbol+util.formatDecimalToPrice(c, closePos.ActualBalance);
            String selisihChat = symbol+util.formatDecimalToPrice(c,closePos.Difference);

            String bmpPath;
            // Below Android Q the logo is read from the public Pictures folder, otherwise from the
            // app's own Pictures folder. CompanyLogoLink is appended directly, so it must start
            // with a separator. decodeFile returns null when the file is missing, and the logo is
            // then skipped.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                bmpPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + mPrinter.CompanyLogoLink;
            }else {
                bmpPath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + mPrinter.CompanyLogoLink;
            }
            Bitmap logoCompany = BitmapFactory.decodeFile(bmpPath);

            // The default order logo is decoded but not printed on this receipt
            if (mPrinter.TMPrinter == 2) {
                BitmapFactory.decodeResource(c.getResources(), R.drawable.pesananepson);
            } else {
                BitmapFactory.decodeResource(c.getResources(), R.drawable.pesanan);
            }

            // str.getBytes() uses the platform default charset, and setInput is given null so the
            // parser detects the encoding itself.
            InputStream stream = new ByteArrayInputStream( str.getBytes() ) ;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(stream, null);
            ArrayList<DetailItemParsedXml> detailItemID = new ArrayList<>();

            try {
                int eventType = xpp.getEventType();
                String currentTag = "Root";
                String text = null;

                String fontSize = "";
                String fontAlign = "";

                int formatCode = 1;
                int AlignCode = 0x30;


                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (eventType) {

                        case XmlPullParser.START_TAG:
                            if(tagName.toLowerCase().equals("header")){
                                currentTag = "Header";
                            }
                            if(tagName.toLowerCase().equals("detailitem")){
                                currentTag = "DetailItem";
                            }
                            if(tagName.equals("Label")){
                                fontSize = xpp.getAttributeValue(null, "FontSize");
                                fontAlign = xpp.getAttributeValue(null, "FontAlign");
                                fontSize = (fontSize == null ? "" : fontSize);
                                fontAlign = (fontAlign == null ? "" : fontAlign);
                            } else if(tagName.toLowerCase().equals("rekap")){
                                int i = 0;
                                boolean Isdiskonakhr = false;
                                String strDiskonAkhir = "";

                                // Count the rows between the final-discount title and footer, keeping the last one
                                for (RingkasanPenjualan rgkSolPos: Rekap) {

                                    if(Isdiskonakhr) {
                                        if (rgkSolPos.getItem().equals("Footer Diskon Final")) {
                                            Isdiskonakhr = false;
                                            break;
                                        } else {
                                            strDiskonAkhir = rgkSolPos.getItem();
                                            i++;
                                        }
                                    }

                                    if(rgkSolPos.getItem().equals("Judul Diskon Final")) Isdiskonakhr = true;
                                }

                                nextRekap:
                                for (RingkasanPenjualan rgkSolPos: Rekap) {

                                    // Each summary row is printed once per DetailItem label
                                    // collected so far. The Rekap tag therefore has to come after
                                    // the DetailItem section in the template.
                                    for (DetailItemParsedXml detailItemParsedXml : detailItemID) {
                                        String toPrint;

                                        if (rgkSolPos.getItem().equals("Judul Diskon Final")) {
                                            // With exactly one row inside the block and that row
                                            // being "Diskon Final", the title is skipped. The
                                            // discount row then prints alone.
                                            if (i == 1) {
                                                if (strDiskonAkhir.equals("Diskon Final")) {
                                                    continue;
                                                }
                                            }
                                            String Judul = "Diskon Final";
                                            // The title is centered by prefixing (width minus the
                                            // length of "Diskon Final") / 2 spaces. On a 32-column
                                            // printer that is (32 - 12) / 2 = 10 spaces.
                                            int angka = (width - rgkSolPos.getItem().replace("Judul ", "").length()) / 2;
                                            for (int z = 0; z < angka; ++z) {
                                                Judul = " " + Judul;
                                            }
                                            toPrint = detailItemParsedXml.Text.replace("$ItemName", garis + "\n" + Judul + "\n" + garis).replace(" = ", "").replace(" x $Quantity", "").replace("$SubTotal", "");
                                            // While this flag is set, every following row prints
                                            // without a quantity, until the footer clears it.
                                            Isdiskonakhr = true;
                                        } else if (rgkSolPos.getItem().equals("Footer Diskon Final")) {
                                            if (i == 1) {
                                                if (strDiskonAkhir.equals("Diskon Final")) {
                                                    // Isdiskonakhr is cleared even when this footer is
                                                    // skipped, so later rows go back to printing with a
                                                    // quantity.
                                                    Isdiskonakhr = false;
                                                    continue;
                                                }
                                            }
                                            toPrint = garis;
                                            Isdiskonakhr = false;
                                        } else {
                                            String ToPrintSubtotal;
                                            String SubTotal;
                                            // Final-discount, tax and rounding rows are printed without a quantity
                                            if (rgkSolPos.getItem().contains(c.getResources().getString(R.string.final_discount)) || rgkSolPos.getItem().equals("Pajak") || rgkSolPos.getItem().equals("Pembulatan") || Isdiskonakhr) {

                                                // Double.parseDouble throws on a total that is not
                                                // numeric. The outer catch then ends parsing, and
                                                // only the bytes collected so far are printed.
                                                SubTotal = util.formatDecimalToPrice(c, Double.parseDouble(rgkSolPos.getTotal()));
                                                ToPrintSubtotal = detailItemParsedXml.Text.replace("$ItemName", rgkSolPos.getItem()).replace(" x $Quantity", "").replace("$SubTotal", SubTotal);
                                                // Pads the amount with one space per column the
                                                // filled line falls short of width. A line that
                                                // already spans one row is padded to two rows, so
                                                // the amount ends at the right edge. For example, a
                                                // 20-character line on 32 columns gets 12 spaces.
                                                // Lines of 2 × width or more are not padded.
                                                if (ToPrintSubtotal.length() < width) {
                                                    for (int i1 = ToPrintSubtotal.length(); i1 < width; i1++) {
                                                        SubTotal = " " + SubTotal;
                                                    }
                                                } else {
                                                    if (ToPrintSubtotal.length() < width * 2) {
                                                        for (int i1 = ToPrintSubtotal.length(); i1 < width * 2; i1++) {
                                                            SubTotal = " " + SubTotal;
                                                        }
                                                    }
                                                }

                                                toPrint = detailItemParsedXml.Text.replace("$ItemName", rgkSolPos.getItem()).replace(" x $Quantity", "").replace("$SubTotal", SubTotal);
                                            } else {

                                                SubTotal = util.formatDecimalToPrice(c, Double.parseDouble(rgkSolPos.getTotal()));
                                                ToPrintSubtotal = detailItemParsedXml.Text.replace("$ItemName", rgkSolPos.getItem()).replace("$Quantity", util.formatDecimalToPrice(c, Double.valueOf(Double.parseDouble(rgkSolPos.getQty())))).replace("$SubTotal", SubTotal);
                                                if (ToPrintSubtotal.length() < width) {
                                                    for (int i1 = ToPrintSubtotal.length(); i1 < width; i1++) {
                                                        SubTotal = " " + SubTotal;
                                                    }
                                                } else {
                                                    if (ToPrintSubtotal.length() < width * 2) {
                                                        for (int i1 = ToPrintSubtotal.length(); i1 < width * 2; i1++) {
                                                            SubTotal = " " + SubTotal;
                                                        }
                                                    }
                                                }

                                                toPrint = detailItemParsedXml.Text.replace("$ItemName", rgkSolPos.getItem()).replace("$Quantity", util.formatDecimalToPrice(c, Double.valueOf(Double.parseDouble(rgkSolPos.getQty())))).replace("$SubTotal", SubTotal);
                                            }
                                        }

                                        // An empty result from a template holding the item name
                                        // drops the rest of this summary row's templates. An empty
                                        // result from any other template skips only that one
                                        // template.
                                        if(detailItemParsedXml.Text.contains("$ItemName") && toPrint.trim().isEmpty()) {
                                            continue nextRekap;
                                        }

                                        if(!detailItemParsedXml.Text.contains("$ItemName") && toPrint.trim().isEmpty()) {
                                            continue;
                                        }

                                        if (mPrinter.TMPrinter == 0) {
                                            switch (detailItemParsedXml.AtributFontSize) {
                                                case "32px":
                                                    formatCode = 0;
                                                    break;
                                                case "24px":
                                                    formatCode = 1;
                                                    break;
                                            }
                                            switch (detailItemParsedXml.AtributFontAlign) {
                                                case "Center":
                                                    AlignCode = 0x31;
                                                    break;
                                                case "Left":
                                                    AlignCode = 0x30;
                                                    break;
                                                case "Right":
                                                    AlignCode = 0x32;
                                                    break;
                                            }

                                            byte[] bytePrint = BluetoothPrinterServices.printfont(toPrint, (byte) formatCode, (byte) AlignCode, (byte) 0x1A, (byte) 0x00);
                                            if (bytePrint != null) {
                                                CByte cByte = new CByte(bytePrint, toPrint);
                                                ListArbyt.add(cByte);
                                            }
                                        } else if (mPrinter.TMPrinter == 3 ||
                                                mPrinter.TMPrinter == 4 ||
                                                mPrinter.TMPrinter == 5) {
                                            switch (detailItemParsedXml.AtributFontAlign) {
                                                case "Center":
                                                    Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                                    break;
                                                case "Left":
                                                    Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                                    break;
                                                case "Right":
                                                    Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
                                                    break;
                                            }

                                            // A trailing newline is added only when the text
                                            // contains none, so every record ends in a line feed.
                                            toPrint = (toPrint.contains("\n") ? toPrint : toPrint + "\n");
                                            // Text is encoded as GBK for these printer types. The
                                            // alignment command is sent before every line because
                                            // Printalignmen is reassigned as the template goes on.
                                            byte[] pesanan = toPrint.getBytes("GBK");
                                            byte[] final_pesanan = new byte[Printalignmen.length + pesanan.length];
                                            System.arraycopy(Printalignmen, 0, final_pesanan, 0, Printalignmen.length);
                                            System.arraycopy(pesanan, 0, final_pesanan, Printalignmen.length, pesanan.length);

                                            CByte cByte = new CByte(final_pesanan, toPrint);
                                            ListArbyt.add(cByte);
                                        }
                                    }
                                }
                                currentTag = "rekap";
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            if(tagName.equals("Logo")) {
                                if(logoCompany != null) {
                                    try {
                                        switch (mPrinter.TMPrinter) {
                                            // The logo is emitted on the closing Logo tag, at its
                                            // position in the template. Printer types with no case
                                            // here print no logo.
                                            case 0: {
                                                byte[] bytes = getBytesImageQS(resizeImage(logoCompany, logoCompany.getWidth(), logoCompany.getHeight()));
                                                if(bytes != null) {
                                                    CByte cByte = new CByte(bytes, "logo");
                                                    ListArbyt.add(cByte);
                                                }
                                                break;
                                            }
                                            case 1: {
                                                // The second parameter is the width in bytes,
                                                // rounded up to whole bytes. A 100-pixel-wide logo
                                                // gives (100 + 7) / 8 = 13. The height is cast to
                                                // one byte, so heights above 255 wrap.
                                                byte[] bufferbit = new byte[]{0x1B, 0x58, 0x31, (byte) (((logoCompany.getWidth() + 7) / 8 * 8) / 8), (byte) logoCompany.getHeight()};

                                                CByte cByteFormat = new CByte(bufferbit, "bitmap format");
                                                ListArbyt.add(cByteFormat);
                                                byte[] datanya = ImageUtil.getMonochromeBitmap(logoCompany);

                                                if(datanya != null) {
                                                    CByte cByte1 = new CByte(datanya, "logo");
                                                    ListArbyt.add(cByte1);
                                                }
                                                break;
                                            }
                                            case 3: {
                                                // m is the bytes per raster row, and the height is
                                                // split into a low byte and a high byte. A 384 × 300
                                                // logo gives m = 48, with height bytes 44 and 1.
                                                // Widths that are not a multiple of 8 lose the
                                                // remainder columns here.
                                                int m = logoCompany.getWidth() / 8;

                                                byte[] imageHeader = new byte[] {
                                                        0x1b, 0x4a, 0x02,
                                                        0x1D, 0x76, 0x30, 0x00,
                                                        (byte) m,
                                                        0x00,
                                                        (byte) (logoCompany.getHeight() %256),
                                                        (byte) (logoCompany.getHeight() /256) };
                                                // The buffer is sized as m × height plus the header.
                                                // System.arraycopy throws if getMonochromeBitmap
                                                // returns more bytes than that. The surrounding
                                                // catch then skips the logo and printing goes on.
                                                byte[] JenisGambar = new byte[m * logoCompany.getHeight() + imageHeader.length];
                                                System.arraycopy(imageHeader,0,JenisGambar,0,imageHeader.length);
                                                byte[] ima = ImageUtil.getMonochromeBitmap(logoCompany);
                                                System.arraycopy(ima,0,JenisGambar,imageHeader.length,ima.length);

                                                CByte cByteJenisGambar = new CByte(JenisGambar, "logo");
                                                ListArbyt.add(cByteJenisGambar);
                                                break;
                                            }
                                            case 4: {
                                                // The same byte-width and low/high height layout as
                                                // the case above, with a different header and a
                                                // trailing zero byte.
                                                int mmh = logoCompany.getWidth() / 8;

                                                byte[] imageHeader1 = new byte[] {
                                                        0x1b, 0x1D, 0x53, 0x01,
                                                        (byte) mmh,
                                                        0x00,
                                                        (byte) (logoCompany.getHeight() %256),
                                                        (byte) (logoCompany.getHeight() /256),
                                                        0x00, };
                                                byte[] JenisGambar1 = new byte[mmh * logoCompany.getHeight() + imageHeader1.length];
                                                System.arraycopy(imageHeader1,0,JenisGambar1,0,imageHeader1.length);
                                                byte[] ima1 = ImageUtil.getMonochromeBitmap(logoCompany);
                                                System.arraycopy(ima1,0,JenisGambar1,imageHeader1.length,ima1.length);

                                                CByte cByteJenisGambar1 = new CByte(JenisGambar1, "logo");
                                                ListArbyt.add(cByteJenisGambar1);
                                                break;
                                            }
                                            case 5: {
                                                int m5 = logoCompany.getWidth() / 8;

                                                byte[] imageHeaderR1 = new byte[] {
                                                        0x1b, 0x4a, 0x02,
                                                        0x1D, 0x76, 0x30, 0x00,
                                                        (byte) m5,
                                                        0x00,
                                                        (byte) (logoCompany.getHeight() %256),
                                                        (byte) (logoCompany.getHeight() /256) };
                                                byte[] JenisGambarR1 = new byte[m5 * logoCompany.getHeight() + imageHeaderR1.length];
                                                System.arraycopy(imageHeaderR1,0,JenisGambarR1,0,imageHeaderR1.length);
                                                byte[] imaR1 = ImageUtil.getMonochromeBitmap(logoCompany);
                                                System.arraycopy(imaR1,0,JenisGambarR1,imageHeaderR1.length,imaR1.length);

                                                CByte cByteJenisGambarR1 = new CByte(JenisGambarR1, "logo");
                                                ListArbyt.add(cByteJenisGambarR1);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if(tagName.equals("Label") && !text.equals("")) {
                                // currentTag is set on start tags but never reset on end tags.
                                // Every Label after a DetailItem start tag is therefore stored as
                                // a template rather than printed, until a Header or Rekap tag
                                // changes it.
                                if(currentTag.equals("DetailItem")) {
                                    // Detail item templates are kept and filled in for each summary row
                                    DetailItemParsedXml detailItemParsedXml = new DetailItemParsedXml();
                                    detailItemParsedXml.AtributFontSize = fontSize;
                                    detailItemParsedXml.AtributFontAlign = fontAlign;
                                    detailItemParsedXml.Text = text;
                                    detailItemID.add(detailItemParsedXml);
                                } else {
                                    // The replace calls run in this order. "$SisaSistem" is
                                    // replaced before "$SisaAktual" and does not contain it, so
                                    // each placeholder gets its own value. A null OpenedBy,
                                    // ClosedBy or company field makes String.replace throw.
                                    String toPrint = text.replace("$OpenDate", openDate + ", " + openTime)
                                            .replace("$OpenedBy", closePos.OpenedBy)
                                            .replace("$ModalAwal", ModalAwalChat)
                                            .replace("$CompanyName", mPrinter.CompanyName)
                                            .replace("$CompanyAddress", mPrinter.CompanyAddress)
                                            .replace("$CompanyPhone", mPrinter.CompanyPhone)
                                            .replace("$TotalPenjualan", TotalPenjualanChat)
                                            .replace("$TotalPengeluaran", TotalPengeluaranChat)
                                            .replace("$PemasukanLain", PemasukanLainChat)
                                            .replace("$UangDiLaci", uangDiLaciChat)
                                            .replace("$BayarTunai", PenjualanTunaiChat)
                                            .replace("$BayarNonTunai", listNonTunai)
                                            .replace("$Setor", setorChat)
                                            .replace("$SisaSistem", SisaAktual)
                                            .replace("$SisaAktual", SisaBalance)
                                            .replace("$Selisih", selisihChat)
                                            .replace("$CloseDate", closeDate)
                                            .replace("$ClosedBy", closePos.ClosedBy);

                                    if (mPrinter.TMPrinter == 0) {
                                        switch (fontSize) {
                                            case "32px":
                                                formatCode = 0;
                                                break;
                                            case "24px":
                                                formatCode = 1;
                                                break;
                                        }
                                        switch (fontAlign) {
                                            case "Center":
                                                AlignCode = 0x31;
                                                break;
                                            case "Left":
                                                AlignCode = 0x30;
                                                break;
                                            case "Right":
                                                AlignCode = 0x32;
                                                break;
                                        }

                                        if (toPrint.contains("\n")) {

                                            // split drops trailing empty strings, so blank lines
                                            // at the end of the text are not printed.
                                            String[] pecahLagi = toPrint.split("\n");

                                            for (int po = 0; po < pecahLagi.length; po++) {
                                                byte[] bytePrint = BluetoothPrinterServices.printfont(pecahLagi[po], (byte) formatCode, (byte) AlignCode, (byte) 0x1A, (byte) 0x00);
                                                if (bytePrint != null) {
                                                    CByte cByte = new CByte(bytePrint, pecahLagi[po]);
                                                    ListArbyt.add(cByte);
                                                }
                                            }
                                        } else {
                                            byte[] bytePrint = BluetoothPrinterServices.printfont(toPrint, (byte) formatCode, (byte) AlignCode, (byte) 0x1A, (byte) 0x00);
                                            if (bytePrint != null) {

                                                CByte cByte = new CByte(bytePrint, toPrint);
                                                ListArbyt.add(cByte);
                                            }

                                        }
                                    } else if (mPrinter.TMPrinter == 5) {
                                        switch (fontAlign) {
                                            case "Center":
                                                Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
                                                break;
                                            case "Left":
                                                Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                                break;
                                            case "Right":
                                                Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
                                                break;
                                        }

                                        toPrint = (toPrint.contains("\n") ? toPrint : toPrint + "\n");
                                        byte[] pesanan = toPrint.getBytes("GBK");
                                        byte[] final_pesanan = new byte[Printalignmen.length + pesanan.length];
                                        System.arraycopy(Printalignmen, 0, final_pesanan, 0, Printalignmen.length);
                                        System.arraycopy(pesanan, 0, final_pesanan, Printalignmen.length, pesanan.length);
                                        CByte cByte = new CByte(final_pesanan, toPrint);
                                        ListArbyt.add(cByte);
                                    } else if (mPrinter.TMPrinter == 3 || mPrinter.TMPrinter == 4) {
                                        // Only Left resets the alignment command here. Center and
                                        // Right are done with padding, and they keep whatever
                                        // alignment an earlier line left in place.
                                        if (fontAlign.equals("Left")) {
                                            Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        }

                                        // Alignment is done with leading spaces on these printers
                                        if (toPrint.contains("\n")) {
                                            String[] strPecah = toPrint.split("\n");

                                            for (int po = 0; po < strPecah.length; po++) {
                                                if (fontAlign.equals("Right")) {
                                                    int length = strPecah[po].length();
                                                    // Right alignment pads to 31 columns, not 32,
                                                    // leaving the last column empty. Lines of 31
                                                    // characters or more are left as they are.
                                                    for (int z = 0; z < 31 - length; z++) {
                                                        strPecah[po] = " " + strPecah[po];
                                                    }
                                                } else if (fontAlign.equals("Center")) {
                                                    if (strPecah[po].length() < 32) {
                                                        int length = strPecah[po].length();
                                                        String indent = "";
                                                        // Centering adds (32 - length) / 2 spaces. A
                                                        // 20-character line gets 6. This is fixed at 32
                                                        // columns whatever width was chosen.
                                                        for (int z = 0; z < (32 - length) / 2; z++) {
                                                            indent = " " + indent;
                                                        }
                                                        strPecah[po] = indent + strPecah[po];
                                                    }
                                                }

                                                String line = strPecah[po] + "\n";
                                                byte[] pesanan = line.getBytes("GBK");
                                                byte[] final_pesanan = new byte[Printalignmen.length + pesanan.length];
                                                System.arraycopy(Printalignmen, 0, final_pesanan, 0, Printalignmen.length);
                                                System.arraycopy(pesanan, 0, final_pesanan, Printalignmen.length, pesanan.length);
                                                CByte cByte = new CByte(final_pesanan, line);
                                                ListArbyt.add(cByte);
                                            }
                                        } else {
                                            if (fontAlign.equals("Right")) {
                                                int length = toPrint.length();
                                                for (int z = 0; z < 31 - length; z++) {
                                                    toPrint = " " + toPrint;
                                                }
                                            } else if (fontAlign.equals("Center") && toPrint.length() < 32) {
                                                int length = toPrint.length();
                                                String indent = "";
                                                for (int z = 0; z < (32 - length) / 2; z++) {
                                                    indent = " " + indent;
                                                }
                                                toPrint = indent + toPrint;
                                            }

                                            String line = toPrint + "\n";
                                            byte[] pesanan = line.getBytes("GBK");
                                            byte[] final_pesanan = new byte[Printalignmen.length + pesanan.length];
                                            System.arraycopy(Printalignmen, 0, final_pesanan, 0, Printalignmen.length);
                                            System.arraycopy(pesanan, 0, final_pesanan, Printalignmen.length, pesanan.length);
                                            CByte cByte = new CByte(final_pesanan, line);
                                            ListArbyt.add(cByte);
                                        }
                                    }
                                }
                            }

                            break;

                        case XmlPullParser.TEXT:
                            text = xpp.getText();
                            break;
                    }
                    eventType = xpp.next();
                }
                // This is set to false only when the whole template parsed. It stays true after a
                // parsing error.
                parsingComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skipped if parsing setup throws, because the outer catch is reached first.
            stream.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Extra feed before the end of the receipt. Type 0 prints four blank lines, types 4 and 5
        // use three newlines, and type 3 uses five.
        if(mPrinter.TMPrinter == 0) {
            for (int i = 0; i < 4; i++) {

                byte[] bytePrint = BluetoothPrinterServices.printfont(" ", (byte) 0x01, (byte) 0x30, (byte) 0x1A, (byte) 0x00);
                if (bytePrint != null) {
                    CByte cByte = new CByte(bytePrint, " ");
                    ListArbyt.add(cByte);

                }
            }
        }else if(mPrinter.TMPrinter == 3
                || mPrinter.TMPrinter == 4
                || mPrinter.TMPrinter == 5) {

            String End = "\n\n\n";
            // Types 3 and 5 feed two more lines than type 4.
            if (mPrinter.TMPrinter == 3 || mPrinter.TMPrinter == 5) {
                End += "\n\n";
            }

            try {
                byte[] pesanan = End.getBytes("GBK");
                byte[] final_pesanan = new byte[Printalignmen.length + pesanan.length];
                System.arraycopy(Printalignmen, 0, final_pesanan, 0, Printalignmen.length);
                System.arraycopy(pesanan, 0, final_pesanan, Printalignmen.length, pesanan.length);

                CByte cByte = new CByte(final_pesanan, End);
                ListArbyt.add(cByte);
            } catch (Exception e) {
            }

            // A cut command is added only when the address contains "autocut". Type 4 uses a
            // different command from the others.
            if (mPrinter.PrinterMacAddress.contains("autocut")) {
                if(mPrinter.TMPrinter == 4) {
                    byte[] data = new byte[3];
                    data[0] = 0x1b;
                    data[1] = 0x64;
                    data[2] = 0x32;

                    CByte cByteCutter = new CByte(data, "cutter");
                    ListArbyt.add(cByteCutter);
                } else {
                    byte[] data = new byte[3];
                    data[0] = 0x1D;
                    data[1] = 0x56;
                    data[2] = 0x01;

                    CByte cByteCutter = new CByte(data, "cutter");
                    ListArbyt.add(cByteCutter);
                }
            }
        }

        // Joins every collected record, in order, into one array for the printer.
        int length = 0;

        for (CByte newByt :ListArbyt){
            length+=newByt.aBytes.length;
        }

        byte[] lastarbytPrinter = new byte[length];
        int posisi = 0;
        for (CByte newByt :ListArbyt){
            byte[] ab = newByt.aBytes;
            for (byte b : ab){
                lastarbytPrinter[posisi] = b;
                posisi++;
            }
        }
        return lastarbytPrinter;
    }

    /**
     * One Label from the DetailItem section, with its font attributes, kept as a template for
     * summary rows.
     */
    private class DetailItemParsedXml {
        private String AtributFontSize = "";
        private String AtributFontAlign = "";
        private String Text = "";
    }

    /**
     * One chunk of printer bytes. isi holds the text it came from.
     */
    private class CByte {
        private byte[] aBytes;
        private String isi;

        private CByte(byte[] aBytes, String isi) {
            this.aBytes = aBytes;
            this.isi = isi;
        }
    }
}
