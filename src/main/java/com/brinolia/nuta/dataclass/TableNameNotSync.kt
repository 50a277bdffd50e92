/*
 * Lists thirty table identifiers, covering sale and cash entries, master data, images, users,
 * outlet sessions and FCM messages. Each constant's ordinal follows its position, so inserting a
 * constant shifts the ordinals of all later ones.
 */
package com.brinolia.nuta.dataclass

enum class TableNameNotSync {
    CashBankIn , CashBankOut , Sale , Purchase , MasterCashBankAccount , AccessPermission , MasterItem , GopayTransaction , GoposOption, OptionLogo,
    ImageMasterItem , ImageUser , ImageCashBankIn , ImageCashBankOut , User , OpenCloseOutlet , MasterCategory , MasterSatuan , MasterModifier , MasterModifierDetail , MasterModifierDetailIngredients , MasterModifierPriceByType , MasterDiningTable , MasterArea , MasterOpsiMakan , MasterPriceByType , MasterTax , MasterDiscount , FCMReceived , FCMReceivedNotReceived

}
