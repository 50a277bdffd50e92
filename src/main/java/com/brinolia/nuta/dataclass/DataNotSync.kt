/*
 * Keeps one ORMLite-backed row per table label, holding a count and a type string for records that
 * are not yet synced. The companion object reads all rows, finds or deletes a row by label, and
 * inserts or updates a row keyed on the table_name column. getTableName turns a TableNameNotSync
 * value into the Indonesian label stored in table_name, and both lookup and delete match on that
 * label. insertDatas matches on the tableName field exactly as it is passed in, so callers must
 * store the getTableName label for the row to be found again.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter

/**
 * With no tableName given, ORMLite names the table after the class, which the raw "SELECT * FROM
 * DataNotSync" query relies on.
 */
@DatabaseTable
data class DataNotSync(
    @DatabaseField(
        columnName = "ID",
        generatedId = true,
        allowGeneratedIdInsert = true
    ) var id: Int = 0,
    @DatabaseField(columnName = "table_name") var tableName: String? = "",
    @DatabaseField(columnName = "count") var count: Int = 0,
    @DatabaseField(columnName = "type") var type: String = ""
) {

    companion object {
        /**
         * Any query failure is printed and an empty list is returned, because result keeps its
         * emptyList default.
         */
        fun getAllDataNotSync(ctx: Context): List<DataNotSync> {
            val dao = DBAdapter.getInstance(ctx).daoDataNotSync
            var result: List<DataNotSync> = emptyList()
            try {
                result = dao.queryRaw(
                    "SELECT * FROM DataNotSync",
                    dao.rawRowMapper
                ).results as ArrayList<DataNotSync>
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.d("TAG", "getAllAccounts: ${result.size}")
            return result
        }

        /**
         * Returns null when no row has the label; database exceptions are not caught here, so they
         * reach the caller.
         */
        fun getDataNotSyncByTableName(tableName: TableNameNotSync, ctx: Context): DataNotSync? {
            val dao = DBAdapter.getInstance(ctx).daoDataNotSync
            return dao.queryForFirst(
                dao.queryBuilder().where()
                    .eq("table_name", getTableName(tableName)).prepare()
            )
        }

        fun insertDatas(dataNotSync: DataNotSync, ctx: Context) {
            try {
                val dao = DBAdapter.getInstance(ctx).daoDataNotSync
                val datas = dao.queryForFirst(
                    dao.queryBuilder().where()
                        .eq("table_name", dataNotSync.tableName).prepare()
                )
                // This is an upsert: only count is copied onto an existing row, and its type and
                // id are kept. A stored count of 5 followed by an insert with count 2 leaves 2,
                // not 7.
                if (datas == null) {
                    dao.create(dataNotSync)
                } else {
                    datas.count = dataNotSync.count
                    dao.update(datas)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Because this when is used as an expression over the enum, it must cover every constant,
         * so a new TableNameNotSync value will not compile until it gets a label here.
         */
        fun getTableName(tableNameNotSync: TableNameNotSync): String {
            return when (tableNameNotSync) {
                TableNameNotSync.CashBankIn -> "Uang Masuk"
                TableNameNotSync.CashBankOut -> "Uang Keluar"
                TableNameNotSync.Sale -> "Penjualan"
                TableNameNotSync.Purchase -> "Pembelian"
                TableNameNotSync.MasterCashBankAccount -> "Data Rekening"
                TableNameNotSync.AccessPermission -> "Izin Akses"
                TableNameNotSync.MasterItem -> "Produk"
                TableNameNotSync.GopayTransaction -> "Transaksi Gopay"
                TableNameNotSync.GoposOption -> "Pengaturan"
                TableNameNotSync.OptionLogo -> "Gambar Logo"
                TableNameNotSync.ImageMasterItem -> "Gambar Produk"
                TableNameNotSync.ImageUser -> "Avatar Kasir"
                TableNameNotSync.ImageCashBankIn -> "Gambar Uang Masuk"
                TableNameNotSync.ImageCashBankOut -> "Gambar Uang Keluar"
                TableNameNotSync.User -> "Akun Kasir"
                TableNameNotSync.OpenCloseOutlet -> "Buka-Tutup Outlet"
                TableNameNotSync.MasterCategory -> "Kategori"
                TableNameNotSync.MasterSatuan -> "Satuan"
                TableNameNotSync.MasterModifier -> "Pilihan Ekstra"
                TableNameNotSync.MasterModifierDetail -> "Detail Pilihan Ekstra"
                TableNameNotSync.MasterModifierDetailIngredients -> "Bahan Pilihan Ekstra"
                TableNameNotSync.MasterModifierPriceByType -> "Pilihan Ekstra Harga Berdasarkan Tipe"
                TableNameNotSync.MasterDiningTable -> "Meja"
                TableNameNotSync.MasterArea -> "Area Meja"
                TableNameNotSync.MasterOpsiMakan -> "Tipe Penjualan"
                TableNameNotSync.MasterPriceByType -> "Harga Berdasarkan Tipe"
                TableNameNotSync.MasterTax -> "Pajak"
                TableNameNotSync.MasterDiscount -> "Diskon"
                TableNameNotSync.FCMReceived -> "Pesan Cloud"
                TableNameNotSync.FCMReceivedNotReceived -> "Pesan Cloud Tidak Diterima"
            }
        }

        /**
         * Removes only the first row with the matching label and does nothing when none exists;
         * errors are printed, not thrown.
         */
        fun deleteDatas(tableNameNotSync: TableNameNotSync, ctx: Context) {
            try {
                val dao = DBAdapter.getInstance(ctx).daoDataNotSync
                val datas = dao.queryForFirst(
                    dao.queryBuilder().where()
                        .eq("table_name", getTableName(tableNameNotSync)).prepare()
                )
                if (datas != null) {
                    dao.delete(datas)
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}
