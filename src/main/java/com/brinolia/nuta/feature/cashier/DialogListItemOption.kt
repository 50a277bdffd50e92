/*
 * Shows a narrow options popup for a list of items in one of two modes, chosen by
 * showProgressDelete. The first mode is an option menu with edit, change position, delete and
 * delete all rows, shown according to the user's permissions. The second is a non-cancelable
 * progress view that runs a bulk delete. In menu mode, applyRestriction sets the permission flags
 * and then builds the rows through updateView, and each row reports the choice through
 * InterfaceDialogListItem before dismissing. In progress mode, initProperties hands the list and
 * progress bar to the presenter's deleteAllData, then observes the shared companion LiveData to
 * show a percentage and close at 100. onCreateDialog strips the title and background, and onStart
 * and onResume size the window.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.ConfirmDeleteDialog
import com.brinolia.nuta.dialog.ConfirmDeleteType
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DialogListItemOption(
    private val interfaceDialogListItem: InterfaceDialogListItem? = null,
    private val listItemPresenter: ListItemPresenter? = null,
    private val listMasterItem: ArrayList<MasterItem>? = null,
    private val listtype: LISTTYPE? = null,
    private val namaitem: String? = null,
    private val showProgressDelete: Boolean = false,
    private val jumlahAllItems: Int=0
) :
    BaseDialogFragment() {

    private var height: Int = 0
    /**
     * Set in onStart to 30% of the screen width and reused in onResume.
     */
    private var width: Int = 0
    /**
     * Both flags stay false until applyRestriction runs, so the edit and delete rows are hidden
     * before then.
     */
    private var allowEdit:Boolean = false;
    private var allowDelete:Boolean = false
    companion object {
        /**
         * Lives in the companion, so every instance shares it. Each ProgressBar value posted here
         * reaches whichever dialog is currently observing.
         */
        val deleteProgressBarObservable: MutableLiveData<ProgressBar> = MutableLiveData()
    }

    interface InterfaceDialogListItem {
        fun onEdit() {}
        fun onChangePosition() {}
        fun onPartiallyDelete() {}
        fun onParticularDelete() {}
        fun onDeleteAll() {}
        fun onLoadItem() {}
    }

    enum class LISTTYPE {
        GRID,
        VERTICAL,
    }

    override fun initInjection(activity: BaseActivity) {}

    override fun initLayout(): Int {
        return R.layout.fragment_dialog_list_item_option
    }

    override fun destroy() {}

    /**
     * Only the progress mode is set up here. Menu mode is built later by applyRestriction.
     */
    override fun initProperties(view: View) {
        if (showProgressDelete) {

            // Blocks back-press and outside taps so the user cannot leave while the bulk delete is
            // running.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            requireView().findViewById<RelativeLayout>(R.id.progressContainer)?.visible()
            requireView().findViewById<LinearLayout>(R.id.llOption)?.gone()

            var currentDataCounter = 0.0
            // listMasterItem is required in this mode, and a null list throws here.
            listItemPresenter?.deleteAllData(
                listMasterItem!!,
                requireView().findViewById<ProgressBar>(R.id.progressBar)
            ) {
            }

            // Observed with this fragment as lifecycle owner, so updates stop when the dialog is
            // destroyed.
            deleteProgressBarObservable.observe(this){ progressBar ->
                interfaceDialogListItem?.onLoadItem()
                val total = progressBar.max.toDouble()
                val dynamic = progressBar.progress.toDouble()
                // Values whose progress equals currentDataCounter (0.0) are skipped, so a bar
                // still at 0 shows no percentage.
                if(dynamic != currentDataCounter){
                    // Progress is converted to a whole percent. For example, progress 50 of max
                    // 200 gives 25, and the toInt truncates 99.9 to 99.
                    val percentageData = ((dynamic/total)*100).toInt()
                    requireView().findViewById<TextView>(R.id.txtPercent).setText("${percentageData}%")
                    // The dialog closes 1.5 s after a 100% value, giving the user time to see the
                    // finished state.
                    lifecycleScope.launch{
                        delay(1500)
                        if(percentageData ==100 ){
                            dialog?.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds menu mode: it shows the options list, hides the progress view, and wires each row to
     * its callback.
     */
    private fun updateView() {
        requireView().findViewById<LinearLayout>(R.id.llOption)?.visible()
        requireView().findViewById<RelativeLayout>(R.id.progressContainer)?.gone()
        // The divider near the position row is shown only when the edit row is shown.
        requireView().findViewById<View>(R.id.vLinePositionOption).visibleIf(allowEdit)
        requireView().findViewById<LinearLayout>(R.id.llEditOption).apply {
            if (allowEdit) visible() else gone()
        }
        requireView().findViewById<TextView>(R.id.tvEditOption).apply {
            text = if (namaitem != null) "Edit $namaitem" else "Edit"
            background = ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_top)
            setOnClickListener {
                interfaceDialogListItem?.onEdit()
                dialog?.dismiss()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llPositionOption).apply {
            // The ripple shape depends on where the position row sits among the visible rows. With
            // edit only it is the last row (bottom), with both it is in the middle, with neither
            // it is alone, and with delete only it is first (top).
            this.background =
                ContextCompat.getDrawable(
                    context, when {
                        allowEdit && !allowDelete -> {
                            R.drawable.style_ripple_mouse_down_bottom
                        }

                        allowEdit && allowDelete -> {
                            R.drawable.style_ripple_mouse_down_mid
                        }

                        // Only reached when allowEdit is false, so this case means neither flag is
                        // set.
                        allowEdit || !allowDelete -> {
                            R.drawable.style_ripple_mouse_down_singel
                        }

                        else -> {
                            R.drawable.style_ripple_mouse_down_top
                        }
                    }
                )
            setOnClickListener {
                interfaceDialogListItem?.onChangePosition()
                dialog?.dismiss()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llDeleteOption).apply {
            if (allowDelete) visible() else gone()
        }
        requireView().findViewById<TextView>(R.id.tvDeleteOption).apply {
            text = if (namaitem != null) "Hapus $namaitem" else "Hapus Beberapa Produk"
            background = ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_mid)
            setOnClickListener {
                // GRID lists get the partial-delete callback, while VERTICAL or a null listtype
                // get the particular-delete callback.
                when (listtype) {
                    LISTTYPE.GRID -> {
                        interfaceDialogListItem?.onPartiallyDelete()
                    }
                    else -> {
                        interfaceDialogListItem?.onParticularDelete()
                    }
                }
                dialog?.dismiss()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llDeleteAllOption).apply {
            if (allowDelete) visible() else gone()
        }
        requireView().findViewById<TextView>(R.id.tvDeleteAllOption).apply {
            background =
                ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_bottom)
            setOnClickListener {
                // The dialog confirms deleting jumlahAllItems products, and onDeleteAll runs only
                // after the user confirms.
                val dialogConfirmDelete = ConfirmDeleteDialog(jumlahAllItems,ConfirmDeleteType.Product){
                    interfaceDialogListItem?.onDeleteAll()
                }
                // The confirmation cannot be dismissed by tapping outside or pressing back, so the
                // user must answer it explicitly.
                dialogConfirmDelete.isCancelable =false
                dialogConfirmDelete.show(
                    requireActivity().supportFragmentManager,
                    "ConfirmDeleteDialog",
                )
                // This menu closes right away while the confirmation, shown on the activity's
                // fragment manager, stays open.
                dialog?.dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        // The no-title feature must be requested on the window before the dialog content is set.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()

        val wm = requireActivity().windowManager
        val display: Display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // The width is 30% of the display width, so a 1920 px wide screen gives 576.
        width = size.x * 30 / 100

        val window: Window? = dialog!!.window
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Reapplies the same width when the dialog resumes.
     */
    override fun onResume() {
        super.onResume()
        val window: Window? = dialog!!.window
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

    }

    override fun applyRestriction(user: User?){
        super.applyRestriction(user)
        allowEdit = user?.AllowEditMenu == 1
        allowDelete = user?.AllowHapusMenu == 1
        // In progress mode the menu is not built, so the options list stays hidden.
        if(!showProgressDelete)
             updateView()
    }
}
