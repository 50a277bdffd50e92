/*
 * Builds the OkHttpClient for CoreApi calls from two interceptors, Chucker and HTTP logging, with
 * no request interceptor, unlike the Snap and merchant clients wired in the component. get()
 * resolves both interceptors from their providers in that order and passes them to the module
 * method, and a null result is rejected.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RestClientModule_ProvideCoreApiOkHttpClientFactory implements Factory<OkHttpClient> {
  private final RestClientModule module;

  private final Provider<ChuckerInterceptor> chuckInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public RestClientModule_ProvideCoreApiOkHttpClientFactory(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.chuckInterceptorProvider = chuckInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get() asks both providers afresh. The component avoids repeat builds by wrapping this
    // factory in DoubleCheck, so in practice this runs once, and the logging interceptor it
    // receives is built from the component's log flag.
    return provideCoreApiOkHttpClient(module, chuckInterceptorProvider.get(), httpLoggingInterceptorProvider.get());
  }

  public static RestClientModule_ProvideCoreApiOkHttpClientFactory create(RestClientModule module,
      Provider<ChuckerInterceptor> chuckInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new RestClientModule_ProvideCoreApiOkHttpClientFactory(module, chuckInterceptorProvider, httpLoggingInterceptorProvider);
  }

  public static OkHttpClient provideCoreApiOkHttpClient(RestClientModule instance,
      ChuckerInterceptor chuckInterceptor,
      HttpLoggingInterceptor httpLoggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(instance.provideCoreApiOkHttpClient(chuckInterceptor, httpLoggingInterceptor));
  }
}
