package com.midenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.mj.sdk.R;
import com.mj.sdk.ui.TouristRegisterDialog;
import com.mj.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: GameApplication and GameActivity under Robolectric, against the SDK server stand-in.
 * This class plays Unity's part: it calls the bridge that CActivity offers (onUnityCall) and the
 * Unity stand-in prints every message Unity receives ("Unity <- ..."). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void play() throws Exception {
        SdkServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("midenor").stream().anyMatch(l -> l.msg.startsWith("初始化")));
        ShadowLog.getLogsForTag("midenor").forEach(l -> System.out.println("game log: " + l.msg));

        System.out.println("Unity -> sdkAppCheck");
        game.onUnityCall("sdkAppCheck", "{}");
        System.out.println("Unity -> sdkLogin");
        game.onUnityCall("sdkLogin", "{}");
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("shown: " + login.getClass().getSimpleName());

        // the player picks "guest", then "enter game"
        login.findViewById(R.id.ll_tourist).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TouristRegisterDialog);
        Dialog guest = ShadowDialog.getLatestDialog();
        System.out.println("shown: " + guest.getClass().getSimpleName());
        guest.findViewById(R.id.tv_enter).performClick();
        waitFor(() -> !guest.isShowing());

        System.out.println("Unity -> sdkCollectData (create role)");
        game.onUnityCall("sdkCollectData", "{\"dataType\":\"2\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":\"1\",\"serverid\":\"s1\",\"serverName\":\"S1\"}");
        System.out.println("Unity -> sdkGain");
        game.onUnityCall("sdkGain", "{\"serverId\":\"s1\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"order\":\"cp-1\",\"productName\":\"Gems\",\"price\":\"0.99\",\"client\":\"gems_99\"}");
        waitFor(() -> false); // lets the order and the billing flow answer
    }

    /** Runs the main looper until the condition holds, at most 3 s. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
