/*
 * Shows the payment screen for a feature purchase, then confirms the payment and activates what
 * was bought. newInstance fills the token, order id, cart and trial flag. initProperties then
 * either starts the payment UI with a 3-second status poll or, when the token is the text "null",
 * goes straight to a success dialog. Status checks run as checkStatusmidtrans tasks whose
 * callbacks write terminate, statusTransaction and checkSuccessCount, and the poll loop reads
 * these to decide when to stop. On success the presenter activates the cart, a subscribe event is
 * logged and a dialog leads to the status menu.
 */
package com.brinolia.nuta.feature.activation

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.model.JsonModel.ResponseCekStatusMidtrans
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.util
import com.lorsaria.sdk.uikit.api.model.TransactionResult
import com.lorsaria.sdk.uikit.external.UiKitApi
import com.nutapos.midtranslib.Config
import com.nutapos.midtranslib.ConfigFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

class SnapMidtransFragment : BaseFragment(), InterfaceBackHandling, ActivationNutaposInterface {

	@Inject
	lateinit var activationNutaposPresenter : ActivationNutaposPresenter

	/**
	 * Snap token and order id are set only by newInstance, and the literal text "null" in
	 * snapToken skips the payment UI.
	 */
	private var snapToken: String = ""
	private var orderId: String = ""
	/**
	 * Both keys are chosen in initProperties before the payment UI or the poll starts, and every
	 * checkStatusmidtrans task reads them.
	 */
	private var serverkey : String = ""
	private var clientKey : String = ""
	/**
	 * Shared outcome of the status checks: each listener call sets terminate, stores "success" or
	 * "failed" and increments checkSuccessCount, which ends the poll loop at its next wake-up.
	 */
	var statusTransaction : String = ""
	var terminate : Boolean = false
	var checkSuccessCount : Int = 0
	var isTrial : Boolean = false
	/**
	 * Cart and trial flag choose which presenter activation runs after a successful payment. An
	 * empty cart activates nothing but still shows the success dialog.
	 */
	var listCart: MutableList<FeatureItem> = ArrayList()
	/**
	 * Set from gross_amount on a settled poll reply and logged as the value of the subscribe
	 * event.
	 */
	var amount = 0.0

	/**
	 * Only RESULT_OK with data triggers a one-off check with manualCheck true, and that check can
	 * only report "failed". A settled order falls through to the log branch there, so success is
	 * left to the poll.
	 */
	private val launcher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			Log.e("launcherMid", "Result Code OK")
			val intent: Intent? = result.data
			intent?.let {
				Log.e("launcherMid", "UiKit")
				val transactionResult = intent.getParcelableExtra<TransactionResult>("UiKitConstants.key_transaction_result")
				Log.e("launcherMid", transactionResult?.transactionId.toString() )
				Log.e("launcherMid", transactionResult?.message.toString())
				Log.e("launcherMid result ", transactionResult?.status.toString())

				val changeListener = fun(strStatus : String){
					terminate = true
					statusTransaction = strStatus
					checkSuccessCount++
				}
				checkStatusmidtrans(
					manualCheck = true,
					changeListener
				).execute(orderId)
			}
		} else {
			Log.e("launcherMid", result.toString())
			Log.e("launcherMid", "resultCode not 200")
		}
	}

	companion object {
		@JvmStatic
		fun newInstance(data: EventActivationStatus) =
			SnapMidtransFragment().apply {
				this.snapToken = data.snapToken
				this.orderId = data.orderId
				this.listCart = data.listCart
				this.isTrial = data.isTrial
			}
	}

	override fun initInjection(activity: BaseActivity) {
		activityComponent?.inject(this)
		// Attached right after injection so that presenter calls made later in this fragment have
		// a view to report to.
		activationNutaposPresenter.attachView(this)
	}

	override fun initLayout(): Int = R.layout.fragment_snap_midtrans

	override fun initProperties(view: View) {

		// "prod" is the build flavor
		if("prod".contains("dev")){
			serverkey = "YOUR_SANDBOX_SERVER_KEY"
			clientKey = "YOUR_SANDBOX_CLIENT_KEY"
		}else{
			serverkey = "YOUR_PRODUCTION_SERVER_KEY"
			clientKey = "YOUR_PRODUCTION_CLIENT_KEY"
		}

		// A token equal to "null" is treated as a purchase needing no payment, and the success
		// dialog is shown at once. Otherwise the payment UI starts and this order is polled every
		// 3000 ms.
		if(this.snapToken!="null"){
			UiKitApi.getDefaultInstance().startPaymentUiFlow(requireActivity(), launcher, snapToken)
			periodicallyCheckStatus(3000, orderId)
		}else{

			CustomAlertDialog.newInstance(
				requireContext(),
				{
					// Confirming broadcasts the activation-payment action with a DataTag extra,
					// then opens settings page 9 on tablets or the status menu otherwise.
					val bcReceiver = Intent(util.ROOT_PACKAGE + ".aktivasiPayment")
					bcReceiver.putExtra("DataTag","AktivasiPayment")
					requireActivity().sendBroadcast(bcReceiver)
					when {
						isTablet() -> {
							(activity as? MainActivity)?.onGoToSetting(9)
						}
						else -> {
							(activity as? MainActivity)?.showMenuStatus()
						}
					}
				},
				title = "Notifikasi",
				body = "Selamat\n\nPembelian Kamu Berhasil Silahkan Cek menu \"Status Nutapos\" Untuk Memastikannya",
				buttonColor = R.color.biru,
				useButton = true,
				textAlignment = 2
			).show(childFragmentManager,"CustomAlertDialog")
		}

		// view!! relies on initProperties running once the fragment's view exists.
		this.view!!.findViewById<LinearLayout>(R.id.btnArrowBackSnapMidtrans)?.setOnClickListener {
			activity?.onBackPressed()
		}

	}

	override fun backPress(): Boolean {
		childFragmentManager.popBackStack()
		return false
	}

	/**
	 * Each round starts a status task, suspends for interval ms, then either launches a fresh
	 * round or handles the outcome. The task's callback runs on the main thread while the
	 * coroutine waits, so by wake-up the flags hold any reply received. Example: a settlement
	 * reply within the first 3000 ms sets terminate, so the first wake-up takes the outcome
	 * branch. Cancelling lifecycleScope stops the loop.
	 */
	private fun periodicallyCheckStatus(interval: Long, transactionId: String) {
		lifecycleScope.launch {
			Log.e("SMFInit", "SMFHits: hit")
			val changeListener = fun(strStatus : String){
				terminate = true
				statusTransaction = strStatus
				checkSuccessCount++
			}
			checkStatusmidtrans(
				manualCheck = false,
				changeListener
			).execute(transactionId)
			delay(interval)
			// Every listener call sets both flags together. A reply with an unhandled status
			// changes neither, so the loop goes on.
			if (!terminate && checkSuccessCount < 1)
				periodicallyCheckStatus(interval, transactionId)
			else{
				// This if governs only the Toast; the block below runs for success and failure
				// alike.
				if (statusTransaction=="success")
				Toast.makeText(
					requireContext(),
					"Pembayaran Anda Telah Sukses\nSilahkan Tutup Laman Ini",
					Toast.LENGTH_LONG
				).show()
				// Dialogs wait until the fragment is resumed, so they appear only while it is in
				// the foreground.
				lifecycleScope.launchWhenResumed {
					if (statusTransaction=="success"){
						// If the presenter throws, the exception is caught here and onSuccess
						// skips both the analytics and the success dialog.
						runCatching {
							if(isTrial && listCart.isNotEmpty()){
								activationNutaposPresenter.activateFeatureTrial(listCart,goposOptions.ServiceFee,
									goposOptions.OutletID,
									goposOptions.TopUpBalance)
							}else if(isTrial.not() && listCart.isNotEmpty()){
								activationNutaposPresenter.selectFeaturePerTransaction(listCart,goposOptions.ServiceFee,
									goposOptions.OutletID,
									goposOptions.TopUpBalance)
							}
						}.onSuccess {
							// amount stays 0.0 unless a settled reply's gross_amount was
							// converted.
							val bundle = Bundle()
							bundle.putString("Outlet ID",goposOptions.OutletID.toString())
							bundle.putString("Username",goposOptions.UsernameRegistrasi)
							bundle.putString("Device No",goposOptions.DeviceNo.toString())
							bundle.putString("fb_currency", "IDR")

							AppEventsLogger.newLogger(requireContext()).logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE,amount,bundle)
							if ("prod".contains("dev")){
								FacebookSdk.setIsDebugEnabled(true)
								FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
							}

							CustomAlertDialog.newInstance(
								requireContext(),
								{
									val bcReceiver = Intent(util.ROOT_PACKAGE + ".aktivasiPayment")
									bcReceiver.putExtra("DataTag","AktivasiPayment")
									requireActivity().sendBroadcast(bcReceiver)
									when {
										isTablet() -> {
											(activity as? MainActivity)?.onGoToSetting(9)
										}
										else -> {
											(activity as? MainActivity)?.showMenuStatus()
										}
									}
								},
								title = "Notifikasi",
								body = "Selamat\n\nPembayaran Kamu Berhasil Silahkan Cek menu \"Status Nutapos\" Untuk Memastikannya",
								buttonColor = R.color.biru,
								useButton = true,
								textAlignment = 2
							).show(childFragmentManager,"CustomAlertDialog")

						}
					}else{
						// Reached for "failed" or any other stored status; confirming goes back so
						// the user can try again.
						CustomAlertDialog.newInstance(
							requireContext(),
							{
								activity?.onBackPressed()
							},
							title = "Notifikasi",
							body = "Whoops!\n\nPembayaran Kamu Masih Belum Berhasil, Apakah Kamu Ingin Mencobanya Lagi?",
							buttonColor = R.color.biru,
							useButton = true,
							textAlignment = 2
						).show(childFragmentManager,"CustomAlertDialog")
					}
				}
			}
		}
	}

	override fun setMessage(message: String) {
		// The two activation success messages are only logged, and any other text is shown as an
		// alert.
		when(message){
			"TrialFeatureActivated" , "SelectedFeatureActivationActivated"-> {
				Log.d(SnapMidtransFragment::class.java.simpleName.lowercase(), "Fitur Sukses Ditambahkan")
			}
			else -> {
				util.Alert(requireContext(),message)
			}
		}
	}

	override fun setError(message: String) {
		TODO("Not yet implemented")
	}

	override fun destroy() {
	}

	/**
	 * Each instance runs one status query through execute(orderId). manualCheck selects which
	 * replies count: the poll (false) reports only settlement as "success", and the post-payment
	 * check (true) reports any non-settlement status as "failed".
	 */
	inner class checkStatusmidtrans(
		var manualCheck: Boolean = true,
		val onSuccess: ((String) -> Unit)? = null
	) : AsyncTask<String, Int, JSONObject>() {
		override fun doInBackground(vararg params: String?): JSONObject {
			// A Config is built for each query, with true as its third argument because "prod"
			// contains "prod".
			val coreApi = ConfigFactory(Config(serverkey,clientKey,"prod".contains("prod"))).coreApi
			var response = JSONObject()
			try {
				response = coreApi.checkTransaction(params[0])
			}catch (e : Exception){
				// A failed request still returns an object, holding exception_message instead of a
				// transaction status.
				response.put("exception_message",e.toString())
			}
			return response
		}

		override fun onPostExecute(result: JSONObject?) {
			if (result != null) {
				try {
					// Round-trips the JSONObject through Gson so it can be read as
					// ResponseCekStatusMidtrans. Parse errors are swallowed. If gross_amount fails
					// to convert, the listener has already run and amount keeps its previous
					// value.
					val stringResult = Gson().toJson(result)
					val midtrans = Gson().fromJson(stringResult,ResponseCekStatusMidtrans::class.java)
					val nameValuePairs = midtrans.nameValuePairs
					if (nameValuePairs != null) {
						// Examples: poll with "settlement" gives "success"; manual with "pending"
						// gives "failed"; manual with "deny" gives "failed" before the deny branch
						// is reached; poll with "deny" shows a toast only, so polling continues;
						// poll with "pending" is logged only.
						if(nameValuePairs.transaction_status == "settlement" && manualCheck.not()){
							onSuccess?.invoke("success")
							amount = midtrans.nameValuePairs.gross_amount.toDouble()
						}else if(nameValuePairs.transaction_status != "settlement" && manualCheck){
							onSuccess?.invoke("failed")
						}else if(nameValuePairs.transaction_status == "deny"){
							Toast.makeText(requireContext(), "Tidak Bisa Melakukan Pembayaran, Silahkan Coba Lagi", Toast.LENGTH_LONG).show()
						}else{
							Log.e("transaction_status",nameValuePairs.transaction_status)
						}
					}
				}catch (e : Exception){

				}
			}
		}

		override fun onProgressUpdate(vararg values: Int?) {
		}

	}

}
