/*
 * Stand-in for print.Print, the ESC/POS printer SDK the app opens Bluetooth and Wi-Fi printer ports
 * with (a device library that can't be had), written for this project. There is no printer: a port
 * opens, and every byte written to it (WriteData, or the socket's output stream) is kept per port
 * (see getSent), so a run can read the receipt that would print.
 */
package print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class Print {
    private static final Map<String, ByteArrayOutputStream> SENT = new LinkedHashMap<>();
    private static String openPort;

    /** portSetting is "Bluetooth,&lt;mac&gt;" or "WiFi,&lt;ip&gt;,&lt;port&gt;"; 0 when the port opened, -1 otherwise. */
    public static synchronized int PortOpen(Object context, String portSetting) {
        if (portSetting == null) return -1;
        String[] parts = portSetting.split(",");
        if (parts.length < 2 || parts[1].trim().isEmpty()) return -1;
        if (!parts[0].equals("Bluetooth") && !parts[0].equals("WiFi")) return -1;
        openPort = portSetting;
        sink(portSetting);
        return 0;
    }

    public static synchronized boolean IsOpened() {
        return openPort != null;
    }

    public static synchronized int PortClose() {
        openPort = null;
        return 0;
    }

    public static synchronized int WriteData(byte[] data) {
        if (openPort == null || data == null) return -1;
        sink(openPort).write(data, 0, data.length);
        return data.length;
    }

    /** ESC @ : resets the printer. */
    public static synchronized int Initialize() {
        return WriteData(new byte[]{0x1B, 0x40}) < 0 ? -1 : 0;
    }

    /** The printer's status byte for the request: no error bits set, paper present. */
    public static synchronized byte[] GetRealTimeStatus(byte type) {
        if (openPort == null) return new byte[0];
        return new byte[]{0x12};
    }

    /** A socket whose output stream writes to the open port. */
    public static synchronized Socket getSocket() {
        final String port = openPort;
        if (port == null) return null;
        return new Socket() {
            @Override
            public OutputStream getOutputStream() {
                return new OutputStream() {
                    @Override
                    public void write(int b) {
                        synchronized (Print.class) { sink(port).write(b); }
                    }

                    @Override
                    public void write(byte[] b, int off, int len) {
                        synchronized (Print.class) { sink(port).write(b, off, len); }
                    }
                };
            }

            @Override
            public InetAddress getInetAddress() {
                return null;
            }

            @Override
            public synchronized void close() throws IOException {
            }
        };
    }

    private static ByteArrayOutputStream sink(String port) {
        ByteArrayOutputStream out = SENT.get(port);
        if (out == null) {
            out = new ByteArrayOutputStream();
            SENT.put(port, out);
        }
        return out;
    }

    /** Every byte written to the port so far (empty when nothing was). */
    public static synchronized byte[] getSent(String portSetting) {
        ByteArrayOutputStream out = SENT.get(portSetting);
        return out == null ? new byte[0] : out.toByteArray();
    }

    /** The ports written to, in the order they were first opened. */
    public static synchronized String[] getPorts() {
        return SENT.keySet().toArray(new String[0]);
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }
}
