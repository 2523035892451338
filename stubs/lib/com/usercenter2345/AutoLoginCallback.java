// Stand-in for the 2345 user center SDK (com.usercenter2345): automatic login result.
package com.usercenter2345;

import com.usercenter2345.library1.model.User;

public interface AutoLoginCallback {
    void autoLoginResultSuccess(int code, String cookie, String syncCodeV4, String fpV4, String ticketV4, User user);

    void autoLoginFailResult(int code, String message);
}
