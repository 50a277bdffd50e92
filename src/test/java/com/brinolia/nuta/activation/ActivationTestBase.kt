package com.brinolia.nuta.activation

import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.User
import org.junit.Before

/** A fresh database (the 14-day trial the app grants at creation) with the default admin. */
abstract class ActivationTestBase : AppTestBase() {
    @Before
    fun defaultAdmin() {
        DBAdapter.getInstance(ctx).daortUser.create(User("Admin", "12345", User.ADMIN, ctx))
    }
}
