/*
 * An ORMLite line row of a funding record, holding a sale number and payment amount; TransactionID
 * holds the parent FundingEDC key as a plain int, without a foreign-key mapping.
 */
package com.brinolia.nuta.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FundingEDCDetail {

    @DatabaseField(generatedId = true)
    public int DetailID;

    @DatabaseField
    public int DetailNumber;

    @DatabaseField
    public int TransactionID;

    @DatabaseField
    public String SaleNumber;

    @DatabaseField
    public double PaymentAmount = 0.0;

}
