/*
 * Checks the util helpers for prices, typed numbers, rounding, discount, tax, Indonesian date text
 * and the licence-date encoding. Locale-dependent calls run against an Indonesian and a US
 * configuration context built from the bare application, and each assertion pins the exact text or
 * number expected.
 */
package com.brinolia.nuta.utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

// A plain Application: these rules need no app start.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilRulesTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Java writes Indonesian as the code "in". In this locale thousands are grouped with '.' and
     * ',' marks the decimal, which every expected string relies on.
     */
    private val indo: Context = app.createConfigurationContext(
        Configuration(app.resources.configuration).apply { setLocale(Locale("in", "ID")) })
    private val english: Context = app.createConfigurationContext(
        Configuration(app.resources.configuration).apply { setLocale(Locale.US) })

    @Test
    fun pricesAreWrittenAndReadInTheDeviceLocale() {
        // 12500 becomes 12.500 in Indonesian and 12,500 in US, and a fraction keeps only the
        // digits it has, so 1234.5 is written 1.234,5.
        assertEquals("12.500", util.formatDecimalToPrice(indo, 12500.0))
        assertEquals("1.234,5", util.formatDecimalToPrice(indo, 1234.5))
        assertEquals("12,500", util.formatDecimalToPrice(english, 12500.0))
        assertEquals("Rp 12.500", util.formatDecimalToPriceWithRp(indo, 12500.0))
        // A negative amount puts the minus sign in front of Rp.
        assertEquals("-Rp 500", util.formatDecimalToPriceWithRp(indo, -500.0))

        // Parsing drops Rp and the grouping dots and turns the decimal comma into a point. Empty
        // or non-numeric text reads as 0.
        assertEquals("1234.5", util.FormattedStringToRaw(indo, "Rp 1.234,5"))
        assertEquals(1234.5, util.FormattedStringToDouble(indo, "Rp 1.234,5"), 0.0)
        assertEquals(1234.5, util.FormattedStringToDouble(english, "1,234.5"), 0.0)
        assertEquals(0.0, util.FormattedStringToDouble(indo, ""), 0.0)
        assertEquals(0.0, util.FormattedStringToDouble(indo, "abc"), 0.0)
        // FormattedStringToDoubleUS reads US grouping even when it is given the Indonesian
        // context.
        assertEquals(1234.5, util.FormattedStringToDoubleUS(indo, "1,234.5"), 0.0)
    }

    @Test
    fun typedNumbersAreRegrouped() {
        // Digits are regrouped as they are typed. A lone comma gets a leading 0, leading zeros are
        // dropped, and percent text is left as typed.
        assertEquals("1.234.567", util.formatStringOnTextChanged(indo, "1234567"))
        assertEquals("-1.234,5", util.formatStringOnTextChanged(indo, "-1.234,5"))
        assertEquals("0,", util.formatStringOnTextChanged(indo, ","))
        assertEquals("10%", util.formatStringOnTextChanged(indo, "10%"))
        assertEquals("7", util.formatStringOnTextChanged(indo, "007"))
    }

    @Test
    fun roundingDiscountAndTax() {
        // 3 × 0.3333 is 0.9999, and 0.1 × 3, which is 0.30000000000000004 in double arithmetic,
        // rounds to 0.3 at four decimals.
        assertEquals(0.9999, util.MultiplyRoundTo4Decimal(3.0, 0.3333), 0.0)
        assertEquals(0.3, util.MultiplyRoundTo4Decimal(0.1, 3.0), 0.0)
        // rounding to 500: nearest, down, up
        assertEquals(200.0, util.GetRoundingValue(12300.0, 500.0, 0), 0.0)
        assertEquals(-300.0, util.GetRoundingValue(12300.0, 500.0, 1), 0.0)
        assertEquals(200.0, util.GetRoundingValue(12300.0, 500.0, 2), 0.0)
        assertEquals(-100.0, util.GetRoundingValue(12100.0, 500.0, 0), 0.0)

        // Discount terms apply in order, with a percent taken of what is left. 10% of 100000 plus
        // 5000 is 15000, while 5000 first leaves 95000, whose 10% is 9500, giving 14500.
        assertEquals(15000.0, util.HitungNilaiDiskon(indo, 100000.0, "10%+5000"), 0.001)
        assertEquals(14500.0, util.HitungNilaiDiskon(indo, 100000.0, "5000+10%"), 0.001)
        assertEquals(0.0, util.HitungNilaiDiskon(indo, 100000.0, ""), 0.0)
        // 11% added on 100000 is 11000. When the tax is included, 111000 × 11 / 111 gives the same
        // 11000.
        assertEquals(11000.0, util.HitungPPN(100000.0, 11.0, false), 0.001)
        assertEquals(11000.0, util.HitungPPN(111000.0, 11.0, true), 0.001)
        assertEquals(1, util.BooleanToInt(true))
        assertEquals(false, util.IntToBoolean(0))
    }

    @Test
    fun dateText() {
        // Month and weekday names come out in Indonesian. TanggalToIndo reorders a date to
        // day-month-year and passes text that is not a date through unchanged.
        assertEquals("02 Maret 2024", util.formatStrDateToIndonesia("2024-03-02"))
        assertEquals("02-03-2024", util.TanggalToIndo("2024-03-02"))
        assertEquals("Sabtu, 02 Maret 2024", util.getStrLongDate("2024-03-02"))
        assertEquals("Jumat", util.getHari("2024-03-01"))
        assertEquals("kemarin", util.TanggalToIndo("kemarin"))
        assertEquals("2024-03-02", util.convertDateToString(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-03-02")))

        val now = util.GetTanggalJamNow()
        // The parts of one reading of the clock must agree. The combined field is the date and the
        // time joined by a space, and yyMMdd is the date without its first two digits and its
        // dashes.
        assertEquals(now.Tanggal_yyyy_MM_dd + " " + now.Jam, now.Tanggal_yyyy_MM_dd_Jam)
        assert(Regex("\\d{2}:\\d{2}:\\d{2}").matches(now.Jam))
        assertEquals(now.Tanggal_yyyy_MM_dd.substring(2).replace("-", ""), now.Tanggal_yyMMdd)
    }

    @Test
    fun licenceDatesSurviveTheEncoding() {
        // encrypt must change the text and decrypt must restore it. decrypt returns an empty
        // string for text that encrypt did not produce and for empty input.
        val stored = util.encrypt(app, "2024-12-31")
        assertNotEquals("2024-12-31", stored)
        assertEquals("2024-12-31", util.decrypt(app, stored))
        assertEquals("", util.decrypt(app, "2024-12-31"))
        assertEquals("", util.decrypt(app, ""))
    }
}
