/*
 * Shows a dialog where the user picks an outlet from a filterable list or, when caller is set,
 * switches to a form that creates a new outlet. The rows come from listItemStock through
 * Adapter_OutletList. A row tap, or search text that contains a line break, reports the outlet
 * through ItemClicked to caller and/or mcaller, then dismisses. The save button checks the name
 * and address and passes them to caller.OutletSaved. listItemStock and the callers must be
 * assigned before onCreateView runs, because the adapter and the visible controls are set up
 * there; onDestroy later strips the view tree and nulls those references.
 */
package com.brinolia.nuta.feature.outlet

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Outlet
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.utils.util

class ChooseOutletDialog : DialogFragment() {
    enum class mode_save {
        ADD, EDIT
    }

    /**
     * The non-null cast means reading this before the fragment is attached, or after it is
     * detached, throws instead of returning false.
     */
    val isTablet: Boolean
        get() = (activity as BaseActivity).isTablet

    private var _current_mode: mode_save? = null

    /**
     * Used both as the adapter's data and by the line-break search in the text watcher, which
     * dereferences it with !!; clearvariable sets it to null on destroy.
     */
    @JvmField
    var listItemStock: ArrayList<Outlet>? = null
    var itemListAdapter: Adapter_OutletList? = null
    /**
     * A non-null value shows the create-outlet controls and receives both OutletSelected and
     * OutletSaved; when null, the llTambahOutlet area is hidden.
     */
    @JvmField
    var caller: RegisterCloudActivity? = null
    /**
     * Receives only OutletSelected; it has no part in the create form.
     */
    @JvmField
    var mcaller: DownloadDariAwan? = null
    internal var layout: View? = null
    /**
     * Copied into the window's x and y attributes at the end of onCreateView.
     */
    private var _itemx = 0f
    private var _itemy = 0f
    /**
     * Zero means not yet measured; onStart fills these once, and onResume reuses them.
     */
    internal var width = 0
    internal var height = 0
    internal var unitWidth = 0
    internal var rowWidth = 0


    /**
     * Flipped by each switch between the choose and create panels, in both directions.
     */
    internal var isCreate: Boolean = false
    internal var outletClicked: Outlet? = null
    var goptions: GoposOptions = GoposOptions()
    /**
     * Filled from the form fields each time the save button is pressed, before validation.
     */
    internal var outletName: String = ""
    internal var outletAddress: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions.getOptions(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before any content is attached, so this runs here
        // rather than in onCreateView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // The transparent background removes the default dialog frame, leaving only the inflated
        // layout visible.
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val editText =
            requireView().findViewById<View>(R.id.actvChooseItem) as AutoCompleteTextView?
        editText?.requestFocus()
    }

    override fun onStart() {
        super.onStart()

        // Example: on a tablet with a 1920x1200 window, width = 1920*50/100 = 960 and height =
        // 1200*85/100 = 1020. A phone gets the width minus the margin_tiny pixels; the computed
        // height is kept, but the window height is set to MATCH_PARENT.
        if (width == 0 || height == 0) {
            val mainActivity = activity as BaseActivity?
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)

            if (mainActivity!!.isTablet) {
                width = size.x * 50 / 100
                height = size.y * 85 / 100

                dialog!!.window!!.setLayout(width, height)
            } else {
                width = size.x - resources.getDimension(R.dimen.margin_tiny).toInt()
                height = size.y - resources.getDimension(R.dimen.margin_small).toInt()

                dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the sizes stored by onStart, which has already run by the time onResume is
        // called.
        if ((activity as BaseActivity?)!!.isTablet) {
            dialog!!.window!!.setLayout(width, height)
        } else {
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)

        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        layout = inflater.inflate(R.layout.dialog_choose_outlet, container)

        val mainActivity = activity as BaseActivity?

        if (isTablet) {
            layout!!.findViewById<View>(R.id.btnDismiss).visibility = View.VISIBLE
        }

        layout!!.findViewById<View>(R.id.btnDismiss).setOnClickListener { dismiss() }


        // On phones llBaseInject gets a white background, because the window background was made
        // transparent.
        if (!mainActivity!!.isTablet) {
            layout!!.findViewById<View>(R.id.llBaseInject)!!
                .setBackgroundResource(R.color.white)
        }

        // mainWidth receives whatever width holds at this point in the lifecycle.
        itemListAdapter =
            Adapter_OutletList(activity, isTablet, R.layout.fragment_outlet_row, listItemStock)
        itemListAdapter!!.mainWidth = width

        (layout!!.findViewById<View>(R.id.lvItem) as ListView).adapter =
            itemListAdapter
        (layout!!.findViewById<View>(R.id.lvItem) as ListView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, pos, id ->
                val mi = parent.adapter.getItem(pos) as Outlet
                ItemClicked(mi)
            }

        // Without caller, the create area is removed. With caller, the panel starts in choose
        // mode: create button and divider shown, back (btnAddOutlet) and save buttons hidden.
        if (caller == null) {
            layout!!.findViewById<View>(R.id.llTambahOutlet).visibility = View.GONE
        } else {
            (layout!!.findViewById<View>(R.id.btnAddOutlet) as Button).visibility = View.GONE
            (layout!!.findViewById<View>(R.id.btnCreateOutlet) as Button).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.Line1) as View).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.btnCreateSave) as Button).visibility = View.GONE

        }
        // Switches to create mode. It hides the list panel and the dismiss button, shows llCreate,
        // shows btnAddOutlet as the way back, and shows the save button. The outlet name is
        // prefilled from actvChooseItem text and the address is cleared; the tablet and phone
        // branches run the same steps.
        layout!!.findViewById<View>(R.id.btnCreateOutlet).setOnClickListener {

            if(isTablet) {
                (layout!!.findViewById<View>(R.id.btnAddOutlet) as Button).visibility = View.VISIBLE
                (layout!!.findViewById<View>(R.id.btnCreateOutlet) as Button).visibility = View.GONE
                (layout!!.findViewById<View>(R.id.Line1) as View).visibility = View.GONE
                (layout!!.findViewById<View>(R.id.btnCreateSave) as Button).visibility = View.VISIBLE
                layout!!.findViewById<View>(R.id.llChoose).visibility = View.GONE

                layout!!.findViewById<View>(R.id.btnDismiss).visibility = View.GONE

                layout!!.findViewById<View>(R.id.llCreate).visibility = View.VISIBLE
                isCreate = isCreate == false

                if ((requireView().findViewById<View>(
                        R.id.actvChooseItem
                    ) as EditText).textToString().length > 0
                ) {
                    (requireView().findViewById<View>(R.id.actvNamaOutlet) as AutoCompleteTextView).setText(
                        (requireView().findViewById<View>(R.id.actvChooseItem) as EditText).textToString()
                    )

                } else {
                    (requireView().findViewById<View>(R.id.actvNamaOutlet) as AutoCompleteTextView).setText("")
                }

                (requireView().findViewById<View>(R.id.actvAddress) as AutoCompleteTextView).setText("")
            }else{
                (layout!!.findViewById<View>(R.id.btnAddOutlet) as Button).visibility = View.VISIBLE
                (layout!!.findViewById<View>(R.id.btnCreateOutlet) as Button).visibility = View.GONE
                (layout!!.findViewById<View>(R.id.Line1) as View).visibility = View.GONE
                (layout!!.findViewById<View>(R.id.btnCreateSave) as Button).visibility = View.VISIBLE
                layout!!.findViewById<View>(R.id.llChoose).visibility = View.GONE

                layout!!.findViewById<View>(R.id.btnDismiss).visibility = View.GONE

                layout!!.findViewById<View>(R.id.llCreate).visibility = View.VISIBLE
                isCreate = isCreate == false

                if ((requireView().findViewById<View>(
                        R.id.actvChooseItem
                    ) as EditText).textToString().length > 0
                ) {
                    (requireView().findViewById<View>(R.id.actvNamaOutlet) as AutoCompleteTextView).setText(
                        (requireView().findViewById<View>(R.id.actvChooseItem) as EditText).textToString()
                    )

                } else {
                    (requireView().findViewById<View>(R.id.actvNamaOutlet) as AutoCompleteTextView).setText("")
                }

                (requireView().findViewById<View>(R.id.actvAddress) as AutoCompleteTextView).setText("")
            }

            // When caller is null, the safe-call chain yields null and toString() turns it into
            // the text "null".
            val perusahaanName = caller?.findViewById<AutoCompleteTextView>(R.id.actvPerusahaanSignIn)?.text.toString()
            requireView().findViewById<AutoCompleteTextView>(R.id.actvTampilNamaBisnis)?.setText(perusahaanName)

        }

        // Reverses the create-mode swap and returns to the list; the dismiss button comes back
        // only on tablets.
        layout!!.findViewById<View>(R.id.btnAddOutlet).setOnClickListener {
            (layout!!.findViewById<View>(R.id.btnAddOutlet) as Button).visibility = View.GONE
            (layout!!.findViewById<View>(R.id.btnCreateOutlet) as Button).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.Line1) as View).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.btnCreateSave) as Button).visibility = View.GONE
            layout!!.findViewById<View>(R.id.llChoose).visibility = View.VISIBLE
            layout!!.findViewById<View>(R.id.llCreate).visibility = View.GONE
            isCreate = isCreate == false
            if(isTablet) {
                layout!!.findViewById<View>(R.id.btnDismiss).visibility = View.VISIBLE
            }
        }
        (layout!!.findViewById<View>(R.id.etBOutlet) as AutoCompleteTextView).addTextChangedListener(
            object : TextWatcher {
                // Empty text resets the adapter filter. Text without a line break is passed to the
                // adapter filter. Text with a line break is upper-cased and the breaks are
                // removed, then listItemStock is scanned. Example: "jl\n" becomes "JL" and matches
                // any outlet whose name or address contains "JL"; the first match in list order is
                // selected.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    val l = s.toString().length
                    if (l == 0) {

                        itemListAdapter!!.filter.filter(s.toString())

                    } else {
                        // A line break in the search text picks the first matching outlet
                        if (s.toString().contains("\n")) {
                            var words0 = s.toString()
                            words0 = words0.toUpperCase()

                            // Text made only of line breaks leaves no query, so nothing is
                            // selected here.
                            if(words0.replace("\n", "").isEmpty())
                            {
                                return
                            }

                            val tempList = ArrayList<Outlet>()
                            for (m in listItemStock!!) {
                                if (m.OutletName.toUpperCase().contains(
                                        s.toString().toUpperCase().replace("\n", "")
                                    ) || m.OutletAddress.toUpperCase().contains(
                                        s.toString().toUpperCase().replace("\n", "")
                                    )
                                ) {
                                    tempList.add(m)
                                }

                            }

                            if (tempList.size > 0) {
                                ItemClicked(tempList.get(0))
                            }

                        } else {
                            itemListAdapter!!.filter.filter(s.toString())
                        }


                    }

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // Runs after onTextChanged on the same edit. It repeats the same case-insensitive
                // scan to decide whether to show the no-data alert, then clears the field. The
                // cleared text fires the watcher again with empty text, which resets the filter.
                // For text made only of line breaks, the empty query is contained in every name,
                // so no alert appears.
                override fun afterTextChanged(s: Editable) {

                    if (s.isNotEmpty()) {
                        if (s.toString().contains("\n")) {
                            val tempList = ArrayList<Outlet>()

                            for (m in listItemStock!!) {
                                if (m.OutletName.toUpperCase().contains(
                                        s.toString().toUpperCase().replace("\n", "")
                                    ) || m.OutletAddress.toUpperCase().contains(
                                        s.toString().toUpperCase().replace("\n", "")
                                    )
                                ) {
                                    tempList.add(m)
                                }
                            }

                            // Alerts only when no outlet name or address contains the query.
                            if (tempList.size == 0) {
                                util.Alert(activity, activity!!.resources.getString(R.string.data_tidak_ada))
                            }

                            (layout!!.findViewById<View>(R.id.etBOutlet) as AutoCompleteTextView).setText(
                                ""
                            )


                        }
                    }



                }
            })

        // Each missing field adds a line that starts with "\n", and substring(1) drops the first
        // break. Example: both fields empty gives two lines with no leading blank line. On error
        // the dialog stays open. Otherwise caller.OutletSaved is called if caller is set, the
        // keyboard is hidden for both fields, and the dialog is dismissed.
        layout!!.findViewById<View>(R.id.btnCreateSave).setOnClickListener {

            outletName = (layout!!.findViewById<View>(R.id.actvNamaOutlet) as AutoCompleteTextView).text.toString()
            outletAddress = (layout!!.findViewById<View>(R.id.actvAddress) as AutoCompleteTextView).text.toString()

            var errorMessage = ""

            if(outletName.length == 0)
            {
                errorMessage += "\n- Nama Outlet tidak boleh kosong"
            }

            if(outletAddress.length == 0)
            {
                errorMessage += "\n- Alamat Outlet tidak boleh kosong"
            }



            if (errorMessage.isNotEmpty()) {
                util.Alert(activity, errorMessage.substring(1))
                return@setOnClickListener
            } else {
                if(caller != null) {
                    caller?.OutletSaved(outletName, outletAddress)
                }
            }

            util.hideKeyboardFrom(
                requireView().findViewById<AutoCompleteTextView>(
                    R.id.actvNamaOutlet
                ).context,
                requireView().findViewById<View>(R.id.actvNamaOutlet)
            )

            util.hideKeyboardFrom(
                requireView().findViewById<AutoCompleteTextView>(
                    R.id.actvAddress
                ).context,
                requireView().findViewById<View>(R.id.actvAddress)
            )

            dismiss()

        }

        // The dialog is centered and given its show animation. SOFT_INPUT_ADJUST_PAN makes the
        // keyboard pan the window instead of resizing it.
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimation

        val wmlp = dialog!!.window!!.attributes
        wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

        wmlp.x = _itemx.toInt()   //x position
        wmlp.y = _itemy.toInt()   //y position

        return layout
    }

    /**
     * Notifies every caller that is set, not just one. It then hides the keyboard opened from
     * actvChooseItem and dismisses the dialog.
     */
    private fun ItemClicked(mi: Outlet) {

        if(caller != null) {
            caller?.OutletSelected(mi)
        }

        if(mcaller != null) {
            mcaller?.OutletSelected(mi)
        }
        util.hideKeyboardFrom(
            requireView().findViewById<AutoCompleteTextView>(
                R.id.actvChooseItem
            ).context,
            requireView().findViewById<View>(R.id.actvChooseItem)
        )


        dismiss()
    }

    /**
     * Removes the fragment registered under the "CHOOSEITEM" tag in a new transaction. The
     * transaction is committed even when no such fragment exists, and nothing happens if the host
     * activity is already gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (activity != null) {
            val ft =
                activity!!.supportFragmentManager.beginTransaction()
            val prev =
                activity!!.supportFragmentManager.findFragmentByTag("CHOOSEITEM")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.commit()
        }

    }

    /**
     * layout!! throws if the view was never created. The drawables are unbound before the
     * references are nulled, because the traversal needs layout.
     */
    override fun onDestroy() {


        super.onDestroy()
        unbindDrawables(layout!!)
        clearvariable()

        // Only requests a collection; the runtime may ignore it.
        System.gc()

    }

    private fun clearvariable() {
        layout = null

        itemListAdapter = null
        listItemStock = null
    }

    /**
     * Walks the view tree depth-first. It detaches background callbacks and clears ImageView
     * bitmaps, then empties each ViewGroup after its children are processed. AdapterViews are
     * skipped for removeAllViews because that call is unsupported on them and throws.
     */
    private fun unbindDrawables(view: View) {

        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            if (view !is AdapterView<*>)
                view.removeAllViews()
        }

    }
}
