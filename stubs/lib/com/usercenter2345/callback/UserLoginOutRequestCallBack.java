// Stand-in for the 2345 user center SDK (com.usercenter2345): logout request result.
package com.usercenter2345.callback;

public interface UserLoginOutRequestCallBack {
    void onFail(int code, String message);

    void onResult(boolean successful);
}
