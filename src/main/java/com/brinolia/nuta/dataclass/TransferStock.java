/*
 * Stores a stock transfer header as an ORMLite row, together with an in-memory list of its detail
 * rows. addTransferStock first inserts the header to get its generated TransactionID. It then
 * builds a per-day sequential TransferNumber, inserts the non-dummy details, and finally updates
 * the header. updateTransferStock matches stored details against Details_Item: missing rows are
 * deleted, new ones are created and existing ones are updated. getTransferStockByID reloads a
 * header with its details and their master items, and deleteTransferStock removes both after
 * logging them in RecycleBin. Each save method returns an empty string on success or the collected
 * error text.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.StrTanggalJam;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class TransferStock {
    /**
     * Generated by the database on create, which fills it in on this object so the detail rows can
     * reference it.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true) public int TransactionID;
    /**
     * Together with DeviceNo this pair must be unique across the table.
     */
    @DatabaseField(uniqueCombo = true) public int RealTransactionID;
    @DatabaseField(uniqueCombo = true) public int DeviceNo=1;
    @DatabaseField public String TransferNumber ="";
    @DatabaseField public String TransferDate="";
    @DatabaseField public String TransferTime="";
    @DatabaseField public int TransferFromDeviceID=0;
    @DatabaseField public int TransferToDeviceID=0;
    @DatabaseField public boolean IsDetailsSaved;
    @DatabaseField public int SynMode=1;
    @DatabaseField public String CreatedDate="";
    @DatabaseField public String CreatedTime="";
    @DatabaseField public String CreatedBy="";
    @DatabaseField public String EditedDate="";
    @DatabaseField public String EditedTime="";
    @DatabaseField public String EditedBy="";
    @DatabaseField public String PerusahaanID="";
    /**
     * Starts at 1 and is raised by one on every later save of the header.
     */
    @DatabaseField public int RowVersion=1;
    @DatabaseField public int CreatedVersionCode=0;
    @DatabaseField public int EditedVersionCode=0;



    /**
     * Not persisted; the no-argument constructor leaves it null, so callers must set it before any
     * save or delete method iterates it.
     */
    public List<TransferStockDetail> Details_Item;
    public boolean IsEdit;
    
    
    public TransferStock()
    {

    }
    
    /**
     * Only this constructor creates the empty detail list.
     */
    public TransferStock(Context ctx,GoposOptions option)
    {
        Details_Item = new ArrayList<TransferStockDetail>();

    }
    
    public String addTransferStock(Context ctx)
    {
        String result="";

        // An empty detail list only adds a message to the result; the method does not return here,
        // so the save below still runs.
        if(Details_Item.size()==0)
        {
            result=result.concat(ctx.getResources().getString(R.string.physical_stock)+" ");
            result=result.concat(ctx.getResources().getString(R.string.empty_error)).concat("\r\n");
        }
    
        try {
            RuntimeExceptionDao<TransferStock,Integer> daoTransferStock=DBAdapter.getInstance(ctx).getDaortTransferStock();
            RuntimeExceptionDao<TransferStockDetail,Integer> daoTransferStockDetail=DBAdapter.getInstance(ctx).getDaortTransferStockDetail();
    
            GoposOptions options=new GoposOptions().getOptions(ctx);
            this.PerusahaanID=options.PerusahaanID;
            // Stays false until every detail has been inserted, so a header left in this state
            // marks an interrupted save.
            this.IsDetailsSaved =false;
    
            StrTanggalJam Tgl=util.GetTanggalJamNow();
            if(this.TransferDate.isEmpty())
                this.TransferDate=Tgl.Tanggal_yyyy_MM_dd;
            if(this.TransferTime.isEmpty())
                this.TransferTime=Tgl.Jam;
            // Only the prefix is set here; the sequence number is appended after the query below,
            // e.g. "KS/240105/" becomes "KS/240105/4".
            this.TransferNumber="KS/"+Tgl.Tanggal_yyMMdd+"/";
            
            this.CreatedDate=util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime=util.GetTanggalJamNow().Jam;
            this.CreatedBy= LoginHelper.getInstance().getUser().Username;
            // SYN_NONE while the save is incomplete; it becomes SYN_CREATE only after the details
            // are stored.
            this.SynMode=SynModeConstant.SYN_NONE;
            this.CreatedVersionCode=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionCode;
    
    
            //insert TransferStock
            daoTransferStock.create(this);
            //generate TransferNumber
            SQLiteDatabase db=DBAdapter.getInstance(ctx).getReadableDatabase();
            // Strips the "KS/yyMMdd/" prefix from each number with that prefix and takes the
            // highest remaining integer; COALESCE gives 0 when none match, so the first
            // transfer of a day gets suffix 1, e.g. "KS/240105/3" is followed by "KS/240105/4".
            String quuery="\tSELECT COALESCE(MAX(CAST(REPLACE(TransferNumber,?,'') AS INT)),0) LastNo \n"+
                    "\tFROM TransferStock s \n"+
                    "\tWHERE s.TransferNumber LIKE ?\n";
            int lastno=0;
    
            // The first argument is the prefix that REPLACE strips, and the second is the LIKE
            // pattern that matches every number sharing that prefix.
            Cursor cur =db.rawQuery(quuery,new String[]{TransferNumber, TransferNumber + "%"});
    
            // The aggregate yields a single row, so the loop keeps that one value.
            if(cur.moveToFirst()) {
                do {
                    lastno = cur.getInt(0);
                } while(cur.moveToNext());
            }
            TransferNumber =TransferNumber +Integer.toString(lastno+1);
    
            int detailnumber=1;
    
            // insert TransferStock Detail
            for(TransferStockDetail item: Details_Item)
            {
                // Dummy items are skipped and take no number, so three real items among four rows
                // are numbered 1, 2 and 3.
                if(!item.Item.isdummy) {
                    item.DetailNumber=detailnumber;
                    // Uses the ID that was assigned when the header was created above.
                    item.TransactionID=this.TransactionID;
                    item.CreatedVersionCode=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionCode;
                    daoTransferStockDetail.create(item);
                    detailnumber=detailnumber+1;
                }
           }
            this.IsDetailsSaved =true;
            this.SynMode=SynModeConstant.SYN_CREATE;
            this.RowVersion++;
    
            // Writes the final TransferNumber, the saved flag, the sync mode and the raised
            // RowVersion back to the header row.
            daoTransferStock.update(this);
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Errors are appended to any earlier message, so an empty result means success.
            result=result.concat(e.getMessage()).concat("\r\n");
        }
         return result;
    
    }
    
    public String updateTransferStock(Context ctx)
    {
        String result="";
        //remove stored details that are no longer in Details_Item
        try{
            RuntimeExceptionDao<TransferStock,Integer> daoTransferStock=DBAdapter.getInstance(ctx).getDaortTransferStock();
            RuntimeExceptionDao<TransferStockDetail,Integer> daoTransferStockDetail=DBAdapter.getInstance(ctx).getDaortTransferStockDetail();
    
    
            //query for TransferStockDetail
            List<TransferStockDetail> lst_saleDetail=daoTransferStockDetail.queryForEq("TransactionID",this.TransactionID);
            boolean ItemFound=false;
            // Each stored row is searched for by DetailID in the in-memory list; a row that is
            // absent there has been removed by the user.
            for ( TransferStockDetail detail:lst_saleDetail)
            {
                ItemFound=false;
                for(TransferStockDetail ItemChild:this.Details_Item)
                {
                    if(detail.DetailID ==ItemChild.DetailID)
                        ItemFound=true;
                }
                if(!ItemFound) {
                    // Logs the removed detail's DetailID under the detail table name before the
                    // row is deleted.
                    RecycleBin sb= new RecycleBin(ctx);
                    sb.TableName="TransferStockdetail";
                    sb.TransactionID=detail.DetailID;
                    sb.addItem();
                    daoTransferStockDetail.delete(detail);
                }
            }
    
            int detailnumber=1;
            //update TransferStock Detail
            for (TransferStockDetail Item:this.Details_Item){
                if(Item.Item.isdummy)
                    continue;
                // A DetailNumber of 0 marks an item that was never stored, so it is created, while
                // stored items are updated with their RowVersion raised.
                if(Item.DetailNumber==0) {
                    Item.DetailNumber=detailnumber;
                    Item.TransactionID=this.TransactionID;
                    daoTransferStockDetail.create(Item);
                }
                else {
                    Item.SynMode=SynModeConstant.SYN_UPDATE;
                    Item.DetailNumber=detailnumber;
                    Item.RowVersion=Item.RowVersion+1;
                    daoTransferStockDetail.update(Item);
                }
                // Numbering is redone over the remaining real items, e.g. after the second of
                // three is removed, the old third becomes 2.
                detailnumber=detailnumber+1;
            }
            this.SynMode=SynModeConstant.SYN_UPDATE;
            this.EditedDate=util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime=util.GetTanggalJamNow().Jam;
            this.EditedBy=LoginHelper.getInstance().getUser().Username;
            this.RowVersion=this.RowVersion+1;
    
            daoTransferStock.update(this);
    
    
        }
        catch(Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            // Replaces the result with the exception message, so a non-empty string signals
            // failure.
            result="".concat(ex.getMessage()).concat("\r\n");
        }
    
    
        return result;
    
    }
    
    public TransferStock getTransferStockByID(Context ctx, int id)
    {
        TransferStock transferStock;
    
        try{
            RuntimeExceptionDao<TransferStock,Integer> daoTransferStock=DBAdapter.getInstance(ctx).getDaortTransferStock();
            RuntimeExceptionDao<TransferStockDetail,Integer> daoTransferStockDetail=DBAdapter.getInstance(ctx).getDaortTransferStockDetail();
    
            // Any exception in the loading steps falls through to the catch block, which returns a
            // blank header whose Details_Item is null.
            transferStock=daoTransferStock.queryForId(id);
            transferStock.Details_Item=daoTransferStockDetail.queryForEq("TransactionID",transferStock.TransactionID);
            for (TransferStockDetail item : transferStock.Details_Item){
                // Attaches each detail's master item, which later saves read through Item.isdummy.
                item.Item= MasterItem.getItemByID(ctx,item.ItemID);
            }
    
        } catch (Exception e) {
            String err="".concat(e.getMessage()).concat("\r\n");
            transferStock=new TransferStock();
        }
        return transferStock;
    
    }
    
    public static ArrayList<String> getNotes(Context ctx)
    {
        ArrayList<String> ListNotes=new ArrayList<String>();

        SQLiteDatabase db=DBAdapter.getInstance(ctx).getReadableDatabase();
        // Collects each distinct Note across all stored detail rows, whichever transfer they
        // belong to.
        Cursor cur=db.rawQuery("SELECT DISTINCT Note FROM TransferStockDetail",null);
        if(cur.moveToFirst()) {
            do {
                ListNotes.add(cur.getString(0));
            } while (cur.moveToNext());
        }
        return ListNotes;
    }

    /**
     * Logs the header and every in-memory detail to RecycleBin, then deletes the details before
     * the header; the result is always empty.
     */
    public String deleteTransferStock(Context ctx)
    {
        RuntimeExceptionDao<TransferStock,Integer> daoTransferStock=DBAdapter.getInstance(ctx).getDaortTransferStock();
        RuntimeExceptionDao<TransferStockDetail,Integer> daoTransferStockDetail=DBAdapter.getInstance(ctx).getDaortTransferStockDetail();

        String result="";

        RecycleBin sb= new RecycleBin(ctx);
        sb.TableName="TransferStock";
        sb.TransactionID=this.TransactionID;
        sb.addItem();

        for (TransferStockDetail detail:this.Details_Item)
        {
            RecycleBin sr= new RecycleBin(ctx);
            sr.TableName="TransferStockdetail";
            sr.TransactionID=detail.DetailID;
            sr.addItem();
        }

        daoTransferStockDetail.delete(Details_Item);
        daoTransferStock.delete(this);

        return result;
    }



}
