/*
 * Stores a digital payment method's QR name, QR number, enable and disable logo paths and active
 * flag as an ORMLite table row, and copies one of its logo files into the app's picture folder.
 * updateData picks the enable or disable logo path, copies that file to a name built from
 * digitalPaymentId, then replaces the chosen field with the bare file name and saves the whole row
 * through the DAO from DBAdapter.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.os.Build
import android.os.Environment
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.brinolia.nuta.base.DBAdapter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

@DatabaseTable
data class MasterDigitalPayment(
        @DatabaseField(columnName = "ID", generatedId = true, allowGeneratedIdInsert = true)
        var id: Int = 0,
        @DatabaseField(columnName = "DigitalPaymentID")
        var digitalPaymentId: Int,
        @DatabaseField(columnName = "QRName")
        var qrName: String,
        @DatabaseField(columnName = "QRNumber")
        var qrNumber: String,
        @DatabaseField(columnName = "LinkLogoEnable")
        var linkLogoEnable: String,
        @DatabaseField(columnName = "LinkLogoDisable")
        var linkLogoDisable: String,
        @DatabaseField(columnName = "IsActive")
        var isActive: String,
        @DatabaseField(columnName = "SyncMode")
        var SynMode: Int = 1
) {

    /**
     * No-argument constructor with zero IDs and empty strings, which ORMLite needs to build
     * objects from rows it reads.
     */
    constructor() : this(0, 0, "", "", "", "", "", 1)

    fun updateData(context: Context, isDisable : Boolean) {
        try {
            var daoMasterDigitalPayment = DBAdapter.getInstance(context).daoMasterDigitalPayment
            val logoSource = if (isDisable) linkLogoDisable else linkLogoEnable

            val currentApiVersion = Build.VERSION.SDK_INT
            var pathToStore = ""
            // On Android 10 (Q) and later the copy goes to the app-specific external Pictures
            // folder; earlier versions use the shared public Pictures folder, both with a nuta
            // subfolder.
            if (currentApiVersion >= Build.VERSION_CODES.Q) {
                pathToStore = "${context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/nuta/"
            } else {
                pathToStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/nuta/"
            }

            val folder = File(pathToStore)
            if (!folder.exists()) {
                folder.mkdirs()
            }

            // The target name depends only on state and ID, e.g. ID 3 with isDisable true gives
            // digital_payment_disable_3.png, so each payment keeps at most one copy per state.
            val pathDestination = if (isDisable) "${pathToStore}digital_payment_disable_${digitalPaymentId}.png" else "${pathToStore}digital_payment_enable_${digitalPaymentId}.png"
            val destFile = File(pathDestination)
            // Any earlier copy is removed first so the new file replaces it completely.
            if (destFile.exists()) {
                destFile.delete()
            }

            val mFileInputStream = FileInputStream(logoSource)
            val mFileOutputStream = FileOutputStream(pathDestination, false)
            val mFile = File(logoSource)

            if (!mFile.exists()) return

            val mBuffer = ByteArray(1024)
            var mLength: Int
            while ((mFileInputStream.read(mBuffer)).also { mLength = it } > 0) {
                mFileOutputStream.write(mBuffer, 0, mLength)
            }
            mFileInputStream.close()
            mFileOutputStream.close()
            // Only the field matching isDisable changes, and it then holds just the file name, so
            // the folder must be rebuilt as above to locate the file again.
            if (isDisable){
                linkLogoDisable = "digital_payment_disable_${digitalPaymentId}.png"
            }else{
                linkLogoEnable = "digital_payment_enable_${digitalPaymentId}.png"
            }
            // Saves every field of this object; any exception from the copy or the save ends in
            // the empty catch, so the caller gets no signal of failure.
            daoMasterDigitalPayment.update(this)
        } catch (e: Exception) {

        }
    }
}
