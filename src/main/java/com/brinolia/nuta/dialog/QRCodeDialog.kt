/*
 * Builds a QR bitmap from the payment's qrNumber, shows it with the formatted amount, and
 * registers a receiver for the payment broadcast in initProperties; destroy unregisters it. The
 * fields are set by newInstance after construction, so they live only on this instance and not in
 * the fragment's arguments. The dialog cannot be dismissed with back or an outside tap. It closes
 * only on a paid status or the cancel button.
 */
package com.brinolia.nuta.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.utils.util

/**
 * Shows the QR code of a digital payment for the amount to pay and waits for the payment
 * notification (".gopaynotification" broadcast, sent when the cloud reports the transaction). A
 * settled payment calls qrCodePaymentSucess, the cancel button qrCancelDialog.
 */
class QRCodeDialog : BaseDialogFragment() {

    interface QRCodeDialogListener {
        fun qrCodeShowSuccess()
        fun qrCodePaymentSucess()
        fun qrCancelDialog()
    }

    var serverKey = ""
    var clientKey = ""
    var amount = 0.0
    var mode: Enum<*>? = null
    var sale: Sale? = null
    var cashierInterface: Any? = null
    var listener: QRCodeDialogListener? = null
    var digitalPayment: MasterDigitalPayment? = null
    private var paid = false

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast with no intent or no status is ignored. Only "settlement" and "capture"
            // count as paid; any other status keeps the dialog open.
            val status = intent?.getStringExtra("transaction_status") ?: return
            if (status == "settlement" || status == "capture") {
                paid = true
                listener?.qrCodePaymentSucess()
                // The broadcast can arrive after the activity has saved its state, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun initLayout(): Int = R.layout.dialog_qr_code

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
    }

    override fun initProperties(view: View) {
        isCancelable = false
        view.findViewById<TextView>(R.id.tvQrName).text = digitalPayment?.qrName ?: ""
        view.findViewById<TextView>(R.id.tvQrAmount).text =
            getString(R.string.simbol_uang) + util.formatDecimalToPrice(requireContext(), amount)
        val qrText = digitalPayment?.qrNumber ?: ""
        // With an empty qrNumber nothing is encoded, and the image view stays as the layout left
        // it.
        if (qrText.isNotEmpty()) view.findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap(qrText, 512))
        view.findViewById<Button>(R.id.btnCancelQr).setOnClickListener {
            listener?.qrCancelDialog()
            dismiss()
        }
        val filter = IntentFilter(util.ROOT_PACKAGE + ".gopaynotification")
        // From TIRAMISU on, a receiver registered for a non-system broadcast must state whether it
        // is exported. RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireContext().registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else
            requireContext().registerReceiver(notificationReceiver, filter)
        // Called only after the receiver is registered, so the listener hears "shown" once the
        // dialog can already catch the payment.
        listener?.qrCodeShowSuccess()
    }

    private fun qrBitmap(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        // Each true cell of the matrix becomes a black pixel and each false one a white pixel.
        // RGB_565 holds both colours with half the memory of ARGB_8888.
        for (x in 0 until size) for (y in 0 until size)
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        return bitmap
    }

    override fun destroy() {
        // Both requireContext and unregisterReceiver throw when the dialog is detached or the
        // receiver was never registered. The catch lets destroy finish in those cases.
        try {
            requireContext().unregisterReceiver(notificationReceiver)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * initProperties reads digitalPayment, amount and listener, so all three must be set here
         * before the dialog is shown.
         */
        fun newInstance(
            serverKey: String, clientKey: String, amount: Double, mode: Enum<*>, sale: Sale,
            cashierInterface: Any, listener: QRCodeDialogListener, digitalPayment: MasterDigitalPayment
        ): QRCodeDialog {
            val dialog = QRCodeDialog()
            dialog.serverKey = serverKey
            dialog.clientKey = clientKey
            dialog.amount = amount
            dialog.mode = mode
            dialog.sale = sale
            dialog.cashierInterface = cashierInterface
            dialog.listener = listener
            dialog.digitalPayment = digitalPayment
            return dialog
        }
    }
}
