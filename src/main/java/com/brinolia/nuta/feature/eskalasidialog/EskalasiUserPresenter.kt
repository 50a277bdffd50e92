/*
 * Presenter behind the escalation dialog. It picks which users may approve a given action mode,
 * checks a username and password against the user table, and writes AccessPermission records.
 * saveAccessPermission stores an approval with its approver and reason, while
 * recordTheSaleDeletion stores one with both left blank. Both pass any non-empty result of addItem
 * to the attached view as an error.
 */
package com.brinolia.nuta.feature.eskalasidialog

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.injector.Annotation.ActivityContext
import java.sql.SQLException
import java.util.Locale
import javax.inject.Inject

class EskalasiUserPresenter @Inject constructor(@ActivityContext val context: Context) :
    BasePresenter<EskalasiUserInterface>() {

    /**
     * Matches the mode label exactly, case included, so any unlisted label returns an empty list
     * instead of a user query.
     */
    fun userList(Mode: String): List<User> {
        return when (Mode) {
            "Tambah Diskon" -> User().getUserListTambahDiskon(context)
            "Hapus Order", "Hapus Item Order", "Mengurangi Quantity" -> User().getUserListHapusOrder(
                context
            )
            "Edit Penjualan" -> User().getUserListEditHistoryPenjualan(context)
            "Hapus Penjualan" -> User().getUserListHapusHistoryPenjualan(context)
            else -> {
                return emptyList()
            }
        }
    }

    /**
     * Reaches the database through the context argument, which shadows the injected context
     * property.
     */
    fun doLogin(context: Context?, username: String, password: String): Boolean {
        val queryBuilder =
            DBAdapter.getInstance(context).daortUser.queryBuilder()
        var user: User? = null
        try {
            // The username is compared case-insensitively by uppercasing both sides, but the
            // password must match exactly. Single quotes are doubled before both values are
            // spliced into the raw SQL.
            user = DBAdapter.getInstance(context).daortUser.queryForFirst(
                queryBuilder.where().raw("UPPER(Username)='" + username.uppercase(Locale.getDefault())
                    .replace("'", "''") + "' AND Password='" + password.replace("'", "''") + "'")
                    .prepare()
            )
        } catch (e: SQLException) {
            // On a SQLException user stays null, so the login counts as failed instead of
            // throwing.
            e.printStackTrace()
        }
        return user != null
    }

    fun saveAccessPermission(
        context: Context,
        accessPermission: AccessPermission,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String,
        referenceId: Int,
        referenceDeviceNo: Int
    ) {
        // Returns early only when both the approver and the reason are empty; either one alone is
        // enough for the record to be saved.
        if (GivenByUsername.isEmpty() && Reason.isEmpty()) return
        accessPermission.apply {
            this.AccessCode = AccessCode
            this.AccessName = AccessName
            this.ReferenceTable = ReferenceTable
            this.GivenByUsername = GivenByUsername
            this.Reason = Reason
            ReferenceID = referenceId
            ReferenceDeviceNo = referenceDeviceNo
        }
        // A non-empty string from addItem is treated as an error message.
        accessPermission.addItem(context).run {
            if (isNotEmpty()) mvpView?.setError(this)
        }
    }

    fun recordTheSaleDeletion(
        context: Context,
        accessPermission: AccessPermission,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        referenceId: Int,
        referenceDeviceNo: Int
    ) {
        // This method has no early return, so it always writes a record, with the approver and
        // reason set to empty strings.
        accessPermission.apply {
            this.AccessCode = AccessCode
            this.AccessName = AccessName
            this.ReferenceTable = ReferenceTable
            GivenByUsername = ""
            Reason = ""
            ReferenceID = referenceId
            ReferenceDeviceNo = referenceDeviceNo
        }
        accessPermission.addItem(context).run {
            if (isNotEmpty()) mvpView?.setError(this)
        }
    }
}
