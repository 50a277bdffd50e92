/*
 * Supplies three ActivationSecondPlaceHolderFragment pages to a view pager. Each page is built
 * once per position and reused from a map after that.
 */
package com.brinolia.nuta.feature.activation.slide.second

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.brinolia.nuta.feature.activation.ActivationFragmentTransactionInterface

import java.util.HashMap
import java.util.Locale

class ActivationSecondPagerAdapter(
    fragmentManager: FragmentManager,
    internal val context: Context,
    private val interfaceActivation: ActivationFragmentTransactionInterface
) : FragmentStatePagerAdapter(fragmentManager) {
    var isTablet = false
    /**
     * Cache keyed by page position. Entries are never removed, so a position keeps its first
     * fragment for the adapter's lifetime.
     */
    private var hashMap: HashMap<Int, ActivationSecondPlaceHolderFragment> = HashMap()

    /**
     * On the first request for position 2, newInstance(2, context, interfaceActivation) is stored;
     * later calls return that same object.
     */
    override fun getItem(position: Int): Fragment {
        if (!hashMap.containsKey(position)) {
            hashMap[position] =
                ActivationSecondPlaceHolderFragment.newInstance(position, context, interfaceActivation)
        }
        return hashMap[position] as Fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        Locale.getDefault()
        // Every page gets an empty title.
        return ""
    }

    override fun getCount(): Int {
        // Page positions run from 0 to 2.
        return 3
    }
}
