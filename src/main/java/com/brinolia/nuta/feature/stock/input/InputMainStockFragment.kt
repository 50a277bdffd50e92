/*
 * Edits one stock item (name, unit, barcode, purchase price, category, product switch and
 * picture). It passes edits to a host through InputItemStockInterface and tells other screens
 * about results through RxBus events. The host registers with setItemInterface. initProperties
 * then builds the unit dropdown and attaches watchers that push the name and price to the host. If
 * the host already holds an item whose ItemID is positive, initProperties also fills the form
 * through setItem. Save, update and delete go to InputMainStockPresenter, whose callbacks publish
 * events and close the activity. Camera and gallery results are copied under the app's pictures
 * folder in nuta and reported back as a file path.
 */
package com.brinolia.nuta.feature.stock.input

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.model.EventModel.EventAddItem
import com.brinolia.nuta.model.EventModel.EventAddItemStock
import com.brinolia.nuta.model.EventModel.EventDeleteInInputAct
import com.brinolia.nuta.model.EventModel.EventDeleteProdukInPurchase
import com.brinolia.nuta.model.EventModel.EventPurchaseRefresh
import com.brinolia.nuta.model.EventModel.EventSinkronItemStock
import com.brinolia.nuta.model.EventModel.EventUpdateItem
import com.brinolia.nuta.model.EventModel.EventUpdateItemPayment
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject

class InputMainStockFragment : BaseFragment(),
    InputMainStockPresenter.Interface {
    /**
     * Gate for the name and price watchers. setItem sets it to false while it fills the fields, so
     * loading an item does not push the same values back to the host as if the user had typed
     * them.
     */
    private var isCan: Boolean = true
    /**
     * Passed to the purchase price watch call. setItem turns its callOnTextChanged off around the
     * formatted setText and back on afterwards.
     */
    var twPurchasePrice: RuleOnTextChanged = RuleOnTextChanged()
    @Inject
    lateinit var inputMainStockPresenter: InputMainStockPresenter
    @Inject
    lateinit var rxBus : RxBus
    /**
     * Host callbacks. Every call on it is null-safe, so without setItemInterface the form still
     * works but reports nothing.
     */
    private var inputItemStockInterface : InputItemStockInterface? = null
    /**
     * Category the item had when it was loaded. Comparing it with selectedCategory.CategoryID
     * decides the RowNumber recompute in clickSave and the event flags in successSave and
     * successUpdate.
     */
    var prevCategoryID = 0
    var selectedCategory : MasterCategory? = null
    /**
     * Both positions are set only through setPositionList and are passed unchanged into the delete
     * and update events.
     */
    var adapterPosition = 0
    var listPosition = 0
    lateinit var adapterUnits : ArrayAdapter<String>
    /**
     * Assigned only in initProperties when the host's item has ItemID greater than 0. clickDelete
     * reads it, so deleting needs an item that was loaded that way.
     */
    lateinit var masterItem: MasterItem
    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_CAMERA = 1
    /**
     * Returns this so the host can chain the call after creating the fragment.
     */
    fun setItemInterface(inputItemMainInterface: InputItemStockInterface) : InputMainStockFragment {
        this.inputItemStockInterface = inputItemMainInterface
        return this
    }
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        inputMainStockPresenter.attachView(this)
    }
    /**
     * A null category only clears the text field and leaves selectedCategory as it was.
     * withActvSetText set to false updates the selection without touching the field.
     */
    fun setCategory(c : MasterCategory?, withActvSetText : Boolean = true) {
        if(c != null) {
            if(withActvSetText) {
                requireView().findViewById<TextView>(R.id.actvCategory).setText(c.CategoryName)
            }
            selectedCategory = c
        } else {
            if(withActvSetText) {
                requireView().findViewById<TextView>(R.id.actvCategory).setText("")
            }
        }
    }
    fun setPrevCategoryId(id: Int){
        this.prevCategoryID = id
    }
    override fun initProperties(view: View) {
        requireView().findViewById<TextView>(R.id.teksTanpaAtauAdaBahan).text = "Item ini adalah produk"
        requireView().findViewById<RelativeLayout>(R.id.llSellPrice).gone()
        requireView().findViewById<LinearLayout>(R.id.llPilihanEkstra).gone()
        requireView().findViewById<LinearLayout>(R.id.llPurchasePrice).visible()
        // Created before loadUnit is called, so that setListUnits, which fills this lateinit
        // adapter, never finds it unset.
        adapterUnits = ArrayAdapter<String>(this.requireContext(), R.layout.spinner_item, R.id.textview)
        inputMainStockPresenter.loadUnit()
        requireView().findViewById<ImageView>(R.id.ivItem).setOnClickListener{
            this.inputItemStockInterface?.onImageClicked()
        }
        val actvUnit = requireView().findViewById<AutoCompleteTextView>(R.id.actvSatuan)
        actvUnit.setAdapter(adapterUnits)
        // Suggestions start after one typed character.
        actvUnit.threshold = 1
        actvUnit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // The lookup is done on actvUnit itself, so actv is the same view.
                val actv = actvUnit.findViewById<AutoCompleteTextView>(R.id.actvSatuan)
                if (actv.textToString().isNotEmpty()) {
                    // A null constraint clears any earlier filtering, so the dropdown lists every
                    // unit again rather than only matches of the current text.
                    adapterUnits.filter.filter(null)
                    actvUnit.showDropDown()
                }
            }
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBarcode).visibleIf(
            goposOptions.SupportBarcode)
        requireView().findViewById<View>(R.id.borderBarcode).visibleIf(goposOptions.SupportBarcode
        )
        if(context != null) {
            val ctx = context!!
            requireView().findViewById<AutoCompleteTextView>(R.id.actvPurchasePrice)
                .watch(
                    ctx,
                    object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {
                            if (isCan && p0 != null) {
                                // An empty field reports a price of 0.0 instead of parsing an
                                // empty string. Any other text is parsed by
                                // FormattedStringToDouble with the context's formatting.
                                if (p0.length == 0 && p0.isBlank()) {
                                    this@InputMainStockFragment.inputItemStockInterface?.setPurchasePrice(
                                        0.0
                                    )
                                } else {
                                    this@InputMainStockFragment.inputItemStockInterface?.setPurchasePrice(
                                        util.FormattedStringToDouble(
                                            ctx,
                                            p0.toString()
                                        )
                                    )
                                }
                            }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    },
                    withRp = true,
                    ruleOnTextChanged = twPurchasePrice
                )
            requireView().findViewById<EditText>(R.id.etItemName)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        if (isCan) {
                            inputItemStockInterface?.setItemName(p0.toString())
                        }
                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }
                })
            // Posted to run after the current pass of the view's message queue, so a category
            // chosen before this point has its name shown once the view is set up.
            requireView().findViewById<TextView>(R.id.actvCategory).post {
                selectedCategory?.let { requireView().findViewById<TextView>(R.id.actvCategory).setText(it.CategoryName) }
            }
        }
        // Only an item with ItemID above 0 counts as existing. An ItemID of 0 leaves the form
        // blank, and clickSave later treats that item as new.
        this.inputItemStockInterface?.getMasterItem()?.let {
            if(it.ItemID >  0) {
                this.masterItem = it
                setItem(masterItem)
            }
        }
        // The true argument to openCategoryPicker is passed through unchanged. The chosen category
        // is expected to come back through setCategory.
        requireView().findViewById<RelativeLayout>(R.id.llCategory).setOnClickListener {
            inputItemStockInterface?.openCategoryPicker(true)
        }
    }
    fun setPositionList(posAdapter : Int, posList: Int) {
        adapterPosition = posAdapter
        listPosition = posList
    }
    fun clickDelete() {
        // The presenter's callback flag decides whether a permission record is written. When it is
        // true, the record names the item by RealItemID and DeviceNo and the acting user's
        // Username, with an empty Reason.
        inputMainStockPresenter.deleteItem(masterItem, adapterPosition) {
            if (it) {
                val ap = AccessPermission()
                ap.AccessCode = "AllowHapusItemPembelian"
                ap.AccessName = "Hapus Item Pembelian"
                ap.ReferenceTable = "MasterItem"
                ap.GivenByUsername = LoginHelper.getInstance().user.Username
                ap.Reason = ""
                ap.ReferenceID = masterItem.RealItemID
                ap.ReferenceDeviceNo = masterItem.DeviceNo
                ap.addItem(context)
            }
        }
    }
    /**
     * Fills every field from m while isCan is false. The price is written with callOnTextChanged
     * off, so neither watcher reacts.
     */
    fun setItem(m : MasterItem) {
        isCan = false
        requireView().findViewById<EditText>(R.id.etItemName).setText(m.ItemName)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvSatuan).setText(m.Unit)
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBarcode).setText(
            m.Barcode
        )
        val fileName: String
        // From Q onward the image path is built on the app-specific pictures directory. Before Q
        // it is built on the shared public pictures directory. In both cases ImageLink is appended
        // directly, with no separator added.
        fileName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + m.ImageLink
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString() + m.ImageLink
        }
        context?.let {
            requireView().findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(it, fileName)
            twPurchasePrice.callOnTextChanged = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvPurchasePrice).setText(
                m.PurchasePrice.toRp(it, true)
            )
            twPurchasePrice.callOnTextChanged = true
            // The picture is handed to the host only when the item has an ImageLink, and only then
            // is the tvImage placeholder hidden.
            if (m.ImageLink.isNotEmpty()) {
                inputItemStockInterface?.setImage(it, fileName)
                requireView().findViewById<TextView>(R.id.tvImage).gone()
            }
        }
        // prevCategoryID and selectedCategory both come from the same lookup. The item therefore
        // counts as "category unchanged" until the user picks another one.
        prevCategoryID = inputMainStockPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo).CategoryID
        setCategory(inputMainStockPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo))
        requireView().findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan)
            .isChecked = m.IsProduct
        isCan = true
    }
    fun showGallery() {
        // From Q onward the system picker opens with request code 23. That result is handled by
        // the last, generic RESULT_OK branch of onActivityResult. Older versions use ImagePicker
        // in single-selection gallery mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val i = Intent(
                Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(i, 23)
        }else {
            if(context != null) {
                ImagePicker.create(this)
                    .returnMode(ReturnMode.GALLERY_ONLY) // set whether pick and / or camera action should return immediate result or not.
                    .folderMode(true) // folder mode
                    .toolbarFolderTitle("Folder") // folder selection title
                    .toolbarImageTitle("Tap to select") // image selection title
                    .toolbarArrowColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    ) // Toolbar 'up' arrow color
                    .includeVideo(true) // Show video on image picker
                    .single() // single mode
                    .enableLog(true) // enable logging
                    .showCamera(false) // show camera or not
                    .theme(R.style.ImagePickerTheme)
                    .start()
            }
        }
    }
    fun getREQUEST_CODE_CAMERA(): Int {
        return REQUEST_CODE_CAMERA
    }
    fun showCamera() {
        // The when branch compares PERMISSION_GRANTED with the result of checkSelfPermission. The
        // first branch therefore runs only when the camera permission is already held, and
        // otherwise the permission is requested.
        when (PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The capture app writes to this Uri. onActivityResult reads the photo back
                    // through getImageUri when request code 303 returns.
                    val tempUri: Uri = setImageUri()
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(intent, 303)
                } else {
                    ImagePicker.cameraOnly().start(this)
                }
            }
            else -> {
                // The answer arrives in onRequestPermissionsResult, which calls showCamera again
                // if the user grants it.
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CODE_CAMERA
                )
            }
        }
    }
    /**
     * Only clears the preview and shows the placeholder again. The host's image path is not
     * changed here.
     */
    fun removeImage() {
        requireView().findViewById<ImageView>(R.id.ivItem)
            .setImageDrawable(null)
        requireView().findViewById<TextView>(R.id.tvImage).visible()

    }
    fun clickSave() {
        inputItemStockInterface?.getMasterItem()?.let {
            // A blank unit is replaced by PCS in the field itself before being copied, so the item
            // is never saved with an empty Unit.
            if (requireView().findViewById<AutoCompleteTextView>(R.id.actvSatuan)
                    .textToString().length == 0
            ) {
                requireView().findViewById<AutoCompleteTextView>(R.id.actvSatuan)
                    .setText("PCS")
            }
            it.Unit = requireView().findViewById<AutoCompleteTextView>(R.id.actvSatuan)
                .textToString()
            it.Barcode = requireView().findViewById<AutoCompleteTextView>(R.id.actvBarcode)
                .textToString()
            it.PurchasePrice = purchasePrice
            it.IsProduct =
                requireView().findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan)
                    .isChecked
            // New items go to the end of their category. For example, a highest RowNumber of 7 in
            // that category gives 8.
            if (it.ItemID == 0) {
                it.RowNumber =
                    MasterItem.getMaxRowNumber(context, it.CategoryID, it.CategoryDeviceNo) + 1
                inputMainStockPresenter.saveData(it)
            }
            else {
                // An existing item is renumbered only when it moves category or none is selected.
                // Otherwise it keeps its RowNumber.
                if(selectedCategory == null || prevCategoryID != selectedCategory!!.CategoryID){
                    it.RowNumber = MasterItem.getMaxRowNumber(context, it.CategoryID, it.CategoryDeviceNo) + 1
                }
                inputMainStockPresenter.updateData(it)
            }
        }
    }
    /**
     * Parses the current price text on each read, using the same formatting rules as the watcher.
     */
    val purchasePrice : Double
        get() {
            return util.FormattedStringToDouble(context,
                requireView().findViewById<AutoCompleteTextView>(
                    R.id.actvPurchasePrice
                ).textToString())
        }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Any refusal only shows a toast, and the camera is not opened.
            if (isAllPermissionsGranted(grantResults)) {
                showCamera()
            } else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }
    @SuppressLint("Recycle")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branch order matters: ImagePicker results are checked first, then the camera's request
        // code 303, and finally any other successful result, which covers the gallery's code 23.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = ImagePicker.getFirstImageOrNull(data)
            inputItemStockInterface?.setImagePath(image.path)
            context?.let {
                requireView().findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(
                    it,
                    image.path
                )
                requireView().findViewById<TextView>(R.id.tvImage).gone()
                inputItemStockInterface?.setImage(it, image.path)
            }
        }
        else if(requestCode == 303 && resultCode == Activity.RESULT_OK) {
            if(data != null){
                data.data
            }
            if(context != null) {
                val uri = getImageUri()
                if (uri != null) {
                    val inputStream = context!!.contentResolver.openInputStream(uri)
                    val ext =
                        uri.path?.substring(uri.path!!.lastIndexOf("."))

                    var destinationFilename: String =
                        (context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            .toString() + "/nuta/")
                    // A random UUID name avoids collisions. Any file already at that path is
                    // deleted before the copy.
                    destinationFilename += UUID.randomUUID().toString() + "." + ext
                    val f = File(destinationFilename)
                    if (f.exists()) {
                        f.delete()
                    }
                    // use closes both streams even if copyTo throws.
                    inputStream!!.use { input ->
                        FileOutputStream(destinationFilename).use { outputStream -> input.copyTo(outputStream) }
                    }
                    inputItemStockInterface?.setImagePath(destinationFilename)
                    inputItemStockInterface?.setImage(context!!, destinationFilename)
                    requireView().findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(context!!, destinationFilename)
                    requireView().findViewById<TextView>(R.id.tvImage).gone()
                }
            }
        }else if (resultCode == Activity.RESULT_OK) {
            val selectedVideoUri: Uri = data!!.data!!
            val selectedImageUri: Uri = selectedVideoUri

            // MEDIA GALLERY
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor =
                requireActivity().contentResolver.query(selectedImageUri, projection, null, null, null)!!
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(projection[0])
            val selectedImagePath: String? = cursor.getString(columnIndex)
            cursor.close()
            if(context != null) {
                // Get the Uri of the selected file
                val uri = selectedVideoUri
                val inputStream = context!!.contentResolver.openInputStream(uri)
                // Falls back to the extension that MimeTypeMap gives for the content type. If
                // neither gives one, it uses an empty string.
                val ext = selectedImagePath?.let { it.substring(it.lastIndexOf(".")) }
                    ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(context!!.contentResolver.getType(uri)) ?: "")
                var destinationFilename : String = context!!.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES
                ).toString() + "/nuta/"
                // Creates the nuta folder if needed, because FileOutputStream cannot create
                // missing parent directories.
                File(destinationFilename).mkdirs()
                destinationFilename += UUID.randomUUID().toString() + "." + ext
                val f = File(
                    destinationFilename
                )
                if(f.exists()){
                    f.delete()
                }
                inputStream!!.use { input ->
                    FileOutputStream(destinationFilename).use { outputStream -> input.copyTo(outputStream) }
                }
                inputItemStockInterface?.setImagePath(destinationFilename)
                rootView.findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(context!!, destinationFilename)
                rootView.findViewById<TextView>(R.id.tvImage).gone()
                inputItemStockInterface?.setImage(context!!, destinationFilename)
            }
        }
        // Called for every request code after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun setListModifier(modifierList: ArrayList<MasterModifier>) {
        TODO("not implemented")
    }
    /**
     * Replaces the whole unit list instead of appending, so repeated loads do not duplicate
     * entries.
     */
    override fun setListUnits(units: ArrayList<String>) {
        adapterUnits.clear()
        adapterUnits.addAll(units)
        adapterUnits.notifyDataSetChanged()
    }
    override fun setMessage(message: String) {
    }
    /**
     * Publishes a list refresh and two delete events carrying the item and its adapter position,
     * then closes the hosting activity.
     */
    override fun onSuccessRemove(masterItem: MasterItem, position: Int) {
        rxBus.publish(
            EventPurchaseRefresh(
                EventPurchaseRefresh.CLASS.ListItemFragment
            )
        )
        rxBus.publish(EventDeleteInInputAct(masterItem, position))
        rxBus.publish(EventDeleteProdukInPurchase(masterItem, position))
        activity?.finish()
    }
    /**
     * When the category did not change, the events carry false for the moved flag. When it
     * changed, or no category is set, they carry true. For example, prevCategoryID 3 with a
     * selected CategoryID of 5 takes the second branch.
     */
    override fun successUpdate(masterItem: MasterItem) {
        if(selectedCategory != null && prevCategoryID == selectedCategory!!.CategoryID){
            rxBus.publish(EventUpdateItemPayment(masterItem,
                selectedCategory, adapterPosition, listPosition))
            rxBus.publish(
                EventUpdateItem(
                    masterItem,
                    selectedCategory,
                    adapterPosition,
                    listPosition,
                    false,
                    prevCategoryID,
                    false
                )
            )
            //rubah db
            rxBus.publish(EventSinkronItemStock(masterItem, selectedCategory))
        }else{
            rxBus.publish(
                EventUpdateItem(
                    masterItem,
                    selectedCategory,
                    adapterPosition,
                    listPosition,
                    true,
                    prevCategoryID,
                    false
                )
            )
            rxBus.publish(
                EventUpdateItemPayment(
                    masterItem,
                    selectedCategory,
                    adapterPosition,
                    listPosition,
                    true
                )
            )
            rxBus.publish(EventSinkronItemStock(masterItem, selectedCategory))
        }
        activity?.finish()
    }
    /**
     * Uses the same category comparison as successUpdate. The moved flag goes to EventAddItem and
     * EventAddItemStock, and the item's IsProduct goes into EventAddItem.
     */
    override fun successSave(masterItem: MasterItem) {
        if(selectedCategory != null && prevCategoryID == selectedCategory!!.CategoryID){
            rxBus.publish(EventAddItem(masterItem, false, selectedCategory, masterItem.IsProduct))
            rxBus.publish(EventAddItemStock(masterItem, selectedCategory))
        }else{
            rxBus.publish(EventAddItemStock(masterItem, selectedCategory, true))
            rxBus.publish(EventAddItem(masterItem, true, selectedCategory, masterItem.IsProduct))
        }
        activity?.finish()
    }
    override fun setError(message: String) {
        // Messages containing either connection-failure phrase show the koneksi_mati string
        // resource. Any other message is shown as it is.
        if(message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            util.Alert(
                context,
                getString(R.string.koneksi_mati)
            )
        } else {
            util.Alert(
                context, message)
        }
    }
    override fun initLayout(): Int {
        return R.layout.fragment_input_main
    }
    override fun destroy() {
    }
}
