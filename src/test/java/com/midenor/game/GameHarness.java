/*
 * Sets up each Robolectric test: an SdkServer is started and System.out is teed into a buffer
 * before it, and afterwards stdout is restored and static and singleton SDK fields are reset by
 * reflection, so the next test starts as a new process would. Subclasses call launch() first, then
 * act as Unity and as a player through unity(), dialog() and click(). They read results from the
 * captured output, the log tags and the server's request log. Waiting helpers go through until(),
 * since HTTP replies arrive from other threads.
 */
package com.midenor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenor.core.MsgDataStruct;
import com.midenor.core.SplashScreen;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.pay.GoogleOrderManager;
import com.mj.sdk.pay.GooglePayManager;
import com.mj.sdk.ui.LoginDialog;
import com.mj.sdk.ui.TouristRegisterDialog;
import com.mj.sdk.util.PreferenceUtil;
import com.mj.server.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the SDK server stand-in, the game launched as the program launches it, what
 * Unity receives (the Unity and AppsFlyer stand-ins print it), and a fresh process for each test.
 */
public abstract class GameHarness {

    protected SdkServer server;
    protected GameActivity activity;
    protected ActivityController<GameActivity> controller;
    /**
     * JUnit makes a new instance per test, so this holds only the current test's output, and it is
     * never cleared within the test.
     */
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        stdout = System.out;
        // Each byte goes both to the buffer and to the original stream, so the output still shows
        // in the test log.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                captured.write(b);
                stdout.write(b);
            }
        }, true));
    }

    /** Robolectric keeps the app's static state between tests: start each test as a new process. */
    @After
    public void freshProcess() throws Exception {
        // Restored before the reflective resets, so an exception from one of them cannot leave
        // System.out writing to this buffer.
        System.setOut(stdout);
        set(SplashScreen.class, null, "IsHasShow", false);
        set(PreferenceUtil.class, null, "sharedPreferences", null);
        // The SDK singleton outlives the test, so its session fields and flags are set back here.
        MJSdkImpl sdk = MJSdkImpl.getInstance();
        for (String name : new String[]{"mRoleParam", "mUserInfo", "mPayProgressDialog", "mService"}) {
            set(MJSdkImpl.class, sdk, name, null);
        }
        set(MJSdkImpl.class, sdk, "mInitState", -1);
        set(MJSdkImpl.class, sdk, "isGoogle", false);
        set(MJSdkImpl.class, sdk, "isFb", false);
        // Keeps only the first callback; subList(1, size) throws on an empty list.
        List<?> callbacks = get(MJSdkImpl.class, sdk, "callbackList");
        callbacks.subList(1, callbacks.size()).clear();
        GooglePayManager pay = GooglePayManager.getInstance();
        set(GooglePayManager.class, pay, "mIsConnection", false);
        set(GooglePayManager.class, pay, "mCurrentParam", null);
        // keep the order manager's connect listener, which is added once per process
        List<Object> listeners = get(GooglePayManager.class, pay, "mStateListeners");
        // A listener stays only if its class is nested in GoogleOrderManager; a top-level class
        // has no enclosing class, so such a listener is removed.
        listeners.removeIf(l -> l.getClass().getEnclosingClass() != GoogleOrderManager.class);
        set(GoogleOrderManager.class, GoogleOrderManager.getInstance(), "mJsonArray", new JSONArray());
        GameHarness.<List<?>>get(GoogleOrderManager.class, GoogleOrderManager.getInstance(), "mConsumeListenerList").clear();
    }

    /** Launches GameActivity and waits for the SDK init. */
    protected GameActivity launch() {
        // Init finishes asynchronously, so the wait polls tag midenor for the message the SDK logs
        // at init; logs persist within a test, so a second launch passes the wait at once.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        until(() -> ShadowLog.getLogsForTag("midenor").stream().anyMatch(l -> l.msg.startsWith("初始化")));
        return activity;
    }

    /** A guest login from Unity's sdkLogin, as a player does it. */
    protected MsgDataStruct loginAsGuest() {
        unity("sdkLogin");
        click(dialog(LoginDialog.class), R.id.ll_tourist);
        click(dialog(TouristRegisterDialog.class), R.id.tv_enter);
        // If the test already holds a login reply, this may return that older one before the new
        // one arrives.
        return lastUnityMessage("E_SDK_LOGIN_RESPONSE");
    }

    /** A new account on the server, made with the SDK's own controllers; returns its name. */
    protected String newAccount(String password) {
        // At most eight digits: a nanoTime of 123456789012 gives u56789012.
        String name = "u" + (System.nanoTime() % 100000000L);
        boolean[] done = {false};
        LoginController.touristRegister(name, password, new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                done[0] = true;
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }
        });
        until(() -> done[0]);
        return name;
    }

    /** The float icon in the game's window, or null when it is not shown. */
    protected ImageView floatIcon() {
        // The first ImageView among the views added as windows is taken as the icon.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    /** The last activity the game started for result; the ones before it are dropped. */
    protected ShadowActivity.IntentForResult lastStartedForResult() {
        // Each call pops one entry; the loop drains the rest, so later calls see only newer
        // starts.
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // newest first: drop the older ones (the splash)
        }
        return last;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A call from Unity through CActivity's entry. */
    protected void unity(String method, String... keyValues) {
        MsgDataStruct data = new MsgDataStruct();
        // Keys and values alternate: ("a", "1", "b", "2") sets a=1 and b=2, and an odd count
        // throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.setValue(keyValues[i], keyValues[i + 1]);
        }
        activity.onUnityCall(method, data.serialize());
        // Runs the work posted so far, but does not wait for network replies.
        idle();
    }

    /** The messages of this name that Unity received, oldest first. */
    protected List<MsgDataStruct> unityMessages(String name) {
        List<MsgDataStruct> messages = new ArrayList<>();
        for (String line : output().split("\n")) {
            // The trailing space stops APP_CHECK from matching a line for APP_CHECK_X; "Unity <-
            // SDKManager.APP_CHECK 0" yields the payload "0".
            String prefix = "Unity <- SDKManager." + name + " ";
            if (line.startsWith(prefix)) {
                messages.add(new MsgDataStruct(line.substring(prefix.length())));
            }
        }
        return messages;
    }

    protected MsgDataStruct lastUnityMessage(String name) {
        until(() -> !unityMessages(name).isEmpty());
        // Parsed again, since more messages may have arrived; the latest one is returned.
        List<MsgDataStruct> messages = unityMessages(name);
        return messages.get(messages.size() - 1);
    }

    /** The AppsFlyer events that AFUtil saw succeed in this test, in order. */
    protected static List<String> afEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("afevent")) {
            // "af_opened success" becomes "af_opened".
            events.add(item.msg.replace(" success", ""));
        }
        return events;
    }

    protected String output() {
        return captured.toString();
    }

    protected int requests(String path) {
        // Read under the server's lock; paths match exactly, e.g. "user/active".
        synchronized (server) {
            return (int) server.requests.stream().filter(path::equals).count();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T dialog(Class<T> type) {
        // A matching dialog still showing from earlier satisfies this at once.
        until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected static void idle() {
        // Runs only the tasks due now; delayed ones wait until the clock is advanced, as idleFor
        // does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
    protected static void until(BooleanSupplier condition) {
        // The condition is checked after each idle, so it is tried at least once; after 10 s of
        // wall time the assertion fails, and the 10 ms sleep lets other threads deliver replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // Finds only fields declared on the given class itself; target is null for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
