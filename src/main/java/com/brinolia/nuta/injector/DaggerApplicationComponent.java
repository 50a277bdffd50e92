/*
 * Builds the application's object graph from one ApplicationModule. The Builder requires the
 * module, the private constructor passes it to initialize, and initialize wires a chain of
 * providers that the public accessors and inject read from. Most providers are wrapped by
 * DoubleCheck, so the first get() calls the module method and every later get() returns that same
 * object for the life of this component. The OkHttpClient and Gson instances are shared by all six
 * network interface providers, and the same InterfaceBackend instance is handed to messaging
 * services through inject.
 */
package com.brinolia.nuta.injector;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.injector.Module.ApplicationModule;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideBluetoothChecker$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideDBAdapter$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideInterfaceBackend$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideInterfaceCRM$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideInterfaceMyNutapos$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideInterfaceVisitNutapos$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideInterfaceWS$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvideLoginHelper$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvidesClient$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvidesContext$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvidesGson$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvidesInterfaceAPI$app_prodReleaseFactory;
import com.brinolia.nuta.injector.Module.ApplicationModule_ProvidesRxBus$app_prodReleaseFactory;
import com.brinolia.nuta.network.InterfaceAPI;
import com.brinolia.nuta.network.InterfaceBackend;
import com.brinolia.nuta.network.InterfaceCRM;
import com.brinolia.nuta.network.InterfaceMyNutapos;
import com.brinolia.nuta.network.InterfaceVisitNutapos;
import com.brinolia.nuta.network.InterfaceWS;
import com.brinolia.nuta.service.CustomFirebaseMessagingService;
import com.brinolia.nuta.service.CustomFirebaseMessagingService_MembersInjector;
import com.brinolia.nuta.utils.BluetoothStatusChecker;
import com.brinolia.nuta.utils.LoginHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Kept so context() and application() can call the module directly, without going through a
   * provider field.
   */
  private ApplicationModule applicationModule;

  /**
   * Not wrapped in DoubleCheck, so each get() calls the module's context method again; the
   * factories below all receive this same provider for their Context argument.
   */
  private Provider<Context> providesContext$app_prodReleaseProvider;

  private Provider<RxBus> providesRxBus$app_prodReleaseProvider;

  /**
   * One cached client, read by every network interface provider, so each interface is built with
   * the identical client instance.
   */
  private Provider<OkHttpClient> providesClient$app_prodReleaseProvider;

  private Provider<Gson> providesGson$app_prodReleaseProvider;

  private Provider<InterfaceAPI> providesInterfaceAPI$app_prodReleaseProvider;

  private Provider<InterfaceBackend> provideInterfaceBackend$app_prodReleaseProvider;

  private Provider<InterfaceWS> provideInterfaceWS$app_prodReleaseProvider;

  private Provider<InterfaceVisitNutapos> provideInterfaceVisitNutapos$app_prodReleaseProvider;

  private Provider<InterfaceMyNutapos> provideInterfaceMyNutapos$app_prodReleaseProvider;

  private Provider<InterfaceCRM> provideInterfaceCRM$app_prodReleaseProvider;

  private Provider<DBAdapter> provideDBAdapter$app_prodReleaseProvider;

  private Provider<BluetoothStatusChecker> provideBluetoothChecker$app_prodReleaseProvider;

  private Provider<LoginHelper> provideLoginHelper$app_prodReleaseProvider;

  /**
   * Private so instances come only from Builder.build(), which has already checked that the module
   * is set.
   */
  private DaggerApplicationComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Only creates provider objects; no module method runs here, because each factory calls its
   * module method only when get() is asked. Order matters: the context provider is assigned first,
   * and the client and Gson providers before the interface providers, because each create call
   * captures the field's current value and would capture null if that dependency were assigned
   * later.
   */
  private void initialize(final Builder builder) {  
    this.applicationModule = builder.applicationModule;
    this.providesContext$app_prodReleaseProvider = ApplicationModule_ProvidesContext$app_prodReleaseFactory.create(builder.applicationModule);
    // DoubleCheck makes the first get() build the client and every later get() return that same
    // client.
    this.providesClient$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvidesClient$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider));
    this.providesGson$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvidesGson$app_prodReleaseFactory.create(builder.applicationModule));
    this.provideInterfaceBackend$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideInterfaceBackend$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    // No other provider here depends on the bus; only rxBus() reads it.
    this.providesRxBus$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvidesRxBus$app_prodReleaseFactory.create(builder.applicationModule));
    this.providesInterfaceAPI$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvidesInterfaceAPI$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    this.provideInterfaceWS$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideInterfaceWS$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    this.provideInterfaceVisitNutapos$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideInterfaceVisitNutapos$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    this.provideInterfaceMyNutapos$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideInterfaceMyNutapos$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    this.provideInterfaceCRM$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideInterfaceCRM$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider, providesClient$app_prodReleaseProvider, providesGson$app_prodReleaseProvider));
    // The DB adapter and the Bluetooth checker take only the Context and are cached the same way
    // as the network providers.
    this.provideDBAdapter$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideDBAdapter$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider));
    this.provideBluetoothChecker$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideBluetoothChecker$app_prodReleaseFactory.create(builder.applicationModule, providesContext$app_prodReleaseProvider));
    // The login helper needs nothing but the module itself.
    this.provideLoginHelper$app_prodReleaseProvider = DoubleCheck.provider(ApplicationModule_ProvideLoginHelper$app_prodReleaseFactory.create(builder.applicationModule));
  }

  /**
   * Calls the module on every call rather than using the context provider; a null result raises
   * NullPointerException with the message below.
   */
  @Override
  public Context context() {
    return Preconditions.checkNotNull(
        applicationModule.providesContext$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Fills the service's backend field with the cached InterfaceBackend, so every injected service
   * receives the identical instance.
   */
  @Override
  public void inject(CustomFirebaseMessagingService service) {
    injectCustomFirebaseMessagingService(service);
  }

  /**
   * Like context(), reads the module directly with no caching and throws NullPointerException if
   * the module returns null.
   */
  @Override
  public Application application() {
    return Preconditions.checkNotNull(
        applicationModule.providesApplication$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * This accessor and the ones after it return cached instances, so two calls to rxBus() give the
   * identical object.
   */
  @Override
  public RxBus rxBus() {
    return providesRxBus$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceAPI InterfaceAPI() {
    return providesInterfaceAPI$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceBackend InterfaceBackend() {
    return provideInterfaceBackend$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceWS InterfaceWS() {
    return provideInterfaceWS$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceVisitNutapos InterfaceVisitNutapos() {
    return provideInterfaceVisitNutapos$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceMyNutapos InterfaceMyNutapos() {
    return provideInterfaceMyNutapos$app_prodReleaseProvider.get();
  }

  @Override
  public InterfaceCRM InterfaceCRM() {
    return provideInterfaceCRM$app_prodReleaseProvider.get();
  }

  @Override
  public DBAdapter DBAdapter() {
    return provideDBAdapter$app_prodReleaseProvider.get();
  }

  @Override
  public Gson Gson() {
    return providesGson$app_prodReleaseProvider.get();
  }

  /**
   * Returns the same client that was passed to each network interface this component builds,
   * because both read one cached provider.
   */
  @Override
  public OkHttpClient OkHttpClient() {
    return providesClient$app_prodReleaseProvider.get();
  }

  @Override
  public BluetoothStatusChecker BluetoothStatusChecker() {
    return provideBluetoothChecker$app_prodReleaseProvider.get();
  }

  @Override
  public LoginHelper LoginHelper() {
    return provideLoginHelper$app_prodReleaseProvider.get();
  }

  /**
   * Sets the backend and then returns the instance it was given; inject ignores that return value.
   */
  private CustomFirebaseMessagingService injectCustomFirebaseMessagingService(CustomFirebaseMessagingService instance) {  
    CustomFirebaseMessagingService_MembersInjector.injectBackendService(instance, provideInterfaceBackend$app_prodReleaseProvider.get());
    return instance;
  }

  /**
   * Holds the single required module until build(). Each build() call makes a new component with
   * its own separate set of singletons.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {  
    }

    public ApplicationComponent build() {  
      // A missing module fails here with IllegalStateException naming the module class, rather
      // than later inside initialize.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {  
      // Passing null throws NullPointerException at once, so build() sees an unset module only
      // when this setter was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
