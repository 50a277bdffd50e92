/*
 * Shows an outlet's activation purchase history as a searchable list with a detail view for each
 * entry. During setup the presenter fetches the history for the outlet. On success, the locally
 * stored records from the first day of the current year up to today are read, and each record's
 * detail is fetched by RealID. The collected details are then sorted newest first and passed to
 * setData, which builds the adapter and the search filter. A date chooser runs the same
 * read-and-fetch path for the range the user picks. On phones, tapping an entry flips a
 * ViewFlipper to a detail page that backPress flips back, while on tablets the detail opens in a
 * dialog.
 */
package com.brinolia.nuta.feature.activation

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.HistoryActivation
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.activation.adapter.historyactivation.HistoryActivationAdapter
import com.brinolia.nuta.feature.activation.adapter.historyactivation.ItemHistoryActivationAdapter
import com.brinolia.nuta.feature.activation.dialog.ActivationDetailDialog
import com.brinolia.nuta.feature.activation.dialog.DateChooserDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposInterface
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.network.DetailHistoryActivation
import com.brinolia.nuta.utils.util
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_history_activation.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HistoryActivationFragment : BaseFragment(), InterfaceBackHandling, ActivationNutaposInterface {
    /**
     * Filled in by initInjection. Every history and detail request goes through it, so
     * initInjection has to run before initProperties.
     */
    @Inject lateinit var activationNutaposPresenter: ActivationNutaposPresenter

    /**
     * Read once when the fragment is constructed; only its OutletID is used, as the key for the
     * history request.
     */
    private val gp = getGoposOptions()

    override fun initLayout(): Int {
        return R.layout.fragment_history_activation
    }

    override fun initInjection(activity: BaseActivity) {
        // Injection must come before attachView, because attachView reads the lateinit presenter
        // and would throw if the property were still unset.
        getActivityComponent()?.inject(this@HistoryActivationFragment)
        activationNutaposPresenter.attachView(this@HistoryActivationFragment)
    }

    override fun initProperties(view: View) {
        val currentDate = getCurrentDate()
        // The date has the form yyyy-MM-dd, so splitting on "-" gives [year, month, day], and
        // index 0 is the four-digit year.
        val currentDateArr: List<String> = getCurrentDate().split("-")
        val year = currentDateArr[0]
        // The default range runs from January 1 of the current year, in the form yyyy-01-01,
        // through today.
        val startDate = "$year-01-01"

        val date = util.formatStrDateToIndonesia(startDate) + " - " + util.formatStrDateToIndonesia(currentDate)

        // The callback gets a success flag. When it is false, nothing below runs and the views
        // keep their current state.
        activationNutaposPresenter.getHistoryActivation(gp.OutletID) {
            if (it){
                val listHistory = HistoryActivation.getHistoryByDate(requireContext(), startDate, currentDate)
                // One list is shared by every detail callback in this pass, so each rendering
                // shows all the details that have arrived so far.
                val listDetailHistory: MutableList<DetailHistoryActivation> = mutableListOf()
                if (listHistory.isNotEmpty()){
                    rvListHistory.visible()
                    llEmptyList.gone()
                    // Each entry's detail is requested on its own. The list is rebuilt from the
                    // details that have arrived each time one of them arrives.
                    listHistory.forEach { data ->
                        activationNutaposPresenter.getDetailHistoryActivation(data.RealID) { detail ->
                            listDetailHistory.add(detail)
                            // each arriving detail re-sorts the list newest first and shows it again
                            run {
                                // Rendering waits one second after each callback, so details that
                                // arrive in any order or later are shown as well.
                                lifecycleScope.launch {
                                    delay(1000)
                                    // Sorting is skipped for zero or one item because the order
                                    // cannot change.
                                    if (listDetailHistory.size > 1){
                                        listDetailHistory.sortByDescending { sort ->
                                            sort.created_at
                                        }
                                    }
                                    // This runs once for each arrived detail. With three records,
                                    // setData is called three times, and the last call shows all
                                    // three.
                                    setData(listDetailHistory)
                                }
                            }
                        }
                    }
                } else {
                    rvListHistory.gone()
                    llEmptyList.visible()
                }
            }
        }

        // On tablets the range label is shown and the picker is attached to llDatePicker. The back
        // button leaves through switchingFragment instead of backPress.
        if (isTablet()){
            tvDateRange.text = date
            llDatePicker?.setOnClickListener {
                val dialogDate = DateChooserDialog(object : DateChooserDialog.DateChooserDialogInterface {
                    @SuppressLint("SetTextI18n")
                    override fun onSaveDate(dateFirst: String, dateSecond: String) {
                        // The label is built the same way as the default range label, from the two
                        // dates the dialog returns.
                        val dateRange = util.formatStrDateToIndonesia(dateFirst) + " - " + util.formatStrDateToIndonesia(dateSecond)
                        tvDateRange.text = dateRange
                        // Unlike the initial load, a chosen range reads local records directly and
                        // does not call getHistoryActivation first.
                        val listHistory = HistoryActivation.getHistoryByDate(requireContext(), dateFirst, dateSecond)
                        // A new list is created for each selection, so details from an earlier
                        // range are not added to this list.
                        val listDetailHistory: MutableList<DetailHistoryActivation> = mutableListOf()
                        if (listHistory.isNotEmpty()){
                            rvListHistory.visible()
                            llEmptyList.gone()
                            listHistory.forEach { data ->
                                activationNutaposPresenter.getDetailHistoryActivation(data.RealID) { detail ->
                                    listDetailHistory.add(detail)
                                    run {
                                        lifecycleScope.launch {
                                            delay(1000)
                                            if (listDetailHistory.size > 1){
                                                listDetailHistory.sortByDescending { sort ->
                                                    sort.created_at
                                                }
                                            }
                                            setData(listDetailHistory)
                                        }
                                    }
                                }
                            }
                        } else {
                            rvListHistory.gone()
                            llEmptyList.visible()
                        }
                    }
                }, true)

                // The tag lets the fragment manager identify the dialog instance.
                dialogDate.show(requireFragmentManager(), "DateChooserDialog")
            }
            btnBackActivationHistory?.setOnClickListener {
                (activity as? MainActivity)?.switchingFragment()
            }
        } else {
            // On phones the picker is attached to ivDatePick, and no range label is updated after
            // a date is chosen.
            ivDatePick?.setOnClickListener {
                val dialogDate = DateChooserDialog(object : DateChooserDialog.DateChooserDialogInterface {
                    override fun onSaveDate(dateFirst: String, dateSecond: String) {
                        val listHistory = HistoryActivation.getHistoryByDate(requireContext(), dateFirst, dateSecond)
                        val listDetailHistory: MutableList<DetailHistoryActivation> = mutableListOf()
                        if (listHistory.isNotEmpty()){
                            rvListHistory.visible()
                            llEmptyList.gone()
                            listHistory.forEach { data ->
                                activationNutaposPresenter.getDetailHistoryActivation(data.RealID) { detail ->
                                    listDetailHistory.add(detail)
                                    run {
                                        lifecycleScope.launch {
                                            delay(1000)
                                            if (listDetailHistory.size > 1){
                                                listDetailHistory.sortByDescending { sort ->
                                                    sort.created_at
                                                }
                                            }
                                            setData(listDetailHistory)
                                        }
                                    }
                                }
                            }
                        } else {
                            rvListHistory.gone()
                            llEmptyList.visible()
                        }
                    }
                }, true)

                dialogDate.show(requireFragmentManager(), "DateChooserDialog")
            }

            btnBack.setOnClickListener {
                // Sends the toolbar back button through backPress, so it follows the same
                // page-dependent rules as the system back action.
                backPress()
            }
        }
        // The date icon is shown only while the list page (child 0) is displayed, because the
        // detail page has nothing to filter by date.
        ivDatePick?.visibleIf(viewFlipper.displayedChild == 0)
    }

    /**
     * Builds today's date in the device time zone as yyyy-MM-dd, the same form used for startDate
     * and for the range queries.
     */
    fun getCurrentDate(): String {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        // Calendar.MONTH counts from zero, so January comes back as 0 and is shifted to 1.
        val month = c[Calendar.MONTH] + 1
        val day = c[Calendar.DAY_OF_MONTH]

        // Values below 10 get a leading zero, so day 5 becomes "05" while day 23 stays 23. This
        // keeps the string at a fixed width for the date queries.
        val dayText = if (day < 10) "0$day" else day
        val monthText = if (month < 10) "0$month" else month
        return "$year-$monthText-$dayText"
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun setData(listDetailHistory: MutableList<DetailHistoryActivation>? = null){
        // Entries tapped on a tablet open in a dialog, and on a phone they open on the flipper's
        // second page.
        val adapter = HistoryActivationAdapter(isTablet()) { detail ->
            if (isTablet()){
                ActivationDetailDialog(detail).show(requireFragmentManager(), "ActivationDetailDialog")
            } else {
                initDetailHistoryActivation(detail)
            }
        }

        // When the argument is null, setDataTab is not called, and the adapter is attached without
        // any data passed in.
        listDetailHistory?.let { adapter.setDataTab(it) }
        rvListHistory.adapter = adapter
        // A new layout manager is set on each call because a new adapter replaces the previous one
        // on every call.
        rvListHistory.layoutManager = LinearLayoutManager(requireContext())
        adapter.notifyDataSetChanged()

        if (isTablet()){
            (actvSearch as EditText).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    val keyword = charSequence.toString().lowercase()
                    adapter.filterDataTab(s = keyword)
                    // Redraws the whole list after each filter change, since the adapter reports
                    // no finer-grained changes.
                    adapter.notifyDataSetChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        } else {
            (actvSearch as AutoCompleteTextView).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Filtering runs on every keystroke against the adapter created in this call
                    // of setData.
                    adapter.filterDataTab(charSequence.toString())
                    adapter.notifyDataSetChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }

    }

    /**
     * Shows the phone detail page and hides the date icon. backPress at child 1 reverses both
     * steps.
     */
    private fun initDetailHistoryActivation(data: DetailHistoryActivation){
        viewFlipper.showNext()
        ivDatePick?.gone()

        setDetailHistory(data)
    }

    private fun setDetailHistory(data: DetailHistoryActivation){
        // payment_date fills both the invoice date and the payment date. When it is null, both
        // labels are cleared and the status below reads as waiting for payment.
        if (data.payment_date != null){
            tvDateInvoiceDetail.text = util.formatStrDateToIndonesia(data.payment_date)
            tvDatePayDetail.text = util.formatStrDateToIndonesia(data.payment_date)
        } else {
            tvDateInvoiceDetail.text = ""
            tvDatePayDetail.text = ""
        }
        tvInvoiceDetail.text = data.order_id
        // The value of activated_by is turned into text and joined with the payment method,
        // separated by " - ".
        tvPaymentMethodDetail.text = data.activated_by.toString() + " - " + data.payment_method
        tvStatusDetail.text = if (data.payment_date != null) "Terbayar" else "Menunggu Pembayaran"
        // The total is converted to Double and formatted by toRp.
        tvTotalPriceDetail.text = data.total.toDouble().toRp(requireContext(), true)

        // The line items of this entry are listed in their own RecyclerView beneath the summary
        // fields.
        val adapter = ItemHistoryActivationAdapter(data.activation_order_items, isTablet())
        rvItemHistoryActivation.adapter = adapter
        rvItemHistoryActivation.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun destroy() {
        // Detaching here pairs with attachView in initInjection.
        activationNutaposPresenter.detachView()
    }

    /**
     * Returns false for flipper pages 0 and 1 and true for any other page, and the return value is
     * reported back to the caller.
     */
    override fun backPress(): Boolean {
        when (viewFlipper.displayedChild) {
            0 -> {
                // On phones, leaving the list selects bottom tab 3 and shows the navigation bar
                // again. It also reruns initProperties, which sends the history request again and
                // reattaches every listener.
                if (!isTablet()){
                    (activity as? MainActivity)?.let {
                        it.switchBottomNavigation(3)
                        it.showBottomNavigation(true)
                        initProperties(requireView())
                    }
                } else {
                    (activity as? MainActivity)?.switchingFragment()
                }
            }
            1 -> {
                // Goes back from the detail page to the list and shows the date icon again, which
                // initDetailHistoryActivation hid.
                viewFlipper.showPrevious()
                ivDatePick?.visible()
            }
            else -> {
                return true
            }
        }
        return false
    }

    override fun setError(message: String) {
        TODO("Not yet implemented")
    }

    override fun setMessage(message: String) {
    }

}
