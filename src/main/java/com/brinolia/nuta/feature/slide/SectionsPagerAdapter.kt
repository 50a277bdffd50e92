/*
 * Serves the onboarding wizard's intro pages to a pager, four on tablets and six otherwise,
 * depending on istablet. Each page's fragment is created once through
 * PlaceholderFragment.newInstance and cached by position. Calls to getItem and instantiateItem are
 * logged under the "Wizard" tag, and page titles are empty strings.
 */
package com.brinolia.nuta.feature.slide

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Locale

class SectionsPagerAdapter(fm: FragmentManager, internal var mContext: Context) : FragmentPagerAdapter(fm) {
    /**
     * Must be set before the adapter is attached. ViewPager requires notifyDataSetChanged whenever
     * the count changes afterwards.
     */
    var istablet = false
    var phfHashMap: HashMap<Int, PlaceholderFragment> = HashMap()

    override fun getCount(): Int {
        // Two fewer pages on tablets; WizardGuideActivity treats index 5 as the last phone page.
        return if (istablet) 4 else 6
    }

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        if (!phfHashMap.containsKey(position)) {
            // The cache keeps the same fragment for a position across repeated getItem calls.
            phfHashMap[position] = PlaceholderFragment.newInstance(position, mContext)
        }
        Log.e("Wizard", "Get Item Position : $position")
        return phfHashMap[position]!!
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        Log.e("Wizard", "Instantiate Item Position : $position")
        return super.instantiateItem(container, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val locale = Locale.getDefault()
        return ""
    }
}
