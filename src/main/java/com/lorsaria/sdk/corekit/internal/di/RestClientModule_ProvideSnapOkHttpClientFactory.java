/*
 * Builds the OkHttpClient for Snap calls from three interceptors. Each get() resolves the Chucker,
 * logging and Snap request interceptors from their Providers, in that order, and passes them to
 * RestClientModule.provideSnapOkHttpClient. The result is null-checked before it is returned. It
 * mirrors the merchant client factory, differing only in the third interceptor type, whose
 * Provider matches the output of the dependency-free SnapRequestInterceptor factory.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.lorsaria.sdk.corekit.internal.network.SnapRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class RestClientModule_ProvideSnapOkHttpClientFactory implements Factory<OkHttpClient> {
  private final RestClientModule module;

  private final Provider<ChuckerInterceptor> chuckInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  /**
   * Typing this as SnapRequestInterceptor rather than MerchantInterceptor is what keeps a merchant
   * interceptor out of this client at compile time.
   */
  private final Provider<SnapRequestInterceptor> snapRequestInterceptorProvider;

  public RestClientModule_ProvideSnapOkHttpClientFactory(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<SnapRequestInterceptor> snapRequestInterceptorProvider) {
    this.module = module;
    this.chuckInterceptorProvider = chuckInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.snapRequestInterceptorProvider = snapRequestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right, so any side effect or failure in the Chucker
    // provider happens before the logging and Snap providers are touched.
    return provideSnapOkHttpClient(module, chuckInterceptorProvider.get(), httpLoggingInterceptorProvider.get(), snapRequestInterceptorProvider.get());
  }

  public static RestClientModule_ProvideSnapOkHttpClientFactory create(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<SnapRequestInterceptor> snapRequestInterceptorProvider) {
    return new RestClientModule_ProvideSnapOkHttpClientFactory(module, chuckInterceptorProvider, httpLoggingInterceptorProvider, snapRequestInterceptorProvider);
  }

  public static OkHttpClient provideSnapOkHttpClient(RestClientModule module,
      ChuckerInterceptor chuckInterceptor, HttpLoggingInterceptor httpLoggingInterceptor,
      SnapRequestInterceptor snapRequestInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideSnapOkHttpClient(chuckInterceptor, httpLoggingInterceptor, snapRequestInterceptor));
  }
}
