/*
 * Shows a notification dialog that lists ExternalSale items, starting with the one given to the
 * constructor. addNewData inserts later items at the top. The window sits at the bottom, at the
 * end edge on tablets and centred otherwise. Its width depends on the smallest screen width. Each
 * resume starts a five-second coroutine that dismisses the dialog, and addNewData restarts that
 * countdown, so the dialog stays open while items keep arriving. Once the content reaches 80% of
 * the screen height, the window is capped and the list fills the space below the header.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

class PopUpNotificationMyNutaposDialog(val externalSale: ExternalSale) : DialogFragment() {


    companion object

    internal var width: Int = 0
    internal var height: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // On a tablet this gives bottom-end placement; otherwise it gives bottom-centre.
        dialog.window!!.setGravity(Gravity.BOTTOM or if(isTablet())Gravity.END else Gravity.CENTER)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_mynutapos_single_notif, container)
        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimationSlideIn
        return view
    }

    private var adapterNotif : MyNutaposSingleNotificationDialogAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapterNotif = MyNutaposSingleNotificationDialogAdapter {}
        adapterNotif?.datas?.add(externalSale)
        // The total label shows the stored notification count only when the store is non-empty;
        // otherwise the layout's own text remains.
        if(ExternalSales.isNotEmpty(requireContext())) requireView().findViewById<TextView>(R.id.tvTotal).text = ExternalSales.getExternalSaleNotif(requireContext()).list.size.toString()
        requireView().findViewById<RecyclerView>(R.id.rvNotif).apply {
            adapter = adapterNotif
            layoutManager = LinearLayoutManager(requireContext())
        }
    }
    override fun onStart() {
        super.onStart()
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // For example, a 1920 px wide display with smallestScreenWidthDp 800 gives 1920*33/100 =
        // 633. A value of exactly 720 takes the 33% branch, values from 600 up to 719 take 50%,
        // and phones take 90%.
        width = (if (isTablet() && resources.configuration.smallestScreenWidthDp >= 720) (size.x * 33)
        else if (isTablet() && resources.configuration.smallestScreenWidthDp <= 720) size.x * 50 else size.x * 90) / 100

        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A smallest width of 600 dp or more counts as a tablet.
     */
    private fun isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    override fun onResume() {
        super.onResume()
        job = countDownJob()
    }
    var job: Job? = null
    // Dismisses the dialog automatically after five seconds
    private fun countDownJob(): Job {
        // The block runs only while the view lifecycle is resumed, and it is cancelled when the
        // view is destroyed.
        return viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            ensureActive()
            delay(5000)
            dismiss()
            job?.cancel()
        }
    }
    /**
     * Needs a created view and an attached activity, since it calls requireView and activity!!.
     */
    fun addNewData(externalSale: ExternalSale){
        adapterNotif?.datas?.add(0,externalSale)
        adapterNotif?.notifyDataSetChanged()
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // For example, a 2000 px tall display caps the dialog at 1600 px.
        val heightNotif = (size.y * 80)/100
        // Compares against the height from the last layout pass, which may not yet include the row
        // just added.
        if(requireView().findViewById<ConstraintLayout>(R.id.parent).measuredHeight>=heightNotif){
            dialog?.window?.setLayout(width, heightNotif)
            requireView().findViewById<RecyclerView>(R.id.rvNotif).apply {
                val param = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                // The top margin equals the header's measured height, so the list starts below the
                // header with 24 px left at the bottom.
                param.setMargins(0,requireView().findViewById<ConstraintLayout>(R.id.headerContainer).measuredHeight,0,24)
                layoutParams = param
            }
        }
        // Restarts the timer so the dialog stays open five seconds after the newest item.
        job?.cancel()
        job = countDownJob()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops a pending countdown so it cannot dismiss the dialog a second time.
        job?.cancel()
    }
}
