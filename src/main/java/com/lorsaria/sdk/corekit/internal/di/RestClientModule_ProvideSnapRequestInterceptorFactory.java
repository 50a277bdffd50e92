/*
 * Supplies a SnapRequestInterceptor straight from RestClientModule with no other dependencies, so
 * get() is just a module call followed by Dagger's non-null check.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.network.SnapRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestClientModule_ProvideSnapRequestInterceptorFactory implements Factory<SnapRequestInterceptor> {
  private final RestClientModule module;

  public RestClientModule_ProvideSnapRequestInterceptorFactory(RestClientModule module) {
    this.module = module;
  }

  @Override
  public SnapRequestInterceptor get() {
    return provideSnapRequestInterceptor(module);
  }

  public static RestClientModule_ProvideSnapRequestInterceptorFactory create(
      RestClientModule module) {
    return new RestClientModule_ProvideSnapRequestInterceptorFactory(module);
  }

  public static SnapRequestInterceptor provideSnapRequestInterceptor(RestClientModule module) {
    // A null from the module becomes a NullPointerException here, instead of a null interceptor
    // being returned to whoever asked for one.
    return Preconditions.checkNotNullFromProvides(module.provideSnapRequestInterceptor());
  }
}
