/*
 * Drives one in-app purchase at a time through Google Play Billing: pay stores the request,
 * connects if needed, queries the product's details and then launches the purchase screen. Each
 * connection outcome is passed to the registered state listeners, and the listener added in init
 * resumes a waiting purchase once connected or reports a pay error when setup fails. Purchase
 * results arrive in onPurchasesUpdated, which records and reports successful purchases and sends
 * failures to the pay listener. mCurrentParam is the shared state across these steps, and init
 * must run before connect or pay because both use the billing client it builds.
 */
package com.mj.sdk.pay;

import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.bean.MJPayParam;
import com.mj.sdk.util.AFUtil;
import com.mj.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager implements PurchasesUpdatedListener {

    private static final GooglePayManager INSTANCE = new GooglePayManager();

    /**
     * Response code handed to state listeners when the service connection drops. It comes with an
     * empty message, so the listener added in init only logs it and does not report a pay error.
     */
    private static final int SERVICE_DISCONNECTED_CODE = 123456;

    /**
     * Every listener here is notified of every connect outcome, in the order it was added.
     */
    private final List<OnBillingConnectListener> mStateListeners = new ArrayList<>();

    private BillingClient mBillingClientInstance;

    private OnGooglePayListener mPayListener;

    /**
     * Set to true once setup finishes with OK. While it is true, pay queries the product at once
     * and connect only re-notifies the listeners.
     */
    private boolean mIsConnection;

    /**
     * The purchase in progress. pay sets it, and callPayError or a non-empty purchase update
     * clears it. A second pay call replaces it, so only the latest request is tracked.
     */
    private GooglePayParams mCurrentParam;

    public static GooglePayManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        mBillingClientInstance = BillingClient
                .newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // This listener resumes a waiting purchase after connecting. On failure it reports a pay
        // error only if a purchase is waiting and the message is not empty.
        addStateListener(new OnBillingConnectListener() {
            @Override
            public void onBillingServiceConnected() {
                if (mCurrentParam != null) {
                    startQuerySku();
                }
            }

            @Override
            public void onBillingServiceDisconnected(int responseCode, String errorMessage) {
                LogUtil.logE("onBillingServiceDisconnected=>" + errorMessage);
                if (mCurrentParam != null) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        callPayError(responseCode, "", errorMessage);
                    }
                }
            }
        });
        GoogleOrderManager.getInstance();
    }

    public void connect() {
        // When already connected, the listeners are notified right away, so a waiting purchase
        // goes on without calling startConnection again.
        if (mIsConnection) {
            callServiceConnected();
            return;
        }
        mBillingClientInstance.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.logE("google service disconnected");
                callServiceDisconnected(SERVICE_DISCONNECTED_CODE, "");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsConnection = true;
                    callServiceConnected();
                } else {
                    LogUtil.logE("google service connect fail==>" + responseCode);
                    // Setup failure passes the billing debug message along, so a waiting purchase
                    // is failed through the init listener.
                    callServiceDisconnected(responseCode, billingResult.getDebugMessage());
                }
            }
        });
    }

    public void setPayListener(OnGooglePayListener payListener) {
        this.mPayListener = payListener;
    }

    /**
     * When not connected, the query waits: connect's success reaches the init listener, which
     * calls startQuerySku for this param.
     */
    public void pay(MJPayParam payParam, String platformOrder) {
        mCurrentParam = new GooglePayParams(payParam, platformOrder);
        if (mIsConnection) {
            startQuerySku();
        } else {
            connect();
        }
    }

    /**
     * Looks up only the current product id, as an in-app item rather than a subscription.
     */
    private void startQuerySku() {
        String productId = mCurrentParam.payParam.getProductId();
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClientInstance.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        LogUtil.logD("onSkuDetailsResponse code = " + responseCode + " ,  msg = " + debugMessage + " , skuDetailsList = " + skuDetailsList);
                        // A non-OK code, or an OK code with a null or empty list, ends the
                        // purchase through callPayError.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callPayError(responseCode, "", debugMessage);
                            return;
                        }
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                startPay(skuDetails);
                            }
                        } else {
                            callPayError(responseCode, "", debugMessage);
                        }
                    }
                });
    }

    private void startPay(SkuDetails skuDetails) {
        BillingFlowParams payParam =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
        // An OK code only means the purchase screen opened. The actual outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = mBillingClientInstance.launchBillingFlow(MJSdkImpl.getInstance().getActivity(), payParam);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            LogUtil.logD("pull pay success");
        } else {
            LogUtil.logE("startPay error:" + responseCode + " errorMessage:" + debugMessage);
            String chargeOrderID = "";
            try {
                // optString returns "" when the details have no orderId, so the error report still
                // gets a string.
                chargeOrderID = new JSONObject(skuDetails.getOriginalJson()).optString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callPayError(responseCode, chargeOrderID, debugMessage);
        }
    }

    public void addStateListener(OnBillingConnectListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(OnBillingConnectListener listener) {
        mStateListeners.remove(listener);
    }

    private void callServiceConnected() {
        for (OnBillingConnectListener listener : mStateListeners) {
            listener.onBillingServiceConnected();
        }
    }

    private void callServiceDisconnected(int responseCode, String message) {
        for (OnBillingConnectListener listener : mStateListeners) {
            listener.onBillingServiceDisconnected(responseCode, message);
        }
    }

    /**
     * Clears the current param even when no pay listener is set, so the next pay starts clean.
     */
    private void callPayError(int responseCode, String chargeOrderID, String errorMessage) {
        if (mPayListener != null) {
            mPayListener.onPayError(responseCode, mCurrentParam.platformOrder, chargeOrderID, errorMessage, mCurrentParam.payParam);
        }
        mCurrentParam = null;
    }

    public BillingClient getBillingClient() {
        return mBillingClientInstance;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String errorMessage = billingResult.getDebugMessage();
        LogUtil.logE("onPurchasesUpdated:" + billingResult.getResponseCode() + " errorMessage:" + billingResult.getDebugMessage());
        if (purchases != null && !purchases.isEmpty()) {
            String platformOrder = mCurrentParam.platformOrder;
            String serverOrder = mCurrentParam.payParam.getOrderID();
            String money = mCurrentParam.payParam.getPrice();
            String skuId = mCurrentParam.payParam.getProductId();
            mCurrentParam = null;
            Purchase purchase = purchases.get(0);
            String chargeOrderID = "";
            try {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                chargeOrderID = jsonObject.optString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (billingResult.getResponseCode()) {
                // Success does not call the pay listener. The purchase is saved with
                // GoogleOrderManager and reported through AFUtil.
                case BillingClient.BillingResponseCode.OK://支付成功
                    //保存已支付的订单
                    GoogleOrderManager.getInstance().addItem(
                            new GoogleOrderManager.PurchaseItem(serverOrder, platformOrder, purchase.getOriginalJson(), purchase.getPurchaseToken())
                    );
                    LogUtil.logD("money::::" + money);
                    // Divides the stored price by 100: for example, "199" becomes 1.99f and is
                    // sent as "1.99".
                    float valueF = Float.valueOf(money) / 100.0f;
                    String value = String.valueOf(valueF);
                    LogUtil.logD("value::::" + value);
                    AFUtil.submitPayFinish(value, skuId, platformOrder, chargeOrderID);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    //支付被取消
                    callPayError(responseCode, chargeOrderID, "Cancel");
                    break;
                default:
                    callPayError(responseCode, chargeOrderID, errorMessage);
                    break;
            }
        } else {
            // An update with no purchases fails the current purchase with the billing code and
            // message.
            callPayError(responseCode, "", errorMessage);
        }
    }

    /**
     * Receives every failed purchase together with both order ids and the original parameters.
     */
    public interface OnGooglePayListener {
         void onPayError(int responseCode, String platformOrder, String chargeOrderID, String errorMessage, MJPayParam payParam);
    }

    public interface OnBillingConnectListener {

        void onBillingServiceConnected();

        void onBillingServiceDisconnected(int responseCode, String errorMessage);
    }
}
