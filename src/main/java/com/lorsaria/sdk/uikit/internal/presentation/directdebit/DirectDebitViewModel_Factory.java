/*
 * Supplies DirectDebitViewModel objects from a SnapCore provider and a DateTimeUtil provider. The
 * constructor and create only keep the providers. get resolves both dependencies and passes them
 * to newInstance, the only caller of the view model's constructor, so a change to that
 * constructor's parameters must be mirrored here.
 */
package com.lorsaria.sdk.uikit.internal.presentation.directdebit;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DirectDebitViewModel_Factory implements Factory<DirectDebitViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> dateTimeUtilProvider;

  public DirectDebitViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.dateTimeUtilProvider = dateTimeUtilProvider;
  }

  @Override
  public DirectDebitViewModel get() {
    // Both providers are queried on every call, so each get returns a new view model.
    return newInstance(snapCoreProvider.get(), dateTimeUtilProvider.get());
  }

  public static DirectDebitViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    return new DirectDebitViewModel_Factory(snapCoreProvider, dateTimeUtilProvider);
  }

  /**
   * Takes already resolved dependencies and skips the providers entirely.
   */
  public static DirectDebitViewModel newInstance(SnapCore snapCore, DateTimeUtil dateTimeUtil) {
    return new DirectDebitViewModel(snapCore, dateTimeUtil);
  }
}
