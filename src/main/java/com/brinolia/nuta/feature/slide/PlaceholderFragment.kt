/*
 * Shows one page of a guide carousel whose content depends on a page index and on the device's
 * shape. newInstance puts the index into the fragment arguments and sets the companion flag wide
 * from the caller's display metrics. onCreate copies the index into mPageNumber, and
 * initProperties then picks the images, texts and visibilities for that index. Tablets handle
 * pages 0 to 3, with a title margin that depends on wide. Phones handle pages 0 to 5, and page 5
 * holds the controls that open RegisterCloudActivity. Because wide lives in the companion object,
 * every instance reads the value left by the most recent newInstance call.
 */
package com.brinolia.nuta.feature.slide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.register.RegisterCloudActivity

import kotlin.math.max
import kotlin.math.min

/**
 * Every instance inflates the same layout from initLayout, so each page is built by showing,
 * hiding and filling views of that one layout.
 */
class PlaceholderFragment : BaseFragment() {

    /**
     * Page index read from the arguments in onCreate. It stays 0 when no arguments were set, so
     * the fragment then shows the first page's content.
     */
    private var mPageNumber: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            mPageNumber = args.getInt(ARG_SECTION_NUMBER)
        }
    }

    override fun initInjection(activity: BaseActivity) {
        val component = activity.getActivityComponent()
        // The component may be null, and injection is then skipped without error.
        component?.inject(this)
    }

    /**
     * Branches first on isTablet, then on wide for tablets, then on mPageNumber. An index outside
     * the handled range only sets the nutabg image: on ivGuide for wide tablets and for phones,
     * and on ivPlaceHolder for narrower tablets. The layout's other views stay as inflated.
     */
    override fun initProperties(rView: View) {
        if (isTablet()) {
            // Logo view: page 0 sets its image and shows it, pages 1 to 3 hide it, and other
            // indexes leave it as inflated.
            val view = rootView
                .findViewById<ImageView>(R.id.ivLogoNuta)

            // The wide and narrow tablet branches set the same images and texts. They differ only
            // in the title's top margin (20 px here, 30 px below) and in which view gets the
            // fallback image.
            if (wide) {
                // Both tablet branches hide llMulai and show ivGuide before filling the page.
                requireView().findViewById<RelativeLayout>(R.id.llMulai).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.ivGuide).visibility =
                    View.VISIBLE

                // Tablet pages stop at 3, so indexes 4 and 5, which phones handle, fall to else
                // here.
                when (mPageNumber) {
                    0 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz1
                        )
                        view.setImageResource(R.drawable.logo_nuta_new)
                        view.visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Selamat Datang di Kasir Instan"
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Cara terbaik menjalankan bisnis kuliner"

                    }
                    1 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz2
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Layar Kasir Bersih"

                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        // setMargins takes pixels, not dp, so the same 20 px gap looks smaller on
                        // denser screens.
                        layoutParam.setMargins(0,20,0,4)

                        // Reassigning layoutParams makes the view request a new layout pass, which
                        // editing the margins object alone does not trigger.
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "3 kali lebih mudah digunakan"
                        view.visibility = View.GONE
                    }
                    2 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz3
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Terima Pembayaran Apapun"

                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0,20,0,4)
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Pembayaran lebih cepat dan aman"

                        view.visibility = View.GONE
                    }
                    3 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz4
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Pantau Bisnis dari Manapun"

                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0,20,0,4)
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Lihat omset semua outlet dengan handphone"
                        view.visibility = View.GONE
                    }
                    else -> requireView().findViewById<ImageView>(R.id.ivGuide).setImageResource(
                        R.drawable.nutabg
                    )
                }

            } else {

                requireView().findViewById<RelativeLayout>(R.id.llMulai).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.ivGuide).visibility =
                    View.VISIBLE

                when (mPageNumber) {
                    0 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz1
                        )

                        view.setImageResource(R.drawable.logo_nuta_new)
                        view.visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Selamat Datang di Kasir Instan"
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Cara terbaik menjalankan bisnis kuliner"

                    }
                    1 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz2
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Layar Kasir Bersih"

                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0,30,0,4)
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "3 kali lebih mudah digunakan"

                        view.visibility = View.GONE
                    }
                    2 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz3
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Terima Pembayaran Apapun"

                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0,30,0,4)
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Pembayaran lebih cepat dan aman"

                        view.visibility = View.GONE
                    }
                    3 -> {
                        rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                            R.drawable.new_wiz4
                        )
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).text = "Pantau Bisnis dari Manapun"
                        val layoutParam = rootView.findViewById<TextView>(R.id.txtWizardTitle)
                            .layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0,30,0,4)
                        rootView.findViewById<TextView>(R.id.txtWizardTitle).layoutParams = layoutParam
                        rootView.findViewById<TextView>(R.id.txtWizardDesc).text = "Lihat omset semua outlet dengan handphone"
                        view.visibility = View.GONE
                    }
                    else -> rootView.findViewById<ImageView>(R.id.ivPlaceHolder).setImageResource(
                        R.drawable.nutabg
                    )
                }

            }
        } else {
            // On phones, visibility follows the index through visibleIf: llHeader is tied to page
            // 5, and ivPlaceHolder and rlDescription are tied to pages 0 to 4.
            rootView.findViewById<View>(R.id.llHeader).visibleIf(mPageNumber == 5)
            rootView.findViewById<View>(R.id.ivPlaceHolder).visibleIf(mPageNumber < 5)
            rootView
                .findViewById<View>(R.id.rlDescription).visibleIf(mPageNumber < 5)
            // Pages 0 to 4 each set one image, a title and a description whose \n splits it over
            // two lines.
            when (mPageNumber) {
                0 -> {
                    rootView
                        .findViewById<ImageView>(R.id.ivPlaceHolder)
                        .setImageResource(R.drawable.wizardhp_improve1)
                    requireView().findViewById<TextView>(R.id.txtWizardTitle).text = "Rajin Catat, Bisnis Kuat"
                    requireView().findViewById<TextView>(R.id.txtWizardDesc).text = "Yuk mulai rajin catat transaksi di bisnis,\nagar bisnis lebih rapi dan kuat"
                }
                1 -> {
                    rootView
                        .findViewById<ImageView>(R.id.ivPlaceHolder)
                        .setImageResource(R.drawable.wizardhp_improve2)
                    requireView().findViewById<TextView>(R.id.txtWizardTitle).text = "Print Nota Jadi Mudah"
                    requireView().findViewById<TextView>(R.id.txtWizardDesc).text = "Gak perlu tulis nota manual lagi,\nsudah otomatis terprint ya"
                }
                2 -> {
                    rootView
                            .findViewById<ImageView>(R.id.ivPlaceHolder)
                            .setImageResource(R.drawable.wizardhp_improve3)
                    requireView().findViewById<TextView>(R.id.txtWizardTitle).text = "Catat Uang Operasional"
                    requireView().findViewById<TextView>(R.id.txtWizardDesc).text = "Uang operasional bisnis dicatat ya,\nbiar gak bocor"
                }
                3 -> {
                    rootView
                        .findViewById<ImageView>(R.id.ivPlaceHolder)
                        .setImageResource(R.drawable.wizardhp_improve4)
                    requireView().findViewById<TextView>(R.id.txtWizardTitle).text = "Laporan Penjualan"
                    requireView().findViewById<TextView>(R.id.txtWizardDesc).text = "Laporan omset otomatis,\ntinggal lihat bahkan print"
                }
                4 -> {
                    rootView
                            .findViewById<ImageView>(R.id.ivPlaceHolder)
                            .setImageResource(R.drawable.wizardhp_improve5)
                    requireView().findViewById<TextView>(R.id.txtWizardTitle).text = "Pantau bisnis online"
                    requireView().findViewById<TextView>(R.id.txtWizardDesc).text = "Lihat omset hari ini, lihat profit bisnis\nlangsung dari handphone"
                }
                // Page 5 sets no image or text and only wires four click targets. Each target
                // starts RegisterCloudActivity and then finishes the host activity, so the guide
                // is not kept in the back stack. The register button sends SudahPunyaAkun as
                // false. llHasAccount, txtHasAccount and txtHasAccount2 send true and otherwise
                // behave the same.
                5 -> {
                    requireView()
                        .findViewById<Button>(R.id.btnRegisterNow).setOnClickListener {
                        val intent = Intent(activity, RegisterCloudActivity::class.java)
                        intent.putExtra("SudahPunyaAkun", false)
                        startActivity(intent)
                        // activity is null once the fragment is detached, and the safe call then
                        // skips finish.
                        activity?.finish()
                    }
                    requireView().findViewById<LinearLayout>(R.id.llHasAccount).setOnClickListener {
                        val intent = Intent(activity, RegisterCloudActivity::class.java)
                        intent.putExtra("SudahPunyaAkun", true)
                        startActivity(intent)
                        activity?.finish()
                    }
                    requireView().findViewById<TextView>(R.id.txtHasAccount).setOnClickListener {
                        val intent = Intent(activity, RegisterCloudActivity::class.java)
                        intent.putExtra("SudahPunyaAkun", true)
                        startActivity(intent)
                        activity?.finish()
                    }
                    requireView().findViewById<TextView>(R.id.txtHasAccount2).setOnClickListener {
                        val intent = Intent(activity, RegisterCloudActivity::class.java)
                        intent.putExtra("SudahPunyaAkun", true)
                        startActivity(intent)
                        activity?.finish()
                    }
                }
                else -> requireView().findViewById<ImageView>(R.id.ivGuide).setImageResource(
                    R.drawable.nutabg
                )
            }
        }

    }

    override fun destroy() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_wizard_guide
    }

    companion object {

        /**
         * Bundle key under which newInstance stores the page index and onCreate reads it back.
         */
        private const val ARG_SECTION_NUMBER = "section_number"
        /**
         * This holds the context passed to newInstance only while that call runs. It is only
         * read inside newInstance.
         */
        private var mContext: Context? = null
        /**
         * Shared by every instance and overwritten by each newInstance call. It is not put into
         * the arguments, so a fragment recreated by the framework without newInstance reads
         * whatever value is current, which is false in a fresh process.
         */
        private var wide = false

        /**
         * Creates the fragment for one page and, as a side effect, recomputes wide from the
         * display of context. The context must be an Activity, or the cast throws
         * ClassCastException. The metrics are those of the default display at the moment of the
         * call.
         */
        fun newInstance(sectionNumber: Int, context: Context): PlaceholderFragment {
            val fragment = PlaceholderFragment()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            mContext = context
            val mDisplayMetrics =  DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
            // Clearing the field right after the metrics are read means the companion object holds
            // no Activity reference once this call returns.
            mContext = null
            val mWidthPixels = mDisplayMetrics.widthPixels
            val mHeightPixels = mDisplayMetrics.heightPixels

            // Get scaling factor to convert the pixels to DP
            val scalingFactor = mDisplayMetrics.density

            // Both sides are divided by the same density, which leaves their ratio unchanged, so
            // wide depends only on the pixel aspect. Example: 1280 x 800 px at density 2 gives 640
            // x 400 dp.
            val mDpWidth =mWidthPixels/scalingFactor
            val mDpHeight =mHeightPixels/scalingFactor

            // Uses the short side over the long side, so the result does not depend on
            // orientation. Example: 400/640 = 0.625 is not below 0.62, so wide is false, while
            // 1080/1920 = 0.5625 makes it true.
            wide = min(mDpWidth, mDpHeight) / max(mDpWidth, mDpHeight) < 0.62
            return fragment
        }
    }
}
