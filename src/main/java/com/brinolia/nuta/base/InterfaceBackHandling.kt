/*
 * Contract for a component that handles a back press and returns a Boolean result.
 */
package com.brinolia.nuta.base

public interface InterfaceBackHandling {
    fun backPress(): Boolean
}
