/*
 * Downloads digital payment logo images one at a time from a shared static queue and stores each
 * saved file path on the matching master digital payment record. Each task takes the last queued
 * entry and writes its image to a randomly named file in a pictures download folder. In
 * onPostExecute, afterDownloadImage stores the path as the enabled or disabled logo, removes the
 * entry, and starts a new task while entries remain. Once the queue is empty, the image caches are
 * cleared, a mastercashbankaccount broadcast is sent, and DownloadGambar starts. An empty,
 * HTTP-failure or Error result reports failure to the listener instead.
 */
package com.brinolia.nuta.download

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.utils.util
import com.nostra13.universalimageloader.core.ImageLoader
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class DownloadGambarDigitalPayment(val context: Context, val txtStatus: TextView?,
                                        val progressBar: ProgressBar?,
                                        val listener: DownloadJSON.OnDownloadInteractionListener?) : AsyncTask<String, Int, String>() {

    companion object {
        /**
         * This queue is shared by every instance, and nothing here adds to it. Entries are taken
         * from the end, so the last one added downloads first.
         */
        @JvmField
        val digitalPaymentImages: MutableList<ImageDigitalPayment> = ArrayList()
    }
    override fun onPreExecute() {
        super.onPreExecute()
        if(txtStatus!=null)
            if(digitalPaymentImages.size>0){
                // The status names the file about to download and the count still queued,
                // including this one. For example, three entries with the last ending in /logo.png
                // show "logo.png, kurang 3".
                val url = FilenameUtils.getName(digitalPaymentImages[digitalPaymentImages.size-1].imageUrl)
                txtStatus.text = "Sedang mendownload gambar : $url, kurang ${digitalPaymentImages.size}"
            }
    }

    override fun doInBackground(vararg params: String?): String {
        Log.d("data_digital", digitalPaymentImages.toString())

        return doDownloadGambar()
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        /** Check Apakah terjadi problem saat download  */
        // With no digital payment logo queued there is nothing to fetch, and the chain goes on.
        var success = if (result != null) digitalPaymentImages.isEmpty() || afterDownloadImage(result) else null

        if(success!!){
            /**cek sudah habis atau belum */
            if(digitalPaymentImages.isEmpty()) {
                // broadcast the mastercashbankaccount data update
                val i_about = Intent(util.ROOT_PACKAGE+".mastercashbankaccount")
                i_about.putExtra("DataTag", "mastercashbankaccount")
                i_about.putExtra("Data", 0)
                context.sendBroadcast(i_about)
                DownloadGambar(context,txtStatus,progressBar,listener).execute("")
            }
            // Otherwise afterDownloadImage has started the task for the next image, which goes on
            // with the chain.
        }else{
            // The result text, whether empty or an error message, becomes the message of the
            // exception given to the listener.
            listener?.OnDownloadFailed(Exception(result))

        }
    }

    fun afterDownloadImage(result: String): Boolean {
        Log.d("data_result",result);
        // When called from onPostExecute, the queue is not empty, so an empty result means the
        // server answered with a code other than 200. The progress bar and status are reset only
        // when a status view exists.
        if(result.length==0){
            if(txtStatus!=null){
                util.Alert(context,context.resources.getString(R.string.check_internet_connection)+"\nSilahkan ulangi setelah internet menyala.")
                progressBar?.progress=0
                txtStatus.text=""
            }
            return false
        }

        /** Jika error dari server karena javanya HTTP response dianggap error  */
        if(result.startsWith("Server returned HTTP")) {
            if(txtStatus!=null){
                util.Alert(context,context.resources.getString(R.string.check_internet_connection)+"\nSilahkan ulangi setelah internet menyala.")
                progressBar?.progress=0
                txtStatus.text=""
            }
            return false
        }

        /** Jika error dari server, dianggap download tidak berhasil  */
        if(result.startsWith("Error")) {
            // doDownloadGambar turns any exception into text starting with "Error :", so a failed
            // connection or file write lands here and its message is shown.
            if(txtStatus!=null){
                util.Alert(context, "Pesan Error : $result")
                progressBar?.progress=0
                txtStatus.text=""
            }
            return false
        }


        /** Hanya gambar yang berhasil didownload yang masuk ke sini  */
        if(digitalPaymentImages.size>0){
            // The finished entry is the last one, which matches the entry that doDownloadGambar
            // read.
            val last = digitalPaymentImages.last()
            //set progress bar
            if(progressBar!=null){
                progressBar.progress = progressBar.progress + 1
                // The progress bar is also handed to RegisterCloudActivity's observable, so its
                // observers receive the updated bar.
                RegisterCloudActivity.progressBarObservable.value = progressBar
            }

            // A missing record or a failed update is silently ignored, and the entry is still
            // removed below, so the queue keeps moving.
            try {
                val daoMasterDigitalPayment = DBAdapter.getInstance(context).daoMasterDigitalPayment
                val masterDigitalPayment = daoMasterDigitalPayment.queryForFirst(
                    daoMasterDigitalPayment.queryBuilder().where().eq("DigitalPaymentID", last.digitalPaymentId).prepare())
                // isDisableImage picks which logo field gets the local path, and the flag passed
                // to updateData matches that choice.
                if(last.isDisableImage){
                    masterDigitalPayment.linkLogoDisable = result
                    masterDigitalPayment.updateData(context,true)
                }else{
                    masterDigitalPayment.linkLogoEnable = result
                    masterDigitalPayment.updateData(context,false)
                }
            }catch (e:Exception){

            }

            digitalPaymentImages.remove(last)
            if(digitalPaymentImages.size>0) {
                // Each image gets a new task, since an AsyncTask instance can execute only once.
                DownloadGambarDigitalPayment(context, txtStatus, progressBar, listener).execute("")
            }else{
                /** Clear cache  */
                try {
                    // The caches are cleared only after the last image, so later image loads do
                    // not come from the old cache.
                    ImageLoader.getInstance().clearDiskCache()
                    ImageLoader.getInstance().clearMemoryCache()
                }catch (e:Exception){
                    Log.e("gagal clear cache",e.toString())
                }
            }
        }

        return true
    }

    fun doDownloadGambar(): String {
        var count: Int
        val lenghtOfFile: Int
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: OutputStream? = null
        return try {
            if(digitalPaymentImages.size>0) {
                // The entry is read without being removed; removal happens in afterDownloadImage,
                // and only after a successful result.
                val url = URL(digitalPaymentImages[digitalPaymentImages.size - 1].imageUrl)

                val extension = FilenameUtils.getExtension(url.toString())

                connection = url.openConnection() as HttpURLConnection

                connection.connect()

                /** Jika response code bukan 200 (HTTP_OK) maka langsung return kosong  */
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // afterDownloadImage treats this empty string as a connection problem.
                    return ""
                }

                lenghtOfFile = connection.contentLength

                /** Create new directory, untuk file yang didownload  */
                val directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val dir =
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() +
                                "/nuta/"
                    dir
                } else {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() +
                            "/nuta/"
                }
                val dirPathDownload = directory + "download/"
                val dirDownload = File(dirPathDownload)
                if (!dirDownload.exists()) {
                    dirDownload.mkdirs()
                }

                /** Downlaod the file  */
                input = connection.inputStream

                // The file is named with a random UUID plus the URL's extension, so a .png URL
                // gives a path ending in the UUID and .png, and repeated downloads never share a
                // name.
                val nameOfFile = UUID.randomUUID()
                val destinationPath = "$dirPathDownload$nameOfFile.$extension"
                val fileDestination = File(destinationPath)
                if (fileDestination.exists()) {
                    fileDestination.delete()
                }

                output = FileOutputStream(destinationPath)

                val data = ByteArray(4096)
                var total: Long = 0

                /** Write to destination  */
                while (true) {
                    count = input.read(data)
                    if (count == -1) {
                        break
                    }

                    /** Jika proses dicancel  */
                    if (isCancelled) {
                        // Cancelling stops the copy, but the path of the partly written file is
                        // still returned below.
                        input.close()
                        break
                    }
                    total += count.toLong()

                    /** Jika ukuran file diketahui  */
                    if (lenghtOfFile > 0)
                        // This is the percent done; for example, 2048 of 8192 bytes gives 25. It
                        // is skipped when the length is unknown, which contentLength reports as
                        // -1.
                        publishProgress((total * 100 / lenghtOfFile).toInt())
                    output.write(data, 0, count)
                }

                // The saved file path is the success result that afterDownloadImage stores on the
                // record.
                destinationPath
            }else{
                return ""
            }
        } catch (e: Exception) {
            "Error :" + e.message
        } finally {
            /** Flush output  */
            try {
                // This runs on every path, including the early returns and exceptions, so both
                // streams are closed and the connection is dropped.
                output?.close()
                input?.close()
            } catch (e: IOException) {
            }

            /** Disconnect Connection  */
            connection?.disconnect()
        }
    }
}
