/*
 * Stand-in for com.epson.epsonio.EpsonIoException of the Epson ePOS-Print SDK (a printer device
 * library that can't be had), written for this project.
 */
package com.epson.epsonio;

public class EpsonIoException extends Exception {
    private final int status;

    public EpsonIoException(int status) {
        super("EpsonIoException " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
