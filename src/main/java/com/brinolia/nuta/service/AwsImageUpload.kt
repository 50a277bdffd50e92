/*
 * Uploads files to S3-compatible storage through NutaSpacesFileRepository and builds the key parts
 * used for those uploads from the outlet ID and the current date and time. GoposOptions is read
 * once, when the object is built, and every key helper uses it. uploadFile wraps the transfer in a
 * listener that passes each TransferState on to the caller's AwsUploadState, and on error it
 * starts the upload again while a retry count remains. bitmapToFile writes a Bitmap to disk as PNG
 * so it can be uploaded. The class extends Service, but onBind returns null, so it cannot be
 * bound.
 */
package com.brinolia.nuta.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.network.NutaSpacesFileRepository
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AwsImageUpload(val context: Context) : Service() {
    private val spacesFileRepository = NutaSpacesFileRepository(context)
    val goposOptions: GoposOptions = GoposOptions().getOptions(context)

    fun DirName(): String {
        // The literal "prod" does not contain "dev", so baseDir is always "prod" and the result is
        // "prod/<OutletID>/yyyy/MM/dd/" with a trailing slash. For example, OutletID 17 gives
        // "prod/17/" followed by today's date path.
        val baseDir = if ("prod".contains("dev")) "dev" else "prod"
        val dateStr =
            SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date())
        return "$baseDir/${goposOptions.OutletID}/$dateStr/"
    }

    fun BackUpDir(): String {
        val baseDir = if ("prod".contains("dev")) "dev" else "prod"
        // The outlet root without the date levels, for example "prod/17/" for OutletID 17.
        return "$baseDir/${goposOptions.OutletID}/"
    }

    fun FileName(): String {
        val timeStr =
            SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
        // Starts with a dash and has no extension. For example, OutletID 17 at 14:05:09 gives
        // "-17-140509". Calls in the same second give the same value.
        return "-${goposOptions.OutletID}-$timeStr"
    }

    fun uploadFile(
        fileName: String,
        file: File,
        awsUploadState: AwsUploadState,
        repeat: Int,
        contentType: String? = null,
        fileType: String? = null
    ) {
        // One listener is built per call, so a retry gets a new listener that holds the smaller
        // repeat count.
        val uploadObserver = object : TransferListener {
            override fun onError(id: Int, ex: Exception?) {
                // FAILED is reported before a retry starts, so the callback can see FAILED and
                // then fresh states for the same file.
                awsUploadState.uploadState(TransferState.FAILED)
                ex?.printStackTrace()
                Log.e("Error Image", "$ex")
                // Each error starts a new upload of the same file while repeat is above zero,
                // passing repeat less one, and the retry drops contentType and
                // fileType, so the defaults apply.
                if (repeat > 0) retryUpload(fileName, file, awsUploadState, repeat - 1)
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // Integer percentage, e.g. 512 of 2048 bytes gives 25; a bytesTotal of 0 gives
                // 0.
                val progress = if (bytesTotal > 0) (bytesCurrent * 100 / bytesTotal).toInt() else 0
                Log.e("S3 Upload", "Progress $progress")

            }

            override fun onStateChanged(id: Int, state: TransferState?) {
                Log.e("S3 Upload", "Current Status $state")
                // A null state is not forwarded.
                state?.let { awsUploadState.uploadState(it) }
            }
        }
        // A null contentType becomes "image/jpg". fileType is passed through unchanged.
        spacesFileRepository.uploadFile(
            fileName, file, uploadObserver, contentType ?: "image/jpg", fileType
        )
    }

    fun retryUpload(fileName: String, file: File, uploadState: AwsUploadState, repeat: Int) {
        uploadFile(fileName, file, uploadState, repeat)
    }

    fun bitmapToFile(
        bitmap: Bitmap,
        imagePathTmp: String
    ): File? {
        var resultUri: File? = null
        try {
            resultUri = File(imagePathTmp)
            // createNewFile returns false if the file already exists. The FileOutputStream below
            // then overwrites it.
            resultUri.createNewFile()

            val bos = ByteArrayOutputStream()
            // PNG is lossless, so Bitmap.compress ignores the quality value of 0.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
            val bitmapData = bos.toByteArray()

            //write the bytes in file
            val fos = FileOutputStream(resultUri)
            fos.write(bitmapData)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // resultUri is set before any I/O, so if a later step throws, the File is still returned
        // even though its contents may not have been written. Null comes back only if the File
        // constructor itself throws.
        return resultUri
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
