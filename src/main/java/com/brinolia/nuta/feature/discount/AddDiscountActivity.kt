/*
 * Screen for adding, editing or deleting a discount given either as a percentage or as a fixed
 * amount. The activity is the view of AddDiscountPresenter: initInjection attaches it, and
 * initProperties wires the type tabs, the text watchers and the buttons. In EDIT mode it asks the
 * presenter to load the discount by id, and the presenter answers through setDiscount. Every edit
 * runs refreshBtnSaveEnabled, which compares the fields against masterDiscount. Save copies the
 * fields into masterDiscount and hands it to saveData or updateData, and each success callback
 * returns RESULT_OK and closes the screen.
 */
package com.brinolia.nuta.feature.discount

import android.app.Activity
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.activity_add_discount.*
import javax.inject.Inject

/**
 * Implements TextWatcher itself only to serve etNameDiscount; of its three callbacks only
 * onTextChanged does anything.
 */
class AddDiscountActivity : BaseActivity(), AddDiscountInterface, TextWatcher {

    override fun applyRestriction(user: User?) {
    }

    @Inject
    lateinit var addDiscountPresenter: AddDiscountPresenter

    /**
     * Defaults to ADD and is replaced only by the KEY_MODE extra read in initProperties.
     */
    var mode: MODE = MODE.ADD

    /**
     * 1 means percentage (etDisount) and 0 means fixed amount (etPotonganDisount). It picks which
     * field Save reads and which branch refreshBtnSaveEnabled checks.
     */
    var selectedType = 1

    /**
     * Starts blank for ADD and is replaced by setDiscount in EDIT. Save writes into this same
     * object before passing it on, and refreshBtnSaveEnabled compares the fields against its
     * stored name and amount.
     */
    var masterDiscount: MasterDiscount = MasterDiscount()

    /**
     * The listeners and loadDiscount in initProperties call addDiscountPresenter, so injection and
     * attachView must already have run by then.
     */
    override fun initInjection() {
        getActivityComponent()?.inject(this)
        addDiscountPresenter.attachView(this)
    }

    /**
     * One rule object is shared by both amount fields. It is set to false around the code's own
     * setText calls, so watch can tell those writes apart from typing.
     */
    var actvDiskonRuleOnTextChanged = RuleOnTextChanged()

    override fun initLayout() {
        // The theme is set before setContentView so that the layout inflates with it: landscape
        // shows as a rounded dialog.
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog_rounded else R.style.AppTheme)
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.activity_add_discount)
        if (isLandscape()) {
            val metrics = this.getMetrics()
            // Width and height both come from widthPixels; on a 1920 px wide screen each is 960.
            val width = (metrics.widthPixels * 0.5).toInt()
            val height = (metrics.widthPixels * 0.5).toInt()

            window.attributes.width = width
            window.attributes.height = height

            val margin = resources.getDimension(R.dimen.margin_huge).toInt()

            container.setPadding(margin, margin, margin, margin)
            // setLayout keeps the 960 px width but replaces that height with WRAP_CONTENT.
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        setSupportActionBar(toolbar)
        toolbar.visibility = if (isLandscape()) View.GONE else View.VISIBLE
    }

    override fun initProperties() {
        // Save starts disabled until refreshBtnSaveEnabled finds a valid, changed value.
        btnSave.isEnabled = false

        tvRP?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                tvLabelProcentase.visibility = View.GONE
                etDisount.visibility = View.GONE

                etPotonganDisount.visibility = View.VISIBLE
                tvLabelRp.visibility = View.VISIBLE
                // The type is switched before the refresh, because the refresh checks a different
                // field for each type.
                selectedType = 0

                tvPercentage?.setBackgroundColor(
                    ContextCompat.getColor(
                        this@AddDiscountActivity,
                        R.color.transparent
                    )
                )
                tvRP?.setBackgroundResource(R.drawable.background_white_rounded_tab)

                refreshBtnSaveEnabled()
            }
        })

        tvPercentage?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                tvLabelProcentase.visibility = View.VISIBLE
                etDisount.visibility = View.VISIBLE

                etPotonganDisount.visibility = View.GONE
                tvLabelRp.visibility = View.GONE
                selectedType = 1

                tvRP?.setBackgroundColor(
                    ContextCompat.getColor(
                        this@AddDiscountActivity,
                        R.color.transparent
                    )
                )
                tvPercentage?.setBackgroundResource(R.drawable.background_white_rounded_tab)

                refreshBtnSaveEnabled()
            }
        })

        btnSave.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)

                masterDiscount.DiscountName = etNameDiscount.text.toString()

                if (selectedType == 1) {
                    // A percentage is stored with a "%" suffix, so "10" becomes "10%". setDiscount
                    // relies on that suffix to tell the two types apart when it reloads the
                    // discount.
                    masterDiscount.Discount =
                        util.FormattedStringToRaw(etDisount.context, etDisount.text.toString()) + "%"
                } else {
                    masterDiscount.Discount =
                        util.FormattedStringToRaw(
                            etPotonganDisount.context,
                            etPotonganDisount.text.toString()
                        )
                }

                when (mode) {
                    MODE.ADD -> {
                        addDiscountPresenter.saveData(masterDiscount)
                    }
                    MODE.EDIT -> {
                        addDiscountPresenter.updateData(masterDiscount)

                    }
                    else -> {

                    }
                }
            }
        })


        btnDelete.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                addDiscountPresenter.deleteData(masterDiscount)
            }
        })

        // Both callbacks cap the percentage at 100: typing "150" resets the field to "100" and
        // shows a toast. toInt throws on empty or non-integer text, and that exception is
        // swallowed, so afterTextChanged does not refresh Save for such text.
        etDisount.watch(this, object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                try {

                    if (s.toString().toInt() > 100) {
                        etDisount.setText("100")
                        Toast.makeText(
                            this@AddDiscountActivity,
                            "Diskon Tidak Boleh Lebih Dari 100%",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {

                }

            }

            override fun afterTextChanged(s: Editable?) {

                try {

                    if (s.toString().toInt() > 100) {

                        etDisount.setText("100")
                        Toast.makeText(
                            this@AddDiscountActivity,
                            "Diskon Tidak Boleh Lebih Dari 100%",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {

                        refreshBtnSaveEnabled()

                    }
                } catch (e: Exception) {
                }
            }
        }, false, false, true, actvDiskonRuleOnTextChanged)

        // The fixed amount has no upper cap; each change only re-evaluates Save.
        etPotonganDisount.watch(this, object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                refreshBtnSaveEnabled()
            }
        }, false, false, true, actvDiskonRuleOnTextChanged)

        etNameDiscount.addTextChangedListener(this)




        // MODE arrives as a Serializable extra. In EDIT mode without an id nothing is loaded, and
        // masterDiscount stays blank.
        if (intent.hasExtra(KEY_MODE)) {
            mode = intent.extras!!.getSerializable(KEY_MODE) as MODE

            if(mode == MODE.EDIT) {

                if (intent.hasExtra(KEY_MASTER_DISCOUNT_ID)) {

                    val selectedId = intent.extras!!.getInt(KEY_MASTER_DISCOUNT_ID)
                    addDiscountPresenter.loadDiscount(selectedId)
                }
            }
        }

        // Deleting only makes sense for an existing discount, so the button is hidden in ADD mode.
        btnDelete.visibility = if(mode == MODE.ADD) View.GONE else View.VISIBLE
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        refreshBtnSaveEnabled()
    }

    /**
     * Starts from disabled and enables Save only when the active field is non-empty and not "0",
     * and either its amount or the name differs from masterDiscount. Example: with a loaded "10%"
     * and an unchanged name, typing "10" keeps Save off, while "15" turns it on.
     */
    private fun refreshBtnSaveEnabled() {

        btnSave.isEnabled = false
        val currentDiscount = util.FormattedStringToDouble(this, etDisount.textToString())

        if (selectedType == 1) {
            if (!TextUtils.isEmpty(etDisount.text)
                && etDisount.textToString() != "0"
                && (etDisount.textToString() != masterDiscount.getFormattedDiscount(this)
                        .replace("%", "")
                        || etNameDiscount.text.toString() != masterDiscount.DiscountName)
            ) {
                btnSave.isEnabled = true
            } else if (currentDiscount > 100) {
                actvDiskonRuleOnTextChanged.setCallOnTextChanged(false)
                etDisount.setText("100")
                actvDiskonRuleOnTextChanged.setCallOnTextChanged(true)
            }
        } else {
            // The fixed amount is compared with the whole formatted value, because this type has
            // no "%" to strip.
            if (!TextUtils.isEmpty(etPotonganDisount.text)
                && etPotonganDisount.textToString() != "0"
                && (etPotonganDisount.text.toString() != masterDiscount.getFormattedDiscount(this)
                        || etNameDiscount.text.toString() != masterDiscount.DiscountName)
            ) {
                btnSave.isEnabled = true
            }
        }

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun destroy() {

    }

    /**
     * Intent keys used by callers to pass the mode and the discount id to this screen.
     */
    companion object {

        private const val MODE_KEY = "mode"
        val KEY_MODE: String
            get() {
                return MODE_KEY
            }

        private const val MASTER_DISCOUNT_ID_KEY = "master_discount_id"
        val KEY_MASTER_DISCOUNT_ID: String
            get() {
                return MASTER_DISCOUNT_ID_KEY
            }
    }

    enum class MODE {
        EDIT, ADD
    }

    /**
     * The presenter's answer to loadDiscount. It replaces masterDiscount, fills the name and
     * amount fields, and sets the type tabs to match.
     */
    override fun setDiscount(masterDiscount: MasterDiscount) {
        this.masterDiscount = masterDiscount

        etNameDiscount.setText(masterDiscount.DiscountName)

        // Typing rules stay off while the fields are filled from stored data and are switched back
        // on at the end.
        actvDiskonRuleOnTextChanged.setCallOnTextChanged(false)
        // The "%" suffix that Save appends marks a percentage. Any other value is treated as a
        // fixed amount.
        if (masterDiscount.Discount.contains("%")) {
            selectedType = 1
            tvLabelProcentase.visibility = View.VISIBLE
            etDisount.visibility = View.VISIBLE

            etPotonganDisount.visibility = View.GONE
            tvLabelRp.visibility = View.GONE

            tvRP?.setBackgroundColor(
                ContextCompat.getColor(
                    this@AddDiscountActivity,
                    R.color.transparent
                )
            )
            tvPercentage?.setBackgroundResource(R.drawable.background_white_rounded_tab)

            etDisount.setText(masterDiscount.getFormattedDiscount(this).replace("%", ""))
        } else {
            selectedType = 0

            tvLabelProcentase.visibility = View.GONE
            etDisount.visibility = View.GONE

            etPotonganDisount.visibility = View.VISIBLE
            tvLabelRp.visibility = View.VISIBLE

            tvPercentage?.setBackgroundColor(
                ContextCompat.getColor(
                    this@AddDiscountActivity,
                    R.color.transparent
                )
            )
            tvRP?.setBackgroundResource(R.drawable.background_white_rounded_tab)

            etPotonganDisount.setText(masterDiscount.getFormattedDiscount(this))
        }
        actvDiskonRuleOnTextChanged.setCallOnTextChanged(true)
    }

    /**
     * Save, update and delete all end the same way: RESULT_OK followed by finish, so the caller
     * cannot tell which one succeeded from the result code.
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

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    /**
     * Errors go to util.Confirm, while plain messages above go to util.Alert.
     */
    override fun setError(message: String) {
        util.Confirm(this, message)
    }
}
