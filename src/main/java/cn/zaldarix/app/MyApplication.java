/*
 * Application entry that keeps itself in a static field for context lookups and initializes
 * ScreenSize at start. It also holds app-wide state: the current city, the latest location and the
 * clearing of login data.
 */
package cn.zaldarix.app;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;

import lib.common.utils.ScreenSize;
import lib.common.utils.SpUtils;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** 当前城市 */
    public static City currentCity = new City();
    /** 最近一次定位结果 */
    public static BDLocation location;
    /** 头像图片的文件名 */
    public static String headPicName = "head_pic.jpg";

    public static class City {
        public String cityName;
        public double latitude;
        public double longitude;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getCurrentContext returns null until this line has run.
        instance = this;
        ScreenSize.init(this);
    }

    public static Context getCurrentContext() {
        return instance;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 退出登录: 清除保存的登录信息.
     */
    public static void logout(Context context) {
        // Writes empty strings rather than removing the keys, so UserSession.getAccount then reads
        // an empty account.
        SpUtils.putString(context, "login_user", "");
        SpUtils.putString(context, "user_pwd", "");
    }
}
