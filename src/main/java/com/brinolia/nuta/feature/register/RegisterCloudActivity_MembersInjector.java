/*
 * Fills three fields of an existing RegisterCloudActivity: a BluetoothStatusChecker, a DBAdapter
 * and a RegisterCloudPresenter, each from a provider held since construction. injectMembers
 * fetches each value and assigns it through the matching static setter. A caller can also use
 * those setters alone to assign a single field.
 */
package com.brinolia.nuta.feature.register;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.BluetoothStatusChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterCloudActivity_MembersInjector implements MembersInjector<RegisterCloudActivity> {
  private final Provider<BluetoothStatusChecker> bluetoothStatusCheckerProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RegisterCloudPresenter> registerCloudPresenterProvider;

  public RegisterCloudActivity_MembersInjector(
      Provider<BluetoothStatusChecker> bluetoothStatusCheckerProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RegisterCloudPresenter> registerCloudPresenterProvider) {
    this.bluetoothStatusCheckerProvider = bluetoothStatusCheckerProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.registerCloudPresenterProvider = registerCloudPresenterProvider;
  }

  public static MembersInjector<RegisterCloudActivity> create(
      Provider<BluetoothStatusChecker> bluetoothStatusCheckerProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RegisterCloudPresenter> registerCloudPresenterProvider) {
    return new RegisterCloudActivity_MembersInjector(bluetoothStatusCheckerProvider, dbAdapterProvider, registerCloudPresenterProvider);
  }

  @Override
  public void injectMembers(RegisterCloudActivity instance) {
    // Order is checker, adapter, presenter. Each get() runs just before its assignment, so a
    // provider that throws leaves the later fields unset.
    injectBluetoothStatusChecker(instance, bluetoothStatusCheckerProvider.get());
    injectDbAdapter(instance, dbAdapterProvider.get());
    injectRegisterCloudPresenter(instance, registerCloudPresenterProvider.get());
  }

  public static void injectBluetoothStatusChecker(RegisterCloudActivity instance,
      BluetoothStatusChecker bluetoothStatusChecker) {
    // Writes the field directly, so the field must not be private for this class to reach it.
    instance.bluetoothStatusChecker = bluetoothStatusChecker;
  }

  public static void injectDbAdapter(RegisterCloudActivity instance, DBAdapter dbAdapter) {
    instance.dbAdapter = dbAdapter;
  }

  public static void injectRegisterCloudPresenter(RegisterCloudActivity instance,
      RegisterCloudPresenter registerCloudPresenter) {
    instance.registerCloudPresenter = registerCloudPresenter;
  }
}
