package com.brinolia.nuta.feature.printer;

import com.brinolia.nuta.model.Result;

/**
 * Outcome of one Epson print job: the printer and battery status words read from the printer and
 * the exception that stopped the job, if any. It is the print result that ReadXmlSale fills, with
 * the battery status and connection error readable too.
 */
public class EpsonResult extends Result {
    private int batteryStatus = 0;
    private Exception epsonIoException = null;

    @Override
    public void setBatteryStatus(int batteryStatus) {
        super.setBatteryStatus(batteryStatus);
        this.batteryStatus = batteryStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    @Override
    public void setEpsonIoException(Exception epsonIoException) {
        super.setEpsonIoException(epsonIoException);
        this.epsonIoException = epsonIoException;
    }

    public Exception getEpsonIoException() {
        return epsonIoException;
    }
}
