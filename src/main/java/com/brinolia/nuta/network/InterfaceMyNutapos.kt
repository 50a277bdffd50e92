/*
 * Declares the order-session endpoints: a form POST that creates a session, a GET whose reply Gson
 * decodes into OrderSessionsResponse, and a DELETE by id, plus the Creator that builds the proxy.
 * The data classes mirror the JSON reply. Their property names must match the server's keys unless
 * the injected Gson sets a naming policy.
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
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InterfaceMyNutapos {
    @FormUrlEncoded
    @POST("api/ordersessions/store")
    fun PostOrderSessions(
        @Field("outletid") outletid: Int,
        @Field("deviceno") deviceno: Int,
        @Field("username") username: String,
        @Field("note") note: String
    ): Flowable<ResponseBody>

    /**
     * outletid becomes a query parameter, e.g. api/ordersessions?outletid=5.
     */
    @GET("api/ordersessions")
    fun GetOrderSessions(
        @Query("outletid") outletid: Int
    ): Flowable<OrderSessionsResponse>

    /**
     * id replaces {id}, so 3 sends DELETE api/ordersessions/destroy/3.
     */
    @DELETE("api/ordersessions/destroy/{id}")
    fun DeleteOrderSessions(
        @Path("id") id: Int
    ): Flowable<ResponseBody>

    /**
     * Gson fills these classes by reflection without Kotlin's null checks, so a missing message or
     * data key can still arrive as null despite the non-null types.
     */
    data class OrderSessionsResponse(
        val success : Boolean,
        val message : String,
        val data : List<OrderSessions>,
    )

    /**
     * Only note and the three timestamp strings are declared nullable; the Int fields fall back to
     * 0 when their key is absent.
     */
    data class OrderSessions(
        val id : Int,
        val PerusahaanNo : Int,
        val DeviceID : Int,
        val DeviceNo : Int,
        val Username : String,
        val note : String?,
        val created_at : String?,
        val updated_at : String?,
        val data_status : Int,
        val deleted_at : String?
    )

    class Creator {
        @Inject fun myNutapos(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceMyNutapos {
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(InterfaceMyNutapos::class.java)
        }
    }
}
