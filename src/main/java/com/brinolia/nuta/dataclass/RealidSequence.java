/*
 * Keeps one counter row per table and column pair and hands out the next record number from it.
 * getNextNomor reads LastNomor, adds one and writes it back; getLastNomor only reads, and
 * updateLastNomor overwrites it. None of the three creates a counter row, so a pair with no row
 * keeps yielding the default of 1, and all three swallow exceptions.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class RealidSequence
{
    @DatabaseField(generatedId = true)
    public int ColumnID;
    @DatabaseField
    public String TableName;
    @DatabaseField
    public String ColumnName;
    @DatabaseField
    public int LastNomor;

    public RealidSequence() {}

    /**
     * Example: a stored LastNomor of 7 returns 8 and stores 8; a negative value restarts at 1 and
     * stores 1. With no matching row it returns 1 and stores nothing; if a call throws, it returns
     * whatever NextNomor held at that point.
     */
    public static int getNextNomor(Context c, String TableName, String RealColumnName)
    {
        int NextNomor =1;

        try {
            RuntimeExceptionDao<RealidSequence,Integer> daortRealidSequence = DBAdapter.getInstance(c).getDaortRealidSequence();
            RealidSequence seq = null;
            Map<String, Object> mp = new HashMap<>();
            mp.clear();
            mp.put("TableName",TableName);
            mp.put("ColumnName",RealColumnName);
            List<RealidSequence> RealidSequenceList = daortRealidSequence.queryForFieldValues(mp);
            if (RealidSequenceList!= null && RealidSequenceList.size()>0) {
                seq= RealidSequenceList.get(0);
                if (seq.LastNomor <0) {
                    NextNomor = 1;
                } else {
                    NextNomor = seq.LastNomor + 1;
                }
            } else {
                seq=null;
            }
            if (seq!=null) {
                seq.LastNomor=NextNomor;
                daortRealidSequence.update(seq);
            }

        } catch (Exception e) {

        }
        return NextNomor;
    }

    /**
     * Returns the stored LastNomor as is, negative included, or 1 when the pair has no row or the
     * lookup throws.
     */
    public static int getLastNomor(DBAdapter db, String TableName, String RealColumnName) {
        int LastNumber = 1;
        try {
            RuntimeExceptionDao<RealidSequence, Integer> daortRealidSequence = db.getDaortRealidSequence();
            Map<String, Object> mp = new HashMap<>();
            mp.clear();
            mp.put("TableName", TableName);
            mp.put("ColumnName", RealColumnName);
            List<RealidSequence> RealidSequenceList = daortRealidSequence.queryForFieldValues(mp);
            if (RealidSequenceList != null && RealidSequenceList.size() > 0) {
                LastNumber = RealidSequenceList.get(0).LastNomor;
            }
        } catch (Exception e) {
        }
        return LastNumber;
    }

    /**
     * Sets the stored counter to the given value, lower or higher than before; when the pair has
     * no row nothing is written.
     */
    public static void updateLastNomor(DBAdapter db, String TableName, String RealColumnName, int LastNomor) {
        try {
            RuntimeExceptionDao<RealidSequence, Integer> daortRealidSequence = db.getDaortRealidSequence();
            RealidSequence seq = null;
            Map<String, Object> mp = new HashMap<>();
            mp.clear();
            mp.put("TableName", TableName);
            mp.put("ColumnName", RealColumnName);
            List<RealidSequence> RealidSequenceList = daortRealidSequence.queryForFieldValues(mp);
            if (RealidSequenceList != null && RealidSequenceList.size() > 0) {
                seq = RealidSequenceList.get(0);
            } else {    
                seq = null;
            }
            if (seq != null) {
                seq.LastNomor = LastNomor;
                daortRealidSequence.update(seq);
            }
        } catch (Exception e) {
            
        }
    }
}
