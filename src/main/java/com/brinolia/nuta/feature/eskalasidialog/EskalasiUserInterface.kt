/*
 * View contract for the escalation presenter, adding an allowLogin query.
 */
package com.brinolia.nuta.feature.eskalasidialog

import com.brinolia.nuta.base.BaseInterface

interface EskalasiUserInterface : BaseInterface {
    /***********  login **********/
    fun allowLogin(): Boolean
}
