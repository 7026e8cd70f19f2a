/*
 * Sends unreadable replies to onFailure(msg), which has no error code and by default neither
 * toasts nor does anything else. A success with no data still reaches onSuccess("").
 */
package cn.zaldarix.app.net;

/**
 * 区分 "成功但没有数据" 与 "应答无法读取" 的接口回调.
 */
public abstract class ExtendedApiCallback extends ResponseCallback {

    /**
     * 应答无法读取.
     */
    public void onFailure(String msg) {
    }

    /**
     * 成功但没有数据, 默认按空数据成功处理.
     */
    @Override
    public void onNoData(String msg) {
        onSuccess("");
    }

    @Override
    void onInvalidResponse(String msg) {
        onFailure(msg);
    }
}
