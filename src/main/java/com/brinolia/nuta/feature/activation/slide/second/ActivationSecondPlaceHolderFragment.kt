/*
 * Shows one page of an activation slide pager, picking its content by a section number.
 * newInstance puts that number in the arguments bundle. As a side effect it also sets
 * companion-level state that every instance shares: the context, the transaction callback and a
 * wide-screen flag. onCreate copies the number into mPageNumber, and initProperties reads it.
 * initProperties sets the title, then shows a description (page 0), a flow list with a collapsible
 * question list and a preview button (page 1), or an embedded video in a WebView (page 2).
 */
package com.brinolia.nuta.feature.activation.slide.second

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.activation.ActivationFragmentTransactionInterface
import com.brinolia.nuta.feature.activation.PreviewNotaFragment
import com.brinolia.nuta.feature.activation.adapter.second.AlurAdapter
import com.brinolia.nuta.feature.activation.adapter.second.Asked
import com.brinolia.nuta.feature.activation.adapter.second.AskedAdapter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlin.math.max
import kotlin.math.min

class ActivationSecondPlaceHolderFragment : BaseFragment(), InterfaceBackHandling {
    /**
     * Zero-based page index. It stays 0 when there is no arguments bundle, so page 0 content is
     * the default.
     */
    private var mPageNumber = 0

    companion object {
        const val ACTIVATION_SECOND_ARG_SECTION_NUMBER = "activation_second_arg_section_number"
        /**
         * Held in the companion, so it is shared by every instance and the last newInstance call
         * wins. The preview button checks hasInterfaceActivation first, so a click before any
         * newInstance call does nothing instead of throwing UninitializedPropertyAccessException.
         */
        lateinit var interfaceActivation: ActivationFragmentTransactionInterface
        private fun hasInterfaceActivation() = this::interfaceActivation.isInitialized
        /**
         * Computed in newInstance from the display's short-to-long side ratio.
         */
        private var wide = false
        private var mContext: Context? = null
        /**
         * Steps shown through AlurAdapter on page 1, in display order.
         */
        val listAlur = mutableListOf(
            "Outlet melakukan top up saldo pada nutapos minimal Rp 500.000.",
            "Ketika pelanggan outlet berbelanja, akan dikenakan biaya ekstra mulai Rp 200/nota. Di saat yang bersamaan saldo top up outlet akan berkurang sebesar Rp 200",
            "Uang Rp 200 yang diterima outlet akan menjadi hak milik outlet sebagai pengganti biaya top up saldo outlet pada nutapos di awal."
        )
        /**
         * Question and answer pairs for the collapsible list on page 1. The list size also sets
         * the RecyclerView's item view cache size below.
         */
        val listAsked = mutableListOf(
            Asked(
                title = "Wah kalau ada biaya ekstra Rp 200/ nota, uang kembaliannya jadi susah ya ?",
                description = "Jangan khawatir, tersedia pengaturan agar uang kembaliannya tidak susah, kamu bisa mengubah biaya layanan dari Rp 200 menjadi Rp 500 atau berapapun."
            ),
            Asked(
                title = "Bisa gak istilah “Biaya Jasa Aplikasi” di kertas nota diganti ?",
                description = "Tentu saja bisa. Tersedia pengaturan untuk mengubahnya bebas sesuai kebutuhan kamu"
            ),
            Asked(
                title = "Apakah saldo top up bisa diuangkan kembali ?",
                description = "Saldo top up tidak bisa direfund atau diuangkan kembali"
            ),
            Asked(
                title = "Saya tertarik dengan skema ini, tapi saya ingin biaya per transaksi nya Rp 50, apakah boleh ?",
                description = "Senang sekali kalau kamu tertarik dengan skema per transaksi ini, namun kalau Rp 50/ transaksi belum boleh."
            ),
            Asked(
                title = "Kalau saya menggunakan fitur tambahan, apakah ada biaya lagi ?",
                description = "Tentu saja ada biaya tambahan ya. Setiap menambah 1 fitur tambahan akan dikenakan biaya tambahan Rp 200/ transaksi.\n\nmisal :\n\nAnda menggunakan fitur basic, maka akan dikenakan biaya Rp 200/ transaksi.\n\nLalu anda mengaktifkan fitur \"Loyalty Pelanggan, maka anda akan dikenakan biaya tambahan Rp 200/ transaksi\n\nJadi total biaya per transaksinya Rp 400. Seru ya.\n"
            ),Asked(
                title = "Saya tertarik dengan skema ini, apakah boleh biaya Rp 200/ nota tidak dibebankan pada pelanggan saya ?",
                description = "Tentu saja boleh. Sudah tersedia pengaturan di dalam aplikasi nutapos, bisa di setting biaya Rp 200 akan dibebankan ke pelanggan kamu ATAU dibebankan pada outlet. Asyik kan!"
            ),Asked(
                title = "Saya sudah berlangganan nutapos, apakah saya bisa beralih ke skema per transaksi ?",
                description = "Tentu saja bisa. Tenang saja, sisa langganan tetap disimpan oleh sistem, suatu saat bisa kamu pakai kembali jika kamu beralih ke skema langganan"
            ),Asked(
                title = "Saya sudah pakai nutapos skema per transaksi, apakah bisa beralih ke skema berlangganan ?",
                description = "Tentu saja bisa. Tenang saja, sisa saldo top up tidak akan hangus."
            )
        )

        /**
         * The context must be an Activity, because it is cast to one to read the display metrics.
         * Any other context type throws ClassCastException here.
         */
        fun newInstance(
            sectionNumber: Int,
            context: Context,
            interfaceActivation: ActivationFragmentTransactionInterface
        ): ActivationSecondPlaceHolderFragment {
            val fragment = ActivationSecondPlaceHolderFragment()
            val args = Bundle()
            // The section number goes in the arguments bundle, which the framework keeps when it
            // recreates the fragment, so onCreate can read it back. The companion fields are not
            // kept this way.
            args.putInt(ACTIVATION_SECOND_ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            mContext = context
            this.interfaceActivation = interfaceActivation
            val displayMetrics = DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val dens = displayMetrics.density
            val widthDp = width / dens
            val heightDp = height / dens
            // Taking min and max makes the ratio the same in either orientation. A 1080x1920 px
            // screen at density 3 is 360x640 dp, a ratio of 0.5625, so wide becomes true. An
            // 800x1280 dp screen gives 0.625, so wide becomes false.
            val screenWidth = min(widthDp, heightDp)
            val screenHeight = max(widthDp, heightDp)
            // Short-to-long side ratio in dp; below 0.62 counts as a wide screen
            wide = (screenWidth / screenHeight) < 0.62
            return fragment
        }
    }

    /**
     * Always returns false, so this fragment never reports a back press as handled.
     */
    override fun backPress(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // getInt returns 0 when the key is missing, which keeps the page-0 default.
            mPageNumber = arguments.getInt(ACTIVATION_SECOND_ARG_SECTION_NUMBER)
        }
    }

    override fun initInjection(activity: BaseActivity) {
        // Safe call: if activityComponent is null, injection is silently skipped.
        activity.activityComponent?.inject(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_activation_second_place_holder
    }

    override fun initProperties(view: View) {
        // Titles for pages 0 to 2. Any other number falls through to the else branch's literal
        // text.
        val titleView = when (mPageNumber) {
            0 -> "7 dari 10 bisnis UKM mati di tahun pertama"
            1 -> "Alur Skema Pemakaian Per Transaksi atau Gratis"
            2 -> "Misi Mulia Kami"
            else -> "else"
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = titleView
        // These visibleIf calls set the base visibility for every page. The when block below then
        // calls visible() again for the current page's views.
        requireView().findViewById<TextView>(R.id.tvDescription).visibleIf(mPageNumber == 0)
        requireView().findViewById<RecyclerView>(R.id.rvAlur).visibleIf(mPageNumber == 1)
        // Toggle flag captured by the btnAsked listener's closure; false means the question list
        // is collapsed. It is reset to false on every initProperties call.
        var state = false
        // Both lists get an adapter and layout manager on every page, although only page 1 makes
        // them visible.
        val alurAdapter = AlurAdapter(listAlur, false)
        requireView().findViewById<RecyclerView>(R.id.rvAlur).adapter = alurAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAlur).layoutManager = LinearLayoutManager(requireContext())

        val askedRv = AskedAdapter(listAsked)
        requireView().findViewById<RecyclerView>(R.id.rvAsked).adapter = askedRv
        requireView().findViewById<RecyclerView>(R.id.rvAsked).layoutManager =
            LinearLayoutManager(requireContext())
        // A cache size equal to the item count lets scrolled-off question rows keep their bound
        // views instead of going to the recycled pool.
        requireView().findViewById<RecyclerView>(R.id.rvAsked).setItemViewCacheSize(listAsked.size)

        when (mPageNumber) {
            0 -> {
                val layoutParams = (requireView().findViewById<TextView>(R.id.tvTitle).layoutParams as ViewGroup.MarginLayoutParams)
                // setMargins takes raw pixels, not dp, so the 100-pixel top offset looks different
                // in physical size at different screen densities.
                layoutParams.setMargins(0, 100, 0, 0)
                requireView().findViewById<TextView>(R.id.tvDescription).visible()
            }

            1 -> {
                requireView().findViewById<RecyclerView>(R.id.rvAlur).visible()
                requireView().findViewById<LinearLayout>(R.id.btnAsked).visible()
                requireView().findViewById<Button>(R.id.btnPreviewNota).visible()
                requireView().findViewById<LinearLayout>(R.id.btnAsked)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            // Alternates between expanded (list shown, down arrow) and collapsed
                            // (list gone, right arrow). state changes last, so the next click
                            // takes the other branch.
                            if (!state) {
                                requireView().findViewById<RecyclerView>(R.id.rvAsked).visible()
                                requireView().findViewById<ImageView>(R.id.ivAsked)
                                    .setImageResource(R.drawable.arrow_down_black)
                                state = true
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.rvAsked).gone()
                                requireView().findViewById<ImageView>(R.id.ivAsked)
                                    .setImageResource(R.drawable.ic_arrow_right)
                                state = false
                            }
                        }
                    })
                requireView().findViewById<Button>(R.id.btnPreviewNota)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            // Asks the host to switch to position 5 with the preview set to ALL.
                            // If no callback has been registered, the click is ignored.
                            if (hasInterfaceActivation()) interfaceActivation.HandlingFragmentTransaction(
                                EventActivationStatus(
                                    position = 5,
                                    currentNota = PreviewNotaFragment.PREVIEW_NOTA.ALL
                                )
                            )
                        }
                    })
            }

            2 -> {
                requireView().findViewById<CardView>(R.id.cvYoutube).visible()
                // The HTML is passed inline as text/html in utf-8, so the WebView renders the
                // iframe markup directly instead of loading a page URL.
                requireView().findViewById<WebView>(R.id.wvYoutube).loadData(
                    "<iframe width=\"100%\" height=\"100%\" frameborder=\"0\" src=\"https://www.youtube.com/embed/sLDT6SIr9kc?si=6Lv6DeJJSRJLhQWb\" title=\"YouTube video player\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\" allowfullscreen></iframe>",
                    "text/html",
                    "utf-8"
                )
                // JavaScript is enabled and a WebChromeClient attached on the same WebView right
                // after loadData, so the iframe's scripts can run.
                requireView().findViewById<WebView>(R.id.wvYoutube).settings.javaScriptEnabled = true
                requireView().findViewById<WebView>(R.id.wvYoutube).webChromeClient = WebChromeClient()
            }

            else -> {}
        }
    }

    /**
     * Nothing is cleaned up here. The companion-held context and callback stay set after this
     * fragment is destroyed.
     */
    override fun destroy() {
    }

}
