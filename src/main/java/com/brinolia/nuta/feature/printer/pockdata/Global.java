package com.brinolia.nuta.feature.printer.pockdata;

/**
 * Shared printer command constants.
 */
public class Global {
    /** Printer reset and a blank line, sent ahead of the example bitmap. */
    public static final byte[] bmp_example = new byte[]{0x1B, 0x40, 0x0A};
}
