package com.midenor.game;

import static org.junit.Assert.assertEquals;

import com.midenor.core.MsgDataStruct;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
