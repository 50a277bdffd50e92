/*
 * Injects a PresencePresenter into a PresenceActivity. injectMembers asks the provider for an
 * instance on every call and passes it to injectPresencePresenter, which writes it into the
 * activity's presencePresenter field. The static create and injectPresencePresenter let callers
 * build the injector or set the field directly.
 */
package com.brinolia.nuta.feature.presence;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresenceActivity_MembersInjector implements MembersInjector<PresenceActivity> {
  private final Provider<PresencePresenter> presencePresenterProvider;

  public PresenceActivity_MembersInjector(
      Provider<PresencePresenter> presencePresenterProvider) {
    this.presencePresenterProvider = presencePresenterProvider;
  }

  public static MembersInjector<PresenceActivity> create(
      Provider<PresencePresenter> presencePresenterProvider) {
    return new PresenceActivity_MembersInjector(presencePresenterProvider);
  }

  @Override
  public void injectMembers(PresenceActivity instance) {
    injectPresencePresenter(instance, presencePresenterProvider.get());
  }

  public static void injectPresencePresenter(PresenceActivity instance,
      PresencePresenter presencePresenter) {
    instance.presencePresenter = presencePresenter;
  }
}
