package com.brinolia.nuta.feature.home

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.utils.LoginHelper

/**
 * The screen the drawer's logout opens: with the "do" extra it logs the user out and goes to the
 * login screen; without it, it starts the app again from the launcher.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val doLogout = intent.getBooleanExtra("do", false)
        if (doLogout) LoginHelper.getInstance().Logout(this)
        val next = if (doLogout) LoginActivity::class.java else LauncherActivity::class.java
        startActivity(Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
