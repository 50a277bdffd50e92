/*
 * Plain holder for one row of the nested sub-purchase list.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolderReceiptSubPurchase(itemView: View) : RecyclerView.ViewHolder(itemView)
