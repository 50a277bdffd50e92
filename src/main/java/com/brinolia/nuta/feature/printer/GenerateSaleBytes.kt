package com.brinolia.nuta.feature.printer

import android.content.Context
import android.graphics.Bitmap
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.model.ReadXmlSale
import com.epson.eposprint.Builder
import com.epson.eposprint.EposException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Printer output of a sale. The receipt and order tickets come from the receipt layout through
 * ReadXmlSale (ESC/POS bytes for Bluetooth and LAN printers, an Epson Builder for TM printers);
 * this class adds the reprint mark, printing for a printer type other than the cashier's, and the
 * sticker labels of an order (ESC/POS, Epson and TSPL).
 */
class GenerateSaleBytes(context: Context? = null) : ReadXmlSale(context) {

    /** The receipt (or order ticket) for the cashier printer type; a reprint is marked as such. */
    fun getBytesPrint(sale: Sale, layout: String, options: GoposOptions, context: Context?, isCopy: Boolean): ByteArray =
        getBytesPrint(sale, layout, options, context, options.TMPrinter, isCopy)

    /**
     * The receipt (or order ticket) for a printer of type tmpPrinter, e.g. the kitchen printer's
     * type when that differs from the cashier's. options keeps its own type afterwards.
     */
    fun getBytesPrint(
        sale: Sale,
        layout: String,
        options: GoposOptions,
        context: Context?,
        tmpPrinter: Int,
        isCopy: Boolean
    ): ByteArray {
        val ownType = options.TMPrinter
        options.TMPrinter = tmpPrinter
        try {
            val receipt = getBytesPrint(sale, layout, options, context)
            return if (isCopy) textBytes(COPY_MARK, LayoutDTO.CENTER, large = false) + receipt else receipt
        } finally {
            options.TMPrinter = ownType
        }
    }

    /**
     * One sticker label as ESC/POS bytes, laid out by the label layout (a Root/Header of Label
     * elements with $FirstLineIdentifier, $ProductDetails, $Note, $CountItem and $Separator).
     * After the last label of an order the paper is fed out and cut when the printer cuts.
     */
    fun getBytesLabelPrint(
        label: LabelDto,
        layout: String,
        options: GoposOptions,
        isLast: Boolean,
        tmpPrinter: Int
    ): ByteArray {
        val out = ByteArrayOutputStream()
        for (line in labelLines(label, layout, lineWidth(tmpPrinter))) {
            out.write(textBytes(line.content, line.alignment, line.fontType == FONT_LARGE))
        }
        out.write(textBytes("\n", LayoutDTO.LEFT, large = false))
        if (isLast && options.PrinterMacAddress.contains("AutoCut", ignoreCase = true)) {
            out.write(byteArrayOf(0x1D, 0x56, 0x01))
        }
        return out.toByteArray()
    }

    /**
     * The sticker labels of an order as one Epson job, each label followed by a cut. Returns null
     * when result is null; a failure is put in result and the job built so far is returned.
     */
    fun createLabelBuilderDataV2(
        labels: List<LabelDto>,
        layout: String,
        options: GoposOptions,
        context: Context?,
        result: EpsonResult?,
        printerModel: String
    ): Builder? {
        if (result == null) return null
        var builder: Builder? = null
        try {
            builder = Builder(printerModel, 6)
            val width = if (printerModel.contains("220")) 40 else 48
            for (label in labels) {
                for (line in labelLines(label, layout, width)) {
                    builder.addTextAlign(
                        when (line.alignment) {
                            LayoutDTO.CENTER -> 1
                            LayoutDTO.RIGHT -> 2
                            else -> 0
                        }
                    )
                    if (line.fontType == FONT_LARGE) builder.addTextSize(1, 2) else builder.addTextSize(1, 1)
                    builder.addText(line.content + "\n")
                }
                builder.addTextSize(1, 1)
                builder.addText("\n")
                builder.addCut(0)
            }
        } catch (e: EposException) {
            result.eposException = e
        }
        return builder
    }

    /**
     * The lines of one TSPL sticker label (each becomes a TEXT row): station, order number and
     * time, the product with its modifiers and package content, the note, and the count. Lines are
     * wrapped to the label's width: 40 mm labels hold 24 characters, the others 48.
     */
    fun getArrayStringTSPL(formType: String, paperSize: Int, label: LabelDto, createdTime: String): Array<String> {
        val width = if (paperSize == 40) 24 else 48
        val station = if (formType.contains("Bar", ignoreCase = true)) "BAR" else "DAPUR"
        val rows = ArrayList<String>()
        rows.add("$station ${label.getSaleNumber()}${label.repeatOrderNumber} $createdTime")
        rows.add(label.getProductName() + label.variantName)
        rows.addAll(label.toppingList.lines())
        rows.addAll(label.getIsiPaket().lines())
        if (label.getNotes().isNotBlank()) rows.add("Catatan: " + label.getNotes())
        rows.add(label.customerNameNew + " " + label.getOrderCount())
        return rows.filter { it.isNotBlank() }.flatMap { it.trimEnd().chunked(width) }.toTypedArray()
    }

    /** The label layout with the label's values filled in, one entry per printed line. */
    private fun labelLines(label: LabelDto, layout: String, width: Int): List<LayoutDTO> {
        val values = mapOf(
            "\$FirstLineIdentifier" to label.getSaleNumber() + label.repeatOrderNumber + label.customerName,
            "\$ProductDetails" to (label.getProductName() + label.variantName + "\n" + label.toppingList + label.getIsiPaket()).trimEnd(),
            "\$Note" to label.getNotes(),
            "\$CountItem" to label.getOrderCount(),
            "\$Separator" to StickerLabelUtils.getStringSeparator(width)
        )
        val lines = ArrayList<LayoutDTO>()
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(ByteArrayInputStream(layout.replace("&", "&amp;").toByteArray()), null)
        var font = FONT_NORMAL
        var align = LayoutDTO.LEFT
        var inLabel = false
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> if (parser.name == "Label") {
                    inLabel = true
                    font = parser.getAttributeValue(null, "FontSize") ?: FONT_NORMAL
                    align = parser.getAttributeValue(null, "FontAlign") ?: LayoutDTO.LEFT
                }
                XmlPullParser.END_TAG -> if (parser.name == "Label") inLabel = false
                XmlPullParser.TEXT -> if (inLabel) {
                    val template = parser.text
                    var text = template
                    values.forEach { (key, value) -> text = text.replace(key, value) }
                    // a placeholder with no value leaves no empty line behind
                    if (text.isNotBlank() || !template.contains("$")) {
                        text.split("\n").forEach { lines.add(LayoutDTO(font, align, it)) }
                    }
                }
            }
            parser.next()
        }
        return lines
    }

    /** Characters per line of an ESC/POS printer type: the wide types hold 48, the others 32. */
    private fun lineWidth(tmpPrinter: Int): Int = if (tmpPrinter == 2 || tmpPrinter == 5 || tmpPrinter == 7) 48 else 32

    private fun textBytes(text: String, alignment: String, large: Boolean): ByteArray {
        val alignCode: Byte = when (alignment) {
            LayoutDTO.CENTER -> 0x31
            LayoutDTO.RIGHT -> 0x32
            else -> 0x30
        }
        return BluetoothPrinterServices.printfont(text, if (large) 0 else 1, alignCode, 0x1A, 0) ?: ByteArray(0)
    }

    companion object {
        private const val FONT_LARGE = "32px"
        private const val FONT_NORMAL = "24px"
        const val COPY_MARK = "*** CETAK ULANG ***"

        /** A bitmap as the raster bytes of printer type 3. */
        @JvmStatic
        fun getBytesImageQS(bitmap: Bitmap): ByteArray = GenerateCloseOutletBytes.getBytesImageQS(bitmap)

        fun resizeImage(bitmap: Bitmap, width: Int, height: Int): Bitmap =
            GenerateCloseOutletBytes.resizeImage(bitmap, width, height)
    }
}
