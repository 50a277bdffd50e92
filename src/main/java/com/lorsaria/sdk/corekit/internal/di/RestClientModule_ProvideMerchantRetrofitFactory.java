/*
 * Assembles the merchant Retrofit by pulling Gson, an OkHttpClient and the merchant URL string
 * from three Providers on each get(). It passes them to RestClientModule.provideMerchantRetrofit
 * and null-checks the result. Unlike the Snap Retrofit factory, it takes a URL String, so the base
 * address is supplied from outside the module.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RestClientModule_ProvideMerchantRetrofitFactory implements Factory<Retrofit> {
  private final RestClientModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  /**
   * Shares its Provider<String> type with the client-key provider taken by other factories in this
   * package. The two can only be told apart by which one is passed to create().
   */
  private final Provider<String> merchantUrlProvider;

  public RestClientModule_ProvideMerchantRetrofitFactory(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider,
      Provider<String> merchantUrlProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
    this.merchantUrlProvider = merchantUrlProvider;
  }

  @Override
  public Retrofit get() {
    return provideMerchantRetrofit(module, gsonProvider.get(), httpClientProvider.get(), merchantUrlProvider.get());
  }

  public static RestClientModule_ProvideMerchantRetrofitFactory create(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider,
      Provider<String> merchantUrlProvider) {
    return new RestClientModule_ProvideMerchantRetrofitFactory(module, gsonProvider, httpClientProvider, merchantUrlProvider);
  }

  public static Retrofit provideMerchantRetrofit(RestClientModule module, Gson gson,
      OkHttpClient httpClient, String merchantUrl) {
    return Preconditions.checkNotNullFromProvides(module.provideMerchantRetrofit(gson, httpClient, merchantUrl));
  }
}
