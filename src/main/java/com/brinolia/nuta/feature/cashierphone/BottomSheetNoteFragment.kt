/*
 * Bottom sheet for editing the note of one item at a given list position. The dialog is forced to
 * the expanded state once shown, and the event bus is injected from the hosting activity's
 * component when the view is created. A text-change subscription keeps the submit button and the
 * character counter in step with the input. Submitting publishes an update event carrying the
 * item, position and trimmed-or-raw text from the field, then dismisses the sheet.
 */
package com.brinolia.nuta.feature.cashierphone

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.model.EventModel.EventUpdateItemNote

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.bottom_sheet_note.view.*

import javax.inject.Inject

/**
 * The position is not used here except as a value carried into the published event.
 */
class BottomSheetNoteFragment(val masterItem: MasterItem?, private val position: Int) : BottomSheetDialogFragment() {

    /**
     * Filled only by the inject call in onViewCreated, so it must have run before submit is
     * clicked.
     */
    @Inject
    lateinit var rxBus: RxBus
    private val actDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    //to open dialog expanded
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // The expansion is posted with a 1 ms delay, so it runs on a later main-looper pass
            // after the show callback returns rather than inside it.
            Handler().postDelayed(
                {
                    val bottomSheetDialog = it as BottomSheetDialog
                    val parentLayout =
                        bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    // Throws if the sheet frame cannot be found in the dialog.
                    val behaviour = BottomSheetBehavior.from<View>(parentLayout!!)
                    behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                }, 1
            )
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the host is a BaseActivity; if its component is null, injection is skipped and
        // rxBus stays uninitialized.
        activity.let { (it as BaseActivity).activityComponent }.apply {
            this?.inject(this@BottomSheetNoteFragment)
        }
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)


        // textChanges emits the current text on subscribe, so this state is refreshed after the
        // note is prefilled below.
        requireView().btn_submit.isEnabled = requireView().edt_note.text.isNotEmpty()
        requireView().edt_note.setText(masterItem?.Note)

        actDisposables.add(
            RxTextView.textChanges(requireView().edt_note)
                .map { it.isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().btn_submit.isEnabled = it
                    // For example, a prefilled note "abc" shows "3/200 ".
                    requireView().tv_count_text.text = requireView().edt_note.text.length.toString()+"/200 "
                }
        )

        requireView().btn_submit.setOnClickListener {
            // With a null item nothing is published, but the sheet still dismisses.
            masterItem?.let {
                rxBus.publish(EventUpdateItemNote(it, position, requireView().edt_note.textToString()))
            }
            dismiss()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        actDisposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops callbacks that call requireView after the view is gone, while the
        // composite stays reusable until onDestroy disposes it.
        actDisposables.clear()
    }


}
