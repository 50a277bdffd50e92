/*
 * Writes user-to-category link rows from JSON into the local database through an ORMLite DAO taken
 * from the shared DBAdapter. singleImport writes one row keyed by its JSON id,
 * importUserCategories replaces all rows of one user and device with the entries carried in a
 * "categories" field, and singleDelete removes one row by id. The constructor gives the base class
 * the table name and id column that getLastRealID reads. Caught failures are recorded to
 * Crashlytics or logged, and the caller then gets 0 or a partial change instead of an exception.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.CategoriesStr;
import com.brinolia.nuta.dataclass.UserCategory;
import com.brinolia.nuta.dataclass.UserCategoryDTO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportUserCategory extends JsonDataHandler {

    /**
     * Registers table "UserCategory" with "id" as both the real-id column and the primary-key
     * column.
     */
    public ImportUserCategory(DBAdapter dbAdapter) {
        super(dbAdapter, "UserCategory", "id", "id");
    }

    /**
     * Returns the id of the row written, or 0 when a JSON key is missing or a checked SQL error is
     * caught; CHECK_IS_EXIST looks the row up first so an existing one is updated, and any other
     * mode goes straight to insert.
     */
    @Override
    public int singleImport(JSONObject jsonMenuItem, int mode) {
        int RealID = 0;

        try {
            boolean isExist = false;
            UserCategory dtMItem = new UserCategory();

            RuntimeExceptionDao<UserCategory, Integer> syncDao = mDBAdapter.getDaoUserCategory();

            if (mode == CHECK_IS_EXIST) {
                QueryBuilder<UserCategory, Integer> builder = syncDao.queryBuilder();
                Where<UserCategory, Integer> where = builder.where();
                where.eq("ID", jsonMenuItem.getInt("id"));
                List<UserCategory> sync = syncDao.query(builder.prepare());
                // A match reuses the stored entity so update overwrites it; with no match the JSON
                // id is kept, so the inserted row carries the same id as its source.
                if (sync.size() > 0) {
                    dtMItem = sync.get(0);
                    isExist = true;
                } else {
                    dtMItem.setID(jsonMenuItem.getInt("id"));
                }
            } else {
                dtMItem.setID(jsonMenuItem.getInt("id"));
            }

            // These keys are read on both the insert and update paths, so one missing key throws
            // JSONException before anything is written.
            dtMItem.setUserID(jsonMenuItem.getInt("UserID"));
            dtMItem.setUserDeviceNo(jsonMenuItem.getInt("UserDeviceNo"));
            dtMItem.setCategoryDeviceNo(jsonMenuItem.getInt("CategoryDeviceNo"));
            dtMItem.setCategoryID(jsonMenuItem.getInt("CategoryID"));

            if (isExist) {
                syncDao.update(dtMItem);
                Log.d(TAG, "data usercategory in updated!");
            } else {
                syncDao.create(dtMItem);
                Log.d(TAG, "data usercategory inserted!");
            }
            RealID = dtMItem.getID();

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return RealID;
    }

    /**
     * Rows matching UserID and UserDeviceNo are deleted first, then each entry is inserted; if
     * "categories" is absent the user and device end with no rows. An exception part-way leaves
     * the deletions and any inserts made before it in place, as no transaction is opened here.
     */
    public void importUserCategories(JSONObject jsonData) {
        try {
            int id = jsonData.getInt("UserID");
            int uid = jsonData.getInt("UserDeviceNo");
            RuntimeExceptionDao<UserCategory, Integer> syncDao = mDBAdapter.getDaoUserCategory();
            Map<String, Object> columnValues = new HashMap<String, Object>();
            columnValues.put("UserID", id);
            columnValues.put("UserDeviceNo", uid);
            List<UserCategory> userCategoryList = syncDao.queryForFieldValues(columnValues);
            syncDao.delete(userCategoryList);

            if (jsonData.has("categories")) {
                Gson gson = new Gson();
                // The field is read as a string and parsed by Gson, so it must hold JSON text that
                // maps onto CategoriesStr.
                String stringUserCategories = jsonData.getString("categories");

                CategoriesStr userCategories = gson.fromJson(stringUserCategories, CategoriesStr.class);

                for (UserCategoryDTO userCategoryDTO : userCategories) {
                    // Entry fields arrive as strings: "12" becomes 12, while an empty or
                    // non-numeric value throws NumberFormatException and stops the loop.
                    int IdUserCategory = Integer.parseInt(userCategoryDTO.getId());
                    int UserCategoryID = Integer.parseInt(userCategoryDTO.getCategoryID());
                    int UserCategoryDevID = Integer.parseInt(userCategoryDTO.getCategoryDeviceNo());

                    UserCategory userCategory = new UserCategory();
                    userCategory.setID(IdUserCategory);
                    // User and device come from the outer object, not from the entry.
                    userCategory.setUserID(id);
                    userCategory.setUserDeviceNo(uid);
                    userCategory.setCategoryID(UserCategoryID);
                    userCategory.setCategoryDeviceNo(UserCategoryDevID);

                    syncDao.create(userCategory);
                }
            }

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d(TAG, "importUserCategories: " + e);
        }
    }

    @Override
    public int singleDelete(int primaryKey, int mode) {

        try{
            RuntimeExceptionDao<UserCategory, Integer> syncDao = mDBAdapter.getDaoUserCategory();
            List<UserCategory> userCategories = syncDao.queryForEq("ID",primaryKey);

            if (!userCategories.isEmpty()){
                int id = userCategories.get(0).getID();
                syncDao.delete(userCategories.get(0));
                return id;
            }
        }
        catch (Exception e){
            Log.d(TAG, "singleDelete: "+e);
        }

        return 0;
    }
}
