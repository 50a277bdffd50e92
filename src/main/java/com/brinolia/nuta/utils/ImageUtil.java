package com.brinolia.nuta.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmaps turned into the bit images that receipt printers take.
 */
public class ImageUtil {

    /**
     * The picture as rows of width / 8 bytes (width rounded down to whole bytes), top row first,
     * the leftmost pixel in the highest bit; a bit is set for a dark pixel (luminance under 128 and
     * not transparent).
     */
    public static byte[] getMonochromeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = width / 8;
        byte[] data = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerRow * 8; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
