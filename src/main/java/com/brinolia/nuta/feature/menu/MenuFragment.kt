/*
 * Builds the app's menu screen: each module row is shown or hidden from the billing options and
 * the logged-in user's permission flags, and each row's click opens the matching part of
 * MainActivity. initProperties runs first. It copies goposOptions into gp, applies the
 * permission-based visibility, attaches the click listeners, and schedules a second visibility
 * pass that btnVisiblity runs once the view is resumed. Several rows (llHistory, btnActivation)
 * are set more than once, so the last assignment decides what the user sees. If the host activity
 * is not MainActivity, the safe casts give null and the affected clicks and checks do nothing.
 */
package com.brinolia.nuta.feature.menu

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener

class MenuFragment : BaseFragment() {
    /**
     * Snapshot of goposOptions taken in initProperties; btnVisiblity reads goposOptions again for
     * the billing checks.
     */
    private lateinit var gp: GoposOptions
    override fun initLayout(): Int {
        return R.layout.fragment_menu
    }
    override fun initProperties(view: View) {
        gp = goposOptions
        //set modul setting
        val show = gp.BillingType == 2 && gp.TopUpBalance > gp.ServiceFee ||
                gp.BillingType == 1 && ((activity as? MainActivity)?.cekMasaAktif() ?: 0) > 0
        requireView().findViewById<LinearLayout>(R.id.llModulSetting).visibleIf(show)

        //set modul keuangan
        val user = LoginHelper.getInstance().user
        // The finance row is hidden only when all six money permissions are 0; any nonzero flag
        // shows it.
        if (user.AllowTambahUangMasuk == 0 && user.AllowTambahUangKeluar == 0 &&
            user.AllowEditUangMasuk == 0 && user.AllowEditUangKeluar == 0 && user.AllowHapusUangMasuk == 0 &&
            user.AllowHapusUangKeluar == 0) {
            requireView().findViewById<LinearLayout>(R.id.llKeuangan).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llKeuangan).visible()
        }

        //set modul laporan
        if (user.AllowLaporanAwan == 0 && user.AllowLaporanSaldoKasRekening == 0 &&
            user.AllowLaporanRekapPenjualan == 0 && user.AllowLaporanPenjualan == 0) {
            // This row is only ever hidden here, so otherwise it keeps its layout visibility; the
            // same holds for llPengaturan below.
            requireView().findViewById<LinearLayout>(R.id.llLaporan).visibility = View.GONE
        }

        //set modul pengaturan
        if (user.AllowEditNamaStand == 0 && user.AllowPrinter == 0) {
            requireView().findViewById<LinearLayout>(R.id.llPengaturan).gone()
        }

        //set modul aktivasi
        if (user.AllowAktivasi == 0) {
            requireView().findViewById<LinearLayout>(R.id.llStatus).gone()
            requireView().findViewById<LinearLayout>(R.id.llHistory).gone()
        }

        // The outlet divider is hidden only when all fourteen listed permission flags are 0.
        if (user.AllowTambahUangMasuk == 0 && user.AllowTambahUangKeluar == 0 &&
            user.AllowEditUangMasuk == 0 && user.AllowEditUangKeluar == 0 && user.AllowHapusUangMasuk == 0 &&
            user.AllowHapusUangKeluar == 0 && user.AllowLaporanAwan == 0 && user.AllowLaporanSaldoKasRekening == 0 &&
            user.AllowLaporanRekapPenjualan == 0 && user.AllowLaporanPenjualan == 0 && user.AllowEditNamaStand == 0 &&
            user.AllowPrinter == 0 && user.AllowBayar == 0 && user.AllowAktivasi == 0) {
            requireView().findViewById<View>(R.id.vOutlet).gone()
        }
        //hide history activation on trial with billing type 1
        if (gp.isTrial && gp.BillingType == 1) {
            // This branch and the visible() in the else run after the aktivasi check above, so
            // they set llHistory's final state: hidden only for a trial on BillingType 1, shown in
            // every other case.
            requireView().findViewById<LinearLayout>(R.id.llHistory).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llHistory).visible()
        }

        // Listeners go on before the resumed-time pass is scheduled. btnActivation's visibility is
        // set in both calls.
        buttonListener()
        btnVisiblity()
    }

    /**
     * launchWhenResumed delays the body until the view lifecycle reaches RESUMED and ties it to
     * viewLifecycleOwner, so it stops when the view is destroyed.
     */
    fun btnVisiblity(){
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // The attendance row is shown for any nonzero Absensi value.
            requireView().findViewById<LinearLayout>(R.id.llAbsensi).visibleIf(gp.Absensi != 0)

            val user = LoginHelper.getInstance().user
            // The outlet row needs AllowBayar exactly 1. If user is null, the row's visibility is
            // left unchanged.
            user?.let { requireView().findViewById<LinearLayout>(R.id.llOutlet).visibleIf(
                user.AllowBayar == 1) }

            // The activation button shows only for a trial whose BillingType is not 2. This is the
            // same rule that buttonListener applies.
            if (goposOptions.BillingType != 2 && goposOptions.isTrial){
                requireView().findViewById<LinearLayout>(R.id.btnActivation).visible()
            }else{
                requireView().findViewById<LinearLayout>(R.id.btnActivation).gone()
            }
        }
    }

    /**
     * Every row except llAbsensi hands its click to a MainActivity method. Clicks go through
     * NutaOnClickListener's onSingleClick, not onClick.
     */
    private fun buttonListener() {
        requireView().findViewById<LinearLayout>(R.id.llKeuangan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuFinance()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llAbsensi).setOnClickListener(object : NutaOnClickListener(true){
            override fun onSingleClick(v: View?) {
                // Attendance opens PresenceActivity directly from this fragment's context rather
                // than through MainActivity.
                startActivity(Intent(requireContext(), PresenceActivity::class.java))
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llLaporan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuLaporan()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llOutlet).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuOutlet()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llPengaturan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuPengaturan()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btnActivation).apply {
            if (goposOptions.BillingType != 2 && goposOptions.isTrial){
                visible()
            }else{
                gone()
            }
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    (activity as? MainActivity)?.showMenuActivation()
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.llAkun).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuAkun()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llDukungan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuSettingSupport()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llStatus).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuStatus()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llHistory).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                (activity as? MainActivity)?.showMenuHistoryActivation()
            }
        })
    }

    /**
     * The fragment needs no injection and no extra teardown.
     */
    override fun initInjection(activity: BaseActivity) {}
    override fun destroy() {
    }
}
