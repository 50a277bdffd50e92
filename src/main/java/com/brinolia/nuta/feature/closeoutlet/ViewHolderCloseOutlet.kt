/*
 * Holds the item view for AdapterCloseOutlet rows. It declares no fields or behavior of its own.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderCloseOutlet(itemView: View): RecyclerView.ViewHolder(itemView){}
