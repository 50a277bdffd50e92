package com.brinolia.nuta.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.ChangeLog;
import com.brinolia.nuta.dataclass.ClearingEDC;
import com.brinolia.nuta.dataclass.ClearingEDCDetail;
import com.brinolia.nuta.dataclass.CloudCashBankIn;
import com.brinolia.nuta.dataclass.CloudCashBankOut;
import com.brinolia.nuta.dataclass.GopayTransaction;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;
import com.brinolia.nuta.dataclass.MasterCustomer;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients;
import com.brinolia.nuta.dataclass.MasterItemDetailModifier;
import com.brinolia.nuta.dataclass.MasterSupplier;
import com.brinolia.nuta.dataclass.MasterWaitress;
import com.brinolia.nuta.dataclass.Purchase;
import com.brinolia.nuta.dataclass.PurchaseItemDetail;
import com.brinolia.nuta.dataclass.PurchasePaymentDetail;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.Sale;
import com.brinolia.nuta.dataclass.SaleItemDetail;
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients;
import com.brinolia.nuta.download.NutaEnvironment;
import com.brinolia.nuta.utils.RestClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the app's SQLite database through OrmLite and hands out one cached DAO per entity. Each
 * DAO field starts null and is filled on first request, so every caller of a given getter shares
 * the same DAO instance.
 */
public class DBAdapter extends OrmLiteSqliteOpenHelper {
	private Dao<MasterItem, Integer> masterItemDao = null;
	private RuntimeExceptionDao<RealidSequence, Integer> daortRealidSequence = null;
    private RuntimeExceptionDao<MasterItem, Integer> masterItemRuntimeDao = null;
    private RuntimeExceptionDao<MasterItemDetailIngredients, Integer> daortMasterItemDetailIngredients = null;
    private RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = null;
    private RuntimeExceptionDao<MasterCashBankAccount, Integer> daortMasterCashBank = null;
    private RuntimeExceptionDao<MasterSupplier, Integer> daortMasterSupplier = null;
    private RuntimeExceptionDao<MasterCustomer, Integer> daortMasterCustomer = null;
    private RuntimeExceptionDao<MasterWaitress, Integer> daortMasterWaitress = null;
    private RuntimeExceptionDao<GopayTransaction, Integer> daortGopay = null;
    private RuntimeExceptionDao<ChangeLog, Integer> daortChangeLog = null;
    private RuntimeExceptionDao<GoposOptions, Integer> daortGoposOptions = null;

	private RuntimeExceptionDao<Sale, Integer> daortSale = null;
	private RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = null;
	private RuntimeExceptionDao<SaleItemDetailIngredients, Integer> daortSaleItemDetailIngredients = null;

	private RuntimeExceptionDao<Purchase, Integer> daortPurchase = null;
	private RuntimeExceptionDao<PurchaseItemDetail, Integer> daortPurchaseItemDetail = null;
	private RuntimeExceptionDao<PurchasePaymentDetail, Integer> daortPurchasePaymentDetail = null;

	private RuntimeExceptionDao<CashBankIn, Integer> daortCashBankIn = null;
	private RuntimeExceptionDao<CashBankOut, Integer> daortCashBankOut = null;
	private RuntimeExceptionDao<CloudCashBankIn, Integer> daortCloudCashBankIn = null;
	private RuntimeExceptionDao<CloudCashBankOut, Integer> daortCloudCashBankOut = null;

	private RuntimeExceptionDao<ClearingEDC, Integer> daortClearingEDC = null;
	private RuntimeExceptionDao<ClearingEDCDetail, Integer> daortClearingEDCDetail = null;

    /**
     * Schema upgrade that adds sync and version columns to existing tables. SQLite's ADD COLUMN
     * rejects a NOT NULL column unless it has a default, so every column here carries one, and
     * existing rows receive that default. RowVersion starts at 1 and the version-code columns at
     * 0. ADD fails if the column already exists, and execSQL throws on failure, so any statements
     * after a failing one do not run. This method must therefore run only against tables that lack
     * all of these columns.
     */
    private void alterRowVersion(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE GoposOptions ADD PreviousDatabaseVersion INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE GoposOptions ADD OutletName VarChar NOT NULL DEFAULT ''");
        db.execSQL("ALTER TABLE GoposOptions ADD OutletID INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE GoposOptions ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterItem ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE MasterSupplier ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE CashBankIn ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE CashBankOut ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Purchase ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE Sale ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE SaleItemDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE StockOpname ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD RowVersion INT NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE User ADD RowVersion INT NOT NULL DEFAULT 1");

        db.execSQL("ALTER TABLE GoposOptions ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItem ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterSupplier ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankIn ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankOut ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Purchase ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Sale ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpname ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD CreatedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE User ADD CreatedVersionCode INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE GoposOptions ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItem ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterCashBankAccount ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE MasterSupplier ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankIn ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE CashBankOut ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Purchase ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE PurchaseItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Sale ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE SaleItemDetailIngredients ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpname ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE StockOpnameDetail ADD EditedVersionCode INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE User ADD EditedVersionCode INT NOT NULL DEFAULT 0");

        // Existing users get SynMode 1.
        db.execSQL("ALTER TABLE User ADD SynMode INT NOT NULL DEFAULT 1");

        db.execSQL("ALTER TABLE GoposOptions ADD UsernameRegistrasi VARCHAR NOT NULL DEFAULT ''");

        // Runs after the GoposOptions columns are added and clears Verified on every row of that
        // table, not just the first.
        db.execSQL("UPDATE GoposOptions SET Verified=0");
    }

    /**
     * Capitalises the first character of each space-separated word and leaves the rest of the word
     * as is. Splitting on a single space yields empty pieces for repeated spaces. Those are
     * skipped, so runs of spaces collapse to one. For example, "hello  wORLD " becomes "Hello
     * wORLD".
     */
    private String toTitleCase(String text){
        String[] arr = text.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].length() > 0) {
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            }
        }
        // trim drops the trailing space appended after the last word.
        return sb.toString().trim();
    }

    /**
     * Deletes children before the directory itself, because a directory cannot be deleted while it
     * still has entries. The boolean result of delete is not checked, so a failed deletion passes
     * silently.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Returns the string value for key, or "" when the key is absent or the text is not valid
     * JSON. Callers cannot tell a missing key from an empty value.
     */
    private String getJsonValueByKey(String json, String key){
        String result = "";
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has(key)) {
                result = jo.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // The HTML check only decides whether to log. The result is still "" in this branch.
            if(json.contains("<html>")) {
                if(json.contains("<head>")) {
                    if (json.toLowerCase().contains("<meta http-equiv=\"refresh\"")) {
                        Log.d("hasil", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fetches billing settings for the outlet stored in the first GoposOptions row and writes them
     * back to that row. The lookup of row 0 sits outside the try, so an empty options table throws
     * to the caller.
     */
    void getOutlet(final Context context){
        String baseURL = NutaEnvironment.get(context).varString("export-url");
        String url = baseURL + "getoutlet";
        RestClient client = new RestClient(url);
        RuntimeExceptionDao<GoposOptions, Integer> gopos = getDaortGoposOptions();
        GoposOptions options = gopos.queryForAll().get(0);

        // The request parameter is named devid, but it carries OutletID.
        client.AddParam("devid", String.valueOf(options.OutletID));
        client.SetRequestMethod(RestClient.RequestMethod.POST);
        try {
            // get() blocks the calling thread until the request finishes.
            String response = client.execute("").get();
            JSONObject jo = new JSONObject(response);
            String data = jo.getString("data");

            // A missing key comes back as "", and parsing "" throws NumberFormatException. Because
            // every field is parsed before any is assigned, one bad field leaves the stored
            // options untouched. The catch below swallows the error.
            double service_fee = Double.parseDouble(getJsonValueByKey(data, "service_fee"));
            double topup_balance = Double.parseDouble(getJsonValueByKey(data, "topup_balance"));
            int billing_type = Integer.parseInt(getJsonValueByKey(data, "billing_type"));
            double warning_balance = Double.parseDouble(getJsonValueByKey(data, "warning_balance"));
            double topup_minimal = Double.parseDouble(getJsonValueByKey(data, "topup_minimal"));
            int mynutapos_session = Integer.parseInt(getJsonValueByKey(data, "mynutapos_session"));

            options.ServiceFee = service_fee;
            options.TopUpBalance = topup_balance;
            options.BillingType = billing_type;
            options.WarningBalance = warning_balance;
            options.TopUpMinimal = topup_minimal;
            options.MyNutaposSession = mynutapos_session;

            // Persists all six fields in a single update of the same row that was read.
            gopos.update(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst in 1024-byte chunks, creating or overwriting dst.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, length);
        }

        inStream.close();
        outStream.close();
    }

    public boolean isColumnExists(SQLiteDatabase database,
                                  String tableName, String columnToCheck){
        boolean result = false;
        String query;

        query = "PRAGMA table_info(" + tableName + ")";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(cursor.getColumnIndex("name"));
                if (columnToCheck.equalsIgnoreCase(columnName)) {
                    result = true;
                    break;
                }
            }
        }
        cursor.close();
        return result;
    }

	/**
	 * Checked-exception variant for MasterItem. It is cached separately from the runtime DAO
	 * returned by getMasterItemRuntimeDao.
	 */
	public Dao<MasterItem, Integer> getDao() throws SQLException {
		if (masterItemDao == null) {
			masterItemDao = getDao(MasterItem.class);
		}
		return masterItemDao;
	}

	/**
	 * Like the other getters below, this creates the RuntimeExceptionDao on first call and reuses
	 * it afterwards. These DAOs wrap SQLException in a RuntimeException instead of declaring it.
	 */
	public RuntimeExceptionDao<RealidSequence, Integer> getDaortRealidSequence() {
		if (daortRealidSequence == null) {
			daortRealidSequence = getRuntimeExceptionDao(RealidSequence.class);
		}
		return daortRealidSequence;
	}

    public RuntimeExceptionDao<MasterItem, Integer> getMasterItemRuntimeDao() {
        if (masterItemRuntimeDao == null) {
            masterItemRuntimeDao = getRuntimeExceptionDao(MasterItem.class);
        }
        return masterItemRuntimeDao;
    }

    /**
     * Despite the shorter name, this returns the MasterItemDetailIngredients DAO.
     */
    public RuntimeExceptionDao<MasterItemDetailIngredients, Integer> getDaortMasterItemDetail() {
        if (daortMasterItemDetailIngredients == null) {
            daortMasterItemDetailIngredients = getRuntimeExceptionDao(MasterItemDetailIngredients.class);
        }
        return daortMasterItemDetailIngredients;
    }

    public RuntimeExceptionDao<MasterItemDetailModifier, Integer> getDaortMasterItemDetailModifier() {
        if (daortMasterItemDetailModifier == null) {
            daortMasterItemDetailModifier = getRuntimeExceptionDao(MasterItemDetailModifier.class);
        }
        return daortMasterItemDetailModifier;
    }

    public RuntimeExceptionDao<MasterSupplier, Integer> getDaortMasterSupplier() {
        if (daortMasterSupplier == null) {
            daortMasterSupplier = getRuntimeExceptionDao(MasterSupplier.class);
        }
        return daortMasterSupplier;
    }

    public RuntimeExceptionDao<MasterCustomer, Integer> getDaortMasterCustomer() {
        if (daortMasterCustomer == null) {
            daortMasterCustomer = getRuntimeExceptionDao(MasterCustomer.class);
        }
        return daortMasterCustomer;
    }

    public RuntimeExceptionDao<MasterWaitress, Integer> getDaortMasterWaitress() {
        if (daortMasterWaitress == null) {
            daortMasterWaitress = getRuntimeExceptionDao(MasterWaitress.class);
        }
        return daortMasterWaitress;
    }

    public RuntimeExceptionDao<MasterCashBankAccount, Integer> getDaortMasterCashBank() {
        if (daortMasterCashBank == null) {
            daortMasterCashBank = getRuntimeExceptionDao(MasterCashBankAccount.class);
        }
        return daortMasterCashBank;
    }

    public RuntimeExceptionDao<GoposOptions, Integer> getDaortGoposOptions() {
        if (daortGoposOptions == null) {
            daortGoposOptions = getRuntimeExceptionDao(GoposOptions.class);
        }
        return daortGoposOptions;
    }

    public RuntimeExceptionDao<GopayTransaction, Integer> getDaortGopay() {
        if (daortGopay == null) {
            daortGopay = getRuntimeExceptionDao(GopayTransaction.class);
        }
        return daortGopay;
    }

    public RuntimeExceptionDao<ChangeLog, Integer> getDaortChangeLog() {
        if (daortChangeLog == null) {
            daortChangeLog = getRuntimeExceptionDao(ChangeLog.class);
        }
        return daortChangeLog;
    }

	public RuntimeExceptionDao<Sale, Integer> getDaortSale() {
		if (daortSale == null) {
			daortSale = getRuntimeExceptionDao(Sale.class);
		}
		return daortSale;
	}

	public RuntimeExceptionDao<SaleItemDetail, Integer> getDaortSaleItemDetail() {
		if (daortSaleItemDetail == null) {
			daortSaleItemDetail = getRuntimeExceptionDao(SaleItemDetail.class);
		}
		return daortSaleItemDetail;
	}

	public RuntimeExceptionDao<SaleItemDetailIngredients, Integer> getDaortSaleItemDetailIngredients() {
		if (daortSaleItemDetailIngredients == null) {
			daortSaleItemDetailIngredients = getRuntimeExceptionDao(SaleItemDetailIngredients.class);
		}
		return daortSaleItemDetailIngredients;
	}

	public RuntimeExceptionDao<Purchase, Integer> getDaortPurchase() {
		if (daortPurchase == null) {
			daortPurchase = getRuntimeExceptionDao(Purchase.class);
		}
		return daortPurchase;
	}

	public RuntimeExceptionDao<PurchaseItemDetail, Integer> getDaortPurchaseItemDetail() {
		if (daortPurchaseItemDetail == null) {
			daortPurchaseItemDetail = getRuntimeExceptionDao(PurchaseItemDetail.class);
		}
		return daortPurchaseItemDetail;
	}

    public RuntimeExceptionDao<PurchasePaymentDetail, Integer> getDaortPurchasePaymentDetail() {
        if (daortPurchasePaymentDetail == null) {
            daortPurchasePaymentDetail = getRuntimeExceptionDao(PurchasePaymentDetail.class);
        }
        return daortPurchasePaymentDetail;
    }

	public RuntimeExceptionDao<CashBankIn, Integer> getDaortCashBankIn() {
		if (daortCashBankIn == null) {
			daortCashBankIn = getRuntimeExceptionDao(CashBankIn.class);
		}
		return daortCashBankIn;
	}

	public RuntimeExceptionDao<CashBankOut, Integer> getDaortCashBankOut() {
		if (daortCashBankOut == null) {
			daortCashBankOut = getRuntimeExceptionDao(CashBankOut.class);
		}
		return daortCashBankOut;
	}

	public RuntimeExceptionDao<CloudCashBankIn, Integer> getDaortCloudCashBankIn() {
		if (daortCloudCashBankIn == null) {
			daortCloudCashBankIn = getRuntimeExceptionDao(CloudCashBankIn.class);
		}
		return daortCloudCashBankIn;
	}

	public RuntimeExceptionDao<CloudCashBankOut, Integer> getDaortCloudCashBankOut() {
		if (daortCloudCashBankOut == null) {
			daortCloudCashBankOut = getRuntimeExceptionDao(CloudCashBankOut.class);
		}
		return daortCloudCashBankOut;
	}

	public RuntimeExceptionDao<ClearingEDC, Integer> getDaortClearingEDC() {
		if (daortClearingEDC == null) {
			daortClearingEDC = getRuntimeExceptionDao(ClearingEDC.class);
		}
		return daortClearingEDC;
	}

	public RuntimeExceptionDao<ClearingEDCDetail, Integer> getDaortClearingEDCDetail() {
		if (daortClearingEDCDetail == null) {
			daortClearingEDCDetail = getRuntimeExceptionDao(ClearingEDCDetail.class);
		}
		return daortClearingEDCDetail;
	}
}
