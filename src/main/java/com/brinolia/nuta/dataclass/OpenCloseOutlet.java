/*
 * Persists one cash shift per device, from opening to closing, with its cash totals, and looks
 * shifts up by state. addOpenCloseOutlet stamps the device number and a RealOpenID drawn from
 * RealidSequence and inserts the header only. updateOpenCloseOutlet then syncs the in-memory
 * DetailCloseOutlet list to OpenCloseOutletDetail rows matched on OpenID and OpenDeviceNo, so a
 * shift must be added or loaded before it is updated. A shift counts as open when OpenDate is
 * non-empty and CloseDate is empty, and as closed when both are non-empty; both save methods start
 * InstanceWorker after writing.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class OpenCloseOutlet
{
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int OpenID;
    /**
     * RealOpenID together with DeviceNo must be unique as a pair, so the same RealOpenID can recur
     * on different devices; detail rows point at a shift by this pair.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealOpenID;
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo=1;
    @DatabaseField
    public String OpenDate = "";
    @DatabaseField
    public String OpenTime = "";
    @DatabaseField
    public String OpenedBy = "";
    @DatabaseField
    public String CloseDate = "";
    @DatabaseField
    public String CloseTime = "";
    @DatabaseField
    public String ClosedBy = "";
    @DatabaseField
    public double StartingCash=0;
    @DatabaseField
    public double StartingCashOri=-1;
    @DatabaseField
    public double TotalSales=0;
    @DatabaseField
    public double TotalCashSales=0;
    @DatabaseField
    public double OtherIncome=0;
    @DatabaseField
    public double Expense=0;
    @DatabaseField
    public double Withdrawal=0;
    @DatabaseField
    public double ExpectedBalance=0;
    @DatabaseField
    public double ActualBalance=0;
    @DatabaseField
    public double Difference=0;

    @DatabaseField
    public int SynMode=1;
    @DatabaseField
    public int RowVersion=1;
    @DatabaseField
    public int CreatedVersionCode=0;
    @DatabaseField
    public int EditedVersionCode=0;

    // tidak disimpan ke database
    public ArrayList<OpenCloseOutletDetail> DetailCloseOutlet = new ArrayList<>();


    /**
     * Looks up by the generated OpenID key, not RealOpenID; ORMLite returns null when no row has
     * that ID.
     */
    public static OpenCloseOutlet getByID(Context context, Integer id){
        RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
        return daortOpenCloseOutlet.queryForId(id);
    }

    /**
     * Matches on the RealOpenID and DeviceNo pair and returns the first hit. When none exists it
     * returns a fresh instance with OpenID 0 and empty dates rather than null, so callers must
     * test fields, not null.
     */
    public static OpenCloseOutlet getByIDAndDeviceNo(Context context, Integer realOpenID, Integer DeviceNo){
        RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
        Map<String, Object> mp = new HashMap<>();
        mp.put("RealOpenID",realOpenID);
        mp.put("DeviceNo",DeviceNo);
        List<OpenCloseOutlet> Openings = daortOpenCloseOutlet.queryForFieldValues(mp);
        if(Openings.size()>0) {
            return Openings.get(0);
        }else{
            return new OpenCloseOutlet();
        }
    }

    /**
     * Inserts this shift as a new row and returns an empty string, or the exception message plus
     * CRLF if any step throws. Entries in DetailCloseOutlet are not written here; only
     * updateOpenCloseOutlet stores them.
     */
    public String addOpenCloseOutlet(Context context){
        String sReturn = validateBeforeSave(context);
        if (!sReturn.isEmpty()) return sReturn;
        try {
            this.DeviceNo=new GoposOptions().getOptions(context).DeviceNo;
            this.RealOpenID=RealidSequence.getNextNomor(context,"OpenCloseOutlet","RealOpenID");
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            // versionCode of the installed package records which app build created the row.
            this.CreatedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daortOpenCloseOutlet.create(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            sReturn += e.getMessage() + "\r\n";
        }
        return sReturn;
    }

    /**
     * Writes header and detail changes for an already stored shift, relying on OpenID, RealOpenID
     * and DeviceNo matching the stored row, since they select the row to update and the details to
     * sync. Returns an empty string on success or the exception message plus CRLF; steps done
     * before a failure stay written.
     */
    public String updateOpenCloseOutlet(Context context){
        String sReturn = validateBeforeSave(context);
        if (!sReturn.isEmpty()) return sReturn;
        try {
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            RuntimeExceptionDao<OpenCloseOutletDetail,Integer> daortDetail = DBAdapter.getInstance(context).getDaortOpenCloseOutletDetail();
            Map<String, Object> mp = new HashMap<>();
            mp.put("OpenID",this.RealOpenID);
            mp.put("OpenDeviceNo",this.DeviceNo);
            // Stored details of this shift, matched by the parent's RealOpenID and DeviceNo rather
            // than its generated OpenID.
            List<OpenCloseOutletDetail> openingDetail = daortDetail.queryForFieldValues(mp);
            boolean bFound = false;
            // Deletes each stored detail whose DetailID no longer appears in DetailCloseOutlet, so
            // dropping an entry from the list removes its row on the next update.
            for (OpenCloseOutletDetail productDetail : openingDetail) {
                bFound=false;
                for (OpenCloseOutletDetail invoiceDetail : this.DetailCloseOutlet) {
                    if (productDetail.DetailID == invoiceDetail.DetailID) {
                        bFound=true;
                    }
                }
                if (!bFound) {
                    daortDetail.delete(productDetail);
                }
            }
            //upsert
            int num=1;
            // Walks the list in order and renumbers DetailNumber from 1; e.g. entries [existing,
            // new, existing] get 1, 2, 3 and only the middle one is inserted. DetailID 0 marks an
            // entry not yet stored.
            for (OpenCloseOutletDetail detail: DetailCloseOutlet) {
                if (detail.DetailID==0) {
                    detail.DetailNumber=num;
                    detail.OpenID=this.RealOpenID;
                    detail.OpenDeviceNo=this.DeviceNo;
                    detail.DeviceNo=this.DeviceNo;
                    // New details get their own RealDetailID from the OpenCloseOutletDetail
                    // sequence and take this shift's DeviceNo for both their own and their parent
                    // device fields.
                    detail.RealDetailID=RealidSequence.getNextNomor(context,"OpenCloseOutletDetail", "RealDetailID");
                    daortDetail.create(detail);
                } else {
                    // Stored details are marked SYN_UPDATE and their RowVersion raised by one,
                    // e.g. 3 becomes 4, on every call even when nothing in them changed.
                    detail.SynMode = SynModeConstant.SYN_UPDATE;
                    detail.DetailNumber=num;
                    detail.RowVersion = detail.RowVersion + 1;
                    // Existing details keep their RealDetailID; one is drawn only when the row
                    // has none yet.
                    if (detail.RealDetailID==0) {
                        detail.RealDetailID=RealidSequence.getNextNomor(context,"OpenCloseOutletDetail", "RealDetailID");
                    }
                    daortDetail.update(detail);
                }
                num++;
            }

            // The header gets the same SYN_UPDATE mark and RowVersion increment, and
            // EditedVersionCode records the current app build.
            this.SynMode=SynModeConstant.SYN_UPDATE;
            this.RowVersion=this.RowVersion+1;
            this.EditedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daortOpenCloseOutlet.update(this);
            InstanceWorker.INSTANCE.startWorker(context);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            sReturn += e.getMessage() + "\r\n";
        }
        return sReturn;
    }

    /**
     * Returns this device's newest open shift, taking DeviceNo from GoposOptions; null when none
     * is open or when the query throws.
     */
    public static OpenCloseOutlet getOutletOpening(Context context)
    {
        OpenCloseOutlet openCloseOutlet=null;
        try {
            GoposOptions Options = new GoposOptions().getOptions(context);
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            // Descending OpenID puts the most recently inserted shift first, and the loop keeps
            // only that first row.
            PreparedQuery<OpenCloseOutlet> SQL = daortOpenCloseOutlet.queryBuilder().orderBy("OpenID",false)
                    .where().ne("OpenDate","")
                    .and().eq("CloseDate","")
                    .and().eq("DeviceNo",Options.DeviceNo).prepare();
            List<OpenCloseOutlet> openCloseOutlets = daortOpenCloseOutlet.query(SQL);
            for (OpenCloseOutlet outlet : openCloseOutlets) {
                openCloseOutlet = outlet;
                break;
            }
        }
        catch (Exception e)
        {
            String cl = e.getMessage();
        }
        return openCloseOutlet;
    }

    /**
     * Same query as getOutletOpening without the CloseDate test, so it returns this device's
     * newest opened shift whether closed or not; null if none or on error.
     */
    public static OpenCloseOutlet getLastShift(Context context) {
        OpenCloseOutlet openCloseOutlet=null;
        try {
            GoposOptions Options = new GoposOptions().getOptions(context);
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            PreparedQuery<OpenCloseOutlet> SQL = daortOpenCloseOutlet.queryBuilder().orderBy("OpenID",false)
                    .where().ne("OpenDate","")
                    .and().eq("DeviceNo",Options.DeviceNo).prepare();
            List<OpenCloseOutlet> openCloseOutlets = daortOpenCloseOutlet.query(SQL);
            for (OpenCloseOutlet outlet : openCloseOutlets) {
                openCloseOutlet = outlet;
                break;
            }
        }
        catch (Exception e)
        {
            String cl = e.getMessage();
        }
        return openCloseOutlet;
    }

    /**
     * Newest open shift of the given device, ordered by RealOpenID instead of OpenID; null when
     * none is open or on error.
     */
    public static OpenCloseOutlet getOutletOpeningByDevice(Context context, int DeviceNo)
    {
        OpenCloseOutlet openCloseOutlet=null;
        try {
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            PreparedQuery<OpenCloseOutlet> SQL = daortOpenCloseOutlet.queryBuilder().orderBy("RealOpenID",false)
                    .where().eq("DeviceNo",DeviceNo)
                    .and().ne("OpenDate","")
                    .and().eq("CloseDate","").prepare();
            List<OpenCloseOutlet> openCloseOutlets = daortOpenCloseOutlet.query(SQL);
            for (OpenCloseOutlet outlet : openCloseOutlets) {
                openCloseOutlet = outlet;
                break;
            }
        }
        catch (Exception e)
        {
            String cl = e.getMessage();
        }
        return openCloseOutlet;
    }

    /**
     * Newest closed shift across all devices, since no DeviceNo filter is applied; null if none or
     * on error.
     */
    public static OpenCloseOutlet getLastOutletClosed(Context context) {
        OpenCloseOutlet openCloseOutlet=null;
        try {
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            // The concatenation yields CloseDate<>'' so only rows with both dates filled are
            // returned.
            String query = "SELECT * FROM OpenCloseOutlet WHERE OpenDate<>\'\' AND CloseDate<>\'" + "\' ORDER BY OpenID DESC";
            GenericRawResults<OpenCloseOutlet> rawResults = daortOpenCloseOutlet.queryRaw(query,daortOpenCloseOutlet.getRawRowMapper());
            List<OpenCloseOutlet> openCloseOutlets = rawResults.getResults();
            for (OpenCloseOutlet outlet : openCloseOutlets) {
                openCloseOutlet = outlet;
                break;
            }
        } catch (Exception e) {
            String cl = e.getMessage();
        }
        return openCloseOutlet;
    }

    /**
     * Newest closed shift of the given device by descending OpenID; exceptions are reported to
     * Crashlytics and yield null.
     */
    public static OpenCloseOutlet getLastOutletClosedByDevice(Context context, int DeviceNo)
    {
        OpenCloseOutlet openCloseOutlet=null;
        try {
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
                    PreparedQuery<OpenCloseOutlet> SQL = daortOpenCloseOutlet.queryBuilder().orderBy("OpenID",false)
                    .where().eq("DeviceNo",DeviceNo)
                    .and().ne("OpenDate","")
                    .and().ne("CloseDate","").prepare();
            List<OpenCloseOutlet> openCloseOutlets = daortOpenCloseOutlet.query(SQL);
            for (OpenCloseOutlet outlet : openCloseOutlets) {
                openCloseOutlet = outlet;
                break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return openCloseOutlet;
    }

    /**
     * Returns true when the given device has at least one closed shift; false when it has none or
     * the query throws.
     */
    public static boolean isAdaRiwayat(Context context, int DeviceNo)
    {
        OpenCloseOutlet openCloseOutlets=null;
        try {
            RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpenCloseOutlet = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
            String query = "SELECT * FROM OpenCloseOutlet WHERE DeviceNo=? AND OpenDate<>'' AND CloseDate<>'' ORDER BY OpenID DESC";
            // DeviceNo is bound as a string argument to the ? placeholder.
            GenericRawResults<OpenCloseOutlet> rawResults = daortOpenCloseOutlet.queryRaw(query,daortOpenCloseOutlet.getRawRowMapper(), Integer.toString(DeviceNo));
            List<OpenCloseOutlet> adaRiwayat = rawResults.getResults();
            for (OpenCloseOutlet outlet : adaRiwayat) {
                openCloseOutlets = outlet;
                break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (openCloseOutlets == null) return false;
        return true;
    }

    /**
     * Returns the given device's closed shifts whose CloseDate lies between FromDate and toDate
     * inclusive, each with DetailCloseOutlet filled from stored details. Dates are compared as
     * strings, so both bounds must use CloseDate's format. On an exception it returns the shifts
     * collected up to that point.
     */
    public static ArrayList<OpenCloseOutlet> getBetweenDate(Context context, String FromDate, String toDate, int DeviceNo) {
        ArrayList<OpenCloseOutlet> Openings = new ArrayList<>();
        RuntimeExceptionDao<OpenCloseOutlet,Integer> daortOpen = DBAdapter.getInstance(context).getDaortOpenCloseOutlet();
        RuntimeExceptionDao<OpenCloseOutletDetail,Integer> daortDetail = DBAdapter.getInstance(context).getDaortOpenCloseOutletDetail();
        try {
            PreparedQuery<OpenCloseOutlet> SQL = daortOpen.queryBuilder()
                    .where().ge("CloseDate",FromDate)
                    .and().le("CloseDate",toDate)
                    .and().ne("CloseDate","")
                    .and().eq("DeviceNo",DeviceNo).prepare();
            List<OpenCloseOutlet> openingList = daortOpen.query(SQL);
            for(OpenCloseOutlet openCloseOutlet: openingList) {
                Map<String, Object> mp = new HashMap<>();
                mp.put("OpenID",openCloseOutlet.RealOpenID);
                mp.put("OpenDeviceNo",openCloseOutlet.DeviceNo);
                List<OpenCloseOutletDetail> openingDetail = daortDetail.queryForFieldValues(mp);
                for (OpenCloseOutletDetail detail : openingDetail) {
                    openCloseOutlet.DetailCloseOutlet.add(detail);
                }
                Openings.add(openCloseOutlet);
            }
        }
        catch (Exception e)
        {}
        return Openings;
    }

    /**
     * Both save methods stop and return this string when it is non-empty; as written it returns an
     * empty string, so every save proceeds.
     */
    private String validateBeforeSave(Context context){
        String sReturn="";
        return sReturn;
    }

}
