/*
 * Checks how one sale of two units becomes printer output: ESC/POS bytes sent over Bluetooth, a
 * single Epson job, a reprint with its copy mark, and sticker and TSPL labels. Each test takes the
 * sale from sale(), a layout from ReceiptLayout and its output from GenerateSaleBytes, then reads
 * that output back from the print recorders. freshState empties both recorders before every test,
 * together with the database singleton and the shared print callback.
 */
package com.brinolia.nuta.cashier

import android.app.Application
import android.content.Context
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.printer.StickerLabelUtils
import com.brinolia.nuta.utils.PrintExecutionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.charset.Charset

/** The receipt of a sale as the printers get it: ESC/POS bytes, the Epson job and the labels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrintReceiptTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        // Sets DBAdapter's static sInstance to null by reflection, so no adapter cached by an
        // earlier test is kept.
        DBAdapter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        print.Print.clearSent()
        com.epson.eposprint.Print.clearSentJobs()
        // no screen's print callback left by an earlier test (the app's screens set their own before they print)
        PrintExecutionUtils.listenerPrinterExecution = null
    }

    /**
     * One line of 2 Kopi Susu at 15000, subtotal 30000, with the choice Keju of Topping; the total
     * is 30000, paid with 50000 in cash.
     */
    private fun sale(): Sale {
        val options = GoposOptions().getOptions(ctx)
        val kopi = MasterItem(ctx, options).apply { ItemName = "Kopi Susu"; SellPrice = 15000.0 }
        return Sale().apply {
            SaleNumber = "S/241214/1/7"
            CustomerName = "Budi"
            Details_Item.add(SaleItemDetail(kopi, ctx, 2.0).apply {
                SubTotal = 30000.0
                Details_Modifier.add(SaleItemDetailModifier().apply { ModifierName = "Topping"; ChoiceName = "Keju" })
            })
            Total = 30000.0
            CashPaymentAmount = 50000.0
        }
    }

    /**
     * GBK keeps ASCII bytes as they are, so the Latin text of the receipt can be searched.
     */
    private fun text(bytes: ByteArray) = String(bytes, Charset.forName("GBK"))

    @Test
    fun receiptPrintsToTheBluetoothPrinter() {
        val options = GoposOptions().getOptions(ctx).apply { TMPrinter = 5 }
        val layout = ReceiptLayout.getLayout(ctx, "Sale", "Receipt", options)
        val bytes = GenerateSaleBytes().getBytesPrint(sale(), layout, options, ctx, false)

        // Robolectric's default Bluetooth adapter is switched on before the bytes go out over it.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        PrintExecutionUtils.executePrintUsingBT(
            false, ctx, "00:11:22:33:44:55", bytes,
            printerInfoDto = PrinterInfoDto("Kasir", "Bluetooth")
        )
        val sent = text(print.Print.getSent("Bluetooth,00:11:22:33:44:55"))
        assertTrue(sent, sent.contains("Kopi Susu"))
        assertTrue(sent, sent.contains("S/241214/1/7"))
        // The total of 30000 prints as 30.000, with a dot between the thousands.
        assertTrue(sent, sent.contains("30.000"))
    }

    @Test
    fun epsonReceiptReachesThePrinterAsOneJob() {
        val options = GoposOptions().getOptions(ctx)
        val layout = ReceiptLayout.getLayout(ctx, "Sale", "Receipt", options)
        val result = EpsonResult()
        val builder = GenerateSaleBytes().createReceiptData(sale(), layout, options, ctx, result, "TM-T82")

        PrinterExecution().printWithEpsonSynchronous(builder, result, ctx, 0, "127.0.0.1#TM-T82")
        assertNull(result.eposException)
        // single fails unless the sale went out as exactly one job.
        val job = com.epson.eposprint.Print.getSentJobs().single()
        assertEquals("127.0.0.1", job.deviceName)
        assertTrue(job.text, job.text.contains("Kopi Susu"))
    }

    @Test
    fun reprintIsMarkedAndKeepsTheCashierPrinterType() {
        val options = GoposOptions().getOptions(ctx).apply { TMPrinter = 5 }
        val layout = ReceiptLayout.getLayout(ctx, "Sale", "Receipt", options)
        // The reprint overload, called with 0 and true, must add COPY_MARK and leave TMPrinter on
        // the options at 5, while a first print from the same options has no mark.
        val copy = text(GenerateSaleBytes().getBytesPrint(sale(), layout, options, ctx, 0, true))
        assertTrue(copy.contains(GenerateSaleBytes.COPY_MARK))
        assertEquals(5, options.TMPrinter)
        assertFalse(text(GenerateSaleBytes().getBytesPrint(sale(), layout, options, ctx, false)).contains(GenerateSaleBytes.COPY_MARK))
    }

    @Test
    fun labelsCarryOneUnitEachWithModifiersAndCount() {
        val options = GoposOptions().getOptions(ctx)
        // The quantity 2 line is split into one label per unit, so this one line gives two labels.
        val labelSale = StickerLabelUtils.separateSaleItemDetail(sale())
        val labels = StickerLabelUtils.createListLabelDTO(labelSale)
        assertEquals(2, labels.size)

        val layout = ReceiptLayout().LabelLayoutXml
        val first = text(GenerateSaleBytes().getBytesLabelPrint(labels[0], layout, options, false, 3))
        // Each label shows its unit's place among all the units, here (1/2), beside the modifier
        // written as Topping : Keju.
        assertTrue(first, first.contains("Kopi Susu") && first.contains("Topping : Keju") && first.contains("(1/2)"))

        // TSPL lines for the second label at 10:15: the first is BAR, the sale number and the
        // time, and no line may be longer than 24 characters.
        val tspl = GenerateSaleBytes().getArrayStringTSPL("OrderBarLayout", 40, labels[1], "10:15")
        assertEquals("BAR S/241214/1/7 10:15", tspl[0])
        assertTrue(tspl.all { it.length <= 24 })
        assertTrue(tspl.any { it.contains("(2/2)") })
    }
}
