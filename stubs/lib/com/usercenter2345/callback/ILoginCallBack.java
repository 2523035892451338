// Stand-in for the 2345 user center SDK (com.usercenter2345): login page callback.
package com.usercenter2345.callback;

import com.usercenter2345.library1.model.User;

public abstract class ILoginCallBack {

    public abstract void onLoginSuccessV4(String cookie, String syncCodeV4, String fpV4, String ticketV4, User user, int status);

    public void onPrivacyClick(String url) {
    }

    public void onProtocolClick(String url) {
    }

    public void onPromotionCommitmentLetterClick(String url) {
    }

    public void onOperatorProtocolClick(String name, String url) {
    }
}
