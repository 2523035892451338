// Stand-in for the Alipay SDK (com.alipay.sdk.m.b): the OpenID client. No OpenID provider exists on
// this device, so there is no id to give.
package com.alipay.sdk.m.b;

import android.content.Context;

public class b {

    public String a(Context context) {
        return null;
    }
}
