// Stand-in for the 2345 user center SDK (com.usercenter2345): third-party authorisation only (token).
package com.usercenter2345.library1.thirdpart;

public interface IThirdPartAuthCallback extends IThirdPartCallback {
    void onAuthSuccess(String type, String token);
}
