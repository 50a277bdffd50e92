/*
 * Supplies UobPaymentViewModel objects from a SnapCore provider and a DateTimeUtil provider. The
 * constructor and create only keep the providers. get resolves both and passes them to
 * newInstance, the only place that calls the view model's constructor, so a change to that
 * constructor's parameters must be copied here.
 */
package com.lorsaria.sdk.uikit.internal.presentation.directdebit;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UobPaymentViewModel_Factory implements Factory<UobPaymentViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> dateTimeUtilProvider;

  public UobPaymentViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.dateTimeUtilProvider = dateTimeUtilProvider;
  }

  @Override
  public UobPaymentViewModel get() {
    // Both providers are queried on every call, so each get produces a new view model.
    return newInstance(snapCoreProvider.get(), dateTimeUtilProvider.get());
  }

  public static UobPaymentViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    return new UobPaymentViewModel_Factory(snapCoreProvider, dateTimeUtilProvider);
  }

  /**
   * Accepts resolved dependencies for callers that do not go through the providers.
   */
  public static UobPaymentViewModel newInstance(SnapCore snapCore, DateTimeUtil dateTimeUtil) {
    return new UobPaymentViewModel(snapCore, dateTimeUtil);
  }
}
