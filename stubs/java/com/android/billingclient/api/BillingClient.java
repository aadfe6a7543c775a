// Stand-in for Google Play Billing (billing is not rebuilt here). It connects at once, answers SKU
// queries for the ids asked, and answers every billing flow unpaid (USER_CANCELED). Only a test's
// own call (payNextFlowForTest) makes the next flow report a purchase; purchases reported and not
// yet consumed are what queryPurchases lists and what consumeAsync accepts. Results come on the
// main thread, as from the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases of this device that were reported and not consumed yet. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static boolean sPayNextFlow;
    private static boolean sDisconnectNextConsume;

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: the next billing flow is paid and reports its purchase. */
    public static synchronized void payNextFlowForTest() {
        sPayNextFlow = true;
    }

    /** Test only: the next consume answers SERVICE_DISCONNECTED and leaves the purchase owned. */
    public static synchronized void disconnectNextConsumeForTest() {
        sDisconnectNextConsume = true;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (sPayNextFlow) {
                sPayNextFlow = false;
                Purchase purchase = new Purchase(params.skuDetails.sku);
                sOwned.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
                purchases = null;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        synchronized (BillingClient.class) {
            Purchase owned = null;
            for (Purchase purchase : sOwned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    owned = purchase;
                }
            }
            if (sDisconnectNextConsume) {
                sDisconnectNextConsume = false;
                result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "service disconnected");
            } else if (owned != null) {
                sOwned.remove(owned);
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(sOwned));
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
