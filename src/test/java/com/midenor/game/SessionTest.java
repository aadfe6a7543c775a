/*
 * Tests what the SDK does for a logged-in guest: account switch and logout, role reports by
 * dataType, the user centre reached by tapping the float icon, and the icon's drag, snap and
 * half-hide. Each test launches and logs in as a guest first. It then drives Unity calls, dialogs
 * and MotionEvents on the main looper. It reads Unity replies, toasts, the server's request
 * counts, role records and mailed codes, and the saved account list.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.midenor.core.MsgDataStruct;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.ui.BindEmailDialog;
import com.mj.sdk.ui.ChangePswDialog;
import com.mj.sdk.ui.UserCenterDialog;
import com.mj.sdk.util.DisplayUtil;
import com.mj.sdk.util.EncryptUtil;
import com.mj.sdk.util.PreferenceUtil;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends GameHarness {

    @Test
    public void switchLogsOutAndHidesTheIconThenLogoutWithoutLoginFails() {
        launch();
        loginAsGuest();
        assertNotNull(floatIcon());
        int quits = requests("safe/quit");

        unity("sdkSwitch");
        MsgDataStruct reply = lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE");
        // Switch answers with retcode 0 and type 1, and ends the session on the server with one
        // safe/quit request.
        assertEquals("0", reply.getValue("retcode", ""));
        assertEquals("1", reply.getValue("type", ""));
        assertEquals(1, requests("safe/quit") - quits);
        assertNull(floatIcon());
        assertFalse(MJSdkImpl.getInstance().isLogin());

        // With no one logged in, logout answers under the same switch reply name with retcode 100.
        unity("sdkLogout");
        assertEquals(2, unityMessages("E_SDK_SWITCH_ACCOUNT_RESPONSE").size());
        assertEquals("100", lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE").getValue("retcode", ""));
    }

    @Test
    public void roleDataReportsByDataType() {
        launch();
        loginAsGuest();
        String uid = MJSdkImpl.getInstance().getUserInfo().getUid();
        int reports = requests("user/role");
        String[] role = {"roleid", "r1", "rolename", "Hero", "serverid", "s1", "serverName", "S1", "createroletime", "1700000000"};

        // dataType 1 only logs enter_game: the first role report is counted after dataType 2.
        unity("sdkCollectData", concat(role, "dataType", "1", "rolelevel", "5"));
        assertTrue(afEvents().contains("enter_game"));
        unity("sdkCollectData", concat(role, "dataType", "2", "rolelevel", "5"));
        until(() -> requests("user/role") - reports == 1);
        assertTrue(afEvents().contains("create_role"));
        // On create, update_time is the createroletime; dataType 3 reports again with level 6 and
        // a different update_time.
        assertEquals("1700000000", roleReport(uid).get("update_time"));
        assertEquals("5", roleReport(uid).get("role_level"));

        unity("sdkCollectData", concat(role, "dataType", "3", "rolelevel", "6"));
        until(() -> requests("user/role") - reports == 2);
        assertEquals("6", roleReport(uid).get("role_level"));
        assertFalse("1700000000".equals(roleReport(uid).get("update_time")));

        int events = afEvents().size();
        // dataType 4 sends neither a report nor an event; the sdkAppCheck round trip gives the
        // looper another turn before that is checked.
        unity("sdkCollectData", concat(role, "dataType", "4", "rolelevel", "7"));
        unity("sdkAppCheck");
        lastUnityMessage("APP_CHECK");
        assertEquals(2, requests("user/role") - reports);
        assertEquals(events, afEvents().size());
    }

    /**
     * Role records are keyed uid/serverid/roleid and are read under the server's lock.
     */
    private Map<String, String> roleReport(String uid) {
        synchronized (server) {
            return server.roles.get(uid + "/s1/r1");
        }
    }

    private static String[] concat(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void userCentreChangesPasswordBindsEmailCallsServiceAndLogsOut() throws Exception {
        launch();
        loginAsGuest();
        String oldPassword = savedAccount().getString("password");
        floatIcon().performClick();
        UserCenterDialog centre = dialog(UserCenterDialog.class);
        // The centre shows the logged-in account's name.
        assertEquals(MJSdkImpl.getInstance().getUserInfo().getAccount(), text(centre, R.id.tv_account));

        click(centre, R.id.ll_change_psw);
        ChangePswDialog change = dialog(ChangePswDialog.class);
        // There are three tries: differing new passwords, a new password equal to the old one,
        // then a valid change, each judged by the latest toast.
        type(change, R.id.et_password1, oldPassword);
        type(change, R.id.et_password2, "newpass1");
        type(change, R.id.et_password3, "newpass2");
        click(change, R.id.tv_enter);
        assertEquals(string(R.string.psw_not_equals), toast());
        type(change, R.id.et_password2, oldPassword);
        type(change, R.id.et_password3, oldPassword);
        click(change, R.id.tv_enter);
        assertEquals(string(R.string.old_equ_new), toast());
        type(change, R.id.et_password2, "newpass1");
        type(change, R.id.et_password3, "newpass1");
        click(change, R.id.tv_enter);
        until(() -> string(R.string.reset_password_success).equals(toast()));
        // The stored account list is updated with the new password.
        assertEquals("newpass1", savedAccount().getString("password"));

        floatIcon().performClick();
        click(dialog(UserCenterDialog.class), R.id.ll_bind_email);
        BindEmailDialog bind = dialog(BindEmailDialog.class);
        String email = "b" + System.nanoTime() % 100000000L + "@mail.test";
        type(bind, R.id.et_email, email);
        click(bind, R.id.tv_get_verify);
        // The code is read from what the server recorded as mailed for the bind purpose.
        until(() -> server.mailedCode("bind", email) != null);
        type(bind, R.id.et_verify_code, server.mailedCode("bind", email));
        click(bind, R.id.tv_bind);
        until(() -> string(R.string.bind_email_success).equals(toast()));
        // The centre is still open underneath; its bind entry now only toasts that an email is
        // bound.
        click(centre, R.id.ll_bind_email);
        assertEquals(string(R.string.email_bind), toast());

        click(centre, R.id.ll_service);
        // The service entry starts a view intent for a mail link.
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("mailto:service@sdk.example", service.getDataString());

        floatIcon().performClick();
        click(dialog(UserCenterDialog.class), R.id.ll_logout);
        assertEquals("0", lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE").getValue("retcode", ""));
        assertNull(floatIcon());
    }

    private JSONObject savedAccount() throws Exception {
        // accountInfo is a Base64-encoded JSON array; its last entry is taken as the current
        // account.
        JSONArray accounts = new JSONArray(EncryptUtil.base64Decode(PreferenceUtil.getString(activity, "accountInfo")));
        return accounts.getJSONObject(accounts.length() - 1);
    }

    @Test
    public void floatIconDragsWithinTheScreenSnapsToAnEdgeAndHalfHides() {
        launch();
        loginAsGuest();
        ImageView icon = floatIcon();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int width = DisplayUtil.getScreenSize(activity).widthPixels;
        assertEquals(0, params.x);

        touch(icon, MotionEvent.ACTION_DOWN, 10, 200);
        // Positions are clamped: on a 480-pixel screen with a 60-pixel icon, the far move right
        // and up ends at x 420, y 0.
        touch(icon, MotionEvent.ACTION_MOVE, 10 + 5 * width, -5000);
        assertEquals(width - params.width, params.x);
        assertEquals(0, params.y);
        touch(icon, MotionEvent.ACTION_MOVE, -5 * width, 0);
        assertEquals(0, params.x);
        // A release at width / 2 + 1, just right of centre (241 on a 480-pixel screen), snaps to
        // the right edge; having moved, it opens no user centre.
        touch(icon, MotionEvent.ACTION_UP, width / 2 + 1, 0);
        assertEquals(width - params.width, params.x);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);

        // After 4 s of idling, the icon swaps to the hide image and shifts by half its width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.mj_icon_float_hide, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(params.width / 2f, icon.getTranslationX(), 1f);

        // a tap on the half-hidden icon only brings it back; the next tap opens the user centre
        tap(icon);
        assertEquals(R.drawable.mj_icon_float_show, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0f, icon.getTranslationX(), 0f);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        tap(icon);
        dialog(UserCenterDialog.class);

        // hidden while half-hidden, then shown again by the next login: the first tap opens the user centre
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.mj_icon_float_hide, shadowOf(icon.getDrawable()).getCreatedFromResId());
        unity("sdkSwitch");
        lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE");
        loginAsGuest();
        // The same icon view is added again after the new login.
        until(() -> floatIcon() == icon);
        tap(icon);
        dialog(UserCenterDialog.class);
    }

    /**
     * A down and an up at one point, with no move between them, count as a tap.
     */
    private static void tap(ImageView icon) {
        touch(icon, MotionEvent.ACTION_DOWN, 300, 100);
        touch(icon, MotionEvent.ACTION_UP, 300, 100);
    }

    private static void touch(ImageView icon, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Event times are now and the meta state is 0; the event is recycled after dispatch, and
        // posted work is run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        icon.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
