/*
 * Mutable holder for the views, direction code, receipt index and two durations in milliseconds
 * (default 400) read by AnimasiItemMasuk.
 */
package com.brinolia.nuta.customeview

import android.view.View

class AnimasiItemMasukDependencies {
    var viewHeader: View? = null;
    var viewFooter: View? = null;
    var viewItemStruk: View? = null
    var arahAnimasi: Int = 0
    var indexPositioItemStruk: Int = 0
    var duration: Int = 400
    var duration2: Int = 400

}
