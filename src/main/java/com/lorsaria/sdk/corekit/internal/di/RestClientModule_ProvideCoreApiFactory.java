/*
 * Turns a Retrofit into the CoreApi interface through the module method. get() resolves the
 * Retrofit first, and a null from the module throws NullPointerException. The component memoizes
 * both this factory and the CoreApi Retrofit, so the API object is created once per component.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.lorsaria.sdk.corekit.internal.network.restapi.CoreApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RestClientModule_ProvideCoreApiFactory implements Factory<CoreApi> {
  private final RestClientModule module;

  private final Provider<Retrofit> retrofitProvider;

  public RestClientModule_ProvideCoreApiFactory(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CoreApi get() {
    return provideCoreApi(module, retrofitProvider.get());
  }

  public static RestClientModule_ProvideCoreApiFactory create(RestClientModule module,
      Provider<Retrofit> retrofitProvider) {
    return new RestClientModule_ProvideCoreApiFactory(module, retrofitProvider);
  }

  public static CoreApi provideCoreApi(RestClientModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideCoreApi(retrofit));
  }
}
