/*
 * Fills a dialog layout with the six texts of a DescDialogFinance (two kinds, each with a name, a
 * description and an example) and closes on the OK button. The BaseDialogFragment hooks split the
 * work: initLayout names the layout, initProperties binds the texts and the button, and onResume
 * sizes the window. It takes no injected dependencies and holds no state besides desc.
 */
package com.brinolia.nuta.feature.financephone

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.DescDialogFinance

/**
 * Explains the two kinds of a money-in or money-out entry, each with its description and an
 * example.
 */
class KindDescDialog(private val desc: DescDialogFinance) : BaseDialogFragment() {

    override fun initLayout(): Int = R.layout.dialog_kind_desc

    override fun initInjection(activity: BaseActivity) {}

    override fun initProperties(view: View) {
        view.findViewById<TextView>(R.id.tvJenis1).text = desc.jenis1
        view.findViewById<TextView>(R.id.tvDescJenis1).text = desc.descJenis1
        view.findViewById<TextView>(R.id.tvContoh1).text = desc.descContoh1
        view.findViewById<TextView>(R.id.tvJenis2).text = desc.jenis2
        view.findViewById<TextView>(R.id.tvDescJenis2).text = desc.descJenis2
        view.findViewById<TextView>(R.id.tvContoh2).text = desc.descContoh2
        view.findViewById<Button>(R.id.btnOk).setOnClickListener { dismiss() }
    }

    override fun onResume() {
        super.onResume()
        // The window is sized on every resume, after it exists: full width, with a height that
        // fits the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun destroy() {}
}
