/*
 * Lets the user edit the receipt header and footer text, attach a logo image and run a test print.
 * initProperties loads the stored GoposOptions into the fields through show(), and each text field
 * writes its value back to the shared goposOptions and saves it when it loses focus. The logo flow
 * runs showGallery first. onActivityResult then copies the picked image and hands it to
 * perfomeCrop, which starts a crop activity writing to a CROP_ file, and the CROP_IMAGE result
 * stores that path as CompanyLogoLinkTmp. Test print chooses a LAN socket, Epson SDK or Bluetooth
 * route from the printer type and the stored printer address string.
 */
package com.brinolia.nuta.feature.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.epson.eposprint.Builder
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.PermissionManager
import com.brinolia.nuta.customeview.CustomAlertDialog
import com.brinolia.nuta.customeview.LineToBoxAutoCompleteTextView
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.LanPrinterSocket
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.PrinterLanExecuteCallback
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.http.conn.util.InetAddressUtils

/**
 * Both the back button and backPress go to onBackCashier, which switches the host MainActivity's
 * bottom navigation instead of popping this fragment.
 */
class SettingLayoutNotaFragment : BaseFragment(), InterfaceBackHandling {

    /**
     * Read from the position_preference store in initProperties. A value of 1 makes the footnote
     * scroll view start scrolled to the bottom, and the stored value is reset to 0 once it has
     * been used.
     */
    var position = 0

    /**
     * Created at the start of initProperties from the host activity. ImagePermissionResultHandler
     * and onActivityResult reach into it, so it must be set before either of them runs.
     */
    lateinit var imagePermissionManager: PermissionManager

    interface Interface {
        fun onSave(name: String, address: String, no_hp: String, path: String)
    }

    /**
     * Request code that perfomeCrop passes to startActivityForResult; onActivityResult matches it
     * to recognise the cropped image coming back.
     */
    private val CROP_IMAGE = 12
    /**
     * Working copy of the stored options. The focus listeners, the clear button and the crop
     * result change it and call Save, while show() and the click listener replace it with a fresh
     * load from getGoposOptions.
     */
    private var goposOptions = GoposOptions()
    /**
     * Output file of the crop. perfomeCrop sets it before launching the crop activity, and the
     * CROP_IMAGE result reads it back; it stays null until a crop has been started.
     */
    private var cropedFile: File? = null

    /**
     * Logo path behind the preview. In show() it holds the stored CompanyLogoLink, which is
     * relative to the pictures folder. After a crop it holds the crop file's absolute path, and
     * clearing the logo sets it to null.
     */
    private var pathImage: String? = null

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
    }

    override fun initProperties(view: View) {
        // Created before show() and before any listener is attached, so the permission handler
        // never finds it uninitialised.
        imagePermissionManager = PermissionManager(requireActivity())

        show()

        // Pairs each editable field with a key; the focus listener below uses the key to pick
        // which GoposOptions property receives the text.
        val stockButton = listOf(
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvOutletName),
                "CompanyName"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvAddress),
                "CompanyAddress"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvPhone),
                "CompanyPhone"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotesatu),
                "FootNoteSatu"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotedua),
                "FootNoteDua"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotetiga),
                "FootNoteTiga"
            ),
            Pair(
                requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnoteempat),
                "FootNoteEmpat"
            ),
        )

        // The stored position is a one-shot flag set elsewhere; it is consumed here and written
        // back as 0.
        val sharedPreferences = requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE)
        position = sharedPreferences.getInt("position", 0)

        if (position == 1) {
            // The scroll is posted so that it runs after the scroll view has been laid out, rather
            // than during initProperties.
            requireView().findViewById<NestedScrollView>(R.id.svFootnotes).post {
                requireView().findViewById<NestedScrollView>(R.id.svFootnotes).fullScroll(View.FOCUS_DOWN)

            }
            sharedPreferences.edit().putInt("position", 0).apply()
        }

        stockButton.forEach {
            // Only saves when focus leaves the field (b is false), so typing does not write
            // storage on every key. The whole goposOptions object is saved, not only the changed
            // property.
            it.first.onFocusChangeListener = View.OnFocusChangeListener setOnFocusChangeListener@{ _, b ->
                if (!b) {
                    val str = it.first.text.toString()
                    when(it.second) {
                        "CompanyName" -> {
                            goposOptions.CompanyName = str
                        }
                        "CompanyPhone" -> {
                            goposOptions.CompanyPhone = str
                        }
                        "CompanyAddress" -> {
                            goposOptions.CompanyAddress = str
                        }
                        "FootNoteSatu" -> {
                            goposOptions.FootNoteSatu = str
                        }
                        "FootNoteDua" -> {
                            goposOptions.FootNoteDua = str
                        }
                        "FootNoteTiga" -> {
                            goposOptions.FootNoteTiga = str
                        }
                        "FootNoteEmpat" -> {
                            goposOptions.FootNoteEmpat = str
                        }
                    }
                    // Saving the whole object also persists any other field already changed in
                    // goposOptions, such as a logo link set by the crop result.
                    goposOptions.Save(requireContext())
                }
            }
        }
        // One listener serves the attach button, the empty-image placeholder and the clear button.
        // It tells them apart by comparing the clicked view with each view looked up again by id.
        val listener = object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Reloads the field from storage, so the clear branch changes and saves the same
                // options object that the text fields save later.
                goposOptions = getGoposOptions()
                if (v == requireView().findViewById<Button>(R.id.btnAttach) || v == requireView().findViewById<LinearLayout>(
                        R.id.llNoImage
                    )
                ) {
                    // Both the attach button and the placeholder start the image pick, which
                    // continues in onActivityResult.
                    checkPermissionAndshowGalery()
                } else if (v == requireView().findViewById<Button>(R.id.btnImageClear)) {
                    // Clearing hides the preview and its button row, shows the placeholder and
                    // brings the resolution hint back.
                    requireView().findViewById<RoundedImageView>(R.id.ivProfile)
                        ?.let { gone(it) }
                    requireView().findViewById<LinearLayout>(R.id.llNoImage)
                        ?.let { visible(it) }
                    requireView().findViewById<RoundedImageView>(R.id.ivProfile)
                        ?.setImageDrawable(null)
                    pathImage = null
                    requireView().findViewById<LinearLayout>(R.id.rvButton)?.let { gone(it) }

                    textVisibility(true)
                    // Both logo links are emptied and saved, so the stored options no longer refer
                    // to either the confirmed logo or the pending cropped one.
                    goposOptions.CompanyLogoLink = ""
                    goposOptions.CompanyLogoLinkTmp = ""
                    goposOptions.Save(getContext())
                }
            }
        }
        requireView().findViewById<Button>(R.id.btnAttach)?.setOnClickListener(listener)
        requireView().findViewById<LinearLayout>(R.id.llNoImage)?.setOnClickListener(listener)
        requireView().findViewById<Button>(R.id.btnImageClear)?.setOnClickListener(listener)


        requireView().findViewById<LinearLayout>(R.id.llTestPrint)?.run {
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val macAddress = goposOptions.PrinterMacAddress
                    // Test print only proceeds when a printer address is stored and
                    // UseBluetoothPrinter is set; otherwise a dialog asks the user to connect a
                    // printer from the printer menu.
                    if (macAddress.isNotEmpty() && goposOptions.UseBluetoothPrinter) {
                        // goption is read with !! later in testPrintNota and
                        // generatePrintTestBytes, so it must be non-null by the time testPrintNota
                        // runs.
                        refreshGoption()
                        testPrintNota()
                    } else {
                        CustomAlertDialog.newInstance(
                            requireContext(),
                            onActionClick = { },
                            title = "Notifikasi",
                            body = "Nutapos belum\n" +
                                    "terhubung ke printer.\n" +
                                    "\n" +
                                    "Silahkan hubungkan\n" +
                                    "melalui menu “Printer”",
                            buttonColor = R.color.nuta_green,
                            isCancelableValue = !isTablet(),
                            textAlignment = 4,
                            useButton = true
                        )
                            .show(childFragmentManager, "Custom Alert Dialog")
                    }
                }
            })
        }
        requireView().findViewById<ImageView>(R.id.btnBack)?.setOnClickListener {
            onBackCashier()
        }
    }

    /**
     * Prints an empty Sale, with no items and no tables, using the TestPrintNotaLayout layout.
     * Printer types 2 and 7, or the Wi-Fi flag, take the network branch. Within that branch, an
     * address without "TM" gets raw bytes over a LAN socket, and one with "TM" goes through an
     * Epson SDK builder. Every other setup prints over Bluetooth, using the one-shot path unless a
     * sticky connection is configured or the address contains "LAN".
     */
    private fun testPrintNota() {
        val generateSaleBytes = GenerateSaleBytes()
        val epsonResult: EpsonResult = EpsonResult()
        val sale = Sale()
        sale.Details_Item = arrayListOf()
        sale.Detail_DiningTable = arrayListOf()
        val macAddress = goposOptions.PrinterMacAddress
        val progressDialog = ProgressDialogUtil(requireContext(), "", 300)
        // The Wi-Fi flag alone is enough to take this branch, whatever the TMPrinter value.
        if (goposOptions.TMPrinter == 2 ||
            goposOptions.TMPrinter == 7 ||
            goposOptions.UseWifiPrinter
        ) {

            // The check is case-sensitive, so only an uppercase "TM" anywhere in the stored
            // address selects the Epson branch.
            if (!macAddress.contains("TM")){

                // Type 5 is passed as the byte format for this LAN path, whatever the stored
                // TMPrinter value is.
                val byteArray = generatePrintTestBytes("TestPrintNotaLayout", 5)
                testPrintBP80Lan(
                    macAddress,
                    byteArray,
                    progressDialog
                )
            } else {

                // Throws a NullPointerException if goption is not loaded, before any layout is
                // built.
                val goption = goption!!

                val receiptLayoutData = ReceiptLayout.getLayout(
                    context, "TestPrintNotaLayout",
                    "", goposOptions
                )

                // Builds an Epson SDK Builder instead of raw bytes, with the model string fixed to
                // "TM-U220".
                val builder: Builder = generateSaleBytes.createReceiptData(
                    sale, receiptLayoutData, goption,
                    context, epsonResult, "TM-U220"
                )
                testPrintWithEpsonSdk(
                    progressDialog,
                    builder,
                    epsonResult,
                    macAddress,
                )
            }

        } else {
            // The Bluetooth route encodes the bytes with the freshly loaded TMPrinter value as the
            // format type.
            val bytes = generatePrintTestBytes("TestPrintNotaLayout", getGoposOptions().TMPrinter)
            val printerBTExecutor = PrinterBTExecutor()
            // Without a sticky connection, plain Bluetooth printers go through the one-shot print path
            if (!printerBTExecutor.isStickyConnection(requireContext()) && !macAddress.contains("LAN")) {
                executeBluetoohPrinter(macAddress, bytes, progressDialog)
                return
            }
            PrinterBTExecutor.msgforTestPrint = ""
            // The address is cut at the first '#', so only the part before the option suffix
            // reaches the Bluetooth layer. The AutoCut and AutoDrawer flags come from the full
            // stored string, matched case-insensitively; for example "X#AutoCut" sends "X" with
            // autoCut true and autoDrawer false.
            PrinterBTExecutor().executeWithStickyPrint(
                requireContext(),
                macAddress.substringBefore("#"),
                bytes,
                object : PrinterBluetoothCallback {

                    // The failure and success callbacks post their dialogs through
                    // activity?.runOnUiThread, so nothing is shown if the fragment has already
                    // detached.
                    override fun rediscoverPrinter(
                        printBytes: ByteArray,
                        macAddress: String,
                        isAsync: Boolean
                    ) {
                        activity?.runOnUiThread {
                            AlertDialog.Builder(context).run {
                                setCancelable(false)
                                setTitle("Konfirmasi")
                                setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                                setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                create().apply {
                                    setCanceledOnTouchOutside(false)
                                    show()
                                }
                            }
                        }
                    }

                    override fun onFinishPrint(macAddress: String) {
                        activity?.runOnUiThread {
                            AlertDialog.Builder(context).run {
                                setCancelable(false)
                                setTitle("Konfirmasi")
                                setMessage("Test Print Berhasil")
                                setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                create().apply {
                                    setCanceledOnTouchOutside(false)
                                    show()
                                }
                            }
                        }
                    }

                    // Shows or hides the progress dialog according to load. Because it uses
                    // requireActivity, the fragment must still be attached when this is called.
                    override fun onProgress(load: Boolean) {
                        requireActivity().runOnUiThread { progressDialog.showIf(load) }
                    }
                },
                0,
                PrinterInfoDto(
                    "Kasir",
                    "Bluetooth Sticky/LAN",
                    goposOptions.TMPrinter,
                    autoCut = goposOptions.PrinterMacAddress.contains(
                        "AutoCut",
                        ignoreCase = true
                    ),
                    autoDrawer = goposOptions.PrinterMacAddress.contains(
                        "AutoDrawer",
                        ignoreCase = true
                    ),
                )
            )

        }
    }

    /**
     * One-shot Bluetooth print. It shows the loader, registers a callback on PrintExecutionUtils
     * and then starts the print in the background. The loader is dismissed either by the
     * connection-failure dialog or after a finished print on a non-sticky, non-LAN address, and
     * that second case also resets the Bluetooth socket.
     */
    fun executeBluetoohPrinter(
        macAddress: String,
        finalBytes: ByteArray,
        loader: ProgressDialogUtil
    ) {
        loader.show()
        // The callback is registered before executePrintUsingBT starts, so the print can report
        // failure or completion through it.
        PrintExecutionUtils.setBTInterfaceCallback(object :
            PrinterExecution.PrinterExecutionInterface {
            override fun discoverBluetoothPrinter(
                printBytes: ByteArray?,
                macAddress: String?,
                isAsync: Boolean
            ) {
                activity?.runOnUiThread {
                    loader.dismiss()
                    AlertDialog.Builder(context).run {
                        setCancelable(false)
                        setTitle("Konfirmasi")
                        setMessage("Gagal terhubung dengan printer bluetooth. \nPastikan printer menyala dan bluetooth di HP / Tablet juga menyala! \nSilahkan ulangi lagi.")
                        setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        create().apply {
                            setCanceledOnTouchOutside(false)
                            show()
                        }
                    }
                }
            }

            override fun discoverEpsonPrinter(
                tipeKoneksiPrinterEpsonKasir: Int,
                macAddress: String?,
            ) {
                //nothing
            }

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
                // do nothing
            }

            // With a sticky connection the socket stays open and the loader is left as it is.
            // macAddress is read with !!, so a null address throws here.
            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                val printerBTExecutor = PrinterBTExecutor()
                if (printerBTExecutor.isStickyConnection(requireContext())) return
                if (!macAddress!!.contains("LAN")) {
                    requireActivity().runOnUiThread { loader.dismiss() }
                    // runBlocking holds the calling thread until resetBTSocket finishes, so the
                    // socket is reset before this callback returns.
                    runBlocking {
                        PrintExecutionUtils.resetBTSocket()
                    }
                }
            }
        })
        PrintExecutionUtils.executePrintUsingBT(
            runBack = true,
            context = requireContext(),
            macAddress = macAddress.substringBefore('#'),
            data = finalBytes,
            implementInterfaceCallback = true,
            printerInfoDto =
            PrinterInfoDto(
                "Kasir",
                "Bluetooth Sticky/LAN",
                80,
                autoCut = macAddress.contains(
                    "AutoCut",
                    ignoreCase = true
                ),
                autoDrawer = macAddress.contains(
                    "AutoDrawer",
                    ignoreCase = true
                ),
            )

        )

    }


    /**
     * Renders an empty Sale through the named receipt layout into printer bytes. type selects the
     * byte format handed to getBytesPrint and defaults to 3. Both goption reads use !!, so goption
     * must be loaded before this is called.
     */
    private fun generatePrintTestBytes(
        formName: String,
        type: Int = 3
    ): ByteArray {

        val sale = Sale()

        val receiptLayoutData = ReceiptLayout.getLayout(
            context, formName, "TestPrintNotaLayout",
            goption!!
        )

        val printHandler = GenerateSaleBytes()
        sale.Details_Item = arrayListOf()
        sale.Detail_DiningTable = arrayListOf()
        val bytesPrint = printHandler.getBytesPrint(
            sale, receiptLayoutData,
            goption!!, context,
            type, false
        )
        return bytesPrint
    }

    private fun testPrintWithEpsonSdk(
        progressDialog: ProgressDialogUtil,
        builder: Builder,
        epsonResult: EpsonResult,
        macAddress: String,
    ) {
        // The address must contain '#' before the Epson SDK is called; an address without it only
        // shows a dialog asking the user to pick a printer.
        if (macAddress.contains("#")){
            PrinterExecution().printWithEpson(
                builder,
                epsonResult,
                context,
                0,
                macAddress,
                null,
                3
            )

        } else {
            showDialogAlert("Silahkan pilih printer terlebih dahulu!")

        }


    }

    /**
     * Modal OK dialog shared by the print paths. It cannot be dismissed with back or by tapping
     * outside, and requireContext throws if the fragment is detached.
     */
    fun showDialogAlert(msg: String) {
        AlertDialog.Builder(requireContext()).run {
            setCancelable(false)
            setTitle("Konfirmasi")
            setMessage(msg)
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            create().apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * Raw-byte print over a LAN socket. The address is validated first: an empty one gets one
     * dialog, and one whose part before the first '#' is not an IPv4 address gets another. Only
     * after both checks does the print run on Dispatchers.IO.
     */
    private fun testPrintBP80Lan(
        macAddress: String,
        byteArray: ByteArray,
        progressDialog: ProgressDialogUtil
    ) {
        if (macAddress.isEmpty()) {
            showDialogAlert("Silahkan masukan IP address printer terlebih dahulu!")
        } else if (!InetAddressUtils.isIPv4Address(macAddress.split("#").first())) {
            showDialogAlert("Harap Masukan IP address yang sesuai !")
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                LanPrinterSocket.startPrintLAN(
                    requireContext(),
                    macAddress.split("#").first(),
                    byteArray,
                    object : PrinterLanExecuteCallback {
                        override fun onLoading(isLoading: Boolean) {
                            // Each callback posts its UI work with launchWhenResumed, which runs
                            // on the main dispatcher and waits until the fragment is resumed.
                            lifecycleScope.launchWhenResumed {
                                progressDialog.show()
                            }
                        }

                        override fun onSuccess() {
                            lifecycleScope.launchWhenResumed {
                                progressDialog.dismiss()
                                showDialogAlert("Test print berhasil")
                            }
                        }

                        override fun onError(bytePrint: ByteArray) {
                            lifecycleScope.launchWhenResumed {
                                progressDialog.dismiss()
                                showDialogAlert("Test Print Gagal")
                            }
                        }
                    },
                    PrinterInfoDto(
                        "Kasir",
                        "Bluetooth Sticky/LAN",
                        80,
                        autoCut = macAddress.contains(
                            "AutoCut",
                            ignoreCase = true
                        ),
                        autoDrawer = macAddress.contains(
                            "AutoDrawer",
                            ignoreCase = true
                        ),
                    )
                )
            }

        }
    }


    /**
     * Loads the stored options into the text fields and sets the logo resolution hint from the
     * printer settings. It shows the logo preview only when the stored link points to an existing
     * regular file.
     */
    private fun show() {
        goposOptions = getGoposOptions()
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvOutletName)
            .setText(goposOptions.CompanyName)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvAddress)
            .setText(goposOptions.CompanyAddress)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.tvPhone)
            .setText(goposOptions.CompanyPhone)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotesatu)
            .setText(goposOptions.FootNoteSatu)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotedua)
            .setText(goposOptions.FootNoteDua)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnotetiga)
            .setText(goposOptions.FootNoteTiga)
        requireView().findViewById<LineToBoxAutoCompleteTextView>(R.id.footnoteempat)
            .setText(goposOptions.FootNoteEmpat)
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter == 3) {
            requireView().findViewById<TextView>(R.id.textViewReso)?.run {
                text = "384 pixel x 200 pixel"
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewReso)?.run {
                text = "384 pixel x 200 pixel"
            }
            // Hint values: TMPrinter 5 or 7 gives 576 x 200, 2 gives 192 x 200, and anything else
            // 384 x 200. The widths match the crop widths chosen in perfomeCrop.
            if (goposOptions.TMPrinter == 5 || goposOptions.TMPrinter == 7) {
                requireView().findViewById<TextView>(R.id.textViewReso)?.run {
                    text = "576 pixel x 200 pixel";
                }
            } else if (goposOptions.TMPrinter == 2) {
                requireView().findViewById<TextView>(R.id.textViewReso)?.run {
                    text = "192 pixel x 200 pixel"
                }
            }
        }
        // CompanyLogoLink is relative to a pictures folder. On API 29 and above that is the app's
        // own external pictures folder; below 29 it is the shared public one. The two strings are
        // joined directly, so any separator has to come from the link itself.
        context?.let { ctx ->
            pathImage = goposOptions.CompanyLogoLink
            val path =
                if (Build.VERSION.SDK_INT >= 29) {
                    context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + pathImage
                } else {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() + pathImage
                }
            Log.d("test_path", goposOptions.CompanyLogoLink)
            // Both conditions are needed: a link that resolves to a folder exists but is not a
            // file, and such a link takes the placeholder branch.
            if (File(path).exists() && File(path).isFile) {
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.run { visible(this) }
                requireView().findViewById<LinearLayout>(R.id.llNoImage)?.run { gone(this) }
                requireView().findViewById<LinearLayout>(R.id.rvButton)?.run { visible(this) }
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.let {
                    // The signature changes on every load, so Glide skips its cached copy and
                    // shows the current file even when a new crop reused the same path.
                    val options =
                        RequestOptions()
                            .signature(ObjectKey(System.currentTimeMillis().toString()))

                    Glide.with(ctx).load(path).apply(options).into(
                        it
                    )
                    // Hides the resolution hint when a logo link is set.
                    textVisibility(pathImage!!.isEmpty())
                }
            } else {
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.run { gone(this) }
                requireView().findViewById<LinearLayout>(R.id.rvButton)?.run { gone(this) }
                requireView().findViewById<LinearLayout>(R.id.llNoImage)?.run { visible(this) }
            }
        }
    }

    private fun checkPermissionAndshowGalery() {
        showGallery()
    }

    /**
     * Passing true shows the resolution hint and false hides it; the hint is meant to be visible
     * only while no logo is shown.
     */
    private fun textVisibility(condition: Boolean) {
        requireView().findViewById<TextView>(R.id.textViewReso)?.run {
            visibleIf(this, condition)
        }
    }

    /**
     * Handles three results. The first is the ImagePicker result, used below API 29. The second is
     * the ACTION_PICK result with request code 23, sent by showGallery on API 29 and above. The
     * third is the CROP_IMAGE result, which finally stores the logo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The preview views are made visible first, for any result that arrives here.
        requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.run { visible(this) }
        requireView().findViewById<LinearLayout>(R.id.llNoImage)?.run { gone(this) }
        requireView().findViewById<LinearLayout>(R.id.rvButton)?.run { visible(this) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (resultCode == imagePermissionManager.IMAGE_REQUEST_PERMISSION_CODE) {
                if (!imagePermissionManager.isReadImagePermissionGranted()) imagePermissionManager.openSetting()
            }
        }
        // Below API 29 the picked file already has a path, so it goes straight to the crop without
        // being copied.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = ImagePicker.getFirstImageOrNull(data)
            context?.let {
                requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.let {
                    perfomeCrop(image.path)
                    textVisibility(false)
                }
            }
        } else {
            // On the ACTION_PICK path the picked content is copied into the app's external
            // pictures folder under a random UUID name, so the crop works on a file this app can
            // share through its FileProvider.
            if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
                val selectedImage: Uri? = data!!.data
                val filePath = arrayOf(MediaStore.Images.Media.DATA)
                // The MediaStore DATA column gives the picked file's path, which is used only to
                // take its extension.
                val c: Cursor? = requireActivity().contentResolver.query(
                    selectedImage!!,
                    filePath, null, null, null
                )
                c!!.moveToFirst()
                val columnIndex = c.getColumnIndex(filePath[0])
                val picturePath: String? = c.getString(columnIndex)
                c.close()

                context?.let { con ->
                    val inputStream = con.contentResolver.openInputStream(selectedImage)
                    // When the DATA path is null the extension comes from the content's MIME type;
                    // for example image/png gives png. If neither source yields one, the extension
                    // is empty.
                    val extention = picturePath?.let { it.substring(it.lastIndexOf(".")) }
                        ?: (MimeTypeMap.getSingleton().getExtensionFromMimeType(con.contentResolver.getType(selectedImage)) ?: "")
                    val file =
                        "" + con.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + UUID.randomUUID() + "." + extention
                    val actuallyFile = File(file)
                    if (actuallyFile.exists()) {
                        actuallyFile.delete()
                    }
                    val fos =
                        FileOutputStream(file)
                    val buffer = ByteArray(4 * 1024)
                    var read: Int
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while (inputStream!!.read(buffer).also { read = it } != -1) fos.write(
                        buffer,
                        0,
                        read
                    )

                    requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.let {
                        // The copy, not the original picked content, is what gets cropped.
                        perfomeCrop(file)
                        textVisibility(false)
                    }
                }
            } else if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
                // The cropped file is decoded and written back as JPEG at quality 100 into the
                // same file. Its absolute path is then kept in pathImage and saved as
                // CompanyLogoLinkTmp; CompanyLogoLink itself is left unchanged here.
                val myBitmap = BitmapFactory.decodeFile(cropedFile?.absolutePath)
                pathImage = cropedFile?.absolutePath
                var out: FileOutputStream? = null
                // A failure while writing is only printed, and the finally block closes the stream
                // either way.
                try {
                    out = FileOutputStream(cropedFile?.absoluteFile)
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        out?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // Glide loads the new path without a signature here, unlike show(), which always
                // adds a fresh one.
                context?.let { ctx ->
                    requireView().findViewById<RoundedImageView>(R.id.ivProfile)?.let {
                        Glide.with(ctx).load(pathImage).into(it)
                        textVisibility(false)

                        goposOptions.CompanyLogoLinkTmp = pathImage
                        goposOptions.Save(requireContext())
                    }
                }
            }
        }
    }

    /**
     * Starts the system crop activity on the given file path. The crop output size depends on the
     * printer settings, and the result is written to a CROP_ file beside the source. That result
     * comes back to onActivityResult under CROP_IMAGE.
     */
    fun perfomeCrop(url: String) {
        val imageUri = Uri.fromFile(File(url))
        val cropIntent = Intent("com.android.camera.action.CROP")
        // Below API 24 a plain file Uri is used. From 24 on, the file is shared through this app's
        // FileProvider authority, the package name plus ".provider", with a read grant for
        // com.android.camera.
        if (Build.VERSION.SDK_INT < 24) {
            cropIntent.setDataAndType(imageUri, "image/*")
        } else {
            val file = File(url)
            context?.let {
                val contentUri = FileProvider.getUriForFile(
                    it,
                    it.packageName + ".provider", file
                )
                cropIntent.setDataAndType(contentUri, "image/*")
                it.grantUriPermission(
                    "com.android.camera", contentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } ?: run {
                // When context is null, the preview's own context is used to build the
                // FileProvider Uri instead, and no read grant is issued on this branch.
                val contentUri = FileProvider.getUriForFile(requireView().findViewById<RoundedImageView>(R.id.ivProfile)!!.context,
                     requireView().findViewById<RoundedImageView>(R.id.ivProfile)!!.context.packageName + ".provider", file
                )
                cropIntent.setDataAndType(contentUri, "image/*")
                textVisibility(false)
            }
        }
        // The aspect ratio equals the output size, so the crop frame has the printed proportions
        // and scaling gives exactly w x h pixels. With return-data false, the result is expected
        // at the output Uri set below.
        cropIntent.putExtra("crop", "true")

        var w = 0
        var h = 0
        // Sizes: Bluetooth with type 3 gives 384 x 200; types 5 and 7 give 576 x 200; type 2 gives
        // 192 x 100; every other case gives 384 x 200.
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter == 3) {
            w = 384
            h = 200
        } else {
            if (goposOptions.TMPrinter == 5 || goposOptions.TMPrinter == 7) {
                w = 576;
                h = 200;
            } else if (goposOptions.TMPrinter == 2) {
                w = 192;
                h = 100;
            } else {
                w = 384;
                h = 200;
            }
        }
        cropIntent.putExtra("aspectX", w)
        cropIntent.putExtra("aspectY", h)
        cropIntent.putExtra("scale", true)
        cropIntent.putExtra("outputX", w)
        cropIntent.putExtra("outputY", h)
        cropIntent.putExtra("return-data", false)
        // Create the file where the photo should go
        val file = File(url)
        var photoFile: File? = null
        // Example: /dir/abc.jpg gives /dir/CROP_abc.jpg. A path without any '/' makes lastIndexOf
        // return -1, and substring then throws.
        val directory = url.substring(0, url.lastIndexOf('/'))
        photoFile = File("$directory/CROP_" + file.name)
        cropedFile = photoFile

        // createNewFile leaves an existing file in place. An IOException here is swallowed, and
        // the crop still starts.
        try {
            photoFile.createNewFile()
        } catch (ex: IOException) {
            // Error occurred while creating the File
        }

        // The output Uri follows the same API 24 split as the input: a file Uri below 24 and a
        // FileProvider Uri from 24 on.
        val tempUri = Uri.fromFile(photoFile)
        if (Build.VERSION.SDK_INT < 24) {
            cropIntent.putExtra("output", tempUri)
        } else {
            val file = File(tempUri.path)
            context?.let {
                val contentUri = FileProvider.getUriForFile(
                    it,
                    it.packageName + ".provider", file
                )
                cropIntent.putExtra("output", contentUri)
                // Every activity that can handle the crop intent gets read and write access to the
                // output Uri, because the crop app writes its result there.
                val resInfoList: List<ResolveInfo> = it.packageManager
                    .queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY)

                for (resolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    it.grantUriPermission(
                        packageName,
                        contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            } ?: run {
                val contentUri = FileProvider.getUriForFile(requireView().findViewById<RoundedImageView>(R.id.ivProfile)!!.context,
                    requireView().findViewById<RoundedImageView>(R.id.ivProfile)!!.context.packageName + ".provider", file
                )
                cropIntent.putExtra("output", contentUri)
                textVisibility(false)
            }
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(cropIntent, CROP_IMAGE)
    }


    /**
     * On API 29 and above this uses the platform ACTION_PICK with request code 23. Older versions
     * use the ImagePicker library in single-image, gallery-only mode. Both results arrive in
     * onActivityResult.
     */
    fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startActivityForResult(
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ), 23
            )
        } else {
            context?.let {
                ImagePicker
                    .create(this) // Activity or Fragment
                    .returnMode(ReturnMode.GALLERY_ONLY) // set whether pick and / or camera action should return immediate result or not.
                    .folderMode(true) // folder mode
                    .toolbarFolderTitle("Folder") // folder selection title
                    .toolbarImageTitle("Tap to select") // image selection title
                    .toolbarArrowColor(ContextCompat.getColor(it, R.color.white)) // Toolbar 'up' arrow color
                    .includeVideo(false) // Show video on image picker
                    .single() // single mode
                    .enableLog(true) // enable log
                    .showCamera(false) // show camera or not
                    .theme(R.style.ImagePickerTheme)
                    .start()
            }
        }
    }

    /**
     * Switches the host MainActivity's bottom navigation to index 3 and shows it. Nothing happens
     * when the host is a different activity.
     */
    private fun onBackCashier() {
        (activity as? MainActivity)?.apply {
            switchBottomNavigation(3)
            showBottomNavigation(true)
        }
    }

    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    override fun destroy() {
    }

    override fun initLayout(): Int {
       return R.layout.fragment_setting_layout_nota
    }
}
