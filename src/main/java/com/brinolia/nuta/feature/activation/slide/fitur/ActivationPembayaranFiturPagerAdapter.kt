/*
 * Supplies one pager page per image in the feature's listImage and creates each placeholder
 * fragment at most once per adapter. The fragment is cached by position, so later getItem calls
 * for that position return the same instance.
 */
package com.brinolia.nuta.feature.activation.slide.fitur

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.brinolia.nuta.network.FeatureItem
import java.util.HashMap

class ActivationPembayaranFiturPagerAdapter(
    fragmentManager: FragmentManager,
    internal val context: Context,
    val data: FeatureItem
) : FragmentPagerAdapter(fragmentManager) {

    private var hashMap = HashMap<Int, ActivationPembayaranFiturPlaceholderFragment>()
    var isTablet = false

    override fun getCount(): Int {
        // The page count follows listImage, so an empty image list gives a pager with no pages.
        return data.listImage.size
    }

    override fun getItem(position: Int): Fragment {
        if(!hashMap.containsKey(position)){
            hashMap[position] = ActivationPembayaranFiturPlaceholderFragment.newInstance(position, context, data)
        }

        return hashMap[position] as Fragment
    }
}
