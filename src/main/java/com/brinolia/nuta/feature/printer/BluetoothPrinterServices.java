package com.brinolia.nuta.feature.printer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brinolia.nuta.feature.printer.pockdata.PocketPos;
import com.brinolia.nuta.utils.BluetoothStatusChecker;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth (RFCOMM serial) link to the cashier printer. Started with the printer's MAC
 * in the "macaddress" extra; the connect outcome is stored in BluetoothStatusChecker (empty when
 * connected, the error text otherwise) and the open socket is shared through {@link #socket}.
 */
public class BluetoothPrinterServices extends Service {
    private static final String TAG = "BluetoothPrinterServices";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BluetoothSocket socket = null;
    /** True while the socket is live; cleared before the socket is closed. */
    public static volatile boolean isreceive = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String macAddress = intent == null ? null : intent.getStringExtra("macaddress");
        new Thread(() -> connect(macAddress)).start();
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void connect(String macAddress) {
        BluetoothStatusChecker checker = new BluetoothStatusChecker(this);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) throw new IOException("Bluetooth is off");
            if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress))
                throw new IOException("Invalid printer address " + macAddress);
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            adapter.cancelDiscovery();
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            newSocket.connect();
            closeSocket();
            socket = newSocket;
            isreceive = true;
            checker.createCek(1, "");
        } catch (Exception e) {
            Log.e(TAG, "connect: " + e);
            closeSocket();
            checker.createCek(1, "failed: " + e.getMessage());
        }
    }

    private static synchronized void closeSocket() {
        isreceive = false;
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        closeSocket();
        super.onDestroy();
    }

    /** Writes and flushes; returns "" when sent, otherwise the error text. */
    public static String sendSocketMsg(byte[] data) {
        return send(data, true);
    }

    /** Writes without flushing; returns "" when sent, otherwise the error text. */
    public static String sendSocketMsgWithoutFlush(byte[] data) {
        return send(data, false);
    }

    private static synchronized String send(byte[] data, boolean flush) {
        BluetoothSocket s = socket;
        if (s == null) return "failed: no printer connection";
        if (data == null) return "";
        try {
            OutputStream out = s.getOutputStream();
            out.write(data);
            if (flush) out.flush();
            return "";
        } catch (IOException e) {
            String msg = e.getMessage();
            return msg == null ? "write failed" : msg;
        }
    }

    /** One line of text (a newline is added) in the given font and alignment, as ESC/POS bytes. */
    public static byte[] printfont(String str, byte first, byte high, byte width, byte align) {
        if (str == null || str.isEmpty()) return null;
        String line = str + "\n";
        return PocketPos.convertPrintData(line, 0, line.length(), align, first, high, width);
    }
}
