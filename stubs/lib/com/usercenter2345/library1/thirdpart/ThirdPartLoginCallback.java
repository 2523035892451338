// Stand-in for the 2345 user center SDK (com.usercenter2345): third-party login ending in a user-center login.
package com.usercenter2345.library1.thirdpart;

import com.usercenter2345.library1.model.LoginModelV4;

public interface ThirdPartLoginCallback extends IThirdPartCallback {
    void onLoginNetSuccess(LoginModelV4 model, int loginType);
}
