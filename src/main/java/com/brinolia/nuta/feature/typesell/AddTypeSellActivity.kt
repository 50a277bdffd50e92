/*
 * Fills and saves one MasterOpsiMakan through AddTypeSellPresenter. initProperties picks the mode
 * from the extras. In edit mode the presenter loads the record, and setOpsi copies it into the
 * form and keeps it. Save first copies the form back into that record with readForm, then calls
 * updateData or saveData. Each success callback sets RESULT_OK and closes the screen, and errors
 * are shown as alerts.
 */
package com.brinolia.nuta.feature.typesell

import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.feature.item.MarkupProductSellTypeDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Adds a sale type, or edits and deletes the one whose id arrives in KEY_MASTER_OPSI_ID. With
 * custom markup on, a saved sale type opens MarkupProductSellTypeDialog to set the price of each
 * product for it.
 */
class AddTypeSellActivity : BaseActivity(), AddTypeSellInterface {

    companion object {
        const val KEY_MODE = "mode"
        const val KEY_MASTER_OPSI_ID = "master_opsi_id"
    }

    /**
     * Sent as a serializable extra under KEY_MODE; any other value, or none, leaves the screen in
     * ADD.
     */
    enum class MODE {
        ADD, EDIT
    }

    @Inject
    lateinit var addTypeSellPresenter: AddTypeSellPresenter

    /**
     * An empty record when adding; in edit mode it is the loaded record, so fields the form does
     * not cover, such as the account, are kept on update.
     */
    var masterOpsiMakan = MasterOpsiMakan()
    var mode = MODE.ADD

    override fun initInjection() {
        activityComponent?.inject(this)
        addTypeSellPresenter.attachView(this)
    }

    override fun initLayout() {
        setTheme(if (isTablet()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // Orientation is left unset only on Android 8.0 (API 26).
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.activity_add_type_sell)
        // On tablets the dialog is 60% of the display wide, for example 720 pixels on a 1200-pixel
        // display.
        if (isTablet()) window.attributes.width = (getMetrics().widthPixels * .6).toInt()
    }

    override fun initProperties() {
        val id = intent.getIntExtra(KEY_MASTER_OPSI_ID, 0)
        // Edit needs both the EDIT mode and an id above 0, so EDIT with id 0 opens an empty add
        // form.
        if (intent.getSerializableExtra(KEY_MODE) == MODE.EDIT && id > 0) {
            mode = MODE.EDIT
            // The form is filled later, when the presenter calls setOpsi.
            addTypeSellPresenter.loadOpsi(id)
        }
        findViewById<TextView>(R.id.tvTitle).text =
                getString(if (mode == MODE.EDIT) R.string.edit_tipe_penjualan else R.string.tambah_tipe_penjualan)
        findViewById<View>(R.id.btnDelete).visibility = if (mode == MODE.EDIT) View.VISIBLE else View.GONE
        // Hidden at first; only setOpsi shows it, for a loaded record with custom markup, so new
        // sale types never offer it here.
        findViewById<View>(R.id.btnMarkupProduct).visibility = View.GONE

        findViewById<View>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // The form is copied into masterOpsiMakan before saving, since the presenter gets
                // only the record.
                readForm()
                if (mode == MODE.EDIT) addTypeSellPresenter.updateData(masterOpsiMakan)
                else addTypeSellPresenter.saveData(masterOpsiMakan)
            }
        })
        findViewById<View>(R.id.btnDelete).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                AlertDialog.Builder(this@AddTypeSellActivity)
                        .setTitle(R.string.konfirmasi_hapus)
                        .setMessage(getString(R.string.konfirm_hapus_tipe_penjualan, masterOpsiMakan.NamaOpsiMakan))
                        .setPositiveButton(R.string.ya) { _, _ -> addTypeSellPresenter.deleteData(masterOpsiMakan) }
                        .setNegativeButton(R.string.batal, null)
                        .show()
            }
        })
        findViewById<View>(R.id.btnMarkupProduct).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                MarkupProductSellTypeDialog(masterOpsiMakan) {}.show(supportFragmentManager, "MarkupProductSellTypeDialog")
            }
        })
    }

    private fun readForm() {
        masterOpsiMakan.NamaOpsiMakan = findViewById<EditText>(R.id.etNamaOpsiMakan).text.toString()
        val markup = findViewById<EditText>(R.id.etMarkupPersen).text.toString()
        // An empty markup field counts as 0.0; otherwise the text is parsed with
        // util.FormattedStringToDouble.
        masterOpsiMakan.MarkupPersen = if (markup.isEmpty()) 0.0 else util.FormattedStringToDouble(this, markup)
        masterOpsiMakan.IsActive = findViewById<CheckBox>(R.id.cbIsActive).isChecked
        // The checkbox is stored as one of the two MasterOpsiMakan constants, while setOpsi sets
        // the box from isMarkCustom.
        masterOpsiMakan.CustomMarkup = if (findViewById<CheckBox>(R.id.cbCustomMarkup).isChecked)
            MasterOpsiMakan.MARKUP_CUSTOM_TRUE else MasterOpsiMakan.MARKUP_CUSTOM_FALSE
    }

    override fun setOpsi(masterOpsiMakan: MasterOpsiMakan) {
        this.masterOpsiMakan = masterOpsiMakan
        findViewById<EditText>(R.id.etNamaOpsiMakan).setText(masterOpsiMakan.NamaOpsiMakan)
        findViewById<EditText>(R.id.etMarkupPersen).setText(util.formatDecimalToPrice(this, masterOpsiMakan.MarkupPersen))
        findViewById<CheckBox>(R.id.cbIsActive).isChecked = masterOpsiMakan.IsActive
        findViewById<CheckBox>(R.id.cbCustomMarkup).isChecked = masterOpsiMakan.isMarkCustom
        findViewById<View>(R.id.btnMarkupProduct).visibility = if (masterOpsiMakan.isMarkCustom) View.VISIBLE else View.GONE
        // The account label is set only when the presenter returns an account; otherwise it keeps
        // its layout text.
        addTypeSellPresenter.getBankAccount(masterOpsiMakan.AccountID, masterOpsiMakan.AccountDeviceNo)?.let {
            findViewById<TextView>(R.id.tvAccount).text = it.toString()
        }
    }

    /**
     * Save, update and delete all end the same way, so the caller sees RESULT_OK for any change.
     */
    override fun successSave() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successUpdate() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successDelete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setError(message: String) {
        util.Alert(this, message)
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        addTypeSellPresenter.detachView()
    }
}
