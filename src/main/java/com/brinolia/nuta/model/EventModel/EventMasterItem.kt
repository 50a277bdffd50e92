/*
 * Carries an item, the View showing it and its list position.
 */
package com.brinolia.nuta.model.EventModel

import android.view.View
import com.brinolia.nuta.dataclass.MasterItem

class EventMasterItem(var masterItem: MasterItem, var itemView: View, var position: Int)
