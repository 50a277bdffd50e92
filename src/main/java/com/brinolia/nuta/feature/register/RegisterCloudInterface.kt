/*
 * Declares the callbacks a registration view receives from its presenter. These are results for
 * steps such as company check, sign-in, personal data, registration, confirmation and
 * cancellation, plus outlet activation, the outlet list, the business-type list and dismissal, on
 * top of the base view callbacks.
 */
package com.brinolia.nuta.feature.register

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Outlet

import java.util.ArrayList

interface RegisterCloudInterface : BaseInterface {
    fun dismiss()
    fun setSuccessFcmReceived()
    fun setSuccessConfirmRegister(dataCompany: GoposOptions)
    fun setSuccessCheckCompany(responseCheckCompany: String)
    fun setSuccessAuthLogin(responseAuthSignIn: String, )
    fun setSuccessRegisterPersonalData(name: String, email: String, nomorTelepon: String, )
    fun setSuccessRegister(responseRegister: GoposOptions, nomorcs: String)
    fun setSuccessCancelRegister(responseRegister: GoposOptions)
    fun setSuccessActiveOutlet(perusahaanid: Int)
    fun setListOutlets(listState: ArrayList<Outlet>)
    fun setListJenisBisnis(listState: String)
}
