/*
 * Downloads queued images one at a time, saves each under a random name in a nuta/download folder
 * under Pictures, and writes the saved path into the matching local record. The queue is the
 * static ImageURLS list shared by every instance: each task takes its last entry, and
 * doInBackground fetches it. onPostExecute then passes the result to afterDownloadGambar, which
 * updates the options, a cash bank in or out row, or a master item row, removes the entry and
 * starts a fresh task for the next one. When the list is empty it clears the image loader caches
 * and deletes the download folder. If a status view was given, it also saves registration data to
 * the options and moves to another activity.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.BaseActivity;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.CashBankIn;
import com.brinolia.nuta.dataclass.CashBankOut;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.MasterItem;
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.dataclass.User;
import com.brinolia.nuta.feature.home.MainActivity;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.feature.setting.SettingCopyDataActivity;
import com.brinolia.nuta.feature.slide.RegisterSuccessActivity;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Takes string parameters it ignores, publishes integer percentages, and yields a file path or
 * error text.
 */
public class DownloadGambar extends AsyncTask<String, Integer, String> {
    ProgressBar ImageDownloadProgressBar;
    /**
     * Shared queue of pending images. The last element is always the one in progress, so entries
     * are handled from the end of the list backwards. Because it is static, it outlives each task
     * in the chain.
     */
    public static ArrayList<ImageItem> ImageURLS = new ArrayList<>();
    private Context mContext;
    /**
     * Called once per finished task: OnDownloadComplete when afterDownloadGambar returns true,
     * OnDownloadFailed with the result text otherwise.
     */
    DownloadJSON.OnDownloadInteractionListener mListener;
    /**
     * A null status view marks a run without UI. Progress, alerts and activity changes are
     * skipped, and downloaded flags are set on the records instead.
     */
    TextView mTxtStatus;

    public DownloadGambar(Context mContext,TextView mTxtStatus,ProgressBar Pgbar,DownloadJSON.OnDownloadInteractionListener mListener) {
        this.mContext = mContext;
        this.mTxtStatus = mTxtStatus;
        this.ImageDownloadProgressBar = Pgbar;
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        // Shows the file name of the entry about to be fetched and how many are still queued,
        // including this one. For example, three entries left displays kurang 3.
        if (mTxtStatus != null){
            if (ImageURLS.size() > 0){
                String fileName= FilenameUtils.getName(ImageURLS.get(ImageURLS.size()-1).Url);
                mTxtStatus.setText("Sedang mendownload gambar : "+fileName+", kurang "+ImageURLS.size());
            }

        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        return doDownloadGambar();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // True covers both a saved image and the final empty-queue step, so the listener also gets
        // OnDownloadComplete for tasks that only handed off to the next task.
        if ( afterDownloadGambar(result) ){
           mListener.OnDownloadComplete();
        }else{
            mListener.OnDownloadFailed(new Exception(result));
        }
    }

    /**
     * Fetches the last queued URL and returns the saved file path. It returns an empty string when
     * the queue is empty or the server answers anything but 200, and text starting with Error when
     * an exception is thrown. It does not remove the entry; afterDownloadGambar does that.
     */
    public String doDownloadGambar(){
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String fileImage = "";
        try {
            if (ImageURLS.size() <= 0){return "";}
            URL url = new URL(ImageURLS.get(ImageURLS.size()-1).Url);
            // The extension comes from the URL text, so .../menu/nasi.jpg gives jpg. A URL with no
            // extension leaves the saved name ending in a bare dot.
            String fileNameExt= FilenameUtils.getExtension(url.toString());
            // Wrapped by Firebase Performance so the request is traced.
            connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.getResponseCode();
                connection.getResponseMessage();
                // An empty string carries no error prefix, so afterDownloadGambar treats it as
                // success and stores an empty link for this entry.
                return "";
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            String DownloadPath= "";
            // Android 10 and later use the app's own external Pictures folder; older versions use
            // the shared public Pictures folder. Both get nuta/download/ appended below.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                File dirImage = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                DownloadPath = dirImage+"/"+"nuta"+"/";

            } else{
                File dirImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                DownloadPath = dirImage+"/"+"nuta"+"/";
            }
            DownloadPath = DownloadPath+"download"+"/";

            File dir = new File(DownloadPath);
            if(!dir.exists()) {
                // The folder must exist before FileOutputStream can create a file inside it.
                dir.mkdirs();
            }

            input = connection.getInputStream();

            // A random UUID name keeps repeated downloads of the same URL from overwriting one
            // another.
            fileImage = DownloadPath+ UUID.randomUUID().toString() + "." + fileNameExt;
            File fileimage = new File(fileImage);
            if (fileimage.exists())fileimage.delete();

            output = new FileOutputStream(fileImage);

            // Copies the body in 4 KB chunks.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    break;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            return fileImage;
        } catch (Exception e) {
            // This prefix matches the Error check in afterDownloadGambar, which shows the message
            // and returns false.
            return "Error :"+ e.getMessage();
        } finally {
            // Streams close before the connection is released. Close failures are ignored so that
            // disconnect still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Defaults to not a master-item download, not an update, and a SyncOrder of -1.
     */
    public boolean afterDownloadGambar(String result){
        return afterDownloadGambar(result, false,false);
    }

    /**
     * Passes SyncOrder -1 when the caller gives none.
     */
    public boolean afterDownloadGambar(String result, boolean isDownloadMasterItem, boolean isUpdate){
        return afterDownloadGambar(result, isDownloadMasterItem, -1, isUpdate);
    }

    /**
     * Decides by the text of result. Null, a Server returned HTTP prefix or an Error prefix each
     * alert and reset the progress UI when a status view exists, then return false without
     * touching the queue. Any other value, including an empty string, is taken as the saved path
     * of the last queued entry and returns true.
     */
    public boolean afterDownloadGambar(String result, boolean isDownloadMasterItem,int SyncOrder, boolean isUpdate) {
        if (result == null ) {
            if(mTxtStatus!=null) {
                util.Alert(mContext, mContext.getResources().getString(R.string.check_internet_connection) + "\nSilahkan ulangi setelah internet menyala.");
                // Resets the bar and status so a retry starts from zero.
                ImageDownloadProgressBar.setProgress(0);
                mTxtStatus.setText("");
            }
            return false;
        } else if(result.startsWith("Server returned HTTP")){
            if(mTxtStatus!=null) {
                util.Alert(mContext, mContext.getResources().getString(R.string.check_internet_connection) + "\nSilahkan ulangi setelah internet menyala.\n" + "Pesan Error : " + result);
                ImageDownloadProgressBar.setProgress(0);
                mTxtStatus.setText("");
            }
            return false;

        }else if (result.startsWith("Error")) {
            if(mTxtStatus!=null) {
                util.Alert(mContext, "Pesan Error : " + result);
                ImageDownloadProgressBar.setProgress(0);
                mTxtStatus.setText("");
            }
            return false;
        }
        else{
            // An empty queue skips straight to the finishing work in the outer else.
            if (ImageURLS.size() > 0){
                ImageItem curImageItem = ImageURLS.get(ImageURLS.size()-1);

                if(result==null)result="";
                if(mTxtStatus!=null) {
                    // Progress moves one step per processed image, and the bar is republished
                    // through the registration screen's observable.
                    ImageDownloadProgressBar.setProgress(ImageDownloadProgressBar.getProgress() + 1);
                    RegisterCloudActivity.Companion.getProgressBarObservable().setValue(ImageDownloadProgressBar);
                }
                // Needs at least one GoposOptions row; get(0) throws otherwise.
                GoposOptions options = DBAdapter.getInstance(mContext).getDaortGoposOptions().queryForAll().get(0);
                // Entries with this ItemID store the path in the options' CompanyLogoLinkTmp
                // instead of a table row.
                if(curImageItem.ItemID==999999999){
                    options.CompanyLogoLinkTmp = (result ==null? "" :result);
                    options.Save(mContext);
                }else {
                    Map<String, Object> params;
                    // Tablename picks the table. Cash bank rows are matched by RealTransactionID
                    // and DeviceNo; anything else is treated as a master item and matched by
                    // RealItemID and DeviceNo. When no row matches, nothing is written, but the
                    // entry is still removed below.
                    if (curImageItem.Tablename.equals("cashbankin")) {
                        params = new HashMap<String, Object>();
                        params.put("RealTransactionID", curImageItem.ItemID);
                        params.put("DeviceNo", curImageItem.DeviceNo);
                        List<CashBankIn> cashBankIns = DBAdapter.getInstance(mContext).getDaortCashBankIn().queryForFieldValues(params);
                        if (cashBankIns != null) {
                            if (cashBankIns.size() > 0) {
                                CashBankIn cashBankIn = cashBankIns.get(0);
                                cashBankIn.ImageLink = (result == null ? "" : result);
                                cashBankIn.IsImageSync = true;
                                // Only runs without a status view mark the image as downloaded.
                                // Cash bank out rows never get this flag here.
                                if (mTxtStatus == null) {
                                    cashBankIn.IsImageDownloaded = true;
                                }
                                // An options OutletID of 0 falls back to NutaEnvironment.OutletID.
                                int OutlID = options.OutletID == 0 ? NutaEnvironment.OutletID : options.OutletID;
                                cashBankIn.UpdateImageLinkCashBankIn(DBAdapter.getInstance(mContext).getDaortCashBankIn(), isDownloadMasterItem, OutlID,SyncOrder,mContext);
                            }
                        }
                    } else if(curImageItem.Tablename.equals("cashbankout")) {
                        params = new HashMap<String, Object>();
                        params.put("RealTransactionID", curImageItem.ItemID);
                        params.put("DeviceNo", curImageItem.DeviceNo);
                        List<CashBankOut> cashBankOuts = DBAdapter.getInstance(mContext).getDaortCashBankOut().queryForFieldValues(params);
                        if (cashBankOuts != null) {
                            if (cashBankOuts.size() > 0) {
                                CashBankOut cashBankOut = cashBankOuts.get(0);
                                cashBankOut.ImageLink = (result == null ? "" : result);
                                cashBankOut.IsImageSync = true;
                                int OutlID = options.OutletID == 0 ? NutaEnvironment.OutletID : options.OutletID;
                                cashBankOut.UpdateImageLinkCashBankOut(DBAdapter.getInstance(mContext).getDaortCashBankOut(), isDownloadMasterItem, OutlID,SyncOrder,mContext);
                            }
                        }
                    }else{
                        params = new HashMap<String, Object>();
                        params.put("RealItemID", curImageItem.ItemID);
                        params.put("DeviceNo", curImageItem.DeviceNo);
                        List<MasterItem> masterItems = DBAdapter.getInstance(mContext).getMasterItemRuntimeDao().queryForFieldValues(params);
                        if (masterItems != null) {
                            if (masterItems.size() > 0) {
                                MasterItem masterItem = masterItems.get(0);
                                // Master items receive the path in ImageLinkTmp, not ImageLink as
                                // the cash bank rows do, and pass isUpdate on to UpdateImageLink3.
                                masterItem.ImageLinkTmp = (result == null ? "" : result);
                                masterItem.IsImageSync = true;
                                if (mTxtStatus == null) {
                                    masterItem.ImageHasBeenDownloaded = true;
                                }
                                int OutlID = options.OutletID == 0 ? NutaEnvironment.OutletID : options.OutletID;
                                masterItem.UpdateImageLink3(DBAdapter.getInstance(mContext).getMasterItemRuntimeDao(), isDownloadMasterItem, OutlID,SyncOrder,mContext,isUpdate);
                            }
                        }


                    }

                }

                // Removing the entry before starting the next task is what advances the queue,
                // since the new task reads the new last element.
                ImageURLS.remove(curImageItem);
                if (ImageURLS.size() > 0){
                    // Each image gets its own task because an AsyncTask instance can be executed
                    // only once.
                    DownloadGambar downloadGambar = new DownloadGambar(mContext,mTxtStatus,ImageDownloadProgressBar,mListener);
                    downloadGambar.execute("");
                }else{



                    try{
                        // Cache failures are only logged and do not stop the cleanup.
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                    }catch (Exception e){
                        Log.e("gagal clear cache",e.toString());
                    }

                    String path="";
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        File dirImage = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        path = dirImage.toString()+"/nuta/download";

                    }else{
                        File dirImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        path = dirImage.toString()+"/nuta/download";
                    }

                    File dir = new File(path);
                    if(dir.exists()) {
                        // The whole download folder is removed together with everything in it.
                        deleteRecursive(dir);
                    }

                    if(mTxtStatus!=null) {
                        // Master-only download: saves the registration username, company name and
                        // outlet name, finishes the copy, and restarts into MainActivity from the
                        // copy-data screen or RegisterSuccessActivity otherwise. mContext must be
                        // a BaseActivity for the restart cast.
                        if(NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadMasterOnly){

                            GoposOptions currentOptions = new GoposOptions().getOptions(mContext);
                            currentOptions.UsernameRegistrasi = NutaEnvironment.UsernameRegistrasi;
                            currentOptions.CompanyName = NutaEnvironment.PerusahaanName;
                            currentOptions.OutletName = NutaEnvironment.OutletName;
                            currentOptions.Save(mContext);

                            Log.d("ini log perusahaan", NutaEnvironment.PerusahaanName);
                            Log.d("ini log perusahaan", NutaEnvironment.OutletName);

                            MasterItemNotDownloaded.finishCopySelftOutlet(mContext);

                            mTxtStatus.setText("Selesai aplikasi akan restart");

                            Intent intent;

                            if (mContext instanceof SettingCopyDataActivity) {

                                intent = new Intent(mContext, MainActivity.class);

                            } else {

                                intent = new Intent(mContext, RegisterSuccessActivity.class);

                            }

                            // CLEAR_TOP drops activities above the target if it is already in the
                            // stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            ((BaseActivity) mContext).RestartActivity(intent);

                        }
                        else {
                            // Full registration: the options take the company, outlet, device and
                            // email values from NutaEnvironment and are marked verified.
                            GoposOptions currentOptions = new GoposOptions().getOptions(mContext);
                            currentOptions.PerusahaanID = NutaEnvironment.PerusahaanID;
                            currentOptions.CompanyName = NutaEnvironment.PerusahaanName;
                            currentOptions.CompanyAddress = NutaEnvironment.OutletAddress;
                            currentOptions.OutletID = NutaEnvironment.OutletID;
                            currentOptions.DeviceNo = NutaEnvironment.DeviceNo;
                            currentOptions.OutletName = NutaEnvironment.OutletName;
                            currentOptions.CompanyEmail = NutaEnvironment.UsercloudEmail;
                            currentOptions.UsernameRegistrasi = NutaEnvironment.UsernameRegistrasi;
                            currentOptions.Verified = true;
                            currentOptions.Save(mContext);
                            List<User> Users = DBAdapter.getInstance(mContext).getDaortUser().queryForEq("Username", "Admin");
                            User admin;

                            // Creates an Admin user if none exists, with a new RealUserID and
                            // SYN_CREATE mode. If the package lookup fails, CreatedVersionCode is
                            // simply left unset.
                            if ((Users == null) || Users.size() == 0) {
                                admin = new User("Admin", "12345", User.ADMIN, mContext);
                                admin.SynMode = SynModeConstant.SYN_CREATE;
                                admin.DeviceNo = NutaEnvironment.DeviceNo;
                                admin.RealUserID = RealidSequence.getNextNomor(mContext, "User", "RealUserID");
                                try {
                                    PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                                    admin.CreatedVersionCode = info.versionCode;
                                } catch (Exception e) {

                                }
                                DBAdapter.getInstance(mContext).getDaortUser().create(admin);
                            }  else{
                                admin = Users.get(0);
                            }
                            // The admin, new or existing, becomes the logged-in user before
                            // MainActivity opens. mContext must be a RegisterCloudActivity for the
                            // finish cast.
                            LoginHelper.getInstance().setLoggedInUser(admin);

                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);

                            ((RegisterCloudActivity) mContext).finish();
                        }
                    }




                }
            }else{



                // Same cleanup as after the last image, reached when afterDownloadGambar runs with
                // an already empty queue.
                try{
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                }catch (Exception e){
                    Log.e("gagal clear cache",e.toString());
                }

                String path="";
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    File dirImage = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    path = dirImage.toString()+"/nuta/download";

                }else{
                    File dirImage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    path = dirImage.toString()+"/nuta/download";
                }

               File dir = new File(path);
                if(dir.exists()) {
                    deleteRecursive(dir);
                }

                    if(mTxtStatus!=null) {
                        // Unlike the branch above, the master-only path here does not save names
                        // to the options, and the full path below neither creates nor logs in an
                        // Admin user.
                        if (NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadMasterOnly) {

                            MasterItemNotDownloaded.finishCopySelftOutlet(mContext);

                            mTxtStatus.setText("Selesai aplikasi akan restart");

                            Intent intent;

                            if (mContext instanceof SettingCopyDataActivity) {

                                intent = new Intent(mContext, MainActivity.class);

                            } else {

                                intent = new Intent(mContext, RegisterSuccessActivity.class);

                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            ((BaseActivity) mContext).RestartActivity(intent);
                        } else {
                            GoposOptions options = new GoposOptions().getOptions(mContext);
                            options.PerusahaanID = NutaEnvironment.PerusahaanID;
                            options.CompanyName = NutaEnvironment.PerusahaanName;
                            options.CompanyAddress = NutaEnvironment.OutletAddress;
                            options.OutletID = NutaEnvironment.OutletID;
                            options.DeviceNo = NutaEnvironment.DeviceNo;
                            options.OutletName = NutaEnvironment.OutletName;
                            options.CompanyEmail = NutaEnvironment.UsercloudEmail;
                            options.UsernameRegistrasi = NutaEnvironment.UsernameRegistrasi;
                            options.Verified = true;
                            options.Save(mContext);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);

                            ((RegisterCloudActivity) mContext).finish();
                        }
                    }

            }
        }
        return true;
    }



    /**
     * Deletes children first because File.delete fails on a non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
