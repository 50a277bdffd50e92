package com.brinolia.nuta.feature.cashierphone

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.brinolia.nuta.R
import com.brinolia.nuta.ViewIds
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util
import kotlin.math.abs

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    private var cashierInterface: CashierPhoneInterface? = null
    private var saleItemDetail: SaleItemDetail? = SaleItemDetail()

    override fun initLayout(): Int {
        return R.layout.fragment_receipt_phone
    }


    override fun getCashierInterface(): CashierPhoneInterface? {
        return cashierInterface
    }

    companion object {

        /**
         * The cashier interface is passed through setCashierInterface before the fragment is
         * returned, so getCashierInterface returns it.
         */
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val fragment = ReceiptPhoneFragment()
            fragment.setCashierInterface(cashierInterface)

            return fragment
        }
    }


    fun showCamera(){
        // Permission request code 1 is matched in onRequestPermissionsResult, so granting it
        // reopens the camera.
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            // Permission has already been granted, open the camera
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            }
            else{
                val imagePicker = ImagePicker.cameraOnly()
                imagePicker.start(this)
            }


        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only request code 1 is handled here. If the user denies the permission, a toast is
            // shown and the camera is not opened.
            if (isAllPermissionsGranted(grantResults)) {
                // Permission granted, open the camera
                showCamera()
            } else {
                // Permission denied, show a toast message
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun setProfile(){


    }


    class ViewHolderReceipt(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var adapterReceiptSub = AdapterReceiptSub ()
        var linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false)

        /**
         * Each outer row owns its own nested list and adapter, created once per holder and reused
         * across binds.
         */
        init {
            (itemView.findViewById(ViewIds.recyclerViewSub) as RecyclerView).layoutManager = linearLayoutManager
            (itemView.findViewById(ViewIds.recyclerViewSub) as RecyclerView).adapter = adapterReceiptSub
        }
    }

    class ViewHolderReceiptSub(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderMetode(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderDiscount(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderTax(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AdapterReceipt(): RecyclerView.Adapter<ReceiptPhoneFragment.ViewHolderReceipt >() {
        private var datas: ArrayList<SaleItemDetail>? = ArrayList()
        var mInterface : AdapterReceiptInterface? = null
        lateinit var context: Context
        private var lastView : View? = null


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ReceiptPhoneFragment.ViewHolderReceipt {
            // context is set only here, so it is unset until the first holder is created. The bind
            // and label code relies on it.
            context = parent.context
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt, parent, false)
            val itemReceipt = ReceiptPhoneFragment.ViewHolderReceipt(view)
            itemReceipt.itemView.setOnTouchListener { _, _ -> false }
            itemReceipt.itemView.setOnClickListener {
                // Report the tapped item to the listener
                val position = itemReceipt.adapterPosition
                val items = datas
                // adapterPosition is NO_POSITION (-1) while a holder is detached or its data is
                // changing, and datas may have been replaced with a shorter list. Without this
                // bounds check a tap at that moment would throw.
                if (items != null && position >= 0 && position < items.size) {
                    mInterface?.onSelect(items[position])
                }
            }
            return itemReceipt

        }

        /**
         * A null list is ignored and the current data is kept. A non-null list is used by
         * reference, so the caller's later changes affect the adapter.
         */
        fun setDatas(sals: ArrayList<SaleItemDetail>?) {
            if (sals != null) {
                this.datas = sals
                notifyDataSetChanged()
            }
        }

        fun getDatas(): ArrayList<SaleItemDetail>? {
            return datas
        }

        /**
         * This only removes the item from the list and does not notify the adapter. The caller
         * must refresh the view afterwards.
         */
        fun removeData(saleItemDetail: SaleItemDetail){
            datas?.remove(saleItemDetail)
        }

        fun setInterface(mInterface: AdapterReceiptInterface) {
            this.mInterface = mInterface
        }

        fun getInterface(): AdapterReceiptInterface? {
            return mInterface
        }


        fun getCount(): Int{
            return datas?.size ?: 0
        }
        override fun getItemCount(): Int {
            return datas?.size ?: 0
        }

        interface AdapterReceiptInterface {
            fun onSelect(saleItemDetail: SaleItemDetail)
        }

        override fun onBindViewHolder(holder: ReceiptPhoneFragment.ViewHolderReceipt, position: Int) {
            // A position past the end of datas falls to the else branch, which blanks every text
            // view and hides the group and sub-list. This keeps recycled holders from showing old
            // rows.
            if (position < (datas?.size ?: 0)) {
                var saleItemDetails: SaleItemDetail? = datas?.get(position)
                if (saleItemDetails != null) {
                    // The item remembers the row it was last bound to. removeData does not notify,
                    // so this value is only as current as the last bind.
                    saleItemDetails.AdapterPosition = position
                    var name = saleItemDetails.ItemName + "  x " + util.formatDecimalToPrice(context, saleItemDetails.Quantity)

                    var qty = util.formatDecimalToPrice(context, saleItemDetails.Quantity)  + " "+  saleItemDetails.ItemName
                    (holder.itemView.findViewById(ViewIds.tvItemName) as TextView).text =
                        name
                    (holder.itemView.findViewById(ViewIds.tvItemDetailName) as TextView).text =
                        qty

                    (holder.itemView.findViewById(ViewIds.tvNo) as TextView).text =
                        util.formatDecimalToPrice(context, saleItemDetails.Quantity)


                    (holder.itemView.findViewById(ViewIds.recyclerViewSub) as RecyclerView).visibility = View.VISIBLE

                    if(saleItemDetails.SubTotal >= 0.0){
                        (holder.itemView.findViewById(ViewIds.txtMinusPrice) as TextView?)?.gone()
                        (holder.itemView.findViewById(ViewIds.tvPrice) as TextView).text =
                            toRp(saleItemDetails.SubTotal, context, true)
                    }
                    else{
                        // A negative SubTotal is shown as its absolute value in tvPrice, with "- "
                        // in the separate txtMinusPrice view; -15000 shows as "- " followed by the
                        // formatted 15000. The minus view is hidden again on the non-negative
                        // branch, so a recycled holder does not keep a stale sign.
                        val price = toRp(abs(saleItemDetails.SubTotal), context, true)
                        (holder.itemView.findViewById(ViewIds.txtMinusPrice) as TextView?)?.visible()
                        (holder.itemView.findViewById(ViewIds.txtMinusPrice) as TextView?)?.text = "- "
                        (holder.itemView.findViewById(ViewIds.tvPrice) as TextView).text =
                            price
                    }


                    val saleItemDetailsSub = ArrayList<String>()

                    // A negative FreePromoID marks an item given free for redeeming points, and it
                    // gets its own label line.
                    if(saleItemDetails.FreePromoID < 0)
                    {
                        saleItemDetailsSub.add(context.getString(R.string.item_gratis_untuk_redeem_point))
                    }
                    if(!saleItemDetails.VarianName.isNullOrEmpty()){
                        saleItemDetailsSub.add(saleItemDetails.VarianName)
                    }



                    val  products =  saleItemDetails.Details_Product.toMutableList()
                    if(products.isNotEmpty()){
                        saleItemDetailsSub.add(generatePaketLabels(saleItemDetails))
                    }


                    val modifierLefts = saleItemDetails.Details_Modifier.toMutableList()
                    for(modifierLeft in modifierLefts){
                        var label = modifierLeft.ModifierName + " : "

                        // The quantity prefix is added only when more than one of a choice is
                        // taken; "Sugar : 2 Less" compared with "Sugar : Less".
                        if(modifierLeft.QtyChoice > 1.0){
                            label += toRp(modifierLeft.QtyChoice, context, false) + " "
                        }

                        label += modifierLeft.ChoiceName

                        saleItemDetailsSub.add(label)
                    }

                    if (saleItemDetails.Discount.isNotEmpty()){
                        // A discount containing "%" is shown as written. Any other discount is
                        // treated as an amount and passed through formatStringOnTextChanged.
                        if (saleItemDetails.Discount.contains("%")){
                            saleItemDetailsSub.add(context.getString(R.string.diskon) + " " + saleItemDetails.Discount)
                        }
                        else{
                            saleItemDetailsSub.add(context.getString(R.string.diskon) + " " + util.formatStringOnTextChanged(context,saleItemDetails.Discount))
                        }
                    }

                    if (saleItemDetails.Note.isNotEmpty()){
                        saleItemDetailsSub.add(saleItemDetails.Note)
                    }


                    // The "added n-th" header appears only on the first item of a repeat-order
                    // group, i.e. when RepeatOrderNumber > 0 and IsGroupHeader are both set. Every
                    // other row hides it so recycled views stay correct.
                    if (saleItemDetails.RepeatOrderNumber > 0 && saleItemDetails.IsGroupHeader){
                        (holder.itemView.findViewById(ViewIds.tvGroup) as TextView).visibility = View.VISIBLE
                        (holder.itemView.findViewById(ViewIds.tvGroup) as TextView).text =
                            String.format(holder.itemView.context.getString(R.string.tambahan_ke), saleItemDetails.RepeatOrderNumber)
                    }
                    else{
                        (holder.itemView.findViewById(ViewIds.tvGroup) as TextView).visibility = View.GONE
                    }

                    // The sub-adapter gets the label lines, the parent item and the same select
                    // listener, so a tap on a sub-row can report the parent item.
                    holder.adapterReceiptSub.setDatas(saleItemDetailsSub)
                    holder.adapterReceiptSub.setSaleItemDetail(saleItemDetails)
                    holder.adapterReceiptSub.setMInterface(mInterface)
                    holder.adapterReceiptSub.notifyDataSetChanged()

                }

            } else {

                (holder.itemView.findViewById(ViewIds.tvGroup) as TextView).visibility = View.GONE
                (holder.itemView.findViewById(ViewIds.recyclerViewSub) as RecyclerView).visibility = View.GONE

                (holder.itemView.findViewById(ViewIds.tvItemName) as TextView).text =
                    ""
                (holder.itemView.findViewById(ViewIds.tvItemDetailName) as TextView).text =
                    ""


                (holder.itemView.findViewById(ViewIds.tvNo) as TextView).text =
                    ""

                (holder.itemView.findViewById(ViewIds.tvPrice) as TextView).text =
                    ""
            }
            lastView = holder.itemView
        }


        private fun generatePaketLabels(saleItemDetail: SaleItemDetail) : String{
            var paketLabels = ""
            for(product in saleItemDetail.Details_Product){
                // An empty variantName gives "qty name", and any other value gives "qty name -
                // variant". Quantities are shown as absolute values, so a negative qtyUsed prints
                // without its sign.
                paketLabels += if(product.variantName==""){
                    "${util.formatDecimalToPrice(context,abs(product.qtyUsed))} ${product.productName}, "
                }else{
                    "${util.formatDecimalToPrice(context,abs(product.qtyUsed))} ${product.productName} - ${product.variantName}, "
                }
            }
            // Each label ends with ", ", so dropping the last two characters removes only the
            // trailing separator; for "2 Tea, 1 Rice, " it yields "2 Tea, 1 Rice". With no
            // products it returns "", which the caller avoids by checking isNotEmpty first.
            return "${paketLabels.dropLast(2)}"
        }
    }

    data class displayedVariantItem(
        val itemGratis: MasterItem, val promoID: Int)

    override fun saveData() {

    }

    override fun payData() {

    }


}
