package com.brinolia.nuta.feature.cashierphone

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.RealidSequence
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ListItemFragment
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.CustomPrinterSocket
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import com.lorsaria.sdk.uikit.external.UiKitApi
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener,
    PrinterExecution.PrinterExecutionInterface {
    private var adapterListItem: AdapterListItem? = null
    private var isSorted = false
    private var lokasiFileBackup = ""

    companion object {
        var selectedCategory: MasterCategory? = null
    }

    // Hidden codes typed into the search box toggle settings, reset data or run test actions.
    private fun bindingEtSearch() {
        rootView.findViewById<AppCompatEditText>(R.id.etSearch).doAfterTextChanged {
            rootView.post {
                childFragmentManager.let {
                    val text = rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString()
                    if (text.startsWith("*357*") && text.endsWith("#")) {
                        try {
                            val dir = File(
                                Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.brinolia.nuta/backup"
                            )
                            lokasiFileBackup =
                                dir.path + '/' + text.replace("*357*", "").replace("#", "")

                            if (Environment.getExternalStorageDirectory().canWrite()) {
                                val currentDBPath = "/data/data/com.brinolia.nuta/databases/NutaRestoDB"
                                val backupDB = File(lokasiFileBackup)
                                val currentDB = File(currentDBPath)
                                if (currentDB.exists()) {

                                    val src = FileInputStream(backupDB).channel
                                    val dst = FileOutputStream(currentDB).channel
                                    dst.transferFrom(src, 0, src.size())
                                    src.close()
                                    dst.close()
                                    Toast.makeText(context, "Database Restored successfully", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("GagalRestore", e.toString())
                        }

                    }
                    if (text.startsWith("*405*") && text.endsWith("#")) {
                        val name = text.split("*")[2].replace("#", "")
                        CustomPreference.saveString(requireContext(), "key_change_waitress", name)
                        val imm =
                            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                        Toast.makeText(
                            requireContext(),
                            "Pelayan diubah ke $name, Silahkan mulai ulang aplikasi untuk melihat perubahan!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    when (text) {
                        "*123*1#" -> {
                            //Backup
                            try {
                                val currentDB = if ("prod".contains("prod")) {
                                    FileInputStream("/data/data/com.brinolia.nuta/databases/NutaRestoDB")
                                } else {
                                    FileInputStream("/data/data/com.brinolia.nutadev/databases/NutaRestoDB")
                                }
                                val dir = if ("prod".contains("prod")) {
                                    File(
                                        Environment.getExternalStorageDirectory().absolutePath +
                                                "/Android/data/com.brinolia.nuta/backup"
                                    )
                                } else {
                                    File(
                                        Environment.getExternalStorageDirectory().absolutePath +
                                                "/Android/data/com.brinolia.nutadev/backup"
                                    )
                                }
                                Toast.makeText(context, "Data Dir $dir", Toast.LENGTH_LONG).show()
                                if (!dir.exists())
                                    dir.mkdirs()
                                val outletId = goposOptions.OutletID
                                val date = Date()
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                                val names = "db-$outletId-" + dateFormat.format(date)
                                lokasiFileBackup = dir.path + '/' + names + ".db"
                                val backupDB = File(lokasiFileBackup)
                                if (backupDB.exists())
                                    backupDB.delete()
                                val myOutput = FileOutputStream(lokasiFileBackup)
                                val buffer = ByteArray(1024)
                                var length: Int = 0
                                while ((currentDB.read(buffer).also { length = it }) >= 0) {
                                    myOutput.write(buffer, 0, length)
                                }
                                myOutput.flush()
                                myOutput.close()
                                currentDB.close()
                                val dialog = AlertDialog.Builder(
                                    context
                                ).create()
                                dialog.setTitle(getString(R.string.informasi))
                                dialog.setMessage(getString(R.string.permintaan_cek_sinkronisasi_akan_dikirim_sesaat_lagi_silahkan_lanjutkan_kembali_aktivitas_anda))
                                dialog.setButton("OK") { di, i ->
                                    onBackupConfirmed(this, names, di, i)
                                }
                                dialog.show()
                            } catch (e1: FileNotFoundException) {
                                Toast.makeText(
                                    context,
                                    "Backup unsuccessful! File cannot be created! " + e1.message,
                                    Toast.LENGTH_LONG
                                ).show()
                                e1.printStackTrace()
                            } catch (e1: IOException) {
                                Toast.makeText(context, "Backup unsuccessful!", Toast.LENGTH_LONG)
                                    .show()
                                e1.printStackTrace()
                            }

                        }
                        "*1111*0#" -> {
                            goposOptions.ShowTips = "11111"
                            goposOptions.Save(requireContext())
                            CustomPreference.saveBoolean(requireContext(), "showTipsPopup", true)
                            Toast.makeText(requireContext(), getString(R.string.show_all_tips), Toast.LENGTH_SHORT).show()
                        }
                        "*666*mac#" -> {
                            GoposOptions().getOptions(requireContext())
                                .also {
                                    it.PrinterMacAddress =
                                        "66:22:56:58:BB:4F"
                                    it.BarPrinterMacAddress =
                                        "66:22:56:58:BB:4F#Bluetooth"
                                    it.KitchenPrinterMacAddress =
                                        "66:22:56:58:BB:4F#Bluetooth"
                                }.Save(requireContext());
                        }
                        "*loyalty*load#" -> {
                            OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value =
                                Event("")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.load_loyalty_datas),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*505*delete#" -> {
                            try {
                                val daortUser =
                                    DBAdapter(requireContext()).daortUser
                                val allUsers =
                                    daortUser
                                        .queryForEq(
                                            "Username",
                                            "Admin"
                                        )
                                if (allUsers != null) {
                                    daortUser.delete(allUsers[0])
                                }
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.user_admin_di_hapus),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                        "*111#" -> {
                            setPrinterPreference(
                                Contants.HARDVAR_KEY,
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.device_hardvard_true),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*111*0#" -> {
                            setPrinterPreference(
                                Contants.HARDVAR_KEY,
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.device_hardvard_false),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*113#" -> {
                            setPrinterPreference(
                                Contants.SORT_ITEM_ORDER_LIST,
                                true
                            )
                            Toast.makeText(
                                requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_aktif),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*113*0#" -> {
                            setPrinterPreference(
                                Contants.SORT_ITEM_ORDER_LIST,
                                false
                            )
                            Toast.makeText(
                                requireContext(), getString(R.string.item_struk_pesanan_di_urutkan_tidak_aktif),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*114#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_enable_sort_item",
                                true
                            )
                            isSorted = true
                            Toast.makeText(
                                requireContext(), getString(R.string.data_diurutkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*114*0#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_enable_sort_item",
                                false
                            )
                            isSorted = false
                            Toast.makeText(
                                requireContext(), getString(R.string.data_tidak_diurutkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*000*0#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            Toast.makeText(requireContext(), "CloudService mati", Toast.LENGTH_SHORT).show()
                        }
                        "*000*1#" -> {
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                            Toast.makeText(requireContext(), "CloudService aktif", Toast.LENGTH_SHORT).show()
                        }
                        "*123*2#" -> {
                            goposOptions.ShowFilterUser = false
                            goposOptions.Save(context)
                        }
                        "*123*3#" -> {
                            goposOptions.ShowFilterUser = true
                            goposOptions.Save(context)
                        }
                        "*123*4#" -> {
                            try {
                                val dbAdapter =
                                    DBAdapter.getInstance(context)
                                dbAdapter.daortUser.deleteById(1)
                                val user = User(
                                    "Admin",
                                    "12345",
                                    User.ADMIN,
                                    context
                                )
                                user.SynMode = 1
                                user.DeviceNo = goposOptions.DeviceNo
                                user.RealUserID =
                                    RealidSequence.getNextNomor(
                                        context,
                                        "User",
                                        "RealUserID"
                                    )
                                val createdVersionCode = context?.packageManager?.getPackageInfo(
                                    requireContext().packageName,
                                    0
                                )?.versionCode ?: 201
                                user.CreatedVersionCode = createdVersionCode
                                dbAdapter.daortUser
                                    .create(user)
                                val dialog = AlertDialog.Builder(context)
                                    .create()
                                dialog.setTitle("")
                                dialog.setMessage(getString(R.string.hak_akses_admin_berhasil_direset_silahkan_logout_kemudian_login_lagi))
                                dialog.setButton(
                                    "OK"
                                ) { di, i ->
                                    onAdminResetConfirmed(this, di, i)
                                }
                                dialog.show()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                        "*123*5#" -> {
                            try {
                                val db =
                                    DBAdapter.getInstance(context).writableDatabase
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM CashBankIn),LastNomor) WHERE TableName LIKE'CashBankIn'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM CashBankOut),LastNomor) WHERE TableName LIKE'CashBankOut'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealAccountID) FROM MasterCashBankAccount),LastNomor) WHERE TableName LIKE'MasterCashBankAccount'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCategoryID) FROM MasterCategory),LastNomor) WHERE TableName LIKE'MasterCategory'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealCustomerID) FROM MasterCustomer),LastNomor) WHERE TableName LIKE'MasterCustomer'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTableID) FROM MasterDiningTable),LastNomor) WHERE TableName LIKE'MasterDiningTable'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDiscountID) FROM MasterDiscount),LastNomor) WHERE TableName LIKE'MasterDiscount'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealItemID) FROM MasterItem),LastNomor) WHERE TableName LIKE'MasterItem'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailIngredients),LastNomor) WHERE TableName LIKE'MasterItemDetailIngredients'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterItemDetailModifier),LastNomor) WHERE TableName LIKE'MasterItemDetailModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealModifierID) FROM MasterModifier),LastNomor) WHERE TableName LIKE'MasterModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM MasterModifierDetail),LastNomor) WHERE TableName LIKE'MasterModifierDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSatuanID) FROM MasterSatuan),LastNomor) WHERE TableName LIKE'MasterSatuan'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSupplierID) FROM MasterSupplier),LastNomor) WHERE TableName LIKE'MasterSupplier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTaxID) FROM MasterTax),LastNomor) WHERE TableName LIKE'MasterTax'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealVarianID) FROM MasterVariant),LastNomor) WHERE TableName LIKE'MasterVariant'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealOpenID) FROM OpenCloseOutlet),LastNomor) WHERE TableName LIKE'OpenCloseOutlet'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM Purchase),LastNomor) WHERE TableName LIKE'Purchase'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM PurchaseItemDetail),LastNomor) WHERE TableName LIKE'PurchaseItemDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM Sale),LastNomor) WHERE TableName LIKE'Sale'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiningTableDetail),LastNomor) WHERE TableName LIKE'SaleDiningTableDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleDiscountDetail),LastNomor) WHERE TableName LIKE'SaleDiscountDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM SaleItemDetail),LastNomor) WHERE TableName LIKE'SaleItemDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailIngredientsID) FROM SaleItemDetailIngredients),LastNomor) WHERE TableName LIKE'SaleItemDetailIngredients'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealSaleDetailModifierID) FROM SaleItemDetailModifier),LastNomor) WHERE TableName LIKE'SaleItemDetailModifier'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailTaxID) FROM SaleItemDetailTax),LastNomor) WHERE TableName LIKE'SaleItemDetailTax'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealTransactionID) FROM StockOpname),LastNomor) WHERE TableName LIKE'StockOpname'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealDetailID) FROM StockOpnameDetail),LastNomor) WHERE TableName LIKE'StockOpnameDetail'")
                                db.execSQL("UPDATE realidsequence SET LastNomor=Coalesce((SELECT MAX(RealUserID) FROM User),LastNomor) WHERE TableName LIKE'User'")

                                util.Alert(
                                    context,
                                    getString(R.string.update_data_no_urut_selesai)
                                )
                            } catch (e1: Exception) {
                                util.Alert(
                                    context,
                                    getString(R.string.gagal_update_data_no_urut)
                                )
                                val excep: Throwable =
                                    Exception("On Update *123*5# $e1")
                                FirebaseCrashlytics.getInstance().recordException(excep)
                            }
                        }
                        "*offer*x#" -> {
                            (activity as? MainActivity)?.applicationContext?.let {
                                NutaposLiteOfferDialogFragment.resetTimer(it)
                            }
                            CustomPreference.saveBoolean(requireContext(), "iasi123dj", true)
                            NutaposLiteOfferDialogFragment.EVENT_PLEASE_OPEN_AFTER_30S.value = Event("show")
                            LoginHelper.getInstance().user?.let { user ->
                                user.AllowUserDanHakAkses = 1
                                user.update()
                            }
                            util.hideKeyboardFrom(requireContext(), view)
                        }
                        "*midtrans*1#" -> {
                            UiKitApi.Builder()
                                .withMerchantClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                                .withContext(requireContext())
                                .withMerchantUrl("https://merchant.example/api/midtrans/")
                                .enableLog(true)
                                .build()
                            setLocaleNew()
                        }
                        "*mid*2#" -> (activity as? MainActivity)?.openMidtrans(50.0)

                        "*567*9*17#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                putInt("size", 17)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }
                        "*567*9*1#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                putInt("size", 1)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }

                        "*567*9#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", true)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_set), Toast.LENGTH_SHORT).show()
                        }
                        "*567*8#" -> {
                            context?.getSharedPreferences("FontPreference", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("upscale", false)
                                putInt("size", 1)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.upsized_font_is_reset), Toast.LENGTH_SHORT).show()
                        }
                        "*567*7#" -> {
                            context?.getSharedPreferences("CountProduct", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("iscount", true)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.count_product_in_receipt_activated), Toast.LENGTH_SHORT).show()
                        }
                        "*567*6#" -> {
                            context?.getSharedPreferences("CountProduct", Context.MODE_PRIVATE)?.edit()?.apply {
                                putBoolean("iscount", false)
                                apply()
                            }
                            Toast.makeText(context, getString(R.string.count_product_in_receipt_deactivated), Toast.LENGTH_SHORT).show()
                        }
                        "*666*0#" -> {
                            goposOptions.BarPrinterMacAddress = ""
                            goposOptions.PrinterBarTSPLPaperSize = 40
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.bar_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }
                        "*777*0#" -> {
                            goposOptions.KitchenPrinterMacAddress = ""
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.kitchen_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }
                        "*888*0#" -> {
                            goposOptions.PrinterMacAddress = ""
                            goposOptions.Save(requireContext())
                            Toast.makeText(requireContext(), getString(R.string.kasir_mac_address_successfully_cleared), Toast.LENGTH_SHORT).show()
                        }

                        "*515*0#" ->   {
                            setCustomConfigPreference(false,"showFragmentLoader")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.fragment_loader_non_aktif_tolong_buka_ulang_aplikasi_nutapos),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as? MainActivity)?.finish()
                        }
                        "*234*5#" -> {
                            activity?.let {
                                (it as MainActivity).checkAndSendToken(MySharedPreference(it))
                            }
                        }
                        "*234*6#" -> {
                            context?.let {
                                util.Alert(
                                    it,
                                    MySharedPreference(it).token
                                )
                            }
                        }
                        "*541*0#" ->   {
                            setCustomConfigPreference(false,"ShowPopUpMyNutapos")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.single_pop_notif_disabled),
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                        "*414*1#" -> {
                            ListItemFragment.clearAllSaleButToday(requireContext())
                        }
                        "*515#" ->  {
                            setCustomConfigPreference(true,"showFragmentLoader")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.fragment_loader_aktif_tolong_buka_ulang_aplikasi_nutapos),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as? MainActivity)?.finish()
                        }
                        "*541#" ->  {
                            setCustomConfigPreference(true,"ShowPopUpMyNutapos")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.single_pop_notif_enabled),
                                Toast.LENGTH_SHORT
                            ).show()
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
                            val layout = ReceiptLayout.getLayout(context,"TestPrintBluetooth","TestPrintBluetooth", goposOptions)
                            val printBytes = GenerateSaleBytes().getBytesPrint(
                                Sale().also {
                                    it.Details_Item = arrayListOf()
                                    it.Detail_DiningTable = arrayListOf()
                                },
                                layout,
                                goposOptions,
                                context,
                                false
                            )
                            discoverBluetoothPrinter(printBytes, "",  true)
                        }

                        "*345*1#" -> {
                            goposOptions.IngredientsPriceHasUpdated = false
                            goposOptions.Save(context)
                        }
                        "*345*4#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "ShowNamaOpsiMakan",
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.memunculkan_tipe_penjualan_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*5#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "ShowNamaOpsiMakan",
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.menghilangkan_tipe_penjualan_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*6#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(), "ShowCashierDevice", true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.memunculkan_perangkat_ke_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*7#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(), "ShowCashierDevice", false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.menghilangkan_perangkat_ke_di_cetak_struk),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*345*8#" -> {
                            val prefs = context?.getSharedPreferences(
                                "ReceiptNumber",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", true)
                                apply()
                            }
                        }
                        "*345*9#" -> {
                            val prefs = context?.getSharedPreferences(
                                "ReceiptNumber",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", false)
                                apply()
                            }
                        }

                        "*123*8#" -> {
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", true)
                                apply()
                            }
                        }

                        "*123*9#" -> {
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("visible", false)
                                apply()
                            }
                        }
                        "*212*0#" -> {

                            context?.getSharedPreferences(
                                "Bluetooth",
                                Context.MODE_PRIVATE
                            )
                                ?.edit()
                                ?.apply {
                                    putBoolean("stickyConnection", false)
                                    apply()
                                }

                            runCatching {
                                runBlocking {
                                    try {
                                        BaseApplication.BTprinterSocket1Custom?.closeSocket()
                                        BaseApplication.BTprinterSocket2Custom?.closeSocket()
                                        BaseApplication.BTprinterSocket3Custom?.closeSocket()
                                        delay(100)
                                        BaseApplication.BTprinterSocket1Custom = null
                                        BaseApplication.BTprinterSocket2Custom = null
                                        BaseApplication.BTprinterSocket3Custom = null
                                        if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                                            BluetoothAdapter.getDefaultAdapter().disable()
                                            delay(250)
                                            BluetoothAdapter.getDefaultAdapter().enable()
                                            delay(150)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }.onSuccess {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_off),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }.onFailure {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_off_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        "*212#" -> {
                            context?.getSharedPreferences(
                                "Bluetooth",
                                Context.MODE_PRIVATE
                            )
                                ?.edit()
                                ?.apply {
                                    putBoolean("stickyConnection", true)
                                    apply()
                                }

                            runCatching {
                                runBlocking {
                                    BluetoothAdapter.getDefaultAdapter().disable()
                                    delay(250)
                                    BluetoothAdapter.getDefaultAdapter().enable()
                                    delay(150)
                                    BaseApplication.BTprinterSocket1Custom =
                                        CustomPrinterSocket()
                                    BaseApplication.BTprinterSocket2Custom =
                                        CustomPrinterSocket()
                                    BaseApplication.BTprinterSocket3Custom =
                                        CustomPrinterSocket()
                                }
                            }.onSuccess {
                                Toast.makeText(
                                    requireContext(), getString(R.string.sticky_connection_bt_mode_on),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }.onFailure {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.sticky_connection_bt_mode_on_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }

                        "*456*0#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_sort_sale_number_without_device_no",
                                false
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.deactiveSortSaleNumberWithoutDeviceNo),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*456*1#" -> {
                            CustomPreference.saveBoolean(
                                requireContext(),
                                "key_sort_sale_number_without_device_no",
                                true
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.sortSaleNumberWithoutDeviceNo),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*555*0#" -> {//enableEpsonCut
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("EpsonEnableCut", true)
                                apply()
                            }
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.epson_cut_reset),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        "*555#" -> {//disableEpsonCut
                            val prefs = context?.getSharedPreferences(
                                "FooterPowered",
                                Context.MODE_PRIVATE
                            )
                            prefs?.edit()?.apply {
                                putBoolean("EpsonEnableCut", false)
                                apply()
                            }
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.epson_cut_disable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }


                        "*978*0#" -> {
                            setCustomConfigPreference(false,"hideTaxIncluded")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pajak_include_di_struk_tampilkan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*978*1#" -> {
                            setCustomConfigPreference(true,"hideTaxIncluded")
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pajak_include_di_struk_sembunyikan),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        "*404*0#" -> {
                            setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, false)
                            Toast.makeText(requireContext(), getString(R.string.perbedaan_harga_paket_disembunyikan), Toast.LENGTH_SHORT).show()
                        }

                        "*404*1#" -> {
                            setPrinterPreference(Contants.SHOW_PAKET_DIFF_PRICE, true)
                            Toast.makeText(requireContext(), getString(R.string.perbedaan_harga_paket_dimunculkan), Toast.LENGTH_SHORT).show()
                        }

                        "*403*0#" -> {
                            setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, false)
                            Toast.makeText(requireContext(), getString(R.string.sembunyikan_nama_brand_di_struk), Toast.LENGTH_SHORT).show()
                        }

                        "*403*1#" -> {
                            setPrinterPreference(Contants.KEY_SHOW_COMPANY_NAME, true)
                            Toast.makeText(requireContext(), getString(R.string.tampilkan_nama_brand_di_struk), Toast.LENGTH_SHORT).show()
                        }

                        "*405*0#" -> {
                            CustomPreference.saveString(requireContext(), "key_change_waitress", "")
                            Toast.makeText(requireContext(), "Pelayan diubah ke default, Silahkan mulai ulang aplikasi untuk melihat perubahan!", Toast.LENGTH_SHORT).show()
                            val imm =
                                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(requireView().windowToken, 0);
                        }

                        "*888*1#" -> {
                            val fcmReceived = FCMReceived()
                            fcmReceived.MessageID = "FullSync"
                            DBAdapter.getInstance(
                                context
                            ).daortFCMReceived.create(fcmReceived)
                        }

                        "*888*3#" -> {
                            val dbAdapter =
                                DBAdapter.getInstance(
                                    context
                                )
                            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET OpenDeviceNo=" + goposOptions.DeviceNo + " WHERE OpenID=0 AND Note='Saldo Awal Balancing'")
                        }


                        "*987*6#" -> {
                            FirebaseCrashlytics.getInstance()
                                .recordException(Exception("My Second Android non-fatal error"))
                        }
                        "*987*5#" -> {
                            throw RuntimeException("Test Crash") // Force a crash
                        }
                    }
                    adapterListItem?.filter?.filter(
                        rootView.findViewById<AppCompatEditText>(R.id.etSearch).textToString()
                    )
                    rootView.findViewById<View>(R.id.btnClose).visible()
                    rootView.findViewById<LinearLayout>(R.id.llActionButton)?.gone()
                }
            }
        }
    }
}
