/*
 * Stores a record of one permission request in the local database through ORMLite. The constructor
 * sets defaults, and addItem fills in the device number, the current date and time, the logged-in
 * username, the next real ID and the app version code. It then inserts the row and starts the
 * background worker. Any failure is reported to Crashlytics and returned as message text.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

@DatabaseTable
public class AccessPermission {

    public AccessPermission(){
        DeviceNo=1;
        PermissionDate="";
        PermissionTime="";
        AccessCode="";
        AccessName="";
        ReferenceID=0;
        ReferenceDeviceNo=0;
        ReferenceTable="";
        RequestFromUsername="";
        GivenByUsername="";
        Reason="";
        SynMode=SynModeConstant.SYN_CREATE;
        CreatedVersionCode=0;
    }

    /**
     * Local key generated by the database; the cross-device identity is the RealPermissionID plus
     * DeviceNo pair below.
     */
    @DatabaseField(generatedId = true)
    public int PermissionID;

    /**
     * uniqueCombo with DeviceNo: one real ID can appear on several devices, but only once per
     * device.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealPermissionID;

    @DatabaseField(uniqueCombo = true)
    public int DeviceNo;

    @DatabaseField
    public String PermissionDate;

    @DatabaseField
    public String PermissionTime;

    @DatabaseField
    public String AccessCode;

    @DatabaseField
    public String AccessName;

    @DatabaseField
    public int ReferenceID;

    @DatabaseField
    public int ReferenceDeviceNo;


    @DatabaseField
    public String ReferenceTable;

    @DatabaseField
    public String RequestFromUsername;

    @DatabaseField
    public String GivenByUsername;

    @DatabaseField
    public String Reason;

    @DatabaseField
    public int SynMode;

    @DatabaseField
    public int CreatedVersionCode;

    /**
     * Returns an empty string on success; otherwise it returns the exception message followed by
     * CRLF, and the row may not have been stored.
     */
    public String addItem(Context context)
    {
        String OutError="";
        try{
            DeviceNo=new GoposOptions().getOptions(context).DeviceNo;
            PermissionDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            PermissionTime = util.GetTanggalJamNow().Jam;
            RequestFromUsername= LoginHelper.getInstance().getUser().Username;
            // The next value comes from RealidSequence, keyed by table and column name. It must be
            // set before create so the (RealPermissionID, DeviceNo) pair is complete when the row
            // is inserted.
            RealPermissionID= RealidSequence.getNextNomor(context,"AccessPermission","RealPermissionID");
            RuntimeExceptionDao<AccessPermission,Integer> daoAccessPermission=DBAdapter.getInstance(context).getDaoAccessPermission();
            CreatedVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            daoAccessPermission.create(this);
            // The worker is started only after create has succeeded; a failed insert jumps to the
            // catch and skips it.
            InstanceWorker.INSTANCE.startWorker(context);
        }
        catch (Exception mErr)
        {
            FirebaseCrashlytics.getInstance().recordException(mErr);
            OutError=OutError.concat(mErr.getMessage()).concat("\r\n");
        }
        return OutError;
    }
}
