// Stand-in for the 2345 user center SDK (com.usercenter2345): progress of a third-party login.
package com.usercenter2345.library1.thirdpart;

public interface IThirdPartCallback {
    void onStart();

    void onFailed(int code, boolean showToast);

    void onCancel();
}
