/*
 * Dagger members injector for InterfaceMyNutapos.Creator. It holds providers for the base URL, the
 * OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's myNutapos method. The built InterfaceMyNutapos is returned only by
 * the static helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceMyNutapos_Creator_MembersInjector implements MembersInjector<InterfaceMyNutapos.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceMyNutapos_Creator_MembersInjector(Provider<String> urlProvider,
                                                      Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceMyNutapos.Creator> create(Provider<String> urlProvider,
                                                                     Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceMyNutapos_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceMyNutapos returned by injectMyNutapos is not kept here; this call only runs
     * myNutapos on the instance.
     */
    public void injectMembers(InterfaceMyNutapos.Creator instance) {
        injectMyNutapos(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceMyNutapos injectMyNutapos(InterfaceMyNutapos.Creator instance, String url,
                                                     OkHttpClient okhttpclient, Gson gson) {
        return instance.myNutapos(url, okhttpclient, gson);
    }
}
