/*
 * Adds an access_token query parameter to outgoing OkHttp requests, except those whose URL
 * contains one of the path fragments listed in init. The token is read from SessionManager once,
 * when the interceptor is built, and that same value goes on every later request.
 */
package com.brinolia.nuta.network

import android.content.Context
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.SessionManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(context: Context) : Interceptor {
    private val accessToken: String?
    private val urls: Array<String>
    var sessionManager: SessionManager

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val origin: HttpUrl = request.url
        var url: HttpUrl = origin.newBuilder().build()
        var path = origin.toString()
        var validPath: Boolean = false
        // This is a plain substring test on the whole URL, so a fragment matching anywhere, even
        // in the query, exempts the request; for example, .../api/v1/terms also contains
        // api/v1/term.
        for (i in urls) {
            if (path.contains(i)) {
                validPath = true
            }
        }

        if (!validPath) {
            url =
                origin.newBuilder().addQueryParameter("access_token", accessToken).build()
        }


        return chain.proceed(request.newBuilder().url(url).build())
    }

    init {
        sessionManager = SessionManager(context)
        // Requests to these endpoints are sent without the access_token query parameter
        urls = arrayOf(
            "users/auth/facebook/callback",
            "users/auth/twitter_access_token/callback",
            "api/v1/members/register",
            "api/v1/app/settings",
            "oauth/token",
            "users/password",
            "api/v1/term"
        )
        accessToken = sessionManager.getString(Contants.ACCESS_TOKEN, "")
    }


}
