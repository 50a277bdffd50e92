/*
 * Shows a read-only preview of the payment screen as a dialog placed at a given offset from the
 * top centre of the window, sized to 70 percent of the display width and full height. The
 * constructor flags choose which payment sections stay visible. onViewCreated prepares each
 * section with its inputs disabled, fills the digital payment grid from the database and the QR
 * static grid from four fixed entries, then hides the inactive sections. The adapters are created
 * in onCreateDialog, which runs before the view callbacks that use them. On dismiss the fragment
 * tagged "PreviewPaymentDialog" is removed, and on destroy the inflated layout is stripped of
 * drawables and children.
 */
package com.brinolia.nuta.feature.setting

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentItemDecoration
import com.brinolia.nuta.feature.cashier.adapter.QRStaticAdapter
import java.util.ArrayList
import kotlin.math.min

class PreviewPaymentDialog : DialogFragment {
    //1. Deklarasi variabel
    //2. Fungsi oncreate
    //3. Fungsi oncreateDialog
    //4. fungsi oncrateView
    //5. fungsi onViewCreated
    //6. fungsi - fungsi lain / listener
    //7. Fungsi ondestroy
    //8. Fungsi onDismiss
    //9. Fungsi Lain -lain

    //1. Deklarasi variabel
    internal var layout: View? = null
    /**
     * Zero means not yet measured; onStart computes width only while width or height is still
     * zero.
     */
    internal var width = 0
    internal var height = 0
    /**
     * Copied into height on every onStart, replacing any measured value.
     */
    var miDialogHeight = 0
    /**
     * Replaced in onCreate by getOptions(context) and set to null in clearvariable.
     */
    var goptions: GoposOptions? = GoposOptions()
    /**
     * Every flag defaults to true, so the no-argument constructor shows all sections;
     * setLayoutByActivePaymenMethod hides the section of each false flag.
     */
    private var isCashActive = true
    private var isDigitalPaymentActive = true
    private var isEdcActive = true
    private var isTransferActive = true
    private var isQrStaticActive = true
    /**
     * Assigned in onCreateDialog; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var digitalPaymentAdapter: DigitalPaymentAdapter
    private lateinit var qRStaticAdapter: QRStaticAdapter


    /**
     * Window offsets in pixels, truncated to Int in onCreateView; with top and centre-horizontal
     * gravity, x shifts from the centre and y from the top edge.
     */
    private var _itemx = 0f
    private var _itemy = 0f

    /**
     * Android recreates fragments through this constructor, so after recreation the flags return
     * to true and the offsets to zero.
     */
    constructor() {}

    constructor(
        isCashActive: Boolean,
        isDigitalPaymentActive: Boolean,
        isEdcActive: Boolean,
        isTransferActive: Boolean,
        isQrStaticActive: Boolean,
        x: Float,
        y: Float
    ) {
        this.isCashActive = isCashActive
        this.isEdcActive = isEdcActive
        this.isTransferActive = isTransferActive
        this.isDigitalPaymentActive = isDigitalPaymentActive
        this.isQrStaticActive = isQrStaticActive
        this._itemx = x
        this._itemy = y
    }

    //2. Fungsi oncreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions!!.getOptions(context)
    }

    //3. Fungsi oncreateDialog
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val wi = dialog.window
        // requestFeature must run before the window gets content, which is why it happens here,
        // before onCreateView.
        wi!!.requestFeature(Window.FEATURE_NO_TITLE)
        wi.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        digitalPaymentAdapter = DigitalPaymentAdapter(requireContext())
        qRStaticAdapter = QRStaticAdapter(requireContext())
        return dialog
    }

        override fun onStart() {
            super.onStart()
            // Multiplying before dividing keeps the percentage: a 1080 px wide display gives 70 *
            // 1080 / 100 = 756, whereas 70 / 100 would be 0 in integer math.
            if (width == 0 || height == 0) {
                val displayMetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val widthPixels = displayMetrics.widthPixels
                val heightPixels = displayMetrics.heightPixels
                val density = displayMetrics.density
                val dpWidth = widthPixels / density
                val dpHeight = heightPixels / density
                min(dpWidth, dpHeight)
                val size = Point()
                activity!!.windowManager.defaultDisplay.getSize(size)
                val dispWidth = size.x
                width = 70 * dispWidth / 100
                height = dialog!!.window!!.attributes.height
            }
            // Runs on every start, so miDialogHeight always replaces the measured height; the
            // window itself is given full height below.
            height = miDialogHeight
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        override fun onResume() {
            super.onResume()
            // Reapplies the same size on each resume, using the width onStart has already set.
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    //4. fungsi oncrateView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When container is null, as it is for a fragment shown as a dialog, inflate returns the
        // unattached layout root.
        layout = inflater.inflate(R.layout.fragment_payment, container)
        val window = dialog!!.window
        window!!.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        window.attributes.windowAnimations = R.style.NotificationDialogAnimation
        val wlmp = window.attributes
        wlmp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        wlmp.x = this._itemx.toInt()
        wlmp.y = this._itemy.toInt()
        // Assigning attributes back pushes the edited offsets and soft input mode to the window;
        // editing the object alone does not apply them.
        window.attributes = wlmp
        return layout
    }

    /**
     * Hiding by flags runs last: initLayoutCash makes linearBayarTunai visible, so with
     * isCashActive false the reverse order would leave the cash row showing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayoutCash()
        initRecyclerDigitalPayment()
        initRecyclerQrStatic()
        initlayoutTransfer()
        initlayoutEdc()
        getMasterDigitalPayment()
        getMasterQrStatic()
        // With these disabled, the preview cannot toggle the discount or start a payment.
        view.findViewById<SwitchCompat>(R.id.switchTambahDiskon).isEnabled = false
        view.findViewById<Button>(R.id.btnBayar).isEnabled = false
        setLayoutByActivePaymenMethod()

    }

    /**
     * gone removes a section from layout entirely, so later sections move up; dividers are hidden
     * with their sections except for cash and QR static.
     */
    private fun setLayoutByActivePaymenMethod() {
        if (!isCashActive){
            view!!.findViewById<View>(R.id.linearBayarTunai).gone()
        }
        if (!isDigitalPaymentActive){
            view!!.findViewById<View>(R.id.layoutDigitalPayment).gone()
            view!!.findViewById<View>(R.id.dividerDigitalPayment).gone()
        }
        if (!isEdcActive){
            view!!.findViewById<View>(R.id.layoutPaymentEDCFound).gone()
            view!!.findViewById<View>(R.id.dividerEdc).gone()
        }
        if (!isTransferActive){
            view!!.findViewById<View>(R.id.layoutPaymentTransferFound).gone()
            view!!.findViewById<View>(R.id.dividerTransfer).gone()
        }
        if (!isQrStaticActive){
            view!!.findViewById<View>(R.id.layoutPaymentQRStaticFound).gone()
        }
    }

    //6. fungsi - fungsi lain / listener
    private fun initRecyclerDigitalPayment(){
        view!!.findViewById<RecyclerView>(R.id.recyclerDigitalPayment).apply {
            adapter = digitalPaymentAdapter
            // Four tiles per row; the QR static grid uses the same spacing decoration.
            layoutManager = GridLayoutManager(requireContext(), 4)
            addItemDecoration(DigitalPaymentItemDecoration())
        }
        // Empty listener, so tapping a digital payment tile does nothing here.
        digitalPaymentAdapter.onItemClickListener = {
        }
    }

    /**
     * invisible keeps the space of the change field while hiding it, unlike gone on the
     * down-payment row.
     */
    private fun initLayoutCash(){
        view!!.findViewById<View>(R.id.linearBayarDp).gone()
        view!!.findViewById<View>(R.id.linearBayarTunai).visible()
        view!!.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).isFocusable = false
        view!!.findViewById<TextInputLayout>(R.id.parentUangKembal).invisible()
        view!!.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).isEnabled = false

    }

    private fun initRecyclerQrStatic(){
        // The not-found placeholder can be hidden because getMasterQrStatic fills this grid with
        // four entries.
        view!!.findViewById<View>(R.id.layoutPaymentQRStaticNotFound).gone()
        view!!.findViewById<RecyclerView>(R.id.recyclerQrStatis).apply {
            adapter = qRStaticAdapter
            layoutManager = GridLayoutManager(requireContext(), 4)
            addItemDecoration(DigitalPaymentItemDecoration())
        }
        qRStaticAdapter.onItemClickListener = {
        }
    }

    private fun initlayoutTransfer(){
        // The transfer and EDC sections are shown as found, with their bank account pickers
        // disabled.
        view!!.findViewById<View>(R.id.layoutPaymentTransferNotFound).gone()
        view!!.findViewById<Button>(R.id.btnChooseBankAccountTransfer).isEnabled = false
        view!!.findViewById<AutoCompleteTextView>(R.id.actvBankAccountTransfer).isEnabled = false
    }

    private fun initlayoutEdc(){
        view!!.findViewById<View>(R.id.layoutPaymentEDCNotFound).gone()
        view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC).gone()
        view!!.findViewById<Button>(R.id.btnChooseBankAccountEDC).isEnabled = false
        view!!.findViewById<AutoCompleteTextView>(R.id.actvBankAccountEDC).isEnabled = false
    }

    /**
     * Any exception from the query leaves the grid with an empty list, so the section shows no
     * tiles rather than failing the dialog.
     */
    fun getMasterDigitalPayment() {
        try {

            var datalist = DBAdapter.getInstance(context).daoMasterDigitalPayment.queryForAll()
            digitalPaymentAdapter.setData(datalist)
            digitalPaymentAdapter.setDisablePayment(false)
        } catch (Ex: Exception) {
            digitalPaymentAdapter.setData(ArrayList<MasterDigitalPayment>())
        }
    }

    /**
     * Builds four fixed accounts with IDs 1 to 4 instead of reading the database; the list order
     * sets the tile order.
     */
    fun getMasterQrStatic(){
        val data1 = MasterCashBankAccount()
        data1.BankName = "Shopee pay"
        data1.AccountID = 1

        val data2 = MasterCashBankAccount()
        data2.BankName = "Ovo"
        data2.AccountID = 2

        val data3 = MasterCashBankAccount()
        data3.BankName = "Gopay"
        data3.AccountID = 3

        val data4 = MasterCashBankAccount()
        data4.BankName = "Dana"
        data4.AccountID = 4

        val listOfData = mutableListOf<MasterCashBankAccount>(data1, data2, data3, data4)

        qRStaticAdapter.setData(listOfData)
    }

    //8. Fungsi onDismiss
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val fragmentManager:FragmentManager = this.activity!!.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val prev = this.activity!!.supportFragmentManager
            .findFragmentByTag("PreviewPaymentDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.commitAllowingStateLoss()
    }

    //9. Fungsi Lain -lain
    override fun onDestroy() {
        super.onDestroy()
        // layout!! requires onCreateView to have run before destruction; System.gc afterwards is
        // only a hint to the runtime.
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }


    private fun clearvariable() {
        layout = null
        goptions = null

    }

    /**
     * Walks the tree depth first: clearing background callbacks stops drawables from referencing
     * their views, ImageView bitmaps are dropped, and each group is emptied after its children are
     * processed. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            if (view !is AdapterView<*>) view.removeAllViews()
        }
    }


}
