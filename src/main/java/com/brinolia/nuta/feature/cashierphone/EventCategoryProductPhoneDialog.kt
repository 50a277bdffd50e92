package com.brinolia.nuta.feature.cashierphone

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R

/**
 * The add button of the phone item list: asks whether a product or a category is added and hands
 * the choice to the listener.
 */
class EventCategoryProductPhoneDialog(private val listener: Listener) : DialogFragment() {

    interface Listener {
        fun onAddProduct()
        fun onAddCategory()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val choices = arrayOf(getString(R.string.cashierphone_add_product), getString(R.string.cashierphone_add_category))
        return AlertDialog.Builder(requireContext())
            .setItems(choices) { _, which -> if (which == 0) listener.onAddProduct() else listener.onAddCategory() }
            .create()
    }
}
