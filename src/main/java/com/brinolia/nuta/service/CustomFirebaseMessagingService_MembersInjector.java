/*
 * Sets backendService on a CustomFirebaseMessagingService that already exists, because the system
 * creates the service and Dagger cannot reach it through a constructor. injectMembers takes a
 * value from the provider on every call and hands it to the static injectBackendService. Other
 * code can call injectBackendService directly with a value it already holds. The field is written
 * directly, so it has to stay non-private and non-final.
 */
package com.brinolia.nuta.service;

import com.brinolia.nuta.network.InterfaceBackend;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the backend service field of the messaging service, which the system constructs.
 */
public final class CustomFirebaseMessagingService_MembersInjector
    implements MembersInjector<CustomFirebaseMessagingService> {
  private final Provider<InterfaceBackend> backendServiceProvider;

  public CustomFirebaseMessagingService_MembersInjector(
      Provider<InterfaceBackend> backendServiceProvider) {
    this.backendServiceProvider = backendServiceProvider;
  }

  public static MembersInjector<CustomFirebaseMessagingService> create(
      Provider<InterfaceBackend> backendServiceProvider) {
    return new CustomFirebaseMessagingService_MembersInjector(backendServiceProvider);
  }

  @Override
  public void injectMembers(CustomFirebaseMessagingService instance) {
    injectBackendService(instance, backendServiceProvider.get());
  }

  public static void injectBackendService(CustomFirebaseMessagingService instance,
      InterfaceBackend backendService) {
    instance.backendService = backendService;
  }
}
