/*
 * Renders a preview of receipts: a fee line, the company header, up to four footnotes and the
 * company logo, copied into two parallel receipt panels. newInstance copies the fee detail and the
 * receipt mode from an activation event onto the fields. initProperties reads those fields when it
 * builds the view. The mode then decides the layout. PELANGGAN or OUTLET widens one panel and
 * hides the other. ALL shows both panels side by side on tablets, or a tabbed pager on phones.
 */
package com.brinolia.nuta.feature.activation

import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.activation.slide.third.ActivationThirdPagerAdapter
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus

class PreviewNotaFragment : BaseFragment(), InterfaceBackHandling {

    /**
     * ALL is the default mode when no event sets one.
     */
    enum class PREVIEW_NOTA { PELANGGAN, OUTLET, ALL }

    /**
     * Holds an empty detail until newInstance replaces it, so initProperties always has fee values
     * to read.
     */
    private var feeDetail = ActivationNutaposPresenter.FeePerTransactionDetail()
    private var currentNota = PREVIEW_NOTA.ALL

    override fun destroy() {}

    /**
     * Queues a pop of this fragment's own child back stack, then returns false whether or not
     * anything was there to pop.
     */
    override fun backPress(): Boolean {
        childFragmentManager.popBackStack()
        return false
    }

    override fun initLayout(): Int {
        return R.layout.fragment_preview_nota
    }

    override fun initInjection(activity: BaseActivity) {}

    override fun initProperties(view: View) {

        // Fee
        requireView().findViewById<TextView>(R.id.tvFeeName)?.text = if (feeDetail.tax_name.trim() == "") "Biaya Jasa Aplikasi" else feeDetail.tax_name
        // The service fee wins only when it is above zero. For example, service_fee 0 and
        // normal_fee 500 shows the 500 formatted by toRp.
        requireView().findViewById<TextView>(R.id.tvFeeTotal)?.text = (if (feeDetail.service_fee > 0) feeDetail.service_fee else feeDetail.normal_fee).toRp(requireContext(), true)

        // Company info and foot notes
        val g_opt = getGoposOptions()
        // Each option value is paired with two TextViews, one in each receipt panel; the ids
        // ending in 2 belong to the second panel.
        val arText = mapOf(
            requireView().findViewById<TextView>(R.id.tvCompanyName) to g_opt.CompanyName,
            requireView().findViewById<TextView>(R.id.tvCompanyAddress) to g_opt.CompanyAddress,
            requireView().findViewById<TextView>(R.id.tvCompanyPhone) to g_opt.CompanyPhone,
            requireView().findViewById<TextView>(R.id.tvFootNoteSatu) to g_opt.FootNoteSatu,
            requireView().findViewById<TextView>(R.id.tvFootNoteDua) to g_opt.FootNoteDua,
            requireView().findViewById<TextView>(R.id.tvFootNoteTiga) to g_opt.FootNoteTiga,
            requireView().findViewById<TextView>(R.id.tvFootNoteEmpat) to g_opt.FootNoteEmpat,

            requireView().findViewById<TextView>(R.id.tvCompanyName2) to g_opt.CompanyName,
            requireView().findViewById<TextView>(R.id.tvCompanyAddress2) to g_opt.CompanyAddress,
            requireView().findViewById<TextView>(R.id.tvCompanyPhone2) to g_opt.CompanyPhone,
            requireView().findViewById<TextView>(R.id.tvFootNoteSatu2) to g_opt.FootNoteSatu,
            requireView().findViewById<TextView>(R.id.tvFootNoteDua2) to g_opt.FootNoteDua,
            requireView().findViewById<TextView>(R.id.tvFootNoteTiga2) to g_opt.FootNoteTiga,
            requireView().findViewById<TextView>(R.id.tvFootNoteEmpat2) to g_opt.FootNoteEmpat,
        )

        // Empty values leave the layout's own text in place. The cast throws if an option value is
        // not a String.
        arText.forEach { (txt, s) -> if ((s as String).isNotEmpty() && txt != null) txt.text = s }

        val context = requireContext()
        // On Android Q and later this uses the app-specific Pictures directory, and on older
        // versions the public Pictures directory. CompanyLogoLink is appended with no separator
        // added. On Q and later, a null directory or context puts the text "null" into the path.
        val urlImage = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { "${getContext()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}" } else { "${ Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES) }"}) +"${g_opt.CompanyLogoLink}"

        if (g_opt.CompanyLogoLink.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivCompanyLogo)?.let {
                // A signature taken from the current time gives every load a fresh cache key. A
                // logo file replaced at the same path is therefore read again rather than served
                // from Glide's cache.
                Glide.with(context).load(urlImage).apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis().toString()))).into(it)
            }
            requireView().findViewById<ImageView>(R.id.ivCompanyLogo2)?.let {
                Glide.with(context).load(urlImage).apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis().toString()))).into(it)
            }
        }

        if (currentNota == PREVIEW_NOTA.PELANGGAN) {
            // The cast requires the panel's parent to be a LinearLayout. Assigning the changed
            // params back is what applies the new 0.6 weight.
            val lp = requireView().findViewById<View>(R.id.layout_preview_nota_left).layoutParams as LinearLayout.LayoutParams
            lp.weight = 0.6f
            requireView().findViewById<View>(R.id.layout_preview_nota_left).layoutParams = lp
            requireView().findViewById<View>(R.id.layout_preview_nota_left).visible()
            requireView().findViewById<View>(R.id.layout_preview_nota_right).gone()
            requireView().findViewById<RelativeLayout>(R.id.llContainerAllNota)?.let { it.gone() }
        } else if (currentNota == PREVIEW_NOTA.OUTLET) {
            // Mirrors the PELANGGAN branch with the right panel widened and the left one hidden.
            val lp = requireView().findViewById<View>(R.id.layout_preview_nota_right).layoutParams as LinearLayout.LayoutParams
            lp.weight = 0.6f
            requireView().findViewById<View>(R.id.layout_preview_nota_right).layoutParams = lp
            requireView().findViewById<View>(R.id.layout_preview_nota_right).visible()
            requireView().findViewById<View>(R.id.layout_preview_nota_left).gone()
            requireView().findViewById<RelativeLayout>(R.id.llContainerAllNota)?.let { it.gone() }
        } else {
            // Tablets show both panels together and leave the pager container's visibility as the
            // layout set it.
            if (isTablet()) {
                requireView().findViewById<View>(R.id.layout_preview_nota_right).visible()
                requireView().findViewById<View>(R.id.layout_preview_nota_left).visible()
            }
            else {
                requireView().findViewById<View>(R.id.layout_preview_nota_right).gone()
                requireView().findViewById<View>(R.id.layout_preview_nota_left).gone()
                requireView().findViewById<RelativeLayout>(R.id.llContainerAllNota)?.let { it.visible() }

                // On phones both receipts are shown through the pager instead. Its adapter is
                // given the activity's fragment manager and told this is not a tablet.
                val adapter = ActivationThirdPagerAdapter(requireActivity().supportFragmentManager, requireContext())
                adapter.isTablet = isTablet()
                requireView().findViewById<ViewPager>(R.id.vpActivationThird)?.adapter = adapter
                // The tabs are built from the adapter's pages once the pager has its adapter.
                requireView().findViewById<TabLayout>(R.id.tlActivationThird)?.setupWithViewPager(requireView().findViewById(R.id.vpActivationThird))
            }
        }

        // Closing goes through the activity's back handling rather than removing this fragment
        // directly.
        requireView().findViewById<LinearLayout>(R.id.btnCloseThird)?.setOnClickListener { activity?.onBackPressed() }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: EventActivationStatus): PreviewNotaFragment {
            val fragment = PreviewNotaFragment()
            fragment.feeDetail = data.feeDetail
            fragment.currentNota = data.currentNota
            return fragment
        }
    }
}
