/*
 * Lists nineteen constants; each ordinal follows its declared position.
 */
package com.brinolia.nuta.dataclass

enum class TypeNotSync {
    Transaksi , Rekening , Izin , Produk , Pengaturan , Gambar , Akun , Kategori , Satuan , Varian , Pilihan , Bahan , Meja , Area , Tipe , Harga , Pajak , Diskon, Pesan
}
