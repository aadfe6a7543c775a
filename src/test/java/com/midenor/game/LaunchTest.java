/*
 * Tests what happens when the game starts and answers Unity. launch() brings up GameActivity
 * against the server, and each test then checks Unity messages, the AppsFlyer events logged under
 * afevent, the server's request counts or the activities started. Request counts are taken as
 * differences from a baseline. Some tests launch twice in one test to see what the process's
 * retained state changes.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midenor.core.ConfigFile;
import com.midenor.core.MsgDataStruct;
import com.midenor.core.SplashScreen;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.ui.LoginDialog;
import com.mj.sdk.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameHarness {

    @Test
    public void launchSendsSdkInfoInitsAndActivatesOnce() {
        int actives = requests("user/active");
        launch();

        MsgDataStruct info = lastUnityMessage("SDK_INFO");
        assertEquals("1", info.getValue("SDK_ON", ""));
        assertEquals("0", info.getValue("APP_CHECK", ""));
        assertEquals(1, requests("user/active") - actives);
        assertEquals(Arrays.asList("af_opened", "sdk_loading"), afEvents());

        // the same install started again: af_opened and the activation are not sent again
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        assertEquals(1, requests("user/active") - actives);
        assertEquals(Arrays.asList("af_opened", "sdk_loading", "sdk_loading"), afEvents());
    }

    @Test
    public void splashShowsItsImagesThenFinishesWithResultOne() throws Exception {
        launch();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashScreen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(0, started.intent.getIntExtra("screen_type", -1));

        // Built from the started intent so it sees the same extras; the image loads
        // asynchronously, hence the wait.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, started.intent).setup().get();
        ImageView image = (ImageView) ((LinearLayout) shadowOf(splash).getContentView()).getChildAt(0);
        until(() -> image.getDrawable() != null);
        assertFalse(splash.isFinishing());

        // a next image that cannot be loaded leaves no recycled bitmap on the view
        Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A config whose only entry, section SlashScreen_2, names an image that cannot be found.
        ConfigFile config = new ConfigFile();
        config.open(new ByteArrayInputStream("[SlashScreen_2]\nimage=missing.png\n".getBytes(StandardCharsets.UTF_8)));
        set(SplashScreen.class, splash, "imgConfigFile", config);
        Handler handler = get(SplashScreen.class, splash, "updateImageHandler");
        handler.sendMessage(handler.obtainMessage(1, 2)); // OP_SPLASH_NEXT, item 2
        idle();
        // The shown bitmap is recycled, and the view is left with a drawable that holds no bitmap
        // rather than the recycled one.
        assertTrue(first.isRecycled());
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // After that, the splash finishes by itself with result code 1.
        until(splash::isFinishing);
        assertEquals(1, shadowOf(splash).getResultCode());

        // a second game activity in the same process shows no splash
        launch();
        // The harness resets SplashScreen's static IsHasShow only after a test, so here it still
        // marks the splash as shown.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void manifestWithoutMetaDataGivesEmptyValue() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1001", XmlUtil.getXmlTagWithKey(app, "MG_GAME_ID"));
        // With the application's meta-data removed, the lookup gives an empty string rather than
        // failing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", XmlUtil.getXmlTagWithKey(app, "MG_GAME_ID"));
    }

    @Test
    public void unityCallsRunTheRegisteredMethodByName() {
        launch();
        unity("sdkAppCheck");
        // unity() idles only once and does not wait, so the APP_CHECK reply is produced on the
        // main looper without any network wait.
        assertEquals(1, unityMessages("APP_CHECK").size());
        assertTrue(output().contains("Unity <- SDKManager.APP_CHECK 0\n"));

        // An unknown name and sdkCenter before login send no APP_CHECK; the count reaching 2 shows
        // that a later known call still dispatches.
        unity("noSuchMethod");
        unity("sdkCenter");
        unity("sdkAppCheck");
        assertEquals(2, unityMessages("APP_CHECK").size());
    }

    @Test
    public void backPressFallsThroughAndDestroyHidesTheFloatIcon() {
        launch();
        loginAsGuest();
        assertNotNull(floatIcon());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity removes the icon's window.
        controller.pause().stop().destroy();
        assertNull(floatIcon());
    }

    @Test
    public void customEventGoesToAppsFlyerWithItsValues() {
        launch();
        MJSdkImpl.getInstance().submitAfEvent("tutorial_done", Collections.singletonMap("step", "3"));
        assertTrue(afEvents().contains("tutorial_done"));
        // The event's map is printed in Map.toString form.
        assertTrue(output().contains("AppsFlyer event tutorial_done {step=3}"));
    }

    @Test
    public void initLoginTypesDecideTheSignInButtons() {
        // Only the launch needs it, so it is cleared in finally, which keeps later tests on the
        // default even if the launch fails.
        System.setProperty("mj.server.login_types", "facebook");
        try {
            launch();
        } finally {
            System.clearProperty("mj.server.login_types");
        }
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_google).getVisibility());
    }
}
