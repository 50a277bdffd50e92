/*
 * Declares two file-private argument key constants and no class.
 */
package com.brinolia.nuta.feature.activation

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
