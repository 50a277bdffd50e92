package com.brinolia.nuta.network

/**
 * Contravariant in both types, so a callback for a supertype can be passed where a subtype is
 * expected.
 */
interface NetworkCallback<in S, in E> {
    /**
     * Executed on success of a network call.
     *
     * @param response of type [S] contains the response from the requested network.
     */
    fun onSuccess(response: S)

    /**
     * Executed on error of a network call.
     *
     * @param error of type [E] contains the error from the requested network.
     */
    fun onError(error: E)
}
