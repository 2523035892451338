// Stand-in for the 2345 user center SDK (com.usercenter2345): initialisation result.
package com.usercenter2345;

public interface UcInitCallBack {
    void initResult(int code, String message);

    void permissionRefused();
}
