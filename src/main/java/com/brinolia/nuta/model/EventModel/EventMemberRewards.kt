/*
 * Pairs a customer with a loyalty rewards record; either may be null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterCustomer

class EventMemberRewards(var data: MasterCustomer?, var rewards: LoyaltyProgramRewards?)
