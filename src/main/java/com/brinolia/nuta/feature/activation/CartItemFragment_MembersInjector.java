/*
 * Gives a CartItemFragment its activationNutaposPresenter by asking the stored provider for a
 * value in injectMembers and assigning it through the static setter. This is the only field the
 * injector touches.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CartItemFragment_MembersInjector implements MembersInjector<CartItemFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public CartItemFragment_MembersInjector(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<CartItemFragment> create(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new CartItemFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  /**
   * Calls get once per injection, so each call may yield a fresh presenter, depending on how the
   * provider is bound.
   */
  @Override
  public void injectMembers(CartItemFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Plain field write with no checks; null is stored as is.
   */
  public static void injectActivationNutaposPresenter(CartItemFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}
