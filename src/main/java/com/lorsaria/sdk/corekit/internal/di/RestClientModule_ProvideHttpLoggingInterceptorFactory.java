/*
 * Wraps RestClientModule's logging-interceptor method as a Factory. Its get() first pulls the
 * logging flag from a Provider, then passes that boolean to the module and null-checks the
 * interceptor that comes back.
 */
package com.lorsaria.sdk.corekit.internal.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class RestClientModule_ProvideHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final RestClientModule module;

  private final Provider<Boolean> enableLogProvider;

  public RestClientModule_ProvideHttpLoggingInterceptorFactory(RestClientModule module,
      Provider<Boolean> enableLogProvider) {
    this.module = module;
    this.enableLogProvider = enableLogProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    // The flag is read again on every get(), so a provider whose value changes yields differently
    // configured interceptors. Because the Boolean is unboxed into a primitive parameter, a null
    // from the provider throws before the module is reached.
    return provideHttpLoggingInterceptor(module, enableLogProvider.get());
  }

  public static RestClientModule_ProvideHttpLoggingInterceptorFactory create(RestClientModule module,
      Provider<Boolean> enableLogProvider) {
    return new RestClientModule_ProvideHttpLoggingInterceptorFactory(module, enableLogProvider);
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor(RestClientModule module,
      boolean enableLog) {
    return Preconditions.checkNotNullFromProvides(module.provideHttpLoggingInterceptor(enableLog));
  }
}
