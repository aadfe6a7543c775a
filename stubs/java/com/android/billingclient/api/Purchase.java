// Stand-in for Google Play Billing (billing is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private static int sOrderCount;

    private final String mPurchaseToken = UUID.randomUUID().toString();
    private final String mOriginalJson;

    Purchase(String sku) {
        try {
            mOriginalJson = new JSONObject()
                    .put("orderId", "GPA.0000-" + (++sOrderCount))
                    .put("productId", sku)
                    .put("purchaseToken", mPurchaseToken)
                    .put("purchaseState", 0)
                    .toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always PURCHASED in this stub, unlike the real Purchase, which reads purchaseState from its
     * JSON and gives PENDING when that value is 4.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            mResponseCode = responseCode;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
