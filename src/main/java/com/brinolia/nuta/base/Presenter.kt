/*
 * Presenter lifecycle contract: attachView binds a view, and detachView releases it.
 */
package com.brinolia.nuta.base

interface Presenter<in V : BaseInterface> {

    fun attachView(baseInterface: V)

    fun detachView()
}
