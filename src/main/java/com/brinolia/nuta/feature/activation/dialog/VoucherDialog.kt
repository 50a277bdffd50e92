/*
 * Collects a voucher code and sends it, with the outlet ID, to ActivationNutaposPresenter. It then
 * reacts through the ActivationNutaposInterface callbacks. initInjection injects the presenter and
 * attaches this dialog as its view, so it has to run before the button is pressed. A valid voucher
 * goes to the listener given to newInstance and the dialog closes. VoucherNotValid switches to an
 * error state that the next button press clears instead of sending.
 */
package com.brinolia.nuta.feature.activation.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class VoucherDialog : BaseDialogFragment() , ActivationNutaposInterface {
    @Inject
    lateinit var activationNutaposPresenter: ActivationNutaposPresenter
    private lateinit var voucherDialogInterface: VoucherDialogInterface
    private var width = 0
    private var height = 0
    /**
     * True while the error text replaces the input field. setMessage and the button each flip it,
     * so the two steps stay paired.
     */
    private var isShowError = false
    private var viewTarget: View? = null
    /**
     * Pixels subtracted from the computed y when placing the dialog over viewTarget; null counts
     * as 0.
     */
    private var addHeight: Int? = null
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        activationNutaposPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        requireView().findViewById<Button>(R.id.btnConfVoucher).setOnClickListener {
            val strVoucher = requireView().findViewById<EditText>(R.id.etVoucher)?.text.toString()
            // In the error state the press sends nothing; it only restores the input and hides the
            // error.
            if(!isShowError){
                activationNutaposPresenter.checkVoucherVailidity(GoposOptions().getOptions(requireContext()).OutletID,strVoucher)
            }else{
                requireView().findViewById<EditText>(R.id.etVoucher)?.visible()
                requireView().findViewById<TextView>(R.id.tvVoucherErr)?.gone()
                isShowError =!isShowError
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_voucher
    }

    override fun destroy() {

    }

    override fun setMessage(message: String) {
        // Only the exact text VoucherNotValid is shown inline with a shake. Any other message goes
        // to an alert and leaves the state unchanged.
        if (message == "VoucherNotValid"){
            requireView().findViewById<EditText>(R.id.etVoucher)?.gone()
           val voucher = requireView().findViewById<TextView>(R.id.tvVoucherErr)
            if(voucher!=null){
                voucher.visible()
                val shake: Animation = AnimationUtils.loadAnimation(voucher.context, R.anim.shake_error)
                voucher.startAnimation(shake)
            }
            isShowError =!isShowError
        }else{
            util.Alert(requireContext(),message)
        }
    }

    override fun setVoucherData(voucherData: VoucherValidity) {
        // The lateinit listener is set only by newInstance, so it is checked first; the dialog
        // closes either way.
        if (::voucherDialogInterface.isInitialized) voucherDialogInterface.onClick(voucherData)
        dismiss()
    }

    override fun setError(message: String) {

    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val percent = if (isTablet()) 0.3 else 0.8
            width = (size.x * percent).toInt()
            height = size.y
        }

        // Place the dialog over the target view when one is given
        val targetView = viewTarget
        if (targetView != null) {
            val location = IntArray(2)
            targetView.getLocationOnScreen(location)
            val targetX = location[0]
            var targetY = location[1]

            val targetWidth = targetView.width
            val targetHeight = targetView.height

            // The dialog takes 80 percent of the target's width, centred on it, and y moves down
            // by a quarter of the target's height. Example: target at (100, 400), 500 by 200 gives
            // width 400, x = 100 + 50 = 150, y = 400 + 50 = 450, and addHeight 30 gives 420.
            val dialogWidth = (targetWidth * 0.8).toInt()
            val dialogX = targetX + (targetWidth - dialogWidth) / 2
            targetY += (targetHeight - (targetHeight * 0.5).toInt()) / 2

            // Top-start gravity makes x and y offsets from the top-left corner rather than from
            // the centre.
            dialog!!.window!!.setGravity(Gravity.TOP or Gravity.START)
            dialog?.window?.attributes?.x = dialogX
            dialog?.window?.attributes?.dimAmount = 0.5f
            dialog?.window?.attributes?.y = (targetY - (addHeight ?: 0))
            dialog?.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This resource background replaces the white colour set on the line before.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    interface VoucherDialogInterface{
        fun onClick(voucherData:VoucherValidity)
    }

    companion object {
        @JvmStatic
        fun newInstance(voucherDialogInterface: VoucherDialogInterface, viewTarget: View? = null,addHeight: Int? = null) = VoucherDialog().apply {
            this.voucherDialogInterface = voucherDialogInterface
            this.viewTarget = viewTarget
            this.addHeight = addHeight
        }
    }
}
