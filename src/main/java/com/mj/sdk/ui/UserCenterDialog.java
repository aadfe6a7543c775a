/*
 * Account menu for a logged-in player, offering password change, email binding, a customer service
 * link and logout. Each row either opens another dialog or hands off to MJSdkImpl, which holds the
 * user info, the bind state and the service address this dialog reads. The account text is filled
 * in onStart rather than onCreate, so it refreshes each time the dialog is shown again.
 */
package com.mj.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.R;
import com.mj.sdk.bean.MJUserInfo;
import com.mj.sdk.util.LogUtil;

public class UserCenterDialog extends BaseDialog {
    private TextView mTvAccount;

    public UserCenterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mj_dialog_user_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvAccount = findViewById(R.id.tv_account);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.ll_change_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePsw();
            }
        });
        findViewById(R.id.ll_bind_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binding is offered only while MJSdkImpl reports no bound email; otherwise a
                // toast says the email is already bound.
                if (!MJSdkImpl.getInstance().isBindEmail()) {
                    bindEmail();
                } else {
                    showToast(R.string.email_bind);
                }
            }
        });
        findViewById(R.id.ll_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callService();
            }
        });
        findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no user info the account text keeps what it showed before, which is the layout
        // default on first show.
        MJUserInfo mjUserInfo = MJSdkImpl.getInstance().getUserInfo();
        if (mjUserInfo != null) {
            mTvAccount.setText(mjUserInfo.getAccount());
        }

    }

    /**
     * This dialog is dismissed before the password dialog opens, unlike bindEmail, which leaves it
     * open underneath.
     */
    private void changePsw() {
        dismiss();
        new ChangePswDialog(getContext()).show();
    }

    private void bindEmail() {
        new BindEmailDialog(getContext()).show();
    }

    private void callService() {
        dismiss();
        // The service string is treated as a URI and opened with ACTION_VIEW, so any app that
        // handles its scheme can take it; an empty value only logs an error.
        String service = MJSdkImpl.getInstance().getServiceInfo();
        if (!TextUtils.isEmpty(service)) {
            LogUtil.logD("service=" + service);
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(service);
                intent.setData(contentUrl);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.logE("service is null");
        }
    }

    /**
     * Logout goes straight to MJSdkImpl, and this dialog is not dismissed here.
     */
    private void logout() {
        MJSdkImpl.getInstance().logout();
    }
}
