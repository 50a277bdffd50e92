/*
 * Builds the object graph for the payment UI screens and fills the dependencies of each screen
 * activity. builder() returns a Builder that requires an application Context before build().
 * build() creates new CoreModule and UtilModule instances and passes them to UiKitComponentImpl,
 * whose constructor wires every provider field in initialize(). Each inject overload forwards its
 * activity to a private helper. For twelve of the thirteen activity types, the helper sets a
 * DaggerViewModelFactory over a class-to-provider map of thirteen view models. WalletActivity
 * instead gets a WalletViewModel instance built on the spot.
 */
package com.lorsaria.sdk.uikit.internal.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.lorsaria.sdk.corekit.SnapCore;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.DaggerViewModelFactory;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.UtilModule;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.UtilModule_ProvideBarcodeEncoderFactory;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.UtilModule_ProvideDateTimeUtilFactory;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.UtilModule_ProvideErrorCardFactory;
import com.lorsaria.sdk.uikit.internal.di.viewmodel.UtilModule_ProvideSnapCreditCardUtilFactory;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferDetailActivity;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferDetailActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferDetailViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferDetailViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferListActivity;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferListActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferListViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.banktransfer.BankTransferListViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.conveniencestore.ConvenienceStoreActivity;
import com.lorsaria.sdk.uikit.internal.presentation.conveniencestore.ConvenienceStoreActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.conveniencestore.ConvenienceStoreViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.conveniencestore.ConvenienceStoreViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.creditcard.CreditCardActivity;
import com.lorsaria.sdk.uikit.internal.presentation.creditcard.CreditCardActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.creditcard.CreditCardViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.creditcard.CreditCardViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.DirectDebitActivity;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.DirectDebitActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.DirectDebitViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.DirectDebitViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobPaymentActivity;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobPaymentActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobPaymentViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobPaymentViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobSelectionActivity;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobSelectionActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobSelectionViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.directdebit.UobSelectionViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.errorcard.ErrorCard;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.DeepLinkActivity;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.DeepLinkActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.DeepLinkViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.DeepLinkViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.WalletActivity;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.WalletActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.WalletViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.ewallet.WalletViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.loadingpayment.LoadingPaymentActivity;
import com.lorsaria.sdk.uikit.internal.presentation.loadingpayment.LoadingPaymentActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.loadingpayment.LoadingPaymentViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.loadingpayment.LoadingPaymentViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.paylater.PayLaterActivity;
import com.lorsaria.sdk.uikit.internal.presentation.paylater.PayLaterActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.paylater.PayLaterViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.paylater.PayLaterViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.paymentoption.PaymentOptionActivity;
import com.lorsaria.sdk.uikit.internal.presentation.paymentoption.PaymentOptionActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.paymentoption.PaymentOptionViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.paymentoption.PaymentOptionViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.presentation.statusscreen.SuccessScreenActivity;
import com.lorsaria.sdk.uikit.internal.presentation.statusscreen.SuccessScreenActivity_MembersInjector;
import com.lorsaria.sdk.uikit.internal.presentation.statusscreen.SuccessScreenViewModel;
import com.lorsaria.sdk.uikit.internal.presentation.statusscreen.SuccessScreenViewModel_Factory;
import com.lorsaria.sdk.uikit.internal.util.BarcodeEncoder;
import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;
import com.lorsaria.sdk.uikit.internal.util.SnapCreditCardUtil;

import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class DaggerUiKitComponent {
  // The class cannot be instantiated; builder() is the only way to obtain a component.
  private DaggerUiKitComponent() {
  }

  // Each call returns a new Builder, so every build produces a separate graph with its own module
  // instances.
  public static UiKitComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements UiKitComponent.Builder {
    /**
     * Stays null until applicationContext() is called, and build() refuses to proceed while it is
     * null.
     */
    private Context applicationContext;

    @Override
    public Builder applicationContext(Context applicationContext) {
      // A null argument throws NullPointerException here, at the setter, rather than later at
      // build().
      this.applicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public UiKitComponent build() {
      // Throws IllegalStateException naming Context when applicationContext() was never called, so
      // a component cannot exist without a context.
      Preconditions.checkBuilderRequirement(applicationContext, Context.class);
      // Both modules are created here for each build, so the caller supplies only the context and
      // cannot pass in its own modules.
      return new UiKitComponentImpl(new CoreModule(), new UtilModule(), applicationContext);
    }
  }

  private static final class UiKitComponentImpl implements UiKitComponent {
    /**
     * Kept so that walletViewModel() can call the static provide method with this exact module
     * each time an activity is injected.
     */
    private final CoreModule coreModule;

    private final UiKitComponentImpl uiKitComponentImpl = this;

    /**
     * Kept for walletViewModel(). The factories built in initialize() are given this same
     * UtilModule instance.
     */
    private final UtilModule utilModule;

    /**
     * The SnapCore provider is the factory from CoreModule_ProvideSnapCoreFactory. It keeps no
     * cached value, so every get() calls CoreModule.provideSnapCore() again. Whether callers share
     * one SnapCore therefore depends on what that module method returns.
     */
    private Provider<SnapCore> provideSnapCoreProvider;

    private Provider<DateTimeUtil> provideDateTimeUtilProvider;

    private Provider<SnapCreditCardUtil> provideSnapCreditCardUtilProvider;

    private Provider<ErrorCard> provideErrorCardProvider;

    private Provider<BarcodeEncoder> provideBarcodeEncoderProvider;

    /**
     * The view model provider fields are assigned once, in initialize(), during construction.
     * After that they are only read when mapOfClassOfAndProviderOfViewModel() builds its map.
     */
    private Provider<BankTransferDetailViewModel> bankTransferDetailViewModelProvider;

    /**
     * This provider goes into the map like the others. WalletActivity does not use it, however:
     * injectWalletActivity builds its view model through walletViewModel().
     */
    private Provider<WalletViewModel> walletViewModelProvider;

    private Provider<CreditCardViewModel> creditCardViewModelProvider;

    private Provider<DirectDebitViewModel> directDebitViewModelProvider;

    private Provider<UobPaymentViewModel> uobPaymentViewModelProvider;

    private Provider<UobSelectionViewModel> uobSelectionViewModelProvider;

    private Provider<PayLaterViewModel> payLaterViewModelProvider;

    private Provider<ConvenienceStoreViewModel> convenienceStoreViewModelProvider;

    private Provider<SuccessScreenViewModel> successScreenViewModelProvider;

    private Provider<DeepLinkViewModel> deepLinkViewModelProvider;

    private Provider<LoadingPaymentViewModel> loadingPaymentViewModelProvider;

    private Provider<PaymentOptionViewModel> paymentOptionViewModelProvider;

    private Provider<BankTransferListViewModel> bankTransferListViewModelProvider;

    private UiKitComponentImpl(CoreModule coreModuleParam, UtilModule utilModuleParam,
        Context applicationContextParam) {
      this.coreModule = coreModuleParam;
      this.utilModule = utilModuleParam;
      // initialize() runs inside the constructor, so every provider field is set before any inject
      // call or map build can read it. Reading the fields earlier would put null providers into
      // the map.
      initialize(coreModuleParam, utilModuleParam, applicationContextParam);
    }

    /**
     * Builds a new map on every call; nothing is cached between calls. The capacity of 13 matches
     * the thirteen put calls. The raw Provider casts let each typed provider sit under the shared
     * Provider<ViewModel> value type. A new view model needs four things: a provider field, its
     * assignment in initialize(), a put here and a raised capacity.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(13).put(BankTransferDetailViewModel.class, (Provider) bankTransferDetailViewModelProvider).put(WalletViewModel.class, (Provider) walletViewModelProvider).put(CreditCardViewModel.class, (Provider) creditCardViewModelProvider).put(DirectDebitViewModel.class, (Provider) directDebitViewModelProvider).put(UobPaymentViewModel.class, (Provider) uobPaymentViewModelProvider).put(UobSelectionViewModel.class, (Provider) uobSelectionViewModelProvider).put(PayLaterViewModel.class, (Provider) payLaterViewModelProvider).put(ConvenienceStoreViewModel.class, (Provider) convenienceStoreViewModelProvider).put(SuccessScreenViewModel.class, (Provider) successScreenViewModelProvider).put(DeepLinkViewModel.class, (Provider) deepLinkViewModelProvider).put(LoadingPaymentViewModel.class, (Provider) loadingPaymentViewModelProvider).put(PaymentOptionViewModel.class, (Provider) paymentOptionViewModelProvider).put(BankTransferListViewModel.class, (Provider) bankTransferListViewModelProvider).build();
    }

    /**
     * Each injection gets its own factory wrapping a freshly built map. The providers inside that
     * map are the same field instances for every activity.
     */
    private DaggerViewModelFactory daggerViewModelFactory() {
      return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Creates a new WalletViewModel on each call by calling the module provide methods directly,
     * without going through walletViewModelProvider. A null SnapCore from CoreModule throws
     * NullPointerException in provideSnapCore before the constructor runs.
     */
    private WalletViewModel walletViewModel() {
      return new WalletViewModel(CoreModule_ProvideSnapCoreFactory.provideSnapCore(coreModule), UtilModule_ProvideDateTimeUtilFactory.provideDateTimeUtil(utilModule));
    }

    private void initialize(final CoreModule coreModuleParam, final UtilModule utilModuleParam,
        final Context applicationContextParam) {
      // Order matters throughout this method. A provider passed to a _Factory.create call must
      // already be assigned. Otherwise the view model provider captures null and fails only when
      // the map is read. The two shared providers are therefore set first, because almost every
      // factory below takes them.
      this.provideSnapCoreProvider = CoreModule_ProvideSnapCoreFactory.create(coreModuleParam);
      this.provideDateTimeUtilProvider = UtilModule_ProvideDateTimeUtilFactory.create(utilModuleParam);
      this.bankTransferDetailViewModelProvider = BankTransferDetailViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      this.walletViewModelProvider = WalletViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      // The credit-card util and error-card providers are assigned just before the credit-card
      // view model provider, which takes both along with SnapCore and DateTimeUtil.
      this.provideSnapCreditCardUtilProvider = UtilModule_ProvideSnapCreditCardUtilFactory.create(utilModuleParam);
      this.provideErrorCardProvider = UtilModule_ProvideErrorCardFactory.create(utilModuleParam);
      this.creditCardViewModelProvider = CreditCardViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider, provideSnapCreditCardUtilProvider, provideErrorCardProvider);
      this.directDebitViewModelProvider = DirectDebitViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      this.uobPaymentViewModelProvider = UobPaymentViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      this.uobSelectionViewModelProvider = UobSelectionViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      this.payLaterViewModelProvider = PayLaterViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider);
      // Set before the convenience-store provider, the only one here that takes the barcode
      // encoder. That provider also reuses the error-card provider created earlier.
      this.provideBarcodeEncoderProvider = UtilModule_ProvideBarcodeEncoderFactory.create(utilModuleParam);
      this.convenienceStoreViewModelProvider = ConvenienceStoreViewModel_Factory.create(provideSnapCoreProvider, provideDateTimeUtilProvider, provideErrorCardProvider, provideBarcodeEncoderProvider);
      // This and the four view models after it depend on the SnapCore provider alone.
      this.successScreenViewModelProvider = SuccessScreenViewModel_Factory.create(provideSnapCoreProvider);
      this.deepLinkViewModelProvider = DeepLinkViewModel_Factory.create(provideSnapCoreProvider);
      this.loadingPaymentViewModelProvider = LoadingPaymentViewModel_Factory.create(provideSnapCoreProvider);
      this.paymentOptionViewModelProvider = PaymentOptionViewModel_Factory.create(provideSnapCoreProvider);
      this.bankTransferListViewModelProvider = BankTransferListViewModel_Factory.create(provideSnapCoreProvider);
    }

    /**
     * Every inject overload only forwards to its private helper and ignores the helper's return
     * value. An activity type without an overload here receives nothing from this component.
     */
    @Override
    public void inject(BankTransferDetailActivity bankTransferDetailActivity) {
      injectBankTransferDetailActivity(bankTransferDetailActivity);
    }

    @Override
    public void inject(WalletActivity walletActivity) {
      injectWalletActivity(walletActivity);
    }

    @Override
    public void inject(DeepLinkActivity deepLinkActivity) {
      injectDeepLinkActivity(deepLinkActivity);
    }

    @Override
    public void inject(CreditCardActivity creditCardActivity) {
      injectCreditCardActivity(creditCardActivity);
    }

    @Override
    public void inject(DirectDebitActivity directDebitActivity) {
      injectDirectDebitActivity(directDebitActivity);
    }

    @Override
    public void inject(UobPaymentActivity uobPaymentActivity) {
      injectUobPaymentActivity(uobPaymentActivity);
    }

    @Override
    public void inject(UobSelectionActivity uobSelectionActivity) {
      injectUobSelectionActivity(uobSelectionActivity);
    }

    @Override
    public void inject(PayLaterActivity payLaterActivity) {
      injectPayLaterActivity(payLaterActivity);
    }

    @Override
    public void inject(ConvenienceStoreActivity convenienceStoreActivity) {
      injectConvenienceStoreActivity(convenienceStoreActivity);
    }

    @Override
    public void inject(SuccessScreenActivity successScreenActivity) {
      injectSuccessScreenActivity(successScreenActivity);
    }

    @Override
    public void inject(LoadingPaymentActivity loadingPaymentActivity) {
      injectLoadingPaymentActivity(loadingPaymentActivity);
    }

    @Override
    public void inject(PaymentOptionActivity paymentOptionActivity) {
      injectPaymentOptionActivity(paymentOptionActivity);
    }

    @Override
    public void inject(BankTransferListActivity bankTransferListActivity) {
      injectBankTransferListActivity(bankTransferListActivity);
    }

    /**
     * Sets the activity's field through its members injector. The factory it receives reaches all
     * thirteen view models in the map, not only BankTransferDetailViewModel.
     */
    private BankTransferDetailActivity injectBankTransferDetailActivity(
        BankTransferDetailActivity instance) {
      BankTransferDetailActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }

    /**
     * Unlike every other screen here, WalletActivity receives a finished view model instance
     * rather than a factory. Each injection of a WalletActivity gets its own new WalletViewModel.
     */
    private WalletActivity injectWalletActivity(WalletActivity instance) {
      WalletActivity_MembersInjector.injectViewModel(instance, walletViewModel());
      return instance;
    }

    private DeepLinkActivity injectDeepLinkActivity(DeepLinkActivity instance) {
      DeepLinkActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private CreditCardActivity injectCreditCardActivity(CreditCardActivity instance) {
      CreditCardActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private DirectDebitActivity injectDirectDebitActivity(DirectDebitActivity instance) {
      // The direct-debit, UOB payment, UOB selection, pay-later, loading and payment-option
      // screens receive the same factory type. They receive it through an injectVmFactory method
      // rather than injectViewModelFactory.
      DirectDebitActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private UobPaymentActivity injectUobPaymentActivity(UobPaymentActivity instance) {
      UobPaymentActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private UobSelectionActivity injectUobSelectionActivity(UobSelectionActivity instance) {
      UobSelectionActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private PayLaterActivity injectPayLaterActivity(PayLaterActivity instance) {
      PayLaterActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private ConvenienceStoreActivity injectConvenienceStoreActivity(
        ConvenienceStoreActivity instance) {
      // The convenience-store screen takes the generic factory as well. That factory reaches the
      // view model wired with the error-card and barcode-encoder providers.
      ConvenienceStoreActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private SuccessScreenActivity injectSuccessScreenActivity(SuccessScreenActivity instance) {
      SuccessScreenActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }

    /**
     * The loading screen gets a fresh factory and map on each injection, like every factory-based
     * screen.
     */
    private LoadingPaymentActivity injectLoadingPaymentActivity(LoadingPaymentActivity instance) {
      LoadingPaymentActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private PaymentOptionActivity injectPaymentOptionActivity(PaymentOptionActivity instance) {
      PaymentOptionActivity_MembersInjector.injectVmFactory(instance, daggerViewModelFactory());
      return instance;
    }

    private BankTransferListActivity injectBankTransferListActivity(
        BankTransferListActivity instance) {
      // Adding a screen means adding an inject overload, a helper like this one and, when the
      // screen uses the factory, a map entry for its view model.
      BankTransferListActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }
  }
}
