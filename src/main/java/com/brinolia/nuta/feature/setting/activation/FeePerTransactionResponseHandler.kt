/*
 * Parses a fee-per-transaction response body into the shared fee object and passes that object to
 * callback when code is 200. Otherwise it shows the server's message through the presenter's view.
 */
package com.brinolia.nuta.feature.setting.activation

import okhttp3.ResponseBody
import org.json.JSONObject

internal class FeePerTransactionResponseHandler(
    private val callback: (ActivationNutaposPresenter.FeePerTransactionDetail) -> Unit,
    private val fee: ActivationNutaposPresenter.FeePerTransactionDetail,
    private val presenter: ActivationNutaposPresenter
) : (ResponseBody) -> Unit {

    override fun invoke(body: ResponseBody) {
        // string() consumes the body, so it can be read only once. Malformed JSON or a missing key
        // throws JSONException out of invoke.
        val result = JSONObject(body.string())
        if (result.getInt("code") == 200) {
            val data = result.getJSONObject("data")
            fee.tax_name = data.getString("tax_name")
            fee.normal_fee = data.getDouble("normal_fee")
            fee.service_fee = data.getDouble("service_fee")
            // The flag is inverted into an int: charged_to_customer true stores 0, and false
            // stores 1.
            fee.charged_to_customer = if (data.getBoolean("charged_to_customer")) 0 else 1
            callback(fee)
        } else {
            // On this path callback is never called, and the fee object is left unchanged.
            val message = result.getString("message")
            presenter.mvpView?.setMessage(message)
        }
    }
}
