package com.brinolia.nuta.feature.cashierphone

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.cashier.CustInOrder
import com.brinolia.nuta.model.EventModel.EventCustomer
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface,
    InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    companion object {
        /**
         * Shared through the companion object, so the value outlives this fragment instance and is
         * seen by every instance.
         */
        var cashierPhoneNeedCheckName = false
        /**
         * Must be assigned before buttonSave reaches a down payment branch, or reading status
         * throws.
         */
        lateinit var custInOrderPhone: CustInOrder
    }

    lateinit var saleData: Sale
    private var diningTableDetails: java.util.ArrayList<SaleDiningTableDetail>? = null

    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    var paymentFragment: PaymentPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null

    private var totalTransaksi = 0.0
    private var opsiMakanSelected: MasterOpsiMakan? = null

    private fun showConfirmationDirectOjekPayment(fpPayment: Fragment?, OjolAccountID: Int, OjolAccountDeviceNo: Int) {
        val bank = cashierPresenter.getBankAccount(OjolAccountID, OjolAccountDeviceNo)
        util.ConfirmCancelable(
            context,
            "Konfirmasi",
            "Pembayaran dengan total ${(saleData.Total + saleData.Rounding - saleData.calculatedCustomerDeposit).toRp(requireContext(), true)} " +
                "akan masuk ke ${bank?.BankName} " +
                "${bank?.AccountNumber} " +
                "${bank?.AccountName} ?",
            "Ya, Simpan",
            "Tidak",
            { dialog, _ ->
                hideReceiptFragment()
                // Confirming triggers the payment fragment's own pay button, so that click handler
                // does the saving. Nothing is paid when the fragment or its view is absent.
                if (fpPayment != null) {
                    val btnBayar = fpPayment.view?.findViewById<Button>(R.id.btnBayar)
                    btnBayar?.callOnClick()
                }
                dialog.dismiss()
            },
            { dialog, _ ->
                hideReceiptFragment()
                // Declining leaves the sale unsaved and shows the payment page (child 1) so the
                // cashier can pick another method.
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                dialog.dismiss()
            }
        )
    }

    /**
     * Leaves the menu view only when the left frame is visible, so calling this while it is hidden
     * is a no-op.
     */
    private fun hideReceiptFragment() {
        val frameLeft = requireView().findViewById<FrameLayout>(R.id.frameLeft)
        if (frameLeft.visibility == View.VISIBLE) {
            showMenuCashier(false)
        }
    }

    override fun buttonPay() {
        val cpFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        if (cpFlipper != null) {
            var lanjut = true
            // With a required waitress, paying is blocked until a name is set; the waitress picker
            // opens instead and no payment state is reset.
            if (goposOptions.WaitressModule && goposOptions.WaitressRequired) {
                val waitressName = saleData.WaitressName
                if (waitressName.isEmpty()) {
                    lanjut = false
                    listItemPhoneFragment?.waitressClick(false)
                }
            }
            if (lanjut) {
                paymentFragment?.mode = PaymentPhoneFragment.MODE._PAYMENT
                paymentFragment?.resetPayment()
                performPayment()
            }
        }
    }

    override fun buttonPayCashier() {
        var lanjut = true
        if (goposOptions.WaitressModule && goposOptions.WaitressRequired) {
            if (saleData.WaitressName.isEmpty()) {
                lanjut = false
                listItemPhoneFragment?.waitressClick(false)
            }
        }
        if (lanjut) {
            val cpFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
            if (cpFlipper != null) {
                paymentFragment?.mode = PaymentPhoneFragment.MODE._PAYMENT
                paymentFragment?.resetPayment()
                refreshSale {
                    // The amount still owed subtracts both down payments and the customer deposit,
                    // e.g. Total 100000, Rounding 500, CashDownPayment 20000, BankDownPayment 0,
                    // deposit 10000 gives 70500. It is computed inside the refreshSale callback so
                    // it reads the refreshed sale, not the one held before the refresh.
                    totalTransaksi = saleData.Total + saleData.Rounding -
                        saleData.CashDownPayment - saleData.BankDownPayment - saleData.calculatedCustomerDeposit
                    paymentFragment?.setTotal(totalTransaksi)
                    performPayment()
                }
            }
        }
    }

    override fun buttonSave() {
        // Reset on every save; the branches below set it again whenever the customer name must
        // still be checked.
        cashierPhoneNeedCheckName = false
        if (opsiMakanSelected != null) {
            saleData.DineInOrTakeAway = opsiMakanSelected!!.TipeOpsiMakan
            saleData.OpsiMakanID = opsiMakanSelected!!.RealOpsiMakanID
            saleData.OpsiMakanDeviceNo = opsiMakanSelected!!.DeviceNo
            saleData.NamaOpsiMakan = opsiMakanSelected!!.NamaOpsiMakan
            // TipeOpsiMakan 3 is kept as 3 only for ojek online options; any other option of type
            // 3 is stored as 4, which the later branches treat like type 2 for the customer name
            // check.
            if (opsiMakanSelected!!.TipeOpsiMakan == 3 && !opsiMakanSelected!!.OjekOnline) {
                saleData.DineInOrTakeAway = 4
            }
            // A saved account counts when either AccountID or AccountDeviceNo is non-zero.
            // Otherwise the sale falls back to PaymentMode 1 and both bank fields are cleared, so
            // a previous option's account is never carried over.
            if (opsiMakanSelected!!.OjekOnline && (opsiMakanSelected!!.AccountID != 0 || opsiMakanSelected!!.AccountDeviceNo != 0)) {
                saleData.PaymentMode = 23
                saleData.BankAccountID = opsiMakanSelected!!.AccountID
                saleData.BankAccountDeviceNo = opsiMakanSelected!!.AccountDeviceNo
            } else {
                saleData.PaymentMode = 1
                saleData.BankAccountID = 0
                saleData.BankAccountDeviceNo = 0
            }
        }
        // Table details are attached on every save, including a null list.
        saleData.Detail_DiningTable = diningTableDetails

        // Branches run in order and only one applies: a missing customer or driver name stops the
        // save and opens the matching picker or alert before any down payment or saving happens.
        if (goposOptions.DiningTable) {
            // by diningtable
            if (saleData.DineInOrTakeAway == 1 && saleData.CustomerName.isEmpty()) {
                receiptFragment?.PrintOrderWithClear = true
                receiptFragment?.PrintOrderWithoutClear = false
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                }
                listItemPhoneFragment?.customerClick(true)
            } else if ((saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4) && saleData.CustomerName.isEmpty()) {
                receiptFragment?.PrintOrderWithClear = true
                receiptFragment?.PrintOrderWithoutClear = false
                cashierPhoneNeedCheckName = true
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                }
                listItemPhoneFragment?.customerClick(true)
            } else if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.isEmpty()) {
                util.Alert(context, "Driver tidak boleh kosong")
            } else if (saleData.DineInOrTakeAway == 0) {
                saleData.NamaOpsiMakan = ""
                if (saleData.CustomerName.isEmpty()) {
                    cashierPhoneNeedCheckName = true
                }
                listItemPhoneFragment?.customerClick(true)
                if (goposOptions.DownPayment) {
                    // A true status means the chosen customer name is already used by another
                    // order, so the cashier is asked for a different name instead of proceeding.
                    if (custInOrderPhone.status) {
                        performCustPicker()
                    } else {
                        cashierPhoneNeedCheckName = true
                        paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                        // A down payment is taken on the raw Total, so Rounding is zeroed before
                        // the total is set on both this fragment and the payment fragment.
                        saleData.Rounding = 0.0
                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }
                } else {
                    performSimpanOrder()
                }
                // Set after the save or down payment flow has been started, so the receipt
                // fragment clears the order once the print runs.
                receiptFragment?.PrintOrderWithClear = true
                receiptFragment?.PrintOrderWithoutClear = false
            } else if (goposOptions.DownPayment) {
                if (custInOrderPhone.status) {
                    performCustPicker()
                } else {
                    cashierPhoneNeedCheckName = true
                    paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    // For ojol sales with a linked account and no pending down payment, the
                    // payment page is switched to a transfer to that account.
                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol() && !saleData.isPendingDownPayment()) {
                        paymentFragment?.let {
                            setPaymentToTransferOjol(it, saleData)
                        }
                    }
                }
            } else {
                performSimpanOrder()
            }
        } else {
            // bukan dari diningtable
            if (saleData.DineInOrTakeAway in 1..2 && goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                listItemPhoneFragment?.waitressClick(true)
            } else if ((saleData.DineInOrTakeAway in 1..2 && saleData.CustomerName.isEmpty()) ||
                (saleData.DineInOrTakeAway > 3 && saleData.CustomerName.isEmpty())
            ) {
                receiptFragment?.PrintOrderWithClear = true
                receiptFragment?.PrintOrderWithoutClear = false
                cashierPhoneNeedCheckName = true
                listItemPhoneFragment?.customerClick(true)
                sale?.IsReadOnly
            } else if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.isEmpty()) {
                util.Alert(context, "Driver tidak boleh kosong")
            } else if (saleData.DineInOrTakeAway == 0) {
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                } else if (saleData.CustomerName.isEmpty()) {
                    cashierPhoneNeedCheckName = true
                    listItemPhoneFragment?.customerClick(true)
                } else if (goposOptions.DownPayment) {
                    if (custInOrderPhone.status) {
                        performCustPicker()
                    } else {
                        cashierPhoneNeedCheckName = true
                        paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                        saleData.Rounding = 0.0
                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }
                } else {
                    performSimpanOrder()
                }
                receiptFragment?.PrintOrderWithClear = true
                receiptFragment?.PrintOrderWithoutClear = false
            } else if (goposOptions.DownPayment) {
                if (custInOrderPhone.status) {
                    performCustPicker()
                } else {
                    // Unlike the other down payment paths, this one leaves
                    // cashierPhoneNeedCheckName false.
                    paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol() && !saleData.isPendingDownPayment()) {
                        paymentFragment?.let {
                            setPaymentToTransferOjol(it, saleData)
                        }
                    }
                }
            } else {
                performSimpanOrder()
            }
        }
    }

    /**
     * Dismissing the alert publishes an EventCustomer with null to clear the customer, then
     * reopens the customer picker with a forced name check.
     */
    fun performCustPicker() {
        util.Alert(requireContext(), "${custInOrderPhone.name} sudah dipakai. Silahkan pakai nama lain.", false) { _, _ ->
            rxBus.publish(EventCustomer(null))
            cashierPhoneNeedCheckName = true
            listItemPhoneFragment?.customerClick(true)
        }
    }

    override fun pendingSale() {
        listItemPhoneFragment?.setPendingSale()
    }
}
