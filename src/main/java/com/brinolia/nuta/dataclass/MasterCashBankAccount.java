/*
 * Keeps cash accounts (AccountType 1) and bank accounts (AccountType 2) in a local ORMLite table,
 * identified for sync by RealAccountID plus DeviceNo. addItem and updateItem check the fields each
 * type needs and refuse a duplicate name, bank and number. They then set the device, sequence
 * number, versionCode, SynMode and RowVersion, write through the DBAdapter DAO and start
 * InstanceWorker. deleteItem refuses to remove the last account of a type, logs the row in
 * RecycleBin and deletes it. Most static finders return a fresh empty instance rather than null
 * when nothing matches or the query throws.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterCashBankAccount
{
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int AccountID;
    @DatabaseField(uniqueCombo = true)
    public int RealAccountID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField
    public int AccountType = 1;// 1=cash, 2=bank
    @DatabaseField
    public String AccountName = "";
    @DatabaseField
    public String BankName = "";
    @DatabaseField
    public String AccountNumber = "";
    @DatabaseField
    public boolean HasEDC = false;
    @DatabaseField
    public int EDC_ClearingDay = 0;
    @DatabaseField
    public int SynMode = 1;
    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public String GopayServerKey = "";
    @DatabaseField
    public String GopayClientKey = "";
    @DatabaseField
    public String GopayMerchantID = "";
    /**
     * Has no DatabaseField annotation, so ORMLite neither stores nor loads it. It lives only in
     * memory.
     */
    public boolean IsEdit = false;

    @DatabaseField
    public boolean IsTransfer = true;
    @DatabaseField
    public boolean IsQRStatic = false;
    @DatabaseField
    public boolean IsDigitalPayment = false;
    @DatabaseField
    public boolean IsEDC = false;

    @DatabaseField
    public boolean IsRounding = false;

    @DatabaseField
    public int CreatedVersionCode = 0;

    @DatabaseField
    public int EditedVersionCode = 0;

    public MasterCashBankAccount()
    {

    }

    /**
     * Any AccountType other than 1 is shown with the bank label.
     */
    public String getStrAccountType(Context context)
    {
        if (AccountType == 1)
            return context.getResources().getString(R.string.cash);
        else
            return context.getResources().getString(R.string.bank_account);
    }

    /**
     * A name is required for every account. Bank name and account number are required only when
     * AccountType is 2. Messages are joined by CRLF, so a bank account missing both name and
     * number gets two lines.
     */
    private String validateBeforeSave(Context context)
    {
        String errMsg = "";
        if (AccountName.isEmpty())
            errMsg += context.getResources().getString(R.string.name) + " "
                    + context.getResources().getString(R.string.empty_error) + "\r\n";

        if (AccountType == 2)
        {
            if (BankName.isEmpty())
            {
                errMsg = errMsg.concat(context.getResources().getString(
                        R.string.bank_account) + " ");
                errMsg = errMsg.concat(context.getResources().getString(
                        R.string.empty_error) + "\r\n");
            }

            if (AccountNumber.isEmpty())
            {
                errMsg = errMsg.concat(context.getResources().getString(
                        R.string.account_number) + " ");
                errMsg = errMsg.concat(context.getResources().getString(
                        R.string.empty_error) + "\r\n");
            }
        }
        return errMsg;
    }

    public String addItem(Context context)
    {
        String errMsg = validateBeforeSave(context);
        if (!errMsg.isEmpty())
            return errMsg;

        DBAdapter adapter = DBAdapter.getInstance(context);
        SQLiteDatabase db = adapter.getReadableDatabase();
        // The name and bank name match ignoring case, and the number must match exactly. All three
        // must match, so the same name at a different bank passes. Two cash accounts with the same
        // name and the default empty bank fields do collide.
        Cursor c = db.rawQuery("SELECT * FROM MasterCashBankAccount" +
                        " WHERE AccountName=? COLLATE NOCASE" +
                        " AND BankName=? COLLATE NOCASE" +
                        " AND AccountNumber=?",
                new String[]{AccountName, BankName,AccountNumber});
        c.moveToFirst();
        if (c.moveToFirst())
        {
            // Only moves the cursor along, so one message is added however many rows match.
            while (c.moveToNext())
            {
            }
            // reuse the item-name message, worded for accounts
            errMsg +=
                    context.getResources().getString(R.string.uniq_error_item_name).replace("Nama Item", "Rekening") + "\r\n";
        }

        if (!errMsg.isEmpty())
            return errMsg;

        try
        {
            GoposOptions opt = new GoposOptions();
            opt = opt.getOptions(context);
            // Sets the current device's number to pair with the new RealAccountID from
            // RealidSequence.
            DeviceNo = opt.DeviceNo;

            RealAccountID = RealidSequence.getNextNomor(context, "MasterCashBankAccount", "RealAccountID");

            RuntimeExceptionDao<MasterCashBankAccount, Integer> daort =
                    adapter.getDaortMasterCashBank();

            CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;;

            // ORMLite writes the generated AccountID back into this object.
            daort.create(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }

        return errMsg;
    }

    public String updateItem(Context context)
    {
        String errMsg = validateBeforeSave(context);
        if (!errMsg.isEmpty())
            return errMsg;

        DBAdapter adapter = DBAdapter.getInstance(context);
        SQLiteDatabase db = adapter.getReadableDatabase();
        // Leaves out this account's own row by AccountID. Each other matching row appends the
        // account message once.
        Cursor c = db.rawQuery("SELECT * FROM MasterCashBankAccount WHERE " +
                " AccountName=? COLLATE NOCASE " +
                " AND BankName=? COLLATE NOCASE" +
                " AND AccountNumber=?" +
                " AND AccountID<>" + AccountID, new String[]{AccountName, BankName, AccountNumber});
        c.moveToFirst();
        if (c.moveToFirst())
        {
            do
            {
                errMsg += context.getResources().getString(R.string.uniq_error_item_rekening) + "\r\n";
            } while (c.moveToNext());
        }

        if (!errMsg.isEmpty())
            return errMsg;

        try
        {
            RuntimeExceptionDao<MasterCashBankAccount, Integer> daort =
                    adapter.getDaortMasterCashBank();

            // Marks the row as edited for sync, bumps RowVersion (1 becomes 2 on the first edit)
            // and records the app version.
            SynMode = SynModeConstant.SYN_UPDATE;
            RowVersion++;
            EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;;
            daort.update(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }

        return errMsg;
    }

    /**
     * Always returns an empty string, and deleteItem does not call it.
     */
    public String beforeDeleteItem(Context context)
    {
        String errMsg = "";
        return errMsg;
    }

    public String deleteItem(Context context)
    {
        String errMsg = "";
        try
        {
            DBAdapter adapter = DBAdapter.getInstance(context);
            RuntimeExceptionDao<MasterCashBankAccount, Integer> daort =
                    adapter.getDaortMasterCashBank();

            // Counts the accounts of the same type as the one being deleted, from all devices.
            // When this is the only account of its type, jmlRek is 0 and deletion is refused.
            List<MasterCashBankAccount> listBank =
                    daort.queryForEq("AccountType", AccountType);
            int jmlRek = listBank.size() - 1;
            if (jmlRek == 0)
            {
                errMsg += "Satu-satunya rekening tidak boleh dihapus";
                return errMsg;
            }

            // Records the synced pair of the account before the local delete, so the removal can
            // be passed on.
            RecycleBin bin = new RecycleBin(context);
            bin.TableName = "mastercashbankaccount";
            bin.TransactionID = RealAccountID;
            bin.DeviceNo = DeviceNo;
            bin.addItem();

            // ORMLite deletes by the local AccountID of this object.
            daort.delete(this);

            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception ex)
        {
            // Errors are reported to Crashlytics and returned as text. If the failure comes after
            // the RecycleBin entry, that entry stays.
            FirebaseCrashlytics.getInstance().recordException(ex);
            errMsg += ex.getMessage() + "\r\n";
        }

        return errMsg;
    }

    public static MasterCashBankAccount getAccountByID(Context context, int accID)
    {
        DBAdapter adapter;
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao;
        MasterCashBankAccount accObj = new MasterCashBankAccount();
        String errMsg = "";

        try
        {
            adapter = DBAdapter.getInstance(context);
            dao = adapter.getDaortMasterCashBank();

            // ORMLite's queryForId returns null for an unknown id, and that null is passed
            // straight back. A fresh instance comes back only when the query throws.
            accObj = dao.queryForId(accID);

            return accObj;
        } catch (Exception ex)
        {
            errMsg += ex.getMessage() + "\r\n";

            accObj = new MasterCashBankAccount();
        }

        return accObj;
    }

    //region getDefaultCashAccount
    public static MasterCashBankAccount getDefaultCashAccount(Context context)
    {
        // Finds the first cash account of the current device from the options. It returns a new
        // default instance when there is none or the lookup fails.
        DBAdapter adapter;
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao;
        MasterCashBankAccount accObj = new MasterCashBankAccount();
        String errMsg = "";

        try
        {
            adapter = DBAdapter.getInstance(context);
            dao = adapter.getDaortMasterCashBank();

            GoposOptions opt = new GoposOptions();
            opt = opt.getOptions(context);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("AccountType", 1);
            parameters.put("DeviceNo", opt.DeviceNo);

            List<MasterCashBankAccount> list = dao.queryForFieldValues(parameters);
            if (list != null && list.size() > 0)
            {
                accObj = list.get(0);
            }
        } catch (Exception ex)
        {
            errMsg += ex.getMessage() + "\r\n";
            accObj = new MasterCashBankAccount();
        }

        return accObj;
    }

    /**
     * Same as the default cash lookup, but for a given device number.
     */
    public static MasterCashBankAccount getCashAccountByDevice(Context context, int deviceno)
    {
        DBAdapter adapter;
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao;
        MasterCashBankAccount accObj = new MasterCashBankAccount();
        String errMsg = "";

        try
        {
            adapter = DBAdapter.getInstance(context);
            dao = adapter.getDaortMasterCashBank();

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("AccountType", 1);
            parameters.put("DeviceNo", deviceno);

            List<MasterCashBankAccount> list = dao.queryForFieldValues(parameters);
            if (list != null && list.size() > 0)
            {
                accObj = list.get(0);
            }
        } catch (Exception ex)
        {
            errMsg += ex.getMessage() + "\r\n";
            accObj = new MasterCashBankAccount();
        }

        return accObj;
    }
    //endregion

    public static MasterCashBankAccount getAccountByIDAndDevice(Context context, int accID, int deviceNo)
    {
        DBAdapter adapter;
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao;
        MasterCashBankAccount accObj = new MasterCashBankAccount();
        String errMsg = "";

        try
        {
            adapter = DBAdapter.getInstance(context);
            dao = adapter.getDaortMasterCashBank();

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("RealAccountID", accID);
            parameters.put("DeviceNo", deviceNo);

            // With no match, get(0) throws, and the catch turns that into a new default instance
            // instead of null.
            accObj = dao.queryForFieldValues(parameters).get(0);

            return accObj;
        } catch (Exception ex)
        {
            errMsg += ex.getMessage() + "\r\n";

            accObj = new MasterCashBankAccount();
        }

        return accObj;
    }

    /**
     * Walks the whole table with the DAO iterator, so the list holds every type from every device.
     */
    public static ArrayList<MasterCashBankAccount> getAccountList(Context context)
    {
        ArrayList<MasterCashBankAccount> list = new ArrayList<>();

        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao = adapter.getDaortMasterCashBank();

        Iterator<MasterCashBankAccount> iter = dao.iterator();

        while (iter.hasNext())
        {
            MasterCashBankAccount acc = iter.next();
            list.add(acc);
        }

        return list;
    }

    /**
     * Skips only type 1, so any other AccountType value ends up in the list.
     */
    public ArrayList<MasterCashBankAccount> getBankAccountList(Context context)
    {
        ArrayList<MasterCashBankAccount> list = new ArrayList<>();

        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao = adapter.getDaortMasterCashBank();

        Iterator<MasterCashBankAccount> iter = dao.iterator();

        while (iter.hasNext())
        {
            MasterCashBankAccount acc = iter.next();
            if (acc.AccountType == 1) continue;

            list.add(acc);
        }

        return list;
    }

    /**
     * Cash accounts of the given device come first, then bank accounts from all devices. Rows with
     * types other than 1 or 2 are left out.
     */
    public static ArrayList<MasterCashBankAccount> getAccountListDevice(Context context, int deviceNo)
    {
        ArrayList<MasterCashBankAccount> list = new ArrayList<>();

        DBAdapter adapter = DBAdapter.getInstance(context);
        RuntimeExceptionDao<MasterCashBankAccount, Integer> dao = adapter.getDaortMasterCashBank();

        List<MasterCashBankAccount> cash = dao.queryForEq("AccountType", 1);

        for (MasterCashBankAccount acc : cash)
        {
            if(acc.AccountType == 1 && acc.DeviceNo != deviceNo) continue;

            list.add(acc);
        }

        List<MasterCashBankAccount> bank = dao.queryForEq("AccountType", 2);

        for (MasterCashBankAccount acc : bank)
        {
            list.add(acc);
        }

        return list;
    }

    /**
     * A cash account shows only its name. A bank account with bank "Alpha", number "123" and name
     * "Shop" shows "Alpha 123 Shop", and a null name is dropped.
     */
    @Override
    public String toString()
    {
        if (AccountType == 1)
            return AccountName;

        return BankName + " " + AccountNumber +
                (AccountName != null ? " " + AccountName : "");
    }
}
