/*
 * Lazily created singleton that reads the saved login_user value, giving an empty string when none
 * is stored or after MyApplication.logout.
 */
package cn.zaldarix.app.activity.account;

import android.content.Context;

import lib.common.utils.SpUtils;

/**
 * 当前登录的用户: 账户为登录时保存的手机号 (login_user).
 */
public class UserSession {
    private static UserSession instance;
    private final Context context;

    private UserSession(Context context) {
        // Keeps the application context, so the singleton holds no reference to the screen that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    public String getAccount() {
        return SpUtils.getString(context, "login_user", "");
    }
}
