/*
 * Dagger members injector for InterfaceBackend.Creator. It holds providers for the base URL, the
 * OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's newBackend method. The built InterfaceBackend is returned only by
 * the static helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceBackend_Creator_MembersInjector implements MembersInjector<InterfaceBackend.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceBackend_Creator_MembersInjector(Provider<String> urlProvider,
                                                    Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceBackend.Creator> create(Provider<String> urlProvider,
                                                                   Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceBackend_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceBackend returned by injectNewBackend is not kept here; this call only runs
     * newBackend on the instance.
     */
    public void injectMembers(InterfaceBackend.Creator instance) {
        injectNewBackend(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceBackend injectNewBackend(InterfaceBackend.Creator instance, String url,
                                                    OkHttpClient okhttpclient, Gson gson) {
        return instance.newBackend(url, okhttpclient, gson);
    }
}
