/*
 * Applies a loyalty reward to the cashier when invoked as a no-argument function. Types 1 and 2
 * become a reward MasterDiscount, type 3 becomes a reward item sent to the item list, and any
 * other type does nothing. Each fragment step uses a safe call, so a missing receipt, payment or
 * list fragment is skipped.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem

internal class RedeemRewardAction(
    private val rewards: LoyaltyProgramRewards,
    private val fragment: CashierFragment,
) : () -> Unit {
    override fun invoke() {
        when (rewards.rewardType) {
            1, 2 -> {
                fragment.receiptFragment?.refreshAdapter()
                fragment.sale.apply {
                    isRewardDicountApplied = true
                }

                val rewardDiscount = MasterDiscount().apply {
                    DiscountID = 0
                    // Negating the reward id makes DeviceNo negative for any positive id (id 7
                    // gives -7), which is the kind of value RemoveRewardDiscountFilter tests
                    // DiscountDeviceNo for.
                    DeviceNo = -rewards.id
                    RealDiscountID = 0
                    DiscountName = rewards.getDiscountName(fragment.requireContext())
                    SynMode = SynModeConstant.SYN_NONE
                    // toInt truncates, so a discount of 12.9 gives "12%" for type 1 and "12" for
                    // type 2.
                    Discount = "${rewards.discount.toInt()}${if (rewards.rewardType == 1) "%" else ""}"
                    IsEnabled = true
                }

                fragment.setDiscountReward(rewardDiscount)

                fragment.paymentFragment?.refreshListDiscount()
            }
            3 -> {
                fragment.paymentFragment?.refreshListDiscount()

                fragment.sale.apply {
                    isRewardDicountApplied = false
                }

                // A found item has its SellPrice set to 0.0, while the item built when the lookup
                // returns null carries only the name and reward fields.
                val newRewardItemDetail = MasterItem.getItemByName(fragment.context, rewards.itemName)?.apply {
                    SellPrice = 0.0
                    itemRewardID = rewards.id
                    rewardItemQty = rewards.quantity
                    isReward = true
                } ?: MasterItem().apply {
                    itemRewardID = rewards.id
                    rewardItemQty = rewards.quantity
                    ItemName = rewards.itemName
                    isReward = true
                }

                fragment.listItemFragment?.onClickItemRewards(
                    newRewardItemDetail,
                    rewards.quantity,
                )
            }
        }
    }
}
