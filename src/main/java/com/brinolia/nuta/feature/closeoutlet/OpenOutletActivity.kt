/*
 * The first four overrides after the injection hooks are the presenter's callbacks for this
 * dialog. initProperties puts the saldo at zero, wires the field and buttons, then asks the
 * presenter for the saldo; the answer comes back through setPrevSaldo. Every change to the field
 * and every setPrevSaldo call recomputes the total shown as prevSaldo plus the typed cash. The
 * open button shows the progress bar and sends both numbers; successOpen or setError hides it
 * again.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Dialog that opens the outlet: shows the cash balance the device still holds, takes the starting
 * cash typed by the cashier and saves the opening through [OpenOutletPresenter]. On success the
 * listener is told and the loyalty data is reloaded through [eventLoadLoyaltyDataWhenOpenOutlet].
 */
class OpenOutletActivity : BaseDialogFragment(), OpenOutletPresenter.Interface {

    interface OpenOutletListener {
        fun successOpen()
    }

    companion object {
        /** Posted once the outlet is open, so the home screen loads the loyalty programs. */
        val eventLoadLoyaltyDataWhenOpenOutlet = MutableLiveData<Event<String>>()
    }

    @Inject
    lateinit var openOutletPresenter: OpenOutletPresenter

    private var mListener: OpenOutletListener? = null
    private var prevSaldo = 0.0

    fun setMListener(listener: OpenOutletListener) {
        mListener = listener
    }

    override fun initLayout(): Int = R.layout.dialog_open_outlet

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        // The view is attached here, so the presenter can call setPrevSaldo, successOpen,
        // setMessage and setError on this dialog.
        openOutletPresenter.attachView(this)
    }

    /**
     * The field is parsed again on every call, so the total and the saved cash always match what
     * is typed now; requireView throws if the view is gone.
     */
    private fun modal(): Double =
        util.FormattedStringToDouble(context, requireView().findViewById<EditText>(R.id.actvModal).text.toString())

    override fun initProperties(view: View) {
        // This shows a zero saldo and total until loadData answers through setPrevSaldo.
        setPrevSaldo(0.0)
        view.findViewById<EditText>(R.id.actvModal).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = showTotal()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<Button>(R.id.btnBatal).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnBukaOutlet).setOnClickListener {
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The cash is read once, so the same value goes into both arguments below.
            val modal = modal()
            // The third argument is the new balance, for example a saldo of 50,000 plus 100,000
            // typed gives 150,000.
            openOutletPresenter.saveData(getGoposOptions(), modal, prevSaldo + modal)
        }
        // Called last, after the watcher is in place, so the saldo it returns also recomputes the
        // total from whatever text is in the field by then.
        openOutletPresenter.loadData(getGoposOptions())
    }

    private fun showTotal() {
        // The watcher can fire after the dialog has lost its context; the total is then not drawn.
        val ctx = context ?: return
        requireView().findViewById<TextView>(R.id.tvTotalModal).text = (prevSaldo + modal()).toRp(ctx, true)
    }

    override fun setPrevSaldo(prevSaldo: Double) {
        // The value is stored before the context check, so a later save still adds the right saldo
        // even when the label cannot be updated.
        this.prevSaldo = prevSaldo
        val ctx = context ?: return
        requireView().findViewById<TextView>(R.id.tvPrevSaldo).text = prevSaldo.toRp(ctx, true)
        showTotal()
    }

    override fun successOpen() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        // Setting value directly must happen on the main thread; the Event wrapper holds an empty
        // string.
        eventLoadLoyaltyDataWhenOpenOutlet.value = Event("")
        // The listener removes this dialog itself; without one it closes here.
        mListener?.successOpen() ?: dismissAllowingStateLoss()
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        // The progress bar is hidden, so the user can press open again. setMessage above leaves it
        // as it is.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        util.Alert(context, message)
    }

    override fun destroy() {
        // Detaching here keeps the presenter from calling back into this dialog after it is gone.
        openOutletPresenter.detachView()
    }
}
