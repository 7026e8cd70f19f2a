/*
 * Pulls the text between "resultStatus={" and the next "}" out of the raw pay result. parse() must
 * run before the public fields are read.
 */
package cn.zaldarix.app.pay;

/**
 * 支付宝 PayTask.pay 的结果, 格式为 resultStatus={9000};memo={...};result={...}.
 * parse 之后: resultStatus 为状态码 (9000 支付成功, 6001 用户取消); success 表示结果中读到了状态码.
 */
public class PayResult {
    private static final String KEY = "resultStatus={";
    private final String raw;
    public String resultStatus;
    public boolean success;

    public PayResult(String raw) {
        this.raw = raw;
    }

    /**
     * Example: "resultStatus={9000};memo={}" gives start 0 and end 18, so resultStatus is "9000".
     * Without the key nothing is set and success stays false.
     */
    public void parse() {
        int start = raw.indexOf(KEY);
        int end = start < 0 ? -1 : raw.indexOf('}', start);
        if (end > 0) {
            resultStatus = raw.substring(start + KEY.length(), end);
            success = true;
        }
    }
}
