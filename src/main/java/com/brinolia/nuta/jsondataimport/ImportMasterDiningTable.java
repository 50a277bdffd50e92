/*
 * Imports one JSON dining table record into MasterDiningTable and deletes tables by source key.
 * Records are matched on the source ID and DeviceNo. An existing match is updated; otherwise a row
 * is created with SynMode reset to SYN_NONE. Size and AreaID tolerate absence or JSON null, while
 * the other fields are required. Both methods return the local TableID, or 0 after a caught
 * failure or when nothing matched.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterDiningTable;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterDiningTable extends JsonDataHandler {
	public ImportMasterDiningTable(DBAdapter db) {
		super(db, "MasterDiningTable", "RealTableID", "TableID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		try {
			MasterDiningTable diningTable = new MasterDiningTable();
			// check existing
			boolean flagUpdate = false;
			RuntimeExceptionDao<MasterDiningTable, Integer> diningTableDao = mDBAdapter.getDaortMasterDiningTable();
			// In this branch the source ID is read without a check while building the where
			// clause, so the key must be present here. The has check further down matters only on
			// the other path.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterDiningTable, Integer> where = diningTableDao.queryBuilder().where();
				where.eq(columnRealID, obj.getInt(columnPK));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));

				List<MasterDiningTable> diningTableList = diningTableDao.query(where.prepare());
				if (diningTableList.size() > 0) {
					diningTable = diningTableList.get(0);
					flagUpdate = true;
				} else {
					diningTable.DeviceNo = obj.getInt("DeviceNo");
					if(obj.has(columnPK)) {
						diningTable.RealTableID = obj.getInt(columnPK);
					}
				}
			} else {
				// Without CHECK_IS_EXIST the source ID is optional; when it is absent, RealTableID
				// keeps the entity's default.
				diningTable.DeviceNo = obj.getInt("DeviceNo");
				if(obj.has(columnPK)) {
					diningTable.RealTableID = obj.getInt(columnPK);
				}
			}
			diningTable.NumberOrName = obj.getString("NumberOrName");
			diningTable.Shape = obj.getInt("Shape");

			// Size and AreaID are set only when present and not JSON null, whose toString is
			// "null". A non-numeric value still makes getInt throw.
			if (obj.has("Size") && (obj.get("Size") != null) && (!obj.get("Size").toString().equals("null"))) {
				int size = obj.getInt("Size");
				Log.e("ImportMasterDiningTable", "Size " + size);
				diningTable.Size = size;
			}
			if (obj.has("AreaID") && (obj.get("AreaID") != null) && (!obj.get("AreaID").toString().equals("null"))) {
				diningTable.AreaID = obj.getInt("AreaID");
			}
			// AreaDeviceNo, unlike AreaID, is required, so a missing key aborts the import with 0.
			diningTable.AreaDeviceNo = obj.getInt("AreaDeviceNo");
			diningTable.RowVersion = obj.getInt("RowVersion");
			diningTable.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			diningTable.EditedVersionCode = obj.getInt("EditedVersionCode");
			diningTable.SynMode = SynModeConstant.SYN_NONE;
			if(flagUpdate) {
				diningTableDao.update(diningTable);
				Log.d(TAG, tableName + " updated!");
			} else {
				diningTableDao.create(diningTable);
				Log.d(TAG, tableName + " inserted!");
			}
			return diningTable.TableID;
		} catch (JSONException e) {
			// JSON errors are both printed and reported to Crashlytics, while SQL errors are only
			// reported.
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	
	@Override
	public int singleDelete(int RealID, int DeviceNo) {
		try {
			RuntimeExceptionDao<MasterDiningTable, Integer> diningTableDao = mDBAdapter.getDaortMasterDiningTable();
			Where<MasterDiningTable, Integer> where = diningTableDao.queryBuilder().where();
			where.eq(columnRealID, RealID);
			where.and().eq("DeviceNo", DeviceNo);

			List<MasterDiningTable> diningTableList = diningTableDao.query(where.prepare());
			// Every matching row is deleted, and the first row's TableID is returned. With no
			// match the method returns 0.
			if(diningTableList.size() > 0) {
				MasterDiningTable diningTable = diningTableList.get(0);
				int ID = diningTable.TableID;
				diningTableDao.delete(diningTableList);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
