/*
 * Sends the package-private three-argument failure to the public onFailureWithData, which by
 * default falls back to onFailure(code, msg) and so to the toast.
 */
package cn.zaldarix.app.net;

/**
 * 失败时仍需读取 data 的接口回调.
 */
public abstract class HttpJsonCallback extends ResponseCallback {

    public void onFailureWithData(String code, String msg, String data) {
        onFailure(code, msg);
    }

    @Override
    void onFailure(String code, String msg, String data) {
        onFailureWithData(code, msg, data);
    }
}
