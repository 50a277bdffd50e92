/*
 * Returns an InterfaceVisitNutapos built by the module from a Context, an OkHttpClient and a Gson,
 * each fetched from its provider at the moment get() runs. The factory keeps no result, so whether
 * callers share one instance is decided by the DoubleCheck wrapper the component places around it.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceVisitNutapos;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideInterfaceVisitNutapos$app_prodReleaseFactory
    implements Factory<InterfaceVisitNutapos> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideInterfaceVisitNutapos$app_prodReleaseFactory(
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
  public InterfaceVisitNutapos get() {
    // Context, client and Gson are read in that order before the module call, and a null result is
    // refused with NullPointerException and the message below.
    return Preconditions.checkNotNull(
        module.provideInterfaceVisitNutapos$app_prodRelease(
            contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the four arguments; no provider is read and no module method runs until get().
   */
  public static Factory<InterfaceVisitNutapos> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {    return new ApplicationModule_ProvideInterfaceVisitNutapos$app_prodReleaseFactory(
        module, contextProvider, httpClientProvider, gsonProvider);
  }
}
