/*
 * Hosts the discount screen: a ViewFlipper whose child 0 is served by discountMainFragment and
 * child 1 by addDiscountFragment, with shared footer buttons. It implements
 * DiscountPresenter.Interface, exposing the caller's subtotal plus showAdd and showMain for
 * switching pages. initProperties reads the intent extras "subtotal", "finaldiscount" and
 * "discounts" and forwards the last two to discountMainFragment. That fragment must therefore be
 * assigned before initProperties runs.
 */
package com.brinolia.nuta.feature.discount

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ViewFlipper
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.utils.NutaOnClickListener
import javax.inject.Inject

class DiscountActivity : BaseActivity(), DiscountPresenter.Interface {

    @Inject
    lateinit var discountPresenter: DiscountPresenter

    lateinit var addDiscountFragment: AddDiscountFragment
    lateinit var discountMainFragment: DiscountMainFragment

    /**
     * Stays null unless the launching intent carries a "subtotal" extra. It is exposed read-only
     * through subTotal.
     */
    private var subtotal: Double? = null
    override val subTotal: Double?
        get() = subtotal

    override fun initInjection() {
        activityComponent?.inject(this)
        discountPresenter.attachView(this)
    }

    override fun initLayout() {
        // setTheme comes before setContentView so that the layout inflates with it. In landscape
        // the dialog theme is used and the window is 60% of the screen width; for example,
        // widthPixels 1920 gives 1152. The toolbar is hidden there.
        setTheme(if (isLandscape) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // False only on API level O (26); true on every other level.
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.dialog_edit_total)
        if (isLandscape) {
            val width = (metrics.widthPixels * 0.60).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).visibility = if (isLandscape) View.GONE else View.VISIBLE
    }

    override fun initProperties() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        // The buttons are toggled on each layout change, so they follow whichever child is
        // displayed: footnote on child 0, back on child 1. Other indices leave them unchanged.
        findViewById<ViewFlipper>(R.id.viewFlipper).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            when (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild) {
                0 -> {
                    findViewById<Button>(R.id.btnFootnote).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btnBack).visibility = View.GONE
                }
                1 -> {
                    findViewById<Button>(R.id.btnFootnote).visibility = View.GONE
                    findViewById<Button>(R.id.btnBack).visibility = View.VISIBLE
                }
            }
        }
        findViewById<Button>(R.id.btnBack).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showMain()
            }
        })

        // On child 0 it saves and closes the activity. On child 1 it saves the new discount,
        // returns to child 0 and refreshes the list. That return bypasses showMain, so the
        // animations last set (by showAdd) are played.
        findViewById<Button>(R.id.btnBayar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                when (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild) {
                    0 -> {
                        discountMainFragment.save()
                        finish()
                    }
                    1 -> {
                        addDiscountFragment.save()
                        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                        discountMainFragment.refresh()
                    }
                }
            }
        })

        findViewById<Button>(R.id.btnFootnote).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val dialog = FootNotesDialog()
                dialog.show(supportFragmentManager, "FootNotesDialog")
            }
        })
        if (intent.hasExtra("subtotal")) {
            val b = intent.extras
            subtotal = b?.getDouble("subtotal")
        }
        // finalDiscount may be null and is passed on unchanged.
        if (intent.hasExtra("finaldiscount")) {
            val b = intent.extras
            val finalDiscount = b?.getString("finaldiscount")
            discountMainFragment.setFinalDiscount(finalDiscount)
        }
        // The extra is a JSON string that Gson parses into a list of SaleDiscountDetail. TypeToken
        // keeps the generic element type. A missing string skips the call.
        if (intent.hasExtra("discounts")) {
            val b = intent.extras
            b?.getString("discounts")?.let {
                val setType = object : TypeToken<List<SaleDiscountDetail>>() {}.type
                val saleDiscountDetails: List<SaleDiscountDetail> = Gson().fromJson(it, setType)
                discountMainFragment.setSaleDiscountDetails(saleDiscountDetails)
            }
        }
    }

    /**
     * Animations are set before displayedChild changes because ViewFlipper plays whichever are in
     * place at the switch.
     */
    override fun showAdd() {
        findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(this,R.anim.slide_in_from_right)
        findViewById<ViewFlipper>(R.id.viewFlipper).setOutAnimation(this,R.anim.slide_out_to_left)
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
    }

    override fun showMain() {
        findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(this,R.anim.slide_in_from_left)
        findViewById<ViewFlipper>(R.id.viewFlipper).setOutAnimation(this,R.anim.slide_out_to_right)
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
    }

    override fun setMessage(message: String) {
    }

    override fun setError(message: String) {
    }

    override fun destroy() {
        discountPresenter.detachView()
    }
}
