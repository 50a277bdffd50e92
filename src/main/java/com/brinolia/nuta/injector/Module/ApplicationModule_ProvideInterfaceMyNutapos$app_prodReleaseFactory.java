/*
 * Creates an InterfaceMyNutapos whenever get() is called, reading a Context, an OkHttpClient and a
 * Gson from its three providers and giving them to the module method. Nothing is stored between
 * calls, so repeated get() calls on this factory alone reach the module each time; the component
 * adds the caching.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceMyNutapos;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideInterfaceMyNutapos$app_prodReleaseFactory
    implements Factory<InterfaceMyNutapos> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideInterfaceMyNutapos$app_prodReleaseFactory(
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
  public InterfaceMyNutapos get() {
    // The three arguments are fetched left to right before the module runs, and a null interface
    // from the module becomes NullPointerException.
    return Preconditions.checkNotNull(
        module.provideInterfaceMyNutapos$app_prodRelease(
            contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Used by the component's initialize with the shared context, client and Gson providers; it only
   * builds the factory and calls no provider yet.
   */
  public static Factory<InterfaceMyNutapos> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {    return new ApplicationModule_ProvideInterfaceMyNutapos$app_prodReleaseFactory(
        module, contextProvider, httpClientProvider, gsonProvider);
  }
}
