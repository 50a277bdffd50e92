/*
 * Assigns a ChooseAccountPresenter to the presenter field of a ChooseAccountDialogFragment that
 * has already been created, taking the presenter from the stored provider.
 */
package com.brinolia.nuta.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseAccountDialogFragment_MembersInjector
    implements MembersInjector<ChooseAccountDialogFragment> {
  private final Provider<ChooseAccountPresenter> presenterProvider;

  public ChooseAccountDialogFragment_MembersInjector(
      Provider<ChooseAccountPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChooseAccountDialogFragment> create(
      Provider<ChooseAccountPresenter> presenterProvider) {
    return new ChooseAccountDialogFragment_MembersInjector(presenterProvider);
  }

  /**
   * The provider is read on each injection, so two fragments injected by one injector may get
   * separate presenters or the same one, depending on the binding.
   */
  @Override
  public void injectMembers(ChooseAccountDialogFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This is a plain field write with no check, so a null argument leaves the fragment's presenter
   * null.
   */
  public static void injectPresenter(ChooseAccountDialogFragment instance,
      ChooseAccountPresenter presenter) {
    instance.presenter = presenter;
  }
}
