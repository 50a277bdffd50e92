/*
 * Dagger members injector for InterfaceWS.Creator. It holds providers for the base URL, the
 * OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's newWS method. The built InterfaceWS is returned only by the static
 * helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceWS_Creator_MembersInjector implements MembersInjector<InterfaceWS.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceWS_Creator_MembersInjector(Provider<String> urlProvider,
                                               Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceWS.Creator> create(Provider<String> urlProvider,
                                                              Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceWS_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceWS returned by injectNewWS is not kept here; this call only runs newWS on the
     * instance.
     */
    public void injectMembers(InterfaceWS.Creator instance) {
        injectNewWS(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceWS injectNewWS(InterfaceWS.Creator instance, String url,
                                          OkHttpClient okhttpclient, Gson gson) {
        return instance.newWS(url, okhttpclient, gson);
    }
}
