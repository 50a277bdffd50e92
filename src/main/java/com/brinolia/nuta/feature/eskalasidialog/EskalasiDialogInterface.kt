/*
 * Callback contract an escalation dialog uses to report its result. Only onDismiss must be
 * implemented. The five action callbacks have empty default bodies, so an implementer overrides
 * just the ones it handles.
 */
package com.brinolia.nuta.feature.eskalasidialog

interface EskalasiDialogInterface {

    /***********  lain **********/
    fun onDismiss(justDismissNotGranted: Boolean)

    fun onEditQuantity(
        AllowLogin: String,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {}

    fun onAddDicount(
        AllowLogin: String,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {}

    fun onEditPenjualan(
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {}

    fun onHapusPenjualan(
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {}

    /**
     * Unlike the other action callbacks, this one also receives the order's reference ID. Only
     * onEditQuantity and onAddDicount receive AllowLogin.
     */
    fun onHapusOrder(
        referenceID: Int,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {
    }
}
