/*
 * Imports one area record from JSON into the MasterArea table through its ORMLite DAO and deletes
 * area records by remote ID. Only in CHECK_IS_EXIST mode does singleImport look up an existing row
 * by remote ID and DeviceNo. It then copies the area name and version fields, saves with SYN_NONE
 * and returns the local AreaID. JSON and SQL errors print a stack trace, go to Crashlytics and
 * give 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterArea;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterArea extends JsonDataHandler {

	// Constructor

	public ImportMasterArea(DBAdapter dbAdapter) {
		super(dbAdapter, "MasterArea", "RealAreaID", "AreaID");
	}

	@Override
	public int singleImport(JSONObject jsonObject, int parMode)  {
		
		try{
			List<MasterArea> masterAreaList;
			Boolean recordAvailable = false;		
	
			MasterArea masterArea = new MasterArea();
			RuntimeExceptionDao<MasterArea, Integer> daortMasterArea = mDBAdapter.getDaortMasterArea();
			
			// Any other mode skips the lookup and always inserts a new row.
			if (parMode == CHECK_IS_EXIST) {
				
				masterAreaList = daortMasterArea.query(daortMasterArea.queryBuilder().where()
		    		.eq(columnRealID, jsonObject.getInt(columnPK))
		    		.and().eq("DeviceNo", jsonObject.getInt("DeviceNo"))		    		
		    		.prepare());
				
				if (masterAreaList.size() > 0) {					
					masterArea = masterAreaList.get(0);
			    	recordAvailable = true;
			    } else {
			    	masterArea.DeviceNo = jsonObject.getInt("DeviceNo");
			    	masterArea.RealAreaID = jsonObject.getInt(columnPK);			    	
			    	recordAvailable = false;
			    }
			} else {
				masterArea.DeviceNo = jsonObject.getInt("DeviceNo");
		    	masterArea.RealAreaID = jsonObject.getInt(columnPK);
				recordAvailable = false;
			}
			
			// All four keys are required; a missing one throws JSONException and returns 0 before
			// any write.
			masterArea.AreaName = jsonObject.getString("AreaName");			
			masterArea.RowVersion = jsonObject.getInt("RowVersion");			
			masterArea.CreatedVersionCode = jsonObject.getInt("CreatedVersionCode");		
			masterArea.EditedVersionCode = jsonObject.getInt("EditedVersionCode");
			masterArea.SynMode = SynModeConstant.SYN_NONE;
						
			if (recordAvailable) {
		  
				daortMasterArea.update(masterArea);
				
				Log.d(TAG, tableName + " updated!");
				
			} else {
	
				daortMasterArea.create(masterArea);
				
				Log.d(TAG, tableName + " inserted!");
			}
			
			// returns Primary Key if successful
			return masterArea.AreaID;
			
		} catch (JSONException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (SQLException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		// returns 0 if failed
		return 0;		

	}

	/**
	 * Deletes every row that matches the remote ID and DeviceNo and returns the AreaID of the
	 * first, or 0 when none match or the query fails.
	 */
	@Override
	public int singleDelete(int DetailID, int DeviceNo)  {
		
		try {
			
			RuntimeExceptionDao<MasterArea, Integer> daortMasterArea = mDBAdapter.getDaortMasterArea();
		  
			List<MasterArea> masterAreaList = daortMasterArea.query(daortMasterArea.queryBuilder().where()
		    		.eq(columnRealID, DetailID)
		    		.and().eq("DeviceNo", DeviceNo)
		    		.prepare());
			
			
			if (masterAreaList.size() > 0) {
				MasterArea masterAreaRec = masterAreaList.get(0);
			    int PK = masterAreaRec.AreaID;
			    daortMasterArea.delete(masterAreaList);
			    return PK;
		    }
			
		} catch (SQLException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
		return 0;

	}

}
