package com.brinolia.nuta

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Android's own TabHost and TabSpec run, as on a device (robolectric.properties): Robolectric's legacy
 * ShadowTabHost keeps the tabs in a list of its own, so text tabs never reach the TabWidget (the tab bar
 * lays out at 0x0) and switching tabs shows no tab's content.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup() {
    @Implements(TabHost.TabSpec::class)
    class RealTabSpec
}
