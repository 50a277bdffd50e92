/*
 * A settings screen that lets the user switch each of five payment types on or off, showing them
 * in an "in use" list and a "not in use" list. initProperties builds the fixed list of
 * PaymentTypes and two RecyclerView adapters, then calls refreshValue. refreshValue splits that
 * list by the flags on goposOptions, shows or hides the section labels and preview layouts, and
 * publishes an EventRefresh on rxBus. When a switch is flipped, the adapter writes the matching
 * flag, saves goposOptions and calls refreshValue again, which moves the row to the other list. A
 * broadcast receiver registered in initProperties and unregistered in destroy also triggers
 * refreshValue when a "Modul" update arrives.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class SettingTypePaymentFragment : BaseFragment(), IUpdateListener, InterfaceBackHandling
{
    // Holds the receiver so destroy can unregister the same instance; it stays null until
    // initProperties has run.
    private var dataUpdateEvent    : DataUpdateEvent? = null
    // Adapter for enabled payment types; adapterTypeFalse holds the disabled ones, and
    // refreshValue replaces both lists together.
    lateinit var adapterTypeTrue: AdapterType
    lateinit var adapterTypeFalse: AdapterType
    lateinit var linearLayoutManagerTrue: LinearLayoutManager
    lateinit var linearLayoutManagerFalse: LinearLayoutManager
    // The position of each entry (0 to 4) must match the when branches in getItemValue, so
    // reordering this list changes which flag each row reads.
    private lateinit var types: ArrayList<PaymentTypes>

    @Inject
    lateinit var rxBus : RxBus

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_type_payment
    }

    override fun initProperties(view: View)
    {
        (requireView().findViewById(R.id.linearBayarTunai) as View)?.visibility = View.GONE
        (requireView().findViewById(R.id.llDiscount) as View)?.visibility = View.GONE
        linearLayoutManagerTrue = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        linearLayoutManagerFalse = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        adapterTypeTrue = AdapterType()
        // TypeUsed makes bound switches start checked and turns on the keep-at-least-one rule in
        // the switch listener; TypeNotUsed starts them unchecked.
        adapterTypeTrue.typeAdapter = TypeAdapter.TypeUsed
        adapterTypeFalse = AdapterType()
        adapterTypeFalse.typeAdapter = TypeAdapter.TypeNotUsed
        (requireView().findViewById(R.id.recyclerViewTrue) as RecyclerView)?.layoutManager = linearLayoutManagerTrue
        (requireView().findViewById(R.id.recyclerViewFalse) as RecyclerView)?.layoutManager = linearLayoutManagerFalse
        (requireView().findViewById(R.id.recyclerViewTrue) as RecyclerView)?.adapter = adapterTypeTrue
        (requireView().findViewById(R.id.recyclerViewFalse) as RecyclerView)?.adapter = adapterTypeFalse
        // The titles double as keys in the switch listener, which matches getString results
        // against them, so two types with the same string would resolve to the first branch.
        types = arrayListOf(
            PaymentTypes(
                requireContext().getString(R.string.tunai),requireContext().getString(R.string.desc_cash)
            ),
            PaymentTypes(requireContext().getString(R.string.dompet_digital),requireContext().getString(R.string.desc_digital_payment)),
            PaymentTypes(requireContext().getString(R.string.edc),requireContext().getString(R.string.desc_edc)),
            PaymentTypes(requireContext().getString(R.string.transfer),requireContext().getString(R.string.desc_transfer)),
            PaymentTypes(requireContext().getString(R.string.qr_statis),requireContext().getString(R.string.desc_qr_static))
        )
        // Must run after both adapters are attached and types is set, because refreshValue reads
        // and assigns all of them.
        refreshValue()
        (requireView().findViewById(R.id.btnPreview) as View).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                super.onClick(view)

                // Reads the five flags at click time, so the preview reflects whatever has been
                // saved so far.
                val dialog = PreviewPaymentDialog(
                    goposOptions.TipePembayaranTunai,
                    goposOptions.TipePembayaranDompetDigital,
                    goposOptions.TipePembayaranEDC,
                    goposOptions.TipePembayaranTransfer,
                    goposOptions.TipePembayaranQRStatis,
                    0F,
                    0F,
                )
                // If the fragment is detached, activity is null and no dialog is shown.
                activity?.let { dialog.show(it.supportFragmentManager, "PreviewPaymentDialog") }
            }

        })
        (requireView().findViewById(R.id.btnKembali) as Button).setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                super.onClick(view)

                // Each press toggles previewLayout between visible and gone.
                if ((requireView().findViewById(R.id.previewLayout) as FrameLayout).visibility == View.VISIBLE) (requireView().findViewById(R.id.previewLayout) as FrameLayout).visibility = View.GONE
                else (requireView().findViewById(R.id.previewLayout) as FrameLayout).visibility = View.VISIBLE
            }

        })

        // The receiver forwards broadcasts to this fragment through the IUpdateListener callbacks
        // below.
        dataUpdateEvent = DataUpdateEvent(this)
        val intent = IntentFilter(util.ROOT_PACKAGE + ".modul")
        // Android 13 (API 33) added the export flag; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(dataUpdateEvent, intent,
                Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(dataUpdateEvent, intent)
        }


        (requireView().findViewById(R.id.btnBackCashierPaymentMethods) as ImageButton?)?.setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                // Passes the tap to the activity's normal back handling.
                activity?.onBackPressed()

            }

        })
    }

    // Rebuilds both lists from the current flags. Example: with only Tunai and EDC on, list1 is
    // [tunai, edc] and list2 is [dompet digital, transfer, qr statis], so both labels show.
    fun refreshValue()
    {
        val list1 = arrayListOf<PaymentTypes>()
        val list2 = arrayListOf<PaymentTypes>()
        for((key,types) in types.withIndex())
        {
            // getItemValue also shows or hides that type's preview layout, so every refresh keeps
            // the preview in step with the lists.
            if(this.getItemValue(key))list1.add(types) else list2.add(types)
        }
        // A section label is hidden when its list is empty, for example the "not in use" label
        // when all five types are on.
        if(list1.size == 0)(requireView().findViewById(R.id.label1) as LinearLayout)?.visibility = View.GONE
        else (requireView().findViewById(R.id.label1) as LinearLayout)?.visibility = View.VISIBLE
        if(list2.size == 0)(requireView().findViewById(R.id.label2) as LinearLayout)?.visibility = View.GONE
        else (requireView().findViewById(R.id.label2) as LinearLayout)?.visibility = View.VISIBLE
        // notifyDataSetChanged rebinds every row, which resets each switch with isCan false so no
        // listener fires.
        adapterTypeTrue.types = list1
        adapterTypeTrue.notifyDataSetChanged()
        adapterTypeFalse.types = list2
        adapterTypeFalse.notifyDataSetChanged()
        // Every refresh, whether from a switch or a broadcast, tells rxBus subscribers that the
        // payment-type setting changed.
        this.sendInfo()
    }

    // Returns whether the payment type at the given position is enabled and shows or hides its layout accordingly
    private fun getItemValue(res : Int) : Boolean
    {
        // Any index outside 0 to 4 leaves this false, so such an entry would land in the not-used
        // list.
        var results = false
        when(res) {
            0 -> {
                results = goposOptions.TipePembayaranTunai
                (requireView().findViewById(R.id.linearBayarTunai) as View).visibility =
                    if (results) View.VISIBLE else View.GONE

            }
            1 -> {
                results = goposOptions.TipePembayaranDompetDigital
                (requireView().findViewById(R.id.layoutDigitalPayment) as View).visibility =
                    if (results) View.VISIBLE else View.GONE
            }
            2 -> {
                results = goposOptions.TipePembayaranEDC
                (requireView().findViewById(R.id.layoutPaymentEDCFound) as View).visibility =
                    if (results) View.VISIBLE else View.GONE
            }
            3 -> {
                results = goposOptions.TipePembayaranTransfer
                (requireView().findViewById(R.id.layoutPaymentTransferFound) as View).visibility =
                    if (results) View.VISIBLE else View.GONE
            }
            4 -> {
                results = goposOptions.TipePembayaranQRStatis
                (requireView().findViewById(R.id.layoutPaymentQRStaticFound) as View).visibility =
                    if (results) View.VISIBLE else View.GONE
            }
        }
        return results
    }

    enum class TypeAdapter {
        TypeUsed, TypeNotUsed
    }
    data class PaymentTypes(val title : String, val desc : String)

    // Declared inner so the listener can reach the fragment's goposOptions, refreshValue and
    // getString.
    inner class AdapterType : RecyclerView.Adapter<ViewHoldetType>()
    {
        var types = arrayListOf<PaymentTypes>()
        // Suppresses the switch listener while the switch state is set during binding
        var isCan = true

        var typeAdapter = TypeAdapter.TypeUsed
        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHoldetType {
            return ViewHoldetType(
                LayoutInflater.from(p0.context).inflate(
                    R.layout.item_type_payment, p0,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return types.size
        }

        override fun onBindViewHolder(p0: ViewHoldetType, p1: Int)
        {
            // The local shadows the field; the listener set below closes over this item, so it
            // always updates the type the row was bound to.
            val types = this.types[p1]
            p0.itemView.findViewById<TextView>(R.id.tvLabel).text = types.title
            p0.itemView.findViewById<TextView>(R.id.tvTypeDesc).text = types.desc
            // A recycled holder still has the listener from its previous bind, and setChecked
            // would fire it; isCan makes that call do nothing.
            isCan = false
            p0.itemView.findViewById<SwitchCompat>(R.id.swModule).setChecked(typeAdapter == TypeAdapter.TypeUsed)
            isCan = true

            // The listener is replaced on every bind, so it always refers to the current item and
            // adapter type.
            p0.itemView.findViewById<SwitchCompat>(R.id.swModule).setOnCheckedChangeListener { compoundButton, b ->
                if(isCan)
                {
                    val goposOptions = this@SettingTypePaymentFragment.goposOptions
                    // Only the "in use" adapter enforces the minimum, because there a change means
                    // turning a type off. Example: with only Transfer on, the count is 1, so the
                    // user gets an alert and the switch is set back to checked.
                    if(!canNonActivePayment(goposOptions) && typeAdapter == TypeAdapter.TypeUsed)
                    {
                        util.Alert(context,"Kasir harus memiliki minimal 1 metode pembayaran.")
                        p0.itemView.findViewById<SwitchCompat>(R.id.swModule).setChecked(true)
                    }
                    else {
                        // The row is matched by its localized title, not by its position, because
                        // the adapter lists are filtered subsets of types.
                        when (types.title) {
                            getString(R.string.tunai) -> {
                                goposOptions.TipePembayaranTunai = b
                                // The flag is saved before refreshValue, so the rebuilt lists and
                                // the stored settings agree.
                                goposOptions.Save(context)
                                refreshValue()
                            }
                            getString(R.string.dompet_digital) -> {
                                goposOptions.TipePembayaranDompetDigital = b
                                goposOptions.Save(context)
                                refreshValue()
                            }
                            getString(R.string.edc) -> {
                                goposOptions.TipePembayaranEDC = b
                                goposOptions.Save(context)
                                refreshValue()

                            }
                            getString(R.string.transfer) -> {
                                goposOptions.TipePembayaranTransfer = b
                                goposOptions.Save(context)
                                refreshValue()

                            }
                            getString(R.string.qr_statis) -> {
                                goposOptions.TipePembayaranQRStatis = b
                                goposOptions.Save(context)
                                refreshValue()

                            }
                        }
                    }
                }
            }
        }

        // True when more than one payment type is active, so one may still be turned off
        private fun canNonActivePayment(goposOptions: GoposOptions): Boolean
        {
            // Counts the enabled flags; for example, Tunai and EDC on gives 2, so one of them may
            // be turned off.
            var canActive = 0
            if(goposOptions.TipePembayaranTunai)canActive++
            if(goposOptions.TipePembayaranDompetDigital)canActive++
            if(goposOptions.TipePembayaranEDC)canActive++
            if(goposOptions.TipePembayaranTransfer)canActive++
            if(goposOptions.TipePembayaranQRStatis)canActive++

            return canActive > 1
        }


    }

    // Tapping a row's label shows or hides its description; this state lives on the view and is
    // not reset when the row is bound again.
    inner class ViewHoldetType(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        init {
            itemView.findViewById<TextView>(R.id.tvLabel).setOnClickListener{
                itemView.findViewById<TextView>(R.id.tvTypeDesc).visibility = if (itemView.findViewById<TextView>(R.id.tvTypeDesc).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    // Plain key/value updates are ignored; only updates that carry an intent are handled.
    override fun onDataUpdate(key: String?, value: String?) {
    }

    override fun onDataUpdateWithIntent(key: String?, intent: Intent?) {
        // On a nullable receiver, Kotlin's equals returns false, so a null key never triggers a
        // refresh.
        if (key.equals("Modul")) {
            refreshValue()
        }
    }

    // Unregisters only when a receiver was created and the context is still available.
    override fun destroy() {
        if(dataUpdateEvent != null)
        {
            context?.unregisterReceiver(dataUpdateEvent)
        }
    }

    // Always returns true, whatever state the screen is in.
    override fun backPress(): Boolean {
        return true
    }


    fun sendInfo()
    {
        // Tags the event with SettingLeftFragmentPaymentType so subscribers can tell which setting
        // changed.
        rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftFragmentPaymentType))
    }
}
