/*
 * Builds a BankTransferListViewModel whose only dependency is a SnapCore. get() pulls a SnapCore
 * from the provider on each call and passes it to newInstance, which calls the constructor.
 */
package com.lorsaria.sdk.uikit.internal.presentation.banktransfer;

import com.lorsaria.sdk.corekit.SnapCore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BankTransferListViewModel_Factory implements Factory<BankTransferListViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  public BankTransferListViewModel_Factory(Provider<SnapCore> snapCoreProvider) {
    this.snapCoreProvider = snapCoreProvider;
  }

  @Override
  public BankTransferListViewModel get() {
    return newInstance(snapCoreProvider.get());
  }

  public static BankTransferListViewModel_Factory create(Provider<SnapCore> snapCoreProvider) {
    return new BankTransferListViewModel_Factory(snapCoreProvider);
  }

  /**
   * Usable without a provider when a SnapCore instance is already at hand.
   */
  public static BankTransferListViewModel newInstance(SnapCore snapCore) {
    return new BankTransferListViewModel(snapCore);
  }
}
