// Stand-in for the 2345 user center SDK (com.usercenter2345): the session became invalid.
package com.usercenter2345.callback;

public interface ILoginStatusFailureCallBack {
    void onStatusFailure(int code, String message);
}
