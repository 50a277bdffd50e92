/*
 * Stand-in for the payment gateway's UiKitApi (a billing service, not rebuilt), written for this
 * project: only the members the app calls. The payment screen never opens, so no payment is ever
 * made: every order stays unpaid.
 */
package com.lorsaria.sdk.uikit.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

public class UiKitApi {
    private static UiKitApi defaultInstance;

    private final String merchantClientKey;
    private final String merchantUrl;

    private UiKitApi(String merchantClientKey, String merchantUrl) {
        this.merchantClientKey = merchantClientKey;
        this.merchantUrl = merchantUrl;
    }

    public static UiKitApi getDefaultInstance() {
        if (defaultInstance == null) defaultInstance = new UiKitApi("", "");
        return defaultInstance;
    }

    /** Unpaid: the launcher is not started, so no payment result ever comes back. */
    public void startPaymentUiFlow(Activity activity, ActivityResultLauncher<Intent> launcher, String snapToken) {
    }

    public static class Builder {
        private String clientKey = "";
        private String url = "";

        public Builder withMerchantClientKey(String key) {
            clientKey = key;
            return this;
        }

        public Builder withContext(Context context) {
            return this;
        }

        public Builder withMerchantUrl(String merchantUrl) {
            url = merchantUrl;
            return this;
        }

        public Builder enableLog(boolean enable) {
            return this;
        }

        public UiKitApi build() {
            defaultInstance = new UiKitApi(clientKey, url);
            return defaultInstance;
        }
    }
}
