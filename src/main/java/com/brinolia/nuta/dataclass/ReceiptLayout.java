/*
 * Holds printable receipt templates as XML-like text and picks the one to print for a form name. A
 * layout saved in the ReceiptLayout table is preferred, and built-in strings are the fallback.
 * Each instance doubles as a database row through ORMLite, but only the ID, form name, receipt
 * name and Layout text are stored; the other template fields exist on every instance only as
 * defaults. getLayout resolves stored-or-default text, picks a wider variant for some TMPrinter
 * values, then splices the option footnotes into the [$Footnotes] marker. saveLayout validates and
 * checks that the form and receipt name pair is unique before writing, and deleteLayout removes a
 * row only when getReceiptLayout returns one with a nonzero ID.
 */
package com.brinolia.nuta.dataclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brinolia.nuta.R;
import com.brinolia.nuta.base.DBAdapter;

import java.util.ArrayList;

/**
 * Mapped to a table through ORMLite, while saveLayout also reads the same table with raw SQL under
 * the name ReceiptLayout, so both access paths depend on that table name.
 */
@DatabaseTable
public class ReceiptLayout {
    /**
     * Assigned by the database on insert and written back into the object by ORMLite; a fresh
     * instance keeps 0, which deleteLayout treats as not stored and saveLayout excludes from its
     * duplicate check.
     */
    @DatabaseField(generatedId = true)
    public int LayoutID;
    /**
     * Matched case-sensitively against formName in the lookup methods; "Sale" is also the form for
     * which getLayoutList supplies a default entry.
     */
    @DatabaseField
    public String FormName="Sale";
    /**
     * Name listed by getLayoutList; together with FormName it is kept unique among stored rows by
     * the check in saveLayout.
     */
    @DatabaseField
    public String ReceiptName="Receipt";
    /**
     * Default sale receipt and the only template field that is persisted. It has a Header, a
     * DetailItem block and a Footer of Label elements with FontSize and FontAlign attributes.
     * Tokens such as $CompanyName and bracketed sections such as [$Payment] stay as literal text
     * here; within this class only [$Footnotes] is substituted, by getLayout.
     */
    @DatabaseField
    public String Layout="<Root>\n" +
            "<Header>\n" +
              "<Label FontSize=\"32px\"> </Label>\n"+
              "<Logo />\n"+
              "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
              "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
              "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
              "<Label FontAlign=\"Left\">--------------------------------\nNomor Nota: $SaleNumber</Label>\n" +
              "<Label>#Customer</Label>\n" +
              "<Label>Kasir: $Cashier</Label>\n" +
              "<Label>Tanggal: $SaleDate $SaleTime\n" +
              "</Label>\n" +
              "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$ItemName</Label>\n"+
            "<Label FontSize=\"24px\"> $Quantity x $UnitPrice [$Diskon] $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
              "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
              "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
              "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
              "</Label>\n" +
              "<Label FontSize=\"32px\" FontAlign=\"Right\">[$Payment]</Label>\n" +
              "<Label FontSize=\"32px\" FontAlign=\"Center\">[$QRReview]</Label>\n" +
              "<Label FontSize=\"24px\"> </Label>\n"+
            "[$Footnotes]<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Not a database field, so it is never saved or loaded. getLayout uses it as the Sale fallback
     * when TMPrinter is 2, 5 or 7. It moves the quantity onto the item name line, puts [$Diskon]
     * on its own label and adds leading newlines to several header labels.
     */
    public String LayoutLebar="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">\n\n$CompanyName\n</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">\n--------------------------------\nNomor Nota: $SaleNumber</Label>\n" +
            "<Label>\n#Customer</Label>\n" +
            "<Label>\nKasir: $Cashier</Label>\n" +
            "<Label>\nTanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$Quantity $ItemName x $UnitPrice $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> [$Diskon]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">\n[$Payment]</Label>\n" +
            "<Label FontSize=\"24px\">\n\n</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">[$QRReview]</Label>\n" +
            "<Label FontSize=\"24px\">\n\n[$Footnotes]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for the FastSale form. Its text matches the default Layout, so editing only one of
     * them makes FastSale and Sale prints differ.
     */
    public String LayoutFast="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">--------------------------------\nNomor Nota: $SaleNumber</Label>\n" +
            "<Label>#Customer</Label>\n" +
            "<Label>Kasir: $Cashier</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$ItemName</Label>\n"+
            "<Label FontSize=\"24px\"> $Quantity x $UnitPrice [$Diskon] $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$Payment]</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">[$QRReview]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "[$Footnotes]<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * FastSale fallback for TMPrinter 2, 5 or 7. It differs from LayoutLebar only by one fewer
     * leading newline before the company name and none before the sale-number separator label.
     */
    public String LayoutFastLebar="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">\n$CompanyName\n</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">--------------------------------\nNomor Nota: $SaleNumber</Label>\n" +
            "<Label>\n#Customer</Label>\n" +
            "<Label>\nKasir: $Cashier</Label>\n" +
            "<Label>\nTanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$Quantity $ItemName x $UnitPrice $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> [$Diskon]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">\n[$Payment]</Label>\n" +
            "<Label FontSize=\"24px\">\n\n</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">[$QRReview]</Label>\n" +
            "<Label FontSize=\"24px\">\n\n[$Footnotes]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for the Order form, and the Layout that getReceiptLayout gives an unsaved Order
     * entry. It opens with an <OrderLable/> element, carries no prices, and prints each item as
     * quantity and name in the larger font.
     */
    public String OrderPrintLayout="<Root>\n" +
            "<Header>\n" +
            "<OrderLable/>\n"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<OrderLogo />\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label><Label FontSize=\"24px\" FontAlign=\"Left\">No. Pesanan : $SaleOrderNumber\n" +
            "</Label>\n" +
            "<Label>#Customer\n" +
            "</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Quantity $ItemName</Label>\n"+
            "<Label FontSize=\"24px\">$Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for OrderBar: the same detail and footer as OrderPrintLayout, but headed by a
     * <Bar/> element, with the separator and order number in a single label.
     */
    public String OrderPrintLayoutBar="<Root>\n" +
            "<Header>\n" +
            "<Bar/>\n"+
            "<OrderLogo />\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "No. Pesanan : $SaleOrderNumber\n" +
            "</Label>\n" +
            "<Label>#Customer\n" +
            "</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Quantity $ItemName</Label>\n"+
            "<Label FontSize=\"24px\">$Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for OrderKitchen. It is identical to OrderPrintLayoutBar except that the header
     * starts with <Dapur/> instead of <Bar/>.
     */
    public String OrderPrintLayoutKitchen="<Root>\n" +
            "<Header>\n" +
            "<Dapur/>\n"+
            "<OrderLogo />\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "No. Pesanan : $SaleOrderNumber\n" +
            "</Label>\n" +
            "<Label>#Customer\n" +
            "</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Quantity $ItemName</Label>\n"+
            "<Label FontSize=\"24px\">$Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for OrderWithDP: a priced order slip without a logo, whose footer ends with
     * [$DownPayment] rather than [$Payment]. It has no [$Footnotes] marker, so the footnote step
     * in getLayout leaves it unchanged.
     */
    public String OrderPrintLayoutWithDP="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "No. Pesanan : $SaleOrderNumber\n" +
            "</Label>\n" +
            "<Label>#Customer\n" +
            "</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$ItemName</Label>\n"+
            "<Label FontSize=\"24px\"> $Quantity x $UnitPrice [$Diskon] $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">\n[$DownPayment]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+"";

    /**
     * OrderWithDP fallback for TMPrinter 2, 5 or 7; quantity, name, price, discount and subtotal
     * share one detail label instead of two.
     */
    public String OrderPrintLayoutWithDP80="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "No. Pesanan : $SaleOrderNumber\n" +
            "</Label>\n" +
            "<Label>#Customer\n" +
            "</Label>\n" +
            "<Label>Tanggal: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\"> $Quantity $ItemName x $UnitPrice [$Diskon] $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">\n[$DownPayment]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+"";

    /**
     * Fallback for the Bill form: a priced listing headed with a bill date and without a
     * sale-number line, ending in [$DownPayment]. Without a [$Footnotes] marker it receives no
     * footnotes.
     */
    public String BillPrintLayout="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>" +
            "<Label>#Customer</Label>\n" +
            "<Label>Kasir: $Cashier</Label>\n" +
            "<Label>Bill Date: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$ItemName</Label>\n"+
            "<Label FontSize=\"24px\"> $Quantity x $UnitPrice [$Diskon] $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DownPayment]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Bill fallback for TMPrinter 2, 5 or 7, using the Lebar detail arrangement with [$Diskon] on
     * its own label.
     */
    public String BillPrintLayoutLebar="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">\n$CompanyName\n</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">--------------------------------\n" +
            "</Label><Label>\n#Customer</Label>\n" +
            "<Label>\nKasir: $Cashier</Label>\n" +
            "<Label>\nBill Date: $SaleDate $SaleTime\n" +
            "</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<DetailItem>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$Quantity $ItemName x $UnitPrice $SubTotal[$Varian]</Label>\n"+
            "<Label FontSize=\"24px\"> [$Diskon]</Label>\n"+
            "<Label FontSize=\"24px\"> $Note</Label>\n"+
            "</DetailItem>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">$CountProduct</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$FinalDiscount]\nTotal : $Total</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DepositUsed]\n" +
            "</Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\">[$DownPayment]</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
                    "";

    /**
     * Fallback for CloseOutlet: one Header listing opening and closing details and cash totals,
     * with no DetailItem block; the Footer holds only a blank label.
     */
    public String CloseOutletPrintLayout="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">Buka Outlet     : </Label>\n"+
            "<Label FontAlign=\"Right\">$OpenDate</Label>\n"+
            "<Label FontAlign=\"Left\">Dibuka oleh     : $OpenedBy</Label>\n"+
            "<Label>Modal Awal      : $ModalAwal</Label>\n"+
            "<Label>Total Penjualan : $TotalPenjualan</Label>\n"+
            "<Label>*Tunai          : $BayarTunai</Label>\n"+
            "<Label>$BayarNonTunai</Label>\n"+
            "<Label>Pemasukan Lain  : $PemasukanLain</Label>\n"+
            "<Label>Pengeluaran     : $TotalPengeluaran</Label>\n"+
            "<Label>Uang di Laci    : $UangDiLaci</Label>\n"+
            "<Label>Uang Ditarik    : $Setor</Label>\n"+
            "<Label>Sisa Uang Sistem: $SisaSistem</Label>\n"+
            "<Label>Sisa Uang Aktual: $SisaAktual</Label>\n"+
            "<Label>Selisih         : $Selisih</Label>\n"+
            "<Label FontAlign=\"Left\">Tutup Outlet    : </Label>\n" +
            "<Label FontAlign=\"Right\">$CloseDate</Label>\n" +
            "<Label FontAlign=\"Left\">Ditutup oleh    : $ClosedBy</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Fallback for CloseOutletWithRekap, which adds a sales recap with a DetailItem line and an
     * empty <Rekap> element inside the Header. getLayout rewrites this text for some printers by
     * exact string matching, so the equals-sign runs, the padded heading label and the Modal Awal
     * label must stay character-for-character as written for those rewrites to apply.
     */
    public String CloseOutletPrintLayoutWithRekapPenjualan="<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">Buka Outlet     : </Label>\n"+
            "<Label FontAlign=\"Right\">$OpenDate</Label>\n"+
            "<Label FontAlign=\"Left\">Dibuka oleh     : $OpenedBy</Label>\n"+
            "<Label>Modal Awal      : $ModalAwal\n" +
            "\n" +
            "</Label>\n"+
            "<Label>\n" +
            "================================</Label>\n"+
            "<Label>          PENJUALAN             </Label>\n"+
            "<Label>================================</Label>\n"+
            "<DetailItem>\n"+
            "<Label>$ItemName x $Quantity = $SubTotal</Label>\n"+
            "</DetailItem>\n"+
            "<Rekap>  \n"+
            "</Rekap>\n"+
            "<Label>================================</Label>\n"+
            "<Label>Total Penjualan : $TotalPenjualan</Label>\n"+
            "<Label>*Tunai          : $BayarTunai</Label>\n"+
            "<Label>$BayarNonTunai</Label>\n"+
            "<Label>Pemasukan Lain  : $PemasukanLain</Label>\n"+
            "<Label>Pengeluaran     : $TotalPengeluaran</Label>\n"+
            "<Label>Uang di Laci    : $UangDiLaci</Label>\n"+
            "<Label>Uang Ditarik    : $Setor</Label>\n"+
            "<Label>Sisa Uang Sistem: $SisaSistem</Label>\n"+
            "<Label>Sisa Uang Aktual: $SisaAktual</Label>\n"+
            "<Label>Selisih         : $Selisih</Label>\n"+
            "<Label FontAlign=\"Left\">Tutup Outlet    : </Label>\n" +
            "<Label FontAlign=\"Right\">$CloseDate</Label>\n" +
            "<Label FontAlign=\"Left\">Ditutup oleh    : $ClosedBy</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Header>\n"+
            "<Footer>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Test page for both the TestPrintDapur and TestPrintBluetoothDapur forms; static text with no
     * placeholders and no Footer.
     */
    public String TestPrintDapurLayout = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">Print Test</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Center\">Printer Dapur</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Test page for the TestPrintKasir form; static text only.
     */
    public String TestPrintKasirLayout = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">Print Test</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Center\">Printer Kasir</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Test page for both the TestPrintBar and TestPrintBluetoothBar forms.
     */
    public String TestPrintBarLayout = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">Print Test</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Center\">Printer Bar</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Test page for the TestPrintBluetooth form.
     */
    public String TestPrintBluetoothLayout = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">Print Test Kasir</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Center\">Printer Bluetooth</Label>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Sample receipt for the TestPrintNotaLayout form, with fixed items placed between Header and
     * Footer outside any DetailItem. The figures agree: 30.000 + 6.000 + 28.000 = 64.000, and
     * 70.000 − 64.000 = 6.000 change. It keeps [$Footnotes], so a test print shows the configured
     * footnotes.
     */
    public String TestPrintNotaLayout = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">--------------------------------\n" +
            "</Label>" +
            "</Header>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Left\">Rainbow Cake</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\"> 1 x 30.000 = 30.000\n</Label>" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">Bolu Cake</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\"> 1 x 6.000 = 6.000\n</Label>" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\">Tart Cheese Melt</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Left\"> 1 x 28.000 = 28.000\n</Label>" +
            "<Footer>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\"> </Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\">Total : 64.000</Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\">Bayar Tunai : 70.000</Label>\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Right\">Kembali : 6.000</Label>\n"+
            "<Label FontSize=\"24px\"> </Label>\n"+
            "[$Footnotes]<Label FontSize=\"24px\"> </Label>\n"+
            "</Footer>\n"+
            "</Root>"+
            "";

    /**
     * Form name that makes getLayout pick LabelLayoutXml. It is compared ignoring case, unlike the
     * earlier form names in that method.
     */
    public static final String STICKER_LABEL_LAYOUT_KEY = "StickerLabelLayout";

    /**
     * Sticker label fallback: a single Header of placeholders with no footnote marker.
     */
    public String LabelLayoutXml = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$FirstLineIdentifier</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$ProductDetails</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Note</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Right\">$CountItem</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$Separator</Label>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Form name that selects CustomerDepositLayoutXml in getLayout, also compared ignoring case.
     */
    public static final String CUSTOMER_DEPOSIT_LAYOUT = "CustomerDepositLayout";

    /**
     * Deposit slip fallback built only from placeholders, with no footnote marker.
     */
    public String CustomerDepositLayoutXml = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$NamaBisnis</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$NamaOutlet</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$Separator</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$NomorNota</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Pelanggan</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$DateTime</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Item</Label>\n" +
            "<Label FontSize=\"32px\" FontAlign=\"Left\">$Note</Label>\n" +
            "<Label FontSize=\"24px\"> </Label>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "</Header></Root>";

    /**
     * Fallback for the QR session form; the [$QRCodeSessions] label sits after the Header,
     * directly under Root.
     */
    public String QRMyNutapos = "<Root>\n" +
            "<Header>\n" +
            "<Label FontSize=\"32px\"> </Label>\n"+
            "<Logo />\n"+
            "<Label FontSize=\"32px\" FontAlign=\"Center\">$CompanyName</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyAddress</Label>\n" +
            "<Label FontSize=\"24px\" FontAlign=\"Center\">$CompanyPhone</Label>\n" +
            "<Label FontAlign=\"Left\">--------------------------------\n" +
            "</Label>"+
            "</Header>\n"+
            "<Label FontSize=\"24px\" FontAlign=\"Center\">[$QRCodeSessions]</Label>\n" +
            "</Root>";

    /**
     * Gives getLayoutList a default instance whose ReceiptName is "Receipt"; the object is never
     * saved.
     */
    private static ReceiptLayout CreateFirstLayout()
    {
        return new ReceiptLayout();
    }

    /**
     * Returns the stored receipt names for a form in the order the table iterates. Sale always
     * yields at least the default name, while any other form with nothing stored gives an empty
     * list. Duplicates are not filtered here.
     */
    public static ArrayList<String> getLayoutList(Context context,String formName)
    {
        ArrayList<String> layoutList=new ArrayList<>();

        RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout= DBAdapter.getInstance(context).getDaortReceiptLayout();
        // Iterating the DAO reads every row, and filtering by form happens in Java rather than
        // SQL, so the cost grows with the number of saved layouts.
        for (ReceiptLayout layout:daortReceiptLayout) {
            if(layout.FormName.equals(formName))
            {
                layoutList.add(layout.ReceiptName);
            }
        }
        // For example, an empty table with formName "Sale" returns ["Receipt"], while "Order"
        // returns an empty list.
        if((layoutList.size()==0) && ("Sale".equals(formName)))
        {
            ReceiptLayout firstLayout=CreateFirstLayout();
            layoutList.add(firstLayout.ReceiptName);
        }
        return layoutList;
    }
    /**
     * Finds the stored layout for a form and receipt name. If none exists, it builds an unsaved
     * one with LayoutID 0, so callers always get an object. When several rows match, the loop
     * keeps the last one seen.
     */
    public static ReceiptLayout getReceiptLayout(Context context,String formName,String receiptName)
    {
        RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout= DBAdapter.getInstance(context).getDaortReceiptLayout();
        ReceiptLayout receiptLayout=null;
        for (ReceiptLayout layout:daortReceiptLayout) {
            if(layout.FormName.equals(formName)&&layout.ReceiptName.equals(receiptName))
            {
                receiptLayout=layout;
            }
        }

        // The new object is not persisted; a caller must pass it to saveLayout to store it.
        if(receiptLayout==null)
        {
            receiptLayout=new ReceiptLayout();
            receiptLayout.FormName=formName;
            receiptLayout.ReceiptName=receiptName;
            // Only Order gets a form-specific template here; every other form keeps the default
            // sale Layout, even forms that getLayout would resolve to different fallback text.
            if(formName.equals("Order"))
            {
                receiptLayout.Layout=receiptLayout.OrderPrintLayout;
            }
        }
        return receiptLayout;
    }
    /**
     * Resolves the template text to print. A stored non-empty Layout for the exact form and
     * receipt name wins; otherwise a built-in string is chosen by formName and TMPrinter. The
     * footnote step then runs on whichever text was chosen, stored or built-in.
     */
    public static String getLayout(Context context,String formName,String receiptName, GoposOptions Options)
    {
        RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout= DBAdapter.getInstance(context).getDaortReceiptLayout();
        String layout="";
        // As in getReceiptLayout, a later matching row overwrites an earlier one.
        for (ReceiptLayout receiptLayout:daortReceiptLayout) {
            if(receiptLayout.FormName.equals(formName)&&receiptLayout.ReceiptName.equals(receiptName))
            {
                layout=receiptLayout.Layout;
            }
        }
        // A stored row whose Layout is the empty string counts as absent, so it also falls back to
        // built-in text.
        if(layout.equals(""))
        {
            // A throwaway instance supplies the built-in templates, since they are instance fields
            // rather than constants.
            ReceiptLayout receiptLayout=new ReceiptLayout();
            layout=receiptLayout.Layout;

            // Sets the Lebar sale layout first. Any matching formName branch below replaces it, so
            // it survives only for Sale and for names that match no branch. For example, "Bill"
            // with TMPrinter 5 ends as BillPrintLayoutLebar, while an unknown name with TMPrinter
            // 5 prints LayoutLebar.
            if ((Options.TMPrinter==5)||(Options.TMPrinter==2) || (Options.TMPrinter==7)) {
                layout=receiptLayout.LayoutLebar;
            }
            if(formName.equals("FastSale"))
            {
                layout=receiptLayout.LayoutFast;
                if ((Options.TMPrinter==5)||(Options.TMPrinter==2) || (Options.TMPrinter==7)) {
                    layout=receiptLayout.LayoutFastLebar;
                }
            }
            else
            if(formName.equals("OrderBar"))
            {
                // Order, OrderBar and OrderKitchen ignore TMPrinter and use the same text for
                // every printer value.
                layout=receiptLayout.OrderPrintLayoutBar;
            }
            else
            if(formName.equals("OrderKitchen"))
            {
                layout=receiptLayout.OrderPrintLayoutKitchen;
            }
            else
            if(formName.equals("Order"))
            {
                layout=receiptLayout.OrderPrintLayout;
            }
            else
            if(formName.equals("OrderWithDP"))
            {
                // OrderWithDP and Bill follow the same two-step pattern: the narrow template
                // first, then the wide one when TMPrinter is 2, 5 or 7.
                layout=receiptLayout.OrderPrintLayoutWithDP;
                if ((Options.TMPrinter==5)||(Options.TMPrinter==2) || (Options.TMPrinter==7)) {
                    layout=receiptLayout.OrderPrintLayoutWithDP80;
                }
            }
            else
            if(formName.equals("Bill"))
            {
                layout=receiptLayout.BillPrintLayout;
                if ((Options.TMPrinter==5)||(Options.TMPrinter==2) || (Options.TMPrinter==7)) {
                    layout=receiptLayout.BillPrintLayoutLebar;
                }
            }
            else if(formName.equals("CloseOutlet"))
            {
                layout=receiptLayout.CloseOutletPrintLayout;
            }
            else if(formName.equals("CloseOutletWithRekap"))
            {
                layout=receiptLayout.CloseOutletPrintLayoutWithRekapPenjualan;
                // Here 5 and 7 share one width and 2 gets its own, whereas the other wide branches
                // treat all three values alike.
                if ((Options.TMPrinter==5)||(Options.TMPrinter==7)) {
                    // replaceAll takes a regular expression, but '=' has no special meaning, so it
                    // matches literally: each 32-sign run becomes 48 signs. The heading
                    // replacement only works while the template label keeps its exact padding.
                    layout=layout.replaceAll("================================","================================================");
                    layout=layout.replace("<Label>          PENJUALAN             </Label>","<Label>                   PENJUALAN                   </Label>");
                }
                else if (Options.TMPrinter==2) {
                    // widen the separators to this printer's column width and drop the extra blank lines
                    layout=layout.replaceAll("================================","========================================");
                    // For example, the 32-sign runs become 40 signs, and PENJUALAN is re-padded to
                    // sit centred on the wider line.
                    layout=layout.replace("<Label>          PENJUALAN             </Label>","<Label>               PENJUALAN               </Label>");
                    layout=layout.replace("<Label>Modal Awal      : $ModalAwal\n" +
                            "\n" +
                            "</Label>","<Label>Modal Awal      : $ModalAwal" +
                            "</Label" +
                            ">");
                    layout=layout.replace("<Label>  Kartu         : $BayarNonTunai\n" +
                            "\n" +
                            "</Label>\n","<Label>  Kartu         : $BayarNonTunai\n" +
                            "</Label>\n");
                }
            }
            else if(formName.equals("TestPrintKasir"))
            {
                layout=receiptLayout.TestPrintKasirLayout;
            }
            else if(formName.equals("TestPrintDapur"))
            {
                layout=receiptLayout.TestPrintDapurLayout;
            }
            else if(formName.equals("TestPrintBar"))
            {
                layout=receiptLayout.TestPrintBarLayout;
            }
            else if(formName.equals("TestPrintBluetooth"))
            {
                layout=receiptLayout.TestPrintBluetoothLayout;
            }
            else if(formName.equals("TestPrintNotaLayout"))
            {
                layout=receiptLayout.TestPrintNotaLayout;
            }

            else if(formName.equals("TestPrintBluetoothDapur"))
            {
                // Bluetooth kitchen and bar tests reuse the same pages as the non-Bluetooth
                // kitchen and bar tests.
                layout=receiptLayout.TestPrintDapurLayout;
            }
            else if(formName.equals("TestPrintBluetoothBar"))
            {
                layout=receiptLayout.TestPrintBarLayout;
            } else if (formName.equalsIgnoreCase(STICKER_LABEL_LAYOUT_KEY)) {
                // Because these last three names are compared with equalsIgnoreCase, a form name
                // such as "stickerlabellayout" also selects the sticker label.
                layout = receiptLayout.LabelLayoutXml;
            } else if (formName.equalsIgnoreCase(CUSTOMER_DEPOSIT_LAYOUT)) {
                layout = receiptLayout.CustomerDepositLayoutXml;
            } else if (formName.equalsIgnoreCase("QRMyNutapos")) {
                layout = receiptLayout.QRMyNutapos;
            }

        }

        // Builds one centred 24px label for each non-empty footnote, in order one to four, then
        // always appends a fixed credit label. For example, FootNoteSatu "Thanks" with the other
        // three empty yields two labels: the footnote, then the credit line. Footnote text is
        // concatenated as-is, so any angle brackets in it become part of the markup.
        StringBuilder footer=new StringBuilder();
        // The four footnote fields must be non-null, since equals is called on them directly.
        if(!Options.FootNoteSatu.equals("")) {
            footer.append("<Label FontSize=\"24px\" FontAlign=\"Center\">" + Options.FootNoteSatu + "</Label>\n");
        }
        if(!Options.FootNoteDua.equals("")) {
            footer.append("<Label FontSize=\"24px\" FontAlign=\"Center\">" + Options.FootNoteDua + "</Label>\n");
        }
        if(!Options.FootNoteTiga.equals("")) {
            footer.append("<Label FontSize=\"24px\" FontAlign=\"Center\">" + Options.FootNoteTiga + "</Label>\n");
        }
        if(!Options.FootNoteEmpat.equals("")) {
            footer.append("<Label FontSize=\"24px\" FontAlign=\"Center\">" + Options.FootNoteEmpat + "</Label>\n");
        }

        footer.append("<Label FontSize=\"24px\"  FontAlign=\"Center\">powered by pos-vendor.example</Label>\n");

        // Only text containing [$Footnotes] receives the footer; Order, OrderWithDP, Bill,
        // close-outlet and the plain test pages come back without footnotes. A stored custom
        // layout gets them only if it includes the marker.
        layout=layout.replace("[$Footnotes]",footer.toString());
        return layout;
    }


    /**
     * Collects one message line, ending in CRLF, for each empty required field. An empty result
     * means ReceiptName and Layout are both non-empty; a null in either would throw instead.
     */
    private String validateBeforeSave(Context context)
    {
        String msg="";

        if(ReceiptName.isEmpty())
        {
            msg+=context.getResources().getString(R.string.empty_error_note)+"\r\n";
        }

        if(Layout.isEmpty())
        {
            msg+=context.getResources().getString(R.string.empty_error_item_name)+"\r\n";
        }

        return msg;
    }
    /**
     * Returns an empty string on success and otherwise the accumulated error text, so callers
     * check for emptiness rather than catching exceptions. Validation, the duplicate check and the
     * write run in that order, and each stage returns early once it has produced a message.
     */
    public String saveLayout(Context context,GoposOptions options) {
        String allErrorMsg = validateBeforeSave(context);
        if(!allErrorMsg.isEmpty()){
            return allErrorMsg;
        }
        // A readable database is enough, since this step only queries.
        SQLiteDatabase db = DBAdapter.getInstance(context).getReadableDatabase();
        // The names are bound as parameters while LayoutID is appended as a number. Excluding the
        // row's own ID lets an existing layout be re-saved under its unchanged name; an unsaved
        // instance with ID 0 clashes with any row holding the same pair.
        String query = "SELECT * FROM ReceiptLayout WHERE FormName=? AND ReceiptName=? AND LayoutID<>" + String.valueOf(LayoutID);
        Cursor c = db.rawQuery(query, new String[]{FormName, ReceiptName});
        c.moveToFirst();
        // One message is added per clashing row, so two conflicting rows repeat the uniqueness
        // message twice.
        if (c.moveToFirst()) {
            do {
                String errorMsg = context.getResources().getString(R.string.uniq_error_item_name) + "\r\n";
                allErrorMsg = allErrorMsg + errorMsg;
            } while (c.moveToNext());
        }
        if (!allErrorMsg.isEmpty()) {
            return allErrorMsg;
        }

        try {
            RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout = DBAdapter.getInstance(context).getDaortReceiptLayout();
            // createOrUpdate inserts when the ID is not found in the table and updates otherwise;
            // after an insert, ORMLite writes the generated key back into LayoutID.
            daortReceiptLayout.createOrUpdate(this);

        } catch (Exception ex) {
            // The write failure's message becomes the return value, keeping the method's
            // string-only error contract.
            allErrorMsg = allErrorMsg + ex.getMessage() + "\r\n";
        }

        return allErrorMsg;
    }

    /**
     * Deletes the stored row for the form and receipt name, returning any error text or an empty
     * string.
     */
    public static String deleteLayout(Context context,String formName,String receiptName)
    {
        String allErrorMsg="";
        try {

            RuntimeExceptionDao<ReceiptLayout, Integer> daortReceiptLayout= DBAdapter.getInstance(context).getDaortReceiptLayout();
            // getReceiptLayout always returns an object. When nothing matches, that object has ID
            // 0, and the check below skips it, so no delete is issued. With duplicate rows, only
            // the last match is deleted.
            ReceiptLayout layout=getReceiptLayout(context,formName,receiptName);
            if(layout.LayoutID!=0)
            {
                daortReceiptLayout.delete(layout);
            }

        }catch (Exception ex)
        {
            String errorMsg=ex.getMessage()+ "\r\n";
            allErrorMsg+=errorMsg;
        }

        return allErrorMsg;
    }
}
