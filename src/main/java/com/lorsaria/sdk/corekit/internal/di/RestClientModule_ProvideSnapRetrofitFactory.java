/*
 * Creates the Snap Retrofit from Gson and an OkHttpClient, both taken from Providers on each
 * get(), via RestClientModule.provideSnapRetrofit, and rejects a null result. Unlike the merchant
 * Retrofit factory, it takes no URL Provider, so any base address has to come from inside the
 * module.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RestClientModule_ProvideSnapRetrofitFactory implements Factory<Retrofit> {
  private final RestClientModule module;

  private final Provider<Gson> gsonProvider;

  /**
   * Typed only as OkHttpClient, so it could receive either the Snap client or the merchant client.
   * Which one arrives depends on the Provider given to create().
   */
  private final Provider<OkHttpClient> httpClientProvider;

  public RestClientModule_ProvideSnapRetrofitFactory(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideSnapRetrofit(module, gsonProvider.get(), httpClientProvider.get());
  }

  public static RestClientModule_ProvideSnapRetrofitFactory create(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider) {
    return new RestClientModule_ProvideSnapRetrofitFactory(module, gsonProvider, httpClientProvider);
  }

  public static Retrofit provideSnapRetrofit(RestClientModule module, Gson gson,
      OkHttpClient httpClient) {
    return Preconditions.checkNotNullFromProvides(module.provideSnapRetrofit(gson, httpClient));
  }
}
