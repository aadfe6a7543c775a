/*
 * Drives each in-app purchase through consume and then server notification, retrying failed steps
 * and persisting pending purchases in preferences as a JSON array. The singleton constructor loads
 * that array, registers a billing connection listener, and starts a thread that owns a Looper and
 * Handler. On each connection it queries owned purchases and queues a CONSUME message for each
 * purchased one. CONSUME calls consumeAsync; on success it queues NOTIFY, drops the saved record
 * and calls the consume listeners. NOTIFY posts the purchase to PayController and requeues itself
 * every 2000 ms until the call succeeds.
 */
package com.mj.sdk.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.PayController;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOrderManager implements Runnable {

    private Handler mHandler;
    /**
     * Created eagerly when the class loads, so the saved list is read and the worker thread
     * started on first access.
     */
    private static final GoogleOrderManager INSTANCE = new GoogleOrderManager();
    private static final String TOKEN_LIST_KEY = "token_list_key";
    private static final String ORDER_ID_KEY = "order_id_key";
    private static final String PT_ORDER_ID_KEY = "pt_order_id_key";
    private static final String ORIGIN_JSON_KEY = "origin_json_key";
    private static final String PURCHASE_TOKEN_KEY = "purchase_token_key";
    /**
     * Message codes handled on the worker thread's Handler: CONSUME runs consume, NOTIFY runs
     * notifyServer.
     */
    private static final int CONSUME = 0x01;
    private static final int NOTIFY = 0x02;
    private final BillingClient mBillingClient;
    private final List<IConsumeListener> mConsumeListenerList = new ArrayList<>();
    /**
     * Pending purchases, each a JSON object with the four *_KEY fields; every change is written
     * back through updateBuffer.
     */
    private JSONArray mJsonArray;

    public static GoogleOrderManager getInstance() {
        return INSTANCE;
    }

    private GoogleOrderManager() {
        // An unparsable or missing saved string leaves mJsonArray null, so the next check falls
        // back to an empty array.
        String token_list = PreferenceUtil.getString(MJSdkImpl.getInstance().getApplication(), TOKEN_LIST_KEY);
        if (!TextUtils.isEmpty(token_list)) {
            try {
                mJsonArray = new JSONArray(token_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mJsonArray == null) {
            mJsonArray = new JSONArray();
        }
        mBillingClient = GooglePayManager.getInstance().getBillingClient();
        GooglePayManager.getInstance().addStateListener(new GooglePayManager.OnBillingConnectListener() {
            @Override
            public void onBillingServiceConnected() {
                // Runs each time the billing service connects, so purchases still owned after a
                // crash or a failed consume are queued again.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                log("queryPurchases==>" + purchasesResult.getResponseCode());
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                    if (purchaseList == null) {
                        log("purchaseList is null");
                        return;
                    }
                    log("purchaseList==>" + purchaseList.size());
                    for (Purchase purchase : purchaseList) {
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            // findOrderId removes the matching saved record, so the order ids
                            // saved before a failure come back with the token; without a record,
                            // both ids are empty strings.
                            PurchaseItem purchaseItem = findOrderId(purchase.getPurchaseToken());
                            if (purchaseItem == null) {
                                purchaseItem = new PurchaseItem("", "", purchase.getOriginalJson(), purchase.getPurchaseToken());
                            }
                            addItem(purchaseItem);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected(int code, String error) {
                // Reconnecting here means the next successful connection reruns the purchase query
                // above.
                GooglePayManager.getInstance().connect();
            }
        });
        new Thread(this).start();
    }

    @Override
    public void run() {
        // The Handler must be created after Looper.prepare on this thread, so every CONSUME and
        // NOTIFY message is handled here one at a time.
        Looper.prepare();
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == CONSUME) {
                    consume(msg);
                } else if (msg.what == NOTIFY) {
                    notifyServer((PurchaseItem) msg.obj);
                }
                return true;
            }
        });
        // Connecting only after mHandler exists lets the connection callback's addItem post
        // messages.
        GooglePayManager.getInstance().connect();
        Looper.loop();
    }

    /**
     * Queues the item for consumption with no delay; consumption happens asynchronously on the
     * worker thread.
     */
    public void addItem(PurchaseItem item) {
        sendConsume(item, 0);
    }

    private void notifyServer(final PurchaseItem item) {
        // Sends the platform order id and the purchase's original JSON; only a failure schedules
        // another attempt.
        PayController.googleVerity(item.ptOrderId, item.originJson, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.logD("notify server success");
            }

            @Override
            public void onFail(String error) {
                LogUtil.logE("notify server error=" + error);
                // Retries every 2000 ms with no limit until the server call succeeds.
                sendNotify(item, 2000);
            }
        });
    }

    private void sendConsume(PurchaseItem item, long delayMillis) {
        // obtainMessage reuses a pooled Message bound to this Handler.
        Message message = mHandler.obtainMessage();
        message.what = CONSUME;
        message.obj = item;
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    private void sendNotify(PurchaseItem item, long delayMillis) {
        Message message = mHandler.obtainMessage();
        message.what = NOTIFY;
        message.obj = item;
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    private void consume(Message msg) {
        final PurchaseItem item = (PurchaseItem) msg.obj;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(item.purchaseToken)
                        .build();
        final String token = item.purchaseToken;
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                log("onConsumeResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());
                // Notifying first and then removing the record means a consumed purchase is not
                // queried or saved again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sendNotify(item, 0);
                    // Removes every saved entry for this token, including duplicates left by
                    // earlier failed attempts.
                    removeItem(token);
                    for (IConsumeListener l : mConsumeListenerList) {
                        l.onConsume(item);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    // Saves the item so the order ids survive; the reconnect reruns
                    // queryPurchases, which finds the purchase and this saved record.
                    saveItem(item);
                    GooglePayManager.getInstance().connect();
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    saveItem(item);
                    sendConsume(item, 2000);
                }
            }
        });
    }

    private void log(String msg) {
        Log.d("orderManager", msg);
    }

    private PurchaseItem findOrderId(String token) {
        // Returns the first record whose token matches, after removing it from the array and
        // persisting the shorter array.
        if (mJsonArray.length() <= 0) {
            return null;
        }
        for (int i = 0; i < mJsonArray.length(); i++) {
            JSONObject object = mJsonArray.optJSONObject(i);
            if (object != null) {
                if (token.equals(object.optString(PURCHASE_TOKEN_KEY))) {
                    mJsonArray.remove(i);
                    updateBuffer();
                    String orderId = object.optString(ORDER_ID_KEY);
                    String ptOrderId = object.optString(PT_ORDER_ID_KEY);
                    String originJson = object.optString(ORIGIN_JSON_KEY);
                    return new PurchaseItem(orderId, ptOrderId, originJson, token);
                }
            }
        }
        return null;
    }

    /**
     * Appends a record without checking for an existing one, so repeated failures add one entry
     * per attempt; a JSONException from put is rethrown unchecked.
     */
    private synchronized void saveItem(PurchaseItem item) {
        try {
            JSONObject object = new JSONObject();
            object.put(ORDER_ID_KEY, item.orderId);
            object.put(PT_ORDER_ID_KEY, item.ptOrderId);
            object.put(ORIGIN_JSON_KEY, item.originJson);
            object.put(PURCHASE_TOKEN_KEY, item.purchaseToken);
            mJsonArray.put(object);
            updateBuffer();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: with tokens [A, A, B] and token A, index 0 is removed, i drops to -1 and returns to
     * 0, where the second A is removed, then B at index 0 is kept.
     */
    private synchronized void removeItem(String token) {
        if (mJsonArray.length() <= 0) {
            return;
        }
        for (int i = 0; i < mJsonArray.length(); i++) {
            JSONObject object = mJsonArray.optJSONObject(i);
            if (object != null) {
                if (token.equals(object.optString(PURCHASE_TOKEN_KEY))) {
                    mJsonArray.remove(i);
                    // Stay on this index, the next entry has shifted into it.
                    i--;
                    updateBuffer();
                }
            }
        }
    }

    /**
     * Rewrites the whole array to preferences under TOKEN_LIST_KEY on each call.
     */
    private synchronized void updateBuffer() {
        PreferenceUtil.putString(MJSdkImpl.getInstance().getApplication(), TOKEN_LIST_KEY, mJsonArray.toString());
    }

    /**
     * Listeners are called from the consume callback after a successful consume, in the order they
     * were added.
     */
    public void addConsumeListener(IConsumeListener l) {
        mConsumeListenerList.add(l);
    }

    public void removeConsumeListener(IConsumeListener l) {
        mConsumeListenerList.remove(l);
    }

    public interface IConsumeListener {
        void onConsume(PurchaseItem item);
    }

    /**
     * A purchase being processed; orderId and ptOrderId are empty strings when the purchase came
     * from a query with no saved record.
     */
    public static class PurchaseItem {
        public String orderId;
        public String ptOrderId;
        public String originJson;
        public String purchaseToken;

        public PurchaseItem(String orderId, String ptOrderId, String originJson, String purchaseToken) {
            this.orderId = orderId;
            this.ptOrderId = ptOrderId;
            this.originJson = originJson;
            this.purchaseToken = purchaseToken;
        }
    }
}
