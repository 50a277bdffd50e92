/*
 * Declares one form-encoded POST that sends a token with outlet and device values to
 * firebase/register, plus a Creator that builds the Retrofit proxy from a base URL, client and
 * Gson. The call returns a cold Flowable that emits the raw response body.
 */
package com.brinolia.nuta.network

import com.google.gson.Gson
import io.reactivex.Flowable
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface InterfaceBackend {
    /**
     * outlet and deviceno are Strings here, so numeric values must be converted before the call.
     */
    @FormUrlEncoded
    @POST("firebase/register")
    fun PostRegisterFirebase(
        @Field("token") token: String,
        @Field("outlet") outlet: String,
        @Field("deviceno") deviceno: String
    ): Flowable<ResponseBody>

    class Creator {
        @Inject fun newBackend(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceBackend {
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(InterfaceBackend::class.java)
        }
    }
}
