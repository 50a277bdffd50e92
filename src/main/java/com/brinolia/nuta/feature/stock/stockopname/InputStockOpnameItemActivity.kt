/*
 * The activity owns currentMasterItem. InputMainFragment changes it only through the
 * InputStockOpnameItemInterface callbacks (name, image path, category) and reads it back through
 * masterItem. The presenter loads an existing item into it with setItem and resolves categories by
 * id and device number; category choices come back from InputCategoryActivity in onActivityResult.
 * The layout's ViewFlipper shows the form as child 0 and the image page as child 3, and the save
 * button, back button and back key each act on whichever child is showing.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.content.Context
import android.content.Intent
import android.os.Build
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.category.InputCategoryActivity
import kotlinx.android.synthetic.main.activity_input_item.*
import javax.inject.Inject

/**
 * Adds or edits a stock item from the stock opname list; the form is the stock opname
 * InputMainFragment and the item being built lives in currentMasterItem.
 */
class InputStockOpnameItemActivity : BaseActivity(), InputStockOpnameItemInterface {
    companion object {
        val KEY_MODE = "mode"
        val KEY_MASTER_ITEM_ID = "master_item_id"
        val KEY_MASTER_CATEGORY_ID = "master_category_id"
        val KEY_MASTER_CATEGORY_DEVNO = "master_category_devno"
        /**
         * Request code of the category picker, checked in onActivityResult.
         */
        val REQ_CATEGORY = 1
        val KEY_POSITION = "pos"
        val KEY_POS_LIST = "posList"
    }

    enum class MODE {
        EDIT, ADD
    }

    @Inject
    lateinit var inputStockOpnameItemPresenter: InputStockOpnameItemPresenter

    /**
     * Null until initProperties. When an item is loaded, setItem replaces it, and until then every
     * write through ?. is dropped.
     */
    private var currentMasterItem: MasterItem? = null
    lateinit var inputMainFragment: InputMainFragment

    override val masterItem: MasterItem?
        get() = currentMasterItem

    override fun initInjection() {
        activityComponent?.inject(this)
        inputStockOpnameItemPresenter.attachView(this)
    }

    override fun initLayout() {
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // needSetOrientation is false only on API 26 (Android 8.0) and true on every other level.
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.activity_input_item)
        // In landscape the window takes 80% of the screen width: a 2000 px screen gives 1600 px.
        if (isLandscape()) window.attributes.width = (getMetrics().widthPixels * 0.8).toInt()
        setSupportActionBar(toolbar)
        toolbar.visibleIf(!isLandscape())
    }

    override fun initProperties() {
        inputMainFragment = InputMainFragment().setItemInterface(this)

        // A positive id edits the stored item, which the presenter hands back through setItem.
        val id = intent.getIntExtra(KEY_MASTER_ITEM_ID, 0)
        // A missing or zero id starts a new, empty item.
        if (id > 0) inputStockOpnameItemPresenter.loadData(id) else currentMasterItem = MasterItem()

        if (intent.hasExtra(KEY_POSITION)) {
            inputMainFragment.setPositionList(intent.getIntExtra(KEY_POSITION, 0), intent.getIntExtra(KEY_POS_LIST, 0))
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.frameMain, inputMainFragment, "InputMainFragment")
                .commitAllowingStateLoss()

        // A category handed in by the caller is written into the item and shown at once. Its id is
        // also kept as the fragment's previous category.
        if (intent.hasExtra(KEY_MASTER_CATEGORY_ID)) {
            val categoryId = intent.getIntExtra(KEY_MASTER_CATEGORY_ID, 0)
            val category = inputStockOpnameItemPresenter.getCategory(categoryId, intent.getIntExtra(KEY_MASTER_CATEGORY_DEVNO, 0))
            currentMasterItem?.CategoryID = category.RealCategoryID
            currentMasterItem?.CategoryDeviceNo = category.DeviceNo
            inputMainFragment.setCategory(category, false)
            inputMainFragment.setPrevCategoryId(categoryId)
        }

        btnSaveItem.setOnClickListener {
            // On the form the button saves; on the image page it only returns to the form; any
            // other child ignores it.
            when (masterItemViewFlipper.displayedChild) {
                0 -> inputMainFragment.clickSave()
                3 -> showMain()
            }
        }
        btnLoadImage.setOnClickListener { inputMainFragment.showGallery() }
        btnTakePhoto.setOnClickListener { inputMainFragment.showCamera() }
        btnHapusGambar.setOnClickListener {
            // An empty path also clears ImageLink, so the item loses its stored image as well as
            // any new one.
            setImagePath("")
            ivImageItem.setImageDrawable(null)
            tvImageItem.visible()
            inputMainFragment.removeImage()
        }
        btnBack.setOnClickListener { onBackPressed() }
        // Items are never deleted from this screen.
        btnHapusMasterItem.gone()
    }

    fun showMain() {
        masterItemViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right)
        masterItemViewFlipper.setInAnimation(this, R.anim.slide_in_from_left)
        masterItemViewFlipper.displayedChild = 0
        btnBack.gone()
        ivBack.gone()
    }

    override fun onBackPressed() {
        // Back on the image page returns to the form instead of closing the activity.
        if (masterItemViewFlipper.displayedChild == 0) super.onBackPressed() else showMain()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // OK with id and devno looks the category up, and OK without them sets an empty
        // MasterCategory. RESULT_FIRST_USER clears the category with null. Any other result, such
        // as cancel, leaves it as it was.
        if (requestCode == REQ_CATEGORY) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("id") && data.hasExtra("devno")) {
                    setCategory(inputStockOpnameItemPresenter.getCategory(data.getIntExtra("id", 0), data.getIntExtra("devno", 0)))
                } else {
                    setCategory(MasterCategory())
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                setCategory(null)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setItem(masterItem: MasterItem) {
        currentMasterItem = masterItem
    }

    override fun setCategory(masterCategory: MasterCategory?) {
        // A null category writes 0 for both the id and the device number.
        currentMasterItem?.CategoryID = masterCategory?.RealCategoryID ?: 0
        currentMasterItem?.CategoryDeviceNo = masterCategory?.DeviceNo ?: 0
        inputMainFragment.setCategory(masterCategory)
    }

    override fun setItemName(name: String) {
        currentMasterItem?.ItemName = name
    }

    override fun setImagePath(path: String) {
        currentMasterItem?.ImageLinkTmp = path
        // A non-empty path only sets ImageLinkTmp and keeps ImageLink as it was.
        if (path.isEmpty()) currentMasterItem?.ImageLink = ""
    }

    override fun setImage(context: Context, path: String) {
        ivImageItem.onLoadWithoutCache(context, path)
        tvImageItem.gone()
    }

    override fun openCategoryPicker(isModeList: Boolean) {
        val category = inputStockOpnameItemPresenter.getCategory(currentMasterItem?.CategoryID ?: 0, currentMasterItem?.CategoryDeviceNo ?: 0)
        val intent = Intent(this, InputCategoryActivity::class.java)
        // Edit mode is used only when the current item has a category with a non-zero CategoryID
        // and no list was asked for. Otherwise the picker opens in add mode with id 0.
        if (category.CategoryID != 0 && !isModeList) {
            intent.putExtra(KEY_MODE, MODE.EDIT)
            intent.putExtra("id", category.CategoryID)
        } else {
            intent.putExtra(KEY_MODE, MODE.ADD)
            intent.putExtra("id", 0)
        }
        startActivityForResult(intent, REQ_CATEGORY)
    }

    override fun onImageClicked() {
        btnBack.visible()
        ivBack.visible()
        masterItemViewFlipper.setInAnimation(this, R.anim.slide_in_from_right)
        masterItemViewFlipper.setOutAnimation(this, R.anim.slide_out_to_left)
        // Child 3 is the image page; showMain hides the back controls shown here again.
        masterItemViewFlipper.displayedChild = 3
    }

    override fun setError(message: String) {
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        inputStockOpnameItemPresenter.detachView()
    }
}
