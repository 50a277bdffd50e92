package com.brinolia.nuta.feature.financephone

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment
import com.brinolia.nuta.dialog.FinanceAlertDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.feature.finance.ChooseJenisDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlin.jvm.internal.Ref

// Listeners and steps of the phone money-in screen (FinanceInPhoneFragment).

/** The amount field is formatted by watch(); nothing more happens per keystroke. */
typealias AmountTextWatcher = com.brinolia.nuta.feature.finance.ValueTextWatcher

/** After the image was cleared, a tap on the image area asks for a new one. */
class ImageUploadClickListener(private val fragment: FinanceInPhoneFragment) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageSelectorDialog(RefreshTextSelectorListener(fragment)).show(fragment.supportFM, "ImageSelectorDialog")
    }
}

/** Type 1 is other income, 2 non-income; the radio group's listener resets the chosen account. */
class ChooseJenisListener(private val fragment: FinanceInPhoneFragment) : ChooseJenisDialog.ChooseJenisInterface {
    override fun onItemClick(jenis: Int) {
        val view = fragment.requireView()
        view.findViewById<RadioButton>(if (jenis == 1) R.id.radioPendapatanLain else R.id.radioNonPendapatan).isChecked = true
        fragment.receiveType = jenis
        view.findViewById<AutoCompleteTextView>(R.id.actvJenis)
            .setText(fragment.getString(if (jenis == 1) R.string.pendapatan_lain else R.string.non_pendapatan))
    }
}

/** After the accounting notice the account chooser opens. */
class FinanceAlertListener(private val fragment: FinanceInPhoneFragment) : FinanceAlertDialog.FinanceAlertInterface {
    override fun onClick() = financeNoticeTask(fragment)
}

/** Opens the chart of accounts; the chosen account becomes the entry's account. */
fun financeNoticeTask(fragment: FinanceInPhoneFragment) {
    ChooseAccountDialogFragment(fragment.receiveType == 2, fragment.accountID) { account ->
        fragment.accountID = account.id
        fragment.requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun).setText(account.getDisplayName())
        fragment.requireView().findViewById<LinearLayout>(R.id.llChangeAccount).visibility = View.VISIBLE
    }.show(fragment.supportFM, "ChooseAccountDialogFragment")
}

/** Once the image of the entry being edited is downloaded, shows it and lets a tap open it. */
internal fun editFinanceInUpdate(
    loaded: Boolean,
    cbiRef: Ref.ObjectRef<CashBankIn>,
    fragment: FinanceInPhoneFragment,
    context: Context,
) {
    if (fragment.view == null) return
    val cbi = cbiRef.element
    if (loaded && cbi.ImageLink.length >= 6) {
        fragment.loadImage(cbi, fragment, context, cbi.ImageLink)
    }
    fragment.requireView().findViewById<RelativeLayout>(R.id.relativeLayout11)
        .setOnClickListener(EditFinanceInImageClickListener(context, cbiRef, fragment))
}

/** Download of the image of the entry being edited. */
internal class DownloadImageListener(cashBankIn: CashBankIn, context: Context, fragment: FinanceInPhoneFragment) :
    (Boolean) -> Unit by EditFinanceInLoaded(Ref.ObjectRef<CashBankIn>().apply { element = cashBankIn }, context, fragment)

/** Shows the stored image of the entry being edited. */
class ImageOpenListener(
    private val context: Context,
    private val cashBankIn: CashBankIn,
    private val fragment: FinanceInPhoneFragment,
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, "", cashBankIn.ImageURL, false).show(fragment.supportFM, "ImageViewDialog")
    }
}
