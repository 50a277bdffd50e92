/*
 * Dagger members injector for InterfaceAPI.Creator. It holds providers for the base URL, the
 * OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's newAPI method. The built InterfaceAPI is returned only by the
 * static helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceAPI_Creator_MembersInjector implements MembersInjector<InterfaceAPI.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceAPI_Creator_MembersInjector(Provider<String> urlProvider,
                                                Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceAPI.Creator> create(Provider<String> urlProvider,
                                                               Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceAPI_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceAPI returned by injectNewAPI is not kept here; this call only runs newAPI on
     * the instance.
     */
    public void injectMembers(InterfaceAPI.Creator instance) {
        injectNewAPI(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceAPI injectNewAPI(InterfaceAPI.Creator instance, String url, OkHttpClient okhttpclient,
                                            Gson gson) {
        return instance.newAPI(url, okhttpclient, gson);
    }
}
