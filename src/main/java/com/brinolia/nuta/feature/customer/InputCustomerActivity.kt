/*
 * Acts as the view side of InputCustomerPresenter. initProperties reads the mode from the intent,
 * asks the presenter to load the record in EDIT mode, and wires the save button. The presenter
 * then calls setData to fill the form, successSave to close the screen, or setError to report a
 * failure. masterCustomer is the object the save button writes into and sends back to the
 * presenter.
 */
package com.brinolia.nuta.feature.customer

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.model.EventModel.EventFinanceAddCustomer
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Form for a new customer, or for the customer "customer_id" when "customer_edit" is MODE.EDIT.
 * Finishes with RESULT_OK after a successful save; opened from finance ("fromFinance") a new
 * customer is also published as the chosen one.
 */
class InputCustomerActivity : BaseActivity(), InputCustomerPresenter.Interface {
    @Inject
    lateinit var inputCustomerPresenter: InputCustomerPresenter
    @Inject
    lateinit var rxBus: RxBus

    enum class MODE {
        NEW, EDIT
    }

    /**
     * Decides the toolbar title, whether a record is loaded, and whether saveData updates or adds.
     */
    var mode = MODE.NEW
    /**
     * Starts blank for a new customer. In EDIT mode setData replaces it with the loaded record, so
     * fields the form does not show keep their loaded values when saved.
     */
    var masterCustomer = MasterCustomer()

    override fun initInjection() {
        activityComponent?.inject(this)
        inputCustomerPresenter.attachView(this)
    }

    override fun initLayout() {
        needSetOrientation = Build.VERSION.SDK_INT != 26
        setContentView(R.layout.activity_input_customer)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initProperties() {
        // as? turns a missing or non-MODE extra into null, which falls back to NEW.
        mode = (intent.getSerializableExtra("customer_edit") as? MODE) ?: MODE.NEW
        supportActionBar?.title = getString(if (mode == MODE.EDIT) R.string.edit_pelanggan else R.string.tambah_pelanggan_baru)
        // A missing customer_id reads as 0, and that 0 is passed to loadData as is.
        if (mode == MODE.EDIT) inputCustomerPresenter.loadData(intent.getIntExtra("customer_id", 0))
        findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Each click copies the five form fields onto the current masterCustomer before
                // saving. Its other fields are left as they are.
                masterCustomer.CustomerName = findViewById<EditText>(R.id.etName).textToString()
                masterCustomer.CustomerPhone = findViewById<EditText>(R.id.etPhone).textToString()
                masterCustomer.CustomerEmail = findViewById<EditText>(R.id.etEmail).textToString()
                masterCustomer.CustomerAddress = findViewById<EditText>(R.id.etAddress).textToString()
                masterCustomer.Note = findViewById<EditText>(R.id.etNote).textToString()
                inputCustomerPresenter.saveData(masterCustomer, mode == MODE.EDIT)
            }
        })
    }

    /**
     * Called from the presenter's loadData. Keeps the loaded record so a later save updates that
     * same object.
     */
    override fun setData(masterCustomer: MasterCustomer) {
        this.masterCustomer = masterCustomer
        findViewById<EditText>(R.id.etName).setText(masterCustomer.CustomerName)
        findViewById<EditText>(R.id.etPhone).setText(masterCustomer.CustomerPhone)
        findViewById<EditText>(R.id.etEmail).setText(masterCustomer.CustomerEmail)
        findViewById<EditText>(R.id.etAddress).setText(masterCustomer.CustomerAddress)
        findViewById<EditText>(R.id.etNote).setText(masterCustomer.Note)
    }

    override fun successSave(masterCustomer: MasterCustomer) {
        // The event is published only for a new customer made from finance, and it carries the
        // object that was saved.
        if (intent.getBooleanExtra("fromFinance", false) && mode == MODE.NEW) rxBus.publish(EventFinanceAddCustomer(masterCustomer))
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Plain messages are dropped here. Only setError shows anything to the user.
     */
    override fun setMessage(message: String) {}

    override fun setError(message: String) {
        util.Confirm(this, message)
    }

    override fun destroy() {
        inputCustomerPresenter.detachView()
    }
}
