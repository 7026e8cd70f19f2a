/*
 * Drives the personal center. loadUserInfo first checks the login_user preference that
 * LoginActivity writes, then fetches the user and reports the login state. logout asks the server,
 * and on success or failure ends the local login and returns home. authZhiMa remembers the phone
 * and starts Zhima credit authorization through CreditApp, whose outcome becomes a result screen,
 * a retry dialog or a toast; retryZhiMa repeats it with the remembered phone.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.content.Context;
import android.os.Bundle;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.android.volley.VolleyError;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import lib.common.utils.JsonUtils;
import lib.common.utils.SpUtils;
import lib.common.utils.StringUtils;

/**
 * 个人中心: 用户信息, 退出登录与芝麻信用授权.
 */
public class MimePresenter implements MimeContract.Presenter {
    private final Context context;
    private final MimeContract.View2 view;
    private final CreditApp creditApp;
    /**
     * The last phone passed to authZhiMa; it is null until the first call, so retryZhiMa only has
     * a phone after one.
     */
    private String zhiMaPhone;

    public MimePresenter(Context context, MimeContract.View2 view, CreditApp creditApp) {
        this.context = context;
        this.view = view;
        this.creditApp = creditApp;
        view.setPresenter(this);
    }

    @Override
    public void loadUserInfo() {
        // An empty stored login_user skips the request entirely and shows the logged-out state.
        if (StringUtils.isEmpty(SpUtils.getString(context, "login_user", ""))) {
            view.updateLoginState(false);
            return;
        }
        view.showLoading();
        ApiRequest.request(context, ApiUrls.userInfoUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                view.hideLoading();
                UserBean user = JsonUtils.fromJson(data, UserBean.class);
                // A response that does not parse leaves the view as it was, except that the
                // loading indicator is hidden.
                if (user != null) {
                    view.showUserInfo(user);
                    view.updateLoginState(true);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                view.hideLoading();
                // A server refusal is treated as logged out; a network error in onError below
                // keeps the current login state.
                view.updateLoginState(false);
                view.showToast(msg);
            }

            @Override
            public void onError(VolleyError error) {
                view.hideLoading();
                view.showToast("网络连接不可用，请稍后重试！");
            }
        });
    }

    @Override
    public void retryZhiMa() {
        authZhiMa(zhiMaPhone);
    }

    @Override
    public void authZhiMa(String phone) {
        zhiMaPhone = phone;
        creditApp.authenticate(phone, new ICreditListener() {
            @Override
            public void onComplete(Bundle result) {
                // The score, score line and message are read from the SDK result bundle under
                // these keys; success is always true here.
                view.jumpZhiMa(result.getString("score"), result.getString("scoreLine"), result.getString("msg"), true);
            }

            @Override
            public void onError(Bundle result) {
                view.showZhiMaRetryDialog(result.getString("error_message"), "重试");
            }

            @Override
            public void onCancel() {
                view.showToast("已取消芝麻信用授权");
            }
        });
    }

    /**
     * Order matters here: loading is hidden, the local login is cleared through
     * MyApplication.logout, and then the view jumps home.
     */
    private void endLogin() {
        view.hideLoading();
        MyApplication.logout(context);
        view.jumpHome();
    }

    @Override
    public void logout() {
        view.showLoading();
        ApiRequest.request(context, ApiUrls.logoutUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                endLogin();
            }

            /**
             * 服务器未能退出 (如登录已失效) 时, 本机的登录同样结束.
             */
            @Override
            public void onFailure(String code, String msg) {
                endLogin();
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the user stays logged in and can try again.
                view.hideLoading();
                view.showToast("网络连接不可用，请稍后重试！");
            }
        });
    }
}
