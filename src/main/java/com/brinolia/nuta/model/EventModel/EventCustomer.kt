/*
 * Event carrying one customer, which may be null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCustomer

class EventCustomer (var data : MasterCustomer?)
