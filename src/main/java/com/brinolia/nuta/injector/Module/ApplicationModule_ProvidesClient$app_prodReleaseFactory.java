/*
 * Dagger factory for the OkHttpClient. Each get call takes a Context from its provider and passes
 * it to ApplicationModule.providesClient$app_prodRelease. create is the static way to build the
 * factory. If the module method returns null, checkNotNull throws at once with the message below,
 * so no null client ever reaches an injection site.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvidesClient$app_prodReleaseFactory implements Factory<OkHttpClient> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvidesClient$app_prodReleaseFactory(ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.providesClient$app_prodRelease(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvidesClient$app_prodReleaseFactory(module, contextProvider);
  }
}
