/*
 * Shows a loyalty member's redeemable rewards on page 0 and point history on page 1 of a flipper,
 * driven by an injected presenter through the LoyaltyMemberInterface callbacks. initProperties
 * sets up both adapters and asks the presenter to load member activities. When
 * looadMemberActivityFinished arrives, the fragment requests rewards, history and total points,
 * and the results come back through setRewardsOption, setHistoryDatas and setTotalPoint. totalPoin
 * is state shared with the reward adapter, which decides at bind time whether each reward can be
 * redeemed. The empty layout is refreshed on flipper layout changes, but only after
 * showLoader(false) has opened the gate.
 */
package com.brinolia.nuta.feature.loyaltimember

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MemberActivity
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.FlagLoadLoyaltyData
import com.brinolia.nuta.feature.home.MainPresenter
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.util

import javax.inject.Inject

import kotlin.math.abs

import kotlinx.android.synthetic.main.item_history_loyalty_member.view.*
import kotlinx.android.synthetic.main.item_row_reedem.view.*
import kotlinx.android.synthetic.main.loyalty_member_fragment.*
import kotlinx.coroutines.delay

class LoyaltyMemberFragment : BaseFragment(), LoyaltyMemberInterface{

    /**
     * Host-side hooks: reedem gets the tapped reward, back is called when the back button is
     * pressed on page 0, and screenState gets the flipper page index on every flipper layout
     * change.
     */
    interface LoyaltyCallback {
        fun reedem(loyaltyMemberDomain: LoyaltyProgramRewards)
        fun close()
        fun back()
        fun screenState(page: Int)
    }

    /**
     * Read by ReedemItemAdapter on every bind, so setTotalPoint must notify the adapter after
     * changing it; for example, with 50 points a reward costing 80 shows the status text instead
     * of the button.
     */
    var totalPoin = 0
    private var adapterReedemHistory: LoyaltyMemberHistoryAdapter? = null
    private var adapterReedem: ReedemItemAdapter? = null
    lateinit var emptyLayout: EmptyLayout
    @Inject
    lateinit var loyaltyMemberPresenter: com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberPresenter
    /**
     * Set only by newInstance and dereferenced with !! in initProperties, the reload observer and
     * looadMemberActivityFinished, so a fragment created without it throws once its view is set
     * up.
     */
    internal var masterCustomer: MasterCustomer? = null
    private var callback: LoyaltyCallback? = null
    // Set to true once loading has finished; until then the empty layout is not refreshed
    private val startRefreshEmptyLayout = MutableLiveData(false)
    /**
     * Each event is consumed once through getContentIfNotHandled; the reload waits until the view
     * lifecycle is resumed, then 150 ms, and runs only when all three flags are true.
     */
    private val loadLoyaltyDataSucceedObserver =
            Observer<Event<FlagLoadLoyaltyData>> { event ->
                event.getContentIfNotHandled()?.let {
                    viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                        if (it.first && it.sec && it.third) {
                            delay(150)
                            loyaltyMemberPresenter.loadMemberActivities(
                                    masterCustomer!!, false
                            )
                        }
                    }
                }
            }

    /**
     * Its datas list is refilled in place by setRewardsOption, and taps are forwarded through
     * onRedeem to the host callback.
     */
    inner class ReedemItemAdapter(
        var datas: MutableList<LoyaltyProgramRewards>,
        val onRedeem: (LoyaltyProgramRewards) -> Unit
    ) :
        RecyclerView.Adapter<ReedemItemAdapter.MyViewHolder>() {
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = datas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
            MyViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_row_reedem, parent, false)
            )

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = datas[position]
            with(holder.itemView) {
                tvItemRedeem.text =
                        when (data.rewardType) {
                            1 -> "Diskon ${data.discount}%"
                            2 -> "Diskon Rp ${toRp(data.discount,context)}"
                            else -> "Gratis ${data.quantity} ${data.itemName}"
                        }
                tvPointTotal.text = "${data.redeemPoint} Poin"

                // The button and the status text use the same comparison, inverted, so exactly one
                // of them is visible; equal points count as enough, so 80 points against a cost of
                // 80 shows the button.
                btnCloseLoyalti.visibleIf(totalPoin >= data.redeemPoint)

                tvStatus.visibleIf(!(totalPoin >= data.redeemPoint))
                tvStatus.text = "Poin Belum Mencukupi"


                // Rebound on every bind so a recycled row redeems the reward now at its position,
                // not an earlier one.
                btnCloseLoyalti.setOnClickListener { onRedeem(data) }
            }
        }

    }

    inner class LoyaltyMemberHistoryAdapter(
        var datas: MutableList<MemberActivity>
    ) :
        RecyclerView.Adapter<LoyaltyMemberHistoryAdapter.MyViewHolder>() {
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = datas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
            MyViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_history_loyalty_member, parent, false)
            )

        override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
            val data = datas[position]
            val isTheLastIndex = datas.size.minus(1) == position
            // The signed pointQty is split into two columns: 30 gives masuk 30 and keluar 0, -30
            // gives masuk 0 and keluar 30, and 0 leaves both columns blank because zero is
            // rendered as an empty string.
            val masuk = if (data.pointQty >= 0) data.pointQty.toDouble() else 0.0
            val keluar = if (data.pointQty < 0) abs(data.pointQty.toDouble()) else 0.0

            with(viewHolder.itemView) {
                // Only the last row hides its separator.
                separator?.visibleIf(!isTheLastIndex)

                tvTanggal.text = data.activityDate
                tvKeterangan.text = data.note

                tvMasok?.text = if (masuk != 0.0) masuk.toInt().toString() else ""
                tvKeluar?.text = if (keluar != 0.0) keluar.toInt().toString() else ""
                // Shows the raw signed value as a Double, so -30 appears as "-30.0".
                tvPoint?.text = "${data.pointQty.toDouble()}"
                tvSaldo.text = data.balance.toString()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.loyalty_member_fragment
    }

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        loyaltyMemberPresenter.attachView(this)
    }

    fun refreshData(masterCustomer: MasterCustomer) {
    }

    /**
     * The adapters are created before the load starts so presenter results always have a target;
     * the history button stays disabled until looadMemberActivityFinished enables it.
     */
    override fun initProperties(view: View) {
        initRedeemPoinRv()
        initHistoryRv()
        initEmptyLayout(view)
        util.hideKeyboardFrom(requireContext(), view)

        btnShowRIwayat.isEnabled = false
        loyaltyMemberPresenter.loadMemberActivities(masterCustomer!!)

        tvJumlahPointLabel.text = "Jumlah Point ${masterCustomer!!.CustomerName} :"
        initNonTabletView()


        btnShowRIwayat.setOnClickListener {
            // Switching to history copies the current totalPoin into the page-1 total, so that
            // value is a snapshot taken at the moment of the click.
            vpLoyalti.displayedChild = 1
            tvTotalSaldo?.text = totalPoin.toString()
        }

        btnLoyaltiBack.visibleIf(isTablet())
        // Back first returns from history to rewards and only leaves the screen from page 0.
        btnLoyaltiBack.setOnClickListener {
            if (vpLoyalti.displayedChild == 1) vpLoyalti.displayedChild = 0
            else callback?.back()
        }
        viewVlipperLayoutChangeListener()

        btnCloseLoyalti.setOnClickListener { callback?.close() }

        // Bound to viewLifecycleOwner and also removed explicitly in onDestroyView.
        MainPresenter.LoadLoyaltyDataSucceded.observe(
                viewLifecycleOwner,
                loadLoyaltyDataSucceedObserver
        )
    }

    /**
     * emptyLayout is lateinit and assigned only once the fragment is resumed; refreshEmptyLayout
     * also runs only while resumed, so it does not touch it earlier.
     */
    private fun initEmptyLayout(view: View) {
        lifecycleScope.launchWhenResumed {
            emptyLayout = EmptyLayout(activity as Activity, view, R.id.linearLayout)

            emptyLayout.setTitle("Belum ada Program Loyalty hari ini")
            emptyLayout.setSubtitle("Silahkan atur melalui nutacloud")
        }
    }

    /**
     * On phones the action-bar back button delegates to btnLoyaltiBack, so both buttons share the
     * same page-or-exit logic.
     */
    private fun initNonTabletView() {
        tvTitleHistory?.visibleIf(!isTablet())
        btnActionBarBack?.apply {
            visibleIf(!isTablet())
            setOnClickListener { btnLoyaltiBack?.callOnClick() }
        }
    }

    /**
     * Every flipper layout change reports the page to the host, retitles the screen on phones and
     * schedules an empty-layout refresh.
     */
    private fun viewVlipperLayoutChangeListener() {
        vpLoyalti.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            callback?.screenState(vpLoyalti.displayedChild)

            if (!isTablet())
                tvTitleHistory?.text = if (vpLoyalti.displayedChild == 0) "Klaim Reward" else
                    "Riwayat Poin"

            refreshEmptyLayout()
        }
    }

    /**
     * Does nothing until loading has finished, then waits 100 ms and decides per page; for
     * example, page 0 with zero rewards shows the empty layout and hides the textView44 header and
     * divider13.
     */
    private fun refreshEmptyLayout() = lifecycleScope.launchWhenResumed {
        if (startRefreshEmptyLayout.value == false) return@launchWhenResumed

        delay(100)

        when (vpLoyalti.displayedChild) {
            0 -> {
                emptyLayout.visibleIf(adapterReedem != null && adapterReedem!!.itemCount == 0)

                if (adapterReedem != null) {
                    val isEmpty = adapterReedem!!.itemCount == 0

                    emptyLayout.visibleIf(isEmpty)
                    textView44.visibleIf(!isEmpty)
                    divider13.visibleIf(!isEmpty)
                }

                emptyLayout.setTitle("Belum ada Program Loyalty hari ini")
                emptyLayout.setSubtitle("Silahkan atur melalui nutacloud")
            }
            1 -> {
                emptyLayout.visibleIf(adapterReedemHistory != null && adapterReedemHistory!!.itemCount == 0)

                emptyLayout.setTitle("Member ini belum pernah bertransaksi")
                emptyLayout.setSubtitle("")
            }
        }

    }

    /**
     * Runs only after member activities have loaded, then fires the rewards, history and
     * total-point requests together; their results may arrive in any order because each one
     * updates separate state.
     */
    override fun looadMemberActivityFinished() {
        btnShowRIwayat.isEnabled = true

        loyaltyMemberPresenter.getLoyaltyRewardProgram()
        loyaltyMemberPresenter.getMemberPointHistory(
                memberID = masterCustomer!!.MemberID
        )
        loyaltyMemberPresenter.getTotalPoint(
                memberID = masterCustomer!!.MemberID
        )
    }

    /**
     * Hiding the loader opens the empty-layout gate, while showing it again does not close the
     * gate.
     */
    override fun showLoader(stats: Boolean) {
        loaderMember.visibleIf(stats)
        if (!stats) {
            startRefreshEmptyLayout.value = true
        }
    }

    private fun initHistoryRv() {
        adapterReedemHistory = LoyaltyMemberHistoryAdapter(mutableListOf())
        rvLoyaltiHistory.apply {
            adapter = adapterReedemHistory
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun initRedeemPoinRv() {
        adapterReedem = ReedemItemAdapter(mutableListOf()) {
            callback?.reedem(it)
        }
        rvRedeem.apply {
            adapter = adapterReedem
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * Notifying the reward adapter recomputes each row's redeem button against the new total.
     */
    override fun setTotalPoint(total: Int) {
        totalPoin = total
        tvSaldoPoin.text = totalPoin.toString()
        adapterReedem?.notifyDataSetChanged()
    }

    /**
     * Clearing and refilling the list keeps the adapter's list reference; an empty input leaves
     * the history empty.
     */
    override fun setHistoryDatas(datas: List<MemberActivity>) {
        adapterReedemHistory?.datas?.clear()
        adapterReedemHistory?.datas?.addAll(datas)
        adapterReedemHistory?.notifyDataSetChanged()
    }

    override fun setRewardsOption(datas: List<LoyaltyProgramRewards>) {
        adapterReedem?.datas?.clear()
        adapterReedem?.datas?.addAll(datas)
        adapterReedem?.notifyDataSetChanged()
    }

    /**
     * Every presenter error is shown as a short toast that carries the connection hint followed by
     * the message.
     */
    override fun setError(message: String) {
        Toast.makeText(requireContext(), "Periksa kembali koneksi Anda! :\n$message", Toast.LENGTH_SHORT).show()
    }

    /**
     * Detaching the presenter and removing the global observer stops callbacks from reaching a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        loyaltyMemberPresenter.detachView()

        MainPresenter.LoadLoyaltyDataSucceded.removeObserver(
                loadLoyaltyDataSucceedObserver
        )
    }

    override fun setMessage(message: String) {

    }

    override fun destroy() {

    }

    companion object {
        /**
         * The customer and the callback are stored as plain fields on this instance rather than in
         * fragment arguments.
         */
        fun newInstance(
            iCallback: LoyaltyCallback,
            masterCustomer: MasterCustomer
        ): LoyaltyMemberFragment {
            val rtn = LoyaltyMemberFragment()
            rtn.masterCustomer = masterCustomer
            rtn.callback = iCallback
            return rtn
        }
    }
}
