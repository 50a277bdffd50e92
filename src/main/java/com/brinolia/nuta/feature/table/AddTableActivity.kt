/*
 * Provides a screen for adding or editing dining tables, either one table by name or a numbered
 * run of tables in one go. initProperties reads the mode, the feature, an optional table id and
 * optional prefilled name, size, shape and position from the intent. It then shows the matching
 * inputs and wires the size and shape pickers and the two buttons. The picker state lives in
 * selected_size and selected_shape, each 1 to 3: invalidateIcon turns it into a preview drawable
 * and invalidateButton into highlighted choices, while invalidateText re-checks the inputs after
 * each edit. On confirm the result is published on rxBus as an EventModelTable and the activity
 * finishes, unless an edit's updateItem reports an error.
 */
package com.brinolia.nuta.feature.table

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.model.EventModel.EventModelTable
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_table.*

import org.apache.http.util.TextUtils

/**
 * Acts as its own TextWatcher for all three input fields and as the view side of AddTablePresenter
 * through AddTableInterface.
 */
class AddTableActivity : BaseActivity(), TextWatcher, AddTableInterface {
    private var masterArea = MasterArea()
    /**
     * Table being re-edited or edited; filled from the prefilled intent extras in initProperties
     * or by setTable, and null for a fresh add. Whenever it is null, the confirm branches that
     * read it publish nothing.
     */
    var masterDiningTable: MasterDiningTable? = null

    @Inject
    lateinit var addTablePresenter: AddTablePresenter

    /**
     * Size code 1, 2 or 3, matching rlKecil, rlSedang and rlBesar; together with selected_shape it
     * picks the preview drawable.
     */
    var selected_size = 1
    /**
     * Shape code: 1 is rlLingkaran, 2 is rlKotak, 3 is rlPersegiPanjang. The default 2 matches
     * rlKotak being highlighted first.
     */
    var selected_shape = 2
    /**
     * Defaults used when the intent carries no KEY_MODE or KEY_FEATURE extra.
     */
    var mode = AddAreaActivity.MODE.ADD
    var feature = AddAreaActivity.FEATURE.ONE_BY_ONE

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Injection has to come first, because attachView reads the lateinit presenter, and that read
     * throws if activityComponent was null and nothing was injected.
     */
    override fun initInjection() {
        activityComponent?.inject(this)
        addTablePresenter.attachView(this)
    }

    override fun initLayout() {
        // The theme is set before setContentView so the inflated layout uses it; landscape shows
        // the screen as a dialog.
        setTheme(if (isLandscape) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // Orientation handling is switched off only when running on API level 26 exactly.
        setNeedSetOrientation(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        setContentView(R.layout.activity_add_table)

        // In landscape the window attributes get a width of 80% of the screen, e.g. 1080 px wide
        // gives 864.
        if (isLandscape) {
            val displaymetrics = getMetrics()
            val screenWidth = displaymetrics.widthPixels
            val lp = window.attributes
            lp.width = (displaymetrics.widthPixels * 0.8).toInt()
        }
        setSupportActionBar(toolbar)
        toolbar.visibility = if (isLandscape) View.GONE else View.VISIBLE
    }

    /**
     * Position of the table in the caller's list, or -1 when no KEY_POSITION was passed. It
     * decides between publishing a new table and publishing a replacement for that position.
     */
    var selected_position = -1
    override fun initProperties() {
        if (intent.hasExtra(AddAreaActivity.KEY_MODE))
            mode = intent.extras!!.getSerializable(AddAreaActivity.KEY_MODE) as AddAreaActivity.MODE
        if (intent.hasExtra(AddAreaActivity.KEY_FEATURE))
            feature = intent.extras!!.getSerializable(AddAreaActivity.KEY_FEATURE) as AddAreaActivity.FEATURE
        // The table is only requested here; setTable is the callback that applies a loaded table
        // and overwrites name, size and shape.
        if (intent.hasExtra(KEY_MASTER_DINING_ID)) {
            val masterDiningId: Int = intent.extras!!.getInt(KEY_MASTER_DINING_ID)
            addTablePresenter.loadTable(masterDiningId)
        }
        // All four extras must be present. A new, not yet saved table is then built from them so
        // that confirming can republish it with its list position.
        if (intent.hasExtra(KEY_NAME) && intent.hasExtra(KEY_SIZE) && intent.hasExtra(KEY_SHAPE) && intent.hasExtra(KEY_POSITION)) {
            // The name is set before the text watcher is attached below, so no afterTextChanged
            // fires; the invalidateText call further down syncs the button instead.
            etNoTable.setText(intent.extras!!.getString(KEY_NAME))
            selected_size = intent.extras!!.getInt(KEY_SIZE)
            selected_shape = intent.extras!!.getInt(KEY_SHAPE)
            selected_position = intent.extras!!.getInt(KEY_POSITION)
            masterDiningTable = MasterDiningTable().also {
                it.IsEdit = false
            }
            masterDiningTable?.IsNew = true
            masterDiningTable?.NumberOrName = etNoTable.text.toString().trim()
            masterDiningTable?.Shape = selected_shape
            masterDiningTable?.Size = selected_size

        }

        etNoTable.addTextChangedListener(this)
        etNoFirstTable.addTextChangedListener(this)
        etCountTable.addTextChangedListener(this)
        // ONE_BY_ONE asks for a single name; any other feature shows the first-number and count
        // fields plus llCombine.
        if (feature == AddAreaActivity.FEATURE.ONE_BY_ONE) {
            llNoTable.visibility = View.VISIBLE
            llNoFirstTable.visibility = View.GONE
            llCountTable.visibility = View.GONE
            llCombine.visibility = View.GONE
            infoMeja.visibility = View.VISIBLE
        } else {
            llNoTable.visibility = View.GONE
            llNoFirstTable.visibility = View.VISIBLE
            llCountTable.visibility = View.VISIBLE
            llCombine.visibility = View.VISIBLE
            infoMeja.visibility = View.VISIBLE
        }

        // These defaults are overwritten by invalidateButton below when size or shape came from
        // the extras.
        setActive(true, rlKecil)
        setActive(false, rlSedang)
        setActive(false, rlBesar)
        setActive(true, rlKotak)
        setActive(false, rlPersegiPanjang)
        setActive(false, rlLingkaran)

        rlKecil.setOnClickListener(onClickListener)
        rlSedang.setOnClickListener(onClickListener)
        rlBesar.setOnClickListener(onClickListener)
        rlKotak.setOnClickListener(onClickListener)
        rlPersegiPanjang.setOnClickListener(onClickListener)
        rlLingkaran.setOnClickListener(onClickListener)

        // Syncs title, confirm button, preview and highlighted choices with whatever state the
        // extras set.
        invalidateText()
        invalidateIcon()
        invalidateButton()
        // Closing finishes without publishing anything.
        btnClose.setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                finish()
            }
        })
        btnBayar.setOnClickListener(object :
            NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // Each branch publishes at most one EventModelTable and then falls through to
                // finish, except the edit error path that returns early.
                if (mode == AddAreaActivity.MODE.ADD)
                    when (feature) {
                        AddAreaActivity.FEATURE.ONE_BY_ONE -> {
                            // With no position, a brand-new table is built from the current inputs
                            // rather than reusing the prefilled one.
                            if (selected_position == -1) {
                                val masterDiningArrayList = MasterDiningTable()
                                masterDiningArrayList.Size = selected_size
                                masterDiningArrayList.Shape = selected_shape
                                masterDiningArrayList.NumberOrName =
                                    etNoTable.text.toString().trim()
                                masterDiningArrayList.IsEdit = false
                                masterDiningArrayList.IsNew = true
                                rxBus.publish(
                                    EventModelTable(
                                        masterDiningArrayList
                                    )
                                )

                            } else {
                                // With a position, the prefilled table is updated in place and
                                // published with that position so the receiver can replace its
                                // entry.
                                masterDiningTable?.let { table ->
                                    table.Size = selected_size
                                    table.Shape = selected_shape
                                    table.NumberOrName =
                                        etNoTable.text.toString().trim()
                                    rxBus.publish(
                                        EventModelTable(
                                            table,
                                            selected_position
                                        )
                                    )
                                }
                            }

                        }
                        // Builds countTable tables numbered from firstTableNo, e.g. first 5 and
                        // count 3 give names 5, 6 and 7, all published as one list.
                        AddAreaActivity.FEATURE.ALL_IN_ONE -> {
                            val list: ArrayList<MasterDiningTable> = ArrayList()
                            // invalidateText only enables the button when both fields are
                            // non-empty and the first number parses to more than zero.
                            val firstTableNo: Int =
                                etNoFirstTable.text.toString().toInt()
                            val countTable: Int = etCountTable.text.toString().toInt()
                            for (i in 0 until countTable) {
                                val masterDiningArrayList = MasterDiningTable()
                                masterDiningArrayList.NumberOrName = "" + (firstTableNo + i)
                                masterDiningArrayList.Size = selected_size
                                masterDiningArrayList.Shape = selected_shape
                                masterDiningArrayList.IsEdit = false
                                masterDiningArrayList.IsNew = true
                                list.add(masterDiningArrayList)
                            }
                            rxBus.publish(EventModelTable(list))
                        }
                    }
                else if (mode == AddAreaActivity.MODE.EDIT) {
                    when (feature) {
                        AddAreaActivity.FEATURE.ONE_BY_ONE -> {
                            // Editing a loaded table: a non-empty result from updateItem is shown
                            // as an alert, and the return then skips finish so the user can
                            // correct the input.
                            if (selected_position == -1) {
                                masterDiningTable?.let { table ->
                                    table.Size = selected_size
                                    table.Shape = selected_shape
                                    table.NumberOrName =
                                        etNoTable.text.toString().trim()
                                    val error: String = table.updateItem(this@AddTableActivity)
                                    if (!error.isEmpty()) {
                                        util.Alert(this@AddTableActivity, error)
                                        return
                                    } else {
                                        rxBus.publish(
                                            EventModelTable(
                                                table,
                                                false
                                            )
                                        )
                                    }
                                }
                            } else {
                                masterDiningTable?.let { table ->
                                    table.Size = selected_size
                                    table.Shape = selected_shape
                                    table.NumberOrName =
                                        etNoTable.text.toString().trim()
                                    rxBus.publish(
                                        EventModelTable(
                                            table,
                                            selected_position
                                        )
                                    )
                                }
                            }
                        }
                        else -> {}
                    }
                }

                // Reached on every path but the update error, including edits where
                // masterDiningTable is still null and ALL_IN_ONE edits, both of which publish
                // nothing.
                finish()
            }
        })
    }

    /**
     * Re-run after every text change. It sets the title for the mode and feature, enables btnBayar
     * only for valid input and mirrors the entered name or first number into infoMeja.
     */
    fun invalidateText() {
        when (feature) {
            AddAreaActivity.FEATURE.ONE_BY_ONE -> {
                if (mode == AddAreaActivity.MODE.EDIT)
                    tvTitle.text = "Edit Meja"
                else tvTitle.text = "Tambah Meja Baru"
                // A name made only of whitespace counts as empty.
                if (!TextUtils.isEmpty(etNoTable.text.toString().trim())) {
                    btnBayar.isEnabled = true
                    btnBayar.isActivated = true
                    infoMeja.text = etNoTable.text
                } else {
                    btnBayar.isEnabled = false
                    btnBayar.isActivated = true
                    infoMeja.text = ""
                }
            }
            AddAreaActivity.FEATURE.ALL_IN_ONE -> {
                tvTitle.text = "Tambah Meja Sekaligus"
                // Input of six or more characters, e.g. 123456, disables the button and clears the
                // preview. The isEmpty checks short-circuit so toInt only runs on non-empty text,
                // and a first number of 0 keeps the button disabled.
                if (etNoFirstTable.length() < 6) {
                    if (!TextUtils.isEmpty(etNoFirstTable.text) && !TextUtils.isEmpty(
                            etCountTable.text
                        ) && etNoFirstTable.text.toString().toInt() > 0
                    ) {
                        btnBayar.isEnabled = true
                        btnBayar.isActivated = true
                    } else {
                        btnBayar.isEnabled = false
                        btnBayar.isActivated = true
                    }
                    infoMeja.text = etNoFirstTable.text
                } else {
                    btnBayar.isEnabled = false
                    btnBayar.isActivated = true
                    infoMeja.text = ""
                }
            }
        }
    }

    fun invalidateIcon() {
        // Key is shape digit followed by size digit; unknown combinations fall back to the small square
        var drawableId = R.drawable.table_small_square
        // E.g. shape 3 with size 2 gives "32" and the medium rectangle drawable.
        when ("" + selected_shape + selected_size) {
            "11" -> drawableId = R.drawable.table_small_circle
            "12" -> drawableId = R.drawable.table_medium_circle
            "13" -> drawableId = R.drawable.table_large_circle
            "21" -> drawableId = R.drawable.table_small_square
            "22" -> drawableId = R.drawable.table_medium_square
            "23" -> drawableId = R.drawable.table_large_square
            "31" -> drawableId = R.drawable.table_small_rectangle
            "32" -> drawableId = R.drawable.table_medium_rectangel
            "33" -> drawableId = R.drawable.table_large_rectangel
        }
        logo_table.setImageResource(drawableId)
    }

    /**
     * Shared by all six picker layouts: each branch sets one code and highlights one layout of its
     * group. Only size clicks update tvTipeMeja, and the preview is redrawn after any click.
     */
    internal var onClickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.rlKecil -> {
                selected_size = 1
                tvTipeMeja.text = "Kecil"
                setActive(true, rlKecil)
                setActive(false, rlBesar)
                setActive(false, rlSedang)
            }

            R.id.rlSedang -> {
                selected_size = 2
                tvTipeMeja.text = "Sedang"
                setActive(false, rlKecil)
                setActive(false, rlBesar)
                setActive(true, rlSedang)
            }

            R.id.rlBesar -> {
                selected_size = 3
                tvTipeMeja.text = "Besar"
                setActive(false, rlKecil)
                setActive(true, rlBesar)
                setActive(false, rlSedang)
            }
            R.id.rlKotak -> {
                selected_shape = 2
                setActive(true, rlKotak)
                setActive(false, rlPersegiPanjang)
                setActive(false, rlLingkaran)
            }
            R.id.rlPersegiPanjang -> {
                selected_shape = 3
                setActive(false, rlKotak)
                setActive(true, rlPersegiPanjang)
                setActive(false, rlLingkaran)
            }
            R.id.rlLingkaran -> {
                selected_shape = 1
                setActive(false, rlKotak)
                setActive(false, rlPersegiPanjang)
                setActive(true, rlLingkaran)
            }
        }
        invalidateIcon()
    }

    /**
     * Highlights the layouts matching the current codes; a value outside 1 to 3 leaves that group
     * as it was.
     */
    fun invalidateButton() {
        when (selected_size) {
            1 -> {
                setActive(true, rlKecil)
                setActive(false, rlBesar)
                setActive(false, rlSedang)
            }

            2 -> {
                setActive(false, rlKecil)
                setActive(false, rlBesar)
                setActive(true, rlSedang)
            }

            3 -> {
                setActive(false, rlKecil)
                setActive(true, rlBesar)
                setActive(false, rlSedang)
            }
        }
        when (selected_shape) {
            1 -> {
                setActive(false, rlKotak)
                setActive(false, rlPersegiPanjang)
                setActive(true, rlLingkaran)
            }

            2 -> {
                setActive(true, rlKotak)
                setActive(false, rlPersegiPanjang)
                setActive(false, rlLingkaran)
            }
            3 -> {
                setActive(false, rlKotak)
                setActive(true, rlPersegiPanjang)
                setActive(false, rlLingkaran)
            }
        }

        // Refreshes the shape row so the new backgrounds show.
        llShape.refreshDrawableState()
        llShape.invalidate()
    }

    /**
     * Stores the state in the layout's tag, shows or hides one tagged ImageView child, and swaps
     * the border drawable.
     */
    fun setActive(isActive: Boolean, relativeLayout: RelativeLayout) {
        relativeLayout.tag = isActive
        val count = relativeLayout.childCount
        var imageView: ImageView? = null
        for (i in 0 until count) {
            // Only ImageView children with a tag count; with several, the last one wins, and with
            // none only the background changes.
            if (relativeLayout.getChildAt(i) is ImageView && relativeLayout.getChildAt(i).tag != null)
                imageView = relativeLayout.getChildAt(i) as ImageView

        }
        if (isActive) {
            relativeLayout.setBackgroundResource(R.drawable.border_selected)
            imageView?.visibility = View.VISIBLE
        } else {
            relativeLayout.setBackgroundResource(R.drawable.border_selected_grey)
            imageView?.visibility = View.GONE

        }
        // Width 0 with weight 1 splits the row equally. The cast needs the layout to sit in a
        // LinearLayout, or it throws ClassCastException.
        relativeLayout.layoutParams.width = 0
        (relativeLayout.layoutParams as LinearLayout.LayoutParams).weight = 1f
    }

    /**
     * Only afterTextChanged does work for the watcher.
     */
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    /**
     * Fires for any of the three fields, so invalidateText re-checks all inputs for the current
     * feature.
     */
    override fun afterTextChanged(s: Editable) {
        invalidateText()
    }

    override fun setError(message: String) {

    }

    override fun destroy() {
    }

    override fun setMessage(message: String) {
    }

    /**
     * Applies a loaded table: it becomes the table edited on confirm, and its name, shape and size
     * replace the inputs. If the watcher is already attached, setText also re-runs invalidateText.
     */
    override fun setTable(masterDiningTable: MasterDiningTable) {
        this.masterDiningTable = masterDiningTable

        etNoTable.setText(masterDiningTable.NumberOrName)
        selected_shape = masterDiningTable.Shape
        selected_size = masterDiningTable.Size

        // The codes are assigned directly, so the preview and highlights are redrawn by hand.
        invalidateIcon()
        invalidateButton()
    }

    /**
     * Intent extra keys; KEY_NAME, KEY_SIZE, KEY_SHAPE and KEY_POSITION only take effect when all
     * four are given.
     */
    companion object {
        val KEY_MASTER_DINING_ID = "master_dining_id"
        val KEY_NAME = "name"
        val KEY_SIZE = "size"
        val KEY_SHAPE = "shape"
        val KEY_POSITION = "position"

    }
}
