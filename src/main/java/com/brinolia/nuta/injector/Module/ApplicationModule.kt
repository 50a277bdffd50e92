/*
 * Dagger module that supplies the application-wide objects: the Application and its qualified
 * Context, one shared OkHttpClient and Gson, six network interfaces, and shared instances for the
 * database, Bluetooth checker, login helper, RxBus and DiffCallback. Each network provider reads
 * its host from a string resource and builds its interface with the shared client and Gson, so
 * changing timeouts in providesClient affects every service. Providers marked @Singleton are
 * created once per component that uses this module.
 */
package com.brinolia.nuta.injector.Module

import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.injector.Annotation.ApplicationContext
import com.brinolia.nuta.network.InterfaceAPI
import com.brinolia.nuta.network.InterfaceBackend
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceMyNutapos
import com.brinolia.nuta.network.InterfaceVisitNutapos
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.LoginHelper

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Module
class ApplicationModule(val _app: Application) {

    @Provides
    internal fun providesApplication() = _app

    @Provides
    @ApplicationContext
    internal fun providesContext() = _app as Context

    @Provides
    @Singleton
    internal fun providesRxBus(): RxBus {
        // Hands back whatever BaseApplication.rxBus holds at first request; the @Singleton scope
        // then caches that object for all injection points.
        return BaseApplication.rxBus
    }

    @Singleton
    @Provides
    internal fun providesGson(): Gson {
        // Plain Gson with default settings, shared by every network interface for parsing.
        return GsonBuilder()
            .create()
    }

    @Singleton
    @Provides
    internal fun providesClient(@ApplicationContext context: Context): OkHttpClient {
        // The logging interceptor is built but never attached to the client
        HttpLoggingInterceptor().level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
        // Connecting may take up to one minute, reads 30 seconds and writes 15 seconds; these
        // limits apply to every interface built from this client.
        builder.connectTimeout(1, TimeUnit.MINUTES)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(15, TimeUnit.SECONDS)

        return builder.build()
    }

    @Singleton
    @Provides
    internal fun providesInterfaceAPI(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceAPI {
        // The base host comes from R.string.host_api, so the endpoint is switched through
        // resources, not code.
        return InterfaceAPI.Creator().newAPI(context.getString(R.string.host_api), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideInterfaceBackend(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceBackend {
        return InterfaceBackend.Creator().newBackend(context.getString(R.string.host_backend), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideInterfaceWS(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceWS {
        return InterfaceWS.Creator().newWS(context.getString(R.string.host_ws), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideInterfaceMyNutapos(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceMyNutapos {
        return InterfaceMyNutapos.Creator().myNutapos(context.getString(R.string.mynutapos), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideInterfaceVisitNutapos(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceVisitNutapos {
        return InterfaceVisitNutapos.Creator().newVisitNutapos(context.getString(R.string.host_visit), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideInterfaceCRM(@ApplicationContext context: Context, httpClient: OkHttpClient, gson: Gson): InterfaceCRM {
        return InterfaceCRM.Creator().newCRM(context.getString(R.string.host_crm), httpClient, gson)
    }

    @Singleton
    @Provides
    internal fun provideDBAdapter(@ApplicationContext context: Context): DBAdapter {
        // getInstance(context) supplies the adapter; scoping here only caches that result inside
        // the component.
        return DBAdapter.getInstance(context)
    }

    @Singleton
    @Provides
    internal fun provideBluetoothChecker(@ApplicationContext context: Context): BluetoothStatusChecker {
        return BluetoothStatusChecker.getInstance(context)
    }

    @Singleton
    @Provides
    internal fun provideLoginHelper(): LoginHelper {
        return LoginHelper.getInstance()
    }

    @Provides
    @Singleton
    internal fun providesDiffCallback(): DiffCallback{
        return DiffCallback()
    }

}
