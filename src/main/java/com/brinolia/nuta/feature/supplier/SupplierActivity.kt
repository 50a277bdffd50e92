/*
 * Runs a supplier screen whose ViewFlipper switches between a form, a searchable list and a
 * purchase history, with SupplierPresenter doing all loading, saving, updating and deleting. The
 * presenter reports back through the SupplierInterface callbacks, which refill the form, patch the
 * list adapter in place or close the screen. masterSupplier and mode are shared between setData
 * and the save button, so a record loaded through setData is later updated rather than created.
 * initInjection must run before initProperties, because the presenter is an injected field and
 * needs its view attached before any load is requested.
 */
package com.brinolia.nuta.feature.supplier

import android.app.Activity
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.RptPeriodPurchase
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventSupplier
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.activity_customer.*

import javax.inject.Inject

class SupplierActivity : BaseActivity(), SupplierInterface {
    @Inject
    lateinit var rxBus: RxBus
    @Inject
    lateinit var supplierPresenter: SupplierPresenter
    /**
     * Backs the history page; it is filled only by setSupplierHistory.
     */
    private lateinit var adapter: HistoryAdapter
    lateinit var adapterSupplier: SupplierAdapter
    /**
     * The record the save button fills from the form; setData replaces it, so in EDIT mode it
     * keeps the loaded record's identifying fields.
     */
    var masterSupplier = MasterSupplier()
    /**
     * Chooses saveData or updateData on save; only setData switches it to EDIT.
     */
    var mode = MODE.NEW
    var isCan = true
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Stays false until applyRestriction reads the user's permission; the list page shows btnAdd
     * only when it is true.
     */
    var allowAddSupplier = false

    enum class MODE {
        EDIT, NEW
    }

    override fun initInjection() {
        activityComponent?.inject(this)
        // The presenter is injected by the line above, so attaching it any earlier would hit an
        // uninitialised lateinit field.
        supplierPresenter.attachView(this)
    }

    override fun initLayout() {
        // The theme is set before setContentView so the layout inflates with it; tablets get the
        // rounded dialog style.
        setTheme(if (isTablet) R.style.AppTheme_ActivityDialog_rounded else R.style.AppTheme)
        needSetOrientation = Build.VERSION.SDK_INT != 26
        setContentView(R.layout.activity_customer)
        if (isLandscape) {
            val displayMetrics = metrics
            // Landscape sizes the window to 80% by 90% of the display, e.g. 2000x1200 pixels gives
            // a 1600x1080 window.
            val width = (displayMetrics.widthPixels * 0.80).toInt()
            val height = (displayMetrics.heightPixels * 0.90).toInt()
            window.attributes.width = width
            window.attributes.height = height
        }
        setSupportActionBar(toolbar)
        toolbar.visibleIf(!isLandscape)
    }

    fun historySupplierAdapterClick(data: MasterSupplier) {
        // The progress bar stays visible until setSupplierHistory hides it.
        progressBar.visible()
        val message = "${getString(R.string.history_customer_info)} ${data.SupplierName}"
        tvInfo.text = message
        viewFlipper.displayedChild = 2
    }

    fun deleteSupplierAdapterClick(data: MasterSupplier) {
        val title = getString(R.string.konfirmasi_hapus)
        val message = getString(R.string.apakah_anda_yakin_menghapus_data_supplier, data.SupplierName)
        buildAlertDialog(
            title,
            message,
            positiveAction = {
                data.SupplierName = data.SupplierName.replace("'", "\\''")
                supplierPresenter.deleteData(data)
            }
        ).show()
    }

    override fun initProperties() {
        if (intent.hasExtra("id")) {
            val id = intent.getIntExtra("id", 0)
            // A missing extra or an id of 0 or below loads no single record, so the form stays in
            // NEW mode.
            if (id > 0) {
                supplierPresenter.loadData(id, goposOptions)
            }
        }
        llDate?.gone()
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterSupplier = SupplierAdapter(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapterSupplier
        adapter = HistoryAdapter()
        recyclerViewCustomerHistory.adapter = adapter
        // Pages: 0 = supplier form, 1 = supplier list, 2 = supplier history
        viewFlipper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            when (viewFlipper.displayedChild) {
                0 -> {
                    title_customer?.visibility = View.VISIBLE
                    btnAdd.gone()
                    btnShowList.text = getString(R.string.lihat_daftar)
                    btnShowList.visible()
                    btnBayar.visible()
                    if (mode == MODE.EDIT) {
                        txtJudul?.text = getString(R.string.edit_supplier)
                    } else {
                        txtJudul?.text = getString(R.string.tambah_supplier_baru)
                    }
                }
                1 -> {
                    txtJudul?.text = getString(R.string.pilih_supplier)
                    title_customer?.visibility = View.VISIBLE
                    btnAdd.visibleIf(allowAddSupplier)
                    btnShowList.gone()
                    btnBayar.gone()
                }
                2 -> {
                    title_customer?.visibility = View.VISIBLE
                    btnAdd.gone()
                    btnShowList.text = getString(R.string.kembali)
                    btnShowList.visible()
                    btnBayar.gone()
                }
            }
        }
        btnAdd.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                if (etSearch?.text.toString().isNotEmpty()) {
                    etName.setText(etSearch?.text.toString())
                }
                // This only changes the page; mode and masterSupplier keep whatever values they
                // already hold.
                viewFlipper.displayedChild = 0
                etName.requestFocus()
                etName.setText("")
                etEmail.setText("")
                etPhone.setText("")
                etAddress.setText("")
            }
        })
        etSearch?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null) {
                        // Every edit, including clearing the field, re-filters the supplier list
                        // with the full current text.
                        adapterSupplier.filter.filter(editable.toString())
                    }
                }
            })
        }
        btnShowList.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                viewFlipper.displayedChild = 1
            }
        })
        btnBayar.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                masterSupplier.SupplierName = etName.textToString()
                masterSupplier.SupplierEmail = etEmail.textToString()
                masterSupplier.SupplierPhone = etPhone.textToString()
                masterSupplier.SupplierAddress = etAddress.textToString()
                // NEW sends goposOptions along with the record to saveData, while EDIT passes only
                // the record to updateData.
                when (mode) {
                    MODE.NEW -> {
                        supplierPresenter.saveData(goposOptions, masterSupplier)
                    }
                    MODE.EDIT -> {
                        supplierPresenter.updateData(masterSupplier)
                    }
                }
            }
        })
        // The screen opens on the list page even when an id extra was supplied; setData later
        // switches to the form.
        viewFlipper.displayedChild = 1
        recyclerView?.let {
            it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The adapter needs the list's real width, so the first supplier load waits
                    // for the first global layout; the listener then removes itself so the load
                    // runs only once.
                    adapterSupplier.width = recyclerView?.width!!
                    Log.d("logd", "adapterSupplier.width: ${adapterSupplier.width}")
                    supplierPresenter.loadData()
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    override fun destroy() {
        supplierPresenter.detachView()
    }

    override fun setError(message: String) {
        util.Confirm(this, message)
    }

    override fun setList(data: ArrayList<MasterSupplier>) {
        adapterSupplier.setSupplierList(data)
        adapterSupplier.notifyDataSetChanged()
    }

    override fun setMessage(message: String) {
    }

    override fun setData(masterSupplier: MasterSupplier) {
        // Page and mode are set before the fields are filled, so the next layout pass already
        // shows the edit title.
        viewFlipper.displayedChild = 0
        this.masterSupplier = masterSupplier
        mode = MODE.EDIT
        runOnUiThread {
            // isCan is false only while the four fields are being set from the record.
            isCan = false
            etName.setText(masterSupplier.SupplierName)
            etEmail.setText(masterSupplier.SupplierEmail)
            etPhone.setText(masterSupplier.SupplierPhone)
            etAddress.setText(masterSupplier.SupplierAddress)
            isCan = true
        }

    }

    override fun successSave() {
        // The saved record is broadcast on RxBus and RESULT_OK is returned to the caller before
        // the screen closes; successUpdate below does the same.
        rxBus.publish(EventSupplier(masterSupplier))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successUpdate() {
        rxBus.publish(EventSupplier(masterSupplier))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setSupplierHistory(supplierHistoryList: ArrayList<RptPeriodPurchase>) {
        adapter.datas = supplierHistoryList
        adapter.notifyDataSetChanged()
        progressBar.gone()
    }

    override fun addSupplierToList(masterSupplier: MasterSupplier) {
        var cc: MasterSupplier? = null
        var pos = 0
        var count = 0
        for (item in adapterSupplier.datas) {
            // Suppliers are matched on the pair RealSupplierID and DeviceNo; the first match wins.
            if (item.RealSupplierID == masterSupplier.RealSupplierID && item.DeviceNo == masterSupplier.DeviceNo) {
                cc = item
                pos = count
                break
            }
            count++
        }
        if (cc != null) {
            adapterSupplier.datas[pos] = masterSupplier
            // Adapter positions run one ahead of datas indices, so the item at index 3 is notified
            // as position 4.
            adapterSupplier.notifyItemChanged(pos + 1)
        } else {
            // When there is no match the record is appended: with 5 items it lands at index 5,
            // size becomes 6, and position 6 is notified and scrolled to.
            adapterSupplier.datas.add(masterSupplier)
            adapterSupplier.notifyItemInserted(adapterSupplier.datas.size)
            recyclerView?.scrollToPosition(adapterSupplier.datas.size)
        }
    }

    override fun deleteSupplierFromList(realID: Int, devNo: Int) {
        var count = 0
        for (c in adapterSupplier.datas) {
            if (c.RealSupplierID == realID && c.DeviceNo == devNo) {
                // Only the first matching entry is removed, using the same one-ahead position
                // offset; when nothing matches, the list is left unchanged.
                adapterSupplier.datas.removeAt(count)
                adapterSupplier.notifyItemRemoved(count + 1)
                break
            }
            count++
        }
    }

    override fun applyRestriction(user: User?) {
        // The flag is written only once the activity is resumed; a null user leaves
        // allowAddSupplier as it was, and the list page applies the new value on its next layout
        // pass.
        lifecycleScope.launchWhenResumed {
            user?.let {
                allowAddSupplier = it.AllowTambahSupplier.toBoolean()
            }
        }
    }

}
