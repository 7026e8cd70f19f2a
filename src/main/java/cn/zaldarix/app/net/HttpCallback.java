/*
 * Upload callback that stands apart from ResponseCallback; onFailure is optional and does nothing
 * unless a subclass overrides it.
 */
package cn.zaldarix.app.net;

import com.android.volley.VolleyError;

/**
 * 文件上传的回调: 成功收到 data, 失败收到提示, 网络错误到 onError.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(String data);

    public abstract void onError(VolleyError error);

    public void onFailure(String msg) {
    }
}
