package com.brinolia.nuta.feature.cashier

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.customeview.AnimasiItemMasukDependencies
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import kotlinx.coroutines.runBlocking

/**
 * Cashier screen that adds items to the receipt, keeps the sale total current and hands printing
 * and digital-payment stock checks to the presenter.
 */
open class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang,IUpdateListener {
    lateinit var saleData: Sale
    private lateinit var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO
    private var digitalPay:MasterDigitalPayment?=null
    private val requestBluetoothPrinter = 0
    var CURRENT_TRANSACTION = 0
    var receiptFragment: ReceiptFragment?=null
    private var listPendingSale: ArrayList<Sale>?=null
    private var simpanOrderConf : PerformSimpanOrderDTO?=null
    private var mulai: Long = 0

    companion object {

    }


    override fun setItem(masterItem: MasterItem, itemView: View?, position: Int,needAnimasi: Boolean) {
        // Start time of this add, taken from System.nanoTime, so it only means something as a
        // difference against a later nanoTime reading.
        mulai = System.nanoTime()
        // Items are added only in sale mode, and dummy items are never added.
        if(CURRENT_TRANSACTION == Contants.MODE_PENJUALAN){
            if(!masterItem.isdummy){
                if(needAnimasi){
                    val animasiItemMasukDependencies = AnimasiItemMasukDependencies()
                    // runBlocking holds the calling thread until the item is added and the total
                    // is recomputed, so the animation below is built from the updated receipt.
                    runBlocking {
                        var itemIndex = receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, false, false)
                        // If updateTotal throws, the exception is swallowed and onSuccess is
                        // skipped, so the total is not shown and no animation runs, although the
                        // item was already added.
                        runCatching {
                            cashierPresenter.updateTotal(saleData,saleData.opsiMakan,goposOptions,false,bankAccountSelected) {}
                        }.onSuccess {
                            Log.e("CashierFragment","Will setTotal")
                            receiptFragment?.adapterReceiptNotifyItemChanged(itemIndex?:0)
                            setTotal(saleData.Total)
                            afterSetTotal()
                            // The raw index goes in here, so the -1 case below still passes -1,
                            // because the reassignment comes after this call.
                            animasiItemMasukDependencies.setIndexPositioItemStruk(itemIndex?:0)
                            // An index of -1 means addItem gave no row position, so the animation
                            // targets the last receipt row instead.
                            if(itemIndex == -1){
                                //buat item trakhir
                                itemIndex = receiptFragment?.getLastItemStrukPosition()
                                animasiItemMasukDependencies.setViewItemStruk(receiptFragment?.getLastItemView())
                            }else{
                                animasiItemMasukDependencies.setViewItemStruk(receiptFragment?.getItemByPosition(itemIndex?:0))
                            }
                            animasiItemMasukDependencies.setViewHeader(receiptFragment?.getViewHeader())
                            animasiItemMasukDependencies.setViewFooter(receiptFragment?.getViewFooter())
                            animasiItemMasukDependencies.setArahAnimasi(Contants.ANIMASI_STRUK_KEARAH_X_Y)
                            // The default is to fly in X/Y. If the row is above the first visible
                            // row it aims at the header, and if it is below the last visible row
                            // it aims at the footer. A null index or position counts as 0.
                            if(itemIndex?:0 < receiptFragment?.getFirstVisibleItemStrukPos()?:0){
                                animasiItemMasukDependencies.setArahAnimasi(Contants.ANIMASI_STRUK_KEARAH_HEADER)
                            }else if(itemIndex?:0 > receiptFragment?.getLastVisibleItemStrukPos()?:0){
                                animasiItemMasukDependencies.setArahAnimasi(Contants.ANIMASI_STRUK_KEARAH_FOOTER)
                            }
                            // Views are read and animated on the UI thread. view!! throws if the
                            // fragment has no view at that point.
                            activity?.runOnUiThread {
                                val otherLocationAnimatedView = view!!.findViewById<View>(R.id.parent) as ViewGroup
                                val animasiItemMasuk = AnimasiItemMasuk(
                                    otherLocationAnimatedView,
                                    activity as MainActivity,
                                    itemView,
                                    animasiItemMasukDependencies,
                                    masterItem
                                )
                                animasiItemMasuk.setAnimasiEndListener(this@CashierFragment)
                                animasiItemMasuk.performAnimasi()
                            }
                        }
                    }
                }else{
                    // Without animation, addItem gets true for both flags and the total is shown
                    // without calling updateTotal here, unlike the animated path.
                    receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                    setTotal(saleData.Total)
                    afterSetTotal()
                }
            }
        }
    }
    fun setPendingSale(list:ArrayList<Sale>){
        this.listPendingSale=list
    }

    override fun getPendingSale(): ArrayList<Sale>? {
        return listPendingSale
    }



    override fun refreshSale(onSuccess: (() -> Unit)?) {
        setNotifChangeEdit(isSaleEditedFromHistory)
        // This refresh passes true where the animated add passes false, and it forwards onSuccess
        // to the presenter.
        cashierPresenter.updateTotal(saleData,saleData.opsiMakan,goposOptions,true,
            bankAccountSelected, onSuccess)
    }

    override fun setDigitalPayment(digitalPay: MasterDigitalPayment?) {
        this.digitalPay=digitalPay
    }
    var bankAccountSelected: MasterCashBankAccount?=null
    override fun setBankAccount(bankAccount: MasterCashBankAccount?) {
        this.bankAccountSelected=bankAccount
    }


    override fun customerInOrder(data: MasterCustomer?, status: Boolean) {
        // data must not be null, or this throws.
        receiptFragment?.setCustInOrder(CustInOrder(status, data!!.CustomerName))
    }

    var finalBytesCashier :ArrayList<ByteArray>?= null
    override fun getBytesCashier(bytes: ArrayList<ByteArray>) {
        finalBytesCashier=bytes
    }

    override fun discoverPrinterFor(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean, needFor: Int) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes",printBytes)
        intent.putExtra("PrinterMacAddress",macAddress)
        intent.putExtra("isAsync",true)
        // A needFor of 3 selects the bar printer request key, and every other value selects the
        // kitchen one.
        val reqCode =if(needFor == 3)Contants.REQ_BT_MAC_BAR else Contants.REQ_BT_MAC_DAPUR
        intent.putExtra(Contants.KEY_REQ_BT_MAC,reqCode)
        startActivityForResult(intent, requestBluetoothPrinter)
    }

    override fun getSimpanOrderMode(): PerformSimpanOrderDTO? {
        return simpanOrderConf
    }

    override fun getCheckStokDigipayConfig(): CheckStokBeforeDigiPayDTO {
        return checkStokBeforeDigiPayDTO
    }

    override fun checkStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment,
        masterCashBankAccount: MasterCashBankAccount
    ) {
        // checkStokBeforeDigiPayDTO is lateinit, so if it was never set the getter throws.
        // runCatching catches that and getStok is skipped.
        runCatching {
            val checkStokDigipayConfig = getCheckStokDigipayConfig()
            // The payment and account are stored on the shared config before getStok runs, so the
            // later step can read which payment was checked.
            checkStokDigipayConfig.isNeedCheck = true
            checkStokDigipayConfig.digitalPayment =digitalPayment
            checkStokDigipayConfig.masterCashBankAccount =masterCashBankAccount
            checkStokDigipayConfig
        }.onSuccess {
            cashierPresenter.getStok(
                saleData,
                goposOptions,
                digitalPayment,false)
        }
    }

    override fun setItemScan(masterItem: MasterItem) {
        if(CURRENT_TRANSACTION == Contants.MODE_PENJUALAN){
            if(!masterItem.isdummy){
                receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                setTotal(saleData.Total)
                afterSetTotal()
            }
        }
    }


}
