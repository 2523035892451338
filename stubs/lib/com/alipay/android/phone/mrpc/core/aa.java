// Stand-in for Alipay's mobile RPC (com.alipay.android.phone.mrpc.core): RPC call options.
package com.alipay.android.phone.mrpc.core;

public class aa {
    private String workspaceId;

    public void a(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }
}
