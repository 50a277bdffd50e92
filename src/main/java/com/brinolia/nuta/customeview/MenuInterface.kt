/*
 * Callback for a menu click, receiving the item's position and label.
 */
package com.brinolia.nuta.customeview

interface MenuInterface {
    fun OnClickMenu(position: Int, label: String)
}
