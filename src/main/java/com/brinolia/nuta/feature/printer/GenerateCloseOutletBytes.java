package com.brinolia.nuta.feature.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.Detail;
import com.brinolia.nuta.dataclass.DetailX;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.OpenCloseOutlet;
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
import com.brinolia.nuta.dataclass.OpenCloseOutletDetail;
import android.graphics.Matrix;
import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.brinolia.nuta.dataclass.RptBestsellerItem;
import android.content.SharedPreferences;

/**
 * The only instance state is parsingComplete; every other value lives in locals of the method
 * being run, and each call parses its own copy of the template string, so one call does not affect
 * the output of the next.
 */
public class GenerateCloseOutletBytes {

	/**
	 * One chunk of the byte output. aBytes is copied into the final array in the order the chunks
	 * were added; isi keeps the printed text or a tag such as "logo" or "cutter" beside it, and
	 * only aBytes is read when the buffer is assembled.
	 */
	private class CByte {
		private byte[] aBytes;
		private String isi;

		private CByte(byte[] aBytes, String isi) {
			this.aBytes = aBytes;
			this.isi = isi;
		}
	}

	/**
	 * A Label captured inside the DetailItem section: its raw text, with $ItemName, $Quantity and
	 * $SubTotal still unfilled, plus the FontSize and FontAlign it was declared with. The rekap
	 * expansion fills one copy of this text per summary row. The fields start as empty strings, so
	 * the equals checks on them never see null.
	 */
	private class DetailItemParsedXml
	{
		private String AtributFontSize = "";
		private String AtributFontAlign = "";
		private String Text = "";
	}

	/**
	 * Starts true. Each method below sets it to false once its parser reaches END_DOCUMENT without
	 * an exception, and nothing in this class sets it back to true. It is volatile, so another
	 * thread polling it sees that write.
	 */
	public volatile boolean parsingComplete = true;
	
	/**
	 * Builds the raw byte stream in five steps: an optional drawer command, money strings from
	 * closeOutlet, a walk over the XML that adds pieces to arrBytesPrint, a tail of feed and
	 * optional cut, and one concatenated array. Parse errors are printed and whatever was
	 * collected is still returned, so a broken template gives a partial receipt instead of an
	 * exception.
	 */
	public byte[] getBytesPrint(OpenCloseOutlet closeOutlet, ArrayList<Detail> arrPaymentDetail, ArrayList<RingkasanPenjualan> arrRekapDiskonPajakPembulatan, double returnProdukTotal, String xmlcontentTask, GoposOptions goposoptions, Context context) {
		// Column count used to centre the final-discount title, to size the double rule and to pad
		// summary subtotals: 48 for printer codes 5, 2 and 7, otherwise 32. Label alignment for
		// codes 3 and 4 further down uses fixed widths of 32 and 31 instead.
		int paperWidth = 32;
		ArrayList<CByte> arrBytesPrint = new ArrayList<CByte>();
		if(goposoptions.TMPrinter == 5 || goposoptions.TMPrinter == 2 || goposoptions.TMPrinter == 7) {
			paperWidth = 48;
		}

		// Alignment command put in front of every text piece for codes 3, 4 and 5. Labels and
		// summary lines reassign it when they set an alignment, and the closing feed reuses
		// whatever value it last held.
		byte[] PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

		// A row of '=' exactly paperWidth long, for example 32 characters, placed above and below
		// the final-discount title and used as the footer of that block.
		String garisGanda = "";
		for (int i = 0; i < paperWidth; i++) {
			garisGanda = garisGanda + "=";
		}

		try {
			// The drawer command is added first, so it comes before any text in the output. Code 4
			// always gets the single byte 0x07. Codes 5 and 3 get the five-byte ESC p sequence
			// only when the printer address string carries the #autodrawer marker.
			if (goposoptions.TMPrinter == 4) {
				byte[] tBytes = new byte[1];
				tBytes[0] = 0x07;
				arrBytesPrint.add(new CByte(tBytes, "drawer"));
			} else if (goposoptions.TMPrinter == 5 && goposoptions.PrinterMacAddress.contains("#autodrawer")) {
				byte[] tBytes = new byte[5];
				tBytes[0] = 0x1b;
				tBytes[1] = 0x70;
				tBytes[2] = 0;
				tBytes[3] = (byte) 10;
				tBytes[4] = (byte) 10;
				arrBytesPrint.add(new CByte(tBytes, "Drawer"));
			} else if (goposoptions.TMPrinter == 3 && goposoptions.PrinterMacAddress.contains("#autodrawer")) {
				byte[] tBytes = new byte[5];
				tBytes[0] = 0x1b;
				tBytes[1] = 0x70;
				tBytes[2] = 0;
				tBytes[3] = (byte) 10;
				tBytes[4] = (byte) 10;
				arrBytesPrint.add(new CByte(tBytes, "Drawer"));
			}

			// The open date is formatted from OpenDate alone. The close line joins the formatted
			// CloseDate, a comma and CloseTime, and it fills $CloseDate.
			String openDate = util.getStrLongDate(closeOutlet.OpenDate);
			String closeDateTime = util.getStrLongDate(closeOutlet.CloseDate) + ", " + closeOutlet.CloseTime;
			String jamOpen = closeOutlet.OpenTime;
			// When the open date formats to an empty string, today's date and the current time are
			// used in its place, so $OpenDate still gets a date.
			if(openDate.isEmpty()){
				StrTanggalJam tanggalJam = util.GetTanggalJamNow();
				openDate = tanggalJam.Tanggal_yyyy_MM_dd;
				jamOpen = tanggalJam.Jam;
			}

			// Every money string below is this currency symbol followed by the output of
			// util.formatDecimalToPrice.
			String simbolRupiah = context.getResources().getString(R.string.simbol_uang);
			String modalAwal = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.StartingCash);

			double totalPengeluaran = closeOutlet.Expense;
			double totalPenjualan = closeOutlet.TotalSales;
			double totalPemasukanLain = closeOutlet.OtherIncome;
			double setoranKeBank = closeOutlet.Withdrawal;

			// Cash expected in the drawer counts cash sales only: StartingCash + TotalCashSales +
			// OtherIncome − Expense. For example 100000 + 250000 + 20000 − 30000 gives 340000.
			double uangDiLaci = closeOutlet.StartingCash + closeOutlet.TotalCashSales + totalPemasukanLain - totalPengeluaran;

			// A zero expense removes its whole Label line from the template before parsing. The
			// match is exact, including the spacing and the trailing newline, so a template that
			// writes this line differently keeps it and prints a zero amount.
			if (totalPengeluaran == 0) {
				xmlcontentTask = xmlcontentTask.replace("<Label>Pengeluaran     : $TotalPengeluaran</Label>\n","");
			}

			// The other-income line is removed in the same way, with the same exact-text rule.
			if (totalPemasukanLain == 0) {
				xmlcontentTask = xmlcontentTask.replace("<Label>Pemasukan Lain  : $PemasukanLain</Label>\n","");
			}

			String totalPenjualanStr = simbolRupiah + util.formatDecimalToPrice(context, totalPenjualan);
			String uangDiLaciStr = simbolRupiah + util.formatDecimalToPrice(context, uangDiLaci);
			String bayarTunaiStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.TotalCashSales);
			String bayarNonTunaiStr = "";

			// Builds the $BayarNonTunai block: one line starting with '*' per payment method with
			// its total, followed by ' -account : amount' lines for each account under it, and one
			// extra newline at the end. An empty list leaves the placeholder replaced by an empty
			// string.
			if (arrPaymentDetail.size() >= 1) {
				String strTransfer = "";
				for (Detail detailTransfer : arrPaymentDetail) {
					// Pads the payment name so the colons line up. The inclusive loop adds 14 −
					// length + 1 spaces, so 'Transfer' (8 characters) gets 7 spaces and its colon
					// sits at index 16, after the '*'. A name of 15 characters or more gets no
					// padding and pushes the colon further right.
					int banyakRuang = 14 - detailTransfer.getPaymentName().length();
					String ruangbaris = "";
					for (int ii = 0; ii <= banyakRuang; ii++) {
						ruangbaris = " " + ruangbaris;
					}

					strTransfer = strTransfer + "*" + detailTransfer.getPaymentName() + ruangbaris + ": " + simbolRupiah + util.formatDecimalToPrice(context, detailTransfer.getTotal()) + "\n";

					String strDetailTransfer = "";
					for (DetailX detailX : detailTransfer.getDetail()) {
						strDetailTransfer = strDetailTransfer + " -" + detailX.getAccountName() + " : " + simbolRupiah + util.formatDecimalToPrice(context, detailX.getTotal()) + "\n";
					}

					strTransfer += strDetailTransfer;
				}

				bayarNonTunaiStr = strTransfer + "\n";
				Log.d("str", bayarNonTunaiStr);
			}

			String setoranKeBankStr = simbolRupiah + util.formatDecimalToPrice(context, setoranKeBank);

			String totalPengeluaranStr = simbolRupiah + util.formatDecimalToPrice(context, totalPengeluaran);

			String totalPemasukanLainStr = simbolRupiah + util.formatDecimalToPrice(context, totalPemasukanLain);

			// $SisaSistem prints ExpectedBalance, $SisaAktual prints ActualBalance and $Selisih
			// prints Difference, each as stored on closeOutlet; none of them is recomputed here.
			String targetSisaSistemStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.ExpectedBalance);
			String sisaAktualKeuanganStr = simbolRupiah + util.formatDecimalToPrice(context, Double.valueOf(closeOutlet.ActualBalance));

			String differenceStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.Difference);

			//GENERATE IMAGE LOGO
			String filePath = "";
			// Below API 29 the logo is read from the shared public Pictures directory, and from 29
			// on from the app's own external Pictures directory. CompanyLogoLink is appended to
			// the directory path exactly as it is, so it must start with its own path separator.
			if (Build.VERSION.SDK_INT < 29) {
				filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + goposoptions.CompanyLogoLink;
			}else{
				filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + goposoptions.CompanyLogoLink;
			}
			// decodeFile gives null when the file is missing or cannot be decoded; a null logo
			// only means that the Logo tag prints nothing.
			Bitmap imageLogo = BitmapFactory.decodeFile(filePath);
			if (goposoptions.TMPrinter == 2) {
				BitmapFactory.decodeResource(context.getResources(), R.drawable.pesananepson);
			}else {
				BitmapFactory.decodeResource(context.getResources(), R.drawable.pesanan);
			}

			//PARSE XML TO BYTE
			InputStream stream = new ByteArrayInputStream(xmlcontentTask.getBytes());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, null);

			byte[] textBytes;

			ArrayList<DetailItemParsedXml> arrDetailItemParsedXml = new ArrayList<DetailItemParsedXml>();

			try {
				// tagSection changes only on header, detailitem and rekap start tags. A Label
				// after the DetailItem block has closed therefore still counts as DetailItem until
				// a rekap or header tag opens.
				int eventType = parser.getEventType();
				String tagSection = "Root";//Root,Header,DetailItem,rekap
				// Holds the most recent TEXT event. Whitespace between tags is reported as text
				// too, so a Label end tag uses whatever text event came last before it.
				String text = null;
				String AtributFontSize = "";
				String AtributFontAlign = "";
				// font format and alignment keep their last value across labels
				int printFontFormat = 1;
				// printfont receives 48, 49 and 50 for left, centre and right alignment;
				// printFontFormat is 0 for 32px labels and 1 for 24px labels.
				int printAlignment = 48;
				String arrItemLines[];
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName returns null on TEXT events; only the tag cases below read name.
					String name = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:

							// Section tags are matched without regard to case, while Label, Logo
							// and OrderLogo must match their exact case.
							if (name.toLowerCase().equals("header")) {
								tagSection = "Header";
							}
							if (name.toLowerCase().equals("detailitem")) {
								tagSection = "DetailItem";
							}
							if (name.equals("Label")) {
								// The attributes are read at the start tag and kept in locals
								// until the matching end tag copies or applies them. A missing
								// attribute becomes an empty string, so the later equals checks
								// simply match nothing.
								AtributFontSize = parser.getAttributeValue(null, "FontSize");
								AtributFontAlign = parser.getAttributeValue(null, "FontAlign");

								if(AtributFontSize==null) AtributFontSize="";
								if(AtributFontAlign==null) AtributFontAlign="";
							}
							// The summary is expanded at the rekap start tag. It uses only the
							// detail templates collected before this point, so the DetailItem
							// section has to come earlier in the template or the summary prints
							// nothing.
							if (name.toLowerCase().equals("rekap")){
								tagSection="rekap";

								// First pass: find the rows between 'Judul Diskon Final' and
								// 'Footer Diskon Final', counting them and keeping the name of the
								// last one. For the rows [Judul Diskon Final, Diskon Final, Footer
								// Diskon Final] this gives a count of 1 and the name 'Diskon
								// Final'.
								boolean daftarItemDsikon = false;
								int totalDataDiskonFinal = 0;
								String namaDiskonFinal = "";
								for (RingkasanPenjualan ringkasanpenjualan : arrRekapDiskonPajakPembulatan) {
                                    if (daftarItemDsikon == true) {
                                        if (ringkasanpenjualan.getItem().equals("Footer Diskon Final")) {
                                            daftarItemDsikon = false;
                                            break;
                                        }

                                        namaDiskonFinal = ringkasanpenjualan.getItem();
                                        totalDataDiskonFinal++;
                                    }

									if (ringkasanpenjualan.getItem().equals("Judul Diskon Final")) {
										daftarItemDsikon = true;
									}
								}

								// the flag left by the scan above carries over into the listing
								boolean diskonFinal = daftarItemDsikon;

								// Second pass: every summary row is tried against every detail
								// template, so a detail template of two labels prints two lines
								// per row. diskonFinal stays true while the rows lie between title
								// and footer, which makes those rows print without a quantity.
								for (RingkasanPenjualan ringkasanpenjualan : arrRekapDiskonPajakPembulatan) {
									for (DetailItemParsedXml detailItemParsedXml : arrDetailItemParsedXml) {
										String textRekap;

										if (ringkasanpenjualan.getItem().equals("Judul Diskon Final")) {
											// When the only row in the block is 'Diskon Final',
											// the title and footer are dropped and that row prints
											// as an ordinary line.
											if (totalDataDiskonFinal == 1 && namaDiskonFinal.equals("Diskon Final")) {
												continue;
											}

											String judulRekap = "Diskon Final";
											// Centres the text 'Diskon Final' by putting
											// (paperWidth − 12) / 2 spaces in front of it, because
											// the row name minus 'Judul ' is that same
											// 12-character text: 10 spaces at 32 columns and 18 at
											// 48. $ItemName becomes rule, title and rule on three
											// lines, and ' = ', the quantity part and $SubTotal
											// are removed.
											for (int i = 0; i < (paperWidth - ringkasanpenjualan.getItem().replace("Judul ", "").length()) / 2; i++) {
												judulRekap = " " + judulRekap;
											}

											judulRekap = garisGanda + "\n" + judulRekap + "\n" + garisGanda;
											textRekap = detailItemParsedXml.Text.replace("$ItemName", judulRekap).replace(" = ", "").replace(" x $Quantity", "").replace("$SubTotal", "");
											diskonFinal = true;
										} else {
											String subtotal = "";
											// The footer row prints just the double rule and
											// clears the block flag, so the rows after it show
											// their quantities again.
											if (ringkasanpenjualan.getItem().equals("Footer Diskon Final")) {
												if (totalDataDiskonFinal == 1 && namaDiskonFinal.equals("Diskon Final")) {
													diskonFinal = false;
													continue;
												}
												textRekap = garisGanda;
												diskonFinal = false;
											} else if (ringkasanpenjualan.getItem().contains(context.getResources().getString(R.string.final_discount))
													|| ringkasanpenjualan.getItem().equals("Pajak") || ringkasanpenjualan.getItem().equals("Pembulatan") || diskonFinal) {
												// getTotal is parsed as a double. A non-numeric
												// total throws, which ends the whole parse in the
												// catch below and keeps only what was emitted up to
												// that point.
												subtotal = util.formatDecimalToPrice(context, Double.parseDouble(ringkasanpenjualan.getTotal()));

												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace(" x $Quantity", "").replace("$SubTotal", subtotal);
												// Right-aligns the subtotal. The line is first built
												// unpadded; if it is shorter than paperWidth, width
												// − length spaces go in front of the subtotal so
												// that the rebuilt line is one row wide, and a line
												// that already overflows one row is padded to fill
												// two. For example a 20-character line at 32 columns
												// gets 12 spaces. Lines of 2 × width or more are
												// left as they are.
												if (textRekap.length() < paperWidth) {
													for (int i = textRekap.length(); i < paperWidth; i++) {
														subtotal = " " + subtotal;
													}
												} else if (textRekap.length() < paperWidth * 2) {
													for (int i = textRekap.length(); i < paperWidth * 2; i++) {
														subtotal = " " + subtotal;
													}
												}
												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace(" x $Quantity", "").replace("$SubTotal", subtotal);
											} else {
												subtotal = util.formatDecimalToPrice(context, Double.parseDouble(ringkasanpenjualan.getTotal()));
												// Ordinary rows also fill $Quantity with getQty
												// parsed as a double and formatted as a price, then
												// get the same padding.
												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace("$Quantity", util.formatDecimalToPrice(context, Double.valueOf(Double.parseDouble(ringkasanpenjualan.getQty())))).replace("$SubTotal", subtotal);
												if (textRekap.length() < paperWidth) {
													for (int i = textRekap.length(); i < paperWidth; i++) {
														subtotal = " " + subtotal;
													}
												} else if (textRekap.length() < paperWidth * 2) {
													for (int i = textRekap.length(); i < paperWidth * 2; i++) {
														subtotal = " " + subtotal;
													}
												}
												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace("$Quantity", util.formatDecimalToPrice(context, Double.valueOf(Double.parseDouble(ringkasanpenjualan.getQty())))).replace("$SubTotal", subtotal);
											}
										}

										// an empty item line skips the rest of this summary entry
										if (detailItemParsedXml.Text.contains("$ItemName") && textRekap.trim().isEmpty()) {
											break;
										}
										// A template line with no $ItemName that comes out blank
										// is skipped on its own, and the next template line is
										// still tried for the same row.
										if (!detailItemParsedXml.Text.contains("$ItemName") && textRekap.trim().isEmpty()) {
											continue;
										}

										// Codes 3, 4 and 5 get the alignment command for the
										// template's FontAlign followed by the GBK bytes of the
										// line. A newline is added only when the line has none, so
										// the three-line title goes out as a single piece. Printer
										// codes other than 0, 3, 4 and 5 get no summary lines from
										// this method.
										if (goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 4 || goposoptions.TMPrinter == 5) {
											if (detailItemParsedXml.AtributFontAlign.equals("Center")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
											} else if (detailItemParsedXml.AtributFontAlign.equals("Left")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
											} else if (detailItemParsedXml.AtributFontAlign.equals("Right")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
											}

											if (!textRekap.contains("\n")) {
												textRekap = textRekap + "\n";
											}
											// The charset is named by a string, so getBytes
											// declares UnsupportedEncodingException; if it is
											// thrown, the parse catch handles it.
											byte[] arrBytePrintNotaKitchen = textRekap.getBytes("GBK");

											byte[] arrFinal = new byte[PrintLeft.length + arrBytePrintNotaKitchen.length];
											System.arraycopy(PrintLeft, 0, arrFinal, 0, PrintLeft.length);
											System.arraycopy(arrBytePrintNotaKitchen, 0, arrFinal, PrintLeft.length, arrBytePrintNotaKitchen.length);

											arrBytesPrint.add(new CByte(arrFinal, textRekap));
										} else if (goposoptions.TMPrinter == 0) {
											if (detailItemParsedXml.AtributFontSize.equals("32px")) {
												printFontFormat = 0;
											} else if (detailItemParsedXml.AtributFontSize.equals("24px")) {
												printFontFormat = 1;
											}

											if (detailItemParsedXml.AtributFontAlign.equals("Center")) {
												printAlignment = 49;
											} else if (detailItemParsedXml.AtributFontAlign.equals("Left")) {
												printAlignment = 48;
											} else if (detailItemParsedXml.AtributFontAlign.equals("Right")) {
												printAlignment = 50;
											}

											// The whole line goes to printfont in one call, even
											// the three-line title, whereas labels outside the
											// summary are split into single lines for code 0.
											textBytes = BluetoothPrinterServices.printfont(textRekap, (byte) printFontFormat, (byte) printAlignment, (byte) 0x1A, (byte) 0x00);
											if (textBytes != null) {
												arrBytesPrint.add(new CByte(textBytes, textRekap));
											}
										}
									}
								}
							}

							break;
						case XmlPullParser.END_TAG:

							//LOGO IMAGE
							if (name.equals("Logo")) {
								// The logo is emitted when the Logo tag ends, in whichever format
								// the printer code takes, as one or two CByte pieces. Any
								// exception inside is printed and skips the logo without stopping
								// the parse.
								if (imageLogo != null) {
									try {
										if (goposoptions.TMPrinter == 0) {
											// Code 0 gets a five-byte header with the byte width
											// rounded up, ((w + 7) / 8 × 8) / 8, so a
											// 100-pixel-wide logo gives 13, and the height cast to
											// one byte, which keeps only its low 8 bits. The
											// monochrome bitmap follows as a separate piece.
											byte[] widthBytes = new byte[]{0x1B, 0x58, 49, (byte) ((imageLogo.getWidth() + 7) / 8 * 8 / 8), (byte) imageLogo.getHeight()};
											arrBytesPrint.add(new CByte(widthBytes, "bitmap format"));

											byte[] arrBytesImage = ImageUtil.getMonochromeBitmap(imageLogo);
											if (arrBytesImage != null) {
												arrBytesPrint.add(new CByte(arrBytesImage, "logo"));
											}
										} else if (goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 5) {
											// Codes 3 and 5 get a three-byte prefix and the GS v 0
											// raster header: the width in whole bytes (w / 8,
											// rounded down) and the height split into low and high
											// bytes, so 300 rows give 44 and 1. The buffer holds
											// the header plus width × height bytes; if the
											// monochrome data is longer, arraycopy throws and the
											// catch below skips the logo.
											int widthInBytes = imageLogo.getWidth() / 8;
                                            int lByte = imageLogo.getHeight() % 256;
                                            int hByte = imageLogo.getHeight() / 256;

											byte[] headerBluetoothPrinter = new byte[]{0x1b, 0x4a, 0x02, 0x1d, 0x76, 0x30, 0x00, (byte) widthInBytes, 0, (byte) lByte, (byte) hByte};

											byte[] arrBytesImage = ImageUtil.getMonochromeBitmap(imageLogo);

											byte[] imgbyte = new byte[widthInBytes * (hByte * 256 + lByte) + headerBluetoothPrinter.length];
											System.arraycopy(headerBluetoothPrinter, 0, imgbyte, 0, headerBluetoothPrinter.length);
											System.arraycopy(arrBytesImage, 0, imgbyte, headerBluetoothPrinter.length, arrBytesImage.length);

											arrBytesPrint.add(new CByte(imgbyte, "logo"));
										} else {
											if (goposoptions.TMPrinter == 4) {
												// Code 4 uses a nine-byte header holding the same
												// whole-byte width and the same low and high height
												// bytes, then the same bitmap data in a buffer sized
												// the same way.
												int widthInBytes = imageLogo.getWidth() / 8;
												int lByte = imageLogo.getHeight() % 256;
												int hByte = imageLogo.getHeight() / 256;

												byte[] headerBluetoothPrinter = new byte[]{0x1b, 0x1d, 0x53, 0x01, (byte) widthInBytes, 0x00
														, (byte) lByte, (byte) hByte, 0x00};

												byte[] arrBytesImage = ImageUtil.getMonochromeBitmap(imageLogo);

												byte[] imgbyte = new byte[widthInBytes * (hByte * 256 + lByte) + headerBluetoothPrinter.length];
												System.arraycopy(headerBluetoothPrinter, 0, imgbyte, 0, headerBluetoothPrinter.length);
												System.arraycopy(arrBytesImage, 0, imgbyte, headerBluetoothPrinter.length, arrBytesImage.length);

												arrBytesPrint.add(new CByte(imgbyte, "logo"));
											}else if (goposoptions.TMPrinter == 1) {
												// Code 1 converts the logo with getBytesImageQS.
												// resizeImage is given the logo's own width, so the
												// scale factor is 1 and the size stays the same.
												byte[] monokrommearr = getBytesImageQS(resizeImage(imageLogo, imageLogo.getWidth(), imageLogo.getHeight()));
												if (monokrommearr != null) {
													arrBytesPrint.add(new CByte(monokrommearr, "logo"));
												}
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								break;
							}

							// OrderLogo produces no output in this method.
							if (name.equals("OrderLogo")) {
								break;
							}

							//TEXT END TAG
							if (name.equals("Label")) {
								if (text.equals("")) {
								} else {
									// Inside DetailItem the label is stored as a template with the
									// attributes read at its start tag rather than printed; the
									// rekap start tag prints it later, once per summary row.
									if (tagSection.equals("DetailItem")) {
										DetailItemParsedXml arrDetailItemParsedXml2 = new DetailItemParsedXml();
										arrDetailItemParsedXml2.AtributFontSize = AtributFontSize;
										arrDetailItemParsedXml2.AtributFontAlign = AtributFontAlign;
										arrDetailItemParsedXml2.Text = text;

										arrDetailItemParsedXml.add(arrDetailItemParsedXml2);
									} else {
										// Fills all header and footer placeholders in one chain.
										// $OpenDate becomes the date, a comma and the open time;
										// $BayarNonTunai can expand to several lines, which is why
										// the printer branches below split on newlines.
										String textLabel = text.replace("$OpenDate", openDate + ", " + jamOpen)
												.replace("$OpenedBy", closeOutlet.OpenedBy)
												.replace("$ModalAwal", modalAwal)
												.replace("$CompanyName", goposoptions.CompanyName)
												.replace("$CompanyAddress", goposoptions.CompanyAddress)
												.replace("$CompanyPhone", goposoptions.CompanyPhone)
												.replace("$TotalPenjualan", totalPenjualanStr)
												.replace("$TotalPengeluaran", totalPengeluaranStr)
												.replace("$PemasukanLain", totalPemasukanLainStr)
												.replace("$UangDiLaci", uangDiLaciStr)
												.replace("$BayarTunai", bayarTunaiStr)
												.replace("$BayarNonTunai", bayarNonTunaiStr)
												.replace("$Setor", setoranKeBankStr)
												.replace("$SisaSistem", targetSisaSistemStr)
												.replace("$SisaAktual", sisaAktualKeuanganStr)
												.replace("$Selisih", differenceStr)
												.replace("$CloseDate", closeDateTime + "")
												.replace("$ClosedBy", closeOutlet.ClosedBy);

										// Codes 3 and 4 align with leading spaces rather than an
										// alignment command. PrintLeft is reset to left only for
										// Left labels, so for other labels the previous command
										// stays. Right pads each line to 31 characters, and Center
										// puts (32 − length) / 2 spaces in front of lines shorter
										// than 32, whatever paperWidth is.
										if (goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 4) {

											textLabel = text.replace("$OpenDate", openDate + ", " + jamOpen)
													.replace("$OpenedBy", closeOutlet.OpenedBy)
													.replace("$ModalAwal", modalAwal)
													.replace("$CompanyName", goposoptions.CompanyName)
													.replace("$CompanyAddress", goposoptions.CompanyAddress)
													.replace("$CompanyPhone", goposoptions.CompanyPhone)
													.replace("$TotalPenjualan", totalPenjualanStr)
													.replace("$TotalPengeluaran", totalPengeluaranStr)
													.replace("$PemasukanLain", totalPemasukanLainStr)
													.replace("$UangDiLaci", uangDiLaciStr)
													.replace("$BayarTunai", bayarTunaiStr)
													.replace("$BayarNonTunai", bayarNonTunaiStr)
													.replace("$Setor", setoranKeBankStr)
													.replace("$SisaSistem", targetSisaSistemStr)
													.replace("$SisaAktual", sisaAktualKeuanganStr)
													.replace("$Selisih", differenceStr)
													.replace("$CloseDate", closeDateTime + "")
													.replace("$ClosedBy", closeOutlet.ClosedBy);

											if (AtributFontAlign.equals("Left")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
											}

											if (textLabel.contains("\n")) {
												arrItemLines = textLabel.split("\n");

												// Each line of a multi-line label is aligned and
												// sent on its own. For example a 9-character line
												// aligned Right gets 22 spaces, and a 12-character
												// line aligned Center gets 10.
												for (int index = 0; index < arrItemLines.length; index++) {
													if (AtributFontAlign.equals("Right")) {
														int banyakSpasi = arrItemLines[index].length();
														for (int i = 0; i < 31 - banyakSpasi; i++) {
															arrItemLines[index] = " " + arrItemLines[index];
														}
													} else if (AtributFontAlign.equals("Center")) {
														if(arrItemLines[index].substring(0).length()<32){
															int banyakSpasi = arrItemLines[index].length();
															String ruang = "";
															for (int c = 0; c < (32-banyakSpasi)/2; c++) {
																ruang = " " + ruang;
															}
															arrItemLines[index] = ruang + arrItemLines[index];
														}
													}

													String strIsiButir = arrItemLines[index] + "\n";
													byte[] arrBytePrintNotaKitchen = strIsiButir.getBytes("GBK");
													byte[] arrFinal = new byte[PrintLeft.length + arrBytePrintNotaKitchen.length];

													System.arraycopy(PrintLeft, 0, arrFinal, 0, PrintLeft.length);
													System.arraycopy(arrBytePrintNotaKitchen, 0, arrFinal, PrintLeft.length, arrBytePrintNotaKitchen.length);

													arrBytesPrint.add(new CByte(arrFinal, strIsiButir));
												}
											} else {
												if (AtributFontAlign.equals("Right")) {
													int banyakSpasi = textLabel.length();
													for (int i = 0; i < 31 - banyakSpasi; i++) {
														textLabel = " " + textLabel;
													}
												} else if (AtributFontAlign.equals("Center")) {
													if(textLabel.substring(0).length()<32){
														int banyakSpasi = textLabel.length();
														String ruang = "";
														for (int c = 0; c < (32 - banyakSpasi)/2; c++) {
															ruang = " " + ruang;
														}

														textLabel = ruang + textLabel;
													}
												}

												// A single-line label always gets a newline added
												// here, whereas code 5 adds one only when the text
												// has none.
												textLabel = textLabel + "\n";
												byte[] arrBytePrintNotaKitchen = textLabel.getBytes("GBK");
												byte[] arrFinal = new byte[PrintLeft.length + arrBytePrintNotaKitchen.length];

												System.arraycopy(PrintLeft, 0, arrFinal, 0, PrintLeft.length);
												System.arraycopy(arrBytePrintNotaKitchen, 0, arrFinal, PrintLeft.length, arrBytePrintNotaKitchen.length);

												arrBytesPrint.add(new CByte(arrFinal, textLabel));
											}
										} else if (goposoptions.TMPrinter == 5) {
											if (AtributFontAlign.equals("Center")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.CENTER);
											} else if (AtributFontAlign.equals("Left")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
											} else if (AtributFontAlign.equals("Right")) {
												PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.RIGHT);
											}

											if (!textLabel.contains("\n")) {
												textLabel = textLabel + "\n";
											}
											byte[] arrBytePrintNotaKitchen = textLabel.getBytes("GBK");
											byte[] arrFinal = new byte[PrintLeft.length + arrBytePrintNotaKitchen.length];

											System.arraycopy(PrintLeft, 0, arrFinal, 0, PrintLeft.length);
											System.arraycopy(arrBytePrintNotaKitchen, 0, arrFinal, PrintLeft.length, arrBytePrintNotaKitchen.length);

											arrBytesPrint.add(new CByte(arrFinal, textLabel));
										} else if (goposoptions.TMPrinter == 0) {
											if (AtributFontSize.equals("32px")) {
												printFontFormat = 0;
											} else if (AtributFontSize.equals("24px")) {
												printFontFormat = 1;
											}

											if (AtributFontAlign.equals("Center")) {
												printAlignment = 49;
											} else if (AtributFontAlign.equals("Left")) {
												printAlignment = 48;
											} else if (AtributFontAlign.equals("Right")) {
												printAlignment = 50;
											}

											if (textLabel.contains("\n")) {
												arrItemLines = textLabel.split("\n");
												for (int index = 0; index < arrItemLines.length; index++) {
													textBytes = BluetoothPrinterServices.printfont(arrItemLines[index], (byte) printFontFormat, (byte) printAlignment, (byte) 0x1A, (byte) 0x00);
													if (textBytes != null) {
														arrBytesPrint.add(new CByte(textBytes, arrItemLines[index]));
													}
												}
											} else {
												textBytes = BluetoothPrinterServices.printfont(textLabel, (byte) printFontFormat, (byte) printAlignment, (byte) 0x1A, (byte) 0x00);
												if (textBytes != null) {
													arrBytesPrint.add(new CByte(textBytes, textLabel));
												}
											}
										}
									}
								}

								break;
							}

							break;
						case XmlPullParser.TEXT:
							text = parser.getText();
							break;
					}
					eventType = parser.next();
				}
				parsingComplete = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			stream.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}

		// The tail is added even after a parse failure. Code 0 gets four blank printfont lines as
		// a feed.
		if( goposoptions.TMPrinter == 0){
			for (int i=0;i<4;i++){
				byte[] tBytes = BluetoothPrinterServices.printfont(" ", (byte)1, (byte)48, (byte)0x1A,(byte)0x00);
				if (tBytes != null) {
					arrBytesPrint.add(new CByte(tBytes, " "));
				}
			}
		}else if(goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 4 || goposoptions.TMPrinter == 5){
			// Codes 3, 4 and 5 get a run of newlines behind the last alignment command: five for
			// codes 3 and 5, three for code 4.
			String autofeedmm = "\n\n\n";
			if(goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 5) {
				autofeedmm = "\n\n\n\n\n";
			}

			try {
				byte[] arrBytePrintNotaKitchen = autofeedmm.getBytes("GBK");
				byte[] arr3 = new byte[PrintLeft.length + arrBytePrintNotaKitchen.length];

				System.arraycopy(PrintLeft, 0, arr3, 0, PrintLeft.length);
				System.arraycopy(arrBytePrintNotaKitchen, 0, arr3, PrintLeft.length, arrBytePrintNotaKitchen.length);
				arrBytesPrint.add(new CByte(arr3, autofeedmm));
			}catch (Exception ex){

			}

			// A cut sequence follows only when the address string contains 'autocut', with or
			// without a leading '#'. Code 4 gets its own three-byte sequence and codes 3 and 5 get
			// the GS V cut.
			if(goposoptions.PrinterMacAddress.contains("autocut")) {
				if (goposoptions.TMPrinter == 4) {
					byte[] arr6 = new byte[3];
					arr6[0] = 0x1B;
					arr6[1] = 0x64;
					arr6[2] = 50;

					arrBytesPrint.add(new CByte(arr6, "cutter"));
				} else {
					byte[] arr6 = new byte[3];
					arr6[0] = 0x1D;
					arr6[1] = 0x56;
					arr6[2] = 1;
					arrBytesPrint.add(new CByte(arr6, "cutter"));
				}
			}
		}

		// Two passes: the first adds up the chunk lengths so the output array is allocated once,
		// the second copies the chunks in the order they were added. With no chunks the result is
		// an empty array.
		int JumlahByte = 0;
		for (CByte cByte: arrBytesPrint) {
			JumlahByte = JumlahByte + cByte.aBytes.length;
		}

		byte[] arrFinal = new byte[JumlahByte];
		int index = 0;

		for (CByte cByte: arrBytesPrint) {
			byte[] bytes = cByte.aBytes;
			for (byte pbyte:bytes) {
				arrFinal[index] = pbyte;

				index++;
			}
		}

		return arrFinal;
	}

    /**
     * Builds the same report as an Epson ePOS Builder. It returns null when printerResult is null;
     * otherwise it clears the status fields of printerResult, fills the builder and returns it
     * even after errors. Errors are shown through util.Alert, and an EposException is also stored
     * in printerResult. itemPayments feeds $BayarNonTunai.
     */
    public Builder createReceiptData(OpenCloseOutlet openCloseOutlet,
                                     ArrayList<Detail> itemPayments,
                                     ArrayList<RingkasanPenjualan> ringkasanPenjualans,
                                     double ppn,
                                     String template,
                                     GoposOptions options,
                                     Context context,
                                     EpsonResult printerResult, String printSizeType) {
        // 48 columns by default and 40 for the 220 series and for the generic 'TM Printer' model.
        // line is the dash rule that replaces 32-dash rules in labels, and txnDashLine is the '='
        // rule of the same width.
        int printSize = 48;
        String line = "------------------------------------------------";
        String txnDashLine;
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

            // Maps the setting to the model name the Builder takes: 'TM Printer' becomes TM-U220,
            // any name containing TM-T82X becomes TM-T82, and other names pass through unchanged.
            // The later '220' checks look at this mapped name, so 'TM Printer' also gets the 220
            // font handling.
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

            if (pemasukanLain == 0) {
                template = template.replace("<Label>Pemasukan Lain  : $PemasukanLain</Label>\n", "");
            }

            if (totalPengeluaran == 0) {
                template = template.replace("<Label>Pengeluaran     : $TotalPengeluaran</Label>\n", "");
            }

            String modalAwalStr = currencySymbol + util.formatDecimalToPrice(context, modalAwal);
            String pjTotalSebelumPajakStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.TotalSales);
            // $UangDiLaci uses the same drawer formula as the byte path: StartingCash +
            // TotalCashSales + OtherIncome − Expense.
            String pjTotalSetelahPajakStr = currencySymbol + util.formatDecimalToPrice(context, (openCloseOutlet.StartingCash + openCloseOutlet.TotalCashSales + openCloseOutlet.OtherIncome - openCloseOutlet.Expense));
            String pjPenjualanTunaiStr = currencySymbol + util.formatDecimalToPrice(context, totalPenjualanTunai);

            String paymentstr = "";

            // Same layout as the byte path's non-cash block, with no blank line appended. Account
            // lines get a newline only under payments before the last one, so the string has no
            // final newline when the last payment lists accounts.
            int itemPaymentSize = itemPayments.size();
            if (itemPaymentSize >= 1) {
                int count = 0;
                for (Detail itemPayment : itemPayments) {
                    int taxsize = itemPayment.getPaymentName().length();
                    String layer = "";
                    for (int i = 0; i <= 14 - taxsize; i++) {
                        layer = " " + layer;
                    }
                    String rnl = "";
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

            // ttlPajakStr holds Withdrawal and fills $Setor, pjTotalDiscountStr holds
            // ExpectedBalance for $SisaSistem, pjTotalPembayaranStr holds ActualBalance for
            // $SisaAktual, and ttlNoneceStr holds Difference for $Selisih.
            String ttlPajakStr = currencySymbol + util.formatDecimalToPrice(context, modalSetelahSetor);
            String pjTotalDiscountStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.ExpectedBalance);
            String pjTotalPembayaranStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.ActualBalance);

            String ttlNoneceStr = currencySymbol + util.formatDecimalToPrice(context, openCloseOutlet.Difference);


            String pengeluaran = currencySymbol + util.formatDecimalToPrice(context, totalPengeluaran);
            String pemasukan = currencySymbol + util.formatDecimalToPrice(context, pemasukanLain);

            // The logo is loaded only when a link is set, from the same directories as the byte
            // path. For the 220 series it is scaled to 192 × 50 whatever its aspect ratio.
            if (!options.CompanyLogoLink.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    logoBitmap = BitmapFactory.decodeFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + options.CompanyLogoLink);
                } else {
                    logoBitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + options.CompanyLogoLink);
                }

                if (logoBitmap != null) {
                    if (epsonPrinterSeries.contains("220")) {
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

            InputStream is = new ByteArrayInputStream(template.getBytes());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parserheader = factory.newPullParser();

            parserheader.setInput(is, null);

            ArrayList<DetailItemParsedXml> detailItem = new ArrayList<>();
            ArrayList<RptBestsellerItem> rekapItem = new ArrayList<>();

            // Summary rows are converted before parsing starts, with quantity and total parsed as
            // doubles. A non-numeric value throws before any template text is added, and the outer
            // catch then returns a builder holding only the drawer pulse.
            for (RingkasanPenjualan ringkasan : ringkasanPenjualans) {
                RptBestsellerItem rptBestsellerItem = new RptBestsellerItem();
                rptBestsellerItem.ItemName = ringkasan.getItem();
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
                            currentSection = "rekap";

                            // Same first pass as the byte path. isNeedDivider then doubles as the
                            // in-block flag for the listing, starting from the value the scan
                            // left: false after a footer, true if a title had no footer.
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

                            // The label lets a blank $ItemName line jump straight to the next
                            // summary row.
                            rekapLoop:
                            for (RptBestsellerItem rekapitem : rekapItem) {

                                for (DetailItemParsedXml itemDetail : detailItem) {
                                    String rekapLine;
                                    if (rekapitem.ItemName.equals("Judul Diskon Final")) {
                                        if (countMax == 1 && lastItem.equals("Diskon Final")) {
                                            continue;
                                        }

                                        String labelJudulDiskon = "Diskon Final";

                                        // Centres the title within printSize: (48 − 12) / 2 = 18
                                        // spaces, or (40 − 12) / 2 = 14 on 40-column models.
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

                                        // Pads the subtotal so the line fills one row, or two when
                                        // it already overflows one; at 40 columns a 25-character
                                        // line gets 15 spaces.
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

                                    if (itemDetail.Text.contains("$ItemName") && rekapLine.trim().isEmpty()) continue rekapLoop;
                                    if (!itemDetail.Text.contains("$ItemName") && rekapLine.trim().isEmpty()) continue;

                                    // Every summary line is styled with fontSize and fontAlign
                                    // from the most recent Label start tag, not with the
                                    // attributes stored in itemDetail. 220-series models switch
                                    // font by size; other models get the same addTextStyle call on
                                    // every line.
                                    if (epsonPrinterSeries.contains("220")) {
                                        if (fontSize.equals("32px")) {
                                            builder.addTextFont(0);
                                        } else if (fontSize.equals("24px")) {
                                            builder.addTextFont(1);
                                        }
                                    } else {
                                        builder.addTextStyle(0, 0, 1, 1);
                                    }

                                    // Center maps to 1, Left to 0 and Right to 2; any other or
                                    // missing FontAlign adds no alignment command, so the previous
                                    // one stays in effect.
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
                        // Non-empty label text outside DetailItem is filled and printed straight
                        // away; inside DetailItem it is stored for the summary instead.
                        if (tag.equals("Label") && !value.equals("")) {
                            if (!currentSection.equals("DetailItem")) {
                                // Besides the placeholders, each 32-dash sequence in the label is
                                // replaced by line, so a 32-dash rule prints 48 dashes wide on a
                                // default model and 40 on a 220.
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

                                // Outside the summary only 220-series models get a font change;
                                // other models keep whatever text style was last added.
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
                parsingComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
                util.Alert(context, e.toString());
            }

            is.close();

            // Six newlines end the receipt, then epsonCut adds a cut when one is enabled.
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
     * Adds a cut to the builder when cutting is enabled: directly when the address string contains
     * both '#autocut' and 'TM', otherwise, for codes 7 and 2 only, from the EpsonEnableCut flag in
     * the FooterPowered preferences, which defaults to false. Any other code gets no cut here.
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
     * Returns 1 only when the argument is 1 and 0 for anything else; both calls in this class pass
     * 2, so images go out with 0.
     */
    private int getCompress(int comp) {
        int compress = 0;
        if (comp == 1) {
            compress = 1;
        }
        return compress;
    }

    /**
     * Turns a bitmap into raster rows with a header on each: encodeYUV420SP makes each pixel a dot
     * or a blank, the bits are packed eight to a byte, the height is padded to a multiple of 24
     * rows, and each row becomes a 4-byte header plus its bytes. Returns null for a null bitmap.
     * The packed bits run on across rows, so the row slices line up with pixel rows only when the
     * width is a multiple of 8.
     */
    public static byte[] getBytesImageQS(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int intWidth, intHeight;
        intWidth = bitmap.getWidth();
        intHeight = bitmap.getHeight();

        // Both arrays hold one entry per pixel, read row by row from the top-left.
        int[] argbs = new int[intWidth * intHeight];
        byte[] targets = new byte[intWidth * intHeight];

        bitmap.getPixels(argbs, 0, intWidth, 0, 0, intWidth, intHeight);

        encodeYUV420SP(targets, argbs, intWidth, intHeight);

        // pack one bit per pixel, most significant bit first
        int len = (intWidth * intHeight) / 8;
        byte[] result = new byte[len];
        int bitindex = 7;
        int indexByte = 0;
        byte temp = 0;
        // Dots 1,0,1,1,0,0,0,0 for pixels 0 to 7 pack into 0xB0. bitindex wraps back to 7 on the
        // same pixel that completes a byte, so the two counters stay in step.
        for (int iLoop = 0; iLoop < argbs.length; iLoop++) {
            // temp is a byte, so a dot at bit 7 makes it negative; the compound assignment narrows
            // the sum back to a byte, and only its bit pattern matters.
            temp += targets[iLoop] << bitindex;
            bitindex--;

            if (bitindex < 0) {
                bitindex = 7;
            }

            if (iLoop % 8 == 7) {
                result[indexByte] = temp;
                indexByte += 1;
                temp = 0;
            }
        }

        if (bitindex != 7) {
            result[indexByte] = temp;
        }
        // pad the image with blank rows of width / 8 bytes up to the next multiple of 24 rows
        int ostatok = intHeight % 24;
        // A height already divisible by 24 still gets 24 blank rows; for example, height 50 gives
        // 2, so 22 rows of zero bytes are added.
        int xc = 24 - ostatok;
        // bytsx is a block of zero bytes, width / 8 bytes for each padding row, appended after the
        // packed image.
        int bytsxc = xc * (intWidth / 8);
        byte[] bytsx = new byte[bytsxc];
        byte[] result1;
        result1 = new byte[result.length + bytsx.length];
        System.arraycopy(result, 0, result1, 0, result.length);
        System.arraycopy(bytsx, 0, result1, result.length, bytsxc);
        // For a 384 × 50 logo: n = 48, 22 padding rows, 72 rows in all, and bs holds 72 × 52 =
        // 3744 bytes.
        int n = intWidth / 8;
        byte[] bs = new byte[(n + 4) * (intHeight + xc)];
        // bhead carries n as its third byte, the number of data bytes in each row.
        byte[] bhead = new byte[]{0x1f, 0x10, (byte) n, 0x00};

        // every row gets the 4-byte header followed by its n data bytes
        for (int realya = 0; realya < intHeight + xc; realya++) {
            // Each row takes n + 4 bytes: the header and n data bytes.
            System.arraycopy(bhead, 0, bs, realya * (n + 4), 4);
            System.arraycopy(result1, realya * n, bs, (realya * (n + 4)) + 4, n);
        }
        return bs;
    }

    /**
     * Writes one byte per pixel into yuv420sp: 1 for a dot and 0 for none, decided by a weighted
     * brightness of red, green and blue; alpha is ignored. The array must hold at least width ×
     * height entries.
     */
    public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int[] U, V;
        U = new int[frameSize];
        V = new int[frameSize];
        final int uvwidth = width / 2;
        int r, g, b, y;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                r = (argb[index] >> 16) & 0xff;
                g = (argb[index] >> 8) & 0xff;
                b = argb[index] & 0xff;

                // luma-style weighting of the red, green and blue channels
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;

                if (y < 0) y = 0;
                if (y > 255) y = 255;
                // values above 127 turn negative as a byte and become 0 (no dot)
                byte result = (byte) y;
                yuv420sp[index++] = (byte) (result > 0 ? 1 : 0);
            }

        }

    }

    /**
     * Scales both axes by width / bitmap width, so the aspect ratio is kept and the height
     * argument is not read. For example width 192 on a 384 × 100 bitmap gives a factor of 0.5 and
     * a 192 × 50 result.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        float sx = ((float) width / bmpWidth);//按宽度计算缩放率
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return bitmap;
    }

    /**
     * Byte-stream variant without a payment-detail list. It follows the same drawer, template,
     * summary and tail steps as the other getBytesPrint, but width is 48 only for code 5, non-cash
     * accounts come from closePos.DetailCloseOutlet, and the logo formats for codes 0 and 1 are
     * the other way round from that overload.
     */
    public byte[] getBytesPrint(OpenCloseOutlet closePos, ArrayList<RingkasanPenjualan> Rekap, double reborn, String str, GoposOptions mPrinter, Context c){
        ArrayList<CByte> ListArbyt =new ArrayList<>();
        int width;
        String garis = "";
        byte[] Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

        if(mPrinter.TMPrinter == 5){
            width = 48;
        }else {
            width = 32;
        }

        for (int i = 0; i < width; i++) {
            garis += "=";
        }

        try {

            // Same drawer commands as the other overload: 0x07 for code 4, and the five-byte
            // sequence for codes 5 and 3 only when the address string has #autodrawer.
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

            if(openDate.isEmpty()){
                StrTanggalJam strTanggalJam = util.GetTanggalJamNow();
                String Tanggal_yyyy_mm_dd = strTanggalJam.Tanggal_yyyy_MM_dd;
                openDate = Tanggal_yyyy_mm_dd;
                openTime = strTanggalJam.Jam;
            }

            String symbol = c.getResources().getString(R.string.simbol_uang);
            // diff holds StartingCash and fills $ModalAwal.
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
            // The account list is built only when there is more than one detail entry. Each entry
            // starts its own line with '  - ' and has no currency symbol, and a single entry
            // leaves $BayarNonTunai empty.
            if(closePos.DetailCloseOutlet.size() > 1){
                for (OpenCloseOutletDetail newObj: closePos.DetailCloseOutlet) {
                    listNonTunai += "\n  - "+newObj.AccountName+" : "+util.formatDecimalToPrice(c, newObj.Amount);
                }
            }

            String setorChat = symbol+util.formatDecimalToPrice(c, setor);
            String TotalPengeluaranChat = symbol+util.formatDecimalToPrice(c, TotalPengeluaran);
            String PemasukanLainChat = symbol+util.formatDecimalToPrice(c, PemasukanLain);

            // SisaAktual holds ExpectedBalance and fills $SisaSistem; SisaBalance holds
            // ActualBalance and fills $SisaAktual.
            String SisaAktual = symbol+util.formatDecimalToPrice(c, closePos.ExpectedBalance);
            String SisaBalance = symbol+util.formatDecimalToPrice(c, closePos.ActualBalance);
            String selisihChat = symbol+util.formatDecimalToPrice(c,closePos.Difference);

            String bmpPath;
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

                // formatCode and AlignCode keep their values across labels and summary lines for
                // code 0; 0x30, 0x31 and 0x32 are the left, centre and right values.
                int formatCode = 1;
                int AlignCode = 0x30;


                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (eventType) {

                        case XmlPullParser.START_TAG:
                            // Here currentTag becomes 'rekap' only after the summary has printed,
                            // and a footer tag does not change it.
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
                                // i counts the rows inside the final-discount block; the listing
                                // reuses Isdiskonakhr as its in-block flag, starting from where
                                // the scan left it.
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

                                    for (DetailItemParsedXml detailItemParsedXml : detailItemID) {
                                        String toPrint;

                                        // Title and footer are skipped when the block's only row
                                        // is 'Diskon Final'; otherwise the title is centred with
                                        // (width − 12) / 2 spaces between two '=' rules, 10 spaces
                                        // at 32 columns.
                                        if (rgkSolPos.getItem().equals("Judul Diskon Final")) {
                                            if (i == 1) {
                                                if (strDiskonAkhir.equals("Diskon Final")) {
                                                    continue;
                                                }
                                            }
                                            String Judul = "Diskon Final";
                                            int angka = (width - rgkSolPos.getItem().replace("Judul ", "").length()) / 2;
                                            for (int z = 0; z < angka; ++z) {
                                                Judul = " " + Judul;
                                            }
                                            toPrint = detailItemParsedXml.Text.replace("$ItemName", garis + "\n" + Judul + "\n" + garis).replace(" = ", "").replace(" x $Quantity", "").replace("$SubTotal", "");
                                            Isdiskonakhr = true;
                                        } else if (rgkSolPos.getItem().equals("Footer Diskon Final")) {
                                            if (i == 1) {
                                                if (strDiskonAkhir.equals("Diskon Final")) {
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

                                                SubTotal = util.formatDecimalToPrice(c, Double.parseDouble(rgkSolPos.getTotal()));
                                                ToPrintSubtotal = detailItemParsedXml.Text.replace("$ItemName", rgkSolPos.getItem()).replace(" x $Quantity", "").replace("$SubTotal", SubTotal);
                                                // Padding works as in the other overload: a
                                                // 30-character line at 48 columns gets 18 spaces in
                                                // front of the subtotal.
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

                                        // A blank line from a template containing $ItemName moves
                                        // on to the next summary row; a blank line from a template
                                        // without it skips only that template line.
                                        if(detailItemParsedXml.Text.contains("$ItemName") && toPrint.trim().isEmpty()) {
                                            continue nextRekap;
                                        }

                                        if(!detailItemParsedXml.Text.contains("$ItemName") && toPrint.trim().isEmpty()) {
                                            continue;
                                        }

                                        // Code 0 maps FontSize and FontAlign through switches that
                                        // leave the codes unchanged for other values; codes 3, 4
                                        // and 5 take the matching alignment command. Any other
                                        // code prints no summary lines.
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

                                            toPrint = (toPrint.contains("\n") ? toPrint : toPrint + "\n");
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
                            // Logo output by printer code; codes other than 0, 1, 3, 4 and 5 match
                            // no case and print no logo. An exception is printed and only the logo
                            // is lost.
                            if(tagName.equals("Logo")) {
                                if(logoCompany != null) {
                                    try {
                                        switch (mPrinter.TMPrinter) {
                                            case 0: {
                                                // Code 0 uses getBytesImageQS here, the raster with
                                                // a header on each row and the height padded to a
                                                // multiple of 24 rows.
                                                byte[] bytes = getBytesImageQS(resizeImage(logoCompany, logoCompany.getWidth(), logoCompany.getHeight()));
                                                if(bytes != null) {
                                                    CByte cByte = new CByte(bytes, "logo");
                                                    ListArbyt.add(cByte);
                                                }
                                                break;
                                            }
                                            case 1: {
                                                // Code 1 gets the five-byte header with the byte
                                                // width rounded up and the height in one byte,
                                                // followed by the monochrome bitmap as its own
                                                // piece.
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
                                                // Codes 3 and 5 build identical pieces: the
                                                // three-byte prefix, the GS v 0 header with m =
                                                // width / 8 and the height as low and high bytes,
                                                // then the bitmap. A 200 × 80 logo gives m = 25 and
                                                // a buffer of 25 × 80 + 11 = 2011 bytes.
                                                int m = logoCompany.getWidth() / 8;

                                                byte[] imageHeader = new byte[] {
                                                        0x1b, 0x4a, 0x02,
                                                        0x1D, 0x76, 0x30, 0x00,
                                                        (byte) m,
                                                        0x00,
                                                        (byte) (logoCompany.getHeight() %256),
                                                        (byte) (logoCompany.getHeight() /256) };
                                                byte[] JenisGambar = new byte[m * logoCompany.getHeight() + imageHeader.length];
                                                System.arraycopy(imageHeader,0,JenisGambar,0,imageHeader.length);
                                                byte[] ima = ImageUtil.getMonochromeBitmap(logoCompany);
                                                System.arraycopy(ima,0,JenisGambar,imageHeader.length,ima.length);

                                                CByte cByteJenisGambar = new CByte(JenisGambar, "logo");
                                                ListArbyt.add(cByteJenisGambar);
                                                break;
                                            }
                                            case 4: {
                                                // Code 4 uses the nine-byte header; a 200 × 80 logo
                                                // gives a buffer of 25 × 80 + 9 = 2009 bytes.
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
                                if(currentTag.equals("DetailItem")) {
                                    // Detail item templates are kept and filled in for each summary row
                                    DetailItemParsedXml detailItemParsedXml = new DetailItemParsedXml();
                                    detailItemParsedXml.AtributFontSize = fontSize;
                                    detailItemParsedXml.AtributFontAlign = fontAlign;
                                    detailItemParsedXml.Text = text;
                                    detailItemID.add(detailItemParsedXml);
                                } else {
                                    // Same placeholders as the other byte overload, except that
                                    // $BayarNonTunai gets only the account list built above, with
                                    // no payment totals.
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

                                    // Code 0 splits multi-line text and sends each line through
                                    // printfont with the current format and alignment codes.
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
                                        // Only Left resets the alignment command; Center and Right
                                        // keep the last command and rely on spaces computed for 32
                                        // columns: Right pads to 31 characters, Center adds (32 −
                                        // length) / 2 spaces to shorter lines.
                                        if (fontAlign.equals("Left")) {
                                            Printalignmen = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);
                                        }

                                        // Alignment is done with leading spaces on these printers
                                        if (toPrint.contains("\n")) {
                                            String[] strPecah = toPrint.split("\n");

                                            for (int po = 0; po < strPecah.length; po++) {
                                                if (fontAlign.equals("Right")) {
                                                    int length = strPecah[po].length();
                                                    for (int z = 0; z < 31 - length; z++) {
                                                        strPecah[po] = " " + strPecah[po];
                                                    }
                                                } else if (fontAlign.equals("Center")) {
                                                    if (strPecah[po].length() < 32) {
                                                        int length = strPecah[po].length();
                                                        String indent = "";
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
                parsingComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            stream.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Tail as in the other overload: four blank printfont lines for code 0; for codes 3, 4 and
        // 5, three or five newlines after the last alignment command, then the cut sequence when
        // the address string contains 'autocut'.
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

        // Sums the chunk lengths, then copies every chunk into one array in the order it was
        // added.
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
         * Epson Builder variant without a payment-detail list. It follows the steps of the other
         * createReceiptData, but $BayarNonTunai is TotalSales − TotalCashSales, with the account
         * lines appended when there is more than one detail entry. Returns null for a null result,
         * otherwise the builder, even after errors.
         */
        public Builder createReceiptData(OpenCloseOutlet mCloseOutlet, ArrayList<RingkasanPenjualan> mRingkasanPenjualan, double Difference, String mTemplateClosed, GoposOptions goptions, Context context, EpsonResult result, String Model)
        {
            int LineMaks;
            String GarisNuta = "------------------------------------------------";
            // 40 columns and 40 dashes for the 220 series and 'TM Printer', otherwise 48;
            // GarisSama is the '=' rule of the same width.
            if(Model.contains("220") || Model.equals("TM Printer")) {
                LineMaks = 40;
                GarisNuta = "----------------------------------------";
            }
            else
                LineMaks = 48;

            String GarisSama="";
            for (int i=0;i<LineMaks;i++)
            {
                GarisSama=GarisSama+"=";
            }

            Builder printer = null;
            double _StartingCash=0,_Withdrawal=0,_TotalCashSales=0,_Expense=0,_OtherIncome=0;
            String strRupiah="",_TotalSales="",_expectedBalance="",_UangLaci="",_actualBalance="",_Difference="",_CashSales="",_NonCashSales="",_Expense1="",_OtherIncome1="",_Setor="",startingCash="";
            String TemplateClosed = mTemplateClosed;
            String CloseDate = "",OpenDate="",OpenTime="";

            // Returns before any builder exists, so a null result gives the caller null.
            if (result == null) {
                return printer;
            }
            result.setPrinterStatus(0);
            result.setBatteryStatus(0);
            result.setEposException(null);
            result.setEpsonIoException(null);
            InputStream inputStream=null;
            try
            {
                final String printerName;
                // Same model mapping as the other Epson variant; the later '220' checks use
                // printerName, so 'TM Printer' counts as a 220.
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
                _UangLaci = strRupiah+ util.formatDecimalToPrice(context,mCloseOutlet.StartingCash +mCloseOutlet.TotalCashSales+mCloseOutlet.OtherIncome-mCloseOutlet.Expense);
                _CashSales = strRupiah+util.formatDecimalToPrice(context,_TotalCashSales);
                // The non-cash total is derived as TotalSales − TotalCashSales, for example 500000
                // − 350000 = 150000. With more than one detail entry, each account and its amount
                // is appended on its own line without a currency symbol.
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        _CompanyLogoLink=context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +goptions.CompanyLogoLink;
                    }else{
                        _CompanyLogoLink=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +goptions.CompanyLogoLink;
                    }
                    bitmapToPrint = BitmapFactory.decodeFile(_CompanyLogoLink);
                    if (bitmapToPrint!=null)
                    {
                        // A decoded logo is scaled to 192 × 50 for the 220 series only.
                        if (printerName.contains("220"))
                            bitmapToPrint= Bitmap.createScaledBitmap(bitmapToPrint, 192, 50, true);
                    }
                }
                try
                {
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
                // Quantity and total are parsed before the parse loop; a non-numeric value skips
                // the whole template and leaves a builder holding only the pulse.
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

                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        String tagName = parser.getName();
                        switch (eventType)
                        {
                            case XmlPullParser.START_TAG:
                                // Here detailitem and Label share one if/else chain, while header,
                                // rekap and footer are checked by separate ifs; only a Label tag
                                // reads attributes.
                                if (tagName.toLowerCase().equals("header"))
                                    NodeSebelumnya="Header";
                                if (tagName.toLowerCase().equals("detailitem"))
                                    NodeSebelumnya="DetailItem";
                                else if (tagName.equals("Label")) {
                                    // The catch rethrows, so an attribute error still ends the
                                    // parse in the handler below.
                                    try {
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
                                    LoopItem:
                                    for (RptBestsellerItem mRptBestsellerItem2 : mRptBestsellerItem)
                                    {
                                        for (DetailItemParsedXml mDetailItemParsedXml2 : mDetailItemParsedXml)
                                        {
                                            String LabelItem;
                                            String StrDiskon="Diskon Final";
                                            // When the block's only row is 'Diskon Final' the
                                            // title is skipped; otherwise it is centred with
                                            // (LineMaks − 12) / 2 spaces, 14 at 40 columns,
                                            // between two '=' rules.
                                            if(mRptBestsellerItem2.ItemName.equals("Judul Diskon Final"))
                                            {
                                                //Hanya satu item "Diskon Final": judul tidak dicetak
                                                if (JumlahItemDiskon==1 && JudulDiskonText.equals("Diskon Final"))
                                                    continue;
                                                for(int j=0;j<(LineMaks-mRptBestsellerItem2.ItemName.replace("Judul ","").length())/2; j++) {
                                                    StrDiskon = " " + StrDiskon;
                                                }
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
                                                // At 40 columns a 46-character line is already over
                                                // one row, so 34 spaces bring it to 80.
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
                                            // moves on to the next summary row; one from a
                                            // template without it skips just that template line.
                                            if(mDetailItemParsedXml2.Text.contains("$ItemName"))
                                            {
                                                if (LabelItem.trim().isEmpty())
                                                    continue LoopItem;
                                            }
                                            if(!mDetailItemParsedXml2.Text.contains("$ItemName"))
                                                if (LabelItem.trim().isEmpty())
                                                    continue;
                                            // Summary lines are styled with the attributes of the
                                            // most recent Label start tag rather than those stored
                                            // in the detail template; models outside the 220
                                            // series get addTextStyle on every line.
                                            if(printerName.contains("220"))
                                            {
                                                if (AtributFontSize.equals("32px"))
                                                    printer.addTextFont(0);
                                                else if (AtributFontSize.equals("24px"))
                                                    printer.addTextFont(1);
                                            }
                                            else
                                                printer.addTextStyle(0, 0, 1, 1);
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
                                Label = parser.getText();
                                break;
                            case XmlPullParser.END_TAG:
                                // Logo and OrderLogo end tags both print the company logo when one
                                // was loaded; an image failure raises an alert and the parse goes
                                // on.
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
                                // Label text inside DetailItem is stored as a template; elsewhere
                                // it is filled and printed at once.
                                if(tagName.equals("Label")&&!Label.equals("")) {
                                    if (NodeSebelumnya.equals("DetailItem")) {
                                        DetailItemParsedXml mDetailItemParsedXml3 = new DetailItemParsedXml();
                                        mDetailItemParsedXml3.AtributFontSize = AtributFontSize;
                                        mDetailItemParsedXml3.AtributFontAlign = AtributFontAlign;
                                        mDetailItemParsedXml3.Text = Label;
                                        mDetailItemParsedXml.add(mDetailItemParsedXml3);
                                    } else {
                                        // Same placeholders as the other Epson variant;
                                        // $BayarNonTunai gets the derived non-cash total with its
                                        // account lines, and each 32-dash sequence is widened to
                                        // GarisNuta.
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
                    parsingComplete = false;
                } catch (Exception e){
                    e.printStackTrace();
                    util.Alert(context,e.toString());
                }
                inputStream.close();

                // Six newlines close the receipt before epsonCut adds the optional cut.
                printer.addText("\n\n\n\n\n\n");
                epsonCut(context,printer,goptions);
            } catch (EposException e1) {
                result.setEposException(e1);
                util.Alert(context,"Gagal cetak epos : "+e1.toString());
            } catch (Exception e2)
            {

                util.Alert(context,"Gagal cetak : "+e2.toString());
            }
            return printer;
        }
}
