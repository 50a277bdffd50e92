/*
 * Builds stock reports by merging every stock movement source (purchases, sales, sale ingredients
 * and modifiers, stock corrections, and transfers in and out) into one stream of signed quantities
 * with UNION ALL over raw SQLite SQL. Private getters each return a SELECT that ends in an open
 * WHERE clause. The public methods append date and item filters to them and run the combined query
 * through DBAdapter's readable database. Results come back as Stock rows: a running stock card for
 * one item, per-item balances, a moving-average cost list, or a period summary. The balance and
 * summary methods first seed one Stock per stock-tracked MasterItem in a map keyed
 * "itemID.deviceNo", then fill in quantities from grouped sums.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stock serves both as one row of a stock card or average-cost list and as one item's balance or
 * summary, so each method fills only the fields its report needs.
 */
public class Stock {
    /**
     * ItemID and ItemDeviceNo together identify an item, matching MasterItem.RealItemID and
     * MasterItem.DeviceNo; the default device number is 1.
     */
    public int ItemID=0, ItemDeviceNo = 1;
    /**
     * Date and Time hold the transaction date and time as read from the database; Date is passed
     * through util.TanggalToIndo when the Language option is 1.
     */
    public String ItemName ="", Unit = "PCS", Date="", Time="" ;
    public String  TransactionName ="", TransactionNumber="";
    public int TransactionDetailID=0;
    public String Note= "";
    /**
     * Quantity is signed: positive adds stock and negative removes it. On card rows QtyIn and
     * QtyOut split it into two non-negative parts, while getStockSummary reuses them as transfer
     * totals, where QtyOut stays negative.
     */
    public double Quantity=0 ,QtyIn=0, QtyOut=0,UnitPrice=0, SellPrice=0,AveragePrice=0,Profit=0;
    /**
     * Balance is the running stock after this row on a card, or the item's total stock on a
     * balance row.
     */
    public double Balance=0;
    /**
     * masterItem is set by getStockBalance, the seeding balance methods,
     * getStockBalanceByIDandDeviceNo and getStockAverage; getStockCard leaves it null.
     */
    public MasterItem masterItem;
    /**
     * These five are filled only by getStockSummary, which derives EndingBalance from the other
     * four plus QtyIn and QtyOut.
     */
    public double BeginningBalance=0,QtyPurchase=0,QtySale=0,QtyAdjust=0,EndingBalance=0;

    /**
     * Each purchase detail line becomes one positive movement. The supplier name, or "-" when the
     * LEFT JOIN finds no supplier, is put in front of the line's note.
     */
    private static String getQPurchase(Context context){
        android.content.res.Resources res = context.getResources();
        // Column order must match the other getters because UNION ALL aligns columns by position:
        // item id, transaction name, number, detail id, date, time, note, quantity, unit price,
        // device number, read by callers as indices 0 to 9.
        String sql = "SELECT ItemID,'"+res.getString(R.string.purchase)+"' TransactionName,\n" +
                        "PurchaseNumber ||'('||CAST(DetailNumber AS VarChar)||')' TransactionNumber, DetailID TransactionDetailID, PurchaseDate TransactionDate,\n" +
                        "PurchaseTime TransactionTime,\n" +
                        "'Supplier: '||COALESCE(ms.SupplierName,'-') || '. '||d.Note "+context.getResources().getString(R.string.note)+", d.Quantity, \n" +
                                                 "d.UnitPrice, d.ItemDeviceNo\n" +
                                                 "FROM Purchase p INNER JOIN PurchaseItemDetail d\n" +
                                                 "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo \n"+
                                                 "LEFT JOIN MasterSupplier ms ON ms.RealSupplierID = p.SupplierID AND ms.DeviceNo=p.SupplierDeviceNo";

        // The always-true condition lets every caller append its own filters starting with "AND"
        // without checking whether a WHERE clause already exists.
        sql +="\nWHERE 1=1";
        return sql;
    }
    /**
     * Sales are negative movements, e.g. d.Quantity 5, QtyCanceled 2 and QtyCanceler 0 give
     * -(5+0-2) = -3. A sale counts only when its cash and bank down payments sum to zero or it is
     * not pending.
     */
    private static String getQSale(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT ItemID,'"+res.getString(R.string.sale)+"' TransactionName,\n" +
                "SaleNumber ||'('||CAST(DetailNumber AS VarChar)||')' TransactionNumber, DetailID TransactionDetailID, SaleDate TransactionDate,\n" +
                "SaleTime TransactionTime,\n" +
                "'Customer: '||COALESCE(p.CustomerName,'-') || '. '||d.Note "+context.getResources().getString(R.string.note)+", -(d.Quantity+d.QtyCanceler-d.QtyCanceled) AS Quantity, d.UnitPrice, d.ItemDeviceNo\n" +
                "FROM Sale p INNER JOIN SaleItemDetail d\n" +
                "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
                "WHERE (CashDownPayment+BankDownPayment=0 OR Pending=0)";
        return sql;
    }

    /**
     * Each ingredient consumed by a sold line becomes a negative movement for the ingredient item,
     * so IngredientsID fills the item id column. The net amount is QtyUsed minus QtyUsedCancel,
     * the unit price is fixed at 0, and the same pending-sale filter applies.
     */
    private static String getQSaleIngredients(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT IngredientsID,'"+res.getString(R.string.sale)+"' TransactionName,\n" +
                                                "SaleNumber || '('||CAST(DetailNumber AS VarChar)||')' TransactionNumber, DetailIngredientsID TransactionDetailID, SaleDate TransactionDate,\n" +
                                                "SaleTime TransactionTime,\n" +
                                                "'Customer: '||COALESCE(p.CustomerName,'-') || '. ' "+res.getString(R.string.note)+", -(d.QtyUsed-d.QtyUsedCancel) AS Quantity, 0 AS UnitPrice, d.IngredientsDeviceNo\n" +
                                                "FROM Sale p INNER JOIN SaleItemDetailIngredients d\n" +
                                                "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
                                                "WHERE (CashDownPayment+BankDownPayment=0 OR Pending=0)";
        return sql;
    }

    /**
     * Modifier ingredients are also deducted from the ingredient item, here as QtyUsed -
     * QtyUsedCancel + QtyUsedCanceler; for example 4 - 1 + 0 becomes -3 after the sign flip.
     */
    private static String getQSaleModifier(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT IngredientsID,'"+res.getString(R.string.sale)+"' TransactionName,\n" +
                "SaleNumber || '('||CAST(DetailNumber AS VarChar)||')' TransactionNumber, SaleDetailModifierID TransactionDetailID, SaleDate TransactionDate,\n" +
                "SaleTime TransactionTime,\n" +
                "'Customer: '||COALESCE(p.CustomerName,'-') || '. ' "+res.getString(R.string.note)+", -(d.QtyUsed-d.QtyUsedCancel+d.QtyUsedCanceler) AS Quantity, 0 AS UnitPrice, d.IngredientsDeviceNo\n" +
                "FROM Sale p INNER JOIN SaleItemDetailModifier d\n" +
                "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
                "WHERE (CashDownPayment+BankDownPayment=0 OR Pending=0)";
        return sql;
    }

    /**
     * A stock correction moves stock by the gap between counted and recorded stock: RealStock 8
     * against StockByApp 10 gives -2, and 12 against 10 gives +2. The unit price is 0.
     */
    private static String getQStockOpname(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT ItemID,'"+res.getString(R.string.menu_koreksi_stok)+"' TransactionName,\n" +
                    "StockOpnameNumber ||'('||CAST(DetailNumber AS VarChar)||')' TransactionNumber,\n" +
                    "DetailID TransactionDetailID, StockOpnameDate TransactionDate,\n" +
                    "StockOpnameTime TransactionTime,\n" +
                    "'Note: '||d.Note "+res.getString(R.string.note)+", d.RealStock-d.StockByApp AS Quantity, 0 AS UnitPrice, d.ItemDeviceNo \n" +
                    "FROM StockOpname p INNER JOIN StockOpnameDetail d\n" +
                    "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo\n" +
                    "WHERE 1=1";
        return sql;
    }

    /**
     * Inbound transfers count with a positive quantity, and only when the destination device id
     * matches an OutletID in GoposOptions, so transfers to other outlets drop out.
     */
    private static String getQTransferIn(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT ItemID,'"+res.getString(R.string.menu_koreksi_stok)+"' TransactionName,\n" +
                "TransferNumber ||'('||CAST(DetailNumber AS VarChar)||')' TransactionNumber,\n" +
                "DetailID TransactionDetailID, TransferDate TransactionDate,\n" +
                "TransferTime TransactionTime,\n" +
                "'Note: '||d.Note "+res.getString(R.string.note)+", Quantity AS Quantity, 0 AS UnitPrice, d.ItemDeviceNo \n" +
                "FROM TransferStock p INNER JOIN TransferStockDetail d\n" +
                "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo INNER JOIN GoposOptions g ON g.OutletID=p.TransferToDeviceID\n" +
                "WHERE 1=1";
        return sql;
    }

    /**
     * Outbound transfers mirror the inbound query: the quantity is negated and the source device
     * id, not the destination, must match a GoposOptions OutletID.
     */
    private static String getQTransferOut(Context context){
        android.content.res.Resources res = context.getResources();
        String sql = "SELECT ItemID,'"+res.getString(R.string.menu_koreksi_stok)+"' TransactionName,\n" +
                "TransferNumber ||'('||CAST(DetailNumber AS VarChar)||')' TransactionNumber,\n" +
                "DetailID TransactionDetailID, TransferDate TransactionDate,\n" +
                "TransferTime TransactionTime,\n" +
                "'Note: '||d.Note "+res.getString(R.string.note)+", -Quantity AS Quantity, 0 AS UnitPrice, d.ItemDeviceNo \n" +
                "FROM TransferStock p INNER JOIN TransferStockDetail d\n" +
                "ON p.RealTransactionID=d.TransactionID AND p.DeviceNo=d.TransactionDeviceNo INNER JOIN GoposOptions g ON g.OutletID=p.TransferFromDeviceID\n" +
                "WHERE 1=1";
        return sql;
    }

    /**
     * Produces one row per stock-tracked item, with its BeginningStock as quantity and
     * BeginningCOGS as unit price, a fixed date of 1900-01-01 and a time of 00:00. Unlike the
     * other getters, its SQL already ends in a complete WHERE condition.
     */
    private static  String getQFirstStock(Context context){

        String sql = "SELECT ItemID,'First Stock' TransactionName,\n" +
                "CAST(ItemID AS VarChar) TransactionNumber,\n" +
                "ItemID TransactionDetailID, '1900-01-01' TransactionDate,\n" +
                "'00:00' TransactionTime,\n" +
                "'' "+context.getResources().getString(R.string.note)+", BeginningStock, BeginningCOGS AS UnitPrice, DeviceNo \n" +
                "FROM MasterItem WHERE Stock=1";
        return sql;
    }

    /**
     * Builds one item's stock card from starDate to endDate: an opening row with all movement
     * before starDate, one row per movement in the range with a running balance, and a closing
     * row. Dates are compared as text, so the arguments must use the same format as the stored
     * transaction dates.
     */
    public static ArrayList<Stock> getStockCard(Context context,GoposOptions gopos,int ItemID, int deviceNo, String starDate, String endDate){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        android.content.res.Resources res = context.getResources();
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        SQLiteDatabase sqliteDB = db.getReadableDatabase();
        // beg carries the running balance from the opening sum through every movement row into the
        // closing row.
        double beg = 0;
        // Only dates strictly before starDate count toward the opening balance; the range query
        // below uses >= starDate, so no movement is counted in both. Ingredient and modifier rows
        // are matched on IngredientsID and IngredientsDeviceNo instead of ItemID.
        Cursor cursor = sqliteDB.rawQuery("SELECT COALESCE(SUM(Quantity),0) SaldoAwal FROM ("+getQPurchase(context)+"\n" +
                "AND p.PurchaseDate<'"+starDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+"  \n" +
                "UNION ALL\n"
                +getQSale(context)+"\nAND p.SaleDate<'"+starDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+" \n" +
                   "UNION ALL\n" +
                getQSaleIngredients(context)+"\nAND p.SaleDate<'"+starDate+"' AND d.IngredientsID="+ItemID+" AND d.IngredientsDeviceNo="+deviceNo+" \n" +
                   "UNION ALL\n" +
                getQSaleModifier(context)+"\nAND p.SaleDate<'"+starDate+"' AND d.IngredientsID="+ItemID+" AND d.IngredientsDeviceNo="+deviceNo+" \n" +
                "UNION ALL\n"
                +getQStockOpname(context)+"\nAND p.StockOpnameDate<'"+starDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+" \n" +
                "UNION ALL\n" +
                getQTransferIn(context)+"\nAND p.TransferDate<'"+starDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+" \n" +
                "UNION ALL\n"+
                getQTransferOut(context)+"\nAND p.TransferDate<'"+starDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+" ) v",null);

        // A SUM with no GROUP BY returns one row, and COALESCE turns the NULL sum of an empty set
        // into 0, so this loop adds a single opening row.
        if(cursor.moveToFirst()) {
            do {
                Stock stock = new Stock();
                stock.Date = starDate;
                if(gopos.Language==1) stock.Date = util.TanggalToIndo(stock.Date);
                stock.Time = "00:00";
                stock.TransactionName = res.getString(R.string.first_stock);
                stock.TransactionNumber = "";
                stock.TransactionDetailID = 0;
                stock.Note = "";
                stock.Quantity = 0;
                stock.QtyIn = 0;
                stock.QtyOut = 0;
                stock.UnitPrice = 0;
                beg = cursor.getDouble(0);
                stock.Balance = beg;

                stocks.add(stock);
            } while (cursor.moveToNext());
        }
        else {
            // This fallback adds an opening row with a zero balance when the cursor returns no
            // row, so the card still starts with an opening entry.
            Stock stock = new Stock();
            stock.Date = starDate;
            if(gopos.Language==1) stock.Date = util.TanggalToIndo(stock.Date);
            stock.Time = "00:00";
            stock.TransactionName = res.getString(R.string.first_stock);
            stock.TransactionNumber = "";
            stock.TransactionDetailID = 0;
            stock.Note = "";
            stock.Quantity = 0;
            stock.QtyIn = 0;
            stock.QtyOut = 0;
            stock.UnitPrice = 0;
            stock.Balance = 0;
            beg = 0;
            stocks.add(stock);
        }
        // Ordering by date, time and then Quantity descending puts incoming stock before outgoing
        // stock at the same moment, so the running balance follows time order.
        cursor = sqliteDB.rawQuery("SELECT * FROM (" +getQPurchase(context)+"\n" +
                "AND p.PurchaseDate>='"+starDate+"' AND p.PurchaseDate <= '"+endDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+"\n" +
                "UNION ALL\n"
                +getQSale(context)+"\nAND p.SaleDate>='"+starDate+"' AND p.SaleDate <= '"+endDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+"\n" +
                   "UNION ALL\n" +
                getQSaleIngredients(context)+"\nAND p.SaleDate>='"+starDate+"' AND p.SaleDate <= '"+endDate+"' AND d.IngredientsID="+ItemID+" AND d.IngredientsDeviceNo="+deviceNo+"\n" +
                   "UNION ALL\n" +
                getQSaleModifier(context)+"\nAND p.SaleDate>='"+starDate+"' AND p.SaleDate <= '"+endDate+"' AND d.IngredientsID="+ItemID+" AND d.IngredientsDeviceNo="+deviceNo+"\n" +
                "UNION ALL\n"
                +getQStockOpname(context)+"\nAND p.StockOpnameDate>='"+starDate+"' AND p.StockOpnameDate <= '"+endDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+"\n" +
                "UNION ALL\n" +
                getQTransferIn(context)+"\nAND p.TransferDate>='"+starDate+"' AND p.TransferDate <= '"+endDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo+"\n" +
                "UNION ALL\n" +
                getQTransferOut(context)+"\nAND p.TransferDate>='"+starDate+"' AND p.TransferDate <= '"+endDate+"' AND d.ItemID="+ItemID+" AND d.ItemDeviceNo="+deviceNo +
                ") v ORDER BY TransactionDate,TransactionTime, Quantity DESC",null);

        if(cursor.moveToFirst()) {
            do {
                Stock stock = new Stock();
                // Column indices follow the getters' shared order: 1 name, 2 number, 3 detail id,
                // 4 date, 5 time, 6 note, 7 quantity, 8 unit price.
                stock.Date = cursor.getString(4);
                if(gopos.Language==1) stock.Date = util.TanggalToIndo(stock.Date);
                stock.Time = cursor.getString(5);
                stock.TransactionName = cursor.getString(1);
                stock.TransactionNumber = cursor.getString(2);
                stock.TransactionDetailID = cursor.getInt(3);
                stock.Note = cursor.getString(6);
                stock.Quantity = cursor.getDouble(7);
                // A zero quantity falls into the else branch, which leaves QtyIn at 0.
                if(stock.Quantity>0) {
                    stock.QtyIn = stock.Quantity;
                    stock.QtyOut = 0;
                }
                else{
                    stock.QtyOut = -stock.Quantity;
                    stock.QtyIn = 0;
                }
                stock.UnitPrice = cursor.getDouble(8);
                // Example: with an opening balance of 10, a purchase of 5 makes 15, then a sale of
                // 3 (Quantity -3) makes 12.
                beg = beg + stock.Quantity;
                stock.Balance = beg;
                stocks.add(stock);
            } while (cursor.moveToNext());
        }

        // The closing row is dated endDate at 23:59 and repeats the final running balance; its
        // name is the literal "Saldo Akhir", not a resource string.
        Stock stock = new Stock();
        stock.Date = endDate;
        if(gopos.Language==1) stock.Date = util.TanggalToIndo(endDate);
        stock.Time = "23:59";
        stock.TransactionName = "Saldo Akhir";
        stock.TransactionNumber = "";
        stock.TransactionDetailID = 0;
        stock.Note = "";
        stock.Quantity = 0;
        stock.QtyIn = 0;
        stock.QtyOut = 0;
        stock.UnitPrice = 0;
        stock.Balance = beg;

        stocks.add(stock);
        return stocks;
    }

    /**
     * Totals every movement per item and device over all dates. The inner join with MasterItem
     * keeps only stock-tracked items and supplies name and unit, so items with no movements
     * produce no row.
     */
    public static ArrayList<Stock> getStockBalance(Context context,GoposOptions gopos){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT v.ItemID,m.ItemName,m.Unit,COALESCE(SUM(Quantity),0) Quantity, v.ItemDeviceNo FROM ("
                +getQPurchase(context)+" UNION ALL\n"+getQSale(context)+" UNION ALL\n"+
                getQStockOpname(context) +" UNION ALL\n"+ getQTransferIn(context)+" UNION ALL\n"+
                getQTransferOut(context)+" UNION ALL\n"+ getQSaleIngredients(context)+" UNION ALL\n"+
                getQSaleModifier(context)+"\n" +
                ") v INNER JOIN MasterItem m ON v.ItemID=m.RealItemID AND v.ItemDeviceNo=m.DeviceNo WHERE m.Stock=1 GROUP BY v.ItemID,v.ItemDeviceNo",null);
        if(cursor.moveToFirst()) {
            do {
                Stock stock = new Stock();
                stock.ItemID = cursor.getInt(0);
                stock.ItemDeviceNo = cursor.getInt(4);
                stock.ItemName = cursor.getString(1);
                stock.Unit = cursor.getString(2);
                stock.Quantity = cursor.getDouble(3);
                stock.Balance = cursor.getDouble(3);
                // Each result row triggers a separate MasterItem lookup by id and device.
                stock.masterItem = MasterItem.getItemByIDAndDevice(context,stock.ItemID,stock.ItemDeviceNo);
                stocks.add(stock);
            } while (cursor.moveToNext());
        }
        return stocks;
    }

    /**
     * Returns balances for the items of one category in RowNumber order. Stock-tracked items with
     * no movements still appear, with zero quantity, because rows are seeded from MasterItem
     * before any sum is read.
     */
    public static ArrayList<Stock> getStockBalanceByCategory(Context context, GoposOptions gopos,int categoryID){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        ArrayList<Stock> stocks = new ArrayList<Stock>();

        // The map and the list hold the same Stock objects, so quantities filled in through the
        // map show up in the returned list.
        HashMap<String,Stock> dictStock = new HashMap<String, Stock>();
        // queryForId returns null when no category has this id, which selects the branch below for
        // items without a category.
        MasterCategory categorySelected = db.getDaortMasterCategory().queryForId(categoryID);
        List<MasterItem> results = new ArrayList<>();
        if(categorySelected!=null) {
            try {
                QueryBuilder<MasterItem, Integer> mbuilder = db.getMasterItemRuntimeDao().queryBuilder();
                // Items link to a category through the pair RealCategoryID and DeviceNo, not the
                // category's row id.
                mbuilder.where().eq("CategoryID", categorySelected.RealCategoryID).and().eq("CategoryDeviceNo", categorySelected.DeviceNo);
                mbuilder.orderBy("RowNumber", true);
                PreparedQuery<MasterItem> preparedQuery = mbuilder.prepare();
                results = db.getMasterItemRuntimeDao().query(preparedQuery);
            }
            catch(java.sql.SQLException e){
                e.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else{
            // items whose category no longer exists
            try {
                // The LEFT JOIN leaves the MasterCategory columns null when no category matches an
                // item's category pair, so the IS NULL test keeps just those items.
                RuntimeExceptionDao<MasterItem, Integer> mdao = db.getMasterItemRuntimeDao();
                GenericRawResults<MasterItem> rawResult = mdao.queryRaw(
                        "SELECT mi.* FROM MasterItem mi LEFT JOIN MasterCategory mc ON mi.CategoryID=mc.RealCategoryID AND mi.CategoryDeviceNo=mc.DeviceNo WHERE mc.CategoryID IS NULL ORDER BY RowNumber",
                        mdao.getRawRowMapper());
                results = rawResult.getResults();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        for(MasterItem m: results)
        {
            // Items not flagged for stock tracking are skipped, so they appear neither in the map
            // nor in the list.
            if(!m.Stock) continue;
            // The key format is "RealItemID.DeviceNo", e.g. item 12 on device 3 becomes "12.3",
            // matching the keys built below from cursor columns 0 and 4.
            String itemID = Integer.toString(m.RealItemID)+"."+ Integer.toString(m.DeviceNo);
            Stock stock = new Stock();
            stock.ItemID = m.RealItemID;
            stock.ItemDeviceNo = m.DeviceNo;
            stock.masterItem = m;
            stock.Balance = 0;
            stock.AveragePrice=m.PurchasePrice;
            stock.Date = "1900-01-01";
            stock.ItemName=m.ItemName;
            stock.Note="";
            stock.QtyIn = 0;
            stock.QtyOut = 0;
            stock.Quantity = 0;
            stock.SellPrice=m.SellPrice;
            // Quantity is still 0 at this point, so Profit works out to 0.
            stock.Profit = (stock.SellPrice-stock.AveragePrice)*stock.Quantity;
            stock.TransactionDetailID = 0;
            stock.TransactionName="";
            stock.TransactionNumber="";

            dictStock.put(itemID, stock);
            stocks.add(stock);

        }

        // Returning early skips the aggregate query when the category has no stock-tracked items.
        if(stocks.size()==0) return stocks;

        // This sum covers purchases, sales, stock corrections, ingredients and modifiers with no
        // date limit, grouped per item and device; column 3 is the total and column 4 the device.
        String sql = "SELECT v.ItemID,'' AS ItemName,'' AS Unit,COALESCE(SUM(Quantity),0) Quantity,v.ItemDeviceNo FROM ("
                +getQPurchase(context)+" UNION ALL\n"+getQSale(context)+" UNION ALL\n"+
                getQStockOpname(context)+" UNION ALL\n"+ getQSaleIngredients(context)+" UNION ALL\n"+
                getQSaleModifier(context)+"\n" +
                ") v  GROUP BY v.ItemID,v.ItemDeviceNo";
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        if(cursor.moveToFirst()){
           do{
               Stock s = new Stock();
               String itemID = Integer.toString(cursor.getInt(0))+"."+ Integer.toString(cursor.getInt(4));
               // Grouped rows for items outside the chosen category find no key and are ignored.
               if(dictStock.containsKey(itemID)) {
                   s = dictStock.get(itemID);
                   s.Quantity = cursor.getDouble(3);
                   s.Balance = cursor.getDouble(3);
               }
           }while(cursor.moveToNext());
        }

        return stocks;
    }

    /**
     * Uses the same seed-then-fill steps as the category version, but over every MasterItem
     * returned by queryForAll, and adds the sums onto the seeded zero.
     */
    public static ArrayList<Stock> getStockBalanceNoCategory(Context context, GoposOptions gopos){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        ArrayList<Stock> stocks = new ArrayList<Stock>();

        HashMap<String,Stock> dictStock = new HashMap<String, Stock>();
        List<MasterItem> results = db.getMasterItemRuntimeDao().queryForAll();

        for(MasterItem m: results)
        {
            String itemID = Integer.toString(m.RealItemID);
            String deviceNo = Integer.toString(m.DeviceNo);
            if(!m.Stock) continue;
            Stock stock = new Stock();
            stock.ItemID = m.RealItemID;
            stock.ItemDeviceNo = m.DeviceNo;
            stock.masterItem = m;
            stock.Balance = 0;
            stock.AveragePrice=m.PurchasePrice;
            stock.Date = "1900-01-01";
            stock.ItemName=m.ItemName;
            stock.Note="";
            stock.QtyIn = 0;
            stock.QtyOut = 0;
            stock.Quantity = 0;
            stock.SellPrice=m.SellPrice;
            stock.Profit = (stock.SellPrice-stock.AveragePrice)*stock.Quantity;
            stock.TransactionDetailID = 0;
            stock.TransactionName="";
            stock.TransactionNumber="";

            // The key is built from the Stock's own id and device in the same "id.device" form
            // used by the lookup below.
            dictStock.put(Integer.toString(stock.ItemID)+"."+Integer.toString(stock.ItemDeviceNo), stock);
            stocks.add(stock);

        }


        String sql = "SELECT v.ItemID,'' AS ItemName,'' AS Unit,COALESCE(SUM(Quantity),0) Quantity,v.ItemDeviceNo FROM ("
                +getQPurchase(context)+" UNION ALL\n"+getQSale(context)+" UNION ALL\n"+
                getQStockOpname(context)+" UNION ALL\n"+ getQSaleIngredients(context)+" UNION ALL\n"+
                getQSaleModifier(context)+"\n" +
                ") v  GROUP BY v.ItemID,v.ItemDeviceNo";
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                Stock s = new Stock();
                String itemID = Integer.toString(cursor.getInt(0))+"."+ Integer.toString(cursor.getInt(4));
                if(dictStock.containsKey(itemID)) {
                    s = dictStock.get(itemID);
                    // Each item and device appears once in the grouped result, so adding it to the
                    // seeded 0 gives the total.
                    s.Quantity += cursor.getDouble(3);
                    s.Balance += cursor.getDouble(3);
                }
            }while(cursor.moveToNext());
        }

        return stocks;
    }




    /**
     * Returns the balance map itself, keyed "RealItemID.DeviceNo", instead of a list. Unlike the
     * two methods above, its sum also includes transfers in and out.
     */
    public static HashMap<String,Stock> getDictStockBalanceAllItem(Context context,GoposOptions gopos){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        HashMap<String,Stock> dictStock = new HashMap<String, Stock>();
        QueryBuilder<MasterItem, Integer> builder = db.getMasterItemRuntimeDao().queryBuilder();
        builder.orderByRaw("ItemName COLLATE NOCASE");
        List<MasterItem> results = null;
        try {
            results = db.getMasterItemRuntimeDao().query(builder.prepare());
        }catch(java.sql.SQLException e){
            e.printStackTrace();
        }

        for(MasterItem m: results)
        {
            if(!m.Stock) continue;
            Stock stock = new Stock();
            stock.ItemID = m.RealItemID;
            stock.ItemDeviceNo = m.DeviceNo;
            stock.masterItem = m;
            stock.Balance = 0;
            stock.AveragePrice=m.PurchasePrice;
            stock.Date = "1900-01-01";
            stock.ItemName=m.ItemName;
            stock.Note="";
            stock.QtyIn = 0;
            stock.QtyOut = 0;
            stock.Quantity = 0;
            stock.SellPrice=m.SellPrice;
            stock.Profit = (stock.SellPrice-stock.AveragePrice)*stock.Quantity;
            stock.TransactionDetailID = 0;
            stock.TransactionName="";
            stock.TransactionNumber="";

            // Only stock-tracked items get a key, so grouped rows for other items are ignored
            // below.
            dictStock.put(Integer.toString(stock.ItemID)+"."+Integer.toString(stock.ItemDeviceNo), stock);

        }
        String sql = "SELECT v.ItemID,'' AS ItemName,'' AS Unit,COALESCE(SUM(Quantity),0) Quantity, v.ItemDeviceNo FROM ("
                +getQPurchase(context)+" UNION ALL\n"+getQSale(context)+" UNION ALL\n"+
                getQStockOpname(context) +" UNION ALL\n"+ getQTransferIn(context)+" UNION ALL\n"+
                getQTransferOut(context)+" UNION ALL\n"+ getQSaleIngredients(context)+" UNION ALL\n"+
                getQSaleModifier(context)+"\n" +
                ") v GROUP BY v.ItemID,v.ItemDeviceNo";
        SQLiteDatabase sqliteDB = db.getReadableDatabase();
        Cursor cursor = sqliteDB.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                Stock s = new Stock();
                String itemID = Integer.toString(cursor.getInt(0))+"."+ Integer.toString(cursor.getInt(4));
                if(dictStock.containsKey(itemID)) {
                    s = dictStock.get(itemID);
                    s.Quantity = cursor.getDouble(3);
                    s.Balance = cursor.getDouble(3);
                }
            }while(cursor.moveToNext());
        }

        return dictStock;
    }


    /**
     * Returns balances for all stock-tracked items, ordered by name without regard to case,
     * counting movements dated on or before dateSelected; this version also copies Unit from
     * MasterItem.
     */
    public static ArrayList<Stock> getStockBalanceAllItem(Context context,GoposOptions gopos,String dateSelected){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        android.content.res.Resources res = context.getResources();
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        HashMap<String,Stock> dictStock = new HashMap<String, Stock>();
        try{
            RuntimeExceptionDao<MasterItem, Integer> dao = db.getMasterItemRuntimeDao();
            QueryBuilder<MasterItem, Integer> builder = dao.queryBuilder();
            builder.orderByRaw("ItemName COLLATE NOCASE");
            PreparedQuery<MasterItem> preparedQuery = builder.prepare();
            List<MasterItem> results =  dao.query(preparedQuery);

            for(MasterItem m: results)
            {
                if(!m.Stock) continue;
                Stock stock = new Stock();
                stock.ItemID = m.RealItemID;
                stock.ItemDeviceNo = m.DeviceNo;
                stock.masterItem = m;
                stock.Balance = 0;
                stock.AveragePrice=m.PurchasePrice;
                stock.Date = "1900-01-01";
                stock.ItemName=m.ItemName;
                stock.Unit = m.Unit;
                stock.Note="";
                stock.QtyIn = 0;
                stock.QtyOut = 0;
                stock.Quantity = 0;
                stock.SellPrice=m.SellPrice;
                stock.Profit = (stock.SellPrice-stock.AveragePrice)*stock.Quantity;
                stock.TransactionDetailID = 0;
                stock.TransactionName="";
                stock.TransactionNumber="";
                dictStock.put(Integer.toString(stock.ItemID)+"."+Integer.toString(stock.ItemDeviceNo), stock);
                stocks.add(stock);

            }
            // Each source gets the same <= dateSelected filter on its own date column, so a
            // movement dated on dateSelected itself is included.
            String sql = "SELECT v.ItemID,'' AS ItemName,'' AS Unit,COALESCE(SUM(Quantity),0) Quantity,v.ItemDeviceNo FROM ("
                    +getQPurchase(context)+"\nAND p.PurchaseDate<='"+dateSelected+"'  \nUNION ALL\n"
                    +getQSale(context)+"\nAND p.SaleDate<='"+dateSelected+"' \n" +
                    "UNION ALL\n" +
                    getQStockOpname(context)+"\nAND p.StockOpnameDate<='"+dateSelected+"' \n" +
                    "UNION ALL\n" +
                    getQTransferIn(context)+"\nAND p.TransferDate<='"+dateSelected+"' \n" +
                    "UNION ALL\n" +
                    getQTransferOut(context)+"\nAND p.TransferDate<='"+dateSelected+"' \n" +
                    "UNION ALL\n" +
                    getQSaleIngredients(context)+"\nAND p.SaleDate<='"+dateSelected+"' \n" +
                    "UNION ALL\n" +
                    getQSaleModifier(context)+"\nAND p.SaleDate<='"+dateSelected+"' \n" +
                    ") v GROUP BY v.ItemID,v.ItemDeviceNo";
            SQLiteDatabase sqliteDB = db.getReadableDatabase();
            Cursor cursor = sqliteDB.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(4));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        s.Quantity = cursor.getDouble(3);
                        s.Balance = cursor.getDouble(3);
                    }
                } while (cursor.moveToNext());
            }

        }catch(SQLException e){
            // Exceptions are reported to Crashlytics and the list built so far is returned, which
            // may hold seeded items still at zero quantity.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return stocks;
    }

    /**
     * Returns one item's balance as of ToDate inclusive: BeginningStock plus purchases, sales,
     * corrections and transfers. Ingredient and modifier usage are not part of this sum.
     */
    public static Stock getStockBalanceByID(Context context, GoposOptions gopos,int itemID,String ToDate){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        android.content.res.Resources res = context.getResources();
        Stock stock=new Stock();
        // The filter is on ItemID alone, so the GROUP BY can return one row per device number
        // carrying that id.
        String sql = "SELECT v.ItemID,m.ItemName,m.Unit,m.BeginningStock+COALESCE(SUM(Quantity),0) Quantity, v.ItemDeviceNo FROM (" +
                        getQPurchase(context)+"\nAND p.PurchaseDate<='"+ToDate+"' AND d.ItemID = "+itemID+" \nUNION ALL\n"+
                        getQSale(context)+"\nAND p.SaleDate<='"+ToDate+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                        getQStockOpname(context)+"\nAND p.StockOpnameDate<='"+ToDate+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                        getQTransferIn(context)+"\nAND p.TransferDate<='"+ToDate+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                        getQTransferOut(context)+"\nAND p.TransferDate<='"+ToDate+"' AND d.ItemID = "+itemID+" \n" +
                        ") v INNER JOIN MasterItem m ON v.ItemID=m.RealItemID AND v.ItemDeviceNo=m.DeviceNo GROUP BY v.ItemID,m.ItemName,m.Unit,v.ItemDeviceNo";
        SQLiteDatabase sqliteDb = db.getReadableDatabase();
        Cursor cursor = sqliteDb.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            do{
                // Rows whose total is zero are skipped, and a later nonzero row overwrites an
                // earlier one. If none qualify, a default Stock with ItemID 0 and Balance 0 is
                // returned.
                if(cursor.getDouble(3)!=0) {
                    stock.ItemID = cursor.getInt(0);
                    stock.ItemDeviceNo = cursor.getInt(4);
                    stock.ItemName = cursor.getString(1);
                    stock.Unit = cursor.getString(2);
                    stock.Quantity = cursor.getDouble(3);
                    stock.Balance = cursor.getDouble(3);
                }
            }while(cursor.moveToNext());
        }
        return stock;
    }

    /**
     * Returns one item's total stock on one device over all dates: BeginningStock plus purchases,
     * sales, corrections and transfers.
     */
    public static Stock getStockBalanceByIDandDeviceNo(Context context, GoposOptions gopos,int itemID,int deviceNo){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        Stock stock=new Stock();
        // ItemID, device and masterItem are set before the query so they are present even when no
        // row comes back.
        stock.ItemID=itemID;
        stock.ItemDeviceNo=deviceNo;
        stock.masterItem = MasterItem.getItemByIDAndDevice(context,itemID,deviceNo);
        // Because of the GROUP BY, an item with no movements yields no row, which leaves Quantity
        // and Balance at 0 without BeginningStock added.
        String sql = "SELECT v.ItemID,m.ItemName,m.Unit,m.BeginningStock+COALESCE(SUM(Quantity),0) Quantity, v.ItemDeviceNo FROM (" +
                getQPurchase(context)+"\nAND d.ItemDeviceNo = '"+deviceNo+"' AND d.ItemID = "+itemID+" \nUNION ALL\n"+
                getQSale(context)+"\nAND d.ItemDeviceNo = '"+deviceNo+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                getQStockOpname(context)+"\nAND d.ItemDeviceNo = '"+deviceNo+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                getQTransferIn(context)+"\nAND d.ItemDeviceNo = '"+deviceNo+"' AND d.ItemID = "+itemID+"\n UNION ALL\n"+
                getQTransferOut(context)+"\nAND d.ItemDeviceNo = '"+deviceNo+"' AND d.ItemID = "+itemID+" \n" +
                ") v INNER JOIN MasterItem m ON v.ItemID=m.RealItemID AND v.ItemDeviceNo=m.DeviceNo GROUP BY v.ItemID,m.ItemName,m.Unit,v.ItemDeviceNo";
        SQLiteDatabase db2 = db.getReadableDatabase();
        Cursor cursor = db2.rawQuery(sql,null);
        // Only the first row is read; filtering on both id and device leaves at most one group.
        if(cursor.moveToFirst()){

            stock.ItemName = cursor.getString(1);
            stock.Unit = cursor.getString(2);
            stock.Quantity = cursor.getDouble(3);
            stock.Balance = cursor.getDouble(3);
            stock.Note = "";

        }
        // The resulting balance is written to the error log under the tag "balance".
        Log.e("balance",String.valueOf(stock.Balance));
        return stock;
    }

    /**
     * Returns one row per transaction for every item, with a running balance and moving-average
     * cost. All movements up to endDate are replayed, but only rows dated on or after startDate
     * are returned, so earlier history still shapes each balance and average.
     */
    public static ArrayList<Stock> getStockAverage(Context context,GoposOptions gopos,String startDate,String endDate,boolean includePurchase){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        android.content.res.Resources res = context.getResources();
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        SQLiteDatabase sqliteDB = db.getReadableDatabase();
        // Sorting by item and device first keeps each item's movements together, which the reset
        // logic below depends on; within an item, date, time and Quantity descending put inflows
        // first.
        String query = "SELECT * FROM (" +getQPurchase(context)+"\n" +
                "AND p.PurchaseDate <= '"+endDate+"' \nUNION ALL\n"
                +getQSale(context)+"\nAND p.SaleDate <= '"+endDate+"'\nUNION ALL\n"+
                getQStockOpname(context)+"\nAND p.StockOpnameDate <= '"+endDate+"'\n\nUNION ALL\n"+
                getQTransferIn(context)+"\nAND p.TransferDate <= '"+endDate+"'\n\nUNION ALL\n"+
                getQTransferOut(context)+"\nAND p.TransferDate <= '"+endDate+"'"+"\n" +
                ") v ORDER BY ItemID, ItemDeviceNo, TransactionDate,TransactionTime, Quantity DESC";
        Cursor cursor = sqliteDB.rawQuery(query,null);
        if(cursor.moveToFirst()) {
            // beg and AveragePrice carry across consecutive rows of the same item and device only.
            double beg=0,AveragePrice=0;
            int prevItemID=-1;
            int prevDeviceNo=-1;
            do {
                Stock stock = new Stock();
                int itemID = cursor.getInt(0);
                stock.ItemID = itemID;
                stock.ItemDeviceNo = cursor.getInt(9);

                // running balance and average restart for each item
                if(prevItemID==-1){
                    prevItemID = itemID;
                }
                // prevDeviceNo starts at -1, so the first row also takes this reset; it only
                // reconfirms the zero starting values and records the device.
                if(prevItemID!=itemID || prevDeviceNo!=stock.ItemDeviceNo){
                    beg = 0;
                    AveragePrice = 0;
                    prevItemID = itemID;
                    prevDeviceNo = stock.ItemDeviceNo;
                }
                // ItemDeviceNo was read from the cursor above (column 9).
                stock.masterItem = MasterItem.getItemByIDAndDevice(context,stock.ItemID,stock.ItemDeviceNo);
                stock.Date = cursor.getString(4);
                if(gopos.Language==1) stock.Date = util.TanggalToIndo(stock.Date);
                stock.Time = cursor.getString(5);
                stock.TransactionName = cursor.getString(1);
                stock.TransactionNumber = cursor.getString(2);
                stock.TransactionDetailID = cursor.getInt(3);
                stock.Note = cursor.getString(6);
                stock.Quantity = cursor.getDouble(7);
                if(stock.Quantity>0) {
                    stock.QtyIn = stock.Quantity;
                    stock.QtyOut = 0;
                }
                else{
                    stock.QtyOut = -stock.Quantity;
                    stock.QtyIn = 0;
                }

                stock.UnitPrice = cursor.getDouble(8);
                // The transaction name column holds resource strings, so the kind of movement is
                // recognised by comparing it with the same resources used to build the SQL.
                if(stock.TransactionName.equals(res.getString(R.string.purchase)))
                {
                    // This is the weighted average of the stock on hand and the new purchase.
                    // Example: 10 on hand at 2.0 plus 5 bought at 3.5 gives (5×3.5 +
                    // 2.0×10)/(5+10) = 37.5/15 = 2.5.
                    AveragePrice=(stock.UnitPrice*stock.Quantity + AveragePrice*beg)/(stock.Quantity + beg);
                    stock.AveragePrice=AveragePrice;
                    stock.SellPrice=0;
                    stock.Profit=0;
                }
                else if(stock.TransactionName.equals(res.getString(R.string.sale))){
                    // For sales the unit price column holds the selling price, so it moves to
                    // SellPrice and UnitPrice is cleared.
                    stock.SellPrice=stock.UnitPrice;
                    stock.AveragePrice=AveragePrice;
                    // Sale quantities are negative, so the leading minus makes profit positive
                    // when selling above cost. Example: Quantity -3, SellPrice 4 and AveragePrice
                    // 2.5 give 3 × 1.5 = 4.5.
                    stock.Profit=-stock.Quantity*(stock.SellPrice-AveragePrice);
                    stock.UnitPrice=0;
                }
                else if(stock.TransactionName.equals("Stock Opname")){
                    stock.SellPrice=stock.UnitPrice;
                    stock.AveragePrice=AveragePrice;
                    stock.Profit= -stock.Quantity*(stock.SellPrice-AveragePrice);
                    stock.UnitPrice=0;
                }


                // The balance is updated before any filtering, so rows left out below still count
                // toward it.
                beg = beg + stock.Quantity;
                stock.Balance = beg;

                // With includePurchase false, purchase rows are left out of the result after they
                // have updated the average and balance; continue goes straight to the loop's
                // moveToNext check.
                if((stock.TransactionName.equals(res.getString(R.string.purchase)) && !includePurchase)) continue;
                // The comparison uses the raw column text, not stock.Date, which may have been
                // reformatted for display.
                if(cursor.getString(4).compareTo(startDate)>=0)  stocks.add(stock);

            } while (cursor.moveToNext());
        }

        return stocks;
    }

    /**
     * Builds a per-item summary for a period: the balance before startDate, then purchases, sales,
     * corrections and transfers from startDate to endDate inclusive, and the resulting ending
     * balance. Each query after the seeding fills one field through the shared map.
     */
    public static ArrayList<Stock> getStockSummary(Context context,GoposOptions gopos,String startDate,String endDate){
        com.brinolia.nuta.base.DBAdapter db = DBAdapter.getInstance(context);
        android.content.res.Resources res = context.getResources();
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        try {
            // The map and the list share the same Stock objects; every later step writes through
            // the map, and the list is what gets returned.
            HashMap<String, Stock> dictStock = new HashMap<String, Stock>();
            RuntimeExceptionDao<MasterItem, Integer> dao = db.getMasterItemRuntimeDao();
            QueryBuilder<MasterItem, Integer> builder = dao.queryBuilder();
            builder.orderByRaw("ItemName COLLATE NOCASE");
            PreparedQuery<MasterItem> preparedQuery = builder.prepare();
            List<MasterItem> results = dao.query(preparedQuery);

            for (MasterItem m : results) {
                if (!m.Stock) continue;
                Stock stock = new Stock();
                stock.ItemID = m.RealItemID;
                stock.ItemDeviceNo = m.DeviceNo;
                stock.masterItem = m;
                stock.Balance = 0;
                stock.AveragePrice = m.PurchasePrice;
                stock.Date = "1900-01-01";
                stock.ItemName = m.ItemName;
                stock.Note = "";
                stock.QtyIn = 0;
                stock.QtyOut = 0;
                stock.Quantity = 0;
                stock.Unit = m.Unit;
                stock.SellPrice = m.SellPrice;
                stock.Profit = (stock.SellPrice - stock.AveragePrice) * stock.Quantity;
                stock.TransactionDetailID = 0;
                stock.TransactionName = "";
                stock.TransactionNumber = "";
                stock.BeginningBalance = 0;
                stock.QtyPurchase = 0;
                stock.QtySale = 0;
                stock.QtyAdjust = 0;
                stock.EndingBalance = 0;

                dictStock.put(Integer.toString(stock.ItemID) + "." + Integer.toString(stock.ItemDeviceNo), stock);
                stocks.add(stock);

            }

            // The opening balance sums all seven sources dated strictly before startDate, which
            // pairs with the >= startDate bound of each period query.
            SQLiteDatabase sqliteDB = db.getReadableDatabase();

            //initial
            String query = "SELECT ItemID, COALESCE(SUM(Quantity),0) SaldoAwal, ItemDeviceNo FROM (" +
                    getQPurchase(context) + "\nAND p.PurchaseDate<'" + startDate + "'" +
                    "UNION ALL\n"
                    + getQSale(context) + "\nAND p.SaleDate<'" + startDate + "' " +
                    "UNION ALL\n"
                    + getQSaleIngredients(context) + "\nAND p.SaleDate<'" + startDate + "' " +
                    "UNION ALL\n"
                    + getQSaleModifier(context) + "\nAND p.SaleDate<'" + startDate + "' " +
                    "UNION ALL\n"
                    + getQStockOpname(context) + "\nAND p.StockOpnameDate<'" + startDate + "' " +
                    "UNION ALL\n"
                    + getQTransferIn(context) + "\nAND p.TransferDate<'" + startDate + "' " +
                    "UNION ALL\n"
                    + getQTransferOut(context) + "\nAND p.TransferDate<'" + startDate + "' " +
                    ") v GROUP BY ItemID, ItemDeviceNo";
            Cursor cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        s.BeginningBalance = cursor.getDouble(1);
                    }
                } while (cursor.moveToNext());
            }


            //Purchase
            query = "SELECT ItemID,SUM(Quantity) Quantity, ItemDeviceNo FROM (" + getQPurchase(context) + "\n" +
                    "AND p.PurchaseDate>='" + startDate + "' AND p.PurchaseDate <= '" + endDate + "'" + " \n" +
                    ") v GROUP BY ItemID, ItemDeviceNo ";
            // Purchase quantities are positive, so the period sum goes straight into QtyPurchase.
            cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        s.QtyPurchase = cursor.getDouble(1);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //Sold
            query = "SELECT ItemID, SUM(Quantity) Quantity, ItemDeviceNo FROM (" + getQSale(context) + "\n" +
                    "AND p.SaleDate>='" + startDate + "' AND p.SaleDate <= '" + endDate + "'" + " \n" +
                    "UNION ALL\n"
                    + getQSaleIngredients(context) + "\nAND p.SaleDate>='" + startDate + "' AND p.SaleDate <= '" + endDate + "' \n" +
                    "\nUNION ALL\n"
                    + getQSaleModifier(context) + "\nAND p.SaleDate>='" + startDate + "' AND p.SaleDate <= '" + endDate + "' \n" +
                    ") v GROUP BY ItemID, ItemDeviceNo";
            // The sold total combines sales with ingredient and modifier usage. These sums are
            // negative, and the sign flip below stores QtySale as a positive amount.
            cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        // Example: a sale of 3 and ingredient usage of 2 sum to -5, which is
                        // stored as 5.
                        s.QtySale = -cursor.getDouble(1);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //Adjustment
            query = "SELECT ItemID, SUM(Quantity), ItemDeviceNo FROM (" + getQStockOpname(context) + "\n" +
                    "AND p.StockOpnameDate>='" + startDate + "' AND p.StockOpnameDate <= '" + endDate + "' " + "\n" +
                    ") v GROUP BY ItemID, ItemDeviceNo";
            // Corrections keep their sign, so QtyAdjust can be negative.
            cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        s.QtyAdjust = cursor.getDouble(1);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            //TransferIN
            query = "SELECT ItemID, SUM(Quantity), ItemDeviceNo FROM (" + getQTransferIn(context) + "\n" +
                    "AND p.TransferDate>='" + startDate + "' AND p.TransferDate <= '" + endDate + "' " + "\n" +
                    ") v GROUP BY ItemID, ItemDeviceNo";
            cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        // Transfer-in totals are positive and are added to QtyIn, which starts at
                        // 0 from the seeding loop.
                        s.QtyIn = s.QtyIn + cursor.getDouble(1);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();

            //TransferOut
            query = "SELECT ItemID, SUM(Quantity), ItemDeviceNo FROM (" + getQTransferOut(context) + "\n" +
                    "AND p.TransferDate>='" + startDate + "' AND p.TransferDate <= '" + endDate + "' " + "\n" +
                    ") v GROUP BY ItemID, ItemDeviceNo";
            cursor = sqliteDB.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Stock s = new Stock();
                    String itemID = Integer.toString(cursor.getInt(0)) + "." + Integer.toString(cursor.getInt(2));
                    if (dictStock.containsKey(itemID)) {
                        s = dictStock.get(itemID);
                        // Transfer-out totals are negative, so QtyOut holds a negative amount and
                        // is added, not subtracted, in the ending balance.
                        s.QtyOut = s.QtyOut + cursor.getDouble(1);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            for (Stock ss : dictStock.values()) {
                // Example: beginning 10, purchase 5, sale 3, adjust -1, transfer in 2 and transfer
                // out -4 give 10 + 5 - 3 - 1 + 2 - 4 = 9.
                ss.EndingBalance = ss.BeginningBalance + ss.QtyPurchase - ss.QtySale + ss.QtyAdjust +
                        ss.QtyIn + ss.QtyOut;
            }
        }
        catch(SQLException e){
            // Failures are reported to Crashlytics and the list is returned as it stands, possibly
            // with some fields still 0.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return stocks;
    }
}
