/*
 * Downloads the latest server-side IDs of the transaction tables and stores each as that table's
 * last number in RealidSequence, then starts the item image download. Nothing is deleted
 * beforehand: DeleteOldData is empty, and ImportToDB writes only sequence entries. It uses the
 * importer objects solely for their table and column names. A null response, a missing required
 * key or malformed JSON stops the chain and is reported to the listener.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.RealidSequence;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.jsondataimport.ImportCashBankIn;
import com.brinolia.nuta.jsondataimport.ImportCashBankOut;
import com.brinolia.nuta.jsondataimport.ImportPurchase;
import com.brinolia.nuta.jsondataimport.ImportPurchaseItemDetail;
import com.brinolia.nuta.jsondataimport.ImportSale;
import com.brinolia.nuta.jsondataimport.ImportSaleDiningTableDetail;
import com.brinolia.nuta.jsondataimport.ImportSaleDiscountDetail;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetail;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailIngredients;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailModifier;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailProduct;
import com.brinolia.nuta.jsondataimport.ImportSaleItemDetailTax;
import com.brinolia.nuta.jsondataimport.ImportStockOpname;
import com.brinolia.nuta.jsondataimport.ImportStockOpnameDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLatestTransactionID extends DownloadJSON {
    public DownloadLatestTransactionID(String url, Context context, TextView txtStatus, ProgressBar progressBar, DBAdapter DBAdapter, String deviceID, String currentDeviceID, OnDownloadInteractionListener listener) {
        super(url, context, txtStatus, progressBar, DBAdapter, deviceID, currentDeviceID, listener);
    }

    @Override
    protected void onPreExecute() {
        // mTxtStatus must be set for this step.
        UpdateStatus("Sedang mendownload Last ID..");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // No response means a connection failure, and the image download is not started.
            if (s == null)
            {
                ShowErrorInternetConnection();
                return;
            }
            JSONObject obj = new JSONObject(s);
            // Called to keep the step order shared with the other downloaders; it does nothing
            // here.
            DeleteOldData();
            ImportToDB(obj);

            // Next step; it is reached only when every required latest ID was read and written.
            String download_url = NutaEnvironment.get(mContext).varString("export-url") + "getimageitems3";
            DownloadUrlImages download_image = new DownloadUrlImages(download_url, mContext, mTxtStatus, mProgressBar, mDBAdapter, mDeviceID, mCurrentDeviceID, mListener);
            download_image.execute("");

        } catch (JSONException e) {
            mListener.OnDownloadFailed(e);
            e.printStackTrace();
        }
    }

    /**
     * Only sequence numbers are written by this step, so there is nothing to clear first.
     */
    @Override
    protected void DeleteOldData() {

    }

    @Override
    protected void ImportToDB(JSONObject json) throws JSONException {
        UpdateStatus("Sedang mendownload ID Terakhir");

        // No import method is called on these objects; the ones used below supply only tableName
        // and columnRealID.
        ImportSale importSale = new ImportSale(mDBAdapter);
        ImportSaleDiningTableDetail importSaleDiningTableDetail= new ImportSaleDiningTableDetail(mDBAdapter);
        ImportSaleDiscountDetail importSaleDiscountDetail = new ImportSaleDiscountDetail(mDBAdapter);
        ImportSaleItemDetail importSaleItemDetail = new ImportSaleItemDetail(mDBAdapter);
        ImportSaleItemDetailIngredients importSaleItemDetailIngredients = new ImportSaleItemDetailIngredients(mDBAdapter);
        ImportSaleItemDetailModifier importSaleItemDetailModifier = new ImportSaleItemDetailModifier(mDBAdapter);
        ImportSaleItemDetailTax importSaleItemDetailTax = new ImportSaleItemDetailTax(mDBAdapter);
        ImportPurchase importPurchase = new ImportPurchase(mDBAdapter);
        ImportPurchaseItemDetail importPurchaseItemDetail = new ImportPurchaseItemDetail(mDBAdapter);
        ImportStockOpname importStockOpname = new ImportStockOpname(mDBAdapter);
        ImportStockOpnameDetail importStockOpnameDetail = new ImportStockOpnameDetail(mDBAdapter);
        ImportCashBankIn importCashBankIn = new ImportCashBankIn(mDBAdapter);
        ImportCashBankOut importCashBankOut = new ImportCashBankOut(mDBAdapter);
        ImportSaleItemDetailProduct importSaleItemDetailProduct = new ImportSaleItemDetailProduct(mDBAdapter);

        // One progress step for the whole ID download, with no null check, so mProgressBar must be
        // set.
        mProgressBar.setProgress(mProgressBar.getProgress() + 1);
        RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);

        // Here "data" must be an object of latest IDs, not an array as in the master downloads.
        JSONObject jsonData = json.getJSONObject("data");

        // A separate ImportSale instance supplies the sale table name and column for the first
        // sequence update.
        ImportSale iCalonSale = new ImportSale(mDBAdapter);
        // All reads come before any write, so a missing key throws JSONException before any
        // sequence changes, and onPostExecute reports the failure. For example, a response lacking
        // cashbankoutLatestId leaves every sequence as it was.
        int largestID_sale = jsonData.getInt("saleLatestId");
        int largestID_fsale_in = jsonData.getInt("saleitemdetailLatestId");
        int largestID_diningtabledetail = jsonData.getInt("salediningtabledetailLatestId");
        int largestID_saleitemdetailingredients = jsonData.getInt("saleitemdetailingredientsLatestId");
        int largestID_saleitemdetailmodifier = jsonData.getInt("saleitemdetailmodifierLatestId");
        int largestID_salediscountdetail = jsonData.getInt("salediscountdetailLatestId");
        int largestID_saleitemdetailtax = jsonData.getInt("saleitemdetailtaxLatestId");
        int largestID_purchase = jsonData.getInt("purchaseLatestId");
        int largestID_purchaseitemdetail = jsonData.getInt("purchaseitemdetailLatestId");
        int largestID_stockopname = jsonData.getInt("stockopnameLatestId");
        int largestID_stockopnamedetail = jsonData.getInt("stockopnamedetailLatestId");
        int largestID_cashbankin = jsonData.getInt("cashbankinLatestId");
        int largestID_cashbankout = jsonData.getInt("cashbankoutLatestId");
        // Defaults to 0, but is written only when the key exists, so a response without it leaves
        // that sequence untouched.
        int largestID_saleitemdetailproduct = 0;

        if (jsonData.has("saleitemdetailproductLatestId")) { //Khusus Add on Product
            largestID_saleitemdetailproduct = jsonData.getInt("saleitemdetailproductLatestId");
        }


        // Each value is passed as is, without the getLastRealID comparison that DownloadItems and
        // DownloadMasterArea apply.
        RealidSequence.updateLastNomor(mDBAdapter, iCalonSale.tableName, iCalonSale.columnRealID, largestID_sale);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleDiningTableDetail.tableName, importSaleDiningTableDetail.columnRealID, largestID_diningtabledetail);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleDiscountDetail.tableName, importSaleDiscountDetail.columnRealID, largestID_salediscountdetail);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetail.tableName, importSaleItemDetail.columnRealID, largestID_fsale_in);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailIngredients.tableName, importSaleItemDetailIngredients.columnRealID, largestID_saleitemdetailingredients);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailModifier.tableName, importSaleItemDetailModifier.columnRealID, largestID_saleitemdetailmodifier);

        RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailTax.tableName, importSaleItemDetailTax.columnRealID, largestID_saleitemdetailtax);

        RealidSequence.updateLastNomor(mDBAdapter, importPurchase.tableName, importPurchase.columnRealID, largestID_purchase);

        RealidSequence.updateLastNomor(mDBAdapter, importPurchaseItemDetail.tableName, importPurchaseItemDetail.columnRealID, largestID_purchaseitemdetail);

        RealidSequence.updateLastNomor(mDBAdapter, importStockOpname.tableName, importStockOpname.columnRealID, largestID_stockopname);

        RealidSequence.updateLastNomor(mDBAdapter, importStockOpnameDetail.tableName, importStockOpnameDetail.columnRealID, largestID_stockopnamedetail);

        RealidSequence.updateLastNomor(mDBAdapter, importCashBankIn.tableName, importCashBankIn.columnRealID, largestID_cashbankin);

        RealidSequence.updateLastNomor(mDBAdapter, importCashBankOut.tableName, importCashBankOut.columnRealID, largestID_cashbankout);

        // Same key check as above, so the default 0 is never written.
        if (jsonData.has("saleitemdetailproductLatestId")) {
            RealidSequence.updateLastNomor(mDBAdapter, importSaleItemDetailProduct.tableName, importSaleItemDetailProduct.columnRealID, largestID_saleitemdetailproduct);
        }
    }



}
