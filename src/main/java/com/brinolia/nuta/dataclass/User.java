/*
 * Stores one account per (RealUserID, DeviceNo) pair as an ORMLite table row: login name,
 * password, level, photo fields, sync and version counters, and a long set of 0/1 permission
 * flags. When a Context is present, the flags are grouped into labelled PekerjaanUser lists keyed
 * by localized group titles. A settings screen reads these through getPekerjaan and writes one
 * entry back at a time through savePekerjaan, which also republishes the logged-in account and
 * notifies the tracker. Other helpers query the User DAO for login checks, duplicate names and
 * users holding a given flag. updateImageLinkUser copies the photo into a versioned file and
 * stores the new path.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.model.IUserStateTracker;
import com.brinolia.nuta.model.PekerjaanUser;
import com.brinolia.nuta.service.InstanceWorker;
import com.brinolia.nuta.utils.LoginHelper;
import com.brinolia.nuta.utils.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * With no tableName the table is named from the class. The raw SQL in isUserAlreadyExist calls the
 * table User, so renaming the class or adding a tableName must be matched there.
 */
@DatabaseTable()
public class User {

    /**
     * Default value of Level for every new instance. The field is not final, so changing it at
     * runtime alters the default only for instances created afterwards.
     */
    public static int BIASA = 888;

    /**
     * The other Level value besides BIASA. The four-argument constructor lets a caller pass it in.
     */
    public static int ADMIN = 999;

    /**
     * The database assigns the id while it is left at 0. allowGeneratedIdInsert lets a row that
     * already carries a nonzero id be inserted with that id kept.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int UserID = 0;

    /**
     * Together with DeviceNo this forms a unique pair across rows. savePekerjaan compares both
     * fields to decide whether this object is the logged-in account.
     */
    @DatabaseField(uniqueCombo = true)
    public int RealUserID;

    /**
     * Defaults to 1. isUserAlreadyExist overwrites it with the device number from the stored
     * options before querying.
     */
    @DatabaseField(uniqueCombo = true)
    public int DeviceNo = 1;

    /**
     * Set to BIASA unless a caller passes another level to the four-argument constructor.
     */
    @DatabaseField
    public int Level = BIASA;

    /**
     * Matched without regard to case by checkUser (UPPER on both sides) and isUserAlreadyExist
     * (COLLATE NOCASE). CurrentUser matches it exactly, and toString returns it.
     */
    @DatabaseField
    public String Username = "";

    /**
     * checkUser compares this column to the typed password exactly, with no case folding.
     */
    @DatabaseField
    public String Password = "";

    @DatabaseField
    public String Email = "";

    /**
     * Every Allow flag uses 1 for allowed and 0 for denied, converted through util.BooleanToInt
     * and util.IntToBoolean. A default of 1 grants the action. This flag also gates
     * AllowSimpanOrder and AllowBayar in savePekerjaan and setDefaultValueForUserBiasa.
     */
    @DatabaseField
    public int AllowKasir = 1;

    @DatabaseField
    public int AllowSimpanOrder = 1;

    @DatabaseField
    public int AllowBayar = 1;

    @DatabaseField
    public int AllowEditNamaStand = 1;

    @DatabaseField
    public int AllowTambahMenu = 1;

    @DatabaseField
    public int AllowEditMenu = 1;

    @DatabaseField
    public int AllowHapusMenu = 1;

    /**
     * getUserListEditHistoryPenjualan keeps only users whose value here is nonzero.
     */
    @DatabaseField
    public int AllowEditPenjualan = 1;

    /**
     * getUserListHapusHistoryPenjualan filters users on this flag.
     */
    @DatabaseField
    public int AllowHapusPenjualan = 1;

    /**
     * getUserListHapusOrder filters users on this flag.
     */
    @DatabaseField
    public int AllowHapusOrder = 1;

    @DatabaseField
    public int AllowEditCustomer = 1;

    @DatabaseField
    public int AllowHapusCustomer = 1;

    @DatabaseField
    public int AllowCetakUlangStruk = 1;

    /**
     * getUserListTambahDiskon filters users on this flag.
     */
    @DatabaseField
    public int AllowKetikDiskon = 1;

    @DatabaseField
    public int AllowItemDiskon = 1;

    @DatabaseField
    public int AllowZoomIn = 1;

    @DatabaseField
    public int AllowZoomOut = 1;

    @DatabaseField
    public int AllowDaftarPenjualan = 1;

    @DatabaseField
    public int AllowPrintDaftarPenjualan = 1;

    @DatabaseField
    public int AllowTambahDataRekening = 1;

    @DatabaseField
    public int AllowEditDataRekening = 1;

    @DatabaseField
    public int AllowHapusDataRekening = 1;

    @DatabaseField
    public int AllowTambahUangMasuk = 1;

    @DatabaseField
    public int AllowEditUangMasuk = 1;

    @DatabaseField
    public int AllowHapusUangMasuk = 1;

    @DatabaseField
    public int AllowTambahUangKeluar = 1;

    @DatabaseField
    public int AllowEditUangKeluar = 1;

    @DatabaseField
    public int AllowHapusUangKeluar = 1;

    @DatabaseField
    public int AllowLaporanPenjualan = 1;

    /**
     * Shown under the per-category sales report label, both in the report group and in
     * savePekerjaan.
     */
    @DatabaseField
    public int AllowLaporanRekapPenjualan = 1;

    @DatabaseField
    public int AllowLaporanRekapPembayaran = 1;

    @DatabaseField
    public int AllowLaporanMetodePembayaran = 1;

    @DatabaseField
    public int AllowLaporanSaldoKasRekening = 1;

    @DatabaseField
    public int AllowLaporanTipePenjualan = 1;

    /**
     * Not part of any getPekerjaan group and not matched by savePekerjaan. Within this class only
     * setDefaultValueForUserBiasa writes it.
     */
    @DatabaseField
    public int AllowLaporanLaba = 1;

    @DatabaseField
    public int AllowLaporanPembelian = 1;

    @DatabaseField
    public int AllowLaporanRekapPembelian = 1;

    @DatabaseField
    public int AllowLaporanStok = 1;

    @DatabaseField
    public int AllowLaporanKartuStok = 1;

    @DatabaseField
    public int AllowLaporanRekapMutasiStok = 1;

    @DatabaseField
    public int AllowLaporanAwan = 1;

    @DatabaseField
    public int AllowLaporanTutupOutlet = 1;

    @DatabaseField
    public int AllowPromo = 1;

    @DatabaseField
    public int AllowPengaturan = 1;

    @DatabaseField
    public int AllowPrinter = 1;

    @DatabaseField
    public int AllowModul = 1;

    @DatabaseField
    public int AllowPajak = 1;

    @DatabaseField
    public int AllowDiskon = 1;

    @DatabaseField
    public int AllowMeja = 1;

    @DatabaseField
    public int AllowTipePembayaran = 1;

    @DatabaseField
    public int AllowTipePenjualan = 1;

    @DatabaseField
    public int AllowUserDanHakAkses = 1;

    /**
     * savePekerjaan can set this flag, but no getPekerjaan group lists it.
     */
    @DatabaseField
    public int AllowCopyDariOutletLain = 1;

    /**
     * Shown in the settings group under the status label rather than an activation label.
     */
    @DatabaseField
    public int AllowAktivasi = 1;

    @DatabaseField
    public int AllowHapusDataTransaksi = 1;

    @DatabaseField
    public int AllowPembelian = 1;

    @DatabaseField
    public int AllowTambahItemPembelian = 1;

    @DatabaseField
    public int AllowEditItemPembelian = 1;

    @DatabaseField
    public int AllowHapusItemPembelian = 1;

    @DatabaseField
    public int AllowEditPembelian = 1;

    @DatabaseField
    public int AllowHapusPembelian = 1;

    @DatabaseField
    public int AllowTambahSupplier = 1;

    @DatabaseField
    public int AllowEditSupplier = 1;

    @DatabaseField
    public int AllowHapusSupplier = 1;

    @DatabaseField
    public int AllowKoreksiStok = 1;

    @DatabaseField
    public int AllowTambahItemStok = 1;

    @DatabaseField
    public int AllowEditItemStok = 1;

    @DatabaseField
    public int AllowHapusItemStok = 1;

    /**
     * savePekerjaan handles this flag and the next one, but the stock group does not list either
     * of them.
     */
    @DatabaseField
    public int AllowEditKoreksiStok = 1;

    @DatabaseField
    public int AllowHapusKoreksiStok = 1;

    @DatabaseField
    public int AllowDownloadDataAwan = 1;

    @DatabaseField
    public int SynMode = 1;

    /**
     * updateImageLinkUser uses this as the photo version when it is passed -1.
     */
    @DatabaseField
    public int RowVersion = 1;

    @DatabaseField
    public int CreatedVersionCode = 0;
    @DatabaseField
    public int EditedVersionCode = 0;
    @DatabaseField
    public int AllowCetakBill = 1;
    /**
     * Defaults to 0, unlike the other flags. It is not in any permission group and not matched by
     * savePekerjaan.
     */
    @DatabaseField
    public int AllowAbsensi = 0;

    @DatabaseField
    public int AllowAllCategory = 1;

    @DatabaseField
    public int AllowRiwayatPenjualan = 1;

    @DatabaseField
    public String StartWorkDate = "";

    @DatabaseField
    public String FiturAbsensiAktifSampai = "";

    /**
     * Holds the source image path when updateImageLinkUser runs. That method then replaces it with
     * a path relative to the pictures folder, naming the copied file.
     */
    @DatabaseField
    public String LocalPhotoPath = "";
    @DatabaseField
    public String PhotoUrl = "";
    /**
     * updateImageLinkUser sets this to false only when its Edited argument is true.
     */
    @DatabaseField
    public Boolean IsImageSync = true; // di sync ke server image atau belum
    /**
     * Not annotated, so it is not stored in the table. It is keyed by localized group titles and
     * rebuilt by every getPekerjaan call, so the lists mirror the flags at that moment.
     */
    private HashMap<String, ArrayList<PekerjaanUser>> mListPekerjaan = new HashMap<>();
    /**
     * Not persisted, so rows loaded by the DAO have it null until setContext is called.
     * InitializeListPekerjaan, savePekerjaan, CurrentUser and update all read it.
     */
    Context mContext;
    /**
     * Notified only from savePekerjaan, and only when the edited object is the logged-in account.
     */
    private IUserStateTracker mTracker;

    /**
     * ORMLite builds rows from the table through this constructor. It leaves mContext null and the
     * group map empty.
     */
    public User() {

    }

    /**
     * Field initializers run before this body, so the groups are built from default flag values:
     * all granted except AllowAbsensi. The worker is then started with the same context.
     */
    public User(Context context) {
        mContext = context;
        InitializeListPekerjaan();
        InstanceWorker.INSTANCE.startWorker(context);
    }

    /**
     * Required before getPekerjaan, savePekerjaan, CurrentUser or update on a row loaded from the
     * database.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Builds nine groups (cashier, account data, money in, money out, reports, promo, settings,
     * purchasing, stock). Each entry pairs a localized label with a boolean snapshot of one flag.
     * Toggling a PekerjaanUser does not touch the fields until it is passed to savePekerjaan. That
     * method finds the field by the same label text, so a label and its flag must stay paired
     * identically in both methods. Calling put again for a title replaces the earlier list.
     */
    private void InitializeListPekerjaan() {
        ArrayList<PekerjaanUser> ListAksesKasir = new ArrayList<>();
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_kasir), util.IntToBoolean(AllowKasir)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_simpar_order), util.IntToBoolean(AllowSimpanOrder)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_bayar), util.IntToBoolean(AllowBayar)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_ubah_nama_resto), util.IntToBoolean(AllowEditNamaStand)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_menu), util.IntToBoolean(AllowTambahMenu)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_menu), util.IntToBoolean(AllowEditMenu)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_menu), util.IntToBoolean(AllowHapusMenu)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_penjualan), util.IntToBoolean(AllowEditPenjualan)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_penjualan), util.IntToBoolean(AllowHapusPenjualan)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_order), util.IntToBoolean(AllowHapusOrder)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_customer), util.IntToBoolean(AllowEditCustomer)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_customer), util.IntToBoolean(AllowHapusCustomer)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_cetak_ulang_struk), util.IntToBoolean(AllowCetakUlangStruk)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_penjualan_ketik_diskon), util.IntToBoolean(AllowKetikDiskon)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_penjualan_item_diskon), util.IntToBoolean(AllowItemDiskon)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_cetak_bill), util.IntToBoolean(AllowCetakBill)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_allow_all_category), util.IntToBoolean(AllowAllCategory)));
        ListAksesKasir.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_allow_riwayat_penjualan), util.IntToBoolean(AllowRiwayatPenjualan)));
        // The group title is a localized string too, so callers must pass getPekerjaan the same
        // resource text to get this list back.
        mListPekerjaan.put(mContext.getString(R.string.akses_kasir), ListAksesKasir);

        ArrayList<PekerjaanUser> ListAksesDataRekening = new ArrayList<>();
        ListAksesDataRekening.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_data_rekening), util.IntToBoolean(AllowTambahDataRekening)));
        ListAksesDataRekening.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_data_rekening), util.IntToBoolean(AllowEditDataRekening)));
        ListAksesDataRekening.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_data_rekening), util.IntToBoolean(AllowHapusDataRekening)));
        mListPekerjaan.put(mContext.getString(R.string.akses_data_rekening), ListAksesDataRekening);

        ArrayList<PekerjaanUser> ListAksesUangMasuk = new ArrayList<>();
        ListAksesUangMasuk.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_uang_masuk), util.IntToBoolean(AllowTambahUangMasuk)));
        ListAksesUangMasuk.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_uang_masuk), util.IntToBoolean(AllowEditUangMasuk)));
        ListAksesUangMasuk.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_uang_masuk), util.IntToBoolean(AllowHapusUangMasuk)));
        mListPekerjaan.put(mContext.getString(R.string.akses_uang_masuk), ListAksesUangMasuk);

        ArrayList<PekerjaanUser> ListAksesUangKeluar = new ArrayList<>();
        ListAksesUangKeluar.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_uang_keluar), util.IntToBoolean(AllowTambahUangKeluar)));
        ListAksesUangKeluar.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_uang_keluar), util.IntToBoolean(AllowEditUangKeluar)));
        ListAksesUangKeluar.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_uang_keluar), util.IntToBoolean(AllowHapusUangKeluar)));
        mListPekerjaan.put(mContext.getString(R.string.akses_uang_keluar), ListAksesUangKeluar);

        ArrayList<PekerjaanUser> ListAksesLaporan = new ArrayList<>();
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_penjualan), util.IntToBoolean(AllowLaporanPenjualan)));
        // The per-category label is wired to AllowLaporanRekapPenjualan here and in savePekerjaan
        // alike.
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_penjualan_per_kategori), util.IntToBoolean(AllowLaporanRekapPenjualan)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_rekap_pembayaran), util.IntToBoolean(AllowLaporanRekapPembayaran)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_metode_pembayaran), util.IntToBoolean(AllowLaporanMetodePembayaran)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_saldo_kas_rekening), util.IntToBoolean(AllowLaporanSaldoKasRekening)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_tipe_penjualan), util.IntToBoolean(AllowLaporanTipePenjualan)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_pembelian), util.IntToBoolean(AllowLaporanPembelian)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_stok), util.IntToBoolean(AllowLaporanStok)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_kartu_stok), util.IntToBoolean(AllowLaporanKartuStok)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_rekap_mutasi_stok), util.IntToBoolean(AllowLaporanRekapMutasiStok)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_awan), util.IntToBoolean(AllowLaporanAwan)));
        ListAksesLaporan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_laporan_tutup_outlet), util.IntToBoolean(AllowLaporanTutupOutlet)));
        mListPekerjaan.put(mContext.getString(R.string.akses_laporan), ListAksesLaporan);

        ArrayList<PekerjaanUser> ListAksesPromo = new ArrayList<>();
        ListAksesPromo.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_promo), util.IntToBoolean(AllowPromo)));
        mListPekerjaan.put(mContext.getString(R.string.akses_promo), ListAksesPromo);

        ArrayList<PekerjaanUser> ListAksesPengaturan = new ArrayList<>();
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_printer), util.IntToBoolean(AllowPrinter)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_modul), util.IntToBoolean(AllowModul)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_pajak), util.IntToBoolean(AllowPajak)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_diskon), util.IntToBoolean(AllowDiskon)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_meja), util.IntToBoolean(AllowMeja)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tipe_pembayaran), util.IntToBoolean(AllowTipePembayaran)));
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tipe_penjualan), util.IntToBoolean(AllowTipePenjualan)));
        // The status label in this group controls AllowAktivasi.
        ListAksesPengaturan.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_status_nutapos), util.IntToBoolean(AllowAktivasi)));
        mListPekerjaan.put(mContext.getString(R.string.akses_pengaturan), ListAksesPengaturan);

        ArrayList<PekerjaanUser> ListAksesPembelian = new ArrayList<>();
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_pembelian), util.IntToBoolean(AllowPembelian)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_item_pembelian), util.IntToBoolean(AllowTambahItemPembelian)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_item_pembelian), util.IntToBoolean(AllowEditItemPembelian)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_item_pembelian), util.IntToBoolean(AllowHapusItemPembelian)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_supplier), util.IntToBoolean(AllowTambahSupplier)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_supplier), util.IntToBoolean(AllowEditSupplier)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_supplier), util.IntToBoolean(AllowHapusSupplier)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_pembelian), util.IntToBoolean(AllowEditPembelian)));
        ListAksesPembelian.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_pembelian), util.IntToBoolean(AllowHapusPembelian)));
        mListPekerjaan.put(mContext.getString(R.string.akses_pembelian), ListAksesPembelian);


        // Lists four stock flags. AllowEditKoreksiStok and AllowHapusKoreksiStok are absent even
        // though savePekerjaan can set them.
        ArrayList<PekerjaanUser> ListAksesStok = new ArrayList<>();
        ListAksesStok.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_koreksi_stok), util.IntToBoolean(AllowKoreksiStok)));
        ListAksesStok.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_tambah_item_stok), util.IntToBoolean(AllowTambahItemStok)));
        ListAksesStok.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_edit_item_stok), util.IntToBoolean(AllowEditItemStok)));
        ListAksesStok.add(new PekerjaanUser(mContext.getString(R.string.pekerjaan_hapus_item_stok), util.IntToBoolean(AllowHapusItemStok)));
        mListPekerjaan.put(mContext.getString(R.string.akses_stok), ListAksesStok);
    }

    /**
     * Delegates to the Context constructor, so the groups are built from default flags before
     * Username, Password and Level are assigned. The groups do not depend on those three fields.
     */
    public User(String Username, String Password, int Level, Context context) {
        this(context);
        this.Username = Username;
        this.Password = Password;
        this.Level = Level;
        InstanceWorker.INSTANCE.startWorker(context);
    }

    @Override
    public String toString() {
        // Views that render items through toString, such as an ArrayAdapter, display the username.
        return Username;
    }

    /**
     * Rebuilds every group from the current flags, then looks one up. It returns null when modul
     * is not one of the nine localized titles, and it needs mContext to be set.
     */
    public ArrayList<PekerjaanUser> getPekerjaan(String modul) {
        InitializeListPekerjaan();
        return mListPekerjaan.get(modul);
    }

    /**
     * Every if runs in turn with no else, so each block whose label equals pk.NamaPekerjaan
     * applies its assignment. Changes stay in memory; call update() to write them to the table.
     * Example: the cashier label with AllowBekerja false sets AllowKasir, AllowSimpanOrder and
     * AllowBayar to 0. With true, all three become 1. A label matching no block changes no field,
     * but the logged-in check below still runs.
     */
    public void savePekerjaan(PekerjaanUser pk) {
        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_kasir))) {
            AllowKasir = util.BooleanToInt(pk.AllowBekerja);
            if (!pk.AllowBekerja) {
                AllowSimpanOrder = 0;
                AllowBayar = 0;
            } else {
                AllowSimpanOrder = 1;
                AllowBayar = 1;
            }
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_simpar_order))) {
            if (AllowKasir == 1)
                AllowSimpanOrder = util.BooleanToInt(pk.AllowBekerja);
            else
                AllowSimpanOrder = 0;
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_bayar))) {
            if (AllowKasir == 1)
                AllowBayar = util.BooleanToInt(pk.AllowBekerja);
            else
                AllowBayar = 0;
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_customer))) {
            AllowEditCustomer = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_customer))) {
            AllowHapusCustomer = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_simpar_order))) {
            AllowSimpanOrder = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_bayar))) {
            AllowBayar = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_cetak_ulang_struk))) {
            AllowCetakUlangStruk = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_penjualan_ketik_diskon))) {
            AllowKetikDiskon = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_penjualan_item_diskon))) {
            AllowItemDiskon = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_cetak_bill))) {
            AllowCetakBill = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_allow_all_category))) {
            AllowAllCategory = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_allow_riwayat_penjualan))) {
            AllowRiwayatPenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_customer))) {
            AllowEditCustomer = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_customer))) {
            AllowHapusCustomer = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_ubah_nama_resto))) {
            AllowEditNamaStand = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_menu))) {
            AllowTambahMenu = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_menu))) {
            AllowEditMenu = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_menu))) {
            AllowHapusMenu = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_data_rekening))) {
            AllowTambahDataRekening = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_data_rekening))) {
            AllowEditDataRekening = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_data_rekening))) {
            AllowHapusDataRekening = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_uang_masuk))) {
            AllowTambahUangMasuk = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_uang_masuk))) {
            AllowEditUangMasuk = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_uang_masuk))) {
            AllowHapusUangMasuk = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_uang_keluar))) {
            AllowTambahUangKeluar = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_uang_keluar))) {
            AllowEditUangKeluar = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_uang_keluar))) {
            AllowHapusUangKeluar = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_penjualan))) {
            AllowLaporanPenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_penjualan_per_kategori))) {
            AllowLaporanRekapPenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_rekap_pembayaran))) {
            AllowLaporanRekapPembayaran = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_metode_pembayaran))) {
            AllowLaporanMetodePembayaran = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_saldo_kas_rekening))) {
            AllowLaporanSaldoKasRekening = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_tipe_penjualan))) {
            AllowLaporanTipePenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_pembelian))) {
            AllowLaporanPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_awan))) {
            AllowLaporanAwan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_tutup_outlet))) {
            AllowLaporanTutupOutlet = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_promo))) {
            AllowPromo = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_pembelian))) {
            AllowPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_supplier))) {
            AllowEditSupplier = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_item_pembelian))) {
            AllowTambahItemPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_koreksi_stok))) {
            AllowKoreksiStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_status_nutapos))) {
            AllowAktivasi = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_stok))) {
            AllowLaporanStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_kartu_stok))) {
            AllowLaporanKartuStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_laporan_rekap_mutasi_stok))) {
            AllowLaporanRekapMutasiStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_item_pembelian))) {
            AllowEditItemPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_item_pembelian))) {
            AllowHapusItemPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_item_stok))) {
            AllowTambahItemStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_item_stok))) {
            AllowEditItemStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_item_stok))) {
            AllowHapusItemStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_penjualan))) {
            AllowEditPenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_penjualan))) {
            AllowHapusPenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_order))) {
            AllowHapusOrder = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_pembelian))) {
            AllowEditPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_pembelian))) {
            AllowHapusPembelian = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_edit_koreksi_stok))) {
            AllowEditKoreksiStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_koreksi_stok))) {
            AllowHapusKoreksiStok = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tambah_supplier))) {
            AllowTambahSupplier = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_hapus_supplier))) {
            AllowHapusSupplier = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_printer))) {
            AllowPrinter = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_modul))) {
            AllowModul = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_pajak))) {
            AllowPajak = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_diskon))) {
            AllowDiskon = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_meja))) {
            AllowMeja = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tipe_pembayaran))) {
            AllowTipePembayaran = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_tipe_penjualan))) {
            AllowTipePenjualan = util.BooleanToInt(pk.AllowBekerja);
        }

        if (pk.NamaPekerjaan.equals(mContext.getString(R.string.pekerjaan_copy_dari_outlet_lain))) {
            AllowCopyDariOutletLain = util.BooleanToInt(pk.AllowBekerja);
        }

        // Identifies the logged-in account by the unique RealUserID and DeviceNo pair rather than
        // by UserID. On a match, LoginHelper is pointed at this instance so later permission
        // checks see the new flags, and the tracker, if one is set, is told the configuration
        // changed.
        if (LoginHelper.getInstance().getUser().RealUserID == this.RealUserID && LoginHelper.getInstance().getUser().DeviceNo == this.DeviceNo) {

            LoginHelper.getInstance().setLoggedInUser(this);

            if (mTracker != null) {
                mTracker.UserConfigurationChanged();
            }
        }
    }

    /**
     * Set AllowKasir before calling, because order saving and payment copy its value. Example:
     * AllowKasir 0 makes both 0. Reprinting receipts and printing bills are granted. Every other
     * flag listed here is denied. Flags not named, such as AllowTambahUangMasuk, AllowKetikDiskon,
     * AllowPromo, AllowPembelian, AllowKoreksiStok and most report flags, keep their current
     * values. Nothing is persisted, and the groups refresh only on the next getPekerjaan.
     */
    public void setDefaultValueForUserBiasa() {
        AllowSimpanOrder = AllowKasir;
        AllowBayar = AllowKasir;

        AllowEditNamaStand = util.BooleanToInt(false);
        AllowTambahMenu = util.BooleanToInt(false);
        AllowEditMenu = util.BooleanToInt(false);
        AllowHapusMenu = util.BooleanToInt(false);

        AllowEditPenjualan = util.BooleanToInt(false);
        AllowHapusPenjualan = util.BooleanToInt(false);
        AllowHapusOrder = util.BooleanToInt(false);

        AllowEditCustomer = util.BooleanToInt(false);
        AllowHapusCustomer = util.BooleanToInt(false);

        AllowCetakUlangStruk = util.BooleanToInt(true);
        AllowCetakBill = util.BooleanToInt(true);

        AllowTambahDataRekening = util.BooleanToInt(false);
        AllowEditDataRekening = util.BooleanToInt(false);
        AllowHapusDataRekening = util.BooleanToInt(false);

        AllowEditUangMasuk = util.BooleanToInt(false);
        AllowHapusUangMasuk = util.BooleanToInt(false);

        AllowEditUangKeluar = util.BooleanToInt(false);
        AllowHapusUangKeluar = util.BooleanToInt(false);

        AllowLaporanLaba = util.BooleanToInt(false);
        AllowLaporanAwan = util.BooleanToInt(false);
        AllowLaporanTutupOutlet = util.BooleanToInt(false);

        AllowUserDanHakAkses = util.BooleanToInt(false);
        AllowAktivasi = util.BooleanToInt(false);
        AllowHapusDataTransaksi = util.BooleanToInt(false);
        AllowDownloadDataAwan = util.BooleanToInt(false);

        AllowPrinter = util.BooleanToInt(false);
        AllowModul = util.BooleanToInt(false);
        AllowPajak = util.BooleanToInt(false);
        AllowDiskon = util.BooleanToInt(false);
        AllowMeja = util.BooleanToInt(false);
        AllowTipePembayaran = util.BooleanToInt(false);
        AllowTipePenjualan = util.BooleanToInt(false);
        AllowCopyDariOutletLain = util.BooleanToInt(false);

        AllowTambahItemPembelian = util.BooleanToInt(false);
        AllowEditItemPembelian = util.BooleanToInt(false);
        AllowHapusItemPembelian = util.BooleanToInt(false);
        AllowEditPembelian = util.BooleanToInt(false);
        AllowHapusPembelian = util.BooleanToInt(false);
        AllowTambahSupplier = util.BooleanToInt(false);
        AllowEditSupplier = util.BooleanToInt(false);
        AllowHapusSupplier = util.BooleanToInt(false);

        AllowTambahItemStok = util.BooleanToInt(false);
        AllowEditItemStok = util.BooleanToInt(false);
        AllowHapusItemStok = util.BooleanToInt(false);
        AllowEditKoreksiStok = util.BooleanToInt(false);
        AllowHapusKoreksiStok = util.BooleanToInt(false);
    }

    /**
     * Only savePekerjaan calls the tracker. A caller that wants change notices must set it on the
     * same instance that savePekerjaan runs on.
     */
    public void setTracker(IUserStateTracker tracker) {
        mTracker = tracker;
    }

    public IUserStateTracker getTracker() {
        return mTracker;
    }

    /**
     * As a side effect it replaces this object's DeviceNo with the one from the stored options. It
     * returns an empty string when no row has the name. Otherwise it returns a fixed message,
     * matching case-insensitively, so "kasir1" finds a stored "Kasir1". The match is across all
     * devices, because the query has no DeviceNo filter.
     */
    public String isUserAlreadyExist(Context context, String UserName) {
        String alerttext = "";
        GoposOptions ops = new GoposOptions();
        ops = ops.getOptions(context);
        DeviceNo = ops.DeviceNo;

        Cursor c = DBAdapter.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM User WHERE Username=? COLLATE NOCASE", new String[]{UserName});
        c.moveToFirst();

        // The loop only repeats the same assignment, so any number of matches above zero gives the
        // same result.
        if (c.moveToFirst()) {
            do {
                alerttext = "User Sudah ada";

            } while (c.moveToNext());
        }

        return alerttext;
    }

    /**
     * Exact, case-sensitive match on the Username column. Uniqueness covers only RealUserID with
     * DeviceNo, so several rows can come back, or an empty list when none match.
     */
    public List<User> CurrentUser(String username) {

        return DBAdapter.getInstance(mContext).getDaortUser().queryForEq("Username", username);

    }

    /**
     * Upper-cases the typed name and compares it to UPPER(Username), while the password must match
     * exactly. SelectArg binds both values as parameters instead of splicing them into the SQL.
     * queryForFirst gives null when nothing matches. Any exception, including a null Username
     * failing in toUpperCase, is printed and also yields null, so callers cannot tell a failure
     * from a wrong login.
     */
    public static User checkUser(String Username, String Password, Context context) {
        User osdt = null;
        try {
            osdt = DBAdapter.getInstance(context).getDaortUser().queryForFirst(DBAdapter.getInstance(context).getDaortUser().queryBuilder().where().raw("UPPER(Username)=? AND Password=?",
                    new SelectArg(SqlType.STRING, Username.toUpperCase()),
                    new SelectArg(SqlType.STRING, Password)).prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osdt;
    }

    /**
     * Scans every row in the table. Any nonzero value of the flag counts as allowed, and only 0
     * excludes a user. The three methods below follow the same pattern on other flags.
     */
    public ArrayList<User> getUserListHapusHistoryPenjualan(Context context) {
        ArrayList<User> lstUser = new ArrayList<>();

        for (User user : DBAdapter.getInstance(context).getDaortUser()) {
            if (user.AllowHapusPenjualan == 0) {
                continue;
            }

            lstUser.add(user);
        }


        return lstUser;
    }

    /**
     * Writes every persisted field of this object to the row with the same UserID. This is how
     * flag changes from savePekerjaan or setDefaultValueForUserBiasa reach the database.
     */
    public void update() {
        DBAdapter.getInstance(mContext).getDaortUser().update(this);
    }

    /**
     * Same full-table scan, keeping users with AllowEditPenjualan nonzero.
     */
    public ArrayList<User> getUserListEditHistoryPenjualan(Context context) {
        ArrayList<User> lstUser = new ArrayList<>();

        for (User user : DBAdapter.getInstance(context).getDaortUser()) {
            if (user.AllowEditPenjualan == 0) {
                continue;
            }

            lstUser.add(user);
        }


        return lstUser;
    }


    /**
     * Same scan, keeping users with AllowHapusOrder nonzero.
     */
    public ArrayList<User> getUserListHapusOrder(Context context) {
        ArrayList<User> lstUser = new ArrayList<>();

        for (User user : DBAdapter.getInstance(context).getDaortUser()) {
            if (user.AllowHapusOrder == 0) {
                continue;
            }

            lstUser.add(user);
        }


        return lstUser;
    }

    /**
     * Same scan, keeping users with AllowKetikDiskon nonzero.
     */
    public ArrayList<User> getUserListTambahDiskon(Context context) {
        ArrayList<User> lstUser = new ArrayList<>();

        for (User user : DBAdapter.getInstance(context).getDaortUser()) {
            if (user.AllowKetikDiskon == 0) {
                continue;
            }

            lstUser.add(user);
        }


        return lstUser;
    }

    /**
     * Copies the image at LocalPhotoPath into a versioned file, points LocalPhotoPath at it, and
     * stores the row through the given DAO. Any exception is caught and ignored. If it happens
     * before LocalPhotoPath is reassigned, the fields and the row stay as they were.
     */
    public void updateImageLinkUser(RuntimeExceptionDao daortUser, boolean Edited, int UserID, int RowEditedVersion, Context context) {
        try {
            File storagePath = Environment.getExternalStorageDirectory();
            String myFolderPath = null;
            File sd = Environment.getDataDirectory();
            String PathNew = null;
            String PathOld = null;

            // The source path is read here because LocalPhotoPath is overwritten further down.
            String PhotoBarang = LocalPhotoPath;

            // On Android 10 (API 29) and later the folder sits under the app-specific external
            // pictures directory. Earlier versions use the shared public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                myFolderPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/nuta/";
            } else {
                myFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nuta/";
            }

            File f = new File(myFolderPath);
            if (!f.exists()) {
                f.mkdirs();
            }

            // -1 means use this object's own RowVersion as the version number.
            if (RowEditedVersion == -1) {
                RowEditedVersion = RowVersion;
            }

            int OldRowEditedVersion;
            // The previous version is one lower, except version 1, whose previous name is its own.
            // Example: version 3 gives old version 2, and version 1 gives 1.
            if (RowEditedVersion != 1) {
                OldRowEditedVersion = RowEditedVersion - 1;
            } else {
                OldRowEditedVersion = 1;
            }

            // Example: UserID 5, DeviceNo 2, RealUserID 7 and version 3 give new file
            // user5-2-7-3.jpg and old file user5-2-7-2.jpg in the folder.
            PathNew = myFolderPath + "user" + UserID + "-" + DeviceNo + "-" + RealUserID + "-" + RowEditedVersion + ".jpg";
            PathOld = myFolderPath + "user" + UserID + "-" + DeviceNo + "-" + RealUserID + "-" + OldRowEditedVersion + ".jpg";

            File oldfile = new File(PathOld);
            File newfile = new File(PathNew);

            // At most one file is removed: the new name if it is already there, otherwise the
            // previous version. With version 1 the two names are the same file.
            if (newfile.exists()) {
                newfile.delete();
            } else if (oldfile.exists()) {
                oldfile.delete();
            }

            InputStream in = new FileInputStream(PhotoBarang);
            // false opens the target for overwriting rather than appending.
            OutputStream out = new FileOutputStream(PathNew, false);

            File file = new File(PhotoBarang);
            if (file.exists()) {
                // Copies in 1 KB chunks until read returns no bytes.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } else {
                return;
            }

            // Stored relative to the pictures folder rather than as an absolute path, using this
            // object's UserID and the same version number as the copied file.
            LocalPhotoPath = "/nuta/" + "user" + this.UserID + "-" + DeviceNo + "-" + RealUserID + "-" + RowEditedVersion + ".jpg";

            // Marks the photo as not yet uploaded only for edits. When Edited is false,
            // IsImageSync keeps its current value.
            if (Edited) {
                IsImageSync = false;
            }

            // Persists the new path and sync flag through the caller's DAO, then starts the worker
            // again with the given context.
            daortUser.update(this);
            InstanceWorker.INSTANCE.startWorker(context);

        } catch (Exception exception) {
        }
    }
}
