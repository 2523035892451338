// Stand-in for Alipay's mobile RPC (com.alipay.android.phone.mrpc.core): the RPC client. Alipay's RPC
// gateway is not reachable here, so every call of a service it makes throws as an offline call does.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.Proxy;

public class h implements w {

    private final Context context;

    public h(Context context) {
        this.context = context;
    }

    @Override
    public <T> T a(Class<T> service, aa options) {
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (target, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    throw new IllegalStateException("rpc gateway unreachable: " + method.getName());
                });
        return service.cast(proxy);
    }
}
