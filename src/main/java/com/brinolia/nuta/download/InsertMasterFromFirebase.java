/*
 * Applies incoming JSON payloads to local database rows and then announces each change by
 * broadcast. The settings methods all read the first GoposOptions row, overwrite fields from the
 * payload, save the row with update, and only then send an Intent whose action is
 * util.ROOT_PACKAGE plus a suffix, with a "DataTag" extra naming the change. The two image methods
 * instead find one MasterItem row and flag its image for download again, without broadcasting.
 * Every method catches any exception inside it, so a missing JSON key stops that method quietly.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.utils.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context for decrypting, encrypting and broadcasting, and the DBAdapter whose DAOs give
 * the GoposOptions table.
 */
public class InsertMasterFromFirebase {
    private static final String TAG = "CustomFirebaseMessagingService";
    private Context mContext;
    private DBAdapter mDBAdapter;

    public InsertMasterFromFirebase(Context context, DBAdapter  adapter){
        this.mContext   = context;
        this.mDBAdapter = adapter;
    }

    /**
     * Ends the trial state. The expiry date is stored encrypted through util.encrypt, but is sent
     * in plain text in the broadcast's "Data" extra and copied plainly into FiturMejaAktifSampai.
     * If "TglExpired" is missing, getString throws before update, so nothing is saved and no
     * broadcast goes out.
     */
    public void ImportAktivasiToDB(JSONObject data) throws JSONException {
        try{

            // The query has no where clause, so queryForFirst returns whichever GoposOptions row
            // comes first; when the table is empty, the method does nothing.
            PreparedQuery<GoposOptions> preparedQuery = mDBAdapter.getDaortGoposOptions().queryBuilder().prepare();
            GoposOptions record = mDBAdapter.getDaortGoposOptions().queryForFirst(preparedQuery);

            if ( record != null )
            {
                record.isTrial = false;
                record.setTglExpired(util.encrypt(mContext,data.getString("TglExpired")));
                // The table-feature end date follows the new expiry only while the dining table
                // feature is already on; otherwise the old value is kept.
                if (record.DiningTable == true)
                    record.FiturMejaAktifSampai = data.getString("TglExpired");
                record.kodeBooking = "";
                record.SynMode = 2;

                mDBAdapter.getDaortGoposOptions().update(record);

                Log.d(TAG, "ImportAktivasiToDB: aktivasi updated, PLEASE REFRESH UI or RESTART APP!");
                Log.d(TAG, "ImportAktivasiToDB: data " + data);

                String className = util.ROOT_PACKAGE + ".aktivasi";

                // Receivers match on this action string and read "DataTag" to tell this activation
                // apart from the other broadcasts in this class.
                Intent intent = new Intent(className);
                String dataTag = "Aktivasi";
                intent.putExtra("DataTag",dataTag);
                intent.putExtra("Data", data.getString("TglExpired"));

                mContext.sendBroadcast(intent);
            }
        }catch (Exception ex){
        }

    }


    /**
     * Turns the dining table feature on and copies the row's own stored expiry, decrypted with
     * util.decrypt, into FiturMejaAktifSampai. The payload is only logged, so the table feature
     * ends on the same date as the stored expiry.
     */
    public void ImportAktivasiMejaToDB(JSONObject data) throws JSONException {
        try{

            PreparedQuery<GoposOptions> preparedQuery = mDBAdapter.getDaortGoposOptions().queryBuilder().prepare();
            GoposOptions record = mDBAdapter.getDaortGoposOptions().queryForFirst(preparedQuery);

            if ( record != null )
            {
                String className = util.ROOT_PACKAGE + ".aktivasimeja";

                record.DiningTable = true;
                record.FiturMejaAktifSampai =  util.decrypt(mContext,record.getExpired());
                record.SynMode= 2;

                mDBAdapter.getDaortGoposOptions().update(record);
                Log.d(TAG, "ImportAktivasiMejaToDB: aktivasi updated, PLEASE REFRESH UI or RESTART APP!");
                Log.d(TAG, "ImportAktivasiMejaToDB: data " + data);

                // Unlike the general activation broadcast, this one carries no "Data" extra, only
                // the "AktivasiMeja" tag.
                Intent intent = new Intent(className);
                String dataTag = "AktivasiMeja";
                intent.putExtra("DataTag",dataTag);

                mContext.sendBroadcast(intent);
            }
        }catch (Exception ex){
        }

    }

    /**
     * Records the newest version code from the payload and clears LastCheckUpdate to the empty
     * string. The saved code is also sent as the "NewestVersionCode" extra, so receivers need not
     * read the database.
     */
    public void ImportNewVersionToDB(JSONObject data) throws JSONException {
        try{

            PreparedQuery<GoposOptions> preparedQuery = mDBAdapter.getDaortGoposOptions().queryBuilder().prepare();
            GoposOptions record = mDBAdapter.getDaortGoposOptions().queryForFirst(preparedQuery);

            if ( record != null )
            {
                record.NewestVersionCode = data.getInt("NewestVersionCode");
                record.LastCheckUpdate = "";

                mDBAdapter.getDaortGoposOptions().update(record);
                String className = util.ROOT_PACKAGE + ".NewVersion";

                Intent intent = new Intent(className);
                String dataTag = "NewVersion";
                intent.putExtra("DataTag",dataTag);
                intent.putExtra("Data", "intent");
                intent.putExtra("NewestVersionCode", record.NewestVersionCode);

                mContext.sendBroadcast(intent);
            }
        }catch (Exception ex){
        }

    }

    /**
     * Copies module and receipt settings from the payload onto the options row and saves it, then
     * broadcasts. Keys come in three kinds. Some are read with getInt or getString and must be
     * present, or the method aborts before saving. Some are guarded by has and isNull and are left
     * unchanged when absent or null. Others are guarded only by has and fall back to an opt
     * default.
     */
    public void ImportModulToDB(JSONObject data) throws JSONException {
        try{

            PreparedQuery<GoposOptions> preparedQuery = mDBAdapter.getDaortGoposOptions().queryBuilder().prepare();
            GoposOptions record = mDBAdapter.getDaortGoposOptions().queryForFirst(preparedQuery);

            if ( record != null )
            {
                // These four flags are read as strings and are true only for the exact text
                // "true". For example, "True" gives false. SupportBarcode also accepts "1".
                if (data.getString("StockModule").equals("true")){
                    record.StockModule = true;
                }else{
                    record.StockModule = false;
                }

                if (data.getString("PurchaseModule").equals("true")){
                    record.PurchaseModule = true;
                }else{
                    record.PurchaseModule = false;
                }

                if (data.getString("MenuRacikan").equals("true")){
                    record.MenuRacikan = true;
                }else{
                    record.MenuRacikan = false;
                }

                if (data.getString("SupportBarcode").equals("true") || data.getString("SupportBarcode").equals("1")){
                    record.SupportBarcode = true;
                }else{
                    record.SupportBarcode = false;
                }
                // Integer flags are true only when the value is 1. So "RoundingInTransaction":1
                // gives true, and 0 or 2 give false. An absent or null key leaves the stored value
                // as it was.
                if (data.has("RoundingInTransaction") && ! data.isNull("RoundingInTransaction")){
                    record.RoundingInTransaction = data.getInt("RoundingInTransaction")==1;
                }

                if (data.has("RoundingTo") && ! data.isNull("RoundingTo")) {
                    record.RoundingTo = data.getInt("RoundingTo");
                }

                if (data.has("RoundingMode") && ! data.isNull("RoundingMode")){
                    record.RoundingMode = data.getInt("RoundingMode");
                }
                if (data.has("DownPayment") && ! data.isNull("DownPayment")){
                    record.DownPayment = data.getInt("DownPayment")==1;
                }
                if (data.has("FootNoteSatu") && ! data.isNull("FootNoteSatu")){
                    record.FootNoteSatu = data.getString("FootNoteSatu");
                }
                if (data.has("FootNoteDua") && ! data.isNull("FootNoteDua")){
                    record.FootNoteDua = data.getString("FootNoteDua");
                }
                if (data.has("FootNoteTiga") && ! data.isNull("FootNoteTiga")){
                    record.FootNoteTiga = data.getString("FootNoteTiga");
                }
                if (data.has("FootNoteEmpat") && ! data.isNull("FootNoteEmpat")){
                    record.FootNoteEmpat = data.getString("FootNoteEmpat");
                }
                if (data.has("CompanyName") && ! data.isNull("CompanyName")){
                    record.CompanyName = data.getString("CompanyName");
                }

                if (data.has("CompanyAddress") && ! data.isNull("CompanyAddress")){
                    record.CompanyAddress = data.getString("CompanyAddress");
                }

                if (data.has("ShowTips") && ! data.isNull("ShowTips")){
                    record.ShowTips = data.getString("ShowTips");
                }

                if (data.has("PrinterBarTSPLPaperSize") && ! data.isNull("PrinterBarTSPLPaperSize")){
                    record.PrinterBarTSPLPaperSize = data.getInt("PrinterBarTSPLPaperSize");
                }

                if (data.has("CompanyPhone") && ! data.isNull("CompanyPhone")){
                    record.CompanyPhone = data.getString("CompanyPhone");
                }

                if (data.has("CompanyEmail") && ! data.isNull("CompanyEmail")){
                    record.CompanyEmail = data.getString("CompanyEmail");
                }

                if (data.has("MultiDevice") && ! data.isNull("MultiDevice")){
                    record.MultiDevice = data.getInt("MultiDevice")==1;
                }

                if (data.has("TipePembayaranTunai") && ! data.isNull("TipePembayaranTunai")){
                    record.TipePembayaranTunai = data.getInt("TipePembayaranTunai")==1;
                }

                if (data.has("TipePembayaranNonTunai") && ! data.isNull("TipePembayaranNonTunai")){
                    record.TipePembayaranNonTunai = data.getInt("TipePembayaranNonTunai")==1;
                }

                if (data.has("TipePembayaranDompetDigital") && ! data.isNull("TipePembayaranDompetDigital")){
                    record.TipePembayaranDompetDigital = data.getInt("TipePembayaranDompetDigital")==1;
                }

                if (data.has("TipePembayaranEDC") && ! data.isNull("TipePembayaranEDC")){
                    record.TipePembayaranEDC = data.getInt("TipePembayaranEDC")==1;
                }

                if (data.has("TipePembayaranTransfer") && ! data.isNull("TipePembayaranTransfer")){
                    record.TipePembayaranTransfer = data.getInt("TipePembayaranTransfer")==1;
                }

                if (data.has("TipePembayaranQRStatis") && ! data.isNull("TipePembayaranQRStatis")){
                    record.TipePembayaranQRStatis = data.getInt("TipePembayaranQRStatis") == 1;
                }

                if (data.has("TipePembayaranCampuran") && ! data.isNull("TipePembayaranCampuran")){
                    record.TipePembayaranCampuran = data.getInt("TipePembayaranCampuran") == 1;
                }

                if (data.has("WaitressModule") && ! data.isNull("WaitressModule")){
                    record.WaitressModule = data.getInt("WaitressModule") == 1;
                }

                if (data.has("WaitressRequired") && ! data.isNull("WaitressRequired")){
                    record.WaitressRequired = data.getInt("WaitressRequired") == 1;
                }

                if (data.has("Absensi") && ! data.isNull("Absensi")){
                    record.Absensi = data.getInt("Absensi");
                }


                if (data.has("mynutapos_session") && ! data.isNull("mynutapos_session")){
                    record.MyNutaposSession = data.getInt("mynutapos_session");
                }

                // These four keys have no presence check. If any one is missing, getInt throws and
                // the catch drops every change made so far, because update has not run yet.
                record.PriceVariation = (data.getInt("PriceVariation") == 1);
                record.StockModifier = (data.getInt("StockModifier") == 1);
                record.SendReceiptToCustomerViaEmail = (data.getInt("SendReceiptToCustomerViaEmail") == 1);
                record.DiningTable = (data.getInt("DiningTable") == 1);
                record.SynMode = 0;
                // The opt readers give the stated default when the value can't be read as that
                // type, for example "service_fee":null gives 0. A key that is absent leaves the
                // field unchanged.
                if(data.has("topup_balance"))
                    record.TopUpBalance = data.optDouble("topup_balance",0);

                if(data.has("service_fee"))
                    record.ServiceFee = data.optDouble("service_fee",0);

                if(data.has("billing_type"))
                    record.BillingType = data.optInt("billing_type", GoposOptions.BILLING_TYPE_SUBSCRIPTION);

                if(data.has("IsSaleNote"))
                    record.IsSaleNote = data.optInt("IsSaleNote",0);

                if(data.has("warning_balance"))
                    record.WarningBalance = data.optDouble("warning_balance",0);

                if(data.has("IsLoyalty"))
                    record.IsLoyalty = data.optInt("IsLoyalty",0);

                // These three use getInt behind a has check only, so a present but null or
                // non-numeric value throws. Such a value aborts the whole import before saving.
                if (data.has("AccessPermission"))
                    record.AccessPermission = data.getInt("AccessPermission");
                if (data.has("booking"))
                    record.Booking = data.getInt("booking");

                if (data.has("DepositPelanggan"))
                    record.DepositPelanggan = data.getInt("DepositPelanggan");

                if(data.has("topup_minimal"))
                    record.TopUpMinimal = data.optDouble("topup_minimal",0);

                if(data.has("CetakIsiPaketDiKasir"))
                    record.CetakIsiPaketDiKasir = data.optInt("CetakIsiPaketDiKasir",1);

                if(data.has("Kasir58Autocut"))
                    record.Kasir58Autocut = data.optInt("Kasir58Autocut",1);

                if(data.has("AllowDifferentDate"))
                    record.AllowDifferentDate = data.optInt("AllowDifferentDate",1);

                if(data.has("IsAccounting"))
                    record.IsAccounting = data.optInt("IsAccounting",0);

                if(data.has("AccountingAktifSampai"))
                    record.AccountingAktifSampai = data.optString("AccountingAktifSampai","");

                // The row is saved here, before "firebasebody" is read. If that key is missing,
                // the settings stay saved but neither broadcast is sent.
                mDBAdapter.getDaortGoposOptions().update(record);

                Log.d(TAG, "modul updated, PLEASE REFRESH UI or RESTART APP!");

                // An extra "ModulWs" broadcast goes out first, and only when the firebasebody text
                // contains this substring. The general "Modul" broadcast below follows in every
                // case that gets this far.
                if(data.getString("firebasebody").contains("ws.nutacloud")){
                    String className = util.ROOT_PACKAGE + ".modulWs";
                    Intent intentWs = new Intent(className);
                    String dataTagWs = "ModulWs";

                    intentWs.putExtra("DataTag",dataTagWs);
                    mContext.sendBroadcast(intentWs);
                }

                String className = util.ROOT_PACKAGE + ".modul";
                // Carries the saved values of the main module flags, rounding, footnotes, company
                // details, MultiDevice and DownPayment. Payment types, waitress settings,
                // SupportBarcode and the balance fields are not included, so receivers must read
                // those from the database.
                Intent intent = new Intent(className);
                String dataTag = "Modul";

                intent.putExtra("DataTag",dataTag);
                intent.putExtra("Data", "intent");

                intent.putExtra("StockModule", record.StockModule);
                intent.putExtra("PurchaseModule", record.PurchaseModule);
                intent.putExtra("MenuRacikan", record.MenuRacikan);
                intent.putExtra("PriceVariation", record.PriceVariation);
                intent.putExtra("StockModifier", record.StockModifier);
                intent.putExtra("SendReceiptToCustomerViaEmail", record.SendReceiptToCustomerViaEmail);
                intent.putExtra("DiningTable",record.DiningTable);
                intent.putExtra("RoundingInTransaction", record.RoundingInTransaction);
                intent.putExtra("RoundingTo", record.RoundingTo);
                intent.putExtra("RoundingMode", record.RoundingMode);
                intent.putExtra("FootNoteSatu", record.FootNoteSatu);
                intent.putExtra("FootNoteDua", record.FootNoteDua);
                intent.putExtra("FootNoteTiga", record.FootNoteTiga);
                intent.putExtra("FootNoteEmpat", record.FootNoteEmpat);
                intent.putExtra("CompanyName", record.CompanyName);
                intent.putExtra("CompanyAddress", record.CompanyAddress);
                intent.putExtra("ShowTips", record.ShowTips);
                intent.putExtra("PrinterBarTSPLPaperSize",record.PrinterBarTSPLPaperSize);
                intent.putExtra("CompanyPhone",record.CompanyPhone);
                intent.putExtra("CompanyEmail",record.CompanyEmail);
                intent.putExtra("MultiDevice",record.MultiDevice);
                intent.putExtra("DownPayment",record.DownPayment);
                mContext.sendBroadcast(intent);

            }

        }catch (Exception pe){
        }

    }

    /**
     * Looks up a MasterItem by its primary key, parsed from the string "ItemID". It stores the new
     * online image path and marks the image as not yet downloaded. If no row has that id, nothing
     * changes. A non-numeric id or a missing key is caught and logged as an error.
     */
    public void pleaseGetImage(JSONObject data) throws JSONException {
        Log.d(TAG, "image belum didownload");
        try{
            mDBAdapter.getMasterItemRuntimeDao().queryBuilder().prepare();
            int itemID = Integer.parseInt(data.getString("ItemID"));
            // This DAO comes from DBAdapter.getInstance with the stored Context, not from the
            // mDBAdapter field.
            RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = DBAdapter.getInstance(mContext).getMasterItemRuntimeDao();
            MasterItem record = masterItemRuntimeDao.queryForId(itemID);

            if ( record != null ) {
                record.OnlineImageFullPath = data.getString("OnlineImageFullPath");
                record.ImageHasBeenDownloaded = false;

                masterItemRuntimeDao.update(record);
                Log.d(TAG, "image belum didownload, PLEASE Download!");
            }
        }catch (Exception pe){
            Log.e(TAG, "image belum didownload ERROR!");
        }
    }

    /**
     * Matches the item by the pair RealItemID and DeviceNo rather than by primary key. The pair is
     * parsed from the string keys "ItemID" and "DeviceNo". When several rows match, only the first
     * returned is updated.
     */
    public void pleaseGetImage2(JSONObject data) throws JSONException {
        Log.d(TAG, "image belum didownload");
        try {
            mDBAdapter.getMasterItemRuntimeDao().queryBuilder().prepare();
            int itemID = Integer.parseInt(data.getString("ItemID"));
            int deviceNo = Integer.parseInt(data.getString("DeviceNo"));
            RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = DBAdapter.getInstance(mContext).getMasterItemRuntimeDao();

            Map<String, Object> queryFields = new HashMap<>();
            queryFields.put("RealItemID", itemID);
            queryFields.put("DeviceNo", deviceNo);
            List<MasterItem> recordList = masterItemRuntimeDao.queryForFieldValues(queryFields);

            if (recordList != null && recordList.size() > 0) {
                MasterItem record = recordList.get(0);
                record.OnlineImageFullPath = data.getString("OnlineImageFullPath");
                record.ImageHasBeenDownloaded = false;

                masterItemRuntimeDao.update(record);
                Log.d(TAG, "image belum didownload, PLEASE Download!");
            }
        }catch (Exception pe){
            Log.e(TAG, "image belum didownload ERROR!");
        }
    }

}
