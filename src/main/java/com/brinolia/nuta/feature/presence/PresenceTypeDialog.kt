/*
 * Dialog fragment offering two presence-type buttons. A tap passes that button's visible text to
 * the callback given at construction and closes the dialog, so the label itself becomes the type
 * string.
 */
package com.brinolia.nuta.feature.presence

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R

import kotlinx.android.synthetic.main.dialog_presence_type.*

class PresenceTypeDialog(
    private val presenceTypeDialogInterface: PresenceTypeDialogInterface
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the title and applies the rounded dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog_rounded)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_presence_type, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        // Also requests no title on the window itself.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnPresenceIn.setOnClickListener {
            // The label text, not a fixed code, is what the activity displays and submits.
            presenceTypeDialogInterface.onSelected(btnPresenceIn.text.toString())
            dialog?.dismiss()
        }

        btnPresenceOut.setOnClickListener {
            presenceTypeDialogInterface.onSelected(btnPresenceOut.text.toString())
            dialog?.dismiss()
        }
    }

}
