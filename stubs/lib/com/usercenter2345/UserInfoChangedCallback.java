// Stand-in for the 2345 user center SDK (com.usercenter2345): changes made on the SDK's account screens.
package com.usercenter2345;

public interface UserInfoChangedCallback {
    void onAvatarChanged();

    void onEmailChanged(String email);

    void onNicknameChanged(String nickname);

    void onPasswordChanged();

    void onPhoneChanged(String phone);
}
