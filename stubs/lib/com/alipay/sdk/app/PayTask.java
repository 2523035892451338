// Stand-in for the Alipay SDK (com.alipay.sdk, replaced as a whole: the served jar lacks the internal
// classes this code calls). Billing stand-in: no Alipay app or server is reached, and every payment
// answers "not paid" (resultStatus 6001, cancelled by the user) unless a test sets the answer with
// setResult.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.interior.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests: the answer of the following payV2 calls; null restores "not paid".
     */
    public static void setResult(Map<String, String> result) {
        testResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.line("payV2, order length: " + (orderInfo == null ? 0 : orderInfo.length()));
        Map<String, String> result = new HashMap<>();
        if (testResult != null) {
            result.putAll(testResult);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        Log.line("payV2 resultStatus: " + result.get("resultStatus"));
        return result;
    }
}
