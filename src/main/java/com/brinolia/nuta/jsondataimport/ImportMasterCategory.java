/*
 * Imports one JSON category into the MasterCategory table and deletes categories by source key.
 * Records are matched on the column named by columnRealID plus DeviceNo, with the source ID read
 * from JSON under columnPK. A match is updated in place; otherwise a new row is created. Both
 * methods return the local CategoryID, or 0 after a caught failure or when nothing matched.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterCategory;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterCategory extends JsonDataHandler {
	public ImportMasterCategory(DBAdapter db) {
		super(db, "MasterCategory", "RealCategoryID", "CategoryID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		try {
			MasterCategory category = new MasterCategory();
			// check existing
			boolean flagUpdate = false;
			RuntimeExceptionDao<MasterCategory, Integer> categoryDao = mDBAdapter.getDaortMasterCategory();
			// Any value other than CHECK_IS_EXIST skips the lookup and always creates. With it,
			// only the first matching row is reused.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterCategory, Integer> where = categoryDao.queryBuilder().where();
				where.eq(columnRealID, obj.getInt(columnPK));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));
				List<MasterCategory> catList = categoryDao.query(where.prepare());
				if (catList.size() > 0) {
					category = catList.get(0);
					flagUpdate = true;
				} else {
					category.DeviceNo = obj.getInt("DeviceNo");
					category.RealCategoryID = obj.getInt(columnPK);
				}
			} else {
				category.DeviceNo = obj.getInt("DeviceNo");
				category.RealCategoryID = obj.getInt(columnPK);
			}
			category.CategoryName = obj.getString("CategoryName");
			category.RowVersion = obj.getInt("RowVersion");
			category.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			category.EditedVersionCode = obj.getInt("EditedVersionCode");

			// IPPrinter and the two tab numbers are optional, and absent keys leave the default
			// or, on update, the stored value. getInt also accepts numeric text such as "3", but
			// other text throws and aborts the import with 0.
			if (obj.has("IPPrinter")) {
				category.IPPrinter = obj.getString("IPPrinter");
			}
			if (obj.has("TabNumberInSale")) {
				category.TabNumberInSale = obj.getInt("TabNumberInSale");
			}
			if (obj.has("TabNumberNonSale")) {
				category.TabNumberNonSale = obj.getInt("TabNumberNonSale");
			}
			// Every import, whether insert or update, resets SynMode to SYN_NONE.
			category.SynMode = SynModeConstant.SYN_NONE;
			if(flagUpdate) {
				categoryDao.update(category);
				Log.d(TAG, tableName + " updated!");
			} else {
				categoryDao.create(category);
				Log.d(TAG, tableName + " inserted!");
			}
			return category.CategoryID;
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
			RuntimeExceptionDao<MasterCategory, Integer> categoryDao = mDBAdapter.getDaortMasterCategory();
			Where<MasterCategory, Integer> where = categoryDao.queryBuilder().where();
			where.eq(columnRealID, RealID);
			where.and().eq("DeviceNo", DeviceNo);
			
			List<MasterCategory> catList = categoryDao.query(where.prepare());
			// All matches are deleted, while only the first one's CategoryID is returned. With no
			// match the method returns 0.
			if(catList.size() > 0) {
				MasterCategory category = catList.get(0);
				int ID = category.CategoryID;
				categoryDao.delete(catList);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
