/*
 * Builds printer byte streams and sends them to receipt printers by two routes. The Bluetooth
 * route frames bytes through PocketPos and hands them to BluetoothPrinterServices, either on an
 * AsyncTask or synchronously with a numeric result code, and only when the stored options enable a
 * Bluetooth printer, the adapter can be switched on and a socket is already open. The Epson route
 * opens a Print connection, checks the status with isPrintable, sends a Builder inside a
 * transaction and records status and exceptions in a Result; the asynchronous variant wraps this
 * with a progress dialog and an outcome alert, the synchronous one leaves reading Result to the
 * caller.
 */
package com.brinolia.nuta.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.brinolia.nuta.R;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dialog.PilihLokasiCetakDialog;
import com.brinolia.nuta.feature.printer.BluetoothPrinterServices;
import com.brinolia.nuta.feature.printer.pockdata.Global;
import com.brinolia.nuta.feature.printer.pockdata.PocketPos;
import com.brinolia.nuta.model.Result;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class PrintUtils {
    /**
     * Maps each sale-header template placeholder to its display label; a new map is built on every
     * call.
     */
    public HashMap<String,String> getDictVarExplanationSaleHeader(){
        HashMap<String,String> dict=new HashMap<>();

        dict.put("$[SaleNumber]","Nomor Penjualan");
        dict.put("$[SaleDate]","Tanggal Penjualan");
        dict.put("$[SaleTime]","Jam Penjualan");
        dict.put("$[CustomerName]","Nama Pelanggan");

        return dict;
    }

    /**
     * Appends a newline and converts the whole string with the given align, first, high and width
     * bytes. Null or empty text yields null, so callers that read the result's length need
     * non-empty text.
     */
    public static byte[] printfont(String str, byte first, byte high, byte width, byte align) {
        if(null != str && str.length() > 0) {
            Log.i("print==",str);
            String printstr = "";
            printstr = str + "\n";
            byte[] prt_bytes = PocketPos.convertPrintData(printstr, 0, printstr.length(),align,first,high,width);
            return prt_bytes;
        } else {
            return null;
        }
    }

    /**
     * Converts the template text with fixed font bytes 1, 49, 26 and alignment 0, then wraps it
     * with FramePack using code 68.
     */
    public byte[] getBytes_SalePrint(Sale ResponseSale, String Template, String CashierName, String PrinterOutput){
        Template = Template.replace("-","-");

        byte[] subt1 = PrintUtils.printfont(Template, (byte)1, (byte)49, (byte)26, (byte)0);
        byte[] subt2 = subt1;

        byte[] data_pack = PocketPos.FramePack((byte)68, subt2, 0, subt2.length);

        return data_pack;
    }

    /**
     * Concatenates the header text, the Global.bmp_example bytes, a five-byte header and the
     * monochrome image into one buffer, frames it with code 68, and queues it for asynchronous
     * Bluetooth sending.
     */
    public void printExampleViaBluetooth(Context mcontext, Bitmap pp){
        byte[] prt_bytes2 = printfont("\nPT REPUBLIK BRINOLIA MANDIRI\n", (byte)1, (byte)49, (byte)26, (byte)0);
        byte[] cmd=  Global.bmp_example;
        byte[] imageByte=ImageUtil.getMonochromeBitmap(pp);
        // The fourth byte is the row width in bytes, rounded up: a 380-pixel-wide bitmap gives
        // (387)/8 = 48, times 8 is 384, divided by 8 is 48.
        byte[] cmd2= new byte[]{0x1b, 'X', 0x31, (byte)((pp.getWidth()+7)/8*8/8), (byte) pp.getHeight()};
        // The buffer is sized to hold the four parts back to back, and startCopy advances by each
        // part's length so none overlap.
        int bytes_count=prt_bytes2.length+cmd.length+cmd2.length+imageByte.length;
        byte[] data_pack=new byte[bytes_count];
        System.arraycopy(prt_bytes2, 0, data_pack, 0, prt_bytes2.length);
        int startCopy=prt_bytes2.length+0;
        System.arraycopy(cmd, 0, data_pack, startCopy, cmd.length);
        startCopy+=cmd.length;
        System.arraycopy(cmd2, 0, data_pack, startCopy, cmd2.length);
        startCopy+=cmd2.length;
        System.arraycopy(imageByte, 0, data_pack, startCopy, imageByte.length);
        int m=imageByte.length;
        byte[] printBytes = PocketPos.FramePack((byte)68, data_pack, 0, bytes_count);
        printViaBluetooth(mcontext,printBytes,"");
    }

    /**
     * Bundles one Bluetooth job for the AsyncTask; needFlush starts true, and only
     * printViaBluetoothWithoutFlush turns it off.
     */
    private class printPaket{
        public Context mcontext;
        public byte[] mprintBytes;
        public String mPrinterMacAddress;
        public boolean needFlush=true;
    }

    /**
     * Sends one job on a background thread; the returned service string is passed to
     * onPostExecute, which does nothing with it, so asynchronous failures are not reported back.
     */
    private class taskSendSocketMsg extends AsyncTask<printPaket,Integer,String> {
        private printPaket pp=null;

        @Override
        protected String doInBackground(printPaket... pps) {
            pp=pps[0];
            String s = "";
            try {
                byte[] prt_bytes = pp.mprintBytes;
                s = new String(prt_bytes, "UTF-8");
            } catch (Exception e) {

            }

            // Picks the flushing or non-flushing send in BluetoothPrinterServices based on the
            // job's flag.
            return pp.needFlush?BluetoothPrinterServices.sendSocketMsg(pp.mprintBytes):BluetoothPrinterServices.sendSocketMsgWithoutFlush(pp.mprintBytes);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Queues the bytes only when the Bluetooth printer option is on, the adapter is or becomes
     * enabled, and BluetoothPrinterServices already holds a socket; otherwise nothing is sent and
     * no error is raised. The MAC address is only carried in the job.
     */
    public void printViaBluetooth(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress){
        GoposOptions options = new GoposOptions().getOptions(mcontext);

        if(options.UseBluetoothPrinter){
            // Returning here also skips the System.gc call below.
            if(!EnableBluetooth()) return;
            if(BluetoothPrinterServices.socket!=null) {
                printPaket pp=new printPaket();
                pp.mcontext=mcontext;
                pp.mprintBytes=mprintBytes;
                pp.mPrinterMacAddress=mPrinterMacAddress;
                new taskSendSocketMsg().execute(pp);
            }
        }

        System.gc();
    }

    /**
     * Same gating as printViaBluetooth, but marks the job so the service sends without flushing.
     */
    public void printViaBluetoothWithoutFlush(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress){
        GoposOptions options = new GoposOptions().getOptions(mcontext);

        if(options.UseBluetoothPrinter){
            if(!EnableBluetooth()) return;
            if(BluetoothPrinterServices.socket!=null) {
                printPaket pp=new printPaket();
                pp.mcontext=mcontext;
                pp.mprintBytes=mprintBytes;
                pp.mPrinterMacAddress=mPrinterMacAddress;
                pp.needFlush=false;
                new taskSendSocketMsg().execute(pp);
            }
        }

        System.gc();
    }

    /**
     * Sends on the caller's thread and reports a code: 0 when Bluetooth cannot be enabled, 2 when
     * the reply mentions "broken pipe" or "failed" or no socket is open, 1 for an empty reply, 3
     * for any other reply or when the Bluetooth printer option is off.
     */
    public int printViaBluetoothSynchronous(Context mcontext, byte[] mprintBytes, String mPrinterMacAddress){
        GoposOptions options = new GoposOptions().getOptions(mcontext);

        if(options.UseBluetoothPrinter){
            if(!EnableBluetooth()) {
                return 0;
            }
            if(BluetoothPrinterServices.socket!=null) {
                String result=BluetoothPrinterServices.sendSocketMsg(mprintBytes);
                // Matching is case-insensitive, so "Broken Pipe" also yields 2.
                if(result.toLowerCase().contains("broken pipe") || result.toLowerCase().contains("failed")){
                    return 2;
                }
                if(result.isEmpty()){
                    return 1;
                }
                return 3;
            }
        }
        else{
            return 3;
        }

        // Reached only with the option on, Bluetooth enabled and no open socket.
        return 2;
    }

    /**
     * Returns true at once if the adapter is on; otherwise requests enabling, waits 500 ms and
     * checks again, and returns false when the device has no adapter.
     */
    private boolean EnableBluetooth()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (null != mBluetoothAdapter) {
            if(mBluetoothAdapter.isEnabled()){
                return true;
            }
            mBluetoothAdapter.enable();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // the adapter may still be switching on after the wait
            if(mBluetoothAdapter.isEnabled()){
                Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
                return true;
            }
        }
        else {
            Log.d("PRTLIB", "BTO_EnableBluetooth --> mBluetoothAdapter is null");
        }
        return false;
    }

    public byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }
    /**
     * Reads the whole file into one array and closes it in the finally block, even when reading
     * throws.
     */
    public byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // Lengths beyond int range change when cast, e.g. 3,000,000,000 becomes negative, so
            // the comparison below rejects them before allocating.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Bundles one Epson job, including the dialogs that the background task's onPostExecute
     * updates on the UI thread.
     */
    private class printPaketEpson{
        public Context mcontext;
        public Builder builder;
        public Result result;
        public int connectionType;
        public String openDeviceName;
        public ProgressDialog pdialog;
        public PilihLokasiCetakDialog pld;
        public int lokasicetak;
    }

    /**
     * Needs a non-null openDeviceName; anything from the first '#' on is dropped, so "PRN01#2"
     * opens "PRN01". lokasicetak 1, 2 and 3 choose the kitchen, bar and test-print messages, and
     * any other value the cashier message.
     */
    public void printViaUSB(Builder builder, Result result, Context mcontext, int connectionType, String openDeviceName, PilihLokasiCetakDialog pld, int lokasicetak){
        printPaketEpson pp=new printPaketEpson();
        pp.mcontext=mcontext;
        pp.builder=builder;
        pp.result=result;
        pp.connectionType=connectionType;
        pp.openDeviceName=openDeviceName;
        if(pp.openDeviceName.contains("#")) {
            pp.openDeviceName = openDeviceName.split("#")[0];
        }
        pp.lokasicetak=lokasicetak;
        pp.pld=pld;

        if(pp.pld!=null){
            // Signals the location dialog before the blocking progress dialog is shown; the task's
            // onPostExecute hides or updates it.
            pp.pld.showProgress();
        }

        String str="";
        if(lokasicetak==1){
            str="Sedang mencetak ke Dapur";
        }
        else if(lokasicetak==2){
            str="Sedang mencetak ke Bar";
        }
        else if(lokasicetak==3){
            str="Sedang tes print";
        }
        else{
            str="Sedang mencetak di Kasir";
        }

        // Indeterminate progress dialog with the location message; it stays up until onPostExecute
        // dismisses it.
        pp.pdialog = ProgressDialog.show(
                new ContextThemeWrapper(mcontext, R.style.AppTheme_DialogFragment),
                "", str,
                true);
        new taskSendSocketMsgEpson().execute(pp);
    }

    /**
     * Rejects a missing Result and any status with bit value 8 or bit value 1 set; e.g. status 9
     * or 1 gives false, status 2 or 0 gives true.
     */
    private boolean isPrintable(Result result) {
        if (result == null) {
            return false;
        }

        int status = result.getPrinterStatus();

        if ((status & 8) == 8) {
            return false;
        }

        return (status & 1) != 1;
    }

    /**
     * Runs open, status check, transactional send and close on a background thread, storing every
     * outcome in the shared Result that onPostExecute then reads on the UI thread.
     */
    private class taskSendSocketMsgEpson extends AsyncTask<printPaketEpson,Integer,String> {
        private printPaketEpson pp=null;

        @Override
        protected String doInBackground(printPaketEpson... pps) {
            pp=pps[0];
            int[] status = new int[1];
            int[] battery = new int[1];

            boolean isBeginTransaction = false;

            // No printer is touched when the builder or result is missing.
            if ((pp.builder == null) || (pp.result == null)) {
                return "";
            }

            Log.d("PrintEpson","a");
            // Resets the Result so values from an earlier job cannot be mistaken for this one's.
            pp.result.setPrinterStatus(0);
            pp.result.setBatteryStatus(0);
            pp.result.setEposException(null);
            pp.result.setEpsonIoException(null);

            Log.d("PrintEpson","b");
            Print mPrinterObj = new Print(pp.mcontext);
            Log.d("PrintEpson","c");

            try {
                // On open failure the exception is recorded and the task returns at once, skipping
                // both status and close.
                mPrinterObj.openPrinter(pp.connectionType, pp.openDeviceName, 0, -2, -2);
            }
            catch (EposException e) {
                Log.d("PrintEpson","d");
                pp.result.setEposException(e);
                return "";
            }

            try {
                mPrinterObj.getStatus (status, battery);
                Log.d("PrintEpson","e");
                pp.result.setPrinterStatus(status[0]);
                Log.d("PrintEpson","f");
                pp.result.setBatteryStatus(battery[0]);
                Log.d("PrintEpson","g");

                if (isPrintable(pp.result)) {
                    // Zeroed before sending so the stored values come only from sendData.
                    status[0] = 0;
                    battery[0] = 0;

                    Log.d("PrintEpson","h");
                    mPrinterObj.beginTransaction();
                    Log.d("PrintEpson","i");
                    isBeginTransaction = true;

                    // Passes 10000 as the send timeout; sendData writes the printer's reply status
                    // and battery into the arrays.
                    mPrinterObj.sendData(pp.builder, 10000, status, battery);
                    Log.d("PrintEpson","j");
                    pp.result.setPrinterStatus(status[0]);
                    pp.result.setBatteryStatus(battery[0]);
                    Log.d("PrintEpson","k");
                }
            }
            catch (EposException e) {
                Log.d("PrintEpson","l");
                pp.result.setEposException(e);
            }
            finally {
                // endTransaction runs only if beginTransaction succeeded, and its own exception is
                // dropped so the one already stored in Result is kept.
                if (isBeginTransaction) {
                    try {
                        mPrinterObj.endTransaction();
                    }
                    catch (EposException e) {
                    }
                }
            }

            // Close is attempted once the printer was opened, whether sending succeeded or not.
            try {
                Log.d("PrintEpson","m");
                mPrinterObj.closePrinter();
                Log.d("PrintEpson","n");
            }
            catch (EposException e) {
            }

            return "";
        }

        /**
         * Dismisses the progress dialog, then shows an error alert with the exception text and
         * hides the location dialog's progress if an EposException was stored, or a
         * location-specific success alert and increasePrinterEpson otherwise.
         */
        @Override
        protected void onPostExecute(String result) {
            pp.pdialog.dismiss();

            if(pp.result.getEposException()!=null){
                if(pp!=null) {
                    if (pp.pld != null) {
                        pp.pld.hideProgress();
                    }
                }

                Log.d("PrintEpson","p");
                String message = "Tidak bisa mencetak dengan printer Epson. Kemungkinan:\n" +
                        "- Printer Mati\n" +
                        "-Tablet dan Printer tidak terhubung\n" +
                        "- Printer Kehabisan Kertas\n.";
                message += pp.result.getEposException().toString();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(pp.mcontext, R.style.AppTheme_AlertDialog));

                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle(pp.mcontext.getString(R.string.error_message))
                        .setMessage(message)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
            else{
                Log.d("PrintEpson","o");
                String str="";
                if(pp.lokasicetak==1){
                    str="Cetak ke dapur berhasil.";
                }
                else if(pp.lokasicetak==2){
                    str="Cetak ke bar berhasil.";
                }
                else if(pp.lokasicetak==3){
                    str="Tes print berhasil.";
                }
                else{
                    str="Cetak di kasir berhasil.";
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(pp.mcontext, R.style.AppTheme_AlertDialog));

                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("Berhasil")
                        .setMessage(str)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

                if(pp!=null) {
                    if (pp.pld != null) {
                        Log.d("PrintEpson","q");
                        pp.pld.increasePrinterEpson();
                    }
                }
            }
        }
    }

    /**
     * Runs the same open, status, transaction and close sequence as the background task, but on
     * the caller's thread and without dialogs, so the caller learns the outcome only from the
     * fields of result.
     */
    public void printViaUSBSynchronous(Builder builder, Result result, Context mcontext, int connectionType, String openDeviceName){
        int[] status = new int[1];
        int[] battery = new int[1];

        boolean isBeginTransaction = false;

        if ((builder == null) || (result == null)) {
            return;
        }

        result.setPrinterStatus(0);
        result.setBatteryStatus(0);
        result.setEposException(null);
        result.setEpsonIoException(null);

        Print mPrinterObj = new Print(mcontext);

        // Value of openDeviceName to connect epson printer
        if(openDeviceName.contains("#")) {
            openDeviceName = openDeviceName.split("#")[0];
        }

        try {
            mPrinterObj.openPrinter(connectionType, openDeviceName, 0, -2, -2);
        }
        catch (EposException e) {
            result.setEposException(e);
            return;
        }

        try {
            mPrinterObj.getStatus (status, battery);
            result.setPrinterStatus(status[0]);
            result.setBatteryStatus(battery[0]);

            // When the status is rejected, no data is sent and no exception is set, so the caller
            // sees only the stored status.
            if (isPrintable(result)) {
                status[0] = 0;
                battery[0] = 0;

                mPrinterObj.beginTransaction();
                isBeginTransaction = true;

                mPrinterObj.sendData(builder, 10000, status, battery);
                result.setPrinterStatus(status[0]);
                result.setBatteryStatus(battery[0]);
            }
        }
        catch (EposException e) {
            result.setEposException(e);
        }
        finally {
            // As in the asynchronous task, endTransaction is limited to a started transaction and
            // its exceptions are ignored.
            if (isBeginTransaction) {
                try {
                    mPrinterObj.endTransaction();
                }
                catch (EposException e) {
                }
            }
        }

        try {
            mPrinterObj.closePrinter();
        }
        catch (EposException e) {
        }
    }
}
