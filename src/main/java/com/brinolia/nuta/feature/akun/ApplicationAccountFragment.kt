/*
 * Shows the logged-in user's account screen, filling two fields with the stored username and that
 * user's password, and offers a logout link that asks for confirmation before signing out. The
 * toolbar's back arrow and the back-press hook both route to onBackCashier, which acts only when
 * the host is MainActivity. Logout clears the session through LoginHelper, opens LoginActivity and
 * finishes the current activity.
 */
package com.brinolia.nuta.feature.akun

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener

class ApplicationAccountFragment : Fragment(), InterfaceBackHandling {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys match the ones written by newInstance; both values stay null when the
        // fragment is created without arguments.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_application_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val option = GoposOptions().getOptions(context)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarAccount)
        // This looks up the same toolbar view again, so the icon set here belongs to the toolbar
        // whose click listener is attached below.
        val backnav = requireView().findViewById<Toolbar>(R.id.toolbarAccount)
        backnav.navigationIcon =
            ContextCompat.getDrawable(toolbar.context, R.drawable.ic_arrow_back_black)
        toolbar.setNavigationOnClickListener {
            onBackCashier()
        }

        val username = option.LoggedinUsername.toString()
        // Takes the password of the first matching user; with no match, the password field is
        // filled with an empty string.
        val getUser= User().CurrentUser(username)
        var password = ""
        if(getUser.isNotEmpty()) {
            password = getUser[0].Password
        }

        val tvUsername = (requireView().findViewById<AutoCompleteTextView>(R.id.actvUsername))
        tvUsername?.setText(username)
        val tvPassword = (requireView().findViewById(R.id.actvPasswordAkun)) as AutoCompleteTextView?
        tvPassword?.setText(password)
        requireView().findViewById<TextView>(R.id.tvLogOut).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                context?.let {
                    // Setting cancelable to false forces the user to pick a button, and only the
                    // positive action calls logOut.
                    val logutDialog = it.buildAlertDialog(
                        "Konfirmasi", "Apakah anda yakin untuk Logout?", cancelable = false, positiveAction = {
                            logOut()
                        })
                    logutDialog?.show() } }
        })
    }

    private fun logOut() {
        LoginHelper.getInstance().Logout(activity)
        startActivity(Intent(activity, LoginActivity::class.java))
        // Finishing the host removes it from the back stack, so pressing back on the login screen
        // does not return to it.
        activity?.finish()
    }

    private fun onBackCashier() {
        val parent = activity as? MainActivity
        if (parent != null){
            // Switches the host's bottom navigation to position 3; any other host leaves the press
            // unhandled.
            parent.switchBottomNavigation(3)

        }
    }

    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ApplicationAccountFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
