/*
 * Imports one sale received as JSON into the local database through the Sale ORMLite DAO. It
 * either inserts a new row or updates or deletes the stored row matched by remote ID and DeviceNo.
 * The int entry point returns the saved local TransactionID or 0 and reports JSON and SQL errors
 * to Crashlytics, while the object-returning overloads let those exceptions reach the caller.
 * Before the header is written, each child table of the sale is cleared by sale ID and DeviceNo.
 * The item, dining table and discount arrays are then re-imported through their own handlers, and
 * the first failing detail stops the import before the header is saved.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.Sale;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportEntitySale extends JsonDataHandler {

	// Constructor

	public ImportEntitySale(DBAdapter dbAdapter) {
		super(dbAdapter, "Sale", "RealTransactionID", "TransactionID");
	}

	/**
	 * Runs the full import with the no-transaction flag set to true, which turns on the RowVersion
	 * shortcut and the delete of non-pending stored sales below. It returns the TransactionID of
	 * whatever Sale comes back. When a detail fails, the inner method returns a newly constructed
	 * Sale, so the result is that object's TransactionID.
	 */
	@Override
	public int singleImport(JSONObject jsonObject, int parMode) {
		
		try{
			Sale sale = new Sale();
			sale = singleImport(jsonObject, parMode, sale, true);

			// returns Primary Key if successful
			return sale.TransactionID;			
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		// returns 0 if failed
		return 0;
		
	}

	/**
	 * Imports with the flag false, so there is no RowVersion shortcut, details are imported
	 * whenever present, and a stored sale is always updated and never deleted. JSON and SQL
	 * exceptions reach the caller.
	 */
	public Sale singleImport(JSONObject jsonObject, int parMode, Sale sale) throws JSONException, SQLException {
		return singleImport(jsonObject, parMode, sale, false);
	}
	
	/**
	 * When a stored row matches, that row replaces the caller's sale reference, so the caller's
	 * object is filled only when no match is used.
	 */
	public Sale singleImport(JSONObject jsonObject, int parMode, Sale sale, boolean parNoTransaction)  throws JSONException, SQLException
	{
		List<Sale> salelist;
		Boolean recordAvailable = false;
		RuntimeExceptionDao<Sale, Integer> daortSale = mDBAdapter.getDaortSale();

		// main and details primary key

		int mainPK = jsonObject.getInt(columnPK);
		int DeviceNo = jsonObject.getInt("DeviceNo");

		// Only CHECK_IS_EXIST looks for a stored row; any other mode always inserts a new one.
		if (parMode == CHECK_IS_EXIST) {
			
			salelist = daortSale.query(daortSale.queryBuilder().where()
		    		.eq("RealTransactionID", mainPK)
		    		.and().eq("DeviceNo", DeviceNo)
		    		.prepare());
			
			if (salelist.size() > 0) {
				
				int dbRowVersion = salelist.get(0).RowVersion;
				int importRowVersion = jsonObject.getInt("RowVersion");
				
				// With a stored RowVersion of 5, an incoming 5 keeps the stored sale and returns
				// before any child row is touched, while an incoming 6 goes on to overwrite it.
				if (dbRowVersion >= importRowVersion && parNoTransaction) {
					// stored record is already up to date -> keep it
					return salelist.get(0);
				}
				sale = salelist.get(0);
		    	recordAvailable = true;
		    } else {
		    	sale.DeviceNo = jsonObject.getInt("DeviceNo");
		    	// A new row keeps the remote ID and DeviceNo so that later imports of the same
		    	// sale find it through the query above.
		    	sale.RealTransactionID = jsonObject.getInt("TransactionID");
		    	
		    	recordAvailable = false;
		    }
		} else {
			sale.DeviceNo = jsonObject.getInt("DeviceNo");
	    	sale.RealTransactionID = jsonObject.getInt("TransactionID");
			recordAvailable = false;
		}
		
		// Each getString, getInt or getDouble below throws JSONException when its key is missing,
		// so all these keys are required; only the has() groups are optional.
		sale.SaleNumber = jsonObject.getString("SaleNumber");
		sale.SaleDate = jsonObject.getString("SaleDate");
		sale.SaleTime = jsonObject.getString("SaleTime");
		sale.CustomerID = jsonObject.getInt("CustomerID");
		sale.CustomerName = jsonObject.getString("CustomerName");
		sale.CustomerDeviceNo = jsonObject.getInt("CustomerDeviceNo");
		sale.WaitressID = jsonObject.getInt("WaitressID");
		sale.WaitressName = jsonObject.getString("WaitressName");
		sale.WaitressDeviceNo = jsonObject.getInt("WaitressDeviceNo");
		sale.Total = jsonObject.getDouble("Total");
		sale.FinalDiscount = jsonObject.getString("FinalDiscount");
	   	sale.Rounding = jsonObject.getDouble("Rounding");
	   	sale.Donation = jsonObject.getDouble("Donation");
	   	sale.PaymentMode = jsonObject.getInt("PaymentMode");
	   	sale.CashAccountID = jsonObject.getInt("CashAccountID");
	   	sale.BankAccountID = jsonObject.getInt("BankAccountID");
	   	sale.SessionID = jsonObject.getInt("SessionID");
	   	sale.CashAccountDeviceNo = jsonObject.getInt("CashAccountDeviceNo");
	   	sale.BankAccountDeviceNo = jsonObject.getInt("BankAccountDeviceNo");
	   	sale.IsDetailsSaved = true;
	   	sale.CashPaymentAmount = jsonObject.getDouble("CashPaymentAmount");
	   	sale.BankPaymentAmount = jsonObject.getDouble("BankPaymentAmount");
	   	sale.TotalPayment = jsonObject.getDouble("TotalPayment");
	   	sale.Change = jsonObject.getDouble("Change");
	   	sale.ClearingDate = jsonObject.getString("ClearingDate");
	   	sale.CardType = jsonObject.getString("CardType");
	   	sale.CardName = jsonObject.getString("CardName");
	   	sale.CardNumber = jsonObject.getString("CardNumber");
		sale.BatchNumber_EDC = jsonObject.getInt("BatchNumberEDC");
		// Only the exact string "true" marks the sale pending; any other text gives false.
		sale.Pending = jsonObject.getString("Pending").equals("true");
		sale.CashBankAccountName = jsonObject.getString("CashBankAccountName");
		sale.SaleOrderNumber = jsonObject.getString("SaleOrderNumber");
		sale.PerusahaanID = jsonObject.getString("PerusahaanID");
		sale.CreatedDate = jsonObject.getString("CreatedDate");
		sale.CreatedTime = jsonObject.getString("CreatedTime");
		sale.CreatedBy = jsonObject.getString("CreatedBy");
		sale.EditedDate = jsonObject.getString("EditedDate");
		sale.EditedTime = jsonObject.getString("EditedTime");
		sale.EditedBy = jsonObject.getString("EditedBy");
		sale.RowVersion = jsonObject.getInt("RowVersion");		
		sale.CreatedVersionCode = jsonObject.getInt("CreatedVersionCode");
		sale.EditedVersionCode = jsonObject.getInt("EditedVersionCode");
		sale.OpenID = jsonObject.getInt("OpenID");
		sale.OpenDeviceNo = jsonObject.getInt("OpenDeviceNo");		
		sale.RepeatOrderNumber = jsonObject.getInt("RepeatOrderNumber");		
		// These flags arrive as integers: 1 means true and any other value means false.
		sale.Tax = jsonObject.getInt("Tax") == 1;		
		sale.isBillPrinted = jsonObject.getInt("isBillPrinted") == 1;		
		sale.PriceIncludeTax = jsonObject.getInt("PriceIncludeTax") == 1;		
		sale.TaxPercent = jsonObject.getDouble("TaxPercent");
		sale.TaxValue = jsonObject.getDouble("TaxValue");		
		sale.DiningTable = jsonObject.getString("DiningTable");
		sale.DineInOrTakeAway = jsonObject.getInt("DineInOrTakeAway");
		sale.TaxValueInclude = jsonObject.getDouble("TaxValueInclude");
		sale.TaxValueExclude = jsonObject.getDouble("TaxValueExclude");
		sale.DetailIncludeTaxValues = jsonObject.getString("DetailIncludeTaxValues");
		sale.DetailExcludeTaxValues = jsonObject.getString("DetailExcludeTaxValues");
		sale.TaxEnableList = jsonObject.getString("TaxEnableList");
		sale.Pax = jsonObject.getInt("Pax");
		sale.DownPaymentOpenID = jsonObject.getInt("DownPaymentOpenID");
		sale.DownPaymentOpenDeviceNo = jsonObject.getInt("DownPaymentOpenDeviceNo");
		sale.DownPaymentMode = jsonObject.getInt("DownPaymentMode");
		sale.CashDownPaymentAccountID = jsonObject.getInt("CashDownPaymentAccountID");
		sale.CashDownPaymentAccountDeviceNo = jsonObject.getInt("CashDownPaymentAccountDeviceNo");
		sale.BankDownPaymentAccountID = jsonObject.getInt("BankDownPaymentAccountID");
		sale.BankDownPaymentAccountDeviceNo = jsonObject.getInt("BankDownPaymentAccountDeviceNo");
		sale.CashDownPayment = jsonObject.getDouble("CashDownPayment");
		sale.BankDownPayment = jsonObject.getDouble("BankDownPayment");
		sale.QRPaymentAmount = jsonObject.getDouble("QRPaymentAmount");
		sale.OpsiMakanID = jsonObject.getInt("OpsiMakanID");
		sale.OpsiMakanDeviceNo = jsonObject.getInt("OpsiMakanDeviceNo");
		sale.NamaOpsiMakan = jsonObject.getString("NamaOpsiMakan");
		sale.DriverName = jsonObject.getString("DriverName");

		// Only ShareTaxPercent is tested, so once it is present the other three share keys must
		// also exist or a JSONException is thrown.
		if (jsonObject.has("ShareTaxPercent")) { // Make sure the field exists first
			sale.ShareTaxPercent=jsonObject.getDouble("ShareTaxPercent");
			sale.ShareTaxValue=jsonObject.getDouble("ShareTaxValue");
			sale.ShareRevenuePercent=jsonObject.getDouble("ShareRevenuePercent");
			sale.ShareRevenueValue=jsonObject.getDouble("ShareRevenueValue");
		}

		sale.PaymentName = jsonObject.getString("PaymentName");
		sale.SaleNote = jsonObject.getString("SaleNote");

		// Details SaleItem
		
		ImportEntitySaleItemDetail importEntitySaleItemDetail = new ImportEntitySaleItemDetail(mDBAdapter);		  
		// All six child tables are cleared for this sale before any detail is imported, even when
		// the details below are skipped, so children dropped from the payload do not remain.
		importEntitySaleItemDetail.deleteBySale(mainPK, DeviceNo);
		
		ImportSaleItemDetailIngredients importSaleItemDetailIngredients  = new ImportSaleItemDetailIngredients(mDBAdapter);		  
		importSaleItemDetailIngredients.deleteBySale(mainPK, DeviceNo);
		
		ImportSaleItemDetailModifier importSaleItemDetailModifier  = new ImportSaleItemDetailModifier(mDBAdapter);		  
		importSaleItemDetailModifier.deleteBySale(mainPK, DeviceNo);

		ImportSaleItemDetailTax importSaleItemDetailTax  = new ImportSaleItemDetailTax(mDBAdapter);
		importSaleItemDetailTax.deleteBySale(mainPK, DeviceNo);

		ImportSaleModifierDetailIngredients importSaleModifierDetailIngredients  = new ImportSaleModifierDetailIngredients(mDBAdapter);
		importSaleModifierDetailIngredients.deleteBySale(mainPK, DeviceNo);

		ImportSaleItemDetailProduct importSaleItemDetailProduct  = new ImportSaleItemDetailProduct(mDBAdapter);
		importSaleItemDetailProduct.deleteBySale(mainPK, DeviceNo);
		
		// details are only imported for pending sales or when not in no-transaction mode
		if (jsonObject.has("Details_Item") && (sale.Pending || !parNoTransaction)) {

			// Each item detail import also brings in that item's ingredient, modifier, tax and
			// product arrays, which is why those tables were cleared above.
			JSONArray JSONdata = jsonObject.getJSONArray("Details_Item");
			
			for (int i = 0; i < JSONdata.length(); i++) { 
				JSONObject jsonData = JSONdata.getJSONObject(i);				
				int res = importEntitySaleItemDetail.singleImport(jsonData, CHECK_IS_EXIST);	
				
				// A failed detail returns an empty Sale without saving the header; child rows
				// already deleted or imported stay as they are.
				if (res == 0) {
					return new Sale();
				}
				
			}
		}
		
		// Details dining table
		ImportSaleDiningTableDetail importDiningTableDetail = new ImportSaleDiningTableDetail(mDBAdapter);		  	
		// Dining table and then discount details follow the same clear-then-reimport pattern under
		// the same pending or no-transaction condition.
		importDiningTableDetail.deleteBySale(mainPK, DeviceNo);
		
		if (jsonObject.has("Detail_DiningTable") && (sale.Pending || !parNoTransaction)) { 
			JSONArray JSONdata = jsonObject.getJSONArray("Detail_DiningTable");
			for (int i = 0; i < JSONdata.length(); i++) { 
				JSONObject jsonData = JSONdata.getJSONObject(i);				
				
				int res = importDiningTableDetail.singleImport(jsonData, CHECK_IS_EXIST);	
				
				if (res == 0) {
					return new Sale();
				}
			}
		}
		
		// Details discount
		ImportSaleDiscountDetail importDiscountDetail = new ImportSaleDiscountDetail(mDBAdapter);
		
		importDiscountDetail.deleteBySale(mainPK, DeviceNo);
		
		
		if (jsonObject.has("Detail_Discount") && (sale.Pending || !parNoTransaction)) { 
			JSONArray JSONdata = jsonObject.getJSONArray("Detail_Discount");
			for (int i = 0; i < JSONdata.length(); i++) { 
				JSONObject jsonData = JSONdata.getJSONObject(i);				
				
				int res = importDiscountDetail.singleImport(jsonData, CHECK_IS_EXIST);	
				
				if (res == 0) {
					return new Sale();
				}
			}
		}

		sale.SynMode = SynModeConstant.SYN_NONE;
		sale.syncPhotoNotes(false);

		if (recordAvailable) {

			// An existing completed sale is removed in no-transaction mode, and its cleared
			// children were not re-imported. A new completed sale in that mode is still inserted
			// by the create branch.
			if (!sale.Pending && parNoTransaction) {
				daortSale.delete(sale);
				Log.d(TAG, "Sale deleted!");
			} else {
				daortSale.update(sale);
				Log.d(TAG, "Sale updated!");
			}

		} else {
			
			daortSale.create(sale);
			Log.d(TAG, "Sale inserted!");
			
		}
		
		// returns the imported record if successful
  
		return sale;		
	}

	/**
	 * Returns the local TransactionID of the first match, or 0 when nothing matches or the query
	 * fails; child rows are not touched.
	 */
	@Override
	public int singleDelete(int DetailID, int DeviceNo)  {
		
		try {
			
			RuntimeExceptionDao<Sale, Integer> daortSale = mDBAdapter.getDaortSale();
		  
			List<Sale> salelist = daortSale.query(daortSale.queryBuilder().where()
		    		.eq(columnRealID, DetailID)
		    		.and().eq("DeviceNo", DeviceNo)
		    		.prepare());
						
			
			if (salelist.size() > 0) {
				Sale saleRec = salelist.get(0);
			    int TransactionID = saleRec.TransactionID;
			    // The whole result list is deleted, so duplicate matches are all removed.
			    daortSale.delete(salelist);
			    return TransactionID;
		    }
			
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		return 0;

	}

}
