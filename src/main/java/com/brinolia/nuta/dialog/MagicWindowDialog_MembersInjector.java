/*
 * Sets the notificationPresenter field of a MagicWindowDialog, an object created outside this
 * class, from a stored provider.
 */
package com.brinolia.nuta.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MagicWindowDialog_MembersInjector
    implements MembersInjector<MagicWindowDialog> {
  private final Provider<NotificationPresenter> notificationPresenterProvider;

  public MagicWindowDialog_MembersInjector(
      Provider<NotificationPresenter> notificationPresenterProvider) {
    this.notificationPresenterProvider = notificationPresenterProvider;
  }

  public static MembersInjector<MagicWindowDialog> create(
      Provider<NotificationPresenter> notificationPresenterProvider) {
    return new MagicWindowDialog_MembersInjector(notificationPresenterProvider);
  }

  /**
   * Reads the provider on every call and passes the result to the static setter, so injection and
   * a direct call to that setter end in the same field write.
   */
  @Override
  public void injectMembers(MagicWindowDialog instance) {
    injectNotificationPresenter(instance, notificationPresenterProvider.get());
  }

  /**
   * No null check is made, so whatever the caller passes becomes the dialog's presenter.
   */
  public static void injectNotificationPresenter(MagicWindowDialog instance,
      NotificationPresenter notificationPresenter) {
    instance.notificationPresenter = notificationPresenter;
  }
}
