package com.brinolia.nuta.feature.cashierphone

import android.annotation.SuppressLint
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {
  private var cashierInterface:CashierPhoneInterface? = null
  private var listOpsiMakans: ArrayList<MasterOpsiMakan>? = null

  var callCustomerTextChanged=true
  var callWaitressTextChanged=true

  private var saleItemDetail: SaleItemDetail = SaleItemDetail()

  private var imageString = ""

  fun hideTax() {
    gone(rootView.findViewById<LinearLayout>(R.id.llBeforeTax))
    gone(rootView.findViewById<RecyclerView>(R.id.recyclerViewTax))

    gone(rootView.findViewById<RelativeLayout>(R.id.llSubBeforeDisc))
  }

  private var callSalenoteChange = false

  @SuppressLint("SetTextI18n")
  fun setSale(sale: Sale) {
    hidePaid()

    // Returns when the fragment has no context. hidePaid has already run by then, but nothing
    // below does.
    val ctx = context ?: return

    refreshVisibilityContainerPhotoNotes()

    //notes&photo
    callSalenoteChange = false
    val edtSaleNoteHeader = rootView.findViewById<EditText>(R.id.tvSaleNoteHeader2)

    edtSaleNoteHeader.setText(sale.saleNotes)
    imageString = sale.notesPhotoPath
    callSalenoteChange = true

    // A saved transaction may use an eating option that is no longer listed. It is rebuilt from
    // the sale and added, so the sale's option can still be found in the list.
    if (sale.TransactionID != 0) {
      var sudahAda = false
      for (masterOpsiMakan in this.listOpsiMakans ?: arrayListOf()) {
        if (masterOpsiMakan.NamaOpsiMakan.equals(sale.NamaOpsiMakan)) {
          sudahAda = true
          break
        }
      }

      if (!sudahAda) {
        val opsiMakan = MasterOpsiMakan()
        opsiMakan.RealOpsiMakanID = sale.OpsiMakanID
        opsiMakan.DeviceNo = sale.OpsiMakanDeviceNo
        opsiMakan.NamaOpsiMakan = sale.NamaOpsiMakan
        // Types 3 and 4 both become option type 3. Only OjekOnline tells them apart.
        when (sale.DineInOrTakeAway) {
          1 -> opsiMakan.TipeOpsiMakan = 1
          2 -> opsiMakan.TipeOpsiMakan = 2
          3 -> {
            opsiMakan.TipeOpsiMakan = 3
            opsiMakan.OjekOnline = true
          }
          4 -> {
            opsiMakan.TipeOpsiMakan = 3
            opsiMakan.OjekOnline = false
          }
        }
        // Markup values come from the first detail item, so a saved sale must have at least one
        // item here or this throws.
        opsiMakan.MarkupRounding = sale.Details_Item[0].MarkupRounding
        opsiMakan.MarkupPersen = sale.Details_Item[0].MarkupPercent
        this.listOpsiMakans?.add(opsiMakan)
      }
    }

    if (sale.IsReadOnly) {
      if (sale.TransactionID != 0)
        rootView.findViewById<AppCompatImageView>(R.id.ivLunas).visibility = View.VISIBLE

      if (sale.PaymentMode == 1 || sale.PaymentMode == 3) {
        rootView.findViewById<RelativeLayout>(R.id.rlCash).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvCash).text = toRp(sale.CashPaymentAmount, ctx, false)

        if (sale.PaymentMode == 1) {
          rootView.findViewById<RelativeLayout>(R.id.rlChange).visibility = View.VISIBLE
          // Change is the cash handed over minus what is still owed after down payments. Example:
          // total 95,000, rounding 0, cash and bank down payments 20,000, cash 100,000 gives
          // 100,000 - 75,000 = 25,000.
          var kembali =
            sale.CashPaymentAmount - ((sale.Total + sale.Rounding) - (sale.CashDownPayment + sale.BankDownPayment))
          // A short cash payment gives a negative change, which is shown as zero. Writing the test
          // as a negation also sends NaN to zero.
          if (!(kembali > 0)) kembali = 0.0
          rootView.findViewById<TextView>(R.id.tvChange).text = toRp(kembali, ctx, false)
        }
      }

      if (sale.PaymentMode == 2 || sale.PaymentMode == 3) {
        rootView.findViewById<RelativeLayout>(R.id.rlBank).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvBank).text = toRp(sale.BankPaymentAmount, ctx, false)

        if (sale.PaymentMode == 2) {
          // Bank-only charge is the percent paid above total plus rounding. Example: total
          // 100,000, rounding 0, bank 102,000 gives (102,000 - 100,000) * 100 / 100,000 = 2.
          val charge = (sale.BankPaymentAmount - (sale.Total + sale.Rounding)) * 100 / (sale.Total + sale.Rounding)
          if (charge != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.rlCharge).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvCharge).text = "${toRp(charge, ctx, false)} %"
          }
        } else {
          // In a split payment the bank part covers only what cash left unpaid, so the charge is
          // measured against that remainder. Example: total 100,000, cash 60,000, bank 41,000
          // gives netcash 40,000 and charge 2.5.
          val netcash = (sale.Total + sale.Rounding) - sale.CashPaymentAmount
          // With no bank amount the charge stays zero and the charge row stays hidden.
          val charge = if (sale.BankPaymentAmount != 0.0) {
            (sale.BankPaymentAmount - netcash) * 100 / netcash
          } else {
            0.0
          }
          if (charge != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.rlCharge).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvCharge).text = "${toRp(charge, ctx, false)} %"
          }
        }
      }
    }

    rootView.findViewById<TextView>(R.id.tvTotal).text = getString(R.string.harga, toRp(sale.Total, ctx, true))
    rootView.findViewById<Button>(R.id.btnBayar).text = getString(R.string.harga, toRp(sale.Total, ctx, true))

    val itemRepeatOrder = hashMapOf<Int, SaleItemDetail>()

    // Within each RepeatOrderNumber the first named item becomes the group header and later ones
    // do not. Items with no name or a number of zero or less are never headers.
    for (i in 0 until sale.Details_Item.size) {
      val saleItemDetail = sale.Details_Item[i]
      val repeatName = saleItemDetail.ItemName
      if (repeatName.isNotEmpty() && saleItemDetail.RepeatOrderNumber > 0) {
        if (!itemRepeatOrder.containsKey(saleItemDetail.RepeatOrderNumber)) {
          saleItemDetail.IsGroupHeader = true
          itemRepeatOrder[saleItemDetail.RepeatOrderNumber] = saleItemDetail
        } else {
          saleItemDetail.IsGroupHeader = false
        }
      } else {
        saleItemDetail.IsGroupHeader = false
      }
    }

    setItems()
    setCustomerNameAtSale(sale.CustomerName)

    setCustomerName(sale.CustomerName)
    setWaitressNameAtSale(sale.WaitressName)
    setWaitressName(sale.WaitressName)
  }


  fun setDriverName(driverName:String){
      rootView.findViewById<AutoCompleteTextView>(R.id.edtDriverName).setText(driverName)
  }
  fun setNameCustomer(customerName:String)
  {
      rootView.findViewById<AutoCompleteTextView>(R.id.edtCustomerName).setText(customerName)
  }

  fun setCustomerName(v: String) {
    // Returns when the layout has no customer button, so the fields below are never looked up.
    if (rootView.findViewById<LinearLayout>(R.id.btnCustomer) == null) return
      // The flag is cleared around the programmatic text change, so code watching it can skip this
      // change.
      callCustomerTextChanged=false
    rootView.findViewById<TextView>(R.id.tvCustomerName).text = v
      callCustomerTextChanged=true
    if(v.isNotEmpty())
    {
        gone(rootView.findViewById<ImageView>(R.id.imgIconPlus))
        visible(rootView.findViewById<TextView>(R.id.imgProfile))
        // The profile badge shows the first character of the name. It is only reached for a
        // non-empty name.
        rootView.findViewById<TextView>(R.id.imgProfile).text = v[0].toString()

    }
    else
    {
        visible(rootView.findViewById<ImageView>(R.id.imgIconPlus))
        gone(rootView.findViewById<TextView>(R.id.imgProfile))
    }
  }

    fun setWaitressName(v: String) {
        // Returns when the layout has no waitress button.
        if (rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone) == null) return
        callWaitressTextChanged=false
        rootView.findViewById<TextView>(R.id.tvWaitressName).text = v
        callWaitressTextChanged=true
        if(v.isNotEmpty())
        {
            gone(rootView.findViewById<ImageView>(R.id.imgIconPlusWaitress))
            visible(rootView.findViewById<TextView>(R.id.imgProfileWaitress))
            rootView.findViewById<TextView>(R.id.imgProfileWaitress).text = v[0].toString()

        }
        else
        {
            visible(rootView.findViewById<ImageView>(R.id.imgIconPlusWaitress))
            gone(rootView.findViewById<TextView>(R.id.imgProfileWaitress))
        }

    }

  fun setCustomerEmail(v: String) {
    if (rootView.findViewById<LinearLayout>(R.id.btnCustomer) == null) return

    callCustomerTextChanged=false

    visible(rootView.findViewById<TextView>(R.id.tvCustomerEmail))
    rootView.findViewById<TextView>(R.id.tvCustomerEmail).text = v
    callCustomerTextChanged=true
    // The email view is shown first and hidden again when the text is empty, so an empty email
    // leaves it gone.
    if (v.isEmpty()) {
      gone(rootView.findViewById<TextView>(R.id.tvCustomerEmail))
    }
  }

  fun showSnackbarDeposit() {
    // Does nothing unless the customer deposit option is on.
    if (goposOptions.DepositPelanggan == 0) return

    val sale = cashierInterface?.getSale()
    val ctx = context
    // Throws when no sale is available.
    val saleToExtract = sale!!

    val listCashIn = CashBankIn.getCashBackInByCustomerId(ctx, saleToExtract.CustomerID, saleToExtract.CustomerDeviceNo)

    var TotalCashIn = 0.0
    for (cashIn in listCashIn) {
      TotalCashIn += cashIn.Amount
    }

    var TotalDeposit = 0.0
    for (cashIn in listCashIn) {
      TotalDeposit += cashIn.DepositUsed.toDouble()
    }

    // The remaining deposit is all cash-in amounts minus the deposit already used from them. The
    // snackbar appears only when the remainder is positive.
    val deposit = TotalCashIn - TotalDeposit
    if (deposit > 0) {
      Snackbar.make(requireView(), "Pelanggan punya deposit ${toRp(deposit, requireContext(), true)}", Snackbar.LENGTH_SHORT)
              .setTextColor(resources.getColor(R.color.white)).show()
    }
  }

  fun clearCustomerAndDriver() {
    setCustomerName("")
    setWaitressName("")
    setCustomerEmail("")
  }


  /**
   * A renamed master item is matched by ItemID against RealItemID and by device number. Both the
   * sale's details and the adapter's data are updated.
   */
  override fun onUpdateItem(
    masterItem: MasterItem,
    selectedCategory: MasterCategory?,
    adapterPos: Int,
    listPos: Int,
    isDifferentCategory: Boolean,
    prevCategoryId: Int,
    isCashier: Boolean
  ) {
    var repaint = false
    if (cashierInterface != null) {
      val sale = cashierInterface?.getSale()
      if (sale!=null) {
        for (item in sale.Details_Item) {
          if (item.ItemID == masterItem.RealItemID && item.ItemDeviceNo == masterItem.DeviceNo) {
            if (!item.ItemName.equals(masterItem.ItemName)) {
              item.ItemName = masterItem.ItemName
              repaint = true
            }
          }
        }
      }
    }

    for (item in adapterReceipt.datas ?: arrayListOf()) {
      if (item.ItemID == masterItem.RealItemID && item.ItemDeviceNo == masterItem.DeviceNo) {
        if (!item.ItemName.equals(masterItem.ItemName)) {
          item.ItemName = masterItem.ItemName
          repaint = true
        }
      }
    }

    // Redraws only when some name actually changed.
    if(repaint)
      adapterReceipt.notifyDataSetChanged()
  }

  override fun setError(message: String) {
    // Connection failures and malformed server responses are shown as a single offline-payment
    // message. Other messages are shown as they are.
    if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")){
      util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
    }else{
      util.Alert(context, message)
    }
  }

  override fun setMessage(message: String) {
    util.Alert(context, message)
  }
}
