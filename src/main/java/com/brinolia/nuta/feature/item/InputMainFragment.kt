/*
 * Runs the main item-entry form: it fills the fields from an existing MasterItem, watches the
 * name, unit and price fields, gathers the ticked modifiers and the ingredient rows, and hands the
 * item to InputMainPresenter to save, update or delete. The hosting InputItemInterface owns the
 * MasterItem being edited. This fragment reads it through getMasterItem and writes changes back
 * through setters such as setSellPrice, setItemName and setImagePath. The presenter answers
 * through setListUnits, setListModifier, setListDetailIngredient, successSave, successUpdate and
 * onSuccessRemove, and each success path publishes an event on RxBus and finishes the activity.
 * setItemInterface has to be called before initProperties runs, because the listeners and the
 * first load read the interface. The isCan flag is cleared while setItem fills the fields, so the
 * watchers don't push that programmatic text back into the item.
 */
package com.brinolia.nuta.feature.item

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.jakewharton.rxbinding2.widget.RxTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.model.EventModel.EventAddItem
import com.brinolia.nuta.model.EventModel.EventCategory
import com.brinolia.nuta.model.EventModel.EventDeleteInInputAct
import com.brinolia.nuta.model.EventModel.EventUpdateItem
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import javax.inject.Inject

/**
 * Implements InputMainPresenter.Interface so the presenter can push units, modifiers, ingredient
 * details, errors and save results back into this form.
 */
class InputMainFragment : BaseFragment(), InputMainPresenter.Interface {

    /**
     * Host that owns the MasterItem being edited. It stays null until setItemInterface is called,
     * and every use goes through ?., so without a host the callbacks quietly do nothing.
     */
    private var inputItemInterface: InputItemInterface? = null
    @Inject
    lateinit
    /**
     * Injected in initInjection, which also calls attachView so the presenter can call back into
     * this fragment.
     */
    var inputMainPresenter: InputMainPresenter

    @Inject
    lateinit var rxBus: RxBus

    lateinit var linearLayoutManager : LinearLayoutManager
    lateinit var adapterModifier: AdapterModifier
    lateinit var adapterUnits: ArrayAdapter<String>

    /**
     * adapterPosition, listPosition and prevQty come from setPositionList and are sent back in
     * EventUpdateItem, so the screen that opened the editor can locate the edited row again.
     */
    var adapterPosition = 0
    var listPosition = 0
    /**
     * Quantity the item had before editing. successUpdate copies it back into the item only when
     * the category did not change.
     */
    private var prevQty = 0.0

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    val REQUEST_CODE_CAMERA = 1


    /**
     * Returns this so the call can be chained right after the fragment is constructed.
     */
    fun setItemInterface(
        inputItemInterface: InputItemInterface
    ): InputMainFragment {
        this.inputItemInterface = inputItemInterface
        return this
    }

    /**
     * Injection has to happen before attachView, because inputMainPresenter is lateinit and
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        inputMainPresenter.attachView(this)
    }

    override fun initLayout(): Int = R.layout.fragment_input_main

    /**
     * The order matters: the presenter starts listening and the adapters are built first, then
     * listeners are attached, then an existing item is loaded. The item is loaded last so its
     * programmatic text lands on fields whose watchers are already in place and can be muted by
     * isCan.
     */
    override fun initProperties(view: View) {
        inputMainPresenter.listen()
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterModifier = AdapterModifier()
        adapterUnits = ArrayAdapter(requireContext(), R.layout.spinner_item, R.id.textview)
        // From here on selectedCategory is never null in the shown code, because setCategory only
        // assigns non-null values.
        if (selectedCategory == null) selectedCategory = MasterCategory()
        rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).setAdapter(adapterUnits)
        // A threshold of 1 shows unit suggestions after the first typed character.
        rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).threshold = 1

        // When the unit field gains focus while it already holds text, the filter is reset with
        // null so the dropdown lists every loaded unit and not only the matches.
        rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).setOnFocusChangeListener { _, focus ->
            if (focus) {
                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).textToString()
                        .isEmpty()
                ) {
                    if (rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).textToString().lowercase() == "#paket#")
                    {  hidePaket() }
                } else {
                    adapterUnits.filter.filter(null)
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).showDropDown()
                }
            }
        }

        // The presenter delivers the units through setListUnits, which refills adapterUnits.
        inputMainPresenter.loadUnit()

        // category picker is only available to users allowed to add menus
        try{
            context?.let { ctx ->
                LoginHelper.getInstance().refresedLoggedUser(ctx)?.let {user ->
                    if(user.AllowTambahMenu == 1){
                        rootView.findViewById<TextView>(R.id.actvCategory).setOnClickListener(object : NutaOnClickListener() {
                            override fun onSingleClick(v: View?) {
                                inputItemInterface?.openCategoryPicker(true)
                            }
                        })
                        rootView.findViewById<LinearLayout>(R.id.llArrowRightCategory).setOnClickListener(object : NutaOnClickListener() {
                            override fun onSingleClick(v: View?) {
                                inputItemInterface?.openCategoryPicker(true)
                            }
                        })
                    }
                }
            }
        }catch (e : Exception){
            Log.e("LoginHelper", e.message.toString())
        }

        context?.let {

            checkItemPriceCustom()
            // The sell-price watcher turns the formatted text into a number with
            // util.FormattedStringToDouble and stores it as the host's sell price. twSellPrice is
            // passed along so setListVariant can mute it.
            rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).watch(
                it,
                object : TextWatcher {
                    var callOnTextChanged = true

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Skipped while setItem or a programmatic fill is running, so loading an
                        // item does not overwrite its price with parsed display text.
                        if (isCan) {
                            s?.let {
                                // Any non-empty text is parsed, even if it is only whitespace.
                                // Only empty text stores 0.0.
                                if (it.isNotEmpty() || it.isNotBlank()) {
                                    inputItemInterface?.let {
                                        it.setSellPrice(
                                            util.FormattedStringToDouble(
                                                context,
                                                s.toString()
                                            )
                                        )
                                    }
                                } else {
                                    inputItemInterface?.setSellPrice(0.0)
                                }
                            }
                        }
                    }
                },true ,true,true, twSellPrice
            )

            // Starts the combined stream that drives the toolbar theme from the three required
            // fields.
            fieldPhoneValidation()

            // Posted so it runs after the current pass. It shows whatever selectedCategory holds
            // at that moment, which may already be the category set by setItem further below.
            if (isTablet()) {
                (rootView.findViewById(R.id.actvCategory) as TextView).post(Runnable {
                    if (selectedCategory != null) {
                        (rootView.findViewById(R.id.actvCategory) as TextView).text = selectedCategory!!.CategoryName
                    }
                })
            }
        }



        rootView.findViewById<ImageView>(R.id.ivItem).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                inputItemInterface?.onImageClicked()
            }
        })

        // The name is pushed to the host only when isCan is set. The toolbar theme is recomputed
        // on every change, using the same three-field rule as fieldPhoneValidation.
        rootView.findViewById<EditText>(R.id.etItemName).addTextChangedListener(object: TextWatcher
        {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(e: Editable?) {
                if (isCan) {
                    inputItemInterface?.setItemName(e.toString())
                }

                // The toolbar is active only when name, unit and sell price are all non-empty. For
                // example, "Tea", an empty unit and "Rp 5.000" give false.
                if (rootView.findViewById<EditText>(R.id.etItemName).text.isNotEmpty()
                    && rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).text.isNotEmpty()
                    && rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).text.isNotEmpty()) {
                    inputItemInterface?.setToolbarTheme(true)
                }else{
                    inputItemInterface?.setToolbarTheme(false)
                }
            }

        })

        // Repeats the toolbar rule for unit edits. The unit itself is read back from the field
        // only in clickSave, not stored on each change.
        rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).addTextChangedListener(object:
            TextWatcher
        {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                if (rootView.findViewById<EditText>(R.id.etItemName).text.isNotEmpty()
                    && rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).text.isNotEmpty()
                    && rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).text.isNotEmpty()) {
                    inputItemInterface?.setToolbarTheme(true)
                }else{
                    inputItemInterface?.setToolbarTheme(false)
                }

            }

        })

        // ItemID above 0 marks an item that is already stored. Only then is masterItem assigned
        // and the form filled, so clickDelete, which reads masterItem, depends on this branch
        // having run.
        inputItemInterface?.let {
            val item = it.getMasterItem()
            if (item != null && item.ItemID > 0) {
                masterItem = item
                setItem(masterItem)
            }
        }
        // The presenter receives the host item even when it is null or new, e.g. so it can load
        // modifiers for the form.
        inputMainPresenter.loadData(inputItemInterface?.getMasterItem())


        // Modifier list, barcode, ingredients switch and variant controls are wired only on
        // tablets. On phones these listeners are not set here.
        if (isTablet()) {
            rootView.findViewById<RecyclerView>(R.id.lvModifier).setLayoutManager(
                linearLayoutManager
            )
            rootView.findViewById<RecyclerView>(R.id.lvModifier).setAdapter(adapterModifier)
            // The barcode field and its border are shown only when the SupportBarcode option is
            // on.
            rootView.findViewById<AutoCompleteTextView>(R.id.actvBarcode)
                .visibleIf(getGoposOptions().SupportBarcode)
            rootView.findViewById<View>(R.id.borderBarcode)
                .visibleIf(getGoposOptions().SupportBarcode)
            // With the MenuRacikan option off, the whole ingredients row is hidden.
            if(getGoposOptions().MenuRacikan==false){
                rootView.findViewById<ConstraintLayout>(R.id.llTanpaAtauAdaBahan).visibility =
                    View.GONE
            }else{
                if (inputItemInterface?.getMasterItem() != null){
                    if(inputItemInterface?.getMasterItem()!!.IsProduct&&inputItemInterface?.getMasterItem()!!.IsProductHasIngredients){}
                }
            }
            // With PriceVariation off, the add-variant button, the extra-options block and the
            // variant arrow are hidden.
            if(getGoposOptions().PriceVariation==false){
                rootView.findViewById<TextView>(R.id.rlBtnTambahVarian).gone()
                rootView.findViewById<LinearLayout>(R.id.llPilihanEkstra).gone()
                rootView.findViewById<LinearLayout>(R.id.llArrowRightVariant).gone()
            }

            rootView.findViewById<TextView>(R.id.rlBtnTambahVarian).setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    inputItemInterface?.showVariant()
                }
            })

            rootView.findViewById<LinearLayout>(R.id.llArrowRightVariant).setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    inputItemInterface?.showVariant()
                }
            })


            // An empty MasterModifier tells the host to start creating a new modifier.
            rootView.findViewById<LinearLayout>(R.id.llTambahPilihanEkstra)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        inputItemInterface?.onAddModifierClicked(MasterModifier())
                    }
                })

            // The isCan guard stops setItem's programmatic isChecked from changing the item or
            // opening the dialog. Turning the switch on sets IsProductHasIngredients to true and
            // Stock to false, and turning it off does the reverse.
            rootView.findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isCan) {
                        inputItemInterface?.getMasterItem()?.IsProductHasIngredients = isChecked
                        inputItemInterface?.getMasterItem()?.Stock = !isChecked
                        rootView.findViewById<LinearLayout>(R.id.llArrowTanpaAtauAdaBahan)
                            .visibleIf(isChecked)
                        rootView.findViewById<View>(R.id.borderTanpaAtauAdaBahan)
                            .visibleIf(isChecked)
                        if (isChecked) {

                            // Opens the ingredient editor with the current ingredient rows, the
                            // item name, and the unit, which falls back to "Porsi" when the item
                            // is missing.
                            IngredientItemDialog.newInstance(
                                inputItemInterface?.getMasterItem()?.Details_Ingredients,
                                inputItemInterface?.getMasterItem()?.ItemName ?: "",
                                inputItemInterface?.getMasterItem()?.Unit ?: "Porsi"
                            ).show(requireFragmentManager(), "IngredientItemDialog")
                        }
                    }
                }

            // The arrow reopens the same dialog at any time, with no isCan check.
            rootView.findViewById<LinearLayout>(R.id.llArrowTanpaAtauAdaBahan)
                .setOnClickListener {
                        IngredientItemDialog.newInstance(
                            inputItemInterface?.getMasterItem()?.Details_Ingredients,
                            inputItemInterface?.getMasterItem()?.ItemName ?: "",
                            inputItemInterface?.getMasterItem()?.Unit ?: "Porsi"
                        ).show(requireFragmentManager(), "IngredientItemDialog")
                }
        }

    }

    /**
     * When the presenter's checkEditableUnitPrice returns true, the vEditPrice view is shown, and
     * a tap on it shows the alert about the price not being editable.
     */
    private fun checkItemPriceCustom() {
        val isAllowedCustomPrice =
            inputMainPresenter.checkEditableUnitPrice(inputItemInterface?.getMasterItem())

        view!!
            .findViewById<View>(R.id.vEditPrice)
            .visibleIf(isAllowedCustomPrice)

        view!!
            .findViewById<View>(R.id.vEditPrice)
            .setOnClickListener {
                showAlertEditableVariant()
            }
    }

    private fun showAlertEditableVariant() {
        val itemName = inputItemInterface?.getMasterItem()?.ItemName

        // The item name is put into the alert_cannot_edit_price text. A null name turns into the
        // text "null" through toString.
        val message = resources.getString(R.string.alert_cannot_edit_price, itemName.toString())

        util.AlertWithTitleNotCancelAble(
            context,
            "Konfirmasi",
            message
        )
    }

    private fun fieldPhoneValidation(){
        // combineLatest emits only after all three sources have emitted. RxTextView.textChanges
        // emits the current text on subscription, so the toolbar theme is set right away and then
        // again on every edit.
        var disposable = Observable.combineLatest(
            RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice)).map { it.isNotEmpty() },
            RxTextView.textChanges(rootView.findViewById<EditText>(R.id.etItemName)).map { it.isNotEmpty() },
            RxTextView.textChanges(rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan)).map { it.isNotEmpty() },
            { flag1, flag2, flag3 -> flag1 && flag2 && flag3}
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                inputItemInterface?.setToolbarTheme(it)
            }

        disposable.track()
    }

    /**
     * Passed through EventUpdateItem so the receiver can tell that the edit started from the
     * history screen.
     */
    var isFromHistoryFragment = false

    /**
     * Called by the opener before editing, so the update event can point back to the right adapter
     * row and list entry.
     */
    fun setPositionList(posAdapter: Int, posList: Int, prevQty: Double) {
        this.adapterPosition = posAdapter
        this.listPosition = posList
        this.prevQty = prevQty
    }
    fun setIsFromHistoryFragment(isHistory: Boolean){
        this.isFromHistoryFragment = isHistory
    }

    /**
     * While false, the text and switch listeners skip writing into the host item. setItem clears
     * it and sets it again at its end.
     */
    private var isCan = true
    /**
     * Category ID recorded when the item was loaded. successSave, successUpdate and clickSave
     * compare it with selectedCategory to detect a category change.
     */
    var prevCategoryID = 0
    lateinit var prevCategory : MasterCategory

    /**
     * Fills the form from m with isCan off, so none of the filled values are echoed back into the
     * host item.
     */
    fun setItem(m: MasterItem) {
        isCan = false

        rootView.findViewById<EditText>(R.id.etItemName).setText(m.ItemName)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).setText(m.Unit)
        // A unit containing "#PAKET#", in any letter case, hides the unit and package-related
        // sections through hidePaket.
        if (m.Unit.uppercase().contains("#PAKET#")){ hidePaket() }

        val imagePath: String

        // On Android Q and later the image is looked up in the app-specific Pictures directory,
        // and before Q in the public Pictures directory. ImageLink is appended as is, so
        // "/nuta/a.jpg" becomes ".../Pictures/nuta/a.jpg".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            imagePath =
                context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + m.ImageLink
        } else {
            imagePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + m.ImageLink

        }

        Log.e("imagelink", m.ImageLink)

        context?.let {
            rootView.findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(it, imagePath)

            // The host receives the image and the placeholder label is hidden only when the item
            // actually has an image link. The ImageView load above runs in every case.
            if (m.ImageLink.isNotEmpty()) {
                inputItemInterface?.setImage(it, imagePath)
                rootView.findViewById<TextView>(R.id.tvImage).gone()
            }

        }

        // The variants are copied into a new ArrayList before setListVariant uses them to fill the
        // price field.
        setListVariant(
            java.util.ArrayList<MasterVariant>(
                m.Details_Varian
            )
        )

        // Remembers the loaded category ID. A later change of category then makes save and update
        // recompute RowNumber and flag the change in their events.
        prevCategoryID = inputMainPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo).CategoryID
        // Shows the category and sets selectedCategory.
        setCategory(
            inputMainPresenter.getCategory(m.CategoryID, m.CategoryDeviceNo),
            true
        )

        // The barcode, the ingredients switch, its border and its arrow exist only in the tablet
        // layout.
        if (isTablet()) {
            rootView.findViewById<AutoCompleteTextView>(R.id.actvBarcode).setText(m.Barcode)
            rootView.findViewById<SwitchCompat>(R.id.swTanpaAtauAdaBahan).isChecked =
                m.IsProductHasIngredients
            rootView.findViewById<View>(R.id.borderTanpaAtauAdaBahan)
                .visibleIf(m.IsProductHasIngredients)
            rootView.findViewById<LinearLayout>(R.id.llArrowTanpaAtauAdaBahan)
                .visibleIf(m.IsProductHasIngredients)

        }

        isCan = true
    }

    /**
     * Ingredient rows from the presenter are stored on the host item, which clickSave later walks
     * through.
     */
    override fun setListDetailIngredient(detailIngredients: ArrayList<MasterItemDetailIngredients>){
        inputItemInterface?.getMasterItem()?.Details_Ingredients = detailIngredients
    }

    /**
     * The boolean in EventAddItem is true when no category is selected or the category differs
     * from prevCategoryID. For example, prevCategoryID 3 with selected category 5 gives true.
     */
    override fun successSave(masterItem: MasterItem) {
        if (selectedCategory == null || prevCategoryID != selectedCategory!!.CategoryID){
            rxBus.publish(EventAddItem(masterItem, true, selectedCategory))
        } else {
            rxBus.publish(EventAddItem(masterItem, false, selectedCategory))
        }
        activity?.finish()
    }

    /**
     * When the category changed, the event carries true and the item keeps its current Quantity.
     * Otherwise Quantity is reset to prevQty and the flag is false.
     */
    override fun successUpdate(masterItem: MasterItem) {
        if (selectedCategory == null || prevCategoryID != selectedCategory!!.CategoryID){
            rxBus.publish(EventUpdateItem(masterItem, selectedCategory, adapterPosition, listPosition, true, 0, true, isFromHistoryFragment))
        } else {
            masterItem.Quantity = prevQty
            rxBus.publish(EventUpdateItem(masterItem, selectedCategory, adapterPosition, listPosition, false, 0, true, isFromHistoryFragment))
        }
        activity?.finish()
    }

    /**
     * Without the camera permission this only requests it. onRequestPermissionsResult calls
     * showCamera again once the permission is granted.
     */
    fun showCamera() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        } else {
            // On Android Q and later, the system camera writes to the URI from setImageUri, and
            // onActivityResult reads it back through getImageUri under request code 303. Before Q
            // the ImagePicker library handles the capture itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    setImageUri()
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            } else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }

    fun showGallery() {
       // On Android Q and later, a system picker is started with request code 23. Its result is
       // handled by the last RESULT_OK branch of onActivityResult. Before Q, ImagePicker shows a
       // single-image gallery that includes videos and has no camera button.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
           val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
           startActivityForResult(photoPickerIntent, 23)
        }else{
           context?.let {
               ImagePicker.create(this)
                .returnMode(ReturnMode.GALLERY_ONLY)
                .folderMode(true)
                .toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select")
                .toolbarArrowColor(ContextCompat.getColor(it, R.color.white))
                .includeVideo(true)
                .single()
                .enableLog(true)
                .showCamera(false)
                .theme(R.style.ImagePickerTheme)
                .start()
            }
        }
    }

    /**
     * For the camera request, showCamera runs again when isAllPermissionsGranted approves the
     * results; otherwise a toast is shown. Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_CAMERA -> if (isAllPermissionsGranted(grantResults)) showCamera() else {
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Results are checked in order: ImagePicker results first, then the Q-and-later camera capture
     * (303), then any other RESULT_OK, which is treated as a gallery pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = ImagePicker.getFirstImageOrNull(data)
            // The picked file path is used directly: it is stored on the host, loaded into the
            // view, and the placeholder label is hidden.
            inputItemInterface?.setImagePath(image.path)
            context?.let {
                rootView.findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(it, image.path)

                rootView.findViewById<TextView>(R.id.tvImage).gone()

                inputItemInterface?.setImage(it, image.path)
                Toast.makeText(it, "Gambar ditambahkan", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
            // The capture is read from getImageUri instead of the intent, because a camera asked
            // to write to EXTRA_OUTPUT stores the photo at that URI.
            data?.getData()
            var destinationPath: String
            context?.let {

                getImageUri()?.let { imageUri ->
                    val inputStream = it.contentResolver.openInputStream(imageUri)

                    val path = imageUri.path
                    // The extension is taken from the last dot in the captured URI's path. It
                    // stays null when the URI has no path.
                    var ext: String? = null
                    if (path != null) {
                        ext = path
                            .substring(imageUri.path!!.lastIndexOf("."))
                    }

                    // Each import is copied into the app's Pictures/nuta folder under a random
                    // UUID name, so the stored image never depends on the source file staying
                    // where it is.
                    destinationPath =
                        this.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            .toString() + "/nuta/" + "${UUID.randomUUID().toString()}" + "." + ext

                    val fil = File(destinationPath)
                    if (fil.exists()) {
                        fil.delete()
                    }

                    var outputStream = FileOutputStream(destinationPath)

                    var read: Int
                    // Copies in 4 KB chunks until read returns -1 at end of stream, then closes
                    // both streams.
                    val bytes = ByteArray(1024 * 4)

                    while (inputStream?.read(bytes).also { read = it!! } != -1) {
                        outputStream.write(bytes, 0, read)
                    }
                    outputStream.close()
                    inputStream?.close()

                    // The copied file becomes the item's image path and is shown in the preview.
                    inputItemInterface?.setImagePath(destinationPath)
                    rootView.findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(it, destinationPath)

                    rootView.findViewById<TextView>(R.id.tvImage).gone()

                    inputItemInterface?.setImage(it, destinationPath)
                    Toast.makeText(it, "Gambar ditambahkan", Toast.LENGTH_SHORT).show()
                }

            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Gallery branch: the MediaStore DATA column is queried only to learn the original
            // file path, from which the extension is taken.
            val pictureUri = data!!.data
            val filePath = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireActivity().getContentResolver().query(
                pictureUri!!,
                filePath, null, null, null
            )
            cursor!!.moveToFirst()
            var imagePath: String? = cursor.getString(cursor.getColumnIndex(filePath[0]))
            cursor.close()

            var destinationPath: String
            context?.let {

                var inputStream = it.getContentResolver().openInputStream(pictureUri)

                // If no file path is known, the extension comes from the content's MIME type
                // through MimeTypeMap, so image/png gives png. It falls back to an empty string
                // when the type is unknown.
                var ext = imagePath?.let { p -> p.substring(p.lastIndexOf(".")) }
                    ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(it.getContentResolver().getType(pictureUri)) ?: "")

                // The same UUID naming under Pictures/nuta is used as for camera captures.
                destinationPath =
                    this.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .toString() + "/nuta/" + "${UUID.randomUUID().toString()}" + "." + ext

                var fil = File(destinationPath)
                if (fil.exists()) {
                    fil.delete()
                }

                var outputStream = FileOutputStream(destinationPath)

                var read: Int
                val bytes = ByteArray(1024 * 4)

                while (inputStream?.read(bytes).also { read = it!! } != -1) {
                    outputStream.write(bytes, 0, read)
                }
                outputStream.close()
                inputStream?.close()

                // Same hand-off as the camera branch: host path, preview, hidden placeholder and a
                // toast.
                inputItemInterface?.setImagePath(destinationPath)
                rootView.findViewById<ImageView>(R.id.ivItem).onLoadWithoutCache(it, destinationPath)

                rootView.findViewById<TextView>(R.id.tvImage).gone()

                inputItemInterface?.setImage(it, destinationPath)
                Toast.makeText(it, "Gambar ditambahkan", Toast.LENGTH_SHORT).show()

            }
        }

    }

    /**
     * Only clears the preview and shows the placeholder label. The image path stored on the host
     * is not touched here.
     */
    fun removeImage() {
        rootView.findViewById<ImageView>(R.id.ivItem).setImageDrawable(null)

        rootView.findViewById<TextView>(R.id.tvImage).visible()
    }

    /**
     * Passed to watch for the sell-price field. setListVariant turns its callOnTextChanged off
     * while it writes the field.
     */
    var twSellPrice = RuleOnTextChanged()

    lateinit var masterItem: MasterItem

    /**
     * A non-null c is always stored in selectedCategory, and shown only when withActvSetText is
     * set. A null c never clears selectedCategory; it only changes the label.
     */
    fun setCategory(c: MasterCategory?, withActvSetText: Boolean = true) {
        if (c!= null){
            if (withActvSetText){
                if(isTablet()){
                    rootView.findViewById<TextView>(R.id.actvCategory).text = c!!.CategoryName
                } else {
                  // On phones an empty category name is shown as "Tanpa Kategori". On tablets the
                  // name is written even when it is empty.
                  if (c!!.CategoryName.length > 0) {
                      rootView.findViewById<TextView>(R.id.actvCategory).text = c!!.CategoryName
                  } else{
                      rootView.findViewById<TextView>(R.id.actvCategory).text = "Tanpa Kategori"
                  }
                }
            }

            selectedCategory = c
        }

        // With no category, tablets show "Tanpa" and phones show "Tanpa Kategori".
        if(c == null){
            if(withActvSetText) {
                if (isTablet()) {
                    rootView.findViewById<TextView>(R.id.actvCategory).text = "Tanpa"
                } else {
                    rootView.findViewById<TextView>(R.id.actvCategory).text = "Tanpa Kategori"
                }
            }
        }
    }

    var selectedCategory : MasterCategory? = null
    fun setPrevCategoryId(id:Int) {
        prevCategoryID = id
    }

    /**
     * Hides the unit row on every device, and on tablets also the divider, the ingredients row,
     * the extra options and the variant controls.
     */
    fun hidePaket() {
        if (isTablet()) {
            rootView.findViewById<LinearLayout>(R.id.linearSatuan).gone()
            rootView.findViewById<View>(R.id.viewDevider).gone()
            rootView.findViewById<ConstraintLayout>(R.id.llTanpaAtauAdaBahan).gone()
            rootView.findViewById<LinearLayout>(R.id.llPilihanEkstra).gone()
            rootView.findViewById<TextView>(R.id.rlBtnTambahVarian).gone()
            rootView.findViewById<LinearLayout>(R.id.llArrowRightVariant).gone()
        } else {
            rootView.findViewById<LinearLayout>(R.id.linearSatuan).gone()
        }

    }

    /**
     * The barcode field exists only on tablets, so phones always get an empty string.
     */
    val barcode: String get() {
        var barcode = ""
        if (isTablet()) {
            rootView.findViewById<AutoCompleteTextView>(R.id.actvBarcode).textToString().run {
                barcode = this
            }
        }
        return barcode
    }

    /**
     * Returns the text of the item-name field.
     */
    fun getItemId(): String {
        rootView.findViewById<EditText>(R.id.etItemName).textToString().run {
            return this
        }
    }

    /**
     * Order of steps: required fields are checked, then the host item's barcode, unit, modifiers
     * and ingredients are refreshed from the form, and finally the item goes to the presenter for
     * insert or update.
     */
    fun clickSave() {
        if (rootView.findViewById<EditText>(R.id.etItemName).textToString().length == 0) {
            util.Alert(
                rootView.findViewById<EditText>(R.id.etItemName).context,
                "Nama Item tidak boleh Kosong"
            )
            return
        }
        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).textToString().length == 0) {
            util.Alert(
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).context,
                "Harga Jual tidak boleh Kosong"
            )
            return
        }

        inputItemInterface?.let {
            it.getMasterItem()?.let { it1 ->
                it1.Barcode = ""
                if (isTablet()) {
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvBarcode)
                        .textToString().run {
                            it1.Barcode = this
                        }
                }

                // An empty unit defaults to "PCS". Setting it also fires the unit watcher, and
                // Unit is then read back from the field.
                if (rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan)
                        .textToString().isEmpty()){
                    rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).setText("PCS")
                }

                it1.Unit = rootView.findViewById<AutoCompleteTextView>(R.id.actvSatuan).text.toString()

                // Modifier links are rebuilt from scratch, one per ticked checkbox, each keyed by
                // RealModifierID and DeviceNo.
                it1.Details_Modifier.clear()
                for (selModifier in adapterModifier.getSelectedModifier()) {
                    val id = selModifier
                    val detailModifier =
                        MasterItemDetailModifier()     //hubungan item dan modifier
                    detailModifier.ModifierID = id.RealModifierID
                    detailModifier.ModifierDeviceNo = id.DeviceNo
                    it1.Details_Modifier.add(detailModifier)
                }


                // Each ingredient row is matched to a stored item by name. A match replaces the
                // row's Ingredients. If the entered unit is non-empty and differs, or the purchase
                // price differs, the stored item gets the entered unit and price and is updated.
                // For example, "Sugar" entered as kg at 12000 over a stored gr item updates it to
                // kg and 12000.
                for (ingredients in it1.Details_Ingredients){
                    if (ingredients.Ingredients.ItemName.isNotEmpty()) {
                        MasterItem.getItemByName(
                            activity,
                            ingredients.Ingredients.ItemName
                        )?.let { itm ->
                            if (itm != null) {
                                val itemUnitSave = ingredients.Ingredients.Unit
                                val itemPurchasePriceSave =
                                    ingredients.Ingredients.PurchasePrice
                                ingredients.Ingredients = itm
                                Log.d(
                                    "btnSimpan",
                                    "clickSave-Ingredients-replace - ${ingredients.Ingredients.PurchasePrice}"
                                )
                                if (itm.Unit != itemUnitSave && itemUnitSave.isNotEmpty()) {
                                    itm.Unit = itemUnitSave
                                    itm.PurchasePrice = itemPurchasePriceSave
                                    itm.updateItem(activity)
                                } else if (itm.PurchasePrice != itemPurchasePriceSave) {
                                    itm.Unit = itemUnitSave
                                    itm.PurchasePrice = itemPurchasePriceSave
                                    itm.updateItem(activity)
                                }
                            }
                        } ?: run{
                            // With no name match, IngredientsID 0 means a brand-new ingredient,
                            // which is created as a non-product item without its own ingredients.
                            // A non-zero ID reloads the stored item by ID and device number and
                            // overwrites its name, price and unit.
                            if (ingredients.IngredientsID == 0){
                                val tmpItem =
                                    MasterItem(
                                        activity
                                        ,getGoposOptions()
                                    )
                                tmpItem.ItemName = ingredients.Ingredients.ItemName
                                tmpItem.PurchasePrice = ingredients.Ingredients.PurchasePrice
                                tmpItem.Unit = ingredients.Ingredients.Unit
                                tmpItem.IsProduct = false
                                tmpItem.IsProductHasIngredients = false
                                tmpItem.addItem(activity)

                                ingredients.Ingredients = tmpItem
                            }else{
                                val tmpItem =
                                    MasterItem.getItemByIDAndDevice(
                                        activity,
                                        ingredients.IngredientsID,
                                        ingredients.IngredientsDeviceNo
                                    )

                                tmpItem.ItemName = ingredients.Ingredients.ItemName
                                tmpItem.PurchasePrice = ingredients.Ingredients.PurchasePrice
                                tmpItem.Unit = ingredients.Ingredients.Unit
                                tmpItem.updateItem(activity)

                                ingredients.Ingredients = tmpItem
                            }
                        }
                    }

                    // Rows without a name are marked isdummy and skipped, so their IDs are not
                    // reassigned.
                    if (ingredients.Ingredients.ItemName.isEmpty()) {
                        ingredients.Ingredients.isdummy = true
                        continue
                    }

                    // Links the row to the resolved item through its RealItemID and DeviceNo.
                    ingredients.IngredientsID = ingredients.Ingredients.RealItemID
                    ingredients.IngredientsDeviceNo = ingredients.Ingredients.DeviceNo
                }


                // A new item goes to the end of its category: with a current maximum RowNumber of
                // 7 it gets 8. An existing item is moved to the end only when its category
                // changed.
                if (it1.ItemID == 0) {
                    it1.RowNumber =
                        MasterItem.getMaxRowNumber(context,it1.CategoryID, it1.CategoryDeviceNo) + 1
                    inputMainPresenter.saveData(it1)
                } else {
                    if (selectedCategory == null || prevCategoryID != selectedCategory!!.CategoryID) {
                        it1.RowNumber =
                            MasterItem.getMaxRowNumber(context,it1.CategoryID, it1.CategoryDeviceNo) + 1
                    }
                    inputMainPresenter.updateData(it1)
                }
            }
        }
    }

    /**
     * Asks the presenter to reload modifiers for the current host item. The reloaded list arrives
     * in setListModifier.
     */
    fun refreshListModifier() {
        inputMainPresenter.refreshListModifier(inputItemInterface?.getMasterItem(), false)
    }

    inner class TextWatcherSellPrice(actvParam: AutoCompleteTextView) :
        TextWatcher {
        var callOnTextChanged = true

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

            if (callOnTextChanged) {

                callOnTextChanged = false

                val initialCursorPosition = actv.text.toString().length - actv.selectionStart

                val initialLength = actv.text.toString().length
                var tmp = ""
                if (s.length > 0) {
                    var lastCharacther = s.get((s.length - 1))
                }

                tmp = util.formatStringOnTextChanged(actv.context, s.toString()).toString()

                var kursor = 0
                tmp = "Rp " + tmp
                actv.setText(tmp)
                if ((actv.text.toString().length - initialLength - 1) >= 0) {
                    kursor = (actv.text.toString().length - initialLength - 1)
                }

                if (initialCursorPosition > 0) {
                    if ((actv.text.toString().length + kursor) - initialCursorPosition > 0) {
                        if (actv.text.toString().length > (actv.text.toString().length + kursor) - initialCursorPosition) {
                            actv.setSelection(
                                (actv.text.toString().length + kursor) - initialCursorPosition
                            )
                        } else {
                            actv.setSelection(actv.text.toString().length)
                        }
                    } else {
                        actv.setSelection(actv.text.toString().length)
                    }
                } else {
                    actv.setSelection(actv.text.toString().length)
                }
                callOnTextChanged = true
            }

        }

        override fun afterTextChanged(s: Editable) {
            if (isCan) {
                inputItemInterface?.let {
                    it.setSellPrice(util.FormattedStringToDouble(context, s.toString()))
                }
            }
        }

        var actv: AutoCompleteTextView

        init {
            actv = actvParam
        }
    }

    /**
     * Replaces all unit suggestions with the loaded list.
     */
    override fun setListUnits(units: ArrayList<String>) {
        adapterUnits.clear()
        adapterUnits.addAll(units)
        adapterUnits.notifyDataSetChanged()
    }

    /**
     * Keeps the ticks across a reload. A new model that equals an old one, as judged by indexOf,
     * inherits the old IsSelected before the list is swapped. For example, a ticked modifier stays
     * ticked after refreshListModifier.
     */
    override fun setListModifier(modifierList: ArrayList<MasterModifier>) {
        for (modifier in modifierList) {
            val prevPos = adapterModifier.models.indexOf(modifier)
            if (prevPos >= 0) {
                adapterModifier.models[prevPos].let { prev ->
                    modifier.IsSelected = prev.IsSelected
                }
            }

        }

        adapterModifier.models = modifierList
        adapterModifier.notifyDataSetChanged()
    }

    inner class ViewHolderModifier internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Turns off twSellPrice's callOnTextChanged while this method writes the price field, and
     * turns it back on at the end.
     */
    fun setListVariant(ls:ArrayList<MasterVariant>) {
        twSellPrice.callOnTextChanged = false //agar onTextChange di matikan sementara

        // One variant, or several while PriceVariation is off, shows the first variant's price in
        // an editable field.
        if (ls.size == 1 || (ls.size > 1 && !getGoposOptions().PriceVariation)) {
            context?.let {
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).isEnabled = true
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).setText(ls.get(0).SellPrice.toRp(it, true))
            }
        } else if (ls.size > 1 && getGoposOptions().PriceVariation) {
            var minPrice = Double.MAX_VALUE
            for (variant in ls) {
                if (variant.SellPrice < minPrice) { minPrice = variant.SellPrice }
            }
            context?.let {
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).setText((ls.size.toString() + " Variasi mulai  " + minPrice.toRp(it, true)))
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).isEnabled = false
            }
        } else {
            context?.let {
                rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).setText(
                    inputItemInterface?.getMasterItem()?.SellPrice?.toRp(it, true)
                )
            }
            rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).isEnabled = true
        }

        twSellPrice.callOnTextChanged = true

    }

    /**
     * Parses whatever the price field shows, using the same FormattedStringToDouble conversion as
     * the sell-price watcher.
     */
    val sellPrice: Double get() {
        return util.FormattedStringToDouble(context, rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).text.toString())
    }

    val visibilitySellPrice: Int get() {
        return rootView.findViewById<AutoCompleteTextView>(R.id.actvSellPrice).visibility
    }

    override fun setMessage(message: String) {

    }

    /**
     * Messages containing "Failed to connect" or "Unable to resolve" are replaced with the
     * koneksi_mati string. Any other message is shown as is.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            util.Alert(context,getString(R.string.koneksi_mati))
        } else {
            util.Alert(context,message)
        }
    }

    override fun destroy() {
    }

    /**
     * Publishes a category refresh before the delete event, then closes the screen.
     */
    override fun onSuccessRemove(masterItem: MasterItem, position: Int) {
        rxBus.publish(EventCategory(selectedCategory, true))
        rxBus.publish(EventDeleteInInputAct(masterItem, position))
        activity?.finish()
    }

    /**
     * Tick state lives in each model's IsSelected, not in the checkboxes. getSelectedModifier
     * reads it back for clickSave.
     */
    inner class AdapterModifier() : RecyclerView.Adapter<ViewHolderModifier>() {
        var models = ArrayList<MasterModifier>()
        var mainWidth = 0
        var callCheckedListener = true
        var sudahAnimasi = false
        var listCbRegisteredOnClickListener = ArrayList<CheckBox>()
        var listIvRegisteredOnClickListener = ArrayList<LinearLayout>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModifier {
            return ViewHolderModifier(
                LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_mastermodifier, parent, false
                )
            )
        }

        fun getSelectedModifier(): ArrayList<MasterModifier> {
            val array = ArrayList<MasterModifier>()
            for (model in models) {
                if (model.IsSelected) {
                    array.add(model)
                }
            }
            return array
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderModifier, position: Int) {
            val model = models.get(position)
            holder.itemView.findViewById<TextView>(R.id.txtNamaModifier).text = model.ModifierName
            holder.itemView.findViewById<LinearLayout>(R.id.btnEditModifier).setTag(position)
            holder.itemView.findViewById<CheckBox>(R.id.cbModifier).setTag(position)
            var isRegister = false
            // callCheckedListener is off while isChecked is set from the model, so binding a
            // recycled row doesn't run the listener's model update.
            callCheckedListener = false
            holder.itemView.findViewById<CheckBox>(R.id.cbModifier).isChecked = model.IsSelected
            callCheckedListener = true
            // Listeners are attached once per view, tracked by identity in the registration lists.
            // Because the listener reads the position from the tag set above on every bind, a
            // recycled view always acts on its current row.
            for (cb in listCbRegisteredOnClickListener) {
                if (cb === holder.itemView.findViewById<CheckBox>(R.id.cbModifier)) {
                    isRegister = true
                    break
                }
            }
            if (!isRegister) {
                holder.itemView.findViewById<CheckBox>(R.id.cbModifier).setOnCheckedChangeListener { button, b ->
                    if (callCheckedListener) {

                        // The position comes from the checkbox tag, so the tag has to be updated
                        // on each bind before any tap.
                        val pos = button.tag as Int
                        val m = models[pos]
                        m.IsSelected = b
                    }

                }
                listCbRegisteredOnClickListener.add(holder.itemView.findViewById<CheckBox>(R.id.cbModifier))
            }

            isRegister = false
            for (cb in listIvRegisteredOnClickListener) {
                if (cb === holder.itemView.findViewById<LinearLayout>(R.id.btnEditModifier)) {
                    isRegister = true
                    break
                }
            }
            if (!isRegister) {
                holder.itemView.findViewById<LinearLayout>(R.id.btnEditModifier)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            // Resolves the tapped row from the button's tag and passes that
                            // modifier to the host for editing.
                            val pos = v!!.tag as Int
                            onEditModifierClicked(models[pos])
                        }
                    })
                listIvRegisteredOnClickListener.add(holder.itemView.findViewById<LinearLayout>(R.id.btnEditModifier))
            }
        }
    }

    internal fun onEditModifierClicked(data: MasterModifier) {
        inputItemInterface?.onEditModifierClicked(data)
    }

    /**
     * Relies on masterItem, which is assigned only when an existing item was loaded in
     * initProperties. When the presenter reports success, an AccessPermission entry is stored with
     * code AllowHapusMenu, the current username, and the item's RealItemID and DeviceNo.
     */
    fun clickDelete() {
        inputMainPresenter.deleteItem(masterItem, adapterPosition){ it ->
            if (it) {
                // add delete access
                val access = AccessPermission()
                access.AccessCode = "AllowHapusMenu"
                access.AccessName = "Hapus Menu"
                access.ReferenceTable = "MasterItem"
                access.GivenByUsername = LoginHelper.getInstance().user.Username
                access.Reason = ""
                access.ReferenceID = masterItem.RealItemID
                access.ReferenceDeviceNo = masterItem.DeviceNo
                access.addItem(context)
            }
        }
    }

    companion object {
        val PICK_FROM_CAMERA = 2
    }
}
