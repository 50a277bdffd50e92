/*
 * Builds a single new stock opname from the quantities the server sends for each item. Every
 * detail records the app's current balance for that item as StockByApp and the server quantity as
 * RealStock. Balances come from a map computed once before the loop. The opname is saved only when
 * at least one row arrived. Parse errors are only printed: the listener is not called, and no
 * further download is started here.
 */
package com.brinolia.nuta.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.Stock;
import com.brinolia.nuta.dataclass.StockOpname;
import com.brinolia.nuta.dataclass.StockOpnameDetail;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStock extends DownloadJSON{

    public DownloadStock(String URL_Name, Context g, TextView txtStatus, ProgressBar pb,
                                   DBAdapter _DBAdapter, String devid, String current_devid, OnDownloadInteractionListener _listener){
        super(URL_Name,g,txtStatus,pb,_DBAdapter,devid,current_devid,_listener);
    }

    @Override
    protected  void onPreExecute(){
        UpdateStatus("Sedang mendownload stok..");
    }

    @Override
    protected void onPostExecute(String result_json){
        // result_json is parsed without a null check.
        super.onPostExecute(result_json);
        try{
            JSONObject jsonobj = new JSONObject(result_json);
            DeleteOldData();
            ImportToDB(jsonobj);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    protected void ImportToDB(JSONObject jsObj){
        try {
            UpdateStatus("Sedang mendownload Stock Opname");
            JSONArray jsonarray = jsObj.getJSONArray("data");
            StockOpname mStockOpname = new StockOpname();
            mStockOpname.Details_Item = new ArrayList<StockOpnameDetail>();
            mStockOpname.SynMode = SynModeConstant.SYN_NONE;
            // The balances of all items are computed once, from freshly loaded options, so each
            // row needs only a map lookup.
            HashMap<String,Stock> dict = Stock.getDictStockBalanceAllItem(mContext,new GoposOptions().getOptions(mContext));
            for (int i=0; i < jsonarray.length(); i++) {
                mProgressBar.setProgress(mProgressBar.getProgress()+1);
                RegisterCloudActivity.Companion.getProgressBarObservable().setValue(mProgressBar);
                JSONObject e = jsonarray.getJSONObject(i);
                StockOpnameDetail stockopnamedetail = new StockOpnameDetail();
                stockopnamedetail.ItemID = e.getInt("ItemID");
                // Stays 0 when the map holds no balance for the item's key.
                stockopnamedetail.StockByApp = 0d;
                // The map is keyed by "ItemID.ItemDeviceNo" strings, so the lookup builds the
                // same key.
                String key = stockopnamedetail.ItemID + "." + stockopnamedetail.ItemDeviceNo;
                if(dict.containsKey(key)){
                    stockopnamedetail.StockByApp = dict.get(key).Balance;
                }
                // For example, an app balance of 12 and a server Qty of 15 yield a detail with
                // StockByApp 12 and RealStock 15.
                stockopnamedetail.RealStock = e.getDouble("Qty");
                stockopnamedetail.Note = "Saldo Pindahan";
                stockopnamedetail.SynMode = SynModeConstant.SYN_NONE;
                mStockOpname.Details_Item.add(stockopnamedetail);
            }
            // An empty "data" array produces no stock opname at all, rather than a header with no
            // details.
            if(mStockOpname.Details_Item.size()>0){
                mStockOpname.addStockOpname(mContext);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Filled by DeleteOldData with every stock opname header and detail currently stored.
     */
    List<StockOpname> items;
    List<StockOpnameDetail> items2;
    // Only loads the existing stock opname records; nothing is deleted here.
    protected void DeleteOldData(){
        UpdateStatus("Deleting StockOpname");
        items = mDBAdapter.getDaortStockOpname().queryForAll();
        items2 = mDBAdapter.getDaortStockOpnameDetail().queryForAll();
    }
}
