/*
 * Attendance screen where the user enters a user name and password, picks a presence type from a
 * dialog and can attach a camera photo, and the injected presenter then submits them. Shared state
 * links the steps: onSelected stores the bare type in presenceType and a time in the presenter,
 * and the camera result fills imageFile. setStatus later reads presenceType and the presenter's
 * time to build the outcome message, then clears the form and that time. The presenter must be
 * injected and attached in initInjection before the form is used, and it is detached in destroy.
 */
package com.brinolia.nuta.feature.presence

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.esafirm.imagepicker.features.ImagePicker
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.DateUtils
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.activity_presence.*

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import javax.inject.Inject

class PresenceActivity : BaseActivity(), PresenceInterface,
    PresenceTypeDialogInterface {
    /**
     * Set by activityComponent in initInjection; being lateinit, any read before that throws.
     */
    @Inject
    lateinit var presencePresenter: PresencePresenter
    /**
     * Created in initProgressDialog; the safe calls in onLoading do nothing until then.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * The bare type chosen in the dialog, without the time suffix shown in the field; used in the
     * success and failure messages.
     */
    private var presenceType = ""
    /**
     * Photo sent with the presence, or null when none was taken; set in onActivityResult and reset
     * by clearAllField.
     */
    private var imageFile: File? = null
    val REQUEST_CODE_CAMERA = 1

    override fun initInjection() {
        activityComponent?.inject(this)
        // Attach only after inject has filled the lateinit presenter.
        presencePresenter.attachView(this)
    }

    override fun initLayout() {
        setContentView(R.layout.activity_presence)
    }

    override fun initProperties() {
        imageFile = null
        renderAttendanceType()
        renderTakePhoto()
        renderPresenceSubmit()
        initProgressDialog()
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.memproses_kehadiran))
        progressDialog?.setProgressStyle(R.style.AppTheme_DialogFragment)
        // Not cancelable, so the user cannot dismiss it while a submission runs; it is closed
        // through onLoading(false).
        progressDialog?.setCancelable(false)
    }

    private fun getCOlor(color: Int): Int {
        return ContextCompat.getColor(this, color)
    }

    private fun renderTakePhoto() {
        btnTakePhoto.setOnClickListener { showCamera() }

        // The photo button is enabled only when the Absensi option equals 2; otherwise it is
        // greyed out and tvNoUsePhoto is shown.
        val isEnabledTakePhoto = GoposOptions().getOptions(this).Absensi == 2
        btnTakePhoto.isEnabled = isEnabledTakePhoto
        btnTakePhoto.setTextColor(
            getCOlor(
                if (isEnabledTakePhoto) R.color.nuta_green
                else R.color.gray_disable
            )
        )

        tvNoUsePhoto.visibleIf(!isEnabledTakePhoto)
    }

    private fun renderAttendanceType() {
        txtAttendanceType.setOnClickListener {
            // This activity is the dialog's callback, so the choice comes back through onSelected.
            PresenceTypeDialog(this).show(
                supportFragmentManager, PresenceTypeDialog::class.toString()
            )
        }
    }

    private fun renderPresenceSubmit() {
        // Pre-fills the credentials when the launching intent carries them.
        if (intent.hasExtra("username")) {
            txtUserName.setText(intent.getStringExtra("username"));
        }

        if (intent.hasExtra("password")) {
            txtPassword.setText(intent.getStringExtra("password"));
        }

        btnSave.setOnClickListener {
            // When offline the tap only shows an alert and no field is validated.
            if (Utils.isNetworkAvailable(getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)) {
                val username = txtUserName.text.toString().trim()
                val password = txtPassword.text.toString().trim()
                // Holds the time suffix added by onSelected, for example "<type> (14:05:09)".
                val type = txtAttendanceType.text.toString()
                // Checks run in the order user name, password, type, and only the first empty
                // field gets an error. Earlier error flags stay set until all three fields are
                // filled.
                if (username.isEmpty()) {
                    textInputLayUsername.isErrorEnabled = true
                    textInputLayUsername.error =
                        getString(R.string.username_password_error, "Nama User")
                } else if (password.isEmpty()) {
                    txtLayPassword.isErrorEnabled = true
                    txtLayPassword.error =
                        getString(R.string.username_password_error, "Password")
                } else if (type.isEmpty()) {
                    textInputLayAttendanceType.isErrorEnabled = true
                    textInputLayAttendanceType.error = getString(R.string.error_presence_type)
                } else {
                    clearErrorForm()
                    presencePresenter.doPresence(
                        goposOptions,
                        username,
                        password,
                        type,
                        imageFile
                    )
                }
            } else {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tidak_ada_koneksi))
                    .setMessage(getString(R.string.silahkan_cek_koneksi_internet_anda_lalu_coba_lagi))
                    .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }

    override fun destroy() {
        presencePresenter.detachView()
    }

    /**
     * On success the fields are cleared first, then the message is built from presenceType and the
     * presenter's time, and that time is reset to empty afterwards.
     */
    override fun setStatus(isSuccess: Boolean) {
        if (isSuccess) {
            clearAllField()
            val msg = getString(
                R.string.msg_presence_success,
                presenceType,
                presencePresenter.presenceTime
            )
            setMessage(msg)
            presencePresenter.presenceTime = ""
        } else {
            // Nothing is cleared on failure, so the filled form stays for another try.
            val msg = getString(R.string.absensi_gagal_silahkan_coba_lagi, presenceType)
            setError(msg)
        }
    }

    private fun clearErrorForm() {
        textInputLayAttendanceType.isErrorEnabled = false
        txtLayPassword.isErrorEnabled = false
        textInputLayUsername.isErrorEnabled = false
    }

    private fun clearAllField() {
        clearErrorForm()
        imageFile = null
        txtPassword.setText("")
        txtUserName.setText("")
        txtAttendanceType.setText("")
        imageUser.setImageDrawable(null)
        imageUser.background = ContextCompat.getDrawable(this, R.color.nuta_gray_92)
    }

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    override fun setError(message: String) {
        util.Alert(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Photos from the ImagePicker camera, used below Android Q, are taken as they are; the 303
        // branch handles the system camera used from Q on.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            val image = ImagePicker.getFirstImageOrNull(intent)
            imageFile = File(image.path)
            imageUser.background = null
            imageUser.setImageURI(Uri.fromFile(imageFile!!))
        } else if (requestCode == 303 && resultCode == Activity.RESULT_OK) {
            // Reads the capture through imageUri; nothing happens when it is null.
            val imageShot = imageUri

            if (imageShot != null) {
                val inputStream = contentResolver.openInputStream(imageShot)

                // Includes the leading dot, so the name ends in two dots, for example
                // "<uuid>..jpg". If the path has no dot, the extension is left empty.
                val fileExtension =
                    imageShot.path?.let { p -> if (p.lastIndexOf(".") >= 0) p.substring(p.lastIndexOf(".")) else "" }

                // Gives each capture a fresh random name under the nuta folder in the app's
                // pictures directory.
                val imageLocalPath =
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() +
                            "/nuta/" +
                            UUID.randomUUID() +
                            "." + fileExtension

                val fileDelete = File(imageLocalPath)
                // Creates the nuta folder on first use, and removes any file already at the path
                // before writing.
                fileDelete.parentFile?.mkdirs()
                if (fileDelete.exists()) {
                    fileDelete.delete()
                }

                // Copy the captured photo into the app's own pictures folder
                val fileDestination = FileOutputStream(imageLocalPath)
                val buffer = ByteArray(4096)
                var bufferLength = 0
                // Each read's byte count goes into bufferLength, and the loop ends when read
                // returns -1 at end of stream. For example, a 10,000-byte photo is written as
                // 4096, 4096 and 1808 bytes.
                while (inputStream?.read(buffer).apply { if (this != null) bufferLength = this }
                        ?.compareTo(-1) != 0) {

                    fileDestination.write(buffer, 0, bufferLength)

                }

                imageFile = File(imageLocalPath)
                imageUser.background = null
                imageUser.setImageURI(Uri.parse(imageLocalPath))
                // Deletes the source entry through the content resolver once it has been copied.
                applicationContext?.contentResolver?.delete(
                    imageShot, null,
                    null
                )
            }
        }
    }

    private fun showCamera() {
        // Without camera permission the tap only requests it (on M and above) and opens no camera.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CODE_CAMERA
                )
            }
        } else {
            // From Q on, the system camera writes to the URI from setImageUri and returns with
            // code 303; older versions use ImagePicker, whose result onActivityResult checks
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val valuesImage = setImageUri()
                intent.putExtra(MediaStore.EXTRA_OUTPUT, valuesImage)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            } else {
                ImagePicker.cameraOnly().start(this)
            }
        }
    }

    override fun onLoading(show: Boolean) {
        if (show) progressDialog?.show()
        else progressDialog?.dismiss()
    }

    /**
     * The field shows the type with a local HH:mm:ss time, while the presenter keeps its own time
     * from DateUtils for the success message and presenceType keeps the bare type.
     */
    override fun onSelected(type: String) {
        val time = SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        ).format(Date())

        presencePresenter.presenceTime = DateUtils.getCurrentTime()

        val formattedType = "$type ($time)"

        txtAttendanceType.setText(formattedType)
        presenceType = type
    }

}
