/*
 * Maps a changelog table keyed by version code and uses the changelog DAO from DBAdapter to list,
 * insert, update and fetch entries. addItem and updateItem persist this object itself, while
 * getChangeLog and getItemByID ignore the instance's fields and only query. Write errors come back
 * as message text ending in CRLF and are also recorded in Crashlytics.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class ChangeLog {
    /**
     * version_code is the primary key, so create fails on a repeated version code and update finds
     * its row through it.
     */
    @DatabaseField(id = true)
    public Integer version_code=0;
    @DatabaseField
    public String release_date="";
    @DatabaseField
    public String version_name="";
    @DatabaseField
    public String image_url="";
    @DatabaseField
    public String title="";
    @DatabaseField
    public String description="";
    /**
     * getChangeLog lists only rows whose value is 0 or below, so any positive value hides an entry
     * from that list.
     */
    @DatabaseField
    public Integer closed =0;

    public ArrayList<ChangeLog> getChangeLog(Context context) throws SQLException {
        ArrayList<ChangeLog> returnList = new ArrayList<>();
        QueryBuilder<ChangeLog, Integer> qb = DBAdapter.getInstance(context).getDaortChangeLog().queryBuilder();
        // Descending order puts the newest version code first.
        qb.orderBy("version_code", false);
        Where<ChangeLog, Integer> where = qb.where();
        where.le("closed", 0);
        PreparedQuery<ChangeLog> preparedQuery = qb.prepare();
        List<ChangeLog> itemList = DBAdapter.getInstance(context).getDaortChangeLog().query(preparedQuery);
        // Query errors are not caught here; they reach the caller as SQLException, unlike the
        // other methods, which return message text.
        returnList = new ArrayList<>(itemList);
        return returnList;
    }

    public String addItem(Context context) {
        String errorMsg = "";
        try {
            DBAdapter.getInstance(context).getDaortChangeLog().create(this);
        } catch (Exception e) {
            // An empty return string means the write succeeded; each failure adds its message and
            // a CRLF.
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return errorMsg;
    }

    public String updateItem(Context context) {
        String errorMsg = "";
        try {
            DBAdapter.getInstance(context).getDaortChangeLog().update(this);
        } catch (Exception e) {
            errorMsg = errorMsg.concat(e.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return errorMsg;
    }

    public ChangeLog getItemByID(Context context, int id) {
        ChangeLog result = new ChangeLog();
        try {
            result = DBAdapter.getInstance(context).getDaortChangeLog().queryForId(id);
        } catch (Exception e) {
            // A lookup failure yields a blank entry with default field values instead of an
            // exception.
            result = new ChangeLog();
        }
        return result;
    }

}
