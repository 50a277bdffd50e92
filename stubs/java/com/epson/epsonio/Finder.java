/*
 * Stand-in for com.epson.epsonio.Finder of the Epson ePOS-Print SDK (a printer device library that
 * can't be had), written for this project. No printer is attached to this machine, so a search
 * finds none: getDeviceInfoList answers an empty list while a search runs.
 */
package com.epson.epsonio;

public class Finder {
    private static Integer runningType;

    public static synchronized void start(Object context, int deviceType, String ipAddress)
            throws EpsonIoException {
        if (runningType != null) throw new EpsonIoException(6);
        runningType = deviceType;
    }

    public static synchronized void stop() throws EpsonIoException {
        runningType = null;
    }

    public static synchronized DeviceInfo[] getDeviceInfoList(int filter) throws EpsonIoException {
        if (runningType == null) throw new EpsonIoException(5);
        return new DeviceInfo[0];
    }
}
