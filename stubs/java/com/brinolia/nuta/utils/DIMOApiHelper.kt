package com.brinolia.nuta.utils

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stand-in for the DIMO QR payment gateway (a payment service, not rebuilt; written for this
 * project). checkPayment answers every invoice as not paid: content.status is "PENDING", never
 * the "EXE" of a settled payment, so a sale paid by QR stays pending.
 */
class DIMOApiHelper {

    fun checkPayment(invoiceId: String?): Call<String> = UnpaidCall(invoiceId ?: "")

    private class UnpaidCall(private val invoiceId: String) : Call<String> {
        private var executed = false
        private var canceled = false

        private fun body(): String =
            "{\"content\":{\"invoiceId\":" + org.json.JSONObject.quote(invoiceId) + ",\"status\":\"PENDING\"}}"

        override fun execute(): Response<String> {
            executed = true
            return Response.success(body())
        }

        override fun enqueue(callback: Callback<String>) {
            executed = true
            callback.onResponse(this, Response.success(body()))
        }

        override fun isExecuted(): Boolean = executed

        override fun cancel() {
            canceled = true
        }

        override fun isCanceled(): Boolean = canceled

        override fun clone(): Call<String> = UnpaidCall(invoiceId)

        override fun request(): Request = Request.Builder().url("http://localhost/dimo/checkpayment").build()

        override fun timeout(): Timeout = Timeout.NONE
    }
}
