/*
 * Keeps four shared LiveData channels in a singleton: cashier, kitchen and bar print loaders, plus
 * print failures, each value wrapped in Event. Each getter returns the same MutableLiveData
 * instance every time, so a value set through one caller reaches every observer of that channel.
 */
package com.brinolia.nuta.model.EventModel

import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.utils.Event

object EventPrintBTLoader {
    private val EventLoaderCasier = MutableLiveData<Event<EventPrintCashierBTLoader>>()
    private val EventLoaderKitchen = MutableLiveData<Event<EventPrintKitchenBTLoader>>()
    private val EventLoaderBar = MutableLiveData<Event<EventPrintBarBTLoader>>()
    private val EventFailed = MutableLiveData<Event<EventPrintFailed>>()

    fun getEventLoaderCasier(): MutableLiveData<Event<EventPrintCashierBTLoader>> {
        return EventLoaderCasier
    }

    fun getEventLoaderKitchen(): MutableLiveData<Event<EventPrintKitchenBTLoader>> {
        return EventLoaderKitchen
    }

    fun getEventLoaderBar(): MutableLiveData<Event<EventPrintBarBTLoader>> {
        return EventLoaderBar
    }

    fun getEventFailed(): MutableLiveData<Event<EventPrintFailed>> {
        return EventFailed
    }
}
