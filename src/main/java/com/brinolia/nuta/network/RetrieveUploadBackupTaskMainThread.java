package com.brinolia.nuta.network;

import android.content.ContentResolver;
import android.content.Context;

/**
 * The backup upload of RetrieveUploadBackupTask run in the calling thread; the backup is named by
 * the outlet ID given (outlet and device, e.g. "12.3").
 */
public class RetrieveUploadBackupTaskMainThread {
    private final RetrieveUploadBackupTask task = new RetrieveUploadBackupTask();

    public void setContext(Context context) {
        task.context = context;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        task.contentResolver = contentResolver;
    }

    public void setLokasiFileBackup(String lokasiFileBackup) {
        task.lokasiFileBackup = lokasiFileBackup;
    }

    public void setOutletID(String outletID) {
        task.OutletID = outletID;
        task.fileName = outletID;
    }

    public String doTaskInMainThread() {
        return task.doInBackground("");
    }
}
