/*
 * Stand-in for com.epson.eposprint.Builder of the Epson ePOS-Print SDK (a printer device library
 * that can't be had), written for this project. It collects the commands added to a print job as
 * ESC/POS bytes (see getCommand) and as readable text (toString), so a run can read the receipt.
 */
package com.epson.eposprint;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Builder {
    private final String printerModel;
    private final int lang;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final StringBuilder text = new StringBuilder();

    public Builder(String printerModel, int lang) throws EposException {
        if (printerModel == null) throw new EposException(EposException.ERR_PARAM);
        this.printerModel = printerModel;
        this.lang = lang;
        put(0x1B, 0x40);
    }

    public Builder(String printerModel, int lang, Object context) throws EposException {
        this(printerModel, lang);
    }

    private void put(int... bytes) {
        for (int b : bytes) command.write(b);
    }

    public void addText(String data) throws EposException {
        if (data == null) throw new EposException(EposException.ERR_PARAM);
        // Text is always encoded as GBK, whatever lang was given; in the SDK the lang setting
        // decides how text is encoded.
        byte[] b = data.getBytes(Charset.forName("GBK"));
        command.write(b, 0, b.length);
        text.append(data);
    }

    public void addTextAlign(int align) throws EposException {
        put(0x1B, 0x61, align & 3);
    }

    public void addTextFont(int font) throws EposException {
        put(0x1B, 0x4D, font);
    }

    public void addTextSize(int width, int height) throws EposException {
        put(0x1D, 0x21, ((Math.max(width, 1) - 1) << 4) | (Math.max(height, 1) - 1));
    }

    public void addTextSmooth(int smooth) throws EposException {
        put(0x1D, 0x62, smooth);
    }

    public void addTextLineSpace(int linespc) throws EposException {
        put(0x1B, 0x33, linespc & 0xFF);
    }

    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
        put(0x1D, 0x42, reverse == 1 ? 1 : 0);
        put(0x1B, 0x2D, ul == 1 ? 1 : 0);
        put(0x1B, 0x45, em == 1 ? 1 : 0);
    }

    public void addFeedLine(int line) throws EposException {
        put(0x1B, 0x64, line);
        for (int i = 0; i < line; i++) text.append('\n');
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) throws EposException {
        if (data == null) throw new EposException(EposException.ERR_PARAM);
        // Only the raster image header is written; unlike the SDK, which sends the image data,
        // this stub drops the bitmap's pixels and ignores color, mode, halftone, brightness and
        // compress.
        put(0x1D, 0x76, 0x30, 0, (width + 7) / 8 & 0xFF, (width + 7) / 8 >> 8, height & 0xFF, height >> 8);
        text.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode)
            throws EposException {
        addImage(data, x, y, width, height, color, mode, 0, 1.0, 0);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color)
            throws EposException {
        addImage(data, x, y, width, height, color, 0, 0, 1.0, 0);
    }

    public void addCut(int type) throws EposException {
        // The type argument is ignored; every cut is the same feed-and-cut command.
        put(0x1D, 0x56, 0x42, 0);
        text.append("[cut]\n");
    }

    public void addPulse(int drawer, int time) throws EposException {
        // The time argument is ignored; the pulse timing is always the fixed pair 50 and 250.
        put(0x1B, 0x70, drawer, 50, 250);
        text.append("[drawer]\n");
    }

    public void clearCommandBuffer() {
        command.reset();
        text.setLength(0);
    }

    /** The ESC/POS bytes of the job so far. */
    public byte[] getCommand() {
        return command.toByteArray();
    }

    public String getPrinterModel() {
        return printerModel;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
