/*
 * Adapts RestClientModule's Gson method to Dagger's Factory interface, so the Gson instance can be
 * obtained through a Provider or through the static provideGson call.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RestClientModule_ProvideGsonFactory implements Factory<Gson> {
  private final RestClientModule module;

  public RestClientModule_ProvideGsonFactory(RestClientModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static RestClientModule_ProvideGsonFactory create(RestClientModule module) {
    return new RestClientModule_ProvideGsonFactory(module);
  }

  public static Gson provideGson(RestClientModule module) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get() never receive a null Gson.
    return Preconditions.checkNotNullFromProvides(module.provideGson());
  }
}
