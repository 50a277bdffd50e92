/*
 * Supplies the attached view with a fixed list of note labels, and nothing is loaded from storage.
 * setNoteData must be called after a view is attached for the callback to reach it.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.injector.Annotation.ActivityContext

import java.util.ArrayList

import javax.inject.Inject

class EditStockOpnamePresenter @Inject
constructor(@param:ActivityContext val context: Context) : BasePresenter<EditStockOpnameInterface>() {

    fun setNoteData() {

        var noteList = ArrayList<String>()
        noteList.add("Rusak")
        noteList.add("Kadaluarsa")
        noteList.add("Hilang")
        noteList.add("Penyesuaian Jumlah")
        noteList.add("Stok Ulang")
        noteList.add("Hasil Temuan dari Gudang Lama")
        noteList.add("Stok Baru dari Supplier")
        noteList.add("Stok Baru dari Gudang")
        noteList.add("Transfer Stok")
        noteList.add("Dikirim ke cabang lain")
        noteList.add("Masuk dari cabang lain")
        // With no view attached, the list is built and then dropped.
        mvpView?.onNoteDataLoaded(noteList)
    }

}
