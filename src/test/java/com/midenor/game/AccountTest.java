/*
 * Robolectric tests of the SDK account flows driven the way Unity drives them. Each test launches
 * the game and sends Unity calls through the GameHarness helpers. It then works the SDK dialogs by
 * view id and checks the messages recorded for Unity, toasts, request counts and saved state.
 * server.mailedCode gives the verification code mailed for a purpose and address: null before
 * sending and again once the code is used. until waits for results that arrive asynchronously.
 */
package com.midenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.midenor.core.MsgDataStruct;
import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.bean.MJUserInfo;
import com.mj.sdk.controller.CommonController;
import com.mj.sdk.controller.ControllerCallback;
import com.mj.sdk.controller.LoginController;
import com.mj.sdk.ui.BindEmailDialog;
import com.mj.sdk.ui.EmailRegisterDialog;
import com.mj.sdk.ui.ForgetPswDialog;
import com.mj.sdk.ui.LoginDialog;
import com.mj.sdk.ui.TouristRegisterDialog;
import com.mj.sdk.ui.WebViewActivity;
import com.mj.sdk.util.ParamsUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends GameHarness {

    @Test
    public void loginAnswersUnityThenSavesAndPrefillsTheAccount() {
        launch();
        // The returned name must log in with secret1, which the rest of the test relies on.
        String name = newAccount("secret1");
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        type(login, R.id.et_email, name);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.tv_login);

        MsgDataStruct reply = lastUnityMessage("E_SDK_LOGIN_RESPONSE");
        MJUserInfo user = MJSdkImpl.getInstance().getUserInfo();
        assertEquals("0", reply.getValue("retcode", ""));
        assertEquals(user.getUid(), reply.getValue("openid", ""));
        assertEquals(user.getCode(), reply.getValue("token", ""));
        assertFalse(login.isShowing());
        assertNotNull(floatIcon());
        // a second login while logged in fails, and Unity is told so
        unity("sdkLogin");
        // The second reply is asynchronous, so the count must reach two before the latest reply is
        // read.
        until(() -> unityMessages("E_SDK_LOGIN_RESPONSE").size() == 2);
        assertEquals("100", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));

        unity("sdkLogout");
        // Only checks that the switch-account message arrived; logout must come before the next
        // login, or that login would also get retcode 100.
        lastUnityMessage("E_SDK_SWITCH_ACCOUNT_RESPONSE");
        unity("sdkLogin");
        LoginDialog again = dialog(LoginDialog.class);
        // A new instance shows the prefilled fields come from saved data, not text left in the old
        // dialog.
        assertTrue(again != login);
        assertEquals(name, text(again, R.id.et_email));
        assertEquals("secret1", text(again, R.id.et_password));
    }

    @Test
    public void loginChecksNameAndPasswordAndShowsTheServerMessage() {
        launch();
        String name = newAccount("secret1");
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        click(login, R.id.tv_login);
        assertEquals(string(R.string.please_check_username), toast());
        type(login, R.id.et_email, name);
        type(login, R.id.et_password, "12345");
        click(login, R.id.tv_login);
        // A 5- and a 13-character password are rejected locally, while the 7-character one below
        // reaches the server.
        assertEquals(string(R.string.please_check_psw), toast());
        type(login, R.id.et_password, "1234567890123");
        click(login, R.id.tv_login);
        assertEquals(string(R.string.please_check_psw), toast());

        type(login, R.id.et_password, "wrong12");
        click(login, R.id.tv_login);
        // The toast is the server's own text, the dialog stays open and Unity gets no login reply.
        until(() -> "wrong password".equals(toast()));
        assertTrue(login.isShowing());
        assertEquals(0, unityMessages("E_SDK_LOGIN_RESPONSE").size());
    }

    @Test
    public void savedAccountsArePickedAndDeletedFromTheDropDown() {
        launch();
        // The account saved last is the one prefilled, while the drop-down lists the earlier one
        // first.
        ParamsUtil.saveUserInfo(activity, "first01", "pass01");
        ParamsUtil.saveUserInfo(activity, "second02", "pass02");
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        assertEquals("second02", text(login, R.id.et_email));

        LinearLayout list = openAccountList(login);
        assertEquals(2, list.getChildCount());
        assertEquals("first01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("first01", text(login, R.id.et_email));
        assertEquals("pass01", text(login, R.id.et_password));

        // Deleting row 1 (second02) needs the AlertDialog confirmation; idle lets the deletion
        // run, leaving one row and the picked account in the field.
        openAccountList(login).getChildAt(1).findViewById(R.id.iv_close).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("first01", text(login, R.id.et_email));
        assertEquals(1, openAccountList(login).getChildCount());
    }

    /**
     * The drop-down is the latest PopupWindow, whose ScrollView holds one LinearLayout with a row
     * per saved account.
     */
    private LinearLayout openAccountList(LoginDialog login) {
        click(login, R.id.iv_down);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (LinearLayout) ((ScrollView) popup.getContentView()).getChildAt(0);
    }

    @Test
    public void guestGetsARandomAccountAndCanGoOnToBindAnEmail() {
        launch();
        unity("sdkLogin");
        click(dialog(LoginDialog.class), R.id.ll_tourist);
        TouristRegisterDialog guest = dialog(TouristRegisterDialog.class);
        // The account must be 'g' and eight digits, checked by formatting a regex into the
        // localized string.
        assertTrue(text(guest, R.id.tv_account).matches(string(R.string.tourist_register_account, "g\\d{8}")));
        // Closing the guest dialog returns to login without logging in.
        click(guest, R.id.iv_close);
        dialog(LoginDialog.class);
        assertEquals(0, unityMessages("E_SDK_LOGIN_RESPONSE").size());

        click(dialog(LoginDialog.class), R.id.ll_tourist);
        TouristRegisterDialog guest2 = dialog(TouristRegisterDialog.class);
        assertTrue(guest2 != guest);
        // Binding completes the guest login first, then opens BindEmailDialog and records
        // af_complete_registration.
        click(guest2, R.id.tv_bind_email);
        assertEquals("0", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));
        dialog(BindEmailDialog.class);
        assertTrue(afEvents().contains("af_complete_registration"));
    }

    @Test
    public void emailRegisterSendsACodeCountsDownAndLogsIn() {
        launch();
        unity("sdkLogin");
        click(dialog(LoginDialog.class), R.id.ll_email);
        EmailRegisterDialog register = dialog(EmailRegisterDialog.class);
        // nanoTime modulo 10^8 gives a new address per run, so it is not already registered.
        String email = "p" + System.nanoTime() % 100000000L + "@mail.test";
        type(register, R.id.et_email, "not-an-email");
        click(register, R.id.tv_get_verify);
        assertEquals(string(R.string.please_check_email), toast());

        type(register, R.id.et_email, email);
        click(register, R.id.tv_get_verify);
        TextView getVerify = register.findViewById(R.id.tv_get_verify);
        until(() -> !getVerify.isEnabled());
        String countdown = getVerify.getText().toString();
        // The first tick may pass before this check, so 60 or 59 are both accepted.
        assertTrue(countdown, countdown.equals(string(R.string.re_get_verify, 60)) || countdown.equals(string(R.string.re_get_verify, 59)));
        // Advancing the looper clock 61 s runs the whole countdown and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getVerify.isEnabled());
        assertEquals(string(R.string.get_verify), getVerify.getText().toString());

        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_verify_code, server.mailedCode("reg", email));
        // The agreement check comes before the code check: a valid code without the tick fails on
        // agreement, and a 2-digit code then fails on the code.
        click(register, R.id.tv_enter);
        assertEquals(string(R.string.please_check_agree), toast());
        click(register, R.id.iv_check);
        type(register, R.id.et_verify_code, "12");
        click(register, R.id.tv_enter);
        assertEquals(string(R.string.please_check_verify_code), toast());

        click(register, R.id.tv_user_agree);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // Building the page from the captured intent shows its URL comes from the mj.sdk.api_url
        // property with game id 1001.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(System.getProperty("mj.sdk.api_url") + "?ct=jump&ac=agreement&game_id=1001",
                shadowOf(webView).getLastLoadedUrl());

        // The field held "12" from the check above, so the mailed code is typed again.
        type(register, R.id.et_verify_code, server.mailedCode("reg", email));
        click(register, R.id.tv_enter);
        assertEquals("0", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));
        assertEquals(email, MJSdkImpl.getInstance().getUserInfo().getAccount());
        assertTrue(MJSdkImpl.getInstance().isBindEmail());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        launch();
        String email = "f" + System.nanoTime() % 100000000L + "@mail.test";
        // The account is set up through the controllers directly; the code vanishing from the
        // server marks the registration as done.
        CommonController.getVerifyCode(email, "reg", expectSuccess());
        until(() -> server.mailedCode("reg", email) != null);
        LoginController.emailRegister(email, "oldpass1", server.mailedCode("reg", email), expectSuccess());
        until(() -> server.mailedCode("reg", email) == null);

        unity("sdkLogin");
        click(dialog(LoginDialog.class), R.id.tv_forget_psw);
        ForgetPswDialog forget = dialog(ForgetPswDialog.class);
        type(forget, R.id.et_email, email);
        click(forget, R.id.tv_get_verify);
        // The reset code is mailed under the "find" purpose, not "reg".
        until(() -> server.mailedCode("find", email) != null);
        type(forget, R.id.et_verify_code, server.mailedCode("find", email));
        type(forget, R.id.et_password, "newpass1");
        click(forget, R.id.tv_enter);
        // Reset success arrives asynchronously; afterwards the login dialog is found again and the
        // new password must log in.
        until(() -> string(R.string.reset_password_success).equals(toast()));

        LoginDialog login = dialog(LoginDialog.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "newpass1");
        click(login, R.id.tv_login);
        assertEquals("0", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));
    }

    /**
     * For setup calls: onFail throws, so a failed server call fails the test.
     */
    private static ControllerCallback<JSONObject> expectSuccess() {
        return new ControllerCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }
        };
    }

    @Test
    public void facebookSignInLogsInAndReportsCancelAndError() {
        launch();
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        click(login, R.id.ll_fb);
        // The button starts an activity for result; results are fed back through the shadow
        // activity.
        ShadowActivity.IntentForResult signIn = lastStartedForResult();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.fb_login_cancel), toast());

        click(login, R.id.ll_fb);
        // RESULT_OK without user id and token is reported as an error, not a cancel.
        shadowOf(activity).receiveResult(lastStartedForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(string(R.string.fb_login_error), toast());

        click(login, R.id.ll_fb);
        // A new user id per run; one facebookLogin request shows a single server call for the
        // sign-in.
        shadowOf(activity).receiveResult(lastStartedForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb" + System.nanoTime()).putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        assertEquals("0", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));
        assertEquals(1, requests("user/facebookLogin"));
    }

    @Test
    public void googleSignInLogsInAndReportsFailureWithItsCode() {
        launch();
        unity("sdkLogin");
        LoginDialog login = dialog(LoginDialog.class);
        click(login, R.id.ll_google);
        ShadowActivity.IntentForResult signIn = lastStartedForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancel is reported with GoogleSignIn.SIGN_IN_CANCELLED formatted into the failure
        // text.
        assertEquals(string(R.string.google_login_fail, GoogleSignIn.SIGN_IN_CANCELLED), toast());

        click(login, R.id.ll_google);
        shadowOf(activity).receiveResult(lastStartedForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-" + System.nanoTime()));
        assertEquals("0", lastUnityMessage("E_SDK_LOGIN_RESPONSE").getValue("retcode", ""));
        // After a successful sign-in no login dialog may remain showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
