/*
 * Builds an InterfaceBackend on each get() by reading a Context, an OkHttpClient and a Gson from
 * three providers and passing them to the module method. The factory holds no instance. When the
 * component supplies DoubleCheck-wrapped client and Gson providers, every backend it builds shares
 * one client and one Gson.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceBackend;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideInterfaceBackend$app_prodReleaseFactory
    implements Factory<InterfaceBackend> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideInterfaceBackend$app_prodReleaseFactory(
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
  public InterfaceBackend get() {
    // The providers are read in argument order, context then client then Gson, before the module
    // method runs; a null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideInterfaceBackend$app_prodRelease(
            contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InterfaceBackend> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {    return new ApplicationModule_ProvideInterfaceBackend$app_prodReleaseFactory(
        module, contextProvider, httpClientProvider, gsonProvider);
  }
}
