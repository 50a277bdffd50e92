/*
 * Phone settings menu that opens the printer screen and the receipt-layout screen of the host
 * MainActivity. onCreateView inflates the layout, then onViewCreated applies the logged-in user's
 * permissions and attaches the click handlers. The close icon and the back press share one
 * routine, which returns the host to a bottom-navigation tab and shows the bar again. Each action
 * uses a safe cast to MainActivity, so none of them does anything under another host activity.
 */
package com.brinolia.nuta.feature.settingphone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SettingMenuPhoneFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SettingMenuPhoneFragment : Fragment(), InterfaceBackHandling {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // permission level
        val userAcess: User? = LoginHelper.getInstance().getUser()
        // With no logged-in user the permission checks are skipped, and both rows keep the
        // visibility the layout gives them.
        if(userAcess != null){
            requireView().findViewById<LinearLayout>(R.id.llPrinter).apply {
                // Only a value of exactly 1 shows the row; 0 or any other number hides it.
                visibleIf(userAcess.AllowPrinter == 1)
            }
            requireView().findViewById<LinearLayout>(R.id.llNota).apply {
                visibleIf(userAcess.AllowEditNamaStand == 1)
            }
        }

        // The click handlers are attached whatever the permissions are, so a hidden row still
        // carries its listener.
        requireView().findViewById<LinearLayout>(R.id.llPrinter).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                (this@SettingMenuPhoneFragment.activity as? MainActivity)?.showMenuPrinter()
            }

        })
        requireView().findViewById<LinearLayout>(R.id.llNota).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                (this@SettingMenuPhoneFragment.activity as? MainActivity)?.showMenuLayoutNota()
            }

        })

        // The close icon leads to the same return routine that backPress uses.
        requireView().findViewById<ImageView>(R.id.ic_cloese).setOnClickListener {
            onBackCashier()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_menu_phone, container, false)
    }

    /**
     * Selects bottom-navigation index 3 on the host and makes the bar visible, in that order;
     * nothing happens if the host is not MainActivity.
     */
    private fun onBackCashier() {
        (activity as? MainActivity)?.apply {
            switchBottomNavigation(3)
            showBottomNavigation(true)
        }
    }

    override fun backPress(): Boolean {
        // Runs the close routine first, then returns false, where the waiters fragment returns
        // true.
        onBackCashier()
        return false
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SettingMenuPhoneFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SettingMenuPhoneFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
