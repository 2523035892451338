/*
 * Static string helpers with no shared state; each one turns null input into an empty or invalid
 * result instead of throwing.
 */
package util;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串判空、编码与异常描述
 */
public class ErrorUtils {

    public static boolean isEmpty(String value) {
        // trim makes whitespace-only strings such as "  " count as empty.
        return value == null || value.trim().length() == 0;
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String describe(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * appId 应为数字串
     */
    public static boolean isInvalidAppId(String appId) {
        return TextUtils.isEmpty(appId) || !TextUtils.isDigitsOnly(appId);
    }
}
