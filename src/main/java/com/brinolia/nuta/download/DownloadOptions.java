/*
 * Downloads the settings record from the server, rebuilds the local GoposOptions table from it,
 * and then starts the category download. onPostExecute first takes a snapshot of the stored
 * options into oldOptions. ImportToDB needs that snapshot: it copies user names, the outlet and,
 * in DownloadMasterOnly mode, the company, licence and printer fields from it instead of from the
 * server. The table is cleared and refilled only when the response's data array has at least one
 * record, but the chain moves on to DownloadCategory either way. A JSONException writes the
 * snapshot back through Save and reports failure to the listener, and the chain does not continue.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.utils.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOptions extends DownloadJSON
{
    /**
     * Snapshot of the options stored before this download, set in onPostExecute before
     * DeleteOldData runs. ImportToDB dereferences it for every record, so it must be assigned
     * first, and the catch block saves it back when the import fails.
     */
    private GoposOptions oldOptions;

    public DownloadOptions(String URL, Context context, TextView TxtStatus, ProgressBar ProgressBar, DBAdapter dbAdapter,
            String deviceID, String CurrentDeviceID, OnDownloadInteractionListener listener)
    {
        super(URL, context, TxtStatus, ProgressBar, dbAdapter, deviceID, CurrentDeviceID, listener);
    }

    protected void onPreExecute()
    {
        UpdateStatus("Sedang mendownload pengaturan..");
    }

    /**
     * Builds one GoposOptions row for each element of the data array and inserts it, after
     * DeleteOldData has emptied the table. A missing required key makes a get call throw
     * JSONException, which stops the loop and leaves any rows already created for onPostExecute to
     * handle.
     */
    protected void ImportToDB(JSONObject jsonData) throws JSONException
    {
        UpdateStatus("Sedang mendownload pengaturan");
        Log.d("option", "ImportToDB: "+jsonData);
        JSONArray jsonOptions = jsonData.getJSONArray("data");
        for (int i = 0; i < jsonOptions.length(); i++)
        {
            // Advances the shared bar by one per record and republishes it through the register
            // screen's observable so its observers see the new value.
            mProgressBar.setProgress(mProgressBar.getProgress()+ 1);
            RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
            JSONObject jsonChild = jsonOptions.getJSONObject(i);
            GoposOptions goposOptions = new GoposOptions();

            goposOptions.OptionID = jsonChild.getInt("OptionID");
            goposOptions.Language = jsonChild.getInt("Language");

            // These flags are sent as text: only the exact string true sets them, and false, 1 or
            // True all give false. Later flags such as PrintToBar use the integer 1 instead, so
            // check which form a key uses before adding one.
            if (jsonChild.getString("StockModule").equals("true"))
                goposOptions.StockModule = true;
            else
                goposOptions.StockModule = false;

            if (jsonChild.getString("FinanceModule").equals("true"))
                goposOptions.FinanceModule = true;
            else
                goposOptions.FinanceModule = false;

            if (jsonChild.getString("PurchaseModule").equals("true"))
                goposOptions.PurchaseModule = true;
            else
                goposOptions.PurchaseModule = false;

            if (jsonChild.getString("EDCModule").equals("true"))
                goposOptions.EDC_Module = true;
            else
                goposOptions.EDC_Module = false;

            // The account names always come from the previous local options and never from the
            // server, so a download keeps the registered user names as they were.
            goposOptions.UserName = oldOptions.UserName;
            goposOptions.UsernameRegistrasi = oldOptions.UsernameRegistrasi;

            goposOptions.StockMinus = jsonChild.getInt("StockMinus");
            goposOptions.MoneyMinus = jsonChild.getInt("MoneyMinus");

            if (jsonChild.getString("Tax").equals("true"))
                goposOptions.Tax = true;
            else
                goposOptions.Tax = false;

            goposOptions.SaleLayoutMode = jsonChild.getInt("SaleLayoutMode");

            if (jsonChild.getString("ShowSearchTextField").equals("true"))
                goposOptions.ShowSearchTextField = true;
            else
                goposOptions.ShowSearchTextField = false;

            if (jsonChild.getString("SupportBarcode").equals("true"))
                goposOptions.SupportBarcode = true;
            else
                goposOptions.SupportBarcode = false;

            if (jsonChild.getString("MultiAccount").equals("true"))
                goposOptions.MultiAccount = true;
            else
                goposOptions.MultiAccount = false;

            // In DownloadMasterOnly mode the company details, receipt tax label and label paper
            // size are kept from the snapshot. In every other mode they come from the server, and
            // the tax label is reset to the fixed text Pajak.
            if (NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadMasterOnly)
            {
                goposOptions.CompanyName = oldOptions.CompanyName;
                goposOptions.CompanyAddress = oldOptions.CompanyAddress;
                goposOptions.ShowTips = oldOptions.ShowTips;
                goposOptions.PrinterBarTSPLPaperSize = oldOptions.PrinterBarTSPLPaperSize;
                goposOptions.CompanyPhone = oldOptions.CompanyPhone;
                goposOptions.CompanyEmail = oldOptions.CompanyEmail;
                goposOptions.MobilePhone = oldOptions.MobilePhone;
                goposOptions.TaxLabelInReceipt = oldOptions.TaxLabelInReceipt;
            }
            else
            {
                goposOptions.CompanyName = jsonChild.getString("CompanyName");
                goposOptions.CompanyAddress = jsonChild.getString("CompanyAddress");
                goposOptions.CompanyPhone = jsonChild.getString("CompanyPhone");
                goposOptions.ShowTips = jsonChild.getString("ShowTips");
                goposOptions.PrinterBarTSPLPaperSize = jsonChild.getInt("PrinterBarTSPLPaperSize");
                goposOptions.CompanyEmail = jsonChild.getString("CompanyEmail");
                goposOptions.MobilePhone = jsonChild.getString("MobilePhone");
                goposOptions.TaxLabelInReceipt = "Pajak";
            }

            goposOptions.CompanyLogoLink = jsonChild.getString("CompanyLogoLink");

            if (jsonChild.getString("PrintOnce").equals("true"))
                goposOptions.PrintOnce = true;
            else
                goposOptions.PrintOnce = false;

            goposOptions.PrinterMacAddress = jsonChild.getString("PrinterMacAddress");

            if (jsonChild.getString("UseBluetoothPrinter").equals("true"))
                goposOptions.UseBluetoothPrinter = true;
            else
                goposOptions.UseBluetoothPrinter = false;

            if (jsonChild.getString("UseWifiPrinter").equals("true"))
                goposOptions.UseWifiPrinter = true;
            else
                goposOptions.UseWifiPrinter = false;

            // An empty value gets a default of one month after the current date, in yyyy-MM-dd
            // form. Calendar.add clamps the day, so adding a month from the 31st when the next
            // month has 30 days gives the 30th. In DownloadMasterOnly mode this result is replaced
            // again from the snapshot below.
            goposOptions.FiturMejaAktifSampai = jsonChild.getString("FiturMejaAktifSampai");
            if(goposOptions.FiturMejaAktifSampai == null || goposOptions.FiturMejaAktifSampai.isEmpty())
            {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.getTime();
                cal.add(Calendar.MONTH,1);
                goposOptions.FiturMejaAktifSampai = dateFormat.format(cal.getTime());

            }

            // DownloadMasterOnly keeps the install and expiry values, booking and coupon codes,
            // trial state, bar printer settings, table feature end and DeviceNo from the snapshot.
            // Other modes read these from the server, pass the two dates through util.encrypt
            // before storing them, and do not assign DeviceNo.
            if (NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadMasterOnly)
            {
                goposOptions.tglInstall = oldOptions.tglInstall;
                goposOptions.setTglExpired(oldOptions.getExpired());
                goposOptions.kodeBooking = oldOptions.kodeBooking;
                goposOptions.kodeKupon = oldOptions.kodeKupon;
                goposOptions.isTrial = oldOptions.isTrial;
                goposOptions.PrintToBar = oldOptions.PrintToBar;
                goposOptions.BarPrinterMacAddress = oldOptions.BarPrinterMacAddress;
                goposOptions.FiturMejaAktifSampai = oldOptions.FiturMejaAktifSampai;
                goposOptions.DeviceNo = oldOptions.DeviceNo;
            }
            else
            {
                goposOptions.tglInstall = util.encrypt(mContext, jsonChild.getString("TglInstall"));
                goposOptions.setTglExpired(util.encrypt(mContext, jsonChild.getString("TglExpired")));
                goposOptions.kodeBooking = jsonChild.getString("KodeBooking");
                goposOptions.kodeKupon = jsonChild.getString("KodeKupon");
                goposOptions.isTrial = jsonChild.getString("IsTrial").equals("true");
                goposOptions.PrintToBar = (jsonChild.getInt("PrintToBar") == 1);
                goposOptions.BarPrinterMacAddress = jsonChild.getString("BarPrinterMacAddress");
            }

            goposOptions.JudulPromo = jsonChild.getString("JudulPromo");
            goposOptions.DeskripsiPromo = jsonChild.getString("DeskripsiPromo");
            goposOptions.Website = jsonChild.getString("Website");
            goposOptions.ImgPromoLink = jsonChild.getString("ImgPromoLink");

            goposOptions.GridSize = jsonChild.getInt("GridSize");
            goposOptions.PerusahaanID = jsonChild.getString("PerusahaanID");

            if (jsonChild.getString("MenuRacikan").equals("true"))
                goposOptions.MenuRacikan = true;
            else
                goposOptions.MenuRacikan = false;

            goposOptions.TMPrinter = jsonChild.getInt("TMPrinter");


            // Keys checked only with has are optional; when absent, the field keeps whatever value
            // a new GoposOptions starts with.
            if(jsonChild.has("Absensi"))
                goposOptions.Absensi = jsonChild.getInt("Absensi");

            if(jsonChild.has("mynutapos_session"))
                goposOptions.MyNutaposSession = jsonChild.getInt("mynutapos_session");

            // A missing referral code is stored as an empty string rather than left at its
            // default.
            if(jsonChild.has("ReferalCode"))
            {
                Log.e("DownloadOptions", "Referal Code ada");
                goposOptions.ReferalCode = jsonChild.getString("ReferalCode");
            }
            else
            {
                goposOptions.ReferalCode = "";
                Log.e("DownloadOptions", "Referal Code tidak ada");
            }

            goposOptions.CetakPesanan = (jsonChild.getInt("CetakPesanan") == 1);
            goposOptions.CetakIsiPaketDiKasir = jsonChild.getInt("CetakIsiPaketDiKasir");
            goposOptions.Kasir58Autocut = jsonChild.getInt("Kasir58Autocut");

            // This runs after UseBluetoothPrinter and TMPrinter were read from the server. On a
            // device whose name contains sunmi in any letter case, the forced values therefore
            // win; moving this block earlier would let the server values overwrite them.
            String deviceManufacturer = getDeviceName();
            if (deviceManufacturer.toLowerCase().contains("sunmi"))
            {
                goposOptions.UseBluetoothPrinter = true;
                goposOptions.TMPrinter = 3;
            }

            goposOptions.FootNoteSatu = jsonChild.getString("FootNoteSatu");
            goposOptions.FootNoteDua = jsonChild.getString("FootNoteDua");
            goposOptions.FootNoteTiga = jsonChild.getString("FootNoteTiga");
            goposOptions.FootNoteEmpat = jsonChild.getString("FootNoteEmpat");
            goposOptions.PriceIncludeTax = (jsonChild.getInt("PriceIncludeTax") == 1);
            goposOptions.TaxPercent = jsonChild.getDouble("TaxPercent");

            goposOptions.PrintToKitchen = (jsonChild.getInt("PrintToKitchen") == 1);
            goposOptions.KitchenPrinterMacAddress = jsonChild.getString("KitchenPrinterMacAddress");

            goposOptions.SendReceiptToCustomerViaEmail = (jsonChild.getInt("SendReceiptToCustomerViaEmail") == 1);
            goposOptions.DiningTable = (jsonChild.getInt("DiningTable") == 1);
            goposOptions.NumColumnDiningTable = jsonChild.getInt("NumColumnDiningTable");
            goposOptions.LoggedinUsername = jsonChild.getString("LoggedinUsername");
            goposOptions.PriceVariation = (jsonChild.getInt("PriceVariation") == 1);
            goposOptions.StockModifier = (jsonChild.getInt("StockModifier") == 1);
            goposOptions.RoundingInTransaction = (jsonChild.getInt("RoundingInTransaction") == 1);
            goposOptions.RoundingTo = jsonChild.getInt("RoundingTo");
            // These keys are optional and may also be JSON null. Both checks are needed because
            // getInt throws JSONException on a null value.
            if(jsonChild.has("RoundingMode") && !jsonChild.isNull("RoundingMode"))
                goposOptions.RoundingMode = jsonChild.getInt("RoundingMode");

            if(jsonChild.has("DownPayment") && !jsonChild.isNull("DownPayment"))
                goposOptions.DownPayment = (jsonChild.getInt("DownPayment") == 1);

            if(jsonChild.has("QtyPrintReceipt") && !jsonChild.isNull("QtyPrintReceipt"))
                goposOptions.QtyPrintReceipt = jsonChild.getInt("QtyPrintReceipt");

            if(jsonChild.has("QtyPrintOrder") && !jsonChild.isNull("QtyPrintOrder"))
                goposOptions.QtyPrintOrder = jsonChild.getInt("QtyPrintOrder");

            if(jsonChild.has("TipePembayaranTunai") && !jsonChild.isNull("TipePembayaranTunai"))
                goposOptions.TipePembayaranTunai = (jsonChild.getInt("TipePembayaranTunai") == 1);
            if(jsonChild.has("TipePembayaranNonTunai") && !jsonChild.isNull("TipePembayaranNonTunai"))
                goposOptions.TipePembayaranNonTunai = (jsonChild.getInt("TipePembayaranNonTunai") == 1);
            if(jsonChild.has("TipePembayaranCampuran") && !jsonChild.isNull("TipePembayaranCampuran"))
                goposOptions.TipePembayaranCampuran = (jsonChild.getInt("TipePembayaranCampuran") == 1);
            if(jsonChild.has("TipePembayaranDompetDigital") && !jsonChild.isNull("TipePembayaranDompetDigital"))
                goposOptions.TipePembayaranDompetDigital = (jsonChild.getInt("TipePembayaranDompetDigital") == 1);
            if(jsonChild.has("TipePembayaranEDC") && !jsonChild.isNull("TipePembayaranEDC"))
                goposOptions.TipePembayaranEDC = (jsonChild.getInt("TipePembayaranEDC") == 1);
            if(jsonChild.has("TipePembayaranTransfer") && !jsonChild.isNull("TipePembayaranTransfer"))
                goposOptions.TipePembayaranTransfer = (jsonChild.getInt("TipePembayaranTransfer") == 1);
            if(jsonChild.has("TipePembayaranQRStatis") && !jsonChild.isNull("TipePembayaranQRStatis"))
                goposOptions.TipePembayaranQRStatis = (jsonChild.getInt("TipePembayaranQRStatis") == 1);
            if(jsonChild.has("MultiDevice") && !jsonChild.isNull("MultiDevice"))
                goposOptions.MultiDevice = jsonChild.getInt("MultiDevice") == 1;
            if(jsonChild.has("WaitressModule") && !jsonChild.isNull("WaitressModule"))
                goposOptions.WaitressModule = jsonChild.getInt("WaitressModule") == 1;
            if(jsonChild.has("WaitressRequired") && !jsonChild.isNull("WaitressRequired"))
                goposOptions.WaitressRequired = jsonChild.getInt("WaitressRequired") == 1;
            if(jsonChild.has("IsSaleNote") && !jsonChild.isNull("IsSaleNote"))
                goposOptions.IsSaleNote = jsonChild.getInt("IsSaleNote");

            // A rounding step of 0 is replaced by 100, so 0 becomes 100 while any other value,
            // such as 500, is kept.
            if (goposOptions.RoundingTo == 0)
                goposOptions.RoundingTo = 100;

            if (jsonChild.has("booking"))
                goposOptions.Booking = jsonChild.getInt("booking");

            if (jsonChild.has("DepositPelanggan"))
                goposOptions.DepositPelanggan = jsonChild.getInt("DepositPelanggan");

            // optDouble falls back to 0.0 when the value cannot be read as a number.
            if (jsonChild.has("topup_minimal"))
                goposOptions.TopUpMinimal = jsonChild.optDouble("topup_minimal", 0.0);

            goposOptions.RowVersion = jsonChild.getInt("RowVersion");
            goposOptions.CreatedVersionCode = jsonChild.getInt("CreatedVersionCode");
            goposOptions.EditedVersionCode = jsonChild.getInt("EditedVersionCode");

            // Records whose edited version code is below 60, for example 59, get
            // IngredientsPriceHasUpdated set to false. At 60 or above the field keeps its default.
            if (goposOptions.EditedVersionCode < 60) {
                goposOptions.IngredientsPriceHasUpdated = false;
            }

            // OutletName always comes from the snapshot. DownloadWithLastTransaction clears
            // OutletID to 0 and leaves Verified at its default; any other mode keeps the old
            // OutletID and sets Verified to true.
            goposOptions.OutletName = oldOptions.OutletName;
            if (NutaEnvironment.CurrentDownloadMode == NutaEnvironment.DownloadWithLastTransaction)
            {
                goposOptions.OutletID = 0;
            }
            else
            {
                goposOptions.OutletID = oldOptions.OutletID;
                goposOptions.Verified = true;
            }

            // Keys read with opt fall back to the given default when absent or unreadable.
            // billing_type, AllowDifferentDate and IsAccounting default to 1; the rest default to
            // 0 or an empty string.
            goposOptions.TopUpBalance = jsonChild.optDouble("topup_balance", 0.0);
            goposOptions.ServiceFee = jsonChild.optDouble("service_fee", 0.0);
            goposOptions.BillingType = jsonChild.optInt("billing_type", 1);
            goposOptions.WarningBalance = jsonChild.optDouble("warning_balance", 0.0);
            goposOptions.IsLoyalty = jsonChild.optInt("IsLoyalty", 0);

            goposOptions.AccessPermission = jsonChild.optInt("AccessPermission", 0);
            goposOptions.AllowDifferentDate = jsonChild.optInt("AllowDifferentDate", 1);
            goposOptions.IsAccounting = jsonChild.optInt("IsAccounting", 1);
            goposOptions.AccountingAktifSampai = jsonChild.optString("AccountingAktifSampai", "");

            goposOptions.PreviousDatabaseVersion = oldOptions.PreviousDatabaseVersion;

            // create inserts a new row for each element, so a data array of two objects yields two
            // option rows.
            RuntimeExceptionDao<GoposOptions, Integer> GoposOptionsDao = mDBAdapter.getDaortGoposOptions();
            GoposOptionsDao.create(goposOptions);
        }
    }

    /**
     * Removes every stored GoposOptions row one at a time. It is called only when the response has
     * at least one record, so an empty response never wipes the settings.
     */
    protected void DeleteOldData()
    {
        UpdateStatus("Deleting Options..");

        RuntimeExceptionDao<GoposOptions, Integer> GoposOptionsDao = mDBAdapter.getDaortGoposOptions();
        List<GoposOptions> goposOptions = GoposOptionsDao.queryForAll();
        for (GoposOptions option : goposOptions)
        {
            GoposOptionsDao.delete(option);
        }
    }

    /**
     * Response handler that drives the options step. A null body means the request failed: only
     * the connection error is shown, and the next download is not started.
     */
    protected void onPostExecute(String JsonData)
    {
        super.onPostExecute(JsonData);
        try
        {
            if (JsonData == null)
            {
                ShowErrorInternetConnection();
            }
            else
            {
                JSONObject jsonSource = new JSONObject(JsonData);
                // The snapshot must be taken before DeleteOldData. Deleting first would leave
                // nothing to copy the user, outlet and master-only fields from.
                oldOptions = new GoposOptions().getOptions(mContext);
                JSONArray jsonOptions = jsonSource.getJSONArray("data");
                // An empty data array skips both delete and import, which keeps the current
                // settings, but the chain still continues to categories.
                if (jsonOptions.length() > 0)
                {
                    DeleteOldData();
                    ImportToDB(jsonSource);
                }

                // Next step of the chain; it reuses the same status view, progress bar, adapter,
                // device IDs and listener.
                DownloadCategory downloadCategory = new DownloadCategory(
                        NutaEnvironment.get(mContext).varString("export-url") + "getcategory",
                        mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
                downloadCategory.execute("");
            }
        }
        catch (JSONException e)
        {
            new GoposOptions();
            // Restore the options that were loaded before the failed import
            if (oldOptions != null)
                oldOptions.Save(mContext);
            // Reporting failure here ends the chain, since DownloadCategory is started only on the
            // success path.
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a display name from Build.MANUFACTURER and Build.MODEL. A model that already begins
     * with the manufacturer text (case-sensitive) is used alone, so manufacturer acme with model
     * acme X1 gives Acme X1. Otherwise the two are joined, so model X1 also gives Acme X1.
     */
    private String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character. Null or empty input gives an empty string, and text
     * that already starts with a capital is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
