package com.brinolia.nuta.feature.setting

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.model.EventModel.EventSettingPrinter
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnContactUs
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnHardwareRequired
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.btnSeeVideo
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.ivPrinter
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearBPEco80BT
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearBluetooth
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearEthernet
import kotlinx.android.synthetic.main.fragment_setting_set_up_ep_from_ethernet_v1.view.linearWifiBp
import kotlinx.android.synthetic.main.layout_custom_switch.view.dashLine
import kotlinx.android.synthetic.main.layout_custom_switch.view.gapLine
import kotlinx.android.synthetic.main.layout_custom_switch.view.swValue
import kotlinx.android.synthetic.main.layout_custom_switch.view.tvDesc
import kotlinx.android.synthetic.main.layout_custom_switch.view.tvLabelSwitch
import kotlinx.android.synthetic.main.layout_custom_switch.view.vLine
import kotlinx.android.synthetic.main.layout_non_switch.view.llNonSwitch

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {

  @Inject
  lateinit var rxBus: RxBus


  class ViewHolderNonSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)

  class ViewHolderSwitch(itemView: View) : RecyclerView.ViewHolder(itemView)

  class ViewHolderIP(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The click listeners are attached once per holder in init, not on each bind, so recycling
     * does not stack listeners.
     */
    init {
      itemView.btnSeeVideo.setOnClickListener(SeeVideoClickListener(itemView))
      itemView.btnContactUs.setOnClickListener(ContactUsClickListener(itemView))
      itemView.btnHardwareRequired.setOnClickListener(HardwareRequiredClickListener(itemView))
    }
  }

  class AdapterSettingPrinter(
    private val rxBus: RxBus,
    private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Options are loaded once when the adapter is created; later changes made outside this adapter
     * are not seen unless goposOptions is reassigned.
     */
    private var goposOptions: GoposOptions = GoposOptions.Load(context)
    private var descs: Array<String>? = null
    private var mInterface: AdapterPrinterInterface? = null
    private var radioChecked: Int = 0
    private var isCanChecked: Boolean  = false
    private var isTSPL: Boolean  = false

    interface AdapterPrinterInterface{
      fun onSelectEpsonPrinter(position: Int)
      fun onTestPrinterBluetooth(position: Int)
      fun onSelectPrinterBluetooth(position: Int)
      fun onTestEthernetPrinter(position: Int)
      fun onShowInputDialog(radioChecked: String? = null, position: Int, ontype:Boolean = false)
      fun onUpdateOption()
    }

    // Switches the visible printer setup section when another printer type radio is checked
    private fun handleViewHolderIPRadio(enableSwitcherListener: Ref.BooleanRef, position: Int, holder: ViewHolderIP, checkedId: Int) {
      // The flag is checked first so a programmatic radio change while binding does not switch
      // sections; the refresh calls below therefore always receive false.
      if (!enableSwitcherListener.element) {
        return
      }
      when (checkedId) {

        R.id.rb_bluetooth_bp -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)

          holder.itemView.linearBluetooth.visibility = View.VISIBLE
          holder.itemView.linearEthernet.visibility = View.GONE
          holder.itemView.linearBPEco80BT.visibility = View.GONE
          // linearWifiBp is accessed with a safe call because it may be absent from the inflated
          // layout, while the other sections are assumed present.
          holder.itemView.linearWifiBp?.gone()
          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.ep02)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }

        R.id.rb_ethernet -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.gone()
          holder.itemView.linearBluetooth.visibility = View.GONE
          holder.itemView.linearBPEco80BT.visibility = View.GONE
          holder.itemView.linearEthernet.visibility = View.VISIBLE

          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.epson_tm_u220)
          Log.d("TAG", "onBindViewHolder: masuk 2")
        }

        R.id.rb_wifi_bp -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.visible()
          holder.itemView.linearBluetooth.gone()
          holder.itemView.linearBPEco80BT.gone()
          holder.itemView.linearEthernet.gone()
          // Only the Wi-Fi and Eco80 Bluetooth choices set radioChecked, to 5 and 10; the
          // Bluetooth and Ethernet choices leave the earlier value in place.
          radioChecked = 5
          isTSPL = false
          holder.itemView.ivPrinter.setImageResource(R.drawable.blueprint_tmub250)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }

        R.id.rb_bluetooth_bp_eco80 -> {
          refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener.element)
          holder.itemView.linearWifiBp?.gone()
          holder.itemView.linearBluetooth.gone()
          holder.itemView.linearBPEco80BT.visible()
          holder.itemView.linearEthernet.gone()
          // isTSPL is true only for the Eco80 Bluetooth printer and is reset to false by every
          // other choice.
          isTSPL = true
          radioChecked = 10
          holder.itemView.ivPrinter.setImageResource(R.drawable.blueprint_eco80bt)
          Log.d("TAG", "onBindViewHolder: masuk 1")
        }
        else -> Unit
      }
    }

    private fun handleViewHolderIPInputMacPrint(view: View, printer: AdapterSettingPrinter, holder: ViewHolderIP) {
      view.setOnClickListener(InputMacPrintClickListener(printer, holder))
    }

    private fun handleViewHolderNonSwitch(holder: ViewHolderNonSwitch, label: String, position: Int) {
      holder.itemView.tvLabelSwitch.text = label
      if (goposOptions.UseBluetoothPrinter) {
        // With the Bluetooth printer enabled, row 0 has no separator, rows 8 and 10 get a solid
        // line, and all other rows a dashed one; when it is disabled, every row but 0 shows only
        // the gap.
        if (position != 0) {
          if (position != 8 && position != 10) {
            holder.itemView.vLine?.visibility = View.GONE
            holder.itemView.dashLine?.visibility = View.VISIBLE
            holder.itemView.gapLine?.visibility = View.GONE
          } else {
            holder.itemView.dashLine?.visibility = View.GONE
            holder.itemView.vLine?.visibility = View.VISIBLE
            holder.itemView.gapLine?.visibility = View.GONE
          }
        } else {
          holder.itemView.dashLine?.visibility = View.GONE
          holder.itemView.vLine?.visibility = View.GONE
          holder.itemView.gapLine?.visibility = View.GONE
        }
      } else if (position == 0) {
        holder.itemView.gapLine?.visibility = View.GONE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      } else {
        holder.itemView.gapLine?.visibility = View.VISIBLE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      }
      // descs is indexed by adapter position, so it must hold at least as many entries as there
      // are rows when it is set; until then the description is left as is.
      descs?.let { holder.itemView.tvDesc.text = it[position] }
      // The click listener gets the bind-time position, unlike the switch listener.
      holder.itemView.llNonSwitch.setOnClickListener(NonSwitchClickListener(position, this))
    }

    private fun handleViewHolderSwitch(holder: ViewHolderSwitch, label: String, position: Int) {
      holder.itemView.tvLabelSwitch.text = label
      if (goposOptions.UseBluetoothPrinter) {
        if (position != 0) {
          if (position != 8 && position != 10) {
            holder.itemView.vLine?.visibility = View.GONE
            holder.itemView.gapLine?.visibility = View.GONE
            holder.itemView.dashLine?.visibility = View.VISIBLE
          } else {
            holder.itemView.dashLine?.visibility = View.GONE
            holder.itemView.gapLine?.visibility = View.GONE
            holder.itemView.vLine?.visibility = View.VISIBLE
          }
        } else {
          holder.itemView.dashLine?.visibility = View.GONE
          holder.itemView.gapLine?.visibility = View.GONE
          holder.itemView.vLine?.visibility = View.GONE
        }
      } else if (position == 0) {
        holder.itemView.gapLine?.visibility = View.GONE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      } else {
        holder.itemView.gapLine?.visibility = View.VISIBLE
        holder.itemView.vLine?.visibility = View.GONE
        holder.itemView.dashLine?.visibility = View.GONE
      }
      descs?.let { holder.itemView.tvDesc.text = it[position] }

      // isCanChecked keeps the listener from saving while the switch is set from the options
      when (position) {
        // Rows 8 and 10 are not set here, yet the listener writes PrintToKitchen and PrintToBar
        // for them; their switch keeps whatever state the recycled view had.
        0 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.UseBluetoothPrinter
          isCanChecked = true
        }
        // Rows 3 and 4 publish EventSettingPrinter even while only binding, so every bind of these
        // rows sends an event without any user change.
        3 -> {
          isCanChecked = false
          // Kasir58Autocut and CetakIsiPaketDiKasir are stored as 1 or 0, so only the value 1
          // shows as checked; any other number reads as off.
          holder.itemView.swValue.isChecked = goposOptions.Kasir58Autocut == 1
          rxBus.publish(EventSettingPrinter())
          isCanChecked = true
        }
        4 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.CetakPesanan
          rxBus.publish(EventSettingPrinter())
          isCanChecked = true
        }
        6 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.CetakIsiPaketDiKasir == 1
          isCanChecked = true
        }
        7 -> {
          isCanChecked = false
          holder.itemView.swValue.isChecked = goposOptions.PrintSaleSummaryInCloseOutlet
          isCanChecked = true
        }
      }
      // The listener reads holder.adapterPosition when it fires, not the position captured at bind
      // time, so a recycled holder saves to the row it currently shows.
      holder.itemView.swValue.setOnCheckedChangeListener { _, checked ->
        if (isCanChecked) {
          when (holder.adapterPosition) {
            0 -> {
              goposOptions.UseBluetoothPrinter = checked
              rxBus.publish(EventSettingPrinter())
            }
            10 -> goposOptions.PrintToBar = checked
            3 -> {
              goposOptions.Kasir58Autocut = if (checked) 1 else 0
              rxBus.publish(EventSettingPrinter())
            }
            4 -> {
              goposOptions.CetakPesanan = checked
              rxBus.publish(EventSettingPrinter())
            }
            6 -> {
              goposOptions.CetakIsiPaketDiKasir = if (checked) 1 else 0
              rxBus.publish(EventSettingPrinter())
            }
            7 -> goposOptions.PrintSaleSummaryInCloseOutlet = checked
            8 -> goposOptions.PrintToKitchen = checked
          }
          // Options are saved after every accepted toggle, before the other rows are refreshed, so
          // their rebind reads the new values through goposOptions.
          goposOptions.Save(context)
          // The range 0..itemCount includes itemCount itself, one past the last row; every other
          // row is redrawn so lines and descriptions follow the new options, and the toggled row
          // is skipped to keep its switch state as the user set it.
          for (i in 0..itemCount) {
            if (holder.adapterPosition != i) {
              notifyItemChanged(i)
            }
          }
          mInterface?.onUpdateOption()
        }
      }
    }
  }
}
