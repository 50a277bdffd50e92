/*
 * Builds a ConvenienceStoreViewModel from four dependencies: a SnapCore, a DateTimeUtil, an
 * ErrorCard and a BarcodeEncoder, each kept behind its own provider. get() resolves all four on
 * every call and passes the results to newInstance, which invokes the constructor. create merely
 * bundles the providers into a new factory.
 */
package com.lorsaria.sdk.uikit.internal.presentation.conveniencestore;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.presentation.errorcard.ErrorCard;
import com.lorsaria.sdk.uikit.internal.util.BarcodeEncoder;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConvenienceStoreViewModel_Factory implements Factory<ConvenienceStoreViewModel> {
  private final Provider<SnapCore> snapCoreProvider;

  private final Provider<DateTimeUtil> datetimeUtilProvider;

  private final Provider<ErrorCard> errorCardProvider;

  private final Provider<BarcodeEncoder> barcodeEncoderProvider;

  public ConvenienceStoreViewModel_Factory(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider, Provider<ErrorCard> errorCardProvider,
      Provider<BarcodeEncoder> barcodeEncoderProvider) {
    this.snapCoreProvider = snapCoreProvider;
    this.datetimeUtilProvider = datetimeUtilProvider;
    this.errorCardProvider = errorCardProvider;
    this.barcodeEncoderProvider = barcodeEncoderProvider;
  }

  @Override
  public ConvenienceStoreViewModel get() {
    // The arguments are evaluated left to right, from SnapCore through BarcodeEncoder. Each get()
    // asks every provider again, so any reuse of instances is decided by those providers, not by
    // this class.
    return newInstance(snapCoreProvider.get(), datetimeUtilProvider.get(), errorCardProvider.get(), barcodeEncoderProvider.get());
  }

  public static ConvenienceStoreViewModel_Factory create(Provider<SnapCore> snapCoreProvider,
      Provider<DateTimeUtil> datetimeUtilProvider, Provider<ErrorCard> errorCardProvider,
      Provider<BarcodeEncoder> barcodeEncoderProvider) {
    return new ConvenienceStoreViewModel_Factory(snapCoreProvider, datetimeUtilProvider, errorCardProvider, barcodeEncoderProvider);
  }

  public static ConvenienceStoreViewModel newInstance(SnapCore snapCore, DateTimeUtil datetimeUtil,
      ErrorCard errorCard, BarcodeEncoder barcodeEncoder) {
    // The parameters follow the constructor's order exactly. A caller that already holds all four
    // instances can build the ViewModel here without any providers.
    return new ConvenienceStoreViewModel(snapCore, datetimeUtil, errorCard, barcodeEncoder);
  }
}
