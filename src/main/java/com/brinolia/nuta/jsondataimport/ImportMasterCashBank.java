/*
 * Turns one JSON cash/bank account record into a MasterCashBankAccount row, and removes rows by
 * their source key. singleImport identifies a record by the pair of its JSON AccountID, stored as
 * RealAccountID, and DeviceNo. With CHECK_IS_EXIST it looks that pair up and updates the first
 * match; otherwise it inserts a new entity. singleDelete matches on the same pair. Both return the
 * local AccountID of the row they touched, or 0 when a caught failure occurs or nothing matched.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterCashBankAccount;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterCashBank extends JsonDataHandler {
	public ImportMasterCashBank(DBAdapter db) {
		super(db, "MasterCashBankAccount", "RealAccountID", "AccountID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		try {
			MasterCashBankAccount cashBankAccount = new MasterCashBankAccount();
			// check existing
			boolean flagUpdate = false;
			RuntimeExceptionDao<MasterCashBankAccount, Integer> cashBankAccountDao = mDBAdapter.getDaortMasterCashBank();
			// Only CHECK_IS_EXIST triggers the lookup; any other value goes straight to create.
			// When a match is found, its stored keys are kept and every field set below overwrites
			// the stored value.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterCashBankAccount, Integer> where = cashBankAccountDao.queryBuilder().where();
				where.eq("RealAccountID", obj.getInt("AccountID"));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));
				List<MasterCashBankAccount> cbList = cashBankAccountDao.query(where.prepare());
				if (cbList.size() > 0) {
					cashBankAccount = cbList.get(0);
					flagUpdate = true;
				} else {
					cashBankAccount.DeviceNo = obj.getInt("DeviceNo");
					cashBankAccount.RealAccountID = obj.getInt("AccountID");
				}
			} else {
				cashBankAccount.DeviceNo = obj.getInt("DeviceNo");
				cashBankAccount.RealAccountID = obj.getInt("AccountID");
			}
			cashBankAccount.AccountType = obj.getInt("AccountType");
			cashBankAccount.AccountName = obj.getString("AccountName");
			cashBankAccount.BankName 	= obj.getString("BankName");
			cashBankAccount.AccountNumber = obj.getString("AccountNumber");
			
			// getString renders a JSON boolean as text, so true and "true" both set HasEDC. A
			// missing key throws JSONException, and the method then returns 0 without writing.
			if(obj.getString("HasEDC").equals("true")) {
				cashBankAccount.HasEDC = true;
			} else {
				cashBankAccount.HasEDC = false;
			}
			// The Gopay fields are optional. When a key is absent, the field keeps the new
			// entity's default, or on update the value already stored.
			if (obj.has("GopayServerKey")) {
				cashBankAccount.GopayServerKey = obj.getString("GopayServerKey");
			}
			if (obj.has("GopayClientKey")) {
				cashBankAccount.GopayClientKey = obj.getString("GopayClientKey");
			}
			if (obj.has("GopayMerchantID")) {
				cashBankAccount.GopayMerchantID = obj.getString("GopayMerchantID");
			}
			
			cashBankAccount.EDC_ClearingDay = obj.getInt("ClearingDayEDC");
			cashBankAccount.RowVersion = obj.getInt("RowVersion");
			cashBankAccount.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			cashBankAccount.EditedVersionCode = obj.getInt("EditedVersionCode");
			cashBankAccount.SynMode = SynModeConstant.SYN_NONE;

			// payment type flags are optional
			if (obj.has("IsTransfer")) {

				if (obj.getString("IsQRStatic").equals("1")) {
					cashBankAccount.IsQRStatic = true;
				} else {
					cashBankAccount.IsQRStatic = false;
				}

				if (obj.getString("IsTransfer").equals("1")) {
					cashBankAccount.IsTransfer = true;
				} else {
					cashBankAccount.IsTransfer = false;
				}

				if (obj.getString("IsDigitalPayment").equals("1")) {
					cashBankAccount.IsDigitalPayment = true;
				} else {
					cashBankAccount.IsDigitalPayment = false;
				}

				if (obj.getString("IsEDC").equals("1")) {
					cashBankAccount.IsEDC = true;
				} else {
					cashBankAccount.IsEDC = false;
				}

				if (obj.getString("IsRounding").equals("1")) {
					cashBankAccount.IsRounding = true;
				} else {
					cashBankAccount.IsRounding = false;
				}
			}

			// RuntimeExceptionDao wraps database failures in unchecked exceptions. So the
			// SQLException caught below comes only from building the where clause, and failures
			// from update or create propagate to the caller.
			if(flagUpdate) {
				cashBankAccountDao.update(cashBankAccount);
				Log.d(TAG, "master cash bank account updated!");
			} else {
				cashBankAccountDao.create(cashBankAccount);
				Log.d(TAG, "master cash bank account inserted!");
			}
			return cashBankAccount.AccountID;
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	
	@Override
	public int singleDelete(int RealID, int DeviceNo) {
		try {
			RuntimeExceptionDao<MasterCashBankAccount, Integer> cashBankAccountDao = mDBAdapter.getDaortMasterCashBank();
			Where<MasterCashBankAccount, Integer> where = cashBankAccountDao.queryBuilder().where();
			where.eq("RealAccountID", RealID);
			where.and().eq("DeviceNo", DeviceNo);
			
			List<MasterCashBankAccount> MCBList = cashBankAccountDao.query(where.prepare());
			// Every matching row is deleted, but only the first one's AccountID is returned. For
			// example, two rows for RealAccountID 7 on DeviceNo 2 with local IDs 15 and 16 are
			// both removed, and 15 is returned if the query lists it first. With no match the
			// method returns 0.
			if(MCBList.size() > 0) {
				MasterCashBankAccount cashBankAccount = MCBList.get(0);
				int ID = cashBankAccount.AccountID;
				cashBankAccountDao.delete(MCBList);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
