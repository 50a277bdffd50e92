/*
 * Shows a charge amount and its type in an untitled dialog that its Done button closes.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.NutaOnClickListener

class ShowChargeDialog(val price : Double, val type: String) : DialogFragment() {

    internal var width = 0
    internal var height = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(STYLE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_show_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.apply {
            // The price is formatted by toRp using this context. Both labels are set only while a
            // context is attached; otherwise they keep the layout's texts.
            requireView().findViewById<TextView>(R.id.tvPrice).setText(price.toRp(this, true))
            requireView().findViewById<TextView>(R.id.tvType).setText(type)
        }
        // NutaOnClickListener delivers taps through onSingleClick, so dismissal is done there
        // rather than in onClick.
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener(object: NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                dismiss()
            }
        })
    }
}
