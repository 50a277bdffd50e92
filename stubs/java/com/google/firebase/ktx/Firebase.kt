/*
 * Stand-in for Firebase's Kotlin entry point (Firebase is not served), written for this project:
 * the object that the extensions (Firebase.performance) hang on.
 */
package com.google.firebase.ktx

object Firebase
