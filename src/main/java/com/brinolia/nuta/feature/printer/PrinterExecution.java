/*
 * Sends receipt bytes to a Bluetooth printer and Epson builder jobs to an Epson printer, reporting
 * each outcome through PrinterExecutionInterface. Bluetooth output goes through the static socket
 * held by BluetoothPrinterServices. If that socket is absent, the code first starts the service
 * with the MAC address and then writes once a status check passes. Otherwise it asks the listener
 * to discover a printer. Epson jobs run open, status check, transaction, send, end and close on a
 * background task, then log a PrintCommandLog entry and show a result dialog. The listener and
 * context must be set through the two-argument constructor before any print call.
 */
package com.brinolia.nuta.feature.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.PrintCommandLog;
import com.brinolia.nuta.dialog.PilihLokasiCetakDialog;
import com.brinolia.nuta.utils.BluetoothStatusChecker;
import com.brinolia.nuta.utils.PrintExecutionUtils;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

public class PrinterExecution {
    /**
     * Service intent that the connect-failure dialog stops after closing the socket; nothing shown
     * here assigns it.
     */
    Intent intentBT;
    /**
     * Receives every success and rediscovery callback; the no-argument constructor leaves it null,
     * so the Bluetooth paths need the two-argument constructor.
     */
    PrinterExecutionInterface listenerPrinterExecution;

    //region InnerClass
    private class printPaket{
        /**
         * Holds one Bluetooth job, handed from the public print methods to the connect and send
         * tasks.
         */
        public Context mcontext;
        public byte[] mprintBytes;
        public String mPrinterMacAddress;
        /**
         * False selects BluetoothPrinterServices.sendSocketMsgWithoutFlush instead of
         * sendSocketMsg in taskSendSocketMsg.
         */
        public boolean needFlush = true;
        /**
         * Forwarded as the isAsync argument of discoverBluetoothPrinter when the connect-failure
         * dialog is confirmed.
         */
        public boolean isAsync = true;
    }
    /**
     * Writes one packet to the already open Bluetooth socket off the UI thread and routes the
     * returned message to the listener.
     */
    private class taskSendSocketMsg extends AsyncTask<printPaket,Integer,String> {
        printPaket pp = null;

        @Override
        protected String doInBackground(printPaket... printPakets) {
            // Kept in a field because onPostExecute needs the packet's bytes and MAC address to
            // pick and fill the listener callback.
            pp = printPakets[0];
            try {
                new String(pp.mprintBytes, "UTF-8");
            } catch (Exception e) {}
            if (pp.needFlush)
                return BluetoothPrinterServices.sendSocketMsg(pp.mprintBytes);
            else
                return BluetoothPrinterServices.sendSocketMsgWithoutFlush(pp.mprintBytes);
        }

        @Override
        protected void onPostExecute(String message) {
            // Every result message, even a successful one, is recorded to Crashlytics as a
            // non-fatal exception, which makes print traffic traceable.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Post Execute Printer Bluetooth : " + message));

            // Case-insensitive matching: any message containing "broken pipe", "write" or "failed"
            // counts as a dead connection and triggers rediscovery with isAsync true. Any other
            // text, including empty, reports success for the packet's MAC address.
            if (!message.toLowerCase().contains("broken pipe") && !message.toLowerCase().contains("write") && !message.toLowerCase().contains("failed"))
                listenerPrinterExecution.onFinishPrintWithBluetooth(pp.mPrinterMacAddress);
            else
                listenerPrinterExecution.discoverBluetoothPrinter(pp.mprintBytes, pp.mPrinterMacAddress, true);
        }
    }

    //region InnerClass Bluetooh
    Context context;
    /**
     * Starts BluetoothPrinterServices for a MAC address. Then, on the UI thread, it either sends
     * the pending packet or shows a blocking error dialog.
     */
    private class ConnectBluetoothTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set by printViaBluetooth before execute; it goes into the service intent as the
         * "macaddress" extra.
         */
        String dataSettingMacAddress = "";
        printPaket pp = null;

        public ConnectBluetoothTask() {}

        /**
         * Only asks the system to start the service and returns true without waiting. The real
         * connection check happens in onPostExecute through BluetoothStatusChecker.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            Log.d("DeviceClick", "i "+dataSettingMacAddress);

            Intent intBT = new Intent(context, BluetoothPrinterServices.class).putExtra("macaddress", dataSettingMacAddress);
            context.startService(intBT);
            Log.d("DeviceClick", "j");
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPostExecute(Boolean success) {
            Log.d("DeviceClick", "k");
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
            builder.setCancelable(false);
            // A non-empty status string from getStatusCek(1) is treated as a failed connection. An
            // empty string means the packet can be written right away.
            if (!new BluetoothStatusChecker(context).getStatusCek(1).equals("")) {
                builder.setMessage("Gagal terhubung dengan printer bluetooth\nPastikan printer menyala dan bluetooth di HP juga menyala! Silahkan ulangi lagi.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The status is checked again when OK is pressed. The socket is closed and
                        // the service stopped only when the status has become empty by then.
                        if (!new BluetoothStatusChecker(context).getStatusCek(1).equals("")) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("False Bluetooth Status Check"));
                        } else {
                            try {
                                //tutup apabila socket tidak null
                                if (BluetoothPrinterServices.socket != null) {
                                    // The flag is cleared before closing, so the service side sees
                                    // the socket shutdown as intentional.
                                    BluetoothPrinterServices.isreceive = false;
                                    BluetoothPrinterServices.socket.close();
                                    context.stopService(intentBT);
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        // Rediscovery runs whichever branch was taken above, so the user always
                        // gets a chance to choose a printer again.
                        listenerPrinterExecution.discoverBluetoothPrinter(pp.mprintBytes, pp.mPrinterMacAddress, pp.isAsync);
                    }
                });
                builder.show();
            } else
                new taskSendSocketMsg().execute(pp);
        }
    }

    //endregion

    public interface PrinterExecutionInterface
    {
        /**
         * Asks the host to find a Bluetooth printer and resend printbytes. isAsync is true from
         * the async paths and false from printViaBluetoothSynchronous.
         */
        void discoverBluetoothPrinter(byte[] printbytes, String mActivePrinterMacAdress, boolean isAsync);
        /**
         * Called after a Bluetooth write returned a message free of the failure keywords.
         */
        void onFinishPrintWithBluetooth(String mActivePrinterMacAdress);
        /**
         * Called when the user confirms the Epson failure dialog, with the connection type and
         * device name used for the attempt.
         */
        void discoverEpsonPrinter(int connectionType, String openDeviceName);
        /**
         * Called when the user confirms the Epson success dialog.
         */
        void onFinishPrintWithEpson(int connectionType, String openDeviceName);
    }

    //endregion

    public PrinterExecution()
    {

    }

    /**
     * Besides storing the listener and context, sets the Crashlytics user id from saved options.
     * For example, OutletID 12 and DeviceNo 3 give "Outlet12.3".
     */
    public PrinterExecution(Context layanancontext, PrinterExecutionInterface interfaceSub) {
        listenerPrinterExecution = interfaceSub;
        context = layanancontext;
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        GoposOptions options = new GoposOptions().getOptions(context);
        FirebaseCrashlytics.getInstance().setUserId(  "Outlet" + Integer.toString(options.OutletID) + "." + options.DeviceNo);
    }

    /**
     * Does nothing unless the UseBluetoothPrinter option is on. There are three routes: write over
     * an existing socket, connect first when a usable MAC is given, or hand the bytes to
     * discovery.
     */
    public void printViaBluetooth(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress)
    {
        if (new GoposOptions().getOptions(mcontext).UseBluetoothPrinter)
        {
            // Returns silently when the adapter is missing or could not be switched on; the
            // listener hears nothing in that case.
            if (!EnableBluetooth())
                return;

            printPaket pp = new printPaket();
            pp.mcontext = mcontext;
            pp.mprintBytes = mprintBytes;
            pp.mPrinterMacAddress = mPrinterMacAddress;

            if (BluetoothPrinterServices.socket != null)
            {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Execute Printer Bluetooth socket not null"));
                new taskSendSocketMsg().execute(pp);
            }
            else
            {
                // A MAC that is empty or contains "#" is not used for a direct connection. The job
                // goes to discovery instead. A null MAC would throw here.
                if (!mPrinterMacAddress.isEmpty() && !mPrinterMacAddress.contains("#")) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Execute Printer Bluetooth connect bluetooth"));
                    ConnectBluetoothTask cnn = new ConnectBluetoothTask();
                    cnn.pp = pp;
                    cnn.dataSettingMacAddress = mPrinterMacAddress;
                    cnn.execute("");
                }
                else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Execute Printer Bluetooth mac address empty"));
                    listenerPrinterExecution.discoverBluetoothPrinter(mprintBytes, mPrinterMacAddress, true);
                }
            }
        }
        // Runs after every call, including when the Bluetooth option is off.
        System.gc();
    }

    /**
     * Same as printViaBluetooth, but writes without a flush. It never starts a connection: with no
     * socket, it goes straight to discovery.
     */
    public void printViaBluetoothWithoutFlush(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress)
    {
        if (new GoposOptions().getOptions(mcontext).UseBluetoothPrinter)
        {
            if (!EnableBluetooth())
                return;

            printPaket pp = new printPaket();
            pp.mcontext = mcontext;
            pp.mprintBytes = mprintBytes;
            pp.mPrinterMacAddress = mPrinterMacAddress;
            pp.needFlush = false;

            if (BluetoothPrinterServices.socket != null)
                new taskSendSocketMsg().execute(pp);
            else
                listenerPrinterExecution.discoverBluetoothPrinter(mprintBytes, mPrinterMacAddress, true);
        }
        System.gc();
    }

    /**
     * Writes on the calling thread and returns a code. 0 means Bluetooth could not be enabled. 1
     * means an empty reply. 2 means discovery was requested. 3 means any other reply, or the
     * Bluetooth option is off.
     */
    public int printViaBluetoothSynchronous(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress)
    {
        if (new GoposOptions().getOptions(mcontext).UseBluetoothPrinter)
        {
            if (!EnableBluetooth())
                return 0;

            if (BluetoothPrinterServices.socket != null)
            {
                String message = BluetoothPrinterServices.sendSocketMsg(mprintBytes);

                // Only "broken pipe" and "failed" are checked here, case-insensitively. A message
                // containing just "write" falls through to code 3, not to discovery.
                if (message.toLowerCase().contains("broken pipe") || message.toLowerCase().contains("failed"))
                {
                    listenerPrinterExecution.discoverBluetoothPrinter(mprintBytes, mPrinterMacAddress, false);
                    return 2; // discover printer
                }
                else if (message.isEmpty())
                    return 1;
                else
                    return 3;
            }
            else
            {
                listenerPrinterExecution.discoverBluetoothPrinter(mprintBytes, mPrinterMacAddress, false);
                return 2; // discover printer
            }
        }
        return 3;
    }

    //region ---- Bluetooth ----
    private boolean EnableBluetooth() {
        // A null default adapter means the device has no Bluetooth, so printing is reported as
        // impossible.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if(mBluetoothAdapter.isEnabled()) {
                return true;
            } else {
                // enable() only requests the switch. The fixed 500 ms wait is followed by one
                // re-check, so a slower adapter makes this return false.
                mBluetoothAdapter.enable();
                // Give the adapter a moment to switch on
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (mBluetoothAdapter.isEnabled()) {
                    Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            Log.d("PRTLIB", "BTO_EnableBluetooth --> mBluetoothAdapter is null");
            return false;
        }
    }
    //endregion

    //region #EPSON
    private class printPaketEpson{
        /**
         * Holds one Epson job plus the UI objects, progress dialog and location dialog, that the
         * task must update when it finishes.
         */
        public Context mcontext;
        public Builder builder;
        public EpsonResult result;
        public int connectionType;
        public String openDeviceName;
        public ProgressDialog pdialog;
        /**
         * Location code: 1 Dapur, 2 Bar, 3 Tes, 4 Laci, anything else Kasir. It picks the messages
         * and the log label.
         */
        public int lokasicetak;
        public PilihLokasiCetakDialog pld;
    }
    /**
     * Runs an Epson print on a background thread. Failures are not thrown but written into
     * pp.result, which onPostExecute reads to choose the dialog.
     */
    private class taskSendSocketMsgEpson extends AsyncTask<printPaketEpson,Integer,String> {
        printPaketEpson pp = null;

        @Override
        protected String doInBackground(printPaketEpson... printPakets) {
            pp = printPakets[0];

            boolean          transaction_started = false;
            int[]            status   = new int[1];
            int[]            battery  = new int[1];
            // The configured timeout is taken as seconds and converted to milliseconds. For
            // example, a setting of 5 gives 5000 ms, and a setting of 10 gives 10000 ms either
            // way.
            int              timeout  = PrintExecutionUtils.INSTANCE.getEPSON_TIMEOUT() != 10 ? PrintExecutionUtils.INSTANCE.getEPSON_TIMEOUT() * 1000 : 10000;

            // With no builder or result, nothing is opened and onPostExecute still runs on this
            // packet.
            if (pp.builder == null || pp.result == null) {
                return "";
            }

            // Results are reset first, so values left over from an earlier job on the same
            // EpsonResult cannot make this attempt look failed or successful.
            pp.result.setPrinterStatus(0);
            pp.result.setBatteryStatus(0);
            pp.result.setEposException(null);
            pp.result.setEpsonIoException(null);

            Log.d("PrintEpson", "b");

            Print print = new Print(pp.mcontext);

            Log.d("PrintEpson", "c");

            //  Open
            try {
                // If opening fails, the exception is stored and the task returns at once. No close
                // is needed because nothing was opened.
                print.openPrinter(pp.connectionType, pp.openDeviceName, 0, -2, -2);
            }
            catch (EposException e) {
                Log.d("PrintEpson", "d");
                pp.result.setEposException(e);
                return "";
            }

            try {
                try {
                    //  Get Status
                    print.getStatus(status, battery);
                    Log.d("PrintEpson", "e");
                    // The pre-send status is stored so isPrintable can judge it. If printing is
                    // blocked, this is the status onPostExecute sees.
                    pp.result.setPrinterStatus(status [0]);
                    Log.d("PrintEpson", "f");
                    pp.result.setBatteryStatus(battery[0]);
                    Log.d("PrintEpson", "g");

                    // Status is read before the transaction so a printer reporting a blocking bit
                    // gets no data. In that case no exception is set, and onPostExecute treats the
                    // blocking status as a failure.
                    if (isPrintable(pp.result)) {
                        //  Clear result
                        status [0] = 0;
                        // The arrays are zeroed so the values from sendData are not mixed with the
                        // earlier getStatus values.
                        battery[0] = 0;

                        //  Start Transaction
                        Log.d("PrintEpson", "h");
                        print.beginTransaction();
                        // Marks that endTransaction is needed. If beginTransaction throws, the
                        // finally block skips ending a transaction that never started.
                        transaction_started = true;
                        Log.d("PrintEpson", "i");
                        //  Print Data
                        print.sendData(pp.builder, timeout, status, battery);
                        Log.d("PrintEpson", "j");
                        // The status after sending replaces the earlier one, so onPostExecute
                        // judges the job by the printer state after the data was sent.
                        pp.result.setPrinterStatus(status [0]);
                        pp.result.setBatteryStatus(battery[0]);

                        Log.d("PrintEpson", "k");
                    }
                }
                catch (EposException e) {
                    Log.d("PrintEpson", "l");
                    pp.result.setEposException(e);
                }
            } finally {
                // Ends the transaction even when sendData threw. Errors from ending are ignored
                // because the send error is already stored.
                if (transaction_started) {
                    try {
                        //  End Transaction
                        print.endTransaction();
                    } catch (EposException e) { }
                }
            }

            try {
                Log.d("PrintEpson", "m");
                // Close runs on every path after a successful open. Close errors are dropped and
                // do not change the result.
                print.closePrinter();
                Log.d("PrintEpson", "n");
            }
            catch (EposException e) { }

            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            pp.pdialog.dismiss();
            // Failure means a stored EposException or a blocking status bit, whether read before
            // or after sending.
            if ((pp.result.getEposException() != null || !isPrintable(pp.result)) && pp != null) {
                String msg = "";

                if (pp.pld != null) {
                    pp.pld.hideProgress();
                }

                if (pp.lokasicetak == 1){
                    msg = "Tidak bisa mencetak pesanan dengan printer Epson di Dapur";
                }else if (pp.lokasicetak == 2){
                    msg = "Tidak bisa mencetak pesanan dengan printer Epson di Bar";
                }else if (pp.lokasicetak == 4){
                    msg = "Tidak bisa membuka laci";
                }else{
                    msg = "Tidak bisa mencetak dengan printer Epson";
                }

                int lokasicetak = pp.lokasicetak;
                // The failure is logged with the location label, the split device name, the value
                // 2 and the short message, before the possible causes are added for display.
                PrintCommandLog log = new PrintCommandLog(0, Objects.requireNonNull(util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam),
                        lokasicetak == 1 ? "Dapur" : (lokasicetak == 2 ? "Bar" : (lokasicetak == 3 ? "Tes" : (lokasicetak == 4 ? "Laci" : "Kasir" ))),
                        pp.openDeviceName, 2, msg, 1);
                PrintCommandLog.Companion.insert(log, context);

                msg = msg+ ". Kemungkinan:\n- Printer Mati\n- Tablet dan Printer tidak terhubung" +
                        "\n- Printer Kehabisan Kertas\n- Kesalahan dalam penulisan mac address printer";


                Log.d("PrintEpson", "p");
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(pp.mcontext, R.style.AppTheme_AlertDialog));
                builder.setCancelable(false);
                builder.setTitle(pp.mcontext.getString(R.string.error_confirm));
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying is left to the listener. The null check lets the no-argument
                        // constructor be used without crashing here.
                        if (listenerPrinterExecution != null)
                            listenerPrinterExecution.discoverEpsonPrinter(pp.connectionType, pp.openDeviceName);
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();

            } else {

                Log.d("PrintEpson", "o");

                String msg = "";
                if (pp.lokasicetak == 1){
                    msg="Cetak ke dapur berhasil.";
                }else if (pp.lokasicetak == 2){
                    msg="Cetak ke bar berhasil.";
                }else if (pp.lokasicetak == 3){
                    msg="Tes print berhasil.";
                }else if (pp.lokasicetak == 4){
                    msg="Berhasil Membuka Laci";
                }else{
                    msg="Cetak di kasir berhasil.";
                }

                int lokasicetak = pp.lokasicetak;
                // Success is logged with the same fields as a failure, but with the success
                // message.
                PrintCommandLog log = new PrintCommandLog(0, Objects.requireNonNull(util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam),
                        lokasicetak == 1 ? "Dapur" : (lokasicetak == 2 ? "Bar" : (lokasicetak == 3 ? "Tes" : (lokasicetak == 4 ? "Laci" : "Kasir" ))),
                        pp.openDeviceName, 2, msg, 1);
                PrintCommandLog.Companion.insert(log, context);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(pp.mcontext, R.style.AppTheme_AlertDialog));
                builder.setCancelable(false);
                builder.setTitle("Berhasil");
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listenerPrinterExecution != null)
                            listenerPrinterExecution.onFinishPrintWithEpson(pp.connectionType, pp.openDeviceName);
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                alert.show();

                // The location dialog's Epson counter is increased only on success, after the
                // result dialog is shown.
                if (pp != null && pp.pld != null) {
                    Log.d("PrintEpson", "q");
                    pp.pld.increasePrinterEpson();
                }
            }
        }
    }
    /**
     * Runs on the UI thread. It prepares the job, shows progress in the location dialog and a
     * progress dialog, logs the attempt, then starts taskSendSocketMsgEpson, which dismisses the
     * dialog.
     */
    public void printWithEpson(Builder builder, EpsonResult res, Context mcontext, int connectionType, String openDeviceName, PilihLokasiCetakDialog pld,int lokasicetak){
        printPaketEpson pp = new printPaketEpson();
        pp.mcontext = mcontext;
        pp.builder = builder;
        pp.result = res;
        pp.connectionType = connectionType;
        pp.openDeviceName = openDeviceName;

        // Only the text before the first "#" is used to open the printer. For example, "AB#2"
        // becomes "AB".
        if (pp.openDeviceName.contains("#")){
            pp.openDeviceName = openDeviceName.split("#")[0];
        }

        pp.lokasicetak = lokasicetak;
        pp.pld = pld;


        if (pp.pld != null){
            pp.pld.showProgress();
        }

        String msg = "Sedang mencetak di Kasir";
        if (lokasicetak == 1){
            msg="Sedang mencetak ke Dapur";
        }else if (lokasicetak == 2){
            msg="Sedang mencetak ke Bar";
        }else if (lokasicetak == 3){
            msg="Sedang tes print";
        }else if (lokasicetak == 4){
            msg="Sedang Membuka Laci";
        }

        ProgressDialog dialog = new ProgressDialog(mcontext);
        dialog.setProgressStyle(R.style.AppTheme_DialogFragment);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();

        int lokasi = lokasicetak;
        // The attempt is logged with the value 1, the builder's toString text and the unsplit
        // device name, before any printer I/O starts.
        PrintCommandLog log = new PrintCommandLog(0, Objects.requireNonNull(util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam),
                lokasi == 1 ? "Dapur" : (lokasi == 2 ? "Bar" : (lokasi == 3 ? "Tes" : (lokasi == 4 ? "Laci" : "Kasir" ))),
                openDeviceName, 1, builder.toString(), 1);
        PrintCommandLog.Companion.insert(log, mcontext);

        pp.pdialog = dialog;
        new taskSendSocketMsgEpson().execute(pp);
    }
    /**
     * Runs the same Epson sequence as the async task, but on the calling thread and with a fixed
     * 10000 ms timeout. There are no dialogs, logs or listener calls; the caller reads the outcome
     * from res.
     */
    public void printWithEpsonSynchronous(Builder builder, EpsonResult res, Context context, int connectionType, String openDeviceName){
        boolean          transaction_started = false;
        int[]            status   = new int[1];
        int[]            battery  = new int[1];

        // Returns without touching res when either argument is null, so res keeps whatever it held
        // before.
        if (builder == null || res == null) {
            return;
        }

        res.setPrinterStatus(0);
        res.setBatteryStatus(0);
        res.setEposException(null);
        res.setEpsonIoException(null);

        Print print = new Print(context);
        // Split locally so the caller's device name is left unchanged.
        String opendiv = openDeviceName;
        if (openDeviceName.contains("#")){
            opendiv = openDeviceName.split("#")[0];
        }

        //  Open
        try {
            print.openPrinter(connectionType, opendiv, 0, -2, -2);
        }
        catch (EposException e) {
            // An open failure leaves the status at the reset value of 0. The caller must check the
            // stored exception, not only isPrintable.
            res.setEposException(e);
            return;
        }

        try {
            try {
                //  Get Status
                print.getStatus(status, battery);
                res.setPrinterStatus(status [0]);
                res.setBatteryStatus(battery[0]);

                if (isPrintable(res)) {
                    //  Clear result
                    status [0] = 0;
                    battery[0] = 0;
                    //  Start Transaction
                    print.beginTransaction();
                    transaction_started = true;
                    //  Print Data
                    print.sendData(builder, 10000, status, battery);
                    res.setPrinterStatus(status [0]);
                    res.setBatteryStatus(battery[0]);
                }
            }
            catch (EposException e) {
                res.setEposException(e);
            }
        } finally {
            // Same rule as the async task: end only a transaction that began, and swallow errors
            // from ending it.
            if (transaction_started) {
                try {
                    //  End Transaction
                    print.endTransaction();
                } catch (EposException e) { }
            }
        }

        try {
            print.closePrinter();
        }
        catch (EposException e) { }

        return;
    }
    /**
     * Decides whether a stored printer status allows printing. A null result counts as not
     * printable.
     */
    private boolean isPrintable(EpsonResult res) {
        if (res == null) {
            return false;
        }

        int status = res.getPrinterStatus();

        // Status bits that block printing
        if ((status & 8) == 8) {
            return false;
        }

        // Bit value 1 also blocks. For example, status 1 returns false, while status 2 passes both
        // checks and returns true.
        if ((status & 1) == 1) {
            return false;
        }

        return true;
    }
    //endregion

    //region ---- Baca File ----
    public byte[] readFile(File file) throws IOException {
        // Reads a whole file into memory. The file is closed in the finally block even when
        // reading throws.
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            // The cast keeps only the low 32 bits. For a 3 GB file, the int differs from the long,
            // so the exception below is thrown instead of allocating a wrong-sized array.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            // readFully blocks until the array is full and throws EOFException if the file is
            // shorter than the length read above.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }


    //endregion
}
