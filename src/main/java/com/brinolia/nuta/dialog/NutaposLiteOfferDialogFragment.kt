/*
 * Shows a non-cancelable special-price offer dialog whose countdown comes from one CountDownTimer
 * held in the companion object, so it outlives any dialog instance. Each tick publishes hours,
 * minutes and seconds through TimerLiveData, which the dialog observes while resumed and writes
 * into three text views. The companion also keeps start and finish flags and the offered price,
 * which changes when the timer ends. startSpecialPriceCountDown starts a one-hour run,
 * decideForResume restarts from a saved remaining time when one is stored, and resetTimer clears
 * everything and tells NotificationFragment to refresh.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.Event

class NutaposLiteOfferDialogFragment : BaseDialogFragment() {

    /**
     * Cached size; zero means not yet measured, so onStart computes it once per instance.
     */
    var width = 0
    var height = 0

    override fun initLayout(): Int {
        return R.layout.dialog_fragment_special_price
    }

    override fun initInjection(activity: BaseActivity) {
    }

    override fun initProperties(view: View) {
        // Written every time the layout is initialised, not only the first time the dialog is
        // shown.
        CustomPreference.saveBoolean(requireContext(), "isBannerShown", true)

        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dialog?.dismiss()
        }

        // If the host is not a MainActivity, the safe cast yields null and the dialog only
        // dismisses.
        requireView().findViewById<TextView>(R.id.btnTakeOffer).setOnClickListener {
            (activity as? MainActivity)?.phoneShowNotificationFragment()
            dismiss()
        }

        // The observer is bound to viewLifecycleOwner, so updates stop once the dialog's view is
        // destroyed.
        lifecycleScope.launchWhenResumed {
            TimerLiveData.observe(
                viewLifecycleOwner,
                {
                    it?.let { timerdata ->
                        try {
                            requireView().findViewById<TextView>(R.id.tvJam).text =
                                timerdata.hour.toString()
                            requireView().findViewById<TextView>(R.id.tvMenit).text =
                                timerdata.minutes.toString()
                            requireView().findViewById<TextView>(R.id.tvDetik).text =
                                timerdata.second.toString()

                        } catch (e: Exception) {
                            // A failed view lookup is printed and that tick's display is skipped.
                            println(e)
                        }
                    }
                }
            )
        }
    }

    override fun onStart() {
        // With this set, back press and outside touches do not dismiss the dialog; only the two
        // buttons do.
        isCancelable = false

        if (!this.isTablet()) {

            super.onStart()

            // For example, a 1080-pixel-wide phone display gives width 972, and the window becomes
            // 972 by 972. height holds WRAP_CONTENT (-2), which is nonzero, so later calls skip
            // this block.
            if (width == 0 || height == 0) {
                val display: Display = requireActivity().windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                width = size.x * 90 / 100
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog!!.window!!.setLayout(width, width)
        } else {
            super.onStart()
            if (width == 0 || height == 0) {
                val display: Display = requireActivity().windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                width = size.x * 50 / 100
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog!!.window!!.setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window

        // Window features must be requested before content is added, which is why this happens at
        // creation rather than in onStart.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own shape show through.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onResume() {
        // onResume runs after onStart, so on phones this replaces the square layout with full
        // width by wrap content.
        if (!this.isTablet()) {
            super.onResume()
            dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            super.onResume()
            dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun destroy() {
    }

    companion object {

        /**
         * Only one timer exists at a time; every start or resume cancels the previous one first.
         */
        var countDownTimer: CountDownTimer? = null

        val TimerLiveData: MutableLiveData<TimerData?> = MutableLiveData(null)
        val IsTimerFinish: MutableLiveData<Boolean?> = MutableLiveData(null)
        val IsTimerStarted: MutableLiveData<Boolean?> = MutableLiveData(null)
        var lastMillis: MutableLiveData<Long> = MutableLiveData(0L)
        val EVENT_PLEASE_OPEN_AFTER_30S: MutableLiveData<Event<String>> = MutableLiveData(Event(""))

        /**
         * 325000 while the countdown runs, 358800 after onFinish.
         */
        var offeredPrice = MutableLiveData(325000.0)

        // The default of 3600 is taken as seconds; any other value is already in milliseconds
        private fun countDownTimer(milis: Long = 3600): CountDownTimer {
            // With the default, 3600 becomes 3,600,000 ms, one hour. A saved value of exactly 3600
            // would also be multiplied.
            val min = if (milis == 3600L) milis * 1000 else milis
            countDownTimer = object : CountDownTimer(min, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    try {
                        lastMillis.value = millisUntilFinished
                        // For example, 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 =
                        // 2 and hours 1.
                        val seconds = (millisUntilFinished / 1000).toInt() % 60
                        val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
                        val hours = (millisUntilFinished / (1000 * 60 * 60) % 24).toInt()
                        // The price is set back to 325000 on every tick whose seconds are not
                        // zero.
                        if (seconds != 0) {
                            offeredPrice.value = 325000.0
                        }
                        TimerLiveData.value =
                            TimerData(millisUntilFinished, hours, minutes, seconds)

                        // Assigning the same value again still notifies the flag's observers on
                        // each tick.
                        if (IsTimerFinish.value == false) {
                            IsTimerFinish.value = false
                        }
                        if (IsTimerStarted.value == true) {
                            IsTimerStarted.value = true
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onFinish() {
                    IsTimerFinish.value = true
                    offeredPrice.value = 358800.0
                }

            }
            return countDownTimer!!
        }

        fun isReferalCodeValid(context: Context): Boolean {
            // Case-insensitive substring match on the stored referral code.
            return MySharedPreference(context).getReferalCode().contains("nutaposlite", true)
        }

        fun startSpecialPriceCountDown() {
            countDownTimer?.cancel()
            IsTimerStarted.value = true
            IsTimerFinish.value = false
            countDownTimer().start()
        }

        private fun resumeCountDown(context: Context) {
            countDownTimer?.cancel()
            // The saved value is in milliseconds and is used as it is, unless it is exactly 3600.
            countDownTimer(CustomPreference.getLong(context, "lastmilisWhenBannerShown")).start()
            IsTimerFinish.value = false
            IsTimerStarted.value = true
        }

        fun decideForResume(context: Context) {
            // Zero means no saved point, which is also what resetTimer stores.
            if (CustomPreference.getLong(context, "lastmilisWhenBannerShown") != 0L) {
                resumeCountDown(context)
            }
        }

        fun resetTimer(ctx: Context) {
            lastMillis.value = 0
            CustomPreference.saveLong(ctx, "lastmilisWhenBannerShown", 0L)
            countDownTimer?.cancel()
            // Clearing the reference makes later cancel calls do nothing until a new timer is
            // built.
            countDownTimer = null
            IsTimerStarted.value = null
            IsTimerFinish.value = null
            // The string value acts as a signal to NotificationFragment; the flags above are
            // already null by then.
            NotificationFragment.eventResetNutaposLiteOffer.value = "refresh"
        }


    }
}
