/*
 * Applies a loyalty reward to the current sale. Types 1 and 2 become a discount, type 3 adds a
 * reward item, and any other type does nothing. Both paths set sale.isAnyRewardApplied, but only
 * the discount path sets isRewardDicountApplied to true.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem

// Terapkan reward: tipe 1/2 sebagai diskon, tipe 3 sebagai item gratis.
internal class RedeemRewardAction(
        private val rewards: LoyaltyProgramRewards,
        private val fragment: CashierPhoneFragment
) : () -> Unit {
    override fun invoke() {
        when (rewards.rewardType) {
            1, 2 -> {
                fragment.receiptFragment?.refreshAdapter()
                fragment.sale.isRewardDicountApplied = true
                fragment.sale.isAnyRewardApplied = true
                fragment.setDiscountReward(MasterDiscount().apply {
                    DiscountID = 0
                    // This is the negated reward id, so a reward with id 7 gets DeviceNo -7.
                    DeviceNo = -rewards.id
                    RealDiscountID = 0
                    DiscountName = rewards.getDiscountName(fragment.requireContext())
                    SynMode = SynModeConstant.SYN_NONE
                    // The discount is truncated to an integer, and type 1 appends a percent sign.
                    // So 12.5 gives "12%" for type 1 and "12" for type 2.
                    Discount = rewards.discount.toInt().toString() + if (rewards.rewardType == 1) "%" else ""
                    IsEnabled = true
                })

                fragment.paymentFragment?.refreshListDiscount()
            }
            3 -> {
                fragment.paymentFragment?.refreshListDiscount()
                fragment.sale.isRewardDicountApplied = false
                fragment.sale.isAnyRewardApplied = true
                var itemByName = MasterItem.getItemByName(fragment.context, rewards.itemName)
                // An item found by name is reused with price 0 and the reward fields set.
                // Otherwise a bare item is built that carries only the reward name and fields.
                if (itemByName != null) {
                    itemByName.SellPrice = 0.0
                    itemByName.itemRewardID = rewards.id
                    itemByName.rewardItemQty = rewards.quantity
                    itemByName.isReward = true
                } else {
                    itemByName = MasterItem().apply {
                        itemRewardID = rewards.id
                        rewardItemQty = rewards.quantity
                        ItemName = rewards.itemName
                        isReward = true
                    }
                }
                fragment.listItemPhoneFragment?.onClickItemRewards(itemByName, 0, rewards.quantity)
            }
        }
    }
}
