/*
 * Shows the activation info screen and picks one of two layouts with isTablet. On phones, a
 * ViewPager and its tab strip show ActivationSecondPagerAdapter pages. On tablets, two
 * RecyclerViews show the shared listAlur and listAsked data. One button asks the host for the
 * preview-nota step, another expands or collapses the asked list, and a WebView plays an embedded
 * video that opens in a dialog when tapped. onResume rebuilds the pager adapter on every resume,
 * so interfaceActivation must be set through newInstance before the view is built.
 */
package com.brinolia.nuta.feature.activation

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient

import androidx.recyclerview.widget.LinearLayoutManager

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.activation.adapter.second.AlurAdapter
import com.brinolia.nuta.feature.activation.adapter.second.AskedAdapter
import com.brinolia.nuta.feature.activation.dialog.WebviewDialogFragment
import com.brinolia.nuta.feature.activation.slide.second.ActivationSecondPagerAdapter
import com.brinolia.nuta.feature.activation.slide.second.ActivationSecondPlaceHolderFragment
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlinx.android.synthetic.main.fragment_info_per_transaction.*

class InfoPerTransactionFragment : BaseFragment(), InterfaceBackHandling {
    companion object {
        @JvmStatic
        fun newInstance(interfaceActivation: ActivationFragmentTransactionInterface) = InfoPerTransactionFragment().apply {
            this.interfaceActivation = interfaceActivation
        }
    }

    private lateinit var interfaceActivation: ActivationFragmentTransactionInterface

    override fun initLayout(): Int {
        return R.layout.fragment_info_per_transaction
    }

    override fun initProperties(view: View) {
        btnCloseSecond?.setOnClickListener {
            activity?.onBackPressed()
            Log.e("Back","Run Sini")
        }
        if (!isTablet()) {
            vpActivationSecond?.adapter = ActivationSecondPagerAdapter(requireActivity().supportFragmentManager, requireContext(), interfaceActivation)
            tlActivationSecond?.setupWithViewPager(vpActivationSecond)
        } else {
            // The click closure captures state, so the expanded flag persists between clicks but
            // resets to false each time initProperties runs.
            var state = false
            rvAlur?.adapter = AlurAdapter(ActivationSecondPlaceHolderFragment.listAlur, true)
            rvAlur?.layoutManager = LinearLayoutManager(requireContext())
            rvAsked?.adapter = AskedAdapter(ActivationSecondPlaceHolderFragment.listAsked)
            rvAsked?.layoutManager = LinearLayoutManager(requireContext())
            // Setting the cache size to the list size keeps every asked row's view cached when off
            // screen, so scrolling does not rebind rows.
            rvAsked?.setItemViewCacheSize(ActivationSecondPlaceHolderFragment.listAsked.size)
            btnPreviewNota?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    // Sends the host an EventActivationStatus with PREVIEW_NOTA.ALL; the host
                    // carries out the fragment transaction.
                    interfaceActivation.HandlingFragmentTransaction(EventActivationStatus(5, currentNota = PreviewNotaFragment.PREVIEW_NOTA.ALL))
                }

            })
            btnAsked?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    // When collapsed, this shows the list with a down arrow; when expanded, it
                    // hides the list with a right arrow. Either way, state then flips.
                    if (!state) {
                        rvAsked?.visible()
                        ivAsked?.setImageResource(R.drawable.arrow_down_black)
                        state = true
                    } else {
                        rvAsked?.gone()
                        ivAsked?.setImageResource(R.drawable.ic_arrow_right)
                        state = false
                    }
                }
            })
            cvYoutube?.visible()

            // Touching the embedded player opens the video in a dialog instead
            wvYoutube?.setOnTouchListener { view, motionEvent ->
                val frg = WebviewDialogFragment("<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/sLDT6SIr9kc?si=6Lv6DeJJSRJLhQWb\" title=\"YouTube video player\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\" allowfullscreen></iframe>")
                // A new dialog fragment is built on every touch event but shown only on ACTION_UP.
                // Returning true consumes all touches, so the inline WebView never gets them.
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    frg.show(requireFragmentManager(),"WebviewDialog")
                }
                true
            }

            wvYoutube?.loadData("<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/sLDT6SIr9kc?si=6Lv6DeJJSRJLhQWb\" title=\"YouTube video player\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\" allowfullscreen></iframe>", "text/html", "utf-8")
            // The embedded player runs with JavaScript enabled and a WebChromeClient.
            wvYoutube?.settings?.javaScriptEnabled = true
            wvYoutube?.webChromeClient = WebChromeClient()
        }

    }

    override fun destroy() {

    }

    override fun initInjection(activity: BaseActivity) {

    }

    override fun onResume() {
        super.onResume()
        // On phones, this replaces the adapter set in initProperties with a fresh one on each
        // resume. Where these views are absent, the safe calls make it a no-op.
        vpActivationSecond?.adapter = ActivationSecondPagerAdapter(requireActivity().supportFragmentManager, requireContext(), interfaceActivation)
        tlActivationSecond?.setupWithViewPager(vpActivationSecond)
    }

    override fun backPress(): Boolean {
        // Returns false whether or not anything was popped from the child back stack.
        childFragmentManager.popBackStack()
        return false
    }
}
