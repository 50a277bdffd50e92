/*
 * Backs a form for entering or editing an item: name, unit, barcode, category, product switch and
 * picture. The host set through setItemInterface must be attached before initProperties runs,
 * because that is where an existing item is read and loaded into the fields. Unit suggestions come
 * from the presenter's loadUnit call and come back through setListUnits. Pictures from the gallery
 * or camera are copied into a "nuta" folder under the app's pictures directory and handed to the
 * host. Saving or updating goes through the presenter, which calls successSave or successUpdate.
 * Those publish RxBus events and then finish the activity.
 */
package com.brinolia.nuta.feature.stock.stockopname

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventAddItem
import com.brinolia.nuta.model.EventModel.EventAddItemStock
import com.brinolia.nuta.model.EventModel.EventPurchase
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventUpdateItem
import com.brinolia.nuta.model.EventModel.EventUpdateItemStock
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.fragment_input_stock_opname_item.view.*

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import javax.inject.Inject

class InputMainFragment :  BaseFragment(), InputMainPresenter.Interface {

    override fun setError(message: String) {
        // Connection failures ("Failed to connect", "Unable to resolve") show the localized
        // offline message instead of the raw text; anything else is shown as is.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            util.Alert(context, getString(R.string.koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    override fun setMessage(message: String) {

    }
    override fun destroy() {

    }

    /**
     * A null category clears the label but leaves selectedCategory as it was. Passing
     * withActvSetText = false changes the selection without touching the label.
     */
    fun setCategory(c: MasterCategory?, withActvSetText: Boolean = true) {
        if (c != null) {
            if(withActvSetText) requireView().tvCategory.text = c.CategoryName
            selectedCategory = c
        } else {
            if(withActvSetText) requireView().tvCategory.text = ""
        }
    }
    /**
     * Assigned only in initProperties when the host's item has ItemID > 0, so for a new item
     * reading it throws.
     */
    lateinit var masterItem: MasterItem
    /**
     * Stays null until setItemInterface is called; every use goes through ?. so calls made without
     * a host do nothing.
     */
    private var inputItemInterface : InputStockOpnameItemInterface? = null
    var selectedCategory : MasterCategory? = null
    lateinit var adapterUnits : ArrayAdapter<String>
    /**
     * Used only for the camera permission request; activity results use the literal codes 23
     * (gallery) and 303 (camera).
     */
    val REQUEST_CODE_CAMERA = 1
    /**
     * Category the item had when loaded. successSave, successUpdate and clickSave compare it with
     * selectedCategory to decide whether the item changed category.
     */
    var prevCategoryID = 0
    /**
     * adapterPosition and listPosition are only stored here and passed into the update events
     * published by successUpdate.
     */
    var adapterPosition = 0
    var listPosition = 0
    lateinit var linearLayoutManager: LinearLayoutManager

    @Inject
    lateinit var inputMainPresenter: InputMainPresenter

    @Inject
    lateinit var rxBus: RxBus


    override fun initLayout(): Int {
        return R.layout.fragment_input_stock_opname_item
    }


    override fun initInjection(activity: BaseActivity) {
        // Injection must come first because inputMainPresenter is an injected field.
        activityComponent?.inject(this)
        inputMainPresenter.attachView(this)
    }



    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter starts empty and is filled later when the presenter calls setListUnits.
        // context!! throws if the fragment is detached.
        adapterUnits = ArrayAdapter(context!!, R.layout.spinner_item, R.id.textview)
        // A blank MasterCategory stands in when none was set before the view was built, so
        // selectedCategory is non-null from here on.
        if(selectedCategory==null)
            selectedCategory = MasterCategory()

        requireView().actvUnit.setAdapter(adapterUnits)
        requireView().actvUnit.threshold = 1
        requireView().actvUnit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // A null filter prefix restores the full list, so focusing the field shows every
                // unit even when text is already typed.
                adapterUnits.filter.filter(null)
                requireView().actvUnit.showDropDown()
            }
        }
        inputMainPresenter.loadUnit()

        requireView().llCategory.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                inputItemInterface?.openCategoryPicker(true)
            }
        })

        // Posting defers the label update until the view is laid out, so a category chosen before
        // then still shows.
        requireView().tvCategory.post {
            selectedCategory?.let {
                requireView().tvCategory.text = it.CategoryName
            }
        }

        requireView().ivItem.setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                inputItemInterface?.onImageClicked()
            }
        })

        // The barcode field and its border only appear when barcode support is on.
        requireView().actvBarcode.visibleIf(goposOptions.SupportBarcode)
        requireView().borderBarcode.visibleIf(goposOptions.SupportBarcode)

        requireView().etItem.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit forwards the name to the host; clickSave copies unit, barcode and the
                // product flag but not the name.
                inputItemInterface?.setItemName(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })

        // Only an existing item (ItemID > 0) fills the form; a new item leaves the fields empty.
        inputItemInterface?.masterItem?.let {
            if (it.ItemID > 0) {
                masterItem = it
                setItem(masterItem)
            }
        }
    }



    fun setItem(m: MasterItem) {
        requireView().etItem.setText(m.ItemName)
        requireView().actvUnit.setText(m.Unit)
        requireView().actvBarcode.setText(m.Barcode)
        // From Android Q the app-specific pictures folder is used, below it the public one.
        // ImageLink is appended with no separator added.
        val strFile : String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + m.ImageLink
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+m.ImageLink
        }
        Log.e("imagelink", m.ImageLink)
        context?.let {
            requireView().ivItem.onLoadWithoutCache(it, strFile)
            // With an empty ImageLink the host is not given an image and the "no image" hint stays
            // visible.
            if (m.ImageLink.length > 0) {
                inputItemInterface?.setImage(it, strFile)
                requireView().tvImage.gone()
            }
        }

        // Capturing the loaded item's category here is what later lets a category change be
        // detected.
        prevCategoryID = inputMainPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo).CategoryID
        setCategory(inputMainPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo))
        requireView().swIsProduct.isChecked = m.IsProduct
    }

    fun showGallery() {
        // From Q the system picker is launched with code 23, and its result falls into the last
        // branch of onActivityResult. Older versions use ImagePicker in single-image gallery mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 23)
        }else{
            context?.let {
                ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY)
                    .folderMode(true)
                    .toolbarFolderTitle("Folder") // folder selection title
                    .toolbarImageTitle("Tap to select") // image selection title
                    .toolbarArrowColor(ContextCompat.getColor(it, R.color.white)) // Toolbar 'up' arrow color
                    .includeVideo(true)
                    .single() // single mode
                    .enableLog(true)
                    .showCamera(false)
                    .theme(R.style.ImagePickerTheme)
                    .start() // start image picker activity
            }
        }
    }

    fun setPositionList(posAdapter: Int, posList: Int) {
        adapterPosition = posAdapter
        listPosition = posList
    }

    fun showCamera() {
        // Without the permission it only asks for it. onRequestPermissionsResult calls showCamera
        // again once it is granted.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The output URI set here is read back with getImageUri() in the 303 branch of
                // onActivityResult.
                intent.putExtra( MediaStore.EXTRA_OUTPUT, setImageUri() as Parcelable)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            }else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }



    /**
     * Only clears the preview and shows the hint again; the host is not told.
     */
    fun removeImage() {
        requireView().ivItem.setImageDrawable(null)
        requireView().tvImage.visible()
    }

    fun setPrevCategoryId(id: Int) {
        prevCategoryID = id
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA) {
            // On denial a toast is shown and the camera is not opened.
            if (isAllPermissionsGranted(grantResults)) {
                showCamera()
            } else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The branches are checked in order: ImagePicker results first, then a successful camera
        // capture (303). Any other successful result is treated as a gallery pick.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = ImagePicker.getFirstImageOrNull(data)
            inputItemInterface?.setImagePath(image.path)
            context?.let {
                requireView().ivItem.onLoadWithoutCache(it, image.path)
                requireView().tvImage.gone()
                inputItemInterface?.setImage(it, image.path)
            }
        } else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
            data?.data
            context?.let { ctx ->

                getImageUri()?.let { imageUri ->
                    val istream = ctx.contentResolver.openInputStream(imageUri)
                    val ext = imageUri.path?.let { it1 -> it1.substring(imageUri.path!!.lastIndexOf(".")) }

                    // copy the captured photo into the app's pictures folder under a random name
                    val path = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    // The "nuta" subfolder is created on demand; mkdirs does nothing if it already
                    // exists.
                    val destPath = path.toString()+"/nuta/"
                    File(destPath).mkdirs()

                    // A random UUID name keeps each copied picture distinct from earlier ones.
                    val saveFilePath = destPath+ UUID.randomUUID()+"."+ext
                    val destination = File(saveFilePath)
                    if (destination.exists()) {
                        destination.delete()
                    }

                    val ostream = FileOutputStream(saveFilePath)
                    // Copies in 4 KB chunks until read returns -1. A 10 KB photo takes three
                    // writes (4096, 4096, 2048 bytes).
                    val buffer = ByteArray(1024 * 4)
                    var read: Int
                    while (true) {
                        read = istream?.read(buffer)!!

                        if(read!=-1) {
                            ostream.write(buffer, 0, read)
                        } else {
                            break
                        }
                    }
                    ostream.close()
                    istream?.close()

                    // The host gets the path of the copy, not the camera's URI, so the stored
                    // picture stays inside the app's folder.
                    inputItemInterface?.setImagePath(saveFilePath)

                    inputItemInterface?.setImage(ctx, saveFilePath)
                    requireView().ivItem.onLoadWithoutCache(ctx, saveFilePath)
                    requireView().tvImage.gone()
                }
            }


        } else if (resultCode == Activity.RESULT_OK) {
            // Gallery branch. The DATA column gives a file path, used here only to derive the
            // extension.
            val selectedImage = data!!.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = activity!!.contentResolver.query(
                selectedImage!!,
                filePathColumn, null, null, null
            )
            cursor!!.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath: String? = cursor.getString(columnIndex)
            cursor.close()


            context?.let {

                val istream = it.contentResolver.openInputStream(selectedImage)
                // When no path is available, the extension comes from the content's MIME type; for
                // example "image/png" gives "png". If neither is known it is empty.
                val ext = picturePath?.let { it1 -> it1.substring(it1.lastIndexOf(".")) }
                    ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(it.contentResolver.getType(selectedImage)) ?: "")

                // copy the picked image into the app's pictures folder under a random name
                val path = it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val destPath = path.toString()+"/nuta/"
                File(destPath).mkdirs()

                val saveFilePath = destPath+ UUID.randomUUID()+"."+ext
                val destination = File(saveFilePath)
                if (destination.exists()) {
                    destination.delete()
                }

                // Same chunked copy as the camera branch, this time from the picked content URI
                // into the new file.
                val ostream = FileOutputStream(saveFilePath)
                val buffer = ByteArray(1024*4)
                var read: Int
                while (true) {
                    read = istream?.read(buffer)!!

                    if(read!=-1) {
                        ostream.write(buffer, 0, read)
                    } else {
                        break
                    }
                }
                ostream.close()
                istream?.close()

                inputItemInterface?.setImagePath(saveFilePath)
                // The copied file, not the gallery original, is what the preview shows and the
                // host receives.
                rootView.ivItem.onLoadWithoutCache(it, saveFilePath)
                rootView.tvImage.gone()
                inputItemInterface?.setImage(it, saveFilePath)
            }



        }
        // super runs after the handling above, so other handlers in the chain still see the
        // result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun clickSave() {
        // Nothing happens without a host item. The unit, barcode and product flag are copied from
        // the form into that item.
        inputItemInterface?.masterItem?.let {
            it.Unit = requireView().actvUnit.text.toString()
            it.Barcode = requireView().actvBarcode.textToString()
            it.IsProduct = requireView().swIsProduct.isChecked
            if (it.ItemID == 0) {
                // A new item (ItemID 0) is placed last in its category: if the highest RowNumber
                // there is 7, it gets 8.
                it.RowNumber = MasterItem.getMaxRowNumber(context, it.CategoryID, it.CategoryDeviceNo)+1
                inputMainPresenter.saveData(it)
            } else {
                // An existing item gets a new last RowNumber only when its category changed since
                // loading; otherwise it keeps its position.
                if(selectedCategory==null || prevCategoryID!=selectedCategory?.CategoryID){
                    it.RowNumber = MasterItem.getMaxRowNumber(context, it.CategoryID, it.CategoryDeviceNo)+1
                }
                inputMainPresenter.updateData(it)
            }
        }
    }

    /**
     * Returns this so the host can be attached while building the fragment.
     */
    fun setItemInterface(inputItemInterface: InputStockOpnameItemInterface) : InputMainFragment {
        this.inputItemInterface = inputItemInterface
        return this
    }

    override fun setListUnits(units: ArrayList<String>) {
        // Replaces the suggestions entirely rather than appending, so repeated loads do not
        // duplicate units.
        adapterUnits.clear()
        adapterUnits.addAll(units)
        adapterUnits.notifyDataSetChanged()
    }

    override fun successSave(masterItem : MasterItem) {
        // The true flag marks a changed category. For a new item prevCategoryID stays 0 unless
        // setPrevCategoryId was called, so picking category 5 takes this branch.
        if(selectedCategory==null || prevCategoryID!=selectedCategory?.CategoryID) {
            rxBus.publish(EventAddItemStock(masterItem, selectedCategory, true))
            rxBus.publish(EventAddItem(masterItem, true, selectedCategory, masterItem.IsProduct))
        } else {
            rxBus.publish(EventAddItemStock(masterItem, selectedCategory))
            rxBus.publish(EventAddItem(masterItem, false, selectedCategory, masterItem.IsProduct))
        }

        activity?.finish()
    }

    override fun successUpdate(masterItem: MasterItem) {

        if(selectedCategory==null || prevCategoryID!=selectedCategory?.CategoryID) {
            // A moved item also triggers EventPurchase for the new category. The update events
            // carry prevCategoryID and the stored positions.
            rxBus.publish(EventUpdateItemStock(masterItem, selectedCategory, adapterPosition, listPosition, true))
            rxBus.publish(EventPurchase(selectedCategory, true, true))
            rxBus.publish(EventUpdateItem(masterItem, selectedCategory, adapterPosition, listPosition, true, prevCategoryID, false))
        } else {
            rxBus.publish(EventUpdateItemStock(masterItem, selectedCategory, adapterPosition, listPosition))
            rxBus.publish(EventUpdateItem(masterItem, selectedCategory, adapterPosition, listPosition, false, prevCategoryID, false))
        }
        // Both paths ask the list screen to refresh before the activity closes.
        rxBus.publish(EventPurchaseRefresh(EventPurchaseRefresh.CLASS.ListItemFragment))

        activity?.finish()
    }
}
