/*
 * Shows a two-pane report screen: a menu fragment on the left and the chosen report fragment on
 * the right, both placed by the child fragment manager. Every right-side report is built once in
 * initProperties and swapped into the right pane by setMenuPosition or by getFragmentDefault. The
 * calendar button reads whichever fragment is in the right pane, seeds a date dialog from the
 * range stored in SessionManager for that report, and passes the picked dates to that fragment.
 * Whether the StockModule flag is set decides which report each menu position or title opens.
 */
package com.brinolia.nuta.feature.report

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.AdapterMenu
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.delay

/**
 * Acts as the view for ReportPresenter and, through InterfaceBackHandling, decides whether a back
 * press in portrait only switches panes.
 */
class ReportFragment : BaseFragment(), ReportInterface,
    InterfaceBackHandling {

    /**
     * Becomes usable only after initInjection runs; attachView is called there, and detachView is
     * called from both destroy and onDestroyView.
     */
    @Inject
    lateinit var reportPresenter: ReportPresenter

    /**
     * Supplies the stored start and end dates for each report under SessionManager keys; pickDate
     * also writes its chosen day back here.
     */
    lateinit var session: SessionManager
    /**
     * Placed in frameLeft under TAG_LEFT_FRAGMENT as soon as initProperties runs.
     */
    lateinit var reportLeftFragment: ReportLeftFragment
    /**
     * Each report fragment below is built once in initProperties, and that same instance is passed
     * to every later replace, so returning to a report reuses the object instead of creating a new
     * one.
     */
    lateinit var reportCloudFragment: ReportCloudFragment
    lateinit var reportSellFragment: ReportSellFragment
    lateinit var reportCategoryFragment: ReportCategoryFragment
    lateinit var reportPaymentFragment: ReportPaymentFragment
    lateinit var reportSaleTypeFragment: ReportSaleTypeFragment
    lateinit var reportPurchaseFragment: ReportPurchaseFragment
    lateinit var reportStockFragment: ReportStockFragment
    lateinit var reportStockCardFragment: ReportStockCardFragment
    lateinit var reportStockMutationFragment: ReportStockMutationFragment
    lateinit var reportPaymentMethodFragment: ReportPaymentMethodFragment
    lateinit var reportAccountFragment: ReportAccountFragment
    /**
     * The click handler uses this tag to find the report currently in frameRight, so every replace
     * into frameRight must use it.
     */
    internal val TAG_RIGHT_FRAGMENT = "RightFragment"
    internal val TAG_LEFT_FRAGMENT = "LeftFragment"
            /**
             * Holds the day last used by pickDate: the stored sales-type end date or today when
             * the dialog opens, then the day the user picks.
             */
            var date_awal:Date? = null

    /**
     * The layout must contain frameLeft, frameRight and btnCalendar, because the methods below
     * look up these ids with requireView.
     */
    override fun initLayout() = R.layout.fragment_two_side_periode

    /**
     * The component must inject before attachView, because reading the lateinit reportPresenter
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        reportPresenter.attachView(this)
    }

    /**
     * Runs the setup in a fixed order: build every fragment, commit the left menu, schedule the
     * default report, then wire the calendar button.
     */
    override fun initProperties(view: View) {
        session = SessionManager(context)
        reportLeftFragment = ReportLeftFragment()

        reportSellFragment = ReportSellFragment()
        reportCategoryFragment = ReportCategoryFragment()
        reportStockMutationFragment = ReportStockMutationFragment()
        reportStockCardFragment = ReportStockCardFragment()
        reportPaymentFragment = ReportPaymentFragment()
        reportSaleTypeFragment = ReportSaleTypeFragment()
        reportPurchaseFragment = ReportPurchaseFragment()
        reportCloudFragment = ReportCloudFragment()
        reportAccountFragment = ReportAccountFragment()
        reportStockFragment = ReportStockFragment()
        reportPaymentMethodFragment = ReportPaymentMethodFragment()
        val fragmentManager = childFragmentManager
        fragmentManager
            .beginTransaction()
            .replace(R.id.frameLeft, reportLeftFragment, TAG_LEFT_FRAGMENT)
            .commit()

        // launchWhenResumed suspends this block until the lifecycle is at least RESUMED, then
        // waits 200 ms before filling the right pane. Until then the right pane is empty, so a
        // calendar tap in that window finds no fragment and opens nothing.
        lifecycleScope.launchWhenResumed {
            delay(200)
            fragmentManager
                .beginTransaction()
                .replace(R.id.frameRight, getFragmentDefault(AdapterMenu.getDefaultReportToBeShow()), TAG_RIGHT_FRAGMENT)
                .commit()
        }
        reportPresenter.listen(isLandscape())
        // requireView throws IllegalStateException when no view is set, so this method must run
        // only after the fragment's view exists.
        val buttonCalendar  = requireView().findViewById<ImageButton>(R.id.btnCalendar)

        buttonCalendar.setOnClickListener(object : NutaOnClickListener() {

            // The right-pane fragment is looked up at tap time, so the dialog always targets the
            // report shown at that moment.
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val fr: Fragment? = childFragmentManager.findFragmentByTag(TAG_RIGHT_FRAGMENT)
               // The apply callback forwards the range only when the captured fragment implements
               // InterfacePeriodeFragment; any other fragment ignores it.
               var  dialog = PeriodePickerDialog("Lihat Laporan", object :PeriodePickerDialog.PeriodePickerDialogInterface{
                   override fun OnApplyDate(d_awal: Date, d_akhir: Date) {
                       if (fr is InterfacePeriodeFragment) {
                           fr.setPeriode(d_awal,d_akhir)
                       }
                   }

               }, isTablet())

                // Each branch seeds the dialog from the session key of the report on screen. The
                // account and stock reports take the single-day pickDate path instead of showing
                // this dialog. A cloud report, or no fragment at all, matches no branch, so
                // nothing opens.
                if (fr is ReportAccountFragment){
                    dialog.initDate(session!!.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE),session!!.getDateTo(
                        SessionManager.DATE_REPORT_SALES_TYPE))
                    // Only the DatePickerDialog from pickDate appears here; the range dialog set
                    // up above is not shown.
                    pickDate(fr)
                }else if (fr is ReportCategoryFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_CATEGORY_SALES),session!!.getDateTo(
                        SessionManager.DATE_REPORT_CATEGORY_SALES))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportStockMutationFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_STOCK_MUTATION),session!!.getDateTo(
                        SessionManager.DATE_REPORT_STOCK_MUTATION))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportStockCardFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_STOCK_CARD),session!!.getDateTo(
                        SessionManager.DATE_REPORT_STOCK_CARD))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportPaymentFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_RECORD_PAYMENT),session!!.getDateTo(
                        SessionManager.DATE_REPORT_RECORD_PAYMENT))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportPaymentMethodFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_PAYMENT_METHOD),session!!.getDateTo(
                        SessionManager.DATE_REPORT_PAYMENT_METHOD))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportSellFragment){
                    dialog.initDate(session!!.getDateFrom(SessionManager.DATE_REPORT_SALES),session!!.getDateTo(
                        SessionManager.DATE_REPORT_SALES))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportSaleTypeFragment){
                    // Both arguments come from getDateTo, so the dialog opens with start and end
                    // on the same stored day. The purchase branch below does the same.
                    dialog.initDate(session!!.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE),session!!.getDateTo(
                        SessionManager.DATE_REPORT_SALES_TYPE))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if(fr is ReportPurchaseFragment){
                    dialog.initDate(session!!.getDateTo(SessionManager.DATE_REPORT_PURCHASE),session!!.getDateTo(
                        SessionManager.DATE_REPORT_PURCHASE))
                    dialog.show(childFragmentManager, "PeriodePickerDialog")
                }else if (fr is ReportStockFragment){
                    dialog.initDate(session!!.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE),session!!.getDateTo(
                        SessionManager.DATE_REPORT_SALES_TYPE))
                    pickDate(fr)
                }
            }
        })

    }

    /**
     * Lets the user choose one day and treat it as both start and end. The initial selection is
     * the stored DATE_REPORT_SALES_TYPE end date, or today when none is stored. Picking day D
     * calls setPeriode(D, D) on f when f implements InterfacePeriodeFragment, and stores D, D
     * under the same key for every fragment that comes here.
     */
    fun pickDate(  f:Fragment){
        val dpd: DatePickerDialog

        val dt =  session!!.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE)
        if (dt!=null){
            date_awal = dt
        }else{
            date_awal = Calendar.getInstance().time
        }
        // The picker takes year, month and day separately, so the seed date is split through a
        // Calendar; Calendar.MONTH is zero-based, which matches the picker.
        val c = Calendar.getInstance()
        c.time = date_awal
        dpd = DatePickerDialog.newInstance(
            { view, year, monthOfYear, dayOfMonth ->
                val c = Calendar.getInstance()
                c.set(year, monthOfYear, dayOfMonth)
                val d = c.time
                date_awal = d
                if (d!=null){
                    if (f is InterfacePeriodeFragment) {
                        f.setPeriode(d,d)
                    }
                    session.setDate(SessionManager.DATE_REPORT_SALES_TYPE,d,d)
                }

            },
            c.get(Calendar.YEAR), // Initial year selection
            c.get(Calendar.MONTH), // Initial month selection
            c.get(Calendar.DAY_OF_MONTH) // Inital day selection
        )

        // The picker is shown on the parent fragment manager, not childFragmentManager, unlike the
        // range dialog.
        dpd.show(requireFragmentManager(), "Datepickerdialog")
    }

    /**
     * Resets the sort spinners of the stock and stock-mutation reports to their first entry, then
     * replaces the right pane by menu position. With StockModule, positions 2 to 9 open stock,
     * mutation, card, payment, payment method, account, sale type and purchase. Without it, the
     * stock report is missing and each of those positions opens the next report in that list, so 9
     * opens cloud. Any other position, including negatives, opens the cloud report.
     */
    override fun setMenuPosition(position: Int) {
        Log.e(TAG, "selected$position")
        // The isInitialized check avoids touching the lateinit before initProperties, and
        // isResumed makes sure the fragment has a view, so requireView does not throw.
        if (::reportStockFragment.isInitialized && reportStockFragment!!.isResumed) {
            val s1 = reportStockFragment
                ?.requireView()
                ?.findViewById<View>(R.id.spinnerSort) as Spinner
            s1.setSelection(0)
        }

        // The same reset for the mutation report, whose spinner has its own id.
        if (::reportStockMutationFragment.isInitialized && reportStockMutationFragment!!.isResumed) {
            val s2 = reportStockMutationFragment
                ?.requireView()
                ?.findViewById<View>(R.id.spinnerSortMutataion) as Spinner
            s2.setSelection(0)
        }
        val fragmentManager = childFragmentManager
        if (fragmentManager != null) {
            when (position) {
                0 ->
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.frameRight, reportSellFragment, TAG_RIGHT_FRAGMENT)
                        .commit()
                1 ->
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.frameRight, reportCategoryFragment, TAG_RIGHT_FRAGMENT)
                        .commit()
                // Position 2 is the first index that depends on the flag; 0 and 1 always open
                // sales and category.
                2 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportStockFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportStockMutationFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                    }
                3 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportStockMutationFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportStockCardFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                    }
                4 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportStockCardFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportPaymentFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                    }
                5 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportPaymentFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.frameRight,
                                    reportPaymentMethodFragment,
                                    TAG_RIGHT_FRAGMENT,
                                )
                                .commit()
                    }
                // Position 6 is the payment-method report with StockModule, the cash and bank
                // balances without it (report_labels_without_stock).
                6 ->
                    fragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.frameRight,
                            if (goposOptions.StockModule) reportPaymentMethodFragment else reportAccountFragment,
                            TAG_RIGHT_FRAGMENT,
                        )
                        .commit()
                // Position 7 opens the account report with StockModule, or the sale-type report
                // one step later without it.
                7 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportAccountFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportSaleTypeFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                    }
                8 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportSaleTypeFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportPurchaseFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                    }
                // Position 9 is purchase with StockModule; without it, both 9 and every unlisted
                // position open the cloud report.
                9 ->
                    when {
                        goposOptions.StockModule ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportPurchaseFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                        else ->
                            fragmentManager
                                .beginTransaction()
                                .replace(R.id.frameRight, reportCloudFragment, TAG_RIGHT_FRAGMENT)
                                .commit()
                    }
                else ->
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.frameRight, reportCloudFragment, TAG_RIGHT_FRAGMENT)
                        .commit()
            }
        }
    }

    /**
     * The four show/hide methods toggle pane visibility through GONE and VISIBLE; backPress uses
     * showLeft and hideRight to return to the menu.
     */
    override fun hideRight() {
        requireView().findViewById<FrameLayout>(R.id.frameRight).visibility = View.GONE
    }

    override fun hideLeft() {
        requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility = View.GONE
    }

    override fun showLeft() {
        requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility = View.VISIBLE
    }

    override fun showRight() {
        requireView().findViewById<FrameLayout>(R.id.frameRight).visibility = View.VISIBLE
    }

    /**
     * Messages and errors are shown the same way, as a util.Alert on the current context.
     */
    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    /**
     * in portrait, when the left side is hidden, shows it again and hides the right side
     *
     * @return false when the back press was handled here
     */
    override fun backPress(): Boolean {
        // In landscape this method changes nothing and returns true, so the caller handles the
        // back press.
        if (isLandscape()) {
            return true
        }

        val fragmentLeft = requireView().findViewById<FrameLayout>(R.id.frameLeft)
        // A GONE left pane means portrait is showing a report alone, so back brings the menu back
        // instead of leaving the screen.
        if (fragmentLeft.visibility == View.GONE) {
            showLeft()
            hideRight()
            return false
        }

        return true
    }

    /**
     * Detaching happens here and again in onDestroyView, so the presenter sees detachView on both
     * paths.
     */
    override fun destroy() {
        reportPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        reportPresenter.detachView()
    }

    /**
     * picks the report fragment matching the given menu title
     *
     * @param showsDefaultFragment title of the selected report menu
     * @return base fragment to be shown inside ui
     */
     fun getFragmentDefault(showsDefaultFragment: String): BaseFragment {
        // Matches the title against string resources with getString, so the fragment must be
        // attached to a context. It also sets the calendar button visibility, and requireView
        // needs the view to exist.
        Log.d(TAG, "getFragmentDefault: $showsDefaultFragment")
        val btnFilter = requireView().findViewById<ImageButton>(R.id.btnCalendar)
        // Passes false to visibleIf only for the see_report_cloud title, so an unknown title still
        // leaves the button visible even though it opens the cloud report.
        if (btnFilter != null) visibleIf(btnFilter, showsDefaultFragment != getString(R.string.see_report_cloud))
        // Titles resolve through the same flag as setMenuPosition. Without StockModule, most
        // titles open the next report in the list; for example, the stock title opens the mutation
        // report and the stock-card title opens the payment report.
        return when (showsDefaultFragment) {
            getString(R.string.sell) -> reportSellFragment
            getString(R.string.sell_category) -> reportCategoryFragment
            getString(R.string.stock) ->
                when {
                    goposOptions.StockModule -> reportStockFragment
                    else -> reportStockMutationFragment
                }
            getString(R.string.rekap_mutasi_stok) ->
                when {
                    goposOptions.StockModule -> reportStockMutationFragment
                    else -> reportStockCardFragment
                }
            getString(R.string.stock_card) ->
                when {
                    goposOptions.StockModule -> reportStockCardFragment
                    else -> reportPaymentFragment
                }
            getString(R.string.recap_payment) ->
                when {
                    goposOptions.StockModule -> reportPaymentFragment
                    else -> reportPaymentMethodFragment
                }
            // The payment-method title opens its own report whatever the flag is.
            getString(R.string.payment_method) -> reportPaymentMethodFragment
            getString(R.string.saldo_cash_or_account) ->
                when {
                    goposOptions.StockModule -> reportAccountFragment
                    else -> reportSaleTypeFragment
                }
            getString(R.string.type_sell) ->
                when {
                    goposOptions.StockModule -> reportSaleTypeFragment
                    else -> reportPurchaseFragment
                }
            getString(R.string.report_purchase) ->
                when {
                    goposOptions.StockModule -> reportPurchaseFragment
                    else -> reportCloudFragment
                }
            // The cloud title and any unmatched title both fall back to the cloud report.
            getString(R.string.see_report_cloud) -> reportCloudFragment
            else -> reportCloudFragment
        }
    }
}
