package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.widget.TextView
import com.brinolia.nuta.dataclass.GoposOptions
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet with the printers the cashier prints to (cashier, kitchen, bar) as set in the options. */
class PrinterConfigBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    init {
        val options = GoposOptions().getOptions(context)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(TextView(context).apply {
            setPadding(pad, pad, pad, pad)
            text = "Kasir: ${options.PrinterMacAddress.substringBefore("#")}\n" +
                "Dapur: ${options.KitchenPrinterMacAddress.substringBefore("#")}\n" +
                "Bar: ${options.BarPrinterMacAddress.substringBefore("#")}"
        })
    }
}
