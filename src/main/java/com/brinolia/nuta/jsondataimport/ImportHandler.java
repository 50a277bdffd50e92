/*
 * Stores one pushed record in the local database and then tells the rest of the app about it
 * through broadcasts limited to this app's package. Each record comes as a string tag plus a JSON
 * payload. getImportResult picks a branch by tag. Most branches pass the JSON to a per-table
 * importer's singleImport or singleDelete. Some only queue a "not downloaded" row, and a few
 * forward to InsertMasterFromFirebase, write a preference or relay a payment notice. After the
 * switch, InstanceWorker is started. The pleasegetsale and deletesale branches also call
 * getOutlet, which posts to the export URL and copies five billing fields into the first
 * GoposOptions row.
 */
package com.brinolia.nuta.jsondataimport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.ExternalSales;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded;
import com.brinolia.nuta.dataclass.MasterModifier;
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded;
import com.brinolia.nuta.dataclass.SaleNotDownloaded;
import com.brinolia.nuta.download.ImportMasterPriceByType;
import com.brinolia.nuta.download.InsertMasterFromFirebase;
import com.brinolia.nuta.download.NutaEnvironment;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.Event;
import com.brinolia.nuta.utils.RestClient;
import com.brinolia.nuta.utils.util;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every call builds new importer objects from the DBAdapter it is passed, so an
 * instance needs no setup and keeps nothing between messages. The class adds no locking of its own
 * around the database writes it triggers.
 */
public class ImportHandler {
    /**
     * Returns false when a branch's store step fails and true otherwise, including tags that write
     * nothing. The string switch compares DataTag case-sensitively, so "pleaseUpdateMasterItem",
     * "Aktivasi" and "AktivasiMeja" must arrive with exactly that casing. A null DataTag makes the
     * switch throw NullPointerException before any branch runs. LOG_TAG is used only for Log
     * output. The fixed "logd" tag used in several branches ignores it.
     */
    public boolean getImportResult(String DataTag, JSONObject data, Context context, DBAdapter db, String LOG_TAG) {
        // Built for every call, but only the Aktivasi, AktivasiMeja, modul and updatefornewversion
        // branches use it.
        InsertMasterFromFirebase firebase = new InsertMasterFromFirebase(context, db);
        // Starts true, so branches with no failure path, such as pleaseuploaddb and the default
        // case, report success. Most catch blocks below then set it to false or to stored.
        boolean success = true;
        // set once the record itself has been written; a failed broadcast afterwards does not fail the result
        boolean stored = false;
        Log.d(LOG_TAG, "getImportResult: " + DataTag);
        // Each case creates its own importer and Intent. No two cases share state beyond success
        // and stored, and each case ends in break, so exactly one branch runs per call.
        switch (DataTag) {
            case "cashbankin":
                try {
                    int AccountID = data.getInt("AccountID");
                    int DeviceNo = data.getInt("AccountDeviceNo");
                    // The account is looked up from AccountID and AccountDeviceNo, not from the
                    // entry's own DeviceNo key. If the lookup yields null, reading AccountType
                    // throws NullPointerException. That exception, like a JSONException for a
                    // missing key, is caught below and the result is false.
                    MasterCashBankAccount accountInfo = MasterCashBankAccount.getAccountByIDAndDevice(context, AccountID, DeviceNo);
                    // Only accounts of type 2 are imported. For any other type nothing is written,
                    // nothing is broadcast, and success stays true.
                    if(accountInfo.AccountType == 2){
                        ImportCashBankIn ip = new ImportCashBankIn(db);
                        // Every singleImport call in this method passes the same CHECK_IS_EXIST
                        // mode flag from JsonDataHandler. No broadcast follows for plain cash-in
                        // entries.
                        ip.singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    }
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            // Both spellings, with and without the underscore, fall into this one branch. Unlike
            // cashbankin, no account lookup or type filter runs first, so every cloud entry goes
            // straight to the importer.
            case "cloud_cashbankin":
            case "cloudcashbankin":
                try {
                    ImportCloudCashBankIn ip = new ImportCloudCashBankIn(db);
                    ip.singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "cashbankout":
                try {
                    int AccountID = data.getInt("AccountID");
                    int DeviceNo = data.getInt("AccountDeviceNo");
                    // Uses the same lookup and type-2 filter as cashbankin, keyed on AccountID and
                    // AccountDeviceNo. Other account types are skipped silently with success left
                    // true.
                    MasterCashBankAccount accountInfo = MasterCashBankAccount.getAccountByIDAndDevice(context, AccountID, DeviceNo);
                    if(accountInfo.AccountType == 2){
                        ImportCashBankOut ip = new ImportCashBankOut(db);
                        ip.singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    }
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "cloud_cashbankout":
            case "cloudcashbankout":
                try {
                    // Both tag spellings reach this importer with no account-type filter. Like the
                    // cash-in branches, it sends no broadcast after storing.
                    ImportCloudCashBankOut ip = new ImportCloudCashBankOut(db);
                    ip.singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastercashbankaccount":
                try {
                    // This importer's singleImport returns an int record ID. That ID goes into the
                    // Data extra as an int, so receivers must read it with getIntExtra rather than
                    // getStringExtra.
                    int recordID = new ImportMasterCashBank(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    // The action is the root package plus the tag, here ROOT_PACKAGE +
                    // ".mastercashbankaccount". Receivers registered for that exact action string
                    // get it.
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", recordID);
                    // setPackage restricts delivery to receivers inside this app's own package, so
                    // other installed apps registered for the same action do not get it.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    // Example: if singleImport throws, stored is still false, so the result is
                    // false. If the import finished but sendBroadcast throws, stored is true, so
                    // the result stays true.
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastercategory":
                try {
                    new ImportMasterCategory(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    // The action and DataTag are spelled out rather than built from DataTag,
                    // though they match. Data is the whole payload as a JSON string, not an ID.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".mastercategory");
                    intent.putExtra("DataTag", "mastercategory");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastercustomer":
                try {
                    // The customer importer's return value is not used. The broadcast is keyed
                    // from the payload instead.
                    new ImportMasterCustomer(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    // Data is a composite string "CustomerID#DeviceNo"; for example, customer 15
                    // on device 2 gives "15#2". These getInt calls run after the import, so a
                    // payload lacking either key is still stored, returns true and sends no
                    // broadcast.
                    intent.putExtra("Data", Integer.toString(data.getInt("CustomerID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterwaitress":
                try {
                    new ImportMasterWaitress(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    // Uses the same "ID#DeviceNo" format as customers, built from WaitressID. For
                    // example, waitress 4 on device 1 gives "4#1".
                    intent.putExtra("Data", Integer.toString(data.getInt("WaitressID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterdiningtable":
                try {
                    // The int ID from singleImport becomes the Data extra, so listeners on the
                    // masterdiningtable action read an int.
                    int RecID = new ImportMasterDiningTable(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterarea":
                try {
                    // Same int-ID broadcast pattern as dining tables, on the action ROOT_PACKAGE +
                    // ".masterarea".
                    int RecID = new ImportMasterArea(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterdiscount":
                try {
                    // Same int-ID broadcast pattern, on the action ROOT_PACKAGE +
                    // ".masterdiscount".
                    int RecID = new ImportMasterDiscount(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masteritem":
                try {
                    new ImportMasterItem(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    // Data is the full payload as a JSON string. Several other tags reuse this
                    // same masteritem action and DataTag, so a masteritem receiver cannot tell by
                    // the action alone which table changed.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masteritemdetailingredients":
                try {
                    // Ingredient rows are announced on the masteritem action with the masteritem
                    // DataTag, not on an action of their own. Any masteritem listener is therefore
                    // also notified of ingredient changes.
                    new ImportMasterItemDetailIngredients(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetcategory":
                try {
                    // Nothing is imported here. Instead, a MasterItemNotDownloaded row is queued
                    // with the category ID stored in ItemID and SynMode set to 4. The worker
                    // started at the end of the method runs after this insert.
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    ent.ItemID = data.getInt("CategoryID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    ent.SynMode = 4;
                    // create inserts a new row on each call. Receiving the same tag twice
                    // therefore queues two rows, unless the table's own constraints reject the
                    // second one.
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    // Logs under the fixed "logd" tag, not the LOG_TAG passed in, so this line
                    // appears under a different tag in logcat.
                    Log.d("logd", "getImportResult: "+data.toString());
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetdiscount":
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    // Same queue pattern as pleasegetcategory: the discount ID goes into ItemID
                    // and SynMode is 5.
                    ent.ItemID = data.getInt("DiscountID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    ent.SynMode = 5;
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    Log.d("logd", "getImportResult: "+data.toString());
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetmodifier":
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    // Same queue pattern: the modifier ID goes into ItemID and SynMode is 6.
                    ent.ItemID = data.getInt("ModifierID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    ent.SynMode = 6;
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    Log.d("logd", "getImportResult: "+data.toString());
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegettax":
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    // Same queue pattern: the tax ID goes into ItemID and SynMode is 7.
                    ent.ItemID = data.getInt("TaxID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    ent.SynMode = 7;
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    Log.d("logd", "getImportResult: "+data.toString());
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetopsimakan":
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    // Same queue pattern with SynMode 8. This branch also starts InstanceWorker
                    // right after the insert, so the worker is started twice in one call, here and
                    // after the switch.
                    ent.ItemID = data.getInt("OpsiMakanID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    ent.SynMode = 8;
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    InstanceWorker.INSTANCE.startWorker(context);
                    Log.d("logd", "getImportResult: "+data.toString());
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masteritemdetailmodifier":
                try {
                    // Item-modifier links are announced on the masteritem action with the full
                    // payload as Data.
                    new ImportMasterItemDetailModifier(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastermodifier":
                try {
                    // Modifier headers also use the masteritem action and DataTag, not an action
                    // named after modifiers.
                    new ImportMasterModifier(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastermodifierdetail":
                try {
                    // Modifier detail rows follow the same masteritem broadcast as the modifier
                    // header.
                    new ImportMasterModifierDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masteropsimakan":
                try {
                    // Stores the eating-option record and broadcasts its int ID on ROOT_PACKAGE +
                    // ".masteropsimakan".
                    int RecID = new ImportMasterOpsiMakan(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastermodifierpricebytype":
                try {
                    // Price-by-type rows for modifiers are stored and then announced on masteritem
                    // with the whole payload.
                    new ImportMasterModifierPriceByType(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastermodifierpricebytype":
                try {
                    ImportMasterModifierPriceByType imp = new ImportMasterModifierPriceByType(db);
                    // singleDelete gets the primary key from the payload under the importer's own
                    // columnPK name, plus DeviceNo. The payload must therefore use the same key
                    // name as that column. The int that singleDelete returns is ignored here, and
                    // the whole payload is broadcast instead.
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterpricebytype":
                try {
                    // Item price-by-type rows use an importer from the download package, but the
                    // broadcast pattern is the same as the other masteritem tags.
                    new ImportMasterPriceByType(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterpricebytype":
                try {
                    ImportMasterPriceByType imp = new ImportMasterPriceByType(db);
                    // Like the modifier variant above, the delete is keyed by columnPK and
                    // DeviceNo. The full payload, not the returned value, is broadcast on
                    // masteritem.
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "masterpromo":
                try {
                    // Promos broadcast the int ID from singleImport on ROOT_PACKAGE +
                    // ".masterpromo".
                    int RecID = new ImportMasterPromo(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastersatuan":
                try {
                    // Unit records are announced on masteritem, not on a mastersatuan action. The
                    // delete branch for this table broadcasts on mastersatuan instead.
                    new ImportMasterSatuan(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastersupplier":
                try {
                    // Unlike the masteritem family, suppliers get their own action, built from
                    // DataTag, with the full payload as a string.
                    new ImportMasterSupplier(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag);
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastertax":
                try {
                    new ImportMasterTax(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    // The action is written out as ".mastertax", while the DataTag extra comes
                    // from DataTag. Both read "mastertax" for this case.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".mastertax");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "importitemhistorydetail":
                // Holds a preset value used when reading HistoryID fails. The second try block
                // below still parses and queues whatever value this ends up holding.
                String historyID = "2";
                try {
                    // The broadcast and the queue insert run in separate try blocks. A failed
                    // broadcast is logged but leaves success untouched. Only a failure in the
                    // insert block returns false.
                    Log.d("logd", "getImportResult: " + data.toString());
                    // HistoryID is read as a string and sent unchanged as the Data extra. It is
                    // only converted to an int later, for the queue row.
                    historyID = data.getString("HistoryID");
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".importitemhistorydetail");
                    intent.putExtra("DataTag", "importitemhistorydetail");
                    intent.putExtra("Data", historyID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    // Integer.parseInt throws NumberFormatException for a non-numeric HistoryID
                    // such as "H12". The catch below turns that into a false result, and no queue
                    // row is written.
                    ent.ItemID = Integer.parseInt(historyID);
                    // DeviceNo is fixed at 0 for this row, and SynMode 9 sets it apart from the
                    // category, discount, modifier, tax and eating-option rows queued above.
                    ent.DeviceNo = 0;
                    ent.SynMode = 9;
                    db.getDaortMasterItemNotDownloaded().create(ent);

                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "mastervariant":
                try {
                    // Variants join the masteritem broadcast family, with the full payload as
                    // Data.
                    new ImportMasterVariant(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "opencloseoutlet":
                try {
                    // The open/close record's int ID is the Data extra.
                    int RecID = new ImportOpenCloseOutlet(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".opencloseoutlet");
                    // The action is ".opencloseoutlet" but the DataTag extra is "masteritem". A
                    // receiver that checks the extra has to expect that value for this action.
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", RecID);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "purchase":
                try {
                    // The purchase header's broadcast carries "TransactionID#DeviceNo". For
                    // example, transaction 88 on device 3 gives "88#3".
                    new ImportPurchase(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".purchase");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "purchaseitemdetail":
                try {
                    new ImportPurchaseItemDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".purchase");
                    intent.putExtra("DataTag", DataTag);
                    // Detail rows reuse the .purchase action but put TransactionID as an int. A
                    // .purchase receiver therefore gets a String for headers and an int for detail
                    // rows, and the DataTag extra tells them apart.
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "sale":
                try {
                    // Sale headers broadcast the same composite "TransactionID#DeviceNo" string on
                    // ROOT_PACKAGE + ".sale".
                    new ImportSale(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "entitypurchase":
                try {
                    // Two broadcasts follow the import: the purchase key on .purchase, then the
                    // whole payload on .masteritem. If the first sendBroadcast throws, the second
                    // is skipped and the result is still true, because stored is already set.
                    new ImportEntityPurchase(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".purchase");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetpurchase":
                try {
                    // Queues a PurchaseNotDownloaded row keyed by TransactionID and DeviceNo. No
                    // importer runs and nothing is broadcast.
                    PurchaseNotDownloaded ent = new PurchaseNotDownloaded();
                    ent.TransactionID = data.getInt("TransactionID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    db.getDaortPurchaseNotDownloaded().create(ent);

                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "entitysale":
                try {
                    new ImportEntitySale(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleasegetsale":
                try {
                    // Queues a SaleNotDownloaded row keyed by TransactionID and DeviceNo, then
                    // refreshes the outlet billing options.
                    SaleNotDownloaded ent = new SaleNotDownloaded();
                    ent.TransactionID = data.getInt("TransactionID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    db.getDaortSaleNotDownloaded().create(ent);

                    GoposOptions options = (new GoposOptions()).getOptions(context);
                    // The outlet ID from local options is passed as getOutlet's DeviceID argument,
                    // which it posts as the "devid" parameter. getOutlet catches its own errors,
                    // so a failed request does not make this result false. Only the insert or the
                    // options read before it can do that.
                    getOutlet(context, String.valueOf(options.OutletID), db);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "entityitem":
                try {
                    ImportEntityItem imp = new ImportEntityItem(db);
                    // A new empty MasterItem is handed to the three-argument singleImport. It is
                    // not read again in this method.
                    MasterItem ent = new MasterItem();
                    // A JSON or SQL failure inside this nested import is recorded, the
                    // broadcast is skipped, and the method returns false for this tag.
                    try {
                        imp.singleImport(data, JsonDataHandler.CHECK_IS_EXIST, ent);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        success = false;
                        // This break leaves the switch from inside the try, so control jumps
                        // straight to the InstanceWorker start after the switch.
                        break;
                    } catch (SQLException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        success = false;
                        break;
                    }
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Data is only the nested "item" object, not the whole payload. If that key is
                    // missing, getJSONObject throws after stored is set, so the result stays true
                    // and no broadcast is sent.
                    intent.putExtra("Data", data.getJSONObject("item").toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleaseUpdateMasterItem":
                try {
                    MasterItemNotDownloaded ent = new MasterItemNotDownloaded();
                    ent.ItemID = data.getInt("ItemID");
                    ent.DeviceNo = data.getInt("DeviceNo");
                    db.getDaortMasterItemNotDownloaded().create(ent);
                    InstanceWorker.INSTANCE.startWorker(context);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "entitymodifier":
                try {
                    ImportEntityModifier imp = new ImportEntityModifier(db);
                    MasterModifier ent = new MasterModifier();
                    // Unlike entityitem, a JSON or SQL failure here is recorded but does not end
                    // the branch. Control continues past the inner catch with success set to
                    // false.
                    try {
                        imp.singleImport(data, JsonDataHandler.CHECK_IS_EXIST, ent);
                        success = true;
                    } catch (JSONException e) {
                        success = false;
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } catch (SQLException e) {
                        success = false;
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Set even when the inner import failed, so the masteritem broadcast still
                    // goes out in that case, and the false left by the inner catch is what is
                    // returned.
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    intent.putExtra("Data", data.toString());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    // Because stored is set after both inner outcomes, this only forces false when
                    // the failure came earlier. That means building the importer or the
                    // MasterModifier threw, or singleImport threw something other than
                    // JSONException or SQLException.
                    if (!stored) {
                        success = false;
                    }
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "salediningtabledetail":
                try {
                    // Sale detail rows such as dining-table links broadcast TransactionID as an
                    // int on .sale. Headers use the composite string on that same action.
                    new ImportSaleDiningTableDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "salediscountdetail":
                try {
                    // Discount detail rows follow the same .sale int-ID broadcast as the other
                    // sale detail tags.
                    new ImportSaleDiscountDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "saleitemdetail":
                try {
                    // Item detail rows broadcast the TransactionID int on .sale. A listener that
                    // wants the device must read it from elsewhere, since DeviceNo is not
                    // included.
                    new ImportSaleItemDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "saleitemdetailingredients":
                try {
                    // Ingredient rows of a sale use the same .sale action and int TransactionID.
                    new ImportSaleItemDetailIngredients(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "saleitemdetailproduct":
                try {
                    // Product detail rows use the same .sale action and int TransactionID. This
                    // catch reports to Crashlytics without a Log.e line.
                    new ImportSaleItemDetailProduct(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                break;
            case "saleitemdetailmodifier":
                try {
                    // Modifier rows of a sale use the same .sale action and int TransactionID.
                    new ImportSaleItemDetailModifier(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "saleitemdetailtax":
                try {
                    // Tax rows of a sale use the same .sale action and int TransactionID.
                    new ImportSaleItemDetailTax(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".sale");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "stockopname":
                try {
                    // Stock-opname headers broadcast "TransactionID#DeviceNo"; for example,
                    // transaction 7 on device 1 gives "7#1".
                    new ImportStockOpname(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".stockopname");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "stockopnamedetail":
                try {
                    // Stock-opname detail rows broadcast the TransactionID int on the .stockopname
                    // action.
                    new ImportStockOpnameDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".stockopname");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "transferstock":
                try {
                    // Transfer headers get their own .transferstock action with the composite key
                    // string.
                    new ImportTransferStock(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".transferstock");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", Integer.toString(data.getInt("TransactionID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "transferstockdetail":
                try {
                    new ImportTransferStockDetail(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    // Transfer detail rows are sent on the .stockopname action, not
                    // .transferstock. Their DataTag extra is "transferstockdetail", which is how a
                    // stockopname receiver tells them apart.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".stockopname");
                    intent.putExtra("DataTag", DataTag);
                    intent.putExtra("Data", data.getInt("TransactionID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);


                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "usertablet":
                try {
                    // The tag is usertablet, but the action and DataTag are both "user". Data is
                    // "UserID#DeviceNo", for example "5#2".
                    new ImportUser(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".user");
                    intent.putExtra("DataTag", "user");
                    intent.putExtra("Data", Integer.toString(data.getInt("UserID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo")));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "getuserphoto":
                try {
                    // The photo is stored with no broadcast. A failure returns false.
                    new ImportUserPhoto(db).singleImport(data, JsonDataHandler.CHECK_IS_EXIST);

                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "Aktivasi":
                try {
                    // These four tags forward the payload unchanged to InsertMasterFromFirebase,
                    // built at the top with the same context and db. Any exception from it returns
                    // false.
                    firebase.ImportAktivasiToDB(data);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "AktivasiMeja":
                try {
                    firebase.ImportAktivasiMejaToDB(data);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "modul":
                try {
                    firebase.ImportModulToDB(data);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "updatefornewversion":
                try {
                    // Same forwarding as the activation tags, handled by ImportNewVersionToDB.
                    firebase.ImportNewVersionToDB(data);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "getimageitem":
                // This tag reads no data and always returns false. getimageitem2 is the branch
                // that queues image rows.
                success = false;
                break;
            case "getimageitem2":
                try {
                    MasterItemNotDownloaded masterItemNotDownloaded = new MasterItemNotDownloaded();
                    masterItemNotDownloaded.ItemID = data.getInt("ItemID");
                    masterItemNotDownloaded.DeviceNo = data.getInt("DeviceNo");
                    if (data.has("RowVersion")) {
                        // RowVersion is optional; if the key is absent, the entity keeps its own
                        // default. OnlineImageFullPath is required, and getString throws if it is
                        // missing, which makes the result false.
                        masterItemNotDownloaded.RowVersion = data.getInt("RowVersion");
                    }
                    masterItemNotDownloaded.OnlineImageFullPath = data.getString("OnlineImageFullPath");
                    // SynMode 3 sets image rows apart from the category, discount, modifier, tax,
                    // eating-option and history rows queued in other branches.
                    masterItemNotDownloaded.SynMode = 3;
                    db.getDaortMasterItemNotDownloaded().create(masterItemNotDownloaded);
                } catch (Exception ex) {
                    success = false;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletecashbankin":
                try {
                    ImportCashBankIn imp = new ImportCashBankIn(db);
                    // The key comes from the importer's columnPK, and singleDelete's int return
                    // value is the Data extra.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    // replace strips "delete" from the tag; for example, "deletecashbankin"
                    // becomes "cashbankin". The removal is thus announced on the same action and
                    // DataTag an insert of that table would use. replace removes every occurrence,
                    // which works here because no table name contains "delete".
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);


                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletecashbankout":
                try {
                    ImportCashBankOut imp = new ImportCashBankOut(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);


                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletecloudcashbankin":
                try {
                    ImportCloudCashBankIn imp = new ImportCloudCashBankIn(db);
                    // Here "deletecloudcashbankin" becomes "cloudcashbankin", the spelling without
                    // the underscore, so only receivers of that action hear about it.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);


                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletecloudcashbankout":
                try {
                    ImportCloudCashBankOut imp = new ImportCloudCashBankOut(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);


                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastercashbankaccount":
                try {
                    // No importer runs for this tag. Instead, the local device options are read
                    // for comparison with the payload.
                    GoposOptions gop = (new GoposOptions()).getOptions(context);
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Data is cleared only when three things hold: the ActivityManager is
                    // available, AccountID is 1, and the payload's DeviceNo equals this device's
                    // DeviceNo. Deleting any other account does nothing locally.
                    if (am != null
                            && data.getInt("AccountID") == 1
                            && gop.DeviceNo == data.getInt("DeviceNo")) {
                        // clearApplicationUserData exists from API 19 (KitKat). Below that level,
                        // this branch does nothing even when all conditions match.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            am.clearApplicationUserData();
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                // Set after the try, so this tag returns false whether data was cleared, skipped,
                // or the check threw.
                success = false;
                break;
            case "deletemastercategory":
                try {
                    ImportMasterCategory imp = new ImportMasterCategory(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // getString returns the value's text even when CategoryID is a JSON number, so
                    // Data is always a String for this delete.
                    intent.putExtra("Data", data.getString("CategoryID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastercustomer":
                try {
                    ImportMasterCustomer imp = new ImportMasterCustomer(db);
                    // The delete is keyed by columnPK, but the broadcast below reads the literal
                    // "CustomerID" key. The payload needs both, which is the same key only if
                    // columnPK is "CustomerID".
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".mastercustomer");
                    // The DataTag extra becomes "mastercustomer". Data appends "#delete", for
                    // example "15#2#delete", so a receiver can tell a deletion from the "15#2"
                    // sent after an insert.
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", Integer.toString(data.getInt("CustomerID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo"))
                            + "#delete");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterwaitress":
                try {
                    ImportMasterWaitress imp = new ImportMasterWaitress(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    // Waitress deletions go out on the .mastercustomer action with DataTag
                    // "masterwaitress" and Data such as "4#1#delete". A mastercustomer receiver
                    // sees both and must check DataTag to tell them apart.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".mastercustomer");
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", Integer.toString(data.getInt("WaitressID"))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo"))
                            + "#delete");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterdiningtable":
                try {
                    ImportMasterDiningTable imp = new ImportMasterDiningTable(db);
                    // The int returned by singleDelete is broadcast on the masterdiningtable
                    // action, the same action the insert branch uses.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterarea":
                try {
                    ImportMasterArea imp = new ImportMasterArea(db);
                    // Area deletes broadcast singleDelete's int on the masterarea action.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterdiscount":
                try {
                    ImportMasterDiscount imp = new ImportMasterDiscount(db);
                    // Discount deletes broadcast singleDelete's int on the masterdiscount action.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasteritem":
                try {
                    ImportMasterItem imp = new ImportMasterItem(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Data is "ID#DeviceNo#Delete", for example "30#2#Delete". The suffix is
                    // capitalised here, unlike the lowercase "#delete" used for customers,
                    // waitresses and sales, so matching code must compare it with that case.
                    intent.putExtra("Data", Integer.toString(data.getInt(imp.columnPK))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo"))
                            + "#Delete");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasteritemdetailingredients":
                try {
                    ImportMasterItemDetailIngredients imp = new ImportMasterItemDetailIngredients(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Data is only the DetailID string, so a masteritem receiver gets a bare ID
                    // here but a full JSON payload from the insert branches.
                    intent.putExtra("Data", data.getString("DetailID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasteritemdetailmodifier":
                try {
                    ImportMasterItemDetailModifier imp = new ImportMasterItemDetailModifier(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Same DetailID-only Data as ingredient deletes, on the masteritem action.
                    intent.putExtra("Data", data.getString("DetailID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastermodifier":
                try {
                    ImportMasterModifier imp = new ImportMasterModifier(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Data is the ModifierID string, not the JSON payload.
                    intent.putExtra("Data", data.getString("ModifierID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastermodifierdetail":
                try {
                    ImportMasterModifierDetail imp = new ImportMasterModifierDetail(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Modifier detail deletes also send only DetailID as Data.
                    intent.putExtra("Data", data.getString("DetailID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasteropsimakan":
                try {
                    ImportMasterOpsiMakan imp = new ImportMasterOpsiMakan(db);
                    // Eating-option deletes broadcast singleDelete's int on the masteropsimakan
                    // action.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemasterpromo":
                try {
                    ImportMasterPromo imp = new ImportMasterPromo(db);
                    // The device number is fixed at 0, so the payload's DeviceNo, if any, is
                    // ignored and only the primary key identifies the promo to delete.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), 0);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastersatuan":
                try {
                    ImportMasterSatuan imp = new ImportMasterSatuan(db);
                    // Here the delete is announced on the mastersatuan action, while the insert
                    // branch for units uses masteritem.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastersupplier":
                try {
                    ImportMasterSupplier imp = new ImportMasterSupplier(db);
                    // Supplier deletes broadcast singleDelete's int on the mastersupplier action.
                    // The insert branch sends the payload string on that same action.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastertax":
                try {
                    ImportMasterTax imp = new ImportMasterTax(db);
                    // Tax deletes broadcast an int on the mastertax action. The insert branch
                    // sends the payload string on that same action.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletemastervariant":
                try {
                    ImportMasterVariant imp = new ImportMasterVariant(db);
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".masteritem");
                    intent.putExtra("DataTag", "masteritem");
                    // Data is the VarianID string. If that key is missing, getString throws after
                    // the delete, so the result stays true and no broadcast is sent.
                    intent.putExtra("Data", data.getString("VarianID"));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deleteopencloseoutlet":
                try {
                    ImportOpenCloseOutlet imp = new ImportOpenCloseOutlet(db);
                    // Open/close deletes broadcast the int on the opencloseoutlet action with
                    // DataTag "opencloseoutlet". The insert branch uses "masteritem" as its
                    // DataTag extra.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletepurchase":
                try {
                    ImportPurchase imp = new ImportPurchase(db);
                    // Purchase deletes broadcast singleDelete's int on the purchase action, so
                    // Data here is an int where the insert sends the composite string.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletepurchaseitemdetail":
                try {
                    ImportPurchaseItemDetail imp = new ImportPurchaseItemDetail(db);
                    // The action becomes ".purchaseitemdetail", not ".purchase". Receivers of the
                    // insert broadcast do not get this one.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletesale":
                try {
                    ImportSale imp = new ImportSale(db);
                    // The Intent is built here but sent only at the end of this block, after the
                    // external-sales cleanup and the outlet refresh.
                    imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    // Data is "ID#DeviceNo#delete" with a lowercase suffix, for example
                    // "88#3#delete", on the .sale action.
                    intent.putExtra("Data", Integer.toString(data.getInt(imp.columnPK))
                            + "#"
                            + Integer.toString(data.getInt("DeviceNo"))
                            + "#delete");

                    // Matching external sales rows are removed by the same ID and device, passed
                    // as strings. The refresh event is posted only when that table is not empty.
                    if (ExternalSales.Companion.isNotEmpty(context)) {
                        ExternalSales.Companion.deleteByIDandDevno(context, String.valueOf(data.getInt(imp.columnPK)),
                                String.valueOf(data.getInt("DeviceNo")));

                        //Refresh List Dialog Nutapos
                        ExternalSales.Companion.getEventRefreshListNotifMynutapos().postValue(new Event<>("refresh"));
                    }

                    // getOutlet runs before sendBroadcast, so the outlet refresh finishes or fails
                    // before listeners hear about the deleted sale. Its errors are swallowed
                    // inside, so they do not stop the broadcast.
                    GoposOptions options = (new GoposOptions()).getOptions(context);
                    getOutlet(context, String.valueOf(options.OutletID), db);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;

            case "deletesalediningtabledetail":
                try {
                    ImportSaleDiningTableDetail imp = new ImportSaleDiningTableDetail(db);
                    // Each sale-detail delete below broadcasts singleDelete's int on an action
                    // named after its own table, for example ".salediningtabledetail". The insert
                    // branches all use ".sale" instead.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            // The braces only scope this case's locals. Its behaviour matches the neighbouring
            // delete branches, and the break sits after the closing brace.
            case "deletesalediscountdetail": {
                try {
                    ImportSaleDiscountDetail imp = new ImportSaleDiscountDetail(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
            }
            break;
            case "deletesaleitemdetail":
                try {
                    ImportSaleItemDetail imp = new ImportSaleItemDetail(db);
                    // The action becomes ".saleitemdetail", and Data is the int from singleDelete.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletesaleitemdetailingredients":
                try {
                    ImportSaleItemDetailIngredients imp = new ImportSaleItemDetailIngredients(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletesaleitemdetailmodifier":
                try {
                    ImportSaleItemDetailModifier imp = new ImportSaleItemDetailModifier(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletesaleitemdetailtax":
                try {
                    ImportSaleItemDetailTax imp = new ImportSaleItemDetailTax(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletesaleitemdetailproduct":
                try {
                    ImportSaleItemDetailProduct imp = new ImportSaleItemDetailProduct(db);
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletestockopname":
                try {
                    ImportStockOpname imp = new ImportStockOpname(db);
                    // Stock-opname header deletes use the .stockopname action with an int Data,
                    // where the insert sends the composite string.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletestockopnamedetail":
                try {
                    ImportStockOpnameDetail imp = new ImportStockOpnameDetail(db);
                    // The action becomes ".stockopnamedetail", separate from the .stockopname
                    // action the insert branch uses.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletetransferstock":
                try {
                    ImportTransferStock imp = new ImportTransferStock(db);
                    // Transfer deletes use the .transferstock action with the int from
                    // singleDelete.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deletetransferstockdetail":
                try {
                    ImportTransferStockDetail imp = new ImportTransferStockDetail(db);
                    // The action becomes ".transferstockdetail". The insert branch for detail rows
                    // broadcasts on .stockopname.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + "." + DataTag.replace("delete", ""));
                    intent.putExtra("DataTag", DataTag.replace("delete", ""));
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "deleteusertablet":
                try {
                    ImportUser imp = new ImportUser(db);
                    // User deletes go out on the .user action with DataTag "user", the same pair
                    // as usertablet. Here Data is an int, where the insert sends the
                    // "UserID#DeviceNo" string.
                    int id = imp.singleDelete(data.getInt(imp.columnPK), data.getInt("DeviceNo"));
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".user");
                    intent.putExtra("DataTag", "user");
                    intent.putExtra("Data", id);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "pleaseuploaddb":
                // No try block: the flag 1 is stored under "PleaseUploadDB" in the
                // "FcmOnMessageReceived" preferences for whatever code reads that key. apply
                // writes in the background, and success stays true.
                SharedPreferences preferences = context.getSharedPreferences("FcmOnMessageReceived", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("PleaseUploadDB", 1);
                editor.apply();
                break;
            case "gopaynotification":
                try {
                    // Snake_case payload keys become extras with other names: transaction_id
                    // becomes TransactionId and order_id becomes OrderId, while transaction_status
                    // keeps its name. signature_key is copied only if present.
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".gopaynotification");
                    intent.putExtra("DataTag", "gopaynotification");
                    intent.putExtra("TransactionId", data.getString("transaction_id"));
                    intent.putExtra("OrderId", data.getString("order_id"));
                    intent.putExtra("transaction_status", data.getString("transaction_status"));
                    if (data.has("signature_key")) {
                        intent.putExtra("signature_key", data.getString("signature_key"));
                    }
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    // This catch leaves success unchanged, so a missing required key drops the
                    // notice but the call still returns true.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            case "usertabletcategory":
                try {
                    ImportUserCategory importUserCategory = new ImportUserCategory(db);
                    // importUserCategories receives the whole payload. After it, a broadcast goes
                    // out on ".userCategory" with the fixed int 99 as Data rather than a record
                    // ID.
                    importUserCategory.importUserCategories(data);
                    stored = true;
                    Intent intent = new Intent(util.ROOT_PACKAGE + ".userCategory");
                    intent.putExtra("DataTag", "userCategory");
                    intent.putExtra("Data", 99);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    success = stored;
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Log.e(LOG_TAG, ex.toString());
                }
                break;
            default:
                // Unknown tags return true, so the caller treats them as handled. A Crashlytics
                // entry naming the tag is recorded instead.
                success = true;
                FirebaseCrashlytics.getInstance().recordException(new Exception("Firebase cloud messaging Listener for title " + DataTag + " Not Found"));
                break;
        }
        // Runs after every branch, including entityitem's break from inside its try.
        // pleasegetopsimakan and pleaseUpdateMasterItem have already called it once inside their
        // branches.
        InstanceWorker.INSTANCE.startWorker(context);
        return success;
    }

    /**
     * Posts the given id as "devid" to the export URL plus "getoutlet", then reads the "data"
     * field of the JSON reply. It copies service_fee, topup_balance, billing_type, warning_balance
     * and topup_minimal into the first GoposOptions row. Any failure, whether network, parsing or
     * an empty options table, is printed and swallowed. The options stay as they were, and the
     * caller has no way to tell it failed.
     */
    private void getOutlet(Context context, String DeviceID, DBAdapter adapter) {
        GoposOptions entOptions;
        RestClient client;
        RuntimeExceptionDao<GoposOptions, Integer> DaortOptions;
        // The configured base is joined directly to "getoutlet", so it must already end with the
        // path separator. For example, a base ending in "/" yields base + "getoutlet".
        String orderExportUrl = NutaEnvironment.get(context).varString("export-url") + "getoutlet";
        client = new RestClient(orderExportUrl);
        client.AddParam("devid", DeviceID);
        client.SetRequestMethod(RestClient.RequestMethod.POST);
        try {
            // execute the request and read the response body
            String[] parms = new String[1];
            // execute is given an array holding one empty string. The response is taken from get()
            // and used within this same call.
            parms[0] = "";
            String response = client.execute(parms).get();
            // "data" is read with getString, so a nested object comes back as its JSON text. Each
            // key lookup below parses that text again.
            response = new JSONObject(response).getString("data");
            // A missing key makes getJsonValueByKey return an empty string, which
            // Double.parseDouble rejects with NumberFormatException. The catch below then skips
            // the update, so one absent field leaves all five options unchanged.
            double getServiceFee = Double.parseDouble(getJsonValueByKey(response, "service_fee"));
            double getTopUpBalance = Double.parseDouble(getJsonValueByKey(response, "topup_balance"));
            // Integer.parseInt accepts only whole-number text, so a billing_type sent as "1.0"
            // throws and the options are not updated.
            int getBillingType = Integer.parseInt(getJsonValueByKey(response, "billing_type"));
            double getWarningBalance = Double.parseDouble(getJsonValueByKey(response, "warning_balance"));
            double getTopUpMinimal = Double.parseDouble(getJsonValueByKey(response, "topup_minimal"));

            DaortOptions = adapter.getDaortGoposOptions();
            // Only the first row returned by queryForAll is changed. An empty table makes get(0)
            // throw IndexOutOfBoundsException, which the catch below absorbs.
            entOptions = DaortOptions.queryForAll().get(0);
            entOptions.ServiceFee = getServiceFee;
            entOptions.TopUpBalance = getTopUpBalance;
            entOptions.BillingType = getBillingType;
            entOptions.WarningBalance = getWarningBalance;
            entOptions.TopUpMinimal = getTopUpMinimal;

            // The five fields are written back in a single update of that row. Earlier assignments
            // touch only the in-memory entity, so nothing is saved if an exception happens before
            // this call.
            DaortOptions.update(entOptions);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TAG", "getOutlet: " + ex);
        }
    }

    /**
     * Parses response on every call and returns the key's value as a String. It returns an empty
     * string when response is not a JSON object or the key is absent. The JSONException is
     * printed, not rethrown, so callers see only the empty result.
     */
    private String getJsonValueByKey(String response, String key) {
        String getValue = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            getValue = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getValue;
    }
}
