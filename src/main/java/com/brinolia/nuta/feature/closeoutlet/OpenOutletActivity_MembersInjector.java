/*
 * Places an OpenOutletPresenter into an existing OpenOutletActivity. The provider is held from
 * construction, and injectMembers reads it once and forwards the value to the static setter that
 * writes the openOutletPresenter field.
 */
package com.brinolia.nuta.feature.closeoutlet;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenOutletActivity_MembersInjector
    implements MembersInjector<OpenOutletActivity> {
  private final Provider<OpenOutletPresenter> openOutletPresenterProvider;

  public OpenOutletActivity_MembersInjector(
      Provider<OpenOutletPresenter> openOutletPresenterProvider) {
    this.openOutletPresenterProvider = openOutletPresenterProvider;
  }

  public static MembersInjector<OpenOutletActivity> create(
      Provider<OpenOutletPresenter> openOutletPresenterProvider) {
    return new OpenOutletActivity_MembersInjector(openOutletPresenterProvider);
  }

  @Override
  public void injectMembers(OpenOutletActivity instance) {
    injectOpenOutletPresenter(instance, openOutletPresenterProvider.get());
  }

  /**
   * Can be called on its own to supply a presenter directly. The field must be reachable from this
   * package for the assignment to compile.
   */
  public static void injectOpenOutletPresenter(OpenOutletActivity instance,
      OpenOutletPresenter openOutletPresenter) {
    instance.openOutletPresenter = openOutletPresenter;
  }
}
