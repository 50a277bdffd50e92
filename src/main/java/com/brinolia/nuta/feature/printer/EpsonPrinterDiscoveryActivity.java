/*
 * Lets the user pick a printer found by the epsonio Finder over Bluetooth, network or USB, and
 * hands the choice back to the calling activity. onCreate reads the caller's extras, checks the
 * matching radio button and calls findStart, which stops any running search, cancels the previous
 * TaskSearchingEpson and launches a new one for the checked button; every later button change
 * repeats this. The task polls Finder on a background thread and posts row updates through the
 * UI-thread handler into printerList, the list the SimpleAdapter shows. Tapping a row builds the
 * result intent and finishes, while an outside touch and onDestroy stop Finder and cancel the
 * task.
 */
package com.brinolia.nuta.feature.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import androidx.appcompat.view.ContextThemeWrapper;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;
import com.brinolia.nuta.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EpsonPrinterDiscoveryActivity extends Activity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
    ProgressDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_nonbluetoothprinter);
        printerList = new ArrayList<HashMap<String, String>>();
        // Each row is a map with the keys PrinterName and Address, bound to the two views of the
        // row layout; the adapter keeps this same list object, so later code changes it in place
        // with clear and addAll rather than replacing it.
        printerListAdapter = new SimpleAdapter(this, printerList, R.layout.row_printer_usb_wifi, new String[] {"PrinterName", "Address"}, new int[] {R.id.PrinterName, R.id.Address});
        ListView listView = (ListView)findViewById(R.id.listView_printerlist);
        listView.setAdapter(this.printerListAdapter);
        listView.setOnItemClickListener(this);

        RadioGroup devtype = (RadioGroup) this.findViewById(R.id.radiogroup_devtype);
        // The listener is registered before check() below, so checking a button may already start
        // a search through onCheckedChanged.
        devtype.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is passed back in
        // the result.
        this.xml = intent.getStringExtra("xml");
        // A missing devtype extra gives 0, which takes the locked network-only branch below.
        this.devType = intent.getIntExtra("devtype", 0);
        // xmlOrder keeps its empty default unless the extra is present, which is what onItemClick
        // tests before forwarding it.
        if(intent.hasExtra("xmlorder")){
            this.xmlOrder = intent.getStringExtra("xmlorder");
        }
        switch(this.devType){
            case 1:
                devtype.check(R.id.radioButton_bluetooth);
                break;
            case 2:
                devtype.check(R.id.radioButton_usb);
                break;
            case 0:
                // network only: the device type cannot be changed
                devtype.check(R.id.radioButton_tcp);
                for(int i=0;i<devtype.getChildCount();i++){
                    devtype.getChildAt(i).setEnabled(false);
                }
                break;
            default:
                devtype.check(R.id.radioButton_tcp);
                break;
        }
        // findStart cancels any task started by the check above before launching its own.
        this.findStart();
    }
    ArrayList<HashMap<String, String>> printerList = null;
    SimpleAdapter printerListAdapter = null;
    /**
     * The handler is created with the activity on the main thread, so runnables posted from the
     * search task run on the UI thread.
     */
    Handler handler = new Handler();
    String xml = "";
    Integer devType = 0;
    String xmlOrder = "";
    /**
     * Milliseconds between polls; with 20 polls a search lasts about 10 seconds at most.
     */
    static final int DISCOVERY_INTERVAL = 500;
    TaskSearchingEpson tasksearch = null;
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        Intent intent = new Intent();
        RadioGroup devtype = (RadioGroup) this.findViewById(R.id.radiogroup_devtype);
        // Maps the checked button back to the codes onCreate accepts: 1 Bluetooth, 0 network, 2
        // USB, and 0 for anything else.
        switch(devtype.getCheckedRadioButtonId()){
            case R.id.radioButton_bluetooth:
                intent.putExtra("devtype", 1);
                break;
            case R.id.radioButton_tcp:
                intent.putExtra("devtype", 0);
                break;
            case R.id.radioButton_usb:
                intent.putExtra("devtype", 2);
                break;
            default:
                intent.putExtra("devtype", 0);
                break;
        }
        // position indexes printerList directly. For a row with Address A1 and PrinterName P,
        // ipaddress becomes A1#P#USB when USB is checked and A1#P otherwise.
        HashMap<String, String> item = printerList.get(position);
        // The "#USB" suffix follows the radio button currently checked, as the devtype extra does.
        intent.putExtra("ipaddress",item.get("Address") + "#" + item.get("PrinterName") + (devtype.getCheckedRadioButtonId()==R.id.radioButton_usb?"#USB":""));
        intent.putExtra("xml", xml);
        if(!xmlOrder.isEmpty()){
            intent.putExtra("xmlorder",xmlOrder);
        }
        this.setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1)
    {
        // Any change of the checked button restarts the search for the new connection type.
        this.findStart();
    }
    private class TaskSearchingEpson extends AsyncTask<Integer, Integer, String>{
        public TaskSearchingEpson(){
        }
        DeviceInfo[] list = null;
        boolean running = true;
        @Override
        protected String doInBackground(Integer... values){
            try{
                RadioGroup devtype = (RadioGroup) findViewById(R.id.radiogroup_devtype);
                // values[0] is the radio button id passed by findStart; each id picks the numeric
                // device type given to Finder.start, and the network case also passes a fixed
                // target string.
                switch(values[0]){
                    case R.id.radioButton_bluetooth:
                        Finder.start(EpsonPrinterDiscoveryActivity.this, 258, null);
                        break;
                    case R.id.radioButton_tcp:
                        Finder.start(EpsonPrinterDiscoveryActivity.this, 257, "255.255.255.255");
                        break;
                    case R.id.radioButton_usb:
                        Finder.start(EpsonPrinterDiscoveryActivity.this, 259, null);
                        break;
                    default:
                        Finder.start(EpsonPrinterDiscoveryActivity.this, 257, "255.255.255.255");
                        break;
                }
                // Up to 20 polls, each followed by a DISCOVERY_INTERVAL pause.
                for(int i=0;i<20;i++){
                    try{
                        list = Finder.getDeviceInfoList(-2);
                        // A null result clears any rows shown by an earlier search so stale
                        // printers are not offered. The list behind the adapter is changed and
                        // notified on the UI thread only, ahead of onPostExecute.
                        if(list==null) {
                            if (printerList.size() > 0) {
                                handler.post(() -> {
                                    printerList.clear();
                                    printerListAdapter.notifyDataSetChanged();
                                });
                            }
                        }else if(list.length == printerList.size()){

                        }else{
                            // The first change in count ends the search: for example 2 devices
                            // while 0 rows are shown posts 2 rows, stops Finder and returns "" so
                            // onPostExecute runs.
                            final ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
                            for(int index=0; index<list.length; index++){
                                String printerName = list[index].getPrinterName();
                                String deviceID = list[index].getDeviceName();
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("PrinterName", printerName);
                                map.put("Address", deviceID);
                                found.add(map);
                            }
                            handler.post(() -> {
                                printerList.clear();
                                printerList.addAll(found);
                                printerListAdapter.notifyDataSetChanged();
                            });
                            Finder.stop();
                            return "";
                        }
                        // The sleep sits inside the same try, so a poll that throws moves straight
                        // to the next attempt with no pause.
                        try {
                            Thread.sleep(DISCOVERY_INTERVAL);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }catch(Exception e){
                        // Exceptions are skipped until the last attempt, whose text is returned
                        // and appended to the not-found message.
                        if(i==19){
                            Finder.stop();
                            return e.toString();
                        }
                    }
                }
                // All polls passed without a change in count; stop errors are ignored.
                try{
                    Finder.stop();
                }catch(Exception e){
                }
            }catch(EpsonIoException e){
            }catch(Exception e){
            }
            // A failing Finder.start ends here with "", so an empty list is reported as not found.
            return "";
        }
        @Override
        protected void onCancelled(){
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String msg){
            // The adapter was already notified when the search changed the list.
            if(printerList.size()==1){
            }else if(printerList.size()>1) {
                printerListAdapter.notifyDataSetChanged();
            }else{
                // With no rows a blocking dialog lists likely causes, worded for a USB or a
                // network search; msg is empty unless the last poll threw.
                String message = "";
                RadioGroup devtype = (RadioGroup) findViewById(R.id.radiogroup_devtype);
                if(devtype.getCheckedRadioButtonId()==R.id.radioButton_usb){
                    message = "Printer tidak ditemukan.\n"
                            + "Kemungkinan :\n"
                            + "- Tablet tidak terhubung ke Printer\n"
                            + "- Printer sedang mati\n"
                            + "- Printer kehabisan kertas.\n"
                            + msg;
                }else {
                    message = "Printer tidak ditemukan.\n"
                            + "Kemungkinan :\n"
                            + "- Tablet tidak terhubung ke printer (tidak dalam wifi yang sama)\n"
                            + "- Printer sedang mati\n"
                            + "- Printer kehabisan kertas\n"
                            + msg;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(EpsonPrinterDiscoveryActivity.this, R.style.AppTheme_AlertDialog));
                // Only OK closes the dialog, and it finishes without setResult, so the caller gets
                // the default RESULT_CANCELED.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.error_confirm));
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // The progress header is hidden whatever the outcome.
            findViewById(R.id.llHeaderProgress).setVisibility(View.GONE);
        }
    }
    private void findStart(){
        // Retries the stop while it fails with status 7; success or any other status ends the
        // loop.
        while(true){
            try {
                Finder.stop();
                break;
            } catch(EpsonIoException e){
                if(e.getStatus()==7) {
                    // retry
                }else{
                    break;
                }
            }
        }
        try {
            // Cancelling does not interrupt the Finder calls inside doInBackground, so the old
            // task may keep posting changes to printerList until its loop ends.
            if (tasksearch != null)
                tasksearch.cancel(true);
        }catch(Exception e){
        }
        setProgressBarIndeterminateVisibility(true);
        // The header stays visible until onPostExecute hides it.
        findViewById(R.id.llHeaderProgress).setVisibility(View.VISIBLE);
        tasksearch = new TaskSearchingEpson();
        // The checked button's id reaches doInBackground as values[0].
        tasksearch.execute(((RadioGroup)this.findViewById(R.id.radiogroup_devtype)).getCheckedRadioButtonId());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch(action){
            // A touch reported outside the window stops Finder with the same retry loop, cancels
            // the task, pauses 600 ms on the UI thread and closes the screen.
            case MotionEvent.ACTION_OUTSIDE:
                while(true){
                    try {
                        Finder.stop();
                        break;
                    } catch(EpsonIoException e){
                        if(e.getStatus()==7) {
                            // retry
                        }else{
                            break;
                        }
                    }
                }
                try{
                    if(tasksearch!=null) tasksearch.cancel(true);
                    Thread.sleep(600);
                }catch (Exception e) {
                }
                this.finish();
                return true;
        }
        // Every other touch event gets the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed(){
        // Closes without setResult, so the caller sees RESULT_CANCELED.
        if(this.loading!=null) this.loading.dismiss();
        finish();
    }

    @Override
    public void onDestroy(){
        // Repeats the stop retry and task cancel of findStart, then pauses 600 ms.
        super.onDestroy();
        while(true){
            try {
                Finder.stop();
                break;
            } catch(EpsonIoException e){
                if(e.getStatus()==7) {
                    // retry
                }else{
                    break;
                }
            }
        }
        try{
            if(tasksearch!=null) tasksearch.cancel(true);
            Thread.sleep(600);
        }catch (Exception e) {
        }
    }
}
