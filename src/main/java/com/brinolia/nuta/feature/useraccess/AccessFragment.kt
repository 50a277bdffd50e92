/*
 * Shows a vertical list of access-level labels and lets the host screen pick one of them. After
 * injection the fragment attaches itself to the presenter, builds the RecyclerView in
 * initProperties and asks the presenter for the labels. The presenter hands them back through
 * setHakAkses. A tap on a row writes that label into settingUserAccessInterface, and each row
 * takes its checked state from the host's current value. The other UserAccessInterface callbacks
 * are left empty here.
 */
package com.brinolia.nuta.feature.useraccess

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.setting.SettingUserAccessInterface
import com.brinolia.nuta.model.PekerjaanUser
import com.brinolia.nuta.utils.NutaOnClickListener
import javax.inject.Inject

/**
 * The host both provides the currently chosen access label and receives every new choice.
 */
class AccessFragment(var settingUserAccessInterface: SettingUserAccessInterface) :
    BaseFragment(),
    UserAccessInterface {
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterAccess: AdapterAccess

    @Inject
    lateinit var userAccessPresenter: UserAccessPresenter

    /**
     * userAccessPresenter is only assigned by the inject call, so attachView has to come after it.
     */
    override fun initInjection(activity: BaseActivity) {
        (getActivityComponent())?.inject(this)
        userAccessPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_access
    }

    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterAccess = AdapterAccess()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterAccess
        // The load is requested only after the adapter exists, because setHakAkses writes into
        // adapterAccess.
        userAccessPresenter.loadHakAkses(goposOptions)
    }

    override fun applyRestriction(user: User?) {
    }

    override fun destroy() {
        userAccessPresenter.detachView()
    }

    override fun setUsers(users: List<User>) {}

    /**
     * Replaces the whole label list and redraws every row.
     */
    override fun setHakAkses(hakakses: List<String>) {
        adapterAccess.labels = hakakses
        adapterAccess.notifyDataSetChanged()
    }

    override fun setRules(rules: ArrayList<PekerjaanUser>) {}

    override fun successAddUser() {}

    override fun successDeleteUser() {}

    override fun successChangeRule() {}

    override fun setMessage(message: String) {}

    override fun setError(message: String) {}

    class ViewHolderAccess(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterAccess : RecyclerView.Adapter<ViewHolderAccess>() {
        var labels: List<String> = ArrayList()
        /**
         * Index of the row tapped last, starting at 0, used only to redraw the row that was tapped
         * before.
         */
        var selectedItem = 0
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderAccess {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_cell, parent, false)
            return ViewHolderAccess(itemView)
        }

        override fun getItemCount(): Int {
            return labels.size
        }

        override fun onBindViewHolder(
            holder: ViewHolderAccess,
            position: Int
        ) {
            val label = labels[position]
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).text = label
            // A tap stores the label in the host, checks this row and rebinds the previously
            // tapped row.
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    settingUserAccessInterface.setHakAkses(label)

                    val previous = selectedItem
                    selectedItem = position

                    holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).isChecked = true
                    // Tapping row 3 after row 1 sets previous = 1 and selectedItem = 3, then row 1
                    // is rebound and unchecks because the host's value now equals row 3's label.
                    notifyItemChanged(previous)

                }
            })
            // Rows are recycled, so each bind starts unchecked and stays so when the host has no
            // value.
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).isChecked = false
            val hakAkses = settingUserAccessInterface.getHakAkses() ?: return
            // Only the host value is trimmed before the comparison, not the label.
            holder.itemView.findViewById<CheckedTextView>(R.id.tvLabel).isChecked =
                hakAkses.trim() == label
        }
    }
}
