/*
 * Declares the Retrofit calls for the login, registration and outlet endpoints, plus a Creator
 * that builds a working InterfaceAPI from a base URL, an OkHttpClient and a Gson. Every method
 * sends a form-encoded POST whose keys are the short strings in its @Field annotations. Each
 * returns a cold Flowable that only makes the request when subscribed, emits the raw ResponseBody
 * on a 2xx status and errors otherwise. No typed response is declared, so callers read and parse
 * each body themselves.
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

interface InterfaceAPI {
    @FormUrlEncoded
    @POST("login/auth")
    fun PostLogin(
        @Field("u") username: String,
        @Field("p") password: String,
        @Field("c") perusahaanid: String
    ): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("login/checkcompany")
    fun PostCheckCompany(
        @Field("c") perusahaanid: String
    ): Flowable<ResponseBody>

    /**
     * All thirteen parameters are non-null Strings, so every key is always present in the body; an
     * empty string is still sent, as a key with no value.
     */
    @FormUrlEncoded
    @POST("registration/new")
    fun PostRegisterNew(
        @Field("i") androidid: String,
        @Field("c") companyname: String,
        @Field("o") outletname: String,
        @Field("a") companyadress: String,
        @Field("u") username: String,
        @Field("p") password: String,
        @Field("e") companyemail: String,
        @Field("h") phone: String,
        @Field("j") jenisbisnis: String,
        @Field("devtype") device_type: String,
        @Field("devname") device_name: String,
        @Field("versioncode") versionCode: String,
        @Field("referalcode") referalCode: String
    ): Flowable<ResponseBody>

    /**
     * The Int outletid is written into the form as decimal text, so 7 goes out as o=7. Here key i
     * carries a username, while in PostRegisterNew and PostRegisterCancel it carries androidid, so
     * keys must be matched per method.
     */
    @FormUrlEncoded
    @POST("registration/confirm")
    fun PostRegisterConfirm(
        @Field("c") perusahaanid: String,
        @Field("u") usernameregister: String,
        @Field("o") outletid: Int,
        @Field("i") username: String,
        @Field("k") kode: String
    ): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("registration/cancel")
    fun PostRegisterCancel(
        @Field("u") username: String,
        @Field("o") outletid: Int,
        @Field("c") perusahaanid: String,
        @Field("i") androidid: String
    ): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("registration/saveRegistration")
    fun SaveRegisterPersonalData(
        @Field("n") name: String,
        @Field("e") email: String,
        @Field("nh") numberphone: String,
        @Field("rc") referalcode: String
    ): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("outlets/getlist")
    fun GetOutlets(
        @Field("c") perusahaanid: String,
        @Field("u") username: String
    ): Flowable<ResponseBody>

    /**
     * This call uses du and dn rather than the u key used elsewhere; a one-letter key has no
     * shared meaning across endpoints.
     */
    @FormUrlEncoded
    @POST("login/setactiveoutlet")
    fun PostSetActiveOutlet(
        @Field("du") username: String,
        @Field("o") outletid: Int,
        @Field("i") androidid: String,
        @Field("dn") device_number: Int,
        @Field("devtype") device_type: String,
        @Field("devname") device_name: String
    ): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("info/getname")
    fun GetInfoOutlet(
        @Field("c") perusahaanid: String,
        @Field("o") outletid: String
    ): Flowable<ResponseBody>

    /**
     * perusahaanid is an Int here but a String in PostLogin and GetOutlets; both end up as the
     * same kind of text in the form.
     */
    @FormUrlEncoded
    @POST("outlets/create")
    fun PostCreateOutlet(
        @Field("i") androidid: String,
        @Field("c") perusahaanid: Int,
        @Field("u") username: String,
        @Field("n") outletname: String,
        @Field("a") outletadress: String,
        @Field("devtype") device_type: String,
        @Field("devname") device_name: String
    ): Flowable<ResponseBody>

    class Creator {
        // Each call builds a fresh Retrofit and proxy. Retrofit throws if a base URL with a path
        // does not end in a slash, and relative paths such as login/auth are resolved against it.
        @Inject fun newAPI(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceAPI {
            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(InterfaceAPI::class.java)
        }
    }
}
