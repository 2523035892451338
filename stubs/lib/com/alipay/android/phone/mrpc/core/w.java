// Stand-in for Alipay's mobile RPC (com.alipay.android.phone.mrpc.core): the RPC client type.
package com.alipay.android.phone.mrpc.core;

public interface w {
    <T> T a(Class<T> service, aa options);
}
