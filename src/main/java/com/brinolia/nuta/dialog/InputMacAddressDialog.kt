/*
 * Edits the network address of one of three printer slots in GoposOptions, picked by from as 2, 9
 * or 11. onViewCreated sets the hint and fills the field from the stored value, and the save
 * button calls onAdded. onAdded rewrites the stored value as the typed text plus "#LAN" and the
 * kept flags, then saves it. After that it notifies the callback and closes the dialog.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.utils.NutaOnClickListener

class InputMacAddressDialog (var radioChecked: String? = null, var from: Int , var isIPneeded: Boolean, val goposOptions: GoposOptions, var callback : InputMacAddressInterface) : DialogFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is built, so it runs in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog);
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input_mac_address, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps do nothing; only btnCLose or a save closes the dialog.
        isCancelable = false

        requireView().findViewById<EditText>(R.id.edtInputMacAddress).requestFocus()

        // * Button click Listener * //
        requireView().findViewById<ImageView>(R.id.btnCLose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.btnClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText("")
        }


        // TMPrinter 5 is the type that onAdded sets for slot 2, so an existing LAN printer gets
        // the IP hint even when isIPneeded is false.
        requireView().findViewById<EditText>(R.id.edtInputMacAddress).hint = when {
            goposOptions.TMPrinter == 5 -> "Input IP Address"
            isIPneeded
            -> "Input IP Address"
            else -> {
                "Input Mac Address"
            }
        }

        //Text autofill from mac address number
        when (from) {
            2 -> {
                if(goposOptions.PrinterMacAddress!!.contains("LAN")){
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText(goposOptions.PrinterMacAddress!!.substringBefore('#'))
                }else{
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText("")
                }

            }
            9 -> {
                if(goposOptions.KitchenPrinterMacAddress!!.contains("LAN")){
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText(goposOptions.KitchenPrinterMacAddress!!.substringBefore('#'))
                }else{
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText("")
                }

            }
            11 -> {
                if(goposOptions.BarPrinterMacAddress!!.contains("LAN")){
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText(goposOptions.BarPrinterMacAddress!!.substringBefore('#'))
                }else{
                    requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText("")
                }

            }

        }

        requireView().findViewById<Button>(R.id.btnSaveMacAddress).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                onAdded()
            }
        })


    }

    fun onAdded(){

        val text =  requireView().findViewById<EditText>(R.id.edtInputMacAddress).text.toString()

        when (from) {
            2 -> {
                goposOptions.apply {
                    // Saving the main slot also switches the printer type to 5 and turns on wifi
                    // printing.
                    TMPrinter = 5
                    UseWifiPrinter = true
                    PrinterMacAddress = text + "#LAN" + ("#autocut".takeIf { goposOptions.PrinterMacAddress.contains("autocut") } ?: "") + ("#autodrawer".takeIf { goposOptions.PrinterMacAddress.contains("autodrawer") } ?: "")
                    Save(context)
                }
            }
            9 -> {
                goposOptions.apply {
                    // Kitchen and bar slots keep only the autocut flag.
                    KitchenPrinterMacAddress = text + "#LAN" + ("#autocut".takeIf { goposOptions.KitchenPrinterMacAddress.contains("autocut") } ?: "")
                    Save(context)
                }
            }
            11 -> {
                goposOptions.apply {
                    BarPrinterMacAddress = text + "#LAN" + ("#autocut".takeIf { goposOptions.BarPrinterMacAddress.contains("autocut") } ?: "")
                    Save(context)
                }
            }
        }

        // Runs after Save, so the caller reads the saved values. It also runs when from matches no
        // slot.
        callback.onAdded()

        dismiss()
    }

}
