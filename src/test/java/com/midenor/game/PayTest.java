/*
 * Tests in-app purchase as Unity asks for it through sdkGain: the SDK posts the order to the
 * server, runs the billing flow and answers Unity with E_SDK_PAY_RESPONSE.
 * BillingClient.payNextFlowForTest and disconnectNextConsumeForTest shape the next flow and are
 * called before gain(). Results are read from the reply's retcode, the AppsFlyer events, the lines
 * the server prints and its request counts.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.bean.MJPayParam;
import com.mj.sdk.pay.GooglePayManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameHarness {

    /**
     * Launch, guest login, then role data of dataType 1, which the pay checks require.
     */
    private void loginWithRole() {
        launch();
        loginAsGuest();
        unity("sdkCollectData", "dataType", "1", "roleid", "r1", "rolename", "Hero", "rolelevel", "5",
                "serverid", "s1", "serverName", "S1");
    }

    private void gain() {
        // The price "6" reaches the server as total_fee=600.
        unity("sdkGain", "serverId", "s1", "serverName", "S1", "rolename", "Hero", "roleid", "r1", "order", "cp-1",
                "productName", "Gems", "price", "6", "client", "gems_6", "extras", "x");
    }

    /** The platform order number of the af_purchase event. */
    private String purchasedOrder() {
        until(() -> afEvents().contains("af_purchase"));
        // find() takes the first match, so with several purchases this returns the earliest order.
        Matcher m = Pattern.compile("AppsFlyer event af_purchase .*af_order_id=(PT\\d+)").matcher(output());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void unpaidBillingFlowAnswersRetcode100AfterPostingTheOrder() {
        loginWithRole();
        int verifies = requests("order/googleVerify");
        gain();
        // Without payNextFlowForTest the flow ends unpaid: retcode 100, sdkpayfailed, and no
        // verify request.
        assertEquals("100", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        assertTrue(afEvents().contains("sdkpayfailed"));
        // Fields appear in alphabetical key order, and the uid is the logged-in guest's.
        assertTrue(output().contains("SDK server: order data appstore_id=gems_6&channel_id=1&cp_order_num=cp-1&ext=x"
                + "&game_id=1001&package_name=google&package_version=11&role_id=r1&role_level=5&role_name=Hero"
                + "&sdk_version=1.0.0&server_id=s1&total_fee=600&uid=" + MJSdkImpl.getInstance().getUserInfo().getUid() + "\n"));
        assertEquals(0, requests("order/googleVerify") - verifies);

        // the game retries through the SDK with the same object: its price stays as given
        MJPayParam param = new MJPayParam();
        param.setProductId("gems_6");
        param.setPrice("6");
        MJSdkImpl.getInstance().pay(param);
        // Waits for the second reply, since lastUnityMessage would return the first one at once.
        until(() -> unityMessages("E_SDK_PAY_RESPONSE").size() == 2);
        assertEquals("6", param.getPrice());
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndReported() {
        loginWithRole();
        BillingClient.payNextFlowForTest();
        gain();
        assertEquals("0", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        String order = purchasedOrder();
        assertTrue(output().contains("af_revenue=6.0"));
        until(() -> server.isPaid(order));
        // No INAPP purchase is left, so it was consumed.
        assertTrue(GooglePayManager.getInstance().getBillingClient().queryPurchases(BillingClient.SkuType.INAPP)
                .getPurchasesList().isEmpty());
    }

    @Test
    public void purchaseLeftUnconsumedIsConsumedOnReconnectWithItsStoredOrder() {
        loginWithRole();
        int verifies = requests("order/googleVerify");
        BillingClient.payNextFlowForTest();
        BillingClient.disconnectNextConsumeForTest();
        gain();
        // the reply comes only once the purchase, found again on connect, is consumed with its stored order ids
        assertEquals("0", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        String order = purchasedOrder();
        until(() -> server.isPaid(order));
        // There is exactly one verify and one Unity reply, though the purchase was handled across
        // a reconnect.
        assertEquals(1, requests("order/googleVerify") - verifies);
        assertEquals(1, unityMessages("E_SDK_PAY_RESPONSE").size());
    }

    @Test
    public void payIsRefusedBeforeLoginAndWithoutRoleData() {
        launch();
        int orders = requests("order/goPay");
        gain();
        assertEquals("100", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        loginAsGuest();
        // After login, but still without role data, the pay is refused as well.
        gain();
        until(() -> unityMessages("E_SDK_PAY_RESPONSE").size() == 2);
        assertEquals("100", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        // Neither refusal reached the server's order endpoint.
        assertEquals(0, requests("order/goPay") - orders);

        // with role data, an order that the server refuses is answered too
        unity("sdkCollectData", "dataType", "1", "roleid", "r1", "rolename", "Hero", "rolelevel", "5");
        // A price of "0" makes an order request that the server refuses.
        unity("sdkGain", "roleid", "r1", "order", "cp-2", "price", "0", "client", "gems_6");
        until(() -> unityMessages("E_SDK_PAY_RESPONSE").size() == 3);
        assertEquals("100", lastUnityMessage("E_SDK_PAY_RESPONSE").getValue("retcode", ""));
        assertEquals(1, requests("order/goPay") - orders);
    }
}
