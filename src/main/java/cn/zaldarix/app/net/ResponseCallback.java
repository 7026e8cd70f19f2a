/*
 * Hands each parsed server reply to one callback. By default failures chain from onFailure to
 * onErrorMessage to a toast shown on context, so overriding any step in that chain cuts off the
 * steps after it.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import com.android.volley.VolleyError;

import lib.common.utils.ToastUtils;

/**
 * 接口回调. 服务器的每个应答都是 {"code": "0" 表示成功, 否则为错误码, "msg": 提示, "data": 数据}:
 * 成功时 onSuccess 收到 data (字符串原样, 对象与数组为 JSON 文本, 没有时为 ""); 失败时 onFailure 收到错误码与提示,
 * 默认转给 onErrorMessage (提示这条消息); 网络错误到 onError.
 */
public abstract class ResponseCallback {
    /**
     * 发起请求的界面, 供默认的消息提示使用.
     */
    Context context;

    public abstract void onSuccess(String data);

    /**
     * By default the message is shown to the user; override this to handle particular codes
     * instead.
     */
    public void onFailure(String code, String msg) {
        onErrorMessage(msg);
    }

    public void onErrorMessage(String msg) {
        ToastUtils.show(context, msg);
    }

    public void onError(VolleyError error) {
    }

    /**
     * 失败的应答带有 data 时.
     */
    void onFailure(String code, String msg, String data) {
        // Drops data, so callbacks that ignore failure payloads need not override this.
        onFailure(code, msg);
    }

    /**
     * 成功的应答没有 data 时.
     */
    void onNoData(String msg) {
        onSuccess("");
    }

    /**
     * 应答不是接口的格式时.
     */
    void onInvalidResponse(String msg) {
        // Reuses the error-code path, so an invalid reply also ends in a toast unless onFailure is
        // overridden.
        onFailure(ApiRequest.CODE_INVALID_RESPONSE, msg);
    }
}
