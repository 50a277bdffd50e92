package com.brinolia.nuta.cashier

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CashierJobsTest : CashierTestBase() {
    @Test
    fun picksAnItem() {
        item("Es Teh", 5000.0)
        val cashier = openCashier()
        cashier.tapItem("Es Teh")
        assertEquals(listOf("Es Teh"), cashier.getSale().Details_Item.map { it.ItemName })
        assertEquals(5000.0, cashier.getSale().Total, 0.0)
    }
}
