/*
 * Imports one user account and its permission flags from JSON into the local User table, or
 * deletes one, matching rows on the source user ID (stored in RealUserID) together with DeviceNo.
 * singleImport loads or creates the entity and copies identity, credentials and dozens of integer
 * permission flags. It then applies defaults for keys that may be absent, and finally does one
 * create or update. Flags read with getInt are required, and a single missing one aborts the whole
 * import before any write. The local UserID is returned, or 0 when JSON parsing or query building
 * fails.
 */
package com.brinolia.nuta.jsondataimport;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.SynModeConstant;
import com.brinolia.nuta.dataclass.User;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportUser extends JsonDataHandler {
    public ImportUser(DBAdapter mdbAdapter) {
        super(mdbAdapter, "User", "RealUserID", "UserID");
    }

    @Override
    public int singleImport(JSONObject json, int checkMode) {
        try {
            boolean isExist = false;
            User item = new User();
            RuntimeExceptionDao<User, Integer> dao = mDBAdapter.getDaortUser();

            // With CHECK_IS_EXIST the user is loaded and updated in place, so optional flags
            // absent from the JSON keep their stored values. Any other mode inserts a new entity,
            // where absent optional flags keep the entity's own defaults.
            if (checkMode == CHECK_IS_EXIST) {
                List<User> temp = dao.query(
                        dao.queryBuilder().where().
                                eq("RealUserID", json.getInt("UserID")).and().
                                eq("DeviceNo", json.getInt("DeviceNo")).prepare());
                if (temp.size() > 0) {
                    item = temp.get(0);
                    isExist = true;
                } else {
                    item.DeviceNo = json.getInt("DeviceNo");
                    // The identity pair is set only for new users; loaded users keep their local
                    // UserID.
                    item.RealUserID = json.getInt("UserID");
                }
            } else {
                item.DeviceNo = json.getInt("DeviceNo");
                item.RealUserID = json.getInt("UserID");
            }
            item.Level = json.getInt("Level");
            item.Username = json.getString("Username");
            item.Password = json.getString("Password");
            item.Email = json.getString("Email");
            // AllowKasir must be read before the two checks below, because it is the fallback for
            // AllowSimpanOrder and AllowBayar.
            item.AllowKasir = json.getInt("AllowKasir");
            if (json.has("AllowSimpanOrder")) {
                item.AllowSimpanOrder = json.getInt("AllowSimpanOrder");
            } else {
                // If the JSON lacks AllowSimpanOrder, it copies AllowKasir. For example, a payload
                // with AllowKasir 0 and no AllowSimpanOrder key stores 0 for both.
                item.AllowSimpanOrder = item.AllowKasir;
            }

            if (json.has("AllowBayar")) {
                item.AllowBayar = json.getInt("AllowBayar");
            } else {
                // AllowBayar falls back to AllowKasir in the same way.
                item.AllowBayar = item.AllowKasir;
            }
            item.AllowEditNamaStand = json.getInt("AllowEditNamaStand");
            item.AllowTambahMenu = json.getInt("AllowTambahMenu");
            item.AllowEditMenu = json.getInt("AllowEditMenu");
            item.AllowHapusMenu = json.getInt("AllowHapusMenu");
            item.AllowEditPenjualan = json.getInt("AllowEditPenjualan");
            item.AllowHapusPenjualan = json.getInt("AllowHapusPenjualan");
            item.AllowHapusOrder = json.getInt("AllowHapusOrder");
            if (json.has("AllowEditCustomer")) {
                item.AllowEditCustomer = json.getInt("AllowEditCustomer");
            } else {
                // Unlike the flags above, a missing AllowEditCustomer defaults to 1 instead of
                // following AllowKasir.
                item.AllowEditCustomer = 1;
            }
            if (json.has("AllowHapusCustomer")) {
                item.AllowHapusCustomer = json.getInt("AllowHapusCustomer");
            } else {
                // A missing AllowHapusCustomer also defaults to 1.
                item.AllowHapusCustomer = 1;
            }
            item.AllowCetakUlangStruk = json.getInt("AllowCetakUlangStruk");
            // When AllowKetikDiskon is absent the field is left untouched, which differs from the
            // defaulted flags above. The same applies to AllowItemDiskon.
            if (json.has("AllowKetikDiskon")) {
                item.AllowKetikDiskon = json.getInt("AllowKetikDiskon");
            }
            if (json.has("AllowItemDiskon")) {
                item.AllowItemDiskon = json.getInt("AllowItemDiskon");
            }
            item.AllowZoomIn = json.getInt("AllowZoomIn");
            item.AllowZoomOut = json.getInt("AllowZoomOut");
            item.AllowDaftarPenjualan = json.getInt("AllowDaftarPenjualan");
            // Two key spellings fill the same field. The second check runs last, so if both keys
            // are present the "AllowPrINTDaftarPenjualan" value wins; if neither is present the
            // field is unchanged.
            if (json.has("AllowPrintDaftarPenjualan")) {
                item.AllowPrintDaftarPenjualan = json.getInt("AllowPrintDaftarPenjualan");
            }
            if (json.has("AllowPrINTDaftarPenjualan")) {
                item.AllowPrintDaftarPenjualan = json.getInt("AllowPrINTDaftarPenjualan");
            }
            item.LocalPhotoPath = json.getString("LocalPhotoPath");
            // The stored PhotoUrl is read from the JSON key "ProfilePhotoURL".
            item.PhotoUrl = json.getString("ProfilePhotoURL");
            item.AllowTambahDataRekening = json.getInt("AllowTambahDataRekening");
            item.AllowEditDataRekening = json.getInt("AllowEditDataRekening");
            item.AllowHapusDataRekening = json.getInt("AllowHapusDataRekening");
            item.AllowTambahUangMasuk = json.getInt("AllowTambahUangMasuk");
            item.AllowEditUangMasuk = json.getInt("AllowEditUangMasuk");
            item.AllowHapusUangMasuk = json.getInt("AllowHapusUangMasuk");
            item.AllowTambahUangKeluar = json.getInt("AllowTambahUangKeluar");
            item.AllowEditUangKeluar = json.getInt("AllowEditUangKeluar");
            item.AllowHapusUangKeluar = json.getInt("AllowHapusUangKeluar");
            item.AllowLaporanPenjualan = json.getInt("AllowLaporanPenjualan");
            item.AllowLaporanRekapPenjualan = json.getInt("AllowLaporanRekapPenjualan");
            item.AllowLaporanRekapPembayaran = json.getInt("AllowLaporanRekapPembayaran");
            if (json.has("AllowLaporanMetodePembayaran")) {
                item.AllowLaporanMetodePembayaran = json.getInt("AllowLaporanMetodePembayaran");
            }
            item.AllowLaporanSaldoKasRekening = json.getInt("AllowLaporanSaldoKasRekening");
            item.AllowTipePenjualan = json.getInt("AllowTipePenjualan");
            item.AllowLaporanLaba = json.getInt("AllowLaporanLaba");
            item.AllowLaporanPembelian = json.getInt("AllowLaporanPembelian");
            item.AllowLaporanRekapPembelian = json.getInt("AllowLaporanRekapPembelian");
            item.AllowLaporanTipePenjualan = json.getInt("AllowLaporanTipePenjualan");
            item.AllowLaporanStok = json.getInt("AllowLaporanStok");
            item.AllowLaporanKartuStok = json.getInt("AllowLaporanKartuStok");
            item.AllowLaporanRekapMutasiStok = json.getInt("AllowLaporanRekapMutasiStok");
            item.AllowLaporanAwan = json.getInt("AllowLaporanAwan");
            item.AllowLaporanTutupOutlet = json.getInt("AllowLaporanTutupOutlet");
            item.AllowPromo = json.getInt("AllowPromo");
            item.AllowPengaturan = json.getInt("AllowPengaturan");
            item.AllowPrinter = json.getInt("AllowPrinter");
            item.AllowModul = json.getInt("AllowModul");
            item.AllowPajak = json.getInt("AllowPajak");
            item.AllowDiskon = json.getInt("AllowDiskon");
            item.AllowMeja = json.getInt("AllowMeja");
            item.AllowTipePembayaran = json.getInt("AllowTipePembayaran");
            // AllowTipePenjualan is assigned again from the same key, so it ends with the same
            // value set earlier.
            item.AllowTipePenjualan = json.getInt("AllowTipePenjualan");
            item.AllowUserDanHakAkses = json.getInt("AllowUserDanHakAkses");
            item.AllowCopyDariOutletLain = json.getInt("AllowCopyDariOutletLain");
            item.AllowAktivasi = json.getInt("AllowAktivasi");
            item.AllowHapusDataTransaksi = json.getInt("AllowHapusDataTransaksi");
            item.AllowPembelian = json.getInt("AllowPembelian");

            item.AllowTambahItemPembelian = json.getInt("AllowTambahItemPembelian");
            item.AllowEditItemPembelian = json.getInt("AllowEditItemPembelian");
            item.AllowHapusItemPembelian = json.getInt("AllowHapusItemPembelian");
            item.AllowEditPembelian = json.getInt("AllowEditPembelian");
            item.AllowHapusPembelian = json.getInt("AllowHapusPembelian");
            item.AllowTambahSupplier = json.getInt("AllowTambahSupplier");
            item.AllowEditSupplier = json.getInt("AllowEditSupplier");
            item.AllowHapusSupplier = json.getInt("AllowHapusSupplier");
            item.AllowKoreksiStok = json.getInt("AllowKoreksiStok");
            item.AllowTambahItemStok = json.getInt("AllowTambahItemStok");
            item.AllowEditItemStok = json.getInt("AllowEditItemStok");
            item.AllowHapusItemStok = json.getInt("AllowHapusItemStok");
            item.AllowEditKoreksiStok = json.getInt("AllowEditKoreksiStok");
            item.AllowHapusKoreksiStok = json.getInt("AllowHapusKoreksiStok");
            item.AllowDownloadDataAwan = json.getInt("AllowDownloadDataAwan");

            // The version fields are required like the flags; a missing one throws before any
            // write.
            item.RowVersion = json.getInt("RowVersion");
            item.CreatedVersionCode = json.getInt("CreatedVersionCode");
            item.EditedVersionCode = json.getInt("EditedVersionCode");

            // From here on each optional key is copied only when present; otherwise the loaded or
            // default value stays.
            if (json.has("AllowCetakBill")) {
                item.AllowCetakBill = json.getInt("AllowCetakBill");
            }
            if (json.has("AllowAbsensi")) {
                item.AllowAbsensi = json.getInt("AllowAbsensi");
            }
            if (json.has("AllowAllCategory")) {
                item.AllowAllCategory = json.getInt("AllowAllCategory");
            }
            if (json.has("AllowRiwayatPenjualan")) {
                item.AllowRiwayatPenjualan = json.getInt("AllowRiwayatPenjualan");
            }

            if (json.has("StartWorkDate")) {
                item.StartWorkDate = json.getString("StartWorkDate");
            }

            // The key is checked for presence first, so an absent key leaves the field as it was.
            if (json.has("FiturAbsensiAktifSampai")) {
                // optString turns a JSON null into the text "null", and the next check maps that
                // text, or a null, to an empty string. For example, {"FiturAbsensiAktifSampai":
                // null} stores "".
                String FiturAbsensiAktifSampai = json.optString("FiturAbsensiAktifSampai", "");
                item.FiturAbsensiAktifSampai = FiturAbsensiAktifSampai;
                if (item.FiturAbsensiAktifSampai == null || item.FiturAbsensiAktifSampai.equals("null")) {
                    item.FiturAbsensiAktifSampai = "";
                }
            }

            // Every import resets SynMode to SYN_NONE, replacing the stored sync state.
            item.SynMode = SynModeConstant.SYN_NONE;


            // The single write happens only after every required key was read, so a failed parse
            // never leaves a partially updated user.
            if (isExist) {
                dao.update(item);
                Log.d(TAG, "User updated!");
            } else {
                dao.create(item);
                Log.d(TAG, "User inserted!");
            }
            // The local UserID is returned, not RealUserID; for an update it is the loaded row's
            // key.
            return item.UserID;

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (SQLException e) {
            // This catch covers the query builder calls. Exceptions from the RuntimeExceptionDao
            // methods are unchecked and not caught here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }

    @Override
    public int singleDelete(int realID, int deviceNo) {
        try {
            RuntimeExceptionDao<User, Integer> dao = mDBAdapter.getDaortUser();

            // Every user that matches the source ID and device is deleted, but only the first
            // one's UserID is returned. Returns 0 when nothing matches or the query fails.
            List<User> temp = dao.query(
                    dao.queryBuilder().where().
                            eq("RealUserID", realID).and().
                            eq("DeviceNo", deviceNo).prepare());
            if (temp.size() > 0) {
                int id = temp.get(0).UserID;
                dao.delete(temp);
                return id;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }
}
