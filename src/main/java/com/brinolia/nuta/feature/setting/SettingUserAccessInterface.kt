/*
 * Lets the child fragments read and change the selected user and the access string held by their
 * host.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.User

interface SettingUserAccessInterface : BaseInterface{

    fun getHakAkses(): String
    fun getUser(): User?
    fun setHakAkses(akses: String)
    fun setUser(user: User)

}
