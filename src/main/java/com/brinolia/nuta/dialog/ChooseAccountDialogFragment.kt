/*
 * Shows a searchable dialog of master accounts. Choosing one passes it to callback and closes the
 * dialog. initInjection attaches the fragment to ChooseAccountPresenter. initProperties then
 * builds the adapter before asking the presenter to load, because setDatas drops lists that arrive
 * while masterAccAdapter is still null. The presenter reads the local store, or fetches from the
 * server on refresh, and pushes results back through setDatas and loading. Layout differs by
 * device: on a tablet the corner button closes the dialog and a separate btnRefresh refreshes. On
 * a phone the corner button itself refreshes.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.dialog.adapter.MasterAccountAdapter
import com.brinolia.nuta.extension.visibleIf
import kotlinx.android.synthetic.main.dialog_choose_account.*
import javax.inject.Inject

class ChooseAccountDialogFragment(
    var isNonPendapatan: Boolean = false,
    val accountID: Int = 0,
    val callback: (MasterAccount) -> Unit
) :  BaseDialogFragment(), ChooseAccountInterface {

    @Inject lateinit var presenter: ChooseAccountPresenter
    private var masterAccAdapter: MasterAccountAdapter? = null

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        presenter.attachView(this)
    }

    override fun initProperties(view: View) {
        initUI()
        // The flag must reach the presenter before loadData, since loadData reads it to filter the
        // accounts.
        presenter.loadIsNonPendapatan = isNonPendapatan
        presenter.loadData()
    }

    private fun initUI() {
        masterAccAdapter  = MasterAccountAdapter(listOf(), accountID, {
            callback(it)
            dismiss()
        })

        rvMasterAccounts.apply {
            adapter = masterAccAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        btnCorner.apply {
            // The same corner view serves two roles, so its icon and its click action must stay in
            // step with the isTablet branch below.
            setImageDrawable(if (isTablet())    ContextCompat.getDrawable(requireContext(), R.drawable.ic_close) else ContextCompat.getDrawable(requireContext(), R.drawable.ic_refresh_black))
            setOnClickListener {
                if (isTablet()) {
                    dismiss()
                }else{
                    presenter.refreshData()
                }
            }
        }

        if (isTablet()) {
            // A safe call is used, so nothing is wired when btnRefresh resolves to null.
            btnRefresh?.let {
                it.setOnClickListener {
                    presenter.refreshData()
                }
            }
        }

        etSearch2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filtering runs after every edit, and the adapter's own Filter matches the typed
                // text.
                masterAccAdapter?.filter?.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to happen before the dialog's content is set, which is why it sits
        // here, before the dialog is shown.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the layout's own background and shape show
        // through.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if it is called before the dialog is created, so it sits in
        // onCreate rather than in onCreateDialog.
        if (isTablet()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_ActivityDialog)
        }else{
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        }

        if (isTablet()) {
            setDialogSizeInPercent(72,95)
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_choose_account
    }

    override fun setMessage(message: String) {

    }

    override fun setError(message: String) {

    }

    override fun destroy() {

    }

    /**
     * This replaces the adapter's whole list and redraws every row.
     */
    override fun setDatas(datas: ArrayList<MasterAccount>) {
        masterAccAdapter?.let {
            it.setDatas(datas)
            it.notifyDataSetChanged()
        }
    }

    override fun loading(isLoading: Boolean) {
        // While loading, the control that triggers a refresh is disabled, which keeps a second
        // request from starting while one is still running.
        progressBar5.visibleIf(isLoading)

        if (isTablet()) {
            btnRefresh?.let {
                it.isEnabled = !isLoading
            }
        }else{
            btnCorner?.let {
                it.isEnabled = !isLoading
            }
        }
    }
}
