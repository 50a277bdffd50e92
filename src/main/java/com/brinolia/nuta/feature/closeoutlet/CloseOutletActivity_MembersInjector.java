/*
 * Sets the presenter and event-bus fields of an already constructed CloseOutletActivity. The two
 * providers are held from construction. injectMembers pulls one value from each and passes it to
 * the matching static setter, which assigns the field directly.
 */
package com.brinolia.nuta.feature.closeoutlet;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloseOutletActivity_MembersInjector
    implements MembersInjector<CloseOutletActivity> {
  private final Provider<CloseOutletPresenter> closeOutletPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public CloseOutletActivity_MembersInjector(
      Provider<CloseOutletPresenter> closeOutletPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.closeOutletPresenterProvider = closeOutletPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<CloseOutletActivity> create(
      Provider<CloseOutletPresenter> closeOutletPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new CloseOutletActivity_MembersInjector(closeOutletPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(CloseOutletActivity instance) {
    // Each call asks both providers again, so whether two activities share a presenter or bus
    // depends on how those providers are scoped.
    injectCloseOutletPresenter(instance, closeOutletPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectCloseOutletPresenter(CloseOutletActivity instance,
      CloseOutletPresenter closeOutletPresenter) {
    instance.closeOutletPresenter = closeOutletPresenter;
  }

  /**
   * The rxBus field is assigned directly, so it must be visible within this package.
   */
  public static void injectRxBus(CloseOutletActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
