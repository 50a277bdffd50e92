/*
 * Builds the Retrofit for CoreApi from a Gson and the CoreApi OkHttpClient. get() resolves Gson,
 * then the client, and passes both to the module method, whose result must not be null. In the
 * component the client provider is memoized, so the first get() also builds that client. This
 * factory is memoized too, so the CoreApi Retrofit exists only once.
 */
package com.lorsaria.sdk.corekit.internal.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RestClientModule_ProvideCoreApiRetrofitFactory implements Factory<Retrofit> {
  private final RestClientModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public RestClientModule_ProvideCoreApiRetrofitFactory(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideCoreApiRetrofit(module, gsonProvider.get(), httpClientProvider.get());
  }

  public static RestClientModule_ProvideCoreApiRetrofitFactory create(RestClientModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> httpClientProvider) {
    return new RestClientModule_ProvideCoreApiRetrofitFactory(module, gsonProvider, httpClientProvider);
  }

  // The Gson passed in is not shared with the other Retrofits unless its provider caches it, and
  // the component's Gson provider does not.
  public static Retrofit provideCoreApiRetrofit(RestClientModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideCoreApiRetrofit(gson, okHttpClient));
  }
}
