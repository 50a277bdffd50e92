package com.brinolia.nuta.feature.finance

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Listeners and steps of the tablet money-out screen (FinanceOutFragment).

/** Money-out lists show the newest entry first. */
class SortCashBankOutByDescending : Comparator<CashBankOut> {
    override fun compare(left: CashBankOut, right: CashBankOut): Int =
        compareValues(right.RealTransactionID, left.RealTransactionID)
}

/** Image source chosen in the selector: 1 camera, 2 gallery. */
class ChangeImageSelectorCallback(private val fragment: FinanceOutFragment) : ImageSelectorDialog.ImageSelectorInterface {
    override fun onClickButton(state: Int) {
        when (state) {
            1 -> fragment.showCamera()
            2 -> fragment.showGallery()
        }
    }
}

typealias PickImageSelectorCallback = ChangeImageSelectorCallback
typealias RefreshImageSelectorCallback = ChangeImageSelectorCallback

/** After the image was cleared, a tap on the image area asks for a new one. */
class ReplaceImageClickListener(private val fragment: FinanceOutFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageSelectorDialog(ChangeImageSelectorCallback(fragment)).show(fragment.supportFragmentManager, "ImageSelectorDialog")
    }
}

/** Shows the image just picked. */
class ViewImageClickListener(private val context: Context, private val fragment: FinanceOutFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, fragment.imageString).show(fragment.supportFragmentManager, "ImageViewDialog")
    }
}

/** Shows the stored image of the entry being edited. */
class ViewCashBankImageClickListener(private val context: Context, private val fragment: FinanceOutFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, "", fragment.cashBankOutSelected.ImageURL, false)
            .show(fragment.supportFragmentManager, "ImageViewDialog")
    }
}

/** After the accounting notice the account chooser opens. */
class FinanceAlertCallback(private val fragment: FinanceOutFragment) : FinanceAlertDialog.FinanceAlertInterface {
    override fun onClick() {
        fragment.rootView.findViewById<TextView>(R.id.btnChooseAccountOut).callOnClick()
    }
}

/** Opens the chart of accounts; the chosen account becomes the entry's account. */
internal fun ChooseAccountAction(fragment: FinanceOutFragment): suspend CoroutineScope.() -> Unit = {
    ChooseAccountDialogFragment(fragment.spendingType == 2, fragment.account_id) { account ->
        fragment.account_id = account.id
        fragment.rootView.findViewById<AutoCompleteTextView>(R.id.actvAkunOut).setText(account.getDisplayName(fragment.isTablet))
        fragment.rootView.findViewById<LinearLayout>(R.id.llChangeAccountOut).visibility = View.VISIBLE
    }.show(fragment.supportFragmentManager, "ChooseAccountDialogFragment")
}

/** Shows the entry's image once its download ended. */
internal fun RefreshCashBankOutAction(downloaded: Boolean, fragment: FinanceOutFragment, context: Context): suspend CoroutineScope.() -> Unit = {
    val link = fragment.cashBankOutSelected.ImageLink
    if (downloaded && link.length >= 6 && fragment.view != null) {
        fragment.loadImage(fragment, context, link)
    }
}

/** Shows a receipt image in the list's image dialog once its download ended. */
internal class DownloadedImageCallback(
    private val cbo: CashBankOut,
    private val adapter: FinanceOutFragment.AdapterListCashBankOut,
    private val row: CashBankOut,
    private val imageView: ImageView,
) : (Boolean) -> Unit {
    override fun invoke(downloaded: Boolean) {
        val stored = CashBankOut.getItemByIDAndDevno(adapter.context, row.RealTransactionID, row.DeviceNo) ?: cbo
        CoroutineScope(Dispatchers.Main).launch {
            if (downloaded && stored.ImageLink.length >= 6) adapter.loadImage(imageView, adapter, stored.ImageLink)
        }
    }
}

// The money-out presenter reads the reloaded entry's keys in camel case.
val com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem.Data.transactionID: Int get() = TransactionID
val com.brinolia.nuta.model.JsonModel.ResponseFinanceOutItem.Data.deviceNo: Int get() = DeviceNo
