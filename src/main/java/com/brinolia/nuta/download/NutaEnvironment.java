/*
 * Keeps app-wide values in static fields: company, outlet and device identity, the numeric codes
 * for server kinds and download modes, and a key-to-URL map. The map is built once from string
 * resources by the lazily created singleton. Callers first obtain the instance with get(Context),
 * then read entries by key through the var methods. The static identity fields start empty or at
 * defaults and are changed by direct assignment from other code.
 */
package com.brinolia.nuta.download;

import android.content.Context;

import com.brinolia.nuta.R;

import java.util.HashMap;

public class NutaEnvironment {
    public static String PerusahaanID = "";
    public static String PerusahaanName = "";
    public static int DeviceNo = 1;
    public static int OutletID = 0;
    public static String OutletName = "";
    public static String OutletAddress = "";
    public static String UsernameRegistrasi = "";
    public static String UsercloudEmail = "";

    public static int Development = 1234;
    public static int Staging = 7890;
    public static int Production = 4567;

    public static int DownloadMasterOnly = 2345;
    public static int DownloadWithLastTransaction = 6789;

    /**
     * Starts as DownloadMasterOnly. Since it is a public static field, any code can switch it to
     * DownloadWithLastTransaction.
     */
    public static int CurrentDownloadMode = DownloadMasterOnly;

    public static int SELLTYPE_CUSTOM_STARTING_VERSION_CODE = 7300;

    private static NutaEnvironment instance = null;

    /**
     * Creates the instance on first call. If the constructor throws, for example because a
     * resource is missing, the error is printed and null is returned. A later call then tries
     * again.
     */
    public static NutaEnvironment get(Context cx){

        if (instance == null)
        {
            try {

                instance = new NutaEnvironment(cx);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        return instance;

    }

    /**
     * Static but filled by the private constructor, so it stays null until get has built an
     * instance.
     */
    private static HashMap<String, Object> enviromentVairable;
    private NutaEnvironment(Context context){
        String host_backend = context.getResources().getString(R.string.host_backend);
        String host_mynutapos = context.getResources().getString(R.string.mynutapos);
        String host_api = context.getResources().getString(R.string.host_api);
        String host_ws = context.getResources().getString(R.string.host_ws);

        enviromentVairable = new HashMap<>();
        enviromentVairable.put("nutacloud-url-short", host_backend);
        enviromentVairable.put("nutacloud-url", host_backend);
        enviromentVairable.put("mynutapos-url", host_mynutapos);
        // Several entries share one host and differ in suffix. With host_ws "h", basews-url is
        // "h/", ws-url is "h/ws/" and export-url is "h/export/". "nutacloud-url-short" and
        // "nutacloud-url" hold the same value.
        enviromentVairable.put("basews-url", host_ws + '/');
        enviromentVairable.put("ws-url", host_ws + "/ws/");
        enviromentVairable.put("api-url", host_api);
        enviromentVairable.put("export-url", host_ws + "/export/");
        enviromentVairable.put("aktivasi_sumber", "app-staging");
        enviromentVairable.put("reg-firebase", host_backend + "/firebase/register");
    }

    /**
     * Calls toString on the stored value, so an unknown key makes get return null and this throws
     * a NullPointerException.
     */
    public String varString(String key){
        return enviromentVairable.get(key).toString();
    }

    public Integer varInteger(String key){
        return (Integer) enviromentVairable.get(key);
    }

    public Boolean varBoolean(String key){
        return (Boolean) enviromentVairable.get(key);
    }

    public Double varDouble(String key){
        return (Double) enviromentVairable.get(key);
    }

}
