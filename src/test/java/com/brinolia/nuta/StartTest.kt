package com.brinolia.nuta

import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.slide.WizardGuideActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestBase() {
    @Test
    fun freshInstallOpensTheWizard() {
        assertTrue(startApp() is WizardGuideActivity)
    }

    @Test
    fun installedOutletOpensHome() {
        installedOutlet()
        val a = startApp()
        assertTrue("$a", a is MainActivity)
    }
}
