/*
 * Builds the purchased-feature summary for the activation screen from the account record thisApply
 * and a feature catalog passed to invoke. One "Nutapos Basic" entry is added first, shaped by
 * trial and billing state. Then each catalog item whose name matches a known feature gets a
 * PurchasedFeature when its flag in thisApply is on, and is appended to the shared
 * purchasedFeature list. Status labels, dates and prices come from presenterRef helpers. The
 * result reaches the view through presenterRef.mvpView as an AllDataStatus, or as an
 * "ERROR_SERVER" error if any step throws.
 */
package com.brinolia.nuta.feature.setting.activation

import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.network.Data
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.PurchasedFeature

/**
 * Used as a function value that takes the catalog list. purchasedFeature belongs to the caller and
 * is only appended to here, never cleared, so invoking twice with the same list accumulates
 * repeated entries.
 */
internal class AllDataStatusHandler(
    private val thisApply: Data,
    private val presenterRef: ActivationNutaposPresenter,
    private val purchasedFeature: MutableList<FeatureItem>
) : (List<FeatureItem>) -> Unit {

    /**
     * An empty listItem does nothing at all: no basic entry is built, and the view gets neither
     * data nor an error.
     */
    override fun invoke(listItem: List<FeatureItem>) {
        if (listItem.isNotEmpty()) {
            runCatching {
                when {
                    // Branch order matters: an account is shown as trial only when billing_type is
                    // not "2". For example, isTrial true with billing_type "2" falls through to
                    // the later branches.
                    thisApply.isTrial.toBoolean() && thisApply.billing_type != "2" -> {
                        val item = FeatureItem()

                        item.name = "Nutapos Basic"
                        item.purchasedFeature = PurchasedFeature(
                            "Status", "Trial 14 Hari", 0,
                            presenterRef.formatDate(thisApply.tglExpired),
                            presenterRef.cekMasaAktif(false, thisApply.tglExpired),
                            0.0, 0.0
                        )
                        purchasedFeature.add(item)
                    }

                    // For per-transaction billing, the label depends only on topup_balance being
                    // above zero, so a balance of 0 gives "Premium Pertransaksi Habis". The last
                    // two arguments are the balance and a fixed 200.0.
                    thisApply.billing_type == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION.toString() -> {
                        val item = FeatureItem()

                        item.name = "Nutapos Basic"
                        item.purchasedFeature = PurchasedFeature(
                            "Nutapos Basic",
                            if (thisApply.topup_balance.toDouble() > 0) "Premium Pertransaksi" else "Premium Pertransaksi Habis",
                            0,
                            "", 0,
                            thisApply.topup_balance.toDouble(), 200.0
                        )
                        purchasedFeature.add(item)
                    }

                    else -> {
                        // In the subscription fallback, cekMasaAktif(false, tglExpired) is called
                        // both for the label test and as an argument. A result above zero picks
                        // "Premium Langganan"; anything else picks the "Habis" label.
                        val item = FeatureItem()

                        item.name = "Nutapos Basic"
                        item.purchasedFeature = PurchasedFeature(
                            "Nutapos Basic",
                            if (presenterRef.cekMasaAktif(
                                    false,
                                    thisApply.tglExpired
                                ) > 0
                            ) "Premium Langganan" else "Premium Langganan Habis",
                            presenterRef.cekMasaAktif(true, thisApply.tglExpired),
                            presenterRef.formatDate(thisApply.tglExpired),
                            presenterRef.cekMasaAktif(false, thisApply.tglExpired),
                            0.0, 0.0
                        )
                        purchasedFeature.add(item)
                    }
                }

                // The first matching name wins, so the order of these checks decides which flag
                // applies to a name that contains more than one keyword. Items matching none are
                // left out of purchasedFeature but still reach the view in the full list. Catalog
                // items are changed in place, so the listItem passed on to AllDataStatus carries
                // the new purchasedFeature values too.
                for (data in listItem) {
                    if (data.name.contains("Kitchen Display System", ignoreCase = true)) {
                        // When isKDS is not "1", the item is still appended below with whatever
                        // purchasedFeature it already had, and the namaFitur filter in onSuccess
                        // decides whether it stays. The price argument comes from setPriceItem,
                        // which is told whether billing_type is "2".
                        if (thisApply.isKDS == "1") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name,
                                if (presenterRef.cekMasaAktif(
                                        false,
                                        thisApply.fiturKdsAktifSampai
                                    ) > 0
                                ) "Premium Langganan" else "Premium Langganan Habis",
                                presenterRef.cekMasaAktif(true, thisApply.fiturKdsAktifSampai),
                                presenterRef.formatDate(thisApply.fiturKdsAktifSampai),
                                presenterRef.cekMasaAktif(false, thisApply.fiturKdsAktifSampai),
                                thisApply.topup_balance.toDouble(),
                                presenterRef.setPriceItem(
                                    data.name,
                                    thisApply.billing_type == "2",
                                    data.price.toDouble(),
                                    data.price_per_transaction.toDouble()
                                )
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains("Loyalty Pelanggan", ignoreCase = true)) {
                        if (thisApply.isLoyalty == "1") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name,
                                if (presenterRef.cekMasaAktif(
                                        false,
                                        thisApply.fiturLoyaltyAktifSampai
                                    ) > 0
                                ) "Premium Langganan" else "Premium Langganan Habis",
                                presenterRef.cekMasaAktif(true, thisApply.fiturLoyaltyAktifSampai),
                                presenterRef.formatDate(thisApply.fiturLoyaltyAktifSampai),
                                presenterRef.cekMasaAktif(false, thisApply.fiturLoyaltyAktifSampai),
                                thisApply.topup_balance.toDouble(),
                                presenterRef.setPriceItem(
                                    data.name,
                                    thisApply.billing_type == "2",
                                    data.price.toDouble(),
                                    data.price_per_transaction.toDouble()
                                )
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains("Akuntansi", ignoreCase = true)) {
                        // Unlike the KDS, Loyalty and Manajemen Meja entries, this one passes 0.0
                        // as the balance argument instead of topup_balance.
                        if (thisApply.isAccounting == "1") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name,
                                if (presenterRef.cekMasaAktif(
                                        false,
                                        thisApply.accountingAktifSampai
                                    ) > 0
                                ) "Premium Langganan" else "Premium Langganan Habis",
                                presenterRef.cekMasaAktif(true, thisApply.accountingAktifSampai),
                                presenterRef.formatDate(thisApply.accountingAktifSampai),
                                presenterRef.cekMasaAktif(false, thisApply.accountingAktifSampai),
                                0.0,
                                presenterRef.setPriceItem(
                                    data.name,
                                    thisApply.billing_type == "2",
                                    data.price.toDouble(),
                                    data.price_per_transaction.toDouble()
                                )
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains("My Nutapos", ignoreCase = true)) {
                        // My Nutapos uses a fixed "Aktif" label with zero and empty date fields.
                        // Its price is mynutapos_fee rather than a setPriceItem result.
                        if (thisApply.isMyNutapos == "1") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name, "Aktif", 0, "", 0, thisApply.topup_balance.toDouble(),
                                thisApply.mynutapos_fee.toDouble()
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains("Manajemen Meja", ignoreCase = true)) {
                        if (thisApply.diningTable == "1") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name,
                                if (presenterRef.cekMasaAktif(
                                        false,
                                        thisApply.fiturMejaAktifSampai
                                    ) > 0
                                ) "Premium Langganan" else "Premium Langganan Habis",
                                presenterRef.cekMasaAktif(true, thisApply.fiturMejaAktifSampai),
                                presenterRef.formatDate(thisApply.fiturMejaAktifSampai),
                                presenterRef.cekMasaAktif(false, thisApply.fiturMejaAktifSampai),
                                thisApply.topup_balance.toDouble(),
                                presenterRef.setPriceItem(
                                    data.name,
                                    thisApply.billing_type == "2",
                                    data.price.toDouble(),
                                    data.price_per_transaction.toDouble()
                                )
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains(
                            "Absensi Karyawan dengan Foto",
                            ignoreCase = true
                        )
                    ) {
                        // Photo attendance counts as enabled only when absensi is "2", not "1" as
                        // with the other flags.
                        if (thisApply.absensi == "2") {
                            data.purchasedFeature = PurchasedFeature(
                                data.name, "Aktif", 0, "", 0, thisApply.topup_balance.toDouble(),
                                presenterRef.setPriceItem(
                                    data.name,
                                    thisApply.billing_type == "2",
                                    data.price.toDouble(),
                                    data.price_per_transaction.toDouble()
                                )
                            )
                        }
                        purchasedFeature.add(data)
                    } else if (data.name.contains("Daily Report Whatsapp", ignoreCase = true)) {
                        // This feature is enabled by a positive wa_daily_report_count instead of a
                        // flag string, and its name is written as a literal rather than taken from
                        // data.name.
                        if (thisApply.wa_daily_report_count > 0) {
                            data.purchasedFeature =
                                PurchasedFeature(
                                    "Daily Report Whatsapp", "Aktif", 0, "", 0,
                                    thisApply.topup_balance.toDouble(),
                                    presenterRef.setPriceItem(
                                        data.name,
                                        thisApply.billing_type == "2",
                                        data.price.toDouble(),
                                        data.price_per_transaction.toDouble()
                                    )
                                )
                        }
                        purchasedFeature.add(data)
                    }
                }
            }.onSuccess {
                // Sends the whole catalog, the purchasedFeature entries whose namaFitur is
                // non-empty, and basic_price_varian. The filter drops appended items whose
                // purchasedFeature carries an empty namaFitur.
                presenterRef.mvpView?.setAllDataStatus(
                    ActivationNutaposPresenter.AllDataStatus(
                        listItem.toMutableList(),
                        purchasedFeature.filter { e -> e.purchasedFeature.namaFitur.isNotEmpty() }
                            .toMutableList(),
                        thisApply.basic_price_varian
                    )
                )
            }.getOrElse {
                // Any failure inside the runCatching block ends here, and the view receives the
                // fixed code "ERROR_SERVER" whatever the cause.
                presenterRef.mvpView?.setError("ERROR_SERVER")
            }
        }
    }
}
