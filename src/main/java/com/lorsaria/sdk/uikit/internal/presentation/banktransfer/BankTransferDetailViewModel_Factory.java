/*
 * Builds a BankTransferDetailViewModel from a SnapCore and a DateTimeUtil, each held behind its
 * own provider. get() resolves both providers on every call and hands the results to newInstance,
 * which invokes the constructor. create only wraps the two providers.
 */
package com.lorsaria.sdk.uikit.internal.presentation.banktransfer;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BankTransferDetailViewModel_Factory implements Factory<BankTransferDetailViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> datetimeUtilProvider;

  public BankTransferDetailViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.datetimeUtilProvider = datetimeUtilProvider;
  }

  @Override
  public BankTransferDetailViewModel get() {
    // Java evaluates arguments left to right, so SnapCore is fetched before DateTimeUtil. Their
    // order must match the ViewModel constructor's parameters.
    return newInstance(snapCoreProvider.get(), datetimeUtilProvider.get());
  }

  public static BankTransferDetailViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider) {
    return new BankTransferDetailViewModel_Factory(snapCoreProvider, datetimeUtilProvider);
  }

  public static BankTransferDetailViewModel newInstance(SnapCore snapCore,
      DateTimeUtil datetimeUtil) {
    // Takes already resolved instances, so a caller that holds them can build the ViewModel
    // without going through providers.
    return new BankTransferDetailViewModel(snapCore, datetimeUtil);
  }
}
