package com.brinolia.nuta.customeview.chatheads.ui

import android.os.Bundle

/** How the chat heads of a container are laid out; set by class through setArrangement. */
abstract class ChatHeadArrangement {
    var extras: Bundle? = null
}
