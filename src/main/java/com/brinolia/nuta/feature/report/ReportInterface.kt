/*
 * Declares view calls to set menu position and show or hide sides.
 */
package com.brinolia.nuta.feature.report

import com.brinolia.nuta.base.BaseInterface

interface ReportInterface : BaseInterface {
    fun setMenuPosition(position: Int)
    fun showLeft()
    fun showRight()
    fun hideLeft()
    fun hideRight()
}
