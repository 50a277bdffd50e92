/*
 * Renders one page of the registration-success slideshow, picking the image, texts, colours and
 * margins from the page number stored in its arguments. onCreate reads that number and
 * initProperties lays out the already created view, sending pages 0, 1 and 3 through bottomOnly,
 * page 2 through its own link layout and page 4 through lastPage. The companion factory stores the
 * supplied context in a field shared by all instances, and the start button on the last page later
 * relies on it. So the context from the most recent newInstance call is the one every page sees.
 */
package com.brinolia.nuta.feature.slide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * A placeholder fragment containing a simple view.
 */
class RegisterSuccessPlaceholderFragment : BaseFragment() {

    /**
     * Stays 0 when no arguments were set, so such a fragment shows the first page.
     */
    private var mPageNumber: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // getInt yields 0 if the key is missing from the bundle.
            mPageNumber = args.getInt(REGISTER_ARG_SECTION_NUMBER)
        }
    }

    override fun initInjection(activity: BaseActivity) {
        activity.activityComponent?.inject(this)
    }

    /**
     * textColor is a colour resource id, resolved against the current context before it is
     * applied, so the view must already exist.
     */
    private fun setTvColor(textColor: Int) {
        requireView().findViewById<TextView>(R.id.tvRegisterSuccessBottom).setTextColor(ContextCompat.getColor(requireContext(), textColor))
    }

    override fun initProperties(view: View) {
        // The last-page panel is shown only for page 4; bottomOnly and the page 2 branch hide it
        // again, so this line decides visibility only for page 4 and for numbers outside 0 to 4.
        val lastPage = requireView().findViewById<View>(R.id.viewLastPage)

        lastPage.visibleIf(mPageNumber == 4)

        // Each text has a tablet and a phone version that differ only in where the lines break.
        val str1 = if (isTablet) "Selamat,\nKamu berhasil registrasi AppKasir" else "Selamat,\nKamu berhasil registrasi \nAppKasir"
        val str2 = if (isTablet) "Kamu mendapatkan Uji Coba Gratis (Free Trial) 14 hari\nterhitung mulai hari ini" else "Kamu mendapatkan\nUji Coba Gratis\n(Free Trial) 14 hari\nterhitung mulai hari ini"
        val str3 = if (isTablet) "Kamu mendapatkan Gratis Saldo Top Up senilai Rp 10.000" else "Kamu mendapatkan\nGratis Saldo Top Up\nsenilai Rp 10.000"
        val str4 = if (isTablet) "Tenang aja,\nsudah kami buatkan beberapa produk contoh beserta fotonya dan\ndata standar lainnya agar kamu bisa langsung mencoba bertransaksi" else "Tenang aja,\n\nsudah kami buatkan\nbeberapa produk contoh\nbeserta fotonya dan data standar\nlainnya agar kamu bisa langsung\nmencoba bertransaksi"

        // Numbers outside 0 to 4 match no branch, leaving the layout's default image and texts
        // with the panel hidden.
        when (mPageNumber) {
            0 -> bottomOnly(str1, R.drawable.ic_register_succes1)
            1 -> bottomOnly(str2, R.drawable.ic_register_succes2)
            2 -> {
                // A bottom margin of -25 pixels pulls the following view up toward the image.
                // Assigning the params back makes the view lay itself out again.
                val layoutParams = requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 0, -25)
                requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).layoutParams = layoutParams
                requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).setImageResource(R.drawable.ic_register_succes3)
                requireView().findViewById<TextView>(R.id.tvRegisterSuccessTop).visibility = View.VISIBLE
                // On this page the top text carries the message, and the bottom text becomes a
                // green label that opens a web page when tapped.
                requireView().findViewById<TextView>(R.id.tvRegisterSuccessBottom).text = "Lebih Tahu"
                requireView().findViewById<TextView>(R.id.tvRegisterSuccessTop).text = str3
                setTvColor(R.color.nuta_green_text)

                val lastViewPage = requireView().findViewById<View>(R.id.viewLastPage)
                lastViewPage.gone()
                // The click hands a web address to whatever app handles ACTION_VIEW.
                requireView().findViewById<TextView>(R.id.tvRegisterSuccessBottom).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View) {
                        val openURL = Intent(Intent.ACTION_VIEW)
                        openURL.data = Uri.parse("https://www.shop.example/harga")
                        startActivity(openURL)
                    }
                })
            }
            3 -> {
                // Only phones get the 180-pixel bottom margin. It is set before bottomOnly, which
                // leaves margins untouched.
                if (!isTablet) {
                    val layoutParams = requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, 0, 0, 180)
                    requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).layoutParams = layoutParams
                }
                bottomOnly(str4, R.drawable.ic_register_succes4)
            }
            4 -> lastPage()
        }
    }

    /**
     * Shared layout for pages 0, 1 and 3: sets the image, puts the text in the bottom view in
     * black, and hides both the top text and the last-page panel.
     */
    private fun bottomOnly(txt: String, img: Int) {
        requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).setImageResource(img)
        requireView().findViewById<TextView>(R.id.tvRegisterSuccessTop).gone()
        requireView().findViewById<TextView>(R.id.tvRegisterSuccessBottom).text = txt
        setTvColor(R.color.black)

        val lastViewPage = requireView().findViewById<View>(R.id.viewLastPage)
        lastViewPage.gone()
    }

    /**
     * Hides the three slide widgets and fills the panel with the company name and registration
     * username taken from getGoposOptions.
     */
    private fun lastPage() {
        requireView().findViewById<TextView>(R.id.tvRegisterSuccessBottom).gone()
        requireView().findViewById<TextView>(R.id.tvRegisterSuccessTop).gone()
        requireView().findViewById<ImageView>(R.id.ivRegisterSuccess).gone()
        requireView().findViewById<View>(R.id.viewLastPage).apply {
            findViewById<TextView>(R.id.tvCompanyName).text = getGoposOptions().CompanyName
            findViewById<TextView>(R.id.tvUsername).text = getGoposOptions().UsernameRegistrasi
            findViewById<Button>(R.id.btnStart).setOnClickListener {
                // Casts the shared context to RegisterSuccessActivity, so this fragment must be
                // created from that activity or the click throws ClassCastException. The new outlet's
                // Admin goes in logged in, as the launcher lets it in (the home screen reads its rights).
                LoginHelper.getInstance().setLoggedInUser(DBAdapter.getInstance(mContext).daortUser.queryForEq("Username", "Admin").firstOrNull())
                startActivity(Intent(mContext as RegisterSuccessActivity, MainActivity::class.java))
            }
        }
    }

    override fun destroy() {}

    override fun initLayout(): Int {
        return R.layout.fragment_register_success_placeholder
    }

    companion object {

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        val REGISTER_ARG_SECTION_NUMBER = "register_arg_section_number"
        /**
         * This field lives in the companion, not in each instance, so each newInstance call
         * replaces it for every fragment of this class, including ones already shown.
         */
        private var mContext: Context? = null
        private var wide = false

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Int, context: Context): RegisterSuccessPlaceholderFragment {
            // The page number goes into the arguments bundle so it survives re-creation of the
            // fragment by the FragmentManager, unlike the companion fields.
            val fragment = RegisterSuccessPlaceholderFragment()
            val args = Bundle()
            args.putInt(REGISTER_ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            mContext = context
            val displayMetrics = DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

            //Check whether app is running in wide screen or not
            val widthPixel = displayMetrics.widthPixels.toFloat()
            val heightPixel = displayMetrics.heightPixels.toFloat()
            val density = displayMetrics.density
            val widthDp = widthPixel / density
            val heightDp = heightPixel / density
            val smallestWidth = Math.min(widthDp, heightDp)
            val largestWidth = Math.max(widthDp, heightDp)

            wide = smallestWidth / largestWidth < 0.62
            return fragment
        }
    }
}
