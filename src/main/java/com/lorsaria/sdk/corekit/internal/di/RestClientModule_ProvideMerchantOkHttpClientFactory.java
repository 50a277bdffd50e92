/*
 * Builds the OkHttpClient for merchant calls by collecting three interceptors from their Providers
 * and passing them to RestClientModule. Each get() resolves the Chucker, logging and merchant
 * interceptors in that order, then calls provideMerchantOkHttpClient and null-checks the returned
 * client. Its Provider types match what the logging-interceptor and merchant-interceptor factories
 * in this package produce, and its OkHttpClient output matches what the Retrofit factories take.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.lorsaria.sdk.corekit.internal.network.MerchantInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class RestClientModule_ProvideMerchantOkHttpClientFactory implements Factory<OkHttpClient> {
  private final RestClientModule module;

  /**
   * Held as a Provider rather than an instance, so resolving the Chucker interceptor is deferred
   * until get() runs.
   */
  private final Provider<ChuckerInterceptor> chuckInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final Provider<MerchantInterceptor> merchantInterceptorProvider;

  public RestClientModule_ProvideMerchantOkHttpClientFactory(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<MerchantInterceptor> merchantInterceptorProvider) {
    this.module = module;
    this.chuckInterceptorProvider = chuckInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.merchantInterceptorProvider = merchantInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // No client is cached here: every call queries all three Providers and calls the module again.
    // Any reuse of instances can only come from the Providers passed in or from whatever wraps
    // this factory.
    return provideMerchantOkHttpClient(module, chuckInterceptorProvider.get(), httpLoggingInterceptorProvider.get(), merchantInterceptorProvider.get());
  }

  public static RestClientModule_ProvideMerchantOkHttpClientFactory create(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<MerchantInterceptor> merchantInterceptorProvider) {
    return new RestClientModule_ProvideMerchantOkHttpClientFactory(module, chuckInterceptorProvider, httpLoggingInterceptorProvider, merchantInterceptorProvider);
  }

  public static OkHttpClient provideMerchantOkHttpClient(RestClientModule module,
      ChuckerInterceptor chuckInterceptor, HttpLoggingInterceptor httpLoggingInterceptor,
      MerchantInterceptor merchantInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideMerchantOkHttpClient(chuckInterceptor, httpLoggingInterceptor, merchantInterceptor));
  }
}
