/*
 * Keeps the logged-in user in a static field shared through the single instance, filled by a
 * case-insensitive username and exact-password lookup against the user table through DBAdapter.
 * Once set, the user can be reloaded from the database by its ID, replaced while keeping its state
 * tracker, or cleared on logout, which also blanks the stored logged-in username in the options
 * row. Callers of getUser need a prior successful doLogin or setLoggedInUser, since the field is
 * null otherwise.
 */
package com.brinolia.nuta.utils;

import android.content.Context;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.GoposOptions;
import com.brinolia.nuta.dataclass.User;
import com.brinolia.nuta.model.IUserStateTracker;

import java.sql.SQLException;

public class LoginHelper {
    /**
     * Static, so the current user lives apart from any instance; login, refresh, replace and
     * logout all read and write this one field.
     */
    private static User loggedInUser;
    private static LoginHelper ourInstance = new LoginHelper();
    public static int STATE_LOGIN=10,STATE_LOGOUT=11;

    public static LoginHelper getInstance() {
        return ourInstance;
    }

    private LoginHelper() {
    }

    /**
     * Upper-cases both the stored username (in SQL) and the given one, so "admin" matches "Admin",
     * while the password must match exactly. A SQLException is printed and reported as false, and
     * a failed match leaves any previously logged-in user in place.
     */
    public boolean doLogin(Context c,String username,String password){
        QueryBuilder<User,Integer> qb=DBAdapter.getInstance(c).getDaortUser().queryBuilder();
        User us=null;
        try {
            us= DBAdapter.getInstance(c).getDaortUser().queryForFirst(qb
                    .where()
                    .raw("UPPER(Username)=? AND Password=?",
                            new SelectArg(SqlType.STRING, username.toUpperCase()),
                            new SelectArg(SqlType.STRING, password))
                    .prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(us!=null){
            loggedInUser=us;
        }

        return us!=null;
    }

    /**
     * Runs the same query as doLogin but only reports whether a match exists, without touching the
     * logged-in user.
     */
    public boolean findByUserAndPassword(Context c,String username,String password){
        QueryBuilder<User,Integer> qb=DBAdapter.getInstance(c).getDaortUser().queryBuilder();
        User us=null;
        try {
            us= DBAdapter.getInstance(c).getDaortUser().queryForFirst(qb
                    .where()
                    .raw("UPPER(Username)=? AND Password=?",
                            new SelectArg(SqlType.STRING, username.toUpperCase()),
                            new SelectArg(SqlType.STRING, password))
                    .prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return us!=null;
    }

    public User getUser(){
        return loggedInUser;
    }

    /**
     * Replaces the cached user with a fresh copy read by its UserID; does nothing when no one is
     * logged in.
     */
    public void refreshData(Context c){
        if(loggedInUser!=null){
            loggedInUser=DBAdapter.getInstance(c).getDaortUser().queryForId(loggedInUser.UserID);
        }
    }

    /**
     * Same reload as refreshData, then returns the cached user, which is null when no one was
     * logged in.
     */
    public User refresedLoggedUser(Context c){
        if(loggedInUser!=null){
            loggedInUser=DBAdapter.getInstance(c).getDaortUser().queryForId(loggedInUser.UserID);
        }
        return loggedInUser;
    }

    /**
     * Any exception from the lookup is printed and turned into a null result.
     */
    public User getUserByID(Context c,int UserID){
        User l=null;
        try {
            l=DBAdapter.getInstance(c).getDaortUser().queryForId(UserID);
        }catch (Exception e){
            e.printStackTrace();
        }

        return l;
    }

    /**
     * Copies the tracker of the user being replaced onto the incoming one before the swap, so a
     * tracker attached earlier stays attached after re-assignment.
     */
    public void setLoggedInUser(User loggedInUser) {
        if(LoginHelper.loggedInUser!=null){
            if(LoginHelper.loggedInUser.getTracker()!=null){
                loggedInUser.setTracker(LoginHelper.loggedInUser.getTracker());
            }
        }
        LoginHelper.loggedInUser = loggedInUser;
    }

    /**
     * Clears the in-memory user first, then persists an empty LoggedinUsername through the options
     * DAO.
     */
    public void Logout(Context c){
        loggedInUser=null;
        GoposOptions opt = new GoposOptions().getOptions(c);
        opt.LoggedinUsername = "";
        DBAdapter.getInstance(c).getDaortGoposOptions().update(opt);
    }

    /**
     * Needs a logged-in user, as it calls setTracker on the static field directly.
     */
    public void setTracker(IUserStateTracker tracker){
        loggedInUser.setTracker(tracker);
    }
}
