/*
 * Supplies the five pages of the registration-success slideshow to a pager, creating each page's
 * fragment through RegisterSuccessPlaceholderFragment.newInstance with the adapter's context.
 * Pages are cached by position so later requests for the same index reuse one instance, and every
 * page title is an empty string.
 */
package com.brinolia.nuta.feature.slide

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Locale

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class RegisterSuccessPagerAdapter(fragmentManager: FragmentManager, internal val context: Context) : FragmentPagerAdapter(fragmentManager) {
    /**
     * Holds one fragment per page index and never removes entries, so a page keeps its first
     * instance for the adapter's lifetime.
     */
    private var hashMap: HashMap<Int, RegisterSuccessPlaceholderFragment> = HashMap()
    var isTablet = false

    /**
     * Creates the fragment on first request for a position, then returns the cached one, so the
     * map lookup after the check is never null.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        if (!hashMap.containsKey(position)) {
            hashMap[position] = RegisterSuccessPlaceholderFragment.newInstance(position, context)
        }
        return hashMap[position]!!
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        return super.instantiateItem(container, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val locale = Locale.getDefault()

        return ""
    }

    override fun getCount(): Int {
        // Five pages match page numbers 0 to 4 handled by the fragment, where 4 is the final panel
        // with the start button.
        return 5
    }
}
