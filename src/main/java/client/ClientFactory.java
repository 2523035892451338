/*
 * Builds an a_2 from the given context and workspace id and returns it to the caller.
 */
package client;

import android.content.Context;

import com.alipay.sdk.m.g0.a_2;

/**
 * 创建备用上报客户端
 */
public class ClientFactory {

    public static a_2 create(Context context, String workspaceId) {
        return new a_2(context, workspaceId);
    }
}
