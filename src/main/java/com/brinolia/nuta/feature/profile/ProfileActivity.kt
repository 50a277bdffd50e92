/*
 * Lets the signed-in user edit their email, password and avatar photo, and sends each change
 * through the injected ProfilePresenter. The presenter delivers the user through applyRestriction,
 * which fills the form and keeps that object in currentUser. Every save path changes that same
 * object, raises RowVersion, sets SynMode to SYN_UPDATE and passes the app's version code. A
 * ViewFlipper switches between the profile form (child 0), the change-password form (child 1) and
 * the photo-source picker (child 2). Photos come from the ImagePicker library below Android Q, or
 * from system camera and gallery intents on Q and above, and onActivityResult hands them to
 * saveImageProfile.
 */
package com.brinolia.nuta.feature.profile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.regex.Pattern

import javax.inject.Inject

/**
 * Implements ProfilePresenter.Interface, so the presenter reports back through applyRestriction,
 * setMessage, setError and setFinish.
 */
class ProfileActivity : BaseActivity(), ProfilePresenter.Interface {

  /**
   * Lateinit, so it must be injected in initInjection before any listener or onDestroy calls a
   * save method on it.
   */
  @Inject
  lateinit var profilePresenter: ProfilePresenter

  /**
   * Each eye button flips its own flag, so the field alternates between shown and hidden on every
   * tap.
   */
  private var showPas = false
  private var showNew = false
  private var showRe = false

  /**
   * Request code for the camera permission; onRequestPermissionsResult compares against it to
   * retry showCamera.
   */
  val REQUEST_CODE_CAMERA : Int = 1

  /**
   * The three flags are true while the matching password field is non-empty, and checkPass needs
   * all three to enable Save.
   */
  private var isOldPass :Boolean = false
  private var isNewPass :Boolean = false
  private var isRePass :Boolean = false

  /**
   * Stays null until the presenter calls applyRestriction; every save path is skipped while it is
   * null.
   */
  private var currentUser : User? = null

  /**
   * File handed to saveImageProfile; it is set to null when the ImagePicker result has a rejected
   * extension.
   */
  var imageFilePhone : File? = null
  /**
   * Path of the last picked or copied photo; it stays empty until a photo result arrives.
   */
  private var  imageString = ""

  /**
   * Injection must come first, because attachView reads the lateinit presenter.
   */
  override fun initInjection() {
    activityComponent?.inject(this)
    profilePresenter.attachView(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    val inputEmail = findViewById<AutoCompleteTextView>(R.id.etEmail).text.toString()
    // The new email is saved on exit only when it differs from the stored one and a user has been
    // loaded.
    if (inputEmail != currentUser?.Email && currentUser != null ) {
      val user = currentUser
      if (user != null) {
        if (Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
            .matcher(inputEmail).matches()) {
          user.Email = inputEmail
          user.RowVersion += 1
          user.SynMode = SynModeConstant.SYN_UPDATE
          // From API P the long version code is read and cut to Int; older versions use the
          // deprecated int field.
          val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
          else
            packageManager.getPackageInfo(packageName, 0).versionCode
          profilePresenter.saveProfile(user, versionCode)
        }else {
          // An invalid email only shows a toast here; nothing is saved.
          Toast.makeText(applicationContext, getString(R.string.email_salah), Toast.LENGTH_SHORT).show()
          return
        }
      }

    }
  }

  override fun initLayout() {
    // The theme is set before setContentView so the layout inflates with it; in landscape the
    // screen shows as a rounded dialog.
    setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog_rounded else R.style.AppTheme)
    // Passes false only on Android O (API 26) and true on every other version.
    setNeedSetOrientation(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)

    setContentView(R.layout.activity_profile)

    if (isLandscape()) {
      val metric = getMetrics()
      // The dialog window is sized to the screen, e.g. a 2000×1200 screen gives a 1200×1080
      // window.
      window.attributes.width = (metric.widthPixels * 0.60).toInt()
      window.attributes.height = (metric.heightPixels * 0.90).toInt()
    }

    setSupportActionBar(toolbar)
    title = "Profile User"


    val toolbar: Toolbar? = findViewById(R.id.toolbar)
    // The toolbar is hidden in landscape, where the screen is a dialog.
    toolbar?.visibleIf(!isLandscape())
  }

  override fun initProperties() {

    // Opens the change-password page; btnAvatar stays visible there.
    swUbahPassword.setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        viewFlipper?.displayedChild = 1
        btnAvatar.visible()
      }
    })

    // Goes back to the profile form; on tablets the animations are switched to slide
    // left-to-right, so going back moves the other way from going forward.
    btnBack?.setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        viewFlipper?.displayedChild = 0
        btnAvatar.visible()
        if (isTablet()) {
          viewFlipper?.setInAnimation(this@ProfileActivity, R.anim.slide_in_from_left)
          viewFlipper?.setOutAnimation(this@ProfileActivity, R.anim.slide_out_to_right)
        }
      }
    })


    // The forward animations and the logout, avatar, camera and gallery listeners are set only on
    // tablets.
    if (isTablet()) {
      viewFlipper?.setInAnimation(this, R.anim.slide_in_from_right)
      viewFlipper?.setOutAnimation(this, R.anim.slide_out_to_left)
      // Logout runs only after the user confirms the dialog.
      btnLogout.setOnClickListener(object : NutaOnClickListener() {
        override fun onSingleClick(v: View?) {
          buildAlertDialog(title = "Konfirmasi", message = "Apakah anda yakin untuk Logout?", positiveAction = {
            logoutUser()
          }).show()
        }
      })

      btnAvatar.setOnClickListener(object : NutaOnClickListener() {
        override fun onSingleClick(v: View?) {
          // Child 2 holds the camera and gallery buttons; btnAvatar is hidden while it shows.
          viewFlipper?.displayedChild = 2
          btnAvatar.gone()
        }
      })

      btnCameraProfile.setOnClickListener(object : NutaOnClickListener() {
        override fun onSingleClick(v: View?) {
          showCamera()
        }
      })

      btnGalleryProfile.setOnClickListener(object : NutaOnClickListener() {
        override fun onSingleClick(v: View?) {
          showGallery()
        }
      })
    }



    eyePas.setOnClickListener(object: NutaOnClickListener(false) {
      override fun onSingleClick(v: View?) {
        showPas = !showPas

        if (showPas) {
          // Shown state uses the visible-password variation; hidden state joins TYPE_CLASS_TEXT
          // with the password variation so the field masks again.
          etOldPassword?.inputType =
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          eyePas.setImageResource(R.drawable.ic_eye_close)
        } else {
          etOldPassword?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
          eyePas.setImageResource(R.drawable.ic_mata)
        }
      }

    })

    eyeNew.setOnClickListener(object: NutaOnClickListener(false) {
      override fun onSingleClick(v: View?) {
        showNew = !showNew
        if (showNew) {
          etNewPassword?.inputType =
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          eyeNew.setImageResource(R.drawable.ic_eye_close)
        } else {
          etNewPassword?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
          eyeNew.setImageResource(R.drawable.ic_mata)
        }
      }
    })

    eyeRe.setOnClickListener(object: NutaOnClickListener(false){
      override fun onSingleClick(v: View?) {
        showRe = !showRe
        if (showRe) {
          etRePassword?.inputType =
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          eyeRe.setImageResource(R.drawable.ic_eye_close)
        } else {
          etRePassword?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
          eyeRe.setImageResource(R.drawable.ic_mata)
        }
      }
    })

    // Each watcher updates its own flag on every edit and then re-checks all three, so clearing
    // any one field disables Save again.
    etOldPassword.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        isOldPass = s.toString().isNotEmpty()
        checkPass()
      }

    })
    etNewPassword.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        isNewPass = s.toString().isNotEmpty()
        checkPass()
      }

    })

    etRePassword.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        isRePass  = s.toString().isNotEmpty()
        checkPass()
      }

    })

    // The email is checked first; password checks run only when the password page (child 1) is
    // showing, and any failed check returns before the user object is changed.
    btnSave.setOnClickListener(object : NutaOnClickListener() {
      override fun onSingleClick(v: View?) {
        val user = currentUser
        if (user != null) {
          val inputEmail = findViewById<AutoCompleteTextView>(R.id.etEmail).text.toString()
          if (Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
              .matcher(inputEmail).matches()) {
            if (viewFlipper?.displayedChild == 1) {
              btnAvatar.visible()
              val passLama = etOldPassword.text.toString()
              // The old password must exactly match the stored Password of the loaded user.
              if (passLama != user.Password) {
                util.Alert(this@ProfileActivity, "Password lama salah")
                return
              }
              val passBaru = etNewPassword.text.toString()
              val RePassword = etRePassword.text.toString()
              // The "empty" alert fires only when both fields are empty; if just one is empty,
              // e.g. "abc" and "", the mismatch alert fires instead.
              if(passBaru.isEmpty() && RePassword.isEmpty()) {
                util.Alert(this@ProfileActivity,  "Password baru tidak boleh kosong")
                return
              }else if(!isNewPasswordValidate(passBaru, RePassword)) {
                util.Alert(this@ProfileActivity, "Password baru tidak sama")
                return
              }
              user.Password = passBaru
            }
            // The email is written and RowVersion raised on every valid save, even when only the
            // password changed or nothing changed.
            user.Email = inputEmail
            user.RowVersion += 1
            user.SynMode = SynModeConstant.SYN_UPDATE
            val verCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
              packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
            else
              packageManager.getPackageInfo(packageName, 0).versionCode

            profilePresenter.saveProfile(user, verCode)
          }else {
            util.Alert(this@ProfileActivity, getString(R.string.email_salah))
            return
          }
        }
      }

    })
  }

  /**
   * Save is enabled only when all three password fields have text.
   */
  private fun checkPass() {
    btnSave.isEnabled = (isOldPass && isNewPass && isRePass)
  }
  /**
   * Clears the login through LoginHelper, opens LoginActivity and finishes this screen so it is
   * not left behind it.
   */
  fun logoutUser() {
    LoginHelper.getInstance().Logout(this)
    startActivity(Intent(this, LoginActivity::class.java))
    this.finish()
  }

  fun showCamera() {
    // Without camera permission it asks for it; onRequestPermissionsResult calls this method again
    // once permission is granted.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(arrayOf(Manifest.permission.CAMERA),REQUEST_CODE_CAMERA)
    } else {
      // On Q and above the system camera writes to the URI from setImageUri, and onActivityResult
      // reads it back through getImageUri under request 303.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri())
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(cameraIntent, 303)
      }else {
        val cameraOnly = ImagePicker.cameraOnly()
        cameraOnly.start(this)
      }
    }
  }

  fun showGallery() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Q and above the system picker returns under request 23, which onActivityResult handles
      // in its final branch.
      startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 23)
    } else {
      // Below Q, ImagePicker handles the pick and its result is recognised by
      // ImagePicker.shouldHandle.
      ImagePicker.create(this)
        .returnMode(ReturnMode.GALLERY_ONLY) // gallery only, no camera action
        .folderMode(true) // set folder mode
        .toolbarFolderTitle("Folder") // folder selection title
        .toolbarImageTitle("Tap to select") // image selection title
        .toolbarArrowColor(ContextCompat.getColor(this,R.color.white)) // Toolbar arrow color
        .includeVideo(true) // Show video on image picker
        .single()// single mode
       .enableLog(true) // enabling log
        .showCamera(false) // hide camera
        .theme(R.style.ImagePickerTheme)
        .start(); // start image picker activity
    }

  }

  /**
   * Any result other than RESULT_OK stops here, so cancelling the camera or picker saves nothing.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode != Activity.RESULT_OK) return

    // ImagePicker results are accepted only when the file name ends in "jpg", "png" or "jpeg"; the
    // check is case-sensitive, so a name ending ".JPG" is rejected.
    if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
      val imagePhone: Image? = ImagePicker.getFirstImageOrNull(data)
      imageFilePhone = File(imagePhone!!.path)
      if (imagePhone.name.endsWith("jpg")) {
        imageString = imagePhone.path
        imageFilePhone = File(imageString)
      } else if (imagePhone.name.endsWith("png")) {
        imageString = imagePhone.path
        imageFilePhone = File(imageString)
      } else if (imagePhone.name.endsWith("jpeg")) {
        imageString = imagePhone.path
        imageFilePhone = File(imageString)
      }
      else {
        util.Alert(this, "Hanya Boleh Upload Foto!\nEkstensi: jpg, png, jpeg")
        imageFilePhone = null
        // Returning here also skips the image save at the end of the method.
        return
      }

      ivAvatar.onLoadWithoutCache(this, imageString)

      viewFlipper?.displayedChild = 0
      btnAvatar.visible()

    }
    else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
      val selectedImageUri = data?.data
      val uri = getImageUri()

      // When getImageUri gives null nothing is copied, yet the save at the end still runs with
      // whatever imageFilePhone already held.
      if(uri != null) {
        // Get the InputStream from the ContentResolver
        val inputStream = contentResolver.openInputStream(uri)
        // Get the file's extension
        val fileName = uri.path?.substring(uri.path!!.lastIndexOf("."))


        // The copy goes into the app's own external pictures folder under "nuta"; mkdirs creates
        // it when it is missing.
        val directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/"
        File(directory).mkdirs()
        // A random UUID names each copy, so every capture gets a new file; any file already at
        // that path is deleted first.
        imageString = directory + UUID.randomUUID() + "." + fileName
        val file = File(imageString)
        if (file.exists()) {
          file.delete()
        }
        val outputStream = FileOutputStream(imageString)

        // Copies in 4 KB chunks until read returns -1 at end of stream.
        val buffer = ByteArray(4 * 1024) // You can adjust the buffer size
        var read: Int?
        while ((inputStream?.read(buffer).also { read = it })!! != -1) {
          outputStream.write(buffer, 0, read!!)
        }

        imageFilePhone = File(imageString)

        viewFlipper?.displayedChild = 0
        btnAvatar.visible()
        ivAvatar.onLoadWithoutCache(this, imageString)
      }
    }

    else if(resultCode == Activity.RESULT_OK) {
      // Any other OK result is treated as a gallery pick: the DATA column gives a file path used
      // only for the extension.
      val contentUri = data!!.data
      val projection = arrayOf(MediaStore.Images.Media.DATA)
      val contentResolver = contentResolver
      val cursor = contentResolver.query(contentUri!!, projection, null, null, null)
      cursor!!.moveToFirst()
      val picturePath: String? = cursor!!.getString(cursor!!.getColumnIndex(projection[0]))
      cursor!!.close()

    // Get the InputStream from the ContentResolver
      val inputStream = contentResolver.openInputStream(contentUri)
    // Get the file's extension
      val fileName = picturePath?.let { it.substring(it.lastIndexOf(".")) }
          ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(contentUri)) ?: "")


      val directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/"
      File(directory).mkdirs()
      imageString = directory + UUID.randomUUID() + "." + fileName
      val file = File(imageString)
      if (file.exists()) {
        file.delete()
      }
      val outputStream = FileOutputStream(imageString)

      val buffer = ByteArray(4 * 1024) // You can adjust the buffer size
      var read: Int?
      while ((inputStream?.read(buffer).also { read = it })!! != -1) {
        outputStream.write(buffer, 0, read!!)
      }

      imageFilePhone = File(imageString)
      ivAvatar.onLoadWithoutCache(this, imageString)

      viewFlipper?.displayedChild = 0
      btnAvatar.visible()
    }


    // Every OK result that reaches this point sends the photo to the presenter, as long as a user
    // is loaded.
    Log.d("imageString", imageString)
    val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
      packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
    else
      packageManager.getPackageInfo(packageName, 0).versionCode

    currentUser?.let { profilePresenter.saveImageProfile(it, imageFilePhone, versionCode) }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the camera request code is handled; a full grant opens the camera again.
    if (requestCode == REQUEST_CODE_CAMERA) {
      if (isAllPermissionsGranted(grantResults)) {
        showCamera()
      } else {
        Toast.makeText(this, "permission not granted", Toast.LENGTH_SHORT).show()
      }
    }
  }

  /**
   * Stops at the first denial; an empty result array leaves granted true.
   */
  fun isAllPermissionsGranted(grantResults: IntArray): Boolean {
    var granted = true
    for (result in grantResults){
      granted = result == PackageManager.PERMISSION_GRANTED
      if(!granted) break
    }
    return granted
  }

  override fun setFinish() {
    finish()
  }
  /**
   * Valid only when both entries are exactly equal.
   */
  private fun isNewPasswordValidate(newPassword: String, confirmNewPassword: String): Boolean {
    return newPassword == confirmNewPassword
  }

  /**
   * Stores the user for later saves and fills the fields; a null user leaves the form unchanged.
   */
  override fun applyRestriction(value: User?) {
    super.applyRestriction(value)
    currentUser = value
    if (value != null) {
      etNamaUser.setText(value.Username)
      etEmail.setText(value.Email)
      etPassword.setText(value.Password)
      // With neither a local path nor a URL, the default picture is shown.
      if (currentUser!!.LocalPhotoPath == null && currentUser!!.PhotoUrl == null) {
        ivAvatar.setImageResource(R.drawable.user_photo)
      }else {
        // A photo not yet synced loads from the app's fixed external pictures path joined with
        // LocalPhotoPath.
        if (!currentUser!!.IsImageSync) {
          val URLimage = "/storage/emulated/0/Android/data/com.brinolia.nuta/files/Pictures/" + currentUser!!.LocalPhotoPath
          ivAvatar.onLoadWithoutCache(this, URLimage)
        } else {
          // A synced photo with a non-empty PhotoUrl loads through Glide; otherwise the default
          // picture is shown.
          if (currentUser!!.IsImageSync && currentUser!!.PhotoUrl != "") {
            Glide.with(this).load(currentUser!!.PhotoUrl).into(ivAvatar)
          } else {
            ivAvatar.setImageResource(R.drawable.user_photo)
          }
        }
      }
    }

  }

  /**
   * Messages containing "Gambar" only show a short toast and keep the screen open; any other
   * message opens a dialog whose button finishes the activity.
   */
  override fun setMessage(value: String) {
    if (value.contains("Gambar")) {
      Toast.makeText(this,"Gambar disimpan", Toast.LENGTH_SHORT).show()
    } else {
      util.Confirm(this, value, object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
          finish()
        }
      })
    }
  }

  /**
   * Errors are shown in a dialog without closing the screen.
   */
  override fun setError(value: String) {
    util.Confirm(this, value)
  }

  override fun destroy() {
  }

}
