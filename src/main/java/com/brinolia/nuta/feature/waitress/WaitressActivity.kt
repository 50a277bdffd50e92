/*
 * Lets the cashier pick, add or delete a waitress while a presenter does the storage and reports
 * back through the WaitressInterface callbacks. initInjection attaches this view to the presenter,
 * and initProperties then starts the presenter's listening and first load. setList replaces the
 * whole list, addWaitressToList and deleteWaitressFromList apply single changes, and successSave
 * and successUpdate reload everything. A pick is published on the shared RxBus, not put in the
 * result intent, so a caller can learn the choice only by receiving EventWaitress.
 */
package com.brinolia.nuta.feature.waitress

import android.app.Activity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.RptPeriodSales
import com.brinolia.nuta.model.EventModel.EventWaitress
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Picks the waitress of the sale being made: the cashier opens it with the current waitress id
 * ("id"); a tap on a row sends that waitress through EventWaitress and closes the screen, "no
 * waitress" sends null. New waitresses are added by name, and one can be deleted from its row.
 */
class WaitressActivity : BaseActivity(), WaitressInterface {

    @Inject
    lateinit var waitressPresenter: WaitressPresenter

    @Inject
    lateinit var rxBus: RxBus

    private val adapter = AdapterWaitress()
    /**
     * Id of the caller's current waitress, or 0 when the intent carries none. Rows with this
     * RealWaitressID are drawn selected.
     */
    private var selectedId = 0

    override fun initLayout() {
        setContentView(R.layout.activity_waitress)
    }

    override fun initInjection() {
        activityComponent?.inject(this)
        // Pairs with detachView in destroy, so presenter callbacks reach this view only between
        // the two calls.
        waitressPresenter.attachView(this)
    }

    override fun initProperties() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With no "id" extra this is 0, which marks no row unless a waitress has RealWaitressID 0.
        selectedId = intent.getIntExtra("id", 0)
        findViewById<RecyclerView>(R.id.rvWaitress).apply {
            layoutManager = LinearLayoutManager(this@WaitressActivity)
            adapter = this@WaitressActivity.adapter
        }
        findViewById<Button>(R.id.btnAddWaitress).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val waitress = MasterWaitress()
                // Trimmed so that surrounding spaces are not stored. The text is not checked for
                // being empty here.
                waitress.WaitressName = findViewById<EditText>(R.id.etWaitressName).text.toString().trim()
                waitressPresenter.saveData(getGoposOptions(), waitress)
            }
        })
        findViewById<TextView>(R.id.btnNoWaitress).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                choose(null)
            }
        })
        // listen is called before loadData. The list fills only when the presenter calls setList.
        waitressPresenter.listen()
        waitressPresenter.loadData()
    }

    private fun choose(waitress: MasterWaitress?) {
        // Sends the chosen waitress, or null for "no waitress". setResult carries only RESULT_OK
        // with no data, so the choice travels through EventWaitress alone.
        rxBus.publish(EventWaitress(waitress))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initProperties closes the screen without publishing anything, so
        // no EventWaitress is sent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun destroy() {
        waitressPresenter.detachView()
    }

    override fun setList(data: ArrayList<MasterWaitress>) {
        // Goes through the adapter's setter, which redraws every row.
        adapter.datas = data
    }

    override fun setData(data: MasterWaitress) {
        findViewById<EditText>(R.id.etWaitressName).setText(data.WaitressName)
    }

    /**
     * Clears the name field for the next entry and loads the whole list again.
     */
    override fun successSave() {
        findViewById<EditText>(R.id.etWaitressName).setText("")
        waitressPresenter.loadData()
    }

    override fun successUpdate() {
        waitressPresenter.loadData()
    }

    override fun addWaitressToList(data: MasterWaitress) {
        // A waitress is matched on RealWaitressID together with DeviceNo, so id 5 from device 1
        // and id 5 from device 2 are two separate rows.
        val index = adapter.datas.indexOfFirst { it.RealWaitressID == data.RealWaitressID && it.DeviceNo == data.DeviceNo }
        // A match is replaced where it stands. Anything new is appended at the end.
        if (index >= 0) adapter.datas[index] = data else adapter.datas.add(data)
        // Needed because the list is changed in place, which bypasses the redraw in the datas
        // setter.
        adapter.notifyDataSetChanged()
    }

    override fun deleteWaitressFromList(realWaitressID: Int, deviceNo: Int) {
        // Drops every match. When nothing matches, the list is unchanged but is still redrawn.
        adapter.datas.removeAll { it.RealWaitressID == realWaitressID && it.DeviceNo == deviceNo }
        adapter.notifyDataSetChanged()
    }

    /**
     * This screen shows no history, so the callback does nothing.
     */
    override fun setWaitressHistory(trxList: ArrayList<RptPeriodSales>) {}

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    override fun setError(message: String) {
        util.Alert(this, message)
    }

    /**
     * An inner class, so that rows can reach choose, selectedId and the activity's presenter.
     */
    inner class AdapterWaitress : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var datas: ArrayList<MasterWaitress> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * The holder keeps no view references, so onBindViewHolder looks the views up on every
         * bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_waitress, parent, false)
            ) {}

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val waitress = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvWaitressName).text = waitress.WaitressName
            // Uses the view's selected state to mark the caller's current waitress.
            holder.itemView.isSelected = waitress.RealWaitressID == selectedId
            // Listeners are set again on every bind because a recycled row shows a different
            // waitress. A tap anywhere except the delete button picks this waitress.
            holder.itemView.setOnClickListener { choose(waitress) }
            holder.itemView.findViewById<ImageButton>(R.id.btnDeleteWaitress).setOnClickListener {
                // The delete is sent without asking for confirmation.
                waitressPresenter.deleteData(waitress)
            }
        }
    }
}
