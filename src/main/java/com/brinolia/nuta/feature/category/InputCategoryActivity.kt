/*
 * Runs one screen that both lists categories for picking and holds a form to add or edit a
 * category, switching between them through the vfCategory ViewFlipper: child 0 is the form, child
 * 1 the list, and child 2 is shown on phones when the list comes back empty. Loading, saving,
 * updating and deleting are handed to the injected InputCategoryPresenter, and the results come
 * back through the InputCategoryInterface callbacks (setListCategory, setCategory and the success
 * methods). Those callbacks refill the inner AdapterCategory, publish events on rxBus and set the
 * activity result. Almost every step branches on isTablet, because phones and tablets use
 * different views and flows. The adapter is only created inside a post block in initProperties, so
 * list callbacks and search filtering depend on that block having run first.
 */
package com.brinolia.nuta.feature.category

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashierphone.ListItemPhoneFragment
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventCategory
import com.brinolia.nuta.model.EventModel.EventInputCategory
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements IUpdateListener so that it can pass itself to the DataUpdateEvent receiver registered
 * in initProperties.
 */
class InputCategoryActivity : BaseActivity(), InputCategoryInterface, IUpdateListener {

    /**
     * Intent extra keys read in initProperties. The KEY_MODE value "ChooseCategory" switches the
     * screen into MODE.CATEGORY, and successSave reads it again.
     */
    companion object{
        const val KEY_FROM = "from"
        const val KEY_MODE = "mode"
    }

    /**
     * Intent-based updates are ignored; only onDataUpdate reacts to incoming data.
     */
    override fun onDataUpdateWithIntent(type: String?, intent: Intent?) {

    }

    /**
     * Parses data as JSON with CategoryID and DeviceNo keys, looks that pair up through
     * MasterCategory.getCategoryByIdAndDevice and only logs the category name; nothing on screen
     * changes. Only JSONException is caught, so a null data fails at the !! outside the catch.
     */
    override fun onDataUpdate(type: String?, data: String?) {
        Log.d("logd", "data: $data")

        // Malformed JSON or a missing key raises JSONException, which is printed here.
        try {
            val json = JSONObject(data!!)
            val categoryId = json.getInt("CategoryID")
            val deviceNo = json.getInt("DeviceNo")

            Log.d("logd", "category: ${MasterCategory.getCategoryByIdAndDevice(this, categoryId, deviceNo).CategoryName}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The category the form works on. It is replaced by a fresh MasterCategory when a new entry is
     * started, set by setCategory for edits, and set by the delete button before the dialog. The
     * radio listeners write IPPrinter into it and the save paths read it. While it is null, the
     * apply blocks in save and eventTextCategory do nothing.
     */
    var currentMasterCategory: MasterCategory? = null
    lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var adapterCategory: AdapterCategory
    private var tabRightNormalGreyStyle: Drawable? = null
    private var tabRightSelectedGreyStyle: Drawable? = null
    private var tabLeftSelectedGreyStyle: Drawable? = null
    private var tabLeftNormalGreyStyle: Drawable? = null

    /**
     * Taken from a positive "id" extra. On phones, the list row whose CategoryID equals it gets
     * its checkbox pre-checked during binding.
     */
    var categorySourceID = 0

    lateinit var model: MasterCategory
    private var dataUpdateEvent: DataUpdateEvent? = null
    /**
     * ADD makes save call saveCategory. Every other value, EDIT and also CATEGORY, makes it call
     * updateCategory. CATEGORY is picker mode: on phones it adds the extra list rows, shows item
     * counts and hides rows that have no items.
     */
    var mode = MODE.ADD

    /**
     * The inject call has to come first, because inputCategoryPresenter is a lateinit field that
     * injection fills in before attachView can be called on it.
     */
    override fun initInjection() {
        activityComponent?.inject(this)
        inputCategoryPresenter.attachView(this)
    }

    @Inject
    lateinit var inputCategoryPresenter: InputCategoryPresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * The theme is chosen before setContentView so that the layout inflates with it. Tablets get a
     * rounded dialog theme, and their window width is set from a dimension resource.
     */
    override fun initLayout() {
        if (isTablet) {
            setTheme(R.style.AppTheme_ActivityDialog_rounded)
        } else {
            setTheme(R.style.AppTheme)
        }
        // needSetOrientation is false only when the SDK level equals O exactly, and true on every
        // other level.
        needSetOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            false
        } else {
            true
        }

        setContentView(R.layout.activity_input_category)

        if (isTablet) {
            val width = resources.getDimension(R.dimen.dialog_category_width)
            // getDimension returns pixels as a Float; toInt truncates the fraction before the
            // window width is set.
            window.attributes.width = width.toInt()
        }

        // Both search fields are wired, but a layout may contain only one of them; the safe calls
        // skip whichever is absent.
        findViewById<EditText>(R.id.etSearch)?.apply {
            listenChangesForListFiltering(this)
        }

        findViewById<EditText>(R.id.etSearchHp)?.apply {
            listenChangesForListFiltering(this)
        }
    }

    /**
     * Attaches a watcher that sends the whole current text of the field to the adapter's filter
     * after every edit.
     */
    private fun listenChangesForListFiltering(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Each keystroke filters the whole list again. This only works after
                // initProperties has built adapterCategory in its post block; text arriving before
                // that is not filtered.
                if (!this@InputCategoryActivity::adapterCategory.isInitialized) return
                this@InputCategoryActivity.adapterCategory.filter.filter("$p0");
            }
        })
    }

    /**
     * Reads the intent extras, prepares the list, wires every button and radio group for the
     * current device type, and registers the broadcast receiver. It finishes by choosing which
     * printer controls are visible.
     */
    override fun initProperties() {
        tabRightNormalGreyStyle = ResourcesCompat.getDrawable(resources, R.drawable.tab_right_normal_grey_style, null)!!
        tabRightSelectedGreyStyle = ResourcesCompat.getDrawable(resources, R.drawable.tab_right_selected_grey_style, null)!!
        tabLeftSelectedGreyStyle = ResourcesCompat.getDrawable(resources, R.drawable.tab_left_selected_grey_style, null)!!
        tabLeftNormalGreyStyle = ResourcesCompat.getDrawable(resources, R.drawable.tab_left_normal_grey_style, null)!!

        // All three branches show the list (child 1) and, on tablets, set the toggle button to
        // buat_baru and hide the save button. Only a positive id is also stored: an extra of 5
        // sets categorySourceID to 5, while 0 or a missing extra leaves it at 0.
        if (intent.hasExtra("id")) {
            var id = intent.getIntExtra("id", 0)
            if (id > 0) {
                categorySourceID = id
                findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                if (isTablet) {
                    findViewById<Button>(R.id.btnShowListCategory)?.apply {
                        text = getString(R.string.buat_baru)
                    }
                    findViewById<View>(R.id.btnSaveCategory).invisible()
                }
            } else {
                findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                if (isTablet) {
                    findViewById<Button>(R.id.btnShowListCategory)?.apply {
                        text = getString(R.string.buat_baru)
                    }
                    findViewById<View>(R.id.btnSaveCategory).invisible()
                }

            }
        } else {
            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
            if (isTablet) {
                findViewById<Button>(R.id.btnShowListCategory)?.apply {
                    text = getString(R.string.buat_baru)
                }
                findViewById<View>(R.id.btnSaveCategory).invisible()
            }
        }

        if (intent.hasExtra(KEY_FROM)) {
            // A value of "Category" makes onBindViewHolder hide the checkbox on every row.
            keyFrom = intent.getStringExtra(KEY_FROM) ?: ""
        }
        // Picker mode is set only when the extra exactly equals "ChooseCategory"; otherwise mode
        // stays ADD.
        if (intent.hasExtra(KEY_MODE) && intent.getStringExtra(KEY_MODE) == "ChooseCategory") {
            mode = MODE.CATEGORY
        }

        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.lvCategoryList)?.apply {
            layoutManager = linearLayoutManager
        }

        // LOAD DATA
        if (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild == 1) {
            findViewById<LinearLayout>(R.id.listFrame)?.post {
                adapterCategory = AdapterCategory()
                if (!isTablet) {
                    // On phones, picker mode turns this flag on. onBindViewHolder then hides the
                    // edit and delete buttons and shows the item count instead.
                    adapterCategory.showButtonEditAndDelete = (mode == MODE.CATEGORY)
                }
                adapterCategory.mainWidth = findViewById<LinearLayout>(R.id.listFrame)?.width!!
                findViewById<RecyclerView>(R.id.lvCategoryList)?.adapter = adapterCategory
                inputCategoryPresenter.refreshListCategory()
            }
        } else {
            findViewById<LinearLayout>(R.id.inputFrame).post {
                adapterCategory = AdapterCategory()
                if (!isTablet) {
                    adapterCategory.showButtonEditAndDelete = (mode == MODE.CATEGORY)
                }
                adapterCategory.mainWidth = findViewById<LinearLayout>(R.id.inputFrame).width
                findViewById<RecyclerView>(R.id.lvCategoryList)?.adapter = adapterCategory
                inputCategoryPresenter.refreshListCategory()
            }
        }

        if (!isTablet) {
            // On phones, the four printer choices live in one RadioGroup and each maps to a fixed
            // IPPrinter string. setCategory checks the matching button again when a category is
            // loaded.
            findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { _, checkedId ->
                if (isCanChecked) {
                    when (checkedId) {
                        R.id.rbDapur -> currentMasterCategory?.IPPrinter = "Dapur"
                        R.id.rbBar -> currentMasterCategory?.IPPrinter = "Bar"
                        R.id.rbTidakCetak -> currentMasterCategory?.IPPrinter = "TidakCetak"
                        R.id.rbDapurAndBar -> currentMasterCategory?.IPPrinter = "DapurBar"
                    }
                }

            }
        } else {
            // On tablets, the four choices are split across two groups. Picking in one group
            // clears the other, so only one button is checked across both. clearCheck makes the
            // other group's listener fire with -1, which matches none of its branches. The check
            // call then re-asserts the button just picked.
            findViewById<RadioGroup>(R.id.rbGroupTop)?.setOnCheckedChangeListener { radioGroup, i ->
                if (isCanChecked) {
                    when (i) {
                        R.id.rbDapur -> {
                            findViewById<RadioGroup>(R.id.rbGroupBottom)?.clearCheck()
                            findViewById<RadioGroup>(R.id.rbGroupTop)?.check(R.id.rbDapur)
                            currentMasterCategory?.IPPrinter = "Dapur"
                        }
                        R.id.rbDapurAndBar -> {
                            findViewById<RadioGroup>(R.id.rbGroupBottom)?.clearCheck()
                            findViewById<RadioGroup>(R.id.rbGroupTop)?.check(R.id.rbDapurAndBar)
                            currentMasterCategory?.IPPrinter = "DapurBar"
                        }
                    }
                }
            }
            findViewById<RadioGroup>(R.id.rbGroupBottom)?.setOnCheckedChangeListener { radioGroup, i ->
                if (isCanChecked) {
                    when (i) {
                        R.id.rbBar -> {
                            findViewById<RadioGroup>(R.id.rbGroupTop)?.clearCheck()
                            findViewById<RadioGroup>(R.id.rbGroupBottom)?.check(
                                    R.id.rbBar)
                            currentMasterCategory?.IPPrinter = "Bar"

                        }
                        R.id.rbTidakCetak -> {
                            findViewById<RadioGroup>(R.id.rbGroupTop)?.clearCheck()
                            findViewById<RadioGroup>(R.id.rbGroupBottom)?.check(
                                    R.id.rbTidakCetak)
                            currentMasterCategory?.IPPrinter = "TidakCetak"
                        }
                    }
                }
            }
        }

        // Saving needs a non-empty name. With an empty field, or with a null
        // currentMasterCategory, the click only toggles isCanChecked and nothing is saved.
        findViewById<View>(R.id.btnSaveCategory).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // Radio changes are blocked during the save and allowed again afterwards.
                isCanChecked = false
                if (findViewById<EditText>(R.id.actvNamaKategori).text.toString().isNotEmpty()) {
                    currentMasterCategory?.apply {
                        CategoryName = findViewById<EditText>(R.id.actvNamaKategori).text.toString()
                        if (mode == MODE.ADD) {
                            inputCategoryPresenter.saveCategory(this)
                            isCanChecked = true
                        } else {
                            inputCategoryPresenter.updateCategory(this)
                            isCanChecked = true
                        }
                    }
                }
                isCanChecked = true
            }
        })

        // REGISTER BROADCAST
        dataUpdateEvent = DataUpdateEvent(this)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercategory"), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercategory"))
        }

        val goposOptions = goposOptions

        // The printer section appears only when the Bluetooth printer, bar printing and kitchen
        // printing options are all enabled; if any one is off it is GONE.
        if (goposOptions.UseBluetoothPrinter && goposOptions.PrintToBar && goposOptions.PrintToKitchen) {
            findViewById<View>(R.id.llPrinter).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llPrinter).visibility = View.GONE
        }

        if (isTablet) {
            // The tablet toggle switches between form and list. From the form (child 0) it returns
            // to the list and hides save. From the list it opens a blank form in ADD mode and
            // prefills the name with the search text: searching "Snack" and pressing it starts the
            // form with "Snack", while an empty search leaves the name blank.
            findViewById<Button>(R.id.btnShowListCategory)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    when (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild) {
                        0 -> {
                            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                            findViewById<Button>(R.id.btnShowListCategory)?.text = getString(R.string.buat_baru)
                            findViewById<View>(R.id.btnSaveCategory).invisible()
                        }
                        else -> {
                            currentMasterCategory = MasterCategory()
                            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 0
                            mode = MODE.ADD
                            findViewById<Button>(R.id.btnShowListCategory)?.text = getString(R.string.lihat_daftar)

                            findViewById<View>(R.id.btnSaveCategory).visible()

                            val text: String? = if (isTablet) {
                                findViewById<EditText>(R.id.etSearch).textToString()
                            } else {
                                findViewById<EditText>(R.id.etSearchHp)?.textToString()
                            }
                            findViewById<EditText>(R.id.actvNamaKategori)?.setText("")
                            if (text != null && text.isEmpty()) return
                            findViewById<EditText>(R.id.actvNamaKategori)?.setText(text)
                        }
                    }
                }
            })
        } else {
            // On phones, tapping the add row starts a new category: a fresh model, a cleared name,
            // the form shown, and the toolbar title set to buat_kategori.
            findViewById<RelativeLayout>(R.id.llAddCategory)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    currentMasterCategory = MasterCategory()
                    findViewById<EditText>(R.id.actvNamaKategori).setText("")
                    findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 0
                    supportActionBar?.title = getString(R.string.buat_kategori)
                    mode = MODE.ADD
                }
            })
            // From the form this returns to the list and sets mode to EDIT. From the list it
            // behaves like the back key.
            findViewById<View>(R.id.btnBackCategory).setOnClickListener {
                if (isTablet) return@setOnClickListener

                when (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild) {
                    0 -> {
                        mode = MODE.EDIT
                        findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                    }
                    1 -> {
                        onBackPressed()
                    }
                }
            }
            findViewById<Button>(R.id.btnBack)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    onBackPressed()
                }
            })
            // Also reveals llTop, which setListCategory hides when the phone list comes back
            // empty. It then opens a blank form in ADD mode.
            findViewById<Button>(R.id.btnAddCategory)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    findViewById<LinearLayout>(R.id.llTop)?.apply {
                        visible()
                    }

                    currentMasterCategory = MasterCategory()
                    findViewById<EditText>(R.id.actvNamaKategori).setText("")
                    findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 0
                    mode = MODE.ADD
                }
            })
            // Only the key-up of Enter submits, so the key-down passes through untouched.
            // Returning true consumes the release so the field does not also insert a newline.
            findViewById<EditText>(R.id.actvNamaKategori).setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View?, maps: Int, event: KeyEvent): Boolean {
                    if (event.action == KeyEvent.ACTION_UP && maps == KeyEvent.KEYCODE_ENTER) {
                        eventTextCategory()
                        util.hideKeyboardFrom(this@InputCategoryActivity, view)
                        return true
                    }
                    return false
                }

            })
        }

        // Flipping vfCategory triggers a relayout, so this listener keeps the phone toolbar in
        // step with the page. On the form, the title is buat_kategori when the name is empty and
        // edit_kategori otherwise, and save is shown. On the list, the title is kategori and save
        // is GONE. Other children change nothing.
        findViewById<ViewFlipper>(R.id.vfCategory).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (isTablet) return@addOnLayoutChangeListener

            when (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild) {
                0 -> {
                    if (findViewById<EditText>(R.id.actvNamaKategori).text.toString().length == 0) {
                        findViewById<TextView>(R.id.tvTitleToolbar)?.apply {
                            text = getString(R.string.buat_kategori)
                        }
                        findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
                    } else {
                        findViewById<TextView>(R.id.tvTitleToolbar)?.apply {
                            text = getString(R.string.edit_kategori)
                        }
                        findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
                    }
                    findViewById<View>(R.id.btnSaveCategory).visible()
                }
                1 -> {
                    findViewById<TextView>(R.id.tvTitleToolbar)?.apply {
                        text = getString(R.string.kategori)
                    }
                    findViewById<View>(R.id.btnSaveCategory).gone()
                }
            }
        }


        if (!isTablet) {
            findViewById<EditText>(R.id.actvNamaKategori).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    if (p0.toString().isEmpty() && findViewById<ViewFlipper>(R.id.vfCategory).displayedChild == 0) {
                        findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
                    } else {
                        findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
                    }
                }

            })
        }
    }

    override fun destroy() {

    }

    /**
     * On phones, Up from the form goes back to the list and hides the keyboard, and Up from the
     * list finishes the activity. On tablets it does neither. The super call runs in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                if (!isTablet && findViewById<ViewFlipper>(R.id.vfCategory).displayedChild == 0) {
                    findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                    util.hideKeyboardFrom(this, findViewById<EditText>(R.id.actvNamaKategori))
                } else if (!isTablet && findViewById<ViewFlipper>(R.id.vfCategory).displayedChild != 0) {
                    finish()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While true, the radio listeners copy the chosen printer into
     * currentMasterCategory.IPPrinter; the save click turns it off only for the duration of the
     * click.
     */
    var isCanChecked = true

    /**
     * Handles Enter in the name field. On the form, a non-empty name saves or updates just like
     * the save button, and an empty name falls back to the list with the kategori title. On any
     * other page the activity finishes.
     */
    private fun eventTextCategory() {
        if (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild == 0) {
            if (findViewById<EditText>(R.id.actvNamaKategori).text.isNotEmpty()) {
                currentMasterCategory?.apply {
                    CategoryName = findViewById<EditText>(R.id.actvNamaKategori).text.toString()
                    if (mode == MODE.ADD) {
                        inputCategoryPresenter.saveCategory(this)
                    } else {
                        inputCategoryPresenter.updateCategory(this)
                    }
                }
            } else {
                findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
                supportActionBar?.title = getString(R.string.kategori)
            }
        } else {
            finish()
        }

    }

    /**
     * Undoes the setup done during creation: the receiver registered in initProperties is
     * unregistered and the presenter drops its view.
     */
    override fun onDestroy() {
        super.onDestroy()

        dataUpdateEvent?.apply {
            unregisterReceiver(this)
        }

        inputCategoryPresenter.detachView()
    }

    /**
     * Caches no views, so each bind looks every child up again with findViewById.
     */
    inner class ViewHolderCategory(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds the full list in models and the visible list in modelsFiltered. setListCategory
     * assigns both to the same ArrayList, so rows it inserts into models also appear in
     * modelsFiltered until a filter publishes a separate list.
     */
    inner class AdapterCategory : RecyclerView.Adapter<ViewHolderCategory>(), Filterable {


        /**
         * Pixel width of listFrame, measured in the post block. On tablets the data part of each
         * row is exactly this wide, while the row content adds the edit, delete and blank widths.
         * Those extra parts therefore sit past the visible width inside the HorizontalScrollView.
         */
        var mainWidth = 0
        var models: ArrayList<MasterCategory> = ArrayList()
        var modelsFiltered: ArrayList<MasterCategory> = ArrayList()

        var registeredCheckBox: CheckBox? = null
        /**
         * Ensures the sideways hint scroll below runs only once during this adapter's lifetime.
         */
        private var sudahAnimasi = false
        /**
         * Read inverted on phones: true shows the item count and hides edit and delete, and false
         * does the opposite.
         */
        var showButtonEditAndDelete = true



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCategory {
            return ViewHolderCategory(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))
        }

        override fun getItemCount(): Int {
            return modelsFiltered.size
        }

        override fun onBindViewHolder(holder: ViewHolderCategory, position: Int) {
            if (keyFrom == "Category") {
                holder.itemView.findViewById<CheckBox>(R.id.cbCategory).gone()
            }
            val category = modelsFiltered[position]

            // On phones, the row matching the "id" extra is pre-checked and remembered, so a later
            // selection can uncheck it.
            if (categorySourceID == category.CategoryID) {
                if (!isTablet) {
                    holder.itemView.findViewById<CheckBox>(R.id.cbCategory).isChecked = true
                    registeredCheckBox = holder.itemView.findViewById<CheckBox>(R.id.cbCategory)
                }
            }

            if (isTablet) {
                holder.itemView.findViewById<View>(R.id.btnEditDataKategori).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.btnHapusDataKategori).visibility = View.VISIBLE

                holder.itemView.findViewById<LinearLayout>(R.id.llKategoriRowContent).layoutParams.width =
                    mainWidth + holder.itemView.findViewById<View>(R.id.btnEditDataKategori).layoutParams.width +
                        holder.itemView.findViewById<View>(R.id.btnHapusDataKategori).layoutParams.width +
                        holder.itemView.findViewById<LinearLayout>(R.id.llRightBlank).layoutParams.width


                holder.itemView.findViewById<LinearLayout>(R.id.llKategoriRowData).layoutParams.width = mainWidth

                // Plays once, on the row at position 1: after 700 ms the row scrolls to x = 250 to
                // reveal the buttons, and 700 ms later it returns to the saved position. A row
                // starting at 0 goes 0, then 250, then 0.
                if (position == 1 && !sudahAnimasi) {
                    sudahAnimasi = true
                    holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).postDelayed({
                        val scrollX = holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).scrollX
                        val scrollY = holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).scrollY

                        holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).smoothScrollTo(250, 0)

                        holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).postDelayed({
                            holder.itemView.findViewById<HorizontalScrollView>(R.id.items_HorizontalBar).smoothScrollTo(scrollX, scrollY)
                        }, 700)
                    }, 700)
                }

            } else {

                // Sets the phone highlight from ListItemPhoneFragment.selectedCategory. With
                // nothing selected, "Semua Produk" is marked. With a selection whose CategoryID is
                // 0, "Tanpa Kategori" is marked. Otherwise each row except "Semua Produk" is
                // marked when its CategoryID equals the selected one.
                if (category.CategoryName == "Semua Produk" && ListItemPhoneFragment.selectedCategory == null) {
                    category.IsSelected = true
                    holder.itemView.findViewById<View>(R.id.viewItemCatAtas)?.visible()
                } else {

                    if (ListItemPhoneFragment.selectedCategory != null) {

                        if (category.CategoryName == "Tanpa Kategori" && (ListItemPhoneFragment.selectedCategory != null) && (ListItemPhoneFragment.selectedCategory?.CategoryID == 0)) {
                            category.IsSelected = true
                        } else {
                            if (category.CategoryName != "Semua Produk") {
                                category.IsSelected = category.CategoryID == ListItemPhoneFragment.selectedCategory!!.CategoryID
                            } else {
                                holder.itemView.findViewById<View>(R.id.viewItemCatAtas)?.visible()
                            }
                        }

                    }

                }


                // The top divider is shown on the first row of the full list, unless that row is
                // "Tanpa Kategori". models is never empty when a row is bound, because
                // modelsFiltered is always drawn from it.
                if (category == models[0]) {
                    holder.itemView.findViewById<View>(R.id.viewItemCatAtas)?.visible()

                    if (category.CategoryName == "Tanpa Kategori") {
                        holder.itemView.findViewById<View>(R.id.viewItemCatAtas)?.gone()
                    }
                }
            }

            holder.itemView.findViewById<TextView>(R.id.txtNamaKategori).text = category.CategoryName

            // GET ITEM COUNT
            if (!isTablet) {
                var show = category.CategoryName =="Semua Produk"
                var count = if(show) inputCategoryPresenter.getItemsCount(null) else inputCategoryPresenter.getItemsCount(category)
                if (!show && count == 0 && mode == MODE.CATEGORY) {
                    holder.itemView.findViewById<LinearLayout>(R.id.llKategoriRowData).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.viewItemCatBawah)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.llKategoriRowData).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.viewItemCatBawah)?.visibility = View.VISIBLE
                }

                val str = "($count ${getString(R.string.produk)})"
                holder.itemView.findViewById<TextView>(R.id.tvCountItem)?.text = str
            }

            // The style is reset on every bind because the click handler can italicize and grey a
            // recycled view. Green marks the selected row on phones, and every other row is black.
            holder.itemView.findViewById<TextView>(R.id.txtNamaKategori).setTypeface(holder.itemView.findViewById<TextView>(R.id
                .txtNamaKategori).typeface, Typeface.NORMAL)
            holder.itemView.findViewById<TextView>(R.id.txtNamaKategori).setTextColor(ContextCompat.getColor(holder.itemView.context,
                    if (!isTablet && category.IsSelected) android.R.color.holo_green_light else android.R.color.black))

            // The two built-in rows are recognized by name plus CategoryID 0. Both return
            // RESULT_OK with other = 1, plus an action_callback of tanpa_category or
            // semua_category on phones. Both publish an empty MasterCategory and finish. Any other
            // row goes through onSelectedCategory.
            holder.itemView.findViewById<LinearLayout>(R.id.llKategoriRowData).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)

                    if (category.CategoryName == "Tanpa Kategori" && category.CategoryID == 0) {

                        if (isTablet) {
                            holder.itemView.findViewById<TextView>(R.id.txtNamaKategori).setTypeface(holder.itemView.findViewById<TextView>(R.id
                                    .txtNamaKategori).typeface, Typeface.ITALIC)
                            holder.itemView.findViewById<TextView>(R.id.txtNamaKategori).setTextColor(ContextCompat.getColor(holder.itemView
                                    .context,
                                    R.color.gray_dark))
                        }

                        if (!isTablet) {
                            registeredCheckBox?.isChecked = false
                            holder.itemView.findViewById<CheckBox>(R.id.cbCategory).isChecked = true

                        }


                        setResult(Activity.RESULT_OK, if (!isTablet)
                            Intent().putExtra("other", 1).putExtra("action_callback", "tanpa_category") else
                            Intent().putExtra("other", 1)
                        )

                        rxBus.publish(EventCategory(MasterCategory()))

                        finish()
                    } else if (category.CategoryName == "Semua Produk" && category.CategoryID == 0) {
                        if (!isTablet) {
                            registeredCheckBox?.isChecked = false
                            holder.itemView.findViewById<CheckBox>(R.id.cbCategory).isChecked = true
                        }


                        setResult(Activity.RESULT_OK, if (!isTablet) Intent().putExtra("other", 1).putExtra("action_callback", "semua_category") else
                            Intent().putExtra("other", 1)
                        )

                        rxBus.publish(EventCategory(MasterCategory()))

                        finish()

                    } else {
                        onSelectedCategory(holder, category)
                    }
                }
            })

            // Tapping the checkbox selects the row just as tapping the row does.
            holder.itemView.findViewById<CheckBox>(R.id.cbCategory).setOnClickListener({
                onSelectedCategory(holder, category)
            })

            holder.itemView.findViewById<View>(R.id.btnEditDataKategori).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Opens the form for this row in EDIT mode through setCategory.
                    setCategory(category)
                }
            })

            holder.itemView.findViewById<View>(R.id.btnHapusDataKategori).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The category is remembered first so that successDelete can put its
                    // RealCategoryID and DeviceNo into the result. The lambda passed to
                    // buildAlertDialog is what calls deleteCategory.
                    currentMasterCategory = category
                    buildAlertDialog(
                            getString(R.string.konfirmasi_hapus),
                            getString(R.string.konfirm_delete_category, category.CategoryName),
                            null,
                            null,
                            false,
                            {
                                inputCategoryPresenter.deleteCategory(category)
                            },
                            null
                    ).show()
                }

            })

            // Phone only: picker mode shows the count and hides edit and delete, and the other
            // modes do the reverse.
            if (!isTablet) {
                holder.itemView.findViewById<View>(R.id.btnEditDataKategori).visibleIf(!showButtonEditAndDelete)
                holder.itemView.findViewById<View>(R.id.btnHapusDataKategori).visibleIf(!showButtonEditAndDelete)
                holder.itemView.findViewById<TextView>(R.id.tvCountItem)?.visibleIf(showButtonEditAndDelete)
            }

        }

        /**
         * On phones, it moves the check mark from the remembered checkbox to this row. It then
         * returns RealCategoryID as "id" and DeviceNo as "devno", publishes the category on rxBus
         * and finishes.
         */
        fun onSelectedCategory(holder: ViewHolderCategory, model: MasterCategory) {
            if (!isTablet) {
                registeredCheckBox?.isChecked = false
                holder.itemView.findViewById<CheckBox>(R.id.cbCategory).isChecked = true
            }

            setResult(Activity.RESULT_OK, Intent().putExtra("id", model.RealCategoryID).putExtra("devno", model.DeviceNo))
            rxBus.publish(EventCategory(model))

            finish()
        }

        /**
         * Matching is a case-insensitive substring test on CategoryName, so "ack" keeps "Snack".
         * An empty query returns models itself rather than a copy. The Android Filter runs
         * performFiltering off the main thread and publishResults on it, where the visible list is
         * replaced and redrawn.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(charSequence: CharSequence?): FilterResults {
                    //get the keyword and convert to string
                    val charString = charSequence?.toString() ?: ""
                    val filtered = if (charString.isEmpty()) {
                        models
                    } else {
                        val filteredList = ArrayList<MasterCategory>()
                        for (fp in models) {
                            if (fp.CategoryName.contains(charSequence!!, true)) {
                                filteredList.add(fp)
                            }
                        }
                        filteredList
                    }

                    val results = FilterResults()
                    results.values = filtered
                    return results
                }

                override fun publishResults(p0: CharSequence?, results: FilterResults?) {
                    // A null result shows an empty list; otherwise the filtered ArrayList becomes
                    // the visible list.
                    modelsFiltered = if (results?.values == null) arrayListOf() else results.values as ArrayList<MasterCategory>
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The result carries currentMasterCategory's IDs, not the parameter's. Tablets finish. Phones
     * restore picker mode when the intent asked for it, since opening the form set ADD, then
     * reload the list and show it.
     */
    override fun successSave(masterCategory: MasterCategory) {
        setResult(Activity.RESULT_OK, Intent().putExtra("id", currentMasterCategory?.RealCategoryID).putExtra("devno",
                currentMasterCategory?.DeviceNo))

        if (isTablet) {
            finish()
        } else {
            if (intent.getStringExtra(KEY_MODE) == "ChooseCategory") mode = MODE.CATEGORY
            inputCategoryPresenter.refreshListCategory()
            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
        }
    }

    /**
     * Publishes the edited category twice: once as a selection and once as an "update" input
     * event. It then sets the result; tablets finish, and phones reload and return to the list.
     */
    override fun successUpdate(masterCategory: MasterCategory) {
        rxBus.publish(EventCategory(currentMasterCategory))
        rxBus.publish(EventInputCategory(masterCategory,"update"))

        setResult(Activity.RESULT_OK, Intent().putExtra("id", currentMasterCategory?.RealCategoryID).putExtra("devno",
                currentMasterCategory?.DeviceNo))

        if (isTablet) {
            finish()
        } else {
            inputCategoryPresenter.refreshListCategory()
            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
        }
    }

    /**
     * Publishes the "delete" event and refresh requests for the item lists. The result uses iddel
     * and devnodel taken from the category remembered by the delete button. The activity stays
     * open.
     */
    override fun successDelete(masterCategory: MasterCategory) {

        rxBus.publish(EventInputCategory(masterCategory,"delete"))
        rxBus.publish(EventRefresh(EventRefresh.CLASS.ListItemFragment))
        rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.ListItemFragment))
        setResult(Activity.RESULT_OK, Intent().putExtra("iddel", currentMasterCategory?.RealCategoryID).putExtra("devnodel",
                currentMasterCategory?.DeviceNo))
    }

    /**
     * Loads a category into the form in EDIT mode and shows save. On tablets, both radio groups
     * are cleared first. The matching printer button is then checked, and its listener writes the
     * same value back into IPPrinter. An IPPrinter outside the four known strings leaves no button
     * checked on tablets, and on phones leaves the previous check in place.
     */
    override fun setCategory(masterCategory: MasterCategory) {
        if (isTablet) {
            findViewById<RadioGroup>(R.id.rbGroupBottom)?.clearCheck()
            findViewById<RadioGroup>(R.id.rbGroupTop)?.clearCheck()
        }

        this.currentMasterCategory = masterCategory
        findViewById<EditText>(R.id.actvNamaKategori).setText(masterCategory.CategoryName)
        findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 0
        mode = MODE.EDIT

        if (!isTablet) {
            if (findViewById<EditText>(R.id.actvNamaKategori).text.toString().length > 0) {
                findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
            } else {
                findViewById<View>(R.id.btnSaveCategory).setBackgroundColor(resources.getColor(R.color.white))
            }
        } else {
            findViewById<Button>(R.id.btnShowListCategory)?.text = getString(R.string.lihat_daftar)
        }

        findViewById<View>(R.id.btnSaveCategory).visible()

        if (currentMasterCategory?.IPPrinter == "Dapur") {
            findViewById<RadioButton>(R.id.rbDapur).isChecked = true
        } else if (currentMasterCategory?.IPPrinter == "Bar") {
            findViewById<RadioButton>(R.id.rbBar).isChecked = true
        } else if (currentMasterCategory?.IPPrinter == "TidakCetak") {
            findViewById<RadioButton>(R.id.rbTidakCetak).isChecked = true
        } else if (currentMasterCategory?.IPPrinter == "DapurBar") {
            findViewById<RadioButton>(R.id.rbDapurAndBar).isChecked = true
        }

    }

    override fun setMessage(message: String) {
        TODO("not implemented")
    }

    /**
     * Errors are shown as an alert dialog through util.Alert.
     */
    override fun setError(message: String) {
        util.Alert(this, message)
    }

    /**
     * Set from the KEY_FROM extra; "Category" hides the row checkboxes.
     */
    var keyFrom = ""

    /**
     * Writes into adapterCategory, so it relies on the post block in initProperties having created
     * the adapter. Because categoryList, models and modelsFiltered are one list, the inserts below
     * change all three. Phone picker mode turns [A, B] into [Semua Produk, A, B, Tanpa Kategori].
     * A phone with an empty list shows child 2 and hides the top bar and toolbar. Tablets get
     * Tanpa Kategori in front.
     */
    override fun setListCategory(categoryList: ArrayList<MasterCategory>) {
        adapterCategory.models = categoryList
        adapterCategory.modelsFiltered = categoryList

        val allProduct = MasterCategory()
        val kategoriLain = MasterCategory()

        kategoriLain.CategoryName = getString(R.string.tanpa_kategori)

        if (!isTablet) {
            if (categoryList.isNotEmpty() && mode == MODE.CATEGORY) {
                allProduct.CategoryName = "Semua Produk"
                adapterCategory.models.add(0, allProduct)
                adapterCategory.models.add(adapterCategory.models.size, kategoriLain)
            } else if (categoryList.isEmpty()) {
                findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 2
                findViewById<LinearLayout>(R.id.llTop)?.gone()
                findViewById<Toolbar>(R.id.toolbar)?.gone()
            }
        } else {
            adapterCategory.models.add(0, kategoriLain)
        }

        adapterCategory.notifyDataSetChanged()
    }

    /**
     * On tablets, the back key is ignored completely. On phones, both branches use the default
     * back behavior; on the form, the flipper is also set back to the list afterwards.
     */
    override fun onBackPressed() {
        if (isTablet) return

        if (findViewById<ViewFlipper>(R.id.vfCategory).displayedChild == 0) {
            super.onBackPressed()
            findViewById<ViewFlipper>(R.id.vfCategory).displayedChild = 1
        } else {
            super.onBackPressed()
        }
    }

    /**
     * ADD saves new categories, EDIT updates existing ones, and CATEGORY is the picker mode set by
     * the "ChooseCategory" extra.
     */
    enum class MODE {
        EDIT, ADD, CATEGORY
    }
}
