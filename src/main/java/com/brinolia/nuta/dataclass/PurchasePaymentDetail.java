/*
 * Stores one payment line of a purchase: account ID as a string, transaction ID, line number and
 * amount; CashBankAccount is not a database column.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PurchasePaymentDetail
{
    @DatabaseField(generatedId = true)
    public int DetailID;
    @DatabaseField
    public String AccountID;
    @DatabaseField
    public int TransactionID;
    @DatabaseField
    public int DetailNumber;
    @DatabaseField
    public double PaymentAmount;

    public MasterCashBankAccount CashBankAccount;
}
