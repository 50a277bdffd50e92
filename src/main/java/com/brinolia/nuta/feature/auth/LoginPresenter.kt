/*
 * Backs the login screen with queries on user rows and GoposOptions. loadUser first retries a
 * remembered username and, if LoginHelper accepts it, tells the view to go straight in; otherwise
 * it passes the Admin row to the view. loginUser stores a successful username back into
 * GoposOptions, and the two boolean queries decide which hints the view shows.
 */
package com.brinolia.nuta.feature.auth

import android.content.Context
import android.util.Log

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.utils.LoginHelper

import java.sql.SQLException

import javax.inject.Inject

class LoginPresenter @Inject constructor(
    @ActivityContext var context: Context,
    var dbAdapter: DBAdapter,
    var loginHelper: LoginHelper,
) : BasePresenter<LoginInterface>() {

    override fun attachView(baseInterface: LoginInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun loadUser(goposOptions: GoposOptions) {
        if(goposOptions.LoggedinUsername != ""){
            try {
                val daortUser = DBAdapter.getInstance(context).daortUser
                // The username goes through a LIKE condition; an empty result makes users[0]
                // throw, which the catch below reports through setError.
                val users = daortUser.query(daortUser.queryBuilder().where().like("Username", goposOptions.LoggedinUsername.replace("'", "\'\'")).prepare())
                // Logs in again with the stored password of the first matching row.
                if (loginHelper.doLogin(context, users[0].Username, users[0].Password)){
                    mvpView?.directLogon()
                    return
                }
            }catch (e: Exception){
                mvpView?.setError(e.localizedMessage ?: e.toString())
            }
        }

        // Reached when no username is remembered, or when the remembered login was rejected or
        // threw.
        val user = dbAdapter.daortUser.queryForEq("Username", "Admin")[0]
        Log.e("loadUser", "${user.Username}")
        mvpView?.setUser(user)
    }

    fun loginUser(username: String, password: String, goposOptions: GoposOptions): Boolean {
        val isLogin = loginHelper.doLogin(context, username, password)
        if(isLogin) {
            goposOptions.LoggedinUsername = username
            // Persisting the options row is what lets the next loadUser find this username.
            dbAdapter.daortGoposOptions.update(goposOptions)
        }
        return isLogin
    }

    /**
     * True when a row with Username "Admin" and Password "12345" exists; an SQLException is
     * printed and counts as false.
     */
    fun isUserAdminIsDefault() : Boolean =
        try {
            DBAdapter.getInstance(context).daortUser.queryForFirst(DBAdapter.getInstance(context).daortUser.queryBuilder().where().eq("Username", "Admin").and().eq("Password", "12345").prepare())
        } catch (e : SQLException) {
            e.printStackTrace()
            null
        } != null

    /**
     * True when any user other than "Admin" exists; an SQLException is printed and counts as
     * false.
     */
    fun isExistUserNonAdmin() : Boolean =
        try {
            DBAdapter.getInstance(context).daortUser.queryForFirst(DBAdapter.getInstance(context).daortUser.queryBuilder().where().ne("Username", "Admin").prepare())
        } catch (e : SQLException) {
            e.printStackTrace()
            null
        } != null
}
