package com.brinolia.nuta.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push-notification token, whether it has been registered with the server, and the referral
 * code given at registration.
 */
public class MySharedPreference {
    private static final String PREF_NAME = "MySharedPreference";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SUBSCRIBED = "notification_subscription";
    private static final String KEY_REFERAL = "referal_code";

    private final SharedPreferences prefs;

    public MySharedPreference(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** "" until a token is saved. */
    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public void saveNotificationSubscription(boolean subscribed) {
        prefs.edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply();
    }

    public boolean hasUserSubscribeToNotification() {
        return prefs.getBoolean(KEY_SUBSCRIBED, false);
    }

    /** "" until a code is saved. */
    public String getReferalCode() {
        return prefs.getString(KEY_REFERAL, "");
    }

    public void setReferalCode(String code) {
        prefs.edit().putString(KEY_REFERAL, code).apply();
    }
}
