/*
 * Connects the activity's drawer layout and toolbar through a drawer toggle with the open and
 * close description strings. Each time the drawer opens, it hides the open-menu guide and uses
 * SessionManager to record that the account shown in the nav header has opened the drawer.
 */
package com.brinolia.nuta.feature.home

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.extension.gone

internal class MainDrawerToggle(
    private val activity: MainActivity,
    drawerLayout: DrawerLayout,
    toolbar: Toolbar,
) : ActionBarDrawerToggle(
    activity,
    drawerLayout,
    toolbar,
    R.string.navigation_drawer_open,
    R.string.navigation_drawer_close
) {

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)

        // The guide disappears as soon as the drawer has been opened once.
        val rlOpenMenuGuide = activity.findViewById<RelativeLayout>(R.id.rlOpenMenuGuide)
        rlOpenMenuGuide.gone()

        val sessionManager = SessionManager(activity)
        val tvEmail = activity.findViewById<NavigationView>(R.id.nav_view)
            .getHeaderView(0).findViewById<TextView>(R.id.tvEmail)
        val email = tvEmail.text.toString().replace("Anda login sebagai ", "", ignoreCase = true)

        // Remember per account that the drawer has been opened
        sessionManager.setBoolean(email, true)
    }
}
