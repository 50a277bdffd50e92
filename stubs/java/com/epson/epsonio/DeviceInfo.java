/*
 * Stand-in for com.epson.epsonio.DeviceInfo of the Epson ePOS-Print SDK (a printer device library
 * that can't be had), written for this project: one printer found by Finder.
 */
package com.epson.epsonio;

public class DeviceInfo {
    private final int deviceType;
    private final String printerName;
    private final String deviceName;

    public DeviceInfo(int deviceType, String printerName, String deviceName) {
        this.deviceType = deviceType;
        this.printerName = printerName;
        this.deviceName = deviceName;
    }

    public int getDeviceType() { return deviceType; }

    public String getPrinterName() { return printerName; }

    public String getDeviceName() { return deviceName; }
}
