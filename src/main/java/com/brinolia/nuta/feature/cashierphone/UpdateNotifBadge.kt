package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.feature.home.MainActivity

// Badge tampil kecuali jumlahnya tepat 0.
internal fun CashierPhoneFragment.updateNotifBadge(badgeCount: Int?) {
    (activity as? MainActivity)?.setNotifBadge(badgeCount == null || badgeCount != 0, 0)
}
