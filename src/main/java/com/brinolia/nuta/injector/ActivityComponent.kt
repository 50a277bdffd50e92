/*
 * Declares a Dagger component that injects dependencies into the app's activities, fragments and
 * dialogs, plus a few other objects such as an adapter and a repository. Dagger generates the
 * implementation at build time from an ApplicationComponent instance and ActivityModule. A caller
 * hands a screen object to the matching inject overload, which fills that object's @Inject
 * members. Bindings come from ActivityModule and, for application-wide objects, only from the
 * provision methods ApplicationComponent exposes. The @PerActivity scope ties each scoped binding
 * to one component instance, so everything injected by that instance shares those objects.
 */
package com.brinolia.nuta.injector

import android.content.Context

import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialog
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.dialog.SessionQRListDialog
import com.brinolia.nuta.dialog.ShowNotSyncDialog
import com.brinolia.nuta.feature.activation.BoardingActivationFragment
import com.brinolia.nuta.feature.activation.CartAddItemFragment
import com.brinolia.nuta.feature.activation.CartItemFragment
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.activation.HistoryActivationFragment
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.activation.SnapMidtransFragment
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.activation.slide.pembayaran.PembayaranPlaceHolderFragment
import com.brinolia.nuta.feature.activation.slide.second.ActivationSecondPlaceHolderFragment
import com.brinolia.nuta.feature.activation.slide.third.ActivationThirdPlaceHolderFragment
import com.brinolia.nuta.feature.akun.CompanyAccountFragment
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialogOld
import com.brinolia.nuta.feature.cashier.EditTotalDialog
import com.brinolia.nuta.feature.cashier.ListItemFragment
import com.brinolia.nuta.feature.cashier.PaymentFragment
import com.brinolia.nuta.feature.cashier.ReceiptFragment
import com.brinolia.nuta.feature.cashier.ReservationDialog
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.cashierphone.BottomSheetNoteFragment
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.cashierphone.ListItemPhoneFragment
import com.brinolia.nuta.feature.cashierphone.PaymentPhoneFragment
import com.brinolia.nuta.feature.cashierphone.ReceiptPhoneFragment
import com.brinolia.nuta.feature.category.InputCategoryActivity
import com.brinolia.nuta.feature.closeoutlet.CloseOutletActivity
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone
import com.brinolia.nuta.feature.closeoutlet.HistoryOpenCloseOutletActivity
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.customer.HistoryCustomerActivity
import com.brinolia.nuta.feature.customer.InputCustomerActivity
import com.brinolia.nuta.feature.discount.AddDiscountActivity
import com.brinolia.nuta.feature.discount.AddDiscountFragment
import com.brinolia.nuta.feature.discount.DiscountActivity
import com.brinolia.nuta.feature.discount.DiscountMainFragment
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.finance.FinanceFragment
import com.brinolia.nuta.feature.finance.FinanceInFragment
import com.brinolia.nuta.feature.finance.FinanceLeftFragment
import com.brinolia.nuta.feature.finance.FinanceOutFragment
import com.brinolia.nuta.feature.financephone.FinanceInPhoneFragment
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.item.IngredientItemDialog
import com.brinolia.nuta.feature.item.IngredientModifierDialog
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.item.InputMainFragment
import com.brinolia.nuta.feature.item.InputModifierFragment
import com.brinolia.nuta.feature.item.InputVariantFragment
import com.brinolia.nuta.feature.item.MarkupProductSellTypeDialog
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.order.PageOrderFragment
import com.brinolia.nuta.feature.order.SplitOrderActivity
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.feature.profile.ProfileActivity
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.feature.report.ReportAccountFragment
import com.brinolia.nuta.feature.report.ReportCategoryFragment
import com.brinolia.nuta.feature.report.ReportFragment
import com.brinolia.nuta.feature.report.ReportLeftFragment
import com.brinolia.nuta.feature.report.ReportPaymentFragment
import com.brinolia.nuta.feature.report.ReportPaymentMethodFragment
import com.brinolia.nuta.feature.report.ReportPurchaseFragment
import com.brinolia.nuta.feature.report.ReportSaleTypeFragment
import com.brinolia.nuta.feature.report.ReportSellFragment
import com.brinolia.nuta.feature.report.ReportStockCardFragment
import com.brinolia.nuta.feature.report.ReportStockFragment
import com.brinolia.nuta.feature.report.ReportStockMutationFragment
import com.brinolia.nuta.feature.report.itemstok.ItemStokActivity
import com.brinolia.nuta.feature.reportphone.ReportAccountPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportCategoryPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportSellPhoneFragment
import com.brinolia.nuta.feature.setting.SettingCashierFragment
import com.brinolia.nuta.feature.setting.SettingDiscountFragment
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.feature.setting.SettingLayoutNotaFragment
import com.brinolia.nuta.feature.setting.SettingLeftFragment
import com.brinolia.nuta.feature.setting.SettingModuleFragment
import com.brinolia.nuta.feature.setting.SettingNutacloudFragment
import com.brinolia.nuta.feature.setting.SettingPrintFragment
import com.brinolia.nuta.feature.setting.SettingResetDataFragment
import com.brinolia.nuta.feature.setting.SettingStatusFragment
import com.brinolia.nuta.feature.setting.SettingStockFragment
import com.brinolia.nuta.feature.setting.SettingSupportFragment
import com.brinolia.nuta.feature.setting.SettingTableFragment
import com.brinolia.nuta.feature.setting.SettingTaxFragment
import com.brinolia.nuta.feature.setting.SettingTypePaymentFragment
import com.brinolia.nuta.feature.setting.SettingTypeSellFragment
import com.brinolia.nuta.feature.setting.activation.AdditionalItemFragment
import com.brinolia.nuta.feature.setting.activation.SettingPerTransactionFragment
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment
import com.brinolia.nuta.feature.slide.PlaceholderFragment
import com.brinolia.nuta.feature.slide.RegisterSuccessPlaceholderFragment
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.StokLeftFragment
import com.brinolia.nuta.feature.stock.input.InputItemStockActivity
import com.brinolia.nuta.feature.stock.input.InputMainStockFragment
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment
import com.brinolia.nuta.feature.stock.purchase.EditPurchaseDialog
import com.brinolia.nuta.feature.stock.purchase.PurchaseFragment
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog
import com.brinolia.nuta.feature.stock.stockopname.InputStockOpnameItemActivity
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockFragment
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnameFragment
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import com.brinolia.nuta.feature.supplier.SupplierActivity
import com.brinolia.nuta.feature.table.AddAreaActivity
import com.brinolia.nuta.feature.table.AddTableActivity
import com.brinolia.nuta.feature.table.PickerTableActivity
import com.brinolia.nuta.feature.tax.AddTaxActivity
import com.brinolia.nuta.feature.tax.AddTaxFragment
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity
import com.brinolia.nuta.feature.useraccess.AccessFragment
import com.brinolia.nuta.feature.useraccess.RuleFragment
import com.brinolia.nuta.feature.useraccess.UserFragment
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.injector.Annotation.PerActivity
import com.brinolia.nuta.injector.Module.ActivityModule

import dagger.Component

@PerActivity
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(ActivityModule::class))
interface ActivityComponent {

    @ActivityContext fun context() : Context

    fun inject(splash : LauncherActivity)

    //region AUTH

    fun inject(login : LoginActivity)

    //endregion

    //region ACTIVATION

    fun inject(activation : FragmentActivation)

    /**
     * Each slide fragment gets its own overload. If only a shared base type were listed, members
     * declared in the concrete slide class would stay unset.
     */
    fun inject(slideSatu : PembayaranPlaceHolderFragment)

    fun inject(slideDua : ActivationSecondPlaceHolderFragment)

    fun inject(slideThreeFragment: ActivationThirdPlaceHolderFragment)

    fun inject(productOptionCard: ProductOptionCard)

    fun inject(dialog : CartAddItemFragment)

    fun inject(dialog : CartItemFragment)

    fun inject(dialog : VoucherDialog)

    fun inject(dialog : SnapMidtransFragment)

    fun inject(historyActivation : HistoryActivationFragment)

    fun inject(boardingActivation : BoardingActivationFragment)

    fun inject(bankAccountDialog: BankAccountDialog)
    //endregion

    //region SETTING

    fun inject(fragment : SettingFragment)

    fun inject(fragment : SettingLeftFragment)

    /**
     * A nested class is referenced through its outer class, and Dagger generates a members
     * injector for it like for any top-level class. Whoever creates the adapter must call this
     * overload on it before its injected members are read.
     */
    fun inject(adapter : SettingModuleFragment.AdapterModule)

    fun inject(fragment : SettingStatusFragment)

    fun inject(fragment : SettingNutacloudFragment)

    fun inject(fragment : SettingSupportFragment)

    fun inject(fragment : SettingTableFragment)

    fun inject(fragment : SettingTypeSellFragment)

    fun inject(fragment : SettingStockFragment)

    fun inject(fragment : SettingResetDataFragment)

    fun inject(fragment : SettingPrintFragment)

    fun inject(fragment : SettingLayoutNotaFragment)

    fun inject(fragment : SettingDiscountFragment)

    fun inject(fragment : SettingTaxFragment)

    fun inject(fragment : SettingTypePaymentFragment)

    fun inject(fragment: SettingCashierFragment)

    fun inject(settingPhoneFragment: SettingPhoneFragment)
    //endregion

    //region HOME
    fun inject(mainActivity: MainActivity)

    //endregion

    //region PROFILE

    fun inject(profileActivity: ProfileActivity)

    //endregion

    // region Account

    fun inject(companyAccountFragment: CompanyAccountFragment)

    /**
     * A dialog fragment restored by the framework is a new object, so the inject call has to run
     * again on it. Injected values are not carried over from the old instance.
     */
    fun inject(chooseAccountDialogFragment: ChooseAccountDialogFragment)

    /**
     * This setting.activation fragment sits under the Account region. Regions are only editor
     * folding markers, so they change nothing in the generated component, and the order of
     * overloads does not matter to Dagger.
     */
    fun inject(fragment : SettingPerTransactionFragment)

    fun inject(financeInFragment: FinanceInFragment)

    fun inject(loyaltyMemberFragment: LoyaltyMemberFragment)

    fun inject(financeOutFragment: FinanceOutFragment)

    fun inject(financeLeftFragment: FinanceLeftFragment)

    fun inject(fragment : FinanceFragment)

    fun inject(financePhoneIn: FinanceInPhoneFragment)

    fun inject(financePhoneOut: FinanceOutPhoneFragment)

    fun inject(eskalasiDialog: EskalasiDialog)

    fun inject(statusNutaposFragment: StatusNutaposFragment)

    //endregion

    //region Modal

    fun inject(pickerTableActivity : PickerTableActivity)

    fun inject(activity : ShareReceiptActivity)

    /**
     * Two overloads share the parameter name infoNotifDialog without clashing, because Kotlin and
     * Dagger tell overloads apart by parameter type alone. Parameter names have no effect on
     * injection.
     */
    fun inject(infoNotifDialog: NotificationFragment)

    fun inject(infoNotifDialog: MagicWindowDialog)

    fun inject(fragment : AdditionalItemFragment)

    fun inject(additionalFeatureNotificationDialog: AdditionalFeatureNotificationDialog)

    fun inject(dialog : QRCodeDialog)

    fun inject(dialog: ShowNotSyncDialog)

    fun inject(dialog : PilihCetakUlangDialog)

    fun inject(dialog : MarkupProductSellTypeDialog)

    fun inject(dialog: SessionQRListDialog)
    //endregion

    //region PRODUCT

    fun inject(produkActivity : ItemStokActivity)

    fun inject(inputItemActivity : InputItemActivity)

    fun inject(inputModifierFragment: InputModifierFragment)

    fun inject(inputMainFragment: InputMainFragment)

    fun inject(inputVariantFragment: InputVariantFragment)

    fun inject(discountActivity: DiscountActivity)

    fun inject(addDiscountActivity: AddDiscountActivity)

    /**
     * An activity and the fragments it hosts each need their own inject call, because injecting
     * the activity does not reach the fragments inside it.
     */
    fun inject(fragment: AddDiscountFragment)

    fun inject(discountMainFragment: DiscountMainFragment)

    fun inject(fragment : DiscountPhoneFragment)

    fun inject(activity : AddTypeSellActivity)

    fun inject(activityAddTax: AddTaxActivity)

    fun inject(activityAddTaxFragment: AddTaxFragment)

    //endregion

    //region REPORT

    fun inject(fragment : ReportFragment)

    fun inject(fragment : ReportLeftFragment)

    fun inject(fragment : ReportCategoryFragment)

    fun inject(fragment : ReportPaymentFragment)

    fun inject(fragment : ReportAccountFragment)

    fun inject(fragment : ReportSellFragment)

    fun inject(fragment : ReportStockCardFragment)

    fun inject(fragment : ReportPaymentMethodFragment)

    fun inject(fragment : ReportStockFragment)

    fun inject(fragment : ReportStockMutationFragment)

    fun inject(fragment : ReportPurchaseFragment)

    fun inject(fragment : ReportSaleTypeFragment)

    fun inject(fragment : ReportSellPhoneFragment)

    fun inject(fragment: ReportCategoryPhoneFragment)

    fun inject(fragment: ReportAccountPhoneFragment)

    fun inject(dialog : EditTransactionDialog)
    //endregion

    //region HISTORY

    fun inject(fragment : HistoryListFragment)

    fun inject(fragment : HistoryListPhoneFragment)

    //endregion

    //region CASHIER

    fun inject(fragment : ListItemFragment)

    fun inject(fragment : CashierFragment)

    fun inject(fragment : PaymentFragment)

    fun inject(fragment : ReceiptFragment)

    fun inject(fragment : ChooseSaleTypeDialog)

    fun inject(fragment : ChooseVariantDialog)

    /**
     * Removing this overload turns any remaining inject call on ChooseVariantDialogOld into a
     * compile error, or into partial injection if an overload for one of its supertypes exists.
     */
    fun inject(fragment : ChooseVariantDialogOld)

    fun inject(dialog : EditTotalDialog)

    fun inject(dialog : ReservationDialog)

    fun inject(dialog : IngredientItemDialog)

    fun inject(dialog: IngredientModifierDialog)

    fun inject(fragment : OrderActivity)

    fun inject(fragment : PageOrderFragment)

    fun inject(dialog: SplitOrderActivity)
    //endregion

    //region CASHIER PHONE

    fun inject(fragment : CashierPhoneFragment)

    /**
     * The phone fragments are separate types from the fragments in the CASHIER region, so
     * injecting one never fills the other, even where they request the same bindings.
     */
    fun inject(fragment : ListItemPhoneFragment)

    fun inject(fragment : PaymentPhoneFragment)

    fun inject(fragment : ReceiptPhoneFragment)

    fun inject(fragment: BottomSheetNoteFragment)
    //endregion

    //region CATEGORY

    fun inject(category : InputCategoryActivity)

    //endregion

    //region CUSTOMER

    fun inject(akun : CustomerActivity)

    fun inject(akun : InputCustomerActivity)

    fun inject(history : HistoryCustomerActivity)

    //endregion

    //region STOCK
    fun inject(fragment : StokFragment)

    fun inject(fragment : StokLeftFragment)

    fun inject(fragment : ListItemPurchaseFragment)

    fun inject(fragment : InputItemStockActivity)

    fun inject(fragment : InputMainStockFragment)

    fun inject(fragment : PurchaseFragment)

    fun inject(fragment : PaymentStockFragment)

    fun inject(fragment : ReceiptPurchaseFragment)

    fun inject(dialog : EditPurchaseDialog)

    fun inject(fragment : StockOpnameFragment)

    fun inject(fragment : ListItemStockFragment)

    fun inject(fragment : InputStockOpnameItemActivity)

    /**
     * This type is written fully qualified because the import of InputMainFragment refers to the
     * class in the item package, used by an overload further up. The two are different classes, so
     * both overloads coexist.
     */
    fun inject(fragment : com.brinolia.nuta.feature.stock.stockopname.InputMainFragment)

    fun inject(fragment : ReceiptStockOpnameFragment)

    fun inject(dialog : EditStockOpnameDialog)

    //endregion

    //region TABLE
    fun inject(dialog : AddTableActivity)

    fun inject(dialog: AddAreaActivity)
    //endregion

    //region CLOSE OUTLET

    fun inject(fragment : OpenOutletActivity)

    fun inject(fragment : CloseOutletActivity)

    fun inject(activity : HistoryOpenCloseOutletActivity)


    fun inject(fragment : CloseOutletPhone)
    //endregion

    //region SUPPLIER

    fun inject(supplierActivity: SupplierActivity)
    //endregion

    //region USER
    fun inject(fragment : UserFragment)

    fun inject(fragment: AccessFragment)

    fun inject(fragment : RuleFragment)


    //endregion

    //region REPOSITORY
    fun inject(repository: CustomPriceRepository)
    //endregion

    // REGISTER
    fun inject(registerCloudActivity: RegisterCloudActivity)

    fun inject(placeholderFragment: PlaceholderFragment)

    fun inject(registerSuccessPlaceholderFragment: RegisterSuccessPlaceholderFragment)

    fun inject(waitressActivity: WaitressActivity)

    // PRESENCES
    fun inject(attendanceActivity: PresenceActivity)
}
