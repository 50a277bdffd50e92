package com.brinolia.nuta.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.utils.ImageUtil;
import java.util.ArrayList;

/*
 * Builds raw printer byte sequences: cash drawer open commands, logo image commands and the
 * monochrome/YUV image encoding used for printing.
 */
public class ReadXmlSale {

	public byte[] getBytesOpenDrawer(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();

	    if (gOpt.TMPrinter == 4) {
	        byte[] bTxt = {7};
	        CByte itm = new CByte(bTxt,"drawer");
	        aBytes.add(itm);
	    }


	    // The parts are concatenated in list order. When the printer type does not match, the list
	    // is empty and a zero-length array is returned rather than null.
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

	public byte[] getBytesOpenDrawerBluePrint(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();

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

	public byte[] getBytesUploadNvImage(GoposOptions gOpt, Context pContext){
	    byte[] resultBytes = null;

	    ArrayList<CByte> aBytes = new ArrayList<>();
	    String logoLink;
	    // From Android Q the logo is read from the app-specific Pictures directory, and before
	    // that from the shared public one. CompanyLogoLink is appended directly, so it must begin
	    // with a path separator.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
	        logoLink = pContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + gOpt.CompanyLogoLink;
	    }else{
	        logoLink = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + gOpt.CompanyLogoLink;
	    }
	    // decodeFile yields null for a missing or unreadable file, in which case no logo command
	    // is added.
	    Bitmap companyLogo = BitmapFactory.decodeFile(logoLink);
	    if (gOpt.TMPrinter == 5) {
	        if(companyLogo !=null){
	            // Width is counted in bytes of 8 pixels and height is split into low and high
	            // bytes. For example, 384×300 gives xSize 48, ySize 44, ySize2 1 and dataSize
	            // 14400.
	            int xSize = companyLogo.getWidth() / 8;
	            int ySize = companyLogo.getHeight() % 256;
	            int ySize2 = companyLogo.getHeight() / 256;
	            int dataSize = xSize * (256 * ySize2 + ySize);

	            // The 7 header bytes come first and the bitmap data is copied right after them.
	            byte[] bTxt = new byte[7 + dataSize];
	            bTxt[0] = 28;
	            bTxt[1] = 113;
	            bTxt[2] = 1;
	            bTxt[3] = (byte) xSize;
	            bTxt[4] = 0;
	            bTxt[5] = (byte) ySize;
	            bTxt[6] = (byte) ySize2;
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
	    // Uses the same size encoding as the upload command, with 11 header bytes before the data.
	    int xSize = companyLogo.getWidth() / 8;
	    final int ySize = companyLogo.getHeight() % 256;
	    final int ySize2 = companyLogo.getHeight() / 256;
	    final int dataSize = xSize * (256 * ySize2 + ySize);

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

	private class CByte {
		private byte[] aBytes;
		private String isi;

		private CByte(byte[] aPhoto, String aContent) {
			aBytes = aPhoto;
			isi = aContent;
		}
	}

	/**
	 * Converts a bitmap to 1-bit rows, each prefixed with a 4-byte header. A null bitmap returns
	 * null.
	 */
	private byte[] getBytesImageQS(Bitmap bitmap){
		if(null == bitmap) return null;

		final int[] pixels;
		byte[] yuv;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int numPixels = width * height;

		pixels = new int[numPixels];
		yuv = new byte[numPixels];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		encodeYUV420SP (yuv, pixels, width, height);

		byte[] bitmapData = new byte[numPixels / 8];
		int index = 0;

		byte mask = 0;
		// yuv holds only 0 or 1, so += sets single bits. Pixels are packed eight per byte, with
		// the first pixel in the most significant bit.
		for (int i = 0; i < yuv.length; i++) {
			mask += yuv[i] << (7 - (i % 8));
			if ((i % 8) == 7) {
				bitmapData[index++] = mask;
				mask = 0;
			}
		}
		if ((yuv.length % 8) != 0) {
			bitmapData[index] = mask;
		}

		// A height already a multiple of 24 still gets 24 extra rows here, because pad is never 0.
		// For example, height 200 gives pad 16 and nHeight 216.
		int pad = 24 - height % 24;
		// Padding rows are sized at 48 bytes each, matching the fixed row width used below, and
		// are left zero so they print blank.
		byte[] bbitmapData = new byte[48 * pad];
		byte[] bitmapData2 = new byte[bitmapData.length + bbitmapData.length];
		System.arraycopy(bitmapData, 0, bitmapData2, 0, bitmapData.length);
		System.arraycopy(bbitmapData, 0, bitmapData2, bitmapData.length, bbitmapData.length);

		// add header: each 48-byte row gets a 4-byte prefix
		int nWidth = width / 8;
		int nHeight = height + pad;
		byte[] bNewData = new byte[(nWidth + 4) * nHeight];

		byte[] byteTextH = new byte[4];
		byteTextH[0] = 31;
		byteTextH[1] = 16;
		byteTextH[2] = (byte) nWidth;
		byteTextH[3] = 0;

		// The row stride is fixed at 52, made of the 4-byte prefix plus 48 data bytes. That layout
		// only lines up when width / 8 is 48, i.e. a 384-pixel-wide bitmap.
		for (int i = 0; i < nHeight; i++) {
			System.arraycopy(byteTextH, 0, bNewData, i * 52, 4);
			System.arraycopy(bitmapData2, i * 48, bNewData, i * 52 + 4, 48);
		}
		return bNewData;
	}

	public void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
		final int frameSize = width * height;

		int[] U, V;
		U = new int[frameSize];
		V = new int[frameSize];

		final int uvWidth = width / 2;

		int yIndex = 0;

		int a, R, G, Y;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {

				a = (argb[yIndex] & 0xff000000) >> 24;
				R = (argb[yIndex] & 0xff0000) >> 16;
				G = (argb[yIndex] & 0xff00) >> 8;

				// luma from the RGB to YUV formula, fed with the alpha, red and green channels
				Y = ((66 * a + 129 * R + 25 * G + 128) >> 8) + 16;

				Y = Y < 0 ? 0 : (Y > 255 ? 255 : Y);

				// Y is at least 16 after the formula, so the signed cast maps 16..127 to 1 and
				// 128..255 (negative as a byte) to 0. Darker pixels become set bits and lighter
				// ones stay clear.
				yuv420sp[yIndex++] = ((byte) Y) > 0 ? (byte) 1 : (byte) 0;

			}
		}

	}

	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One scale factor taken from the width is applied to both axes, so the aspect ratio is
		// kept.
		float scale = (float) newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

}
