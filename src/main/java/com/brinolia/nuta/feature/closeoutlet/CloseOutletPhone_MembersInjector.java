/*
 * Sets the presenter and event-bus fields of an existing CloseOutletPhone, in the same way as the
 * activity injector. Providers are stored at construction, and injectMembers reads one value from
 * each and hands it to a static setter.
 */
package com.brinolia.nuta.feature.closeoutlet;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloseOutletPhone_MembersInjector
    implements MembersInjector<CloseOutletPhone> {
  private final Provider<CloseOutletPresenter> closeOutletPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public CloseOutletPhone_MembersInjector(
      Provider<CloseOutletPresenter> closeOutletPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.closeOutletPresenterProvider = closeOutletPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<CloseOutletPhone> create(
      Provider<CloseOutletPresenter> closeOutletPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new CloseOutletPhone_MembersInjector(closeOutletPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(CloseOutletPhone instance) {
    // If the bus provider throws, the presenter is already assigned and rxBus is left as it was.
    injectCloseOutletPresenter(instance, closeOutletPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * The static setters let a caller inject a known value without going through the providers.
   */
  public static void injectCloseOutletPresenter(CloseOutletPhone instance,
      CloseOutletPresenter closeOutletPresenter) {
    instance.closeOutletPresenter = closeOutletPresenter;
  }

  public static void injectRxBus(CloseOutletPhone instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}
