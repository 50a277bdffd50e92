/*
 * Receives the install referrer service's setup result for the register activity. On success it
 * reads the referrer string, converts it through the activity's converter into refererData and
 * closes the client.
 */
package com.brinolia.nuta.feature.register

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class RegisterCloudReferrerListener(
    private val referrerClient: InstallReferrerClient,
    private val activity: RegisterCloudActivity
) : InstallReferrerStateListener {
    override fun onInstallReferrerServiceDisconnected() {
    }

    /**
     * The unsupported-feature and service-unavailable codes, and any other code, leave refererData
     * unchanged and do not end the connection.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                val response = referrerClient.installReferrer
                activity.refererData = activity.convertReferrerToJson(response.installReferrer)
                referrerClient.endConnection()
            }

            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
            }

            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
            }
        }
    }
}
