/*
 * Runs the app's sync against a BackendStandInServer on this machine. Sales saved through
 * Sale.addSale go up through the WorkManager worker kept under the unique name sync_work, and are
 * then read back into a new empty database through the download chain that DownloadSize starts.
 * Other tests hand pushed JSON rows straight to ImportHandler. setUp and tearDown both replace the
 * database file and reset DBAdapter's singleton, and tearDown also cancels all work, so each test
 * begins with no rows and no pending worker. Waits poll while idling the main looper, because the
 * worker and the download steps finish off the test thread.
 */
package com.brinolia.nuta.sync

import android.content.Context
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView
import androidx.work.WorkManager
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadDiningTable
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.DownloadModifier
import com.brinolia.nuta.download.DownloadSale
import com.brinolia.nuta.download.DownloadSize
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.jsondataimport.ImportHandler
import com.brinolia.nuta.utils.LoginHelper
import backendstandin.BackendStandInServer
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/**
 * Job 14: a sale saved in the app's database goes up through the WorkManager upload worker to the
 * stand-in server, and comes back into a fresh database through the download chain that
 * registration/login starts; without the server the worker takes its connection-error path.
 */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    /**
     * The outlet id that is saved in options and then used, as a string, to read this outlet's
     * rows from the server.
     */
    private val outlet = 7
    private lateinit var context: Context
    /**
     * This is set only by tests that start the server, and tearDown stops it when it is set.
     */
    private var server: BackendStandInServer? = null

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // WorkManager has to be ready before registeredOutlet saves options, because that save
        // schedules the sync worker.
        com.brinolia.nuta.startWorkManager(context)
        // a device has an android id; the worker sends it with every upload
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // Starts from an empty database even if an earlier run left the file behind.
        freshDatabase()
    }

    /** A registered outlet; saving its options schedules the sync worker. */
    private fun registeredOutlet() {
        val options = GoposOptions().getOptions(context)
        options.OutletID = outlet
        options.DeviceNo = 1
        options.Verified = true
        // Save returns an empty string on success. OutletID, DeviceNo and Verified are set first,
        // so the options describe a registered device.
        assertEquals("", options.Save(context, false))
        // the admin that registration creates, logged in
        val admin = User("Admin", "12345", User.ADMIN, context)
        admin.RealUserID = 1
        DBAdapter.getInstance(context).daortUser.create(admin)
        // Login has to succeed with the same name and password that the stored row was created
        // with.
        assertTrue(LoginHelper.getInstance().doLogin(context, "Admin", "12345"))
    }

    @After
    fun tearDown() {
        server?.stop()
        // result.get() blocks until cancellation is done, so no worker run from this test reaches
        // the next test's database.
        WorkManager.getInstance(context).cancelAllWork().result.get()
        freshDatabase()
    }

    private fun freshDatabase() {
        // The adapter is closed before its file is deleted. The private static sInstance is then
        // cleared by reflection, so the next getInstance builds a new adapter on a new empty file
        // instead of reusing the closed one.
        DBAdapter.getInstance(context).close()
        context.deleteDatabase("NutaRestoDB")
        DBAdapter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun makeSale(prepare: (Sale) -> Unit = {}): Sale {
        // The item is stored first, so the detail refers to a saved item through its RealItemID.
        val item = MasterItem()
        item.ItemName = "Es Teh"
        item.RealItemID = 1
        item.SellPrice = 5000.0
        DBAdapter.getInstance(context).masterItemRuntimeDao.create(item)
        val sale = Sale()
        val detail = SaleItemDetail()
        detail.Item = item
        detail.ItemID = item.RealItemID
        detail.ItemName = item.ItemName
        // The figures agree: 2 × 5000 gives the 10000 subtotal and total, and 20000 paid in cash
        // leaves 10000 change.
        detail.Quantity = 2.0
        detail.UnitPrice = 5000.0
        detail.SubTotal = 10000.0
        detail.DetailNumber = 1
        sale.Details_Item.add(detail)
        sale.Total = 10000.0
        sale.PaymentMode = 1
        sale.CashPaymentAmount = 20000.0
        sale.TotalPayment = 20000.0
        sale.Change = 10000.0
        // prepare runs before addSale, so callers can set fields that saving acts on, such as the
        // note photo.
        prepare(sale)
        assertEquals("", sale.addSale(context))
        return sale
    }

    /**
     * Polls done every 50 ms and idles the main looper each time, so callbacks posted there by the
     * worker or the download tasks can run. On timeout it simply returns and leaves the failure to
     * the assertions after it.
     */
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Each test makes at most one sale, so the first row is that sale; the result is null once the
     * device has dropped it.
     */
    private fun storedSale(): Sale? =
        DBAdapter.getInstance(context).daortSale.queryForAll().firstOrNull()

    @Test
    fun saleGoesUpWithTheWorkerAndComesBackIntoAFreshDatabase() {
        // The server starts before registeredOutlet, so the worker scheduled by the options save
        // can reach it.
        server = BackendStandInServer.start(com.brinolia.nuta.stubPort)
        registeredOutlet()
        val sale = makeSale() // saving the sale schedules the worker again

        // the run's last step on success records a "FullSync" message and queues the next run
        val fcm = DBAdapter.getInstance(context).daortFCMReceived
        // Waits up to 240 s, until the worker's success step has written the FullSync row into
        // daortFCMReceived.
        waitFor(240) { fcm.queryForAll().any { it.MessageID == "FullSync" } }
        // a paid sale leaves the device once the cloud has it
        assertNull(storedSale())
        // Rows are looked up by the outlet id string and the table name. There is exactly one
        // sale, keyed by the sale's RealTransactionID as a string, and exactly one detail line.
        val uploaded = server!!.rows(outlet.toString(), "sale")
        assertEquals(1, uploaded.size)
        assertEquals(sale.RealTransactionID.toString(), uploaded[0]["TransactionID"])
        assertEquals(1, server!!.rows(outlet.toString(), "saleitemdetail").size)

        // a fresh install of the same outlet downloads its data, as registration/login does
        freshDatabase()
        NutaEnvironment.OutletID = outlet
        // The outlet and the download mode are set on the shared NutaEnvironment before the chain
        // starts, and the test then expects the sale and its lines to come back.
        NutaEnvironment.CurrentDownloadMode = NutaEnvironment.DownloadWithLastTransaction
        var failure: Exception? = null
        val listener = object : DownloadJSON.OnDownloadInteractionListener {
            override fun OnDownloadComplete() {}

            override fun OnDownloadFailed(e: Exception) {
                failure = e
            }
        }
        // DownloadSize runs first, against gettotaldownload under the export-url setting, and the
        // later steps are started by the chain itself. The TextView and ProgressBar only receive
        // progress.
        DownloadSize(
            NutaEnvironment.get(context).varString("export-url") + "gettotaldownload", context,
            TextView(context), ProgressBar(context), DBAdapter.getInstance(context),
            outlet.toString(), "", listener
        ).execute("")
        // the chain's last step restarts into the screen that started it, so the wait ends once
        // the sale stages are through
        val details = DBAdapter.getInstance(context).daortSaleItemDetail
        // The wait ends on the first failure or once a sale and at least one line are stored. If
        // it times out with neither, the test fails at storedSale()!! below.
        waitFor(60) { failure != null || (storedSale() != null && details.countOf() > 0) }
        assertNull(failure)

        val back = storedSale()!!
        // These values match those written by makeSale: the same transaction id, total 10000 and
        // one Es Teh line of quantity 2.
        assertEquals(sale.RealTransactionID, back.RealTransactionID)
        assertEquals(10000.0, back.Total, 0.0)
        assertEquals(listOf("Es Teh"), details.queryForAll().map { it.ItemName })
        assertEquals(2.0, details.queryForAll()[0].Quantity, 0.0)
    }

    @Test
    fun withoutTheServerTheWorkerLogsTheFailureAndKeepsTheSalePending() {
        // No server is started, so every upload attempt fails to connect.
        registeredOutlet()
        makeSale()

        val work = WorkManager.getInstance(context)
        val logs = DBAdapter.getInstance(context).daoLogSync
        // Waits until the failed upload has logged a Sale row in daoLogSync and sync_work shows at
        // least one run attempt.
        waitFor(60) {
            logs.queryForAll().any { it.tableName == "Sale" } &&
                work.getWorkInfosForUniqueWork("sync_work").get().any { it.runAttemptCount > 0 }
        }

        // the run ended in Result.retry, with the failed upload in the sync log
        assertTrue(work.getWorkInfosForUniqueWork("sync_work").get().any { it.runAttemptCount > 0 })
        assertTrue(logs.queryForAll().any { it.tableName == "Sale" })
        // SynMode stays at 1, so the sale is still waiting to be sent.
        assertEquals(1, storedSale()!!.SynMode)
    }

    @Test
    fun aReplyWithoutDataKeepsTheLocalSalesModifiersAndTables() {
        registeredOutlet()
        makeSale()
        // Without this, the worker scheduled by the save could upload the sale and remove it once
        // the server below is up.
        WorkManager.getInstance(context).cancelAllWork().result.get() // the sale stays on the device
        server = BackendStandInServer.start(com.brinolia.nuta.stubPort)
        val db = DBAdapter.getInstance(context)
        // Rows with id 99 are added locally, and the name lists taken next are the baseline that
        // is compared after the failed downloads.
        db.daortMasterModifier.create(MasterModifier().apply { RealModifierID = 99; ModifierName = "Topping" })
        db.daortMasterDiningTable.create(MasterDiningTable().apply { RealTableID = 99; NumberOrName = "Meja 9" })
        val modifiers = db.daortMasterModifier.queryForAll().map { it.ModifierName }
        val tables = db.daortMasterDiningTable.queryForAll().map { it.NumberOrName }
        val failures = mutableListOf<Exception>()
        val listener = object : DownloadJSON.OnDownloadInteractionListener {
            override fun OnDownloadComplete() {}

            override fun OnDownloadFailed(e: Exception) {
                failures += e
            }
        }
        // the server's answer to a request it cannot serve: a status and a message, no data
        val url = NutaEnvironment.get(context).varString("export-url") + "unknown"
        // All three tasks request the same endpoint, and each one reports its failure through the
        // shared listener.
        DownloadSale(url, context, TextView(context), ProgressBar(context), db, outlet.toString(), "", listener).execute("")
        DownloadModifier(url, context, TextView(context), ProgressBar(context), db, outlet.toString(), outlet.toString(), listener).execute("")
        DownloadDiningTable(url, context, TextView(context), ProgressBar(context), db, outlet.toString(), outlet.toString(), listener).execute("")
        // Three collected failures mean every task has finished.
        waitFor(30) { failures.size == 3 }

        // Every failure is a JSONException from reading the dataless reply, and the sale, the
        // modifiers and the tables are all unchanged.
        assertTrue(failures.all { it is JSONException })
        assertEquals(1L, db.daortSale.countOf())
        assertEquals(modifiers, db.daortMasterModifier.queryForAll().map { it.ModifierName })
        assertEquals(tables, db.daortMasterDiningTable.queryForAll().map { it.NumberOrName })
    }

    @Test
    fun aPaidSaleWithANotePhotoLeavesTheDeviceOnceItsPhotoIsInTheCloud() {
        server = BackendStandInServer.start(com.brinolia.nuta.stubPort)
        registeredOutlet()
        // a photo for the sale's note, where the phone cashier's camera puts it
        val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val photo = File(pictures, "nuta/photo.jpg").apply { parentFile!!.mkdirs() }
        // ImageIO writes a real 16×16 JPEG so the upload has a readable file. Its bytes are read
        // before the sale is saved, because saving moves the file.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        val bytes = photo.readBytes()
        // as the receipt's setImage does; saving the sale moves the photo to the sale's own name
        val sale = makeSale { it.notesPhotoPath = photo.path; it.syncPhotoNotes(true) }
        // After the save, notesPhotoPath is relative to the pictures folder, as this isFile check
        // shows.
        assertTrue(File(pictures, sale.notesPhotoPath).isFile)

        // The paid sale disappearing locally is the signal that its photo upload has gone through.
        waitFor(240) { storedSale() == null }
        // the server was told the photo's link, and the photo is there
        val images = server!!.rows(outlet.toString(), "image")
        // There is one image row, linked to table sale and to the sale's transaction id, and its
        // url serves exactly the original bytes.
        assertEquals(listOf("sale" to sale.RealTransactionID.toString()), images.map { it["tablename"] to it["ItemID"] })
        assertArrayEquals(bytes, URL(images[0]["url"] as String).readBytes())
        // the paid sale has left the device
        assertNull(storedSale())
    }

    @Test
    fun aPushedTransferStockLineIsStoredUnderItsServerId() {
        // A transfer stock line as the server pushes it, with DetailID 7 from device 2.
        val line = JSONObject(
            """{"DetailID":7,"DeviceNo":2,"TransactionID":3,"TransactionDeviceNo":2,"DetailNumber":1,"ItemID":1,"ItemDeviceNo":1,
            "DeviceID":2,"TransferToDeviceID":1,"Quantity":4,"Note":"","RowVersion":1,"CreatedVersionCode":1,"EditedVersionCode":1}"""
        )
        val db = DBAdapter.getInstance(context)
        assertTrue(ImportHandler().getImportResult("transferstockdetail", line, context, db, "CloudSyncTest"))
        // DetailID ends up in RealDetailID, DeviceNo stays 2, and the integer Quantity 4 is read
        // as 4.0.
        assertEquals(listOf(Triple(7, 2, 4.0)), db.daortTransferStockDetail.queryForAll().map { Triple(it.RealDetailID, it.DeviceNo, it.Quantity) })
    }

    @Test
    fun aPushedItemKeepsItsOutOfStockFlag() {
        val db = DBAdapter.getInstance(context)
        // Two items, one out of stock and one not, with the flag given as the strings true and
        // false.
        for ((id, outOfStock) in listOf(1 to "true", 2 to "false")) {
            val item = JSONObject(
                """{"ItemID":$id,"DeviceNo":1,"ItemName":"Item $id","Barcode":"","Unit":"pcs","Stock":"true",
                "OutOfStock":"$outOfStock","BeginningStock":0,"BeginningCogs":0,"SellPrice":5000,"ImageLink":"",
                "TaxPercent":0,"SellPriceIncludeTax":"false","SplitPosition":0,"PurchasePrice":0,"IsDetailsSaved":"true",
                "IsProduct":"true","IsProductHasIngredients":"false","CategoryID":1,"CategoryDeviceNo":1,"SatuanID":1,
                "SatuanDeviceNo":1,"RowVersion":1,"RowNumber":$id,"CreatedVersionCode":1,"EditedVersionCode":1}"""
            )
            assertTrue(ImportHandler().getImportResult("masteritem", item, context, db, "CloudSyncTest"))
        }
        // Each string flag becomes the matching boolean on the item with that name.
        assertEquals(
            mapOf("Item 1" to true, "Item 2" to false),
            db.masterItemRuntimeDao.queryForAll().associate { it.ItemName to it.OutOfStock }
        )
    }

    @Test
    fun aPushedItemOrExtraWhoseLineCannotBeReadKeepsItsStoredLines() {
        val db = DBAdapter.getInstance(context)
        val item = """{"ItemID":1,"DeviceNo":1,"ItemName":"Kopi","Barcode":"","Unit":"pcs","Stock":"false","OutOfStock":"0",
            "BeginningStock":0,"BeginningCogs":0,"SellPrice":5000,"ImageLink":"","TaxPercent":0,"SellPriceIncludeTax":"false",
            "SplitPosition":0,"PurchasePrice":0,"IsDetailsSaved":"true","IsProduct":"true","IsProductHasIngredients":"true",
            "CategoryID":1,"CategoryDeviceNo":1,"SatuanID":1,"SatuanDeviceNo":1,"RowVersion":1,"RowNumber":1,"CreatedVersionCode":1,"EditedVersionCode":1}"""
        val modifier = """{"ModifierID":1,"DeviceNo":1,"ModifierName":"Taburan","ChooseOneOnly":1,"CanAddQuantity":0,"IsDetailsSaved":1,
            "RowVersion":1,"CreatedVersionCode":1,"EditedVersionCode":1}"""
        // Fields shared by the ingredient line and the extra's choice line. The text starts with a
        // quote so that it can follow a comma inside the objects below.
        val common = """"DeviceNo":1,"IngredientsID":2,"IngredientsDeviceNo":1,"RowVersion":1,"CreatedVersionCode":1,"EditedVersionCode":1"""
        // each is pushed with one line, then again with a line that lacks its quantity
        for (qtyNeed in listOf(""","QtyNeed":3""", "")) {
            ImportHandler().getImportResult("entityitem", JSONObject(
                """{"item":$item,"masteritemdetailingredients":[{"DetailID":5,"ItemID":1,"ItemDeviceNo":1,"DetailNumber":1,$common$qtyNeed}]}"""
            ), context, db, "CloudSyncTest")
            ImportHandler().getImportResult("entitymodifier", JSONObject(
                """{"modifier":$modifier,"mastermodifierdetail":[{"DetailID":6,"ModifierID":1,"ModifierDeviceNo":1,"ChoiceName":"Keju","ChoicePrice":3000,$common$qtyNeed}]}"""
            ), context, db, "CloudSyncTest")
        }
        // After both passes each table still holds its one line with QtyNeed 3, so the second push
        // neither removed nor overwrote it.
        assertEquals(listOf(5 to 3.0), db.daortMasterItemDetail.queryForAll().map { it.RealDetailID to it.QtyNeed })
        assertEquals(listOf("Keju" to 3.0), db.daortMasterModifierDetail.queryForAll().map { it.ChoiceName to it.QtyNeed })
    }
}
