/*
 * Produces an InterfaceCRM by collecting a Context, an OkHttpClient and a Gson from its providers
 * and handing all three to the module's CRM method. Each get() repeats this with no memory of
 * earlier results, so a single shared CRM interface depends on the component wrapping this factory
 * in DoubleCheck.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.network.InterfaceCRM;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideInterfaceCRM$app_prodReleaseFactory
    implements Factory<InterfaceCRM> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideInterfaceCRM$app_prodReleaseFactory(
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
  public InterfaceCRM get() {
    // An exception thrown by any of the three provider reads propagates before the module is
    // called; a null return is rejected with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideInterfaceCRM$app_prodRelease(
            contextProvider.get(), httpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InterfaceCRM> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider) {    return new ApplicationModule_ProvideInterfaceCRM$app_prodReleaseFactory(
        module, contextProvider, httpClientProvider, gsonProvider);
  }
}
