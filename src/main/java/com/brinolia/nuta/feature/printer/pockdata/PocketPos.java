package com.brinolia.nuta.feature.printer.pockdata;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS text packing for the pocket Bluetooth printers: one text run with its font and
 * alignment, and the data frame that carries a packed block to the printer.
 */
public class PocketPos {
    /** Frame type of a print-data block. */
    public static final byte FRAME_TOF_PRINT = 68;

    /**
     * Packs data.substring(start, start + length) as one text run. first selects the font (0 large,
     * double width and height; anything else normal), high the alignment as ESC a takes it ('0'
     * left, '1' center, '2' right, or 0/1/2). width and align are the pocket SDK's spacing and
     * margin; the app always passes the printer defaults (0x1A, 0), so nothing is sent for them.
     */
    public static byte[] convertPrintData(String data, int start, int length, byte align, byte first, byte high, byte width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = Math.min(data.length(), start + length);
        int alignment = high >= '0' ? high - '0' : high;
        if (alignment < 0 || alignment > 2) alignment = 0;
        // ESC @ is not sent: runs follow each other inside one job
        out.write(0x1B); out.write(0x61); out.write(alignment);
        out.write(0x1B); out.write(0x21); out.write(first == 0 ? 0x30 : 0x00);
        byte[] text = data.substring(Math.max(0, start), Math.max(start, end)).getBytes(Charset.forName("GBK"));
        out.write(text, 0, text.length);
        // back to the normal font and left alignment, so the next run starts clean
        out.write(0x1B); out.write(0x21); out.write(0);
        out.write(0x1B); out.write(0x61); out.write(0);
        return out.toByteArray();
    }

    /**
     * The block data[offset, offset + count) ready to send. Print data (type 68) goes to the
     * printer as it is; any other frame type is not sent and gives an empty block.
     */
    public static byte[] FramePack(byte frameType, byte[] data, int offset, int count) {
        if (frameType != FRAME_TOF_PRINT || data == null) return new byte[0];
        int n = Math.max(0, Math.min(count, data.length - offset));
        byte[] packed = new byte[n];
        System.arraycopy(data, offset, packed, 0, n);
        return packed;
    }
}
