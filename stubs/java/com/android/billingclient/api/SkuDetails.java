// Stand-in for Google Play Billing (billing is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    final String sku;
    private final String mOriginalJson;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        try {
            // In this stub the JSON holds only productId and type, unlike real SKU details, which
            // also carry price, title and description.
            mOriginalJson = new JSONObject().put("productId", sku).put("type", type).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
