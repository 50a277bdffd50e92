/*
 * Hosts three child fragments for users, access and rules in the containers gap1 to gap3. It holds
 * the selected User and access string that those children share. Each child gets this fragment in
 * its constructor and reads or changes the selection through SettingUserAccessInterface. Both
 * setters call ruleFragment.loadRule so the rules follow the new choice.
 */
package com.brinolia.nuta.feature.setting

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.useraccess.AccessFragment
import com.brinolia.nuta.feature.useraccess.RuleFragment
import com.brinolia.nuta.feature.useraccess.UserFragment

class SettingUserAccessFragment : BaseFragment(), SettingUserAccessInterface{


    override fun initLayout(): Int = R.layout.fragment_user_access

    public lateinit var userFragment: UserFragment
    public lateinit var accessFragment: AccessFragment
    public lateinit var ruleFragment: RuleFragment
    private var _user: User? = null
    /**
     * _user stays null until setUser is called. The access string starts as "Kasir".
     */
    private var _hakakses: String = "Kasir"

    /**
     * The children are created here, before initProperties places them, because they are lateinit.
     */
    override fun initInjection(activity: BaseActivity) {
        userFragment = UserFragment(this)
        accessFragment = AccessFragment(this)
        ruleFragment = RuleFragment(this)
    }

    override fun initProperties(view: View) {

        // Each container is filled by its own committed transaction.
        childFragmentManager.beginTransaction().replace(R.id.gap1, userFragment).commit()
        childFragmentManager.beginTransaction().replace(R.id.gap2, accessFragment).commit()
        childFragmentManager.beginTransaction().replace(R.id.gap3, ruleFragment).commit()

    }

    override fun destroy() {
        
    }

    override fun setError(message: String) {
        
    }

    override fun setMessage(message: String) {
        
    }

    override fun getUser(): User? = _user

    override fun setUser(user: User) {
        _user = user
        ruleFragment.loadRule()
    }

    override fun getHakAkses(): String = _hakakses

    override fun setHakAkses(akses: String) {
        _hakakses = akses
        ruleFragment.loadRule()
    }

}
