/*
 * A view contract for the launcher presenter that declares no members of its own.
 */
package com.brinolia.nuta

import com.brinolia.nuta.base.BaseInterface

interface LauncherInterface : BaseInterface {

}
