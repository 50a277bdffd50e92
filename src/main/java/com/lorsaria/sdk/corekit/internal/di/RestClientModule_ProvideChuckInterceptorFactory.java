/*
 * Builds a ChuckerInterceptor from the application Context through the module method, turning a
 * null result into an exception. It is not memoized, so each get() makes a new interceptor. In the
 * component, the Snap, CoreApi and merchant clients each call it once when they are first built.
 */
package com.lorsaria.sdk.corekit.internal.di;

import android.content.Context;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RestClientModule_ProvideChuckInterceptorFactory implements Factory<ChuckerInterceptor> {
  private final RestClientModule module;

  private final Provider<Context> contextProvider;

  public RestClientModule_ProvideChuckInterceptorFactory(RestClientModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChuckerInterceptor get() {
    return provideChuckInterceptor(module, contextProvider.get());
  }

  public static RestClientModule_ProvideChuckInterceptorFactory create(RestClientModule module,
      Provider<Context> contextProvider) {
    return new RestClientModule_ProvideChuckInterceptorFactory(module, contextProvider);
  }

  // The context arrives already resolved; in the component it is the Context passed to the
  // builder.
  public static ChuckerInterceptor provideChuckInterceptor(RestClientModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideChuckInterceptor(context));
  }
}
