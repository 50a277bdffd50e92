package com.brinolia.nuta.dialog

import com.google.android.material.button.MaterialButton
import com.brinolia.nuta.R

/**
 * Loading state helper for [PilihCetakUlangDialog]: shows the progress dialog and toggles the print buttons.
 */

internal fun PilihCetakUlangDialog.setLoadingState(load: Boolean) {
    // The progress dialog is optional, but the four print buttons are always toggled, so a second
    // print cannot start while one is loading.
    myProgressDialog?.showIf(load)
    // Throws if called after the view is destroyed.
    view!!.findViewById<MaterialButton>(R.id.btnCetakNota).isEnabled = !load
    view!!.findViewById<MaterialButton>(R.id.btnCetakBar).isEnabled = !load
    view!!.findViewById<MaterialButton>(R.id.btnCetakDapur).isEnabled = !load
    view!!.findViewById<MaterialButton>(R.id.btnCetakPesananKasir).isEnabled = !load
}
