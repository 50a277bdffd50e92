/*
 * Uploads a local database backup file to cloud storage on an AsyncTask background thread, and
 * once the transfer reports completion, posts the backup URL and the outlet id to a server
 * endpoint and logs the reply. Callers set context, lokasiFileBackup and fileName on the public
 * fields before executing; the urls arguments are not read. The result is returned as soon as the
 * upload is queued, so the server call runs later in the transfer callback. An exception is kept
 * in the exception field and gives an empty result.
 */
package com.brinolia.nuta.network;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.download.NutaEnvironment;
import com.brinolia.nuta.service.AwsImageUpload;
import com.brinolia.nuta.service.AwsUploadState;
import com.brinolia.nuta.utils.RestClient;

import java.io.File;

public class RetrieveUploadBackupTask extends AsyncTask<String, Void, String> {

    public String OutletID = "-1";

    public ContentResolver contentResolver;
    public Context context;
    public Exception exception;
    public String fileName;
    public String lokasiFileBackup;

    public RetrieveUploadBackupTask() {
    }

    protected String doInBackground(String... urls) {

        if(OutletID.equals("-1")){
            new AlertDialog.Builder(context)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        try {
            // Loaded here so the completion callback can send the outlet id from the stored
            // options.
            GoposOptions goposOptions = new GoposOptions(context).getOptions(context);

            // A null lokasiFileBackup makes this constructor throw, which lands in the catch below
            // and returns "".
            File file = new File(lokasiFileBackup);
            // A missing file, a directory or an empty path skips the upload but still returns the
            // ".db" name.
            if(file.exists() && file.isFile() && !lokasiFileBackup.isEmpty()){
                AwsImageUpload awsImageUpload = new AwsImageUpload(context);
                // The URL is derived from the same object key (backup directory plus fileName)
                // that is passed to uploadFile below.
                final String backupUrl = NutaSpacesFileRepository.Companion.getBackupUrl( awsImageUpload.BackUpDir()+fileName );
                awsImageUpload.uploadFile(
                        awsImageUpload.BackUpDir()+fileName,
                        file,
                        new AwsUploadState() {
                            @Override
                            public void uploadState(TransferState state) {
                                // Only COMPLETED triggers the report; other transfer states are
                                // ignored.
                                if(state== TransferState.COMPLETED){
                                    Log.e("cekSinkron2: Upload",backupUrl);
                                    // The endpoint is the environment's "api-url" value with
                                    // "/mailer/ceksinkron2" appended.
                                    String nutaposUrl = NutaEnvironment.get(context).varString("api-url")+"/mailer/ceksinkron2";

                                    RestClient validClient = new RestClient(nutaposUrl);
                                    validClient.AddParam("dburl", backupUrl);
                                    validClient.AddParam("i", String.valueOf(goposOptions.OutletID));
                                    validClient.SetRequestMethod(RestClient.RequestMethod.POST);

                                    String textValidated;
                                    try {
                                        // On failure, the exception message, or the exception
                                        // itself when it has none, is logged in place of the
                                        // response.
                                        textValidated = validClient.execute(new String[]{""}).get();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        textValidated = e.getMessage() != null ? e.getMessage() : e.toString();
                                    }

                                    Log.e("cekSinkron2: Response",textValidated);
                                }
                            }
                        },
                        0,
                        "application/octet-stream",
                        "db"
                );
            }
            // For example, fileName "backup1" gives "backup1.db", whether or not an upload was
            // started.
            return fileName+".db";
        } catch (Exception e) {
            this.exception = e;
            return "";
        }
    }

    /**
     * The result string is not used after the task finishes.
     */
    protected void onPostExecute(String feed) {
    }
}
