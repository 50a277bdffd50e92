/*
 * Declares the Retrofit calls for activation, fee, charge, feature selection, history and voucher
 * endpoints, plus a Creator that builds the proxy. Requests travel in three shapes: form fields,
 * URL query parameters, or a JSON body that the Gson converter serialises. Most calls return the
 * raw ResponseBody for the caller to parse. The feature-item and history calls have their
 * responses decoded by Gson into typed classes. Every Flowable is cold and makes its request once
 * per subscription.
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
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InterfaceCRM {
    /**
     * With no parameters, Retrofit sends this POST with an empty body, and the JSON reply is
     * mapped onto ActivationFeatureItemsResponse.
     */
    @POST("api/activation/feature-items")
    fun GetActivationFeatureItems(): Flowable<ActivationFeatureItemsResponse>

    @FormUrlEncoded
    @POST("api/activation/getToken")
    fun PostRequestActivation(
        @Field("nama") nama: String,
        @Field("email") email: String,
        @Field("alamat") alamat: String,
        @Field("masaaktif") masaaktif: String,
        @Field("kodefitur") kodefitur: String,
        @Field("devid") devid: Int,
        @Field("total") total: Int,
        @Field("sumber") sumber: String,
        @Field("voucher") voucher: String,
        @Field("tglExpired") tglexpired: String,
        @Field("force") force: Int,
        @Field("kupon") kupon: String
    ): Flowable<ResponseBody>

    /**
     * The Boolean goes out as the text true or false, and the DibebankanPelanggan key is sent
     * exactly as written, capitals included.
     */
    @FormUrlEncoded
    @POST("api/activation/update-fee")
    fun PostRequestUpdateFee(
        @Field("outletid") outletid: Int,
        @Field("fee") fee: Int,
        @Field("fee_name") fee_name: String,
        @Field("warning_balance") warning_balance: Int,
        @Field("DibebankanPelanggan") dibebankanPelanggan: Boolean
    ): Flowable<ResponseBody>

    /**
     * outlet_id is appended to the URL, so 12 requests api/activation/get-fee?outlet_id=12.
     */
    @GET("api/activation/get-fee")
    fun getFeeDetail(
        @Query("outlet_id") outlet_id: Int
    ): Flowable<ResponseBody>

    /**
     * Both charge calls take the same ChargeRequestBody, serialised to JSON by Gson; they differ
     * only in path.
     */
    @POST("api/activation/charge")
    fun PostRequestCharge(
        @Body requestBody: ChargeRequestBody
    ): Flowable<ResponseBody>

    @POST("api/activation/free")
    fun PostRequestChargeFree(
        @Body requestBody: ChargeRequestBody
    ): Flowable<ResponseBody>

    /**
     * Only the outletid query parameter is sent; the POST body is empty.
     */
    @POST("api/activation/change-to-subscription")
    fun PostChangeToSubscription (
        @Query("outletid") outletid: Int
    ): Flowable<ResponseBody>

    @POST("api/activation/change-to-per-transaction")
    fun PostChangeToPerTransaction(
        @Query("outletid") outletid: Int
    ): Flowable<ResponseBody>

    /**
     * The nine arguments are appended as query text in declaration order, e.g.
     * ?outletid=5&fitur_meja=1&… ending with total_fee.
     */
    @POST("api/activation/select-feature-trial")
    fun PostSelectFeatureTrial(
        @Query("outletid") outletid: Int,
        @Query("fitur_meja") fitur_meja: Int,
        @Query("fitur_kds") fitur_kds: Int,
        @Query("fitur_loyalty") fitur_loyalty: Int,
        @Query("fitur_accurate") fitur_accurate: Int,
        @Query("fitur_absensi") fitur_absensi: Int,
        @Query("fitur_mynutapos") fitur_mynutapos: Int,
        @Query("fitur_report") fitur_report: Int,
        @Query("total_fee") total_fee: Int
    ): Flowable<ResponseBody>

    /**
     * The parameter list matches PostSelectFeatureTrial key for key, but the two lists are
     * declared separately, so an edit to one does not reach the other.
     */
    @POST("api/activation/select-feature-per-transaction")
    fun PostSelectFeaturePerTransaction(
        @Query("outletid") outletid: Int,
        @Query("fitur_meja") fitur_meja: Int,
        @Query("fitur_kds") fitur_kds: Int,
        @Query("fitur_loyalty") fitur_loyalty: Int,
        @Query("fitur_accurate") fitur_accurate: Int,
        @Query("fitur_absensi") fitur_absensi: Int,
        @Query("fitur_mynutapos") fitur_mynutapos: Int,
        @Query("fitur_report") fitur_report: Int,
        @Query("total_fee") total_fee: Int
    ): Flowable<ResponseBody>

    /**
     * The form carries only outlet_id, and the reply is decoded by Gson into
     * ActivationHistoryResponse.
     */
    @FormUrlEncoded
    @POST("api/activation/list")
    fun postHistoryActivation(@Field("outlet_id") outletId: Int): Flowable<ActivationHistoryResponse>

    /**
     * id replaces {id} in the path, so 42 posts to api/activation/show/42.
     */
    @POST("api/activation/show/{id}")
    fun postDetailHistoryActivation(@Path("id") id: Int): Flowable<DetailHistoryActivationResponse>

    /**
     * outlet_id and voucher_code go in the form body; the reply stays raw for the caller to
     * interpret.
     */
    @FormUrlEncoded
    @POST("api/voucher/show")
    fun CheckVoucherValidity(
        @Field("outlet_id") outlet_id: Int,
        @Field("voucher_code") voucher_code: String
    ): Flowable<ResponseBody>

    class Creator {
        // Builds a fresh Retrofit and proxy on each call; the same trailing-slash rule for the
        // base URL applies as for the other Creators.
        @Inject fun newCRM(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceCRM {
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(InterfaceCRM::class.java)
        }
    }
}
