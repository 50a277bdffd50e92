/*
 * Feeds a fragment pager with exactly two placeholder pages. Each page's fragment is created on
 * first request and cached by position in a map, so later getItem calls for the same position
 * return the same instance.
 */
package com.brinolia.nuta.feature.activation.slide.third

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.HashMap
import java.util.Locale

class ActivationThirdPagerAdapter(fragmentManager: FragmentManager, internal val context: Context) :
    FragmentStatePagerAdapter(fragmentManager) {
    private var hashMap = HashMap<Int, ActivationThirdPlaceHolderFragment>()

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        // Lazy creation also passes the adapter's context, which newInstance needs in order to
        // measure the display.
        if(!hashMap.containsKey(position))
            hashMap[position] = ActivationThirdPlaceHolderFragment.newInstance(position, context)
        return hashMap[position] as Fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        Locale.getDefault()
        return ""
    }
    var isTablet : Boolean = false
}
