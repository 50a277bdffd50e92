/*
 * Maps the promotion table through ORMLite and provides static queries that pick the promotions
 * valid on a given day. Each query turns the weekday name from util.getHari into one of seven
 * boolean columns. It then keeps rows whose date range contains the date and, for the "today"
 * queries, whose time window contains the current time. One overload and filterPromoBySellType
 * then narrow the rows by sale type, using the comma-separated labels in ApplicableTypes.
 * getPromoTypesString turns those same labels into display text. Fields without @DatabaseField
 * hold per-instance working state only.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;

@DatabaseTable
public class MasterPromo {

    /**
     * Integer codes; TRUE and FALSE are the values ApplyToAllTypes is compared against in the
     * sale-type filters below.
     */
    public static int PERCENTAGE_DISCOUNT = 1;
    public static int PROMO_N_MINIMUM = 1;
    public static int PROMO_TOTAL_MINIMUM = 2;
    public static int PROMO_A_GET_B = 3;
    public static int TRUE = 1;
    public static int FALSE = 0;

    /**
     * PromoID is the primary key and is set by the caller, not generated, because the annotation
     * has id = true and no generatedId.
     */
    @DatabaseField(id = true)
    public int PromoID;
    @DatabaseField
    public int PromoType;
    /**
     * One flag per weekday; the date queries filter on exactly one of these columns, chosen from
     * the weekday of the date being checked.
     */
    @DatabaseField
    public boolean ApplyMonday;
    @DatabaseField
    public boolean ApplyTuesday;
    @DatabaseField
    public boolean ApplyWednesday;
    @DatabaseField
    public boolean ApplyThursday;
    @DatabaseField
    public boolean ApplyFriday;
    @DatabaseField
    public boolean ApplySaturday;
    @DatabaseField
    public boolean ApplySunday;

    /**
     * Dates and times are strings compared with le/ge in SQL, which compares them
     * lexicographically. The range checks therefore order correctly only when stored values and
     * the values from util.GetTanggalJamNow share one fixed-width format.
     */
    @DatabaseField
    public String PromoFromDate;
    @DatabaseField
    public String PromoToDate;
    @DatabaseField
    public String PromoFromTime;
    @DatabaseField
    public String PromoToTime;
    @DatabaseField
    public String PromoTitle;
    public double ApplyQty = 0;
    public double LastQtyApply =0;

    @DatabaseField
    public String TermItems;

    @DatabaseField
    public double TermTotal;
    @DatabaseField
    public String TermCategories;

    @DatabaseField
    public double TermQty;
    @DatabaseField
    public boolean ApplyMultiply;

    @DatabaseField
    public int GetDiscountType;
    @DatabaseField
    public double GetDiscountValue;

    @DatabaseField
    public String GetItemID;
    @DatabaseField
    public double GetItemQty;

    /**
     * Defaults to TRUE; only a promo holding FALSE (or, in filterPromoBySellType, any non-TRUE
     * value) is checked against ApplicableTypes.
     */
    @DatabaseField
    public int ApplyToAllTypes = TRUE;
    
    // Comma-separated "DeviceNo.RealOpsiMakanID" entries
    @DatabaseField
    public String ApplicableTypes = "";

    //AUDIT FIELDS
    @DatabaseField
    public String CreatedDate = "";
    @DatabaseField
    public String CreatedTime = "";
    @DatabaseField
    public String CreatedBy = "";
    @DatabaseField
    public String EditedDate = "";
    @DatabaseField
    public String EditedTime = "";
    @DatabaseField
    public String EditedBy = "";
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    /**
     * IsShowDetail, listSaleItem and listSaleItemTmp are in-memory only; each MasterPromo instance
     * starts with its own empty list and map.
     */
    public boolean IsShowDetail = false;

    public ArrayList<SaleItemDetail> listSaleItem = new ArrayList<SaleItemDetail>();
    public HashMap<SaleItemDetail,Double> listSaleItemTmp = new HashMap<SaleItemDetail,Double>();

    /**
     * Returns promos valid at this moment. Any exception, from the query or the cast, is recorded
     * to Crashlytics and yields the empty list created up front.
     */
    public static ArrayList<MasterPromo> getListPromoToday(Context context){
        ArrayList<MasterPromo> listPromo = new ArrayList<MasterPromo>();
        String Tanggal_yyyy_MM_dd = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
        String timeHhMm = util.GetTanggalJamNow().timeHhMm;
        try {
            QueryBuilder<MasterPromo, Integer> qb = DBAdapter.getInstance(context).getDaortMasterPromo().queryBuilder();
            String hari_ini = util.getHari(Tanggal_yyyy_MM_dd);
            // Sunday is the fallback, so any string from getHari other than the six compared below
            // selects the ApplySunday column.
            String applyHariIni = "ApplySunday";
            if(hari_ini.equals("Senin")){
                applyHariIni = "ApplyMonday";
            } else if(hari_ini.equals("Selasa")){
                applyHariIni = "ApplyTuesday";
            } else if(hari_ini.equals("Rabu")){
                applyHariIni = "ApplyWednesday";
            } else if(hari_ini.equals("Kamis")){
                applyHariIni = "ApplyThursday";
            } else if(hari_ini.equals("Jumat")){
                applyHariIni = "ApplyFriday";
            } else if(hari_ini.equals("Sabtu")){
                applyHariIni = "ApplySaturday";
            }

            // All five conditions are ANDed: from-date <= today <= to-date, today's weekday flag
            // is true, and from-time <= now <= to-time. For example, at "14:30" a row with window
            // "10:00" to "22:00" matches. A window whose from-time is later than its to-time, such
            // as "22:00" to "02:00", matches no time.
            qb.where().le("PromoFromDate", Tanggal_yyyy_MM_dd).and().ge("PromoToDate", Tanggal_yyyy_MM_dd).and().eq(applyHariIni, true).and().le("PromoFromTime", timeHhMm).and().ge("PromoToTime", timeHhMm);
            listPromo = (ArrayList<MasterPromo>) DBAdapter.getInstance(context).getDaortMasterPromo().query(qb.prepare());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return listPromo;
    }

    /**
     * Runs the full query just to count it; a failed query also gives true, since failures return
     * an empty list.
     */
    public static boolean isNoPromoToday(Context context){
        return getListPromoToday(context).size() == 0;
    }

    /**
     * Same date, weekday and time query as the overload above, followed by an in-memory filter
     * that keeps promos for all sale types plus those listing this opsiMakan.
     */
    public static ArrayList<MasterPromo> getListPromoToday(Context context, MasterOpsiMakan opsiMakan){
        ArrayList<MasterPromo> listPromo = new ArrayList<MasterPromo>();
        String Tanggal_yyyy_MM_dd = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
        String timeHhMm = util.GetTanggalJamNow().timeHhMm;
        try {
            QueryBuilder<MasterPromo, Integer> qb = DBAdapter.getInstance(context).getDaortMasterPromo().queryBuilder();
            String hari_ini = util.getHari(Tanggal_yyyy_MM_dd);
            String applyHariIni = "ApplySunday";
            if(hari_ini.equals("Senin")){
                applyHariIni = "ApplyMonday";
            } else if(hari_ini.equals("Selasa")){
                applyHariIni = "ApplyTuesday";
            } else if(hari_ini.equals("Rabu")){
                applyHariIni = "ApplyWednesday";
            } else if(hari_ini.equals("Kamis")){
                applyHariIni = "ApplyThursday";
            } else if(hari_ini.equals("Jumat")){
                applyHariIni = "ApplyFriday";
            } else if(hari_ini.equals("Sabtu")){
                applyHariIni = "ApplySaturday";
            }

            qb.where().le("PromoFromDate", Tanggal_yyyy_MM_dd).and().ge("PromoToDate", Tanggal_yyyy_MM_dd).and().eq(applyHariIni, true).and().le("PromoFromTime", timeHhMm).and().ge("PromoToTime", timeHhMm);
            ArrayList<MasterPromo> allPromo = (ArrayList<MasterPromo>) DBAdapter.getInstance(context).getDaortMasterPromo().query(qb.prepare());

            // Builds the label stored in ApplicableTypes, e.g. DeviceNo 2 and RealOpsiMakanID 15
            // give "2.15". Entries are compared exactly, without trimming, so a list saved as
            // "1.3, 2.15" would not match "2.15".
            String opsiMakanLabel = opsiMakan.DeviceNo+"."+opsiMakan.RealOpsiMakanID;
            for(MasterPromo promo : allPromo){
                // Promos with ApplyToAllTypes FALSE and an empty ApplicableTypes, or with any
                // value other than TRUE/FALSE, are dropped here.
                if(promo.ApplyToAllTypes == MasterPromo.TRUE){
                    listPromo.add(promo);
                } else if(!promo.ApplicableTypes.isEmpty() && promo.ApplyToAllTypes == MasterPromo.FALSE){
                    String[] tipesPromo = promo.ApplicableTypes.split(",");
                    // The loop does not stop at the first match, so a label listed twice adds the
                    // same promo twice.
                    for(String tipe : tipesPromo){
                        if(tipe.equals(opsiMakanLabel)){
                            listPromo.add(promo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return listPromo;
    }

    /**
     * Same date and weekday filter for a caller-supplied date but with no time-of-day condition,
     * so promos valid at any hour of that day are returned. The date string must be in the format
     * util.getHari and the stored dates use.
     */
    public static ArrayList<MasterPromo> getListPromoByDate(Context context, String Tanggal_yyyy_MM_dd){
        ArrayList<MasterPromo> listPromo = new ArrayList<MasterPromo>();
        try {
            QueryBuilder<MasterPromo, Integer> qb = DBAdapter.getInstance(context).getDaortMasterPromo().queryBuilder();
            String hari_ini = util.getHari(Tanggal_yyyy_MM_dd);
            String applyHariIni = "ApplySunday";
            if(hari_ini.equals("Senin")){
                applyHariIni = "ApplyMonday";
            } else if(hari_ini.equals("Selasa")){
                applyHariIni = "ApplyTuesday";
            } else if(hari_ini.equals("Rabu")){
                applyHariIni = "ApplyWednesday";
            } else if(hari_ini.equals("Kamis")){
                applyHariIni = "ApplyThursday";
            } else if(hari_ini.equals("Jumat")){
                applyHariIni = "ApplyFriday";
            } else if(hari_ini.equals("Sabtu")){
                applyHariIni = "ApplySaturday";
            }

            qb.where().le("PromoFromDate", Tanggal_yyyy_MM_dd).and().ge("PromoToDate", Tanggal_yyyy_MM_dd).and().eq(applyHariIni, true);
            listPromo = (ArrayList<MasterPromo>) DBAdapter.getInstance(context).getDaortMasterPromo().query(qb.prepare());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return listPromo;
    }

    /**
     * Applies the sale-type filter in memory to a list already fetched. When isSelfSell is false,
     * the same list object passed in is returned, not a copy.
     */
    public static ArrayList<MasterPromo> filterPromoBySellType(String currentSellTypes, ArrayList<MasterPromo> listPromo, boolean isSelfSell){
        ArrayList<MasterPromo> filteredPromo = new ArrayList<MasterPromo>();
        if(isSelfSell){
            for(MasterPromo promo : listPromo){
                if(promo.ApplyToAllTypes == MasterPromo.TRUE){
                    filteredPromo.add(promo);
                } else if(!promo.ApplicableTypes.isEmpty()){
                    String[] tipesPromo = promo.ApplicableTypes.split(",");
                    for(String tipe : tipesPromo){
                        if(tipe.equals(currentSellTypes)){
                            filteredPromo.add(promo);
                        }
                    }
                } else {
                    filteredPromo.add(promo);
                }
            }
        } else {
            filteredPromo = listPromo;
        }
        return filteredPromo;
    }

    /**
     * Builds text naming each sale type in ApplicableTypes. Returns "" when the promo applies to
     * all types, the list is empty, or no names resolve.
     */
    public static String getPromoTypesString(Context context, MasterPromo promoItem){
        String promoApplyTypes= "";
        if(promoItem.ApplyToAllTypes != MasterPromo.TRUE && !promoItem.ApplicableTypes.isEmpty()){
            String[] tipesPromo = promoItem.ApplicableTypes.split(",");
            for(String tipe : tipesPromo){
                try {
                    // Each entry is split on "." into device number and id. A malformed entry or a
                    // failed lookup throws, is logged, and only that entry is skipped.
                    int DeviceNo = Integer.parseInt(tipe.split("\\.")[0]);
                    int RealOpsiMakanID = Integer.parseInt(tipe.split("\\.")[1]);
                    MasterOpsiMakan opsiMkn = MasterOpsiMakan.getItemByIDAndDevice(context,RealOpsiMakanID,DeviceNo);
                    if (!opsiMkn.NamaOpsiMakan.isEmpty()) {
                        String NamaOpsiMkn = opsiMkn.NamaOpsiMakan;
                        promoApplyTypes = promoApplyTypes + NamaOpsiMkn + ", ";
                    }
                } catch (Exception e){
                    Log.e("TAG", "getTipesPromoString: ", e);
                }
            }
        }
        // The prefix is added and then the final ", " is cut off by removing two characters. For
        // names "A" and "B", "A, B, " becomes the prefix followed by "A, B".
        if(!promoApplyTypes.isEmpty()) {
            promoApplyTypes = "Berlaku di tipe penjualan "+promoApplyTypes;
            promoApplyTypes = promoApplyTypes.substring(0,promoApplyTypes.length() - 2);
        }
        return promoApplyTypes;
    }

}
