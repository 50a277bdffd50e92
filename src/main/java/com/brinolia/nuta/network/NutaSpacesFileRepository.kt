/*
 * Stores files under <host_backend>/spaces/ by HTTP PUT and builds the URLs used to read them
 * back. The base URL is kept in the companion and set by the constructor, so getImageUrl and
 * getBackupUrl return only the bare key until an instance has been created. Each upload takes a
 * number from a shared counter, runs on a new thread and posts its progress, completion or error
 * to the listener on the main thread.
 */
package com.brinolia.nuta.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.brinolia.nuta.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * File storage of the cloud (images, photos, database backups): a file is put under its key at
 * <host_backend>/spaces/ and can be read back from the URL getImageUrl/getBackupUrl give. The
 * upload runs on its own thread and reports to the listener on the main thread.
 */
class NutaSpacesFileRepository(context: Context) {

    init {
        baseUrl = context.getString(R.string.host_backend) + "/spaces/"
    }

    fun uploadFile(
        fileName: String,
        uploadFile: File,
        listener: TransferListener,
        contentType: String = "image/jpg",
        fileType: String? = null
    ) {
        // Ids count up from 1 across all instances, which lets one listener tell parallel uploads
        // apart.
        val id = ids.incrementAndGet()
        val main = Handler(Looper.getMainLooper())
        Thread {
            main.post { listener.onStateChanged(id, TransferState.IN_PROGRESS) }
            try {
                // The whole file is read into memory before sending. A missing or unreadable file
                // ends in onError.
                val bytes = uploadFile.readBytes()
                val connection = URL(baseUrl + fileName).openConnection() as HttpURLConnection
                connection.requestMethod = "PUT"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                if (fileType != null) connection.setRequestProperty("x-file-type", fileType)
                // use closes the stream after writing, so the body is fully sent before
                // responseCode is read.
                connection.outputStream.use { it.write(bytes) }
                val code = connection.responseCode
                connection.disconnect()
                // Any status outside 200 to 299, for example 403 or 500, becomes an error, so the
                // listener hears onError instead of COMPLETED.
                if (code !in 200..299) throw IOException("upload of $fileName answered $code")
                main.post {
                    // Progress is reported once, as all bytes of all bytes, and only after the
                    // server has answered.
                    listener.onProgressChanged(id, bytes.size.toLong(), bytes.size.toLong())
                    listener.onStateChanged(id, TransferState.COMPLETED)
                }
            } catch (e: Exception) {
                // Every failure ends here, from reading the file through to a non-success status.
                main.post { listener.onError(id, e) }
            }
        }.start()
    }

    companion object {
        private val ids = AtomicInteger()
        /**
         * Empty until the first instance is built. Each new instance sets it again from the same
         * resource.
         */
        private var baseUrl = ""

        /**
         * Plain concatenation with no encoding, so the key "a/b.jpg" gives
         * <host_backend>/spaces/a/b.jpg.
         */
        fun getImageUrl(key: String): String = baseUrl + key

        fun getBackupUrl(key: String): String = baseUrl + key
    }
}
