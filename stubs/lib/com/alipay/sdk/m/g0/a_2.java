// Stand-in for the Alipay SDK (com.alipay.sdk.m.g0): the fallback report client, which holds its
// context and workspace id.
package com.alipay.sdk.m.g0;

import android.content.Context;

public class a_2 {
    private final Context context;
    private final String workspaceId;

    public a_2(Context context, String workspaceId) {
        this.context = context;
        this.workspaceId = workspaceId;
    }
}
