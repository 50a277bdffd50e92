package com.brinolia.nuta.feature.cashier

import android.view.View
import android.widget.TextView
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dialog.SessionQRListDialog
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * Tap on a tile of the item grid: the trailing "+" tile adds an item, any other tile picks its
 * item. Taps are ignored while the grid is in edit (shake) mode.
 */
internal class GridClickListener(
    private val holder: ListItemFragment.ViewHolderItemGrid,
    private val adapter: ListItemFragment.AdapterListItem
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        val position = holder.adapterPosition
        if (position == adapter.masterItems.size) {
            adapter.adapterListItemInterface?.onAddItem()
            return
        }
        if (adapter.isShake || position !in adapter.masterItems.indices) return
        adapter.adapterListItemInterface?.onClickItem(adapter.masterItems[position], holder.itemView, position)
    }
}

/** Tap on a row of the item list; the trailing row has no item and is ignored, as in edit mode. */
internal class FlatClickListener(
    private val holder: ListItemFragment.ViewHolderItemFlat,
    private val adapter: ListItemFragment.AdapterListItem
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        val position = holder.adapterPosition
        if (adapter.isShake || position !in adapter.masterItems.indices) return
        adapter.adapterListItemInterface?.onClickItem(adapter.masterItems[position], holder.itemView, position)
    }
}

/** The edit button of a grid tile. */
internal class EditClickListener(
    private val holder: ListItemFragment.ViewHolderItemGrid,
    private val adapter: ListItemFragment.AdapterListItem
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        val position = holder.adapterPosition
        if (position !in adapter.masterItems.indices) return
        adapter.adapterListItemInterface?.onEditItem(adapter.masterItems[position], holder.itemView, position)
    }
}

/** The remove button of a grid tile (shown in delete mode): removes that one item. */
internal class RemoveClickListener(
    private val holder: ListItemFragment.ViewHolderItemGrid,
    private val adapter: ListItemFragment.AdapterListItem
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        val position = holder.adapterPosition
        if (position !in adapter.masterItems.indices) return
        adapter.adapterListItemInterface?.onRemoveItem(adapter.masterItems[position], holder.itemView, position, false)
    }
}

/**
 * What the long-press option dialog does for one item: edit it, start moving the items, start
 * picking items to delete, or delete every item shown.
 */
internal open class ItemOptionListener(
    private val adapter: ListItemFragment.AdapterListItem,
    private val item: () -> MasterItem?,
    private val position: () -> Int,
    private val view: View
) : DialogListItemOption.InterfaceDialogListItem {
    override fun onEdit() {
        adapter.adapterListItemInterface?.onEditItem(item(), view, position())
    }

    override fun onChangePosition() {
        adapter.onChangePosition = true
        adapter.setShake(true)
        adapter.adapterListItemInterface?.setDraggable(true)
    }

    override fun onPartiallyDelete() {
        adapter.onParticullarDelete = true
        adapter.setShake(true)
    }

    override fun onParticularDelete() {
        adapter.adapterListItemInterface?.onRemoveItem(item(), view, position(), false)
    }

    override fun onDeleteAll() {
        adapter.adapterListItemInterface?.onRemoveItem(null, null, null, true)
    }
}

/** Long press on a grid tile. */
internal class GridOptionListener(
    holder: ListItemFragment.ViewHolderItemGrid,
    adapter: ListItemFragment.AdapterListItem,
    view: View
) : ItemOptionListener(
    adapter,
    { adapter.masterItems.getOrNull(holder.adapterPosition) },
    { holder.adapterPosition },
    view
)

/** Long press on a row of the item list, for the item read back from storage. */
internal class FlatOptionListener(
    item: MasterItem,
    adapter: ListItemFragment.AdapterListItem,
    position: Int,
    view: View,
    anchor: View
) : ItemOptionListener(adapter, { item }, { position }, anchor)

/** Opens the list of QR ordering sessions. */
internal class ListQrSessionClickListener(
    private val button: TextView,
    private val fragment: ListItemFragment
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        showSessionDialog(fragment, SessionQRListDialog())
    }
}

/** Opens the QR session dialog ready to create a session. */
internal class CreateQrSessionClickListener(
    private val button: TextView,
    private val fragment: ListItemFragment
) : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        showSessionDialog(fragment, SessionQRListDialog.newInstance(true) {})
    }
}

/** Only one session dialog stays open: one already shown under the tag is closed first. */
private fun showSessionDialog(fragment: ListItemFragment, dialog: SessionQRListDialog) {
    val fragmentManager = fragment.activity?.supportFragmentManager ?: return
    (fragmentManager.findFragmentByTag("Info MyNutapos Session") as? SessionQRListDialog)?.dismiss()
    dialog.show(fragmentManager, "Info MyNutapos Session")
}

/** Orders items by name, ignoring case. */
internal class ClearSearchFormComparator : Comparator<MasterItem> {
    override fun compare(o1: MasterItem, o2: MasterItem): Int =
        compareValues(o1.ItemName.uppercase(), o2.ItemName.uppercase())
}
