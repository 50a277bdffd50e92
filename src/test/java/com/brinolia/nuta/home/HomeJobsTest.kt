package com.brinolia.nuta.home

import com.brinolia.nuta.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeTestBase() {
    @Test
    fun bottomTabsOpenTheirScreens() {
        startHome()
        println("T pesanan " + tab(R.id.menu_pesanan))
        println("T riwayat " + tab(R.id.menu_riwayat, R.id.frame2))
        println("T menu " + tab(R.id.menu_menu))
        println("T notif " + tab(R.id.menu_notifikasi))
        println("T kasir " + tab(R.id.menu_kasir, R.id.frame))
    }
}
