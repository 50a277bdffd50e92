package com.brinolia.nuta.feature.cashierphone

import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.GridAutofitLayoutManager
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import java.io.File
import javax.inject.Inject

class ReceiptPhoneFragment : BaseFragment(),ReceiptInterface, InterfaceBackHandling{

    lateinit var adapterDiscount: AdapterDiscount
    lateinit var adapterReceipt: AdapterReceipt
    private lateinit var adapterMetode: AdapterMetode
    private lateinit var adapterTax: AdapterTax
    private lateinit var adapterIncludeTax: AdapterTax

    @Inject
    lateinit var receiptPresenter: ReceiptPresenter
    @Inject
    lateinit var rxBus: RxBus

    /**
     * The text-change flags guard against reacting to programmatic edits; callSalenoteChange
     * starts false, so the sale note listener ignores changes until it is enabled, while customer
     * and waitress listeners start active.
     */
    private var callSalenoteChange = false
    private var callCustomerTextChanged = true
    private var callWaitressTextChanged = true
    private var isHistoryFragment = false
    private var printOrderWithClear = false
    private var printOrderWithoutClear = false
    private var allowEditNamaStand = true
    private var allowEditPrice = true

    private var cashierInterface: CashierPhoneInterface? = null
    private var editProfilePopup: EditProfilePopup? = null
    private var gridAutofitLayoutManager: GridAutofitLayoutManager? = null
    private var layoutManagerStruk: LinearLayoutManager? = null
    lateinit var imageFilePhone: File

    /**
     * Item count is a Double, so fractional quantities are counted as they stand rather than
     * rounded.
     */
    private var countItem = 0.0
    /**
     * Zero means no customer or waitress has been chosen yet.
     */
    private var customerId = 0
    private var waitressId = 0
    private var currentOpsiMakan = ""
    private var popWidth = 350

    private var listOpsiMakans: ArrayList<MasterOpsiMakan>? = null
    private var listSaleType = ArrayList<MasterOpsiMakan>()
    private var mUser = User()
    private var exTax = ArrayList<Tax>()
    private var inTax = ArrayList<Tax>()
    private var displayedVariantItems = ArrayList<displayedVariantItem>()
    private var saleItemDetail: SaleItemDetail = SaleItemDetail()

    companion object{
        // The cashier interface is passed by setter rather than through fragment arguments, so a
        // fragment recreated by the system after process death or a configuration change has a
        // null cashierInterface until it is set again.
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val receiptFragment = ReceiptPhoneFragment()
            receiptFragment.setCashierInterface(cashierInterface)
            return receiptFragment
        }
        // Request code used to match the camera result back to this fragment.
        const val REQUEST_CODE_CAMERA = 1
    }
}
