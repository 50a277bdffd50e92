/*
 * Imports one sale item line from JSON into the SaleItemDetail table through its ORMLite DAO and
 * returns the saved local DetailID, or 0 on failure. Only CHECK_IS_EXIST matches an existing row,
 * using remote ID and DeviceNo. Before the line is written, its nested ingredient, modifier, tax
 * and product arrays are imported through their own handlers, and the first child that returns 0
 * aborts with 0. deleteBySale removes every line of one sale with raw SQL, and the sale importer
 * calls it before re-importing lines. JSON and SQL errors are reported to Crashlytics instead of
 * being thrown.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.SaleItemDetail;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportEntitySaleItemDetail extends JsonDataHandler {

	// Constructor

	public ImportEntitySaleItemDetail(DBAdapter dbAdapter) {
		super(dbAdapter, "SaleItemDetail", "RealDetailID", "DetailID");
	}

	/**
	 * Unlike the sale import there is no RowVersion check, so a matched row is always overwritten.
	 */
	@Override
	public int singleImport(JSONObject jsonObject, int parMode)  {
		
		try{
			List<SaleItemDetail> salelist;
			Boolean recordAvailable = false;		
	
			SaleItemDetail saleItemDetail = new SaleItemDetail();
			RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = mDBAdapter.getDaortSaleItemDetail();
			
			if (parMode == CHECK_IS_EXIST) {
				
				// The remote ID is read from the JSON key held in columnPK and compared with
				// columnRealID; a missing key throws JSONException, which ends in a return of 0.
				salelist = daortSaleItemDetail.query(daortSaleItemDetail.queryBuilder().where()
			    		.eq(columnRealID, jsonObject.getInt(columnPK))
			    		.and().eq("DeviceNo", jsonObject.getInt("DeviceNo"))
			    		.prepare());
				
				if (salelist.size() > 0) {
					
					saleItemDetail = salelist.get(0);
			    	recordAvailable = true;
			    } else {
			    	saleItemDetail.DeviceNo = jsonObject.getInt("DeviceNo");
			    	saleItemDetail.RealDetailID = jsonObject.getInt(columnPK);
			    	
			    	recordAvailable = false;
			    }
			} else {
				saleItemDetail.DeviceNo = jsonObject.getInt("DeviceNo");
		    	saleItemDetail.RealDetailID = jsonObject.getInt(columnPK);
				recordAvailable = false;
			}
			
			// Every key read without a has() guard is required, and a missing one aborts with 0
			// before anything is saved.
			saleItemDetail.TransactionID = jsonObject.getInt("TransactionID");
			saleItemDetail.TransactionDeviceNo = jsonObject.getInt("TransactionDeviceNo");
			saleItemDetail.DetailNumber = jsonObject.getInt("DetailNumber");
			saleItemDetail.ItemID = jsonObject.getInt("ItemID");
			saleItemDetail.ItemDeviceNo = jsonObject.getInt("ItemDeviceNo");
			saleItemDetail.ItemName = jsonObject.getString("ItemName");
			saleItemDetail.Quantity = jsonObject.getDouble("Quantity");
			saleItemDetail.Discount = jsonObject.getString("Discount");
			saleItemDetail.UnitPrice = jsonObject.getDouble("UnitPrice");
			saleItemDetail.SubTotal = jsonObject.getDouble("SubTotal");
			saleItemDetail.Note = jsonObject.getString("Note");
			saleItemDetail.COGS = jsonObject.getDouble("COGS");
			saleItemDetail.COGSModifier = jsonObject.getDouble("COGSModifier");
			saleItemDetail.RepeatOrderNumber = jsonObject.getInt("RepeatOrderNumber");

			saleItemDetail.QtyCanceled = jsonObject.getDouble("QtyCanceled");
			saleItemDetail.QtyCanceler = jsonObject.getDouble("QtyCanceler");
			saleItemDetail.DetailIdCanceled = jsonObject.getInt("DetailIdCanceled");
			saleItemDetail.DetailDeviceNoCanceled = jsonObject.getInt("DetailDeviceNoCanceled");
			saleItemDetail.SubTotalCanceled = jsonObject.getDouble("SubTotalCanceled");

			saleItemDetail.RowVersion = jsonObject.getInt("RowVersion");
			
			saleItemDetail.VarianID = jsonObject.getInt("VarianID");
			saleItemDetail.VarianDeviceNo = jsonObject.getInt("VarianDeviceNo");
			saleItemDetail.VarianName = jsonObject.getString("VarianName");
			saleItemDetail.VarianPrice = jsonObject.getDouble("VarianPrice");
			
			saleItemDetail.CreatedVersionCode = jsonObject.getInt("CreatedVersionCode");		
			saleItemDetail.EditedVersionCode = jsonObject.getInt("EditedVersionCode");

			// Markup, FreePromoID and share fields are optional; once a group's first key is
			// present, its other keys must exist too.
			if (jsonObject.has("MarkupPercent")) {
				saleItemDetail.MarkupPercent=jsonObject.getDouble("MarkupPercent");
				saleItemDetail.MarkupRounding=jsonObject.getString("MarkupRounding");
				saleItemDetail.MarkupValue=jsonObject.getDouble("MarkupValue");
			}

			if (jsonObject.has("FreePromoID")) {
				saleItemDetail.FreePromoID = jsonObject.getInt("FreePromoID");
			}

			if (jsonObject.has("ShareTaxPercent")) { // Make sure the field exists first
				saleItemDetail.ShareTaxPercent=jsonObject.getDouble("ShareTaxPercent");
				saleItemDetail.ShareTaxValue=jsonObject.getDouble("ShareTaxValue");
				saleItemDetail.ShareRevenuePercent=jsonObject.getDouble("ShareRevenuePercent");
				saleItemDetail.ShareRevenueValue=jsonObject.getDouble("ShareRevenueValue");
			}

			// Details Ingredients
			if (jsonObject.has("Details_Ingredients")) {
				
				// Children are imported before the line itself is saved, so a failing child leaves
				// the line unwritten. A new handler is built for each element.
				JSONArray JSONdata = jsonObject.getJSONArray("Details_Ingredients");

				for (int i = 0; i < JSONdata.length(); i++) { 

					JSONObject jsonData = JSONdata.getJSONObject(i);
					ImportSaleItemDetailIngredients importSaleItemDetailIngredients = new ImportSaleItemDetailIngredients(mDBAdapter);		  
					int res = importSaleItemDetailIngredients.singleImport(jsonData, CHECK_IS_EXIST);
					
					// A 0 from a child means its import failed, and this line reports failure the
					// same way.
					if (res == 0) {
						return 0;
					}
				}
			}

			// Details Modifier
			if (jsonObject.has("Details_Modifier")) {
				
				JSONArray JSONdata = jsonObject.getJSONArray("Details_Modifier");

				for (int i = 0; i < JSONdata.length(); i++) { 

					JSONObject jsonData = JSONdata.getJSONObject(i);				
					
					// Create for each record, the details table items
					
					ImportSaleItemDetailModifier importSaleItemDetailModifier = new ImportSaleItemDetailModifier(mDBAdapter);		  
					int res = importSaleItemDetailModifier.singleImport(jsonData, CHECK_IS_EXIST);
					
					if (res == 0) {
						return 0;
					}
					
				}
			}

			// Details Tax
			if (jsonObject.has("Details_Tax")) {

				JSONArray JSONdata = jsonObject.getJSONArray("Details_Tax");

				for (int i = 0; i < JSONdata.length(); i++) {
					JSONObject jsonData = JSONdata.getJSONObject(i);

					// Create for each record, the details table items

					ImportSaleItemDetailTax importSaleItemDetailTax = new ImportSaleItemDetailTax(mDBAdapter);
					int res = importSaleItemDetailTax.singleImport(jsonData, CHECK_IS_EXIST);

					if (res == 0) {
						return 0;
					}

				}
			}

			// Details Product
			if (jsonObject.has("Details_Product")) {

				JSONArray JSONdata = jsonObject.getJSONArray("Details_Product");

				for (int i = 0; i < JSONdata.length(); i++) {
					JSONObject jsonData = JSONdata.getJSONObject(i);

					// Create for each record, the details table items

					ImportSaleItemDetailProduct importSaleItemDetailProduct = new ImportSaleItemDetailProduct(mDBAdapter);
					int res = importSaleItemDetailProduct.singleImport(jsonData, CHECK_IS_EXIST);

					if (res == 0) {
						return 0;
					}

				}
			}

			// Set only after every child import has succeeded.
			saleItemDetail.SynMode = SynModeConstant.SYN_NONE;
					
			if (recordAvailable) {
		  
				daortSaleItemDetail.update(saleItemDetail);
				
				Log.d(TAG, tableName + " updated!");
				
			} else {
	
				daortSaleItemDetail.create(saleItemDetail);
				
				Log.d(TAG, tableName + " inserted!");
			}
			
			// returns Primary Key if successful
			return saleItemDetail.DetailID;
			
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		// returns 0 if failed
		return 0;		

	}

	/**
	 * Deletes all rows that match the remote ID and DeviceNo and returns the local DetailID of the
	 * first, or 0 when none match or the query fails. Nested child rows are left in place.
	 */
	@Override
	public int singleDelete(int DetailID, int DeviceNo)  {
		
		try {
			
			RuntimeExceptionDao<SaleItemDetail, Integer> daortSaleItemDetail = mDBAdapter.getDaortSaleItemDetail();
		  
			List<SaleItemDetail> salelist = daortSaleItemDetail.query(daortSaleItemDetail.queryBuilder().where()
		    		.eq(columnRealID, DetailID)
		    		.and().eq("DeviceNo", DeviceNo)
		    		.prepare());
			
			
			if (salelist.size() > 0) {
				SaleItemDetail saleItemDetailRec = salelist.get(0);
			    int PK = saleItemDetailRec.DetailID;
			    daortSaleItemDetail.delete(salelist);
			    return PK;
		    }
			
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		return 0;

	}
	
	/**
	 * Removes every item line whose TransactionID and TransactionDeviceNo equal the arguments. For
	 * example, deleteBySale(12, 3) runs DELETE FROM SaleItemDetail WHERE TransactionID = 12 AND
	 * TransactionDeviceNo = 3. Any exception is recorded and swallowed, so the caller cannot tell
	 * whether rows were deleted.
	 */
	public void deleteBySale(int TransactionID, int TransactionDeviceNo)  {
		
		try {
			
			String queryString = "DELETE FROM SaleItemDetail WHERE TransactionID = " + Integer.toString(TransactionID)
			+ " AND TransactionDeviceNo = " + Integer.toString(TransactionDeviceNo);
			
			mDBAdapter.getWritableDatabase().execSQL(queryString);
			
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	
	}

}
