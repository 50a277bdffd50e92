/*
 * Shows a titled message dialog with an optional confirm button and an optional cancel button,
 * sized to a share of the screen width. Instances must come from newInstance, which fills the
 * lateinit title, body, context and confirm callback; creating one any other way makes
 * initProperties throw when it reads them. initLayout supplies the layout, and initProperties
 * binds text, alignment, visibility and click handlers. onCreateDialog removes the title bar and
 * window background, and onStart and onResume set the width.
 */
package com.brinolia.nuta.customeview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener

class CustomAlertDialog : BaseDialogFragment() {

    private lateinit var title: String
    private lateinit var body: String
    /**
     * Set by newInstance; the button tint below reads requireContext() instead.
     */
    private lateinit var context: Context
    private lateinit var actionClick: ((Boolean) -> Unit)
    /**
     * Optional: when null, the cancel button only dismisses.
     */
    private var negativeClick: ((Boolean) -> Unit)? = null
    /**
     * Color resource id passed to AppCompatResources.getColorStateList, not an ARGB value.
     */
    private var buttonColor: Int = 0
    private var width = 0
    private var height = 0
    private var useButton = true
    private var useNegativeButton = true
    private var buttonActionText = "OK"
    private var buttonNegativeText = "Batal"
    private var isCancelableValue = false
    private var textAlignment = View.TEXT_ALIGNMENT_CENTER


    companion object {
        /**
         * Callers must name title, body, buttonColor, useButton and textAlignment. The cancel
         * button stays hidden unless useNegativeButton is true.
         */
        fun newInstance(
            context: Context,
            onActionClick: (isYes: Boolean) -> Unit,
            onNegativeClick: ((isYes: Boolean) -> Unit)? = null,
            title: String,
            body: String,
            buttonColor: Int,
            buttonActionText: String = "OK",
            buttonNegativeText: String = "Batal",
            useButton: Boolean,
            useNegativeButton: Boolean = false,
            textAlignment: Int,
            isCancelableValue: Boolean = false
        ): CustomAlertDialog {
            val dialog = CustomAlertDialog()
            dialog.actionClick = onActionClick
            dialog.context = context
            dialog.title = title
            dialog.body = body
            dialog.buttonColor = buttonColor
            dialog.useButton = useButton
            dialog.useNegativeButton = useNegativeButton
            dialog.textAlignment = textAlignment
            dialog.isCancelableValue = isCancelableValue
            dialog.negativeClick = onNegativeClick
            dialog.buttonActionText = buttonActionText
            dialog.buttonNegativeText = buttonNegativeText

            return dialog;
        }
    }

    override fun initLayout(): Int {
        return R.layout.custom_alert_dialog_layout
    }

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initProperties(view: View) {
        this.view!!.findViewById<TextView>(R.id.tvTitle).text = title
        // Line breaks become <br/> before HTML parsing, which would otherwise collapse them into
        // spaces.
        this.view!!.findViewById<TextView>(R.id.tvBody).text =
            Html.fromHtml(body.replace("\n", "<br/>"))
        this.view!!.findViewById<TextView>(R.id.tvBody).textAlignment = textAlignment
        // Cancel runs its callback before dismissing; the confirm button below dismisses first,
        // then calls back.
        this.view!!.findViewById<Button>(R.id.btnNegativeAction).apply {
            text = buttonNegativeText
            visibleIf(useNegativeButton)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    negativeClick?.invoke(true);
                    dialog!!.dismiss()
                }
            })
        }
        this.view!!.findViewById<Button>(R.id.btnClickAction).apply {
            text = buttonActionText;
            this.visibleIf(useButton)
            this.backgroundTintList = AppCompatResources.getColorStateList(requireContext(), buttonColor)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    dialog!!.dismiss()
                    actionClick.invoke(true)

                }
            })
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back press and outside taps close the dialog only when newInstance was given true.
        isCancelable = isCancelableValue

        return dialog
    }


    /**
     * Width rules apply in order: 40% of the display width, 36% when the smallest width is at
     * least 720dp, and 80% whenever isTablet() is false, overriding both. For a 1000 px wide
     * display these give 400, 360 or 800.
     */
    override fun onStart() {
        super.onStart()
        val windowManager = requireActivity().windowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        width = point.x * 40 / 100
        if (resources.configuration.smallestScreenWidthDp >= 720){
            width = point.x * 36 / 100
        }
        if (!isTablet()) {
            width = point.x * 80 / 100
        }
        height = point.y * 50 / 100
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun onResume() {
        super.onResume()
        // Reapplies the width computed in onStart, so the window keeps that size after resume.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun destroy() {

    }


}
