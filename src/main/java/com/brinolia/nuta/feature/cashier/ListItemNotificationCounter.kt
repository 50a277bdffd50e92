package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.ChangeLog
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterPromo

/**
 * The bell of the item list counts external sales, today's promos, the tips switched on ('1' in
 * ShowTips) and the change log; each refresh below recounts and hands the four to the list.
 */
private fun refreshNotificationCounter(fragment: ListItemFragment, externalSaleSize: Int? = null) {
    val ctx = fragment.context ?: return
    val external = externalSaleSize ?: if (ExternalSales.isNotEmpty(ctx)) ExternalSales.getExternalSaleNotif(ctx).list.size else 0
    val tips = GoposOptions().getOptions(ctx).ShowTips.count { it == '1' }
    fragment.setNotificationCounter(
        external, MasterPromo.getListPromoToday(ctx).size, tips, ChangeLog().getChangeLog(ctx).size
    )
}

internal fun updateExternalSaleSize(fragment: ListItemFragment, size: Int) = refreshNotificationCounter(fragment, size)

internal fun refreshPromoList(fragment: ListItemFragment) = refreshNotificationCounter(fragment)

internal fun refreshTipsAndChangeLog(fragment: ListItemFragment) = refreshNotificationCounter(fragment)
