/*
 * Exposes RestClientModule's MerchantApi as a Factory. Each get() asks the Retrofit Provider for
 * an instance, passes it to provideMerchantApi and returns the result after a non-null check.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.network.restapi.MerchantApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RestClientModule_ProvideMerchantApiFactory implements Factory<MerchantApi> {
  private final RestClientModule module;

  /**
   * The Retrofit is resolved inside get() rather than in the constructor, so this factory only
   * requests a Retrofit when a MerchantApi is actually asked for.
   */
  private final Provider<Retrofit> retrofitProvider;

  public RestClientModule_ProvideMerchantApiFactory(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MerchantApi get() {
    return provideMerchantApi(module, retrofitProvider.get());
  }

  public static RestClientModule_ProvideMerchantApiFactory create(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    return new RestClientModule_ProvideMerchantApiFactory(module, retrofitProvider);
  }

  public static MerchantApi provideMerchantApi(RestClientModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideMerchantApi(retrofit));
  }
}
