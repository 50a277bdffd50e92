package com.brinolia.nuta.extension

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs a backend call off the main thread and hands its result, its error and its end to the
 * main thread. An error with no handler given is dropped.
 */
fun <T> Flowable<T>.uiSubscribe(
    onSuccess: (T) -> Unit,
    onFailure: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {}
): Disposable = subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe({ onSuccess(it) }, { onFailure(it) }, { onComplete() })

/** uiSubscribe with the names the loyalty screens give the result and error handlers. */
fun <T> Flowable<T>.uiSubscribe(IOSubscriber: (T) -> Unit, HandleError: (Throwable) -> Unit): Disposable =
    uiSubscribe(onSuccess = IOSubscriber, onFailure = HandleError)

/** uiSubscribe with the names the finance screens give the result and error handlers. */
@JvmName("uiSubscribeSuccessError")
fun <T> Flowable<T>.uiSubscribe(success: (T) -> Unit, error: ((Throwable) -> Unit)?): Disposable =
    uiSubscribe(onSuccess = success, onFailure = { error?.invoke(it) })

/**
 * uiSubscribe for callers that pass the backend call as the first argument; the last handler may
 * follow the parentheses.
 */
@JvmName("uiSubscribeCall")
fun <T> uiSubscribe(flowable: Flowable<T>, onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit = {}): Disposable =
    flowable.uiSubscribe(onSuccess, onFailure)

@JvmName("uiSubscribeCall")
fun <T> uiSubscribe(
    flowable: Flowable<T>,
    onSuccess: (T) -> Unit,
    onFailure: (Throwable) -> Unit,
    onComplete: () -> Unit
): Disposable = flowable.uiSubscribe(onSuccess, onFailure, onComplete)
