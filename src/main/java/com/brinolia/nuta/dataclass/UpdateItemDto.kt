/*
 * Holds one item's values as a flat, immutable record. Every property is a String that defaults to
 * an empty string, so an instance can be built with only some properties named and the rest left
 * empty. Nothing here converts or checks values, so prices, stock counts, flags and timestamps all
 * stay text.
 */
package com.brinolia.nuta.dataclass

/**
 * Being a data class, equals and hashCode compare all 37 properties. copy returns a new instance
 * with only the named properties replaced: copy(Stock = "5") keeps every other value. Two
 * instances built with no arguments are equal.
 */
data class UpdateItemDto(
    val Barcode                  : String   = "",
    val BeginningCogs            : String   = "",
    val BeginningStock           : String   = "",
    val CategoryDeviceNo         : String   = "",
    val CategoryID               : String   = "",
    val CreatedVersionCode       : String   = "",
    val DeviceID                 : String   = "",
    val DeviceNo                 : String   = "",
    val EditedVersionCode        : String   = "",
    val HasBeenDownloaded        : String   = "",
    val ImageHasBeenDownloaded   : String   = "",
    val ImageLink                : String   = "",
    val IsDetailSaved            : String   = "",
    val IsDetailsSaved           : String   = "",
    val IsProduct                : String   = "",
    val IsProductHasIngredients  : String   = "",
    val ItemID                   : String   = "",
    val ItemName                 : String   = "",
    val OnlineImagePath          : String   = "",
    val PerusahaanID             : String   = "",
    val PerusahaanNo             : String   = "",
    val PurchasePrice            : String   = "",
    val RowNumber                : String   = "",
    val RowVersion               : String   = "",
    val SatuanDeviceNo           : String   = "",
    val SatuanID                 : String   = "",
    val SellPrice                : String   = "",
    val SellPriceIncludeTax      : String   = "",
    val SplitPosition            : String   = "",
    val Stock                    : String   = "",
    val TaxPercent               : String   = "",
    val TglJamUpdate             : String   = "",
    val Unit                     : String   = "",
    val Varian                   : String   = "",
    val VariantGroups            : String   = "",
    val flagsendemail            : String   = "",
    val minimumstok              : String   = ""
)
