// Stand-in for JsBridge (com.github.lzyzsd.jsbridge2): a native handler a page calls by name.
package com.github.lzyzsd.jsbridge2;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
