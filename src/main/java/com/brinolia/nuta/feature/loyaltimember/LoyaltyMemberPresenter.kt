/*
 * Presenter for a loyalty-member screen that reads a member's point total, point history and the
 * active reward program from local storage and hands them to the attached view. It also refreshes
 * the member's activities from the web service. The service's list is written over the stored
 * activities before the view is told loading finished, so history read after that shows server
 * data. Local reads except the point total swallow exceptions, leaving the view unchanged on
 * failure.
 */
package com.brinolia.nuta.feature.loyaltimember

import android.content.Context

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LoyaltyProgram
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MemberActivity
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.JsonModel.ResponseMemberActivities
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.Utils

import javax.inject.Inject

class LoyaltyMemberPresenter @Inject constructor(@param:ActivityContext val context: Context, rxBus: RxBus) : BasePresenter<LoyaltyMemberInterface>() {

    /**
     * Field-injected, so calling loadMemberActivities before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var ws: InterfaceWS

    fun getTotalPoint(memberID: Int) {
        mvpView?.setTotalPoint(MemberActivity.totalPointMember(memberID, context))
    }


    fun getMemberPointHistory(memberID: Int) {
        try {
            mvpView?.setHistoryDatas(MemberActivity.getActivityMember(memberID, context))
        }catch (ex: Exception) {

        }
    }

    fun getLoyaltyProgram() {
        try {
            LoyaltyProgram.getLoyaltyPrograms(context)
        }catch (ex: Exception) {

        }
    }

    fun getLoyaltyRewards() {
        try {
            LoyaltyProgramRewards.getLoyaltyRewards(context)
        }catch (ex: Exception) {

        }
    }

    fun getLoyaltyRewardProgram() {
        try {
            val dr = LoyaltyProgramRewards.getActiveRewardProgram(context)
            mvpView?.setRewardsOption(dr)
        }catch (ex: Exception) {

        }
    }

    /**
     * withLoader only controls showing the loader; both the success and error paths hide it
     * regardless.
     */
    fun loadMemberActivities(masterCustomer: MasterCustomer, withLoader: Boolean = true) {
        if(withLoader) {
            mvpView?.showLoader(true)
        }
        // The request is scoped to this device's configured outlet as well as the member.
        val outletID = GoposOptions().getOptions(context).OutletID
        disposables?.add(
                ws.GetMemberActivities(outletID, masterCustomer.MemberID).uiSubscribe(
                    IOSubscriber = { data: ResponseMemberActivities ->
                        if (!data.data.isEmpty()) {
                            // replace the locally stored activities with the server's list
                            Utils.dbTransaction(context) {
                                // Clearing first leaves the table holding exactly the server's
                                // list; an empty response skips this block, so stored activities
                                // stay.
                                MemberActivity.deleteAll(context)
                                for (databaru in data.data) {
                                    val kb = MemberActivity()
                                    // Missing numeric fields fall back to "0", so a null id
                                    // becomes 0; a non-numeric string makes toInt throw
                                    // NumberFormatException.
                                    kb.id = (databaru.id ?: "0").toInt()
                                    kb.memberID = (databaru.member_id ?: "0").toInt()
                                    kb.programID = (databaru.program_id ?: "0").toInt()
                                    kb.pointQty = (databaru.point_qty ?: "0").toInt()
                                    // Missing text fields are stored as empty strings, not null.
                                    kb.activityDate = databaru.activity_date ?: ""
                                    kb.note = databaru.note ?: ""
                                    kb.rewardID = (databaru.reward_id ?: "0").toInt()
                                    kb.insert(context)
                                }
                                null
                            }
                        }
                        mvpView?.showLoader(false)
                        mvpView?.looadMemberActivityFinished()
                    },
                    HandleError = { throwable: Throwable ->
                        mvpView?.showLoader(false)
                        mvpView?.setError(throwable.message.toString())
                    }))
    }

    /**
     * Initial setup only loads the reward options; totals and history are fetched by separate
     * calls.
     */
    fun initDatas() {
        getLoyaltyRewardProgram()
    }

}
