/*
 * Runs the add/edit screen for a stock item. It holds the item being edited and lets the embedded
 * main fragment write fields into it through the interface methods. A view flipper switches
 * between the form (child 0) and the image page (child 3). A positive item id in the start intent
 * loads the item through the presenter and sets edit mode; otherwise a blank item is made.
 * Category choice goes to the category screen and comes back through onActivityResult, which
 * updates the item's category ids and the fragment.
 */
package com.brinolia.nuta.feature.stock.input

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.category.InputCategoryActivity
import kotlinx.android.synthetic.main.activity_input_item.*

import javax.inject.Inject

class InputItemStockActivity : BaseActivity() ,InputItemStockInterface{
    companion object {
        /**
         * Extra keys: KEY_MODE is written for the category screen, while KEY_POSITION and
         * KEY_POS_LIST are read and passed to the fragment's position list.
         */
        val KEY_MODE = "mode"
        val KEY_MASTER_ITEM_ID = "master_item_id"
        val KEY_MASTER_CATEGORY_ID = "master_category_id"
        val KEY_MASTER_CATEGORY_DEVNO = "master_category_devno"
        /**
         * Request code that onActivityResult matches to pick out the category screen's result.
         */
        val REQ_CATEGORY = 1
        val KEY_POSITION = "pos"
        val KEY_POS_LIST = "posList"
    }

    enum class MODE{
        EDIT, ADD
    }

    @Inject
    lateinit var inputItemStockPresenter: InputItemStockPresenter

    /**
     * Stays null in edit mode until setItem runs; the setters use safe calls, so writes made
     * before that are skipped.
     */
    private var currentMasterItem : MasterItem? = null
    /**
     * Becomes EDIT only for a positive item id; showMain reads it to decide whether the delete
     * button comes back.
     */
    private var currentMode : MODE = MODE.ADD

    private var listVarianTmp = arrayListOf<MasterVariant>()

    lateinit var inputMainStockFragment : InputMainStockFragment

    override fun initInjection() {
        activityComponent?.inject(this)
        // Attaching here lets loadData in initProperties call setItem on this activity.
        inputItemStockPresenter.attachView(this)
    }

    override fun initLayout() {
        if(isLandscape()) {
            setTheme(R.style.AppTheme_ActivityDialog)
        }else{
            setTheme(R.style.AppTheme)
        }
        // orientation is not forced on Android 8.0
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.activity_input_item)

        if(isLandscape()) {
            val r = metrics.widthPixels
            // For example, a screen 1920 pixels wide gives a window 1536 pixels wide.
            val widthWindow = (r * 0.8).toInt()
            window.attributes.width = widthWindow
        }

        setSupportActionBar(toolbar)
        // The toolbar shows only in portrait; landscape uses the dialog theme set above.
        toolbar.visibleIf(!isLandscape())
    }

    override fun initProperties() {
        // The fragment gets this activity as its interface so it can write fields back into
        // currentMasterItem.
        inputMainStockFragment = InputMainStockFragment().setItemInterface(this)

        if(intent.hasExtra(KEY_MASTER_ITEM_ID)) {
            val id = intent.getIntExtra(KEY_MASTER_ITEM_ID,0)
            // An id of 0 or less, or no id extra, means a new item: a blank MasterItem is made and
            // the mode stays ADD.
            if(id > 0) {
                // loadData calls setItem before it returns, so currentMasterItem is set before the
                // category block below uses it.
                inputItemStockPresenter.loadData(id)
                currentMode = MODE.EDIT
                btnHapusMasterItem.visibility = View.VISIBLE
            }else{
                currentMasterItem = MasterItem()
            }
        }else{
            currentMasterItem = MasterItem()
        }

        if(intent.hasExtra(KEY_POSITION)) {
            val pos = intent.getIntExtra(KEY_POSITION,0)
            val posList = intent.getIntExtra(KEY_POS_LIST,0)
            inputMainStockFragment.setPositionList(pos, posList)
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frameMain, inputMainStockFragment, "InputMainStockFragment")
        ft.commitAllowingStateLoss()

        // A category passed in presets the item's category ids, taking RealCategoryID, and the
        // fragment's category.
        if(intent.hasExtra(KEY_MASTER_CATEGORY_ID)){
            val id = intent.getIntExtra(KEY_MASTER_CATEGORY_ID,0)
            val devno = intent.getIntExtra(KEY_MASTER_CATEGORY_DEVNO,0)

            val category = inputItemStockPresenter.getCategory(id,devno)
            currentMasterItem?.CategoryID = category.RealCategoryID
            currentMasterItem?.CategoryDeviceNo = category.DeviceNo
            inputMainStockFragment.setCategory(category,false)
            inputMainStockFragment.setPrevCategoryId(id)
        }

        btnSaveItem.setOnClickListener {
            // On the form the button saves; on the image page it returns to the form; on any other
            // child it does nothing.
            when(masterItemViewFlipper.displayedChild) {
                0-> inputMainStockFragment.clickSave()
                3-> showMain()
            }
        }

        btnLoadImage.setOnClickListener { inputMainStockFragment.showGallery() }

        btnTakePhoto.setOnClickListener { inputMainStockFragment.showCamera() }

        // setImagePath("") clears both ImageLinkTmp and ImageLink; then the preview is blanked,
        // the placeholder text shown and the fragment told.
        btnHapusGambar.setOnClickListener { setImagePath(""); ivImageItem.setImageDrawable(null); tvImageItem.visible(); inputMainStockFragment.removeImage() }

        btnBack.setOnClickListener { onBackPressed() }

        btnHapusMasterItem.setOnClickListener {
            // The name in the confirmation comes from the fragment's item; deleting runs only on
            // the positive button.
            buildAlertDialog(message = getString(R.string.konfirm_hapus_item,inputMainStockFragment.masterItem.ItemName), positiveAction = {
                inputMainStockFragment.clickDelete()
            }).show()
        }
    }

    fun showEditImage(){
        masterItemViewFlipper.setInAnimation(this, R.anim.slide_in_from_right)
        masterItemViewFlipper.setOutAnimation(this, R.anim.slide_out_to_left)
        // Child 3 is the image page, the index the save button's handler checks for.
        masterItemViewFlipper.displayedChild = 3
    }

    override fun showMain(){
        // The animations are the reverse of showEditImage, so the form slides back in from the
        // left.
        masterItemViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right)
        masterItemViewFlipper.setInAnimation(this, R.anim.slide_in_from_left)
        masterItemViewFlipper.displayedChild = 0
        btnBack.gone()
        ivBack.gone()
        btnHapusModifier.gone()
        // onImageClicked hides the delete button, so it returns here only for an existing item.
        if(currentMode == MODE.EDIT)
            btnHapusMasterItem.visible()
    }

    override fun onBackPressed() {
        // Back finishes the screen only from the form; from any other child it returns to the
        // form.
        if(masterItemViewFlipper.displayedChild==0)
            super.onBackPressed()
        else
            showMain()
    }

    override fun destroy() {
        // Releases the view attached in initInjection.
        inputItemStockPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            REQ_CATEGORY ->{
                when(resultCode) {
                    RESULT_OK -> {
                        // A null data intent leaves the category unchanged.
                        if(data!=null) {
                            // make sure key exist
                            if(data.hasExtra("id") && data.hasExtra("devno")) {
                                val id = data.extras!!.getInt("id")
                                val deviceNo = data.extras!!.getInt("devno")
                                val category = inputItemStockPresenter.getCategory(id, deviceNo)
                                actvCategory.text = category.CategoryName ?: ""
                                setCategory(category)
                            }else{
                                // Without both extras the field is cleared and a new empty
                                // MasterCategory is applied.
                                actvCategory.text = ""
                                setCategory(MasterCategory())
                            }
                        }
                    }
                    // setCategory(null) writes 0 to both category ids; cancelled or other results
                    // change nothing.
                    RESULT_FIRST_USER->{
                        setCategory(null)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setItem(masterItem: MasterItem) {
        currentMasterItem = masterItem
        // Copies the variants into a new ArrayList holding the same objects, so adding or removing
        // entries leaves the item's list as it was.
        listVarianTmp = ArrayList(masterItem.Details_Varian)
    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    override fun setCategory(masterCategory: MasterCategory?) {
        // A null category maps both ids to 0.
        currentMasterItem?.CategoryID = masterCategory?.RealCategoryID ?: 0
        currentMasterItem?.CategoryDeviceNo = masterCategory?.DeviceNo ?: 0
        inputMainStockFragment.setCategory(masterCategory)
    }

    override fun setImagePath(path: String) {
        currentMasterItem?.ImageLinkTmp = path
        // A non-empty path sets only the pending ImageLinkTmp and keeps ImageLink; an empty path
        // clears both.
        if(path.isEmpty()){
            currentMasterItem?.ImageLink = ""
        }
    }

    override fun setItemName(n: String) {
        currentMasterItem?.ItemName = n
    }

    override fun setPurchasePrice(n: Double) {
        currentMasterItem?.PurchasePrice = n
    }

    override fun getMasterItem(): MasterItem? = currentMasterItem

    override fun openCategoryPicker(isModeList: Boolean) {
        // check jika kategori sudah dipilih
        val category = inputItemStockPresenter.getCategory(getMasterItem()?.CategoryID?:0, getMasterItem()?.CategoryDeviceNo?:0)
        // A found category (CategoryID not 0) opens the category screen in edit mode for it,
        // unless list mode is asked for; otherwise it opens in add mode with id 0.
        if(category.CategoryID != 0 && !isModeList) {
            // buka category untuk edit kategori
            val intent = Intent(this, InputCategoryActivity::class.java)
            // MODE is an enum, so it goes into the intent as a Serializable extra.
            intent.putExtra(KEY_MODE, MODE.EDIT)
            intent.putExtra("id", category.CategoryID)
            startActivityForResult(intent, REQ_CATEGORY)
        }else{
            val intent = Intent(this, InputCategoryActivity::class.java)
            intent.putExtra(KEY_MODE, MODE.ADD)
            intent.putExtra("id", 0)
            startActivityForResult(intent, REQ_CATEGORY)
        }
    }

    override fun onImageClicked() {
        // Hides delete and shows the back controls before flipping; showMain undoes this.
        btnHapusMasterItem.gone()
        btnBack.visible()
        ivBack.visible()
        showEditImage()
    }

    override fun setImage(context: Context, path: String) {
        ivImageItem.onLoadWithoutCache(context, path)
        // The placeholder text is hidden once an image is loaded into the preview.
        tvImageItem.gone()
    }

}
