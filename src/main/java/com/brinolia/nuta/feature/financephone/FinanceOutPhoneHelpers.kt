/*
 * Passes the results of the phone money-out screen's dialogs back into FinanceOutPhoneFragment.
 * Each listener or routine either writes the result into the fragment's public state
 * (spendingType, accountID) and views, or calls a fragment method such as loadListByDate,
 * initEditFinanceOut, loadImage or showFailedPrintDialog. The functions returning a suspend
 * CoroutineScope block do nothing until a caller launches that block, so their dialog opens only
 * then. Type and account are linked: JenisSelectListener clears accountID when the type is picked,
 * and AccountChooserRoutine opens the chooser with spendingType == 2 as its first argument. The
 * type aliases are only other names for the same classes and behave identically.
 */
package com.brinolia.nuta.feature.financephone

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment
import com.brinolia.nuta.dialog.FinanceDialog
import com.brinolia.nuta.dialog.ImageSelectorDialog
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.activation.dialog.DateChooserDialog
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.finance.ChooseJenisDialog
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Listeners and steps of the phone money-out screen (FinanceOutPhoneFragment).

typealias ValueTextWatcher = com.brinolia.nuta.feature.finance.ValueTextWatcher

/** Money-out lists show the newest entry first. */
typealias CashBankOutDescendingComparator = com.brinolia.nuta.feature.finance.SortCashBankOutByDescending

/** The chosen period is shown in the header and its entries are listed. */
class DateChooserListener(private val fragment: FinanceOutPhoneFragment) : DateChooserDialog.DateChooserDialogInterface {
    /**
     * Only the header text is reformatted for display; dateFirst and dateSecond go to
     * loadListByDate exactly as the dialog returned them.
     */
    override fun onSaveDate(dateFirst: String, dateSecond: String) {
        fragment.requireView().findViewById<TextView>(R.id.tvDateRange).text =
            util.formatStrDateToIndonesia(dateFirst) + " - " + util.formatStrDateToIndonesia(dateSecond)
        fragment.loadListByDate(dateFirst, dateSecond)
    }
}

/** Image source chosen in the selector: 1 camera, 2 gallery. */
class ChangeImageSelectorListener(private val fragment: FinanceOutPhoneFragment) : ImageSelectorDialog.ImageSelectorInterface {
    override fun onClickButton(state: Int) {
        // Any state other than 1 or 2 falls through the when, so the selector closes without
        // opening a source.
        when (state) {
            1 -> fragment.showCamera()
            2 -> fragment.showGallery()
        }
    }
}

/**
 * All three names point to one class, so which source opens depends only on the state the selector
 * sends, never on the alias used.
 */
typealias GallerySelectorListener = ChangeImageSelectorListener
typealias CameraSelectorListener = ChangeImageSelectorListener
typealias RefreshSelectorListener = ChangeImageSelectorListener

/** Type 1 is an expense, 2 a non-expense; a change of type drops the chosen account. */
class JenisSelectListener(private val fragment: FinanceOutPhoneFragment) : ChooseJenisDialog.ChooseJenisInterface {
    /**
     * spendingType is set before anything else, so the account chooser opened later is built with
     * the new type.
     */
    override fun onItemClick(jenis: Int) {
        val view = fragment.requireView()
        fragment.spendingType = jenis
        view.findViewById<AutoCompleteTextView>(R.id.actvJenisOut)
            .setText(fragment.getString(if (jenis == 1) R.string.biaya else R.string.non_biaya))
        // A set account (non-zero) is cleared along with its text, because the chooser is opened
        // with a flag taken from spendingType; with no account chosen there is nothing to reset.
        if (fragment.accountID != 0) {
            fragment.accountID = 0
            view.findViewById<AutoCompleteTextView>(R.id.actvAkun2).setText("")
        }
    }
}

/** Opens the chart of accounts; the chosen account becomes the entry's account. */
internal fun AccountChooserRoutine(fragment: FinanceOutPhoneFragment): suspend CoroutineScope.() -> Unit = {
    ChooseAccountDialogFragment(fragment.spendingType == 2, fragment.accountID) { account ->
        fragment.accountID = account.id
        // This runs in the chooser's callback, after the user picks. Once an account is chosen,
        // llChangeAccount becomes visible, and nothing in this routine hides it again.
        fragment.requireView().findViewById<AutoCompleteTextView>(R.id.actvAkun2).setText(account.getDisplayName())
        fragment.requireView().findViewById<LinearLayout>(R.id.llChangeAccount).visibility = View.VISIBLE
    }.show(fragment.supportFragmentManager, "ChooseAccountDialogFragment")
}

/** Edit or delete of a money-out entry picked in the list. */
class FinanceDialogListener(private val fragment: FinanceOutPhoneFragment) : FinanceDialog.FinanceDialogInterface {
    /**
     * Only cbo is used on this money-out screen, and cbi is ignored. The save button is shown
     * before the entry is handed to initEditFinanceOut.
     */
    override fun onEdit(cbi: CashBankIn?, cbo: CashBankOut?) {
        fragment.rootView.findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE
        fragment.initEditFinanceOut(cbo)
    }

    /**
     * Nothing is deleted until the user confirms. deleteCashBankOut runs first and
     * initListFinanceOut second, so the list is rebuilt after the delete call returns.
     */
    override fun onDelete(cbi: CashBankIn?, cbo: CashBankOut?) {
        fragment.requireContext().buildAlertDialog(
            fragment.getString(R.string.konfirmasi_hapus),
            fragment.getString(R.string.apakah_anda_yakin_menghapus_uang_keluar_ini),
            positiveAction = {
                fragment.financeOutPresenter.deleteCashBankOut(cbo!!)
                fragment.initListFinanceOut()
            }
        ).show()
    }
}

/** Shows the image of the entry being edited once its download ended. */
internal class ImageDownloadCallback(
    private val cbo: CashBankOut,
    private val context: Context,
    private val fragment: FinanceOutPhoneFragment,
) : (Boolean) -> Unit {
    /**
     * The stored row is looked up by RealTransactionID and DeviceNo so that an ImageLink written
     * during the download is used. When no row is found, the callback's own cbo is the fallback.
     * The lookup runs on the calling thread, and only the view work is posted to the main
     * dispatcher.
     */
    override fun invoke(loaded: Boolean) {
        val stored = CashBankOut.getItemByIDAndDevno(context, cbo.RealTransactionID, cbo.DeviceNo) ?: cbo
        CoroutineScope(Dispatchers.Main).launch {
            // This skips links shorter than 6 characters, failed downloads, and fragments whose
            // view was destroyed before the download ended.
            if (loaded && stored.ImageLink.length >= 6 && fragment.view != null) {
                fragment.loadImage(stored, fragment, context, stored.ImageLink)
            }
        }
    }
}

/** Shows the stored image of the entry being edited. */
class ImageClickListener(
    private val context: Context,
    private val cbo: CashBankOut,
    private val fragment: FinanceOutPhoneFragment,
) : NutaOnClickListener() {
    /**
     * The dialog is opened with the entry's ImageURL, not a local image string as
     * GalleryPhotoClickListener does.
     */
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, "", cbo.ImageURL, false).show(fragment.supportFragmentManager, "ImageViewDialog")
    }
}

/** Shows the image just picked or taken. */
class GalleryPhotoClickListener(
    private val context: Context,
    private val fragment: FinanceOutPhoneFragment,
) : NutaOnClickListener() {
    /**
     * fragment.imageString is read at tap time, not when the listener is created, so the latest
     * picked or taken image is shown.
     */
    override fun onSingleClick(v: View?) {
        ImageViewDialog(context, fragment.imageString).show(fragment.supportFragmentManager, "ImageViewDialog")
    }
}

/**
 * Both aliases are GalleryPhotoClickListener, so a camera photo and a gallery photo open in the
 * same way.
 */
typealias CameraPhotoClickListener = GalleryPhotoClickListener
typealias PickedPhotoClickListener = GalleryPhotoClickListener

/** Offers to print again when opening the cash drawer failed. */
internal fun FailedPrintRoutine(
    printBytes: ByteArray,
    macAddress: String,
    fragment: FinanceOutPhoneFragment,
): suspend CoroutineScope.() -> Unit = {
    val dialog = PrintFailedDialogFrament(EventPrintFailed(1, "", printBytes, macAddress)) {
        // The retry action hands the same bytes and address back to the fragment's
        // showFailedPrintDialog. The dialog is attached to childFragmentManager, so it belongs to
        // this fragment.
        fragment.showFailedPrintDialog(printBytes, macAddress)
    }
    dialog.setMessage(fragment.getString(R.string.alertGagalBukaLaci))
    dialog.show(fragment.childFragmentManager, "printFailed")
}
