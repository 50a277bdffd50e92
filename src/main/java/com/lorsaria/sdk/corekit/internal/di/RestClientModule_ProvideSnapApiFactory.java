/*
 * Turns a Retrofit into a SnapApi through RestClientModule. get() fetches a Retrofit from its
 * Provider, passes it to provideSnapApi and throws if the module returns null.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.network.restapi.SnapApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RestClientModule_ProvideSnapApiFactory implements Factory<SnapApi> {
  private final RestClientModule module;

  /**
   * This Provider<Retrofit> has the same type as the one the merchant API factory takes, so
   * nothing in this class prevents the merchant Retrofit from being passed in. Whoever calls
   * create() decides which one arrives.
   */
  private final Provider<Retrofit> retrofitProvider;

  public RestClientModule_ProvideSnapApiFactory(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SnapApi get() {
    return provideSnapApi(module, retrofitProvider.get());
  }

  public static RestClientModule_ProvideSnapApiFactory create(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    return new RestClientModule_ProvideSnapApiFactory(module, retrofitProvider);
  }

  public static SnapApi provideSnapApi(RestClientModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideSnapApi(retrofit));
  }
}
