/*
 * Declares form-encoded POSTs under the aktivasi path, plus a Creator that builds the proxy from a
 * base URL, client and Gson. Every call returns a cold Flowable that emits the raw ResponseBody.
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

interface InterfaceVisitNutapos {
    /**
     * The key set is the same as InterfaceCRM.PostRequestActivation without total, so key changes
     * on one side are not reflected in the other.
     */
    @FormUrlEncoded
    @POST("aktivasi/pesanaktivasi")
    fun PostActivation(
        @Field("nama") nama: String,
        @Field("email") email: String,
        @Field("alamat") alamat: String,
        @Field("masaaktif") masaaktif: String,
        @Field("kodefitur") kodefitur: String,
        @Field("devid") devid: Int,
        @Field("sumber") sumber: String,
        @Field("voucher") voucher: String,
        @Field("tglExpired") tglexpired: String,
        @Field("force") force: Int,
        @Field("kupon") kupon: String
    ): Flowable<ResponseBody>

    /**
     * Compared with PostActivation, this call adds fituraktifsampai and drops voucher and force;
     * Retrofit writes the fields in this parameter order.
     */
    @FormUrlEncoded
    @POST("aktivasi/pesanfitur")
    fun PostActivaFeature(
        @Field("sumber") sumber: String,
        @Field("tglExpired") tglexpired: String,
        @Field("fituraktifsampai") fituraktifsampai: String,
        @Field("nama") nama: String,
        @Field("alamat") alamat: String,
        @Field("email") email: String,
        @Field("kupon") kupon: String,
        @Field("devid") devid: Int,
        @Field("masaaktif") masaaktif: String,
        @Field("kodefitur") kodefitur: String
    ): Flowable<ResponseBody>

    /**
     * Posts to the same aktivasi/pesanfitur path as PostActivaFeature, but with only kodebooking
     * in the body.
     */
    @FormUrlEncoded
    @POST("aktivasi/pesanfitur")
    fun CekAktivaTable(
        @Field("kodebooking") kodebooking: String
    ): Flowable<ResponseBody>

    class Creator {
        // Builds a fresh Retrofit and proxy on each call; relative paths such as
        // aktivasi/pesanaktivasi resolve against the given base URL.
        @Inject fun newVisitNutapos(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceVisitNutapos {
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(InterfaceVisitNutapos::class.java)
        }
    }
}
