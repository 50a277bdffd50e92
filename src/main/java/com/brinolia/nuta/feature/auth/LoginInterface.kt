/*
 * Declares the callbacks LoginPresenter uses to prefill credentials or skip login.
 */
package com.brinolia.nuta.feature.auth

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.User

interface LoginInterface : BaseInterface {
    fun setUser(admin: User)
    fun directLogon()
}
