/*
 * Builds the print output for a customer deposit receipt in two forms: a raw byte stream for
 * Bluetooth printers and an Epson ePOS Builder. The byte path parses an XML layout with a pull
 * parser and puts the receipt values into each label's text. It then hands each label to a handler
 * picked by the printer type code, and every handler appends labelled CByte chunks to the shared
 * bytes list, which populateFinalByte joins into one array. The Builder path reads its labels from
 * LayoutReceipt instead and writes the same values straight into the Builder. Both paths load the
 * logo through getCompanyImage and right-align the deposit amount by padding it to the line width.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.util.Log
import com.epson.eposprint.Builder
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.printer.BluetoothPrinterServices
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.StickerLabelUtils
import com.brinolia.nuta.utils.ESC_POS_Command.ALIGNMENT
import com.brinolia.nuta.utils.ESC_POS_Command.SetPrintAlignment
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds no state apart from bytes, so every public call rebuilds its output from its arguments.
 */
object GenerateCustomerDepositBytes {
    /**
     * Collects the chunks of one getBytesFinancePrint call in print order. It is shared by every
     * call and cleared at the start of each one, so a call's output does not depend on the
     * previous call's contents.
     */
    private var bytes: ArrayList<CByte> = arrayListOf()

    /**
     * Turns one deposit and its XML layout into a single byte array for the printer type
     * tmpprinter. The logo comes first, then one chunk group per closing label tag, then the
     * trailing line feeds and an optional cutter entry. lastIndex only changes the trailing line
     * feed.
     */
    fun getBytesFinancePrint(
        cbi: CashBankIn,
        xml: String,
        goption: GoposOptions,
        lastIndex: Boolean,
        tmpprinter: Int,
        ctx: Context
    ): ByteArray {
        // Must run first, because the list is shared and would otherwise still hold chunks from
        // the previous receipt.
        bytes.clear()
        var aligncommand = SetPrintAlignment(ALIGNMENT.LEFT)

        val allxml = Pair(cbi, xml)
        val percentage = ""

        // For (MESSAGE)
        val pelanggan = allxml.first.ReceivedFrom
        // ReceivedFrom must contain the prefix. Without it, index 1 does not exist and the call
        // throws before anything is built, since this line sits outside every try block.
        val namaPelanggan = "Pelanggan : " + pelanggan.split("Pelanggan : ")[1]
        val pesan = allxml.first.Note
        val tanggal = "Tanggal : " + allxml.first.CreatedDate + " " + allxml.first.CreatedTime
        val total = allxml.first.Amount.toRp(ctx, true)
        // The separator width follows the tmpprinter argument, while height below follows
        // goption.TMPrinter. Type 5 gets 48 columns and every other type gets 32.
        val separatorHeight = if (tmpprinter == 5) 48 else 32
        val separator = StickerLabelUtils.getStringSeparator(separatorHeight)
        val height = if (goption.TMPrinter == 5) 48 else 32

        val namaBisnis = goption.CompanyName
        val namaOutlet = goption.CompanyAddress

        // Pads between the word and the amount so the line fills exactly height columns. For
        // example, with height 32 and a 9-character total, lenNominal is 10 and jJumlah is 32 - 17
        // = 15, giving 7 + 15 + 1 + 9 = 32 characters. A negative jJumlah adds no padding.
        val lenNominal = " $total".length
        val jJumlah = height - (7 + lenNominal)
        var tmpJmlh = ""
        if (jJumlah >= 0) {
            for (j in 0 until jJumlah) {
                tmpJmlh += " "
            }
        }
        val jumlah = "Deposit$tmpJmlh $total"

        // May be null, in which case addLogoToBytes adds nothing.
        val logo = getCompanyImage(ctx, goption)

        try {
            val xmlstringinputstream: ByteArrayInputStream =
                ByteArrayInputStream(allxml.second.toByteArray())
            // Any exception thrown while setting up or walking the parser is caught by the outer
            // handler. The bytes gathered up to that point are kept, and the method still adds the
            // trailing line feeds.
            val parser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(xmlstringinputstream, null)

            Log.d("TAG", "getBytesLabelPrint: ${allxml.first}${allxml.second}")
            var eventtype: Int = parser.eventType

            try {
                // Added before any label, so the logo prints at the top. If it fails, the stack
                // trace is printed and the text still prints.
                addLogoToBytes(logo, tmpprinter, bytes)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // These keep the attributes of the most recent Label start tag and are read when the
            // matching end tag is handled.
            var alignatribut = ""
            var FontsizeAtribute = ""
            // BlueBamboo alignment and font size carry over between labels
            var alignnumbersetyBB: Byte = 0x30
            var fontsizet = 1
            var isi: String? = null

            // Any exception inside a step breaks out of the loop, so parsing stops at the first
            // failing label and the chunks built so far remain.
            while (eventtype != XmlPullParser.END_DOCUMENT) {
                try {
                    var name: String? = parser.name
                    try {
                        when (eventtype) {
                            XmlPullParser.TEXT -> {
                                // Keeps only the latest text event, so the text just before a
                                // closing tag is the text that tag renders.
                                isi = parser.text
                            }

                            XmlPullParser.CDSECT -> {
                            }

                            XmlPullParser.END_TAG -> {
                                // Closing tags match "label" in any case, but the attributes are
                                // read only for an opening tag spelled exactly "Label".
                                if (name.equals("label", ignoreCase = true)) {
                                    // If no text event came before the closing tag, isi is null
                                    // and this throws, which ends the loop through the inner
                                    // catch.
                                    isi!!.replace("\$NamaBisnis",namaBisnis)
                                        .replace("\$NamaOutlet",namaOutlet)
                                        .replace("\$NomorNota",allxml.first.TransactionNumber)
                                        .replace("\$Pelanggan",namaPelanggan)
                                        .replace("",pesan)
                                        .replace("",jumlah)
                                        .replace("",tanggal)
                                        .replace("\$Separator",separator)
                                        .let {
                                        // Types 5, 3 and 4, and 0 each have a handler. Any other
                                        // type produces no text, only the logo and the trailing
                                        // bytes.
                                        when (tmpprinter) {
                                            5 -> {
                                                // The returned command is stored, so an empty or
                                                // unknown FontAlign on the next label reuses this
                                                // alignment.
                                                aligncommand = handleBT80mmContentByte(
                                                    bytes, aligncommand, alignatribut, it, false
                                                )
                                            }

                                            3, 4 -> {
                                                // Only Left changes the stored command. Center and
                                                // Right are done by padding with spaces inside
                                                // handleBT32mmContentByte instead.
                                                if (alignatribut == "Left") {
                                                    aligncommand =
                                                        SetPrintAlignment(ALIGNMENT.LEFT)
                                                }
                                                handleBT32mmContentByte(
                                                    bytes, aligncommand, it, alignatribut
                                                )
                                            }

                                            0 -> {
                                                //set font size bluebamboo
                                                if (FontsizeAtribute == "") fontsizet =
                                                    0 else if (FontsizeAtribute == "") fontsizet = 1
                                                val lang = 0
                                                val linespacing = 26
                                                // The returned alignment byte is stored, so it
                                                // carries over to later labels that have no
                                                // recognised FontAlign.
                                                alignnumbersetyBB = handleBlueBambooContentBye(
                                                    bytes,
                                                    fontsizet.toByte(),
                                                    alignnumbersetyBB,
                                                    linespacing.toByte(),
                                                    lang.toByte(),
                                                    alignatribut,
                                                    it
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                }
                            }

                            XmlPullParser.START_TAG -> {
                                if (name.equals("header", ignoreCase = true)) {
                                }
                                // Both attributes fall back to the empty string when missing, so a
                                // Label without them clears the previous label's values.
                                if (name == "Label") {
                                    //get font size attribute
                                    FontsizeAtribute =
                                        parser.getAttributeValue(null, "FontSize") ?: ""
                                    //get font align attribute
                                    alignatribut =
                                        parser.getAttributeValue(null, "FontAlign") ?: ""
                                }
                            }
                        }
                    } catch (e: Exception) {
                        break
                    }

                    // Advances only after the current event has been handled; an exception here
                    // also ends the loop.
                    eventtype = parser.next()
                } catch (e: java.lang.Exception) {
                    break
                }

            }

            try {
                // Closing errors are ignored because the data has already been read into bytes.
                xmlstringinputstream.close()
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        // Types 4 and 5 get two line feeds. Other types get one line feed on the last item,
        // otherwise the percentage value.
        val stringenter = if (tmpprinter.equals(4)
            || tmpprinter.equals(5)) "\n\n"
        else if (lastIndex) "\n"
        else percentage
        // Added even when the parse failed early, so the output always ends with this chunk.
        bytes.add(CByte(StickerLabelUtils.stringToBytes(stringenter), "enter"))

        //Add cutter here
        if (goption.PrinterMacAddress.contains("autocut")) {
            // This depends only on the "autocut" marker in the stored printer address text.
            addCutter(bytes, tmpprinter)
        }
        // Joins every collected chunk in the order it was added.
        return populateFinalByte(bytes)
    }

    /**
     * Both branches append a "cutter" entry with an empty byte array. populateFinalByte copies
     * only aBytes, so this entry marks the list but adds no bytes to the joined output.
     */
    private fun addCutter(
        generatecashsalebytes: ArrayList<CByte>,
        tmpprinter: Int,
    ) {
        //Add cutter here
        when (tmpprinter) {
            4 -> generatecashsalebytes.add(
                CByte(byteArrayOf(), "cutter")
            )

            else -> generatecashsalebytes.add(
                CByte(byteArrayOf(), "cutter")
            )
        }
    }

    /**
     * Converts the logo into the image command for the printer type and appends it to container. A
     * null bitmap, or a type other than 0, 3, 4 or 5, adds nothing.
     */
    private fun addLogoToBytes(bitmap: Bitmap?, tmpprinter: Int, container: ArrayList<CByte>) {
        if (bitmap != null) {
            when (tmpprinter) {
                0 -> {
                    // The width byte is the width rounded up to whole bytes, so a width of 384
                    // gives 48 and 385 gives 49. Only the low 8 bits of the height are sent.
                    val format = byteArrayOf(
                        0x1B, 'X'.code.toByte(), '1'.code.toByte(),
                        ((bitmap.width + 7) / 8 * 8 / 8).toByte(),
                        (bitmap.height.toByte())
                    )
                    container.add(CByte(format, "bitmap format"))
                    // The header is added even if no data follows, because the data is appended
                    // only when it is not null.
                    val data = ImageUtil.getMonochromeBitmap(bitmap)
                    if (data != null) {
                        container.add(CByte(data, "logo"))
                    }
                }

                3 -> {
                    // The bitmap is resized to its own width and height before GenerateSaleBytes
                    // encodes it.
                    val imageQS = GenerateSaleBytes.getBytesImageQS(GenerateSaleBytes.resizeImage(bitmap, bitmap.width, bitmap.height))
                    container.add(CByte(imageQS,"logo"))
                }

                4 -> {
                    val n = bitmap.width / 8
                    val m = bitmap.height % 256
                    val l = bitmap.height / 256

                    val size = 0 + 9
                    // The buffer is the 9-byte header plus n * (m + l * 256) = n * height data
                    // bytes. For example, a 384 x 300 logo gives n = 48, m = 44, l = 1, so 14400
                    // data bytes plus 9.
                    val imageData = ByteArray(size + (n * (m + (l * 256))))
                    imageData[0] = 0x1B
                    imageData[1] = 0x1D
                    imageData[2] = 'S'.code.toByte()
                    imageData[3] = 0x01
                    imageData[4] = n.toByte()
                    imageData[5] = 0x00
                    imageData[6] = m.toByte()
                    imageData[7] = l.toByte()
                    imageData[8] = 0x00
                    val data_b = ImageUtil.getMonochromeBitmap(bitmap)
                    // Copies the monochrome data right after the header. The data must fit in n *
                    // height bytes, or arraycopy throws, and that exception is caught by the
                    // caller.
                    System.arraycopy(data_b, 0, imageData, 9, data_b.size)
                    //Set Ordered Data For Adding to Print
                    container.add(CByte(imageData, "logo"))
                }

                // Writes ESC J 2 to feed two dots, then the ESC/POS raster command GS v 0 in
                // normal mode, followed by the width in bytes (n, 0) and the height in dots as low
                // byte m and high byte l.
                5 -> {
                    val n = bitmap.width / 8
                    val m = bitmap.height % 256
                    val l = bitmap.height / 256

                    val size = 0 + 11
                    val imageData = ByteArray(size + (n * (m + (l * 256))))
                    imageData[0] = 0x1B
                    imageData[1] = 'J'.code.toByte()
                    imageData[2] = 2
                    imageData[3] = 0x1D
                    imageData[4] = 'v'.code.toByte()
                    imageData[5] = '0'.code.toByte()
                    imageData[6] = 0x00
                    imageData[7] = n.toByte()
                    imageData[8] = 0x00
                    imageData[9] = m.toByte()
                    imageData[10] = l.toByte()
                    val data_b = ImageUtil.getMonochromeBitmap(bitmap)
                    // The data starts at offset 11, right after both commands.
                    System.arraycopy(data_b, 0, imageData, 11, data_b.size)
                    //Set Ordered Data For Adding to Print
                    container.add(CByte(imageData, "logo"))
                }
            }
        }
    }

    /**
     * Converts text for the BlueBamboo path with BluetoothPrinterServices.printfont. It returns
     * the alignment byte it used, so the caller can carry that alignment over to the next label.
     */
    private fun handleBlueBambooContentBye(
        generatecashsalebytes: ArrayList<CByte>, fontsizet: Byte, fontalign: Byte,
        linespacing: Byte, language: Byte,
        atributFontAlign: String, isi: String,
    ): Byte {
        // Starts from the alignment of the previous label and replaces it only for Left, Center or
        // Right.
        var alignnumbersetyBB: Byte = fontalign // Alignment setting // 48 Left 49 Center 50 Right
        when (atributFontAlign) {
            "Left" -> alignnumbersetyBB = 0x30
            "Center" -> alignnumbersetyBB = 0x31
            "Right" -> alignnumbersetyBB = 0x32
        }

        // Single-line text becomes one chunk. A null result from printfont is skipped, not added.
        if (!isi.contains("\n")) {
            val bytesBB = BluetoothPrinterServices.printfont(
                isi, fontsizet, alignnumbersetyBB, linespacing, language
            )
            if (bytesBB != null) generatecashsalebytes.add(CByte(bytesBB, isi))
        } else {
            // Splits into lines and drops the trailing empty ones, so "A\nB\n\n" prints only A and
            // B.
            val text_isi = isi.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in text_isi.indices) {
                val bytes = BluetoothPrinterServices.printfont(
                    text_isi[i], fontsizet, alignnumbersetyBB, linespacing, language
                )
                if (bytes != null) generatecashsalebytes.add(
                    CByte(
                        bytes, text_isi[i]
                    )
                )
            }
        }
        return alignnumbersetyBB
    }

    /**
     * Prints text for the 32-column printer types. Each line gets the current alignment command in
     * front and a line feed at the end. Right and Center are done by padding with spaces. The
     * returned string is not used by the caller.
     */
    private fun handleBT32mmContentByte(
        generatecashsalebytes: ArrayList<CByte>,
        aligncommand: ByteArray,
        isi: String, atributFontAlign: String
    ): String {
        var isi = isi
        if (!isi.contains("\n")) {
            //supposedly need align
            if (atributFontAlign == "Right") {
                // Pads to 31 characters, so the line feed makes the 32nd. For example, "Total"
                // gets 26 spaces. Text of 31 characters or more gets no padding.
                val filler = 31 - isi.length //32 Char per line
                for (it in 0 until filler) {
                    isi = " $isi"
                }
            } else if (atributFontAlign == "Center") {
                if (isi.length < 32) {
                    // Puts half of the spare width on the left, rounded down. A 10-character line
                    // gets 11 spaces. Lines of 32 characters or more are left unchanged.
                    val fillerCenter = (32 - isi.length) / 2
                    var center = ""
                    for (it in 0 until fillerCenter) {
                        center += " "
                    }
                    isi = center + isi
                    Log.d("Bluetooth", isi)
                }
            }

            isi = "$isi\n"
            val messageAfterSpecialCharReplace: ByteArray = isi.toByteArray(Charset.forName(""))

            val sum_byteArrays = aligncommand + messageAfterSpecialCharReplace
            if (sum_byteArrays != null) {
                generatecashsalebytes.add(CByte(sum_byteArrays, isi))
            }
        } else {
            // Unlike the BlueBamboo path, this split keeps trailing empty strings, so text ending
            // in a line feed prints one extra blank line.
            val isi_change = isi.split("\n").toMutableList()
            for (i in isi_change.indices) {
                //supposedly need align
                if (atributFontAlign == "Right") {
                    val filler = 31 - isi_change[i].length //32 Char per line
                    for (j in 0 until filler) {
                        isi_change[i] = " " + isi_change[i]
                    }
                } else if (atributFontAlign == "Center") {
                    if (isi_change[i].length < 32) {
                        val fillerCenter = (32 - isi_change[i].length) / 2
                        var center = ""
                        for (it in 0 until fillerCenter) {
                            center += " "
                        }
                        isi_change[i] = center + isi_change[i]
                        Log.d("Bluetooth", isi_change[i])
                    }
                }

                // The raw string spans a line break, so each line gets exactly one line feed after
                // it.
                val line = """${isi_change[i]}
"""
                val messageAfterSpecialCharReplace: ByteArray =
                    line.toByteArray(
                        Charset.forName("")
                    )

                val sum_byteArrays = aligncommand + messageAfterSpecialCharReplace
                if (sum_byteArrays != null) {
                    generatecashsalebytes.add(CByte(sum_byteArrays, line))
                }
            }
        }
        return isi
    }

    /**
     * Adds up all chunk sizes first, then copies every byte in list order into one array of that
     * size. An empty list gives an empty array.
     */
    fun populateFinalByte(bytes : ArrayList<CByte>) : ByteArray {
        var total = 0
        for(item in bytes) {
            total += item.aBytes.size
        }
        val finalBytes = ByteArray(total)
        var index = 0
        for(item in bytes) {
            for(byte in item.aBytes) {
                finalBytes[index] = byte
                index++
            }
        }

        return finalBytes
    }

    /**
     * Prints text for type 5 as a single chunk: the alignment command from FontAlign, followed by
     * the encoded text. It returns that command so the caller keeps it for later labels whose
     * FontAlign is empty or unknown.
     */
    private fun handleBT80mmContentByte(
        generatecashsalebytes: ArrayList<CByte>,
        aligncommand: ByteArray, atributFontAlign: String, isi: String,
        isReceiptCashier: Boolean
    ): ByteArray {
        var aligncommand = aligncommand
        var isi = isi
        //check alignment
        when (atributFontAlign) {
            "Left" -> aligncommand = SetPrintAlignment(ALIGNMENT.LEFT)
            "Center" -> aligncommand = SetPrintAlignment(ALIGNMENT.CENTER)
            "Right" -> aligncommand = SetPrintAlignment(ALIGNMENT.RIGHT)
        }
        // Receipt-cashier text always gets a line feed. Otherwise, text that already has a line
        // break is sent as it is, with no line feed added at the end.
        if (isReceiptCashier) {
            isi = "$isi\n"
        } else if (!isi.contains("\n")) {
            isi = "$isi\n"
        }
        val messageAfterSpecialCharReplace: ByteArray =
            isi.toByteArray(
                Charset.forName("")
            )
        val byte: ByteArray = ByteArray(aligncommand.size + messageAfterSpecialCharReplace.size)
        val sum_byteArrays = aligncommand + messageAfterSpecialCharReplace
        generatecashsalebytes.add(CByte(sum_byteArrays, isi))

        return aligncommand
    }

    /**
     * Builds an Epson Builder for the deposit receipt from the fixed LayoutReceipt deposit layout.
     * It resets the status fields of result first and returns null only if the Builder cannot be
     * created. A later failure returns the Builder with whatever was already added to it.
     */
    fun generateBuilderCustomerDeposit(
        cbi: CashBankIn,
        result: EpsonResult,
        tipeprinter1: String,
        context: Context,
        goption: GoposOptions
    ): Builder? {
        var tipeprinter = tipeprinter1
        val percentage = ""
        val linesizes = 40

        val layoutItems = LayoutReceipt.getCashCustomerDepositLayout().layoutItems

        // Two checks can replace the printer name with the percentage value before the Builder is
        // created with it.
        val builder: Builder = try {
            if (tipeprinter1 == "TM Printer") {
                tipeprinter = percentage
            } else if (tipeprinter1.contains("")) {
                tipeprinter = percentage
            }
            Builder(tipeprinter, 6)
        } catch (e: Exception) {
            return null
        }

        try {

            // Clears the status left in result by an earlier print job.
            result.printerStatus = 0
            result.batteryStatus = 0
            result.eposException = null
            result.epsonIoException = null

            // For (MESSAGE)
            val pelanggan = cbi.ReceivedFrom
            // Like the byte path, this needs the prefix inside ReceivedFrom. Here a missing prefix
            // is caught, and the empty Builder is returned.
            val name = "Pelanggan : " + pelanggan.split("Pelanggan : ")[1]
            val pesan = cbi.Note
            val tanggal = "Tanggal : " + cbi.CreatedDate + " " + cbi.CreatedTime
            val total = cbi.Amount.toRp(context, true)
            // 48 columns by default, and 40 when the name contains "220" or is exactly "TM
            // Printer"; this width sets both the separator and the amount padding.
            var height = 48
            if (tipeprinter.contains("220")) {
                height = linesizes
            } else {
                height = when (tipeprinter) {
                    "TM Printer" -> linesizes
                    else -> height
                }
            }
            val separator = StickerLabelUtils.getStringSeparator(height)

            val namaBisnis = goption.CompanyName
            val namaOutlet = goption.CompanyAddress

            // Same padding as in the byte path, computed against this line width.
            val lenNominal = " $total".length
            val jJumlah = height - (7 + lenNominal)
            var tmpJmlh = ""
            if (jJumlah >= 0) {
                for (j in 0 until jJumlah) {
                    tmpJmlh += " "
                }
            }
            val jumlah = "Deposit$tmpJmlh $total"

            try {
                //Register Images of POS
                var logo = getCompanyImage(context, goption)
                if (logo != null) {
                    if (tipeprinter.contains("220")) {
                        // Scales the logo to 192 pixels wide and keeps its aspect ratio, so a 400
                        // x 200 logo becomes 192 x 96.
                        logo = Bitmap.createScaledBitmap(
                            logo, 192, 192 * logo.height / logo.width, true
                        )
                    }
                    // Centres the logo. A failure while loading or adding it is logged, and the
                    // text still prints.
                    builder.addTextAlign(1)
                    builder.addImage(
                        logo,
                        0,
                        0,
                        logo!!.width,
                        logo.height,
                        1,
                        0,
                        0,
                        -2.0,
                        getCompress(2)
                    )
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Log.e("Bluetooth", "generateBuilderCustomerDeposit: $e")
            }

            // Each layout item becomes one text line with the same placeholder substitution as the
            // XML path.
            for (i in layoutItems) {
                val value = i.text
                value.replace("\$NamaBisnis",namaBisnis)
                    .replace("\$NamaOutlet",namaOutlet)
                    .replace("\$NomorNota",cbi.TransactionNumber)
                    .replace("\$Pelanggan",name)
                    .replace("",pesan)
                    .replace("",jumlah)
                    .replace("",tanggal)
                    .replace("\$Separator",separator)
                    .let {
                        // Maps the item alignment to the Builder's left, center and right codes
                        // and falls back to left.
                        builder.addTextAlign(
                            when (i.alignment) {
                                "Left" -> 0
                                "Center" -> 1
                                "Right" -> 2
                                else -> 0
                            }
                        )
                        builder.addTextStyle(0, 0, 0, -1)
                        // On "220" models, lines containing the separator get a different text
                        // style from ordinary lines, and the font comes from the item size.
                        if (tipeprinter.contains("220")) {
                            if (it.contains(separator)) {
                                builder.addTextStyle(
                                    0, 0, 1, 1
                                )
                                builder.addTextSize(1, 1)
                                builder.addTextLineSpace(25)
                            } else {
                                builder.addTextStyle(
                                    0, 0, 0, 1
                                )
                                builder.addTextSize(1, 1)
                                builder.addTextLineSpace(25)
                            }
                            var font = 1
                            when {
                                i.size == "" -> font = 1
                                i.size == "" -> font = 0
                            }
                            builder.addTextFont(font)
                        } else try {
                            // If any of these style calls throws, the Builder is returned at once,
                            // and no later items or cut are added.
                            builder.addTextLineSpace(30)
                            builder.addTextSmooth(1)
                            builder.addTextStyle(
                                0, 0, 1, 1
                            )
                            builder.addTextFont(0)
                            builder.addTextSize(1, 1)
                        } catch (e: java.lang.Exception) {
                            return builder
                        }
                        // Each item ends with its own line feed, and one more blank line follows
                        // after the loop.
                        builder.addText("$it\n")
                    }
            }
            builder.addText("\n")

            //add cutter
            val condition1 = goption.PrinterMacAddress
            // This check looks for "#autocut", while getBytesFinancePrint looks for "autocut".
            val condition2 = condition1.contains("#autocut")
            // The Epson cut is also enabled for TMPrinter types 7 and 2 when the EpsonEnableCut
            // flag in the FooterPowered preferences is true. It defaults to false.
            val condition3 =
                ((goption.TMPrinter == 7) || (goption.TMPrinter == 2)) && ((context.getSharedPreferences(
                    "FooterPowered", Context.MODE_PRIVATE
                ).getBoolean("EpsonEnableCut", false)))
            if (condition2 || condition3) {
                try {
                    // A failed cut is ignored, so the receipt is still returned.
                    builder.addCut(0)
                } catch (e: java.lang.Exception) {
                }
            }
        } catch (e: Exception) {
            return builder
        }

        return builder
    }

    /**
     * Loads the company logo from the device's Pictures folder. The result is null when no logo
     * link is set, when the file cannot be decoded, or when loading throws.
     */
    fun getCompanyImage(context: Context, goption: GoposOptions): Bitmap? {
        return try {
            // An empty link means no logo is configured.
            if (goption.CompanyLogoLink == "") return null
            BitmapFactory.decodeFile(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES
                    ).toString() + goption.CompanyLogoLink
                } else {
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).toString() + goption.CompanyLogoLink
                }
            )
        }  catch (e: Exception) {
            null
        }
    }

    /**
     * @param connection connection mode.
     * @return A compression value applied to a print image.
     */
    private fun getCompress(connection: Int): Int {
        // The only call passes 2, so the logo is always added with compression 0.
        when (connection) {
            1 -> return 1
            else -> return 0
        }
    }

}
