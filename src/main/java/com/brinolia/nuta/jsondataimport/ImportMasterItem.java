/*
 * Imports one JSON item into MasterItem and deletes items by source key. singleImport2 does the
 * work and returns the entity itself, while singleImport reduces that entity to its ItemID for the
 * overridden int-returning method. Records are matched on source ID and DeviceNo. A match is
 * updated, otherwise a row is created, and SynMode is reset to SYN_NONE. singleDelete removes
 * every row with the pair and returns the first one's ItemID.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterItem;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterItem extends JsonDataHandler {
	public ImportMasterItem(DBAdapter db) {
		super(db, "MasterItem", "RealItemID", "ItemID");
	}

	//--START-- CRUD Operation
	@Override
	public int singleImport(JSONObject obj, int checkExistingData) {
		// On failure singleImport2 returns an unsaved entity with ItemID 0, so this yields 0.
		return singleImport2(obj, checkExistingData).ItemID;
	}

	// imports one item and returns the stored entity
	public MasterItem singleImport2(JSONObject obj, int checkExistingData) {
		// The entity is created before the try so that it can still be returned on failure. If an
		// exception occurs midway, the entity may already hold some JSON values, but its ItemID is
		// forced to 0.
		MasterItem item = new MasterItem();
		try {
			RuntimeExceptionDao<MasterItem, Integer> masterItemDao = mDBAdapter.getMasterItemRuntimeDao();

			// check existing
			boolean flagUpdate = false;
			// Only CHECK_IS_EXIST triggers the lookup, and only the first match is reused. Any
			// other value always creates a new row.
			if(checkExistingData == CHECK_IS_EXIST) {
				Where<MasterItem, Integer> where = masterItemDao.queryBuilder().where();
				where.eq(columnRealID, obj.getInt(columnPK));
				where.and().eq("DeviceNo", obj.getInt("DeviceNo"));

				List<MasterItem> items = masterItemDao.query(where.prepare());
				if (items.size() > 0) {
					item = items.get(0);
					flagUpdate = true;
				} else {
					item.DeviceNo = obj.getInt("DeviceNo");
					item.RealItemID = obj.getInt(columnPK);
				}
			} else {
				item.DeviceNo = obj.getInt("DeviceNo");
				item.RealItemID = obj.getInt(columnPK);
			}
			
			item.ItemName = obj.getString("ItemName");
			item.Barcode = obj.getString("Barcode");
			item.Unit = obj.getString("Unit");
			// Boolean fields test for the text "true": a JSON true or "true" gives true, while "1"
			// gives false. Every key read here is required, so any missing one throws
			// JSONException.
			item.Stock = obj.getString("Stock").equals("true");
			// OutOfStock is set when the JSON value is "true", like the other flags.
			item.OutOfStock = obj.getString("OutOfStock").equals("true");
			// getDouble accepts JSON numbers and numeric text, such as "2.5", but other text
			// throws.
			item.BeginningStock = obj.getDouble("BeginningStock");
			item.BeginningCOGS = obj.getDouble("BeginningCogs");
			item.SellPrice = obj.getDouble("SellPrice");
			item.ImageLink = obj.getString("ImageLink");
			item.TaxPercent = obj.getDouble("TaxPercent");
			item.SellPriceIncludeTax = obj.getString("SellPriceIncludeTax").equals("true");
			item.SplitPosition = obj.getInt("SplitPosition");
			item.PurchasePrice = obj.getDouble("PurchasePrice");
			item.IsDetailsSaved = obj.getString("IsDetailsSaved").equals("true");
			item.IsProduct = obj.getString("IsProduct").equals("true");
			item.IsProductHasIngredients = obj.getString("IsProductHasIngredients").equals("true");
			// The category and SatuanID references are each stored as an ID plus a DeviceNo,
			// exactly as read from JSON.
			item.CategoryID = obj.getInt("CategoryID");
			item.CategoryDeviceNo = obj.getInt("CategoryDeviceNo");
			item.SatuanID = obj.getInt("SatuanID");
			item.SatuanDeviceNo = obj.getInt("SatuanDeviceNo");
			item.RowVersion = obj.getInt("RowVersion");
			item.RowNumber = obj.getInt("RowNumber");
			item.CreatedVersionCode = obj.getInt("CreatedVersionCode");
			item.EditedVersionCode = obj.getInt("EditedVersionCode");
			item.SynMode = SynModeConstant.SYN_NONE;
			if(flagUpdate) {
				masterItemDao.update(item);
				Log.d(TAG, tableName + " updated!");
			} else {
				masterItemDao.create(item);
				Log.d(TAG, tableName + " inserted!");
			}
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			// A zero ItemID marks failure for both callers. On the update path, the returned
			// entity may still carry partly overwritten fields that were not written to the
			// database.
			item.ItemID = 0;
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			item.ItemID = 0;
		}
		return item;
	}

	@Override
	public int singleDelete(int RealID, int DeviceNo) {
		try {
			RuntimeExceptionDao<MasterItem, Integer> masterItemDao = mDBAdapter.getMasterItemRuntimeDao();

			Where<MasterItem, Integer> where = masterItemDao.queryBuilder().where();
			where.eq(columnRealID, RealID);
			where.and().eq("DeviceNo", DeviceNo);

			List<MasterItem> items = masterItemDao.query(where.prepare());
			// All matches are deleted, and the ItemID of the first is returned. With no match the
			// method returns 0.
			if(items.size() > 0) {
				MasterItem item = items.get(0);
				int ID = item.ItemID;
				masterItemDao.delete(items);
				return ID;
			}
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return 0;
	}
	//--END-- CRUD Operation
}
