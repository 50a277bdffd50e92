/*
 * Wraps a single customer record that callers may leave null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.MasterCustomer

class EventFinanceAddCustomer(var data: MasterCustomer?)
