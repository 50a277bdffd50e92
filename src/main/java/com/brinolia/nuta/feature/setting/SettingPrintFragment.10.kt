package com.brinolia.nuta.feature.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import javax.inject.Inject

// Print settings screen: the settings list adapter and its row holders.
class SettingPrintFragment : BaseFragment(), InputMacAddressInterface,
    InterfaceBackHandling {

    @Inject
    lateinit var rxBus: RxBus

    interface WindowCallback {
        fun showWindow(type: Int)
        fun hideWindow()
    }


    class ViewHolderSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderNonSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderSpin(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ViewHolderIP(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Listeners are attached once per created holder rather than on each bind, so recycled
            // IP rows keep the same listeners.
            itemView.findViewById<Button>(R.id.btnSeeVideo).setOnClickListener(SeeVideoClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnContactUs).setOnClickListener(ContactUsClickListener(itemView))

            itemView.findViewById<Button>(R.id.btnHardwareRequired).setOnClickListener(HardwareRequiredClickListener(itemView))
        }
    }

    class AdapterSettingPrinter(context: Context?, goposOptions: GoposOptions, rxBus: RxBus, windowCallback: WindowCallback, rootView: View) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        lateinit var map: Map<String, Int>
        /**
         * These values are returned from getItemViewType and checked in onCreateViewHolder; they
         * only need to be distinct from each other.
         */
        val TYPE_SWITCH = 1
        val TYPE_SPIN = 2
        val TYPE_PRINT = 3
        val TYPE_IP = 4
        val TYPE_ARROW = 5

        private val rxBus: RxBus
        private val windowCallback: WindowCallback
        val context: Context?
        val rootView: View
        var labels: Array<String>? = null
        var descs: Array<String>? = null
        var goposOptions: GoposOptions
        var isCanChecked: Boolean = true

        fun getRxBus(): RxBus {
            return rxBus
        }

        fun getWindowCallback(): WindowCallback {
            return windowCallback
        }

        fun setInterface(mInterface: AdapterPrinterInterface) {
            this.mInterface = mInterface
        }

        interface AdapterPrinterInterface {
            fun onTestEthernetPrinter(position: Int)
            fun onTestPrinterBluetooth(position: Int)
            /**
             * Kotlin default values in an interface let callers leave out radioChecked and ontype;
             * implementations cannot declare other defaults for them.
             */
            fun onShowInputDialog(radioChecked: String? = null, position: Int, ontype: Boolean = false)
            fun onSelectPrinterBluetooth(position: Int)
            fun onSelectEpsonPrinter(position: Int)
            fun onUpdateOption()
        }

        var mInterface: AdapterPrinterInterface? = null
        var isTSPL = false

        init {
            this.context = context
            this.rootView = rootView
            this.rxBus = rxBus
            this.windowCallback = windowCallback
            this.goposOptions = goposOptions
            // map is filled only when a context is given; with a null context it stays
            // uninitialized, and any read of it throws UninitializedPropertyAccessException.
            context?.let {
                // Keys are the localized printer names from string resources, so a lookup must use
                // the same localized text, not a fixed name.
                map = mapOf(
                    it.getString(R.string.printer_bluebamboo) to R.drawable.bluebamboo,
                    it.getString(R.string.printer_eppos_5803) to R.drawable.qs5803eppos,
                    it.getString(R.string.printer_epson_ep02) to R.drawable.ep02,
                    it.getString(R.string.printer_mpop_star) to R.drawable.mpop,
                    it.getString(R.string.printer_tmu_b250) to R.drawable.blueprint_tmub250,
                    it.getString(R.string.printer_tmu_m80) to R.drawable.blueprint_tmum80,
                    it.getString(R.string.printer_epson_tm_u220) to R.drawable.epson_tm_u220,
                    it.getString(R.string.printer_epson_tm_t82) to R.drawable.epson_tm_t82,
                    it.getString(R.string.printer_panda_listrik) to R.drawable.pandalistrik
                )
            }
        }

        /**
         * Row type depends only on the position, so the order of labels must match this table: 1
         * and 5 are spinners, 2 is the print row, 8 and 10 are arrow rows, 9 and 11 are IP rows,
         * and every other position is a switch. Inserting a label shifts every later row onto the
         * wrong layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                1 -> TYPE_SPIN
                2 -> TYPE_PRINT
                5 -> TYPE_SPIN
                8, 10 -> TYPE_ARROW
                9, 11 -> TYPE_IP
                else -> TYPE_SWITCH
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            if (viewType == TYPE_SPIN) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print_spin, parent, false)
                return SettingPrintFragment.ViewHolderSpin(item)
            } else if (viewType == TYPE_PRINT) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print, parent, false)
                // The print row is the only holder given the window callback, so it can open and
                // close windows itself.
                return SettingPrintFragment.ViewHolderPrint(item, windowCallback)
            } else if (viewType == TYPE_ARROW) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_print_arrow, parent, false)
                return SettingPrintFragment.ViewHolderNonSwitch(item)
            } else if (viewType == TYPE_IP) {
                val item = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_printer_ip, parent, false)
                return SettingPrintFragment.ViewHolderIP(item)
            }

            val item = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_print_switch, parent, false)
            return SettingPrintFragment.ViewHolderSwitch(item)
        }

        /**
         * Until labels is set the list shows no rows; descs is not counted, so when it is used it
         * has to be at least as long as labels.
         */
        override fun getItemCount(): Int {
            return labels?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // labels[position] assumes labels has not shrunk since getItemCount was last read;
            // change it only together with a notify call.
            labels?.let { labels ->
                val labelName = labels[position]
                // Visibility is set before the type-specific binding, so a holder's handler can
                // still override what this step decided.
                handleLabelVisibility(position, holder)

                // The branches mirror onCreateViewHolder; a holder type missing here is created
                // but never bound.
                when (holder) {
                    is ViewHolderSpin -> {
                        handleViewHolderSpin(holder, labelName, position)
                    }
                    is ViewHolderPrint -> {
                        handleViewHolderPrint(holder)
                    }
                    is ViewHolderSwitch -> {
                        handleViewHolderSwitch(holder, labelName, position)
                    }
                    is ViewHolderNonSwitch -> {
                        handleViewHolderNonSwitch(holder, labelName, position)
                    }
                    is ViewHolderIP -> {
                        handleViewHolderIP(holder, labelName, position)
                    }
                }
            }
        }

    }

}
