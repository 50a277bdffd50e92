/*
 * Stores one choice of a modifier group, linked to its parent by ModifierID/ModifierDeviceNo,
 * which hold the parent's RealModifierID and DeviceNo. A choice can optionally draw on an
 * ingredient item. getModifierDetailList loads the choices of one modifier and, for each choice
 * with an ingredient, works out a purchase price from the latest purchase. updateItem brings the
 * MasterModifierDetailIngredients rows keyed by this choice's RealDetailID/DeviceNo into line with
 * Detail_Ingredients, then updates the choice itself and starts InstanceWorker.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class MasterModifierDetail {
	@DatabaseField(allowGeneratedIdInsert=true,generatedId=true)
	public int DetailID = 0;
	@DatabaseField(uniqueCombo = true)
	public int DeviceNo = 1;
	/**
	 * RealDetailID and DeviceNo together must be unique. This pair identifies the choice for get,
	 * for equals, and for its ingredient rows.
	 */
	@DatabaseField(uniqueCombo = true)
	public int RealDetailID;
	/**
	 * Holds the parent's RealModifierID, not its generated ModifierID.
	 */
	@DatabaseField
	public int ModifierID = 0;
	@DatabaseField
	public int ModifierDeviceNo = 1;
	@DatabaseField
	public String ChoiceName = "";
	@DatabaseField
	public double ChoicePrice = 0d;

	/**
	 * Fields without DatabaseField, such as ChoicePriceForUi, QtyChoice, PurchasePrice and
	 * MarkupRp, live only in memory.
	 */
	public double ChoicePriceForUi = 0d;
	@DatabaseField
	public int SynMode = 1;
	@DatabaseField
	public int RowVersion = 1;
	@DatabaseField
	public int CreatedVersionCode = 0;
	@DatabaseField
	public int EditedVersionCode = 0;
	@DatabaseField
	public int IngredientsID = 0;
	@DatabaseField
	public int IngredientsDeviceNo = 1;
	public double QtyChoice = 0;
	@DatabaseField
	public double QtyNeed;


	public List<MasterModifierDetailIngredients> Detail_Ingredients;

	public MasterItem Ingredients;
	public double PurchasePrice = 0d;
	public double MarkupRp = 0;
	public boolean isSelected = false;

	/**
	 * Returns the first row matching the pair. It returns null when no row matches or when the
	 * query throws.
	 */
	public static MasterModifierDetail get(Context context,int realDetailID, int DeviceNo) {
		MasterModifierDetail item = null;
		try {
			HashMap<String, Object> ht = new HashMap<String, Object>();
			ht.put("RealDetailID", realDetailID);
			ht.put("DeviceNo", DeviceNo);
			List<MasterModifierDetail> dt = DBAdapter.getInstance(context).getDaortMasterModifierDetail().queryForFieldValues(ht);

			if (dt.size() > 0) {
				item = dt.get(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return item;
	}

	public static ArrayList<MasterModifierDetail> getModifierDetailList(Context context,int modifierID,int deviceNo) {
		ArrayList<MasterModifierDetail> result = null;
		try {
			HashMap<String,Object> ht = new HashMap<String,Object>();
			ht.put("ModifierID", modifierID);
			ht.put("ModifierDeviceNo", deviceNo);

			result = (ArrayList<MasterModifierDetail>) DBAdapter.getInstance(context).getDaortMasterModifierDetail().queryForFieldValues(ht);
			for(MasterModifierDetail det : result) {
				// Only choices with a nonzero IngredientsID get Ingredients and PurchasePrice
				// filled in. The others keep a PurchasePrice of 0.
				if (det.IngredientsID!=0){
					det.Ingredients=MasterItem.getItemByIDAndDevice(context,det.IngredientsID, det.IngredientsDeviceNo);
					// unit price from the last purchase of the ingredient
					String sql="	SELECT sd.UnitPrice FROM (\n" +
							"	SELECT MAX(s.TransactionID) LastTransaction \n" +
							"	FROM Purchase s INNER JOIN PurchaseItemDetail sd \n" +
							"	ON s.RealTransactionID=sd.TransactionID AND s.DeviceNo=sd.TransactionDeviceNo\n" +
							"	WHERE sd.ItemID='"+det.IngredientsID+"' AND sd.ItemDeviceNo='"+det.IngredientsDeviceNo+"')\n" +
							"X INNER JOIN Purchase p ON p.TransactionID=X.LastTransaction INNER JOIN PurchaseItemDetail sd ON p.RealTransactionID=sd.TransactionID AND p.DeviceNo=sd.TransactionDeviceNo\n" +
							"WHERE sd.ItemID='"+det.IngredientsID+"' AND sd.ItemDeviceNo='"+det.IngredientsDeviceNo+"'\n" +
							" \n" +
							"";
					Cursor crsr = DBAdapter.getInstance(context).getReadableDatabase().rawQuery(sql, null);
					// The inner query picks the highest Purchase TransactionID among purchases
					// that contain the ingredient, and the outer join returns that purchase's
					// lines for the ingredient. If that purchase has lines at 12000 and 12500, the
					// loop keeps 12500. Because the running maximum starts at 0, only positive
					// prices replace it.
					if (crsr.moveToFirst()){
						double purchaseprice=0;
						do {

							if (crsr.getDouble(0)>purchaseprice){
								purchaseprice = crsr.getDouble(0);
							}
						} while (crsr.moveToNext());
						det.PurchasePrice=purchaseprice;
					}else{
						// With no purchase of the ingredient on record, the item's own
						// PurchasePrice is used.
						det.PurchasePrice=det.Ingredients.PurchasePrice;
					}


				}
			}
		} catch (Exception e) {
			// Any exception replaces the whole result with an empty list.
			result = new ArrayList<MasterModifierDetail>();
		}

		return result;
	}

	/**
	 * Detail_Ingredients must be non-null. Stored ingredient rows whose IngredientsID is missing
	 * from the list are deleted. Rows are matched by ingredient, not by row id.
	 */
	public String updateItem(Context context) {
		String errormsg = "";
		GoposOptions ops = new GoposOptions().getOptions(context);
		try {

			RuntimeExceptionDao<MasterModifierDetail,Integer> daortMasterModifierDetail = DBAdapter.getInstance(context).getDaortMasterModifierDetail();
			RuntimeExceptionDao<MasterModifierDetailIngredients,Integer> daortMasterModifierDetailIngredients = DBAdapter.getInstance(context).getDaortMasterModifierDetailIngredients();

			SynMode = SynModeConstant.SYN_UPDATE;


			HashMap<String, Object> ht = new HashMap<String, Object>();
			ht.put("DetailID", RealDetailID);
			ht.put("DetailDeviceNo", DeviceNo);

			for (MasterModifierDetailIngredients det : daortMasterModifierDetailIngredients.queryForFieldValues(ht)) {
				boolean ketemu = false;
				for (MasterModifierDetailIngredients dt : Detail_Ingredients) {
					if (det.IngredientsID == dt.IngredientsID) {
						ketemu=true;
					}
				}


				if (!ketemu) {
					daortMasterModifierDetailIngredients.delete(det);
				}
			}

			RowVersion++;
			EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
			// Saved ingredients are numbered from 1 in list order, and dummy items are skipped
			// without using up a number. Example: A, dummy, B gives A 1 and B 2. getIngredients
			// sorts by these numbers.
			int detailno=1;
			for (MasterModifierDetailIngredients detailingr:Detail_Ingredients){
				if (detailingr.Ingredients.isdummy){
					continue;
				}
				// An ingredient with DetailIngredientsID 0 has not been saved yet. It gets a new
				// RealDetailIngredientsID and is linked through this choice's RealDetailID and
				// DeviceNo.
				if (detailingr.DetailIngredientsID==0){
					detailingr.RealDetailIngredientsID= RealidSequence.getNextNomor(context,"MasterModifierDetailIngredients","RealDetailIngredientsID");
					detailingr.DeviceNo=ops.DeviceNo;
					detailingr.DetailID=RealDetailID;
					detailingr.DetailDeviceNo=DeviceNo;
					detailingr.DetailNumber=detailno;
					detailingr.RowVersion=1;
					detailingr.SynMode=SynModeConstant.SYN_CREATE;
					detailingr.CreatedVersionCode=EditedVersionCode;
					daortMasterModifierDetailIngredients.create(detailingr);
				}else {

					detailingr.DetailNumber=detailno;
					detailingr.SynMode=SynModeConstant.SYN_UPDATE;
					detailingr.EditedVersionCode=EditedVersionCode;

					detailingr.RowVersion++;
					daortMasterModifierDetailIngredients.update(detailingr);
				}
				detailno++;
			}

			// The choice row itself is written last, carrying the SYN_UPDATE mode and the
			// RowVersion raised above.
			daortMasterModifierDetail.update(this);

			InstanceWorker.INSTANCE.startWorker(context);


		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			errormsg = errormsg.concat(e.getMessage()).concat("\r\n");
		}
		return errormsg;
	}

	/**
	 * Choices are equal when they share DeviceNo and RealDetailID, whatever their local DetailID.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof MasterModifierDetail) {
			MasterModifierDetail dt = (MasterModifierDetail) obj;
			result = dt.DeviceNo == DeviceNo &&
					dt.RealDetailID == RealDetailID;
		}

		return result;
	}
}
