/*
 * Drives a three-page payment flow in a pager that saves fragment state, with tabs for outlet
 * info, add-on features and the cart. The constructor takes the cart, the feature lists, the
 * billing type, the live duration and top-up balance, the trial and top-up flags and the
 * activation callback. These are bundled into one FragmentData that starts with no voucher. The
 * first time a position is requested, getItem writes that position into the FragmentData, builds a
 * PembayaranPlaceHolderFragment from it and caches the fragment by position.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.activation.ActivationFragmentTransactionInterface
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import java.util.HashMap

class PembayaranPagerAdapter(fragmentManager: FragmentManager, internal val context: Context,
                             listCart: MutableList<FeatureItem>,
                             featureItem: MutableList<FeatureItem>,
                             purchasedFeature: MutableList<FeatureItem>,
                             currentBillingType: ProductOptionCard.BillingType,
                             duration: MutableLiveData<Int>,
                             topUpBalance: MutableLiveData<Double>,
                             isTrial: Boolean,
                             isTopUp: Boolean,
                             interfaceActivation: ActivationFragmentTransactionInterface
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Starts at page 0 with useVoucher false and an empty VoucherValidity. This one object is
     * handed to every newInstance call, and its var fields can be changed afterwards.
     */
    var fragmentData = FragmentData(0, context,
        listCart,
        featureItem,
        purchasedFeature,
        currentBillingType,
        duration,
        topUpBalance,
        interfaceActivation,
        isTrial,
        isTopUp,
        false,
        VoucherValidity()
    )

    private var hashMap = HashMap<Int, PembayaranPlaceHolderFragment>()

    override fun getItem(position: Int): Fragment {
        if(!hashMap.containsKey(position)){
            // The page index travels inside the shared FragmentData, so it must be set before
            // newInstance. For example, creating position 2 leaves mPageNumber at 2 until another
            // uncached position is requested.
            fragmentData.mPageNumber = position
            hashMap[position] = PembayaranPlaceHolderFragment.newInstance(fragmentData)
        }

        return hashMap[position] as Fragment
    }

    override fun getCount(): Int {
        // The count is fixed at three, matching the three title resources that getPageTitle
        // indexes, so positions run from 0 to 2.
        return 3
    }

    // The tabs name the page each position shows: the outlet's info, the add-on features, the cart.
    override fun getPageTitle(position: Int): CharSequence =
        context.getString(listOf(R.string.informasi, R.string.label_fitur_tambahan, R.string.label_keranjang)[position])

    data class FragmentData(
        var mPageNumber: Int,
        val context: Context,
        val listCart: MutableList<FeatureItem>,
        val featureItem: MutableList<FeatureItem>,
        val purchasedFeature: MutableList<FeatureItem>,
        val currentBillingType: ProductOptionCard.BillingType,
        var duration: MutableLiveData<Int>,
        var topUpBalance: MutableLiveData<Double>,
        val interfaceActivation: ActivationFragmentTransactionInterface,
        val isTrial: Boolean,
        val isTopUp: Boolean,
        var useVoucher: Boolean,
        var voucherData: VoucherValidity
    )

     interface InterfacePembayaranPagerAdapter{
        fun setData(fragmentData: FragmentData)
    }

}
