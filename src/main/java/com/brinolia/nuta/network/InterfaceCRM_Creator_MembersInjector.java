/*
 * Dagger members injector for InterfaceCRM.Creator. It holds providers for the base URL, the
 * OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's newCRM method. The built InterfaceCRM is returned only by the
 * static helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceCRM_Creator_MembersInjector implements MembersInjector<InterfaceCRM.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceCRM_Creator_MembersInjector(Provider<String> urlProvider,
                                                Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceCRM.Creator> create(Provider<String> urlProvider,
                                                               Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceCRM_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceCRM returned by injectNewCRM is not kept here; this call only runs newCRM on
     * the instance.
     */
    public void injectMembers(InterfaceCRM.Creator instance) {
        injectNewCRM(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceCRM injectNewCRM(InterfaceCRM.Creator instance, String url,
                                            OkHttpClient okhttpclient, Gson gson) {
        return instance.newCRM(url, okhttpclient, gson);
    }
}
