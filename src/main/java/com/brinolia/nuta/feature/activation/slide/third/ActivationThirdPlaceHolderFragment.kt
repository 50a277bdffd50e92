/*
 * Builds one animated slide of the activation walkthrough, and its content depends on the page
 * number passed in its arguments. newInstance stores that number in a Bundle and, as a side
 * effect, measures the display through the given context into companion fields shared by every
 * instance. onCreate reads the number back, and initProperties then sets the bubble text,
 * schedules a short scroll down and back up, and shows or hides rows for the page. Pending scroll
 * callbacks live on one Handler and are cleared in onDestroyView.
 */
package com.brinolia.nuta.feature.activation.slide.third

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import kotlin.math.max
import kotlin.math.min

class ActivationThirdPlaceHolderFragment : BaseFragment(), InterfaceBackHandling {
    private var mPageNumber: Int = 0
    private val handler = Handler()

    companion object {
        // These are companion state, so the last newInstance call overwrites them for all
        // instances.
        private var mContext : Context? = null
        private var wide = false

        const val ACTIVATION_THIRD_ARG_SECTION_NUMBER = "activation_third_arg_section_number"
        fun newInstance(sectionNumber: Int, context: Context): ActivationThirdPlaceHolderFragment {
            val fragment =
                ActivationThirdPlaceHolderFragment()
            val args = Bundle()
            args.putInt(ACTIVATION_THIRD_ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            mContext = context
            // The context must be an Activity, otherwise the cast below throws; metrics come in
            // pixels and are divided by density to get dp.
            val metrics = DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(metrics)

            val width = metrics.widthPixels / metrics.density
            val height = metrics.heightPixels / metrics.density

            // This is the ratio of the short side to the long side: a 360 x 800 dp screen gives
            // 0.45, so wide is true, while 800 x 1280 gives 0.625, so wide is false.
            wide = (min(width, height) / max(width, height) < 0.62)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no key in them, the page stays 0.
        arguments?.let {
            mPageNumber = it.getInt(ACTIVATION_THIRD_ARG_SECTION_NUMBER)
        }

    }
    override fun initInjection(activity: BaseActivity) {
        activity.activityComponent?.inject(this)
    }

    override fun initProperties(view: View) {
        val aniFade = AnimationUtils.loadAnimation(requireContext(), R.anim.fadein)

        val intro = when (mPageNumber) {
            0 -> {
                "Dibebankan ke Pelanggan Kamu"
            } 1 -> "Dibebankan ke Outlet Kamu"
            else -> {
                ""
            }
        }
        requireView().findViewById<TextView>(R.id.tvBubble).text = intro

        // scroll down briefly, then back to the top
        // Timings are measured from this post: scroll down at about 400 ms, then back to the top
        // at about 1000 ms.
        handler.postDelayed({
            // Both inner posts are queued together from the outer callback, so they run
            // independently rather than one after the other.
            handler.postDelayed({
                requireView().findViewById<ScrollView>(R.id.svContainer).smoothScrollTo(0, 300)
            }, 200)

            handler.postDelayed({
                requireView().findViewById<ScrollView>(R.id.svContainer).smoothScrollTo(0, 0)
            }, 800)
        }, 200)


        when (mPageNumber) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.llGrandTotal).visible()
                requireView().findViewById<LinearLayout>(R.id.llBiayaAplikasi).visible()

                // GONE removes the adder rows from the layout, while page 1 uses INVISIBLE and
                // keeps their space.
                requireView().findViewById<LinearLayout>(R.id.llAdder1).gone()
                requireView().findViewById<LinearLayout>(R.id.llAdder2).gone()


                // The same Animation instance drives both bubble views, so they fade in together.
                requireView().findViewById<CardView>(R.id.cvBubble).startAnimation(aniFade)
                requireView().findViewById<ImageView>(R.id.ivBubble).startAnimation(aniFade)
            }
            1 -> {
                requireView().findViewById<CardView>(R.id.cvBubble).startAnimation(aniFade)
                requireView().findViewById<ImageView>(R.id.ivBubble).startAnimation(aniFade)

                requireView().findViewById<TextView>(R.id.tvKembali).text = "Rp. 2000"
                requireView().findViewById<LinearLayout>(R.id.llAdder1).setVisibility(View.INVISIBLE)
                requireView().findViewById<LinearLayout>(R.id.llAdder2).setVisibility(View.INVISIBLE)
            }
        }
    }

    override fun backPress(): Boolean {
        return false
    }

    override fun initLayout(): Int {
        return R.layout.fragment_activation_third_place_holder
    }

    override fun onDestroyView() {
        // A null token removes every pending callback, so no scroll calls requireView after the
        // view is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun destroy() {
    }
}
