/*
 * Supplies an InterfaceWS by reading a Context, an OkHttpClient and a Gson from three providers
 * and passing them to the module each time get() is called. It keeps no instance between calls;
 * the component's DoubleCheck wrapper makes the WS interface a single shared object.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideInterfaceWS$app_prodReleaseFactory
    implements Factory<InterfaceWS> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideInterfaceWS$app_prodReleaseFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public InterfaceWS get() {
    // Each provider is read once per call, in argument order, and a null from the module throws
    // NullPointerException instead of returning null.
    return Preconditions.checkNotNull(
        module.provideInterfaceWS$app_prodRelease(
            contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InterfaceWS> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {    return new ApplicationModule_ProvideInterfaceWS$app_prodReleaseFactory(
        module, contextProvider, httpClientProvider, gsonProvider);
  }
}
