/*
 * Supplies UobSelectionViewModel objects from a SnapCore provider and a DateTimeUtil provider. The
 * constructor and create only keep the providers. get resolves both and passes them to
 * newInstance, the only caller of the view model's constructor, so constructor parameter changes
 * must be mirrored here in the same order.
 */
package com.lorsaria.sdk.uikit.internal.presentation.directdebit;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UobSelectionViewModel_Factory implements Factory<UobSelectionViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> dateTimeUtilProvider;

  public UobSelectionViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.dateTimeUtilProvider = dateTimeUtilProvider;
  }

  @Override
  public UobSelectionViewModel get() {
    // Both providers are asked again on each call, so every get yields a new view model.
    return newInstance(snapCoreProvider.get(), dateTimeUtilProvider.get());
  }

  public static UobSelectionViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> dateTimeUtilProvider) {
    return new UobSelectionViewModel_Factory(snapCoreProvider, dateTimeUtilProvider);
  }

  /**
   * Takes resolved dependencies directly and bypasses the providers.
   */
  public static UobSelectionViewModel newInstance(SnapCore snapCore, DateTimeUtil dateTimeUtil) {
    return new UobSelectionViewModel(snapCore, dateTimeUtil);
  }
}
