/*
 * Builds CreditCardViewModel objects for Dagger from four providers: SnapCore, DateTimeUtil,
 * SnapCreditCardUtil and ErrorCard. The constructor and create only store the providers, and
 * nothing is resolved until get is called. get resolves each provider and forwards the four
 * results to newInstance. newInstance is the only place that calls the view model's constructor,
 * so any change to that constructor's parameter list must be mirrored here in the same order.
 */
package com.lorsaria.sdk.uikit.internal.presentation.creditcard;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.presentation.errorcard.ErrorCard;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;
import com.lorsaria.sdk.uikit.internal.util.SnapCreditCardUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreditCardViewModel_Factory implements Factory<CreditCardViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> datetimeUtilProvider;

  private final Provider<SnapCreditCardUtil> snapCreditCardUtilProvider;

  private final Provider<ErrorCard> errorCardProvider;

  public CreditCardViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider,
      Provider<SnapCreditCardUtil> snapCreditCardUtilProvider,
      Provider<ErrorCard> errorCardProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.datetimeUtilProvider = datetimeUtilProvider;
    this.snapCreditCardUtilProvider = snapCreditCardUtilProvider;
    this.errorCardProvider = errorCardProvider;
  }

  @Override
  public CreditCardViewModel get() {
    // Every call asks all four providers again, so each get builds a new view model, and the
    // arguments are evaluated left to right in constructor order.
    return newInstance(snapCoreProvider.get(), datetimeUtilProvider.get(), snapCreditCardUtilProvider.get(), errorCardProvider.get());
  }

  public static CreditCardViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider,
      Provider<SnapCreditCardUtil> snapCreditCardUtilProvider,
      Provider<ErrorCard> errorCardProvider) {
    return new CreditCardViewModel_Factory(snapCoreProvider, datetimeUtilProvider, snapCreditCardUtilProvider, errorCardProvider);
  }

  /**
   * Static, so code that already holds resolved dependencies can build the view model without
   * going through any provider.
   */
  public static CreditCardViewModel newInstance(SnapCore snapCore, DateTimeUtil datetimeUtil,
      SnapCreditCardUtil snapCreditCardUtil, ErrorCard errorCard) {
    return new CreditCardViewModel(snapCore, datetimeUtil, snapCreditCardUtil, errorCard);
  }
}
