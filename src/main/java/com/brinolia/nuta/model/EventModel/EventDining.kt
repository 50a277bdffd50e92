/*
 * Groups a dining area with its table details and a pax count.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.SaleDiningTableDetail

class EventDining(val masterArea: MasterArea, val tables: ArrayList<SaleDiningTableDetail>, val pax: Int)
