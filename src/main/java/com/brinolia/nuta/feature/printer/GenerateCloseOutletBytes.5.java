package com.brinolia.nuta.feature.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.Detail;
import com.brinolia.nuta.dataclass.DetailX;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.RptBestsellerItem;
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// Builds the Epson print commands for the close-outlet receipt.
public class GenerateCloseOutletBytes {

    public volatile boolean parsingComplete = true;

    /**
     * Builds the whole receipt into one Epson Builder. Returns null only when printerResult is
     * null. Any other failure is shown to the user as an alert, and the builder is still returned
     * holding whatever commands were added before the failure.
     */
    public Builder createReceiptData(OpenCloseOutlet openCloseOutlet,
                                     ArrayList<Detail> itemPayments,
                                     ArrayList<RingkasanPenjualan> ringkasanPenjualans,
                                     double ppn,
                                     String template,
                                     GoposOptions options,
                                     Context context,
                                     EpsonResult printerResult, String printSizeType) {
        int printSize = 48;
        String line = "------------------------------------------------";
        String txnDashLine;
        // "220" models and the "TM Printer" setting print 40 columns; every other model prints 48,
        // and both dash rulers follow that width.
        if (printSizeType.contains("220") || printSizeType.equals("TM Printer")) {
            printSize = 40;
            line = "----------------------------------------";
        }

        txnDashLine = "";
        for (int i = 0; i < printSize; i++) {
            txnDashLine += "=";
        }

        Builder builder = null;

        String fontSize = "";
        String fontAlign = "";

        Bitmap logoBitmap = null;


        try {
            if (printerResult == null) {
                return null;
            }

            printerResult.setPrinterStatus(0);
            printerResult.setBatteryStatus(0);
            printerResult.setEposException(null);
            printerResult.setEpsonIoException(null);

            // The Builder needs a known series name, so the "TM Printer" setting maps to TM-U220
            // and any TM-T82X variant maps to TM-T82.
            String epsonPrinterSeries = printSizeType;
            if (printSizeType.equals("TM Printer")) {
                epsonPrinterSeries = "TM-U220";
            } else if (printSizeType.contains("TM-T82X")) {
                epsonPrinterSeries = "TM-T82";
            }

            // Obtain a Builder instance to create print commands.
            builder = new Builder(epsonPrinterSeries, 6);

            String timeStart = "";
            String dateStart = "";

            String dateFinish = "";


            // open close outlet
            dateStart = util.getStrLongDate(openCloseOutlet.OpenDate);
            dateFinish = util.getStrLongDate(openCloseOutlet.CloseDate) + ", " + openCloseOutlet.CloseTime;
            timeStart = openCloseOutlet.OpenTime;

            // When the open date yields an empty string, the current date and time are printed as
            // the opening moment instead.
            if (dateStart.isEmpty()) {
                StrTanggalJam tanggalJam = util.GetTanggalJamNow();
                dateStart = tanggalJam.Tanggal_yyyy_MM_dd;
                timeStart = tanggalJam.Jam;
            }

            String currencySymbol = context.getResources().getString(R.string.simbol_uang);
            double modalAwal = openCloseOutlet.StartingCash;
            double modalSetelahSetor = openCloseOutlet.Withdrawal;

            double totalPenjualanTunai = openCloseOutlet.TotalCashSales;
            double totalPengeluaran = openCloseOutlet.Expense;
            double pemasukanLain = openCloseOutlet.OtherIncome;

            // This removes the line only when the template holds exactly this text followed by a
            // newline. Any change in spacing leaves the line in place, and it then prints a zero
            // amount.
            if (pemasukanLain == 0) {
                template = template.replace("<Label>Pemasukan Lain  : $PemasukanLain</Label>\n", "");
            }

            if (totalPengeluaran == 0) {
                template = template.replace("<Label>Pengeluaran     : $TotalPengeluaran</Label>\n", "");
            }

            String modalAwalStr = currencySymbol + util.formatDecimalToPrice(context, modalAwal);
            String pjTotalSebelumPajakStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.TotalSales);
            // This is the cash expected in the drawer: starting cash plus cash sales plus other
            // income minus expense, for example 100000 + 250000 + 0 - 20000 = 330000.
            String pjTotalSetelahPajakStr = currencySymbol + util.formatDecimalToPrice(context, (openCloseOutlet.StartingCash + openCloseOutlet.TotalCashSales + openCloseOutlet.OtherIncome - openCloseOutlet.Expense));
            String pjPenjualanTunaiStr = currencySymbol + util.formatDecimalToPrice(context, totalPenjualanTunai);

            String paymentstr = "";

            int itemPaymentSize = itemPayments.size();
            if (itemPaymentSize >= 1) {
                int count = 0;
                for (Detail itemPayment : itemPayments) {
                    int taxsize = itemPayment.getPaymentName().length();
                    String layer = "";
                    // The loop runs 15 - length times, so "*" plus the name plus the padding is 16
                    // characters before ": ". A 3-letter name gets 12 spaces. A name of 15 or more
                    // characters gets no padding.
                    for (int i = 0; i <= 14 - taxsize; i++) {
                        layer = " " + layer;
                    }
                    String rnl = "";
                    // Every payment except the last ends each of its account rows with a newline.
                    // The last payment's account rows get no newline, so they run together on one
                    // line.
                    if (count != itemPayments.size() - 1) {
                        rnl = "\n";
                    }
                    paymentstr += "*" + itemPayment.getPaymentName() + layer + ": " + currencySymbol + util.formatDecimalToPrice(context, itemPayment.getTotal()) + "\n";
                    String pstr = "";
                    for (DetailX d : itemPayment.getDetail()) {
                        pstr += " -" + d.getAccountName() + " : " + currencySymbol + util.formatDecimalToPrice(context, d.getTotal()) + rnl;
                    }
                    paymentstr += pstr;
                    count++;
                }
                paymentstr = paymentstr + "";
                Log.d("str", paymentstr);
            }

            String ttlPajakStr = currencySymbol + util.formatDecimalToPrice(context, modalSetelahSetor);
            String pjTotalDiscountStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.ExpectedBalance);
            String pjTotalPembayaranStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.ActualBalance);

            String ttlNoneceStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.Difference);


            String pengeluaran = currencySymbol + util.formatDecimalToPrice(context, totalPengeluaran);
            String pemasukan = currencySymbol + util.formatDecimalToPrice(context, pemasukanLain);

            if (!options.CompanyLogoLink.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // CompanyLogoLink is appended to the pictures directory with no separator, so
                    // it must carry its own leading "/".
                    logoBitmap = BitmapFactory.decodeFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + options.CompanyLogoLink);
                } else {
                    logoBitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + options.CompanyLogoLink);
                }

                if (logoBitmap != null) {
                    if (epsonPrinterSeries.contains("220")) {
                        // The logo is forced to 192x50 on 220 models whatever its aspect ratio.
                        // Other models print it at its stored size.
                        int newWidth = 192;
                        int newHeight = 50;
                        logoBitmap = Bitmap.createScaledBitmap(logoBitmap, newWidth, newHeight, true);
                    }
                }
            }

            // the drawer pulse is optional, a failure there does not stop the receipt
            try {
                builder.addPulse(0, 1);
            } catch (EposException e) {
            }

            // getBytes uses the platform default charset. The parser is given a null encoding, so
            // it works the encoding out from the bytes.
            InputStream is = new ByteArrayInputStream(template.getBytes());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parserheader = factory.newPullParser();

            parserheader.setInput(is, null);

            ArrayList<DetailItemParsedXml> detailItem = new ArrayList<>();
            ArrayList<RptBestsellerItem> rekapItem = new ArrayList<>();

            for (RingkasanPenjualan ringkasan : ringkasanPenjualans) {
                RptBestsellerItem rptBestsellerItem = new RptBestsellerItem();
                rptBestsellerItem.ItemName = ringkasan.getItem();
                // Quantity and total arrive as strings. A value that is not numeric throws here,
                // the outer catch alerts, and the returned builder then holds only the drawer
                // pulse.
                rptBestsellerItem.Quantity = Double.parseDouble(ringkasan.getQty());
                rptBestsellerItem.Total = Double.parseDouble(ringkasan.getTotal());
                rekapItem.add(rptBestsellerItem);
            }

            try {
                String value = null;
                int event = parserheader.getEventType();

                String currentSection = "Root"; // Default section jika tidak ada header/body/footer

                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = parserheader.getName();
                    if (event == XmlPullParser.START_TAG) {
                        if (tag.toLowerCase().equals("header")) {
                            currentSection = "Header";
                        } else if (tag.toLowerCase().equals("detailitem")) {
                            currentSection = "DetailItem";
                        } else if (tag.equals("Label")) {
                            String fontSizeAttribute = parserheader.getAttributeValue(null, "FontSize");
                            fontAlign = parserheader.getAttributeValue(null, "FontAlign");
                            fontSize = fontSizeAttribute == null ? "" : fontSizeAttribute;
                            if (fontAlign == null) {
                                fontAlign = "";
                            }
                        } else if (tag.toLowerCase().equals("rekap")) {
                            // The rekap lines are built from templates gathered from DetailItem
                            // Labels that have already closed. A Rekap tag placed before
                            // DetailItem in the template therefore prints nothing.
                            currentSection = "rekap";

                            boolean isNeedDivider = false;
                            int countMax = 0;
                            String lastItem = "";

                            // count the items between the final discount title and its footer
                            for (RptBestsellerItem item : rekapItem) {
                                if (isNeedDivider) {
                                    if (item.ItemName.equals("Footer Diskon Final")) {
                                        isNeedDivider = false;
                                        break;
                                    }
                                    lastItem = item.ItemName;
                                    countMax++;
                                }

                                if (item.ItemName.equals("Judul Diskon Final")) {
                                    isNeedDivider = true;
                                }
                            }

                            rekapLoop:
                            for (RptBestsellerItem rekapitem : rekapItem) {

                                for (DetailItemParsedXml itemDetail : detailItem) {
                                    String rekapLine;
                                    if (rekapitem.ItemName.equals("Judul Diskon Final")) {
                                        // When the block holds only a single "Diskon Final" line,
                                        // the title and footer are both skipped, so that line
                                        // prints alone without dashed frames.
                                        if (countMax == 1 && lastItem.equals("Diskon Final")) {
                                            continue;
                                        }

                                        String labelJudulDiskon = "Diskon Final";

                                        // This centres "Diskon Final" (12 characters): (48 - 12) /
                                        // 2 = 18 leading spaces, or 14 leading spaces at 40
                                        // columns.
                                        for (int i = 0; i < (printSize - rekapitem.ItemName.replace("Judul ", "").length()) / 2; i++) {
                                            labelJudulDiskon = " " + labelJudulDiskon;
                                        }

                                        rekapLine = itemDetail.Text.replace(
                                                "$ItemName",
                                                txnDashLine + "\n" +
                                                        labelJudulDiskon + "\n" +
                                                        txnDashLine)
                                                .replace(" = ", "")
                                                .replace(" x $Quantity", "")
                                                .replace("$SubTotal", "");
                                        // While this flag is set, every entry up to the footer
                                        // takes the branch without quantity, so discount lines
                                        // print only a name and an amount.
                                        isNeedDivider = true;
                                    } else if (rekapitem.ItemName.equals("Footer Diskon Final")) {
                                        if (countMax == 1 && lastItem.equals("Diskon Final")) {
                                            isNeedDivider = false;
                                            continue;
                                        }
                                        rekapLine = txnDashLine;
                                        isNeedDivider = false;
                                    } else if (rekapitem.ItemName.contains(context.getResources().getString(R.string.final_discount)) ||
                                            rekapitem.ItemName.equals("Pajak") ||
                                            rekapitem.ItemName.equals("Pembulatan") ||
                                            isNeedDivider
                                    ) {
                                        String totalrs = util.formatDecimalToPrice(context, rekapitem.Total);
                                        String itemname = itemDetail.Text.replace("$ItemName", rekapitem.ItemName)
                                                .replace(" x $Quantity", "")
                                                .replace("$SubTotal", totalrs);

                                        // The line already contains the amount, so prepending
                                        // (printSize - length) spaces makes it exactly printSize
                                        // wide and pushes the amount to the right edge. For
                                        // example, a 30-character line at 48 columns gets 18
                                        // spaces. A line that wraps is padded to two full rows
                                        // instead. A line of 2 * printSize or more is left
                                        // unpadded.
                                        if (itemname.length() < printSize) {
                                            for (int i = itemname.length(); i < printSize; i++) {
                                                totalrs = " " + totalrs;
                                            }
                                        } else if (itemname.length() < 2 * printSize) {
                                            for (int i = itemname.length(); i < 2 * printSize; i++) {
                                                totalrs = " " + totalrs;
                                            }
                                        }

                                        rekapLine = itemDetail.Text.replace("$ItemName", rekapitem.ItemName)
                                                .replace(" x $Quantity", "")
                                                .replace("$SubTotal", totalrs);
                                    } else {
                                        String totalrs = util.formatDecimalToPrice(context, rekapitem.Total);
                                        String itemname = itemDetail.Text.replace("$ItemName", rekapitem.ItemName)
                                                .replace("$Quantity", util.formatDecimalToPrice(context, Double.valueOf(rekapitem.Quantity)))
                                                .replace("$SubTotal", totalrs);

                                        if (itemname.length() < printSize) {
                                            for (int i = itemname.length(); i < printSize; i++) {
                                                totalrs = " " + totalrs;
                                            }
                                        } else if (itemname.length() < 2 * printSize) {
                                            for (int i = itemname.length(); i < 2 * printSize; i++) {
                                                totalrs = " " + totalrs;
                                            }
                                        }

                                        rekapLine = itemDetail.Text.replace("$ItemName", rekapitem.ItemName)
                                                .replace("$Quantity", util.formatDecimalToPrice(context, Double.valueOf(rekapitem.Quantity)))
                                                .replace("$SubTotal", totalrs);
                                    }

                                    // A blank result from a template line that carries $ItemName
                                    // drops the whole rekap entry. A blank line without $ItemName
                                    // skips only that template line.
                                    if (itemDetail.Text.contains("$ItemName") && rekapLine.trim().isEmpty()) continue rekapLoop;
                                    if (!itemDetail.Text.contains("$ItemName") && rekapLine.trim().isEmpty()) continue;

                                    // 220 models switch fonts by the Label's pixel size. Other
                                    // models reset the text style before each line.
                                    if (epsonPrinterSeries.contains("220")) {
                                        if (fontSize.equals("32px")) {
                                            builder.addTextFont(0);
                                        } else if (fontSize.equals("24px")) {
                                            builder.addTextFont(1);
                                        }
                                    } else {
                                        builder.addTextStyle(0, 0, 1, 1);
                                    }

                                    if (fontAlign.equals("Center")) {
                                        builder.addTextAlign(1);
                                    } else if (fontAlign.equals("Left")) {
                                        builder.addTextAlign(0);
                                    } else if (fontAlign.equals("Right")) {
                                        builder.addTextAlign(2);
                                    }

                                    builder.addText(rekapLine + "\n");
                                }
                            }
                        } else if (tag.toLowerCase().equals("footer")) {
                            currentSection = "Footer";
                        }
                    } else if (event == XmlPullParser.TEXT) {
                        value = parserheader.getText();
                    } else if (event == XmlPullParser.END_TAG) {
                        // Labels outside DetailItem are filled in and printed at once. Labels
                        // inside DetailItem are stored as per-item templates for the rekap
                        // section.
                        if (tag.equals("Label") && !value.equals("")) {
                            if (!currentSection.equals("DetailItem")) {
                                String valueBuilt = value.replace("$OpenDate", dateStart + ", " + timeStart)
                                        .replace("$OpenedBy", openCloseOutlet.OpenedBy)
                                        .replace("$ModalAwal", modalAwalStr)
                                        .replace("$CompanyName", options.CompanyName)
                                        .replace("$CompanyAddress", options.CompanyAddress)
                                        .replace("$CompanyPhone", options.CompanyPhone)

                                        .replace("$TotalPenjualan", pjTotalSebelumPajakStr)
                                        .replace("$PemasukanLain", pemasukan)
                                        .replace("$TotalPengeluaran", pengeluaran)
                                        .replace("$UangDiLaci", pjTotalSetelahPajakStr)

                                        .replace("$BayarTunai", pjPenjualanTunaiStr)
                                        .replace("$BayarNonTunai", paymentstr)

                                        .replace("$Setor", ttlPajakStr)
                                        .replace("$SisaSistem", pjTotalDiscountStr)
                                        .replace("$SisaAktual", pjTotalPembayaranStr)
                                        .replace("$Selisih", ttlNoneceStr)

                                        .replace("$CloseDate", dateFinish)
                                        .replace("$ClosedBy", openCloseOutlet.ClosedBy)

                                        .replace("--------------------------------", line)
                                ;

                                if (epsonPrinterSeries.contains("220")) {
                                    if (fontSize.equals("32px")) {
                                        builder.addTextFont(0);
                                    } else if (fontSize.equals("24px")) {
                                        builder.addTextFont(1);
                                    }
                                }

                                if (fontAlign.equals("Center")) {
                                    builder.addTextAlign(1);
                                } else if (fontAlign.equals("Left")) {
                                    builder.addTextAlign(0);
                                } else if (fontAlign.equals("Right")) {
                                    builder.addTextAlign(2);
                                }

                                builder.addText(valueBuilt + "\n");
                            } else {
                                DetailItemParsedXml success = new DetailItemParsedXml();
                                success.AtributFontSize = fontSize;
                                success.AtributFontAlign = fontAlign;
                                success.Text = value;
                                detailItem.add(success);
                            }
                        } else if ((tag.equals("Logo") || tag.equals("OrderLogo")) && logoBitmap != null) {
                            try {
                                // The logo is drawn from its top-left corner at full bitmap size
                                // with brightness -2.0. Compression comes from getCompress(2),
                                // which gives 0.
                                builder.addImage(logoBitmap, 0, 0,
                                        logoBitmap.getWidth(),
                                        logoBitmap.getHeight(),
                                        1,
                                        0,
                                        0,
                                        -2.0,
                                        getCompress(2));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                util.Alert(context, "Gagal cetak logo : " + exception.toString());
                            }
                        }
                    }
                    event = parserheader.next();
                }
                // The flag becomes false only after the parser reaches the end of the document. A
                // parse error leaves it true.
                parsingComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
                util.Alert(context, e.toString());
            }

            is.close();

            // These blank lines feed the paper past the tear or cut position before the optional
            // cut.
            builder.addText("\n\n\n\n\n\n");
            epsonCut(context, builder, options);

        } catch (EposException e) {
            printerResult.setEposException(e);
            util.Alert(context, "Gagal cetak epos : " + e.toString());
        } catch (Exception e) {
            util.Alert(context, "Gagal cetak : " + e.toString());
        }

        return builder;
    }

    /**
     * The cut is added only when the printer address string carries both "#autocut" and "TM", or
     * when printer type 7 or 2 has EpsonEnableCut turned on in the "FooterPowered" preferences
     * (off by default).
     */
    public static void epsonCut(Context context, Builder builder, GoposOptions options) throws EposException {
        boolean cutPrinter = false;

        // printer types 7 and 2 cut only when it is enabled in the settings
        if (options.PrinterMacAddress.contains("#autocut") && options.PrinterMacAddress.contains("TM")) {
            cutPrinter = true;
        } else if (options.TMPrinter == 7 || options.TMPrinter == 2) {
            SharedPreferences sharedPreferencesEpson = context.getSharedPreferences("FooterPowered", Context.MODE_PRIVATE);
            cutPrinter = sharedPreferencesEpson.getBoolean("EpsonEnableCut", false);
        }

        if (cutPrinter) {
            builder.addCut(0);
        }
    }

    /**
     * Returns 1 only when comp is 1. Every other value, including the 2 passed above, gives 0.
     */
    private int getCompress(int comp) {
        int compress = 0;
        if (comp == 1) {
            compress = 1;
        }
        return compress;
    }

    private class CByte {
        private byte[] aBytes;
        private String isi;

        private CByte(byte[] aByte, String isi) {
            this.aBytes = aByte;
            this.isi = isi;
        }
    }

    /**
     * Holds one DetailItem Label text, with the font size and alignment that were in effect when
     * its start tag was read.
     */
    private class DetailItemParsedXml {
        private String AtributFontSize = "";
        private String AtributFontAlign = "";
        private String Text = "";
    }
}
