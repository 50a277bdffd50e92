/*
 * Builds a settings menu and a text search over individual settings, and publishes the chosen
 * section as EventPosition(MENU.SETTING, id) on the RxBus. The menu is an outer RecyclerView of
 * three groups from tmpLabels. Each group hosts a nested list whose rows are shown or hidden by
 * the User's Allow flags and by an activity check built from GoposOptions and cekMasaAktif. Typing
 * swaps in an AdapterLeftSearch over tempSettingLabel; picking a result or clearing the text
 * rebuilds the menu through initRecyclerView. Presenter callbacks fill option texts, swap the user
 * and move the highlight, all keyed by section ids 0 to 10.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventPosition
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * The fragment keeps user and currentViewPos across adapter rebuilds. Each initRecyclerView call
 * replaces the adapter, its layout manager and the GoposOptions snapshot that the adapter took.
 */
class SettingLeftFragment : BaseFragment(), SettingLeftInterface {

    /**
     * The logged-in user whose Allow flags gate rows. It stays null until applyRestriction or
     * refreshLabels sets it. While it is null, both adapters skip their show/hide logic entirely
     * and the child adapter never flags visibleValues.
     */
    private var user: User? = null

    companion object {
        /**
         * Flat catalog searched by the text box, shared by all instances through the companion
         * object. In each entry, id is the menu section it opens (the same numbers as the
         * SettingsLeftChild ids), and parent is the heading shown in results and also picks the
         * permission rule. isNeedSwitch names a setting that must be on first, with empty meaning
         * none. positionScroll is saved to preferences when the entry is clicked.
         */
        val tempSettingLabel = mutableListOf<SettingsLabel>(
            SettingsLabel(0,"Printer Kasir", "Nyalakan pengaturan printer kasir untuk mencetak struk belanja di kasir","Printer", "", 0),
            SettingsLabel(0,"Cetak Pesanan di Kasir", "Nyalakan pengaturan ini bila ingin mencetak pesanan / order penjualan","Printer", "Printer Kasir", 1),
            SettingsLabel(0,"Cetak isi Paket di Kasir", "Nyalakan pengaturan ini bila ingin menampilkan isi paket ketika cetak nota di kasir","Printer", "Printer Kasir", 2),
            SettingsLabel(0,"Cetak Rekap Penjualan saat Tutup Outlet", "Nyalakan pengaturan ini bila ingin mencetak rekap penjualan saat tutup outlet","Printer", "Printer Kasir", 3),
            SettingsLabel(0,"Cetak Pesanan ke Dapur", "Nyalakan pengaturan ini bila ingin mencetak pesanan / order penjualan di dapur","Printer", "", 4),
            SettingsLabel(0,"Cetak Pesanan ke Bar", "Nyalakan pengaturan ini bila ingin mencetak pesanan / order penjualan ke bar. anda juga bisa mencetak order penjualan khusus minuman ke bar","Printer", "", 5),
            SettingsLabel(1,"Test Print", "Test Print Layout Cetak Nota","Layout Cetak Nota", "", 1),
            SettingsLabel(1,"Ubah Logo Bisnis", "Ubah Logo Bisnis Layout Cetak Nota","Layout Cetak Nota", "", 0),
            SettingsLabel(1,"Hapus Logo Bisnis", "Hapus Logo Bisnis Layout Cetak Nota","Layout Cetak Nota", "", 0),
            SettingsLabel(1,"Ubah Nama Outlet Pada Nota", "Ubah Nama Outlet Layout Cetak Nota","Layout Cetak Nota", "", 0),
            SettingsLabel(1,"Ubah Alamat Outlet Pada Nota", "Ubah Nama Outlet Layout Cetak Nota","Layout Cetak Nota", "", 0),
            SettingsLabel(1,"Ubah Nomor Telpon Outlet Pada Nota", "Ubah Nomor Telepon Outlet Layout Cetak Nota","Layout Cetak Nota", "", 0),
            SettingsLabel(2,"Diskon", "Nyalakan pengaturan ini jika ingin memberikan diskon pada pelanggan","Kasir", "", 0),
            SettingsLabel(2,"Variasi Item dan Pilihan ekstra", "Nyalakan pengaturan ini bila ingin mengelola variasi produk (ukuran, warna) dan tambahan toping","Kasir", "", 1),
            SettingsLabel(2,"Tipe Penjualan", "Nyalakan pengaturan ini jika bisnis kamu melayani dine in, take away dan ojek online","Kasir", "", 2),
            SettingsLabel(2,"Metode Pembayaran", "Nyalakan pengaturan ini jika bisnis kamu melayani lebih dari satu cara pembayaran (Tunai, Transfer, Gopay dll)","Kasir", "", 3),
            SettingsLabel(2,"Kirim Struk Belanja ke Pelanggan Via Emal dan Whatsapp", "Nyalakan pengaturan ini bila ingin mengirim struk belanja ke pelanggan via email maupun whatsapp","Kasir", "", 4),
            SettingsLabel(2,"Catatan Tambahan Transaksi Penjualan", "Nyalakan pengaturan ini jika ingin memberikan catatan tambahan saat transaksi penjualan","Kasir", "", 5),
            SettingsLabel(2,"Uang Muka Penjualan", "Nyalakan pengaturan ini jika kamu menerima uang muka setelah pelanggan melakukan order/Pemesanan.\nCocok untuk bisnis katering, termasuk toko roti/kue yang menerima pesanan untuk dikirim/diambil tanggal tertentu","Kasir", "", 6),
            SettingsLabel(2,"Deposit Pelanggan", "Nyalakan pengaturan ini jika bisnis kamu menerima uang muka/deposit dari pelanggan dan belum ditentukan produk apa saja yang dipesan","Kasir", "", 7),
            SettingsLabel(2,"Pembulatan Harga", "Nyalakan pengaturan ini untuk mencetak struk belanja di kasir","Kasir", "", 8),
            SettingsLabel(2,"Pelayan", "Nyalakan pengaturan ini jika ingin ada nama pelayan di nota pesanan","Kasir", "", 9),
            SettingsLabel(2,"Reservasi dan Katering", "Nyalakan pengaturan ini jika ada pemesanan untuk tanggal tertentu dan jam tertentu","Kasir", "", 10),
            SettingsLabel(2,"Multidevice", "Nyalakan pengaturan ini jika memiliki dua tablet atau lebih dalam satu outlet. Multidevice berguna untuk memecah antrian di kasir","Kasir", "", 11),
            SettingsLabel(2,"Pajak", "Nyalakan pengaturan ini jika ingin mengenakan pajak pada pelanggan","Kasir", "", 12),
            SettingsLabel(2,"Barcode", "Nyalakan pengaturan ini jika ingin men scan barcode pada produk saat penjualan","Kasir", "", 13),
            SettingsLabel(3,"Pembelian ke Supplier", "Nyalakan pengaturan ini bila ingin mencatat transaksi pembelian barang / bahan dari supplier di nutacloud.com","Stok", "", 0),
            SettingsLabel(3,"Stok", "Nyalakan pengaturan ini bila ingin mengelola stok barang di nutacloud.com","Stok", "", 0),
            SettingsLabel(3,"Stok Bahan", "Nyalakan pengaturan ini bila ingin mengelola stok bahan di nutacloud.com","Stok", "Stok", 0),
            SettingsLabel(3,"Pengingat Stok Habis", "Nyalakan pengaturan ini bila ingin diingatkan ketika stok habis / tidak tersedia","Stok", "Stok", 0),
            SettingsLabel(4,"Meja", "Nyalakan pengaturan ini bila ingin menghitung jumlah pengunjung yang datang ke outlet anda setiap hari.Fitur meja akan muncul di layar kasir bila fitur tipe penjualan dinyalakan","Meja (Premium)", "", 0),
            SettingsLabel(5,"Absensi (Tanpa Foto)", "Nyalakan pengaturan ini jika ingin mencatat absensi masuk dan pulang karyawan","Absensi Karyawan", "", 0),
            SettingsLabel(5,"Absensi (Dengan Foto)", "Nyalakan pengaturan ini jika ingin mencatat absensi masuk dan pulang karyawan dengan foto. Fitur ini dikenakan biaya per karyawan per bulan.","Absensi Karyawan", "", 1),
            SettingsLabel(6,"User", "Tambah User","User dan Hak Akses", "", 0),
            SettingsLabel(6,"Hak Akses", "Berikan Hak Akses Kepada User","User dan Hak Akses", "", 0),
            SettingsLabel(6,"Pekerjaan", "Pekerjaan","User dan Hak Akses", "", 0),
            SettingsLabel(7,"Versi Nutapos","","Dukungan", "", 0),
            SettingsLabel(7,"Versi Code","","Dukungan", "", 0),
            SettingsLabel(7,"Pusat Dukungan","","Dukungan", "", 0),
            SettingsLabel(7,"Chat dengan Customer Service","Whatsapp","Dukungan", "", 0),
            SettingsLabel(7,"Saran dan Kritik","Email","Dukungan", "", 0),
            SettingsLabel(7,"Persyaratan Layanan","","Dukungan", "", 0),
            SettingsLabel(7,"Kebijakan Privasi","","Dukungan", "", 0),
            SettingsLabel(8,"Akun Perusahaan","","Akun", "", 0),
            SettingsLabel(8,"Nama Perusahaan","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"Nama Outlet","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"Alamat Outlet","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"No. Telepon","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"Email","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"Sign Out","Akun Perusahaan","Akun", "", 0),
            SettingsLabel(8,"Akun Aplikasi","Kamu Login Sebagai","Akun", "", 1),
            SettingsLabel(8,"Username","Akun Aplikasi","Akun", "", 1),
            SettingsLabel(8,"Password","Akun Aplikasi","Akun", "", 1),
            SettingsLabel(8,"Ubah Password","Akun Aplikasi","Akun", "", 1),
            SettingsLabel(8,"Log Out","Akun Aplikasi","Akun", "", 1),
            SettingsLabel(9,"Status Nutapos","Status Nutapos","Status Nutapos", "", 1),
            SettingsLabel(9,"Top Up Saldo","Top Up Saldo","Status Nutapos", "", 1),
            SettingsLabel(9,"Perpanjang Aktivasi","Perpanjang Aktivasi","Status Nutapos", "", 1),
            SettingsLabel(10,"Riwayat Aktivasi","Riwayat Aktivasi","Status Nutapos", "", 1),
        )
    }

    /**
     * Search results adapter. It is recreated on every non-empty keystroke and replaced by the
     * menu adapter once the text is cleared or a result is picked.
     */
    private var adapterTest: AdapterLeftSearch? = null

    /**
     * Set in initInjection; every presenter call in this class needs that to have run first.
     */
    @Inject
    lateinit var settingLeftPresenter: SettingLeftPresenter

    /**
     * The current menu adapter, replaced by each initRecyclerView call. applyRestriction,
     * setValues and updateSelectedPos use it, so initRecyclerView must have run at least once or
     * the lateinit access throws.
     */
    lateinit var adapter: AdapterLeftSetting

    /**
     * Every selection is published here as an EventPosition with MENU.SETTING.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * The last section id published from this fragment; refreshLabels rebuilds and scrolls to it.
     * Every publish path in this class updates it alongside the event.
     */
    var currentViewPos = 0
    /**
     * Replaced on each initRecyclerView call; the search branch installs its own manager instead
     * of this one.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * One outer menu row: a group heading and the sections listed under it.
     */
    data class SettingsLeftLabel(
        val groupName: String,
        val listChild: ArrayList<SettingsLeftChild>,
    )

    /**
     * One menu section. Its id indexes values and visibleValues in AdapterLeftSetting and is the
     * number published on selection.
     */
    data class SettingsLeftChild(val name: String, val id: Int)

    data class SettingsLabel(
        val id: Int,
        val title: String,
        val description: String,
        val parent: String,
        val isNeedSwitch: String? = "",
        val positionScroll: Int
    )

    /**
     * Click callback shared by both adapters. Its position argument carries a section id, not an
     * adapter position.
     */
    interface AdapterLeftInterface {
        /**
         * The menu's child rows call it with only the id, so scrollPosition falls back to 0;
         * search rows pass their positionScroll.
         */
        fun OnItemClick(view: View?, position: Int, scrollPosition: Int = 0)
    }

    /**
     * The component must inject before attachView runs, because settingLeftPresenter is lateinit
     * and reading it earlier throws UninitializedPropertyAccessException.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        settingLeftPresenter.attachView(this)
    }

    /**
     * untuk mapping label
     */
    var tmpLabels = arrayListOf(
        SettingsLeftLabel(
            "Printer", arrayListOf(
                SettingsLeftChild("Printer", 0),
                SettingsLeftChild("Layout Cetak Nota", 1),
            )
        ),
        SettingsLeftLabel(
            "Modul", arrayListOf(
                SettingsLeftChild("Kasir", 2),
                SettingsLeftChild("Stok", 3),
                SettingsLeftChild("Meja (Premium)", 4),
                SettingsLeftChild("Absensi Karyawan (Freemium)", 5),
                SettingsLeftChild("User dan Hak Akses", 6),
            )
        ),
        SettingsLeftLabel(
            "Dukungan", arrayListOf(
                SettingsLeftChild("Dukungan", 7),
                SettingsLeftChild("Akun", 8),
                SettingsLeftChild("Status Nutapos", 9),
                SettingsLeftChild("Riwayat Aktivasi", 10),
            )
        ),
    )

    /**
     * Starts the presenter's listeners, builds the menu with the 99 sentinel (no search choice
     * pending), then wires the search box.
     */
    override fun initProperties(view: View) {
        settingLeftPresenter.listen()
        settingLeftPresenter.listenSidebar()
        initRecyclerView(99)
        // pos remembers the section last chosen from the search results and is captured by the
        // watcher. Clearing the text later rebuilds the menu with that choice still forced. It
        // starts at the same 99 sentinel.
        var pos = 99
        view.findViewById<EditText>(R.id.search_settings)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Only onTextChanged acts; a null sequence does nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { text ->
                    if (text.isNotEmpty()){
                        // The match uses case-sensitive contains on title, description or parent.
                        // For example, 'Pajak' finds the Pajak entry while 'PAJAK' finds nothing.
                        val filtered = tempSettingLabel.filter {
                            it.title.contains(text) || it.description.contains(text) || it.parent.contains(text)
                        }
                        // A fresh adapter is built per keystroke and given the current remaining
                        // days, so its rows use the same activity check as the menu.
                        adapterTest = AdapterLeftSearch(filtered.toMutableList(), cekMasaAktif(), object : AdapterLeftInterface {
                            override fun OnItemClick(v: View?, position: Int, positionScroll: Int) {
                                // A default cash account with an empty AccountName blocks
                                // navigation. A non-cancelable alert with only an OK button is
                                // shown, and nothing is published or rebuilt.
                                if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
                                    requireContext().buildAlertDialog(
                                        getString(R.string.konfirmasi),
                                        getString(R.string.perangkat_sudah_dihapus),
                                        getString(R.string.ok),
                                        "", cancelable = false
                                    ) {

                                    }.show()
                                    return
                                }

                                rxBus.publish(EventPosition(EventPosition.MENU.SETTING, position))
                                // pos is set before the search text is cleared below. Clearing
                                // fires onTextChanged with empty text, and its else branch calls
                                // initRecyclerView(pos), which therefore sees this new value.
                                pos = position
                                currentViewPos = position

                                // Rebuilding with the chosen id makes the child adapter force its
                                // highlight onto that section on every bind, until one of its rows
                                // is clicked.
                                initRecyclerView(position)
                                requireView().findViewById<EditText>(R.id.search_settings).setText("")

                                // Hides the soft keyboard using the window token of the fragment's
                                // view.
                                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0)
                            }
                        }, requireContext())
                        // Gives the results the current user so that their permission rules apply.
                        adapterTest?.user = user
                        adapterTest?.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterTest
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
                    } else {
                        // Empty text restores the menu. It still forces the last section chosen
                        // from search, or none while pos is still 99.
                        initRecyclerView(pos)
                    }
                }
            }
        })
    }

    /**
     * Returns the whole days left until the expiry date stored in GoposOptions, never below 0. The
     * date is decrypted with util.decrypt and parsed as yyyy-MM-dd at midnight in the default time
     * zone.
     */
    private fun cekMasaAktif(): Int {
        val gp = GoposOptions().getOptions(requireContext())
        val expiredDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(util.decrypt(activity, gp.expired))
        val currentTime: Calendar = Calendar.getInstance()
        // Milliseconds from now to that midnight; negative once it has passed.
        val difference: Long = expiredDate.time - currentTime.time.time

        // Integer division truncates toward zero here and on the next line.
        val differenceHour = (difference / (1000 * 60 * 60)).toInt()
        // Less than a whole hour either way gives 0 days; otherwise 1 is added to the truncated
        // whole days. Examples: 30 hours left gives 1 + 1 = 2, 20 hours gives 0 + 1 = 1, and 30
        // minutes gives 0. Five days past gives -5 + 1 = -4, which max then turns into 0.
        val differenceDays = if (differenceHour == 0) 0 else (difference / (1000 * 60 * 60 * 24)).toInt() + 1
        return max(0, differenceDays)
    }

    /**
     * Rebuilds the menu from scratch: a new AdapterLeftSetting with the current remaining days and
     * user, a new vertical layout manager, tmpLabels as groups and the click callback. labelSearch
     * 99 means no forced highlight. Any other value becomes the child adapter's selectedPos on
     * every bind until a child row is clicked. requireView means the view must already exist.
     */
    fun initRecyclerView(labelSearch: Int) {
        val sisaMasaAktif = cekMasaAktif()
        adapter = AdapterLeftSetting(labelSearch, sisaMasaAktif, requireContext())
        adapter.user = user
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // This notifies whichever adapter is still attached (search results or the previous menu)
        // before it is replaced.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(labelSearch)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // setLabels also sizes visibleValues to one false per section: 2 + 5 + 4 = 11 entries,
        // indices 0 to 10, matching the child ids.
        adapter.setLabels(tmpLabels)
        adapter.adapterLeftInterface = object : AdapterLeftInterface {
            override fun OnItemClick(v: View?, position: Int, positionScroll: Int) {
                // Same empty-cash-account guard as the search path; on failure nothing is
                // published and currentViewPos keeps its value.
                if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
                    requireContext().buildAlertDialog(
                        getString(R.string.konfirmasi),
                        getString(R.string.perangkat_sudah_dihapus),
                        getString(R.string.ok),
                        "", cancelable = false
                    ) {

                    }.show()
                    return
                }

                // Rebinding every outer row builds new nested adapters, so highlights follow the
                // selectedPos the child click has just set.
                adapter.notifyDataSetChanged()
                rxBus.publish(EventPosition(EventPosition.MENU.SETTING, position))
                currentViewPos = position
            }
        }
    }

    /**
     * Stores the user for later rebuilds and applies it to the current menu at once;
     * initRecyclerView must have run first.
     */
    override fun applyRestriction(user: User?) {
        this.user = user
        adapter.user = user
        adapter.notifyDataSetChanged()
    }

    override fun initLayout(): Int {
        return R.layout.fragment_left_setting
    }

    /**
     * Reloads through the presenter with tmpLabels and the current GoposOptions, leaving
     * withRxPublish at the presenter's default.
     */
    override fun refreshData() {
        settingLeftPresenter.loadData(tmpLabels, getGoposOptions())
    }

    override fun refreshPaymentType() {
        // Same load as refreshData, but passes withRxPublish = false to the presenter.
        settingLeftPresenter.loadData(
            tmpLabels,
            getGoposOptions(),
            withRxPublish = false
        )
    }

    /**
     * values is indexed by section id and shown beside each menu row. With withRxPublish, the
     * selection moves to the first section whose visibleValues entry is true, meaning a child bind
     * has already shown it for this user. Example: if the user lacks AllowPrinter and
     * AllowEditNamaStand and a bind has flagged id 2, ids 0 and 1 stay false and 2 is published.
     */
    override fun setValues(values: List<String>, withRxPublish: Boolean) {
        adapter.values = values
        adapter.notifyDataSetChanged()
        if (withRxPublish) {
            loop@ for ((index, value) in adapter.visibleValues.orEmpty().withIndex()) {
                if (value) {
                    adapter.selectedPos = index
                    currentViewPos = index
                    rxBus.publish(EventPosition(EventPosition.MENU.SETTING, index))
                    break@loop
                }
            }

            // When a fragment tagged frame_status is present, section 8 overrides the choice just
            // published. A second event follows, and the list scrolls after 250 ms.
            if (requireActivity().supportFragmentManager.findFragmentByTag("frame_status") != null) {
                rxBus.publish(EventPosition(EventPosition.MENU.SETTING, 8))
                adapter.selectedPos = 8
                currentViewPos = 8
                Handler().postDelayed({
                    if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .smoothScrollToPosition(8)
                    }
                }, 250)
            }
        }
    }

    /**
     * Launched with launchWhenResumed, so calls that arrive while the fragment is not resumed run
     * only once it resumes.
     */
    override fun updateSelectedPos(position: Int) {
        lifecycleScope.launchWhenResumed {
            // Position 0 is not highlighted directly; the data is reloaded instead.
            if (position == 0) {
                refreshData()
                return@launchWhenResumed
            }
            adapter.updateSelectedPos(position)
            rxBus.publish(EventPosition(EventPosition.MENU.SETTING, position))
            currentViewPos = position

            // Sections up to 5 are not scrolled. Higher ones are scrolled to after 250 ms, a
            // suspending delay that does not block the main thread.
            if (position <= 5) return@launchWhenResumed
            delay(250)
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Fetches the logged user again. When one comes back, it rebuilds the menu with currentViewPos
     * as labelSearch, so that section is forced as highlighted, then scrolls to it after 250 ms. A
     * null context returns at once, a null user changes nothing, and any exception is only logged.
     */
    override fun refreshLabels() {
        try {
            val current = LoginHelper.getInstance().refresedLoggedUser(context ?: return)
            if (current != null) {
                user = current

                initRecyclerView(currentViewPos)
                Handler().postDelayed({
                    if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .smoothScrollToPosition(currentViewPos)
                    }
                }, 250)
            }
        } catch (e: Exception) {
            Log.e("refreshLabels", e.message.toString())
        }
    }

    /**
     * Errors and plain messages both go to the same util.Alert dialog.
     */
    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    /**
     * Flat list of search results, grouped visually by parent. The heading shows only on the first
     * row of each run of equal parents, and the divider only on the last. GoposOptions are read
     * once, at construction, from mContext.
     */
    class AdapterLeftSearch(private var dataList: MutableList<SettingsLabel>, val sisaMasaAktif: Int, val mInterface: AdapterLeftInterface, val mContext: Context? = null) : RecyclerView.Adapter<AdapterLeftSearch.ViewHolder>() {
        var user: User? = null
        var gp = GoposOptions().getOptions(mContext)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterLeftSearch.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filtered_setting, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: AdapterLeftSearch.ViewHolder, position: Int) {
            val data = dataList[position]
            val itemView = holder.itemView
            // && binds tighter than ||. So this is true for BillingType 2 when TopUpBalance
            // exceeds ServiceFee, or for any other BillingType while at least one day remains.
            // Example: BillingType 1 with 0 days left is inactive whatever the balance.
            val isActive = gp.BillingType == 2 && gp.TopUpBalance > gp.ServiceFee || (sisaMasaAktif > 0 && gp.BillingType != 2)
            // Hidden rows stay in the list but are GONE with height 0. With a null user, neither
            // show nor hide runs and the row keeps the visibility it already had.
            user?.let {
                // Status Nutapos and Akun entries depend only on their Allow flag, not on the
                // activity check. Any other parent, such as Dukungan, always shows.
                when (data.parent) {
                    "Printer" -> { if (it.AllowPrinter.toBoolean() && isActive) holder.show() else holder.hide() }
                    "Layout Cetak Nota" -> { if (it.AllowEditNamaStand.toBoolean() && isActive) holder.show() else holder.hide() }
                    "Kasir" -> {
                        // Four Kasir titles have their own flag; every other Kasir title falls
                        // back to AllowModul.
                        when (data.title) {
                            "Diskon" -> { if (it.AllowDiskon.toBoolean() && isActive) holder.show() else holder.hide() }
                            "Pajak" -> { if (it.AllowPajak.toBoolean() && isActive) holder.show() else holder.hide() }
                            "Tipe Penjualan" -> { if (it.AllowTipePenjualan.toBoolean() && isActive) holder.show() else holder.hide() }
                            "Metode Pembayaran" -> { if (it.AllowTipePembayaran.toBoolean() && isActive) holder.show() else holder.hide() }
                            else -> { if (it.AllowModul.toBoolean() && isActive) holder.show() else holder.hide() }
                        }
                    }
                    "Stok" -> { if (it.AllowModul.toBoolean() && isActive) holder.show() else holder.hide() }
                    "Meja (Premium)" -> { if (it.AllowModul.toBoolean() && isActive) holder.show() else holder.hide() }
                    "Absensi Karyawan" -> { if (it.AllowModul.toBoolean() && isActive) holder.show() else holder.hide() }
                    "User dan Hak Akses" -> { if (it.AllowUserDanHakAkses.toBoolean() && isActive) holder.show() else holder.hide() }
                    "Status Nutapos" -> { if (it.AllowAktivasi.toBoolean()) holder.show() else holder.hide() }
                    "Akun" -> { if (it.AllowPengaturan.toBoolean()) holder.show() else holder.hide() }
                    else -> { holder.show() }
                }
            }

            itemView.findViewById<TextView>(R.id.tvTitleSetting).text = data.parent
            itemView.findViewById<TextView>(R.id.tvItemSetting).text = data.title
            // The description line names the prerequisite switch and is hidden when isNeedSwitch
            // is empty.
            itemView.findViewById<TextView>(R.id.tvDescription).text = "Nyalakan ${data.isNeedSwitch}"

            itemView.findViewById<TextView>(R.id.tvDescription).visibleIf(data.isNeedSwitch != "")

            // Filtering keeps catalog order, and the catalog lists each parent's entries together,
            // so equal parents stay adjacent in the results.
            if (position != 0 && data.parent == dataList[position - 1].parent) itemView.findViewById<TextView>(R.id.tvTitleSetting).gone()
            else itemView.findViewById<TextView>(R.id.tvTitleSetting).visible()

            // The index check runs first, so the last row never reads past the end. The divider
            // closes a run that is followed by another parent.
            itemView.findViewById<View>(R.id.vDivider).visibleIf(position != itemCount - 1 && data.parent != dataList[position + 1].parent)

            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Saves positionScroll under the key position in the position_preference file
                    // before reporting the click. The !! throws if the adapter was built without a
                    // context.
                    val sharedPrefs = mContext?.getSharedPreferences("position_preference", Context.MODE_PRIVATE)
                    sharedPrefs!!.edit().putInt("position", data.positionScroll).apply()

                    // The section id is passed as the position argument.
                    mInterface.OnItemClick(v, data.id, data.positionScroll)
                }
            })
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Captures the inflated height so that show can restore it after hide has set it to 0.
             */
            private var height: Int = itemView.layoutParams.height

            fun hide() = with(itemView) {
                visibility = View.GONE
                layoutParams.height = 0
            }

            fun show() = with(itemView) {
                visibility = View.VISIBLE
                layoutParams.height = this@ViewHolder.height
            }
        }
    }

    /**
     * Outer menu adapter with one row per group. Each row hosts its own nested RecyclerView, given
     * a new child adapter on every bind. Selection and permission state live here and are shared
     * with the nested adapters through inner classes.
     */
    class AdapterLeftSetting(var labelSearch: Int, val sisaMasaAktif: Int, val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var adapterLeftInterface: AdapterLeftInterface? = null
        var datas: ArrayList<SettingsLeftLabel>? = null
        /**
         * Option text per section id, filled by setValues; a null or too-short list leaves rows
         * blank.
         */
        var values: List<String>? = null
        /**
         * One flag per section id, set true when a child bind shows that section. setLabels resets
         * them all to false, and nothing else sets them back.
         */
        var visibleValues: ArrayList<Boolean>? = null
        var user: User? = null
        var gp = GoposOptions().getOptions(mContext)
        /**
         * The highlighted section id, also read by the fragment when it publishes.
         */
        var selectedPos = 0
        /**
         * The last selectedPos other than 10, used for the highlight, so choosing section 10
         * leaves the previous row highlighted.
         */
        var temp = 0
        /**
         * Position of the first group that reported a visible child; 99 means none yet. That
         * group's heading stays hidden, and every other group shows its heading once it has a
         * visible child.
         */
        var firstVisibleGroup = 99

        /**
         * Called by the fragment's updateSelectedPos; rebinding all groups redraws the highlight.
         */
        fun updateSelectedPos(selectPos: Int) {
            selectedPos = selectPos
            notifyDataSetChanged()
        }

        /**
         * Stores the groups and resets visibleValues to one false per child, so its length equals
         * the total number of sections.
         */
        fun setLabels(labels: ArrayList<SettingsLeftLabel>) {
            datas = labels
            visibleValues = arrayListOf()
            for (item in labels) {
                for (child in item.listChild) {
                    visibleValues?.add(false)
                }
            }
        }

        /**
         * Holds only the most recently inflated row.
         */
        lateinit var view: View

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_left_setting, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount() = datas?.size ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // datas is non-null whenever getItemCount is above 0, which the !! below relies on.
            val data = datas?.get(position)
            val llTitleGroup = holder.itemView.findViewById<View>(R.id.llTitleGroup) as View
            // The heading starts hidden on every bind and is revealed only by the child adapter's
            // callback.
            llTitleGroup.gone()
            val rvGroup = holder.itemView.findViewById<RecyclerView>(R.id.childRecyclerView)
            rvGroup.adapter = ItemLeftSettingChild(data!!.listChild, gp, sisaMasaAktif) {
                // Example with the three groups: if no Printer section is allowed and the Modul
                // group (position 1) reports first, it keeps its heading hidden. The Dukungan
                // group (position 2) then shows its heading.
                if (firstVisibleGroup == 99 || firstVisibleGroup == position) {
                    firstVisibleGroup = position
                    llTitleGroup.gone()
                } else {
                    llTitleGroup.visible()
                }
            }
            rvGroup.layoutManager = LinearLayoutManager(rvGroup.context)
        }

        /**
         * Nested adapter for one group's sections. It reads and writes the outer adapter's values,
         * visibleValues, selectedPos, temp and labelSearch.
         */
        inner class ItemLeftSettingChild(
            private val datas: ArrayList<SettingsLeftChild>,
            private val gp: GoposOptions,
            private val sisaMasaAktif: Int,
            private val onGroupHaveItem: () -> Unit
        ) : RecyclerView.Adapter<ItemLeftSettingChild.ItemCashierHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCashierHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_left_setting_child, parent, false)
                return ItemCashierHolder(view)
            }

            override fun getItemCount(): Int {
                return datas.size
            }

            override fun onBindViewHolder(holder: ItemCashierHolder, pos: Int) {
                // Recomputed on every bind, from options read when the outer adapter was built.
                val isActive = gp.BillingType == 2 && gp.TopUpBalance > gp.ServiceFee || (sisaMasaAktif > 0 && gp.BillingType != 2)
                val data = datas[pos]
                // Example: with values of size 3, section id 5 shows an empty string instead of
                // indexing out of range.
                val value = if (!values.isNullOrEmpty() && values!!.size > data.id) values!![data.id] else ""
                holder.itemView.findViewById<TextView>(R.id.tvLabel).text = data.name
                holder.itemView.findViewById<TextView>(R.id.tvOpsi).text = value

                // This repeats on every bind, so the search choice keeps winning until a click
                // sets labelSearch back to 99.
                if (labelSearch != 99) { // ini jika di klik dari search bar
                    selectedPos = labelSearch
                }

                // During a trial with BillingType 1, section 10's container is hidden even when
                // the row itself is shown further down.
                if (gp.isTrial && data.id == 10 && gp.BillingType == 1) {
                    holder.itemView.findViewById<LinearLayout>(R.id.llContainer)?.gone()
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.llContainer)?.visible()
                }

                // Example: selecting 3 and then 10 leaves temp at 3, so row 3 keeps the highlight
                // while 10 is selected.
                if (selectedPos != 10) temp = selectedPos // ini untuk handle pas di klik melakukan top up tdk merubah highlight

                holder.itemView.findViewById<LinearLayout>(R.id.container)?.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        super.onClick(v)

                        // Once selectedPos is 11, a click keeps it at 11; otherwise the clicked id
                        // becomes the selection.
                        val prev = selectedPos
                        // pembuatan aktivasi itu id 11 ini dicegah agar tdk seolah2 highlight menu aktivasi dari database (perpanjang aktivasi)
                        selectedPos = if (selectedPos == 11) selectedPos else data.id
                        labelSearch = 99 // matikan dulu
                        // The callback runs after selectedPos and labelSearch are updated. The
                        // outer notifyDataSetChanged it triggers therefore rebinds with the new
                        // selection.
                        adapterLeftInterface?.OnItemClick(v, data.id)
                        // Section 10 is never marked selected directly.
                        holder.itemView.findViewById<LinearLayout>(R.id.llContainer)?.isSelected = data.id != 10
                        notifyItemChanged(prev)
                    }
                })

                // The highlight follows temp rather than selectedPos and stays off while
                // selectedPos is 11.
                holder.itemView.findViewById<LinearLayout>(R.id.llContainer)?.isSelected = (temp == data.id && (selectedPos != 11))

                // Each visible section calls onGroupHaveItem and flags visibleValues. Ids 8 to 10
                // ignore the activity check, and id 7 has no rule of its own, so it always shows.
                user?.let {
                    when (data.id) {
                        0 -> { if (it.AllowPrinter.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        1 -> { if (it.AllowEditNamaStand.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        // Kasir shows when any one of its five flags is set.
                        2 -> { if ((it.AllowModul.toBoolean() || it.AllowDiskon.toBoolean() || it.AllowPajak.toBoolean() || it.AllowTipePembayaran.toBoolean() || it.AllowTipePenjualan.toBoolean()) && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        3 -> { if (it.AllowModul.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        4 -> { if (it.AllowMeja.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        5 -> { if (it.AllowModul.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        6 -> { if (it.AllowUserDanHakAkses.toBoolean() && isActive) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        8 -> { if (it.AllowPengaturan.toBoolean()) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        9 -> { if (it.AllowAktivasi.toBoolean()) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        10 -> { if (it.AllowAktivasi.toBoolean()) { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() } else holder.hide() }
                        else -> { onGroupHaveItem.invoke(); visibleValues?.set(data.id, true); holder.show() }
                    }
                }
            }

            inner class ItemCashierHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                /**
                 * Same height capture as the search holder, restored by show after hide zeroes it.
                 */
                private var height: Int = itemView.layoutParams.height

                fun hide() = with(itemView) {
                    visibility = View.GONE
                    layoutParams.height = 0
                }

                fun show() = with(itemView) {
                    visibility = View.VISIBLE
                    layoutParams.height = this@ItemCashierHolder.height
                }
            }
        }
    }

    /**
     * Nothing is released here.
     */
    override fun destroy() {}
}
