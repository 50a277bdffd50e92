/*
 * Shows a popup for editing a business name, address, phone number and logo image, and returns the
 * edited values through a save callback. The logo comes from the system picker on Android 10 and
 * later, or from the ImagePicker library on older versions. It is then sent to an external crop
 * activity sized from the printer options, and the cropped file is re-encoded as JPEG and shown
 * with Glide. Callers build the popup with newInstance, register setOnSave, and call show before
 * any crop, because show stores the options that perfomeCrop reads. The host must forward its
 * activity results to shouldHandle. pathImage and cropedFile carry state between perfomeCrop, the
 * crop result and the save button.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Environment.DIRECTORY_PICTURES
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.brinolia.nuta.R
import com.brinolia.nuta.base.PermissionManager
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * The constructor is protected, so instances come from the companion newInstance methods, which
 * set context and exactly one of activity or fragment.
 */
open class EditProfilePopup protected constructor(val layout: View, width: Int, height: Int, focusable: Boolean) : PopupWindow(layout, width, height, focusable) {
    var popupWidth = width
    /**
     * Whichever of activity and fragment is set decides which host starts the picker and crop
     * intents, and so which host receives their results.
     */
    protected var activity: Activity? = null
    protected var context: Context? = null
    protected var fragment: Fragment? = null

    private var etName: EditText? = null
    private var etAddress: EditText? = null
    private var etHp: EditText? = null
    private var ivProfile: ImageView? = null
    private var llNoImage: LinearLayout? = null
    private var textViewReso: TextView? = null
    private var rvButton: RelativeLayout? = null
    /**
     * Absolute path handed to onSave. show sets it from the options, a finished crop sets it to
     * the cropped file, and the clear button sets it to null.
     */
    private var pathImage: String? = null
    private var editProfilePopupOnSave: Interface? = null
    /**
     * Request code for the crop activity, matched again in shouldHandle.
     */
    private val CROP_IMAGE = 12
    /**
     * File that perfomeCrop creates as the crop output; it is read back when the crop result
     * arrives.
     */
    private var cropedFile: File? = null

    /**
     * Set by both newInstance methods; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var imagePermissionManager: PermissionManager
    /**
     * Null until show is called; perfomeCrop then falls back to its default 384x200 size.
     */
    private var goposOptions: GoposOptions? = null

    interface Interface {
        fun onSave(name: String?, address: String?, no_hp: String?, path: String?)
    }

    /**
     * The casts with as need the inflated layout to contain these views, otherwise construction
     * throws.
     */
    init {
        animationStyle = R.style.Animations_PopDownMenu_Left
        etName = layout.findViewById(R.id.etName)
        etAddress = layout.findViewById(R.id.etAddress)
        etHp = layout.findViewById(R.id.etHp)
        ivProfile = layout.findViewById<View>(R.id.ivProfile) as ImageView
        llNoImage = layout.findViewById<View>(R.id.llNoImage) as LinearLayout
        textViewReso = layout.findViewById(R.id.textViewReso)
        rvButton = layout.findViewById<View>(R.id.rvButton) as RelativeLayout

        layout.findViewById<View>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override  fun onSingleClick(v: View?) {
                // Nothing is reported if setOnSave was never called.
                if (editProfilePopupOnSave != null) {
                    editProfilePopupOnSave!!.onSave(
                            etName?.text.toString(),
                            etAddress?.text.toString(),
                            etHp?.text.toString(),
                            pathImage
                    )
                }
            }
        })

        layout.findViewById<View>(R.id.btnAttach).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                checkPermissionAndshowGalery()
            }
        })
        layout.findViewById<View>(R.id.llNoImage).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                checkPermissionAndshowGalery()
            }
        })

        // Returns the popup to its empty-logo state, so a later save passes a null path; files
        // already written to disk are left in place.
        layout.findViewById<View>(R.id.btnImageClear).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                ivProfile?.gone()
                llNoImage?.visible()
                ivProfile?.setImageDrawable(null)
                pathImage = null
                rvButton?.invisible()
                textVisibility(true)
            }
        })
    }

    /**
     * Editing and saving are allowed only when the logged-in user's AllowEditNamaStand equals 1.
     * The !! throws if LoginHelper has no user.
     */
    private fun userGrantsSetting() {
        val isEdit = LoginHelper.getInstance().getUser()!!.AllowEditNamaStand
        this.etName?.isEnabled = isEdit == 1
        this.etAddress?.isEnabled = isEdit == 1
        this.etHp?.isEnabled = isEdit == 1

        val status = isEdit == 1
        this.layout.findViewById<View>(R.id.btnSave).isEnabled = status
        this.layout.findViewById<Button>(R.id.btnAttach).isEnabled = status
        this.layout.findViewById<Button>(R.id.btnImageClear).isEnabled = status
        this.layout.findViewById<View>(R.id.btnSave).isEnabled = status
    }

    /**
     * Toggles the resolution hint. For an activity host that is not a tablet, it also toggles the
     * logo caption. The cast requires any activity host to be a MainActivity; fragment-hosted
     * popups skip the caption.
     */
    private fun textVisibility(condition: Boolean) {
        this.textViewReso?.visibleIf(condition)
        if (this.activity != null && !(this.activity as MainActivity).isTablet()) {
            this.layout.findViewById<View>(R.id.txtLogo).visibleIf(condition)
        }
    }

    /**
     * Called from the host's activity-result handling. The image area is made visible before any
     * branch is checked. ImagePicker results and request code 23 both lead to perfomeCrop, and a
     * CROP_IMAGE result stores and displays the cropped file.
     */
    @SuppressLint("Recycle")
    fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) {
        ivProfile?.visible()
        llNoImage?.gone()
        rvButton?.visible()

        // On Android 13 and later, a resultCode equal to the permission manager's code opens the
        // app settings when image read permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val requestCode2 = imagePermissionManager.IMAGE_REQUEST_PERMISSION_CODE
            if (resultCode == requestCode2) {
                if (!imagePermissionManager.isReadImagePermissionGranted()) {
                    imagePermissionManager.openSetting()
                }
            }
        }

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // getFirstImageOrNull!! throws if the result carries no image.
            val single_image = ImagePicker.getFirstImageOrNull(data)
            if (context != null) {
                if (ivProfile != null) {
                    perfomeCrop(single_image!!.path)
                    textVisibility(false)
                }
            }
        } else if (requestCode == 23 && resultCode == -1) {
            val selectedImage = data!!.data
            val filePathColumn = arrayOf("_data")
            val cursor: Cursor? = context?.contentResolver?.query(selectedImage!!, filePathColumn, null, null, null)
            cursor!!.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath = cursor.getString(columnIndex)
            cursor.close()

            val extension = picturePath.substring(picturePath.lastIndexOf("."))
            // The picked content is copied under the app's external pictures directory with a
            // random UUID name, so the crop step gets a file path. Any file already at that path
            // is deleted first.
            val targetPathNonImage = "${context?.getExternalFilesDir(DIRECTORY_PICTURES)}${UUID.randomUUID()}.$extension"
            if (context != null) {
                val input: InputStream? = if (selectedImage != null) {
                    context!!.contentResolver.openInputStream(selectedImage)
                } else {
                    null
                }

                val newFile = File(targetPathNonImage)
                if (newFile.exists()) {
                    newFile.delete()
                }
                val output = FileOutputStream(targetPathNonImage)
                val buffer = ByteArray(4096)
                var read: Int
                // Copies in 4096-byte chunks until read returns -1.
                while (input?.read(buffer).also { read = it!! } != -1) {
                    output.write(buffer, 0, read)
                }
                output.close()
                input?.close()
            }

            if (context != null) {
                if (ivProfile != null) {
                    perfomeCrop(targetPathNonImage)
                    textVisibility(false)
                }
            }
        } else if (requestCode == CROP_IMAGE && resultCode == -1) {
            val bits = BitmapFactory.decodeFile(cropedFile?.absolutePath)
            pathImage = cropedFile?.absolutePath

            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(cropedFile?.absoluteFile)
                bits.compress(Bitmap.CompressFormat.JPEG, 100, out)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            if (context != null) {
                if (ivProfile != null) {
                    Glide.with(context!!)
                            .load(pathImage)
                            .into(ivProfile!!)
                    textVisibility(false)
                }
            }
        }
    }

    /**
     * Builds an implicit crop intent for the file at url. Below Android N it passes a file Uri;
     * from N on it passes a FileProvider Uri with authority packageName + ".provider", because
     * file Uris passed to other apps throw FileUriExposedException there. Read access is granted
     * to the com.android.camera package.
     */
    fun perfomeCrop(url: String) {
        val uri = Uri.fromFile(File(url))

        val cropIntent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cropIntent.setDataAndType(uri, "image/*")
        } else {
            val f = File(url)
            context?.let {
                val contentUri = FileProvider.getUriForFile(
                        it, it.packageName + ".provider", f)
                cropIntent.setDataAndType(contentUri, "image/*")
                it.grantUriPermission("com.android.camera", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                it
            } ?: run {
                cropIntent.setDataAndType(
                        FileProvider.getUriForFile(
                                ivProfile!!.context,
                                ivProfile!!.context.packageName + ".provider",
                                f
                        ), "image/*")
                textVisibility(false)
            }
        }

        val crop = "true"

        cropIntent.putExtra("crop", crop)

        // Default 384x200. TMPrinter 5 or 7 gives 576x200, and 2 gives 192x100. A Bluetooth
        // printer with TMPrinter 3 keeps 384x200. For example, TMPrinter 5 with Bluetooth fails
        // the first test and gets 576x200.
        var aspectX = 384
        var aspectY = 200
        if (goposOptions?.UseBluetoothPrinter ?: false && goposOptions?.TMPrinter == 3) {
            aspectX = 384
        } else if (goposOptions?.TMPrinter == 5) {
            aspectX = 576
            aspectY = 200
        } else if (goposOptions?.TMPrinter == 7) {
            aspectX = 576
            aspectY = 200
        } else if (goposOptions?.TMPrinter == 2) {
            aspectX = 192
            aspectY = 100
        }

        // outputX and outputY repeat the aspect values, so the crop is scaled to exactly that many
        // pixels, such as 576x200.
        cropIntent.putExtra("aspectX", aspectX)
        cropIntent.putExtra("aspectY", aspectY)
        cropIntent.putExtra("scale", true)
        cropIntent.putExtra("outputX", aspectX)
        cropIntent.putExtra("outputY", aspectY)
        cropIntent.putExtra("return-data", false)

        // The output is placed beside the source with a "CROP_" prefix: "/d/a.jpg" becomes
        // "/d/CROP_a.jpg". A failure to create the file is ignored.
        val tempPath = url.substring(0, url.lastIndexOf('/')) + "/" + "CROP_" + File(url).name
        cropedFile = File(tempPath)
        try {
            cropedFile!!.createNewFile()
        } catch (e: IOException) {
        }
        val uriCroppedImage = Uri.fromFile(cropedFile)
        // From Android N on, the output Uri is a FileProvider Uri. Read and write access is
        // granted to every activity that resolves the crop intent, and also through the intent
        // flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCroppedImage)
        } else {
            val f = File(uriCroppedImage.path)
            context?.apply {
                val outputUri = FileProvider.getUriForFile(
                        this,
                        this.packageName + ".provider", f)
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                val resInfoList: List<ResolveInfo> =
                        packageManager.queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                this
            } ?: run {
                cropIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        ivProfile!!.context,
                        ivProfile!!.context.packageName + ".provider",
                        f
                )
                )
                textVisibility(false)
            }
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        when {
            // The activity host takes precedence here, while showGallery on Android 10 and later
            // prefers the fragment. If neither is set, no crop starts.
            activity != null -> {
                activity!!.startActivityForResult(cropIntent, CROP_IMAGE)
            }
            fragment != null -> {
                fragment!!.startActivityForResult(cropIntent, CROP_IMAGE)
            }
        }
    }

    /**
     * Opens the gallery straight away; no permission check is made here.
     */
    private fun checkPermissionAndshowGalery() {
        this.showGallery()
    }

    /**
     * On Android 10 and later it uses the system ACTION_PICK with request code 23. Older versions
     * use ImagePicker in single-selection mode, which needs a non-null context.
     */
    fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            if (fragment != null) {
                fragment!!.startActivityForResult(intent, 23)
            } else if (activity != null) {
                activity!!.startActivityForResult(intent, 23)
            }
        } else {
            if (context != null) {
                if (fragment != null) {
                    ImagePicker.create(fragment)
                            .showCamera(true)
                            .returnMode(ReturnMode.GALLERY_ONLY)
                            .folderMode(true)
                            .toolbarFolderTitle("Folder")
                            .toolbarImageTitle("Tap to select")
                            .toolbarArrowColor(ContextCompat.getColor(context!!, R.color.white))
                            .includeVideo(true)
                            .single()
                            .enableLog(true)
                            .showCamera(false)
                            .theme(R.style.ImagePickerTheme)
                            .start()
                } else if (activity != null) {
                    ImagePicker.create((activity)!!)
                            .showCamera(true)
                            .returnMode(ReturnMode.GALLERY_ONLY)
                            .folderMode(true)
                            .toolbarFolderTitle("Folder")
                            .toolbarImageTitle("Tap to select")
                            .toolbarArrowColor(ContextCompat.getColor(context!!, R.color.white))
                            .includeVideo(true)
                            .single()
                            .enableLog(true)
                            .showCamera(false)
                            .theme(R.style.ImagePickerTheme)
                            .start()
                }
            }
        }
    }

    /**
     * Stores the options for perfomeCrop and sets the resolution label from TMPrinter in the same
     * way perfomeCrop picks its size. It then fills the fields and locates the logo by appending
     * CompanyLogoLink to the pictures directory: the app-specific one on API 29 and later, the
     * public one below.
     */
    fun show(v: View?, goposOptions: GoposOptions) {
        this.goposOptions = goposOptions
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter == 3) {
            textViewReso?.text = "384 pixel x 200 pixel"
        } else {
            textViewReso?.text = "384 pixel x 200 pixel"
            if (goposOptions.TMPrinter == 5 || goposOptions.TMPrinter == 7) {
                textViewReso?.text = "576 pixel x 200 pixel"
            } else if (goposOptions.TMPrinter == 2) {
                textViewReso?.text = "192 pixel x 200 pixel"
            }
        }
        etName?.setText(goposOptions.CompanyName)
        etAddress?.setText(goposOptions.CompanyAddress)
        etHp?.setText(goposOptions.CompanyPhone)
        if (context != null) {
            var filePath: String?
            if (Build.VERSION.SDK_INT >= 29) {
                pathImage = goposOptions.CompanyLogoLink
                filePath =
                    context?.getExternalFilesDir(DIRECTORY_PICTURES)?.absolutePath.toString() + pathImage
            } else {
                pathImage = goposOptions.CompanyLogoLink
                filePath =
                    Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)
                        .toString() + pathImage
            }
            Log.d("test_path", goposOptions.CompanyLogoLink.toString())
            // pathImage!! throws if CompanyLogoLink is null. An empty link shows the no-image
            // placeholder instead.
            if (pathImage!!.isNotEmpty()) {
                ivProfile?.visible()
                llNoImage?.gone()
                rvButton?.visible()
                ivProfile?.let {
                    Glide.with(context!!)
                            .load(filePath)
                            .apply(
                                RequestOptions().signature(
                                ObjectKey(System.currentTimeMillis().toString()))
                            )
                            .into(it)
                    // Inside this branch the length is never 0, so the hint is hidden.
                    textVisibility(pathImage!!.length == 0)
                }
            } else {
                ivProfile?.gone()
                llNoImage?.visible()
            }
        }
        showAtLocation(v, Gravity.CENTER, 10, 10)
    }

    /**
     * Returns this so that calls can be chained after newInstance.
     */
    fun setOnDismiss(onDismissListener: OnDismissListener): EditProfilePopup {
        super.setOnDismissListener(onDismissListener)
        return this
    }

    fun setOnSave(onSave: Interface): EditProfilePopup {
        editProfilePopupOnSave = onSave
        return this
    }

    companion object {
        /**
         * Inflates the layout without a parent and creates a focusable popup of the given width
         * with wrap-content height. requireActivity throws if the fragment is not attached.
         */
        fun newInstance(fragment: Fragment, popWidth: Int): EditProfilePopup {

            val layout = LayoutInflater.from(fragment.context
            ).inflate(R.layout.dialog_edit_profile, null)
            val popup = EditProfilePopup(layout, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popup.context = fragment.context
            popup.fragment = fragment
            fragment.context?.let { popup.setBackgroundDrawable(ContextCompat.getDrawable(it, android.R.color.transparent)) }

            popup.imagePermissionManager = PermissionManager(fragment.requireActivity())

            return popup
        }

        /**
         * Same as the fragment variant, with the activity serving as both context and host.
         */
        fun newInstance(activity: Activity, popWidth: Int): EditProfilePopup {
            val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_profile, null)
            val popup = EditProfilePopup(layout, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popup.context = activity
            popup.activity = activity
            popup.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                            activity,
                            android.R.color.transparent
                    )
            )

            popup.imagePermissionManager = PermissionManager(activity)

            return popup
        }
    }
}
