/*
 * Shows a two-button confirmation dialog with a caller-set message and reports the choice through
 * ConfirmDiningDialogInterface. Callers chain setMessage and setInterface before showing it, and
 * onViewCreated copies the message in and wires the buttons. The isYa and isKembali flags mark a
 * button press so that onDismiss reports any other way of closing as onKembali without reporting
 * twice.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R

class ConfirmDiningDialog : DialogFragment() {
    private var layout: View? = null
    var mInterface: ConfirmDiningDialogInterface? = null
    var message = ""

    var height = 0
    var width = 0

    var isYa = false
    var isKembali = false

    /**
     * Returns this so the setters chain; it must be called before onViewCreated copies message
     * into tvMessage.
     */
    fun setMessage(message: String): ConfirmDiningDialog {
        this.message = message
        return this
    }

    fun setInterface(mInterface: ConfirmDiningDialogInterface): ConfirmDiningDialog {
        this.mInterface = mInterface
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display: Display =
                activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val density = activity!!.resources.displayMetrics.density
            // Overwritten below by the smallest-width rule, which decides the final width.
            width = size.x * 45 / 100

            //Check if tablet or not, if is tablet ajust the
            //minimum width, for 720dp
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            // These locals shadow the fields inside this block, so the fields are assigned through
            // this.
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            val dpi: Float = metrics.density
            // Smallest width in dp. Example: 1080x1920 px at density 2.0 gives 540 dp, below 720,
            // so the width becomes (520 * 2 + 0.5).toInt() = 1040 px.
            val sw: Float = Math.min(width / dpi, height / dpi)
            if (sw < 720) {
                this.width = (520 * dpi + 0.5f).toInt()
            } else {
                this.width = (720 * dpi + 0.5f).toInt()
            }
            this.height = size.y * 95 / 100
        }
        // Outside the if block, width means the field again, so the cached value applies on every
        // start.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // No button set a flag, so the dialog closed some other way and this is reported as
        // onKembali.
        if (!isYa && !isKembali) {
            if (mInterface != null) {
                mInterface!!.onKembali()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.dialog_confirm_dining, container)
        isYa = false
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.btnYa).setOnClickListener {
            if (mInterface != null) {
                // Set before the callback and dismiss so onDismiss does not also report onKembali.
                isYa = true
                mInterface!!.onYa()
            }
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvMessage).text = message

        requireView().findViewById<Button>(R.id.btnKembali).setOnClickListener {
            if (mInterface != null) {
                isKembali = true
                mInterface!!.onKembali()
            }
            dismiss()
        }
    }

    interface ConfirmDiningDialogInterface {
        fun onYa()
        fun onKembali()
    }
}
