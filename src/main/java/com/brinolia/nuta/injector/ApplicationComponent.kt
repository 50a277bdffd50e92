/*
 * Declares the application-wide Dagger component, scoped @Singleton and built from
 * ApplicationModule. Its provision methods are the only application bindings that dependent
 * components such as ActivityComponent can see. A binding in ApplicationModule without a method
 * here stays invisible to them.
 */
package com.brinolia.nuta.injector

import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.injector.Annotation.ApplicationContext
import com.brinolia.nuta.injector.Module.ApplicationModule
import com.brinolia.nuta.network.InterfaceAPI
import com.brinolia.nuta.network.InterfaceBackend
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceMyNutapos
import com.brinolia.nuta.network.InterfaceVisitNutapos
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.service.CustomFirebaseMessagingService
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.LoginHelper

import dagger.Component

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Singleton
@Component(modules = arrayOf(ApplicationModule::class))
interface ApplicationComponent {

    @ApplicationContext fun context() : Context

    fun application() : Application

    fun DBAdapter() : DBAdapter

    fun Gson() : Gson

    fun InterfaceAPI() : InterfaceAPI

    fun InterfaceCRM() : InterfaceCRM

    fun InterfaceMyNutapos() : InterfaceMyNutapos

    fun InterfaceVisitNutapos() : InterfaceVisitNutapos

    fun InterfaceWS() : InterfaceWS

    fun InterfaceBackend() : InterfaceBackend

    fun OkHttpClient() : OkHttpClient

    fun LoginHelper() : LoginHelper

    fun BluetoothStatusChecker() : BluetoothStatusChecker

    fun rxBus() : RxBus

    fun inject(service: CustomFirebaseMessagingService)


}
