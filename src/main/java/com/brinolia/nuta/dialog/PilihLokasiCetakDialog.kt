/*
 * Shows a dialog that lets the user send the current sale to one of two print destinations, and
 * reports print progress back in the same view. Tapping either the button or the icon for a
 * destination calls the caller's printSale with the stored xml and saledata, using code 1 for the
 * cashier and 2 for the kitchen. The host has to set caller, xml and saledata before any tap. The
 * width is fixed at 90% of the display, and the height wraps its content. showProgress,
 * hideProgress and increasePrinterEpson update the inflated layout, so they only work between
 * onCreateView and onDestroy.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale

class PilihLokasiCetakDialog: DialogFragment() {

    internal var layout : View? = null
    /**
     * Replaced in onCreate by the result of getOptions for the host activity, and set to null
     * again in onDestroy.
     */
    var goptions:GoposOptions? = GoposOptions()
    /**
     * Both destination handlers dereference this with !!, so a tap before the host assigns it
     * throws.
     */
    internal var caller: PilihLokasiCetakDialogInterface? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions!!.getOptions(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    internal var width:Int = 0
    internal var height : Int = 0

    override fun onStart() {
        super.onStart()
        // The size is computed on the first start only and reused later. For example, a display
        // 1080 px wide gives a width of 972.
        if (width == 0 || height == 0) {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = (size.x * 90) / 100
            height = dialog!!.window!!.attributes.height
        }
        // The height is left to the content rather than the stored height value.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Passed unchanged to printSale; nothing in this dialog reads or changes them.
     */
    var xml:String? = null
    var saledata:Sale? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window!!.setGravity(Gravity.CENTER)
        layout = inflater.inflate(R.layout.dialog_pilih_lokasi_printer, container)
        layout!!.findViewById<View>(R.id.btnCetakDiKasir).setOnClickListener {cetakdikasir()}
        layout!!.findViewById<View>(R.id.btnCetakKeDapur).setOnClickListener {cetakkedapur()}
        // The icons trigger the same actions as the buttons beside them.
        layout!!.findViewById<View>(R.id.ivCetakDiKasir).setOnClickListener {cetakdikasir()}
        layout!!.findViewById<View>(R.id.ivCetakKeDapur).setOnClickListener {cetakkedapur()}
        // Clear the pressed background once the touch ends or leaves the button
        layout!!.findViewById<View>(R.id.btnCetakDiKasir).setOnTouchListener{ v, event ->
            when (event.action) {
                MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP,MotionEvent.ACTION_SCROLL,MotionEvent.ACTION_OUTSIDE,MotionEvent.ACTION_HOVER_EXIT-> {
                    v.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            // Returning false leaves the touch unconsumed, so the click listeners set above still
            // fire.
            false
        }

        layout!!.findViewById<View>(R.id.btnCetakKeDapur).setOnTouchListener{ v, event ->
            when (event.action) {
                MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP,MotionEvent.ACTION_SCROLL,MotionEvent.ACTION_OUTSIDE,MotionEvent.ACTION_HOVER_EXIT-> {
                    v.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            false
        }

        return layout
    }

    private fun cetakdikasir() {
        // The 1 selects the cashier destination, and tipeLayout 1 and cut false are fixed for both
        // destinations.
        caller!!.printSale(xml, 1, saledata, 1, false)
    }

    private fun cetakkedapur() {
        caller!!.printSale(xml, 2, saledata, 1, false)
    }

    /**
     * Puts the header progress indicator in place of the kitchen row until hideProgress restores
     * it.
     */
    fun showProgress() {
        layout!!.findViewById<View>(R.id.llHeaderProgress).visibility = View.VISIBLE
        layout!!.findViewById<View>(R.id.rlCetakKeDapur).visibility = View.GONE
    }

    fun hideProgress() {
        layout!!.findViewById<View>(R.id.llHeaderProgress).visibility = View.GONE
        layout!!.findViewById<View>(R.id.rlCetakKeDapur).visibility = View.VISIBLE
    }

    /**
     * Counts calls to increasePrinterEpson over the dialog's lifetime and is never reset here.
     */
    internal var cntPrintEpson = 0
    /**
     * Each call restores the kitchen row, increments the count and shows it, so the third call
     * displays "3". Any exception, such as one from a null layout, is caught and ignored.
     */
    fun increasePrinterEpson(){
        try{
            hideProgress()
            cntPrintEpson++
            layout!!.findViewById<View>(R.id.textQty).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.textQty) as TextView).text = cntPrintEpson.toString()
            Log.d("PrintEpson", "r"+ (layout!!.findViewById<View>(R.id.textQty) as TextView).text)
        }catch (e : Exception){

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Removes the fragment registered under this tag, if one exists. If none is found, an
        // empty transaction is committed.
        val ft = activity!!.supportFragmentManager.beginTransaction()
        val prev =
            activity!!.supportFragmentManager.findFragmentByTag("Dialog Pilih Lokasi Cetak")
        if (prev != null) {
            ft.remove(prev)
        }

        ft.commit()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Requires layout to still be non-null, so it has to run before clearvariable.
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }

    private fun clearvariable() {
        layout = null
        goptions = null
    }
    /**
     * Walks the view tree depth-first. It detaches background callbacks, clears ImageView bitmaps,
     * then empties each ViewGroup after its children are handled. AdapterView is skipped because
     * its removeAllViews throws UnsupportedOperationException.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                unbindDrawables(child)
            }
            if (view !is AdapterView<*>) {
                view.removeAllViews()
            }
        }

    }

    interface PilihLokasiCetakDialogInterface {
        fun printSale(xml:String?,cashierOrKitchen:Int,saledata: Sale?,tipeLayout : Int,cut : Boolean)
        fun printBluetooth(printBytes : ByteArray,cut : Boolean)
    }

}
