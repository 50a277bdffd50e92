/*
 * Declares a one-line class holding a mutable, nullable MasterWaitress.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterWaitress

class EventWaitress(var data: MasterWaitress?)
