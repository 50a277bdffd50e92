/*
 * Bare holder for a history row; HistoryAdapter finds the child views through itemView.
 */
package com.brinolia.nuta.feature.supplier

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
