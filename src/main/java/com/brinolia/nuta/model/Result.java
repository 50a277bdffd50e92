package com.brinolia.nuta.model;

/**
 * What came back from one print on an Epson printer: its status and battery words, and the
 * exception of the ePOS print layer (eposException) or of the connection layer (epsonIoException)
 * when the print failed, each null otherwise.
 */
public class Result {
    private int printerStatus = 0;
    private int batteryStatus = 0;
    private Exception eposException = null;
    private Exception epsonIoException = null;

    public int getPrinterStatus() {
        return printerStatus;
    }

    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public Exception getEposException() {
        return eposException;
    }

    public void setEposException(Exception eposException) {
        this.eposException = eposException;
    }

    public void setEpsonIoException(Exception epsonIoException) {
        this.epsonIoException = epsonIoException;
    }
}
