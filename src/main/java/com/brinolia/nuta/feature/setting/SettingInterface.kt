/*
 * Two-pane settings view contract: select detail by menu index, toggle either pane.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.base.BaseInterface

interface SettingInterface : BaseInterface {
    fun setMenuPosition(position: Int)
    fun hideLeft()
    fun hideRight()
    fun showLeft()
    fun showRight()
}
