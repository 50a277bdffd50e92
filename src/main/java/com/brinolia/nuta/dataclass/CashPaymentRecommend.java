/*
 * Holds one candidate cash payment as an amount plus a count for each of eight money sheet slots.
 * The comparator ranks candidates by total sheet count first and then by amount, and isExist
 * checks a candidate against the sheet breakdown that util.getMoneySheetCount gives for a total.
 */
package com.brinolia.nuta.dataclass;

import com.brinolia.nuta.utils.util;

import java.util.Comparator;

public class CashPaymentRecommend {
    public Double payment = 0.0;
    /**
     * Each index must line up with the matching slot of util.getMoneySheetCount's array, which
     * isExist compares against.
     */
    public int[] sheetEach = {0, 0, 0, 0, 0, 0, 0, 0};
    public Integer sheetCount = 0;

    /**
     * Inner non-static class, so creating one needs an enclosing CashPaymentRecommend instance.
     */
    public class CashPaymentRecommendComparator implements Comparator<CashPaymentRecommend> {
        @Override
        public int compare(CashPaymentRecommend arg0, CashPaymentRecommend arg1) {
            if ((arg0.sheetCount).compareTo(arg1.sheetCount) == 0) {
                return (arg0.payment).compareTo(arg1.payment);
            } else {
                return (arg0.sheetCount).compareTo(arg1.sheetCount);
            }
        }
    }

    /**
     * Must be called after sheetEach changes, because the comparator reads sheetCount and not the
     * array.
     */
    public void updateSheetCount() {
        sheetCount = 0;
        for (int i = 0; i < sheetEach.length; i++) {
            sheetCount += sheetEach[i];
        }
    }

    /**
     * True when the payment equals the total exactly, or when no slot uses more sheets than the
     * total's own breakdown has.
     */
    public boolean isExist(double total) {
        boolean exist = this.payment == total;
        if (!exist) {
            int[] sheetTotal = util.getMoneySheetCount(total);
            exist = true;
            for (int i = 0; i < sheetEach.length; i++) {
                if (sheetEach[i] > sheetTotal[i]) {
                    exist = false;
                }
            }
        }
        return exist;
    }

}
