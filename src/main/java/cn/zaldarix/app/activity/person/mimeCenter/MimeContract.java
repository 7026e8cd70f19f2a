/*
 * Pairs the personal center view with its presenter. The presenter hands itself to the view
 * through setPresenter and drives loading, login state, Zhima results and navigation through the
 * View2 calls.
 */
package cn.zaldarix.app.activity.person.mimeCenter;

import android.app.Activity;

import cn.zaldarix.app.bean.UserBean;

/**
 * 个人中心的契约.
 */
public interface MimeContract {

    interface View2 {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showUserInfo(UserBean user);

        /**
         * false shows the logged-out state; the presenter uses it both when no user is stored and
         * when the server refuses the request.
         */
        void updateLoginState(boolean isLoggedIn);

        /**
         * 提示一条消息, 按钮 (文字为 buttonText) 重试芝麻信用授权.
         */
        void showZhiMaRetryDialog(String message, String buttonText);

        void jumpHome();

        /**
         * success says whether authorization completed; the presenter calls this only on
         * completion.
         */
        void jumpZhiMa(String score, String scoreLine, String message, boolean success);

        void showToast(String message);

        Activity getHostActivity();
    }

    interface Presenter {
        /**
         * 已登录时从服务器读取用户信息并显示; 未登录时显示未登录的界面.
         */
        void loadUserInfo();

        /**
         * 以上次的手机号重新授权芝麻信用.
         */
        void retryZhiMa();

        void authZhiMa(String phone);

        /**
         * 退出登录并回到首页.
         */
        void logout();
    }
}
