package com.brinolia.nuta.feature.cashier

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.model.IUserStateTracker
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.OnStartDragListener
import com.brinolia.nuta.utils.util
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class ListItemFragment : BaseFragment(), ListItemInterface, OnStartDragListener, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {

    private var adapterListItem: AdapterListItem? = null
    private var isSorted: Boolean = false
    private var lokasiFileBackup: String = ""
    private var enableSearch = true

    private fun bindingEtSearch() {
        rootView.findViewById<EditText>(R.id.etSearch).doAfterTextChanged {
            childFragmentManager.run {
                var q = rootView.findViewById<EditText>(R.id.etSearch).textToString()

                // region Kondisi khusus
                if (q.startsWith("*357*") && q.endsWith("#")) {
                    try {
                        val folderRestore = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                        val dir = File(folderRestore)
                        lokasiFileBackup = "${dir.path}/${q.replace("*357*", "").replace("#", "")}"
                        if (Environment.getExternalStorageDirectory().canWrite()) {
                            val currentDB = File("/data/data/com.brinolia.nuta/databases/NutaRestoDB")
                            val backupDB = File(lokasiFileBackup)

                            //cek file database aktif
                            if (currentDB.exists()) {
                                val src = FileInputStream(backupDB).channel
                                val dst = FileOutputStream(currentDB).channel

                                //proses restore
                                dst.transferFrom(src, 0, src.size())

                                src.close()
                                dst.close()
                                Toast.makeText(
                                    context, "Database Restored successfully", Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    } catch (e: Exception) {
                        Log.e("GagalRestore", e.toString())
                    }
                }
                if (q.startsWith("*405*") && q.endsWith("#")) {
                    val customQ = q.split("*")
                    val pelayan = customQ[2].replace("#", "")
                    CustomPreference.saveString(requireContext(), "key_change_waitress", pelayan)

                    val inputManager = requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager

                    inputManager.hideSoftInputFromWindow(
                        requireView().windowToken, 0
                    )
                    Toast.makeText(
                        requireContext(), "Pelayan diubah ke $pelayan, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT

                    ).show()

                }

                when (q) {
                    "*505*delete#" -> {
                        try {
                            val adapter = DBAdapter(requireContext()).getDaortUser()
                            val list = adapter.queryForEq("Username", "Admin")
                            if (list != null) {
                                adapter.delete(list[0])
                            }
                            Toast.makeText(
                                requireContext(), getString(R.string.user_admin_di_hapus), Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "*888*3#" -> {
                        val db = DBAdapter.getInstance(context).writableDatabase
                        val sql = "UPDATE CashBankIn SET OpenDeviceNo=${goposOptions.DeviceNo} WHERE OpenID=0 AND Note='Saldo Awal Balancing'"
                        db.execSQL(sql)
                    }
                    "*loyalty*load#" -> {
                        OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value = Event("")
                        Toast.makeText(
                            requireContext(), "load loyalty datas", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*555*0#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered",
                            Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EpsonEnableCut", true)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "epson cut reset!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*555#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered",
                            Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EpsonEnableCut", false)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "epson cut disable!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*1111*0#" -> {
                        val options = goposOptions
                        options.ShowTips = "11111"
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "Show All Tips", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*567*9*1#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                putInt("size", 1)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*567*9*17#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                putInt("size", 17)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*456*0#" -> {
                        CustomPreference.saveBoolean(
                            requireContext(), "key_sort_sale_number_without_device_no", false
                        )
                        Toast.makeText(
                            requireContext(), getString(R.string.deactiveSortSaleNumberWithoutDeviceNo), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*456*1#" -> {
                        CustomPreference.saveBoolean(
                            requireContext(), "key_sort_sale_number_without_device_no", true
                        )
                        Toast.makeText(
                            requireContext(), getString(R.string.sortSaleNumberWithoutDeviceNo), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*212#" -> {
                        context?.getSharedPreferences(
                            "Bluetooth", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("stickyConnection", true)
                                apply()
                            }
                        }
                        runCatching {
                            runBlocking {
                                BluetoothAdapter.getDefaultAdapter().disable()
                                delay(250)
                                BluetoothAdapter.getDefaultAdapter().enable()
                                delay(150)

                                //reset variabel socket
                                BaseApplication.BTprinterSocket1Custom = CustomPrinterSocket()
                                BaseApplication.BTprinterSocket2Custom = CustomPrinterSocket()
                                BaseApplication.BTprinterSocket3Custom = CustomPrinterSocket()
                            }
                        }.onSuccess {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode ON", Toast.LENGTH_SHORT
                            ).show()
                        }.onFailure {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode ON : Failed", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "*212*0#" -> {
                        context?.getSharedPreferences(
                            "Bluetooth", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("stickyConnection", false)
                                apply()
                            }
                        }

                        runCatching {
                            runBlocking {
                                try {
                                    //close active socket before disconnect from printer
                                    BaseApplication.BTprinterSocket1Custom?.closeSocket()
                                    BaseApplication.BTprinterSocket2Custom?.closeSocket()
                                    BaseApplication.BTprinterSocket3Custom?.closeSocket()
                                    delay(100)

                                    //reset variabel socket
                                    BaseApplication.BTprinterSocket1Custom = null
                                    BaseApplication.BTprinterSocket2Custom = null
                                    BaseApplication.BTprinterSocket3Custom = null

                                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled) return@runBlocking

                                    BluetoothAdapter.getDefaultAdapter().disable()
                                    delay(250)
                                    BluetoothAdapter.getDefaultAdapter().enable()
                                    delay(150)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }.onSuccess {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode OFF", Toast.LENGTH_SHORT
                            ).show()
                        }.onFailure {
                            Toast.makeText(
                                requireContext(), "sticky connection bt mode OFF : failed", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "*414*0#" -> {
                        enableSearch = true
                        setCustomConfigPreference(false)
                        Toast.makeText(
                            requireContext(), getString(R.string.optimasi_barcode_mati), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*414*1#" -> {
                        clearAllSaleButToday(requireContext())
                    }
                    "*414#" -> {
                        setCustomConfigPreference(true)
                        initRvBarcode()
                        Toast.makeText(
                            requireContext(), getString(R.string.optimasi_barcode_aktif), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*567*8#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", false)
                                putInt("size", 1)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is reset", Toast.LENGTH_SHORT).show()
                    }
                    "*567*9#" -> {
                        context?.getSharedPreferences(
                            "FontPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("upscale", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Upsized font is set", Toast.LENGTH_SHORT).show()
                    }
                    "*567*6#" -> {
                        context?.getSharedPreferences(
                            "CountProduct", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("iscount", false)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Count product in receipt deactivated", Toast.LENGTH_SHORT).show()
                    }
                    "*567*7#" -> {
                        context?.getSharedPreferences(
                            "CountProduct", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("iscount", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Count product in receipt activated", Toast.LENGTH_SHORT).show()
                    }
                    "*666#" -> {
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetoothBar"),
                            Contants.REQ_BT_MAC_BAR,
                            CashierFragment.requestBarBluetooth
                        )
                    }
                    "*777#" -> {
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetoothDapur"),
                            Contants.REQ_BT_MAC_DAPUR,
                            CashierFragment.requestKitchenBluetooth
                        )
                    }
                    "*888#" -> {
                        requestMacForTestPrint(
                            generatePrintTestBytes("TestPrintBluetooth"),
                            Contants.REQ_BT_MAC_KASIR,
                            CashierFragment.requestBluetoothPrinter
                        )
                    }
                    "*888*0#" -> {
                        val options = goposOptions
                        options.PrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "KASIR MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }

                    "*888*1#" -> {
                        val r = FCMReceived()
                        r.MessageID = "FullSync"
                        DBAdapter.getInstance(context).daortFCMReceived.create(r)
                    }
                    "*666*0#" -> {
                        val options = goposOptions
                        options.BarPrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "BAR MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*777*0#" -> {
                        val options = goposOptions
                        options.KitchenPrinterMacAddress = ""
                        options.Save(requireContext())
                        Toast.makeText(
                            requireContext(), "KITCHEN MAC ADDRESS successfully cleared", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*666*mac#" -> {
                        val options = GoposOptions().getOptions(requireContext())
                        options.PrinterMacAddress = "66:22:56:58:BB:4F"
                        options.BarPrinterMacAddress = "66:22:56:58:BB:4F#Bluetooth"
                        options.KitchenPrinterMacAddress = "66:22:56:58:BB:4F#Bluetooth"
                        options.Save(requireContext())
                    }
                    "*tcp#" -> {
                        try {
                            val printBytes = generatePrintTestBytes("TestPrintBluetoothDapur")
                            if (printBytes != null) {
                                LanPrinterSocket.startPrintLAN(
                                    requireContext(),
                                    goption!!.PrinterMacAddress.split("#")[0],
                                    printBytes,
                                    null,
                                    PrinterInfoDto(
                                        "Kasir",
                                        "Bluetooth Sticky/LAN",
                                        80,
                                        goption!!.PrinterMacAddress.contains("AutoCut", true),
                                        goption!!.PrinterMacAddress.contains("AutoDrawer", true)
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "error: $e")
                        }
                    }

                    "*123*8#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                    }
                    "*123*9#" -> {
                        context?.getSharedPreferences(
                            "FooterPowered", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                    }
                    "*123*1#" -> try {
                        val inStream = FileInputStream(
                            if ("prod".contains("prod")) {
                                "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                            } else {
                                "/data/data/com.brinolia.nutadev/databases/NutaRestoDB"
                            }
                        )
                        val dir = File(
                            if ("prod".contains("prod")) {
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                            } else {
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nutadev/backup"
                            }
                        )
                        Toast.makeText(context, "Data Dir $dir", Toast.LENGTH_LONG).show()
                        if (!dir.exists()) { //Cek folder
                            dir.mkdirs()
                        }

                        val outputFileName = "db-" + goposOptions.OutletID + "-" + SimpleDateFormat(
                            "yyyy-MM-dd-HH-mm-ss"
                        ).format(Date())
                        lokasiFileBackup = dir.path + "/" + outputFileName + ".db"

                        val f = File(lokasiFileBackup)
                        if (f.exists()) { //Cek file yang ada sama di folder yg sama
                            f.delete()
                        }
                        val outStream: OutputStream = FileOutputStream(lokasiFileBackup)

                        val buffer = ByteArray(1024)
                        var length: Int
                        while (inStream.read(buffer).also { length = it } >= 0) {
                            outStream.write(buffer, 0, length)
                        }

                        // Close the streams
                        outStream.flush()
                        outStream.close()
                        inStream.close()

                        val builder = AlertDialog.Builder(context).create()
                        builder.setTitle(getString(R.string.informasi))
                        builder.setMessage(getString(R.string.permintaan_cek_sinkronisasi_akan_dikirim_sesaat_lagi_silahkan_lanjutkan_kembali_aktivitas_anda))
                        builder.setButton("OK") { _, _ ->
                            enableSearch = false

                            // region Panggil push notif
                            Thread {
                                with(activity as BaseActivity) {
                                    if (runBlocking { cekKoneksiDanRefreshToken() }) {
                                        sendSyncBackupRequestMessage(
                                            Contants.BACKUP_CEK_SYNC_PUSH_NOTIF + "#" + outputFileName
                                        )
                                    }
                                }
                            }.start()
                            // endregion
                        }
                        builder.show()
                    } catch (e: FileNotFoundException) {
                        Toast.makeText(
                            context, "Backup unsuccessful! File cannot be created! " + e.message,
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    } catch (e: IOException) {
                        Toast.makeText(context, "Backup unsuccessful!", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                    "*000*1#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        Toast.makeText(
                            requireContext(), "CloudService aktif", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*000*0#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        Toast.makeText(
                            requireContext(), "CloudService mati", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*123*5#" -> {
                        listItemPresenter.updateRealIdSequence(goposOptions)
                    }
                    "*123*4#" -> {
                        try {
                            val dbAdapter = DBAdapter.getInstance(context)
                            dbAdapter.getDaortUser().deleteById(1)

                            val user = User(
                                "Admin", "12345", User.ADMIN, context
                            )
                            user.SynMode = 1
                            user.DeviceNo = goposOptions.DeviceNo
                            user.RealUserID = RealidSequence.getNextNomor(
                                context, "User", "RealUserID"
                            )
                            user.CreatedVersionCode = context?.packageManager?.getPackageInfo(
                                requireContext().packageName, 0
                            )?.versionCode ?: 201
                            dbAdapter.getDaortUser().create(user)

                            val builder = AlertDialog.Builder(context).create()
                            builder.setTitle("")
                            builder.setMessage(getString(R.string.hak_akses_admin_berhasil_direset_silahkan_logout_kemudian_login_lagi))
                            builder.setButton("OK") { _, _ ->
                                "true"
                            }
                            builder.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "*123*3#" -> {
                        listItemPresenter.UpdateSettingRightNonAdmin(true)
                        LoginHelper.getInstance().refreshData(context)
                        (context as IUserStateTracker).UserConfigurationChanged()
                    }
                    "*123*2#" -> {
                        listItemPresenter.UpdateSettingRightNonAdmin(false)
                        LoginHelper.getInstance().refreshData(context)
                        (context as IUserStateTracker).UserConfigurationChanged()
                        util.Alert(
                            context, getString(R.string.user_selain_admin_tidak_bisa_lagi_melihat_pengaturan_nutacloud)
                        )
                    }
                    "*345*8#" -> {
                        context?.getSharedPreferences(
                            "ReceiptNumber", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                    }
                    "*345*9#" -> {
                        context?.getSharedPreferences(
                            "ReceiptNumber", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                    }
                    "*404*1#" -> {
                        setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.perbedaan_harga_paket_dimunculkan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*404*0#" -> {
                        setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.perbedaan_harga_paket_disembunyikan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*405*0#" -> {
                        CustomPreference.saveString(requireContext(), "key_change_waitress", "")

                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )
                        Toast.makeText(
                            requireContext(), "Pelayan diubah ke default, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*403*1#" -> {
                        setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.tampilkan_nama_brand_di_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*403*0#" -> {
                        setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.sembunyikan_nama_brand_di_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*printer*paper*1#" -> {
                        setPrinterPreference(Contants.PAPER_PERMISSION, true)
                        Toast.makeText(requireContext(), "paper permssion true", Toast.LENGTH_SHORT).show()
                    }
                    "*printer*paper*0#" -> {
                        setPrinterPreference(Contants.PAPER_PERMISSION, false)
                        Toast.makeText(requireContext(), "paper permssion false", Toast.LENGTH_SHORT).show()
                    }
                    "*111#" -> {
                        setPrinterPreference(Contants.HARDVAR_KEY, true)
                        Toast.makeText(
                            requireContext(), "add paper space", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*111*0#" -> {
                        setPrinterPreference(Contants.HARDVAR_KEY, false)
                        Toast.makeText(
                            requireContext(), "Device Hardvard : false", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*112#" -> {
                        context?.getSharedPreferences(
                            "CetakPesanan", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EnableCetakPesanan", true)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "CetakPesanan Enable", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*112*0#" -> {
                        context?.getSharedPreferences(
                            "CetakPesanan", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("EnableCetakPesanan", false)
                                apply()
                            }
                        }
                        Toast.makeText(
                            requireContext(), "CetakPesanan Disable", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*113#" -> {
                        setPrinterPreference(Contants.SORT_ITEM_ORDER_LIST, true)
                        Toast.makeText(
                            requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_aktif), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*113*0#" -> {
                        setPrinterPreference(Contants.SORT_ITEM_ORDER_LIST, false)
                        Toast.makeText(
                            requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_tidak_aktif), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*114#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        CustomPreference.saveBoolean(requireContext(), "key_enable_sort_item", true)
                        isSorted = true
                        Toast.makeText(
                            requireContext(), getString(R.string.data_diurutkan), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*114*0#" -> {
                        val inputManager = requireContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        inputManager.hideSoftInputFromWindow(
                            requireView().windowToken, 0
                        )

                        CustomPreference.saveBoolean(requireContext(), "key_enable_sort_item", false)
                        isSorted = false
                        Toast.makeText(
                            requireContext(), getString(R.string.data_tidak_diurutkan), Toast.LENGTH_SHORT
                        ).show()

                    }
                    "*999#" -> {
                        context?.getSharedPreferences(
                            "PrinterPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("editableMacAddress", true)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Editable MacAddress Active", Toast.LENGTH_SHORT).show()
                    }
                    "*999*0#" -> {
                        context?.getSharedPreferences(
                            "PrinterPreference", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("editableMacAddress", false)
                                apply()
                            }
                        }
                        Toast.makeText(context, "Editable MacAddress Disable", Toast.LENGTH_SHORT).show()
                    }
                    "*345*1#" -> {
                        goposOptions.IngredientsPriceHasUpdated = false
                        LoginHelper.getInstance().refreshData(context)
                        goposOptions.Save(context)
                    }
                    "*987*4#" -> {}
                    "*987*5#" -> throw RuntimeException("Test Crash")
                    "*987*6#" -> FirebaseCrashlytics.getInstance()
                        .recordException(Exception("My Second Android non-fatal error"))
                    "*345*5#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowNamaOpsiMakan", false)
                        Toast.makeText(
                            requireContext(), getString(R.string.menghilangkan_tipe_penjualan_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*6#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowCashierDevice", true)
                        Toast.makeText(
                            requireContext(), getString(R.string.memunculkan_perangkat_ke_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*7#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowCashierDevice", false)
                        Toast.makeText(
                            requireContext(), getString(R.string.menghilangkan_perangkat_ke_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*345*4#" -> {
                        CustomPreference.saveBoolean(requireContext(), "ShowNamaOpsiMakan", true)
                        Toast.makeText(
                            requireContext(), getString(R.string.memunculkan_tipe_penjualan_di_cetak_struk), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*541*0#" -> {
                        setCustomConfigPreference(false, "ShowPopUpMyNutapos")
                        Toast.makeText(
                            requireContext(), "single pop notif:disabled", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*541#" -> {
                        setCustomConfigPreference(true, "ShowPopUpMyNutapos")
                        Toast.makeText(
                            requireContext(), "single pop notif: enabled", Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*978*1#" -> {
                        setCustomConfigPreference(true, "hideTaxIncluded")
                        Toast.makeText(
                            requireContext(), getString(R.string.pajak_include_di_struk_sembunyikan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*978*0#" -> {
                        setCustomConfigPreference(false, "hideTaxIncluded")
                        Toast.makeText(
                            requireContext(), getString(R.string.pajak_include_di_struk_tampilkan), Toast.LENGTH_SHORT
                        ).show()
                    }
                    "*234*8#" -> {
                        context?.getSharedPreferences(
                            "ModeSaleType", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("NewMode", true)
                                apply()
                            }
                        }
                    }
                    "*234*9#" -> {
                        context?.getSharedPreferences(
                            "ModeSaleType", Context.MODE_PRIVATE
                        )?.run {
                            edit().run {
                                putBoolean("NewMode", false)
                                apply()
                            }
                        }
                    }
                    "*234*5#" -> {
                        activity?.let {
                            (it as MainActivity).checkAndSendToken(MySharedPreference(it))
                        }
                    }
                    "*234*6#" -> {
                        context?.let {
                            util.Alert(
                                it, MySharedPreference(it).token
                            )
                        }
                    }
                    "*printer*config#" -> {
                        rootView.findViewById<LinearLayout>(R.id.printerCheatConfig).visible()
                        viewPrinterConfigListener()
                    }
                    "*printer*config*0#" -> {
                        resetLabelConfig()

                        setBtnConfigPref(false)

                        //permisson paper
                        setPrinterPreference(Contants.PAPER_PERMISSION, false)

                        // for kitchen
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, "")

                        //for bar
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, "")
                    }
                    "*printer*1#" -> {
                        setBtnConfigPref(true)
                    }
                    "*printer*0#" -> {
                        setBtnConfigPref(false)
                    }
                    "*label*1#" -> {
                        setLabelToCashier()
                    }
                    "*label*2#" -> {
                        setLableToKitchen()
                    }
                    "*label*3#" -> {
                        setLabelToBar()
                    }
                    "*label*23#" -> {
                        setLabelToBarKitchen()
                    }
                    "*label*0#" -> {
                        resetLabelConfig()
                    }
                    "*label*2*58*0#" -> {
                        //58 no cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_58_NO_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_58_no_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*58*1#" -> {
                        //58 + cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_58_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_58_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*80*0#" -> {
                        //80 no cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_80_NO_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_80_no_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*2*80*1#" -> {
                        //80 + cut
                        setPrinterPreference(Contants.PAPER_KITCHEN_SETUP, Contants.LABEL_80_CUT)
                        Toast.makeText(requireContext(), getString(R.string.dapur_80_cut), Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*58*0#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_58_NO_CUT)
                        Toast.makeText(requireContext(), "bar 58 no cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*58*1#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_58_CUT)
                        Toast.makeText(requireContext(), "bar 58 cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*80*0#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_80_NO_CUT)
                        Toast.makeText(requireContext(), "bar 80 no cut", Toast.LENGTH_SHORT).show()
                    }
                    "*label*3*80*1#" -> {
                        setPrinterPreference(Contants.PAPER_BAR_SETUP, Contants.LABEL_80_CUT)
                        Toast.makeText(requireContext(), "bar 80 cut", Toast.LENGTH_SHORT).show()
                    }
                }

                // search here
                if (!getCustomConfigPreference("useBarcodeDevice")) {
                    adapterListItem?.filter?.filter(rootView.findViewById<EditText>(R.id.etSearch).textToString())
                }
            }
        }
    }

    companion object {
        fun clearAllSaleButToday(ctx: Context) {
            val now = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd

            Sale().deleteCachedSale(ctx, now, now)

            Toast.makeText(
                ctx, ctx.getString(R.string.menghapus_cached_sales_selain_hari_ini), Toast.LENGTH_SHORT
            ).show()

        }
    }
}
