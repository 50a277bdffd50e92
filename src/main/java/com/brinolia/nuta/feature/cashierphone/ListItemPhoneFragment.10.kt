package com.brinolia.nuta.feature.cashierphone

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.onLoad
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale
import kotlin.math.abs

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener, PrinterExecution.PrinterExecutionInterface  {
    lateinit var lifecycleOwner: LifecycleOwner

    override fun RefreshListItems(text: String) {
        Log.e("listitemphone", "hai $text")
        if (isResumed) {
            if (requireActivity() is TransaksiPhoneActivity) {
                (activity as TransaksiPhoneActivity).searchText = text

            } else {
                searchText = text
            }
            refreshData()
        }
    }

    class ViewHolderItemGrid(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AdapterListItem : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

        private lateinit var context: Context
        private lateinit var masterItems: List<MasterItem>
        private var setListSpan: Int = 0
        private var isGrid: Boolean = false

        override fun getItemCount(): Int {
            // One extra cell after the real items is the trailing "+" cell; positions 0..size-1
            // map to masterItems, position size is the extra one.
            return masterItems.size + 1
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            Log.e("listitemphone", "Mulai BindViewHolder")
            var item : MasterItem

            // Runs before the trailing-cell check, so for position == masterItems.size this
            // indexing throws IndexOutOfBoundsException; the "+" cell branch below is only reached
            // if masterItems[size] somehow exists.
            item = masterItems[position]


            // Real item cells take this branch; the else branch sets up the trailing "+" cell by
            // showing rlPlus and hiding rlNormal and the edit and remove buttons.
            if (masterItems.size != position) {
                if (viewHolder is ViewHolderItemGrid) {
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlNormal).visible()

                    viewHolder.itemView.findViewById<TextView>(R.id.tvItemNameGrid).text = item.ItemName

                    // Ingredients and products are reloaded on every bind so that Details_Products
                    // is current before the recipe text and the minus and note handlers read it.
                    item.RefreshIngredients(context)
                    item.RefreshProducts(context)
                    var resepText = ""
                    // The loop variable shadows the outer item, so inside the loop `item` is a
                    // product detail, not the MasterItem being bound.
                    for (item in item.Details_Products) {
                        val itemVariant = MasterVariant.getVarianByID(context, item.VariantID, item.VariantDeviceNo)
                        val varianText = itemVariant.VarianName
                        // Each entry ends with ", " and dropLast(2) later strips the last one,
                        // e.g. "1 Tea, 2 Rice - Large, " becomes "1 Tea, 2 Rice - Large". abs is
                        // applied so a negative QtyNeed shows as positive.
                        resepText += if (varianText == "")
                            "${util.formatDecimalToPrice(context, abs(item.QtyNeed))} ${item.Ingredients.ItemName}, "
                        else
                            "${util.formatDecimalToPrice(context, abs(item.QtyNeed))} ${item.Ingredients.ItemName} - ${varianText}, "
                    }

                    // Only items whose Unit contains "#PAKET#" (case-insensitive) show the recipe
                    // line; the other branch also clears the text so a recycled holder keeps no
                    // stale value.
                    if (item.Unit.uppercase(Locale.ROOT).contains("#PAKET#")){
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.visible()
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.text = resepText.dropLast(2)
                    }
                    else {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.gone()
                        viewHolder.itemView.findViewById<TextView>(R.id.tvItemDetailNameGrid)?.text = ""
                    }

                    viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.text = util.formatDecimalToPrice(context, item.Quantity)
                    // The count is shown for any non-zero quantity, including negative values,
                    // while the note icon, border and minus button need a quantity strictly above
                    // zero.
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.visibleIf(item.Quantity != 0.0)

                    viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.visibleIf(item.Quantity > 0.0)
                    viewHolder.itemView.findViewById<View>(R.id.border3)?.visibleIf(item.Quantity > 0.0)
                    viewHolder.itemView.findViewById<ImageView>(R.id.btn_minus)?.visibleIf(item.Quantity > 0.0)


                    // The note icon is green when the item has a note and dark gray when Note is
                    // empty.
                    viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.changeColor(
                        if (item.Note != "")
                            R.color.nuta_green
                        else
                            R.color.gray_dark
                    )

                    if (item.OutOfStock) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = context.getString(R.string.stok_habis)
                        viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.red))
                    } else {
                        // With more than one variant, the first variant's SellPrice is shown
                        // instead of the item's own price.
                        if (item.Details_Varian.size > 1) {
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = item.Details_Varian[0].SellPrice.toRp(viewHolder.itemView.context, true)
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.nuta_black))
                        } else {
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).text = item.SellPrice.toRp(viewHolder.itemView.context, true)
                            viewHolder.itemView.findViewById<TextView>(R.id.tvPriceGrid).setTextColor(ContextCompat.getColor(context, R.color.nuta_black))
                        }
                    }


                    if (item.ImageLink != null && item.ImageLink.length > 0) {

                        // The tag of tv_count remembers which image link is already loaded into this holder
                        if (viewHolder.itemView.findViewById<TextView>(R.id.tv_count) != null && viewHolder.itemView.findViewById<TextView>(
                                R.id.tv_count
                            )?.tag != null
                        ) {
                            // The image is reloaded only when the link differs from the one
                            // recorded in the tag, so rebinding the same item skips another load.
                            if (viewHolder.itemView.findViewById<TextView>(R.id.tv_count).tag.toString() != item.ImageLink
                            ) {
                                // From Android 10 (Q) the app-specific external pictures folder is
                                // used; older versions use the shared public pictures folder.
                                // ImageLink is appended directly, so it needs its own leading
                                // separator.
                                var directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + item.ImageLink
                                } else {
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + item.ImageLink
                                }
                                val file = File(directory)
                                viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                                    .onLoad(context, Uri.fromFile(file).toString())
                                viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = item.ImageLink
                            }
                        } else {

                            var directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + item.ImageLink
                            } else {
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + item.ImageLink
                            }
                            val file = File(directory)
                            viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                                .onLoad(context, Uri.fromFile(file).toString())
                            viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = item.ImageLink
                        }
                        viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.gone()
                    } else {
                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid)
                            .setImageResource(R.drawable.item_no_pict)
                        // Clearing the tag makes the next bind with an image link load it again
                        // instead of comparing against a stale link.
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_count)?.tag = ""
                        // The placeholder text is the first two characters of the name, or the
                        // single character for one-letter names; an empty ItemName would throw
                        // here.
                        if (item.ItemName.length >= 2)
                            viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.text =
                                item.ItemName.substring(0, 2)
                        else
                            viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.text =
                                item.ItemName.get(0).toString()

                        viewHolder.itemView.findViewById<TextView>(R.id.imgGrid)?.visible()
                    }



                    // In list mode the image width and row height scale with setListSpan; e.g.
                    // image_size 40 and span 2 give width 80 and height 80 plus the gap dimension.
                    if (!isGrid) {
                        val imageSize = context.resources.getDimension(R.dimen.image_size).toInt()

                        val btnSize = context.resources.getDimension(R.dimen.gap).toInt()

                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivImageGrid).layoutParams.width = imageSize * setListSpan
                        viewHolder.itemView.findViewById<View>(R.id.relativeLayout).layoutParams.height = (imageSize * setListSpan) + (btnSize)
                    }


                }



                viewHolder.itemView.findViewById<ImageView>(R.id.btn_minus)?.setOnClickListener {
                    if (item.Details_Products.isEmpty())
                        subItem(item, context, viewHolder, lifecycleScope)
                    else
                        GlobalScope.launch(Dispatchers.Main) {

                            clearDetails(item, 0)
                            subItem(item, context, viewHolder, lifecycleScope)

                        }
                }

                viewHolder.itemView.findViewById<ImageView>(R.id.imvKeterangan)?.setOnClickListener {
                    if (item.Details_Products.isEmpty())
                        subItem(item, context, viewHolder, lifecycleScope)
                    else{
                        GlobalScope.launch(Dispatchers.Main) {

                            clearDetails(item, 0)
                            subItem(item, context, viewHolder, lifecycleScope)

                    }

                    }
                    // itemClicked runs immediately after the coroutine is launched, without
                    // waiting for clearDetails and subItem to finish.
                    itemClicked(item, position, viewHolder, true)
                }

            } else {
                if (viewHolder is ViewHolderItemGrid) {
                    val itemView2 = viewHolder.itemView
                    itemView2.findViewById<LinearLayout>(R.id.rlPlus).visible()
                    itemView2.findViewById<RelativeLayout>(R.id.rlNormal).gone()
                    itemView2.findViewById<ImageView>(R.id.btnEdit).gone()
                    itemView2.findViewById<ImageView>(R.id.btnRemove).gone()

                }
            }

        }

        override fun getItemViewType(position: Int): Int {
            // Must agree with getItemCount: only the last position (index == masterItems.size)
            // gets view type 1, every other position gets 0.
            return if (position == masterItems.size)
                1
            else
                0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


            // Both view types use ViewHolderItemGrid, so the `is ViewHolderItemGrid` checks in
            // onBindViewHolder always pass; only the inflated layout differs.
            return when (viewType) {
                0 -> ViewHolderItemGrid(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_cashier_grid_small, parent, false)
                )

                else -> ViewHolderItemGrid(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_cashier_grid_plus_remove, parent, false)
                )
            }

        }
    }
}
