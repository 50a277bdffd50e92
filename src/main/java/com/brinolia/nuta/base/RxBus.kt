/*
 * Process-wide event bus. Subscribers receive only events published after they subscribe, filtered
 * by class, including subclasses.
 */
package com.brinolia.nuta.base

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)


}
