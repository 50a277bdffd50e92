/*
 * Imports one JSON discount into the MasterDiscount table and deletes discounts by source key.
 * With CHECK_IS_EXIST, the first row matching the pair of source ID and DeviceNo is updated;
 * otherwise a new row is created. The name, the discount value and the version fields are all
 * required. Both methods return the local DiscountID, or 0 after a caught failure or when nothing
 * matched.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterDiscount;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterDiscount extends JsonDataHandler {
	public ImportMasterDiscount(DBAdapter db) {
		super(db, "MasterDiscount", "RealDiscountID", "DiscountID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		try {
			MasterDiscount discount = new MasterDiscount();
			// check existing
			boolean flagUpdate = false;
			RuntimeExceptionDao<MasterDiscount, Integer> discountDao = mDBAdapter.getDaortMasterDiscount();
			// Any value other than CHECK_IS_EXIST skips the lookup and goes straight to create.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterDiscount, Integer> where = discountDao.queryBuilder().where();
				where.eq(columnRealID, obj.getInt(columnPK));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));
				List<MasterDiscount> discountList = discountDao.query(where.prepare());
				if (discountList.size() > 0) {
					discount = discountList.get(0);
					flagUpdate = true;
				} else {
					discount.DeviceNo = obj.getInt("DeviceNo");
					discount.RealDiscountID = obj.getInt(columnPK);
				}
			} else {
				discount.DeviceNo = obj.getInt("DeviceNo");
				discount.RealDiscountID = obj.getInt(columnPK);
			}
			discount.DiscountName = obj.getString("DiscountName");
			// The discount is kept as text, because getString renders a JSON number as its string
			// form. For example, 10 becomes "10" and 12.5 becomes "12.5".
			discount.Discount = obj.getString("Discount");
			discount.RowVersion = obj.getInt("RowVersion");
			discount.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			discount.EditedVersionCode = obj.getInt("EditedVersionCode");
			// SynMode is reset to SYN_NONE whether the row is inserted or updated.
			discount.SynMode = SynModeConstant.SYN_NONE;
			if(flagUpdate) {
				discountDao.update(discount);
				Log.d(TAG, tableName + " updated!");
			} else {
				discountDao.create(discount);
				Log.d(TAG, tableName + " inserted!");
			}
			return discount.DiscountID;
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
			RuntimeExceptionDao<MasterDiscount, Integer> discountDao = mDBAdapter.getDaortMasterDiscount();
			Where<MasterDiscount, Integer> where = discountDao.queryBuilder().where();
			where.eq(columnRealID, RealID);
			where.and().eq("DeviceNo", DeviceNo);
			
			List<MasterDiscount> discountList = discountDao.query(where.prepare());
			// All rows matching the pair are deleted, but only the first one's DiscountID is
			// returned. With no match the method returns 0.
			if(discountList.size() > 0) {
				MasterDiscount discount = discountList.get(0);
				int ID = discount.DiscountID;
				discountDao.delete(discountList);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
