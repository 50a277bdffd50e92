/*
 * Lists suppliers for SupplierActivity, with an extra first row for no supplier followed by one
 * row per entry of filteredDatas. Tapping a row publishes an EventSupplier on the activity's
 * rxBus, carrying null for the first row and the supplier otherwise, and then closes the activity.
 * The edit and delete buttons pass the supplier to activity methods and appear only when the
 * logged-in user's permission flag equals 1. Filtering searches datas and swaps its result into
 * filteredDatas, which drives both the row count and binding.
 */
package com.brinolia.nuta.feature.supplier

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventSupplier
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import java.util.ArrayList

class SupplierAdapter(val supplierActivity: SupplierActivity) : RecyclerView.Adapter<ViewHolderSupplier>(), Filterable {

    /**
     * The full, unfiltered list that filtering searches; setSupplierList replaces it.
     */
    var datas = ArrayList<MasterSupplier>()
    /**
     * Pixel width written into each supplier row's llItem layout params on bind.
     */
    var width = 100

    var test = 1792

    /**
     * While true, binding position 1 plays the short horizontal scroll animation below.
     */
    var isTrue = true

    /**
     * Starts as the same list object as datas, so until a filter publishes results both fields
     * refer to one list.
     */
    var filteredDatas: ArrayList<MasterSupplier> = datas

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSupplier {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_customer, parent, false)
        return ViewHolderSupplier(view)
    }

    override fun getItemCount(): Int {
        // One more than the filtered size, to make room for the no-supplier row at position 0; an
        // empty list still gives 1.
        return filteredDatas.size + 1
    }

    /**
     * Pointing both fields at the new list drops any active filter result; this method does not
     * notify, so the caller must refresh the adapter.
     */
    fun setSupplierList(customerList: ArrayList<MasterSupplier>) {
        datas = customerList
        filteredDatas = datas
    }

    override fun onBindViewHolder(holder: ViewHolderSupplier, position: Int) {
        with(holder.itemView) {
            // Set on every bind, since a recycled view can move between position 0 and supplier
            // rows.
            findViewById<TextView>(R.id.tvNoCustomer).text = "Tanpa Supplier"

            // Position 0 hides the supplier details and shows only the label, and its tap
            // publishes an event with null in place of a supplier.
            if (position == 0) {
                findViewById<View>(R.id.llContainer).gone()
                findViewById<TextView>(R.id.tvNoCustomer).visible()
                findViewById<View>(R.id.container).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        supplierActivity.rxBus.publish(EventSupplier(null))
                        supplierActivity.finish()
                    }
                })
            } else {
                findViewById<View>(R.id.llContainer).visible()
                findViewById<TextView>(R.id.tvNoCustomer).gone()
                findViewById<LinearLayout>(R.id.llItem).visible()
                // Supplier rows are shifted by one to make room for the extra first row, so
                // position 1 binds filteredDatas[0].
                val item = filteredDatas[position - 1]
                findViewById<LinearLayout>(R.id.llItem).layoutParams.width = this@SupplierAdapter.width
                findViewById<TextView>(R.id.tvName).text = item.SupplierName
                findViewById<TextView>(R.id.tvEmail).text = item.SupplierEmail
                findViewById<TextView>(R.id.tvPhone).text = item.SupplierPhone

                findViewById<TextView>(R.id.btnHistory).gone()

                // Each button is shown only when its flag is exactly 1, so 0 or any other value
                // hides it.
                findViewById<TextView>(R.id.btnEdit)?.visibleIf(LoginHelper.getInstance().getUser().AllowEditSupplier == 1)
                findViewById<TextView>(R.id.btnDelete)?.visibleIf(LoginHelper.getInstance().getUser().AllowHapusSupplier == 1)

                findViewById<TextView>(R.id.btnHistory).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        supplierActivity.historySupplierAdapterClick(item)
                    }
                })

                findViewById<TextView>(R.id.btnDelete).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        supplierActivity.deleteSupplierAdapterClick(item)
                    }
                })

                // After 200 ms the first supplier row scrolls 100 px to the right, and 500 ms
                // later it scrolls back to 0. isTrue is not cleared here, so this repeats each
                // time position 1 is bound.
                if (position == 1 && isTrue) {
                    findViewById<HorizontalScrollView>(R.id.horizontalScrollView).postDelayed({
                        findViewById<HorizontalScrollView>(R.id.horizontalScrollView).smoothScrollTo(100, 0)
                        findViewById<HorizontalScrollView>(R.id.horizontalScrollView).postDelayed({
                            findViewById<HorizontalScrollView>(R.id.horizontalScrollView).smoothScrollTo(0, 0)
                        }, 500)
                    }, 200)
                }

                // Tapping the row body sends the chosen supplier to bus listeners and closes the
                // activity.
                findViewById<View>(R.id.llContainer).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        android.util.Log.d("logd", "container Click: SupplierAdapter")
                        supplierActivity.rxBus.publish(EventSupplier(item))
                        supplierActivity.finish()
                    }
                })

                // Unlike a row tap, edit only passes the supplier to the activity's setData and
                // leaves the activity open.
                findViewById<TextView>(R.id.btnEdit).setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)
                        supplierActivity.setData(item)
                    }
                })
            }
        }
    }

    /**
     * Each call builds a new Filter; Android runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                val filtered: ArrayList<MasterSupplier>
                // Queries shorter than two characters skip matching and return datas itself, so
                // typing "a" brings back the full list.
                if (charString.isEmpty() || charString.length < 2) {
                    filtered = datas
                } else {
                    val resultList = ArrayList<MasterSupplier>()
                    for (row in datas) {
                        // Name, address and email are matched case-insensitively and phone
                        // case-sensitively, so the query "ja" matches the name "Sumber Jaya".
                        if (row.SupplierName!!.toLowerCase().contains(charString.toLowerCase()) ||
                            row.SupplierAddress!!.toLowerCase().contains(charString.toLowerCase()) ||
                            row.SupplierEmail!!.toLowerCase().contains(charString.toLowerCase()) ||
                            row.SupplierPhone!!.contains(charString)
                        ) {
                            resultList.add(row)
                        }
                    }
                    // Kept local on the filter's worker thread; filteredDatas is only assigned in
                    // publishResults, right before the UI is notified.
                    filtered = resultList
                }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replacing filteredDatas and then notifying the whole data set updates the count
                // and the rows together, and the no-supplier row stays at position 0.
                filteredDatas = results?.values as ArrayList<MasterSupplier>
                notifyDataSetChanged()
            }
        }
    }

}
