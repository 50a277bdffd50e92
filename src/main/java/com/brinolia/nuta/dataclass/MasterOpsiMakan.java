/*
 * Persists one selectable sales-option row through ORMLite and keeps its tax detail rows in step
 * with it. Each of create, update and delete validates or checks the row, stamps audit and version
 * fields, sets SynMode to the pending sync action, writes the child MasterOpsiMakanTaxDetail rows,
 * and then starts InstanceWorker. Child rows are linked by the pair (RealOpsiMakanID, DeviceNo),
 * not by the generated OpsiMakanID. The static lookups reload a row and attach its details the
 * same way. Each write method returns its errors as text, and an empty string means success.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class MasterOpsiMakan {
    public static int MARKUP_CUSTOM_FALSE = 0;
    public static int MARKUP_CUSTOM_TRUE = 1;

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    public int OpsiMakanID;
    @DatabaseField
    public int AccountID;
    @DatabaseField
    public int AccountDeviceNo;
    /**
     * DeviceNo and RealOpsiMakanID together form a unique pair, so the same RealOpsiMakanID may
     * exist once per device.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;
    @DatabaseField(uniqueCombo = true)
    public int RealOpsiMakanID;
    @DatabaseField
    public String NamaOpsiMakan = "";
    @DatabaseField
    public int TipeOpsiMakan = 3;
    @DatabaseField
    public boolean OjekOnline = false;
    @DatabaseField
    public String CustomerLabelInReceipt = "Meja/Pelanggan";
    @DatabaseField
    public String CustomerLabelInOrder = "Pelanggan   ";
    @DatabaseField
    public boolean IsDetailsSaved = true;
    @DatabaseField
    public boolean IsActive = true;
    @DatabaseField
    public int SynMode = 1;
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
    public String PerusahaanID = "";
    @DatabaseField
    public int RowVersion = 1;
    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public double MarkupPersen = 0;
    @DatabaseField
    public double ShareRevenue = 0;
    @DatabaseField
    public double ShareRevenueRp = 0;
    @DatabaseField
    public String MarkupRounding = "";
    @DatabaseField
    public String FinalChargeName = "";
    @DatabaseField
    public double FinalChargeValue = 0;
    @DatabaseField
    public String Discount = "";
    @DatabaseField
    public int CustomMarkup = MARKUP_CUSTOM_FALSE;
    @DatabaseField
    public boolean IsMyNutapos = false;
    @DatabaseField
    public int MyNutaposType = 0;

    public boolean selectedInTax = false;
    public int IsReservedSelected = 0;

    // begin:section tax
    public List<MasterOpsiMakanTaxDetail> TaxDetails = new ArrayList<>();
    public boolean IsEdit;
    //end:section tax

    public String OpsiMakanKey() {
        return DeviceNo + "." + RealOpsiMakanID;
    }

    /**
     * Returns an empty string when the row is valid. Each problem adds one message ending in CRLF,
     * so several messages can be joined into one result.
     */
    private String validateBeforeSave(Context ctx) {
        String sError = "";

        try {
            if (NamaOpsiMakan.trim().isEmpty()) {
                sError = sError.concat("Nama Tipe Penjualan tidak boleh kosong").concat("\r\n");

            }
        } catch (Exception ex) {
            sError = sError.concat(ex.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return sError;
    }

    /**
     * On a validation failure nothing is written. Otherwise the device and company come from
     * GoposOptions, RealOpsiMakanID comes from RealidSequence, and the audit fields are stamped
     * before any insert.
     */
    public String create(Context ctx) {
        String sError = validateBeforeSave(ctx);

        if (!sError.isEmpty()) {
            return sError;
        }

        try {
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortMasterOpsiMakanTaxDetail =
                    DBAdapter.getInstance(ctx).getDaortMasterOpsiMakanTaxDetail();

            GoposOptions gposOptions = new GoposOptions().getOptions(ctx);
            PerusahaanID = gposOptions.PerusahaanID;
            DeviceNo = gposOptions.DeviceNo;

            RealOpsiMakanID = RealidSequence.getNextNomor(ctx, "MasterOpsiMakan",
                    "RealOpsiMakanID");
            // SynMode is set to SYN_NONE while the details are written and becomes SYN_CREATE just
            // before the parent insert.
            this.SynMode = SynModeConstant.SYN_NONE;
            this.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.CreatedTime = util.GetTanggalJamNow().Jam;
            this.CreatedBy = LoginHelper.getInstance().getUser().Username;

            CreatedVersionCode = ctx.getPackageManager().
                    getPackageInfo(ctx.getPackageName(), 0).versionCode;

            // Details are inserted before the parent. Each one points at RealOpsiMakanID and
            // DeviceNo, the pair that later lookups query on.
            for (MasterOpsiMakanTaxDetail taxDetail : TaxDetails) {
                taxDetail.DeviceNo = DeviceNo;
                taxDetail.OpsiMakanID = RealOpsiMakanID;
                taxDetail.OpsiMakanDeviceNo = DeviceNo;
                taxDetail.SynMode = SynModeConstant.SYN_CREATE;
                taxDetail.CreatedVersionCode = ctx.getPackageManager().
                        getPackageInfo(ctx.getPackageName(), 0).versionCode;
                daortMasterOpsiMakanTaxDetail.create(taxDetail);
            }
            IsDetailsSaved = true;


            this.SynMode = SynModeConstant.SYN_CREATE;
            // The parent row is inserted last, so an exception from a detail insert leaves the
            // parent unsaved while earlier details stay written.
            daortOpsiMakan.create(this);


            // Start worker
            InstanceWorker.INSTANCE.startWorker(ctx);
        } catch (Exception ex) {
            // Any failure is returned as its message and logged to Crashlytics rather than thrown.
            sError = sError.concat(ex.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        System.gc();

        return sError;
    }

    /**
     * Compares the stored row with this one to apply the active-count rules. It then syncs the tax
     * details against TaxDetails and saves this row, plus at most one other row whose active flag
     * changed.
     */
    public String update(Context ctx) {
        String sError = validateBeforeSave(ctx);

        if (!sError.isEmpty()) {
            return sError;
        }

        try {
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortOpsiMakanTaxDetail = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakanTaxDetail();

            // The stored copy gives the previous IsActive state. Without it a change in the active
            // flag could not be detected.
            MasterOpsiMakan opsiMakanOld = daortOpsiMakan.queryForId(this.OpsiMakanID);

            MasterOpsiMakan lainAktif = null;
            // The row is being deactivated. The list still holds this row, because the stored copy
            // is active. A size of 2 therefore means exactly one other active row, and that row is
            // switched off as well.
            if (opsiMakanOld.IsActive && this.IsActive == false) {
                ArrayList<MasterOpsiMakan> listAktif = getListOpsiMakanAktif(ctx);
                if (listAktif.size() == 2) {
                    for (MasterOpsiMakan item : listAktif) {
                        if (item.OpsiMakanID != this.OpsiMakanID) {
                            item.IsActive = false;
                            item.SynMode = SynModeConstant.SYN_UPDATE;
                            item.RowVersion ++;
                            lainAktif = item;
                        }
                    }
                }
            } else if (opsiMakanOld.IsActive == false && this.IsActive) {
                ArrayList<MasterOpsiMakan> listAktif = getListOpsiMakanAktif(ctx);
                if (listAktif.size() == 0) {
                    List<MasterOpsiMakan> listSuplemen = daortOpsiMakan.queryForAll();
                    for (MasterOpsiMakan item : listSuplemen) {
                        if (item.TipeOpsiMakan == 1 ||item.TipeOpsiMakan == 2) {
                            if (item.OpsiMakanID != this.OpsiMakanID) {
                                item.IsActive = true;
                                item.SynMode = SynModeConstant.SYN_UPDATE;
                                item.RowVersion ++;
                                lainAktif = item;
                            }
                        }
                    }
                }
            }


            GoposOptions gposOptions = new GoposOptions().getOptions(ctx);
            this.SynMode = SynModeConstant.SYN_UPDATE;
            this.EditedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd;
            this.EditedTime = util.GetTanggalJamNow().Jam;
            this.EditedBy = LoginHelper.getInstance().getUser().Username;
            // RowVersion is increased once per save, for example from 3 to 4. The sync layer can
            // use it to order edits.
            this.RowVersion = this.RowVersion + 1;
            this.EditedVersionCode = ctx.getPackageManager().
                    getPackageInfo(ctx.getPackageName(), 0).versionCode;

            Map<String, Object> opsiMakanTaxFields = new HashMap<>();
            opsiMakanTaxFields.put("OpsiMakanID", RealOpsiMakanID);
            opsiMakanTaxFields.put("OpsiMakanDeviceNo", DeviceNo);
            // Loads the stored details for this RealOpsiMakanID and this row's DeviceNo.
            // The matching by DeviceNo uses this.DeviceNo, not the options value.
            List<MasterOpsiMakanTaxDetail> listOpsiMakanTaxOld = daortOpsiMakanTaxDetail.queryForFieldValues(opsiMakanTaxFields);
            // Any stored detail whose RealDetailTaxID no longer appears in TaxDetails is recorded
            // in RecycleBin under its own DeviceNo and then deleted. The flag named isNew is true
            // when the detail is still present.
            for (MasterOpsiMakanTaxDetail taxDetailOld : listOpsiMakanTaxOld) {
                boolean isNew = false;
                for (MasterOpsiMakanTaxDetail taxDetail : TaxDetails) {
                    if (taxDetailOld.RealDetailTaxID == taxDetail.RealDetailTaxID) {
                        isNew = true;
                    }
                }
                if (!isNew) {
                    RecycleBin bin = new RecycleBin(ctx);
                    bin.TableName = "MasterOpsiMakanTaxDetail";
                    bin.TransactionID = taxDetailOld.RealDetailTaxID;
                    bin.DeviceNo = taxDetailOld.DeviceNo;
                    bin.addItem();

                    daortOpsiMakanTaxDetail.delete(taxDetailOld);
                }
            }

            // DetailTaxID 0 marks a detail that has not been inserted. Such a detail takes the
            // current device from GoposOptions, while every other detail is updated and its
            // RowVersion is increased.
            for (MasterOpsiMakanTaxDetail taxDetail : TaxDetails) {
                if (taxDetail.DetailTaxID == 0) {
                    taxDetail.DeviceNo = gposOptions.DeviceNo;
                    taxDetail.OpsiMakanID = RealOpsiMakanID;
                    taxDetail.OpsiMakanDeviceNo = DeviceNo;
                    taxDetail.SynMode = SynModeConstant.SYN_CREATE;
                    taxDetail.CreatedVersionCode = ctx.getPackageManager().
                            getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    daortOpsiMakanTaxDetail.create(taxDetail);
                } else {
                    taxDetail.SynMode = SynModeConstant.SYN_UPDATE;
                    taxDetail.RowVersion = taxDetail.RowVersion + 1;
                    taxDetail.EditedVersionCode = ctx.getPackageManager().
                            getPackageInfo(ctx.getPackageName(), 0).versionCode;
                    daortOpsiMakanTaxDetail.update(taxDetail);
                }
            }
            // This row is saved after its details. The other row chosen by the active-count rules
            // is saved only when one was picked.
            daortOpsiMakan.update(this);
            if (lainAktif != null) {
                daortOpsiMakan.update(lainAktif);
            }

            // Start worker
            InstanceWorker.INSTANCE.startWorker(ctx);
        } catch (Exception ex) {
            sError = sError.concat(ex.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        System.gc();

        return sError;
    }

    /**
     * Rows with TipeOpsiMakan 1 or 2 are refused with a message and stay in the table. Other rows
     * are recorded in RecycleBin and then deleted.
     */
    public String delete(Context ctx) {
        String sError = "";
        if (TipeOpsiMakan ==1 || TipeOpsiMakan ==2) {
            sError = "Tipe Penjualan " + NamaOpsiMakan + " tidak bisa dihapus, hanya bisa dinonaktifkan";
            return sError;
        }
        try {
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortOpsiMakanTaxDetail = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakanTaxDetail();

            RecycleBin bin = new RecycleBin(ctx);
            bin.TableName = "MasterOpsiMakan";
            bin.TransactionID = RealOpsiMakanID;
            bin.DeviceNo = DeviceNo;
            bin.addItem();
            // Uses the in-memory TaxDetails only, so it must be loaded first, for example through
            // getItemByID. An empty list deletes the parent and leaves the stored details in
            // place. Detail bin entries use TaxDeviceNo as their device.
            for (MasterOpsiMakanTaxDetail taxDetailOld : TaxDetails) {
                bin = new RecycleBin(ctx);
                bin.TableName = "MasterOpsiMakanTaxDetail";
                bin.TransactionID = taxDetailOld.RealDetailTaxID;
                bin.DeviceNo = taxDetailOld.TaxDeviceNo;
                bin.addItem();
            }

            // Details are removed before the parent row.
            daortOpsiMakanTaxDetail.delete(TaxDetails);
            daortOpsiMakan.delete(this);

            // Start worker
            InstanceWorker.INSTANCE.startWorker(ctx);
        } catch (Exception ex) {
            sError = sError.concat(ex.getMessage()).concat("\r\n");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        System.gc();
        return sError;
    }

    /**
     * Looks up the row by its generated id and then loads its details by the real id and device
     * pair. When no row matches, ORMLite returns null, the next field read throws, and the catch
     * returns a fresh default instance instead of null.
     */
    public static MasterOpsiMakan getItemByID(Context ctx, int iOpsiMakanID) {
        MasterOpsiMakan getData = new MasterOpsiMakan();
        try {
            new GoposOptions().getOptions(ctx);
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();

            getData = daortOpsiMakan.queryForId(iOpsiMakanID);

            RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortOpsiMakanDetail =
                    DBAdapter.getInstance(ctx).getDaortMasterOpsiMakanTaxDetail();
            Map<String, Object> opsiMakanFields = new HashMap<>();
            opsiMakanFields.put("OpsiMakanID", getData.RealOpsiMakanID);
            opsiMakanFields.put("OpsiMakanDeviceNo", getData.DeviceNo);
            getData.TaxDetails = daortOpsiMakanDetail.queryForFieldValues(opsiMakanFields);
        } catch (Exception ex) {
            getData = new MasterOpsiMakan();
        }

        return getData;
    }

    /**
     * Looks up by the unique pair. When no row matches, the result is a default instance with
     * RealOpsiMakanID 0 and DeviceNo 1, so callers cannot tell a missing row apart from a new one.
     */
    public static MasterOpsiMakan getItemByIDAndDevice(Context ctx, int iRealOpsiMakanID,
                                                       int iDeviceNo) {
        MasterOpsiMakan getData = new MasterOpsiMakan();

        try {
            new GoposOptions().getOptions(ctx);
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            Map<String, Object> opsiMakanFields = new HashMap<>();
            opsiMakanFields.put("RealOpsiMakanID", iRealOpsiMakanID);
            opsiMakanFields.put("DeviceNo", iDeviceNo);

            List<MasterOpsiMakan> listOpsiMakan = daortOpsiMakan.queryForFieldValues(opsiMakanFields);
            if (listOpsiMakan.size() > 0) {
                getData = listOpsiMakan.get(0);

                RuntimeExceptionDao<MasterOpsiMakanTaxDetail, Integer> daortOpsiMakanDetail = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakanTaxDetail();
                Map<String, Object> opsiMakanTaxFields = new HashMap<>();
                opsiMakanTaxFields.put("OpsiMakanID", iRealOpsiMakanID);
                opsiMakanTaxFields.put("OpsiMakanDeviceNo", iDeviceNo);
                getData.TaxDetails = daortOpsiMakanDetail.queryForFieldValues(opsiMakanTaxFields);
            }
        } catch (Exception ex) {
            getData = new MasterOpsiMakan();
        }

        return getData;
    }

    /**
     * Returns only rows with IsActive true. Any failure, including a failed cast of the result to
     * ArrayList, yields an empty list, which update reads as "no active rows".
     */
    public static ArrayList<MasterOpsiMakan> getListOpsiMakanAktif(Context ctx) {
        ArrayList<MasterOpsiMakan> getData;

        try {
            new GoposOptions().getOptions(ctx);
            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            Map<String, Object> opsiMakanFields = new HashMap<>();
            opsiMakanFields.put("IsActive", true);

            getData = (ArrayList<MasterOpsiMakan>) daortOpsiMakan.queryForFieldValues(opsiMakanFields);
        } catch (Exception ex) {
            getData = new ArrayList<>();
        }

        return getData;
    }

    /**
     * Returns every row without its tax details attached, or an empty list on any failure.
     */
    public static ArrayList<MasterOpsiMakan> getListOpsiMakanAll(Context ctx) {
        ArrayList<MasterOpsiMakan> getData;

        try {
            new GoposOptions().getOptions(ctx);

            RuntimeExceptionDao<MasterOpsiMakan, Integer> daortOpsiMakan = DBAdapter.getInstance(ctx).getDaortMasterOpsiMakan();
            getData = (ArrayList<MasterOpsiMakan>) daortOpsiMakan.queryForAll();
        } catch (Exception ex) {
            getData = new ArrayList<>();
        }

        return getData;
    }

    /**
     * True only when CustomMarkup equals MARKUP_CUSTOM_TRUE (1). Any other stored value counts as
     * not custom.
     */
    public boolean isMarkCustom() {
        return this.CustomMarkup == MARKUP_CUSTOM_TRUE;
    }
}
