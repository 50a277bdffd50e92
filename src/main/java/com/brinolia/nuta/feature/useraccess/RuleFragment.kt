/*
 * Lists one user's job permissions (PekerjaanUser) as switches and saves each toggle right away
 * through the presenter. loadRule requests the rules for the host's current user and access label,
 * and the presenter answers through setRules. A switch change travels through
 * InterfaceRuleFragment to saveRule. The successAddUser callback reloads the rules, refreshes
 * login data when the edited user matches the one given to applyRestriction, and publishes a
 * refresh event. Errors show an alert whose dismissal reloads the rules.
 */
package com.brinolia.nuta.feature.useraccess

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.setting.SettingUserAccessInterface
import com.brinolia.nuta.model.EventModel.EventRefresh
import com.brinolia.nuta.model.PekerjaanUser
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class RuleFragment(var settingUserAccessInterface: SettingUserAccessInterface) : BaseFragment(),
    UserAccessInterface {
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterRule: AdapterRule

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Set by applyRestriction and compared with the host's edited user in successAddUser.
     */
    private var user: User? = null

    @Inject
    lateinit var userAccessPresenter: UserAccessPresenter
    override fun applyRestriction(user: User?) {
        this.user = user
    }

    override fun initInjection(activity: BaseActivity) {
        (getActivityComponent())?.inject(this)
        userAccessPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_rule
    }

    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterRule = AdapterRule()
        // Bridges adapter toggles to the presenter, always saving against the host's user at the
        // moment of the toggle.
        adapterRule.interfaceRuleFragment = object : InterfaceRuleFragment {
            override fun setRule(pekerjaanUser: PekerjaanUser) {
                userAccessPresenter.saveRule(settingUserAccessInterface.getUser(), pekerjaanUser)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterRule
    }

    /**
     * Results come back through setRules, or through setError on failure.
     */
    fun loadRule() {
        userAccessPresenter.loadRule(
            settingUserAccessInterface.getUser(),
            settingUserAccessInterface.getHakAkses()
        )
    }

    override fun destroy() {
        userAccessPresenter.detachView()
    }

    override fun setHakAkses(hakakses: List<String>) {}
    override fun setUsers(users: List<User>) {}
    /**
     * The adapter keeps this same list and mutates its PekerjaanUser objects when switches are
     * toggled.
     */
    override fun setRules(rules: ArrayList<PekerjaanUser>) {
        adapterRule.rules = rules
        adapterRule.notifyDataSetChanged()
    }

    override fun successAddUser() {
        // Returns without reloading when applyRestriction gave no user or the host has no user.
        val user = user ?: return
        val settingUser = settingUserAccessInterface.getUser() ?: return
        // Changing the logged-in user's own rules requires refreshing the session data
        if (user.RealUserID == settingUser.RealUserID && user.DeviceNo == settingUser.DeviceNo) {
            LoginHelper.getInstance().refreshData(context)
            loadRule()
            Log.d(
                TAG,
                "successAddUser: " + LoginHelper.getInstance()
                    .user.AllowKasir + ", " + LoginHelper.getInstance().user.AllowSimpanOrder + ", " + LoginHelper.getInstance().user.AllowBayar
            )
        } else {
            loadRule()
        }
        // Published on both branches.
        rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftLabel))
    }

    override fun successDeleteUser() {}

    override fun successChangeRule() {}

    override fun setMessage(message: String) {
        util.Alert(requireContext(), message, false)
    }

    override fun setError(message: String) {
        // Dismissing the error alert reloads the rules, so the switches return to the loaded
        // state.
        util.Alert(context, message) { dialog, which ->
            dialog.dismiss()
            loadRule()
        }
    }

    class ViewHolderRule(itemView: View) : RecyclerView.ViewHolder(itemView)

    class AdapterRule : RecyclerView.Adapter<ViewHolderRule>() {
        var rules: ArrayList<PekerjaanUser> = ArrayList()
        /**
         * Maps rule name to its allowed flag, so the cashier rule can be looked up by name while
         * another row is being toggled.
         */
        var masterRules: MutableMap<String, Boolean> = LinkedHashMap()
        var pekerjaanSimpanOrder = ""
        var pekerjaanBayar = ""
        var pekerjaanKasirKey = ""
        // False while the switch state is set programmatically, so the listener ignores it
        var isCan = true
        var interfaceRuleFragment: InterfaceRuleFragment? = null

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderRule {
            // The three rule names are read from string resources each time a view holder is
            // created.
            pekerjaanSimpanOrder = parent.context.getString(R.string.pekerjaan_simpar_order)
            pekerjaanBayar = parent.context.getString(R.string.pekerjaan_bayar)
            pekerjaanKasirKey = parent.context.getString(R.string.pekerjaan_kasir)
            for (user in rules) {
                // The map is filled from rules when view holders are created. The !! throws on a
                // rule with a null name, and with duplicate names the last value wins.
                masterRules[user.NamaPekerjaan!!] = user.AllowBekerja
            }
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_rule, parent, false)
            return ViewHolderRule(itemView)
        }

        override fun getItemCount(): Int {
            return rules.size
        }

        override fun onBindViewHolder(
            holder: ViewHolderRule,
            position: Int
        ) {
            val user = rules[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = user.NamaPekerjaan
            // The recycled switch still has the previous listener attached, so isCan stays false
            // while the state is set from the model to stop that from counting as a user toggle.
            isCan = false
            holder.itemView.findViewById<SwitchCompat>(R.id.swRule).isChecked =
                user.AllowBekerja
            isCan = true
            holder.itemView.findViewById<SwitchCompat>(R.id.swRule)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isCan) {
                        Log.d("Clicked", "onBindViewHolder: masokkkk1")
                        // Saving orders and paying are not allowed while the cashier rule is off
                        if (user.NamaPekerjaan.equals(pekerjaanSimpanOrder) ||
                            user.NamaPekerjaan.equals(pekerjaanBayar)
                        ) {
                            // With masterRules[kasir] == false, turning Bayar on flips the switch
                            // back to off and nothing is saved. If the kasir key is missing, the
                            // lookup gives null and the toggle goes through.
                            if (isChecked && masterRules[pekerjaanKasirKey] == false) {
                                Log.d("Clicked", "onBindViewHolder: masokkkk3")
                                // Clearing isCan stops the programmatic reset from running this
                                // listener again.
                                isCan = false
                                holder.itemView.findViewById<SwitchCompat>(R.id.swRule).isChecked =
                                    false
                                isCan = true
                                return@setOnCheckedChangeListener
                            }
                        }
                        Log.d("Clicked", "onBindViewHolder: masokkkk2")
                        // The model object and masterRules are updated in place before the save,
                        // so later cashier checks see the new state.
                        user.AllowBekerja = isChecked
                        user.NamaPekerjaan?.let { masterRules[it] = isChecked }
                        if (interfaceRuleFragment != null) {
                            interfaceRuleFragment!!.setRule(user)
                        }
                        val context = holder.itemView.context
                        // Only switching the allow-all-category rule off shows the message.
                        if (user.NamaPekerjaan.equals(context.getString(R.string.pekerjaan_allow_all_category))) {
                            if (!isChecked) {
                                util.Alert(
                                    context,
                                    context.getString(R.string.msg_orginize_category),
                                    false
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Lets AdapterRule report a toggled rule without holding a reference to the presenter.
     */
    interface InterfaceRuleFragment {
        fun setRule(pekerjaanUser: PekerjaanUser)
    }
}
