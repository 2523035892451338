// Stand-in for the 2345 user center SDK (com.usercenter2345): a third-party login channel.
package com.usercenter2345.library1.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ThirdPartLoginInterface {
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void login(Activity activity);

    void logout(Context context);

    void removeCallBack();
}
