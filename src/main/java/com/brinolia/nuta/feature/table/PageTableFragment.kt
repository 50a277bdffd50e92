/*
 * Shows the dining tables of one area as an 8-column grid and turns taps on them into calls on a
 * PickerTableInterface that holds the current sale's tables, person count and chosen area.
 * newInstance has to fill the area, table list, interface and page index before the view is built,
 * because binding reads them. initProperties attaches the grid layout and AdapterTable, and
 * onBindViewHolder then sets each cell's drawable, tint, count badge and click listener from the
 * interface's state. Clicks move through mode_select: a tap in NORMAL mode opens the shared
 * PaxDialog, whose move or combine choice switches the mode and shows the tvTitle prompt. The next
 * tap on a table in that mode hides the prompt, goes back to NORMAL and adds that table.
 */
package com.brinolia.nuta.feature.table

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.ConfirmDiningDialog
import com.brinolia.nuta.dialog.PaxDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import java.util.ArrayList

class PageTableFragment : BaseFragment() {
    /**
     * Created in initProperties and attached to the grid there; it stays null until then.
     */
    var adapterTable: AdapterTable? = null
    /**
     * Set only by newInstance. getItemCount and onBindViewHolder read it, so using the adapter
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var diningTables: ArrayList<MasterDiningTable>
    lateinit var gridLayoutManager: GridLayoutManager
    var haveSelected = false
    /**
     * When this is null, binding sets only the image and label: no tint, badge or click listener.
     */
    var mInterface: PickerTableInterface? = null
    lateinit var masterArea: MasterArea
    lateinit var paxDialog: PaxDialog
    /**
     * Page index given to newInstance. It is passed to addMasterDining next to the cell's adapter
     * position.
     */
    var position = 0
    /**
     * Set to false when a bound cell is the first table of the sale, and back to true by every
     * dialog callback and every completed move or combine tap.
     */
    var set = true

    /**
     * NORMAL opens dialogs on tap. MOVE and COMBINE mean the next table tapped finishes the
     * pending move or combine.
     */
    enum class MODE_SELECT {
        NORMAL,
        COMBINE,
        MOVE
    }
    /**
     * One field for the whole fragment, so a mode set from one cell's dialog governs the next tap
     * on any cell of this page.
     */
    var mode_select = MODE_SELECT.NORMAL

    /**
     * The RecyclerView is taken from requireView(), so this only works once the fragment's view
     * exists.
     */
    override fun initProperties(view: View) {
        gridLayoutManager = GridLayoutManager(context, 8)
        adapterTable = AdapterTable()
        // One dialog for every cell; each click sets its mode (OPTIONS or COUNT) just before show.
        paxDialog = PaxDialog(childFragmentManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterTable
    }

    override fun initInjection(activity: BaseActivity) {}
    override fun initLayout(): Int {
        return R.layout.fragment_page_table
    }

    override fun applyRestriction(user: User?) {}
    override fun destroy() {}

    inner class ViewHolderTable(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterTable : RecyclerView.Adapter<ViewHolderTable>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTable {
            return ViewHolderTable(LayoutInflater.from(parent.context).inflate(R.layout.item_area, parent, false))
        }

        override fun getItemCount(): Int {
            return diningTables.size
        }

        /**
         * A fresh SaleDiningTableDetail is built on every bind. It serves as the key tested
         * against the sale's tables and as the value passed to addMasterDining.
         */
        override fun onBindViewHolder(holder: ViewHolderTable, position: Int) {
            val diningTable = diningTables[position]
            val detail = SaleDiningTableDetail()
            // goposOptions comes from BaseFragment.
            detail.DeviceNo = goposOptions.DeviceNo
            detail.DiningTableID = diningTable.RealTableID
            detail.DiningTableDeviceNo = diningTable.DeviceNo
            detail.NumberOrName = diningTable.NumberOrName
            detail.DiningTable = diningTable
            // Shape digit followed by size digit selects the table drawable
            var res = R.drawable.table_small_square
            // Worked example: Shape 3 and Size 2 join into "32" and pick table_medium_rectangel. A
            // pair not listed, such as "41", keeps the small-square default.
            when ("" + diningTable.Shape + diningTable.Size) {
                "11" -> res = R.drawable.table_small_circle
                "12" -> res = R.drawable.table_medium_circle
                "13" -> res = R.drawable.table_large_circle
                "21" -> res = R.drawable.table_small_square
                "22" -> res = R.drawable.table_medium_square
                "23" -> res = R.drawable.table_large_square
                "31" -> res = R.drawable.table_small_rectangle
                "32" -> res = R.drawable.table_medium_rectangel
                "33" -> res = R.drawable.table_large_rectangel
            }
            Log.e("Meja " + diningTable.NumberOrName, "" + diningTable.Shape + diningTable.Size)
            holder.itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(res)
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = diningTable.NumberOrName
            // The tag records whether this table is in the current sale. Click handlers read it
            // back when the tap happens, not when it is bound.
            holder.itemView.tag = false
            // The local copy lets the compiler treat the interface as non-null inside the
            // listeners built below.
            val inter = mInterface
            if (inter != null) {
                // contains uses SaleDiningTableDetail's equals, so a match depends on how that
                // class compares the fields set above.
                if (inter.getSalesDiningTables().contains(detail)) {
                    // Only the first sale table shows the person count. Other selected tables fall
                    // to the else branch and hide the badge but keep the selected tint.
                    val salesDiningTable = inter.getSalesDiningTables()[0]
                    if (detail.DiningTableID == salesDiningTable.DiningTableID && detail.DiningTableDeviceNo == salesDiningTable.DiningTableDeviceNo) {
                        set = false
                        holder.itemView.findViewById<TextView>(R.id.indicator).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.indicator).text = (inter.countPerson().toString())
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.indicator).visibility = View.GONE
                    }
                    holder.itemView.tag = true
                    // Binding a selected table also tells the interface that this page's area
                    // holds the sale.
                    mInterface?.setMasterArea(masterArea)
                    Log.e("Meja" + diningTable.NumberOrName, "Biru")
                    ImageViewCompat.setImageTintList(holder.itemView.findViewById(R.id.ivImage), ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, R.color.biru)))
                } else {
                    holder.itemView.tag = false
                    holder.itemView.findViewById<TextView>(R.id.indicator).visibility = View.GONE
                    // The green tint is set only when the current tint list is not already equal
                    // to it.
                    if (ImageViewCompat.getImageTintList(holder.itemView.findViewById<ImageView>(R.id.ivImage)) != ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, R.color.table_green))) {
                        Log.e("Meja" + diningTable.NumberOrName, "Hijau")
                        ImageViewCompat.setImageTintList(holder.itemView.findViewById(R.id.ivImage), ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, R.color.table_green)))
                    }
                }
                // Tables not booked always get a listener. What it does depends on the tag and
                // mode at tap time.
                if (!diningTable.HasBeenBooked) {
                    holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(view: View?) {
                            super.onClick(view)
                            if (mode_select == MODE_SELECT.NORMAL) {
                                Log.e("mode","normal")
                                // The table is already in the sale, so the options dialog opens,
                                // but only once the interface has an area.
                                if (holder.itemView.tag as Boolean) {
                                    if (inter.getMasterArea() != null) {
                                        paxDialog.mode = PaxDialog.MODE.OPTIONS
                                        paxDialog.show(inter.countPerson(), object : PaxDialog.PaxDialogInterface {
                                            override fun setCount(pax: Int) {
                                                set = true
                                                inter.setCountPerson(pax)
                                                inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                            }

                                            // The table is removed from the sale first. The table
                                            // chosen next is added by the MOVE branch below.
                                            override fun moveTable() {
                                                set = true
                                                inter.removeMasterDining(detail)
                                                mode_select = MODE_SELECT.MOVE
                                                // mode_select was just set to MOVE, so this shows
                                                // the move prompt.
                                                requireView().findViewById<TextView>(R.id.tvTitle).text = if (mode_select == MODE_SELECT.COMBINE)"Silakan pilih mau gabung dengan meja mana." else "Silakan pilih mau pindah ke meja mana."
                                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                                            }

                                            override fun combineTable() {
                                                set = true
                                                mode_select = MODE_SELECT.COMBINE
                                                // Unlike moveTable, combineTable keeps the current
                                                // table, so the next tap adds a second one.
                                                requireView().findViewById<TextView>(R.id.tvTitle).text = if (mode_select == MODE_SELECT.COMBINE)"Silakan pilih mau gabung dengan meja mana." else "Silakan pilih mau pindah ke meja mana."
                                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                                            }
                                        })
                                    }
                                } else {
                                    // From here on the tapped table is not in the sale.
                                    val interArea = inter.getMasterArea()
                                    if (interArea != null) {
                                        // Same area as the sale: the dialog gets the table itself,
                                        // and its choices decide whether the table replaces or
                                        // joins the selection.
                                        if (interArea.AreaID == masterArea.AreaID) {
                                            paxDialog.mode = PaxDialog.MODE.OPTIONS
                                            paxDialog.show(inter.countPerson(), diningTable, object : PaxDialog.PaxDialogInterface {
                                                override fun setCount(pax: Int) {
                                                    set = true
                                                    inter.setCountPerson(pax)
                                                    inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                                }

                                                // Clearing before adding leaves this table as the
                                                // only one selected. combineTable below adds without
                                                // clearing.
                                                override fun moveTable() {
                                                    set = true
                                                    inter.clearMasterDining()
                                                    inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                                }

                                                override fun combineTable() {
                                                    set = true
                                                    inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                                }
                                            })
                                        } else if (inter.getSalesDiningTables().size == 0) {
                                            // Only onYa adds the table. onKembali leaves the
                                            // interface untouched.
                                            ConfirmDiningDialog()
                                                    .setMessage("Apakah anda ingin memindahkan pengunjung di Area " + interArea.AreaName + " Meja No " + inter.getRemoveMasterDining() + " ke Area " + masterArea.AreaName + " Meja " + diningTable.NumberOrName + " ? ")
                                                    .setInterface(object : ConfirmDiningDialog.ConfirmDiningDialogInterface {
                                                        override fun onYa() {
                                                            inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                                        }

                                                        override fun onKembali() {}
                                                    })
                                                    .show(childFragmentManager,"ConfirmDiningDialog")
                                        } else {
                                            // Another area with sale tables: the message names the
                                            // first sale table as the source.
                                            ConfirmDiningDialog()
                                                    .setMessage("Apakah anda ingin memindahkan pengunjung di Area " + interArea.AreaName + " Meja No " + inter.getSalesDiningTables()[0].DiningTable.NumberOrName + " ke Area " + masterArea.AreaName + " Meja " + diningTable.NumberOrName + " ? ")
                                                    .setInterface(object : ConfirmDiningDialog.ConfirmDiningDialogInterface {
                                                        override fun onYa() {
                                                            inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                                        }

                                                        override fun onKembali() {}
                                                    })
                                                    .show(childFragmentManager,"ConfirmDiningDialog")
                                        }
                                    } else {
                                        // No area chosen yet, so the dialog only asks for the
                                        // person count. The move and combine callbacks change
                                        // nothing in the interface.
                                        paxDialog.mode = PaxDialog.MODE.COUNT
                                        paxDialog.show(inter.countPerson(), object : PaxDialog.PaxDialogInterface {
                                            override fun setCount(pax: Int) {
                                                set = true
                                                inter.setCountPerson(pax)
                                                inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                            }

                                            override fun moveTable() {
                                                set = true
                                            }

                                            override fun combineTable() {
                                                set = true
                                            }
                                        })
                                    }
                                }
                            }else if (mode_select == MODE_SELECT.MOVE) {
                                Log.e("mode","move")
                                set = true
                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                                mode_select = MODE_SELECT.NORMAL
                                inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                            }else if (mode_select == MODE_SELECT.COMBINE) {
                                Log.e("mode","combine")
                                set = true
                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                                mode_select = MODE_SELECT.NORMAL
                                inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                            }


                        }
                    })
                } else { //Sudah dibooking
                    // A booked table stays usable only if it belongs to the current sale. Then it
                    // gets the same options and move or combine handling as a selected table.
                    if (holder.itemView.tag as Boolean) {
                        holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                            override fun onSingleClick(view: View?) {
                                super.onClick(view)
                                Log.e("tag", "true")
                                if (mode_select == MODE_SELECT.NORMAL) {
                                    Log.e("mode","normal")
                                    // With no area on the interface, a NORMAL tap on this booked
                                    // table does nothing.
                                    if (inter.getMasterArea() != null) {
                                        paxDialog.mode = PaxDialog.MODE.OPTIONS
                                        paxDialog.show(inter.countPerson(), object : PaxDialog.PaxDialogInterface {
                                            override fun setCount(pax: Int) {
                                                set = true
                                                inter.setCountPerson(pax)
                                                inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                            }

                                            override fun moveTable() {
                                                set = true
                                                inter.removeMasterDining(detail)
                                                mode_select = MODE_SELECT.MOVE
                                                requireView().findViewById<TextView>(R.id.tvTitle).text = if (mode_select == MODE_SELECT.COMBINE)"Silakan pilih mau gabung dengan meja mana." else "Silakan pilih mau pindah ke meja mana."
                                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                                            }

                                            override fun combineTable() {
                                                set = true
                                                mode_select = MODE_SELECT.COMBINE
                                                requireView().findViewById<TextView>(R.id.tvTitle).text = if (mode_select == MODE_SELECT.COMBINE)"Silakan pilih mau gabung dengan meja mana." else "Silakan pilih mau pindah ke meja mana."
                                                requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                                            }
                                        })
                                    }
                                } else if (mode_select == MODE_SELECT.MOVE) {
                                    Log.e("mode","move")
                                    set = true
                                    requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                                    mode_select = MODE_SELECT.NORMAL
                                    inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                }else if (mode_select == MODE_SELECT.COMBINE) {
                                    Log.e("mode","combine")
                                    set = true
                                    requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                                    mode_select = MODE_SELECT.NORMAL
                                    inter.addMasterDining(detail, masterArea, this@PageTableFragment.position, position)
                                }
                            }
                        })
                    } else {
                        // Booked by something outside the current sale: the listener is cleared so
                        // taps are ignored, and the cell gets the nuta_yellow tint.
                        holder.itemView.setOnClickListener(null)
                        holder.itemView.findViewById<TextView>(R.id.indicator).visibility = View.GONE
                        Log.e("Meja" + diningTable.NumberOrName, "Kuning")
                        ImageViewCompat.setImageTintList(holder.itemView.findViewById(R.id.ivImage), ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, R.color.nuta_yellow)))
                    }
                }
            }
        }

        /**
         * Only delegates to the base class.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
        }
    }


    companion object {
        /**
         * The fields are assigned directly on the new instance rather than passed as fragment
         * arguments, so they exist only on the object returned here.
         */
        fun newInstance(index: Int, masterArea: MasterArea, diningTables: ArrayList<MasterDiningTable>, mInterface: PickerTableInterface?): PageTableFragment {
            val fragment = PageTableFragment()
            fragment.masterArea = masterArea
            fragment.diningTables = diningTables
            fragment.mInterface = mInterface
            fragment.position = index
            return fragment
        }
    }
}
