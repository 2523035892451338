/*
 * Returns a new b for any non-null context and null when the context is null.
 */
package openidclient;

import android.content.Context;

import com.alipay.sdk.m.b.b;

/**
 * 创建 OpenID 客户端
 */
public class OpenIdClientFactory {

    public static b create(Context context) {
        if (context == null) {
            return null;
        }
        return new b();
    }
}
