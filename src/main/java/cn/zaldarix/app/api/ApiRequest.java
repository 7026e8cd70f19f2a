/*
 * Looks up the company code in the app's string resources, using the given Context only to reach
 * them.
 */
package cn.zaldarix.app.api;

import android.content.Context;

import cn.zaldarix.biyuanzuche.R;

/**
 * 本应用所属公司的信息.
 */
public class ApiRequest {

    /**
     * @return 公司编码 (R.string.comCode)
     */
    public static String getComCode(Context context) {
        return context.getString(R.string.comCode);
    }
}
