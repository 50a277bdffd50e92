/*
 * Stand-in for tspl.HPRTPrinterHelper, the HPRT label printer SDK (TSPL commands over Bluetooth; a
 * device library that can't be had), written for this project. There is no printer: the port opens
 * and the TSPL commands of each label are kept as text (see getSent), so a run can read the labels.
 */
package tspl;

import java.util.ArrayList;
import java.util.List;

public class HPRTPrinterHelper {
    private static String port;
    private static final StringBuilder SENT = new StringBuilder();

    /** -1 while no port is open, 0 otherwise. */
    public static synchronized int getPrinterStatus() {
        return port == null ? -1 : 0;
    }

    /** portSetting is "Bluetooth,&lt;mac&gt;"; 0 when opened, -1 otherwise. */
    public static synchronized int PortOpen(String portSetting) {
        if (portSetting == null || !portSetting.startsWith("Bluetooth,") || portSetting.length() <= 10) return -1;
        port = portSetting;
        return 0;
    }

    public static synchronized boolean PortClose() {
        port = null;
        return true;
    }

    private static int send(String command) {
        if (port == null) return -1;
        SENT.append(command).append("\r\n");
        return 0;
    }

    public static synchronized int printAreaSize(String width, String height) {
        return send("SIZE " + width + " mm," + height + " mm");
    }

    public static synchronized int CLS() {
        return send("CLS");
    }

    public static synchronized int printText(String x, String y, String font, String rotation,
                                             int multiplication, String data) {
        return send("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + multiplication + ","
                + multiplication + ",\"" + data + "\"");
    }

    public static synchronized int Print(String sets, String copies) {
        return send("PRINT " + sets + "," + copies);
    }

    /** The TSPL commands sent so far. */
    public static synchronized String getSent() {
        return SENT.toString();
    }

    public static synchronized void clearSent() {
        SENT.setLength(0);
    }
}
