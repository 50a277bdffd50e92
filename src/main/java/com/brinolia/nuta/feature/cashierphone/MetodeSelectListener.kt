/*
 * AdapterMetodeInterface implementation whose onClickMetode callback ignores the selected
 * MasterOpsiMakan.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.dataclass.MasterOpsiMakan

class MetodeSelectListener : ReceiptPhoneFragment.AdapterMetodeInterface {
    override fun onClickMetode(masterOpsiMakan: MasterOpsiMakan) {
    }
}
