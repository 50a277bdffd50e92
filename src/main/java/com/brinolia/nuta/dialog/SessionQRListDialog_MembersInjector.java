/*
 * Assigns a SessionQRListPresenter to the sessionQRListPresenter field of an existing
 * SessionQRListDialog, taking the presenter from a provider kept since construction.
 */
package com.brinolia.nuta.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionQRListDialog_MembersInjector
    implements MembersInjector<SessionQRListDialog> {
  private final Provider<SessionQRListPresenter> sessionQRListPresenterProvider;

  public SessionQRListDialog_MembersInjector(
      Provider<SessionQRListPresenter> sessionQRListPresenterProvider) {
    this.sessionQRListPresenterProvider = sessionQRListPresenterProvider;
  }

  public static MembersInjector<SessionQRListDialog> create(
      Provider<SessionQRListPresenter> sessionQRListPresenterProvider) {
    return new SessionQRListDialog_MembersInjector(sessionQRListPresenterProvider);
  }

  /**
   * The provider is read only here, not in the constructor, so one presenter is obtained per
   * injected dialog.
   */
  @Override
  public void injectMembers(SessionQRListDialog instance) {
    injectSessionQRListPresenter(instance, sessionQRListPresenterProvider.get());
  }

  /**
   * This method is static, so the field can be set with a presenter that is already built, for
   * example one made by SessionQRListPresenter_Factory, without creating an injector.
   */
  public static void injectSessionQRListPresenter(SessionQRListDialog instance,
      SessionQRListPresenter sessionQRListPresenter) {
    instance.sessionQRListPresenter = sessionQRListPresenter;
  }
}
