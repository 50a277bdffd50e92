/*
 * Holds shared codes in a companion object: Bluetooth printer sources, buying and selling modes,
 * payment methods, print template types, receipt animation directions, and the key strings used
 * for stored settings and requests. The codes are plain Int and String values rather than an enum,
 * and many are declared var, so any code can reassign them at runtime. Callers that match on these
 * values depend on them staying distinct.
 */
package com.brinolia.nuta.base

class Contants {
    companion object{

        const val BT_FROM_CASHIER=1
        const val BT_FROM_KITCHEN=2
        const val BT_FROM_BAR=3
        const val BT_FROM_DRAWER=4

        var ACCESS_TOKEN="access_token"

        var MODE_PENJUALAN = 10
        var MODE_PEMBELIAN = 11

        var ANIMASI_STRUK_KEARAH_X_Y =0
        var ANIMASI_STRUK_KEARAH_HEADER = 1
        var ANIMASI_STRUK_KEARAH_FOOTER = 2

        var SPAN_GRID = "spangrid"

        /**
         * The reset value of -1 lies outside every payment code below.
         */
        var BAYAR_INITIAL_RESET = -1

        /**
         * Single methods use 1, 2 and 3, and the non-cash kinds use 21 to 24. Each cash-plus-other
         * code puts a 3 in front of the matching non-cash digit, so BAYAR_TUNAI_EDC = 32 pairs
         * cash with BAYAR_EDC = 22.
         */
        var BAYAR_TUNAI =1
        var BAYAR_DIGITAL_PAYMENT =21
        var BAYAR_EDC =22
        var BAYAR_TRANSFER =23
        var BAYAR_QR_STATIS =24
        var BAYAR_TUNAI_DIGITAL_PAYMENT =31
        var BAYAR_TUNAI_EDC=32
        var BAYAR_TUNAI_TRANSFER=33
        var BAYAR_TUNAI_QR_STATIS=34
        var BAYAR_NON_TUNAI =2
        var BAYAR_CAMPURAN=3

        var REQ_BT_MAC_KASIR="reqMacKasir"
        var REQ_BT_MAC_DAPUR="reqMacDapur"
        var REQ_BT_MAC_BAR="reqMacBar"
        val KEY_REQ_BT_MAC="reqBtMac"

        /**
         * XML_TIPE_RECEIPT and XML_TIPE_UANGMUKA both hold 2, so the number alone cannot tell
         * those two types apart.
         */
        var XML_TIPE_ORDER  = 1
        var XML_TIPE_RECEIPT= 2
        var XML_TIPE_UANGMUKA = 2
        var XML_TIPE_BILL   = 3


        val HARDVAR_KEY="isHardvard"

        val ENTER_SPACE_RECEIPT="enterSpacingCount"

        val LABEL_CASHIER_KEY="cashierLabel"
        val LABEL_KITCHEN_KEY="kitchenLabel"
        val LABEL_BAR_KEY="barLabel"

        val PAPER_KITCHEN_SETUP="kitchenPaperSetup"
        val PAPER_BAR_SETUP="barKitchenSetup"

        val PAPER_PERMISSION="paperPermission"

        val LABEL_58_CUT="58C"
        val LABEL_58_NO_CUT="58NC"
        val LABEL_80_CUT="80C"
        val KITCHEN_LAN_UNIVERSAL="kitchenLan"
        val BAR_LAN_UNIVERSAL="barLan"
        val LABEL_80_NO_CUT="80NC"

        val SORT_ITEM_ORDER_LIST="sort_order_list"
        val SHOW_PAKET_DIFF_PRICE="isDetailPaketPrice"
        val HIDE_PAKET="hideDetailPaketItem"

        val KEY_SHOW_COMPANY_NAME="showCompanyName"

        //COMMON STATE

        enum class COMMON_STATE{
            _INIT,
            _TRUE,
            _FALSE,
            _MONEY_EQUALS
        }

        // cashier: prefix of the request to check a device's sync against its uploaded backup
        const val BACKUP_CEK_SYNC_PUSH_NOTIF = "BackupCekSync"
    }
}
