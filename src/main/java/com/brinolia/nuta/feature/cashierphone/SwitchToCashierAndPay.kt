package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.feature.home.MainActivity

import kotlinx.coroutines.delay

// Pindah ke tab pertama, tunggu sebentar, lalu panggil callBtnBayar.
internal suspend fun CashierPhoneFragment.switchToCashierAndPay() {
    (activity as? MainActivity)?.switchBottomNavigation(0)
    // Waits 50 ms after switching tabs before receiptFragment is used. If receiptFragment is null,
    // nothing is paid.
    delay(50)
    receiptFragment?.callBtnBayar()
}
