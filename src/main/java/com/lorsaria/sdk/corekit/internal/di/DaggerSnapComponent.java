/*
 * Assembles the SDK object graph from a builder. The four required inputs (context, merchant URL,
 * merchant client key and log flag) are checked and handed, along with fresh module instances, to
 * SnapComponentImpl, whose initialize wires a provider for every dependency. Three separate HTTP
 * stacks are built, one each for SnapApi, CoreApi and MerchantApi, and each feeds a repository.
 * Those repositories plus EventAnalytics feed the PaymentUsecase. inject(SnapCore) writes a
 * PaymentUsecase and the EventAnalytics into the given SnapCore.
 */
package com.lorsaria.sdk.corekit.internal.di;

import android.content.Context;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.Gson;
import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.corekit.SnapCore_MembersInjector;
import com.lorsaria.sdk.corekit.internal.analytics.EventAnalytics;
import com.lorsaria.sdk.corekit.internal.analytics.MixpanelTracker;
import com.lorsaria.sdk.corekit.internal.data.repository.CoreApiRepository;
import com.lorsaria.sdk.corekit.internal.data.repository.MerchantApiRepository;
import com.lorsaria.sdk.corekit.internal.data.repository.SnapRepository;
import com.lorsaria.sdk.corekit.internal.network.MerchantInterceptor;
import com.lorsaria.sdk.corekit.internal.network.SnapRequestInterceptor;
import com.lorsaria.sdk.corekit.internal.network.restapi.CoreApi;
import com.lorsaria.sdk.corekit.internal.network.restapi.MerchantApi;
import com.lorsaria.sdk.corekit.internal.network.restapi.SnapApi;
import com.lorsaria.sdk.corekit.internal.usecase.PaymentUsecase;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerSnapComponent {
  private DaggerSnapComponent() {
  }

  // Returns a new builder on each call. Components from different builders share nothing, because
  // build() creates new module objects each time.
  public static SnapComponent.Builder builder() {
    return new Builder();
  }

  // Collects the four required inputs. Each setter rejects null immediately and returns the
  // builder for chaining.
  private static final class Builder implements SnapComponent.Builder {
    private Context applicationContext;

    private String merchantUrl;

    private String merchantClientKey;

    /**
     * Kept boxed so that build() can tell "never set" (null) apart from false.
     */
    private Boolean enableLog;

    @Override
    public Builder applicationContext(Context applicationContext) {
      this.applicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public Builder merchantUrl(String merchantUrl) {
      this.merchantUrl = Preconditions.checkNotNull(merchantUrl);
      return this;
    }

    @Override
    public Builder merchantClientKey(String clientKey) {
      this.merchantClientKey = Preconditions.checkNotNull(clientKey);
      return this;
    }

    @Override
    public Builder enableLog(boolean enableLog) {
      // The boolean is autoboxed before the check, so this check cannot fail; only skipping the
      // call to enableLog leaves the field null.
      this.enableLog = Preconditions.checkNotNull(enableLog);
      return this;
    }

    @Override
    public SnapComponent build() {
      // If any of the four setters was not called, its field is still null and
      // checkBuilderRequirement throws IllegalStateException naming the missing type. A component
      // is therefore never built with a missing input.
      Preconditions.checkBuilderRequirement(applicationContext, Context.class);
      Preconditions.checkBuilderRequirement(merchantUrl, String.class);
      Preconditions.checkBuilderRequirement(merchantClientKey, String.class);
      Preconditions.checkBuilderRequirement(enableLog, Boolean.class);
      return new SnapComponentImpl(new UsecaseModule(), new RestClientModule(), new RepositoryModule(), new AnalyticsModule(), applicationContext, merchantUrl, merchantClientKey, enableLog);
    }
  }

  private static final class SnapComponentImpl implements SnapComponent {
    /**
     * Kept as a plain field because paymentUsecase() passes the key directly instead of going
     * through merchantClientKeyProvider.
     */
    private final String merchantClientKey;

    private final SnapComponentImpl snapComponentImpl = this;

    /**
     * The only module stored after construction; the other three are used only inside initialize
     * to create factories.
     */
    private final UsecaseModule usecaseModule;

    private Provider<Context> applicationContextProvider;

    private Provider<String> merchantUrlProvider;

    private Provider<String> merchantClientKeyProvider;

    private Provider<Boolean> enableLogProvider;

    private Provider<Gson> provideGsonProvider;

    private Provider<ChuckerInterceptor> provideChuckInterceptorProvider;

    private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

    private Provider<SnapRequestInterceptor> provideSnapRequestInterceptorProvider;

    private Provider<OkHttpClient> provideSnapOkHttpClientProvider;

    private Provider<Retrofit> provideSnapRetrofitProvider;

    private Provider<SnapApi> provideSnapApiProvider;

    private Provider<SnapRepository> provideSnapRepositoryProvider;

    private Provider<OkHttpClient> provideCoreApiOkHttpClientProvider;

    private Provider<Retrofit> provideCoreApiRetrofitProvider;

    private Provider<CoreApi> provideCoreApiProvider;

    private Provider<CoreApiRepository> provideCardTokenRepositoryProvider;

    private Provider<MerchantInterceptor> provideMerchantInterceptorProvider;

    private Provider<OkHttpClient> provideMerchantOkHttpClientProvider;

    private Provider<Retrofit> provideMerchantRetrofitProvider;

    private Provider<MerchantApi> provideMerchantApiProvider;

    private Provider<MerchantApiRepository> provideMerchantApiRepositoryProvider;

    private Provider<MixpanelTracker> provideMixpanelTrackerProvider;

    private Provider<EventAnalytics> provideEventAnalyticsProvider;

    private SnapComponentImpl(UsecaseModule usecaseModuleParam, RestClientModule restClientModuleParam, RepositoryModule repositoryModuleParam, AnalyticsModule analyticsModuleParam, Context applicationContextParam, String merchantUrlParam, String merchantClientKeyParam, Boolean enableLogParam) {
      this.usecaseModule = usecaseModuleParam;
      this.merchantClientKey = merchantClientKeyParam;
      initialize(usecaseModuleParam, restClientModuleParam, repositoryModuleParam, analyticsModuleParam, applicationContextParam, merchantUrlParam, merchantClientKeyParam, enableLogParam);
    }

    /**
     * Not cached, so every call builds a new PaymentUsecase. The three repositories and the
     * EventAnalytics it receives come from DoubleCheck providers, so every use case from this
     * component shares those same instances.
     */
    private PaymentUsecase paymentUsecase() {
      return UsecaseModule_ProvidePaymentUsecaseFactory.providePaymentUsecase(usecaseModule, provideSnapRepositoryProvider.get(), provideCardTokenRepositoryProvider.get(), provideMerchantApiRepositoryProvider.get(), merchantClientKey, provideEventAnalyticsProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final UsecaseModule usecaseModuleParam,
        final RestClientModule restClientModuleParam, final RepositoryModule repositoryModuleParam,
        final AnalyticsModule analyticsModuleParam, final Context applicationContextParam,
        final String merchantUrlParam, final String merchantClientKeyParam,
        final Boolean enableLogParam) {
      // Order matters here. Each factory stores the provider fields it is given at creation, so a
      // provider must be assigned before any factory that depends on it. Moving a line below its
      // consumer would capture null and fail on the first get().
      this.provideGsonProvider = RestClientModule_ProvideGsonFactory.create(restClientModuleParam);
      // InstanceFactory wraps a caller-supplied value so it can be passed where a Provider is
      // expected; its get() returns that same object every time.
      this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
      this.provideChuckInterceptorProvider = RestClientModule_ProvideChuckInterceptorFactory.create(restClientModuleParam, applicationContextProvider);
      this.enableLogProvider = InstanceFactory.create(enableLogParam);
      this.provideHttpLoggingInterceptorProvider = RestClientModule_ProvideHttpLoggingInterceptorFactory.create(restClientModuleParam, enableLogProvider);
      this.provideSnapRequestInterceptorProvider = RestClientModule_ProvideSnapRequestInterceptorFactory.create(restClientModuleParam);
      // DoubleCheck memoizes: the first get() builds the client and later calls return it. The
      // interceptor providers beneath it are not memoized. For example, the Snap, CoreApi and
      // merchant clients each call the Chucker interceptor provider once, giving up to three
      // ChuckerInterceptor instances per component.
      this.provideSnapOkHttpClientProvider = DoubleCheck.provider(RestClientModule_ProvideSnapOkHttpClientFactory.create(restClientModuleParam, provideChuckInterceptorProvider, provideHttpLoggingInterceptorProvider, provideSnapRequestInterceptorProvider));
      // Gson is also unscoped. The Snap, CoreApi and merchant Retrofit factories each request it
      // once, so each Retrofit may hold its own Gson.
      this.provideSnapRetrofitProvider = DoubleCheck.provider(RestClientModule_ProvideSnapRetrofitFactory.create(restClientModuleParam, provideGsonProvider, provideSnapOkHttpClientProvider));
      this.provideSnapApiProvider = DoubleCheck.provider(RestClientModule_ProvideSnapApiFactory.create(restClientModuleParam, provideSnapRetrofitProvider));
      this.provideSnapRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideSnapRepositoryFactory.create(repositoryModuleParam, provideSnapApiProvider));
      // The CoreApi client gets only the Chucker and logging interceptors, with no third request
      // interceptor, unlike the Snap and merchant clients.
      this.provideCoreApiOkHttpClientProvider = DoubleCheck.provider(RestClientModule_ProvideCoreApiOkHttpClientFactory.create(restClientModuleParam, provideChuckInterceptorProvider, provideHttpLoggingInterceptorProvider));
      this.provideCoreApiRetrofitProvider = DoubleCheck.provider(RestClientModule_ProvideCoreApiRetrofitFactory.create(restClientModuleParam, provideGsonProvider, provideCoreApiOkHttpClientProvider));
      this.provideCoreApiProvider = DoubleCheck.provider(RestClientModule_ProvideCoreApiFactory.create(restClientModuleParam, provideCoreApiRetrofitProvider));
      this.provideCardTokenRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideCardTokenRepositoryFactory.create(repositoryModuleParam, provideCoreApiProvider));
      // The merchant URL and client key are used only by the merchant stack, so they are wrapped
      // here, before its factories are created.
      this.merchantUrlProvider = InstanceFactory.create(merchantUrlParam);
      this.merchantClientKeyProvider = InstanceFactory.create(merchantClientKeyParam);
      this.provideMerchantInterceptorProvider = RestClientModule_ProvideMerchantInterceptorFactory.create(restClientModuleParam, merchantClientKeyProvider);
      this.provideMerchantOkHttpClientProvider = DoubleCheck.provider(RestClientModule_ProvideMerchantOkHttpClientFactory.create(restClientModuleParam, provideChuckInterceptorProvider, provideHttpLoggingInterceptorProvider, provideMerchantInterceptorProvider));
      // Only the merchant Retrofit receives merchantUrl as an input.
      this.provideMerchantRetrofitProvider = DoubleCheck.provider(RestClientModule_ProvideMerchantRetrofitFactory.create(restClientModuleParam, provideGsonProvider, provideMerchantOkHttpClientProvider, merchantUrlProvider));
      this.provideMerchantApiProvider = DoubleCheck.provider(RestClientModule_ProvideMerchantApiFactory.create(restClientModuleParam, provideMerchantRetrofitProvider));
      this.provideMerchantApiRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideMerchantApiRepositoryFactory.create(repositoryModuleParam, provideMerchantApiProvider));
      // The tracker and analytics are memoized, so the EventAnalytics passed to PaymentUsecase and
      // the one set on SnapCore are the same object.
      this.provideMixpanelTrackerProvider = DoubleCheck.provider(AnalyticsModule_ProvideMixpanelTrackerFactory.create(analyticsModuleParam, applicationContextProvider));
      this.provideEventAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideEventAnalyticsFactory.create(analyticsModuleParam, provideMixpanelTrackerProvider));
    }

    @Override
    public void inject(SnapCore sdk) {
      injectSnapCore(sdk);
    }

    /**
     * Sets the use case first, then analytics. Because paymentUsecase() is unscoped, each inject
     * call gives the SnapCore a fresh PaymentUsecase while the analytics object stays the same.
     */
    private SnapCore injectSnapCore(SnapCore instance) {
      SnapCore_MembersInjector.injectPaymentUsecase(instance, paymentUsecase());
      SnapCore_MembersInjector.injectEventAnalytics(instance, provideEventAnalyticsProvider.get());
      return instance;
    }
  }
}
