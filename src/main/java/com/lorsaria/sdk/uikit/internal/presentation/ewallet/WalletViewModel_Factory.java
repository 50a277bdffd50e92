/*
 * Supplies WalletViewModel objects from a SnapCore provider and a DateTimeUtil provider. The
 * constructor and create only store the providers. get resolves both and hands them to
 * newInstance, the only place that calls the view model's constructor, so a change to its
 * parameters must be mirrored here in order.
 */
package com.lorsaria.sdk.uikit.internal.presentation.ewallet;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> datetimeUtilProvider;

  public WalletViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.datetimeUtilProvider = datetimeUtilProvider;
  }

  @Override
  public WalletViewModel get() {
    // Both providers are queried on every call, so each get builds a new view model.
    return newInstance(snapCoreProvider.get(), datetimeUtilProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider) {
    return new WalletViewModel_Factory(snapCoreProvider, datetimeUtilProvider);
  }

  /**
   * Takes resolved dependencies, letting callers skip the providers.
   */
  public static WalletViewModel newInstance(SnapCore snapCore, DateTimeUtil datetimeUtil) {
    return new WalletViewModel(snapCore, datetimeUtil);
  }
}
