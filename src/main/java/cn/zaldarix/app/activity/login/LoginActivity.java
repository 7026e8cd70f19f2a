/*
 * Logs the user in with a phone number and password. initData wires the login button to
 * widgetClick, which trims the phone and calls login. login checks both fields, shows the loading
 * dialog and posts them to the login URL, and every callback dismisses the dialog. On success both
 * values are written to shared preferences under login_user and user_pwd, an optional target
 * activity is opened by class name, and the screen finishes.
 */
package cn.zaldarix.app.activity.login;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import lib.common.utils.LoadingDialog;
import lib.common.utils.SpUtils;
import lib.common.utils.StringUtils;
import lib.common.utils.ToastUtils;

/**
 * 登录: 以手机号和密码登录, 保存 login_user 与 user_pwd; 带有 "target" (界面类名) 时登录后打开该界面.
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * Created once in initData and reused for every attempt; each response path dismisses it
     * before doing anything else.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_login);
        phoneEdit = findView(R.id.et_login_phone);
        passwordEdit = findView(R.id.et_login_pwd);
        findView(R.id.btn_login).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
            login(phoneEdit.getText().toString().trim(), passwordEdit.getText().toString());
        }
    }

    private void login(final String phone, final String password) {
        // Stops before any request when either field is empty; for example, a phone of "  " trims
        // to "" and only the toast appears.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入手机号和密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        loadingDialog.show();
        ApiRequest.request(this, ApiUrls.loginUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                SpUtils.putString(LoginActivity.this, "login_user", phone);
                SpUtils.putString(LoginActivity.this, "user_pwd", password);
                String target = getIntent().getStringExtra("target");
                if (!StringUtils.isEmpty(target)) {
                    // The target extra must be a full activity class name inside this app's
                    // package, because setClassName resolves it against this context; it is
                    // started before finish closes the login screen.
                    startActivity(new Intent().setClassName(LoginActivity.this, target));
                }
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                loadingDialog.dismiss();
                // Dismisses the dialog first, then leaves the message handling to the callback's
                // default behaviour.
                super.onFailure(code, msg);
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtils.show(LoginActivity.this, "网络连接不可用，请稍后重试！");
            }
        });
    }
}
