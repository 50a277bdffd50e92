/*
 * Supplies a BluetoothStatusChecker on each get() by fetching a Context from the given provider
 * and passing it to the module's method. It caches nothing itself, so the component's DoubleCheck
 * wrapper is what makes the checker a single instance.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.brinolia.nuta.utils.BluetoothStatusChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideBluetoothChecker$app_prodReleaseFactory
    implements Factory<BluetoothStatusChecker> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideBluetoothChecker$app_prodReleaseFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothStatusChecker get() {
    // A null from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideBluetoothChecker$app_prodRelease(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothStatusChecker> create(ApplicationModule module, Provider<Context> contextProvider) {    return new ApplicationModule_ProvideBluetoothChecker$app_prodReleaseFactory(module, contextProvider);
  }
}
