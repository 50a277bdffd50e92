/*
 * Maps one JSON customer record onto a MasterCustomer row, and deletes customers by source key.
 * singleImport optionally finds an existing row by the pair of source ID and DeviceNo. It then
 * copies required and optional fields and either updates or inserts. singleDelete removes every
 * row with that pair. Both return the local CustomerID, or 0 after a caught JSON or SQL failure.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterCustomer;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterCustomer extends JsonDataHandler {
	public ImportMasterCustomer(DBAdapter db) {
		super(db, "MasterCustomer", "RealCustomerID", "CustomerID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		try {
			MasterCustomer customer = new MasterCustomer();
			// check existing
			boolean flagUpdate = false;
			RuntimeExceptionDao<MasterCustomer, Integer> customerDao = mDBAdapter.getDaortMasterCustomer();
			// With CHECK_IS_EXIST the first row matching the pair is reused; otherwise a new row
			// is always created.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterCustomer, Integer> where = customerDao.queryBuilder().where();
				where.eq(columnRealID, obj.getInt(columnPK));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));
				List<MasterCustomer> customerList = customerDao.query(where.prepare());
				if (customerList.size() > 0) {
					customer = customerList.get(0);
					flagUpdate = true;
				} else {
					customer.DeviceNo = obj.getInt("DeviceNo");
					customer.RealCustomerID = obj.getInt(columnPK);
				}
			} else {
				customer.DeviceNo = obj.getInt("DeviceNo");
				customer.RealCustomerID = obj.getInt(columnPK);
			}
			customer.CustomerName = obj.getString("CustomerName");
			// getString renders a JSON null as the text "null". This guard therefore skips both
			// JSON null and the literal string "null", leaving the default or the stored value in
			// place.
			if (obj.has("CustomerAddress") && !obj.getString("CustomerAddress").equals("null"))
				customer.CustomerAddress = obj.getString("CustomerAddress");
			if (obj.has("CustomerPhone") && !obj.getString("CustomerPhone").equals("null"))
				customer.CustomerPhone = obj.getString("CustomerPhone");
			// The email has surrounding whitespace trimmed before it is stored.
			if (obj.has("CustomerEmail") && !obj.getString("CustomerEmail").equals("null"))
				customer.CustomerEmail = obj.getString("CustomerEmail").trim();
			if (obj.has("Note") && !obj.getString("Note").equals("null"))
				customer.Note = obj.getString("Note");
			// Birthday has no presence check, so a missing key throws JSONException and nothing is
			// written.
			customer.Birthday = obj.getString("Birthday");
			customer.RowVersion = obj.getInt("RowVersion");
			// IsMember and MemberID are optional, but when present they must be numeric. A JSON
			// null or non-numeric text makes getInt throw, and the import returns 0.
			if(obj.has("IsMember")) {
				customer.IsMember = obj.getInt("IsMember");
			}
			if(obj.has("MemberID")) customer.MemberID = obj.getInt("MemberID");
			customer.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			customer.EditedVersionCode = obj.getInt("EditedVersionCode");
			if(obj.has("MemberFromDate") && !obj.getString("MemberFromDate").equals("null")) {
				customer.MemberFromDate = obj.getString("MemberFromDate");
			}

			// SynMode is reset to SYN_NONE on both insert and update.
			customer.SynMode = SynModeConstant.SYN_NONE;

			if(flagUpdate) {
				customerDao.update(customer);
				Log.d(TAG, tableName + " updated!");
			} else {
				customerDao.create(customer);
				Log.d(TAG, tableName + " inserted!");
			}
			return customer.CustomerID;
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
			RuntimeExceptionDao<MasterCustomer, Integer> customerDao = mDBAdapter.getDaortMasterCustomer();
			Where<MasterCustomer, Integer> where = customerDao.queryBuilder().where();
			where.eq(columnRealID, RealID);
			where.and().eq("DeviceNo", DeviceNo);
			
			List<MasterCustomer> customerList = customerDao.query(where.prepare());
			// All matching rows are deleted. The returned ID is the CustomerID of the first row in
			// the query result, or 0 when none match.
			if(customerList.size() > 0) {
				MasterCustomer customer = customerList.get(0);
				int ID = customer.CustomerID;
				customerDao.delete(customerList);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
