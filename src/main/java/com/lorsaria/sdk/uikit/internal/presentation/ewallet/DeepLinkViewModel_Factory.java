/*
 * Builds DeepLinkViewModel objects from a single SnapCore provider. create only wraps the
 * provider, and get resolves it and passes the result to newInstance, which is the only caller of
 * the view model's constructor.
 */
package com.lorsaria.sdk.uikit.internal.presentation.ewallet;

import com.lorsaria.sdk.corekit.SnapCore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeepLinkViewModel_Factory implements Factory<DeepLinkViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  public DeepLinkViewModel_Factory(Provider<SnapCore> snapCoreProvider) {
    this.snapCoreProvider = snapCoreProvider;
  }

  @Override
  public DeepLinkViewModel get() {
    // The provider is queried on each call, so every get returns a new view model.
    return newInstance(snapCoreProvider.get());
  }

  public static DeepLinkViewModel_Factory create(Provider<SnapCore> snapCoreProvider) {
    return new DeepLinkViewModel_Factory(snapCoreProvider);
  }

  /**
   * Static entry point for callers that already hold a SnapCore.
   */
  public static DeepLinkViewModel newInstance(SnapCore snapCore) {
    return new DeepLinkViewModel(snapCore);
  }
}
