// Stand-in for the payment gateway helper library com.nutapos.midtranslib (a billing service, not
// rebuilt), written for this project. The status check answers unpaid ("pending") for every order;
// only a test's own call to CoreApi.setStatusForTest may answer otherwise.
package com.nutapos.midtranslib

import org.json.JSONObject

class ConfigFactory(val config: Config) {
    val coreApi = CoreApi()
}

class CoreApi {
    /** The order's payment status, as the gateway's status check reports it. */
    fun checkTransaction(orderId: String?): JSONObject {
        val set = testStatus[orderId]
        return JSONObject()
            .put("order_id", orderId ?: "")
            .put("transaction_status", set?.first ?: "pending")
            .put("gross_amount", set?.second ?: "0")
    }

    companion object {
        private val testStatus = HashMap<String, Pair<String, String>>()

        /** For tests only: the status (and amount) the check answers for one order. */
        @JvmStatic
        fun setStatusForTest(orderId: String, status: String, grossAmount: String) {
            testStatus[orderId] = status to grossAmount
        }
    }
}
