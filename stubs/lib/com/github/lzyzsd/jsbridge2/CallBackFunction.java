// Stand-in for JsBridge (com.github.lzyzsd.jsbridge2, a JitPack-only fork, not served): a reply.
package com.github.lzyzsd.jsbridge2;

public interface CallBackFunction {
    void onCallBack(String data);
}
