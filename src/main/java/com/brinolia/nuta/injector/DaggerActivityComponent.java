package com.brinolia.nuta.injector;

import android.content.Context;

import com.brinolia.nuta.LauncherActivity;
import com.brinolia.nuta.LauncherActivity_MembersInjector;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialog;
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialog_MembersInjector;
import com.brinolia.nuta.dialog.BankAccountDialog;
import com.brinolia.nuta.dialog.BankAccountDialog_MembersInjector;
import com.brinolia.nuta.dialog.BankAccountPresenter;
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment;
import com.brinolia.nuta.dialog.ChooseAccountDialogFragment_MembersInjector;
import com.brinolia.nuta.dialog.ChooseAccountPresenter;
import com.brinolia.nuta.dialog.MagicWindowDialog;
import com.brinolia.nuta.dialog.MagicWindowDialog_MembersInjector;
import com.brinolia.nuta.dialog.NotificationPresenter;
import com.brinolia.nuta.dialog.NotificationPresenter_Factory;
import com.brinolia.nuta.dialog.NotificationPresenter_MembersInjector;
import com.brinolia.nuta.dialog.PilihCetakUlangDialog;
import com.brinolia.nuta.dialog.PilihCetakUlangDialog_MembersInjector;
import com.brinolia.nuta.dialog.QRCodeDialog;
import com.brinolia.nuta.dialog.SessionQRListDialog;
import com.brinolia.nuta.dialog.SessionQRListDialog_MembersInjector;
import com.brinolia.nuta.dialog.SessionQRListPresenter;
import com.brinolia.nuta.dialog.ShowNotSyncDialog;
import com.brinolia.nuta.dialog.ShowNotSyncDialog_MembersInjector;
import com.brinolia.nuta.dialog.ShowNotSyncPresenter;
import com.brinolia.nuta.feature.activation.BoardingActivationFragment;
import com.brinolia.nuta.feature.activation.BoardingActivationFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.CartAddItemFragment;
import com.brinolia.nuta.feature.activation.CartAddItemFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.CartItemFragment;
import com.brinolia.nuta.feature.activation.CartItemFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.FragmentActivation;
import com.brinolia.nuta.feature.activation.FragmentActivation_MembersInjector;
import com.brinolia.nuta.feature.activation.HistoryActivationFragment;
import com.brinolia.nuta.feature.activation.HistoryActivationFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.ProductOptionCard;
import com.brinolia.nuta.feature.activation.ProductOptionCard_MembersInjector;
import com.brinolia.nuta.feature.activation.SnapMidtransFragment;
import com.brinolia.nuta.feature.activation.SnapMidtransFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog;
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog_MembersInjector;
import com.brinolia.nuta.feature.activation.slide.pembayaran.PembayaranPlaceHolderFragment;
import com.brinolia.nuta.feature.activation.slide.pembayaran.PembayaranPlaceHolderFragment_MembersInjector;
import com.brinolia.nuta.feature.activation.slide.second.ActivationSecondPlaceHolderFragment;
import com.brinolia.nuta.feature.activation.slide.third.ActivationThirdPlaceHolderFragment;
import com.brinolia.nuta.feature.akun.CompanyAccountFragment;
import com.brinolia.nuta.feature.akun.CompanyAccountFragment_MembersInjector;
import com.brinolia.nuta.feature.auth.LoginActivity;
import com.brinolia.nuta.feature.auth.LoginActivity_MembersInjector;
import com.brinolia.nuta.feature.auth.LoginPresenter;
import com.brinolia.nuta.feature.cashier.CashierFragment;
import com.brinolia.nuta.feature.cashier.CashierFragment_MembersInjector;
import com.brinolia.nuta.feature.cashier.CashierPresenter;
import com.brinolia.nuta.feature.cashier.CashierPresenter_Factory;
import com.brinolia.nuta.feature.cashier.CashierPresenter_MembersInjector;
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog;
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog;
import com.brinolia.nuta.feature.cashier.ChooseVariantDialogOld;
import com.brinolia.nuta.feature.cashier.ChooseVariantDialogOld_MembersInjector;
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog_MembersInjector;
import com.brinolia.nuta.feature.cashier.ChooseVariantPresenter;
import com.brinolia.nuta.feature.cashier.EditTotalDialog;
import com.brinolia.nuta.feature.cashier.EditTotalDialog_MembersInjector;
import com.brinolia.nuta.feature.cashier.ListItemFragment;
import com.brinolia.nuta.feature.cashier.ListItemFragment_MembersInjector;
import com.brinolia.nuta.feature.cashier.ListItemPresenter;
import com.brinolia.nuta.feature.cashier.PaymentFragment;
import com.brinolia.nuta.feature.cashier.PaymentFragment_MembersInjector;
import com.brinolia.nuta.feature.cashier.PaymentPresenter;
import com.brinolia.nuta.feature.cashier.ReceiptFragment;
import com.brinolia.nuta.feature.cashier.ReceiptFragment_MembersInjector;
import com.brinolia.nuta.feature.cashier.ReceiptPresenter;
import com.brinolia.nuta.feature.cashier.ReceiptPresenter_Factory;
import com.brinolia.nuta.feature.cashier.ReceiptPresenter_MembersInjector;
import com.brinolia.nuta.feature.cashier.ReservationDialog;
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity;
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity_MembersInjector;
import com.brinolia.nuta.feature.cashier.ShareReceiptPresenter;
import com.brinolia.nuta.feature.cashierphone.BottomSheetNoteFragment;
import com.brinolia.nuta.feature.cashierphone.BottomSheetNoteFragment_MembersInjector;
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment;
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.cashierphone.CashierPhonePresenter;
import com.brinolia.nuta.feature.cashierphone.CashierPhonePresenter_Factory;
import com.brinolia.nuta.feature.cashierphone.CashierPhonePresenter_MembersInjector;
import com.brinolia.nuta.feature.cashierphone.ListItemPhoneFragment;
import com.brinolia.nuta.feature.cashierphone.ListItemPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.cashierphone.PaymentPhoneFragment;
import com.brinolia.nuta.feature.cashierphone.PaymentPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.cashierphone.ReceiptPhoneFragment;
import com.brinolia.nuta.feature.cashierphone.ReceiptPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.category.InputCategoryActivity;
import com.brinolia.nuta.feature.category.InputCategoryActivity_MembersInjector;
import com.brinolia.nuta.feature.category.InputCategoryPresenter;
import com.brinolia.nuta.feature.closeoutlet.CloseOutletActivity;
import com.brinolia.nuta.feature.closeoutlet.CloseOutletActivity_MembersInjector;
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone;
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone_MembersInjector;
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPresenter;
import com.brinolia.nuta.feature.closeoutlet.HistoryOpenCloseOutletActivity;
import com.brinolia.nuta.feature.closeoutlet.HistoryOpenCloseOutletActivity_MembersInjector;
import com.brinolia.nuta.feature.closeoutlet.HistoryOpenCloseOutletPresenter;
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity;
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity_MembersInjector;
import com.brinolia.nuta.feature.closeoutlet.OpenOutletPresenter;
import com.brinolia.nuta.feature.customer.CustomerActivity;
import com.brinolia.nuta.feature.customer.CustomerActivity_MembersInjector;
import com.brinolia.nuta.feature.customer.CustomerPresenter;
import com.brinolia.nuta.feature.customer.HistoryCustomerActivity;
import com.brinolia.nuta.feature.customer.HistoryCustomerActivity_MembersInjector;
import com.brinolia.nuta.feature.customer.HistoryCustomerPresenter;
import com.brinolia.nuta.feature.customer.InputCustomerActivity;
import com.brinolia.nuta.feature.customer.InputCustomerActivity_MembersInjector;
import com.brinolia.nuta.feature.customer.InputCustomerPresenter;
import com.brinolia.nuta.feature.discount.AddDiscountActivity;
import com.brinolia.nuta.feature.discount.AddDiscountActivity_MembersInjector;
import com.brinolia.nuta.feature.discount.AddDiscountFragment;
import com.brinolia.nuta.feature.discount.AddDiscountFragment_MembersInjector;
import com.brinolia.nuta.feature.discount.AddDiscountPresenter;
import com.brinolia.nuta.feature.discount.DiscountActivity;
import com.brinolia.nuta.feature.discount.DiscountActivity_MembersInjector;
import com.brinolia.nuta.feature.discount.DiscountMainFragment;
import com.brinolia.nuta.feature.discount.DiscountMainFragment_MembersInjector;
import com.brinolia.nuta.feature.discount.DiscountMainPresenter;
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment;
import com.brinolia.nuta.feature.discount.DiscountPresenter;
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog;
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog_MembersInjector;
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;
import com.brinolia.nuta.feature.finance.FinanceFragment;
import com.brinolia.nuta.feature.finance.FinanceFragment_MembersInjector;
import com.brinolia.nuta.feature.finance.FinanceInFragment;
import com.brinolia.nuta.feature.finance.FinanceInFragment_MembersInjector;
import com.brinolia.nuta.feature.finance.FinanceInPresenter;
import com.brinolia.nuta.feature.finance.FinanceLeftFragment;
import com.brinolia.nuta.feature.finance.FinanceLeftFragment_MembersInjector;
import com.brinolia.nuta.feature.finance.FinanceOutFragment;
import com.brinolia.nuta.feature.finance.FinanceOutFragment_MembersInjector;
import com.brinolia.nuta.feature.finance.FinanceOutPresenter;
import com.brinolia.nuta.feature.finance.FinancePresenter;
import com.brinolia.nuta.feature.financephone.FinanceInPhoneFragment;
import com.brinolia.nuta.feature.financephone.FinanceInPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment;
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.history.EditTransactionDialog;
import com.brinolia.nuta.feature.history.EditTransactionDialog_MembersInjector;
import com.brinolia.nuta.feature.history.EditTransactionPresenter;
import com.brinolia.nuta.feature.history.HistoryListFragment;
import com.brinolia.nuta.feature.history.HistoryListFragment_MembersInjector;
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment;
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.history.HistoryListPhonePresenter;
import com.brinolia.nuta.feature.history.HistoryListPresenter;
import com.brinolia.nuta.feature.history.HistoryListPresenter_Factory;
import com.brinolia.nuta.feature.history.HistoryListPresenter_MembersInjector;
import com.brinolia.nuta.feature.home.MainActivity;
import com.brinolia.nuta.feature.home.MainActivity_MembersInjector;
import com.brinolia.nuta.feature.home.MainPresenter;
import com.brinolia.nuta.feature.item.IngredientItemDialog;
import com.brinolia.nuta.feature.item.IngredientItemDialog_MembersInjector;
import com.brinolia.nuta.feature.item.IngredientItemPresenter;
import com.brinolia.nuta.feature.item.IngredientModifierDialog;
import com.brinolia.nuta.feature.item.IngredientModifierDialog_MembersInjector;
import com.brinolia.nuta.feature.item.IngredientModifierPresenter;
import com.brinolia.nuta.feature.item.InputItemActivity;
import com.brinolia.nuta.feature.item.InputItemActivity_MembersInjector;
import com.brinolia.nuta.feature.item.InputItemPresenter;
import com.brinolia.nuta.feature.item.InputMainFragment;
import com.brinolia.nuta.feature.item.InputMainFragment_MembersInjector;
import com.brinolia.nuta.feature.item.InputMainPresenter;
import com.brinolia.nuta.feature.item.InputModifierFragment;
import com.brinolia.nuta.feature.item.InputModifierFragment_MembersInjector;
import com.brinolia.nuta.feature.item.InputModifierPresenter;
import com.brinolia.nuta.feature.item.InputVariantFragment;
import com.brinolia.nuta.feature.item.InputVariantFragment_MembersInjector;
import com.brinolia.nuta.feature.item.InputVariantPresenter;
import com.brinolia.nuta.feature.item.MarkupProductSellTypeDialog;
import com.brinolia.nuta.feature.item.MarkupProductSellTypeDialog_MembersInjector;
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberFragment;
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberFragment_MembersInjector;
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberPresenter;
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberPresenter_Factory;
import com.brinolia.nuta.feature.loyaltimember.LoyaltyMemberPresenter_MembersInjector;
import com.brinolia.nuta.feature.notifikasi.NotificationFragment;
import com.brinolia.nuta.feature.notifikasi.NotificationFragment_MembersInjector;
import com.brinolia.nuta.feature.order.OrderActivity;
import com.brinolia.nuta.feature.order.OrderActivity_MembersInjector;
import com.brinolia.nuta.feature.order.OrderPresenter;
import com.brinolia.nuta.feature.order.OrderPresenter_Factory;
import com.brinolia.nuta.feature.order.OrderPresenter_MembersInjector;
import com.brinolia.nuta.feature.order.PageOrderFragment;
import com.brinolia.nuta.feature.order.PageOrderFragment_MembersInjector;
import com.brinolia.nuta.feature.order.PageOrderPresenter;
import com.brinolia.nuta.feature.order.PageOrderPresenter_Factory;
import com.brinolia.nuta.feature.order.PageOrderPresenter_MembersInjector;
import com.brinolia.nuta.feature.order.SplitOrderActivity;
import com.brinolia.nuta.feature.order.SplitOrderActivity_MembersInjector;
import com.brinolia.nuta.feature.order.SplitOrderPresenter;
import com.brinolia.nuta.feature.order.SplitOrderPresenter_Factory;
import com.brinolia.nuta.feature.order.SplitOrderPresenter_MembersInjector;
import com.brinolia.nuta.feature.presence.PresenceActivity;
import com.brinolia.nuta.feature.presence.PresenceActivity_MembersInjector;
import com.brinolia.nuta.feature.presence.PresencePresenter;
import com.brinolia.nuta.feature.profile.ProfileActivity;
import com.brinolia.nuta.feature.profile.ProfileActivity_MembersInjector;
import com.brinolia.nuta.feature.profile.ProfilePresenter;
import com.brinolia.nuta.feature.register.RegisterCloudActivity;
import com.brinolia.nuta.feature.register.RegisterCloudActivity_MembersInjector;
import com.brinolia.nuta.feature.register.RegisterCloudPresenter;
import com.brinolia.nuta.feature.report.ReportAccountFragment;
import com.brinolia.nuta.feature.report.ReportAccountFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportAccountPresenter;
import com.brinolia.nuta.feature.report.ReportCategoryFragment;
import com.brinolia.nuta.feature.report.ReportCategoryFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportCategoryPresenter;
import com.brinolia.nuta.feature.report.ReportFragment;
import com.brinolia.nuta.feature.report.ReportFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportLeftFragment;
import com.brinolia.nuta.feature.report.ReportLeftFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportPaymentFragment;
import com.brinolia.nuta.feature.report.ReportPaymentFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportPaymentMethodFragment;
import com.brinolia.nuta.feature.report.ReportPaymentMethodFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportPaymentMethodPresenter;
import com.brinolia.nuta.feature.report.ReportPaymentPresenter;
import com.brinolia.nuta.feature.report.ReportPresenter;
import com.brinolia.nuta.feature.report.ReportPurchaseFragment;
import com.brinolia.nuta.feature.report.ReportPurchaseFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportPurchasePresenter;
import com.brinolia.nuta.feature.report.ReportSaleTypeFragment;
import com.brinolia.nuta.feature.report.ReportSaleTypeFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportSaleTypePresenter;
import com.brinolia.nuta.feature.report.ReportSellFragment;
import com.brinolia.nuta.feature.report.ReportSellFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportSellPresenter;
import com.brinolia.nuta.feature.report.ReportStockCardFragment;
import com.brinolia.nuta.feature.report.ReportStockCardFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportStockCardPresenter;
import com.brinolia.nuta.feature.report.ReportStockFragment;
import com.brinolia.nuta.feature.report.ReportStockFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportStockMutationFragment;
import com.brinolia.nuta.feature.report.ReportStockMutationFragment_MembersInjector;
import com.brinolia.nuta.feature.report.ReportStockMutationPresenter;
import com.brinolia.nuta.feature.report.ReportStockPresenter;
import com.brinolia.nuta.feature.report.itemstok.ItemStokActivity;
import com.brinolia.nuta.feature.report.itemstok.ItemStokActivity_MembersInjector;
import com.brinolia.nuta.feature.report.itemstok.ItemStokPresenter;
import com.brinolia.nuta.feature.reportphone.ReportAccountPhoneFragment;
import com.brinolia.nuta.feature.reportphone.ReportAccountPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.reportphone.ReportCategoryPhoneFragment;
import com.brinolia.nuta.feature.reportphone.ReportCategoryPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.reportphone.ReportSellPhoneFragment;
import com.brinolia.nuta.feature.reportphone.ReportSellPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingCashierFragment;
import com.brinolia.nuta.feature.setting.SettingCashierFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingDiscountFragment;
import com.brinolia.nuta.feature.setting.SettingDiscountFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingDiscountPresenter;
import com.brinolia.nuta.feature.setting.SettingFragment;
import com.brinolia.nuta.feature.setting.SettingFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingLayoutNotaFragment;
import com.brinolia.nuta.feature.setting.SettingLeftFragment;
import com.brinolia.nuta.feature.setting.SettingLeftFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingLeftPresenter;
import com.brinolia.nuta.feature.setting.SettingModuleFragment;
import com.brinolia.nuta.feature.setting.SettingModuleFragment_AdapterModule_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingNutacloudFragment;
import com.brinolia.nuta.feature.setting.SettingNutacloudFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingNutacloudPresenter;
import com.brinolia.nuta.feature.setting.SettingPresenter;
import com.brinolia.nuta.feature.setting.SettingPrintFragment;
import com.brinolia.nuta.feature.setting.SettingPrintFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingResetDataFragment;
import com.brinolia.nuta.feature.setting.SettingResetDataFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingResetDataPresenter;
import com.brinolia.nuta.feature.setting.SettingStatusFragment;
import com.brinolia.nuta.feature.setting.SettingStockFragment;
import com.brinolia.nuta.feature.setting.SettingStockFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingSupportFragment;
import com.brinolia.nuta.feature.setting.SettingTableFragment;
import com.brinolia.nuta.feature.setting.SettingTableFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingTablePresenter;
import com.brinolia.nuta.feature.setting.SettingTaxFragment;
import com.brinolia.nuta.feature.setting.SettingTaxFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingTaxPresenter;
import com.brinolia.nuta.feature.setting.SettingTypePaymentFragment;
import com.brinolia.nuta.feature.setting.SettingTypePaymentFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingTypeSellFragment;
import com.brinolia.nuta.feature.setting.SettingTypeSellFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.SettingTypeSellPresenter;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter_Factory;
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter_MembersInjector;
import com.brinolia.nuta.feature.setting.activation.AdditionalItemFragment;
import com.brinolia.nuta.feature.setting.activation.AdditionalItemFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.activation.SettingPerTransactionFragment;
import com.brinolia.nuta.feature.setting.activation.SettingPerTransactionFragment_MembersInjector;
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment;
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment_MembersInjector;
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment;
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment_MembersInjector;
import com.brinolia.nuta.feature.slide.PlaceholderFragment;
import com.brinolia.nuta.feature.slide.RegisterSuccessPlaceholderFragment;
import com.brinolia.nuta.feature.stock.StokFragment;
import com.brinolia.nuta.feature.stock.StokFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.StokLeftFragment;
import com.brinolia.nuta.feature.stock.StokLeftFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.StokPresenter;
import com.brinolia.nuta.feature.stock.input.InputItemStockActivity;
import com.brinolia.nuta.feature.stock.input.InputItemStockActivity_MembersInjector;
import com.brinolia.nuta.feature.stock.input.InputItemStockPresenter;
import com.brinolia.nuta.feature.stock.input.InputMainStockFragment;
import com.brinolia.nuta.feature.stock.input.InputMainStockFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.input.InputMainStockPresenter;
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment;
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.list.ListItemPurchasePresenter;
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment;
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.payment.PaymentStockPresenter;
import com.brinolia.nuta.feature.stock.purchase.EditPurchaseDialog;
import com.brinolia.nuta.feature.stock.purchase.EditPurchaseDialog_MembersInjector;
import com.brinolia.nuta.feature.stock.purchase.EditPurchasePresenter;
import com.brinolia.nuta.feature.stock.purchase.PurchaseFragment;
import com.brinolia.nuta.feature.stock.purchase.PurchaseFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.purchase.PurchasePresenter;
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment;
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchasePresenter;
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog;
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog_MembersInjector;
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnamePresenter;
import com.brinolia.nuta.feature.stock.stockopname.InputStockOpnameItemActivity;
import com.brinolia.nuta.feature.stock.stockopname.InputStockOpnameItemActivity_MembersInjector;
import com.brinolia.nuta.feature.stock.stockopname.InputStockOpnameItemPresenter;
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockFragment;
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockPresenter;
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnameFragment;
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnameFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnamePresenter;
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment;
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment_MembersInjector;
import com.brinolia.nuta.feature.stock.stockopname.StockOpnamePresenter;
import com.brinolia.nuta.feature.supplier.SupplierActivity;
import com.brinolia.nuta.feature.supplier.SupplierActivity_MembersInjector;
import com.brinolia.nuta.feature.supplier.SupplierPresenter;
import com.brinolia.nuta.feature.table.AddAreaActivity;
import com.brinolia.nuta.feature.table.AddAreaActivity_MembersInjector;
import com.brinolia.nuta.feature.table.AddAreaPresenter;
import com.brinolia.nuta.feature.table.AddTableActivity;
import com.brinolia.nuta.feature.table.AddTableActivity_MembersInjector;
import com.brinolia.nuta.feature.table.AddTablePresenter;
import com.brinolia.nuta.feature.table.PickerTableActivity;
import com.brinolia.nuta.feature.table.PickerTableActivity_MembersInjector;
import com.brinolia.nuta.feature.table.PickerTablePresenter;
import com.brinolia.nuta.feature.tax.AddTaxActivity;
import com.brinolia.nuta.feature.tax.AddTaxActivity_MembersInjector;
import com.brinolia.nuta.feature.tax.AddTaxFragment;
import com.brinolia.nuta.feature.tax.AddTaxFragment_MembersInjector;
import com.brinolia.nuta.feature.tax.AddTaxPresenter;
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity;
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity_MembersInjector;
import com.brinolia.nuta.feature.typesell.AddTypeSellPresenter;
import com.brinolia.nuta.feature.typesell.MarkupProductSellTypePresenter;
import com.brinolia.nuta.feature.useraccess.AccessFragment;
import com.brinolia.nuta.feature.useraccess.AccessFragment_MembersInjector;
import com.brinolia.nuta.feature.useraccess.RuleFragment;
import com.brinolia.nuta.feature.useraccess.RuleFragment_MembersInjector;
import com.brinolia.nuta.feature.useraccess.UserAccessPresenter;
import com.brinolia.nuta.feature.useraccess.UserFragment;
import com.brinolia.nuta.feature.useraccess.UserFragment_MembersInjector;
import com.brinolia.nuta.feature.waitress.WaitressActivity;
import com.brinolia.nuta.feature.waitress.WaitressActivity_MembersInjector;
import com.brinolia.nuta.feature.waitress.WaitressPresenter;
import com.brinolia.nuta.injector.Module.ActivityModule;

import dagger.internal.Preconditions;

/**
 * Keeps no state beyond the two references copied from the Builder. Every dependency is fetched
 * again from them at injection time, so whether two screens see the same rxBus() or DBAdapter()
 * object is decided by the ApplicationComponent, not by this class. Presenters and repositories,
 * by contrast, are created fresh for each injection and are not stored here.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Source of every service except Context; it is assigned once in initialize and never
   * reassigned. Its methods are called again for each use rather than once per component. For
   * example, one injectMainActivity call reaches rxBus() and InterfaceWS() twice each: once for
   * the activity's own fields and once inside getMainPresenter.
   */
  private ApplicationComponent applicationComponent;

  /**
   * The module that supplies the Context for every presenter built here. build() rejects a builder
   * without a module, so once initialize has copied it this field is non-null for the life of the
   * component.
   */
  @SuppressWarnings("NullableProblems") private ActivityModule activityModule;

  /**
   * Reachable only through Builder.build(), which has already checked both inputs. The field
   * copying is done in initialize, so no validation happens in this constructor.
   */
  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers. Set activityModule(...) and applicationComponent(...) in either
   * order, then call build(). If either is left unset, build() throws IllegalStateException
   * instead of a NullPointerException surfacing later during an injection.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new MainPresenter on each call from the module Context, rxBus() and InterfaceWS().
   * Only injectMainActivity calls it, so each MainActivity injection gets its own presenter,
   * separate from the rxBus() and InterfaceWS() objects injected straight into the activity.
   */
  @SuppressWarnings("unchecked")
  private MainPresenter getMainPresenter() {
    return new MainPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Builds the registration presenter from Context plus four services: InterfaceAPI,
   * InterfaceBackend, DBAdapter and InterfaceWS. The arguments are checked in the order written,
   * so if InterfaceAPI() returns null the exception is thrown before the later services are even
   * requested.
   */
  @SuppressWarnings("unchecked")
  private RegisterCloudPresenter getRegisterCloudPresenter() {
    return new RegisterCloudPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceAPI(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceBackend(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The only provider that uses LoginHelper(). LoginActivity receives nothing but this presenter,
   * so a null from DBAdapter() or LoginHelper() fails the whole LoginActivity injection with the
   * component-method message.
   */
  @SuppressWarnings("unchecked")
  private LoginPresenter getLoginPresenter() {
    return new LoginPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.LoginHelper(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputCategoryPresenter getInputCategoryPresenter() {
    return new InputCategoryPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Called by both injectAddTaxActivity and injectAddTaxFragment. Each call constructs a separate
   * AddTaxPresenter from Context, DBAdapter and rxBus, so the activity and the fragment never hold
   * the same presenter object.
   */
  @SuppressWarnings("unchecked")
  private AddTaxPresenter getAddTaxPresenter() {
    return new AddTaxPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Shared provider for three screens: AddDiscountActivity, AddDiscountFragment and
   * EditTotalDialog. Each gets its own AddDiscountPresenter built from Context, DBAdapter and
   * rxBus. State kept inside one of them is therefore not visible to the others through this
   * class.
   */
  @SuppressWarnings("unchecked")
  private AddDiscountPresenter getAddDiscountPresenter() {
    return new AddDiscountPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private AddTypeSellPresenter getAddTypeSellPresenter() {
    return new AddTypeSellPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * AddAreaPresenter takes only Context and rxBus. Unlike getAddTablePresenter just below, it does
   * not touch DBAdapter().
   */
  @SuppressWarnings("unchecked")
  private AddAreaPresenter getAddAreaPresenter() {
    return new AddAreaPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private AddTablePresenter getAddTablePresenter() {
    return new AddTablePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The only place InterfaceVisitNutapos() is requested. The table picker's presenter combines it
   * with rxBus and Context, and PickerTableActivity receives a separate rxBus() result as a field
   * of its own.
   */
  @SuppressWarnings("unchecked")
  private PickerTablePresenter getPickerTablePresenter() {
    return new PickerTablePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceVisitNutapos(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Returns a new CustomPriceRepository on every call, built from Context and DBAdapter through
   * the constructor. Eight places call it: the ChooseVariant and MarkupProductSellType providers,
   * plus the second-step injectors for the Cashier, CashierPhone, Receipt, HistoryList, PageOrder
   * and SplitOrder presenters. Each of those presenters therefore owns a distinct repository
   * instance.
   */
  @SuppressWarnings("unchecked")
  private CustomPriceRepository getCustomPriceRepository() {
    return new CustomPriceRepository(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Two-step construction. CashierPresenter_Factory.newCashierPresenter runs the constructor with
   * Context, rxBus and InterfaceWS, then injectCashierPresenter assigns the repo field. Because
   * the field is set only after the constructor has returned, constructor code cannot rely on
   * repo.
   */
  @SuppressWarnings("unchecked")
  private CashierPresenter getCashierPresenter() {
    return injectCashierPresenter(
        CashierPresenter_Factory.newCashierPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.rxBus(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * Context is the only input, so building this presenter cannot fail on an ApplicationComponent
   * null. It is handed to seven screens: the cashier, payment, history list and page-order
   * fragments, and the edit-transaction, escalation and reprint dialogs. Each receives a fresh
   * instance.
   */
  @SuppressWarnings("unchecked")
  private EskalasiUserPresenter getEskalasiUserPresenter() {
    return new EskalasiUserPresenter(context());
  }

  /**
   * Used by both ListItemFragment and ListItemPhoneFragment. Each call yields a separate presenter
   * built from Context, DBAdapter and rxBus.
   */
  @SuppressWarnings("unchecked")
  private ListItemPresenter getListItemPresenter() {
    return new ListItemPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Same two-step pattern as getCashierPresenter. The factory constructor takes Context, rxBus and
   * DBAdapter in that order, then injectReceiptPresenter sets repo. ReceiptFragment and
   * ReceiptPhoneFragment both call this, each getting its own presenter and repository.
   */
  @SuppressWarnings("unchecked")
  private ReceiptPresenter getReceiptPresenter() {
    return injectReceiptPresenter(
        ReceiptPresenter_Factory.newReceiptPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.rxBus(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * Gives PaymentFragment and PaymentPhoneFragment separate PaymentPresenter objects built from
   * Context and rxBus only.
   */
  @SuppressWarnings("unchecked")
  private PaymentPresenter getPaymentPresenter() {
    return new PaymentPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private StockOpnamePresenter getStockOpnamePresenter() {
    return new StockOpnamePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Needs three services: DBAdapter, rxBus and InterfaceWS. A null from any of them aborts the
   * ListItemStockFragment injection before its rxBus field is set, because the presenter is
   * injected first in that method.
   */
  @SuppressWarnings("unchecked")
  private ListItemStockPresenter getListItemStockPresenter() {
    return new ListItemStockPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReceiptStockOpnamePresenter getReceiptStockOpnamePresenter() {
    return new ReceiptStockOpnamePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * One of nine presenters here that take only the Context. The other eight are EskalasiUser,
   * EditPurchase, EditStockOpname, SettingTable, InputVariant, Discount, DiscountMain and
   * ShareReceipt. Building them touches the ApplicationComponent not at all.
   */
  @SuppressWarnings("unchecked")
  private EditTransactionPresenter getEditTransactionPresenter() {
    return new EditTransactionPresenter(context());
  }

  @SuppressWarnings("unchecked")
  private EditPurchasePresenter getEditPurchasePresenter() {
    return new EditPurchasePresenter(context());
  }

  @SuppressWarnings("unchecked")
  private EditStockOpnamePresenter getEditStockOpnamePresenter() {
    return new EditStockOpnamePresenter(context());
  }

  /**
   * SettingPresenter receives Context and rxBus. Its only consumer is SettingFragment, which is
   * also given its own rxBus() result before this presenter is built.
   */
  @SuppressWarnings("unchecked")
  private SettingPresenter getSettingPresenter() {
    return new SettingPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingLeftPresenter getSettingLeftPresenter() {
    return new SettingLeftPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportPresenter getReportPresenter() {
    return new ReportPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Built from Context, rxBus and InterfaceWS. It is injected into FinanceFragment and also into
   * the phone income and expense fragments, which each receive a second, unrelated presenter
   * alongside it. Every caller gets a new FinancePresenter.
   */
  @SuppressWarnings("unchecked")
  private FinancePresenter getFinancePresenter() {
    return new FinancePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * FinanceInFragment and FinanceInPhoneFragment each get their own instance. Like
   * getFinancePresenter, it takes rxBus and InterfaceWS, so FinanceInPhoneFragment's injection
   * requests each of those services twice.
   */
  @SuppressWarnings("unchecked")
  private FinanceInPresenter getFinanceInPresenter() {
    return new FinanceInPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Shared by CloseOutletActivity and CloseOutletPhone. Both receive a separate presenter built
   * from Context, DBAdapter and InterfaceWS, and both then get rxBus injected after it.
   */
  @SuppressWarnings("unchecked")
  private CloseOutletPresenter getCloseOutletPresenter() {
    return new CloseOutletPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * FinanceOutPresenter needs only Context and InterfaceWS, unlike its income counterpart, which
   * also takes rxBus.
   */
  @SuppressWarnings("unchecked")
  private FinanceOutPresenter getFinanceOutPresenter() {
    return new FinanceOutPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private BankAccountPresenter getBankAccountPresenter() {
    return new BankAccountPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Two-step construction. The factory takes Context, DBAdapter and InterfaceWS, and
   * injectHistoryListPresenter then sets rxBus and a new CustomPriceRepository. The phone history
   * screen does not use this; it gets HistoryListPhonePresenter through a plain constructor.
   */
  @SuppressWarnings("unchecked")
  private HistoryListPresenter getHistoryListPresenter() {
    return injectHistoryListPresenter(
        HistoryListPresenter_Factory.newHistoryListPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method")));
  }

  @SuppressWarnings("unchecked")
  private SettingTaxPresenter getSettingTaxPresenter() {
    return new SettingTaxPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingDiscountPresenter getSettingDiscountPresenter() {
    return new SettingDiscountPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingTypeSellPresenter getSettingTypeSellPresenter() {
    return new SettingTypeSellPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingResetDataPresenter getSettingResetDataPresenter() {
    return new SettingResetDataPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Combines InterfaceAPI and DBAdapter with Context. SettingNutacloudFragment receives this
   * presenter and also a DBAdapter() result directly, so that service is requested twice per
   * injection.
   */
  @SuppressWarnings("unchecked")
  private SettingNutacloudPresenter getSettingNutacloudPresenter() {
    return new SettingNutacloudPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceAPI(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * UserFragment, RuleFragment and AccessFragment all call this. Each one gets a separate
   * UserAccessPresenter built from Context, DBAdapter and rxBus, so nothing held in one presenter
   * reaches the other two through this class.
   */
  @SuppressWarnings("unchecked")
  private UserAccessPresenter getUserAccessPresenter() {
    return new UserAccessPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SettingTablePresenter getSettingTablePresenter() {
    return new SettingTablePresenter(context());
  }

  /**
   * The most widely used provider here. Twelve inject methods request it, ranging from
   * SettingTableFragment to SnapMidtransFragment. Each call runs the factory constructor with
   * Context, InterfaceCRM, InterfaceWS and DBAdapter, then injectActivationNutaposPresenter sets
   * rxBus. Every activation screen therefore owns a separate presenter.
   */
  @SuppressWarnings("unchecked")
  private ActivationNutaposPresenter getActivationNutaposPresenter() {
    return injectActivationNutaposPresenter(
        ActivationNutaposPresenter_Factory.newActivationNutaposPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceCRM(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * Constructor arguments are Context, DBAdapter, InterfaceWS and rxBus, in that order.
   * WaitressPresenter just below takes the same three services in the same order.
   */
  @SuppressWarnings("unchecked")
  private CustomerPresenter getCustomerPresenter() {
    return new CustomerPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private WaitressPresenter getWaitressPresenter() {
    return new WaitressPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputCustomerPresenter getInputCustomerPresenter() {
    return new InputCustomerPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private SupplierPresenter getSupplierPresenter() {
    return new SupplierPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Passes a fresh repository from getCustomPriceRepository as the third argument. That call
   * requests context() and DBAdapter() again, so one ChooseVariantPresenter causes two DBAdapter()
   * calls. Both the current and the Old variant dialog use this provider.
   */
  @SuppressWarnings("unchecked")
  private ChooseVariantPresenter getChooseVariantPresenter() {
    return new ChooseVariantPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        getCustomPriceRepository());
  }

  @SuppressWarnings("unchecked")
  private ReportSellPresenter getReportSellPresenter() {
    return new ReportSellPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The only provider here that does not pass a Context. ShowNotSyncPresenter is constructed from
   * rxBus and InterfaceWS alone.
   */
  @SuppressWarnings("unchecked")
  private ShowNotSyncPresenter getShowNotSyncPresenter() {
    return new ShowNotSyncPresenter(
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Report presenters from here down to getReportPurchasePresenter share one shape: Context plus
   * InterfaceWS. getReportStockCardPresenter differs by also taking rxBus. Each report fragment
   * receives Gson separately through its own injector.
   */
  @SuppressWarnings("unchecked")
  private ReportCategoryPresenter getReportCategoryPresenter() {
    return new ReportCategoryPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportAccountPresenter getReportAccountPresenter() {
    return new ReportAccountPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportSaleTypePresenter getReportSaleTypePresenter() {
    return new ReportSaleTypePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportStockPresenter getReportStockPresenter() {
    return new ReportStockPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportPaymentPresenter getReportPaymentPresenter() {
    return new ReportPaymentPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportPaymentMethodPresenter getReportPaymentMethodPresenter() {
    return new ReportPaymentMethodPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Takes DBAdapter, rxBus and a new CustomPriceRepository. The repository makes a second
   * DBAdapter() request through getCustomPriceRepository. The resulting presenter is handed to
   * MarkupProductSellTypeDialog.
   */
  @SuppressWarnings("unchecked")
  private MarkupProductSellTypePresenter getMarkupProductSellTypePresenter() {
    return new MarkupProductSellTypePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        getCustomPriceRepository());
  }

  @SuppressWarnings("unchecked")
  private ReportStockMutationPresenter getReportStockMutationPresenter() {
    return new ReportStockMutationPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Unlike the other report providers, this one passes rxBus in addition to InterfaceWS.
   */
  @SuppressWarnings("unchecked")
  private ReportStockCardPresenter getReportStockCardPresenter() {
    return new ReportStockCardPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Builds the presenter that ItemStokActivity receives through its injectProdukPresenter member.
   * It is constructed from Context, DBAdapter, InterfaceWS and rxBus.
   */
  @SuppressWarnings("unchecked")
  private ItemStokPresenter getItemStokPresenter() {
    return new ItemStokPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReportPurchasePresenter getReportPurchasePresenter() {
    return new ReportPurchasePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private OpenOutletPresenter getOpenOutletPresenter() {
    return new OpenOutletPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The only presenter built here that takes Gson() as a constructor argument. Elsewhere Gson is
   * injected directly into fragments.
   */
  @SuppressWarnings("unchecked")
  private HistoryOpenCloseOutletPresenter getHistoryOpenCloseOutletPresenter() {
    return new HistoryOpenCloseOutletPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputItemPresenter getInputItemPresenter() {
    return new InputItemPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputItemStockPresenter getInputItemStockPresenter() {
    return new InputItemStockPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputMainPresenter getInputMainPresenter() {
    return new InputMainPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputMainStockPresenter getInputMainStockPresenter() {
    return new InputMainStockPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputVariantPresenter getInputVariantPresenter() {
    return new InputVariantPresenter(context());
  }

  @SuppressWarnings("unchecked")
  private InputModifierPresenter getInputModifierPresenter() {
    return new InputModifierPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private InputStockOpnameItemPresenter getInputStockOpnameItemPresenter() {
    return new InputStockOpnameItemPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Returns the stock-opname InputMainPresenter, written with its full package name because the
   * simple name InputMainPresenter is already imported from the item feature. The method name
   * carries a 2 for the same reason, and only injectInputMainFragment2 calls it.
   */
  @SuppressWarnings("unchecked")
  private com.brinolia.nuta.feature.stock.stockopname.InputMainPresenter getInputMainPresenter2() {
    return new com.brinolia.nuta.feature.stock.stockopname.InputMainPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Two-step construction with factory arguments Context, DBAdapter, InterfaceWS.
   * injectOrderPresenter then adds rxBus. Compare getPageOrderPresenter, whose factory takes
   * InterfaceWS before DBAdapter.
   */
  @SuppressWarnings("unchecked")
  private OrderPresenter getOrderPresenter() {
    return injectOrderPresenter(
        OrderPresenter_Factory.newOrderPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * The factory receives InterfaceWS then DBAdapter, the reverse of getOrderPresenter.
   * injectPageOrderPresenter then assigns a new CustomPriceRepository through its injectRepository
   * member.
   */
  @SuppressWarnings("unchecked")
  private PageOrderPresenter getPageOrderPresenter() {
    return injectPageOrderPresenter(
        PageOrderPresenter_Factory.newPageOrderPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * Two-step construction: Context, InterfaceWS and DBAdapter first, then rxBus through
   * injectNotificationPresenter. MagicWindowDialog and NotificationFragment each receive their own
   * instance.
   */
  @SuppressWarnings("unchecked")
  private NotificationPresenter getNotificationPresenter() {
    return injectNotificationPresenter(
        NotificationPresenter_Factory.newNotificationPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * The factory takes three services, rxBus, InterfaceWS and DBAdapter, and
   * injectSplitOrderPresenter then adds a repository. One split-order injection therefore requests
   * DBAdapter() twice.
   */
  @SuppressWarnings("unchecked")
  private SplitOrderPresenter getSplitOrderPresenter() {
    return injectSplitOrderPresenter(
        SplitOrderPresenter_Factory.newSplitOrderPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.rxBus(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.DBAdapter(),
                "Cannot return null from a non-@Nullable component method")));
  }

  @SuppressWarnings("unchecked")
  private DiscountPresenter getDiscountPresenter() {
    return new DiscountPresenter(context());
  }

  @SuppressWarnings("unchecked")
  private DiscountMainPresenter getDiscountMainPresenter() {
    return new DiscountMainPresenter(context());
  }

  /**
   * ProfileActivity and CompanyAccountFragment both receive a ProfilePresenter from here, each a
   * separate object built from Context and DBAdapter.
   */
  @SuppressWarnings("unchecked")
  private ProfilePresenter getProfilePresenter() {
    return new ProfilePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ShareReceiptPresenter getShareReceiptPresenter() {
    return new ShareReceiptPresenter(context());
  }

  @SuppressWarnings("unchecked")
  private IngredientItemPresenter getIngredientItemPresenter() {
    return new IngredientItemPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private IngredientModifierPresenter getIngredientModifierPresenter() {
    return new IngredientModifierPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private HistoryCustomerPresenter getHistoryCustomerPresenter() {
    return new HistoryCustomerPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private StokPresenter getStokPresenter() {
    return new StokPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ListItemPurchasePresenter getListItemPurchasePresenter() {
    return new ListItemPurchasePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private PurchasePresenter getPurchasePresenter() {
    return new PurchasePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ReceiptPurchasePresenter getReceiptPurchasePresenter() {
    return new ReceiptPurchasePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private PaymentStockPresenter getPaymentStockPresenter() {
    return new PaymentStockPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Phone counterpart of getCashierPresenter, with the same factory arguments and the same
   * repository set afterwards. CashierPhoneFragment receives it through its injectCashierPresenter
   * member.
   */
  @SuppressWarnings("unchecked")
  private CashierPhonePresenter getCashierPhonePresenter() {
    return injectCashierPhonePresenter(
        CashierPhonePresenter_Factory.newCashierPhonePresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.rxBus(),
                "Cannot return null from a non-@Nullable component method"),
            Preconditions.checkNotNull(
                applicationComponent.InterfaceWS(),
                "Cannot return null from a non-@Nullable component method")));
  }

  /**
   * Built with a plain constructor from DBAdapter, rxBus and InterfaceWS, with no second injection
   * step, unlike the tablet HistoryListPresenter.
   */
  @SuppressWarnings("unchecked")
  private HistoryListPhonePresenter getHistoryListPhonePresenter() {
    return new HistoryListPhonePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Two-step construction: the factory gets Context and rxBus, and injectLoyaltyMemberPresenter
   * sets the web-service client afterwards. The constructor therefore cannot use InterfaceWS.
   */
  @SuppressWarnings("unchecked")
  private LoyaltyMemberPresenter getLoyaltyMemberPresenter() {
    return injectLoyaltyMemberPresenter(
        LoyaltyMemberPresenter_Factory.newLoyaltyMemberPresenter(
            context(),
            Preconditions.checkNotNull(
                applicationComponent.rxBus(),
                "Cannot return null from a non-@Nullable component method")));
  }

  @SuppressWarnings("unchecked")
  private PresencePresenter getPresencePresenter() {
    return new PresencePresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private ChooseAccountPresenter getChooseAccountPresenter() {
    return new ChooseAccountPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * The only consumer of InterfaceMyNutapos() in this class. The resulting presenter goes to
   * SessionQRListDialog.
   */
  @SuppressWarnings("unchecked")
  private SessionQRListPresenter getSessionQRListPresenter() {
    return new SessionQRListPresenter(
        context(),
        Preconditions.checkNotNull(
            applicationComponent.InterfaceMyNutapos(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Copies both references from the Builder without checking them, relying on build() having
   * already rejected nulls. Later changes to that Builder do not reach this component.
   */
  private void initialize(final Builder builder) {
    this.activityModule = builder.activityModule;
    this.applicationComponent = builder.applicationComponent;
  }

  @Override
  public Context context() {
    return Preconditions.checkNotNull(
        activityModule.provideContext$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Public inject overloads are chosen by the static type of the argument. Passing a subclass
   * through a reference typed as MainActivity sets only the members listed for MainActivity.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(LauncherActivity launcherActivity) {
    injectLauncherActivity(launcherActivity);
  }

  /**
   * The repositories this component hands out come from getCustomPriceRepository, which passes
   * Context and DBAdapter through the constructor. Calling this method with an instance has no
   * effect on it.
   */
  @Override
  public void inject(CustomPriceRepository customPriceRepository) {
    // Nothing to inject.
  }

  @Override
  public void inject(RegisterCloudActivity registerCloudActivity) {
    injectRegisterCloudActivity(registerCloudActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(InputCategoryActivity inputCategoryActivity) {
    injectInputCategoryActivity(inputCategoryActivity);
  }

  @Override
  public void inject(AddTaxActivity addTaxActivity) {
    injectAddTaxActivity(addTaxActivity);
  }

  @Override
  public void inject(AddDiscountActivity addDiscountActivity) {
    injectAddDiscountActivity(addDiscountActivity);
  }

  @Override
  public void inject(AddTypeSellActivity addTypeSellActivity) {
    injectAddTypeSellActivity(addTypeSellActivity);
  }

  @Override
  public void inject(AddAreaActivity addAreaActivity) {
    injectAddAreaActivity(addAreaActivity);
  }

  @Override
  public void inject(AddTableActivity addTableActivity) {
    injectAddTableActivity(addTableActivity);
  }

  @Override
  public void inject(PickerTableActivity pickerTableActivity) {
    injectPickerTableActivity(pickerTableActivity);
  }

  @Override
  public void inject(CashierFragment cashierFragment) {
    injectCashierFragment(cashierFragment);
  }

  @Override
  public void inject(ListItemFragment listItemFragment) {
    injectListItemFragment(listItemFragment);
  }

  @Override
  public void inject(ReceiptFragment receiptFragment) {
    injectReceiptFragment(receiptFragment);
  }

  @Override
  public void inject(PaymentFragment paymentFragment) {
    injectPaymentFragment(paymentFragment);
  }

  @Override
  public void inject(EditTotalDialog editTotalDialog) {
    injectEditTotalDialog(editTotalDialog);
  }

  @Override
  public void inject(StockOpnameFragment stockOpnameFragment) {
    injectStockOpnameFragment(stockOpnameFragment);
  }

  @Override
  public void inject(ListItemStockFragment listItemStockFragment) {
    injectListItemStockFragment(listItemStockFragment);
  }

  @Override
  public void inject(ReceiptStockOpnameFragment receiptStockOpnameFragment) {
    injectReceiptStockOpnameFragment(receiptStockOpnameFragment);
  }

  @Override
  public void inject(EditTransactionDialog editTransactionDialog) {
    injectEditTransactionDialog(editTransactionDialog);
  }

  @Override
  public void inject(EditPurchaseDialog editPurchaseDialog) {
    injectEditPurchaseDialog(editPurchaseDialog);
  }

  @Override
  public void inject(EditStockOpnameDialog editStockOpnameDialog) {
    injectEditStockOpnameDialog(editStockOpnameDialog);
  }

  @Override
  public void inject(SettingFragment settingFragment) {
    injectSettingFragment(settingFragment);
  }

  @Override
  public void inject(SettingLeftFragment settingLeftFragment) {
    injectSettingLeftFragment(settingLeftFragment);
  }

  @Override
  public void inject(ReportFragment reportFragment) {
    injectReportFragment(reportFragment);
  }

  @Override
  public void inject(ReportLeftFragment reportLeftFragment) {
    injectReportLeftFragment(reportLeftFragment);
  }

  @Override
  public void inject(FinanceFragment financeFragment) {
    injectFinanceFragment(financeFragment);
  }

  @Override
  public void inject(FinanceLeftFragment financeLeftFragment) {
    injectFinanceLeftFragment(financeLeftFragment);
  }

  @Override
  public void inject(FinanceInFragment financeInFragment) {
    injectFinanceInFragment(financeInFragment);
  }

  @Override
  public void inject(FinanceInPhoneFragment financeInPhoneFragment) {
    injectFinanceInPhoneFragment(financeInPhoneFragment);
  }

  @Override
  public void inject(CloseOutletPhone closeOutletPhone) {
    injectCloseOutletPhone(closeOutletPhone);
  }

  @Override
  public void inject(FinanceOutFragment financeOutFragment) {
    injectFinanceOutFragment(financeOutFragment);
  }

  @Override
  public void inject(FinanceOutPhoneFragment financeOutPhoneFragment) {
    injectFinanceOutPhoneFragment(financeOutPhoneFragment);
  }

  @Override
  public void inject(BankAccountDialog bankAccountDialog) {
    injectBankAccountDialog(bankAccountDialog);
  }

  @Override
  public void inject(HistoryListFragment historyListFragment) {
    injectHistoryListFragment(historyListFragment);
  }

  @Override
  public void inject(SettingTaxFragment settingTaxFragment) {
    injectSettingTaxFragment(settingTaxFragment);
  }

  @Override
  public void inject(AddTaxFragment addTaxFragment) {
    injectAddTaxFragment(addTaxFragment);
  }

  @Override
  public void inject(SettingDiscountFragment settingDiscountFragment) {
    injectSettingDiscountFragment(settingDiscountFragment);
  }

  @Override
  public void inject(SettingTypeSellFragment settingTypeSellFragment) {
    injectSettingTypeSellFragment(settingTypeSellFragment);
  }

  @Override
  public void inject(SettingResetDataFragment settingResetDataFragment) {
    injectSettingResetDataFragment(settingResetDataFragment);
  }

  @Override
  public void inject(SettingNutacloudFragment settingNutacloudFragment) {
    injectSettingNutacloudFragment(settingNutacloudFragment);
  }

  @Override
  public void inject(UserFragment userFragment) {
    injectUserFragment(userFragment);
  }

  @Override
  public void inject(RuleFragment ruleFragment) {
    injectRuleFragment(ruleFragment);
  }

  @Override
  public void inject(AccessFragment accessFragment) {
    injectAccessFragment(accessFragment);
  }

  @Override
  public void inject(SettingTableFragment settingTableFragment) {
    injectSettingTableFragment(settingTableFragment);
  }

  @Override
  public void inject(SettingTypePaymentFragment settingTypePaymentFragment) {
    injectSettingTypePaymentFragment(settingTypePaymentFragment);
  }

  @Override
  public void inject(CustomerActivity customerActivity) {
    injectCustomerActivity(customerActivity);
  }

  @Override
  public void inject(WaitressActivity waitressActivity) {
    injectWaitressActivity(waitressActivity);
  }

  @Override
  public void inject(InputCustomerActivity inputCustomerActivity) {
    injectInputCustomerActivity(inputCustomerActivity);
  }

  @Override
  public void inject(SupplierActivity supplierActivity) {
    injectSupplierActivity(supplierActivity);
  }

  @Override
  public void inject(ChooseVariantDialog chooseVariantDialog) {
    injectChooseVariantDialog(chooseVariantDialog);
  }

  @Override
  public void inject(ChooseVariantDialogOld chooseVariantDialogOld) {
    injectChooseVariantDialogOld(chooseVariantDialogOld);
  }

  @Override
  public void inject(ReportSellFragment reportSellFragment) {
    injectReportSellFragment(reportSellFragment);
  }

  @Override
  public void inject(ReportSellPhoneFragment reportSellPhoneFragment) {
    injectReportSellPhoneFragment(reportSellPhoneFragment);
  }

  @Override
  public void inject(ShowNotSyncDialog showNotSyncDialog) {
    injectShowNotSyncDialog(showNotSyncDialog);
  }

  @Override
  public void inject(ReportCategoryFragment reportCategoryFragment) {
    injectReportCategoryFragment(reportCategoryFragment);
  }

  @Override
  public void inject(ReportCategoryPhoneFragment reportCategoryPhoneFragment) {
    injectReportCategoryPhoneFragment(reportCategoryPhoneFragment);
  }

  @Override
  public void inject(ReportAccountFragment reportAccountFragment) {
    injectReportAccountFragment(reportAccountFragment);
  }

  @Override
  public void inject(ReportAccountPhoneFragment reportAccountPhoneFragment) {
    injectReportAccountPhoneFragment(reportAccountPhoneFragment);
  }

  @Override
  public void inject(ReportSaleTypeFragment reportSaleTypeFragment) {
    injectReportSaleTypeFragment(reportSaleTypeFragment);
  }

  @Override
  public void inject(ReportStockFragment reportStockFragment) {
    injectReportStockFragment(reportStockFragment);
  }

  @Override
  public void inject(ReportPaymentFragment reportPaymentFragment) {
    injectReportPaymentFragment(reportPaymentFragment);
  }

  @Override
  public void inject(ReportPaymentMethodFragment reportPaymentMethodFragment) {
    injectReportPaymentMethodFragment(reportPaymentMethodFragment);
  }

  @Override
  public void inject(MarkupProductSellTypeDialog markupProductSellTypeDialog) {
    injectMarkupProductSellTypeDialog(markupProductSellTypeDialog);
  }

  @Override
  public void inject(ReportStockMutationFragment reportStockMutationFragment) {
    injectReportStockMutationFragment(reportStockMutationFragment);
  }

  @Override
  public void inject(ReportStockCardFragment reportStockCardFragment) {
    injectReportStockCardFragment(reportStockCardFragment);
  }

  @Override
  public void inject(ItemStokActivity itemStokActivity) {
    injectItemStokActivity(itemStokActivity);
  }

  @Override
  public void inject(ReportPurchaseFragment reportPurchaseFragment) {
    injectReportPurchaseFragment(reportPurchaseFragment);
  }

  @Override
  public void inject(CloseOutletActivity closeOutletActivity) {
    injectCloseOutletActivity(closeOutletActivity);
  }

  @Override
  public void inject(OpenOutletActivity openOutletActivity) {
    injectOpenOutletActivity(openOutletActivity);
  }

  @Override
  public void inject(HistoryOpenCloseOutletActivity historyOpenCloseOutletActivity) {
    injectHistoryOpenCloseOutletActivity(historyOpenCloseOutletActivity);
  }

  @Override
  public void inject(InputItemActivity inputItemActivity) {
    injectInputItemActivity(inputItemActivity);
  }

  @Override
  public void inject(InputItemStockActivity inputItemStockActivity) {
    injectInputItemStockActivity(inputItemStockActivity);
  }

  @Override
  public void inject(InputMainFragment inputMainFragment) {
    injectInputMainFragment(inputMainFragment);
  }

  @Override
  public void inject(InputMainStockFragment inputMainStockFragment) {
    injectInputMainStockFragment(inputMainStockFragment);
  }

  @Override
  public void inject(InputVariantFragment inputVariantFragment) {
    injectInputVariantFragment(inputVariantFragment);
  }

  @Override
  public void inject(InputModifierFragment inputModifierFragment) {
    injectInputModifierFragment(inputModifierFragment);
  }

  @Override
  public void inject(InputStockOpnameItemActivity inputStockOpnameItemActivity) {
    injectInputStockOpnameItemActivity(inputStockOpnameItemActivity);
  }

  /**
   * Written with the full package name so that it overloads, rather than clashes with,
   * inject(InputMainFragment) from the item feature. Java picks between the two by the argument's
   * declared type.
   */
  @Override
  public void inject(
      com.brinolia.nuta.feature.stock.stockopname.InputMainFragment inputMainFragment) {
    injectInputMainFragment2(inputMainFragment);
  }

  @Override
  public void inject(OrderActivity orderActivity) {
    injectOrderActivity(orderActivity);
  }

  @Override
  public void inject(PageOrderFragment pageOrderFragment) {
    injectPageOrderFragment(pageOrderFragment);
  }

  @Override
  public void inject(MagicWindowDialog magicWindowDialog) {
    injectMagicWindowDialog(magicWindowDialog);
  }

  @Override
  public void inject(NotificationFragment notificationFragment) {
    injectNotificationFragment(notificationFragment);
  }

  @Override
  public void inject(SplitOrderActivity splitOrderActivity) {
    injectSplitOrderActivity(splitOrderActivity);
  }

  @Override
  public void inject(DiscountActivity discountActivity) {
    injectDiscountActivity(discountActivity);
  }

  @Override
  public void inject(AddDiscountFragment addDiscountFragment) {
    injectAddDiscountFragment(addDiscountFragment);
  }

  @Override
  public void inject(DiscountMainFragment discountMainFragment) {
    injectDiscountMainFragment(discountMainFragment);
  }

  /**
   * The overrides that do nothing return without touching the instance. Such objects get no
   * presenter or rxBus from this class, and calling inject on them has no effect.
   */
  @Override
  public void inject(DiscountPhoneFragment discountPhoneFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(ChooseSaleTypeDialog chooseSaleTypeDialog) {
    // Nothing to inject.
  }

  @Override
  public void inject(ReservationDialog reservationDialog) {
    // Nothing to inject.
  }

  @Override
  public void inject(ProfileActivity profileActivity) {
    injectProfileActivity(profileActivity);
  }

  @Override
  public void inject(ShareReceiptActivity shareReceiptActivity) {
    injectShareReceiptActivity(shareReceiptActivity);
  }

  @Override
  public void inject(IngredientItemDialog ingredientItemDialog) {
    injectIngredientItemDialog(ingredientItemDialog);
  }

  @Override
  public void inject(IngredientModifierDialog ingredientModifierDialog) {
    injectIngredientModifierDialog(ingredientModifierDialog);
  }

  @Override
  public void inject(HistoryCustomerActivity historyCustomerActivity) {
    injectHistoryCustomerActivity(historyCustomerActivity);
  }

  /**
   * The nested AdapterModule of SettingModuleFragment is the one injection target here that is not
   * an activity, fragment or dialog by name. It receives only rxBus.
   */
  @Override
  public void inject(SettingModuleFragment.AdapterModule adapterModule) {
    injectAdapterModule(adapterModule);
  }

  @Override
  public void inject(StokFragment stokFragment) {
    injectStokFragment(stokFragment);
  }

  @Override
  public void inject(StokLeftFragment stokLeftFragment) {
    injectStokLeftFragment(stokLeftFragment);
  }

  /**
   * The parameter name listStokFragment is only a local name. The method injects a
   * ListItemPurchaseFragment with its purchase-list presenter and rxBus.
   */
  @Override
  public void inject(ListItemPurchaseFragment listStokFragment) {
    injectListItemPurchaseFragment(listStokFragment);
  }

  @Override
  public void inject(PurchaseFragment purchaseFragment) {
    injectPurchaseFragment(purchaseFragment);
  }

  @Override
  public void inject(ReceiptPurchaseFragment receiptPurchaseFragment) {
    injectReceiptPurchaseFragment(receiptPurchaseFragment);
  }

  @Override
  public void inject(PaymentStockFragment paymentStockFragment) {
    injectPaymentStockFragment(paymentStockFragment);
  }

  @Override
  public void inject(ListItemPhoneFragment listItemPhoneFragment) {
    injectListItemPhoneFragment(listItemPhoneFragment);
  }

  @Override
  public void inject(BottomSheetNoteFragment bottomSheetNoteFragment) {
    injectBottomSheetNoteFragment(bottomSheetNoteFragment);
  }

  @Override
  public void inject(PaymentPhoneFragment paymentPhoneFragment) {
    injectPaymentPhoneFragment(paymentPhoneFragment);
  }

  @Override
  public void inject(CashierPhoneFragment cashierPhoneFragment) {
    injectCashierPhoneFragment(cashierPhoneFragment);
  }

  @Override
  public void inject(ReceiptPhoneFragment receiptPhoneFragment) {
    injectReceiptPhoneFragment(receiptPhoneFragment);
  }

  @Override
  public void inject(HistoryListPhoneFragment historyListPhoneFragment) {
    injectHistoryListPhoneFragment(historyListPhoneFragment);
  }

  @Override
  public void inject(SettingLayoutNotaFragment settingLayoutNotaFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(SettingStatusFragment settingStatusFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(SettingSupportFragment settingSupportFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(SettingPrintFragment settingPrintFragment) {
    injectSettingPrintFragment(settingPrintFragment);
  }

  @Override
  public void inject(SettingPhoneFragment settingPhoneFragment) {
    injectSettingPhoneFragment(settingPhoneFragment);
  }

  @Override
  public void inject(LoyaltyMemberFragment loyaltyMemberFragment) {
    injectLoyaltyMemberFragment(loyaltyMemberFragment);
  }

  @Override
  public void inject(PresenceActivity presenceActivity) {
    injectPresenceActivity(presenceActivity);
  }

  @Override
  public void inject(EskalasiDialog eskalasiDialog) {
    injectEskalasiDialog(eskalasiDialog);
  }

  @Override
  public void inject(CompanyAccountFragment companyAccountFragment) {
    injectCompanyAccountFragment(companyAccountFragment);
  }

  @Override
  public void inject(PilihCetakUlangDialog pilihCetakUlangDialog) {
    injectPilihCetakUlangDialog(pilihCetakUlangDialog);
  }

  @Override
  public void inject(QRCodeDialog qrCodeDialog) {
    // Nothing to inject.
  }

  @Override
  public void inject(ChooseAccountDialogFragment chooseAccountDialogFragment) {
    injectChooseAccountDialogFragment(chooseAccountDialogFragment);
  }

  @Override
  public void inject(SettingStockFragment settingStockFragment) {
    injectSettingStockFragment(settingStockFragment);
  }

  @Override
  public void inject(SettingCashierFragment settingCashierFragment) {
    injectSettingCashierFragment(settingCashierFragment);
  }

  @Override
  public void inject(FragmentActivation fragmentActivation) {
    injectFragmentActivation(fragmentActivation);
  }

  @Override
  public void inject(HistoryActivationFragment historyActivationFragment) {
    injectHistoryActivationFragment(historyActivationFragment);
  }

  @Override
  public void inject(
      AdditionalFeatureNotificationDialog additionalFeatureNotificationDialog) {
    injectAdditionalFeatureNotificationDialog(additionalFeatureNotificationDialog);
  }

  @Override
  public void inject(StatusNutaposFragment statusNutaposFragment) {
    injectStatusNutaposFragment(statusNutaposFragment);
  }

  @Override
  public void inject(SettingPerTransactionFragment settingPerTransactionFragment) {
    injectSettingPerTransactionFragment(settingPerTransactionFragment);
  }

  @Override
  public void inject(AdditionalItemFragment additionalItemFragment) {
    injectAdditionalItemFragment(additionalItemFragment);
  }

  @Override
  public void inject(CartAddItemFragment cartAddItemFragment) {
    injectCartAddItemFragment(cartAddItemFragment);
  }

  @Override
  public void inject(CartItemFragment cartItemFragment) {
    injectCartItemFragment(cartItemFragment);
  }

  @Override
  public void inject(BoardingActivationFragment boardingActivationFragment) {
    injectBoardingActivationFragment(boardingActivationFragment);
  }

  @Override
  public void inject(ProductOptionCard productOptionCard) {
    injectProductOptionCard(productOptionCard);
  }

  @Override
  public void inject(
      ActivationSecondPlaceHolderFragment activationSecondPlaceHolderFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(
      ActivationThirdPlaceHolderFragment activationThirdPlaceHolderFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(PembayaranPlaceHolderFragment pembayaranPlaceHolderFragment) {
    injectPembayaranPlaceHolderFragment(pembayaranPlaceHolderFragment);
  }

  @Override
  public void inject(VoucherDialog voucherDialog) {
    injectVoucherDialog(voucherDialog);
  }

  @Override
  public void inject(SnapMidtransFragment snapMidtransFragment) {
    injectSnapMidtransFragment(snapMidtransFragment);
  }

  @Override
  public void inject(PlaceholderFragment placeholderFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(RegisterSuccessPlaceholderFragment registerSuccessPlaceholderFragment) {
    // Nothing to inject.
  }

  @Override
  public void inject(SessionQRListDialog sessionQRListDialog) {
    injectSessionQRListDialog(sessionQRListDialog);
  }

  /**
   * Sets five members in a fixed order: rxBus, the CRM client, a new MainPresenter, the backend
   * client and the web-service client. A null at a later step throws after the earlier fields are
   * already assigned. If InterfaceBackend() returned null, rxBus, CRM and the presenter would be
   * set but the ws field would stay unset.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectInterfaceCRM(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceCRM(),
            "Cannot return null from a non-@Nullable component method"));
    // The presenter is built at this point, between the CRM and backend fields. Its own rxBus()
    // and InterfaceWS() values are fetched separately from the ones injected into the activity on
    // the neighbouring lines.
    MainActivity_MembersInjector.injectMainPresenter(instance, getMainPresenter());
    MainActivity_MembersInjector.injectBackendService(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceBackend(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectWs(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * LauncherActivity receives raw services only, with no presenter: InterfaceAPI, InterfaceWS and
   * DBAdapter, set in that order.
   */
  private LauncherActivity injectLauncherActivity(LauncherActivity instance) {
    LauncherActivity_MembersInjector.injectApi(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceAPI(),
            "Cannot return null from a non-@Nullable component method"));
    LauncherActivity_MembersInjector.injectWs(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
    LauncherActivity_MembersInjector.injectDbAdapter(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The only use of BluetoothStatusChecker() in this class. DBAdapter() is requested here for the
   * activity and again inside getRegisterCloudPresenter.
   */
  private RegisterCloudActivity injectRegisterCloudActivity(RegisterCloudActivity instance) {
    RegisterCloudActivity_MembersInjector.injectBluetoothStatusChecker(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.BluetoothStatusChecker(),
            "Cannot return null from a non-@Nullable component method"));
    RegisterCloudActivity_MembersInjector.injectDbAdapter(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
    RegisterCloudActivity_MembersInjector.injectRegisterCloudPresenter(
        instance, getRegisterCloudPresenter());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectLoginPresenter(instance, getLoginPresenter());
    return instance;
  }

  /**
   * The presenter is set before rxBus. A null from rxBus() therefore leaves the activity holding a
   * presenter but no bus.
   */
  private InputCategoryActivity injectInputCategoryActivity(InputCategoryActivity instance) {
    InputCategoryActivity_MembersInjector.injectInputCategoryPresenter(
        instance, getInputCategoryPresenter());
    InputCategoryActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AddTaxActivity injectAddTaxActivity(AddTaxActivity instance) {
    AddTaxActivity_MembersInjector.injectAddTaxPresenter(instance, getAddTaxPresenter());
    return instance;
  }

  private AddDiscountActivity injectAddDiscountActivity(AddDiscountActivity instance) {
    AddDiscountActivity_MembersInjector.injectAddDiscountPresenter(
        instance, getAddDiscountPresenter());
    return instance;
  }

  private AddTypeSellActivity injectAddTypeSellActivity(AddTypeSellActivity instance) {
    AddTypeSellActivity_MembersInjector.injectAddTypeSellPresenter(
        instance, getAddTypeSellPresenter());
    return instance;
  }

  private AddAreaActivity injectAddAreaActivity(AddAreaActivity instance) {
    AddAreaActivity_MembersInjector.injectAddTablePresenter(instance, getAddAreaPresenter());
    return instance;
  }

  /**
   * The reverse order from PickerTableActivity below: rxBus is injected first, then the
   * AddTablePresenter built from Context and DBAdapter.
   */
  private AddTableActivity injectAddTableActivity(AddTableActivity instance) {
    AddTableActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    AddTableActivity_MembersInjector.injectAddTablePresenter(instance, getAddTablePresenter());
    return instance;
  }

  private PickerTableActivity injectPickerTableActivity(PickerTableActivity instance) {
    PickerTableActivity_MembersInjector.injectPickerTablePresenter(
        instance, getPickerTablePresenter());
    PickerTableActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Second step for CashierPresenter. A new CustomPriceRepository is placed in the repo field
   * after construction. The instance passed in is returned, so getCashierPresenter can chain the
   * two steps in one expression.
   */
  private CashierPresenter injectCashierPresenter(CashierPresenter instance) {
    CashierPresenter_MembersInjector.injectRepo(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * Three members in order: rxBus, a two-step CashierPresenter and an EskalasiUserPresenter.
   * CashierPhoneFragment gets the first two but no escalation presenter.
   */
  private CashierFragment injectCashierFragment(CashierFragment instance) {
    CashierFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    CashierFragment_MembersInjector.injectCashierPresenter(instance, getCashierPresenter());
    CashierFragment_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    return instance;
  }

  private ListItemFragment injectListItemFragment(ListItemFragment instance) {
    ListItemFragment_MembersInjector.injectListItemPresenter(instance, getListItemPresenter());
    ListItemFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Second step for ReceiptPresenter, mirroring injectCashierPresenter: one new repository per
   * presenter, set after the factory constructor has run.
   */
  private ReceiptPresenter injectReceiptPresenter(ReceiptPresenter instance) {
    ReceiptPresenter_MembersInjector.injectRepo(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * The presenter is injected before rxBus. ReceiptPhoneFragment uses the opposite order with the
   * same two kinds of member.
   */
  private ReceiptFragment injectReceiptFragment(ReceiptFragment instance) {
    ReceiptFragment_MembersInjector.injectReceiptPresenter(instance, getReceiptPresenter());
    ReceiptFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * PaymentFragment gets both a PaymentPresenter and an EskalasiUserPresenter.
   * PaymentPhoneFragment receives only the first.
   */
  private PaymentFragment injectPaymentFragment(PaymentFragment instance) {
    PaymentFragment_MembersInjector.injectPaymentPresenter(instance, getPaymentPresenter());
    PaymentFragment_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    return instance;
  }

  /**
   * EditTotalDialog reuses the discount presenter type. It gets its own AddDiscountPresenter from
   * getAddDiscountPresenter, separate from any held by AddDiscountActivity or AddDiscountFragment,
   * plus rxBus.
   */
  private EditTotalDialog injectEditTotalDialog(EditTotalDialog instance) {
    EditTotalDialog_MembersInjector.injectAddDiscountPresenter(
        instance, getAddDiscountPresenter());
    EditTotalDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * rxBus first, then a StockOpnamePresenter built from Context and rxBus. rxBus() is therefore
   * requested twice for one fragment.
   */
  private StockOpnameFragment injectStockOpnameFragment(StockOpnameFragment instance) {
    StockOpnameFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    StockOpnameFragment_MembersInjector.injectStockOpnamePresenter(
        instance, getStockOpnamePresenter());
    return instance;
  }

  private ListItemStockFragment injectListItemStockFragment(ListItemStockFragment instance) {
    ListItemStockFragment_MembersInjector.injectListItemStockPresenter(
        instance, getListItemStockPresenter());
    ListItemStockFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReceiptStockOpnameFragment injectReceiptStockOpnameFragment(
      ReceiptStockOpnameFragment instance) {
    ReceiptStockOpnameFragment_MembersInjector.injectReceiptStockOpnamePresenter(
        instance, getReceiptStockOpnamePresenter());
    return instance;
  }

  /**
   * Both presenters here take only Context, so this injection can fail only if the module's
   * Context is null.
   */
  private EditTransactionDialog injectEditTransactionDialog(EditTransactionDialog instance) {
    EditTransactionDialog_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    EditTransactionDialog_MembersInjector.injectEditTransactionPresenter(
        instance, getEditTransactionPresenter());
    return instance;
  }

  private EditPurchaseDialog injectEditPurchaseDialog(EditPurchaseDialog instance) {
    EditPurchaseDialog_MembersInjector.injectEditPurchasePresenter(
        instance, getEditPurchasePresenter());
    return instance;
  }

  private EditStockOpnameDialog injectEditStockOpnameDialog(EditStockOpnameDialog instance) {
    EditStockOpnameDialog_MembersInjector.injectEditStockOpnamePresenter(
        instance, getEditStockOpnamePresenter());
    return instance;
  }

  /**
   * rxBus is injected before the presenter. The presenter's constructor also receives its own
   * rxBus() result.
   */
  private SettingFragment injectSettingFragment(SettingFragment instance) {
    SettingFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    SettingFragment_MembersInjector.injectSettingPresenter(instance, getSettingPresenter());
    return instance;
  }

  private SettingLeftFragment injectSettingLeftFragment(SettingLeftFragment instance) {
    SettingLeftFragment_MembersInjector.injectSettingLeftPresenter(
        instance, getSettingLeftPresenter());
    SettingLeftFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The report screen is split across two targets. ReportFragment receives the presenter, while
   * ReportLeftFragment below receives only rxBus. They share nothing from this class except
   * whatever rxBus() returns.
   */
  private ReportFragment injectReportFragment(ReportFragment instance) {
    ReportFragment_MembersInjector.injectReportPresenter(instance, getReportPresenter());
    return instance;
  }

  private ReportLeftFragment injectReportLeftFragment(ReportLeftFragment instance) {
    ReportLeftFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private FinanceFragment injectFinanceFragment(FinanceFragment instance) {
    FinanceFragment_MembersInjector.injectFinancePresenter(instance, getFinancePresenter());
    return instance;
  }

  /**
   * Like ReportLeftFragment, the finance side panel gets only rxBus. FinanceFragment receives the
   * FinancePresenter.
   */
  private FinanceLeftFragment injectFinanceLeftFragment(FinanceLeftFragment instance) {
    FinanceLeftFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Presenter first, then Gson. A null from Gson() leaves the fragment holding a presenter but no
   * Gson.
   */
  private FinanceInFragment injectFinanceInFragment(FinanceInFragment instance) {
    FinanceInFragment_MembersInjector.injectFinanceInPresenter(instance, getFinanceInPresenter());
    FinanceInFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Receives two independent presenters, FinanceIn and Finance, each built with its own rxBus()
   * and InterfaceWS() calls, and then Gson. The tablet FinanceInFragment gets only the first
   * presenter.
   */
  private FinanceInPhoneFragment injectFinanceInPhoneFragment(FinanceInPhoneFragment instance) {
    FinanceInPhoneFragment_MembersInjector.injectFinanceInPresenter(
        instance, getFinanceInPresenter());
    FinanceInPhoneFragment_MembersInjector.injectFinancePresenter(
        instance, getFinancePresenter());
    FinanceInPhoneFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * CloseOutletPhone and CloseOutletActivity are injected the same way: a new CloseOutletPresenter
   * and then rxBus.
   */
  private CloseOutletPhone injectCloseOutletPhone(CloseOutletPhone instance) {
    CloseOutletPhone_MembersInjector.injectCloseOutletPresenter(
        instance, getCloseOutletPresenter());
    CloseOutletPhone_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private FinanceOutFragment injectFinanceOutFragment(FinanceOutFragment instance) {
    FinanceOutFragment_MembersInjector.injectFinanceOutPresenter(instance, getFinanceOutPresenter());
    FinanceOutFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Like the income phone fragment, this pairs a FinanceOutPresenter with a separate
   * FinancePresenter and adds Gson last.
   */
  private FinanceOutPhoneFragment injectFinanceOutPhoneFragment(FinanceOutPhoneFragment instance) {
    FinanceOutPhoneFragment_MembersInjector.injectFinanceOutPresenter(
        instance, getFinanceOutPresenter());
    FinanceOutPhoneFragment_MembersInjector.injectFinancePresenter(
        instance, getFinancePresenter());
    FinanceOutPhoneFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * rxBus before the presenter. The BankAccountPresenter is built from Context and its own rxBus()
   * value.
   */
  private BankAccountDialog injectBankAccountDialog(BankAccountDialog instance) {
    BankAccountDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    BankAccountDialog_MembersInjector.injectBankAccountPresenter(
        instance, getBankAccountPresenter());
    return instance;
  }

  /**
   * Second step for HistoryListPresenter. rxBus is set first, then a new repository through the
   * injectRepoCustom member. Both happen after the factory constructor has run with DBAdapter and
   * InterfaceWS.
   */
  private HistoryListPresenter injectHistoryListPresenter(HistoryListPresenter instance) {
    HistoryListPresenter_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    HistoryListPresenter_MembersInjector.injectRepoCustom(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * The escalation presenter is set before the history presenter. A failure while building the
   * history presenter leaves only the escalation field assigned.
   */
  private HistoryListFragment injectHistoryListFragment(HistoryListFragment instance) {
    HistoryListFragment_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    HistoryListFragment_MembersInjector.injectHistoryListPresenter(
        instance, getHistoryListPresenter());
    return instance;
  }

  private SettingTaxFragment injectSettingTaxFragment(SettingTaxFragment instance) {
    SettingTaxFragment_MembersInjector.injectSettingTaxPresenter(instance, getSettingTaxPresenter());
    return instance;
  }

  private AddTaxFragment injectAddTaxFragment(AddTaxFragment instance) {
    AddTaxFragment_MembersInjector.injectAddTaxPresenter(instance, getAddTaxPresenter());
    return instance;
  }

  private SettingDiscountFragment injectSettingDiscountFragment(SettingDiscountFragment instance) {
    SettingDiscountFragment_MembersInjector.injectSettingDiscountPresenter(
        instance, getSettingDiscountPresenter());
    return instance;
  }

  private SettingTypeSellFragment injectSettingTypeSellFragment(SettingTypeSellFragment instance) {
    SettingTypeSellFragment_MembersInjector.injectSettingTypeSellPresenter(
        instance, getSettingTypeSellPresenter());
    return instance;
  }

  private SettingResetDataFragment injectSettingResetDataFragment(SettingResetDataFragment instance) {
    SettingResetDataFragment_MembersInjector.injectSettingResetDataPresenter(
        instance, getSettingResetDataPresenter());
    return instance;
  }

  /**
   * DBAdapter is injected directly before the presenter is built. The presenter then fetches
   * DBAdapter() again alongside InterfaceAPI.
   */
  private SettingNutacloudFragment injectSettingNutacloudFragment(SettingNutacloudFragment instance) {
    SettingNutacloudFragment_MembersInjector.injectDbAdapter(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.DBAdapter(),
            "Cannot return null from a non-@Nullable component method"));
    SettingNutacloudFragment_MembersInjector.injectSettingNutacloudPresenter(
        instance, getSettingNutacloudPresenter());
    return instance;
  }

  private UserFragment injectUserFragment(UserFragment instance) {
    UserFragment_MembersInjector.injectUserAccessPresenter(instance, getUserAccessPresenter());
    return instance;
  }

  /**
   * RuleFragment gets a UserAccessPresenter and rxBus. UserFragment and AccessFragment get only
   * the presenter, each a separate instance.
   */
  private RuleFragment injectRuleFragment(RuleFragment instance) {
    RuleFragment_MembersInjector.injectUserAccessPresenter(instance, getUserAccessPresenter());
    RuleFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AccessFragment injectAccessFragment(AccessFragment instance) {
    AccessFragment_MembersInjector.injectUserAccessPresenter(instance, getUserAccessPresenter());
    return instance;
  }

  /**
   * Second step for ActivationNutaposPresenter, which only sets rxBus. All twelve
   * activation-related screens go through this after the factory constructor.
   */
  private ActivationNutaposPresenter injectActivationNutaposPresenter(
      ActivationNutaposPresenter instance) {
    ActivationNutaposPresenter_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Combines a Context-only SettingTablePresenter with a full ActivationNutaposPresenter. The
   * second needs InterfaceCRM, InterfaceWS, DBAdapter and rxBus to be non-null for the table
   * settings screen to finish injecting.
   */
  private SettingTableFragment injectSettingTableFragment(SettingTableFragment instance) {
    SettingTableFragment_MembersInjector.injectSettingTablePresenter(
        instance, getSettingTablePresenter());
    SettingTableFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  /**
   * No presenter for the payment-type settings screen; only rxBus is set.
   */
  private SettingTypePaymentFragment injectSettingTypePaymentFragment(
      SettingTypePaymentFragment instance) {
    SettingTypePaymentFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * CustomerActivity, WaitressActivity, InputCustomerActivity and SupplierActivity follow one
   * pattern: the presenter first, then rxBus.
   */
  private CustomerActivity injectCustomerActivity(CustomerActivity instance) {
    CustomerActivity_MembersInjector.injectCustomerPresenter(instance, getCustomerPresenter());
    CustomerActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private WaitressActivity injectWaitressActivity(WaitressActivity instance) {
    WaitressActivity_MembersInjector.injectWaitressPresenter(instance, getWaitressPresenter());
    WaitressActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private InputCustomerActivity injectInputCustomerActivity(InputCustomerActivity instance) {
    InputCustomerActivity_MembersInjector.injectInputCustomerPresenter(
        instance, getInputCustomerPresenter());
    InputCustomerActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SupplierActivity injectSupplierActivity(SupplierActivity instance) {
    SupplierActivity_MembersInjector.injectSupplierPresenter(instance, getSupplierPresenter());
    SupplierActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * ChooseVariantDialog and ChooseVariantDialogOld share the provider, so each opened dialog gets
   * its own presenter and its own CustomPriceRepository.
   */
  private ChooseVariantDialog injectChooseVariantDialog(ChooseVariantDialog instance) {
    ChooseVariantDialog_MembersInjector.injectChooseVariantPresenter(
        instance, getChooseVariantPresenter());
    return instance;
  }

  private ChooseVariantDialogOld injectChooseVariantDialogOld(ChooseVariantDialogOld instance) {
    ChooseVariantDialogOld_MembersInjector.injectChooseVariantPresenter(
        instance, getChooseVariantPresenter());
    return instance;
  }

  /**
   * Report fragments from here to injectReportPurchaseFragment follow one pattern: the report
   * presenter first, then Gson. A Gson() null leaves the presenter set and the Gson field unset.
   */
  private ReportSellFragment injectReportSellFragment(ReportSellFragment instance) {
    ReportSellFragment_MembersInjector.injectReportSellPresenter(instance, getReportSellPresenter());
    ReportSellFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportSellPhoneFragment injectReportSellPhoneFragment(ReportSellPhoneFragment instance) {
    ReportSellPhoneFragment_MembersInjector.injectReportSellPresenter(
        instance, getReportSellPresenter());
    ReportSellPhoneFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The presenter is built without a Context. rxBus is injected into the dialog afterwards as a
   * separate field.
   */
  private ShowNotSyncDialog injectShowNotSyncDialog(ShowNotSyncDialog instance) {
    ShowNotSyncDialog_MembersInjector.injectShowNotSyncPresenter(
        instance, getShowNotSyncPresenter());
    ShowNotSyncDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportCategoryFragment injectReportCategoryFragment(ReportCategoryFragment instance) {
    ReportCategoryFragment_MembersInjector.injectReportCategoryPresenter(
        instance, getReportCategoryPresenter());
    ReportCategoryFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportCategoryPhoneFragment injectReportCategoryPhoneFragment(
      ReportCategoryPhoneFragment instance) {
    ReportCategoryPhoneFragment_MembersInjector.injectReportCategoryPresenter(
        instance, getReportCategoryPresenter());
    ReportCategoryPhoneFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportAccountFragment injectReportAccountFragment(ReportAccountFragment instance) {
    ReportAccountFragment_MembersInjector.injectReportAccountPresenter(
        instance, getReportAccountPresenter());
    ReportAccountFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportAccountPhoneFragment injectReportAccountPhoneFragment(
      ReportAccountPhoneFragment instance) {
    ReportAccountPhoneFragment_MembersInjector.injectReportAccountPresenter(
        instance, getReportAccountPresenter());
    ReportAccountPhoneFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportSaleTypeFragment injectReportSaleTypeFragment(ReportSaleTypeFragment instance) {
    ReportSaleTypeFragment_MembersInjector.injectReportSaleTypePresenter(
        instance, getReportSaleTypePresenter());
    ReportSaleTypeFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportStockFragment injectReportStockFragment(ReportStockFragment instance) {
    ReportStockFragment_MembersInjector.injectReportStockPresenter(instance, getReportStockPresenter());
    ReportStockFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportPaymentFragment injectReportPaymentFragment(ReportPaymentFragment instance) {
    ReportPaymentFragment_MembersInjector.injectReportPaymentPresenter(
        instance, getReportPaymentPresenter());
    ReportPaymentFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportPaymentMethodFragment injectReportPaymentMethodFragment(
      ReportPaymentMethodFragment instance) {
    ReportPaymentMethodFragment_MembersInjector.injectReportPaymentMethodPresenter(
        instance, getReportPaymentMethodPresenter());
    ReportPaymentMethodFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The dialog's injectSetupMarkupPaketPresenter member receives the
   * MarkupProductSellTypePresenter built with DBAdapter, rxBus and a new repository.
   */
  private MarkupProductSellTypeDialog injectMarkupProductSellTypeDialog(
      MarkupProductSellTypeDialog instance) {
    MarkupProductSellTypeDialog_MembersInjector.injectSetupMarkupPaketPresenter(
        instance, getMarkupProductSellTypePresenter());
    return instance;
  }

  private ReportStockMutationFragment injectReportStockMutationFragment(
      ReportStockMutationFragment instance) {
    ReportStockMutationFragment_MembersInjector.injectReportStockMutationPresenter(
        instance, getReportStockMutationPresenter());
    ReportStockMutationFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The stock-card presenter is the one report presenter that also carries rxBus. The fragment
   * receives Gson in addition.
   */
  private ReportStockCardFragment injectReportStockCardFragment(ReportStockCardFragment instance) {
    ReportStockCardFragment_MembersInjector.injectReportStockCardPresenter(
        instance, getReportStockCardPresenter());
    ReportStockCardFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Presenter first, through the injectProdukPresenter member, then rxBus. The presenter itself
   * also requests rxBus() during construction.
   */
  private ItemStokActivity injectItemStokActivity(ItemStokActivity instance) {
    ItemStokActivity_MembersInjector.injectProdukPresenter(instance, getItemStokPresenter());
    ItemStokActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ReportPurchaseFragment injectReportPurchaseFragment(ReportPurchaseFragment instance) {
    ReportPurchaseFragment_MembersInjector.injectReportPurchasePresenter(
        instance, getReportPurchasePresenter());
    ReportPurchaseFragment_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloseOutletActivity injectCloseOutletActivity(CloseOutletActivity instance) {
    CloseOutletActivity_MembersInjector.injectCloseOutletPresenter(
        instance, getCloseOutletPresenter());
    CloseOutletActivity_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private OpenOutletActivity injectOpenOutletActivity(OpenOutletActivity instance) {
    OpenOutletActivity_MembersInjector.injectOpenOutletPresenter(instance, getOpenOutletPresenter());
    return instance;
  }

  /**
   * Only one member, injected through the generic injectPresenter name. It holds the Gson-aware
   * HistoryOpenCloseOutletPresenter.
   */
  private HistoryOpenCloseOutletActivity injectHistoryOpenCloseOutletActivity(
      HistoryOpenCloseOutletActivity instance) {
    HistoryOpenCloseOutletActivity_MembersInjector.injectPresenter(
        instance, getHistoryOpenCloseOutletPresenter());
    return instance;
  }

  private InputItemActivity injectInputItemActivity(InputItemActivity instance) {
    InputItemActivity_MembersInjector.injectInputItemPresenter(instance, getInputItemPresenter());
    return instance;
  }

  private InputItemStockActivity injectInputItemStockActivity(InputItemStockActivity instance) {
    InputItemStockActivity_MembersInjector.injectInputItemStockPresenter(
        instance, getInputItemStockPresenter());
    return instance;
  }

  /**
   * Item-feature InputMainFragment. The presenter comes first, then rxBus. The stock-opname
   * fragment of the same simple name is handled by injectInputMainFragment2.
   */
  private InputMainFragment injectInputMainFragment(InputMainFragment instance) {
    InputMainFragment_MembersInjector.injectInputMainPresenter(instance, getInputMainPresenter());
    InputMainFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private InputMainStockFragment injectInputMainStockFragment(InputMainStockFragment instance) {
    InputMainStockFragment_MembersInjector.injectInputMainStockPresenter(
        instance, getInputMainStockPresenter());
    InputMainStockFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * InputVariantPresenter needs only Context, so this injection does not depend on any
   * ApplicationComponent service.
   */
  private InputVariantFragment injectInputVariantFragment(InputVariantFragment instance) {
    InputVariantFragment_MembersInjector.injectInputVariantPresenter(
        instance, getInputVariantPresenter());
    return instance;
  }

  private InputModifierFragment injectInputModifierFragment(InputModifierFragment instance) {
    InputModifierFragment_MembersInjector.injectInputModifierPresenter(
        instance, getInputModifierPresenter());
    return instance;
  }

  private InputStockOpnameItemActivity injectInputStockOpnameItemActivity(
      InputStockOpnameItemActivity instance) {
    InputStockOpnameItemActivity_MembersInjector.injectInputStockOpnameItemPresenter(
        instance, getInputStockOpnameItemPresenter());
    return instance;
  }

  /**
   * Stock-opname InputMainFragment, referred to by its full name to avoid clashing with the item
   * feature's class. It gets getInputMainPresenter2's presenter and then rxBus.
   */
  private com.brinolia.nuta.feature.stock.stockopname.InputMainFragment injectInputMainFragment2(
      com.brinolia.nuta.feature.stock.stockopname.InputMainFragment instance) {
    com.brinolia.nuta.feature.stock.stockopname.InputMainFragment_MembersInjector
        .injectInputMainPresenter(instance, getInputMainPresenter2());
    com.brinolia.nuta.feature.stock.stockopname.InputMainFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Second step for OrderPresenter: rxBus is set after the factory constructor has received
   * DBAdapter and InterfaceWS.
   */
  private OrderPresenter injectOrderPresenter(OrderPresenter instance) {
    OrderPresenter_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private OrderActivity injectOrderActivity(OrderActivity instance) {
    OrderActivity_MembersInjector.injectOrderPresenter(instance, getOrderPresenter());
    return instance;
  }

  /**
   * Second step for PageOrderPresenter. It assigns a new CustomPriceRepository through the
   * injectRepository member, after construction.
   */
  private PageOrderPresenter injectPageOrderPresenter(PageOrderPresenter instance) {
    PageOrderPresenter_MembersInjector.injectRepository(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * Three members in order: escalation presenter, page-order presenter, rxBus. A null at any step
   * stops the remaining assignments.
   */
  private PageOrderFragment injectPageOrderFragment(PageOrderFragment instance) {
    PageOrderFragment_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    PageOrderFragment_MembersInjector.injectPageOrderPresenter(
        instance, getPageOrderPresenter());
    PageOrderFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Second step for NotificationPresenter, setting rxBus only after construction.
   */
  private NotificationPresenter injectNotificationPresenter(NotificationPresenter instance) {
    NotificationPresenter_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * MagicWindowDialog and NotificationFragment each get a separate NotificationPresenter, so
   * notifications loaded by one are not shared with the other through this class.
   */
  private MagicWindowDialog injectMagicWindowDialog(MagicWindowDialog instance) {
    MagicWindowDialog_MembersInjector.injectNotificationPresenter(
        instance, getNotificationPresenter());
    return instance;
  }

  private NotificationFragment injectNotificationFragment(NotificationFragment instance) {
    NotificationFragment_MembersInjector.injectNotificationPresenter(
        instance, getNotificationPresenter());
    return instance;
  }

  /**
   * Second step for SplitOrderPresenter, adding a new repository after the three-service
   * constructor has run.
   */
  private SplitOrderPresenter injectSplitOrderPresenter(SplitOrderPresenter instance) {
    SplitOrderPresenter_MembersInjector.injectRepo(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * Gson is injected before the presenter. If building the presenter fails, the activity keeps
   * Gson but has no presenter.
   */
  private SplitOrderActivity injectSplitOrderActivity(SplitOrderActivity instance) {
    SplitOrderActivity_MembersInjector.injectGson(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.Gson(),
            "Cannot return null from a non-@Nullable component method"));
    SplitOrderActivity_MembersInjector.injectSplitOrderPresenter(
        instance, getSplitOrderPresenter());
    return instance;
  }

  private DiscountActivity injectDiscountActivity(DiscountActivity instance) {
    DiscountActivity_MembersInjector.injectDiscountPresenter(instance, getDiscountPresenter());
    return instance;
  }

  private AddDiscountFragment injectAddDiscountFragment(AddDiscountFragment instance) {
    AddDiscountFragment_MembersInjector.injectAddDiscountPresenter(
        instance, getAddDiscountPresenter());
    return instance;
  }

  /**
   * Presenter first, then rxBus. DiscountMainPresenter takes only Context, so the rxBus() call is
   * the only ApplicationComponent request here.
   */
  private DiscountMainFragment injectDiscountMainFragment(DiscountMainFragment instance) {
    DiscountMainFragment_MembersInjector.injectDiscountMainPresenter(
        instance, getDiscountMainPresenter());
    DiscountMainFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ProfileActivity injectProfileActivity(ProfileActivity instance) {
    ProfileActivity_MembersInjector.injectProfilePresenter(instance, getProfilePresenter());
    return instance;
  }

  /**
   * ShareReceiptActivity's injectShareStruckPresenter member receives a Context-only
   * ShareReceiptPresenter.
   */
  private ShareReceiptActivity injectShareReceiptActivity(ShareReceiptActivity instance) {
    ShareReceiptActivity_MembersInjector.injectShareStruckPresenter(
        instance, getShareReceiptPresenter());
    return instance;
  }

  /**
   * Both ingredient dialogs get a DBAdapter-backed presenter and then rxBus. The modifier dialog's
   * presenter comes from getIngredientModifierPresenter.
   */
  private IngredientItemDialog injectIngredientItemDialog(IngredientItemDialog instance) {
    IngredientItemDialog_MembersInjector.injectIngredientItemPresenter(
        instance, getIngredientItemPresenter());
    IngredientItemDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private IngredientModifierDialog injectIngredientModifierDialog(
      IngredientModifierDialog instance) {
    IngredientModifierDialog_MembersInjector.injectIngredientItemPresenter(
        instance, getIngredientModifierPresenter());
    IngredientModifierDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private HistoryCustomerActivity injectHistoryCustomerActivity(
      HistoryCustomerActivity instance) {
    HistoryCustomerActivity_MembersInjector.injectHistoryCustomerPresenter(
        instance, getHistoryCustomerPresenter());
    return instance;
  }

  /**
   * The only member this nested class receives is rxBus.
   */
  private SettingModuleFragment.AdapterModule injectAdapterModule(
      SettingModuleFragment.AdapterModule instance) {
    SettingModuleFragment_AdapterModule_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The stock screen mirrors the report and finance screens: StokFragment gets StokPresenter and
   * rxBus, while StokLeftFragment below gets rxBus alone.
   */
  private StokFragment injectStokFragment(StokFragment instance) {
    StokFragment_MembersInjector.injectStokPresenter(instance, getStokPresenter());
    StokFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private StokLeftFragment injectStokLeftFragment(StokLeftFragment instance) {
    StokLeftFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A new ListItemPurchasePresenter built from DBAdapter and rxBus goes in through the
   * injectListItemStokPresenter member, followed by rxBus.
   */
  private ListItemPurchaseFragment injectListItemPurchaseFragment(ListItemPurchaseFragment instance) {
    ListItemPurchaseFragment_MembersInjector.injectListItemStokPresenter(
        instance, getListItemPurchasePresenter());
    ListItemPurchaseFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PurchaseFragment injectPurchaseFragment(PurchaseFragment instance) {
    PurchaseFragment_MembersInjector.injectPurchasePresenter(instance, getPurchasePresenter());
    return instance;
  }

  private ReceiptPurchaseFragment injectReceiptPurchaseFragment(ReceiptPurchaseFragment instance) {
    ReceiptPurchaseFragment_MembersInjector.injectReceiptPurchasePresenter(
        instance, getReceiptPurchasePresenter());
    return instance;
  }

  /**
   * Single member through the generic injectPresenter name, holding a PaymentStockPresenter built
   * from Context and rxBus.
   */
  private PaymentStockFragment injectPaymentStockFragment(PaymentStockFragment instance) {
    PaymentStockFragment_MembersInjector.injectPresenter(instance, getPaymentStockPresenter());
    return instance;
  }

  /**
   * Uses the same provider as ListItemFragment, so tablet and phone item lists get separate
   * presenters of the same type.
   */
  private ListItemPhoneFragment injectListItemPhoneFragment(ListItemPhoneFragment instance) {
    ListItemPhoneFragment_MembersInjector.injectListItemPresenter(
        instance, getListItemPresenter());
    ListItemPhoneFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BottomSheetNoteFragment injectBottomSheetNoteFragment(BottomSheetNoteFragment instance) {
    BottomSheetNoteFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Only the PaymentPresenter is set. The tablet PaymentFragment additionally receives an
   * EskalasiUserPresenter.
   */
  private PaymentPhoneFragment injectPaymentPhoneFragment(PaymentPhoneFragment instance) {
    PaymentPhoneFragment_MembersInjector.injectPaymentPresenter(instance, getPaymentPresenter());
    return instance;
  }

  /**
   * Second step for CashierPhonePresenter: a new repository is set after construction, as for the
   * tablet cashier presenter.
   */
  private CashierPhonePresenter injectCashierPhonePresenter(CashierPhonePresenter instance) {
    CashierPhonePresenter_MembersInjector.injectRepo(instance, getCustomPriceRepository());
    return instance;
  }

  /**
   * rxBus first, then a CashierPhonePresenter through the injectCashierPresenter member. No
   * escalation presenter is injected here.
   */
  private CashierPhoneFragment injectCashierPhoneFragment(CashierPhoneFragment instance) {
    CashierPhoneFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    CashierPhoneFragment_MembersInjector.injectCashierPresenter(
        instance, getCashierPhonePresenter());
    return instance;
  }

  private ReceiptPhoneFragment injectReceiptPhoneFragment(ReceiptPhoneFragment instance) {
    ReceiptPhoneFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    ReceiptPhoneFragment_MembersInjector.injectReceiptPresenter(instance, getReceiptPresenter());
    return instance;
  }

  /**
   * Receives HistoryListPhonePresenter from a plain constructor, then rxBus through the
   * injectRxBux member.
   */
  private HistoryListPhoneFragment injectHistoryListPhoneFragment(HistoryListPhoneFragment instance) {
    HistoryListPhoneFragment_MembersInjector.injectHistoryListPresenter(
        instance, getHistoryListPhonePresenter());
    HistoryListPhoneFragment_MembersInjector.injectRxBux(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The print, phone, stock and cashier settings screens receive only rxBus from this class.
   */
  private SettingPrintFragment injectSettingPrintFragment(SettingPrintFragment instance) {
    SettingPrintFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingPhoneFragment injectSettingPhoneFragment(SettingPhoneFragment instance) {
    SettingPhoneFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Second step for LoyaltyMemberPresenter: the web-service client is set after the factory
   * constructor has taken Context and rxBus.
   */
  private LoyaltyMemberPresenter injectLoyaltyMemberPresenter(LoyaltyMemberPresenter instance) {
    LoyaltyMemberPresenter_MembersInjector.injectWs(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.InterfaceWS(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private LoyaltyMemberFragment injectLoyaltyMemberFragment(LoyaltyMemberFragment instance) {
    LoyaltyMemberFragment_MembersInjector.injectLoyaltyMemberPresenter(
        instance, getLoyaltyMemberPresenter());
    return instance;
  }

  private PresenceActivity injectPresenceActivity(PresenceActivity instance) {
    PresenceActivity_MembersInjector.injectPresencePresenter(instance, getPresencePresenter());
    return instance;
  }

  private EskalasiDialog injectEskalasiDialog(EskalasiDialog instance) {
    EskalasiDialog_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    return instance;
  }

  /**
   * CompanyAccountFragment reuses the profile presenter type and gets its own ProfilePresenter
   * instance.
   */
  private CompanyAccountFragment injectCompanyAccountFragment(CompanyAccountFragment instance) {
    CompanyAccountFragment_MembersInjector.injectProfilePresenter(
        instance, getProfilePresenter());
    return instance;
  }

  private PilihCetakUlangDialog injectPilihCetakUlangDialog(PilihCetakUlangDialog instance) {
    PilihCetakUlangDialog_MembersInjector.injectEskalsiUserPresenter(
        instance, getEskalasiUserPresenter());
    return instance;
  }

  /**
   * ChooseAccountDialogFragment receives its presenter through the generic injectPresenter name.
   * The presenter depends only on Context and InterfaceWS.
   */
  private ChooseAccountDialogFragment injectChooseAccountDialogFragment(
      ChooseAccountDialogFragment instance) {
    ChooseAccountDialogFragment_MembersInjector.injectPresenter(
        instance, getChooseAccountPresenter());
    return instance;
  }

  private SettingStockFragment injectSettingStockFragment(SettingStockFragment instance) {
    SettingStockFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingCashierFragment injectSettingCashierFragment(SettingCashierFragment instance) {
    SettingCashierFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * rxBus before the activation presenter. Building that presenter requests rxBus() again through
   * injectActivationNutaposPresenter.
   */
  private FragmentActivation injectFragmentActivation(FragmentActivation instance) {
    FragmentActivation_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentActivation_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  /**
   * The activation screens from here to injectSnapMidtransFragment each build their own
   * ActivationNutaposPresenter. Some also receive rxBus directly; those set rxBus first.
   */
  private HistoryActivationFragment injectHistoryActivationFragment(
      HistoryActivationFragment instance) {
    HistoryActivationFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  /**
   * The additional-feature dialog gets only rxBus and no presenter.
   */
  private AdditionalFeatureNotificationDialog injectAdditionalFeatureNotificationDialog(
      AdditionalFeatureNotificationDialog instance) {
    AdditionalFeatureNotificationDialog_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private StatusNutaposFragment injectStatusNutaposFragment(StatusNutaposFragment instance) {
    StatusNutaposFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    StatusNutaposFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private SettingPerTransactionFragment injectSettingPerTransactionFragment(
      SettingPerTransactionFragment instance) {
    SettingPerTransactionFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private AdditionalItemFragment injectAdditionalItemFragment(AdditionalItemFragment instance) {
    AdditionalItemFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private CartAddItemFragment injectCartAddItemFragment(CartAddItemFragment instance) {
    CartAddItemFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    CartAddItemFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private CartItemFragment injectCartItemFragment(CartItemFragment instance) {
    CartItemFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private BoardingActivationFragment injectBoardingActivationFragment(
      BoardingActivationFragment instance) {
    BoardingActivationFragment_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    BoardingActivationFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  /**
   * ProductOptionCard receives only rxBus. The other activation-related targets around it all
   * receive an ActivationNutaposPresenter.
   */
  private ProductOptionCard injectProductOptionCard(ProductOptionCard instance) {
    ProductOptionCard_MembersInjector.injectRxBus(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.rxBus(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PembayaranPlaceHolderFragment injectPembayaranPlaceHolderFragment(
      PembayaranPlaceHolderFragment instance) {
    PembayaranPlaceHolderFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private VoucherDialog injectVoucherDialog(VoucherDialog instance) {
    VoucherDialog_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  private SnapMidtransFragment injectSnapMidtransFragment(SnapMidtransFragment instance) {
    SnapMidtransFragment_MembersInjector.injectActivationNutaposPresenter(
        instance, getActivationNutaposPresenter());
    return instance;
  }

  /**
   * Last injector. SessionQRListDialog gets a presenter backed by InterfaceMyNutapos, the only use
   * of that service in this class.
   */
  private SessionQRListDialog injectSessionQRListDialog(SessionQRListDialog instance) {
    SessionQRListDialog_MembersInjector.injectSessionQRListPresenter(
        instance, getSessionQRListPresenter());
    return instance;
  }

  /**
   * Collects the two required inputs. Setters may be called in any order, and each returns the
   * same Builder so calls can be chained.
   */
  public static final class Builder {
    /**
     * Stays null until activityModule(...) is called; build() checks it before anything else.
     */
    @SuppressWarnings("NullableProblems") private ActivityModule activityModule;

    /**
     * Stays null until applicationComponent(...) is called; build() checks it after the module.
     */
    private ApplicationComponent applicationComponent;

    /**
     * Private, so builders are obtained only through DaggerActivityComponent.builder().
     */
    private Builder() {
    }

    /**
     * Checks the module first, so with neither input set the exception names ActivityModule. For
     * example, the message would be "com.brinolia.nuta.injector.Module.ActivityModule must be
     * set". Only when the module is present is the ApplicationComponent checked.
     */
    public ActivityComponent build() {
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      // The new component copies the two references in initialize. Calling build() twice gives two
      // independent components that share the same module and application component.
      return new DaggerActivityComponent(this);
    }

    /**
     * Rejects null straight away with a NullPointerException, so a null never reaches build().
     * Calling this twice keeps the last module.
     */
    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    /**
     * Same rule as the module setter: a null throws at once, and a repeated call replaces the
     * earlier value.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
