/*
 * Runs the add/edit screen for a sales product: it holds one MasterItem being built, hosts three
 * fragments (main details, price variants, modifiers) inside a four-page ViewFlipper, and receives
 * their callbacks through InputItemInterface. The flipper pages are 0 for the main form, 1 for
 * variants, 2 for modifiers and 3 for the photo. Fragments push field values back through the
 * setter callbacks, which write into currentMasterItem. The injected presenter loads an existing
 * item, looks up categories and checks barcodes. Tablets save with btnSaveItem according to the
 * visible page, while phones save from the toolbar. Category choice round-trips through
 * InputCategoryActivity and onActivityResult.
 */
package com.brinolia.nuta.feature.item

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.activity_input_item.*
import javax.inject.Inject

/**
 * Acts as the InputItemInterface host, so fragments and the presenter share this one activity as
 * the owner of the edited item.
 */
class InputItemActivity : BaseActivity(), InputItemInterface {


    /**
     * Assigned in initProperties; any interface callback that arrives before then would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var inputItemMainFragment: InputMainFragment
    lateinit var inputVariantFragment: InputVariantFragment
    lateinit var inputModifierFragment: InputModifierFragment

    @Inject
    lateinit var inputItemPresenter: InputItemPresenter

    /**
     * Stays null in edit mode until setItem supplies the loaded item, and every setter uses ?. so
     * values sent before that are dropped.
     */
    private var currentMasterItem: MasterItem? = null
    /**
     * Working variant list shared by reference with inputVariantFragment and Details_Varian once
     * showVariant runs, so edits in one are seen by all.
     */
    private var listVarianTmp: ArrayList<MasterVariant> = ArrayList()
    /**
     * Switched to EDIT only when the intent carries a positive item id; it drives the toolbar
     * title and the tablet delete button.
     */
    private var currentMode = MODE.ADD


    /**
     * Intent extra keys used by callers of this screen, plus REQ_CATEGORY, the request code
     * matched in onActivityResult.
     */
    companion object {
        val KEY_PREV_QTY = "prev_qty"
        val KEY_MODE = "mode"
        val KEY_MASTER_ITEM_ID = "master_item_id"
        val KEY_MASTER_ITEM_UNIT = "master_item_unit"
        val KEY_MASTER_CATEGORY_ID = "master_category_id"
        val KEY_MASTER_CATEGORY_DEVNO = "master_category_devno"
        val REQ_CATEGORY = 1
        val KEY_POSITION = "pos"
        val KEY_POS_LIST = "posList"
        val IS_FROM_HISTORY = "is_from_history_fragment"
    }

    /**
     * Sent to InputCategoryActivity as a Serializable extra under KEY_MODE.
     */
    enum class MODE {
        EDIT, ADD,
    }

    /**
     * The inject call must run before attachView, because inputItemPresenter is only filled in by
     * injection; if activityComponent is null, attachView throws on the uninitialised field.
     */
    override fun initInjection() {
        activityComponent?.inject(this)
        inputItemPresenter.attachView(this)
    }

    /**
     * The theme is applied before setContentView so the dialog style takes effect on tablets; the
     * width is then 80% of the screen, e.g. 1280 px gives 1024 px.
     */
    override fun initLayout() {
        setTheme(if (isTablet()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // Inherited flag, left false on API 26 and true on every other level.
        needSetOrientation = Build.VERSION.SDK_INT != 26
        setContentView(R.layout.activity_input_item)
        if (isTablet()) {
            window.attributes.width = (metrics.widthPixels * .8).toInt()
        }
        if (!isTablet()) {
            ll_toolbar.visible()
            // the phone saves from the toolbar's btn_simpan; btnSaveItem is wired on tablets only
            btnSaveItem.gone()
        }
    }


    @SuppressLint("SetTextI18n")
    override fun initProperties() {


        // The fragments are created before the extras are read, because several extras below are
        // forwarded into inputItemMainFragment.
        inputItemMainFragment = InputMainFragment().setItemInterface(this)
        inputModifierFragment = InputModifierFragment().setItemInterface(this)
        inputVariantFragment = InputVariantFragment().setItemInterface(this)

        // Either extra enters this branch, but the id defaults to 0, so an intent that carries
        // only a unit still starts a fresh MasterItem.
        if (intent?.hasExtra(KEY_MASTER_ITEM_ID) == true || intent?.hasExtra(KEY_MASTER_ITEM_UNIT) == true) {
            val id = intent.getIntExtra(KEY_MASTER_ITEM_ID, 0)
            val unit = intent.getStringExtra(KEY_MASTER_ITEM_UNIT) ?: ""

            if (id > 0) {
                if (isTablet()) {
                    val unitL = unit
                    // Runs on every layout pass while the main page is shown, so hidePaket is
                    // applied again after each relayout; e.g. unit "pcs #paket#" becomes "PCS
                    // #PAKET#" and matches.
                    masterItemViewFlipper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                        if (masterItemViewFlipper.displayedChild == 0 && unitL.toUpperCase()
                                .contains("#PAKET#")
                        ) {
                            Log.d("TAG", "initProperties: 111")
                            inputItemMainFragment.hidePaket()
                        }
                    }
                    btnHapusMasterItem.visible()
                }

                // The mode flips to EDIT here, but currentMasterItem is left null, so later steps
                // in this method that use ?. on it do nothing for an edited item.
                inputItemPresenter.loadData(id, goposOptions)
                currentMode = MODE.EDIT
            } else {
                currentMasterItem = MasterItem()
            }
        } else {
            currentMasterItem = MasterItem()
        }
        if (!isTablet()) {
            tv_title_toolbar.text = if (currentMode == MODE.ADD) {
                "Buat Produk Baru"
            } else {
                "Edit Produk"
            }
        }

        // The list position and previous quantity are only forwarded when KEY_POSITION is present;
        // missing companions default to 0 and 0.0.
        if (intent.hasExtra(KEY_POSITION)) {
            val pos = intent.getIntExtra(KEY_POSITION, 0)
            val posList = intent.getIntExtra(KEY_POS_LIST, 0)
            val prevqty = intent.getDoubleExtra(KEY_PREV_QTY, 0.toDouble())
            inputItemMainFragment.setPositionList(pos, posList, prevqty)
        }
        if (intent.hasExtra(IS_FROM_HISTORY)) {
            inputItemMainFragment.setIsFromHistoryFragment(
                intent.getBooleanExtra(IS_FROM_HISTORY, false))
        }

        // commitAllowingStateLoss does not throw if the state is already saved, but the
        // transaction may then be lost on restore.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameMain, inputItemMainFragment, "InputMainFragment")
            replace(R.id.frameVariant, inputVariantFragment, "InputVariantFragment")
            replace(R.id.frameModifier, inputModifierFragment, "InputModifierFragment")
            commitAllowingStateLoss()
        }

        // getCategory's result is used without null checks; the item stores RealCategoryID, while
        // setPrevCategoryId gets the raw id from the intent.
        if (intent.hasExtra(KEY_MASTER_CATEGORY_ID)) {
            val categoryId = intent.getIntExtra(KEY_MASTER_CATEGORY_ID, 0)
            val deviceNo = intent.getIntExtra(KEY_MASTER_CATEGORY_DEVNO, 0)
            val category = inputItemPresenter.getCategory(categoryId, deviceNo)
            currentMasterItem?.CategoryID = category.RealCategoryID
            currentMasterItem?.CategoryDeviceNo = category.DeviceNo
            inputItemMainFragment.setCategory(category, false)
            inputItemMainFragment.setPrevCategoryId(categoryId)
        }

        btnLoadImage.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                inputItemMainFragment.showGallery()
            }
        })
        btnTakePhoto.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                inputItemMainFragment.showCamera()
            }
        })

        // On tablets one save button serves all pages: page 0 saves the item, 1 the variants, 2
        // the modifier, and 3 (the photo) just returns to the main page.
        if (isTablet()) {
            btnSaveItem.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    when (masterItemViewFlipper.displayedChild) {
                        0 -> {
                            if (inputItemMainFragment.barcode.isNullOrEmpty()) {
                                inputItemMainFragment.clickSave()
                            } else {
                                // A warning is shown only if the first item with this barcode is a
                                // different item; e.g. editing item 7 whose barcode matches item 7
                                // saves directly, a match on item 9 asks first, and a null current
                                // item always asks.
                                val barang = inputItemPresenter.scanItem(inputItemMainFragment.barcode)
                                if (barang.isNotEmpty() && (currentMasterItem == null || currentMasterItem?.ItemID != barang[0].ItemID)) {
                                    val alertDialog = buildAlertDialog(
                                        "Konfirmasi",
                                        "Kode Barcode telah digunakan di menu ${barang[0].ItemName}, apakah anda yakin ingin menyimpannya?",
                                        positiveAction = {
                                            inputItemMainFragment.clickSave()
                                        }
                                    )
                                    alertDialog.show()
                                } else inputItemMainFragment.clickSave()
                            }
                        }
                        1 -> {
                            inputVariantFragment.clickSave()
                        }
                        2 -> {
                            inputModifierFragment.clickSave()
                        }
                        3 -> {
                            showMain()
                        }
                    }

                }
            })
            // There is no branch for page 0, and showMain hides btnBack on that page anyway.
            btnBack.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    when (masterItemViewFlipper.displayedChild) {
                        1 -> {
                            showMain()
                        }
                        2 -> {
                            showMain()
                        }
                        3 -> {
                            showMain()
                        }
                    }
                }
            })
            btnHapusMasterItem.setOnClickListener {
                buildAlertDialog(
                    "Konfirmasi",
                    getString(R.string.konfirm_hapus_item, inputItemMainFragment.masterItem.ItemName),
                    positiveAction = { inputItemMainFragment.clickDelete() }).show()
            }
            btnHapusModifier.setOnClickListener {
                buildAlertDialog(
                    "Konfirmasi",
                    getString(R.string.konfirm_hapus_extra, inputModifierFragment.selectedModifier.ModifierName),
                    positiveAction = { inputModifierFragment.clickDelete() }).show()
            }
            // setImagePath("") clears both the pending and the stored image link before the
            // preview is blanked.
            btnHapusGambar.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    setImagePath("")
                    ivImageItem.setImageDrawable(null)
                    tvImageItem.visible()
                    inputItemMainFragment.removeImage()
                }
            })
        } else {
            // On phones the close icon finishes the screen only from the main page; every other
            // page goes back to it.
            ic_close.setOnClickListener {
                when (masterItemViewFlipper.displayedChild) {
                    0 -> {
                        finish()
                    }
                    1 -> {
                        showMain()
                    }
                    2 -> {
                        showMain()
                    }
                    3 -> {
                        showMain()
                    }
                }
            }
            // The save always targets the main fragment; showEditImage hides this button on the
            // photo page.
            btn_simpan.setOnClickListener {
                inputItemMainFragment.clickSave()
            }

        }

    }

    /**
     * Connection failures are recognised by substring only, so any message containing either
     * phrase gets the generic offline text instead of its own wording.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            util.Alert(this, getString(R.string.koneksi_mati))
        } else {
            util.Alert(this, message)
        }
    }

    /**
     * A null category resets both ids to 0, which means no category; the stored id is
     * RealCategoryID, not CategoryID.
     */
    override fun setCategory(masterCategory: MasterCategory?) {
        currentMasterItem?.CategoryID = masterCategory?.RealCategoryID ?: 0
        currentMasterItem?.CategoryDeviceNo = masterCategory?.DeviceNo ?: 0
        inputItemMainFragment.setCategory(masterCategory)
    }

    /**
     * Only editing an existing modifier shows the modifier delete button; onAddModifierClicked
     * leaves it hidden.
     */
    override fun onEditModifierClicked(data: MasterModifier) {
        inputModifierFragment.masterModifier = data
        if (isTablet()) {
            btnBack.visible()
            ivBack.visible()
            btnHapusMasterItem.gone()
            btnHapusModifier.visible()
        }
        showModifier()
    }

    override fun onAddModifierClicked(data: MasterModifier) {
        inputModifierFragment.masterModifier = data
        if (isTablet()) {
            btnBack.visible()
            ivBack.visible()
            btnHapusMasterItem.gone()
        }
        showModifier()
    }

    /**
     * When currentMasterItem is null, the ?. yields null, which is not 0, so the item delete
     * button is hidden then as well.
     */
    override fun onImageClicked() {
        if (isTablet()) {
            btnBack.visible()
            ivBack.visible()
            if (currentMasterItem?.ItemID != 0) {
                btnHapusMasterItem.gone()
            }
        }
        showEditImage()
    }

    override fun setImage(context: Context, path: String) {
        if (isTablet()) {
            ivImageItem.onLoadWithoutCache(context, path)
            tvImageItem.gone()
        } else {
            ivItemPreview.onLoadWithoutCache(context, path)
            tvImagePreview.gone()
        }
    }

    /**
     * Looks up the item's current category, treating a null item as ids 0/0. If a category exists
     * and the picker is not in list mode, the picker opens in EDIT mode for it. Otherwise it opens
     * in ADD mode; phones still pass the current CategoryID and tablets always pass 0. E.g. a
     * phone with category 5 and isModeList true gets ADD with id 5.
     */
    override fun openCategoryPicker(isModeList: Boolean) {
        currentMasterItem.let {
            val category = inputItemPresenter.getCategory(it?.CategoryID ?: 0, it?.CategoryDeviceNo ?: 0)
            if (category.CategoryID != 0 && !isModeList) {
                val intent = Intent(this, InputCategoryActivity::class.java)
                intent.putExtra(KEY_MODE, MODE.EDIT)
                intent.putExtra("id", category.CategoryID)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivityForResult(intent, REQ_CATEGORY)
            } else {
                val intent = Intent(this, InputCategoryActivity::class.java)
                intent.putExtra(KEY_MODE, MODE.ADD)
                intent.putExtra("id", if (!isTablet()) {
                    if (category.CategoryID != 0) category.CategoryID else 0
                } else 0)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivityForResult(intent, REQ_CATEGORY)
            }
        }
    }

    /**
     * Phones only: the toolbar save button is green when the form is filled and dark gray
     * otherwise.
     */
    override fun setToolbarTheme(isFilled: Boolean) {
        if (!isTablet()) btn_simpan.apply {
            if (isFilled) {
                setBackgroundColor(ContextCompat.getColor(context, R.color.nuta_green))
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.gray_dark))
            }
        }
    }

    /**
     * ImageLinkTmp holds the pending image; an empty path also wipes the saved ImageLink, so
     * clearing means no image at all.
     */
    override fun setImagePath(path: String) {
        currentMasterItem?.ImageLinkTmp = path
        if (path.isEmpty()) currentMasterItem?.ImageLink = ""
    }

    override fun setBeginningCOGS(beginningCOGS: Double) {
        currentMasterItem?.BeginningCOGS = beginningCOGS
    }

    override fun setBeginningStock(beginningStock: Double) {
        currentMasterItem?.BeginningStock = beginningStock
    }

    override fun setItemName(name: String) {
        currentMasterItem?.ItemName = name
    }

    override fun setSellPrice(sellPrice: Double) {
        currentMasterItem?.SellPrice = sellPrice
    }

    override fun setUnit(unit: String) {
        currentMasterItem?.Unit = unit
    }

    override fun setBarcode(code: String) {
        currentMasterItem?.Barcode = code
    }

    /**
     * A result is treated as a chosen category only when both "id" and "devno" extras are present;
     * otherwise an empty MasterCategory is applied. Phones label the missing category "Tanpa
     * Kategori", while tablets leave it blank. A RESULT_OK with null data changes nothing.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CATEGORY) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        if (data.hasExtra("id") && data.hasExtra("devno")) {
                            val id = data.extras!!.getInt("id")
                            val devno = data.extras!!.getInt("devno")
                            val category = inputItemPresenter.getCategory(id, devno)
                            if (isTablet()) {
                                actvCategory.text = category.CategoryName ?: ""
                            } else {
                                actvCategory.text = category.CategoryName ?: "Tanpa Kategori"
                            }
                            setCategory(category)
                        } else {
                            if (isTablet()) {
                                actvCategory.text = ""
                            } else {
                                actvCategory.text = "Tanpa Kategori"
                            }
                            setCategory(MasterCategory())
                        }
                    }
                }
                // the category picker returns 1 when the category was removed
                1 -> {
                    // 1 is the value of Activity.RESULT_FIRST_USER; this path clears the ids
                    // through setCategory(null) without touching actvCategory here.
                    setCategory(null)
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The animations are set before displayedChild changes so this switch uses the slide-back
     * pair. On tablets the item delete button returns when ItemID is not 0 (a null item included)
     * or in edit mode. The modifier list is refreshed because the modifier page may have changed
     * it.
     */
    override fun showMain() {
        masterItemViewFlipper.apply {
            setOutAnimation(this@InputItemActivity, R.anim.slide_out_to_right)
            setInAnimation(this@InputItemActivity, R.anim.slide_in_from_left)
            displayedChild = 0
        }
        if (isTablet()) {
            btnBack.gone()
            ivBack.gone()
            btnHapusModifier.gone()
            if (currentMasterItem?.ItemID != 0) {
                btnHapusMasterItem.visible()
            }
            if (currentMode == MODE.EDIT) btnHapusMasterItem.visible()
        } else {
            tv_title_toolbar.text = if (currentMode == MODE.ADD) {
                "Buat Produk Baru"
            } else {
                "Edit Produk"
            }
            ic_close.setImageResource(R.drawable.ic_close)
            btn_simpan.visible()
        }
        inputItemMainFragment.refreshListModifier()
    }

    /**
     * On the first visit a "Reguler" variant priced from the main form is seeded. On later visits,
     * if visibilitySellPrice is 0 and that regular variant is the only entry, its price is synced
     * again. The list is then padded with blank variants to at least three, e.g. an empty list
     * becomes Reguler plus two blanks, while a list of four is left as is.
     */
    override fun showVariant() {

        if (isTablet()) {
            btnBack.visible()
            ivBack.visible()
            btnHapusModifier.gone()
            btnHapusMasterItem.gone()
        }
        masterItemViewFlipper.apply {
            setInAnimation(this@InputItemActivity, R.anim.slide_in_from_right)
            setOutAnimation(this@InputItemActivity, R.anim.slide_out_to_left)
            displayedChild = 1
            if (listVarianTmp.size == 0) {
                val masterVariant = MasterVariant()
                masterVariant.VarianName = "Reguler"
                masterVariant.SellPrice = inputItemMainFragment.sellPrice
                masterVariant.IsReguler = true
                inputVariantFragment.setTitle("Tambah Variasi Harga")
                listVarianTmp.add(masterVariant)
            } else {
                if (inputItemMainFragment.visibilitySellPrice == 0) {
                    for (mVariant in listVarianTmp) {
                        if (mVariant.IsReguler == true && listVarianTmp.size == 1) {
                            mVariant.SellPrice = inputItemMainFragment.sellPrice
                        }
                    }
                    inputVariantFragment.setTitle("Tambah Variasi Harga")
                } else {
                    inputVariantFragment.setTitle("Edit Variasi Harga")
                }
            }
            for (i in listVarianTmp.size until 3) {
                listVarianTmp.add(MasterVariant())
            }
            inputVariantFragment.listVarianTmp = listVarianTmp
            // Assigning the same list object to the item means the variant fragment's edits land
            // in Details_Varian directly.
            currentMasterItem?.Details_Varian = listVarianTmp
            inputVariantFragment.refreshData()
        }
    }

    override fun showModifier() {

        masterItemViewFlipper.apply {
            setInAnimation(this@InputItemActivity, R.anim.slide_in_from_right)
            setOutAnimation(this@InputItemActivity, R.anim.slide_out_to_left)
            displayedChild = 2
        }
    }

    /**
     * Not part of the interface; on phones it swaps the close icon for a back arrow and hides
     * save, and showMain restores both.
     */
    fun showEditImage() {

        masterItemViewFlipper.apply {
            setInAnimation(this@InputItemActivity, R.anim.slide_in_from_right)
            setOutAnimation(this@InputItemActivity, R.anim.slide_out_to_left)
            displayedChild = 3
        }
        if (!isTablet()) {
            tv_title_toolbar.text = "Foto Produk"
            ic_close.setImageResource(R.drawable.ic_arrow_back_black)
            btn_simpan.gone()
        }

    }

    /**
     * Adopts the fragment's list as the working list and the item's variants, then returns to the
     * main page and passes the list to the main fragment.
     */
    override fun setListVariant(variants: ArrayList<MasterVariant>) {
        listVarianTmp = variants
        currentMasterItem?.Details_Varian = listVarianTmp
        showMain()
        inputItemMainFragment.setListVariant(variants)
    }
    /**
     * Details_Varian is copied into a new ArrayList, so padding in showVariant does not touch the
     * loaded list until showVariant assigns the working list back.
     */
    override fun setItem(masterItem: MasterItem) {
        currentMasterItem = masterItem
        listVarianTmp = ArrayList(masterItem.Details_Varian)
    }

    /**
     * Back from any sub-page returns to the main form, and only page 0 closes the screen.
     */
    override fun onBackPressed() {
        if (masterItemViewFlipper.displayedChild == 0) {
            super.onBackPressed()
        } else {
            showMain()
        }
    }
    /**
     * Can return null in edit mode before setItem has run.
     */
    override fun getMasterItem(): MasterItem? = currentMasterItem

    override fun setMessage(message: String) {
    }
    /**
     * Detaches the presenter that initInjection attached.
     */
    override fun destroy() {
        inputItemPresenter.detachView()
    }
}
