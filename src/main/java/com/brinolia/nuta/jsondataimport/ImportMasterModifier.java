/*
 * Imports and deletes modifier header records: singleImport fills a MasterModifier from JSON and
 * either updates the row found by real ModifierID plus DeviceNo or inserts a new one, and
 * singleDelete removes rows by that pair. Integer flags in the payload are turned into booleans,
 * every written row is marked SYN_NONE, and errors are recorded and reported as 0.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.MasterModifier;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportMasterModifier
        extends JsonDataHandler {

    public ImportMasterModifier(com.brinolia.nuta.base.DBAdapter dbadapter){
        // In this class columnRealID is the column searched, and columnPK is the JSON key read for
        // the searched value.
        super(dbadapter,"MasterModifier","RealModifierID","ModifierID");
    }
    
    @Override
    public int singleImport(JSONObject dataObject, int isUpdate) {

        try {
            MasterModifier dataImport = new MasterModifier();
            boolean isEdit = false;
            RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = mDBAdapter.getDaortMasterModifier();

            // The existence lookup runs only in CHECK_IS_EXIST mode. Any other mode inserts
            // directly.
            if(isUpdate == CHECK_IS_EXIST){
                List<MasterModifier> list = daortMasterModifier.query(
                        daortMasterModifier.queryBuilder().where()
                                .eq(columnRealID,dataObject.getInt(columnPK))
                                .and().eq("DeviceNo",dataObject.getInt("DeviceNo"))
                                .prepare());
                // Reusing the first match keeps its local ModifierID for the update.
                if(list.size() > 0){
                    isEdit = true;
                    dataImport = list.get(0);
                }else{
                    dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                    dataImport.RealModifierID = dataObject.getInt(columnPK);
                }
            }else{
                dataImport.DeviceNo = dataObject.getInt("DeviceNo");
                dataImport.RealModifierID = dataObject.getInt(columnPK);
            }

            // getString throws JSONException when ModifierName is absent. A JSON null read this
            // way gives the string "null" rather than a Java null.
            dataImport.ModifierName = dataObject.getString("ModifierName");
            // Only the exact value 1 counts as true. For example, ChooseOneOnly 1 gives true,
            // while 0, 2 or -1 all give false, and the same rule applies to the two flags below.
            dataImport.ChooseOneOnly = (dataObject.getInt("ChooseOneOnly") == 1)?true:false;
            dataImport.CanAddQuantity = (dataObject.getInt("CanAddQuantity") == 1)?true:false;
            dataImport.IsDetailsSaved = (dataObject.getInt("IsDetailsSaved") == 1)?true:false;

            dataImport.RowVersion = dataObject.getInt("RowVersion");
            dataImport.CreatedVersionCode = dataObject.getInt("CreatedVersionCode");
            dataImport.EditedVersionCode = dataObject.getInt("EditedVersionCode");
            // Every written modifier is stamped SYN_NONE, replacing the sync mode of an edited
            // row.
            dataImport.SynMode = SynModeConstant.SYN_NONE;

            if(isEdit) {
                daortMasterModifier.update(dataImport);
                Log.d(TAG,tableName+" updated!");
            }else{
                daortMasterModifier.create(dataImport);
                Log.d(TAG,tableName+" inserted!");
            }
            // Returns the ModifierID field after the write. 0 is returned below only after a
            // recorded error.
            return dataImport.ModifierID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // prepare() is the source of this checked exception. Unchecked exceptions from the
            // RuntimeExceptionDao methods are not handled here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return 0;
    }

    @Override
    public int singleDelete(int dataRealID, int dataDeiceNo) {
        try {
            RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = mDBAdapter.getDaortMasterModifier();
            List<MasterModifier> list = daortMasterModifier.query(
                    daortMasterModifier.queryBuilder().where()
                            .eq(columnRealID, dataRealID).and()
                            .eq("DeviceNo", dataDeiceNo)
                            .prepare());
            // Deletes every row sharing the real ID and DeviceNo, and reports the first one's
            // local ModifierID. 0 means none matched or the query failed.
            if(list.size() > 0){
                int localID = list.get(0).ModifierID;
                daortMasterModifier.delete(list);
                return localID;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }


}
