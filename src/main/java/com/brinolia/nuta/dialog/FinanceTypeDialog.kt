/*
 * Presents a radio-group chooser for a finance entry type and reports the final choice to a
 * listener when the dialog closes. The constructor supplies the mode, the starting type and a
 * window offset. onCreateView inflates the layout for that mode, checks the button that matches
 * chosenType, and keeps chosenType in step with later checks. chosenType holds 1 for other revenue
 * or belanja and 2 for reservation revenue or operasional. onStart and onResume size the window,
 * and onDismiss delivers the value.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.onLoadWithoutCache
import com.makeramen.roundedimageview.RoundedImageView

class FinanceTypeDialog : DialogFragment {
    enum class FinanceMode{
        CashBankIn,
        CashBankOut,
        ImageStruk
    }

    interface FinanceTypeDialogListener {
        fun onFinanceTypeDialogDismiss(chosenType: Int)
    }

    private var mListener: FinanceTypeDialogListener? = null
    internal var layout: View? = null
    /**
     * Starts from the constructor argument and is overwritten by the radio listeners with 1 or 2.
     */
    var chosenType = 1
    var _current_mode = FinanceMode.CashBankIn

    var goptions: GoposOptions? = GoposOptions()

    val imageLink = ""

    internal var width: Int = 0
    internal var height: Int = 0

    /**
     * Window offset applied in onCreateView after truncation to Int, so 12.7F becomes 12.
     */
    private var _itemx = 0F
    private var _itemy = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default instance with options loaded for the host activity.
        goptions = goptions!!.getOptions(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * The no-argument constructor leaves the listener null, and onDismiss then skips reporting.
     */
    constructor() : super()

    /**
     * Stores the mode, the starting type, the offset and the listener that onDismiss reports to.
     */
    constructor(
        financeMode: FinanceMode,
        _chosenType: Int,
        x: Float,
        y: Float,
        listen: FinanceTypeDialogListener
    ) : super() {
        chosenType = _chosenType
        mListener = listen
        _current_mode = financeMode
        _itemx = x
        _itemy = y
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val currentActivity = activity
            val window = currentActivity!!.windowManager
            val size = Point()
            val display = window.defaultDisplay
            display.getSize(size)
            // Width is 720 dp converted to pixels and rounded. At density 2.0 this gives 720 * 2 +
            // 0.5 = 1440.5, truncated to 1440. height is 95% of the display height, but the layout
            // uses WRAP_CONTENT.
            width = (720 * currentActivity?.resources!!.displayMetrics.density + 0.5f).toInt()
            height = size.y * 95 / 100
        }
        // onStart runs after onCreateView, so this replaces the fixed size set there.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()

        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (_current_mode == FinanceMode.CashBankIn) {
            layout = inflater.inflate(R.layout.dialog_financein_receive_type, container)
        } else if (_current_mode == FinanceMode.CashBankOut) {
            layout = inflater.inflate(R.layout.dialog_financeout_payment_type, container)
        }else if (_current_mode == FinanceMode.ImageStruk) {
            layout = inflater.inflate(R.layout.dialog_image_struk, container)
            if (imageLink.contains("http")) context?.let { requireView().findViewById<RoundedImageView>(
                R.id.ivStruk).onLoadWithoutCache(it, imageLink) }
        }

        // On restore the layout is returned without re-checking the radio buttons; only the
        // type listener is attached.
        if (savedInstanceState != null) {
            attachTypeListener()
            return layout
        }

        // chosenType 1 checks other revenue. Any other value, such as 2 or 0, checks reservation
        // revenue.
        if (_current_mode == FinanceMode.CashBankIn) {
            if (chosenType == 1) {
                layout!!.findViewById<RadioGroup>(R.id.rgReceiveType).check(R.id.rbOtherRevenue)
            } else {
                layout!!.findViewById<RadioGroup>(R.id.rgReceiveType).check(
                    R.id.rbReservationRevenue)
            }

            layout!!.findViewById<RadioGroup>(R.id.rgReceiveType).setOnCheckedChangeListener { _, id ->
                val rbMenu =
                    requireView().findViewById<RadioGroup>(R.id.rgReceiveType).findViewById<RadioButton>(
                        id)

                // Checked ids not listed here leave chosenType unchanged.
                when (id){
                    R.id.rbReservationRevenue -> chosenType = 2
                    R.id.rbOtherRevenue -> chosenType = 1
                }
            }
        }else {
            // chosenType 1 checks belanja. Any other value checks operasional.
            if (chosenType == 1) {
                layout!!.findViewById<RadioGroup>(R.id.rgPaymentType).check(R.id.rbBelanja)
            } else {
                layout!!.findViewById<RadioGroup>(R.id.rgPaymentType).check(R.id.rbOperasional)
            }

            layout!!.findViewById<RadioGroup>(R.id.rgPaymentType)
                .setOnCheckedChangeListener { _, id ->
                    val rbMenu =
                        requireView().findViewById<RadioGroup>(R.id.rgPaymentType)
                            .findViewById<RadioButton>(
                            id)

                    when (id){
                        R.id.rbOperasional -> chosenType = 2
                        R.id.rbBelanja -> chosenType = 1
                    }
                }
        }

        // The dialog already exists when onCreateView runs, so its window can be adjusted here.
        val window = dialog!!.window
        window!!.setGravity(Gravity.CENTER)
        val lp = window!!.attributes
        // Asks for the soft keyboard to be shown whenever this window receives input focus.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // With CENTER gravity, x and y shift the window away from the centred position.
        lp.x = _itemx.toInt()
        lp.y = _itemy.toInt()

        window.attributes = lp as android.view.WindowManager.LayoutParams
        window.setLayout(1024, 100)
        // Animation style used when the window is shown and hidden.
        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimation

        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * On the restore path, the mode-specific listener blocks in onCreateView are skipped. This
     * single listener maps the ids of both groups, so the same 1/2 mapping holds whichever layout
     * is shown.
     */
    private fun attachTypeListener() {
        val groupId =
            if (_current_mode == FinanceMode.CashBankIn) R.id.rgReceiveType else R.id.rgPaymentType
        layout?.findViewById<RadioGroup>(groupId)?.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rbReservationRevenue, R.id.rbOperasional -> chosenType = 2
                R.id.rbOtherRevenue, R.id.rbBelanja -> chosenType = 1
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This is called on every dismissal, including cancel, so the listener, when set, receives
        // the current chosenType.
        mListener?.onFinanceTypeDialogDismiss(chosenType)
        super.onDismiss(dialog)
    }
}
