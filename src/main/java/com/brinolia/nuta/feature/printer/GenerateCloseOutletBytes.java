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

public class GenerateCloseOutletBytes {

	/**
	 * A command chunk together with the text it came from; the text is only a label, and only the
	 * bytes are sent.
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
	 * A DetailItem label kept as a template, with its raw placeholders and the font attributes it
	 * had when it was read.
	 */
	private class DetailItemParsedXml
	{
		private String AtributFontSize = "";
		private String AtributFontAlign = "";
		private String Text = "";
	}

	public volatile boolean parsingComplete = true;
	
	/**
	 * Builds the whole close-outlet receipt as one ESC/POS byte stream for the given printer type.
	 * Placeholders in xmlcontentTask are filled from closeOutlet and goposoptions. Errors are
	 * printed rather than thrown, so a partial receipt is returned instead.
	 */
	public byte[] getBytesPrint(OpenCloseOutlet closeOutlet, ArrayList<Detail> arrPaymentDetail, ArrayList<RingkasanPenjualan> arrRekapDiskonPajakPembulatan, double returnProdukTotal, String xmlcontentTask, GoposOptions goposoptions, Context context) {
		int paperWidth = 32;
		ArrayList<CByte> arrBytesPrint = new ArrayList<CByte>();
		// Printer types 2, 5 and 7 use 48-column paper; every other type uses 32.
		if(goposoptions.TMPrinter == 5 || goposoptions.TMPrinter == 2 || goposoptions.TMPrinter == 7) {
			paperWidth = 48;
		}

		byte[] PrintLeft = ESC_POS_Command.SetPrintAlignment(ESC_POS_Command.ALIGNMENT.LEFT);

		// The double rule spans the full paper width and frames the final-discount title.
		String garisGanda = "";
		for (int i = 0; i < paperWidth; i++) {
			garisGanda = garisGanda + "=";
		}

		try {
			// A drawer-open command comes first so the drawer opens before printing starts. Types
			// 3 and 5 open the drawer only when "#autodrawer" is in the configured address.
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

			String openDate = util.getStrLongDate(closeOutlet.OpenDate);
			String closeDateTime = util.getStrLongDate(closeOutlet.CloseDate) + ", " + closeOutlet.CloseTime;
			String jamOpen = closeOutlet.OpenTime;
			// An empty open date falls back to the current date and time so the report still shows
			// an opening stamp.
			if(openDate.isEmpty()){
				StrTanggalJam tanggalJam = util.GetTanggalJamNow();
				openDate = tanggalJam.Tanggal_yyyy_MM_dd;
				jamOpen = tanggalJam.Jam;
			}

			String simbolRupiah = context.getResources().getString(R.string.simbol_uang);
			String modalAwal = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.StartingCash);

			double totalPengeluaran = closeOutlet.Expense;
			double totalPenjualan = closeOutlet.TotalSales;
			double totalPemasukanLain = closeOutlet.OtherIncome;
			double setoranKeBank = closeOutlet.Withdrawal;

			// Cash in the drawer counts only cash sales, not the non-cash payments listed below.
			double uangDiLaci = closeOutlet.StartingCash + closeOutlet.TotalCashSales + totalPemasukanLain - totalPengeluaran;

			// A zero expense or other-income line is removed from the template before parsing. The
			// match is exact, including spacing and the newline, so a template worded differently
			// keeps the line.
			if (totalPengeluaran == 0) {
				xmlcontentTask = xmlcontentTask.replace("<Label>Pengeluaran     : $TotalPengeluaran</Label>\n","");
			}

			if (totalPemasukanLain == 0) {
				xmlcontentTask = xmlcontentTask.replace("<Label>Pemasukan Lain  : $PemasukanLain</Label>\n","");
			}

			String totalPenjualanStr = simbolRupiah + util.formatDecimalToPrice(context, totalPenjualan);
			String uangDiLaciStr = simbolRupiah + util.formatDecimalToPrice(context, uangDiLaci);
			String bayarTunaiStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.TotalCashSales);
			String bayarNonTunaiStr = "";

			if (arrPaymentDetail.size() >= 1) {
				String strTransfer = "";
				for (Detail detailTransfer : arrPaymentDetail) {
					// Payment names are padded so the colons line up. A name of 14 characters or
					// fewer gets 15 minus its length in spaces; a name longer than 14 still gets
					// one space.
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

			String targetSisaSistemStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.ExpectedBalance);
			String sisaAktualKeuanganStr = simbolRupiah + util.formatDecimalToPrice(context, Double.valueOf(closeOutlet.ActualBalance));

			String differenceStr = simbolRupiah + util.formatDecimalToPrice(context, closeOutlet.Difference);

			//GENERATE IMAGE LOGO
			String filePath = "";
			// Before API 29 the logo is read from public Pictures storage; from 29 on it is read
			// from the app's own Pictures folder. CompanyLogoLink is appended directly, so it must
			// begin with a separator.
			if (Build.VERSION.SDK_INT < 29) {
				filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + goposoptions.CompanyLogoLink;
			}else{
				filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + goposoptions.CompanyLogoLink;
			}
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
				int eventType = parser.getEventType();
				String tagSection = "Root";//Root,Header,DetailItem,rekap
				String text = null;
				String AtributFontSize = "";
				String AtributFontAlign = "";
				// font format and alignment keep their last value across labels
				int printFontFormat = 1;
				int printAlignment = 48;
				String arrItemLines[];
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:

							if (name.toLowerCase().equals("header")) {
								tagSection = "Header";
							}
							if (name.toLowerCase().equals("detailitem")) {
								tagSection = "DetailItem";
							}
							if (name.equals("Label")) {
								AtributFontSize = parser.getAttributeValue(null, "FontSize");
								AtributFontAlign = parser.getAttributeValue(null, "FontAlign");

								if(AtributFontSize==null) AtributFontSize="";
								if(AtributFontAlign==null) AtributFontAlign="";
							}
							if (name.toLowerCase().equals("rekap")){
								tagSection="rekap";

								boolean daftarItemDsikon = false;
								int totalDataDiskonFinal = 0;
								String namaDiskonFinal = "";
								for (RingkasanPenjualan ringkasanpenjualan : arrRekapDiskonPajakPembulatan) {
                                    // Only entries strictly between the "Judul Diskon Final" and
                                    // "Footer Diskon Final" markers are counted; the title itself
                                    // switches counting on after this check, so it is never
                                    // counted, and the footer ends the scan before being counted.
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

								for (RingkasanPenjualan ringkasanpenjualan : arrRekapDiskonPajakPembulatan) {
									// Every stored DetailItem template is applied to every summary
									// entry, so the summary must come after the DetailItem section
									// in the XML or it has no templates yet.
									for (DetailItemParsedXml detailItemParsedXml : arrDetailItemParsedXml) {
										String textRekap;

										if (ringkasanpenjualan.getItem().equals("Judul Diskon Final")) {
											// When the final-discount block holds exactly one
											// entry and that entry is named "Diskon Final", the
											// title is dropped so the single line is not printed
											// under a header repeating its own name.
											if (totalDataDiskonFinal == 1 && namaDiskonFinal.equals("Diskon Final")) {
												continue;
											}

											String judulRekap = "Diskon Final";
											// Centring uses the item name with "Judul " removed,
											// which is the same length as the "Diskon Final" text
											// placed here. On 32 columns, (32 - 12) / 2 = 10
											// leading spaces.
											for (int i = 0; i < (paperWidth - ringkasanpenjualan.getItem().replace("Judul ", "").length()) / 2; i++) {
												judulRekap = " " + judulRekap;
											}

											judulRekap = garisGanda + "\n" + judulRekap + "\n" + garisGanda;
											// The title row reuses the item template but strips
											// the separator, quantity and subtotal placeholders,
											// so only the framed title remains.
											textRekap = detailItemParsedXml.Text.replace("$ItemName", judulRekap).replace(" = ", "").replace(" x $Quantity", "").replace("$SubTotal", "");
											diskonFinal = true;
										} else {
											String subtotal = "";
											if (ringkasanpenjualan.getItem().equals("Footer Diskon Final")) {
												// The footer is dropped under the same single-entry
												// rule as the title, and the flag is cleared so
												// later entries go back to the quantity form.
												if (totalDataDiskonFinal == 1 && namaDiskonFinal.equals("Diskon Final")) {
													diskonFinal = false;
													continue;
												}
												textRekap = garisGanda;
												diskonFinal = false;
											} else if (ringkasanpenjualan.getItem().contains(context.getResources().getString(R.string.final_discount))
													|| ringkasanpenjualan.getItem().equals("Pajak") || ringkasanpenjualan.getItem().equals("Pembulatan") || diskonFinal) {
												subtotal = util.formatDecimalToPrice(context, Double.parseDouble(ringkasanpenjualan.getTotal()));

												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace(" x $Quantity", "").replace("$SubTotal", subtotal);
												// The subtotal is padded on the left by the gap
												// between the rendered line and the paper width, so
												// the amount lands at the right edge. A 20-character
												// line on 32 columns gets 12 spaces. Lines between
												// one and two widths are padded to fill two rows,
												// and longer lines get no padding.
												if (textRekap.length() < paperWidth) {
													for (int i = textRekap.length(); i < paperWidth; i++) {
														subtotal = " " + subtotal;
													}
												} else if (textRekap.length() < paperWidth * 2) {
													for (int i = textRekap.length(); i < paperWidth * 2; i++) {
														subtotal = " " + subtotal;
													}
												}
												// The template is rendered again with the padded
												// subtotal; the first rendering only measured its
												// length.
												textRekap = detailItemParsedXml.Text.replace("$ItemName", ringkasanpenjualan.getItem()).replace(" x $Quantity", "").replace("$SubTotal", subtotal);
											} else {
												subtotal = util.formatDecimalToPrice(context, Double.parseDouble(ringkasanpenjualan.getTotal()));
												// getQty and getTotal must hold numeric text, or
												// parseDouble throws and the outer catch stops the
												// rest of the document.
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
										if (!detailItemParsedXml.Text.contains("$ItemName") && textRekap.trim().isEmpty()) {
											continue;
										}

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
											// Text is encoded as GBK, and each line is prefixed
											// with the current alignment command. The alignment
											// value persists across lines, so a template with no
											// known FontAlign keeps the previous alignment.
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
								if (imageLogo != null) {
									try {
										if (goposoptions.TMPrinter == 0) {
											// The width byte is the pixel width rounded up to
											// whole bytes. A 200-pixel-wide logo gives (200 + 7) /
											// 8 = 25. The height is cast to one byte, so logos
											// taller than 255 pixels wrap.
											byte[] widthBytes = new byte[]{0x1B, 0x58, 49, (byte) ((imageLogo.getWidth() + 7) / 8 * 8 / 8), (byte) imageLogo.getHeight()};
											arrBytesPrint.add(new CByte(widthBytes, "bitmap format"));

											byte[] arrBytesImage = ImageUtil.getMonochromeBitmap(imageLogo);
											if (arrBytesImage != null) {
												arrBytesPrint.add(new CByte(arrBytesImage, "logo"));
											}
										} else if (goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 5) {
											// The raster header gives the width in bytes and the
											// height split into low and high bytes. A 300-row logo
											// gives 44 and 1. Widths that are not a multiple of 8
											// are truncated.
											int widthInBytes = imageLogo.getWidth() / 8;
                                            int lByte = imageLogo.getHeight() % 256;
                                            int hByte = imageLogo.getHeight() / 256;

											byte[] headerBluetoothPrinter = new byte[]{0x1b, 0x4a, 0x02, 0x1d, 0x76, 0x30, 0x00, (byte) widthInBytes, 0, (byte) lByte, (byte) hByte};

											byte[] arrBytesImage = ImageUtil.getMonochromeBitmap(imageLogo);

											// The buffer is sized from the header fields, not from
											// the bitmap data; the copy throws if the monochrome
											// data is longer than this.
											byte[] imgbyte = new byte[widthInBytes * (hByte * 256 + lByte) + headerBluetoothPrinter.length];
											System.arraycopy(headerBluetoothPrinter, 0, imgbyte, 0, headerBluetoothPrinter.length);
											System.arraycopy(arrBytesImage, 0, imgbyte, headerBluetoothPrinter.length, arrBytesImage.length);

											arrBytesPrint.add(new CByte(imgbyte, "logo"));
										} else {
											if (goposoptions.TMPrinter == 4) {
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

							if (name.equals("OrderLogo")) {
								break;
							}

							//TEXT END TAG
							if (name.equals("Label")) {
								// text holds the last TEXT event seen, so a Label with no text of
								// its own reuses the previous text, and a Label before any text
								// throws on null.
								if (text.equals("")) {
								} else {
									// DetailItem labels are not printed here; they are kept as
									// templates for the rekap summary.
									if (tagSection.equals("DetailItem")) {
										DetailItemParsedXml arrDetailItemParsedXml2 = new DetailItemParsedXml();
										arrDetailItemParsedXml2.AtributFontSize = AtributFontSize;
										arrDetailItemParsedXml2.AtributFontAlign = AtributFontAlign;
										arrDetailItemParsedXml2.Text = text;

										arrDetailItemParsedXml.add(arrDetailItemParsedXml2);
									} else {
										// Placeholders are swapped in this order with plain
										// replace, so each name must not be a prefix of a later
										// one that is still present.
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

												for (int index = 0; index < arrItemLines.length; index++) {
													if (AtributFontAlign.equals("Right")) {
														int banyakSpasi = arrItemLines[index].length();
														// Right alignment pads to 31 columns in software
														// because this branch does not switch the printer to
														// right alignment. Lines of 31 or more characters
														// are left unchanged.
														for (int i = 0; i < 31 - banyakSpasi; i++) {
															arrItemLines[index] = " " + arrItemLines[index];
														}
													} else if (AtributFontAlign.equals("Center")) {
														// Centring assumes 32 columns whatever paperWidth
														// is. A 12-character line gets (32 - 12) / 2 = 10
														// leading spaces.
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
				// This is cleared only when the whole document parses without an exception.
				parsingComplete = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			stream.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}

		// Trailing blank lines feed the paper past the tear bar. Types 3 and 5 feed five lines,
		// type 4 feeds three, and type 0 prints four blank lines.
		if( goposoptions.TMPrinter == 0){
			for (int i=0;i<4;i++){
				byte[] tBytes = BluetoothPrinterServices.printfont(" ", (byte)1, (byte)48, (byte)0x1A,(byte)0x00);
				if (tBytes != null) {
					arrBytesPrint.add(new CByte(tBytes, " "));
				}
			}
		}else if(goposoptions.TMPrinter == 3 || goposoptions.TMPrinter == 4 || goposoptions.TMPrinter == 5){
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

			// The cut command is sent only when "autocut" appears in the configured address. Type
			// 4 uses its own sequence; the others use the standard paper-cut command.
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

		// All chunks are joined in the order they were added into one array for a single send.
		// When parsing fails, the array still holds whatever was produced before the failure, plus
		// the feed and cut commands.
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
}
