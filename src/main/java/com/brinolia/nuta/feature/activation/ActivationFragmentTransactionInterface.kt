/*
 * A callback through which a fragment asks its host to move to another activation screen.
 */
package com.brinolia.nuta.feature.activation

import com.brinolia.nuta.model.EventModel.EventActivationStatus

interface ActivationFragmentTransactionInterface {
    infix fun HandlingFragmentTransaction(data: EventActivationStatus)
}
