package com.brinolia.nuta.feature.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail;
import com.brinolia.nuta.dataclass.RptBestsellerItem;
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds the Epson print job for the close-outlet receipt from the XML template
 * and the outlet figures.
 */
public class GenerateCloseOutletBytes
{
        private class DetailItemParsedXml
        {
            private String AtributFontSize="";
            private String AtributFontAlign="";
            private String Text="";
        }

        /**
         * Starts true and is set to false only after the template loop reaches END_DOCUMENT
         * without throwing.
         */
        public volatile boolean parsingComplete = true;

        /**
         * Builds the close-outlet receipt as an Epson Builder. Returns null when result is null.
         * On a failure it shows an alert and returns whatever was added before the failure.
         */
        public Builder createReceiptData(OpenCloseOutlet mCloseOutlet, ArrayList<RingkasanPenjualan> mRingkasanPenjualan, double Difference, String mTemplateClosed, GoposOptions goptions, Context context, EpsonResult result, String Model)
        {
            int LineMaks;
            String GarisNuta = "------------------------------------------------";
            // Models containing "220", and the generic "TM Printer", get a 40-column line; all
            // others get 48. GarisNuta is kept to exactly LineMaks dashes so it spans one printed
            // row.
            if(Model.contains("220") || Model.equals("TM Printer")) {
                LineMaks = 40;
                GarisNuta = "----------------------------------------";
            }
            else
                LineMaks = 48;

            String GarisSama="";
            // GarisSama is LineMaks '=' characters, 40 or 48. It frames the final-discount block.
            for (int i=0;i<LineMaks;i++)
            {
                GarisSama=GarisSama+"=";
            }

            Builder printer = null;
            double _StartingCash=0,_Withdrawal=0,_TotalCashSales=0,_Expense=0,_OtherIncome=0;
            String strRupiah="",_TotalSales="",_expectedBalance="",_UangLaci="",_actualBalance="",_Difference="",_CashSales="",_NonCashSales="",_Expense1="",_OtherIncome1="",_Setor="",startingCash="";
            String TemplateClosed = mTemplateClosed;
            String CloseDate = "",OpenDate="",OpenTime="";

            // Without a result holder nothing is built, and the caller receives null.
            if (result == null) {
                return printer;
            }
            // Clears the status and exceptions left by an earlier job, so the caller only sees
            // what this job sets.
            result.setPrinterStatus(0);
            result.setBatteryStatus(0);
            result.setEposException(null);
            result.setEpsonIoException(null);
            InputStream inputStream=null;
            try
            {
                final String printerName;
                // "TM Printer" is built as TM-U220 and any TM-T82X variant as TM-T82. Every later
                // "220" check uses printerName, not Model.
                if(Model.equals("TM Printer"))
                    printerName="TM-U220";
                else if(Model.contains("TM-T82X"))
                    printerName="TM-T82";
                else
                    printerName=Model;
                printer = new Builder(printerName, 6);

                OpenDate = util.getStrLongDate(mCloseOutlet.OpenDate);
                CloseDate = util.getStrLongDate(mCloseOutlet.CloseDate)+", "+mCloseOutlet.CloseTime;

                OpenTime = mCloseOutlet.OpenTime;
                //Tanpa tanggal buka: pakai tanggal dan jam sekarang
                if (OpenDate.isEmpty())
                {
                    StrTanggalJam mStrTanggalJam = util.GetTanggalJamNow();
                    OpenDate=mStrTanggalJam.Tanggal_yyyy_MM_dd;
                    OpenTime=mStrTanggalJam.Jam;
                }

                strRupiah = context.getResources().getString(R.string.simbol_uang);
                _StartingCash =  mCloseOutlet.StartingCash;
                _Withdrawal = mCloseOutlet.Withdrawal;
                _TotalCashSales = mCloseOutlet.TotalCashSales;
                _Expense = mCloseOutlet.Expense;
                _OtherIncome = mCloseOutlet.OtherIncome;
                // The text is removed only on an exact match, including the spacing and the
                // trailing newline. If the template line differs in any way, it stays and prints a
                // zero amount.
                if(_OtherIncome == 0)
                    TemplateClosed = TemplateClosed.replace(
                            "<Label>Pemasukan Lain  : $PemasukanLain</Label>\n",
                            "");
                if(_Expense == 0)
                    TemplateClosed = TemplateClosed.replace(
                            "<Label>Pengeluaran     : $TotalPengeluaran</Label>\n",
                            "");

                startingCash = strRupiah+util.formatDecimalToPrice(context,_StartingCash);
                _TotalSales = strRupiah+ util.formatDecimalToPrice(context,mCloseOutlet.TotalSales);
                // Cash in drawer = starting cash + cash sales + other income - expense. For
                // example, 100000 + 250000 + 20000 - 50000 = 320000.
                _UangLaci = strRupiah+ util.formatDecimalToPrice(context,mCloseOutlet.StartingCash +mCloseOutlet.TotalCashSales+mCloseOutlet.OtherIncome-mCloseOutlet.Expense);
                _CashSales = strRupiah+util.formatDecimalToPrice(context,_TotalCashSales);
                // Non-cash sales are total sales minus cash sales. For example, 400000 - 250000 =
                // 150000.
                _NonCashSales = strRupiah+ util.formatDecimalToPrice(context, mCloseOutlet.TotalSales -mCloseOutlet.TotalCashSales);

                int WdrawalInt = mCloseOutlet.DetailCloseOutlet.size();

                //Untuk non tunai
                if(WdrawalInt > 1){
                    for (OpenCloseOutletDetail wdrItem : mCloseOutlet.DetailCloseOutlet)
                    {
                        _NonCashSales = _NonCashSales+
                                "\n"+
                                "  - "+wdrItem.AccountName+" : "+
                                util.formatDecimalToPrice(context,wdrItem.Amount);
                    }
                }
                _Setor = strRupiah+ util.formatDecimalToPrice(context,_Withdrawal);
                _expectedBalance = strRupiah+ util.formatDecimalToPrice(context,mCloseOutlet.ExpectedBalance);
                _actualBalance = strRupiah+ util.formatDecimalToPrice(context,mCloseOutlet.ActualBalance);
                _Difference = strRupiah + util.formatDecimalToPrice(context, mCloseOutlet.Difference);

                _OtherIncome1 = util.formatDecimalToPrice(context, _OtherIncome);
                _Expense1 = strRupiah+ util.formatDecimalToPrice(context,_Expense);
                _OtherIncome1 = strRupiah+ util.formatDecimalToPrice(context,_OtherIncome);

                Bitmap bitmapToPrint =null;
                if (!goptions.CompanyLogoLink.isEmpty())
                {
                    String _CompanyLogoLink;
                    // From Android Q on, the logo is read from the app's own pictures folder;
                    // before that, from the public pictures folder. CompanyLogoLink is
                    // concatenated directly, so it must begin with a path separator.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        _CompanyLogoLink=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +goptions.CompanyLogoLink;
                    }else{
                        _CompanyLogoLink=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +goptions.CompanyLogoLink;
                    }
                    // If decoding fails (bitmap is null), the receipt prints without a logo.
                    bitmapToPrint = BitmapFactory.decodeFile(_CompanyLogoLink);
                    if (bitmapToPrint!=null)
                    {
                        // Only 220-class printers get the logo rescaled, to a fixed 192x50. Other
                        // models print it at its original size.
                        if (printerName.contains("220"))
                            bitmapToPrint= Bitmap.createScaledBitmap(bitmapToPrint, 192, 50, true);
                    }
                }
                try
                {
                    // A failure here is ignored so that the receipt is still built.
                    printer.addPulse(0, 1);
                }
                catch ( EposException ignored){
                }

                inputStream = new ByteArrayInputStream(TemplateClosed.getBytes());
                XmlPullParserFactory pullParserFactory;

                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(inputStream, null);

                ArrayList<DetailItemParsedXml> mDetailItemParsedXml = new ArrayList<DetailItemParsedXml>();
                ArrayList<RptBestsellerItem> mRptBestsellerItem = new ArrayList<RptBestsellerItem>();
                // Sales summary rows are converted up front. A non-numeric qty or total throws
                // NumberFormatException, which skips the whole template and lands in the outer
                // catch.
                for (RingkasanPenjualan ringkasan : mRingkasanPenjualan)
                {
                    RptBestsellerItem mlocal = new RptBestsellerItem();
                    mlocal.ItemName=ringkasan.getItem();
                    mlocal.Quantity = Double.parseDouble(ringkasan.getQty());
                    mlocal.Total = Double.parseDouble(ringkasan.getTotal());
                    mRptBestsellerItem.add(mlocal);
                }
                try
                {
                    String AtributFontSize="",AtributFontAlign="";
                    String NodeSebelumnya="Root";
                    int eventType = parser.getEventType();
                    String Label = null;

                    // DetailItem labels are only collected as line templates, and the rekap start
                    // tag prints every item through the templates collected so far. A DetailItem
                    // section must therefore come before rekap in the template, or no item lines
                    // are printed.
                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        String tagName = parser.getName();
                        switch (eventType)
                        {
                            case XmlPullParser.START_TAG:
                                if (tagName.toLowerCase().equals("header"))
                                    NodeSebelumnya="Header";
                                if (tagName.toLowerCase().equals("detailitem"))
                                    NodeSebelumnya="DetailItem";
                                else if (tagName.equals("Label")) {
                                    try {
                                        // Missing attributes become "" so the equals checks below
                                        // never see null. The values persist until the next Label
                                        // start tag, and both item and summary lines use them.
                                        AtributFontSize = parser.getAttributeValue(null,"FontSize");
                                        AtributFontAlign = parser.getAttributeValue(null,"FontAlign");
                                        if (AtributFontSize==null)
                                            AtributFontSize="";
                                        if (AtributFontAlign==null)
                                            AtributFontAlign="";
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                }
                                // This first pass counts the rows between the "Judul Diskon Final"
                                // and "Footer Diskon Final" markers. JudulDiskonText keeps the
                                // name of the last such row.
                                if (tagName.toLowerCase().equals("rekap")) {
                                    //Cari item di antara "Judul Diskon Final" dan "Footer Diskon Final"
                                    int JudulDiskon=0;
                                    int JumlahItemDiskon=0;
                                    String JudulDiskonText = "";
                                    for (RptBestsellerItem mRptBestsellerItem2 : mRptBestsellerItem)
                                    {
                                        if (JudulDiskon==1) {
                                            if (mRptBestsellerItem2.ItemName.equals("Footer Diskon Final")) {
                                                JudulDiskon = 0;
                                                break;
                                            }
                                            JudulDiskonText = mRptBestsellerItem2.ItemName;
                                            JumlahItemDiskon+=1;
                                        }
                                        if (mRptBestsellerItem2.ItemName.equals("Judul Diskon Final")) {
                                            JudulDiskon =1;
                                        }
                                    }
                                    // Each summary row is printed once per collected DetailItem
                                    // template line, in template order.
                                    LoopItem:
                                    for (RptBestsellerItem mRptBestsellerItem2 : mRptBestsellerItem)
                                    {
                                        for (DetailItemParsedXml mDetailItemParsedXml2 : mDetailItemParsedXml)
                                        {
                                            String LabelItem;
                                            String StrDiskon="Diskon Final";
                                            if(mRptBestsellerItem2.ItemName.equals("Judul Diskon Final"))
                                            {
                                                //Hanya satu item "Diskon Final": judul tidak dicetak
                                                if (JumlahItemDiskon==1 && JudulDiskonText.equals("Diskon Final"))
                                                    continue;
                                                // Centers "Diskon Final" by prepending (LineMaks -
                                                // 12) / 2 spaces. That is 18 spaces at 48 columns
                                                // and 14 at 40.
                                                for(int j=0;j<(LineMaks-mRptBestsellerItem2.ItemName.replace("Judul ","").length())/2; j++) {
                                                    StrDiskon = " " + StrDiskon;
                                                }
                                                // The title replaces $ItemName with three lines
                                                // (rule, centered title, rule) and strips the
                                                // quantity and subtotal parts of the template.
                                                LabelItem = mDetailItemParsedXml2.Text
                                                        .replace("$ItemName", GarisSama+"\n"+StrDiskon+"\n"+GarisSama)
                                                        .replace(" = ", "")
                                                        .replace(" x $Quantity", "")
                                                        .replace("$SubTotal", "");
                                                JudulDiskon = 1;
                                            }
                                            else if (mRptBestsellerItem2.ItemName.equals("Footer Diskon Final"))
                                            {
                                                if (JumlahItemDiskon==1 && JudulDiskonText.equals("Diskon Final")) {
                                                    JudulDiskon = 0;
                                                    continue;
                                                }
                                                LabelItem = GarisSama;
                                                JudulDiskon = 0;
                                            }
                                            else if (!mRptBestsellerItem2.ItemName.contains(context.getResources().getString(R.string.final_discount))&&
                                                    !mRptBestsellerItem2.ItemName.equals("Pajak")&&
                                                    !mRptBestsellerItem2.ItemName.equals("Pembulatan")&&
                                                    JudulDiskon==0
                                            )
                                            {
                                                String StrTotal = util.formatDecimalToPrice(context, mRptBestsellerItem2.Total);
                                                String StrItemName=mDetailItemParsedXml2.Text
                                                        .replace("$ItemName", mRptBestsellerItem2.ItemName)
                                                        .replace("$Quantity", util.formatDecimalToPrice(context,Double.valueOf(mRptBestsellerItem2.Quantity)))
                                                        .replace("$SubTotal", StrTotal);
                                                // Right-aligns the total by prepending one space per
                                                // column missing from the filled line. For example,
                                                // a 30-character line at 48 columns gets 18 spaces.
                                                // Lines between one and two rows long are padded to
                                                // end at two rows; longer lines get no padding.
                                                if (StrItemName.length()<LineMaks)
                                                {
                                                    for (int i=StrItemName.length();i<LineMaks;i++)
                                                    {
                                                        StrTotal=" "+StrTotal;
                                                    }
                                                }
                                                else if (StrItemName.length()<LineMaks*2) {
                                                    for (int i=StrItemName.length();i<LineMaks*2;i++)
                                                    {
                                                        StrTotal=" "+StrTotal;
                                                    }
                                                }
                                                // The template is filled again with the padded
                                                // total, so the padding counts against the unpadded
                                                // line length.
                                                LabelItem = mDetailItemParsedXml2.Text
                                                        .replace("$ItemName", mRptBestsellerItem2.ItemName)
                                                        .replace("$Quantity", util.formatDecimalToPrice(context,Double.valueOf(mRptBestsellerItem2.Quantity)))
                                                        .replace("$SubTotal", StrTotal);
                                            }
                                            else
                                            {
                                                //Diskon final, pajak, pembulatan dan item diskon dicetak tanpa jumlah
                                                String StrTotal = util.formatDecimalToPrice(context, mRptBestsellerItem2.Total);
                                                String StrItemName=mDetailItemParsedXml2.Text
                                                        .replace("$ItemName", mRptBestsellerItem2.ItemName)
                                                        .replace(" x $Quantity", "")
                                                        .replace("$SubTotal", StrTotal);
                                                if (StrItemName.length()<LineMaks)
                                                {
                                                    for (int i=StrItemName.length();i<LineMaks;i++)
                                                    {
                                                        StrTotal=" "+StrTotal;
                                                    }
                                                }
                                                else if (StrItemName.length()<LineMaks*2) {
                                                    for (int i=StrItemName.length();i<LineMaks*2;i++)
                                                    {
                                                        StrTotal=" "+StrTotal;
                                                    }
                                                }
                                                LabelItem = mDetailItemParsedXml2.Text
                                                        .replace("$ItemName", mRptBestsellerItem2.ItemName)
                                                        .replace(" x $Quantity", "")
                                                        .replace("$SubTotal", StrTotal);
                                            }
                                            // A blank line from a template containing $ItemName
                                            // skips all remaining templates for this row. A blank
                                            // line from any other template skips only that
                                            // template line.
                                            if(mDetailItemParsedXml2.Text.contains("$ItemName"))
                                            {
                                                if (LabelItem.trim().isEmpty())
                                                    continue LoopItem;
                                            }
                                            if(!mDetailItemParsedXml2.Text.contains("$ItemName"))
                                                if (LabelItem.trim().isEmpty())
                                                    continue;
                                            // Font size applies only on 220-class printers; other
                                            // models get a fixed text style instead.
                                            if(printerName.contains("220"))
                                            {
                                                if (AtributFontSize.equals("32px"))
                                                    printer.addTextFont(0);
                                                else if (AtributFontSize.equals("24px"))
                                                    printer.addTextFont(1);
                                            }
                                            else
                                                printer.addTextStyle(0, 0, 1, 1);
                                            // An empty or unknown FontAlign adds no alignment, so
                                            // the previous alignment carries over.
                                            if (AtributFontAlign.equals("Center"))
                                                printer.addTextAlign(1);
                                            else if (AtributFontAlign.equals("Left"))
                                                printer.addTextAlign(0);
                                            else if (AtributFontAlign.equals("Right"))
                                                printer.addTextAlign(2);
                                            printer.addText(LabelItem+"\n");
                                        }
                                    }
                                    NodeSebelumnya="rekap";
                                }
                                if (tagName.toLowerCase().equals("footer"))
                                    NodeSebelumnya="Footer";
                                break;
                            case XmlPullParser.TEXT:
                                // Label keeps the last text event. At a Label end tag it holds
                                // that element's text, provided the element has text.
                                Label = parser.getText();
                                break;
                            case XmlPullParser.END_TAG:
                                // The logo is printed where the Logo or OrderLogo element closes.
                                // A failure there is only alerted, and the rest of the receipt
                                // continues.
                                if (tagName.equals("Logo") || tagName.equals("OrderLogo")) {
                                    if (bitmapToPrint != null) {
                                        try {
                                            printer.addImage(bitmapToPrint, 0, 0, bitmapToPrint.getWidth(), bitmapToPrint.getHeight(),
                                                    1, 0, 0, -2.0, getCompress(2));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            util.Alert(context, "Gagal cetak logo : " + e.toString());
                                        }
                                    }
                                }
                                if(tagName.equals("Label")&&!Label.equals("")) {
                                    // Labels after a DetailItem tag are stored as item templates
                                    // until another section tag (rekap, Header, Footer) changes
                                    // NodeSebelumnya.
                                    if (NodeSebelumnya.equals("DetailItem")) {
                                        DetailItemParsedXml mDetailItemParsedXml3 = new DetailItemParsedXml();
                                        mDetailItemParsedXml3.AtributFontSize = AtributFontSize;
                                        mDetailItemParsedXml3.AtributFontAlign = AtributFontAlign;
                                        mDetailItemParsedXml3.Text = Label;
                                        mDetailItemParsedXml.add(mDetailItemParsedXml3);
                                    } else {
                                        // Each placeholder is replaced in turn. A value that
                                        // itself contains a later placeholder name would be
                                        // replaced again.
                                        String LabelCetak = Label.replace("$OpenDate", OpenDate+", "+OpenTime);
                                        LabelCetak = LabelCetak.replace("$OpenedBy", mCloseOutlet.OpenedBy);
                                        LabelCetak = LabelCetak.replace("$ModalAwal", startingCash);
                                        LabelCetak = LabelCetak.replace("$CompanyName", goptions.CompanyName);
                                        LabelCetak = LabelCetak.replace("$CompanyAddress", goptions.CompanyAddress);
                                        LabelCetak = LabelCetak.replace("$CompanyPhone", goptions.CompanyPhone);
                                        LabelCetak = LabelCetak.replace("$TotalPenjualan", _TotalSales);
                                        LabelCetak = LabelCetak.replace("$PemasukanLain", _OtherIncome1);
                                        LabelCetak = LabelCetak.replace("$TotalPengeluaran", _Expense1);
                                        LabelCetak = LabelCetak.replace("$UangDiLaci", _UangLaci);//uang laci
                                        LabelCetak = LabelCetak.replace("$BayarTunai", _CashSales);
                                        LabelCetak = LabelCetak.replace("$BayarNonTunai", _NonCashSales);
                                        LabelCetak = LabelCetak.replace("$Setor", _Setor);
                                        LabelCetak = LabelCetak.replace("$SisaSistem", _expectedBalance);
                                        LabelCetak = LabelCetak.replace("$SisaAktual", _actualBalance);
                                        LabelCetak = LabelCetak.replace("$Selisih", _Difference);
                                        LabelCetak = LabelCetak.replace("$CloseDate", CloseDate);
                                        LabelCetak = LabelCetak.replace("$ClosedBy", mCloseOutlet.ClosedBy);
                                        // Any 32-dash rule in the template is widened to the
                                        // printer's full line width.
                                        LabelCetak = LabelCetak.replace("--------------------------------", GarisNuta);

                                        if(printerName.contains("220"))
                                        {
                                            if (AtributFontSize.equals("32px"))
                                                printer.addTextFont(0);
                                            else if (AtributFontSize.equals("24px"))
                                                printer.addTextFont(1);
                                        }
                                        if (AtributFontAlign.equals("Center"))
                                            printer.addTextAlign(1);
                                        else if (AtributFontAlign.equals("Left"))
                                            printer.addTextAlign(0);
                                        else if (AtributFontAlign.equals("Right"))
                                            printer.addTextAlign(2);
                                        printer.addText(LabelCetak+"\n");
                                    }

                                }
                                break;
                        }
                        eventType = parser.next();

                    }
                    // Template errors are only alerted. The builder still gets the feed and the
                    // cut below, so it can print partially.
                    parsingComplete = false;
                } catch (Exception e){
                    e.printStackTrace();
                    util.Alert(context,e.toString());
                }
                inputStream.close();

                // These blank lines feed the paper past the cutter before the cut.
                printer.addText("\n\n\n\n\n\n");
                epsonCut(context,printer,goptions);
            } catch (EposException e1) {
                // The Epson exception is stored on result so that the caller can inspect it after
                // the alert.
                result.setEposException(e1);
                util.Alert(context,"Gagal cetak epos : "+e1.toString());
            } catch (Exception e2)
            {

                util.Alert(context,"Gagal cetak : "+e2.toString());
            }
            return printer;
        }

}
