/*
 * Dagger members injector for InterfaceVisitNutapos.Creator. It holds providers for the base URL,
 * the OkHttpClient and the Gson instance, and on injection reads each provider once and passes the
 * three values to the creator's newVisitNutapos method. The built InterfaceVisitNutapos is
 * returned only by the static helper.
 */
package com.brinolia.nuta.network;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class InterfaceVisitNutapos_Creator_MembersInjector implements MembersInjector<InterfaceVisitNutapos.Creator> {
    private final Provider<String> urlProvider;

    private final Provider<OkHttpClient> httpClientProvider;

    private final Provider<Gson> gsonProvider;

    public InterfaceVisitNutapos_Creator_MembersInjector(Provider<String> urlProvider,
                                                         Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        this.urlProvider = urlProvider;
        this.httpClientProvider = httpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<InterfaceVisitNutapos.Creator> create(Provider<String> urlProvider,
                                                                        Provider<OkHttpClient> httpClientProvider, Provider<Gson> gsonProvider) {
        return new InterfaceVisitNutapos_Creator_MembersInjector(urlProvider, httpClientProvider, gsonProvider);
    }

    /**
     * The InterfaceVisitNutapos returned by injectNewVisitNutapos is not kept here; this call only
     * runs newVisitNutapos on the instance.
     */
    public void injectMembers(InterfaceVisitNutapos.Creator instance) {
        injectNewVisitNutapos(instance, urlProvider.get(), httpClientProvider.get(), gsonProvider.get());
    }

    public static InterfaceVisitNutapos injectNewVisitNutapos(InterfaceVisitNutapos.Creator instance,
                                                              String url, OkHttpClient okhttpclient, Gson gson) {
        return instance.newVisitNutapos(url, okhttpclient, gson);
    }
}
