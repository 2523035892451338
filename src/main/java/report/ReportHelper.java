/*
 * Hands out report clients for a context: getClient returns the shared ReportClient instance and
 * getFallbackClient returns one built by ClientFactory. Both return null for a null context.
 */
package report;

import android.content.Context;

import com.alipay.sdk.m.d0.a_2;

import client.ClientFactory;

/**
 * 上报帮助类
 */
public class ReportHelper {

    public static a_2 getClient(Context context, String workspaceId) {
        if (context == null) {
            return null;
        }
        return ReportClient.getInstance(context, workspaceId);
    }

    public static String getDefaultName() {
        return null;
    }

    public static com.alipay.sdk.m.g0.a_2 getFallbackClient(Context context, String workspaceId) {
        if (context == null) {
            return null;
        }
        return ClientFactory.create(context, workspaceId);
    }

}
