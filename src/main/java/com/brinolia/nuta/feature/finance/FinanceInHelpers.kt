package com.brinolia.nuta.feature.finance

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.financephone.DescendingTransactionIdComparator
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Listeners and steps of the tablet money-in screen (FinanceInFragment).

/** The money-in list shows the newest entry first. */
typealias CashBankInComparator = DescendingTransactionIdComparator<CashBankIn>

/** The amount field is formatted by watch(); nothing more happens per keystroke. */
class ValueTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

typealias AmountWatcher = ValueTextWatcher

/** An error notice that only closes. */
object DismissIgnore : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}

/** Opens the customer list; the chosen customer comes back through the fragment's launcher. */
internal fun CustomerSelectBlock(fragment: FinanceInFragment): suspend CoroutineScope.() -> Unit = {
    fragment.customerForResult.launch(
        Intent(fragment.requireContext(), CustomerActivity::class.java).putExtra("fromFinance", true))
}

/** Opens the chart of accounts; the chosen account becomes the entry's account. */
internal fun ChooseAccountBlock(fragment: FinanceInFragment): suspend CoroutineScope.() -> Unit = {
    ChooseAccountDialogFragment(fragment.receiveType == 2, fragment.accountID) { account ->
        fragment.accountID = account.id
        fragment.rootView.findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(account.getDisplayName(fragment.isTablet))
        fragment.rootView.findViewById<LinearLayout>(R.id.llChangeAccount).visibility = View.VISIBLE
    }.show(fragment.supportFragmentManager, "ChooseAccountDialogFragment")
}

/** After the accounting notice the account chooser opens. */
class AlertAccountListener(private val fragment: FinanceInFragment) : FinanceAlertDialog.FinanceAlertInterface {
    override fun onClick() {
        fragment.rootView.findViewById<TextView>(R.id.btnChooseAccount).callOnClick()
    }
}

/** Image source chosen in the selector: 1 camera, 2 gallery. */
class ImageSelectorListener(private val fragment: FinanceInFragment) : ImageSelectorDialog.ImageSelectorInterface {
    override fun onClickButton(state: Int) {
        when (state) {
            1 -> fragment.showCamera()
            2 -> fragment.showGallery()
        }
    }
}

/** With no image attached, a tap on the image area asks for its source. */
class ImageSelectOnClick(private val fragment: FinanceInFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageSelectorDialog(ImageSelectorListener(fragment)).show(fragment.supportFragmentManager, "ImageSelectorDialog")
    }
}

/** With a picked image attached, a tap on the image area shows it. */
class ImageViewOnClick(private val context: Context, private val fragment: FinanceInFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, fragment.imageString).show(fragment.supportFragmentManager, "ImageViewDialog")
    }
}

/** Shows the entry's image once its download ended. */
internal fun CashBankInLoadBlock(downloaded: Boolean, fragment: FinanceInFragment, context: Context): suspend CoroutineScope.() -> Unit = {
    val link = fragment.cashBankInSelected.ImageLink
    if (downloaded && link.length >= 6 && fragment.view != null) {
        fragment.loadImage(fragment, context, link)
    }
}

/** Shows a receipt image in the list's image dialog once its download ended. */
internal class StrukDownloadCallback(
    private val cbi: CashBankIn,
    private val adapter: FinanceInFragment.AdapterListCashBankIn,
    private val imageView: ImageView,
) : (Boolean) -> Unit {
    override fun invoke(downloaded: Boolean) {
        val stored = CashBankIn.getItemByIDAndDevno(adapter.context, cbi.RealTransactionID, cbi.DeviceNo)
        CoroutineScope(Dispatchers.Main).launch {
            if (downloaded && stored.ImageLink.length >= 6) adapter.loadImage(imageView, adapter, stored.ImageLink)
        }
    }
}

// The money-in presenter reads the reloaded entry's keys in camel case.
val com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem.Data.transactionID: Int get() = TransactionID
val com.brinolia.nuta.model.JsonModel.ResponseFinanceInItem.Data.deviceNo: Int get() = DeviceNo
