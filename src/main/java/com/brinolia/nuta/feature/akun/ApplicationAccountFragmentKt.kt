/*
 * File-private argument key constants, compiled into a class named ApplicationAccountFragmentKt.
 */
@file:JvmName("ApplicationAccountFragmentKt")

package com.brinolia.nuta.feature.akun

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
