/*
 * Fills a LoginActivity's loginPresenter field after construction. injectMembers asks the stored
 * provider for a presenter and passes it to the static setter, which callers can also use on its
 * own.
 */
package com.brinolia.nuta.feature.auth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginPresenter> loginPresenterProvider;

  public LoginActivity_MembersInjector(Provider<LoginPresenter> loginPresenterProvider) {
    this.loginPresenterProvider = loginPresenterProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<LoginPresenter> loginPresenterProvider) {
    return new LoginActivity_MembersInjector(loginPresenterProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectLoginPresenter(instance, loginPresenterProvider.get());
  }

  /**
   * Assigns whatever it is given, null included, and replaces any presenter the field already
   * held.
   */
  public static void injectLoginPresenter(LoginActivity instance,
      LoginPresenter loginPresenter) {
    instance.loginPresenter = loginPresenter;
  }
}
