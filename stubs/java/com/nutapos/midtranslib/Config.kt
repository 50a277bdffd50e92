// Stand-in for the payment gateway helper library com.nutapos.midtranslib (a billing service, not
// rebuilt), written for this project: only the members the app calls.
package com.nutapos.midtranslib

class Config(val serverKey: String, val clientKey: String, val isProduction: Boolean)
