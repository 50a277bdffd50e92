/*
 * Shows one feature image as a pager page. newInstance stores the page index in the fragment's
 * arguments bundle, and onCreate reads it back into mPageNumber. initProperties then uses that
 * index to pick a drawable from data.listImage and set it on ivFitur. newInstance also keeps the
 * passed context in companion state, which all instances share, and measures the display through
 * it.
 */
package com.brinolia.nuta.feature.activation.slide.fitur

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.network.FeatureItem
import kotlin.math.max
import kotlin.math.min

class ActivationPembayaranFiturPlaceholderFragment(val data: FeatureItem) : BaseFragment() {

    private var mPageNumber = 0

    companion object {
        const val ACTIVATION_PEMBAYARAN_FITUR_ARG = "activation_pembayaran_fitur_arg_section_number"
        private var mContext: Context? = null
        private var wide = false

        /**
         * The context must be an Activity, because the display metrics are read through its window
         * manager; any other Context fails at the cast.
         */
        fun newInstance(sectionNumber: Int, context: Context, data: FeatureItem) : ActivationPembayaranFiturPlaceholderFragment{
            val fragment = ActivationPembayaranFiturPlaceholderFragment(data)
            val args = Bundle()
            args.putInt(ACTIVATION_PEMBAYARAN_FITUR_ARG, sectionNumber)
            fragment.arguments = args
            mContext = context
            val dm = DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(dm)
            val width = dm.widthPixels.toFloat()
            val height = dm.heightPixels.toFloat()
            val dens = dm.density
            // Ratio of the short to the long screen side in dp
            val smallestWidth = min((width / dens), (height / dens))
            val largestWidth = max((width / dens), (height / dens))
            wide = (smallestWidth / largestWidth) < 0.62
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, the page index stays 0 and the first image is shown.
        arguments?.let {
            mPageNumber = it.getInt(ACTIVATION_PEMBAYARAN_FITUR_ARG)
        }
    }

    override fun destroy() {

    }

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_activation_pembayaran_fitur_placeholder
    }

    override fun initProperties(view: View) {
        // The index has to fall inside listImage. The pager adapter sets its page count to
        // listImage.size, so the positions it requests stay in range.
        this.view!!.findViewById<ImageView>(R.id.ivFitur).setImageResource(data.listImage[mPageNumber])
    }
}
