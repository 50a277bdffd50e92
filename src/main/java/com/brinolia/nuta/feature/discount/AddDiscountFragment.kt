/*
 * Collects a new discount's name and amount and hands it to AddDiscountPresenter for saving.
 * Injection attaches the fragment as the presenter's view, and destroy detaches it. The switch
 * decides whether the amount is stored as a percentage. save reads the fields when it is called.
 * Of the presenter callbacks, only setError does anything: it shows the message through
 * util.Confirm.
 */
package com.brinolia.nuta.feature.discount

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class AddDiscountFragment : BaseFragment(), AddDiscountInterface {
    @Inject
    lateinit var addDiscountPresenter: AddDiscountPresenter

    /**
     * Set only by newInstance. Stays null when the fragment is built any other way.
     */
    private var discountInterface: DiscountPresenter.Interface? = null

    override fun initInjection(activity: BaseActivity) {
        // inject must run before attachView, because addDiscountPresenter is a lateinit field that
        // injection fills.
        activity.activityComponent?.inject(this)
        addDiscountPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Views are looked up on the fragment's own root view
        val swDiscount = this.view!!.findViewById<SwitchCompat>(R.id.swDiscount)
        // The two branches differ only in alignment: right when the switch is on (percentage) and
        // left when it is off. Both reset the hint and hide both unit labels.
        swDiscount.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                this.view!!.findViewById<EditText>(R.id.etDisount).hint = "0"
                this.view!!.findViewById<EditText>(R.id.etDisount).gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                this.view!!.findViewById<TextView>(R.id.tvPersen).visibility = View.GONE
                this.view!!.findViewById<TextView>(R.id.tvRp).visibility = View.GONE
            } else {
                this.view!!.findViewById<EditText>(R.id.etDisount).hint = "0"
                this.view!!.findViewById<EditText>(R.id.etDisount).gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                this.view!!.findViewById<TextView>(R.id.tvPersen).visibility = View.GONE
                this.view!!.findViewById<TextView>(R.id.tvRp).visibility = View.GONE
            }
        }
    }

    override fun initLayout(): Int = R.layout.partial_input_discount

    override fun destroy() {
        addDiscountPresenter.detachView()
    }

    override fun setMessage(message: String) {
    }

    override fun setError(message: String) {
        // context is null once the fragment is detached, and the error is then not shown.
        context?.let { ctx -> util.Confirm(ctx, message) }
    }

    override fun setDiscount(masterDiscount: MasterDiscount) {

    }

    override fun successSave() {

    }

    override fun successUpdate() {
    }

    override fun successDelete() {

    }

    /**
     * Needs the fragment's view to exist, since each view!! throws otherwise. With the switch on
     * and "10" typed, Discount becomes FormattedStringToRaw("10") + "%". With the switch off, it
     * is the raw value without a suffix.
     */
    fun save() {
        val md = MasterDiscount()
        md.DiscountName = view!!.findViewById<EditText>(R.id.etNameDiscount).text.toString()
        if (view!!.findViewById<SwitchCompat>(R.id.swDiscount).isChecked) {
            md.Discount = util.FormattedStringToRaw(view!!.findViewById<EditText>(R.id.etDisount).context,
                    view!!.findViewById<EditText>(R.id.etDisount).text.toString()) + "%"
        } else {
            md.Discount = util.FormattedStringToRaw(context,
                    view!!.findViewById<EditText>(R.id.etDisount).text.toString())
        }
        addDiscountPresenter.saveData(md)
    }

    companion object {
        /**
         * Use this instead of the constructor so that the caller's DiscountPresenter.Interface is
         * kept.
         */
        fun newInstance(discountInterface: DiscountPresenter.Interface): AddDiscountFragment {
            val addDiscountFragment = AddDiscountFragment()
            addDiscountFragment.discountInterface = discountInterface
            return addDiscountFragment
        }
    }
}
