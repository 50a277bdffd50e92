/*
 * Callbacks through which the user-access presenter pushes lists and results to its views;
 * implementations may leave unused ones empty.
 */
package com.brinolia.nuta.feature.useraccess

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.model.PekerjaanUser

interface UserAccessInterface : BaseInterface {
    fun setUsers(users: List<User>)
    fun setHakAkses(hakakses: List<String>)
    fun setRules(rules: ArrayList<PekerjaanUser>)
    fun successAddUser()
    fun successDeleteUser()
    fun successChangeRule()
}
