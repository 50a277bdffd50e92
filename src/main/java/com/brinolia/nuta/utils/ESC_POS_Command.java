package com.brinolia.nuta.utils;

/**
 * ESC/POS printer commands.
 */
public class ESC_POS_Command {

    public enum ALIGNMENT {
        LEFT, CENTER, RIGHT
    }

    /** ESC a n: the alignment of the lines that follow (n 0 left, 1 centre, 2 right). */
    public static byte[] SetPrintAlignment(ALIGNMENT alignment) {
        return new byte[]{0x1B, 0x61, (byte) alignment.ordinal()};
    }
}
