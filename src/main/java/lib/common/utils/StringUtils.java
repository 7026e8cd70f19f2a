/*
 * Static string helpers: emptiness checks, number parsing that returns null instead of throwing,
 * two-decimal money text, splitting and joining, cleanup of request parameters, truncation, a
 * password rule and phone masking. Most helpers build on isEmpty, so the text "null" in any letter
 * case is treated like a missing value throughout.
 */
package lib.common.utils;

import android.content.Context;
import android.text.InputFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具: 判空, 数字转换, 金额格式化, 拆分与拼接.
 */
public class StringUtils {

    /**
     * null, "" and the text "null" (as servers send for a missing value) count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    public static boolean isBlank(String str) {
        // isEmpty runs first, so trim is never called on null. "  " is blank but not empty.
        return isEmpty(str) || str.trim().length() == 0;
    }

    /**
     * @return the number, or null when the text is empty or not a number
     */
    public static Double toDouble(String str) {
        if (isBlank(str)) {
            return null;
        }
        try {
            // The text is trimmed, so " 12 " parses. Double.valueOf also accepts forms such as
            // "1e3", so isNumeric is true for them.
            return Double.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the integer, or null when the text is empty or not an integer
     */
    public static Integer toInteger(String str) {
        if (isBlank(str)) {
            return null;
        }
        try {
            return Integer.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isNumeric(String str) {
        return toDouble(str) != null;
    }

    /**
     * 金额保留两位小数, 如 120 → "120.00".
     */
    public static String formatAmount(double amount) {
        // String.valueOf goes through the double's shortest decimal text, so 2.675 rounds half up
        // to "2.68". toPlainString keeps the result out of exponent form.
        return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * @return a modifiable list of the parts, or null for an empty text
     */
    public static List<String> split(String str, String separator) {
        if (isEmpty(str)) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        // The separator is quoted, so characters such as "." or "|" match literally. Empty pieces
        // are dropped: "a,,b," split on "," gives [a, b].
        for (String part : str.split(java.util.regex.Pattern.quote(separator))) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts;
    }

    public static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The separator goes only between parts, and an empty list gives "".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * 输入框的最大长度限制.
     */
    public static InputFilter[] lengthFilters(Context context, int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    /**
     * 请求参数: 空值发送 "", 其余去掉首尾空白.
     */
    public static String toParam(String str) {
        return isEmpty(str) ? "" : str.trim();
    }

    /**
     * 去掉空白与会破坏请求的字符 (' " < > & \ %).
     */
    public static String filterText(String str) {
        // The \s class removes spaces inside the text too: "a b&c" becomes "abc".
        return str == null ? "" : str.replaceAll("[\\s'\"<>&\\\\%]", "");
    }

    /**
     * 超过 maxLength 个字符时截断并加上 suffix, 如 ("乌鲁木齐市", "...", 4) → "乌鲁木齐...".
     */
    public static String ellipsize(String str, String suffix, int maxLength) {
        // Null comes back unchanged. The length is counted in Java chars.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + suffix;
    }

    /**
     * 密码至少 6 位, 且同时含有字母与数字.
     */
    public static boolean isStrongPassword(String password) {
        // "abc123" passes. "123456" fails because it has no letter, and "abc12" fails because it
        // has five characters.
        return password != null && password.length() >= 6
                && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }

    /**
     * 11 位手机号隐藏中间四位, 如 13800138000 → 138****8000.
     */
    public static String formatPhone(String phone) {
        // Any text that is not exactly 11 chars long, null included, comes back unmasked.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
