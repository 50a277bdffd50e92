/*
 * Defines the callbacks a loyalty-member screen implements to receive the point total, activity
 * history, reward options, a finished-loading signal and loader visibility.
 */
package com.brinolia.nuta.feature.loyaltimember

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MemberActivity

interface LoyaltyMemberInterface : BaseInterface {
    fun setTotalPoint(total: Int)
    fun setHistoryDatas(datas : List<MemberActivity>)
    fun setRewardsOption(datas: List<LoyaltyProgramRewards>)
    fun looadMemberActivityFinished()
    fun showLoader(stats: Boolean)
}
