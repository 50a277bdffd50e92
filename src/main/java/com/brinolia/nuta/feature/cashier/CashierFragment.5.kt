package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.Button
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.delay

class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling,
        AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    companion object {
        var needCustomerCheck = false
    }

    private var opsiMakanSelected: MasterOpsiMakan? = null

    var paymentFragment: PaymentFragment? = null
    private var receiptFragment: ReceiptFragment? = null
    private var diningTableDetails: java.util.ArrayList<SaleDiningTableDetail>? = null

    lateinit var saleData: Sale

    override fun buttonPayCashier() {
        // Paying goes through the same waitress check as saving; an empty name opens the waitress
        // picker instead of the payment screen.
        if (goposOptions.WaitressRequired && goposOptions.WaitressModule) {
            if (saleData.WaitressName.isEmpty()) {
                view!!.findViewById<Button>(R.id.btnWaitress).performClick()
                return
            }
        }
        val viewFlipper = view!!.findViewById<ViewFlipper>(R.id.viewFlipper)
        // The payment mode is reset only when the layout has a ViewFlipper, because performPayment
        // switches its child to show the payment panel.
        if (viewFlipper != null) {
            paymentFragment?.setMode(PaymentFragment.MODE._PAYMENT)
            paymentFragment?.resetPayment()
            performPayment()
        }
    }


    override fun buttonSave() {
        needCustomerCheck = false

        Log.d("tag_cust0", "masok011111")

        if (opsiMakanSelected != null) {
            saleData?.let {
                it.DineInOrTakeAway = opsiMakanSelected!!.TipeOpsiMakan
                it.OpsiMakanID = opsiMakanSelected!!.RealOpsiMakanID
                it.OpsiMakanDeviceNo = opsiMakanSelected!!.DeviceNo
                it.NamaOpsiMakan = opsiMakanSelected!!.NamaOpsiMakan

                // Type 3 counts as online delivery only when the option is flagged OjekOnline;
                // otherwise the sale is stored as type 4, take away.
                if ((opsiMakanSelected!!.TipeOpsiMakan == 3) && (!opsiMakanSelected!!.OjekOnline)) {
                    it.DineInOrTakeAway = 4 //cuma take away
                }

                // The linked bank account is copied only when the option is online delivery and
                // has an account; any other option clears both account fields so an earlier
                // selection does not carry over.
                if (opsiMakanSelected!!.OjekOnline && (opsiMakanSelected!!.AccountID != 0 || opsiMakanSelected!!.AccountDeviceNo != 0)) {
                    it.PaymentMode = 23
                    it.BankAccountID = opsiMakanSelected!!.AccountID
                    it.BankAccountDeviceNo = opsiMakanSelected!!.AccountDeviceNo
                } else {
                    it.BankAccountID = 0
                    it.BankAccountDeviceNo = 0
                }
            }
        }

        // The waitress check runs after the dining option is copied to saleData, so an early
        // return here still keeps the chosen option on the sale.
        if (goposOptions.WaitressRequired && goposOptions.WaitressModule) {
            if (saleData.WaitressName.isEmpty()) {
                view!!.findViewById<Button>(R.id.btnWaitress).performClick()
                return
            }
        }
        saleData.Detail_DiningTable = diningTableDetails

        if (!goposOptions.DiningTable) {
            // Without dining tables, an empty customer name blocks saving for types 1, 2 and above
            // 3; the else branch then opens the customer picker. Type 0 and type 3 pass this check
            // even without a name.
            if (!(saleData.DineInOrTakeAway in 1..2 && saleData.CustomerName.isEmpty() ||
                    saleData.DineInOrTakeAway > 3 && saleData.CustomerName.isEmpty())) {

                if(saleData.DineInOrTakeAway == 3){
                    if(saleData.DriverName.isEmpty()){
                        util.Alert(context, "Driver tidak boleh kosong")
                        return
                    }
                }

                if (saleData.DineInOrTakeAway == 0) {
                    if (saleData.CustomerName.isEmpty()) {
                        needCustomerCheck = true
                        view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                    } else {
                        if (goposOptions.DownPayment) {

                            // The customer picker takes priority over both down payment and direct
                            // saving whenever the receipt's customer-in-order status is true; a
                            // missing receipt fragment or status counts as false.
                            val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                            if (custInOrderActive) {
                                showCustPicker()
                            } else {
                                needCustomerCheck = true
                                paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                                // Rounding is zeroed before the totals are pushed, so a down
                                // payment is taken on the unrounded total. For example, Total
                                // 10,250 with Rounding -250 becomes a down payment on 10,250.
                                saleData.Rounding = 0.0
                                setTotal(saleData.Total)
                                paymentFragment?.setTotal(saleData.Total)
                                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
                            }

                        } else {
                            val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                            if (custInOrderActive) {
                                showCustPicker()
                            } else {
                                performSimpanOrder()
                            }
                        }

                    }
                    // These print flags are set even when the customer picker was just opened, so
                    // the order prints with clearing once saving completes.
                    receiptFragment?.setPrintOrderWithClear(true)
                    receiptFragment?.setPrintOrderWithoutClear(false)

                } else {

                    if (goposOptions.DownPayment) {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                            return
                        }
                        needCustomerCheck = true
                        paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                        saleData.Rounding = 0.0

                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)

                        if (isOjekOnlineWithAcc() && saleData.isSaleOjol && !saleData.isPendingDownPayment) {
                            paymentFragment?.let { setPaymentToTransferOjol(it,saleData) }
                        }

                    } else {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                            return
                        }
                        performSimpanOrder()
                    }
                }
            } else {
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

                // Without dining tables, needCustomerCheck is set to true before the customer
                // picker opens; with dining tables it is set to false.
                needCustomerCheck = true
                view!!.findViewById<Button>(R.id.btnCustomer).performClick()

            }
        } else if (goposOptions.DiningTable) {

            // With dining tables, type 1 needs a table and types 2 and 4 need a customer name;
            // each missing value opens its picker and stops the save.
            if (saleData.DineInOrTakeAway == 1 && saleData.DiningTable.isEmpty()) {
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)
                view!!.findViewById<Button>(R.id.btnTable).performClick()
                return
            }

            if ((saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4) && saleData.CustomerName.isEmpty()) {
                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

                needCustomerCheck = false
                view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                return
            }
            if(saleData.DineInOrTakeAway == 3){
                if(saleData.DriverName.isEmpty()){
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            if (saleData.DineInOrTakeAway == 0) {

                // Type 0 clears the dining option name before it is saved.
                saleData.NamaOpsiMakan=""
                if (saleData.CustomerName.isEmpty()) {
                    needCustomerCheck = false
                    view!!.findViewById<Button>(R.id.btnCustomer).performClick()
                } else {
                    if (goposOptions.DownPayment) {
                        val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                        if (custInOrderActive) {
                            showCustPicker()
                        } else {
                            needCustomerCheck = false
                            paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                            saleData.Rounding = 0.0
                            setTotal(saleData.Total)
                            paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
                        }
                    } else {
                        performSimpanOrder()
                    }
                }

                receiptFragment?.setPrintOrderWithClear(true)
                receiptFragment?.setPrintOrderWithoutClear(false)

            } else {
                if (goposOptions.DownPayment) {
                    val custInOrderActive = (receiptFragment?.custInOrder?.status ?: false) == true
                    if (custInOrderActive) {
                        showCustPicker()
                        return
                    }
                    needCustomerCheck = false
                    paymentFragment?.setMode(PaymentFragment.MODE._DOWNPAYMENT)
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)

                    // The transfer to the online delivery account is preset only for a new down
                    // payment on an online delivery sale, not while one is already pending.
                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol && !saleData.isPendingDownPayment) {

                        paymentFragment?.let { setPaymentToTransferOjol(it,saleData) }

                    }
                } else {
                    performSimpanOrder()
                }
            }
        }
    }

    private fun performPayment() {
        if (isOjekOnlineWithAcc()) {

            // launchWhenResumed holds back the dialog until the fragment is resumed. The 250 ms
            // delay lets the confirmation show before the transfer payment is filled in.
            lifecycleScope.launchWhenResumed {

                val fp = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
                if (fp != null) {
                    if (fp is PaymentFragment) {
                        // A missing dining option on the sale passes 0 for both account fields.
                        showConfirmationDirectOjekPayment(fp, saleData.opsiMakan?.AccountID ?: 0, saleData.opsiMakan?.AccountDeviceNo ?: 0)
                        delay(250)
                        setPaymentToTransferOjol(fp, saleData)
                    }
                }
            }
        } else {
            // The total is computed inside the refreshSale callback so it uses the refreshed sale
            // values.
            refreshSale {
                // The amount due subtracts everything already paid from the rounded total. For
                // example, Total 100,000, Rounding 0, cash DP 20,000, bank DP 10,000 and deposit
                // 5,000 leave 65,000.
                totalTransaction = (saleData.Total + saleData.Rounding) -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit
                paymentFragment?.setTotal(totalTransaction)
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
            }
        }
    }

    override fun isSaleEditedFromHistory(): Boolean {
        // cari sale data di pending, kalau gak ada berarti udah jadi sale
        val currentSale = sale
        val pendingSaleById = cashierPresenter.getPendingSaleById(currentSale.TransactionID)
        // A sale counts as edited from history only when it has a saved ID (not 0) and its stored
        // record is no longer pending.
        return currentSale.TransactionID != 0 && !pendingSaleById.Pending
    }

}
