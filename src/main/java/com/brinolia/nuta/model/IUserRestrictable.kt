/*
 * Contract for components that adjust themselves according to a given User.
 */
package com.brinolia.nuta.model

import com.brinolia.nuta.dataclass.User

interface IUserRestrictable {
    fun ApplyRestriction(user: User)
}
