/*
 * Payment-success screen, implemented as an activity, that sets its layout during injection setup
 * and closes when btnSelesai is pressed; its other lifecycle hooks are empty.
 */
package com.brinolia.nuta.feature.cashierphone

import android.widget.Button
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity

class SuccessPaymentFragment: BaseActivity() {
    override fun initInjection() {
        setContentView(R.layout.fragment_success_payment)
    }

    override fun initProperties() {
        findViewById<Button>(R.id.btnSelesai).setOnClickListener {
            finish()
        }
    }

    override fun initLayout() {

    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    override fun destroy() {

    }
}
