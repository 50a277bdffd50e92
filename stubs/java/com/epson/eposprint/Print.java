/*
 * Stand-in for com.epson.eposprint.Print of the Epson ePOS-Print SDK (a printer device library that
 * can't be had), written for this project. There is no printer: opening a device succeeds and every
 * job sent is kept (see getSentJobs), so a run can read the receipt that would print.
 */
package com.epson.eposprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Print {
    public static final int DEVTYPE_TCP = 0;
    public static final int DEVTYPE_BLUETOOTH = 1;
    public static final int DEVTYPE_USB = 2;

    /** One job that reached a device: where it went and the builder's bytes and text. */
    public static class SentJob {
        public final int deviceType;
        public final String deviceName;
        public final byte[] command;
        public final String text;

        SentJob(int deviceType, String deviceName, byte[] command, String text) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.command = command;
            this.text = text;
        }
    }

    private static final List<SentJob> SENT = Collections.synchronizedList(new ArrayList<SentJob>());

    private final Object context;
    private String deviceName;
    private int deviceType = -1;
    private boolean inTransaction;

    public Print(Object context) {
        this.context = context;
    }

    public void openPrinter(int deviceType, String deviceName, int enabled, int interval, int timeout)
            throws EposException {
        if (deviceName == null || deviceName.isEmpty()) throw new EposException(EposException.ERR_PARAM);
        if (this.deviceName != null) throw new EposException(EposException.ERR_ILLEGAL);
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    public void getStatus(int[] status, int[] battery) throws EposException {
        checkOpen();
        if (status != null && status.length > 0) status[0] = 0;
        if (battery != null && battery.length > 0) battery[0] = 0;
    }

    public void beginTransaction() throws EposException {
        checkOpen();
        inTransaction = true;
    }

    public void endTransaction() throws EposException {
        checkOpen();
        inTransaction = false;
    }

    public void sendData(Builder builder, int timeout, int[] status, int[] battery) throws EposException {
        checkOpen();
        if (builder == null) throw new EposException(EposException.ERR_PARAM);
        SENT.add(new SentJob(deviceType, deviceName, builder.getCommand(), builder.toString()));
        getStatus(status, battery);
    }

    public void closePrinter() throws EposException {
        checkOpen();
        deviceName = null;
        inTransaction = false;
    }

    private void checkOpen() throws EposException {
        if (deviceName == null) throw new EposException(EposException.ERR_ILLEGAL);
    }

    /** Every job sent so far, oldest first. */
    public static List<SentJob> getSentJobs() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentJobs() {
        SENT.clear();
    }
}
