/*
 * Dialog for resetting a forgotten password. It looks up the entered username, gives that user a
 * random new password in memory and posts the username, email and password to the mailer endpoint
 * through RestClient. The reply arrives in onTaskCompleted. On status "OK" the changed user is
 * written to the local database and the dialog closes. On "fail" the server messages are listed.
 * mForgetPasswordUser carries the pending user from the click to the callback, so the callback
 * depends on a click having filled it.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.j256.ormlite.field.SqlType
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util

import java.security.SecureRandom
import java.sql.SQLException

import org.json.JSONArray
import org.json.JSONObject

class LupaPasswordDialog : DialogFragment(), RestClient.OnTaskComplete {
    private var mTxtUsername: AutoCompleteTextView? = null
    private var mBtnKirim: Button? = null
    private var mForgetPasswordUser: User? = null
    private var mLoading: RelativeLayout? = null
    /**
     * The button is disabled while a request is under way. Each early return and the outer catch
     * enable it again.
     */
    private val mBtnKirimClicked: NutaOnClickListener = object : NutaOnClickListener() {
        public override fun onSingleClick(v: View?) {
            super.onClick(v)
            val username: String = mTxtUsername!!.text.toString()
            // Only the exact spelling "Admin" triggers this check, while the lookup below ignores
            // case.
            if (username == "Admin" && isUserAdminIsDefault()) {
                util.Alert(activity as Context?, "User Admin passwordnya masih 12345, tidak perlu reset password.")
                return
            }
            try {
                v!!.isEnabled = false
                var qb: QueryBuilder<User, Int> =
                    DBAdapter.getInstance(activity as Context?)
                        .daortUser.queryBuilder()
                // Uppercasing both sides gives a case-insensitive match, so "kasir" finds "Kasir".
                // The name goes in as a bound SelectArg, and queryForFirst returns null when no
                // row matches.
                mForgetPasswordUser = DBAdapter.getInstance(activity as Context?)
                    .daortUser.queryForFirst(
                        qb.where().raw(
                            "UPPER(Username)=?",
                            SelectArg(SqlType.STRING, username.uppercase())
                        )
                            .prepare()
                    )
                if (mForgetPasswordUser == null) {
                    util.Alert((
                        activity as Context?),
                        "Nama User tidak ditemukan"
                    )
                    v.isEnabled = true
                    return
                }
                if (mForgetPasswordUser!!.Email == "") {
                    util.Alert((
                        activity as Context?), "Email user $username kosong. Tidak bisa mengirim password. "
                    )
                    v.isEnabled = true
                    return
                }
                // The spinner stays visible until onTaskCompleted dismisses the dialog or its
                // catch hides the spinner.
                mLoading!!.visibility = View.VISIBLE
                val newPassword: String = generateNewPassword()
                // These changes stay in memory: the raised RowVersion and the SYN_UPDATE mode mark
                // the row for sync once it is saved in onTaskCompleted.
                mForgetPasswordUser!!.Password = newPassword
                mForgetPasswordUser!!.RowVersion++
                mForgetPasswordUser!!.SynMode = SynModeConstant.SYN_UPDATE
                try {
                    // If the package lookup fails, EditedVersionCode keeps its previous value.
                    mForgetPasswordUser?.EditedVersionCode =
                        activity!!.getPackageManager().getPackageInfo(activity!!.getPackageName(), 0).versionCode
                } catch (e: Exception) {
                }
                // The request runs asynchronously; its result comes back in onTaskCompleted.
                sendMailResetPassword(
                    mForgetPasswordUser!!.Username, newPassword,
                    mForgetPasswordUser!!.Email
                )
            } catch (e: Exception) {
                Log.e("SendMail", e.toString())
                v!!.isEnabled = true
                mLoading!!.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true only if a row has Username exactly "Admin" and Password "12345". A SQLException
     * is printed and counts as false.
     */
    fun isUserAdminIsDefault(): Boolean {
        var user: User? = null
        val qb: QueryBuilder<User, Int> =
            DBAdapter.getInstance(activity as Context?)
                .daortUser.queryBuilder()
        try {
            user = DBAdapter.getInstance(activity as Context?)
                .daortUser.queryForFirst(
                    qb.where().eq("Username", "Admin").and().eq("Password", "12345").prepare()
                )
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return user != null
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.lupa_password_dialog, container, false)
        mTxtUsername = view.findViewById<View>(R.id.txtUsername) as AutoCompleteTextView
        mBtnKirim = view.findViewById<View>(R.id.btnKirim) as Button
        mBtnKirim!!.setOnClickListener(mBtnKirimClicked)
        mLoading = view.findViewById<View>(R.id.loading) as RelativeLayout
        mLoading!!.visibility = View.GONE

        val dialog: Dialog? = getDialog()
        // getDialog() is non-null here only when the fragment is shown as a dialog; embedded as a
        // plain fragment, this line would throw.
        dialog!!.window!!.attributes.windowAnimations = R.style.NotificationDialogAnimation
        return view
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.setTitle("Lupa Password")
        // getIdentifier returns 0 when the platform has no title divider, findViewById then gives
        // null, and the colour step is skipped.
        val dividerId: Int = dialog.getContext().getResources().getIdentifier(
            "android:id/titleDivider", null, null
        )
        val divider: View? = dialog.findViewById<View?>(dividerId)
        divider?.setBackgroundColor(Color.parseColor("#6AC43A"))

        val textViewId: Int = android.R.id.title
        val tv: View? = dialog.findViewById(textViewId)
        if (tv != null) {
            (tv as TextView).setTextColor(Color.parseColor("#6AC43A"))
        }

        return dialog
    }

    private fun sendMailResetPassword(username: String, newPassword: String, email: String) {
        // The endpoint is the "api-url" environment value plus the mailer path.
        val ruc = RestClient(
            NutaEnvironment.get(context).varString(
                "api-url"
            ) + "/mailer/forgetpassword"
        )
        // Registering this class makes RestClient deliver the reply to onTaskCompleted.
        ruc.mOnTaskComplete = this
        ruc.AddParam("u", username)
        ruc.AddParam("e", email)
        ruc.AddParam("p", newPassword)
        ruc.SetRequestMethod(RestClient.RequestMethod.POST)
        ruc.execute("")
    }

    /**
     * Builds 5 characters, each picked by SecureRandom.nextInt(62) from the 62 letters and digits.
     * An index of 0 gives 'a' and 61 gives '9'; there are 62^5 = 916,132,832 possible results.
     */
    private fun generateNewPassword(): String {
        val ALPHA_NUMERIC_STRING =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val length = 5
        val builder = StringBuilder(length)
        val rnd = SecureRandom()
        var i = 0
        while (i < length) {
            builder.append(
                ALPHA_NUMERIC_STRING[rnd.nextInt(ALPHA_NUMERIC_STRING.length)]
            )
            i++
        }
        return builder.toString()
    }

    public override fun onTaskCompleted(output: String?) {
        // A null reply is taken as lost connectivity, and the user is shown an alert.
        if (null == output) {
            util.Alert((
                activity as Context?), "Pastikan internet anda aktif"
            )
            return
        }

        try {
            val json: JSONObject = JSONObject(output)
            val status: String = json.getString("status")
            if (status == "OK") {
                // The new password is kept only once the mail with it has gone out.
                DBAdapter.getInstance(activity as Context?).daortUser
                    .update(mForgetPasswordUser)
                // The keyboard hide, dismiss and alert are posted to the main looper so they run
                // on the UI thread.
                Handler(activity!!.getMainLooper()).post(Runnable {
                    val imm: InputMethodManager = activity!!
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden while the dialog window still exists, because its
                    // window token is needed for this call.
                    imm.hideSoftInputFromWindow(
                        getDialog()!!
                            .window!!.decorView.windowToken, 0
                    )
                    if (getDialog() != null) getDialog()!!.dismiss()
                    util.Alert(
                        activity as Context?,
                        "Password baru anda kami kirim ke " + mForgetPasswordUser!!.Email
                    )
                })
            } else if (status == "fail") {
                // A reply with message ["a","b"] yields the header line followed by " - a" and " -
                // b", each on its own line.
                var msg = StringBuilder()
                val message: JSONArray = json.getJSONArray("message")
                msg.append("Terjadi kesalahan : \n")
                for (m in 0 until message.length()) msg.append(" - " + message.getString(m) + "\n")
                util.Alert(activity as Context?, msg.toString())
            }
        } catch (ignored: Exception) {
            // A reply that is not JSON or has no "status" lands here. The spinner is hidden and
            // the button enabled on the UI thread.
            Handler(activity!!.mainLooper).post(Runnable {
                mLoading!!.visibility = View.GONE
                mBtnKirim!!.isEnabled = true
            })
        }
    }
}
