/*
 * Stores one modifier group (a set of choices) as a database row and keeps its
 * MasterModifierDetail choice rows in step with it. addItem and updateItem first run
 * validateBeforeSave, then reject a name that already exists ignoring case, and only then write
 * rows through the ORMLite DAOs from DBAdapter. Choice rows point to their parent through the pair
 * RealModifierID/DeviceNo, not through the generated ModifierID. Each write and delete records
 * every removed row in RecycleBin, and InstanceWorker is started once the rows are written.
 * Methods report failure as a CRLF-joined message string, and an empty string means success.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable
public class MasterModifier {
	/**
	 * Local generated key. updateItem uses it to leave this row out of its own name check, and
	 * getItemByID looks rows up by it.
	 */
	@DatabaseField(allowGeneratedIdInsert=true, generatedId = true)
	public int ModifierID;
	/**
	 * RealModifierID and DeviceNo together must be unique. Choice rows and item links store this
	 * pair in their ModifierID/ModifierDeviceNo columns to refer to this modifier.
	 */
	@DatabaseField(uniqueCombo = true)
	public int DeviceNo = 1;
	@DatabaseField(uniqueCombo = true)
	public int RealModifierID;
	
	@DatabaseField
	public String ModifierName = "";
	@DatabaseField
	public boolean ChooseOneOnly = false;
	@DatabaseField
	public boolean IsDetailsSaved = false;
	
	/**
	 * SynMode starts at 1 and becomes SYN_UPDATE on each updateItem, which also raises RowVersion
	 * by one.
	 */
	@DatabaseField
	public int SynMode = 1;
	@DatabaseField
	public int RowVersion = 1;
	
	@DatabaseField
	public int CreatedVersionCode = 0;
	@DatabaseField
	public int EditedVersionCode = 0;

	@DatabaseField
	public boolean CanAddQuantity = false;

	/**
	 * Not a DatabaseField, so it is not persisted, like the fields below that have no annotation.
	 */
	public boolean IsEdit = false;
	public boolean IsDummy=false;
	
	/**
	 * Must be non-null before addItem or updateItem, because validation iterates it outside any
	 * try. getModifierListWithDetail fills it from the database.
	 */
	public List<MasterModifierDetail> Detail_Modifier;
	
	public boolean IsSelected = false;
	
	/**
	 * Only choices with a non-empty ChoiceName are counted. A ChooseOneOnly group needs at least
	 * two of them, and any other group needs at least one. Example: three rows, one blank,
	 * ChooseOneOnly set, gives counter 2, so the group passes.
	 */
	private String validateBeforeSave(Context context) {
		String errormsg = "";
		if (ModifierName.trim().isEmpty()) 
			errormsg = errormsg.concat("Nama Pilihan Ekstra tidak boleh kosong").concat("\r\n");
		
		int counter = 0;
		for (MasterModifierDetail dt : Detail_Modifier) {
			if (dt.ChoiceName.isEmpty()) continue;
			counter++;
		}
		
		if (!ChooseOneOnly) {
			if (counter == 0) {
				errormsg = errormsg.concat("Harus ada pilihan minimal 1").concat("\r\n");
			}
		}
		else {
			if (counter < 2) 
				errormsg = errormsg.concat("Harus ada lebih dari 1 pilihan").concat("\r\n");
		}
		
		return errormsg;
	}
	
	/**
	 * Returns an empty string when the header and all non-blank choices were created.
	 */
	public String addItem(Context context) {
		String errormsg = "";
		
		errormsg = validateBeforeSave(context);
		if (!errormsg.isEmpty()) {
			return errormsg;
		}
		
		// COLLATE NOCASE makes "Size" clash with an existing "size". The loop adds the message
		// once for each matching row.
		String sql = "SELECT * FROM MasterModifier WHERE ModifierName=? COLLATE NOCASE";
		Cursor crsr = DBAdapter.getInstance(context).getReadableDatabase().
				rawQuery(sql, new String[] { ModifierName });
		
		crsr.moveToFirst();
		if (crsr.moveToFirst()) {
			do {
				// Reuses the item-name uniqueness string resource and swaps the label inside it.
				errormsg = errormsg.concat(context.getResources().getString(R.string.uniq_error_item_name).replace("Nama Item","Nama Pilihan Ekstra")).concat("\r\n");
			} while(crsr.moveToNext());
		}
		
		if (!errormsg.isEmpty()) {
			return errormsg;
		}
		
		try {
			// The device number comes from the options, and RealModifierID takes the next number
			// that RealidSequence holds for this table and column.
			GoposOptions ops = new GoposOptions().getOptions(context);
			DeviceNo = ops.DeviceNo;
			RealModifierID = RealidSequence.getNextNomor(context,"MasterModifier","RealModifierID");
			RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = DBAdapter.getInstance(context).getDaortMasterModifier();
			RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = DBAdapter.getInstance(context).getDaortMasterModifierDetail();
		
			IsDetailsSaved = false;
			CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Choices are written before the header. Each choice gets its own RealDetailID and is
			// linked by this modifier's RealModifierID and DeviceNo. Blank choices are skipped and
			// never stored.
			for (MasterModifierDetail dt : Detail_Modifier) {
				if (dt.ChoiceName.isEmpty()) continue;
				
				dt.RealDetailID = RealidSequence.getNextNomor(context,"MasterModifierDetail","RealDetailID");
				dt.DeviceNo = ops.DeviceNo;
				dt.ModifierID = RealModifierID;
				dt.ModifierDeviceNo = DeviceNo;
				dt.CreatedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				
				daortMasterModifierDetail.create(dt);
			}
			IsDetailsSaved = true;
			
			daortMasterModifier.create(this);
			
			InstanceWorker.INSTANCE.startWorker(context);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			errormsg = errormsg.concat(e.getMessage()).concat("\r\n");
		}
		
		return errormsg;
	}
	
	public String updateItem(Context context) {
		String errormsg = "";
		
		errormsg = validateBeforeSave(context);
		if (!errormsg.isEmpty()) {
			return errormsg;
		}

		// The clause ModifierID<> excludes this row, so saving under an unchanged name does not
		// count as a duplicate.
		String sql = "SELECT * FROM MasterModifier WHERE ModifierName=? COLLATE NOCASE AND ModifierID<>" + ModifierID;
		Cursor crsr = DBAdapter.getInstance(context).getReadableDatabase().
				rawQuery(sql, new String[] { ModifierName });
		
		crsr.moveToFirst();
		if (crsr.moveToFirst()) {
			do {
				errormsg = errormsg.concat(context.getResources().getString(R.string.uniq_error_item_name).replace("Nama Item","Nama Pilihan Ekstra")).concat("\r\n");
			} while(crsr.moveToNext());
		}
		
		if (!errormsg.isEmpty()) {
			return errormsg;
		}
		
		try {
			GoposOptions ops = new GoposOptions().getOptions(context);
		
			EditedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;	
			RowVersion++;
			SynMode = SynModeConstant.SYN_UPDATE;
			
			RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = DBAdapter.getInstance(context).getDaortMasterModifier();
			RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = DBAdapter.getInstance(context).getDaortMasterModifierDetail();

			// Finds the stored choices of this modifier by the same RealModifierID/DeviceNo link
			// that addItem writes.
			HashMap<String, Object> ht = new HashMap<String, Object>();
			ht.put("ModifierID", RealModifierID);
			ht.put("ModifierDeviceNo", DeviceNo);
			
			// A stored choice is kept only if an in-memory choice has the same DetailID and a
			// non-empty name. So clearing a choice's name deletes its row, after a RecycleBin
			// entry is added for it.
			for (MasterModifierDetail det : daortMasterModifierDetail.queryForFieldValues(ht)) {
				boolean ketemu = false;
				for (MasterModifierDetail dt : Detail_Modifier) {
					if (det.DetailID == dt.DetailID && !dt.ChoiceName.isEmpty()) ketemu = true;
				}
				if (!ketemu) {
					RecycleBin rb = new RecycleBin(context);
					rb.TableName = "mastermodifierdetail";
					rb.TransactionID = det.RealDetailID;
					rb.DeviceNo = det.DeviceNo;
					rb.addItem();
					daortMasterModifierDetail.delete(det);
				}
			}
			
			// DetailID 0 marks a choice that has not been saved yet, and it is created with
			// SYN_CREATE. Any other choice is updated with its RowVersion raised by one.
			for (MasterModifierDetail dt : Detail_Modifier) {
				if (dt.ChoiceName.isEmpty()) continue;
				
				if (dt.DetailID == 0) {
					dt.RealDetailID = RealidSequence.getNextNomor(context,"MasterModifierDetail","RealDetailID");
					dt.DeviceNo = ops.DeviceNo;
					dt.ModifierID = RealModifierID;
					dt.ModifierDeviceNo = DeviceNo;
					dt.SynMode = SynModeConstant.SYN_CREATE;
					dt.CreatedVersionCode = EditedVersionCode;
					
					daortMasterModifierDetail.create(dt);
				}
				else {
					dt.SynMode = SynModeConstant.SYN_UPDATE;
					dt.RowVersion++;
					dt.EditedVersionCode = EditedVersionCode;
					
					daortMasterModifierDetail.update(dt);
				}
			}
			IsDetailsSaved = true;
			
			daortMasterModifier.update(this);
			
			InstanceWorker.INSTANCE.startWorker(context);
			
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			errormsg = errormsg.concat(e.getMessage()).concat("\r\n");
		}
		return errormsg;
	}
	
	/**
	 * Deletes in this order: item links to this modifier, then its choices, then the header. Each
	 * row is logged in RecycleBin before its batch delete. No validation runs first.
	 */
	public String deleteItem(Context context) {
		String errormsg = "";
		
		try {
			HashMap<String, Object> ht = new HashMap<String, Object>();
			ht.put("ModifierID", RealModifierID);
			ht.put("ModifierDeviceNo", DeviceNo);

			RuntimeExceptionDao<MasterItemDetailModifier, Integer> daortMasterItemDetailModifier = DBAdapter.getInstance(context).getDaortMasterItemDetailModifier();

			// Item links use the same ModifierID/ModifierDeviceNo columns, so the one field map
			// serves both queries.
			List<MasterItemDetailModifier> itmdt = daortMasterItemDetailModifier.queryForFieldValues(ht);
			for (MasterItemDetailModifier det : itmdt) {
				RecycleBin rb = new RecycleBin(context);
				rb.TableName = "masteritemdetailmodifier";
				rb.TransactionID = det.RealDetailID;
				rb.DeviceNo = det.DeviceNo;
				rb.addItem();
			}
			daortMasterItemDetailModifier.delete(itmdt);
			
			RuntimeExceptionDao<MasterModifierDetail, Integer> daortMasterModifierDetail = DBAdapter.getInstance(context).getDaortMasterModifierDetail();
			
			List<MasterModifierDetail> modif = daortMasterModifierDetail.queryForFieldValues(ht);
			for (MasterModifierDetail det : modif) {
				RecycleBin rb = new RecycleBin(context);
				rb.TableName = "mastermodifierdetail";
				rb.TransactionID = det.RealDetailID;
				rb.DeviceNo = det.DeviceNo;
				rb.addItem();
			}
			daortMasterModifierDetail.delete(modif);
			
			RecycleBin rb = new RecycleBin(context);
			rb.TableName = "mastermodifier";
			rb.TransactionID = RealModifierID;
			rb.DeviceNo = DeviceNo;
			rb.addItem();
			
			RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = DBAdapter.getInstance(context).getDaortMasterModifier();
			
			daortMasterModifier.delete(this);
			
			InstanceWorker.INSTANCE.startWorker(context);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			errormsg = errormsg.concat(e.getMessage()).concat("\r\n");
		}
		
		return errormsg;
	}
	
	/**
	 * Looks up by the local generated ModifierID. An exception yields a blank MasterModifier
	 * instead of a failure.
	 */
	public static MasterModifier getItemByID(Context context,int itemID) {
		MasterModifier item = null;
		try {
			RuntimeExceptionDao<MasterModifier, Integer> daortMasterModifier = DBAdapter.getInstance(context).getDaortMasterModifier();

			item = daortMasterModifier.queryForId(itemID);
		} catch (Exception e) {
			
			item = new MasterModifier();
		}
		
		return item;
	}
	
	/**
	 * If the query or the ArrayList cast throws, the catch returns an empty list.
	 */
	public static ArrayList<MasterModifier> getModifierList(Context context) {
		ArrayList<MasterModifier> result = null;
		try {
			result = (ArrayList<MasterModifier>)
					DBAdapter.getInstance(context).getDaortMasterModifier().queryForAll();
		} catch (Exception e) {
			result = new ArrayList<MasterModifier>();
		}
		
		return result;
	}
	
	/**
	 * Attaches each modifier's choices, looked up by RealModifierID and DeviceNo. Any exception
	 * discards every modifier and returns an empty list.
	 */
	public static ArrayList<MasterModifier> getModifierListWithDetail(Context context) {
		ArrayList<MasterModifier> result = null;
		try {
			List<MasterModifier> dt = 
					DBAdapter.getInstance(context).getDaortMasterModifier().queryForAll();
			
			result = new ArrayList<MasterModifier>();
			for (MasterModifier mdfl : dt) {
				mdfl.Detail_Modifier = MasterModifierDetail.getModifierDetailList(context, mdfl.RealModifierID, mdfl.DeviceNo);
				result.add(mdfl);
			}
		} catch (Exception e) {
			result = new ArrayList<MasterModifier>();
		}
		
		return result;
	}
	
	/**
	 * Two modifiers are equal when they have the same RealModifierID and DeviceNo; the local
	 * ModifierID is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof MasterModifier)  {
			MasterModifier o2 = (MasterModifier) obj;
			result = o2.RealModifierID == RealModifierID && o2.DeviceNo == DeviceNo;
		}
		return result;		
	}
}
