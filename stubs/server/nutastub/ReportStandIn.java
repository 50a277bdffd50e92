// Stand-in for the cloud backend's close-outlet reports, written for this project: the summary of a
// shift and a device's cash balance, worked out from the rows the app has synced to NutaStubServer.
package nutastub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReportStandIn {
    private ReportStandIn() {
    }

    /** The answer to a report request, or null when the path is not one of these. */
    static Object answer(NutaStubServer s, String path, Map<String, String> p) {
        String outlet = p.getOrDefault("devid", "");
        switch (path) {
            case "report/getsaldokasdevice": {
                // what came into and went out of the account on this device
                double saldo = 0;
                for (Map<String, Object> r : s.rows(outlet, "cashbankin")) if (ofAccount(r, p)) saldo += num(r, "Amount");
                for (Map<String, Object> r : s.rows(outlet, "cashbankout")) if (ofAccount(r, p)) saldo -= num(r, "Amount");
                for (Map<String, Object> r : s.rows(outlet, "sale")) {
                    if (str(r, "DeviceNo").equals(p.get("devno"))) saldo += num(r, "CashPaymentAmount") - num(r, "Change");
                }
                return map("Saldo", saldo);
            }
            case "report/getcloseoutlet2": {
                double modal = 0, otherIncome = 0, expense = 0, total = 0, cash = 0;
                for (Map<String, Object> r : s.rows(outlet, "cashbankin")) {
                    if (!ofShift(r, p)) continue;
                    if (flag(r, "IsAuto") && num(r, "IncomeType") == 2) modal += num(r, "Amount");
                    else if (!flag(r, "IsAuto")) otherIncome += num(r, "Amount");
                }
                for (Map<String, Object> r : s.rows(outlet, "cashbankout")) {
                    if (ofShift(r, p) && !flag(r, "IsAuto")) expense += num(r, "Amount");
                }
                Map<String, String> sales = new LinkedHashMap<>();
                for (Map<String, Object> r : s.rows(outlet, "sale")) {
                    if (!ofShift(r, p) || flag(r, "Pending")) continue;
                    total += num(r, "Total");
                    cash += Math.min(num(r, "Total"), num(r, "CashPaymentAmount"));
                    sales.put(str(r, "TransactionID") + "|" + str(r, "DeviceNo"), "");
                }
                Map<String, double[]> items = new LinkedHashMap<>();
                for (Map<String, Object> d : s.rows(outlet, "saleitemdetail")) {
                    if (!sales.containsKey(str(d, "TransactionID") + "|" + str(d, "DeviceNo"))) continue;
                    double[] qtyTotal = items.computeIfAbsent(str(d, "ItemName"), k -> new double[2]);
                    qtyTotal[0] += num(d, "Quantity");
                    qtyTotal[1] += num(d, "SubTotal");
                }
                List<Object> summary = new ArrayList<>();
                for (Map.Entry<String, double[]> e : items.entrySet()) {
                    summary.add(map("Item", e.getKey(), "Qty", String.valueOf(e.getValue()[0]), "Total", e.getValue()[1]));
                }
                List<Object> payments = new ArrayList<>();
                payments.add(map("PaymentName", "Tunai", "Total", cash, "detail", new ArrayList<>()));
                if (total > cash) {
                    List<Object> accounts = new ArrayList<>();
                    accounts.add(map("AccountName", "Non Tunai", "Total", total - cash));
                    payments.add(map("PaymentName", "Non Tunai", "Total", total - cash, "detail", accounts));
                }
                List<Object> sold = new ArrayList<>();
                sold.add(map("Detail", payments, "Total", total));
                return map("ModalAwal", modal, "PemasukanLain", otherIncome, "SalesSummary", summary,
                        "TotalPengeluaran", expense, "TotalPenjualan", sold);
            }
            default:
                return null;
        }
    }

    private static boolean ofAccount(Map<String, Object> r, Map<String, String> p) {
        return str(r, "AccountID").equals(p.get("accountid")) && str(r, "DeviceNo").equals(p.get("devno"));
    }

    private static boolean ofShift(Map<String, Object> r, Map<String, String> p) {
        return str(r, "OpenID").equals(p.get("openid")) && str(r, "OpenDeviceNo").equals(p.get("opendeviceno"));
    }

    /** A yes/no field, sent as 1 or true. */
    private static boolean flag(Map<String, Object> r, String key) {
        return str(r, key).equals("1") || str(r, key).equals("true");
    }

    private static String str(Map<String, Object> r, String key) {
        Object v = r.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(Map<String, Object> r, String key) {
        try {
            return Double.parseDouble(str(r, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
