/*
 * Declares the app's HTTP API as a Retrofit interface and builds its implementation. Each abstract
 * method names a path relative to a base URL. All but two methods send their arguments as an
 * application/x-www-form-urlencoded POST body, and every method returns an RxJava 2 Flowable. Gson
 * parses the reply for methods with a typed result, while methods returning ResponseBody hand the
 * raw reply text to the caller. Creator combines Retrofit, the supplied OkHttpClient and the
 * supplied Gson, and no request leaves the device until a caller subscribes to a returned
 * Flowable.
 */
package com.brinolia.nuta.network

import com.google.gson.Gson
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dialog.AccountSettingResponse
import com.brinolia.nuta.dialog.MasterAccountResponse
import com.brinolia.nuta.model.JsonModel.DaftarPembelianResponse
import com.brinolia.nuta.model.JsonModel.DaftarPenjualanResponse
import com.brinolia.nuta.model.JsonModel.OutletResponse
import com.brinolia.nuta.model.JsonModel.ResponseBalanceInquiry
import com.brinolia.nuta.model.JsonModel.ResponseCloseOutlet
import com.brinolia.nuta.model.JsonModel.ResponseCustomerHistory
import com.brinolia.nuta.model.JsonModel.ResponseFinanceIn
import com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOut
import com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem
import com.brinolia.nuta.model.JsonModel.ResponseLoyaltyProgramReward
import com.brinolia.nuta.model.JsonModel.ResponseLoyaltyPrograms
import com.brinolia.nuta.model.JsonModel.ResponseMemberActivities
import com.brinolia.nuta.model.JsonModel.ResponseMutasiStok
import com.brinolia.nuta.model.JsonModel.ResponsePurchaseReport
import com.brinolia.nuta.model.JsonModel.ResponseReportPaymentMethod
import com.brinolia.nuta.model.JsonModel.ResponseRingkasanPenjualan
import com.brinolia.nuta.model.JsonModel.ResponseSaldoKasDevice
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerKategory
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerPayment
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerType
import com.brinolia.nuta.model.JsonModel.ResponseSalesReport
import com.brinolia.nuta.model.JsonModel.ResponseStockByDate
import com.brinolia.nuta.model.JsonModel.ResponseStockCard
import com.brinolia.nuta.model.JsonModel.ResponseStok
import io.reactivex.Flowable
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface InterfaceWS {
    /**
     * The argument named outletid is sent under the field name devid. An Int becomes its decimal
     * text, so GetOutlet(12) posts the body devid=12. Retrofit's Rx adapter clones the call for
     * each subscription, so subscribing twice sends two requests. A non-2xx status fails the
     * Flowable with HttpException instead of emitting an OutletResponse.
     */
    @FormUrlEncoded
    @POST("export/getoutlet")
    fun GetOutlet(@Field("devid") outletid : Int): Flowable<OutletResponse>

    /**
     * This has the same single-field body as GetOutlet. If the reply's JSON value types do not fit
     * ResponseStok, the Flowable ends with an error rather than emitting.
     */
    @FormUrlEncoded
    @POST("export/getcurrentstok")
    fun getCurrentStok(@Field("devid") outletid : Int): Flowable<ResponseStok>

    @FormUrlEncoded
    @POST("export/getcloudcashbankin")
    fun getcloudcashbankin(@Field("devid") devid : Int,
                           @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * Retrofit writes form fields in parameter order, so this body reads devid, devno, accountid.
     * The Kotlin argument named outletid is the one that fills devid.
     */
    @FormUrlEncoded
    @POST("report/getsaldokasdevice")
    fun getSaldoKasDevice(@Field("devid") outletid : Int,
                          @Field("devno") devno : Int,
                          @Field("accountid") accountid : Int) : Flowable<ResponseSaldoKasDevice>

    /**
     * perusahaanid is a String and is only form-escaped, while outletid goes out as decimal text.
     * The encoder escapes reserved characters, so a value of "a&b" arrives as a%26b and cannot
     * split into two fields.
     */
    @FormUrlEncoded
    @POST("registration/CreateDummyDataOutlet2")
    fun PostAddCoutletCreateDummy(@Field("idperusahaan") perusahaanid : String,
                         @Field("outletid") outletid : Int) : Flowable<ResponseBody>

    /**
     * This takes a single String field with no numeric conversion. The result is a raw
     * ResponseBody, so any status message inside a 2xx reply has to be read and interpreted by the
     * caller.
     */
    @FormUrlEncoded
    @POST("registration/CreateDummyData")
    fun PostRegistrationCreateDummy(@Field("idperusahaan") perusahaanid : String) : Flowable<ResponseBody>

    /**
     * The devid field here is filled from a String parameter named username, and the text is sent
     * unchanged apart from form escaping. On the wire every field is text, so "12" here and the
     * Int 12 in other calls both produce devid=12.
     */
    @FormUrlEncoded
    @POST("ws/cekpelangganbelumdidownload")
    fun PostCheckCustomerNotDownload(@Field("devid") username : String) : Flowable<ResponseBody>

    @GET("registration/listJenisBisnis")
    fun GetListJenisBisnis(): Flowable<ResponseBody>

    @POST("export/getchangelog")
    fun getChangeLog() : Flowable<ResponseBody>

    /**
     * dt1 and dt2 are passed through as the exact text the caller formatted. Retrofit does no date
     * handling, so the format must match what the server parses. The Gson given to Creator maps
     * the reply to DaftarPenjualanResponse.
     */
    @FormUrlEncoded
    @POST("report/getsaleshistory")
    fun getSalesHistory(@Field("devid") devid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String) : Flowable<DaftarPenjualanResponse>

    /**
     * It has the same three fields and order as getSalesHistory. Only the path and the Gson target
     * type differ.
     */
    @FormUrlEncoded
    @POST("report/getpurchaseshistory")
    fun getPurchaseHistory(@Field("devid") devid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String) : Flowable<DaftarPembelianResponse>

    /**
     * devno comes after the date range, so the body is ordered devid, dt1, dt2, devno.
     */
    @FormUrlEncoded
    @POST("report/getsalespertype")
    fun getSalesPerType(@Field("devid") devid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String,
                        @Field("devno") devno : Int) : Flowable<ResponseSalesPerType>

    /**
     * This sends five fields. The last one, userdeviceno, is filled from the parameter userdevno.
     * The reply shares the ResponseSalesPerKategory type with getSalesPerCategory, so both paths
     * must return JSON that this one model class can parse.
     */
    @FormUrlEncoded
    @POST("report/getsalespercategoryuser")
    fun getSalesPerUserCategory(@Field("devid") devid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String,
                        @Field("userid") userid : Int,
                        @Field("userdeviceno") userdevno : Int) : Flowable<ResponseSalesPerKategory>

    /**
     * This is one of many export/ calls that take the devid and varian pair and return a raw
     * ResponseBody. The caller parses the text itself, so a change in the reply's JSON affects the
     * caller's parsing code, not this declaration.
     */
    @FormUrlEncoded
    @POST("export/getcategory")
    fun getcategory(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This has the same devid and varian body and raw reply handling as getcategory. Only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("export/getusertablet")
    fun getusertablet(@Field("devid") devid : Int,
                    @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * customerid and devno go out as decimal text. Negative values are sent as written, so -1
     * becomes customerid=-1, and no range check happens on the client.
     */
    @FormUrlEncoded
    @POST("report/getcustomerhistory")
    fun getCustomerHistory(@Field("devid") devid : Int,
                           @Field("customerid") customerid : Int,
                           @Field("devno") devno : Int) : Flowable<ResponseCustomerHistory>

    /**
     * It has the same fields, order and result type as getCustomerHistory. Only the path differs,
     * so switching between the two needs no change to how callers read the result.
     */
    @FormUrlEncoded
    @POST("report/getcustomerhistory2")
    fun getCustomerHistory2(@Field("devid") devid : Int,
                           @Field("customerid") customerid : Int,
                           @Field("devno") devno : Int) : Flowable<ResponseCustomerHistory>

    /**
     * getimageitems2(3, "v") posts devid=3&varian=v. The numeral is part of the route and must
     * match the path the server exposes.
     */
    @FormUrlEncoded
    @POST("export/getimageitems2")
    fun getimageitems2(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This uses the devid and varian form body. The reply arrives as buffered raw text.
     */
    @FormUrlEncoded
    @POST("export/getmasterarea")
    fun getmasterarea(@Field("devid") devid : Int,
                       @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This is the same two-field raw export shape as getmasterarea, under a different path.
     */
    @FormUrlEncoded
    @POST("export/getmasterdiningtable")
    fun getmasterdiningtable(@Field("devid") devid : Int,
                             @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * It shares the two-field devid and varian body with the neighbouring export calls. The caller
     * decodes the raw reply.
     */
    @FormUrlEncoded
    @POST("export/getitemingredients")
    fun getitemingredients(@Field("devid") devid : Int,
                             @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getmodifier")
    fun getmodifier(@Field("devid") devid : Int,
                   @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This uses the raw export shape. Compare getcloudcashbankout, which posts to a different path
     * with identical fields.
     */
    @FormUrlEncoded
    @POST("export/getcashbankout")
    fun getcashbankout(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This raw export takes the same two fields. It returns the buffered reply text, not a parsed
     * model.
     */
    @FormUrlEncoded
    @POST("export/getsale")
    fun getsale(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsaleitemdetail")
    fun getsaleitemdetail(@Field("devid") devid : Int,
                          @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getpurchase")
    fun getpurchase(@Field("devid") devid : Int,
                         @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getpurchaseitemdetail")
    fun getpurchaseitemdetail(@Field("devid") devid : Int,
                         @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This takes a single date field, dt, rather than a dt1/dt2 range. Gson fills
     * ResponseStockByDate from the reply.
     */
    @FormUrlEncoded
    @POST("export/getstockbydate")
    fun getStockByDate(@Field("devid") devid : Int,
                       @Field("dt") dt : String) : Flowable<ResponseStockByDate>

    /**
     * The parameters dt1 and dt2 map to fields of the same names. The reply is typed as
     * ResponseMutasiStok, so a malformed body fails the Flowable.
     */
    @FormUrlEncoded
    @POST("export/getrekapmutasistok")
    fun getMutasiStok(@Field("devid") devid : Int,
                      @Field("dt1") dt1 : String,
                      @Field("dt2") dt2 : String) : Flowable<ResponseMutasiStok>

    @FormUrlEncoded
    @POST("export/getsaleitemdetailtax")
    fun getsaleitemdetailtax(@Field("devid") devid : Int,
                         @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsaleitemdetailmodifier")
    fun getsaleitemdetailmodifier(@Field("devid") devid : Int,
                             @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsalediscountdetail")
    fun getsalediscountdetail(@Field("devid") devid : Int,
                                  @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsaleitemdetailingredients")
    fun getsaleitemdetailingredients(@Field("devid") devid : Int,
                                  @Field("varian") varian : String
                                  ) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsalediningtabledetail")
    fun getsalediningtabledetail(@Field("devid") devid : Int,
                                 @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getmasterdiscount")
    fun getmasterdiscount(@Field("devid") devid : Int,
                          @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * Unlike the neighbouring raw export calls with devid and varian, this one is typed. Gson
     * parses the reply into OptionResponse, so a reply that is not valid JSON ends the Flowable
     * with an error.
     */
    @FormUrlEncoded
    @POST("export/getoptions")
    fun getoptions(@Field("devid") devid : Int,
                   @Field("varian") varian : String) : Flowable<OptionResponse>

    /**
     * This uses the two-field raw export shape, and the body is handed back unparsed.
     */
    @FormUrlEncoded
    @POST("export/getcashbank")
    fun getcashbank(@Field("devid") devid : Int,
                    @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getmastertax")
    fun getmastertax(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getsupplier")
    fun getsupplier(@Field("devid") devid : Int,
                    @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/gettransferstockdetail")
    fun gettransferstockdetail(@Field("devid") devid : Int,
                    @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getstockopnamedetail")
    fun getstockopnamedetail(@Field("devid") devid : Int,
                                           @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getstockopname")
    fun getstockopname(@Field("devid") devid : Int,
                               @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getcloudcashbankout")
    fun getcloudcashbankout(@Field("devid") devid : Int,
                       @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This is the same devid and varian raw export as its neighbours.
     */
    @FormUrlEncoded
    @POST("export/getsatuan")
    fun getsatuan(@Field("devid") devid : Int,
                   @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getcustomer")
    fun getcustomer(@Field("devid") devid : Int,
                  @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * getitems(12, "abc") posts devid=12&varian=abc. The caller parses the raw reply.
     */
    @FormUrlEncoded
    @POST("export/getitems")
    fun getitems(@Field("devid") devid : Int,
               @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getvariant")
    fun getvariant(@Field("devid") devid : Int,
                 @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getopencloseoutlet")
    fun getopencloseoutlet(@Field("devid") devid : Int,
                 @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getcashbankin")
    fun getcashbankin(@Field("devid") devid : Int,
                   @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This also takes only devid and varian. Its reply is raw text that the caller must interpret.
     */
    @FormUrlEncoded
    @POST("export/gettotaldownload")
    fun gettotaldownload(@Field("devid") devid : Int,
                 @Field("varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/getmasterpromo")
    fun getmasterpromo(@Field("devid") devid : Int,
                     @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * It sends outletid rather than devid, plus the mixed-case names itemID and itemDeviceNo. Form
     * field names go out exactly as written, so their case must match what the server reads.
     */
    @FormUrlEncoded
    @POST("report/getkartustok")
    fun getKartuStok(@Field("outletid") outletid : Int,
                     @Field("dt1") dt1 : String,
                     @Field("dt2") dt2 : String,
                     @Field("itemID") itemID : Int,
                     @Field("itemDeviceNo") itemDeviceNo : Int) : Flowable<ResponseStockCard>

    @FormUrlEncoded
    @POST("export/getmasteropsimakan")
    fun getmasteropsimakan(@Field("devid") devid : Int,
                  @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This sends seven fields in order: mode, model, username, devno, devicesender, devid, data.
     * The Kotlin names realitemid, image and purchasejson have no effect on the request. data must
     * already be text, and Retrofit only form-escapes it, so the string {"a":1} goes out as
     * %7B%22a%22%3A1%7D.
     */
    @FormUrlEncoded
    @POST("ws/synmasterdiscount")
    fun PostSyncMasterDiscount(@Field("mode") realitemid : String,
                              @Field("model") image : String,
                              @Field("username") username : String,
                              @Field("devno") devno : Int,
                              @Field("devicesender") devicesender : Int,
                              @Field("devid") devid : Int,
                              @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * It has the same seven-field upload shape as PostSyncMasterDiscount, posted to
     * ws/stockopnamedetail.
     */
    @FormUrlEncoded
    @POST("ws/stockopnamedetail")
    fun PostSyncStockOpnameDetail(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * This is the same seven-field upload posted to ws/stockopname. It is declared as a separate
     * method, so callers choose the order in which the two are sent.
     */
    @FormUrlEncoded
    @POST("ws/stockopname")
    fun PostSyncStockOpname(@Field("mode") realitemid : String,
                                 @Field("model") image : String,
                                 @Field("username") username : String,
                                 @Field("devno") devno : Int,
                                 @Field("devicesender") devicesender : Int,
                                 @Field("devid") devid : Int,
                                 @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * This is the seven-field upload shape with the payload parameter named itemjson. The reply is
     * raw, so whether the upload was accepted has to be read from the body text when the status is
     * 2xx.
     */
    @FormUrlEncoded
    @POST("ws/synitem")
    fun PostSyncDataItem(@Field("mode") realitemid : String,
                          @Field("model") image : String,
                          @Field("username") username : String,
                          @Field("devno") devno : Int,
                          @Field("devicesender") devicesender : Int,
                          @Field("devid") devid : Int,
                          @Field("data") itemjson : String) : Flowable<ResponseBody>

    /**
     * This has the same shape, with the payload parameter named bankjson. Compare
     * PostSyncCashBankIn and PostSyncCashBankOut, which post identical fields to separate paths.
     */
    @FormUrlEncoded
    @POST("ws/syncashbank")
    fun PostSyncCashBank(@Field("mode") realitemid : String,
                       @Field("model") image : String,
                       @Field("username") username : String,
                       @Field("devno") devno : Int,
                       @Field("devicesender") devicesender : Int,
                       @Field("devid") devid : Int,
                       @Field("data") bankjson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsaleitem")
    fun PostSyncDataSaleItem(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") salejson : String) : Flowable<ResponseBody>

    /**
     * This is the same seven fields posted to ws/synsale. A transport failure or non-2xx status
     * fails the Flowable, and anything else arrives as raw text.
     */
    @FormUrlEncoded
    @POST("ws/synsale")
    fun PostSyncData(@Field("mode") realitemid : String,
                          @Field("model") image : String,
                          @Field("username") username : String,
                          @Field("devno") devno : Int,
                          @Field("devicesender") devicesender : Int,
                          @Field("devid") devid : Int,
                          @Field("data") salejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastersupplier")
    fun PostSyncMasterSupplier(@Field("mode") realitemid : String,
                          @Field("model") image : String,
                          @Field("username") username : String,
                          @Field("devno") devno : Int,
                          @Field("devicesender") devicesender : Int,
                          @Field("devid") devid : Int,
                          @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsaleitemdetailingredients")
    fun PostSyncSaleItemDetailIngredients(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsalediningtabledetail")
    fun PostSyncSaleDiningTableDetail(@Field("mode") realitemid : String,
                          @Field("model") image : String,
                          @Field("username") username : String,
                          @Field("devno") devno : Int,
                          @Field("devicesender") devicesender : Int,
                          @Field("devid") devid : Int,
                          @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsalediscountdetail")
    fun PostSyncSaleDiscountDetail(@Field("mode") realitemid : String,
                                      @Field("model") image : String,
                                      @Field("username") username : String,
                                      @Field("devno") devno : Int,
                                      @Field("devicesender") devicesender : Int,
                                      @Field("devid") devid : Int,
                                      @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * This is the seven-field upload to ws/synpurchase. PostSyncPurchaseDetail posts the same
     * fields to ws/synpurchaseitemdetail, and each is a separate request.
     */
    @FormUrlEncoded
    @POST("ws/synpurchase")
    fun PostSyncPurchase(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synpurchaseitemdetail")
    fun PostSyncPurchaseDetail(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastermodifierdetail")
    fun PostSyncMasterModifierDetail(@Field("mode") realitemid : String,
                         @Field("model") image : String,
                         @Field("username") username : String,
                         @Field("devno") devno : Int,
                         @Field("devicesender") devicesender : Int,
                         @Field("devid") devid : Int,
                         @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastermodifier")
    fun PostSyncMasterModifier(@Field("mode") realitemid : String,
                                     @Field("model") image : String,
                                     @Field("username") username : String,
                                     @Field("devno") devno : Int,
                                     @Field("devicesender") devicesender : Int,
                                     @Field("devid") devid : Int,
                                     @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * This is the same seven-field upload shape, posted to ws/synusertablet.
     */
    @FormUrlEncoded
    @POST("ws/synusertablet")
    fun PostSyncUser(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsaleitemdetailmodifier")
    fun PostSyncSaleItemDetailModifier(@Field("mode") realitemid : String,
                                @Field("model") image : String,
                                @Field("username") username : String,
                                @Field("devno") devno : Int,
                                @Field("devicesender") devicesender : Int,
                                @Field("devid") devid : Int,
                                @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synsaleitemdetailtax")
    fun PostSyncSaleItemDetailTax(@Field("mode") realitemid : String,
                                   @Field("model") image : String,
                                   @Field("username") username : String,
                                   @Field("devno") devno : Int,
                                   @Field("devicesender") devicesender : Int,
                                   @Field("devid") devid : Int,
                                   @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmasteritemdetailmodifier")
    fun PostSyncMasterItemDetailModifier(@Field("mode") realitemid : String,
                                   @Field("model") image : String,
                                   @Field("username") username : String,
                                   @Field("devno") devno : Int,
                                   @Field("devicesender") devicesender : Int,
                                   @Field("devid") devid : Int,
                                   @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmasteritemdetailingredients")
    fun PostSyncMasterItemDetailIngredients(@Field("mode") realitemid : String,
                                         @Field("model") image : String,
                                         @Field("username") username : String,
                                         @Field("devno") devno : Int,
                                         @Field("devicesender") devicesender : Int,
                                         @Field("devid") devid : Int,
                                         @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmasterdiningtable")
    fun PostSyncMasterDiningTable(@Field("mode") realitemid : String,
                                            @Field("model") image : String,
                                            @Field("username") username : String,
                                            @Field("devno") devno : Int,
                                            @Field("devicesender") devicesender : Int,
                                            @Field("devid") devid : Int,
                                            @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastercustomer")
    fun PostSyncMasterCustomer(@Field("mode") realitemid : String,
                                  @Field("model") image : String,
                                  @Field("username") username : String,
                                  @Field("devno") devno : Int,
                                  @Field("devicesender") devicesender : Int,
                                  @Field("devid") devid : Int,
                                  @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastercategory")
    fun PostSyncMasterCategory(@Field("mode") realitemid : String,
                            @Field("model") image : String,
                            @Field("username") username : String,
                            @Field("devno") devno : Int,
                            @Field("devicesender") devicesender : Int,
                            @Field("devid") devid : Int,
                            @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmasterarea")
    fun PostSyncMasterArea(@Field("mode") realitemid : String,
                         @Field("model") image : String,
                         @Field("username") username : String,
                         @Field("devno") devno : Int,
                         @Field("devicesender") devicesender : Int,
                         @Field("devid") devid : Int,
                         @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmasteropsimakan")
    fun PostSynMasterOpsiMakan(@Field("mode") realitemid : String,
                             @Field("model") image : String,
                             @Field("username") username : String,
                             @Field("devno") devno : Int,
                             @Field("devicesender") devicesender : Int,
                             @Field("devid") devid : Int,
                             @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * This is the seven-field upload with the payload parameter named optionjson. The text is
     * form-escaped, not re-serialized by Gson.
     */
    @FormUrlEncoded
    @POST("ws/synoption")
    fun PostSyncOption(@Field("mode") realitemid : String,
                       @Field("model") image : String,
                       @Field("username") username : String,
                       @Field("devno") devno : Int,
                       @Field("devicesender") devicesender : Int,
                       @Field("devid") devid : Int,
                       @Field("data") optionjson : String) : Flowable<ResponseBody>

    /**
     * It has the same seven field names as the ws/syn uploads but posts under wssale/. Here
     * username is an Int, so it goes out as decimal text, and a String value must be converted
     * before it can be passed.
     */
    @FormUrlEncoded
    @POST("wssale/synentitysale2")
    fun PostSyncDataMultidevice(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : Int,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") salejson : String) : Flowable<ResponseBody>

    /**
     * This sends eight fields: id, image, ext, devid, devno, devicesender, varian and source. The
     * image string travels percent-encoded in the form body, so its size on the wire can exceed
     * its length in characters.
     */
    @FormUrlEncoded
    @POST("ws/synimage")
    fun PostSyncImage(@Field("id") realitemid : Int,
                      @Field("image") image : String,
                      @Field("ext") ext : Int,
                      @Field("devid") devid : Int,
                      @Field("devno") devno : Int,
                      @Field("devicesender") devicesender : Int,
                      @Field("varian") varian : String,
                      @Field("source") source : String) : Flowable<ResponseBody>

    /**
     * This is the seven-field upload shape, posted to ws/synopencloseoutlet.
     */
    @FormUrlEncoded
    @POST("ws/synopencloseoutlet")
    fun PostSyncOpenCloseOutlet(@Field("mode") realitemid : String,
                               @Field("model") image : String,
                               @Field("username") username : String,
                               @Field("devno") devno : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("devid") devid : Int,
                               @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastersatuan")
    fun PostSyncMasterSatuan(@Field("mode") realitemid : String,
                             @Field("model") image : String,
                             @Field("username") username : String,
                             @Field("devno") devno : Int,
                             @Field("devicesender") devicesender : Int,
                             @Field("devid") devid : Int,
                             @Field("data") purchasejson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/syncashbankin")
    fun PostSyncCashBankIn(@Field("mode") realitemid : String,
                            @Field("model") image : String,
                            @Field("username") username : String,
                            @Field("devno") devno : Int,
                            @Field("devicesender") devicesender : Int,
                            @Field("devid") devid : Int,
                            @Field("data") bankjson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/syncashbankout")
    fun PostSyncCashBankOut(@Field("mode") realitemid : String,
                           @Field("model") image : String,
                           @Field("username") username : String,
                           @Field("devno") devno : Int,
                           @Field("devicesender") devicesender : Int,
                           @Field("devid") devid : Int,
                           @Field("data") bankjson : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastertax")
    fun PostSyncMasterTax(@Field("mode") realitemid : String,
                            @Field("model") image : String,
                            @Field("username") username : String,
                            @Field("devno") devno : Int,
                            @Field("devicesender") devicesender : Int,
                            @Field("devid") devid : Int,
                            @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * It sends five fields, without the devno and devicesender fields that PostSyncImage carries.
     * The image text is form-escaped the same way.
     */
    @FormUrlEncoded
    @POST("ws/synlogo")
    fun PostSyncImageLogo(@Field("id") realitemid : Int,
                      @Field("image") image : String,
                      @Field("ext") ext : Int,
                      @Field("devid") devid : Int,
                      @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This sends only devid, and its parameter is named deviceid. The outcome has to be read from
     * the raw reply.
     */
    @FormUrlEncoded
    @POST("ws/emptymasteritem")
    fun PostEmptyMasterItem(@Field("devid") deviceid : Int) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastervariant")
    fun PostSyncMasterVariant(@Field("mode") realitemid : String,
                            @Field("model") image : String,
                            @Field("username") username : String,
                            @Field("devno") devno : Int,
                            @Field("devicesender") devicesender : Int,
                            @Field("devid") devid : Int,
                            @Field("data") purchasejson : String) : Flowable<ResponseBody>

    /**
     * It takes a single devid field, filled from the parameter outletid, and returns raw text.
     */
    @FormUrlEncoded
    @POST("export/gettglexpired")
    fun GetTglExpired(@Field("devid") outletid : Int) : Flowable<ResponseBody>

    /**
     * This sends eight fields, four of them with capitalized names: ReceivedID, MessageID,
     * DeviceID and Varian. Form field names are case-sensitive text, so these must not be
     * lowercased to match the other calls.
     */
    @FormUrlEncoded
    @POST("export/getfcmnotreceived")
    fun PostReceiveData(@Field("username") username : String,
                        @Field("devid") devid : Int,
                        @Field("devicesender") devicesender : Int,
                        @Field("ReceivedID") receivedid : Int,
                        @Field("MessageID") messageid : Int,
                        @Field("devno") devno : Int,
                        @Field("DeviceID") deviceid : String,
                        @Field("Varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("export/synmastersupplier")
    fun PostDownloadEntitySale(@Field("username") username : String,
                        @Field("devid") devid : Int,
                        @Field("devicesender") devicesender : Int,
                        @Field("TransactionID") transactionid : Int,
                        @Field("devno") devno : Int,
                        @Field("DeviceID") deviceid : String,
                        @Field("Varian") varian : String) : Flowable<ResponseBody>

    @FormUrlEncoded
    @POST("ws/synmastersupplier")
    fun PostUnlockEntitySale(@Field("username") username : String,
                               @Field("devid") devid : Int,
                               @Field("devicesender") devicesender : Int,
                               @Field("TransactionID") transactionid : Int,
                               @Field("devno") devno : Int,
                               @Field("DeviceID") deviceid : String,
                               @Field("Varian") varian : String) : Flowable<ResponseBody>

    /**
     * It has the same eight fields, order and casing as PostReceiveData. Only the path differs.
     */
    @FormUrlEncoded
    @POST("ws/synfcmreceived")
    fun PostSyncFCMReceived(@Field("username") username : String,
                        @Field("devid") devid : Int,
                        @Field("devicesender") devicesender : Int,
                        @Field("ReceivedID") receivedid : Int,
                        @Field("MessageID") messageid : Int,
                        @Field("devno") devno : Int,
                        @Field("DeviceID") deviceid : String,
                        @Field("Varian") varian : String) : Flowable<ResponseBody>

    /**
     * This sends two Int fields, devid and itemid, as decimal text.
     */
    @FormUrlEncoded
    @POST("ws/updateitemsudahdihapus")
    fun PostUpdateDeletedItem(@Field("devid") deviceid : Int,
                               @Field("itemid") itemid : Int) : Flowable<ResponseBody>

    /**
     * This replaces the usual username and data fields with an Int id and a varian string. The
     * body is ordered mode, model, id, devno, devicesender, devid, varian.
     */
    @FormUrlEncoded
    @POST("ws/synrecycle2")
    fun PostSyncDataDelete(@Field("mode") realitemid : String,
                           @Field("model") image : String,
                           @Field("id") id : Int,
                           @Field("devno") devno : Int,
                           @Field("devicesender") devicesender : Int,
                           @Field("devid") devid : Int,
                           @Field("varian") varian : String) : Flowable<ResponseBody>

    /**
     * This is the plain devid plus dt1/dt2 report shape, and Gson parses the reply into
     * ResponseSalesReport.
     */
    @FormUrlEncoded
    @POST("report/getsalesreport")
    fun getSalesReport(@Field("devid") devid : Int,
                       @Field("dt1") date_from : String,
                       @Field("dt2") date_to : String) : Flowable<ResponseSalesReport>

    /**
     * It has the same three fields as getSalesReport. Gson parses the reply into the
     * ResponseSalesPerKategory type that getSalesPerUserCategory also uses.
     */
    @FormUrlEncoded
    @POST("report/getsalespercategory")
    fun getSalesPerCategory(@Field("devid") devid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String) : Flowable<ResponseSalesPerKategory>

    /**
     * This posts to the path ending in 2 and appends devno after the date range.
     */
    @FormUrlEncoded
    @POST("report/getbalanceinquiry2")
    fun getBalanceInquiry(@Field("devid") devid : Int,
                          @Field("dt1") date_from : String,
                          @Field("dt2") date_to : String,
                          @Field("devno") devno: Int) : Flowable<ResponseBalanceInquiry>

    /**
     * It has the same four fields and order as getBalanceInquiry, and the reply is parsed as
     * ResponseSalesPerPayment.
     */
    @FormUrlEncoded
    @POST("report/getsalesperpayment2")
    fun getSalesPerPayment(@Field("devid") devid : Int,
                          @Field("dt1") date_from : String,
                          @Field("dt2") date_to : String,
                          @Field("devno") devno: Int) : Flowable<ResponseSalesPerPayment>

    /**
     * Here devno comes before the dates in the signature, unlike getBalanceInquiry. Positional
     * Kotlin calls must follow this order, and because Int and String differ, the compiler rejects
     * a swapped call.
     */
    @FormUrlEncoded
    @POST("report/getcashbankinhistory")
    fun getCashBankInHistory(@Field("devid") devid : Int,
                           @Field("devno") devno : Int,
                           @Field("dt1") date_from : String,
                           @Field("dt2") date_to : String) : Flowable<ResponseFinanceIn>

    /**
     * This has the same field order as getCashBankInHistory, with the parameters named dt1 and
     * dt2.
     */
    @FormUrlEncoded
    @POST("report/getcashbankouthistory")
    fun getCashBankOutHistory(@Field("devid") devid : Int,
                              @Field("devno") devno : Int,
                              @Field("dt1") dt1 : String,
                              @Field("dt2") dt2 : String) : Flowable<ResponseFinanceOut>

    /**
     * It sends devid, transactionid and devno, and Gson parses the reply into
     * ResponseFinanceInItem.
     */
    @FormUrlEncoded
    @POST("wsfinance/loadcashbankin")
    fun loadCashBankIn(@Field("devid") devid : Int,
                       @Field("transactionid") transactionid : Int,
                       @Field("devno") devno : Int) : Flowable<ResponseFinanceInItem>

    /**
     * This has the same three fields as loadCashBankIn. The path is sent with its letter case as
     * written.
     */
    @FormUrlEncoded
    @POST("wsfinance/loadCashBankOut")
    fun loadCashBankOut(@Field("devid") devid : Int,
                        @Field("transactionid") transactionid : Int,
                        @Field("devno") devno : Int) : Flowable<ResponseFinanceOutItem>

    /**
     * This sends six fields: the outlet sent as devid, the date range, devno, openid and
     * accountid. The reply is parsed into ResponseRingkasanPenjualan.
     */
    @FormUrlEncoded
    @POST("report/getsalescloseoutlet")
    fun getSalesCloseOutlet(@Field("devid") outletid : Int,
                        @Field("dt1") date_from : String,
                        @Field("dt2") date_to : String,
                        @Field("devno") devno: Int,
                            @Field("openid") openid: Int,
                            @Field("accountid") accountid: Int) : Flowable<ResponseRingkasanPenjualan>

    /**
     * It has the same six fields and order as getSalesCloseOutlet, but the reply is parsed as
     * ResponseCloseOutlet.
     */
    @FormUrlEncoded
    @POST("report/getcloseoutlet")
    fun getCloseOutlet(@Field("devid") outletid : Int,
                       @Field("dt1") date_from : String,
                       @Field("dt2") date_to : String,
                       @Field("devno") devno: Int,
                       @Field("openid") openid: Int,
                       @Field("accountid") accountid: Int) : Flowable<ResponseCloseOutlet>

    /**
     * This adds opendeviceno as a seventh field and parses into ResponseCloseOutlet2 from the
     * dataclass package, not the JsonModel type that getCloseOutlet uses.
     */
    @FormUrlEncoded
    @POST("report/getcloseoutlet2")
    fun getCloseOutlet2(@Field("devid") devid : Int,
                        @Field("dt1") dt1 : String,
                        @Field("dt2") dt2 : String,
                        @Field("devno") devno: Int,
                        @Field("openid") openid: Int,
                        @Field("accountid") accountid: Int,
                        @Field("opendeviceno") opendeviceno: Int) : Flowable<ResponseCloseOutlet2>

    @FormUrlEncoded
    @POST("report/getpurchasesummary")
    fun getPurchaseReport(@Field("devid") devid : Int,
                          @Field("dt1") date_from : String,
                          @Field("dt2") date_to : String) : Flowable<ResponsePurchaseReport>

    @FormUrlEncoded
    @POST("export/getloyaltyprogramrewards")
    fun GetProgramRewards(@Field("devid") outletid : Int, @Field("member_id") memberId : Int? = null) : Flowable<ResponseLoyaltyProgramReward>

    /**
     * This uses the same optional member_id rule as GetProgramRewards. A null value omits the
     * field entirely rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("export/getloyaltyprograms")
    fun GetLoyaltyPrograms(@Field("devid") outletid : Int, @Field("member_id") memberId : Int? = null) : Flowable<ResponseLoyaltyPrograms>

    /**
     * This also has the optional member_id, and the reply is parsed into ResponseMemberActivities.
     */
    @FormUrlEncoded
    @POST("export/getmemberactivity")
    fun GetMemberActivities(@Field("devid") outletid : Int, @Field("member_id") memberId : Int? = null) : Flowable<ResponseMemberActivities>

    /**
     * The date range is sent under the names saledate and saledate2, not dt1 and dt2, so the same
     * date text from other reports must be placed under these names.
     */
    @FormUrlEncoded
    @POST("report/getsalespermethod")
    fun getReportPaymentMethod(@Field("devid") devid : Int, @Field("saledate") date_from : String, @Field("saledate2") date_to: String) : Flowable<ResponseReportPaymentMethod>

    /**
     * This takes a single devid field, and its typed reply uses AccountSettingResponse from the
     * dialog package.
     */
    @FormUrlEncoded
    @POST("export/getAccountSetting")
    fun getAccountSetting(@Field("devid") devid : Int) : Flowable<AccountSettingResponse>

    /**
     * It sends devid and varian like the raw export calls, but the reply is parsed into
     * MasterAccountResponse.
     */
    @FormUrlEncoded
    @POST("export/getmasteraccount")
    fun getMasterAccount(@Field("devid") devid : Int, @Field("varian") varian: String) : Flowable<MasterAccountResponse>

    /**
     * Here devicesender is a String rather than an Int. Both become the same digits on the wire,
     * so "3" and 3 each produce devicesender=3.
     */
    @FormUrlEncoded
    @POST("wspurchase/loadPurchaseCloudReadOnly")
    fun loadPurchaseReadOnly(@Field("devicesender") deviceSender: String,
                             @Field("data") data : String): Flowable<ResponseBody>

    /**
     * This sends five fields in order: mode, model, outletid, devicesender, data. outletid is an
     * Int, while devicesender and data are passed as text.
     */
    @FormUrlEncoded
    @POST("wssale/loadSaleCloudReadOnly")
    fun loadSaleCloudReadOnly(@Field("mode") mode: String,
                             @Field("model") model: String,
                             @Field("outletid") outletid: Int,
                             @Field("devicesender") devicesender: String,
                             @Field("data") data : String): Flowable<ResponseBody>

    /**
     * It has the same five fields as loadSaleCloudReadOnly, under the path ending in 2.
     */
    @FormUrlEncoded
    @POST("wssale/loadSaleCloudReadOnly2")
    fun loadSaleCloudReadOnly2(@Field("mode") mode: String,
                              @Field("model") model: String,
                              @Field("outletid") outletid: Int,
                              @Field("devicesender") devicesender: String,
                              @Field("data") data : String): Flowable<ResponseBody>

    /**
     * This is the same five-field body, posted to wssale/loadSaleCloud.
     */
    @FormUrlEncoded
    @POST("wssale/loadSaleCloud")
    fun loadSaleCloud(@Field("mode") mode: String,
                              @Field("model") model: String,
                              @Field("outletid") outletid: Int,
                              @Field("devicesender") devicesender: String,
                              @Field("data") data : String): Flowable<ResponseBody>

    /**
     * It has the same five fields as loadSaleCloud, under the path ending in 2.
     */
    @FormUrlEncoded
    @POST("wssale/loadSaleCloud2")
    fun loadSaleCloud2(@Field("mode") mode: String,
                      @Field("model") model: String,
                      @Field("outletid") outletid: Int,
                      @Field("devicesender") devicesender: String,
                      @Field("data") data : String): Flowable<ResponseBody>

    /**
     * This sends six fields. devid is a String here and devno is not sent, so the body is ordered
     * mode, model, username, devid, devicesender, data.
     */
    @FormUrlEncoded
    @POST("ws/synuserpresence")
    fun syncUserPresence(@Field("mode") mode: String,
                       @Field("model") model: String,
                       @Field("username") username: String,
                       @Field("devid") devid: String,
                       @Field("devicesender") devicesender: Int,
                       @Field("data") data : String): Flowable<ResponseBody>

    /**
     * This sends three fields: outletid as an Int, then devicesender and data as text. The reply
     * is raw.
     */
    @FormUrlEncoded
    @POST("wssale/delentitysale2")
    fun delEntitySale2(@Field("outletid") outletid: Int,
                         @Field("devicesender") devicesender: String,
                         @Field("data") data : String): Flowable<ResponseBody>

    /**
     * Creator holds the factory for the InterfaceWS implementation. It keeps no state, so each
     * newWS call builds a separate Retrofit instance that shares only the client and Gson passed
     * in.
     */
    class Creator {
        // newWS builds the API implementation from the base URL, the OkHttp client and the Gson
        // instance. url must parse as an HTTP URL whose path ends in '/', or baseUrl throws
        // IllegalArgumentException. With a base path of /api/, the path export/getoutlet resolves
        // to /api/export/getoutlet.
        @Inject
        fun newWS(url: String, httpClient: OkHttpClient, gson: Gson): InterfaceWS {
            // Retrofit's built-in converters come before the Gson factory, so ResponseBody results
            // stay raw and only typed results go through the supplied Gson.
            // RxJava2CallAdapterFactory.create() makes synchronous Flowables: the request runs on
            // the subscribing thread, so callers need subscribeOn with a background scheduler
            // because Android forbids network I/O on the main thread.
            val retrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build()
            // retrofit.create returns a dynamic proxy. Each method's annotations are parsed and
            // checked on its first invocation and then cached, so a malformed declaration above
            // throws when that method is first called, not here.
            return retrofit.create(InterfaceWS::class.java)
        }
    }
}
