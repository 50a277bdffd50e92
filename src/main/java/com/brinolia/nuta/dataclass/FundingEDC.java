/*
 * An ORMLite header row for one funding record, holding a generated TransactionID and totals for
 * charges, sales and amounts received. Details_Funding is not annotated, so the FundingEDCDetail
 * lines in it are not stored with this row; IsDetailsSaved starts out false.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class FundingEDC {

    @DatabaseField(generatedId = true)
    public int TransactionID;

    @DatabaseField
    public String TransactionNumber;

    @DatabaseField
    public String TransactionDate;

    @DatabaseField
    public String TransactionTime;

    @DatabaseField
    public String BankAccountID;

    @DatabaseField
    public double ChargeAmountTotal = 0.0;

    @DatabaseField
    public double SaleTotal = 0.0;

    @DatabaseField
    public double ReceivedTotal = 0.0;

    @DatabaseField
    public boolean IsDetailsSaved = false;

    public List<FundingEDCDetail> Details_Funding;
}
