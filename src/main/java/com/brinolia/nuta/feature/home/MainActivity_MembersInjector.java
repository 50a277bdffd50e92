/*
 * Supplies a MainActivity with five dependencies by implementing Dagger's MembersInjector over one
 * provider each: an RxBus, an InterfaceCRM, a MainPresenter, an InterfaceBackend and an
 * InterfaceWS. The constructor and create only store the providers. injectMembers later draws one
 * value from each and passes it to the matching static setter, which writes the activity field
 * directly, so those fields must be visible from this package.
 */
package com.brinolia.nuta.feature.home;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceBackend;
import com.brinolia.nuta.network.InterfaceCRM;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceCRM> interfaceCRMProvider;

  private final Provider<MainPresenter> mainPresenterProvider;

  private final Provider<InterfaceBackend> backendServiceProvider;

  private final Provider<InterfaceWS> wsProvider;

  public MainActivity_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<InterfaceCRM> interfaceCRMProvider, Provider<MainPresenter> mainPresenterProvider,
      Provider<InterfaceBackend> backendServiceProvider, Provider<InterfaceWS> wsProvider) {
    this.rxBusProvider = rxBusProvider;
    this.interfaceCRMProvider = interfaceCRMProvider;
    this.mainPresenterProvider = mainPresenterProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.wsProvider = wsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<RxBus> rxBusProvider,
      Provider<InterfaceCRM> interfaceCRMProvider, Provider<MainPresenter> mainPresenterProvider,
      Provider<InterfaceBackend> backendServiceProvider, Provider<InterfaceWS> wsProvider) {
    return new MainActivity_MembersInjector(rxBusProvider, interfaceCRMProvider, mainPresenterProvider, backendServiceProvider, wsProvider);
  }

  /**
   * Fields are filled in a fixed order: bus, CRM interface, presenter, backend, ws. If a provider
   * throws partway, the fields before it are already set and those after it are untouched. For
   * example, a failure in mainPresenterProvider leaves rxBus and interfaceCRM assigned but leaves
   * mainPresenter, backendService and ws unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectInterfaceCRM(instance, interfaceCRMProvider.get());
    injectMainPresenter(instance, mainPresenterProvider.get());
    injectBackendService(instance, backendServiceProvider.get());
    injectWs(instance, wsProvider.get());
  }

  public static void injectRxBus(MainActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectInterfaceCRM(MainActivity instance, InterfaceCRM interfaceCRM) {
    instance.interfaceCRM = interfaceCRM;
  }

  public static void injectMainPresenter(MainActivity instance, MainPresenter mainPresenter) {
    instance.mainPresenter = mainPresenter;
  }

  /**
   * The InterfaceBackend value goes into the field named backendService.
   */
  public static void injectBackendService(MainActivity instance,
      InterfaceBackend backendService) {
    instance.backendService = backendService;
  }

  public static void injectWs(MainActivity instance, InterfaceWS ws) {
    instance.ws = ws;
  }
}
