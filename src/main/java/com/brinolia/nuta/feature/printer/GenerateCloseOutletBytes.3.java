package com.brinolia.nuta.feature.printer;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/*
 * Converts bitmaps into packed monochrome raster bytes for printing, and provides a bitmap resize helper.
 */
public class GenerateCloseOutletBytes {
    /**
     * Returns null for a null bitmap; otherwise the rows come out with a 4-byte header each,
     * padded to a multiple of 24 rows.
     */
    private byte[] getBytesImageQS(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int intWidth, intHeight;
        intWidth = bitmap.getWidth();
        intHeight = bitmap.getHeight();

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
        for (int iLoop = 0; iLoop < argbs.length; iLoop++) {
            temp += targets[iLoop] << bitindex;
            bitindex--;

            if (bitindex < 0) {
                // This reset happens on the same pixel as the flush below, so each output byte
                // holds exactly eight pixels.
                bitindex = 7;
            }

            if (iLoop % 8 == 7) {
                result[indexByte] = temp;
                indexByte += 1;
                temp = 0;
            }
        }

        // Writes a partly filled last byte when the pixel count is not a multiple of 8.
        if (bitindex != 7) {
            result[indexByte] = temp;
        }
        // pad the image with blank rows of 48 bytes up to the next multiple of 24 rows
        int ostatok = intHeight % 24;
        // A height already divisible by 24 still gets 24 blank rows; for example, height 50 gives
        // 2, so 22 rows, or 1056 zero bytes, are added.
        int xc = 24 - ostatok;
        int bytsxc = xc * 48;
        byte[] bytsx = new byte[bytsxc];
        byte[] result1;
        result1 = new byte[result.length + bytsx.length];
        System.arraycopy(result, 0, result1, 0, result.length);
        System.arraycopy(bytsx, 0, result1, result.length, bytsxc);
        int n = intWidth / 8;
        byte[] bs = new byte[(n + 4) * (intHeight + xc)];
        // Each row header carries n, the row width in bytes (width / 8).
        byte[] bhead = new byte[]{0x1f, 0x10, (byte) n, 0x00};

        // every row gets the 4-byte header followed by its 48 data bytes
        for (int realya = 0; realya < intHeight + xc; realya++) {
            // The fixed 52-byte stride and 48-byte copy match n + 4 and n only when the width is
            // 384 pixels.
            System.arraycopy(bhead, 0, bs, realya * 52, 4);
            System.arraycopy(result1, realya * 48, bs, (realya * 52) + 4, 48);
        }
        return bs;
    }

    public void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int[] U, V;
        U = new int[frameSize];
        V = new int[frameSize];
        final int uvwidth = width / 2;
        int r, g, b, y;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                r = (argb[index] & 0xff000000) >> 24;
                g = (argb[index] & 0xff0000) >> 16;
                b = (argb[index] & 0xff00) >> 8;

                // luma-style weighting of the top three channel bytes
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;

                if (y < 0) y = 0;
                if (y > 255) y = 255;
                // values above 127 turn negative as a byte and become 0 (no dot)
                byte result = (byte) y;
                yuv420sp[index++] = (byte) (result > 0 ? 1 : 0);
            }

        }

    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // The scale comes from the width alone and is used on both axes, so the aspect ratio is
        // kept and height is ignored.
        float sx = ((float) width / bmpWidth);//按宽度计算缩放率
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return bitmap;
    }

}
