package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.setMaxLength
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import java.io.File
import javax.inject.Inject

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    @Inject
    lateinit var receiptPresenter: ReceiptPresenter
    private var cashierInterface: CashierPhoneInterface? = null

    var isHistoryFragment = false

    private var allowEditNamaStand = true
    private var allowEditPrice = true
    private var callSalenoteChange = false
    private var s = SaleItemDetail()


    override fun deleteData() {
        receiptPresenter.loadOpsiMakan()
        adapterReceipt.setDatas(cashierInterface?.sale?.Details_Item)
        this.adapterDiscount.setDatas(ArrayList())
        rootView.findViewById<TextView>(R.id.txtFinalDiscountValue).text = ""
        rootView.findViewById<RelativeLayout>(R.id.llFooterFinalDiscountSingle).gone()
        rootView.findViewById<RelativeLayout>(R.id.llSubBeforeDisc).gone()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewDiscount).gone()
        rootView.findViewById<LinearLayout>(R.id.llFooterIncludeTax).gone()
        // Resetting the view after the data is cleared: the discount, tax and footer rows are
        // hidden and the total goes to zero.
        setTotal(0.0)

        imagePathNotesBeforeEdited = ""
        adapterTax.setDatas(ArrayList())
        adapterIncludeTax.setDatas(ArrayList())
        if (isHistoryFragment) {
            rootView.findViewById<AppCompatImageView>(R.id.ivLunas).visibility = View.GONE
            refreshText()
        }

        // The flag is cleared around setText so clearing the field here is not treated as a user
        // edit of the sale note; it is set back to true afterwards.
        requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
            callSalenoteChange = false
            setText("")
            callSalenoteChange = true
        }

        imageString = ""
        imageFilePhone = null
        refreshVisibilityContainerPhotoNotes()
    }

    private lateinit var adapterTax: AdapterTax
    private lateinit var adapterIncludeTax: AdapterTax

    var mUser: User = User()
    override fun destroy() {
        receiptPresenter.detachView()
    }

    override fun applyRestriction(user: User?) {
        // Waits until the fragment is resumed so the rootView lookups below find inflated views. A
        // null user turns off both edit rights but leaves the buttons and mUser unchanged.
        lifecycleScope.launchWhenResumed {
            setRestriction(user?.AllowEditNamaStand == 1, user?.AllowEditMenu == 1)
            if (user != null) {
                rootView.findViewById<Button>(R.id.btnBayar)
                    .visibleIf(user.AllowBayar != 0 && user.AllowKasir != 0)
                mUser = user
                rootView.findViewById<Button>(R.id.btnSave).visibleIf(user.AllowSimpanOrder == 1)
            }
        }

    }

    private fun setRestriction(allowEditNamaStand: Boolean, allowEditMenu: Boolean) {

        Log.e("editnama", "akses: $allowEditNamaStand")
        this.allowEditNamaStand = allowEditNamaStand
        Log.e("editmenu", "akses: $allowEditMenu")
        this.allowEditPrice = allowEditMenu

    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        // Falls back to an empty MasterOpsiMakan when there is no sale or no dining option yet.
        refreshVisibilityTableAndCustomer(cashierInterface?.sale?.opsiMakan ?: MasterOpsiMakan())

        if (goposOptions.DownPayment) {
            context?.let {
                rootView.findViewById<Button>(R.id.btnSave).text =
                    getString(R.string.downpayment)
            }
        } else {
            rootView.findViewById<Button>(R.id.btnSave).text = getString(R.string.simpan_order)
        }
    }

    override fun onResume() {
        super.onResume()
        val option = GoposOptions().getOptions(context)
        // Reads the options again on every resume so the save button label follows the DownPayment
        // setting.
        if (option.DownPayment) {
            context?.let {
                rootView.findViewById<Button>(R.id.btnSave).text =
                    getString(R.string.downpayment)
            }
        } else {
            rootView.findViewById<Button>(R.id.btnSave).text = getString(R.string.simpan_order)
        }
        refreshVisibilityContainerPhotoNotes()
    }

    private fun refreshVisibilityContainerPhotoNotes() {
        val opt = GoposOptions().getOptions(requireContext())
        // A null sale or null path counts as no photo, because orEmpty() turns both into "".
        val hasPhotoNotes = cashierInterface?.sale?.notesPhotoPath.orEmpty() != ""
        requireView().findViewById<LinearLayout>(R.id.containerPhotoAction2)
            ?.visibleIf(hasPhotoNotes && opt.IsSaleNote == 2)
        val tvSaleNoteHeader2 = rootView.findViewById<EditText>(R.id.tvSaleNoteHeader2)
        tvSaleNoteHeader2.setMaxLength(255)
        cashierInterface?.sale?.let {
            if (it.IsReadOnly) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = false
                }
            } else if (!it.IsReadOnly && it.saleNotes.isEmpty() && opt.IsSaleNote == 0) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = false
                }
            }
            // Applied after the disabling branches, so any IsSaleNote other than 0 re-enables
            // editing for a sale that is not read-only.
            if (opt.IsSaleNote != 0 && !it.IsReadOnly) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = true
                }
            }
            requireView().findViewById<View>(R.id.divSaleNoteHeader2)?.apply {
                visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
            }

            if (!it.IsReadOnly)
                requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                    visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
                }
            else requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                visibleIf(it.saleNotes.isNotEmpty())
            }

            // This repeats the IsSaleNote rule without the read-only branch, so for a read-only
            // sale with IsSaleNote other than 0 the container ends up visible even when the notes
            // are empty, unless the check below hides it.
            requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
            }

            val icon = requireView().findViewById<ImageView>(R.id.btnCameraNotes2)
            icon.visibleIf(opt.IsSaleNote == 2 && !it.IsReadOnly)
            val btnDelPhoto = requireView().findViewById<TextView>(R.id.btnDeletePhoto2)
            btnDelPhoto?.apply {
                isEnabled = hasPhotoNotes
                setTextColor(
                    if (hasPhotoNotes && !it.IsReadOnly && opt.IsSaleNote == 2)
                        ContextCompat.getColor(requireContext(), R.color.red)
                    else
                        ContextCompat.getColor(requireContext(), R.color.gray_disable)
                )
            }
            // Runs after the visibility rules above and overrides them: an empty history receipt,
            // or a read-only sale without notes, hides the note row whatever IsSaleNote says.
            if ((it.Details_Item.isEmpty() && isHistoryFragment) || (it.IsReadOnly && it.saleNotes.isEmpty())) {
                requireView().findViewById<View>(R.id.divSaleNoteHeader2).gone()
                requireView().findViewById<LinearLayout>(R.id.containerSaleNotes).gone()
            }
            val locIdName: EditText =
                rootView.findViewById(R.id.tvSaleNoteHeader2)
            // A sale that already has a SaleNote is limited to 100 characters, replacing the 255
            // limit set near the top of this method.
            if (it.SaleNote.isNotEmpty()) {
                locIdName.setMaxLength(100)
            } else {
                locIdName.setMaxLength(255)
            }
        }
    }

    override fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String) {
        adapterReceipt.datas?.let {
            // Walks backwards so that when several lines match the same item and device, only the
            // last matching line gets the note.
            var i = it.size - 1
            while (i >= 0) {
                // Lines are matched on the item's RealItemID and DeviceNo, not on the position
                // argument.
                if (it[i].ItemID == masterItem.RealItemID && it[i].ItemDeviceNo == masterItem.DeviceNo) {
                    it[i].Note = note
                    adapterReceipt.notifyItemChanged(i)
                    break
                }
                i--;
            }
        }
    }

    fun hidePaid() {
        rootView.findViewById<RelativeLayout>(R.id.rlCash).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlChange).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlCharge).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlBank).gone()
        rootView.findViewById<AppCompatImageView>(R.id.ivLunas).gone()
    }

    fun hideFooterIncludeTax() {
        rootView.findViewById<LinearLayout>(R.id.llFooterIncludeTax).gone()

    }

    override fun getOpsiMakanSelected(): MasterOpsiMakan {
        return cashierInterface?.opsimakan ?: MasterOpsiMakan()
    }

    fun refreshDictForPromo() {
        // receiptPresenter is injected, so this may be called before injection; the check turns
        // that into a no-op.
        if (::receiptPresenter.isInitialized) {
            receiptPresenter.setDictItems()
        }
    }

    override fun backPress(): Boolean {
        cashierInterface?.showMenuCashier(true)
        // Returning false leaves back handling to the caller after the cashier menu is shown
        // again.
        return false
    }

    private var imagePathNotesBeforeEdited: String = ""
    private var imageString: String = ""
    var imageFilePhone: File? = null
    /**
     * Stores the photo path on the current sale, marks it for photo sync and clears its delete
     * flag; nothing is stored when there is no sale.
     */
    fun setImage(path: String) {
        cashierInterface?.sale?.let { sale ->
            sale.notesPhotoPath = path
            sale.syncPhotoNotes(true)
            sale.pleaseDeletePath = false
        }
        refreshVisibilityContainerPhotoNotes()
    }
}
