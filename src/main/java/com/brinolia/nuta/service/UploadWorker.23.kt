package com.brinolia.nuta.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class UploadWorker(private  val context: Context, params: WorkerParameters): Worker(context, params),  DownloadJSON.OnDownloadInteractionListener {
  private lateinit var dbAdapter: DBAdapter
  var internetconnectionproblem:Boolean = false
  private var notification : Notification? = null
  private lateinit var notificationManager : NotificationManager
  private lateinit var channelId : String
  private var calledFromMainActivity = false
  /**
   * Reports success at once, so WorkManager treats every run as finished without retry.
   */
  override fun doWork(): Result {
    return Result.success()
  }
  /**
   * The first group of names matches only exact lowercase input, while the later group lowercases
   * with the default locale first. Both "mastervarian" and "mastervariant" map to the same model.
   * Any unknown name yields null, so callers must handle a missing model.
   */
  private fun getSynModel(dataclass:String):String?{
    if(dataclass == "sale"){
      return "0xS01"
    }
    else if(dataclass == "saleitemdetail"){
      return "0xD01"
    }
    else if(dataclass == "masteritem"){
      return "0xF01"
    }
    else if(dataclass == "accesspermission"){
      return "0xAP"
    }
    else if(dataclass == "mastercashbankaccount"){
      return "0xG01"
    }
    else if(dataclass == "cashbankout"){
      return "0xH01"
    }
    else if(dataclass == "cashbankin"){
      return "0xJ01"
    }
    else if(dataclass == "option"){
      return "0xK01"
    }
    else if(dataclass == "purchase"){
      return "0xL01"
    }
    else if(dataclass == "purchasedetail"){
      return "0xZ01"
    }
    else if(dataclass == "stockopname"){
      return "0xX01"
    }
    else if(dataclass == "stockopnamedetail"){
      return "0xC01"
    }
    else if(dataclass == "mastersupplier"){
      return "0xV01"
    }
    else if(dataclass == "masteritemdetailingredients"){
      return "0xB01"
    }else if(dataclass == "saleitemdetailingredients"){
      return "0xN01"
    }else if(dataclass == "user"){
      return "0xM01"
    }else if(dataclass == "opencloseoutlet"){
      return "0xQ01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastercustomer"){
      return "0xW01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterwaitress"){
      return "0xW02"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastercategory"){
      return "0xE01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastervarian"){
      return "0xR01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastervariant"){
      return "0xR01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifier"){
      return "0xT01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierdetail"){
      return "0xY01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierdetailingredients"){
      return "0xMMD1"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masteritemdetailmodifier"){
      return "0xU01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailmodifier"){
      return "0xI01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "salediningtabledetail"){
      return "0xO01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterdiningtable"){
      return "0xP01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastersatuan"){
      return "0xAA01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastertax"){
      return "0xAS01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailtax"){
      return "0xAD01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterdiscount"){
      return "0xAF01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "salediscountdetail"){
      return "0xAG01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masteropsimakan"){
      return "0xAH01"
    }else if(dataclass.lowercase(Locale.getDefault()) == "updateopsimakan"){
      return "0xUOM"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterarea"){
      return "0xM4A"
    }else if(dataclass.lowercase(Locale.getDefault()) == "gopaytransaction"){
      return "0xGT"
    }else if(dataclass.lowercase(Locale.getDefault()) == "saleitemdetailproduct"){
      return "0xGPU"
    }else if(dataclass.lowercase(Locale.getDefault()) == "masterpricebytype"){
      return "0xR02"
    }else if(dataclass.lowercase(Locale.getDefault()) == "mastermodifierpricebytype"){
      return "0xY02"
    }
    return null
  }
  /**
   * Returns null both when the options table is empty and when the query throws.
   */
  private fun getOption():GoposOptions?{
    return try{
      val query = dbAdapter.daortGoposOptions.queryBuilder().prepare()
      dbAdapter.daortGoposOptions.queryForFirst(query)
    }catch(ex:Exception){
      null
    }
  }
  override fun OnDownloadComplete() {

  }
  override fun OnDownloadFailed(ex: Exception?) {

  }
  private fun escapedString(textInp : String) : String{
    var text = textInp
    // A trailing slash or backslash gets a dash appended before quotes are escaped
    if(text.length > 0){
      if(text[text.length - 1] == '/' || text[text.length - 1] == '\\'){
        text += "-"
      }
    }
    // Example: ab"c/ becomes ab\"c/- so the result never ends in a slash or backslash next to a
    // closing quote.
    return text.replace("\"","\\\"")
  }
  internal fun getCurrentTime():String{
    // The pattern matches the parser in getTimeDiff, so its output can be fed back there.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val currentDateandTime = sdf.format(Calendar.getInstance().time)
    return currentDateandTime
  }
  /**
   * Returns the seconds elapsed since date. If parsing throws, the untouched diff argument is
   * returned as it came in; if parse yields null, diff is used as the elapsed span.
   */
  private fun getTimeDiff(date: String, diff :Long):Long{
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
      Locale.getDefault())
    var different = diff
    try {
      val curDate = dateFormat.parse(date)
      // diff is taken as seconds and scaled to milliseconds so both branches feed toSeconds in the
      // same unit, e.g. 30 becomes 30000 ms and comes back as 30.
      val diff = (1 * 1000 * diff)
      different = if(curDate != null){
        val now = java.util.Calendar.getInstance().time.time
        now - curDate.time
      }else{
        diff
      }
      different = TimeUnit.MILLISECONDS.toSeconds(different)
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
    return different
  }
  private fun updateNotification(detailMsg: String) {
    // channelId is lateinit and must be set before this runs, or access throws.
    val notificationBuilder = NotificationCompat.Builder(context, channelId)
      .setContentTitle(context.getString(R.string.app_name))
      .setContentText(detailMsg)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setSmallIcon(R.drawable.ic_stat_status1)
    // Uses the same id as createNotification, so each update replaces the sync notification
    // instead of adding a new one.
    notificationManager.notify(260594, notificationBuilder.build())
  }
  @SuppressLint("MissingPermission")
  private fun createNotification(){
    if(notification == null){
      // Notification channels exist only from Android O on, and the channel must be created before
      // the first notify.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(channelId)
      }
      val notificationBuilder = NotificationCompat.Builder(context, channelId)
          .setContentTitle(context.getText(R.string.app_name))
          .setContentText("Sedang sinkronisasi")
          .setPriority(NotificationCompat.PRIORITY_LOW)
          .setSmallIcon(R.drawable.ic_stat_status1)
      val notificationManager = NotificationManagerCompat.from(context)
      // Without the POST_NOTIFICATIONS grant nothing is posted. The notification field stays null,
      // so a later call tries again.
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        return
      }
      notificationManager.notify(260594, notificationBuilder.build())
    }
  }
  private fun broadcastStatus(){
    // Every status broadcast shares this action string, and receivers tell them apart by the DATA
    // extra.
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "OK")
    context.sendBroadcast(intent)
  }
  private fun broadcastFinished(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Finished")
    context.sendBroadcast(intent)
  }
  private fun broadcastInternetConnectionProblem(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Internet Connection Problem")
    context.sendBroadcast(intent)
  }
  private fun broadcastNonAktif(){
    // Sent only when calledFromMainActivity is set. It needs an options row, because getOption
    // returning null ends in an exception from the !! operator.
    if(calledFromMainActivity){
      val intent =
        Intent("com.brinolia.nutaresto.uploadworker.broadcast")
      intent.putExtra("DATA", "NonAktif")
      val option = getOption()!!
      intent.putExtra("NamaOutlet", option.OutletName)
      context.sendBroadcast(intent)
    }
  }
  private fun broadcastInternetConnected(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Internet Connected")
    context.sendBroadcast(intent)
  }
  private fun broadcastSuccessSync(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Sync Succeeded")
    context.sendBroadcast(intent)
  }
  private fun broadcastUpdateAvailable(){
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Update Available")
    context.sendBroadcast(intent)
  }
  private fun broadcastItemUpdated(itemID:Int, devNo:Int) {
    val intent =
      Intent(util.ROOT_PACKAGE.toString()+".masteritem")
    intent.putExtra("DataTag", "masteritem")
    // Payload is itemID, devNo and the word Edit joined by '#', e.g. "12#3#Edit".
    intent.putExtra("Data", "$itemID#$devNo#Edit")
    context.sendBroadcast(intent)
  }
  private fun broadcastUpdateNotAvailable() {
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "Update Not Available")
    context.sendBroadcast(intent)
  }
  /**
   * Returns an empty string, never null, when the text is not a JSON object or lacks the key. An
   * HTML page with a meta refresh tag also sets internetconnectionproblem. Nothing here clears
   * that flag again.
   */
  private fun getJsonValueByKey(ex: String, key: String): String{
    return try{
      val jObject = JSONObject(ex)
      jObject.getString(key).toString()
    }catch(e:JSONException){
      e.printStackTrace()
      // The meta refresh check runs on a lowercased copy, while the html and head tags must
      // already appear in lowercase in the raw text.
      if(ex.contains("<html>") && ex.contains("<head>")){
        val textinp = ex.lowercase(Locale.getDefault())
        if(textinp.contains("<meta http-equiv=\"refresh\"")){
          internetconnectionproblem = true
        }
      }
      Log.d("hasil", e.message!!)
      ""
    }
  }
  private fun broadcastQrPaid(transactionid: Int) {
    val intent = Intent("com.brinolia.nutaresto.uploadworker.broadcast")
    intent.putExtra("DATA", "QrPaid")
    intent.putExtra("TransactionID", transactionid)
    context.sendBroadcast(intent)
  }
  private fun createNotificationChannel(channelId: String){
    val channel = NotificationChannel(channelId, "Sinkronisasi ke Nutacloud", NotificationManager.IMPORTANCE_LOW).apply {
      lightColor = Color.BLUE
      lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(channel)
  }
  /**
   * Maps 1, 2 and 3 to CREATE, UPDATE and DELETE. Any other value gives an empty string.
   */
  private fun getSynMode(synMode: Int) : String {
    return if(synMode == 1){
      "CREATE"
    }else if(synMode == 2){
      "UPDATE"
    }else if(synMode == 3){
      "DELETE"
    }else{
      ""
    }
  }
  companion object {
  }

}
