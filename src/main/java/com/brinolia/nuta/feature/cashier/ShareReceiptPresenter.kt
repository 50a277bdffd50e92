/*
 * Presenter for receipt sharing that stores where a receipt was sent and loads the sale it belongs
 * to. Both save methods build a new ReceiptEmail bound to the injected activity context, set the
 * transaction ID, device number and address field, and call Save. Sale lookup goes through
 * Sale.getSaleByIdAndDevno.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.ReceiptEmail
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.injector.Annotation.ActivityContext
import javax.inject.Inject

class ShareReceiptPresenter @Inject constructor(@ActivityContext val context: Context) :
        BasePresenter<ShareReceiptPresenter.Interface>() {


    public fun saveDataEmail(email:String, SaleTransactionID:Int, SaleTransactionDeviceNo:Int){
        val receiptEmail = ReceiptEmail(context)
        receiptEmail.SaleTransactionID = SaleTransactionID
        receiptEmail.SaleTransactionDeviceNo = SaleTransactionDeviceNo
        receiptEmail.Email = email
        receiptEmail.Save()
    }
    /**
     * Follows the same steps as saveDataEmail, putting the sms string into the record's Email
     * field.
     */
    public fun saveDataSMS(sms:String, SaleTransactionID:Int, SaleTransactionDeviceNo:Int){
        val receiptEmail = ReceiptEmail(context)
        receiptEmail.SaleTransactionID = SaleTransactionID
        receiptEmail.SaleTransactionDeviceNo = SaleTransactionDeviceNo
        receiptEmail.Email = sms
        receiptEmail.Save()
    }

    public fun getPenjualan(context: Context,saleTransactionID: Int,saleTransactionDeviceNo: Int) : Sale {
      // Uses the context passed in rather than the injected one, and forwards true as the last
      // argument of getSaleByIdAndDevno.
      return  Sale().getSaleByIdAndDevno(context,saleTransactionID, saleTransactionDeviceNo, true)
    }

    interface Interface : BaseInterface {

    }

}
