/*
 * Shows a three-page pager that presents the cloud report, with left and right arrow buttons and a
 * button that opens the backend login page in another app. The adapter's list of pages is filled
 * once in initProperties. The page-change listener and both arrow listeners read adapter.count to
 * decide the bounds, so they keep working if pages are added. The date-period methods required by
 * InterfacePeriodeFragment do nothing here.
 */
package com.brinolia.nuta.feature.report

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import java.util.Date

class ReportCloudFragment : BaseFragment(), InterfacePeriodeFragment {
    override fun initInjection(activity: BaseActivity) {}

    override fun initLayout(): Int = R.layout.fragment_report_cloud

    /**
     * Shared by the pager and by the arrow listeners, which use its count as the last-page bound.
     */
    lateinit var adapter: AdapterCloudInfo

    override fun initProperties(view: View) {
        adapter =
                AdapterCloudInfo(childFragmentManager)
        // All setup runs only while the fragment has a context; if context is null, no pages or
        // listeners are set.
        context?.let { context ->

            val title_list = arrayOf("NutaCloud", "", "Dashboard Intuitif")
            val description_list = arrayOf(
                    "Menu ini memungkinkan Anda untuk melihat laporan bisnis semua outlet di manapun dan kapanpun",
                    "Ketika alamat website langsung di smartphone, tablet, maupun desktop. login lah dengan username dan password anda.",
                    "Lihat Kondisi Perusahaan dalam satu layar di berbagai device")
            // A nullable array is used because getDrawable may return null, so a page can receive
            // a null image.
            val image_list = arrayOfNulls<Drawable>(3)
            image_list[0] = ContextCompat.getDrawable(context, R.drawable.lihatcloud1)
            image_list[1] = ContextCompat.getDrawable(context, R.drawable.lihatcloud2)
            image_list[2] = ContextCompat.getDrawable(context, R.drawable.lihatcloud3)

            val list: ArrayList<PageCloudFragment> = arrayListOf()
            // The inclusive range 0..2 matches the three entries in each array; adding a page
            // means extending all three arrays and this range.
            for (i in 0..2) {
                val title_item = title_list[i]
                val description_item = description_list[i]
                val image_item = image_list[i]
                list.add(PageCloudFragment(title_item, description_item, image_item))
            }
            // The adapter is attached first, then given the pages, and notifyDataSetChanged makes
            // the pager pick up the count of 3.
            requireView().findViewById<ViewPager>(R.id.viewPagger).adapter = adapter
            adapter.fragments = list
            adapter.notifyDataSetChanged()

            requireView().findViewById<ViewPager>(R.id.viewPagger).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // With three pages, position 0 hides the left arrow, position 2 hides the right
                // arrow, and position 1 shows both; until the first page change, button visibility
                // comes from the layout.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        requireView().findViewById<ImageButton>(R.id.btnLeft).visibility = View.INVISIBLE
                        requireView().findViewById<ImageButton>(R.id.btnRight).visibility = View.VISIBLE
                    } else if (position == adapter.count - 1) {
                        requireView().findViewById<ImageButton>(R.id.btnLeft).visibility = View.VISIBLE
                        requireView().findViewById<ImageButton>(R.id.btnRight).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<ImageButton>(R.id.btnLeft).visibility = View.VISIBLE
                        requireView().findViewById<ImageButton>(R.id.btnRight).visibility = View.VISIBLE

                    }
                }

            })

            requireView().findViewById<ImageButton>(R.id.btnLeft).setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    // Stops at the first page: on item 0 the click does nothing.
                    if (requireView().findViewById<ViewPager>(R.id.viewPagger).currentItem > 0) {
                        requireView().findViewById<ViewPager>(R.id.viewPagger).setCurrentItem(
                                requireView().findViewById<ViewPager>(R.id.viewPagger).currentItem - 1, true)

                    }
                }
            })

            requireView().findViewById<ImageButton>(R.id.btnRight).setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    // Stops at the last page: with 3 pages, a click on item 2 does nothing because
                    // 2 is not below 2.
                    if (requireView().findViewById<ViewPager>(R.id.viewPagger).currentItem < adapter.count - 1) {
                        requireView().findViewById<ViewPager>(R.id.viewPagger).setCurrentItem(
                                requireView().findViewById<ViewPager>(R.id.viewPagger).currentItem + 1, true)
                    }
                }
            })

            requireView().findViewById<Button>(R.id.btnSee).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val viewIntent = Intent()
                    // A generic VIEW action lets the system choose which app handles the URI.
                    viewIntent.setAction("android.intent.action.VIEW")
                    // The URI is the host_backend string plus the login path, with v set to
                    // PerusahaanID and u set to UsernameRegistrasi, joined by plain string
                    // concatenation.
                    viewIntent.data = Uri.parse(getString(R.string.host_backend) + "/authentication/loginv2?v=" + goposOptions.PerusahaanID + "&u=" + goposOptions.UsernameRegistrasi)
                    startActivity(viewIntent)

                }
            })


        }

    }

    override fun destroy() {
    }

    /**
     * Empty because these pages do not depend on a date range.
     */
    override fun setPeriode(date1: Date, date2: Date) {

    }

    override fun setSingleDate(date1: Date) {

    }

    /**
     * Serves the PageCloudFragment instances stored in fragments, returning the same instance for
     * a given position.
     */
    inner class AdapterCloudInfo(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Empty until initProperties assigns the pages, so getCount returns 0 before that.
         */
        var fragments: ArrayList<PageCloudFragment> = arrayListOf()

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title comes from the page itself, so a page built with an empty title gives an
            // empty tab title.
            return fragments[position].title
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

}
