/*
 * Inflates the fragment_stok_receipt layout as a stock receipt panel; newInstance stores the given
 * StokInterface, which onCreateView does not use.
 */
package com.brinolia.nuta.feature.stock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brinolia.nuta.R

class StokReceiptFragment : Fragment() {
    /**
     * Null unless the fragment was built through newInstance.
     */
    var stokInterface: StokInterface? = null

    companion object {
        fun newInstance(itf: StokInterface): StokReceiptFragment {
            val fragment = StokReceiptFragment()
            fragment.stokInterface = itf
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stok_receipt, container, false)
    }
}
